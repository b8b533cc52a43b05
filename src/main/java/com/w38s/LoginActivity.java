/*
 * Signs the user in with a username and password, with an optional second step in which a
 * five-character code is entered in a bottom sheet. attemptLogin validates the fields and calls
 * login, which posts the credentials and, depending on the reply, stores the token and moves to
 * StartupActivity, opens the code sheet, or reports an error. While the sheet is open, a complete
 * code goes into pendingPassword and the login button is pressed again, so the code travels the
 * same path as the password. A non-null passCodeView marks the sheet as open. redirectIfLoggedIn
 * skips this screen on create and resume when a session and the web_last_reg flag exist.
 */
package com.w38s;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zenvenix.R;
import com.zenvenix.ui.ErrorDialog;
import com.w38s.utils.AppToast;
import com.w38s.utils.HttpHelper;
import com.w38s.views.LoadingDialog;

import in.arjsna.passcodeview.PassCodeView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Set in showOtpDialog and cleared by onOtpCloseClick; login treats non-null as the sheet
     * being open and reports a failed reply as a wrong code instead of opening a new sheet.
     */
    PassCodeView passCodeView;
    BottomSheetDialog otpDialog;
    private TextInputEditText usernameInput;
    private TextInputEditText passwordInput;
    private TextInputLayout usernameLayout;
    private TextInputLayout passwordLayout;
    /**
     * One-shot code waiting to be sent as the password; attemptLogin consumes and clears it.
     */
    private String pendingPassword;

    /**
     * Created lazily on the first login call and reused afterwards; onOtpTextChanged relies on it
     * existing and being hidden.
     */
    LoadingDialog loadingDialog;

    private void attemptLogin() {
        // Hides the soft keyboard so error messages and dialogs are not covered.
        if(getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            if(imm != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }

        boolean hasErrors = false;
        Editable username = usernameInput.getText();
        Editable password = passwordInput.getText();
        // The username must be 4 to 16 characters, so a 3-character name is rejected; both checks
        // run, so both fields can show errors at once.
        if(username == null || username.length() < 4 || username.length() > 16) {
            hasErrors = true;
            usernameLayout.setErrorEnabled(true);
            usernameLayout.setError(getString(R.string.error_username_length));
        }
        // The 5 to 32 character password check is skipped when a code is pending, because the
        // typed password is not sent then.
        if(pendingPassword == null && (password == null || password.length() < 5 || password.length() > 32)) {
            hasErrors = true;
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.password_length_helper));
        }

        if(!hasErrors) {
            usernameLayout.setErrorEnabled(false);
            passwordLayout.setErrorEnabled(false);
            String pwd;
            if(pendingPassword != null) {
                pwd = pendingPassword;
                pendingPassword = null;
            } else {
                pwd = password.toString();
            }
            login(username.toString(), pwd);
        }
    }

    private void redirectIfLoggedIn() {
        // Username, token and the web_last_reg preference must all be non-empty; the flag is
        // removed before leaving, so the redirect happens once per flag.
        if(!sessionManager.getUsername().isEmpty() && !sessionManager.getToken().isEmpty() && !sessionManager.getPreferences().getString("web_last_reg", "").isEmpty()) {
            sessionManager.getPreferences().edit().remove("web_last_reg").apply();
            finish();
            startActivity(new Intent(context, StartupActivity.class));
        }
    }

    /**
     * Clears the error whenever focus changes on the field, whether gained or lost.
     */
    private void clearUsernameError(View v, boolean b) {
        usernameLayout.setErrorEnabled(false);
    }

    private void clearPasswordError(View v, boolean b) {
        passwordLayout.setErrorEnabled(false);
    }

    private void onLoginClick(View v) {
        attemptLogin();
    }

    private void onPasswordResetClick(View v) {
        startActivity(new Intent(context, PasswordActivity.class));
        finish();
    }

    private void onRegisterClick(View v) {
        startActivity(new Intent(context, RegisterActivity.class));
        finish();
    }

    private void onOtpTextChanged(String text) {
        // A complete OTP code is submitted in place of the password
        if(text.length() == 5 && loadingDialog != null && !loadingDialog.isShowing()) {
            // Requiring an existing, hidden loading dialog means a code is only sent after a first
            // login call and never while a request is in flight.
            pendingPassword = text;
            findViewById(R.id.button).performClick();
        }
    }

    private void onOtpCloseClick(View v) {
        // Nulling passCodeView makes the next login reply open a fresh sheet instead of flagging a
        // wrong code.
        passCodeView.reset();
        passCodeView = null;
        otpDialog.dismiss();
    }

    private void login(String username, String password) {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
            .setMessage( getString(R.string.processing) )
            .setCancelable(false)
            .build();
        }

        if(!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        
        // Starts from the default session params but removes the auth fields and sends the raw
        // credentials instead.
        Map<String, String> args = sessionManager.getDefaultParams();
        args.remove("auth_username");
        args.remove("auth_token");
        args.put("username", username);
        args.put("password", password);
        HttpHelper loginAuth = new HttpHelper(this);
        loginAuth.request(sessionManager.getApiUrl("login"), args, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                loadingDialog.dismiss();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if(jsonResponse.getBoolean("success")) {
                        // The username is saved even when a code step follows, so onCreate
                        // prefills it on a later visit.
                        sessionManager.setUsername(username);
                        
                        jsonResponse = jsonResponse.getJSONObject("results");
                        String otp = jsonResponse.getString("otp");
                        String otpValue = null;
                        if(jsonResponse.has("otp_value")) {
                            otpValue = jsonResponse.getString("otp_value");
                        }

                        // An empty otp means no second step: the token is stored, login data and
                        // the privacy-policy flag are cleared, and the app continues at
                        // StartupActivity.
                        if(otp.isEmpty()) {
                            sessionManager.getPreferences().edit().remove("show_privacy_policy").apply();

                            sessionManager.setToken( jsonResponse.getString("token") );
                            sessionManager.setLoginData("");
                            if(otpDialog != null && otpDialog.isShowing()) {
                                otpDialog.dismiss();
                            }
                            startActivity(new Intent(context, StartupActivity.class));
                            finish();
                        } else if(passCodeView == null) {
                            showOtpDialog(otp, otpValue);
                        } else {
                            AppToast.makeToast(context, getString(R.string.wrong_otp_code), Toast.LENGTH_SHORT, AppToast.typeError).show();
                            passCodeView.setError(true);
                        }
                    } else {
                        String msg = jsonResponse.getString("message");
                        // A failure message mentioning OTP opens the sheet with the generic text;
                        // while the sheet is open, every failure is shown as a wrong code.
                        if(msg.contains("OTP")) {
                            if(passCodeView == null) {
                                showOtpDialog(null, null);
                            } else {
                                AppToast.makeToast(context, getString(R.string.wrong_otp_code), Toast.LENGTH_SHORT, AppToast.typeError).show();
                                passCodeView.setError(true);
                            }
                        } else {
                            if(passCodeView == null) {
                                showError(msg);
                            } else {
                                AppToast.makeToast(context, getString(R.string.wrong_otp_code), Toast.LENGTH_SHORT, AppToast.typeError).show();
                                passCodeView.setError(true);
                            }
                        }                        
                    }
                } catch(JSONException e) {
                    showError(e.getMessage());
                }
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                showError(error);
            }
        });
    }

    private void showError(String msg) {
        ErrorDialog.showError(context, msg, false);
    }

    /**
     * With no source the generic text is used; otherwise otp_value, when present, is preferred
     * over otp to fill the {SOURCE} placeholder.
     */
    private void showOtpDialog(String otpSource, String otpSourceValue) {
        String otpText;
        if(otpSource == null) {
            otpText = getString(R.string.otp_message_1);
        } else if(otpSourceValue != null) {
            otpText = getString(R.string.otp_message_2).replace("{SOURCE}", otpSourceValue);
        } else {
            otpText = getString(R.string.otp_message_3).replace("{SOURCE}", otpSource);
        }

        otpDialog = new BottomSheetDialog(context);
        // Not cancelable, so the close button is the only way out, and that button also resets
        // passCodeView.
        otpDialog.setCancelable(false);
        View otpView = View.inflate(context, R.layout.otp_dialog, null);
        ((TextView)otpView.findViewById(R.id.message)).setText(otpText);
        passCodeView = otpView.findViewById(R.id.pass_code_view);
        passCodeView.setTypeFace(getCodeTypeface());
        passCodeView.setOnTextChangeListener(this::onOtpTextChanged);
        otpView.findViewById(R.id.close).setOnClickListener(this::onOtpCloseClick);

        otpDialog.setContentView(otpView);
        otpDialog.setOnShowListener((DialogInterface dialog) -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;
            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // The peek height is set to the inflated view's height so the whole sheet shows
                // without dragging.
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(otpView.getHeight());
            }
        });
        otpDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before the layout is inflated, so a redirect finishes without building the form.
        redirectIfLoggedIn();

        setContentView(R.layout.login_activity);
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(getColor(R.color.white));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        usernameInput = findViewById(R.id.username);
        // The TextInputLayout is the field's grandparent, because it wraps the EditText in an
        // inner frame.
        usernameLayout = (TextInputLayout) usernameInput.getParent().getParent();
        passwordInput = findViewById(R.id.password);
        passwordLayout = (TextInputLayout) passwordInput.getParent().getParent();

        if(!sessionManager.getUsername().isEmpty()) {
            usernameInput.setText(sessionManager.getUsername());
            passwordInput.requestFocus();
        }

        usernameInput.setOnFocusChangeListener(this::clearUsernameError);
        passwordInput.setOnFocusChangeListener(this::clearPasswordError);
        findViewById(R.id.button).setOnClickListener(this::onLoginClick);
        findViewById(R.id.pwdButton).setOnClickListener(this::onPasswordResetClick);
        findViewById(R.id.btn_register).setOnClickListener(this::onRegisterClick);

        // When both extras are present the form is filled and login runs at once, bypassing the
        // length checks in attemptLogin.
        if(getIntent().getStringExtra("username") != null && getIntent().getStringExtra("password") != null) {
            String username = getIntent().getStringExtra("username");
            String password = getIntent().getStringExtra("password");

            usernameInput.setText(username);
            passwordInput.setText(password);

            login(username, password);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeated on resume, so returning to this screen after the flag has been set also
        // redirects.
        redirectIfLoggedIn();
    }

}
