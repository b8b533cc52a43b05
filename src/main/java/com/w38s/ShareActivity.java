/*
 * Runs without a layout. onCreate renders the receipt to a bitmap and writes it as a PNG in the
 * cache directory under the "file_name" extra. It then returns the FileProvider uri as the result
 * and finishes at once. drawReceipt builds one StaticLayout per text block, sums their heights to
 * size the bitmap, then draws the blocks top to bottom. When the receipt is missing or the write
 * fails, no result is set, so the caller receives RESULT_CANCELED.
 */
package com.w38s;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.w38s.data.Receipt;
import com.w38s.utils.AppToast;
import com.zenvenix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

// draws a transaction's receipt ("data") into a PNG in the cache and answers with its content uri ("image_uri")
public class ShareActivity extends BaseActivity {
    /**
     * Pixel sizes: a 480-wide image with 24 of padding on each side, so text wraps at 432. GAP
     * separates the blocks, and LOGO is the side of the square icon.
     */
    private static final int WIDTH = 480, PADDING = 24, GAP = 12, LOGO = 96;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Receipt receipt = (Receipt) getIntent().getSerializableExtra("data");
        if (receipt != null) {
            File file = new File(getCacheDir(), getIntent().getStringExtra("file_name"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                drawReceipt(receipt).compress(Bitmap.CompressFormat.PNG, 100, out);
                // The authority is the package name plus .provider, which has to match a
                // FileProvider entry covering the cache directory.
                Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
                setResult(RESULT_OK, new Intent().putExtra("image_uri", uri.toString()));
            } catch (IOException e) {
                AppToast.makeToast(context, getString(R.string.error), Toast.LENGTH_SHORT, AppToast.typeError).show();
            }
        }
        finish();
    }

    // the same parts as the printed receipt: header, date, title, subtitle, rows, serial number, footer
    private Bitmap drawReceipt(Receipt receipt) {
        // The "harga" extra replaces {HARGA} in the row values; when it is absent, the placeholder
        // becomes empty.
        String price = getIntent().getStringExtra("harga");
        String footer = getIntent().getStringExtra("footer");
        // The intent's footer wins; the receipt's own footer is used only when the extra is null
        // or empty.
        if (footer == null || footer.isEmpty()) footer = receipt.getFooter();

        ArrayList<StaticLayout> blocks = new ArrayList<>();
        blocks.add(block(getIntent().getStringExtra("header"), 30, Typeface.DEFAULT_BOLD, Layout.Alignment.ALIGN_CENTER));
        blocks.add(block(receipt.getDate(), 18, Typeface.DEFAULT, Layout.Alignment.ALIGN_CENTER));
        blocks.add(block(receipt.getTitle(), 24, Typeface.DEFAULT_BOLD, Layout.Alignment.ALIGN_CENTER));
        if (!receipt.getSubtitle().isEmpty())
            blocks.add(block(receipt.getSubtitle(), 20, Typeface.DEFAULT, Layout.Alignment.ALIGN_CENTER));
        StringBuilder rows = new StringBuilder();
        for (String[] row : receipt.getBody()) {
            // Labels are padded or cut to 12 characters and upper-cased, so the colons line up in
            // the monospace block. For example, "Harga" becomes HARGA plus seven spaces, then " :
            // ".
            String label = (row[0] + "            ").substring(0, 12).toUpperCase();
            rows.append(label).append(" : ").append(row[1].replace("{HARGA}", price == null ? "" : price)).append('\n');
        }
        // trim removes the newline after the last row.
        blocks.add(block(rows.toString().trim(), 18, Typeface.MONOSPACE, Layout.Alignment.ALIGN_NORMAL));
        if (!receipt.getSn().isEmpty()) {
            blocks.add(block(receipt.getSnLabel(), 20, Typeface.DEFAULT_BOLD, Layout.Alignment.ALIGN_CENTER));
            blocks.add(block(receipt.getSn(), 26, Typeface.DEFAULT_BOLD, Layout.Alignment.ALIGN_CENTER));
        }
        blocks.add(block(footer, 18, Typeface.DEFAULT, Layout.Alignment.ALIGN_CENTER));

        boolean printLogo = getIntent().getBooleanExtra("print_logo", false);
        // Example: no logo and blocks 40 and 20 pixels high give 48 + (40 + 12) + (20 + 12) = 132.
        // The last block also adds a GAP.
        int height = PADDING * 2 + (printLogo ? LOGO + GAP : 0);
        for (StaticLayout block : blocks) height += block.getHeight() + GAP;

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int y = PADDING;
        if (printLogo) {
            // The app's launcher icon serves as the logo, centred in a 96-pixel square from x 192
            // to 288.
            Drawable logo = getApplicationInfo().loadIcon(getPackageManager());
            logo.setBounds((WIDTH - LOGO) / 2, y, (WIDTH + LOGO) / 2, y + LOGO);
            logo.draw(canvas);
            y += LOGO + GAP;
        }
        for (StaticLayout block : blocks) {
            // Each block is drawn at its own origin by shifting the canvas; restore undoes the
            // shift before the next block.
            canvas.save();
            canvas.translate(PADDING, y);
            block.draw(canvas);
            canvas.restore();
            y += block.getHeight() + GAP;
        }
        return bitmap;
    }

    private StaticLayout block(String text, int size, Typeface typeface, Layout.Alignment alignment) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(size);
        paint.setTypeface(typeface);
        // The wrap width is the bitmap width minus both paddings, matching the PADDING shift used
        // when drawing.
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, WIDTH - PADDING * 2)
                .setAlignment(alignment).build();
    }
}
