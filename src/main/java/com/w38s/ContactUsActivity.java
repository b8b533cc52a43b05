/*
 * Shows one transaction's voucher, product and provider, id, status and image, and lets the user
 * send a message about it to the send-feedback endpoint. The transaction arrives serialized in the
 * intent. Without it, the screen shows an error toast and closes before inflating its layout.
 * sendMessage first checks the text, then checks the cooldown stored in the session, then posts
 * the message. On success it records the send time and closes the screen.
 */
package com.w38s;

import android.os.Bundle;
import android.text.Editable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;


import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.w38s.data.Transaction;
import com.w38s.utils.AppToast;
import com.w38s.utils.HttpHelper;
import com.w38s.views.LoadingDialog;
import com.zenvenix.R;
import com.zenvenix.ui.ErrorDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

// a message to the shop about one transaction ("transaction" extra), sent as feedback
public class ContactUsActivity extends BaseActivity {
    private Transaction transaction;
    private TextInputEditText messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        transaction = (Transaction) getIntent().getSerializableExtra("transaction");
        if (transaction == null) {
            AppToast.makeToast(context, getString(R.string.transaction_not_found), Toast.LENGTH_LONG, AppToast.typeError).show();
            finish();
            return;
        }

        setContentView(R.layout.contact_us_activity);

        setToolbar(findViewById(R.id.toolbar));

        ((TextView) findViewById(R.id.voucher)).setText(transaction.getVoucherName());
        ((TextView) findViewById(R.id.provider)).setText(transaction.getProductName() + " / " + transaction.getProviderName());
        ((TextView) findViewById(R.id.transactionId)).setText(getString(R.string.contact_us_transaction_id)
                .replace("{ID}", String.valueOf(transaction.getId())));
        ((TextView) findViewById(R.id.status)).setText(transaction.getStatus());
        // The image is optional; a null or empty url skips loading and leaves the view as the
        // layout defines it.
        if (transaction.getImage() != null && !transaction.getImage().isEmpty())
            Picasso.get().load(transaction.getImage()).into((ImageView) findViewById(R.id.image));

        messageEditText = findViewById(R.id.message);
        findViewById(R.id.send).setOnClickListener(v -> sendMessage());
    }

    private void sendMessage() {
        Editable text = messageEditText.getText();
        // Fewer than two non-space characters are rejected. The error is set on the
        // TextInputLayout, taken as the input's grandparent in this layout.
        if (text == null || text.toString().trim().length() < 2) {
            TextInputLayout layout = (TextInputLayout) messageEditText.getParent().getParent();
            layout.setError(getString(R.string.error_contact_message));
            return;
        }

        // the same two-minute limit as the transaction screen's complaint form
        if (sessionManager.getLastFeedback() > System.currentTimeMillis() / 1000 - 120) {
            // getLastFeedback holds seconds. A send 60 seconds ago is greater than now minus 120,
            // so it lands here and nothing is posted.
            AppToast.makeToast(context, getString(R.string.send_feedback_notice), Toast.LENGTH_LONG, AppToast.typeWarning).show();
            return;
        }

        // The dialog cannot be cancelled by the user; each callback dismisses it before doing
        // anything else.
        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.processing))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        Map<String, String> params = sessionManager.getDefaultParams();
        // Example: transaction 15 with the text "late" sends "Transaksi ID: 15 > late".
        params.put("message", "Transaksi ID: " + transaction.getId() + " > " + text.toString().trim());
        params.put("invoice_id", "0");

        new HttpHelper(this).request(sessionManager.getApiUrl("send-feedback"), params, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String response) {
                loadingDialog.dismiss();
                ErrorDialog.showError(context, response, false);
            }

            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getBoolean("success")) {
                        // The cooldown starts only after a successful send. Error responses leave
                        // the stored time unchanged, so the user can try again at once.
                        sessionManager.setLastFeedback(System.currentTimeMillis() / 1000);
                        AppToast.makeToast(context, jsonObject.getString("message"), Toast.LENGTH_LONG, AppToast.typeSuccess).show();
                        finish();
                    } else
                        ErrorDialog.showError(context, jsonObject.getString("message"), false);
                } catch (JSONException e) {
                    // A response that is not the expected JSON shows the parser's message instead.
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }
}
