/*
 * Runs the phone verification screen. It gets the user's verification state either from a JSON
 * string in the "verification_data" intent extra or from the "my_verification" API call, and
 * closes at once if the phone is already verified. Otherwise it shows where the code went and asks
 * the server to send a code. Entering five characters submits them to "verification/send/phone",
 * and the resend button asks for a new code. After every request attempt the button is locked by a
 * 300-second countdown. The loadingDialog field is replaced by each request and also gates
 * submission: a code is only sent while a dialog exists and is not showing.
 */
package com.w38s;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.zenvenix.R;
import com.zenvenix.ui.ErrorDialog;
import com.w38s.utils.AppToast;
import com.w38s.utils.HttpHelper;
import com.w38s.views.LoadingDialog;

import in.arjsna.passcodeview.PassCodeView;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerificationActivity extends BaseActivity {

    TextView messageText;
    PassCodeView passCodeView;
    MaterialButton resendButton;
    HttpHelper requestClient;
    LoadingDialog loadingDialog;
    /**
     * Holds an object whose "verifications" entry has a "phone" object with a "verified" flag and
     * a "data" string. The string is the destination shown to the user. The object is filled from
     * the intent extra or from the API's "results".
     */
    JSONObject verificationData;

    /**
     * Only one countdown exists at a time: startResendTimer cancels the previous one, and
     * onDestroy cancels the last one.
     */
    CountDownTimer resendTimer;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Plays the right-side animations, the reverse of the left-side ones used on entry. Every
        // path that closes this page goes through here, including the success and already-verified
        // cases.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The resend countdown ends with the screen.
        if (resendTimer != null) resendTimer.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phone_verification_activity);

        // setup toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this::navigateBack);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        requestClient = new HttpHelper(this);
        messageText = findViewById(R.id.message);
        resendButton = findViewById(R.id.resend);

        resendButton.setOnClickListener(this::onResendClicked);

        passCodeView = findViewById(R.id.pass_code_view);
        passCodeView.setOnTextChangeListener(this::onCodeEntered);

        // check if data was passed
        if (getIntent().getStringExtra("verification_data") == null) {
            loadVerificationStatus();
        }
        else {
            try {
                verificationData = new JSONObject(
                        Objects.requireNonNull(getIntent().getStringExtra("verification_data"))
                );

                showVerificationStatus();
            }
            catch (JSONException e) {
                // A malformed extra, or one lacking the expected keys, is reported in a toast and
                // the page closes.
                AppToast.makeToast(context, e.getMessage(), Toast.LENGTH_LONG, AppToast.typeError).show();
                onBackPressed();
            }
        }
    }

    /**
     * load user's verification status
     */
    private void loadVerificationStatus() {

        loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.loading))
                .setCancelable(false)
                .build();

        loadingDialog.show();

        // The response must hold a boolean "success" and then either "results" or "message". The
        // dialog is dismissed before any outcome is shown.
        requestClient.request(sessionManager.getApiUrl("my_verification"), sessionManager.getDefaultParams(), new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) { // on error
                loadingDialog.dismiss();

                ErrorDialog.showError(context, error, false);
            }

            @Override
            public void onSuccess(final String response) { // on success
                loadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getBoolean("success")) { // success

                        verificationData = jsonObject.getJSONObject("results");

                        showVerificationStatus();
                    }
                    else { // error
                        ErrorDialog.showError(context, jsonObject.getString("message"), true);
                    }
                }
                catch(JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * on back button pressed
     *
     * @param v - view
     */
    private void navigateBack(View v) {
        onBackPressed();
    }

    /**
     * on resend button clicked
     * @param v - view
     */
    private void onResendClicked(View v) {
        requestPhoneCode();
    }

    /**
     * on code entered
     *
     * @param code - entered code
     */
    private void onCodeEntered(String code) {
        // Only a complete five-character entry is submitted. Requiring an existing dialog that is
        // not showing keeps codes from being sent while a request of this screen is still running.
        // By the time a code can be typed, the first code request has created that dialog.
        if (code.length() == 5) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                submitPhoneCode(code);
            }
        }
    }

    /**
     * requests a verification code for the user
     */
    private void requestPhoneCode() {
        // show loading dialog
        loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.loading))
                .setCancelable(false)
                .build();

        loadingDialog.show();

        requestClient.request(sessionManager.getApiUrl("verification/request/phone"), sessionManager.getDefaultParams(), new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) { // on error
                // The countdown restarts on both outcomes, so resend stays locked for the full
                // period even after a failed request.
                startResendTimer();
                loadingDialog.dismiss();

                ErrorDialog.showError(context, error, false);
            }

            @Override
            public void onSuccess(final String response) { // on success
                startResendTimer();
                loadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getBoolean("success")) { // success

                        // tell user we have sent them code
                        AppToast.makeToast(
                                context,
                                jsonObject.getString("message"),
                                Toast.LENGTH_LONG,
                                AppToast.typeSuccess
                        ).show();
                    }
                    else { // error
                        ErrorDialog.showError(context, jsonObject.getString("message"), false);
                    }
                }
                catch(JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * send the verification code to server
     *
     * @param code - code to submit
     */
    private void submitPhoneCode(String code) {
        // show loading dialog
        loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.processing))
                .setCancelable(false)
                .build();

        loadingDialog.show();

        // create submit map
        Map<String, String> params = sessionManager.getDefaultParams();
        params.put("code", code);

        requestClient.request(sessionManager.getApiUrl("verification/send/phone"), params, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) { // on error
                loadingDialog.dismiss();

                ErrorDialog.showError(context, error, false);
            }

            @Override
            public void onSuccess(final String response) { // on success
                loadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // A correct code toasts the server's message and closes the page.
                    if (jsonObject.getBoolean("success")) { // success
                        // tell user code was correct
                        AppToast.makeToast(
                                context,
                                jsonObject.getString("message"),
                                Toast.LENGTH_LONG,
                                AppToast.typeSuccess
                        ).show();

                        // close page
                        onBackPressed();
                    }
                    else { // error
                        AppToast.makeToast(
                                context,
                                jsonObject.getString("message"),
                                Toast.LENGTH_LONG,
                                AppToast.typeError
                        ).show();

                        // A rejected code keeps the page open and marks the pass code view as
                        // wrong, so the user can type another code.
                        passCodeView.setError(true);
                    }
                }
                catch(JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * shows verification status to user
     */
    private void showVerificationStatus() throws JSONException {

        // Missing keys throw JSONException to the caller. onCreate turns that into a toast and
        // closes the page; loadVerificationStatus shows an error dialog instead.
        JSONObject verifications = verificationData.getJSONObject("verifications");

        if (verifications.getJSONObject("phone").getBoolean("verified")) { // already verified

            // tell user
            AppToast.makeToast(
                    context,
                    getString(R.string.your_phone_is_verified),
                    Toast.LENGTH_SHORT,
                    AppToast.typeWarning
            ).show();

            // close page
            onBackPressed();
            // Returning here keeps requestPhoneCode from sending a code for a phone that is
            // already verified.
            return;
        }

        // show description
        String text = getResources().getString(R.string.verification_sent_to);
        // The "{SOURCE}" placeholder is replaced with the phone entry's "data". For example, "Code
        // sent to {SOURCE}" with data "0812" becomes "Code sent to 0812".
        text = text.replace("{SOURCE}", verifications.getJSONObject("phone").getString("data"));

        messageText.setText(text);

        // make it visible
        messageText.setVisibility(View.VISIBLE);

        // send a code to the phone
        requestPhoneCode();
    }

    /**
     * start or reset the resend timer
     */
    private void startResendTimer() {

        // Cancelling first stops an older countdown from still rewriting the button text or
        // re-enabling it early.
        if (resendTimer != null) {
            resendTimer.cancel();
        }

        resendButton.setEnabled(false);

        // The countdown lasts 300000 ms (five minutes) and ticks every 1000 ms. The button stays
        // disabled until onFinish restores its label and enables it.
        resendTimer = new CountDownTimer(300000, 1000) {

            @Override
            public void onFinish() {
                resendButton.setText(R.string.resend);
                resendButton.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division truncates, so 299999 ms left shows as 299 in the "{TIMER}"
                // placeholder.
                long seconds = millisUntilFinished / 1000;

                String text = getResources().getString(R.string.resend_timer);
                resendButton.setText(text.replace("{TIMER}", String.valueOf(seconds)));
            }

        }.start();
    }
}
