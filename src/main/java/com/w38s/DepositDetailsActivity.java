/*
 * Shows one deposit, fetched by the id in the launching intent, and lets the user cancel it,
 * confirm a waiting transfer, or send a complaint about it. onCreate posts loadDepositDetails onto
 * the toolbar, and its response fills the deposit, bankAccount and recaptchaKey fields and stores
 * the payment list in the session. renderDeposit then either fills the layout and adds a cancel
 * item to optionsMenu, or opens the deposit on the website and finishes. Confirmation calls
 * confirmPayment directly for some payment ids, and otherwise goes through verifyRecaptcha,
 * requestCaptcha and a captcha dialog before confirmPayment. Cooldowns are epoch-second timestamps
 * kept in the session: 30 seconds between confirmations and 120 seconds between complaints.
 */
package com.w38s;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.collection.ArrayMap;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.common.api.ApiException;
import com.zenvenix.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zenvenix.ui.ErrorDialog;
import com.w38s.views.LoadingDialog;
import com.w38s.models.DepositInfo;
import com.w38s.data.PaymentMethod;
import com.w38s.utils.AppToast;
import com.w38s.utils.HttpHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network call in this activity shows a non-cancelable loading dialog, and both callbacks of
 * that call dismiss it before handling the result.
 */
public class DepositDetailsActivity extends BaseActivity {

    /**
     * Created in onCreate and shared by every request the screen makes.
     */
    HttpHelper apiClient;
    /**
     * Null until loadDepositDetails parses a successful response. The views and menu items that
     * read it are wired only in renderDeposit, which runs after it is set.
     */
    DepositInfo deposit;
    /**
     * Holds the keys "account" and "name" only when the response has a bank_account object. While
     * it is null, the transfer box stays hidden and the copy handlers are never wired.
     */
    ArrayMap<String, String> bankAccount;
    /**
     * Stored by onCreateOptionsMenu so renderDeposit can add the cancel item later, once the
     * deposit's status is known.
     */
    Menu optionsMenu;
    /**
     * Site key from the same response as the deposit. When it is null or empty, verifyRecaptcha
     * skips SafetyNet and asks for a captcha with an empty token.
     */
    String recaptchaKey;
    /**
     * Assigned only when the payment method allows confirmation, together with arrowImage.
     */
    MaterialButton confirmButton;
    ImageView arrowImage;
    /**
     * Non-null only while a confirm cooldown runs. onFinish clears it and onDestroy cancels it.
     */
    CountDownTimer countDownTimer;
    SwipeRefreshLayout swipeRefresh;

    /**
     * Runs from the help chooser's show listener. Each help option closes the chooser first, then
     * opens the complaint form titled with its own help string.
     */
    private void bindHelpDialog(View dialogView, AlertDialog dialog, DialogInterface dialogInterface) {
        dialogView.findViewById(R.id.help1).setOnClickListener(view -> openHelpOne(dialog, view));
        dialogView.findViewById(R.id.help2).setOnClickListener(view -> openHelpTwo(dialog, view));
        dialogView.findViewById(R.id.close).setOnClickListener(view -> dialog.dismiss());
    }

    /**
     * Focus listener of the complaint form's date field. Focus is the only way in, because the
     * field takes no keyboard input, and losing focus does nothing.
     */
    private void showDatePicker(TextInputEditText dateInput, View view, boolean hasFocus) {
        if (hasFocus) {
            CalendarView calendarView = new CalendarView(context);
            // The latest selectable day is today, so a transfer date can never be in the future.
            calendarView.setMaxDate(Calendar.getInstance().getTimeInMillis());

            Dialog dialog = new MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.transfer_date)
                    .setView(calendarView)
                    .setOnDismissListener((d) -> dateInput.clearFocus())
                    .create();
            // CalendarView reports the month zero-based, hence the +1. Day 7 with month index 2
            // becomes "07-03-" followed by the four-digit year, a dd-MM-yyyy string.
            dialog.setOnShowListener(dg -> calendarView.setOnDateChangeListener((cv, year, month, day) -> {
                String d = String.valueOf(day);
                String m = String.valueOf(month + 1);
                String y = String.valueOf(year);
                dateInput.setText((d.length() == 1 ? "0" + d : d) + '-'
                        + (m.length() == 1 ? "0" + m : m) + '-' + y);
                // Dismissing here also fires the dismiss listener, which clears the field's focus.
                dg.dismiss();
            }));
            dialog.show();
        }
    }

    /**
     * Called from the sheet's show listener, so the content view is already laid out and getHeight
     * returns its real size.
     */
    private void setupPaymentHelpSheet(
            View dialogView,
            MaterialButton button,
            String title,
            AutoCompleteTextView bankInput,
            TextInputEditText accountNameInput,
            TextInputEditText accountNumberInput,
            TextInputEditText amountInput,
            TextInputEditText dateInput,
            DialogInterface dialogInterface) {
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // A peek height equal to the whole form height makes the sheet open showing every
            // field instead of only its collapsed part.
            behavior.setPeekHeight(dialogView.getHeight());
        }
        dialogView.findViewById(R.id.close).setOnClickListener(view -> dialog.dismiss());
        // The title picked in the help chooser is passed along so the complaint names which
        // problem was chosen.
        button.setOnClickListener(view -> sendPaymentFeedback(title, bankInput, accountNameInput, accountNumberInput,
                amountInput, dateInput, dialogInterface, view));
    }

    /**
     * Opens the complaint form for the first help topic.
     */
    private void openHelpOne(AlertDialog dialog, View view) {
        dialog.dismiss();
        showHelpFeedbackDialog(getString(R.string.transaction_help1));
    }

    /**
     * Opens the complaint form for the second help topic.
     */
    private void openHelpTwo(AlertDialog dialog, View view) {
        dialog.dismiss();
        showHelpFeedbackDialog(getString(R.string.transaction_help2));
    }

    /**
     * Builds one multi-line complaint from the deposit id, the chosen title and the five form
     * fields, then sends it with the invoice id to the send-feedback endpoint. Fields are sent as
     * typed, and empty ones are allowed.
     */
    private void sendPaymentFeedback(
            String title,
            AutoCompleteTextView bankInput,
            TextInputEditText accountNameInput,
            TextInputEditText accountNumberInput,
            TextInputEditText amountInput,
            TextInputEditText dateInput,
            DialogInterface dialogInterface,
            View view) {
        int depositId = deposit.getId();
        String bankName = bankInput.getText().toString();
        Editable accountNameText = accountNameInput.getText();
        // A null Editable throws NullPointerException here, before any request is made.
        Objects.requireNonNull(accountNameText);
        String accountName = accountNameText.toString();
        Editable accountNumberText = accountNumberInput.getText();
        Objects.requireNonNull(accountNumberText);
        String accountNumber = accountNumberText.toString();
        Editable amountText = amountInput.getText();
        Objects.requireNonNull(amountText);
        String amount = amountText.toString();
        Editable dateText = dateInput.getText();
        Objects.requireNonNull(dateText);
        String date = dateText.toString();
        String message = "Komplain Deposit ID: " + depositId + " > " + title
                + "\nBANK: " + bankName
                + "\nNAMA: " + accountName
                + "\nNO. REK: " + accountNumber
                + "\nJUMLAH: " + amount
                + "\nTANGGAL: " + date;
        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.processing))
                .setCancelable(false)
                .build();
        loadingDialog.show();
        // The session's default parameters plus the complaint. Only the message and invoice id are
        // added here.
        Map<String, String> requestParams = sessionManager.getDefaultParams();
        requestParams.put("message", message);
        requestParams.put("invoice_id", deposit.getInvoiceId());
        apiClient.request(sessionManager.getApiUrl("send-feedback"), requestParams, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                ErrorDialog.showError(context, error, false);
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // The sheet closes only on success. On failure it stays open with the
                        // input kept, so the user can retry.
                        dialogInterface.dismiss();
                        // Stored in epoch seconds, the unit showHelpFeedbackDialog compares
                        // against for its 120-second gap.
                        sessionManager.setLastFeedback(System.currentTimeMillis() / 1000);
                        AppToast.makeToast(context, resp.getString("message"),
                                Toast.LENGTH_LONG, AppToast.typeSuccess).show();
                    } else
                        ErrorDialog.showError(context, resp.getString("message"), false);
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * The toolbar's up arrow behaves exactly like the back button.
     */
    private void handleBackClick(View view) {
        onBackPressed();
    }

    /**
     * Restarts this activity with the same intent, so the same id extra triggers a fresh load. The
     * swipe spinner is never stopped because the whole screen is replaced.
     */
    private void reload() {
        startActivity(getIntent());
        finish();
    }

    /**
     * Positive-button handler of the captcha dialog. paramName and paramValue come from the
     * decoded token in requestCaptcha and are passed on unchanged.
     */
    private void submitSecurityCode(TextInputEditText codeInput, String paramName, String paramValue,
            DialogInterface dialog,
            int which) {
        Editable editable = codeInput.getText();
        Objects.requireNonNull(editable);
        String code = editable.toString();
        // A code shorter than 3 characters is rejected with a toast. The dialog still closes on
        // the button press, so the user must tap confirm again to get a new captcha.
        if (code.length() < 3) {
            AppToast.makeToast(
                    context, getString(R.string.incorrect_security_code),
                    Toast.LENGTH_SHORT, AppToast.typeError)
                    .show();
        } else {
            confirmPayment(code, paramName, paramValue);
        }
    }

    /**
     * animateArrowDown and animateArrowUp start each other when they end. The arrow therefore
     * bounces between 0 and its own height every 600 ms for as long as the view lives.
     */
    private void animateArrowDown(int height) {
        // setListener replaces the animator's previous listener, so only one down/up chain drives
        // the arrow at a time.
        arrowImage
                .animate()
                .translationY(height)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animateArrowUp(height);
                    }
                });
    }

    /**
     * Second half of the bounce: moves the arrow back to its resting position.
     */
    private void animateArrowUp(int height) {
        arrowImage
                .animate()
                .translationY(0)
                .alpha(1f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animateArrowDown(height);
                    }
                });
    }

    /**
     * Asks the "get" endpoint for a payment captcha, passing the payment id and the reCAPTCHA
     * token, which is empty when no site key exists. Two success flags are checked, the outer
     * response's and the payment_captcha object's, and the message of whichever failed is shown.
     */
    private void requestCaptcha(String token) {
        LoadingDialog loading = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
        loading.show();

        Map<String, String> requestParams = sessionManager.getDefaultParams();
        requestParams.put("requests[payment_captcha][payment]", deposit.getPaymentId());
        requestParams.put("requests[payment_captcha][token]", token);
        apiClient.request(sessionManager.getApiUrl("get"), requestParams, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) {
                loading.dismiss();
                ErrorDialog.showError(context, error, false);
            }

            @Override
            public void onSuccess(String response) {
                loading.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        JSONObject result = json.getJSONObject("payment_captcha");
                        if (result.getBoolean("success")) {
                            // The token decodes to a "name:value" pair sent along with the captcha answer
                            byte[] bytes = Base64.decode(result.getJSONObject("results").getString("token"),
                                    Base64.DEFAULT);
                            // parts[0] becomes the extra request parameter's name and parts[1] its
                            // value in confirmPayment.
                            String[] parts = new String(bytes).split(":");
                            // A data URL, checked and decoded by showCaptchaDialog.
                            String image = result.getJSONObject("results").getString("captcha");
                            showCaptchaDialog(image, parts[0], parts[1]);
                        } else
                            ErrorDialog.showError(context, result.getString("message"), false);
                    } else
                        ErrorDialog.showError(context, json.getString("message"), false);
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * Runs once per successful load. Content stays hidden unless the deposit passes the redirect
     * check below.
     */
    private void renderDeposit() {
        // Waiting deposits are handled in the app only for these payment ids. onConfirmClick lets
        // some of them confirm without a captcha.
        String[] inAppPaymentIds = {
                "bank_bca",
                "bank_bri",
                "bank_bri2",
                "bank_bris",
                "bank_bni",
                "bank_mandiri",
                "bank_bsm",
                "bank_permata",
                "bank_muamalat",
                "bank_danamon",
                "bank_cimb",
                "bank_jatim",
                "bank_bjb" };
        // Deposits that cannot be shown here are opened on the website instead
        if (sessionManager.getDomain().equals("portal.example")
                || (deposit.isWaitingPayment() && !Arrays.asList(inAppPaymentIds).contains(deposit.getPaymentId()))) {
            // finish is called so back does not return to an empty, never-filled screen.
            sessionManager.openUrl(sessionManager.getUrl("akun/deposit/view/" + deposit.getId()));
            finish();
            return;
        }
        // The content container becomes visible only here, so a redirected deposit is never shown.
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.depositId)).setText(String.valueOf(deposit.getId()));
        ((TextView) findViewById(R.id.date)).setText(deposit.getDate());
        ((TextView) findViewById(R.id.amount)).setText(deposit.getAmountStr());
        ((TextView) findViewById(R.id.payment)).setText(deposit.getPayment());
        ((TextView) findViewById(R.id.status)).setText(deposit.getStatus());

        findViewById(R.id.help).setOnClickListener(view -> onHelpClick(view));
        // Only waiting deposits get the cancel item, the transfer details and the confirm area.
        // Other states show just the summary and help.
        if (deposit.isWaitingPayment()) {
            // Added at render time, not in onCreateOptionsMenu, because the waiting status is only
            // known after the response.
            MenuItem cancel = optionsMenu.add(R.string.cancel_deposit);
            cancel.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            cancel.setIcon(R.drawable.ic_close_white_24dp);
            cancel.setOnMenuItemClickListener(item -> onCancelMenuClick(item));
            if (bankAccount != null) {
                TextView paymentName = findViewById(R.id.paymentName);
                paymentName.setText(deposit.getPayment());
                // An empty logo URL skips loading and keeps the text name. If loading fails, the
                // text name also stays, since onError changes nothing.
                if (!deposit.getPaymentLogo().isEmpty()) {
                    ImageView logo = findViewById(R.id.paymentLogo);
                    Picasso.get().load(deposit.getPaymentLogo())
                            .into(logo, new Callback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess() {
                                    // The logo replaces the text name only once the image has
                                    // actually loaded.
                                    logo.setVisibility(View.VISIBLE);
                                    paymentName.setVisibility(View.GONE);
                                }
                            });
                }
                TextView account = findViewById(R.id.account);
                account.setText(bankAccount.get("account"));
                // Tapping the account number copies it to the clipboard.
                account.setOnClickListener(v -> copyAccountNumber(v));
                ((TextView) findViewById(R.id.accountName)).setText(bankAccount.get("name"));
                TextView amount = findViewById(R.id.paymentAmount);
                amount.setText(deposit.getAmountStr());
                // Tapping the amount copies the formatted amount string.
                amount.setOnClickListener(v -> copyTransferAmount(v));
                // The {DATE} placeholder in the help text is replaced with the deposit's expiry
                // time as sent by the server.
                String transferHelp = getResources().getString(R.string.transfer_help)
                        .replace("{DATE}", deposit.getExpiredTime());
                ((TextView) findViewById(R.id.transfer_help)).setText(transferHelp);
                findViewById(R.id.bankAccount).setVisibility(View.VISIBLE);
            }
            // The payment list this reads was stored in the session by loadDepositDetails just
            // before this call.
            if (isConfirmEnabled(deposit.getPaymentId())) {
                arrowImage = findViewById(R.id.arrow);
                // Posted so the arrow is measured first. Before layout its height would be 0 and
                // the bounce would not move it.
                arrowImage.post(() -> startArrowAnimation());

                confirmButton = findViewById(R.id.confirm_button);
                confirmButton.setOnClickListener(v -> onConfirmClick(v));
                // Confirmation is allowed once every 30 seconds
                long currentTime = System.currentTimeMillis() / 1000;
                long lastConfirmTime = sessionManager.getLastConfirmPayment();
                // With now at 1000 and the last confirm at 985, 985 > 970, so the countdown starts
                // with 985 - 970 = 15 seconds left. At 970 or earlier, no cooldown is started.
                if (lastConfirmTime > currentTime - 30)
                    startConfirmCountdown((int) (sessionManager.getLastConfirmPayment() - (currentTime - 30)));
                findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Accepts only strings starting with data:image/. Anything else gives a generic error toast
     * and no dialog.
     */
    private void showCaptchaDialog(String dataUrl, String paramName, String paramValue) {
        if (!dataUrl.startsWith("data:image/")) {
            AppToast.makeToast(
                    context, getString(R.string.error),
                    Toast.LENGTH_SHORT, AppToast.typeError)
                    .show();
            return;
        }

        View captchaView = View.inflate(context, R.layout.captcha_dialog, null);
        ImageView captchaImage = captchaView.findViewById(R.id.image);
        TextInputEditText captchaCode = captchaView.findViewById(R.id.code);

        // Removes the png or jpeg data-URL prefix so only the Base64 payload is decoded into the
        // bitmap.
        String base64Data = dataUrl.replace("data:image/png;base64,", "")
                .replace("data:image/jpeg;base64,", "");
        byte[] imageBytes = Base64.decode(base64Data, Base64.DEFAULT);
        captchaImage.setImageBitmap(
                BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        // The dialog cannot be cancelled by tapping outside it, so only Send or Cancel closes it.
        // Cancel does nothing else.
        new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.security_code)
                .setMessage(getString(R.string.security_code_message))
                .setView(captchaView)
                .setPositiveButton(R.string.send, (dialog, which) -> submitSecurityCode(captchaCode, paramName, paramValue, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Asks before cancelling. Only "yes" calls cancelDeposit, and "no" just closes the dialog.
     */
    private void confirmCancelDeposit() {
        new MaterialAlertDialogBuilder(context)
                .setTitle(getString(R.string.cancel_deposit))
                .setMessage(getString(R.string.cancel_deposit_message))
                .setPositiveButton(R.string.yes, (dialog, which) -> cancelDeposit(dialog, which))
                .setNegativeButton(R.string.no, (dialog, which) -> {
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The confirm cooldown ends with the screen; a new one resumes it from the session.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Disables the confirm button and shows the seconds remaining in its label until the timer
     * ends. Integer division truncates, so 14,999 ms left displays as 14.
     */
    private void startConfirmCountdown(int seconds) {
        confirmButton.setEnabled(false);
        // seconds * 1000 is int arithmetic. The values used here are at most 30, giving 30,000 ms.
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onFinish() {
                confirmButton.setText(R.string.payment_confirm);
                confirmButton.setEnabled(true);
                // Cleared so onDestroy has no finished timer to cancel.
                countDownTimer = null;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                long secondsLeft = millisUntilFinished / 1000;
                String text = getString(R.string.payment_confirm) + " (" + secondsLeft + ")";
                confirmButton.setText(text);
            }
        };
        countDownTimer.start();
    }

    /**
     * All three arguments are null for methods that confirm without a captcha, and then only the
     * default parameters are sent. The request goes to a site URL ending in ?format=json, not to
     * an API endpoint.
     */
    private void confirmPayment(String captcha, String paramName, String paramValue) {
        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
        loadingDialog.show();
        Map<String, String> requestParams = sessionManager.getDefaultParams();
        if (captcha != null) {
            requestParams.put("captcha", captcha);
        }
        if (paramName != null && paramValue != null) {
            // The name and value decoded from the captcha token in requestCaptcha.
            requestParams.put(paramName, paramValue);
        }
        apiClient.request(
                sessionManager.getUrl("/payment/" + deposit.getPaymentId() + "/deposit/" + deposit.getId()
                        + "?format=json"),
                requestParams,
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onError(String error) {
                        loadingDialog.dismiss();
                        // A network error is handled like an unconfirmed payment: the time is
                        // recorded, a 30-second cooldown starts, and the same info toast is shown.
                        sessionManager.setLastConfirmPayment(System.currentTimeMillis() / 1000);
                        startConfirmCountdown(30);
                        AppToast.makeToast(
                                context, getString(R.string.confirm_payment_result),
                                Toast.LENGTH_LONG,
                                AppToast.typeInfo)
                                .show();
                    }

                    @Override
                    public void onSuccess(String response) {
                        loadingDialog.dismiss();
                        try {
                            JSONObject resp = new JSONObject(response);
                            if (resp.getBoolean("success")) {
                                // A confirmed payment restarts the activity, as reload does, so
                                // the new status is fetched and shown.
                                startActivity(getIntent());
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            // A response that cannot be parsed falls through to the same cooldown
                            // and toast as success false.
                            e.printStackTrace();
                        }
                        sessionManager.setLastConfirmPayment(System.currentTimeMillis() / 1000);
                        startConfirmCountdown(30);
                        AppToast.makeToast(
                                context, getString(R.string.confirm_payment_result),
                                Toast.LENGTH_LONG,
                                AppToast.typeInfo)
                                .show();
                    }
                });
    }

    /**
     * Gets a reCAPTCHA token through SafetyNet, then hands it to requestCaptcha. The listeners are
     * bound to this activity, so they are removed when the activity stops.
     */
    private void verifyRecaptcha() {
        if (recaptchaKey == null || recaptchaKey.isEmpty()) {
            requestCaptcha("");
            return;
        }

        SafetyNet.getClient(context)
                .verifyWithRecaptcha(recaptchaKey)
                .addOnSuccessListener(this, response -> onCaptchaTokenReady(response))
                .addOnFailureListener(this, error -> onCaptchaFailed(error));
    }

    /**
     * One "get" request bundles three sub-requests: the reCAPTCHA key, the payment list and this
     * deposit's details, each answered under its own name. Every failure path shows a toast and
     * leaves the screen through onBackPressed.
     */
    private void loadDepositDetails(int depositId) {
        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        Map<String, String> requestParams = sessionManager.getDefaultParams();
        requestParams.put("requests[0]", "recaptcha_key");
        requestParams.put("requests[1]", "payments");
        requestParams.put("requests[deposit_details][id]", String.valueOf(depositId));
        apiClient.request(sessionManager.getApiUrl("get"), requestParams, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                AppToast.makeToast(context, error, Toast.LENGTH_LONG, AppToast.typeError)
                        .show();
                onBackPressed();
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        // The key is read before the deposit's own success flag is checked, so a
                        // missing recaptcha_key object fails the whole load.
                        recaptchaKey = resp.getJSONObject("recaptcha_key")
                                .getString("result");

                        JSONObject depositDetails = resp.getJSONObject("deposit_details");
                        if (depositDetails.getBoolean("success")) {
                            JSONObject depositResults = depositDetails.getJSONObject("results");
                            // Each getX call throws JSONException when its key is missing, so any
                            // absent field ends in the catch block below and closes the screen.
                            deposit = new DepositInfo();
                            deposit.setId(depositResults.getInt("id"));
                            deposit.setInvoiceId(depositResults.getString("invoice_id"));
                            deposit.setAmount(depositResults.getInt("amount"));
                            deposit.setAmountStr(
                                    depositResults.getString("amount_str"));
                            deposit.setPaymentId(
                                    depositResults.getString("payment_id"));
                            deposit.setPaymentLogo(
                                    depositResults.getString("payment_logo"));
                            deposit.setPayment(
                                    depositResults.getString("payment"));
                            deposit.setStatus(
                                    depositResults.getString("status"));
                            deposit.setExpiredTime(
                                    depositResults.getString("expired_time"));
                            deposit.setSuccess(
                                    depositResults.getBoolean("is_success"));
                            deposit.setInProcess(
                                    depositResults.getBoolean("is_in_process"));
                            deposit.setWaitingPayment(
                                    depositResults.getBoolean("is_waiting_payment"));
                            deposit.setRefund(
                                    depositResults.getBoolean("is_refund"));
                            deposit.setExpired(
                                    depositResults.getBoolean("is_expired"));
                            deposit.setDate(
                                    depositResults.getString("date"));
                            // bank_account is optional. Without it, bankAccount stays null and
                            // renderDeposit hides the transfer box.
                            if (depositResults.has("bank_account")) {
                                bankAccount = new ArrayMap<>();
                                bankAccount.put(
                                        "account",
                                        depositResults.getJSONObject("bank_account").getString("account"));
                                bankAccount.put(
                                        "name",
                                        depositResults.getJSONObject("bank_account").getString("name"));
                            }
                            JSONArray payments = resp.getJSONObject("payments")
                                    .getJSONArray("results");
                            // Must happen before renderDeposit, because isConfirmEnabled reads this
                            // list from the session.
                            sessionManager.setPayments(payments);
                            renderDeposit();
                        } else {
                            AppToast.makeToast(context, getString(R.string.deposit_not_found),
                                    Toast.LENGTH_LONG, AppToast.typeError).show();
                            onBackPressed();
                        }
                    } else {
                        AppToast.makeToast(context, resp.getString("message"),
                                Toast.LENGTH_LONG, AppToast.typeError).show();
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    AppToast.makeToast(context, e.getMessage(),
                            Toast.LENGTH_LONG, AppToast.typeError).show();
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Shows the help chooser. Its buttons are wired in the show listener, once the dialog is up.
     */
    private void showPaymentHelp() {
        View helpView = View.inflate(context, R.layout.deposit_help_dialog, null);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setView(helpView);
        AlertDialog dialog = builder
                .create();
        dialog.setOnShowListener(dialogInterface -> bindHelpDialog(helpView, dialog, dialogInterface));
        dialog.show();
    }

    /**
     * Complaints are limited to one per 120 seconds. With the last one sent at 1000 and now at
     * 1100, 1000 > 980 blocks it, and sending is allowed again from 1120.
     */
    private void showHelpFeedbackDialog(String title) {
        long lastFeedbackTime = sessionManager.getLastFeedback();
        long currentTime = System.currentTimeMillis() / 1000;
        if (lastFeedbackTime > currentTime - 120) {
            AppToast.makeToast(
                    context, getString(R.string.send_feedback_notice),
                    Toast.LENGTH_LONG, AppToast.typeWarning).show();
            return;
        }

        View helpView = View.inflate(context, R.layout.payment_help_dialog, null);
        TextView titleTv = helpView.findViewById(R.id.message);
        titleTv.setText(title);
        AutoCompleteTextView bankName = helpView.findViewById(R.id.bankName);
        TextInputEditText accountName = helpView.findViewById(R.id.accountName);
        TextInputEditText accountNumber = helpView.findViewById(R.id.accountNumber);
        TextInputEditText amount = helpView.findViewById(R.id.amount);
        TextInputEditText date = helpView.findViewById(R.id.date);
        MaterialButton button = helpView.findViewById(R.id.button);

        // Suggestions for the bank field only. An AutoCompleteTextView still accepts any typed
        // name.
        String[] banks = new String[] {
                "BANK BRI",
                "BANK MANDIRI",
                "BANK BCA",
                "BANK BNI",
                "BANK BTN",
                "BANK CIMB NIAGA",
                "BANK OCBC NISP",
                "BANK MAYBANK",
                "BANK DANAMON",
                "BANK PERMATA",
                "BANK BJB",
                "BANK HSBC",
                "BANK DBS",
                "BANK BUKOPIN",
                "BANK MAYAPADA",
                "BANK MEGA",
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item, banks);
        bankName.setAdapter(adapter);
        // TYPE_NULL keeps the soft keyboard away, so the date can only be set through the picker
        // opened on focus.
        date.setInputType(InputType.TYPE_NULL);
        date.setOnFocusChangeListener((v, hf) -> showDatePicker(date, v, hf));

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(helpView);
        // Sheet sizing and the send button are set up on show, when the layout height is known.
        dialog.setOnShowListener(dg -> setupPaymentHelpSheet(helpView, button, title, bankName, accountName,
                accountNumber,
                amount,
                date,
                dg));
        dialog.show();
    }

    /**
     * Scans the session's payment list and returns true if any entry whose code equals id has
     * confirmation enabled. No match, or an empty list, gives false.
     */
    private boolean isConfirmEnabled(String id) {
        ArrayList<PaymentMethod> payments = sessionManager.getPayments();
        for (int i = 0; i < payments.size(); i++)
            if (payments.get(i).getCode().equals(id))
                if (payments.get(i).isConfirmEnabled())
                    return true;
        return false;
    }

    private void onHelpClick(View view) {
        showPaymentHelp();
    }

    /**
     * Returning true marks the menu click as handled.
     */
    private boolean onCancelMenuClick(MenuItem item) {
        confirmCancelDeposit();
        return true;
    }

    /**
     * Copies the bank account number. It is wired only when bankAccount exists, so the map is
     * non-null here.
     */
    private void copyAccountNumber(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = ClipData.newPlainText(getString(R.string.account_number),
                    bankAccount.get("account"));
            clipboard.setPrimaryClip(clipData);
            AppToast.makeToast(
                    context, getString(R.string.account_number_copied),
                    Toast.LENGTH_SHORT, AppToast.typeSuccess)
                    .show();
        }
    }

    /**
     * Copies the formatted amount string, not the integer amount.
     */
    private void copyTransferAmount(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = ClipData.newPlainText(getString(R.string.transfer_amount),
                    deposit.getAmountStr());
            clipboard.setPrimaryClip(clipData);
            AppToast.makeToast(
                    context, getString(R.string.transfer_amount_copied),
                    Toast.LENGTH_SHORT, AppToast.typeSuccess)
                    .show();
        }
    }

    /**
     * Called after layout, so the bounce distance equals the arrow's measured height.
     */
    private void startArrowAnimation() {
        animateArrowDown(arrowImage.getHeight());
    }

    /**
     * The listed ids confirm directly without a captcha. Every other payment id that reaches this
     * button goes through the reCAPTCHA and server captcha flow first.
     */
    private void onConfirmClick(View view) {
        String payment = deposit.getPaymentId();
        switch (payment) {
            case "bank_jatim":
            case "bank_mandiri":
            case "bank_bri":
            case "bank_bca":
            case "bank_bni":
            case "bank_muamalat":
            case "bank_danamon":
                confirmPayment(null, null, null);
                break;
            default:
                verifyRecaptcha();
        }
    }

    /**
     * Sends the deposit id to cancel_deposit. On success it opens DepositActivity and finishes
     * this screen. On failure the screen stays as it was.
     */
    private void cancelDeposit(DialogInterface dialog, int which) {
        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.processing))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        Map<String, String> requestParams = sessionManager.getDefaultParams();
        requestParams.put("id", String.valueOf(deposit.getId()));
        apiClient.request(sessionManager.getApiUrl("cancel_deposit"), requestParams, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                ErrorDialog.showError(context, error, false);
            }

            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                try {
                    JSONObject resp = new JSONObject(response);
                    if (resp.getBoolean("success")) {
                        AppToast.makeToast(context, resp.getString("message"),
                                Toast.LENGTH_LONG, AppToast.typeSuccess).show();
                        startActivity(new Intent(context, DepositActivity.class));
                        finish();
                    } else
                        ErrorDialog.showError(context, resp.getString("message"), false);
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * An empty token is reported as a verification failure instead of being sent to
     * requestCaptcha.
     */
    private void onCaptchaTokenReady(SafetyNetApi.RecaptchaTokenResponse response) {
        if (!response.getTokenResult().isEmpty())
            requestCaptcha(response.getTokenResult());
        else
            ErrorDialog.showError(context, getString(R.string.cannot_verify_request), false);
    }

    /**
     * SafetyNet API errors get a generic message. Other exceptions show their own message.
     */
    private void onCaptchaFailed(Exception e) {
        if (e instanceof ApiException)
            ErrorDialog.showError(context, getString(R.string.cannot_verify_request), false);
        else
            ErrorDialog.showError(context, e.getMessage(), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0 is the default for a missing extra, so an intent without an id never loads anything.
        if (getIntent().getIntExtra("id", 0) == 0) {
            AppToast.makeToast(
                    context, getString(R.string.deposit_not_found),
                    Toast.LENGTH_LONG, AppToast.typeError)
                    .show();
            onBackPressed();
            // Returning before setContentView leaves nothing else set up on this path.
            return;
        }

        setContentView(R.layout.deposit_details_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> handleBackClick(view));

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiClient = new HttpHelper(this);
        // Loading starts once the toolbar is attached, after its menu is built: renderDeposit, run
        // from the response callback, adds to optionsMenu.
        toolbar.post(() -> loadDepositDetails(getIntent().getIntExtra("id", 0)));

        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh restarts the activity through reload instead of refetching in place.
        swipeRefresh.setOnRefreshListener(() -> reload());
    }

    /**
     * Keeps the empty menu and returns true so it is displayed. The cancel item is added later by
     * renderDeposit.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        return true;
    }
}
