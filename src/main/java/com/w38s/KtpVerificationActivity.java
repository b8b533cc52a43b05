/*
 * Lets the user photograph an identity card with the camera and upload it for verification.
 * onCreate either parses verification data passed in the intent or fetches it from the server, and
 * showVerificationResult then wires the capture buttons unless the card is already verified. A
 * capture passes the permission check and the TakePicture launcher, which writes to a cache file
 * exposed through FileProvider. BitmapLoadTask then decodes and rotates that file off the main
 * thread and hands the result to onImageDecoded. The bitmap held in photo enables the send button,
 * and uploadPhoto posts it as a multipart JPEG with the session credentials.
 */
package com.w38s;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.button.MaterialButton;
import com.zenvenix.R;
import com.zenvenix.ui.ErrorDialog;
import com.w38s.utils.AppToast;
import com.w38s.utils.HttpHelper;
import com.w38s.views.LoadingDialog;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class KtpVerificationActivity extends BaseActivity {

    /**
     * Stays hidden until a photo has been decoded; until then the placeholder imageView2 is shown
     * in its place.
     */
    SubsamplingScaleImageView photoView;
    ActivityResultLauncher<Uri> cameraLauncher;
    MaterialButton sendButton;
    /**
     * Content URI of the capture file, set once in onCreate; every camera launch writes to this
     * same file.
     */
    Uri photoUri;
    /**
     * Decoded, orientation-corrected capture; null until the first successful shot, which
     * onSendClick checks before uploading.
     */
    Bitmap photo;

    HttpHelper apiClient;
    /**
     * Results object from the intent extra or from my_verification; showVerificationResult reads
     * verifications.ktp.verified from it.
     */
    JSONObject verificationResults;

    /**
     * Matched in onRequestPermissionsResult to recognise the reply to this screen's own request.
     */
    int permissionRequestCode = 1;
    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0] as the camera grant and
     * grantResults[1] as the storage grant.
     */
    String[] permissions = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Keeps a fixed file name in the given directory and deletes any earlier capture first; if
     * that delete fails, the current millisecond time is appended to the name so a leftover file
     * is not handed to the camera.
     */
    private File createPhotoFile(String path) {
        File file = new File(path + File.separator + "Verifikasi-KTP.jpg");
        if(file.exists()) {
            if(!file.delete()) {
                file = new File(path + File.separator + "Verifikasi-KTP-" + new java.util.Date().getTime() + ".jpg");
            }
        }
        return file;
    }

    /**
     * Fetches the verification state with the default session parameters behind a non-cancelable
     * dialog; a true success flag leads to showVerificationResult, while a false flag or
     * unparsable JSON shows an error dialog.
     */
    private void loadVerificationStatus() {
        LoadingDialog dialog = new LoadingDialog.LoadingDialogBuilder(context)
        .setMessage(getString(R.string.loading))
        .setCancelable(false)
        .build();
        dialog.show();
        
        apiClient.request(sessionManager.getApiUrl("my_verification"), sessionManager.getDefaultParams(), new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if(json.getBoolean("success")) {
                        verificationResults = json.getJSONObject("results");
                        showVerificationResult();
                    } else {
                        ErrorDialog.showError(context, json.getString("message"), true);
                    }
                } catch (JSONException ex) {
                    ErrorDialog.showError(context, ex.getMessage(), false);
                }
            }

            @Override
            public void onError(String errorMessage) {
                dialog.dismiss();
                ErrorDialog.showError(context, errorMessage, false);
            }
        });
    }

    /**
     * Returns false at the first permission that is not granted; a null context, a null array or
     * an empty array all count as granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs on the main thread through onPostExecute; it swaps the placeholder for the zoomable
     * view and only now enables sending.
     */
    private void onImageDecoded(LoadingDialog dialog, Bitmap bitmap) {
        dialog.dismiss();
        photo = bitmap;
        findViewById(R.id.imageView2).setVisibility(View.GONE);
        photoView.setImage(ImageSource.bitmap(photo));
        photoView.setVisibility(View.VISIBLE);
        sendButton.setEnabled(true);
    }

    private void onToolbarBackClick(View v) {
        onBackPressed();
    }

    /**
     * A false result, from a cancelled or failed capture, leaves the previous photo and the UI
     * untouched; otherwise decoding runs in the background while a non-cancelable dialog blocks
     * input.
     */
    private void onCameraResult(File file, Boolean result) {
        if(result) {
            LoadingDialog dialog = new LoadingDialog.LoadingDialogBuilder(context)
            .setMessage(getString(R.string.please_wait_))
            .setCancelable(false)
            .build();
            dialog.show();

            new BitmapLoadTask(file, (bitmap) -> {
                onImageDecoded(dialog, bitmap);
            }).execute();
        }
    }

    private void onSendClick(View v) {
        if(photo == null) {
            AppToast.makeToast(context, "Silakan ambil foto terlebih dahulu", Toast.LENGTH_SHORT, AppToast.typeError).show();
        } else {
            uploadPhoto();
        }
    }

    /**
     * Launches the camera directly when both permissions are held; otherwise it asks for them and
     * onRequestPermissionsResult launches after the grant.
     */
    private void onCaptureClick(View v) {
        if(hasPermissions(context, permissions)){
            cameraLauncher.launch(photoUri);
        } else {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
    }

    /**
     * Same flow as onCaptureClick; this is the handler the take button ends up with.
     */
    private void onTakePhotoClick(View v) {
        if(hasPermissions(context, permissions)){
            cameraLauncher.launch(photoUri);
        } else {
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
    }

    /**
     * Rotate an image.
     *
     * @param img           The image bitmap
     * @param angle         The rotation angle in degrees
     * @return The resulted image bitmap after rotation
     */
    public static Bitmap rotateBitmap(Bitmap img, float angle) {
        // Builds a new bitmap rather than rotating in place; at 90 or 270 degrees width and height
        // swap, so 4000x3000 becomes 3000x4000, and the true flag filters the resampled pixels.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    /**
     * Decodes the captured file on a background thread and delivers the bitmap to the listener on
     * the main thread through onPostExecute.
     */
    private static class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        
        public interface OnBitmapLoadedListener {
            public void onBitmapLoaded(Bitmap bitmap);
        }
        File file;
        OnBitmapLoadedListener callback;

        public BitmapLoadTask(File file, OnBitmapLoadedListener callback) {
            this.file = file;
            this.callback = callback;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Decoded at full size before the orientation tag is examined.
            Bitmap img = BitmapFactory.decodeFile(file.getAbsolutePath());

            try {
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                // Any value other than the three rotations, including undefined and mirrored ones,
                // leaves the image as decoded.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        img = rotateBitmap(img, 90);
                    break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        img = rotateBitmap(img, 180);
                    break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        img = rotateBitmap(img, 270);
                    break;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
            
            // Round-trips the bitmap through an in-memory PNG encoding and decodes it again before
            // returning it.
            ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
            img.compress(Bitmap.CompressFormat.PNG, 50, bitmapStream);
            img = BitmapFactory.decodeStream(new ByteArrayInputStream(bitmapStream.toByteArray()));

            // The file is deleted once decoded, so only the in-memory bitmap remains; the next
            // capture writes to the same URI again.
            file.delete();
            return img;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            callback.onBitmapLoaded(bitmap);
        }
    }

    /**
     * Throws JSONException when verifications or ktp is missing; loadVerificationStatus turns that
     * into an error dialog and onCreate into a toast and leaving the screen.
     */
    private void showVerificationResult() throws JSONException {
        JSONObject verifications = verificationResults.getJSONObject("verifications");
        JSONObject ktp = verifications.getJSONObject("ktp");
        // An already verified card shows a warning toast and leaves the screen.
        if(ktp.getBoolean("verified")) {
            AppToast.makeToast(context, getString(R.string.your_ktp_is_verified), Toast.LENGTH_SHORT, AppToast.typeWarning).show();
            onBackPressed();
        }

        MaterialButton btnCapture = findViewById(R.id.take);
        btnCapture.setOnClickListener(this::onCaptureClick);
        // Tapping the placeholder image forwards to the take button.
        findViewById(R.id.imageView2).setOnClickListener((v) -> {
            btnCapture.performClick();
        });
        // Replaces the listener set on the same button above, so taps run onTakePhotoClick; both
        // handlers behave the same.
        findViewById(R.id.take).setOnClickListener(this::onTakePhotoClick);
    }

    /**
     * Re-encodes the held photo as JPEG at quality 50 and posts it as a multipart form with the
     * session username and token; a true success flag shows the server message and closes the
     * screen, anything else shows an error dialog.
     */
    private void uploadPhoto() {
        LoadingDialog dialog = new LoadingDialog.LoadingDialogBuilder(context)
        .setMessage(getString(R.string.processing))
        .setCancelable(false)
        .build();
        dialog.show();

        ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 50, bitmapStream);
        byte[] byteArray = bitmapStream.toByteArray();

        MultipartBody formbody = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("image", "ktp.jpg", RequestBody.create(MediaType.parse("image/jpeg"), byteArray))
            .addFormDataPart("auth_username", sessionManager.getUsername())
            .addFormDataPart("auth_token", sessionManager.getToken())
            .build();

        Request request = new Request.Builder()
            .url(sessionManager.getApiUrl("verification/send/ktp"))
            .post(formbody)
            .build();

        OkHttpClient client = new OkHttpClient();
        // The callbacks below hop to the main thread through runOnUiThread, because they dismiss
        // dialogs and show toasts; the reply's body is read before that.
        client.newCall(request).enqueue(new Callback() {
            // Both helpers are only called inside runOnUiThread, so they may touch dialogs and
            // views.
            private void showFailure(LoadingDialog dialog, IOException ex) {
                dialog.dismiss();
                ErrorDialog.showError(context, ex.getMessage(), false);
            }

            private void showResponse(LoadingDialog dialog, String body) {
                dialog.dismiss();
                // A reply without a body only dismisses the dialog and shows nothing else.
                if(body != null) {
                    try {
                        JSONObject json = new JSONObject(body);
                        if(json.getBoolean("success")) {
                            AppToast.makeToast(context, json.getString("message"), Toast.LENGTH_SHORT, AppToast.typeInfo).show();
                            onBackPressed();
                        } else {
                            ErrorDialog.showError(context, json.getString("message"), false);
                        }
                    } catch(JSONException ex) {
                        ErrorDialog.showError(context, ex.getMessage(), false);
                    }
                    
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    showFailure(dialog, e);
                });                
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is read here, off the main thread, which may not use the network.
                ResponseBody body = response.body();
                try {
                    String text = body != null ? body.string() : null;
                    runOnUiThread(() -> {
                        showResponse(dialog, text);
                    });
                } catch (IOException ex) {
                    // A failed body read is reported the same way as a network failure.
                    onFailure(call, ex);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-out animation that pairs with the slide-in set in onCreate.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ktp_verification_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::onToolbarBackClick);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        apiClient = new HttpHelper(this);
        
        // Callers may pass the results object as a JSON string extra, which skips the network
        // fetch.
        if(getIntent().getStringExtra("verification_data") == null) {
            loadVerificationStatus();
        } else {
            try {
                verificationResults = new JSONObject(getIntent().getStringExtra("verification_data"));
                showVerificationResult();
            } catch (JSONException e) {
                // A malformed extra closes the screen after a long toast.
                AppToast.makeToast(context, e.getMessage(), Toast.LENGTH_LONG, AppToast.typeError).show();
                onBackPressed();
            }
        }

        // The capture file lives in the app cache and is exposed under the package name plus
        // .provider authority so the camera app can write to it.
        File photoFile = createPhotoFile(getCacheDir().getPath());
        photoUri = FileProvider.getUriForFile(context, getPackageName() + ".provider", photoFile);
        // Activity result launchers must be registered before the activity starts, hence this call
        // in onCreate; the lambda keeps photoFile so the callback decodes the same path the URI
        // points at.
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), (result) -> {
            onCameraResult(photoFile, result);
        });

        photoView = findViewById(R.id.imageView);
        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(this::onSendClick);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Launches only when both grant results are present and both are granted; a denial leaves
        // the screen waiting for another tap.
        if (requestCode == permissionRequestCode && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            cameraLauncher.launch(photoUri);
        }
    }

}
