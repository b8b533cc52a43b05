/*
 * Tests KtpVerificationActivity, which checks the KTP verification status, takes an ID photo
 * through the camera app and uploads it. The status comes either from the server or from a
 * "verification_data" JSON extra. answerCamera stands in for the camera app: it checks the capture
 * intent and its FileProvider uri, writes a small EXIF-rotated JPEG to that file and returns OK.
 * The tests read the activity's verificationResults and photo fields directly and compare the
 * upload with what the server stored.
 */
package com.w38s;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.zenvenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

public class KtpVerificationActivityTest extends ServerTest {
    /**
     * The order matters, because assertArrayEquals compares the requested permissions in this
     * order.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * A null intent lets Robolectric build the default launch intent.
     */
    private KtpVerificationActivity open(Intent intent) {
        return Robolectric.buildActivity(KtpVerificationActivity.class, intent).setup().get();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    // the camera app: writes a 40x20 JPEG, tagged "rotated 90", to the cache file behind the uri it was given and answers OK
    private static void answerCamera(KtpVerificationActivity activity) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.zenvenix.provider/cache/Verifikasi-KTP.jpg", uri.toString());
        // The file goes in the cache dir under the uri's last segment, the file that uri was
        // checked to point at.
        File jpeg = new File(activity.getCacheDir(), uri.getLastPathSegment());
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // receiveResult sends the result for the original capture intent back to the activity.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The image view appears once the photo has been read back.
        waitFor(() -> activity.findViewById(R.id.imageView).getVisibility() == View.VISIBLE);
    }

    // take photo asks for both permissions, the photo comes upright, send uploads it and closes
    @Test
    public void takePhotoAndSend() throws Exception {
        login("budi");
        KtpVerificationActivity activity = open(null);
        // verificationResults is set once the status answer arrives, and the buttons are used only
        // after that.
        waitFor(() -> activity.verificationResults != null);

        activity.findViewById(R.id.send).performClick();
        assertEquals("Silakan ambil foto terlebih dahulu", toast());

        activity.findViewById(R.id.take).performClick();
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The permission request itself shows up as a started activity for result.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The permissions are granted first, and then the result for request code 1 is delivered
        // by hand.
        activity.onRequestPermissionsResult(1, PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        answerCamera(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.imageView2).getVisibility());
        assertTrue(activity.findViewById(R.id.send).isEnabled());
        // The 40x20 JPEG is tagged rotate 90, so a 20 wide by 40 tall photo shows the activity
        // applied the EXIF rotation.
        assertEquals(20, activity.photo.getWidth());
        assertEquals(40, activity.photo.getHeight());

        activity.findViewById(R.id.send).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Foto KTP telah dikirim dan menunggu verifikasi", toast());
        assertEquals("pending", server.ktpStatus("budi"));
        // The upload is also 20x40, so the rotated pixels are what is sent, not the raw image with
        // its tag.
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.ktpImage("budi")));
        assertEquals(20, sent.getWidth());
        assertEquals(40, sent.getHeight());
    }

    // an already verified KTP shows its toast and closes
    @Test
    public void verifiedKtpCloses() throws Exception {
        // This user is already verified, so the screen toasts and closes without taking a photo.
        login("siti");
        KtpVerificationActivity activity = open(null);
        waitFor(activity::isFinishing);
        assertEquals("KTP Anda sudah terverifikasi", toast());
    }

    // status from the extra; a refused upload shows the server's message and keeps the photo
    @Test
    public void refusedUploadKeepsPhoto() throws Exception {
        login("siti");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // The extra marks the KTP as unverified, so the screen stays open even though the server
        // has this user verified.
        KtpVerificationActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), KtpVerificationActivity.class)
                .putExtra("verification_data", "{\"verifications\":{\"ktp\":{\"verified\":false}}}"));
        // imageView2 also starts a capture, and with permissions already granted the camera starts
        // straight away.
        activity.findViewById(R.id.imageView2).performClick();
        answerCamera(activity);

        activity.findViewById(R.id.send).performClick();
        // The wait also requires a title view, which singles out the error dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        assertEquals("KTP kamu sudah terverifikasi",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // A refused upload leaves the screen open with send enabled, so the kept photo can be sent
        // again.
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.send).isEnabled());
        assertEquals("verified", server.ktpStatus("siti"));
    }
}
