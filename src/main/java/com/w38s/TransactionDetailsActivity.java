/*
 * Shows one transaction, fetched by the id in the launching intent, and offers the actions that
 * fit its state: paying a follow-up product, confirming or cancelling a pending bank transfer,
 * writing a testimonial, asking for help, sharing a receipt image and printing the receipt on a
 * paired Bluetooth printer. onCreate posts loadTransactionDetails, which sends one bundled
 * request, parses the reply into fields and then calls populateDetails to build the views and menu
 * items. Most actions post a request through apiClient and, on success, restart the screen with
 * the same intent so the fresh state is loaded again. The share flow and the print flow both use
 * the receipt and printPrice fields; the print flow goes through connectPrinter, whose
 * BluetoothPrinter callbacks update the print dialog views kept in fields. pendingRequestCode must
 * be set before each activityLauncher launch, because handleActivityResult routes every result by
 * it.
 */
package com.w38s;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AlertDialog;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNet;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.zenvenix.R;
import com.zenvenix.ui.ErrorDialog;
import com.zenvenix.ui.OrderDialog;
import com.w38s.data.BankAccount;
import com.w38s.data.Checkout;
import com.w38s.data.Courier;
import com.w38s.data.CustomerLabels;
import com.w38s.data.PaymentMethod;
import com.w38s.data.Receipt;
import com.w38s.data.ShippingAddress;
import com.w38s.data.Testimonial;
import com.w38s.data.Transaction;
import com.w38s.data.AppSession;
import com.w38s.utils.BluetoothPrinter;
import com.w38s.utils.HttpHelper;
import com.w38s.utils.AppToast;
import com.w38s.views.LoadingDialog;
import com.w38s.adapters.ReceiptItemAdapter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * loadTransactionDetails fills the data fields below, and populateDetails and the action handlers
 * then read them; actions that change the transaction restart the screen instead of updating these
 * fields in place.
 */
public class TransactionDetailsActivity extends BaseActivity {

    Transaction transaction;
    /**
     * Holds the keys "account" and "name" copied from the response's bank_account object; it stays
     * null when the response has none, and populateDetails shows the transfer block only when it
     * is set.
     */
    ArrayMap<String, String> bankAccount;
    /**
     * Set only when the testimonial sub-response holds an object as results; null means no
     * testimonial exists yet, so the testimonial button opens the empty form instead of the review
     * dialog.
     */
    Testimonial testimonial;
    /**
     * Follow-up product parsed from ppob_product; it is reset to null at the start of every load.
     * When set on a successful transaction it replaces the footer with a pay button and suppresses
     * the share and print menu items.
     */
    Checkout ppobProduct;
    /**
     * Running confirm cooldown, or null when none runs; onFinish sets it back to null.
     */
    CountDownTimer countDownTimer;

    /**
     * Filled from the account sub-response on every successful load.
     */
    BankAccount account;
    /**
     * reCAPTCHA site key from the recaptcha_key sub-response; startPaymentVerification skips
     * SafetyNet when it is null or empty and asks for the image captcha with an empty token.
     */
    String recaptchaSiteKey;

    /**
     * Container that addShippingDetails or addNoShippingDetails appends its inflated view to.
     */
    LinearLayout detailsLayout;
    SwipeRefreshLayout swipeRefresh;
    Handler handler;
    /**
     * Options menu captured in onCreateOptionsMenu; populateDetails adds the cancel, share and
     * print items to it, so it must be set before populateDetails runs.
     */
    Menu menu;
    /**
     * Found and animated only when the confirm section is shown.
     */
    ImageView arrowView;
    /**
     * Disabled while the 30-second confirm cooldown runs, with the remaining seconds in its label.
     */
    MaterialButton confirmButton;

    /**
     * Field labels for the transaction's product, looked up in the session by product id; the
     * customer id label comes from here.
     */
    CustomerLabels customerLabels;
    /**
     * Built only when product_choices lists at least one item. It is not cleared between loads; on
     * a successful transaction without a follow-up product its dialog opens right away.
     */
    OrderDialog.ChoiceDialog productChoices;
    /**
     * Label and value rows from content_details; when there is no shipping and the list is not
     * empty, populateDetails shows them in a RecyclerView instead of the plain details layout.
     */
    ArrayList<String[]> contentDetails;

    /**
     * From Android 6 on, storage write access is a runtime permission, so it is requested with
     * request code 1 and onRequestPermissionsResult opens the share dialog once it is granted;
     * older versions grant it at install time and open the dialog at once.
     */
    public void shareTransaction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else
                showShareDialog();
        } else
            showShareDialog();
    }


    /**
     * Created lazily by connectPrinter; onBackPressed and onDestroy disconnect and release it,
     * then set it to null so the next print creates a new one.
     */
    BluetoothPrinter printer;
    /**
     * Socket of the connected printer; onConnecting clears it and onConnected sets it, so a
     * non-null, connected socket is what lets the print button write a receipt.
     */
    BluetoothSocket printerSocket;
    HttpHelper apiClient;
    /**
     * Single launcher for both the Bluetooth enable request and the share screen.
     */
    ActivityResultLauncher<Intent> activityLauncher;
    /**
     * Tells handleActivityResult which launch a result belongs to: 1001 for the Bluetooth enable
     * request, 543 for the share screen. It keeps its last value, so each launch sets it right
     * before launching.
     */
    int pendingRequestCode = 0;
    /**
     * Defaults to true and is overwritten only when the response has print_logo; openShareScreen
     * passes it to the share screen.
     */
    boolean printLogo = true;

    /**
     * Receipt used by writeReceipt and handed to ShareActivity; built from the response's receipt
     * object when present, otherwise assembled from the transaction fields, and set on every
     * successful load before populateDetails runs.
     */
    Receipt receipt;
    /**
     * Text that replaces the {HARGA} placeholder in receipt body rows. The print dialog keeps the
     * last value typed into it, while showShareDialog resets it to the transaction price each time
     * it opens.
     */
    String printPrice;

    /**
     * Printer picker of the open print dialog. Besides holding the view, its null or hidden state
     * tells onDevicesReady that no print dialog is showing; onPrinterDialogCancel sets it back to
     * null.
     */
    TextInputLayout deviceLayout;
    /**
     * progressBar and printButton belong to the most recent print dialog and are updated by the
     * printer callbacks; both stay null until a print dialog is shown, which is why every callback
     * checks them first.
     */
    ProgressBar progressBar;
    Button printButton;

    /**
     * Besides leaving the screen, drops the transaction and closes the printer connection so no
     * Bluetooth socket stays open afterwards. The load failure paths call this too, to leave the
     * screen.
     */
    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
        transaction = null;
        if (printer != null) {
            printer.disconnect();
            printer.release();
            printer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getIntExtra returns 0 when the extra is missing, so a missing id and an id of 0 both
        // leave here before any layout is set.
        if (getIntent().getIntExtra("id", 0) == 0) {
            AppToast.makeToast(context, getString(R.string.transaction_not_found), Toast.LENGTH_LONG, AppToast.typeError).show();
            onBackPressed();
            return;
        }

        setContentView(R.layout.transaction_details_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Shared client for most requests on this screen; sendTestimonial creates its own instead.
        apiClient = new HttpHelper(this);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh restarts the whole screen with the same intent rather than reloading
        // data in place.
        swipeRefresh.setOnRefreshListener(() -> reloadActivity());
        detailsLayout = findViewById(R.id.details);

        // The launcher must be registered while the activity is created, before it starts; its one
        // callback serves both launch kinds.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleActivityResult(result));

        toolbar.post(() -> loadTransactionDetails(getIntent().getIntExtra("id", 0))); // after the toolbar's menu exists
    }

    private void handleActivityResult(ActivityResult result) {
        if (pendingRequestCode == 1001) {
            if (result.getResultCode() == RESULT_OK) {
                // The user turned Bluetooth on, so printer.start() runs again; a refusal only
                // shows a toast and no print dialog appears.
                printer.start();
            } else {
                AppToast.makeToast(context, getString(R.string.bluetooth_disabled), Toast.LENGTH_SHORT, AppToast.typeError).show();
            }
        } else if (pendingRequestCode == 543) { //share
            // ShareActivity reports the saved image through an image_uri extra; cancelled results
            // or results without the extra are ignored.
            if (result.getResultCode() == RESULT_OK && result.getData() != null && result.getData().getStringExtra("image_uri") != null) {
                shareImage(Uri.parse(result.getData().getStringExtra("image_uri")));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The confirm cooldown ends with the screen; a new one resumes it from the session.
        if (countDownTimer != null) countDownTimer.cancel();

        if (printer != null) {
            printer.disconnect();
            printer.release();
            printer = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu even though it starts empty; populateDetails adds its
        // items later.
        this.menu = menu;
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 from shareTransaction is handled; a denial does nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showShareDialog();
        }
    }
    private void loadTransactionDetails(int id) {
        // Cleared first so a follow-up product from an earlier load cannot carry over; it is set
        // again only if this response contains one.
        ppobProduct = null;

        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        // One request carries several sub-requests: indexed entries ask for plain values, keyed
        // entries carry arguments, and the reply returns each result under its own key
        // (recaptcha_key, account, print_logo, payments, testimonial, transaction_details).
        Map<String, String> params = sessionManager.getDefaultParams();
        params.put("requests[0]", "recaptcha_key");
        params.put("requests[1]", "account");
        params.put("requests[2]", "print_logo");
        params.put("requests[3]", "payments");
        params.put("requests[testimonial][transaction_id]", String.valueOf(id));
        params.put("requests[transaction_details][id]", String.valueOf(id));
        params.put("requests[transaction_details][product_choices_support]", "1");

        // Both callbacks first dismiss the loading dialog; every failure path ends in
        // onBackPressed, since nothing can be shown without the transaction.
        apiClient.request(sessionManager.getApiUrl("get"), params, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String response) {
                loadingDialog.dismiss();

                AppToast.makeToast(context, response, Toast.LENGTH_LONG, AppToast.typeError).show();

                onBackPressed();
            }

            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // The outer success flag covers the whole request; transaction_details carries
                    // its own success flag, checked below.
                    if (jsonObject.getBoolean("success")) {

                        // getJSONObject, getString and the other get calls throw JSONException on
                        // a missing key or wrong type, so any absent required field ends in the
                        // catch at the bottom, which shows the message and leaves the screen.
                        recaptchaSiteKey = jsonObject.getJSONObject("recaptcha_key").getString("result");

                        JSONObject accountResults = jsonObject.getJSONObject("account").getJSONObject("results");

                        account = new BankAccount();
                        account.setId(accountResults.getInt("id"));
                        account.setUsername(accountResults.getString("username"));
                        account.setName(accountResults.getString("name"));
                        account.setEmail(accountResults.getString("email"));
                        account.setPhone(accountResults.getString("phone"));
                        account.setBalance(accountResults.getInt("balance"));
                        account.setBalanceStr(accountResults.getString("balance_str"));

                        JSONObject transactionDetails = jsonObject.getJSONObject("transaction_details");

                        if (transactionDetails.getBoolean("success")) {

                            // print_logo is optional; without it printLogo keeps its previous
                            // value, true on the first load.
                            if (jsonObject.has("print_logo")) {
                                printLogo = jsonObject.getJSONObject("print_logo").getBoolean("result");
                            }

                            JSONObject transactionResults = transactionDetails.getJSONObject("results");
                            JSONObject payment = transactionResults.getJSONObject("payment");
                            JSONObject product = transactionResults.getJSONObject("product");
                            JSONObject provider = transactionResults.getJSONObject("provider");
                            JSONObject voucher = transactionResults.getJSONObject("voucher");

                            // A product_choices object with an empty items array builds no dialog,
                            // so productChoices stays as it was.
                            if (transactionResults.has("product_choices")) {
                                JSONObject productChoicesJson = transactionResults.getJSONObject("product_choices");
                                if (productChoicesJson.getJSONArray("items").length() > 0)
                                    productChoices = new OrderDialog.ChoiceDialog(TransactionDetailsActivity.this, transactionResults.getInt("id"), transactionResults.getJSONObject("product_choices"));
                            }

                            JSONObject testimonialData = jsonObject.getJSONObject("testimonial");
                            if (testimonialData.getBoolean("success")) {
                                // results is an object only when a testimonial exists; any other
                                // value leaves testimonial null and the new-testimonial form is
                                // used.
                                if (testimonialData.get("results") instanceof JSONObject) {
                                    JSONObject testimonialResults = testimonialData.getJSONObject("results");
                                    testimonial = new Testimonial();
                                    testimonial.setId(testimonialResults.getInt("id"));
                                    testimonial.setName(testimonialResults.getString("name"));
                                    testimonial.setPhone(testimonialResults.getString("phone"));
                                    testimonial.setPublished(testimonialResults.getBoolean("is_published"));
                                    testimonial.setMessage(testimonialResults.getString("message"));
                                    testimonial.setTimestamp(testimonialResults.getInt("timestamp"));
                                    testimonial.setDate(testimonialResults.getString("date"));
                                }
                            }

                            // A product id the session has no labels for ends the load with an
                            // error toast before any transaction is built.
                            customerLabels = sessionManager.getCustomerLabels(product.getString("id"));
                            if (customerLabels == null) {
                                AppToast.makeToast(context, getString(R.string.error), Toast.LENGTH_LONG, AppToast.typeError).show();

                                onBackPressed();
                                return;
                            }

                            transaction = new Transaction();
                            transaction.setId(transactionResults.getInt("id"));

                            // An empty image falls back to a per-product asset URL; for example
                            // product id "game" gives /assets/game.png on the session's base URL.
                            String image = transactionResults.getString("image");
                            if (image.isEmpty())
                                transaction.setImage(sessionManager.getUrl("/assets/" + product.getString("id") + ".png"));
                            else
                                transaction.setImage(image);

                            transaction.setProductId(product.getString("id"));
                            transaction.setProductName(product.getString("name"));

                            transaction.setProviderId(provider.getInt("id"));
                            transaction.setProviderName(provider.getString("name"));

                            transaction.setVoucherId(voucher.getInt("id"));
                            transaction.setVoucherName(voucher.getString("name"));

                            transaction.setWeight(transactionResults.getString("weight"));

                            transaction.setPaymentId(payment.getString("id"));
                            transaction.setPaymentLogo(payment.getString("logo"));
                            transaction.setPaymentName(payment.getString("name"));

                            transaction.setCustomerId(transactionResults.getString("customer_id"));
                            transaction.setPhone(transactionResults.getString("phone"));
                            transaction.setQuantity(transactionResults.getInt("quantity"));
                            transaction.setWeight(transactionResults.getString("weight"));
                            transaction.setOriginalAmount(transactionResults.getString("original_amount"));
                            transaction.setPrice(transactionResults.getString("price_str"));
                            transaction.setDate(transactionResults.getString("date"));
                            transaction.setStatus(transactionResults.getString("status"));
                            transaction.setSerialNumber(transactionResults.getString("sn"));
                            // Status text comes from the first key present among status_info, gg
                            // and error; with none, status info stays unset and
                            // addNoShippingDetails treats it as null.
                            if (transactionResults.has("status_info"))
                                transaction.setStatusInfo(transactionResults.getString("status_info"));
                            else if (transactionResults.has("gg"))
                                transaction.setStatusInfo(transactionResults.getString("gg"));
                            else if (transactionResults.has("error"))
                                transaction.setStatusInfo(transactionResults.getString("error"));
                            transaction.setExpiredTime(transactionResults.getString("expired_time"));
                            transaction.setSuccess(transactionResults.getBoolean("is_success"));
                            transaction.setInProcess(transactionResults.getBoolean("is_in_process"));
                            transaction.setWaitingPayment(transactionResults.getBoolean("is_waiting_payment"));
                            transaction.setRefund(transactionResults.getBoolean("is_refund"));
                            transaction.setExpired(transactionResults.getBoolean("is_expired"));

                            // Only pending bank transfers are expected to carry bank_account;
                            // populateDetails shows the transfer block when this map exists.
                            if (transactionResults.has("bank_account")) {
                                bankAccount = new ArrayMap<>();
                                bankAccount.put("account", transactionResults.getJSONObject("bank_account").getString("account"));
                                bankAccount.put("name", transactionResults.getJSONObject("bank_account").getString("name"));
                            }

                            // shipping holds an object only for shipped goods; otherwise the
                            // shipping fields stay null, and later code uses getShippingFrom() ==
                            // null to tell the two kinds apart.
                            if (transactionResults.get("shipping") instanceof JSONObject) {
                                JSONObject shipping = transactionResults.getJSONObject("shipping");

                                JSONObject from = shipping.getJSONObject("from");
                                ShippingAddress shippingFrom = new ShippingAddress();
                                shippingFrom.setProvinceId(from.getInt("province_id"));
                                shippingFrom.setProvince(from.getString("province"));
                                shippingFrom.setCityId(from.getInt("city_id"));
                                shippingFrom.setCity(from.getString("city"));
                                transaction.setShippingFrom(shippingFrom);

                                JSONObject to = shipping.getJSONObject("to");
                                ShippingAddress shippingTo = new ShippingAddress();
                                shippingTo.setName(to.getString("name"));
                                shippingTo.setPhone(to.getString("phone"));
                                shippingTo.setProvinceId(to.getInt("province_id"));
                                shippingTo.setProvince(to.getString("province"));
                                shippingTo.setCityId(to.getInt("city_id"));
                                shippingTo.setCity(to.getString("city"));
                                shippingTo.setPostalCode(to.getString("postal_code"));
                                shippingTo.setAddress(to.getString("address"));
                                transaction.setShippingTo(shippingTo);

                                JSONObject courierJson = shipping.getJSONObject("courier");
                                Courier courier = new Courier();
                                courier.setId(courierJson.getString("id"));
                                courier.setName(courierJson.getString("name"));
                                courier.setCostText(courierJson.getString("cost"));
                                courier.setEstimation(courierJson.getString("etd"));
                                transaction.setCourier(courier);

                                transaction.setAwbNumber(shipping.getString("awb_number"));
                                transaction.setDeliveryStatus(shipping.getString("delivery_status"));
                            }

                            // The follow-up product's description is stored in the session keyed
                            // by its id as a string, then the same object is parsed into a
                            // Checkout for the pay button.
                            if (transactionResults.has("ppob_product")) {
                                JSONObject ppobJson = transactionResults.getJSONObject("ppob_product");
                                Map<String, String> productData = new HashMap<>();
                                productData.put(String.valueOf(ppobJson.getInt("id")), ppobJson.getString("description"));

                                sessionManager.setProductDescriptions(productData);

                                ppobProduct = Checkout.fromJson(ppobJson);
                            }

                            // A receipt object from the server takes precedence over the receipt
                            // built from the transaction fields in the else branch.
                            if (transactionResults.has("receipt")) {
                                JSONObject receiptJson = transactionResults.getJSONObject("receipt");

                                ArrayList<String[]> bodyRows = new ArrayList<>();
                                JSONArray details = receiptJson.getJSONArray("body");
                                // Each body entry must be an array of at least two strings, label
                                // then value; extra elements are ignored.
                                for (int i = 0; i < details.length(); i++) {
                                    JSONArray detail = details.getJSONArray(i);
                                    bodyRows.add(new String[]{detail.getString(0), detail.getString(1)});
                                }

                                receipt = new Receipt();
                                receipt.setDate(receiptJson.getString("date"));
                                receipt.setTitle(receiptJson.getString("title"));
                                receipt.setSubtitle(receiptJson.getString("subtitle"));
                                receipt.setBody(bodyRows);

                                // The server's sn is used only when it is an array of exactly two
                                // strings, label then value; anything else falls back to the
                                // transaction's serial number, labelled as a token for the
                                // token_pln product and as a serial number otherwise.
                                if (receiptJson.has("sn") && receiptJson.get("sn") instanceof JSONArray && receiptJson.getJSONArray("sn").length() == 2) {
                                    receipt.setSnLabel(receiptJson.getJSONArray("sn").getString(0));
                                    receipt.setSn(receiptJson.getJSONArray("sn").getString(1));
                                } else {
                                    receipt.setSnLabel(transaction.getProductId().equals("token_pln") ? getString(R.string._token_) : getString(R.string._serial_number_));
                                    receipt.setSn(transaction.getSerialNumber());
                                }
                                receipt.setFooter(receiptJson.getString("footer"));
                            } else {
                                // Without a server receipt the body is built locally. Price rows
                                // hold the {HARGA} placeholder, which writeReceipt replaces with
                                // printPrice, so the printed price can differ from the stored one.
                                ArrayList<String[]> bodyRows = new ArrayList<>();
                                bodyRows.add(new String[]{getString(R.string.id), String.valueOf(transaction.getId())});
                                bodyRows.add(new String[]{getString(R.string.product), String.valueOf(transaction.getVoucherName())});
                                if (transaction.getShippingFrom() == null) {
                                    // The customer id row needs both a non-empty customer id and a
                                    // label for this product; otherwise it is left out.
                                    if (!transaction.getCustomerId().isEmpty() && customerLabels.getCustomerIdLabel() != null)
                                        bodyRows.add(new String[]{customerLabels.getCustomerIdLabel(), String.valueOf(transaction.getCustomerId())});
                                    bodyRows.add(new String[]{getString(R.string.phone_number), transaction.getPhone()});
                                    bodyRows.add(new String[]{getString(R.string.price), "{HARGA}"});
                                } else {
                                    // For shipped goods the item price stays fixed and only the
                                    // total row carries the placeholder, so an edited price
                                    // changes only the total.
                                    bodyRows.add(new String[]{getString(R.string.price), transaction.getOriginalAmount()});
                                    bodyRows.add(new String[]{getString(R.string.recipient), transaction.getShippingTo().getName()});
                                    bodyRows.add(new String[]{getString(R.string.phone_number), transaction.getShippingTo().getPhone()});
                                    String fullAddress = transaction.getShippingTo().getAddress() + " " + transaction.getShippingTo().getCity() + " - " + transaction.getShippingTo().getProvince() + " " + transaction.getShippingTo().getPostalCode();
                                    bodyRows.add(new String[]{getString(R.string.address), fullAddress});
                                    bodyRows.add(new String[]{getString(R.string.weight), transaction.getWeight()});
                                    bodyRows.add(new String[]{getString(R.string.quantity), String.valueOf(transaction.getQuantity())});
                                    bodyRows.add(new String[]{getString(R.string.delivery_service), transaction.getCourier().getName()});
                                    bodyRows.add(new String[]{getString(R.string.shipping_amount), transaction.getCourier().getCostText()});
                                    bodyRows.add(new String[]{"Total Pembayaran", "{HARGA}"});
                                }

                                receipt = new Receipt();
                                receipt.setDate(transaction.getDate());
                                receipt.setTitle(getString(R.string.print_header));
                                receipt.setSubtitle("");
                                receipt.setBody(bodyRows);
                                if (transaction.getShippingFrom() == null) {
                                    // A successful transaction with a serial number is always
                                    // labelled as a serial number, even for token_pln; only
                                    // unsuccessful transactions or empty serials pick the token
                                    // label by product id.
                                    if (transaction.isSuccess() && !transaction.getSerialNumber().isEmpty()) {
                                        receipt.setSnLabel(getString(R.string._serial_number_));
                                    } else {
                                        receipt.setSnLabel(transaction.getProductId().equals("token_pln") ? getString(R.string._token_) : getString(R.string._serial_number_));
                                    }
                                    receipt.setSn(transaction.getSerialNumber());
                                } else {
                                    // Shipped goods get an empty serial, so writeReceipt skips the
                                    // serial block entirely.
                                    receipt.setSnLabel("");
                                    receipt.setSn("");
                                }
                                receipt.setFooter(getString(R.string.print_footer));
                            }

                            // Each entry is an array of label and value; without this key
                            // contentDetails keeps any earlier value.
                            if (transactionResults.has("content_details")) {
                                JSONArray details = transactionResults.getJSONArray("content_details");

                                contentDetails = new ArrayList<>();
                                for (int i = 0; i < details.length(); i++) {
                                    JSONArray detail = details.getJSONArray(i);
                                    contentDetails.add(new String[]{detail.getString(0), detail.getString(1)});
                                }
                            }

                            // The payment list is stored in the session for hasPaymentMethod,
                            // which populateDetails calls next, so this must happen before
                            // populateDetails.
                            sessionManager.setPayments(jsonObject.getJSONObject("payments").getJSONArray("results"));

                            // Runs only after every field above is set, since it reads
                            // transaction, receipt, bankAccount and the rest directly.
                            populateDetails();
                        } else {
                            AppToast.makeToast(context, getString(R.string.transaction_not_found), Toast.LENGTH_LONG, AppToast.typeError).show();

                            onBackPressed();
                        }
                    } else {
                        AppToast.makeToast(context, jsonObject.getString("message"), Toast.LENGTH_LONG, AppToast.typeError).show();

                        onBackPressed();
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field shows the parser's message and leaves the
                    // screen.
                    AppToast.makeToast(context, e.getMessage(), Toast.LENGTH_LONG, AppToast.typeError).show();

                    onBackPressed();
                }
            }
        });
    }

    /**
     * Disables the confirm button for secs seconds, ticking every second and showing the remaining
     * whole seconds in its label; millisUntilFinished is divided with integer division, so 12500
     * ms shows 12. onFinish restores the label, enables the button and clears countDownTimer so
     * onDestroy finds nothing to cancel.
     */
    private void startConfirmCountdown(int secs) {
        confirmButton.setEnabled(false);
        countDownTimer = new CountDownTimer(secs * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                confirmButton.setText(getString(R.string.payment_confirm) + " (" + seconds + ")");
            }

            public void onFinish() {
                confirmButton.setText(R.string.payment_confirm);
                confirmButton.setEnabled(true);
                countDownTimer = null;
            }
        }.start();
    }

    /**
     * Called through post so the arrow has been laid out and getHeight returns its real height,
     * which becomes the bounce distance.
     */
    private void startArrowAnimation() {
        animateArrowDown(arrowView.getHeight());
    }

    /**
     * animateArrowUp and animateArrowDown call each other from onAnimationEnd, giving an endless
     * bounce between offset 0 and the arrow's height, each leg lasting 600 ms.
     */
    private void animateArrowUp(final int translateY) {
        arrowView.animate().translationY(0).alpha(1.0F)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animateArrowDown(translateY);
                    }
                });
    }

    /**
     * Moves the arrow down by translateY and hands the same distance back to animateArrowUp when
     * done, so the distance never changes during the loop.
     */
    private void animateArrowDown(final int translateY) {
        arrowView.animate().translationY(translateY).alpha(1.0F)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        animateArrowUp(translateY);
                    }
                });
    }

    private void populateDetails() {
        // Payment codes for which this screen shows transfer instructions while payment is
        // pending; any other method is shown on the web page instead.
        final String[] paymentCodes = {"bank_bca", "bank_bri", "bank_bri2", "bank_bris", "bank_bni",
                "bank_mandiri", "bank_bsm", "bank_permata", "bank_muamalat", "bank_danamon",
                "bank_cimb", "bank_jatim", "bank_bjb"};

        // A pending transaction whose payment id is not listed opens its page under the account's
        // transaction history and this screen closes, so nothing below runs for it.
        if (transaction.isWaitingPayment() && !Arrays.asList(paymentCodes).contains(transaction.getPaymentId())) {
            sessionManager.openUrl(sessionManager.getUrl("akun/riwayat-transaksi/view/" + transaction.getId()));
            finish();
            return;
        }

        findViewById(R.id.content).setVisibility(View.VISIBLE);

        // Tapping the product row opens the product screen with this transaction's phone and
        // customer id.
        findViewById(R.id.productLayout).setOnClickListener(this::openProductDetails);

        TextView voucherView = findViewById(R.id.voucher);
        voucherView.setText(transaction.getVoucherName());

        String provider = transaction.getProductName() + " / " + transaction.getProviderName();
        ((TextView) findViewById(R.id.provider)).setText(provider);

        // Exactly one details view is chosen: the shipping layout when shipping data exists, the
        // plain layout when there are no content rows, and otherwise the content rows in a
        // RecyclerView, whose card two levels up is made visible.
        if (transaction.getShippingFrom() != null) {
            addShippingDetails();
        } else if (contentDetails == null || contentDetails.size() == 0) {
            addNoShippingDetails();

        } else {
            findViewById(R.id.details).setVisibility(View.GONE);

            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            MaterialCardView cardView = (MaterialCardView) recyclerView.getParent().getParent();
            cardView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new ReceiptItemAdapter(contentDetails));
        }

        MaterialButton productChoicesBtn = findViewById(R.id.productChoicesBtn);

        // Successful transactions get the footer with testimonial and second help entry, and the
        // main help button is hidden.
        if (transaction.isSuccess()) {
            findViewById(R.id.footerContent).setVisibility(View.VISIBLE);
            findViewById(R.id.help).setVisibility(View.GONE);
            findViewById(R.id.help2).setOnClickListener(this::onHelpClick);

            // The icon changes to a comment icon when a testimonial already exists; the click then
            // opens the review dialog.
            if (testimonial != null)
                ((ImageView) findViewById(R.id.testimonialIcon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_comment_black_24dp));

            findViewById(R.id.testimonial).setOnClickListener(v -> onTestimonialClick(v));

            // With a follow-up product the pay button replaces the help and footer sections, and
            // performClick opens the order dialog as soon as the screen is built.
            if (ppobProduct != null) {
                productChoicesBtn.setText(getString(R.string.pay_amount_btn).replace("{AMOUNT}", ppobProduct.getPriceText()));
                productChoicesBtn.setOnClickListener(v -> onPayClick(v));

                findViewById(R.id.help).setVisibility(View.GONE);
                findViewById(R.id.footerContent).setVisibility(View.GONE);

                productChoicesBtn.setVisibility(View.VISIBLE);

                productChoicesBtn.performClick();
            }
        } else {
            // Unsuccessful transactions use the main help button; the testimonial and second help
            // entry are only wired for successful ones.
            findViewById(R.id.help).setOnClickListener(v -> onHelpButtonClick(v));
        }

        if (transaction.isWaitingPayment()) {
            // The cancel item sits in the overflow menu and asks for confirmation before
            // cancelling.
            MenuItem cancelItem = menu.add(getString(R.string.cancel_transaction));
            cancelItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
            cancelItem.setOnMenuItemClickListener(this::onCancelMenuItemClick);

            // Transfer details: payment name or logo, account number and holder, amount and a help
            // text with the expiry time.
            if (bankAccount != null) {
                TextView paymentNameView = findViewById(R.id.paymentName);
                paymentNameView.setText(transaction.getPaymentName());

                // The logo replaces the payment name only after Picasso has loaded it; if loading
                // fails the name stays visible.
                if (!transaction.getPaymentLogo().isEmpty()) {
                    ImageView paymentLogoView = findViewById(R.id.paymentLogo);
                    Picasso.get()
                            .load(transaction.getPaymentLogo())
                            .into(paymentLogoView, new Callback() {
                                @Override
                                public void onError(Exception e) {

                                }

                                @Override
                                public void onSuccess() {
                                    paymentLogoView.setVisibility(View.VISIBLE);
                                    paymentNameView.setVisibility(View.GONE);
                                }
                            });
                }

                TextView accountView = findViewById(R.id.account);
                accountView.setText(bankAccount.get("account"));
                // Tapping the account number or the amount copies it to the clipboard.
                accountView.setOnClickListener(v -> copyAccountNumber(v));

                TextView accountNameView = findViewById(R.id.accountName);
                accountNameView.setText(bankAccount.get("name"));

                TextView amountView = findViewById(R.id.paymentAmount);
                amountView.setText(transaction.getPrice());
                amountView.setOnClickListener(v -> copyTransferAmount(v));

                TextView helpView = findViewById(R.id.transfer_help);
                // {DATE} in the help text is replaced by the payment expiry time from the
                // response.
                helpView.setText(getResources().getString(R.string.transfer_help).replace("{DATE}", transaction.getExpiredTime()));

                findViewById(R.id.bankAccount).setVisibility(View.VISIBLE);
            }

            // The confirm section appears only when the session's payment list marks this payment
            // code as confirm-enabled.
            if (hasPaymentMethod(transaction.getPaymentId())) {
                arrowView = findViewById(R.id.arrow);
                arrowView.post(this::startArrowAnimation);

                confirmButton = findViewById(R.id.confirm_button);
                confirmButton.setOnClickListener(v -> onConfirmPaymentClick(v));

                // Resumes a cooldown from an earlier confirm. With now = 1000 s and the last
                // confirm at 990 s, before is 970, 990 > 970, so the countdown runs for 990 - 970
                // = 20 seconds; a confirm 30 or more seconds old starts none.
                long current = System.currentTimeMillis() / 1000;
                long lastConfirmPayment = sessionManager.getLastConfirmPayment();
                long before = current - 30;
                if (lastConfirmPayment > before)
                    startConfirmCountdown((int) (sessionManager.getLastConfirmPayment() - before));

                findViewById(R.id.confirm_layout).setVisibility(View.VISIBLE);
            }
        } else if (transaction.isSuccess() && ppobProduct == null && !transaction.getVoucherName().toLowerCase().startsWith("cek")) {
            MenuItem shareItem = menu.add(getString(R.string.share));
            shareItem.setIcon(R.drawable.ic_share_white_24dp);
            shareItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setOnMenuItemClickListener(this::onShareMenuItemClick);

            MenuItem printItem = menu.add(getString(R.string.print));
            printItem.setIcon(R.drawable.ic_print_white_24dp);
            printItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            printItem.setOnMenuItemClickListener(this::onPrintMenuItemClick);
        }

        // Product choices take over the success footer the way a follow-up product does, and their
        // dialog opens immediately through performClick.
        if (productChoices != null && transaction.isSuccess() && ppobProduct == null) {
            productChoicesBtn.setText(productChoices.getButtonLabel());
            productChoicesBtn.setOnClickListener(v -> onProductChoicesClick(v));

            productChoicesBtn.performClick();

            findViewById(R.id.help).setVisibility(View.GONE);
            findViewById(R.id.footerContent).setVisibility(View.GONE);

            productChoicesBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear search over the session's payment list; true only for an entry with the same code
     * that also has confirmation enabled, and false for an empty list.
     */
    private boolean hasPaymentMethod(String paymentCode) {
        ArrayList<PaymentMethod> paymentMethods = sessionManager.getPayments();

        for (int i = 0; i < paymentMethods.size(); i++) {
            if (paymentMethods.get(i).getCode().equals(paymentCode) && paymentMethods.get(i).isConfirmEnabled())
                return true;
        }
        return false;
    }

    /**
     * buildAndShow may throw JSONException; it is only logged and no dialog appears.
     */
    private void onProductChoicesClick(View v) {
        try {
            productChoices.buildAndShow();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the product screen for this transaction's voucher id, passing the phone and, only when
     * not empty, the customer id as extras.
     */
    private void openProductDetails(View v) {
        Intent intent = new Intent(context, ProductDetailsActivity.class);

        intent.putExtra("phoneNumber", transaction.getPhone());
        if (!transaction.getCustomerId().isEmpty())
            intent.putExtra("customerId", transaction.getCustomerId());

        intent.putExtra("id", transaction.getVoucherId());
        startActivity(intent);
    }

    /**
     * Only data URIs pass the check. The png or jpeg data-URI prefix is stripped and the rest
     * base64-decoded into the bitmap shown above the code field; Send submits the typed code with
     * the extra parameter from requestCaptcha.
     */
    private void showCaptchaDialog(String image, String paramName, String paramValue) {
        if (!image.startsWith("data:image/")) {
            AppToast.makeToast(context, getString(R.string.error), Toast.LENGTH_SHORT, AppToast.typeError).show();
            return;
        }

        View view = View.inflate(context, R.layout.captcha_dialog, null);

        ImageView imageView = view.findViewById(R.id.image);
        TextInputEditText captchaEditText = view.findViewById(R.id.code);

        byte[] imageAsBytes = Base64.decode(image.replace("data:image/png;base64,", "")
                .replace("data:image/jpeg;base64,", ""), Base64.DEFAULT);
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));

        // Not cancelable, so only Send or Cancel closes it; Cancel does nothing else.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.security_code)
                .setMessage(getString(R.string.security_code_message))
                .setView(view)
                .setPositiveButton(R.string.send, (dialog, which) -> submitSecurityCode(captchaEditText, paramName, paramValue, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setCancelable(false);
        builder.show();
    }

    /**
     * Codes shorter than 3 characters are rejected with a toast. The button belongs to an
     * AlertDialog, which closes after the click anyway, so a new confirm is needed to get another
     * captcha.
     */
    private void submitSecurityCode(TextInputEditText captchaEditText, String paramName, String paramValue,
                                    DialogInterface dialog, int which) {
        if (captchaEditText.getText() == null || captchaEditText.getText().length() < 3) {
            AppToast.makeToast(context, getString(R.string.incorrect_security_code), Toast.LENGTH_SHORT,
                    AppToast.typeError).show();
            return;
        }

        submitPayment(captchaEditText.getText().toString(), paramName, paramValue);
    }

    /**
     * Posts the confirmation to the payment endpoint built from the transaction's payment id and
     * id. The captcha and the extra name and value pair are added only when given; the direct path
     * in onConfirmPaymentClick passes all three as null.
     */
    private void submitPayment(final String captcha, String paramName, String paramValue) {
        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        Map<String, String> params = sessionManager.getDefaultParams();

        // Default session parameters are taken fresh for each request, so the extras added here do
        // not leak into other requests.
        if (captcha != null)
            params.put("captcha", captcha);

        if (paramName != null && paramValue != null) {
            params.put(paramName, paramValue);
        }

        apiClient.request(sessionManager.getUrl("/payment/" + transaction.getPaymentId() + "/trx/" + transaction.getId() + "?format=json"), params, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String response) {
                // A failed request still records the confirm time and starts the 30-second
                // cooldown, which populateDetails resumes if the screen is reopened within that
                // time.
                loadingDialog.dismiss();

                sessionManager.setLastConfirmPayment(System.currentTimeMillis() / 1000);

                startConfirmCountdown(30);

                AppToast.makeToast(context, getString(R.string.confirm_payment_result), Toast.LENGTH_LONG, AppToast.typeInfo).show();
            }

            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A confirmed payment restarts the screen to show the new status; a false
                    // success flag or an unparsable reply falls through to the cooldown and the
                    // info toast below.
                    if (jsonObject.getBoolean("success")) {
                        startActivity(getIntent());
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sessionManager.setLastConfirmPayment(System.currentTimeMillis() / 1000);

                startConfirmCountdown(30);

                AppToast.makeToast(context, getString(R.string.confirm_payment_result), Toast.LENGTH_LONG, AppToast.typeInfo).show();
            }
        });
    }

    /**
     * With a site key, SafetyNet reCAPTCHA runs first and its token goes to requestCaptcha. The
     * listeners are bound to this activity, so they are removed once it stops and no dialog opens
     * on a stopped screen.
     */
    private void startPaymentVerification() {
        if (recaptchaSiteKey == null || recaptchaSiteKey.isEmpty())
            requestCaptcha("");
        else
            SafetyNet.getClient(context)
                    .verifyWithRecaptcha(recaptchaSiteKey)
                    .addOnSuccessListener(TransactionDetailsActivity.this, this::onRecaptchaTokenReceived)
                    .addOnFailureListener(TransactionDetailsActivity.this, this::handleRecaptchaError);
    }

    /**
     * An empty token is treated as a failed check, and no captcha is requested.
     */
    private void onRecaptchaTokenReceived(SafetyNetApi.RecaptchaTokenResponse response) {
        String userResponseToken = response.getTokenResult();

        if (!userResponseToken.isEmpty())
            requestCaptcha(userResponseToken);
        else
            ErrorDialog.showError(context, getString(R.string.cannot_verify_request), false);
    }

    /**
     * An ApiException from SafetyNet gets a generic message; other exceptions show their own
     * message.
     */
    private void handleRecaptchaError(Exception e) {
        if (e instanceof ApiException)
            ErrorDialog.showError(context, getString(R.string.cannot_verify_request), false);
        else
            ErrorDialog.showError(context, e.getMessage(), false);
    }

    /**
     * Asks the server for an image captcha for this payment, passing the reCAPTCHA token, which
     * may be empty. The reply holds the captcha image and an encoded token naming the extra
     * parameter that submitPayment must send.
     */
    private void requestCaptcha(String token) {

        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.please_wait_))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        Map<String, String> params = sessionManager.getDefaultParams();
        params.put("requests[payment_captcha][payment]", transaction.getPaymentId());
        params.put("requests[payment_captcha][token]", token);

        apiClient.request(sessionManager.getApiUrl("get"), params, new HttpHelper.ResponseCallback() {
            @Override
            public void onError(String response) {
                loadingDialog.dismiss();

                ErrorDialog.showError(context, response, false);
            }

            @Override
            public void onSuccess(String data) {
                loadingDialog.dismiss();

                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getBoolean("success")) {
                        JSONObject jsonObject = json.getJSONObject("payment_captcha");
                        if (jsonObject.getBoolean("success")) {
                            // The token decodes to "name:value", and tokenParts[0] and tokenParts[1] become
                            // the extra parameter sent with the payment. It must contain at least one ':',
                            // and only the first two parts are used, e.g. "a:b:c" gives a and b.
                            String encodedToken = jsonObject.getJSONObject("results").getString("token");
                            byte[] tokenBytes = Base64.decode(encodedToken, Base64.DEFAULT);
                            // new String(bytes) decodes with the platform's default charset.
                            String decodedToken = new String(tokenBytes);
                            String[] tokenParts = decodedToken.split(":");
                            showCaptchaDialog(jsonObject.getJSONObject("results").getString("captcha"), tokenParts[0], tokenParts[1]);
                        } else
                            ErrorDialog.showError(context, jsonObject.getString("message"), false);
                    } else
                        ErrorDialog.showError(context, json.getString("message"), false);
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * Starts a fresh copy of this screen with the same intent and closes this one, so onCreate
     * loads everything again.
     */
    private void reloadActivity() {
        startActivity(getIntent());
        finish();
    }

    /**
     * Reuses the new-testimonial form with its title and send label changed, prefilled with the
     * current message and the cursor placed at its end.
     */
    private void showEditTestimonialDialog() {
        View view = View.inflate(context, R.layout.form_testimonial_dialog, null);

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(R.string.edit_testimonial);

        TextInputEditText messageEditText = view.findViewById(R.id.message);
        messageEditText.setText(testimonial.getMessage());
        messageEditText.setSelection(testimonial.getMessage().length());

        MaterialButton closeButton = view.findViewById(R.id.close);
        MaterialButton sendButton = view.findViewById(R.id.send);
        sendButton.setText(R.string.save);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setView(view)
                .setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(di -> bindEditTestimonialButtons(closeButton, sendButton, messageEditText, di));
        dialog.show();
    }

    /**
     * The buttons are part of the inflated view, not dialog buttons, so clicks are wired here; the
     * dialog is not cancelable and closes only through them.
     */
    private void bindEditTestimonialButtons(MaterialButton closeButton, MaterialButton sendButton,
                                            TextInputEditText messageEditText, DialogInterface dialog) {
        closeButton.setOnClickListener(view -> dialog.dismiss());
        sendButton.setOnClickListener(view -> submitEditTestimonial(messageEditText, dialog, view));
    }

    /**
     * Messages shorter than 2 characters show an error on the TextInputLayout, which holds the
     * field two parents up, and keep the dialog open.
     */
    private void submitEditTestimonial(TextInputEditText messageEditText, DialogInterface dialog, View view) {

        if (messageEditText.getText() == null || messageEditText.getText().length() < 2) {
            TextInputLayout layout = (TextInputLayout) messageEditText.getParent().getParent();
            layout.setError(getString(R.string.error_testimonial_message));
            layout.setErrorEnabled(true);
            return;
        }

        dialog.dismiss();

        sendTestimonial(messageEditText.getText().toString());
    }

    /**
     * An existing testimonial opens the review dialog; otherwise the empty form opens.
     */
    private void onTestimonialClick(View v) {
        if (testimonial != null)
            showTestimonialDialog();
        else
            showNewTestimonialDialog();
    }

    /**
     * Opens the order dialog for the follow-up product with this transaction's phone and customer
     * id; the end icons refill those fields from the transaction. A created order opens its own
     * details screen, and this one closes.
     */
    private void onPayClick(View v) {
        OrderDialog orderDialog = new OrderDialog(this);
        orderDialog.setCheckout(ppobProduct);
        orderDialog.setPhone(transaction.getPhone());
        orderDialog.setCustomerId(transaction.getCustomerId());
        orderDialog.setListener(new OrderDialog.OrderListener() {
            @Override
            public void onPhoneNumberEndIconClick(TextInputEditText phoneNumberEditText) {
                phoneNumberEditText.setText(transaction.getPhone());
            }

            @Override
            public void onCustomerIdEndIconClick(TextInputEditText customerIdEditText) {
                customerIdEditText.setText(transaction.getCustomerId());
            }

            @Override
            public void onError(String message) {
                ErrorDialog.showError(context, message, false);
            }

            @Override
            public void onOrderCreated(int transactionId) {
                Intent intent = new Intent(context, TransactionDetailsActivity.class);
                intent.putExtra("id", transactionId);
                startActivity(intent);
                finish();
            }
        });
        orderDialog.show();
    }

    /**
     * Shows the stored testimonial read-only; the edit button leads to the edit form.
     */
    private void showTestimonialDialog() {
        View view = View.inflate(context, R.layout.transaction_review_dialog, null);

        TextView userView = view.findViewById(R.id.user);
        TextView phoneNumberView = view.findViewById(R.id.phoneNumber);
        TextView dateView = view.findViewById(R.id.date);
        TextView messageView = view.findViewById(R.id.message);

        userView.setText(testimonial.getName());
        phoneNumberView.setText(testimonial.getPhone());
        dateView.setText(testimonial.getDate());
        messageView.setText(testimonial.getMessage());

        MaterialButton closeButton = view.findViewById(R.id.close);
        MaterialButton editButton = view.findViewById(R.id.edit);

        // a testimonial can only be edited within two days
        long now = System.currentTimeMillis() / 1000;
        // For example, a testimonial written 3 days ago, 259200 s back, gives timestamp + 172800
        // earlier than now, so the edit button is hidden.
        if (testimonial.getTimestamp() + (172800) < now) {
            editButton.setVisibility(View.GONE);
        }

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setView(view);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(di -> bindReviewDialogButtons(closeButton, editButton, di));
        dialog.show();
    }

    /**
     * Close only dismisses; edit dismisses this dialog before opening the edit form, so the two
     * never show together.
     */
    private void bindReviewDialogButtons(MaterialButton closeButton, MaterialButton editButton, DialogInterface dialog) {
        closeButton.setOnClickListener(view -> dialog.dismiss());
        editButton.setOnClickListener(view -> onEditTestimonialClick(dialog, view));
    }

    private void onEditTestimonialClick(DialogInterface dialog, View view) {
        dialog.dismiss();
        showEditTestimonialDialog();
    }

    /**
     * Empty form with the layout's default title and send label; not cancelable, so only its
     * buttons close it.
     */
    private void showNewTestimonialDialog() {
        View view = View.inflate(context, R.layout.form_testimonial_dialog, null);

        TextInputEditText messageEditText = view.findViewById(R.id.message);

        MaterialButton closeButton = view.findViewById(R.id.close);
        MaterialButton sendButton = view.findViewById(R.id.send);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setView(view)
                .setCancelable(false);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(di -> bindNewTestimonialButtons(closeButton, sendButton, messageEditText, di));
        dialog.show();
    }

    private void bindNewTestimonialButtons(MaterialButton closeButton, MaterialButton sendButton,
                                           TextInputEditText messageEditText, DialogInterface dialog) {
        closeButton.setOnClickListener(view -> dialog.dismiss());
        sendButton.setOnClickListener(view -> submitNewTestimonial(messageEditText, dialog, view));
    }

    /**
     * The same 2-character minimum as the edit form; a valid message closes the dialog before
     * sending.
     */
    private void submitNewTestimonial(TextInputEditText messageEditText, DialogInterface dialog, View view) {
        if (messageEditText.getText() != null && messageEditText.getText().length() >= 2) {
            dialog.dismiss();
            sendTestimonial(messageEditText.getText().toString());
        } else {
            TextInputLayout layout = (TextInputLayout) messageEditText.getParent().getParent();
            layout.setError(getString(R.string.error_testimonial_message));
            layout.setErrorEnabled(true);
        }
    }

    /**
     * An edit that leaves the message unchanged sends nothing. On success the screen is finished
     * and restarted with the same intent so the testimonial is loaded again.
     */
    private void sendTestimonial(String message) {
        if (testimonial != null && testimonial.getMessage().equals(message))
            return;

        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.processing))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        Map<String, String> params = sessionManager.getDefaultParams();
        params.put("message", message);
        params.put("transaction_id", String.valueOf(transaction.getId()));

        HttpHelper httpHelper = new HttpHelper(this);
        httpHelper.request(sessionManager.getApiUrl("send-testimonial"), params, new HttpHelper.ResponseCallback() {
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
                        AppToast.makeToast(context, jsonObject.getString("message"), Toast.LENGTH_LONG, AppToast.typeSuccess).show();

                        finish();
                        startActivity(getIntent());
                    } else
                        ErrorDialog.showError(context, jsonObject.getString("message"), false);
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }

    private void onHelpClick(View v) {
        showTransactionHelp();
    }

    /**
     * Entries are wired in the show listener: the first two open the payment help form with
     * different messages, the third files a complaint directly and the fourth opens the contact
     * screen.
     */
    private void showTransactionHelp() {
        View view = View.inflate(context, R.layout.transaction_help_dialog, null);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context).setView(view);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(di -> bindHelpDialogButtons(view, dialog, di));
        dialog.show();
    }

    private void bindHelpDialogButtons(View view, AlertDialog dialog, DialogInterface di) {
        view.findViewById(R.id.help1).setOnClickListener(v -> onFirstHelpClick(dialog, v));
        view.findViewById(R.id.help2).setOnClickListener(v -> onSecondHelpClick(dialog, v));
        LinearLayout thirdHelpLayout = view.findViewById(R.id.help3);
        // A direct complaint is only possible for successful transactions; otherwise that entry is
        // disabled.
        if (transaction.isSuccess()) {
            thirdHelpLayout.setOnClickListener(v -> onThirdHelpClick(dialog, v));
        } else {
            thirdHelpLayout.setEnabled(false);
        }
        view.findViewById(R.id.help4).setOnClickListener(v -> onContactUsClick(dialog, v));
        view.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());
    }

    private void onFirstHelpClick(AlertDialog dialog, View view) {
        dialog.dismiss();
        showPaymentHelp(getString(R.string.transaction_help1));
    }

    private void onSecondHelpClick(AlertDialog dialog, View view) {
        dialog.dismiss();
        showPaymentHelp(getString(R.string.transaction_help2));
    }

    private void onThirdHelpClick(AlertDialog dialog, View view) {
        dialog.dismiss();
        sendComplaint(getResources().getString(R.string.transaction_help3));
    }

    /**
     * Passes the contact screen a reduced copy of the transaction that holds only id, image,
     * product, provider and voucher names and status.
     */
    private void onContactUsClick(AlertDialog dialog, View view) {
        dialog.dismiss();
        Transaction contactTransaction = new Transaction();
        contactTransaction.setId(transaction.getId());
        contactTransaction.setImage(transaction.getImage());
        contactTransaction.setProductName(transaction.getProductName());
        contactTransaction.setProviderName(transaction.getProviderName());
        contactTransaction.setVoucherName(transaction.getVoucherName());
        contactTransaction.setStatus(transaction.getStatus());
        Intent intent = new Intent(context, ContactUsActivity.class);
        intent.putExtra("transaction", contactTransaction);
        startActivity(intent);
    }

    /**
     * The complaint text starts with a fixed prefix and the transaction id, followed by the chosen
     * help message, and is sent with invoice_id 0. A successful send stores the time as the last
     * feedback, which blocks showPaymentHelp for 2 minutes.
     */
    private void sendComplaint(String message) {
        String complaint = "Komplain Transaksi ID: " + transaction.getId() + " > " + message;

        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.processing))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        Map<String, String> params = sessionManager.getDefaultParams();
        params.put("message", complaint);
        params.put("invoice_id", "0");

        apiClient.request(sessionManager.getApiUrl("send-feedback"), params, new HttpHelper.ResponseCallback() {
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
                        sessionManager.setLastFeedback(System.currentTimeMillis() / 1000);

                        AppToast.makeToast(context, jsonObject.getString("message"), Toast.LENGTH_LONG, AppToast.typeSuccess).show();
                    } else
                        ErrorDialog.showError(context, jsonObject.getString("message"), false);
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * Refuses to open within 120 seconds of the last feedback: with now = 1000 s the threshold is
     * 880 s, so feedback sent at 900 s blocks the form with a warning.
     */
    private void showPaymentHelp(String message) {
        long lastFeedback = sessionManager.getLastFeedback();
        long feedbackThreshold = (System.currentTimeMillis() / 1000) - (60 * 2);
        if (lastFeedback > feedbackThreshold) {
            AppToast.makeToast(context, getString(R.string.send_feedback_notice),
                    Toast.LENGTH_LONG, AppToast.typeWarning).show();
            return;
        }

        View view = View.inflate(context, R.layout.payment_help_dialog, null);

        TextView messageView = view.findViewById(R.id.message);
        messageView.setText(message);

        AutoCompleteTextView bankNameView = view.findViewById(R.id.bankName);
        TextInputEditText accountNameEditText = view.findViewById(R.id.accountName);
        TextInputEditText accountNumberEditText = view.findViewById(R.id.accountNumber);
        TextInputEditText amountEditText = view.findViewById(R.id.amount);
        TextInputEditText dateEditText = view.findViewById(R.id.date);

        MaterialButton sendButton = view.findViewById(R.id.button);

        // Suggestions for the bank field; an AutoCompleteTextView still accepts any typed text.
        String[] banks = new String[]{"BANK BRI", "BANK MANDIRI", "BANK BCA", "BANK BNI", "BANK BTN",
                "BANK CIMB NIAGA", "BANK OCBC NISP", "BANK MAYBANK", "BANK DANAMON",
                "BANK PERMATA", "BANK BJB", "BANK HSBC", "BANK DBS", "BANK BUKOPIN", "BANK MAYAPADA",
                "BANK MEGA"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, banks);
        bankNameView.setAdapter(adapter);

        // TYPE_NULL keeps the keyboard from opening; focusing the field opens the calendar
        // instead.
        dateEditText.setInputType(InputType.TYPE_NULL);
        dateEditText.setOnFocusChangeListener((v, hasFocus) -> showDatePicker(dateEditText, v, hasFocus));

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setOnShowListener(di -> bindPaymentHelpButtons(view, sendButton, message, bankNameView, accountNameEditText, accountNumberEditText, amountEditText, dateEditText, di));
        bottomSheetDialog.show();
    }

    /**
     * Once the sheet is shown, its peek height is set to the content's height, so the whole form
     * is visible without dragging the sheet up.
     */
    private void bindPaymentHelpButtons(View view, MaterialButton sendButton, String message,
                                        AutoCompleteTextView bankNameView, TextInputEditText accountNameEditText,
                                        TextInputEditText accountNumberEditText, TextInputEditText amountEditText,
                                        TextInputEditText dateEditText, DialogInterface dialog) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null)
            BottomSheetBehavior.from(bottomSheet).setPeekHeight(view.getHeight());

        view.findViewById(R.id.close).setOnClickListener(v -> bottomSheetDialog.dismiss());
        sendButton.setOnClickListener(v -> sendPaymentComplaint(message, bankNameView, accountNameEditText,
                accountNumberEditText, amountEditText, dateEditText, dialog, v));
    }

    /**
     * Builds a multi-line complaint from the transaction id, the help message and the bank,
     * account name, account number, amount and date entered, each on its own labelled line.
     * requireNonNull throws if a field returns null text; empty fields are sent as empty values.
     * On success the sheet closes and the feedback time is recorded for the 2-minute limit.
     */
    private void sendPaymentComplaint(String message, AutoCompleteTextView bankNameView,
                                      TextInputEditText accountNameEditText, TextInputEditText accountNumberEditText,
                                      TextInputEditText amountEditText, TextInputEditText dateEditText,
                                      DialogInterface dialog, View view) {
        int transactionId = transaction.getId();
        String bankName = bankNameView.getText().toString();
        Editable accountName = accountNameEditText.getText();
        Objects.requireNonNull(accountName);
        Editable accountNumber = accountNumberEditText.getText();
        Objects.requireNonNull(accountNumber);
        Editable amount = amountEditText.getText();
        Objects.requireNonNull(amount);
        Editable date = dateEditText.getText();
        Objects.requireNonNull(date);

        String complaint = "Komplain Transaksi ID: " + transactionId + " > " + message +
                "\nBANK: " + bankName + "\nNAMA: " + accountName.toString() + "\nNO. REK: " + accountNumber.toString() +
                "\nJUMLAH: " + amount.toString() + "\nTANGGAL: " + date.toString();

        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.processing))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        Map<String, String> params = sessionManager.getDefaultParams();
        params.put("message", complaint);
        params.put("invoice_id", "0");

        apiClient.request(sessionManager.getApiUrl("send-feedback"), params, new HttpHelper.ResponseCallback() {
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
                        dialog.dismiss();
                        sessionManager.setLastFeedback(System.currentTimeMillis() / 1000);

                        AppToast.makeToast(context, jsonObject.getString("message"), Toast.LENGTH_LONG, AppToast.typeSuccess).show();
                    } else
                        ErrorDialog.showError(context, jsonObject.getString("message"), false);
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }


    /**
     * Runs only when the field gains focus. Dismissing clears that focus, so the next tap on the
     * field opens the calendar again.
     */
    private void showDatePicker(TextInputEditText input, View view, boolean hasFocus) {
        if (hasFocus) {
            CalendarView calendarView = new CalendarView(context);
            // The maximum is the current time, so future transfer dates cannot be picked.
            calendarView.setMaxDate(Calendar.getInstance().getTimeInMillis());

            Dialog dialog = new MaterialAlertDialogBuilder(context)
                    .setTitle(R.string.transfer_date)
                    .setView(calendarView)
                    .setOnDismissListener(di -> input.clearFocus())
                    .create();
            dialog.setOnShowListener(di -> calendarView.setOnDateChangeListener((vw, year, month, day) -> {
                // CalendarView months start at 0, hence month + 1; day and month are zero-padded
                // into day-month-year, so month 2 and day 5 give 05-03- followed by the year.
                String dayText = String.valueOf(day);
                if (dayText.length() == 1) dayText = "0" + dayText;
                String monthText = String.valueOf((month + 1));
                if (monthText.length() == 1) monthText = "0" + monthText;

                input.setText(dayText + "-" + monthText + "-" + year);
                di.dismiss();
            }));
            dialog.show();
        }
    }

    private void onHelpButtonClick(View view) {
        showTransactionHelp();
    }

    /**
     * Builds the print dialog for the paired devices reported by the printer. The paper size,
     * header and footer fields show only when the print_show_form preference is true, which is its
     * default.
     */
    private void showPrintDialog(ArrayList<BluetoothDevice> bluetoothDevices) {
        View view = View.inflate(context, R.layout.print_share_dialog, null);

        TextInputEditText priceEditText = view.findViewById(R.id.price);

        AutoCompleteTextView paperSizeView = view.findViewById(R.id.paperSize);
        TextInputEditText headerEditText = view.findViewById(R.id.header);
        TextInputEditText footerEditText = view.findViewById(R.id.footer);

        if (sessionManager.getPreferences().getBoolean("print_show_form", true)) {
            TextInputLayout paperSizeLayout = (TextInputLayout) paperSizeView.getParent().getParent();
            paperSizeLayout.setVisibility(View.VISIBLE);
            TextInputLayout headerLayout = (TextInputLayout) headerEditText.getParent().getParent();
            headerLayout.setVisibility(View.VISIBLE);
            TextInputLayout footerLayout = (TextInputLayout) footerEditText.getParent().getParent();
            footerLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.nestedScrollView).setScrollbarFadingEnabled(false);
        }

        // printPrice falls back to the transaction price only when unset or empty, so a price
        // typed in an earlier print dialog is kept.
        if (printPrice == null || printPrice.isEmpty())
            printPrice = transaction.getPrice();
        priceEditText.setText(printPrice);

        AutoCompleteTextView deviceView = view.findViewById(R.id.devices);

        deviceLayout = (TextInputLayout) deviceView.getParent().getParent();
        deviceLayout.setVisibility(View.VISIBLE);

        progressBar = view.findViewById(R.id.progressBar);

        // Saved preferences pre-fill the form; the paper size defaults to 58mm and the header and
        // footer to empty.
        String savedDeviceAddress = sessionManager.getPreferences().getString("print_device", "");
        String savedPaperSize = sessionManager.getPreferences().getString("print_size", "58mm");
        String savedHeader = sessionManager.getPreferences().getString("print_header", "");
        String savedFooter = sessionManager.getPreferences().getString("print_footer", "");
        paperSizeView.setText(savedPaperSize);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                sessionManager.getPaperSizes());
        paperSizeView.setAdapter(adapter);
        headerEditText.setText(savedHeader);
        footerEditText.setText(savedFooter);

        ArrayList<String> deviceNames = new ArrayList<>();

        // Names fall back to the address when a device has no name. The already connected device
        // is selected; otherwise the device saved as print_device is selected and connected, first
        // dropping any other connection and cancelling discovery, since an ongoing discovery slows
        // down connecting.
        for (int i = 0; i < bluetoothDevices.size(); i++) {
            String name = bluetoothDevices.get(i).getName() != null ?
                    bluetoothDevices.get(i).getName() : bluetoothDevices.get(i).getAddress();
            deviceNames.add(name);
            if (printerSocket != null && printerSocket.isConnected() && printerSocket.getRemoteDevice().getAddress()
                    .equals(bluetoothDevices.get(i).getAddress())) {
                deviceView.setText(deviceNames.get(i));
            } else if (bluetoothDevices.get(i).getAddress().equals(savedDeviceAddress)) {
                deviceView.setText(deviceNames.get(i));
                if (printerSocket != null && printerSocket.isConnected())
                    printer.disconnect();
                if (printer.getAdapter().isDiscovering())
                    printer.getAdapter().cancelDiscovery();
                printer.connect(bluetoothDevices.get(i));
            }
        }

        // With no paired devices the picker is disabled; PrintDialogShowListener then starts a new
        // search.
        if (deviceNames.size() == 0)
            deviceLayout.setEnabled(false);

        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, deviceNames);
        deviceView.setAdapter(adapter);

        deviceView.setOnItemClickListener((parent, itemView, position, id) ->
                onPrinterSelected(deviceView, deviceNames, bluetoothDevices, parent, itemView, position, id));

        // The neutral and positive buttons get null listeners here; PrintDialogShowListener sets
        // their listeners after show, which keeps the dialog open after a search or a print.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setCancelable(false)
                .setView(view)
                .setNeutralButton(R.string.search2, null)
                .setNegativeButton(R.string.cancel, (dialog, which) -> onPrinterDialogCancel(dialog, which))
                .setPositiveButton(R.string.print, null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new PrintDialogShowListener(this, deviceNames, deviceView, view, dialog, bluetoothDevices, priceEditText, headerEditText, footerEditText));
        dialog.show();
    }

    /**
     * The list position indexes bluetoothDevices because deviceNames was filled in the same order.
     * The adapter is set again and discovery cancelled before connecting; the spinner stays until
     * onConnected or onConnectFailed hides it.
     */
    private void onPrinterSelected(AutoCompleteTextView deviceView,
                                   ArrayList<String> deviceNames, ArrayList<BluetoothDevice> bluetoothDevices,
                                   AdapterView<?> parent, View view, int position, long id) {
        progressBar.setVisibility(View.VISIBLE);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, deviceNames);
        deviceView.setAdapter(adapter);
        if (printer.getAdapter().isDiscovering())
            printer.getAdapter().cancelDiscovery();
        printer.connect(bluetoothDevices.get(position));
    }

    /**
     * Clearing deviceLayout lets onDevicesReady open a print dialog again the next time.
     */
    private void onPrinterDialogCancel(DialogInterface dialog, int which) {
        deviceLayout = null;
        if (printer.getAdapter().isDiscovering())
            printer.getAdapter().cancelDiscovery();
    }

    private boolean onCancelMenuItemClick(MenuItem item) {
        confirmCancelTransaction();
        return true;
    }

    private void confirmCancelTransaction() {
        new MaterialAlertDialogBuilder(context)
                .setTitle(getString(R.string.cancel_transaction))
                .setMessage(getString(R.string.cancel_transaction_message))
                .setPositiveButton(R.string.yes, (dialog, which) -> cancelTransaction(dialog, which))
                .setNegativeButton(R.string.no, (dialog, which) -> {
                })
                .show();
    }

    /**
     * On success the user is sent to the transactions list and this screen closes; failures keep
     * the screen and show the message.
     */
    private void cancelTransaction(DialogInterface dialog, int which) {
        LoadingDialog loadingDialog = new LoadingDialog.LoadingDialogBuilder(context)
                .setMessage(getString(R.string.processing))
                .setCancelable(false)
                .build();
        loadingDialog.show();

        Map<String, String> params = sessionManager.getDefaultParams();
        params.put("id", String.valueOf(transaction.getId()));

        apiClient.request(sessionManager.getApiUrl("cancel_transaction"), params, new HttpHelper.ResponseCallback() {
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
                        AppToast.makeToast(context, jsonObject.getString("message"), Toast.LENGTH_LONG, AppToast.typeSuccess).show();

                        startActivity(new Intent(context, TransactionsActivity.class));
                        finish();
                    } else
                        ErrorDialog.showError(context, jsonObject.getString("message"), false);
                } catch (JSONException e) {
                    ErrorDialog.showError(context, e.getMessage(), false);
                }
            }
        });
    }

    /**
     * Does nothing when no clipboard service is available; the label is the localized account
     * number title.
     */
    private void copyAccountNumber(View v) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clip = ClipData.newPlainText(getString(R.string.account_number), bankAccount.get("account"));
            clipboardManager.setPrimaryClip(clip);

            AppToast.makeToast(context, getString(R.string.account_number_copied), Toast.LENGTH_SHORT, AppToast.typeSuccess).show();
        }
    }

    private void copyTransferAmount(View v) {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clip = ClipData.newPlainText(getString(R.string.transfer_amount), transaction.getPrice());
            clipboardManager.setPrimaryClip(clip);

            AppToast.makeToast(context, getString(R.string.transfer_amount_copied), Toast.LENGTH_SHORT, AppToast.typeSuccess).show();
        }
    }

    /**
     * The listed payment codes confirm directly without any captcha; every other code goes through
     * startPaymentVerification first.
     */
    private void onConfirmPaymentClick(View view) {
        switch (transaction.getPaymentId()) {
            case "bank_bca":
            case "bank_bni":
            case "bank_bri":
            case "bank_mandiri":
            case "bank_jatim":
            case "bank_danamon":
            case "bank_muamalat":
                submitPayment(null, null, null);
                break;
            default:
                startPaymentVerification();
                break;
        }
    }

    /**
     * Fills the shipped-goods layout: item price and quantity, total amount, origin, courier with
     * cost and estimate, AWB number, delivery status and recipient.
     */
    private void addShippingDetails() {
        View view = View.inflate(context, R.layout.transaction_details_with_shipping, null);

        TextView transactionIdView = view.findViewById(R.id.transactionId);
        transactionIdView.setText(String.valueOf(transaction.getId()));

        TextView productView = view.findViewById(R.id.product);
        productView.setText(transaction.getVoucherName());

        TextView weightView = view.findViewById(R.id.weight);
        weightView.setText(transaction.getWeight());

        TextView priceView = view.findViewById(R.id.price);
        priceView.setText(transaction.getOriginalAmount());

        TextView quantityView = view.findViewById(R.id.quantity);
        quantityView.setText(String.valueOf(transaction.getQuantity()));

        TextView amountView = view.findViewById(R.id.amount);
        amountView.setText(transaction.getPrice());

        TextView paymentView = view.findViewById(R.id.payment);
        paymentView.setText(transaction.getPaymentName());

        TextView dateView = view.findViewById(R.id.date);
        dateView.setText(transaction.getDate());

        TextView shippingFrom = view.findViewById(R.id.shippingFrom);
        shippingFrom.setText(transaction.getShippingFrom().getCity() + " - " + transaction.getShippingFrom().getProvince());

        TextView courierName = view.findViewById(R.id.courierName);
        courierName.setText(transaction.getCourier().getName());

        TextView shippingAmount = view.findViewById(R.id.shippingAmount);
        shippingAmount.setText(transaction.getCourier().getCostText());

        TextView etd = view.findViewById(R.id.etd);
        etd.setText(getString(R.string.estimation_).replace("{EST}", transaction.getCourier().getEstimation()));

        TextView awbNumber = view.findViewById(R.id.awbNumber);
        awbNumber.setText(transaction.getAwbNumber());

        // Underscores become spaces and the text is upper-cased, so "in_transit" shows as "IN
        // TRANSIT".
        String status = transaction.getDeliveryStatus().replace("_", " ").toUpperCase();
        TextView shippingStatus = view.findViewById(R.id.status);
        shippingStatus.setText(status);
        view.findViewById(R.id.viewStatus).setOnClickListener(v -> onViewStatusClick(v));

        TextView shippingReceiver = view.findViewById(R.id.shippingReceiver);
        shippingReceiver.setText(transaction.getShippingTo().getName());

        TextView shippingPhone = view.findViewById(R.id.shippingPhone);
        shippingPhone.setText(transaction.getShippingTo().getPhone());

        // The address joins street, city, province and postal code as "street city - province
        // postal"; the locally built receipt uses the same format.
        String shippingAddress = transaction.getShippingTo().getAddress() + " " + transaction.getShippingTo().getCity() + " - " + transaction.getShippingTo().getProvince() + " " + transaction.getShippingTo().getPostalCode();
        TextView shippingAddressView = view.findViewById(R.id.shippingAddress);
        shippingAddressView.setText(shippingAddress);

        detailsLayout.addView(view);
    }

    /**
     * Fills the plain layout; optional rows for customer id, serial number or status info are
     * revealed only when they have content.
     */
    private void addNoShippingDetails() {
        View view = View.inflate(context, R.layout.transaction_details_no_shipping, null);

        TextView transactionIdView = view.findViewById(R.id.transactionId);
        transactionIdView.setText(String.valueOf(transaction.getId()));

        // Provider and product names are prefixed only when not already contained, ignoring case.
        // With voucher "Gold 50", provider "Alpha" and product "Game", the result is "Game Alpha
        // Gold 50"; with voucher "Alpha Gold 50" only "Game " is added.
        String product = "";
        if (!transaction.getVoucherName().toLowerCase().contains(transaction.getProviderName().toLowerCase()))
            product = transaction.getProviderName() + " " + transaction.getVoucherName();
        else
            product = transaction.getVoucherName();
        if (!product.toLowerCase().contains(transaction.getProductName().toLowerCase()))
            product = transaction.getProductName() + " " + product;
        TextView productView = view.findViewById(R.id.product);
        productView.setText(product);

        TextView priceView = view.findViewById(R.id.price);
        priceView.setText(transaction.getPrice());

        TextView customerIdView = view.findViewById(R.id.customerId);
        // The customer id row and its divider are shown only when the id is not empty, using the
        // product's label.
        if (!transaction.getCustomerId().isEmpty()) {
            ((TextView) view.findViewById(R.id.customerIdLabel)).setText(customerLabels.getCustomerIdLabel());
            customerIdView.setText(transaction.getCustomerId());

            view.findViewById(R.id.customerIdLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.customerIdDivider).setVisibility(View.VISIBLE);
        }

        // Successful transactions with a serial number show it; otherwise status info is shown
        // only for unsuccessful transactions with non-empty info, so a successful one without a
        // serial shows neither.
        if (!transaction.isSuccess() || transaction.getSerialNumber().isEmpty()) {
            if (!transaction.isSuccess() && transaction.getStatusInfo() != null && !transaction.getStatusInfo().isEmpty()) {
                TextView keteranganView = view.findViewById(R.id.keterangan);
                keteranganView.setText(transaction.getStatusInfo());

                view.findViewById(R.id.keteranganLayout).setVisibility(View.VISIBLE);

                view.findViewById(R.id.keteranganDivider).setVisibility(View.VISIBLE);
            }
        } else {
            TextView serialNumberView = view.findViewById(R.id.sn);
            serialNumberView.setText(transaction.getSerialNumber());

            view.findViewById(R.id.snLayout).setVisibility(View.VISIBLE);

            view.findViewById(R.id.snDivider).setVisibility(View.VISIBLE);
        }

        TextView phoneNumberView = view.findViewById(R.id.phoneNumber);
        phoneNumberView.setText(transaction.getPhone());

        TextView paymentView = view.findViewById(R.id.payment);
        paymentView.setText(transaction.getPaymentName());

        TextView statusView = view.findViewById(R.id.status);
        statusView.setText(transaction.getStatus());

        TextView dateView = view.findViewById(R.id.date);
        dateView.setText(transaction.getDate());

        detailsLayout.addView(view);
    }

    private void onViewStatusClick(View v) {
        showDeliveryStatus();
    }

    /**
     * Shows the tracking page for this transaction and AWB number in a bottom sheet.
     */
    private void showDeliveryStatus() {
        View v = View.inflate(context, R.layout.delivery_status_dialog, null);

        WebView webView = v.findViewById(R.id.webView);
        webView.getSettings().setUserAgentString("WebView");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following links or redirects, so only the
                // first page is ever loaded.
                return true;
            }
        });
        webView.loadUrl(sessionManager.getUrl("status-pengiriman/trx/" + transaction.getId() + "/" + transaction.getAwbNumber()));

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(v);
        // The peek height is set to the content's height after show so the page opens at full
        // height; the close button is wired at the same time.
        bottomSheetDialog.setOnShowListener(dialog -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null)
                BottomSheetBehavior.from(bottomSheet).setPeekHeight(v.getHeight());

            v.findViewById(R.id.close).setOnClickListener(view -> dialog.dismiss());
        });
        bottomSheetDialog.show();
    }

    // menu action
    private boolean onShareMenuItemClick(MenuItem item) {
        shareTransaction();
        return true;
    }

    private boolean onPrintMenuItemClick(MenuItem item) {
        connectPrinter();
        return true;
    }

    /**
     * Compares addresses exactly; an empty list gives false. Used to tell whether the connected
     * printer is still among the paired devices.
     */
    final boolean hasDeviceWithAddress(ArrayList<BluetoothDevice> devices, String address) {
        for (BluetoothDevice device : devices) {
            if (device.getAddress().equals(address))
                return true;
        }

        return false;
    }

    /**
     * Creates the printer and its callback once, then starts it on every call; start reports
     * through the callback, which opens the print dialog, asks to turn Bluetooth on or says
     * Bluetooth is not supported.
     */
    private void connectPrinter() {
        if (printer == null) {
            printer = new BluetoothPrinter();
            printer.setCallback(new BluetoothPrinter.PrinterCallback() {
                @Override
                public void onDevicesReady(BluetoothAdapter bluetoothAdapter) {
                    if (deviceLayout == null || !deviceLayout.isShown()) showPrintDialog(printer.getPairedDevices()); // one print dialog at a time
                }

                @Override
                public void onBluetoothNotSupported() {
                    AppToast.makeToast(context, getString(R.string.bluetooth_not_supported), Toast.LENGTH_SHORT, AppToast.typeError).show();
                }

                @Override
                public void onBluetoothDisabled() {
                    // The code is set before launching so handleActivityResult restarts the
                    // printer if the user agrees.
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    pendingRequestCode = 1001;
                    activityLauncher.launch(enableBtIntent);
                }

                @Override
                public void onConnecting() {
                    // A new attempt drops the old socket, so printing stays disabled until
                    // onConnected; the picker is disabled to stop a second selection meanwhile.
                    printerSocket = null;
                    if (progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);
                    if (printButton != null)
                        printButton.setEnabled(false);
                    if (deviceLayout != null) {
                        deviceLayout.setErrorEnabled(false);
                        deviceLayout.setEnabled(false);
                    }
                }

                @Override
                public void onConnected(BluetoothSocket bluetoothSocket) {
                    // View updates run on the UI thread. The connected device's address is saved
                    // as print_device, so the next print dialog reconnects to it automatically.
                    runOnUiThread(() -> {
                        sessionManager.getPreferences().edit().putString("print_device", bluetoothSocket.getRemoteDevice().getAddress()).apply();
                        printerSocket = bluetoothSocket;
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        if (printButton != null)
                            printButton.setEnabled(true);
                        if (deviceLayout != null) {
                            deviceLayout.setErrorEnabled(false);
                            deviceLayout.setEnabled(true);
                        }
                    });
                }

                @Override
                public void onConnectFailed(BluetoothDevice device, IOException e) {
                    // The picker shows the connect error and is enabled again so another device
                    // can be chosen; the print button stays disabled.
                    runOnUiThread(() -> {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        if (deviceLayout != null) {
                            deviceLayout.setError(getString(R.string.connecting_failed));
                            deviceLayout.setErrorEnabled(true);
                            deviceLayout.setEnabled(true);
                        }
                    });
                }
            });
        }
        // Runs even when the printer already exists, so every print menu tap starts a new round
        // through the callback.
        printer.start();
    }

    /**
     * Writes the receipt in this order: header (the given header, or the app name in upper case), date,
     * title and optional subtitle, body rows, the serial number block, then the footer. receipt is
     * always set before the print menu item exists.
     */
    final void writeReceipt(OutputStream outputStream, String header) throws IOException {
        outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_DEFAULT);
        outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_HEADER);
        // An empty header prints the app name in upper case, the same fallback openShareScreen
        // uses for the share screen.
        if (header.isEmpty())
            outputStream.write(AppSession.getAppName().toUpperCase().getBytes());
        else
            outputStream.write(header.getBytes());
        outputStream.write("\n".getBytes()); // new-line
        outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_DATE);
        outputStream.write(receipt.getDate().getBytes());
        outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_EMPHASIS_END);
        outputStream.write("\n\n".getBytes()); // new-line
        outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_SECTION);
        outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_TITLE);
        outputStream.write(receipt.getTitle().getBytes());
        outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_EMPHASIS_END);
        if (!receipt.getSubtitle().isEmpty()) {
            outputStream.write("\n".getBytes());
            outputStream.write(receipt.getSubtitle().getBytes());
        }
        outputStream.write("\n\n".getBytes()); // new-line
        outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_DEFAULT);
        for (int i = 0; i < receipt.getBody().size(); i++) {
            outputStream.write(formatReceiptLabel(receipt.getBody().get(i)[0]).getBytes());
            outputStream.write(" : ".getBytes());
            // {HARGA} is replaced by printPrice before wrapping, so the printed price is whatever
            // was last set in a dialog.
            String text = wrapReceiptText(receipt.getBody().get(i)[1].replace("{HARGA}", printPrice));
            if (text.contains("\n")) {
                String[] lines = text.split("\n");
                for (String line : lines) {
                    outputStream.write(line.getBytes());
                }
            } else
                outputStream.write(text.getBytes());
            outputStream.write("\n".getBytes()); // new-line
        }
        // The serial block, with its label and highlighted value, is printed only when sn is not
        // empty; shipped goods never have one.
        if (!receipt.getSn().isEmpty()) {
            outputStream.write("\n".getBytes()); // new-line
            outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_SECTION);
            outputStream.write(receipt.getSnLabel().getBytes());
            outputStream.write("\n".getBytes()); // new-line
            outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_HIGHLIGHT);
            outputStream.write(receipt.getSn().getBytes());
            outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_HIGHLIGHT_END);
            outputStream.write("\n".getBytes()); // new-line
        }
        outputStream.write("\n\n".getBytes()); // new-line
        outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_SECTION);
        outputStream.write(BluetoothPrinter.EscPosCommands.FORMAT_HEADER);
        outputStream.write(sessionManager.getPreferences().getString("print_footer", receipt.getFooter()).getBytes()); // the footer typed in the print dialog
    }

    /**
     * Pads with spaces and cuts to 12 characters in upper case, so every value starts in the same
     * column: "Price" becomes "PRICE" plus 7 spaces, and longer labels are cut at 12. With the " :
     * " that follows, values begin after 15 characters.
     */
    private String formatReceiptLabel(String text) {
        String padded = text + "                                                ";
        return padded.substring(0, 12).toUpperCase();
    }

    /**
     * Splits a value into chunks of 17 characters; the first chunk stays beside the label and each
     * later chunk goes on its own line, indented by wrapReceiptTextIndented. Each remainder is
     * trimmed first. For a 40-character value without spaces the result is 17 characters, then 15
     * spaces plus the next 17, then 15 spaces plus the last 6.
     */
    private String wrapReceiptText(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        if (text.length() > 17) {
            stringBuilder.append(text.substring(0, 17));
            stringBuilder.append("\n");
            stringBuilder.append(wrapReceiptTextIndented(text.substring(17).trim()));
        } else
            stringBuilder.append(text);
        return stringBuilder.toString();
    }

    /**
     * Prefixes 15 spaces, the width of the 12-character label plus " : ", to this chunk; the
     * recursion adds the same prefix to every later chunk.
     */
    private String wrapReceiptTextIndented(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        if (text.length() > 17) {
            stringBuilder.append(text.substring(0, 17));
            stringBuilder.append("\n");
            stringBuilder.append(wrapReceiptTextIndented(text.substring(17).trim()));
        } else
            stringBuilder.append(text);
        return "               " + stringBuilder.toString();
    }

    private void shareImage(Uri fileUri) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // From Android 7 on, the chooser target gets read access to the URI through
        // FLAG_GRANT_READ_URI_PERMISSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * Wires the print dialog's buttons once it is shown, since AlertDialog buttons exist only
     * after show. It keeps references to the dialog's views and device lists, and as an inner
     * class it also reads and writes printer, printerSocket, printButton and printPrice of the
     * activity.
     */
    class PrintDialogShowListener implements DialogInterface.OnShowListener {

        TransactionDetailsActivity activity;
        ArrayList<String> deviceNames;
        AutoCompleteTextView deviceView;
        View view;
        AlertDialog dialog;
        ArrayList<BluetoothDevice> bluetoothDevices;
        TextInputEditText priceEditText;
        TextInputEditText headerEditText;
        TextInputEditText footerEditText;

        public PrintDialogShowListener(TransactionDetailsActivity activity, ArrayList<String> deviceNames,
                                       AutoCompleteTextView deviceView,
                                       View view, AlertDialog dialog,
                                       ArrayList<BluetoothDevice> bluetoothDevices,
                                       TextInputEditText priceEditText, TextInputEditText headerEditText,
                                       TextInputEditText footerEditText) {
            this.activity = activity;
            this.deviceNames = deviceNames;
            this.deviceView = deviceView;
            this.view = view;
            this.dialog = dialog;
            this.bluetoothDevices = bluetoothDevices;
            this.priceEditText = priceEditText;
            this.headerEditText = headerEditText;
            this.footerEditText = footerEditText;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            // Stored in the activity field so onConnecting and onConnected can disable and enable
            // printing while the dialog is open.
            printButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // A new search is needed when there are no paired devices or the connected printer is
            // not among them; the picker is disabled and printer.start() runs again, and its
            // onDevicesReady opens no second dialog while this one is shown. Without a connection
            // only the spinner shows; with one, printing is enabled.
            if (bluetoothDevices.size() == 0 || printerSocket != null && printerSocket.isConnected() &&
                    !hasDeviceWithAddress(bluetoothDevices, printerSocket.getRemoteDevice().getAddress())) {
                deviceLayout.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                        deviceNames);
                deviceView.setAdapter(adapter);
                if (printer.getAdapter().isDiscovering())
                    printer.getAdapter().cancelDiscovery();
                printer.start();
            } else if (printerSocket == null || !printerSocket.isConnected())
                progressBar.setVisibility(View.VISIBLE);
            else
                printButton.setEnabled(true);

            view.findViewById(R.id.close).setOnClickListener(v -> dialog.dismiss());

            // Search cancels any running discovery and restarts the printer, showing the spinner;
            // the dialog stays open.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> {
                if (printer.getAdapter().isDiscovering())
                    printer.getAdapter().cancelDiscovery();

                progressBar.setVisibility(View.VISIBLE);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item,
                        deviceNames);
                deviceView.setAdapter(adapter);

                printer.start();
            });
            // A non-empty price replaces printPrice; an empty field keeps the previous price.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                if (priceEditText.getText() != null && !priceEditText.getText().toString().isEmpty()) {
                    printPrice = priceEditText.getText().toString();
                }

                String header = "";
                if (headerEditText.getText() != null) {
                    // The header is cut to 32 characters and the footer to 160; a non-empty value
                    // is saved as a preference and an empty one removed, so writeReceipt falls
                    // back to the app name and the receipt's own footer.
                    if (headerEditText.getText().length() > 32)
                        header = headerEditText.getText().toString().substring(0, 32);
                    else
                        header = headerEditText.getText().toString();
                    if (!header.isEmpty())
                        sessionManager.getPreferences().edit().putString("print_header", header).apply();
                    else
                        sessionManager.getPreferences().edit().remove("print_header").apply();
                }

                String footer = "";
                if (footerEditText.getText() != null) {
                    if (footerEditText.getText().length() > 160)
                        footer = footerEditText.getText().toString().substring(0, 160);
                    else
                        footer = footerEditText.getText().toString();
                    if (!footer.isEmpty())
                        sessionManager.getPreferences().edit().putString("print_footer", footer).apply();
                    else
                        sessionManager.getPreferences().edit().remove("print_footer").apply();
                }

                // Printing needs a socket; without one the click does nothing. Write errors are
                // only logged, and the dialog stays open for another print.
                if (printerSocket != null) {
                    try {
                        writeReceipt(printerSocket.getOutputStream(), header);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Unlike the print dialog, printPrice is reset to the transaction price each time this opens.
     * The same layout is reused with a share title and icon and without device or paper-size
     * fields.
     */
    private void showShareDialog() {
        printPrice = transaction.getPrice();

        View view = View.inflate(context, R.layout.print_share_dialog, null);

        ((TextView) view.findViewById(R.id.title)).setText(R.string.share);
        ((ImageView) view.findViewById(R.id.icon))
                .setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_share_white_24dp));

        TextInputEditText priceEditText = view.findViewById(R.id.price);
        TextInputEditText headerEditText = view.findViewById(R.id.header);
        TextInputEditText footerEditText = view.findViewById(R.id.footer);

        if (sessionManager.getPreferences().getBoolean("print_show_form", true)) {
            TextInputLayout headerLayout = (TextInputLayout) headerEditText.getParent().getParent();
            headerLayout.setVisibility(View.VISIBLE);
            TextInputLayout footerLayout = (TextInputLayout) footerEditText.getParent().getParent();
            footerLayout.setVisibility(View.VISIBLE);
            view.findViewById(R.id.nestedScrollView).setScrollbarFadingEnabled(false);
        }

        priceEditText.setText(printPrice);
        priceEditText.setSelection(printPrice.length());
        headerEditText.setText(sessionManager.getPreferences().getString("print_header", ""));
        footerEditText.setText(sessionManager.getPreferences().getString("print_footer", ""));

        new MaterialAlertDialogBuilder(context)
                .setView(view)
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton(R.string.next, (dialog, which) -> onShareNext(priceEditText, headerEditText, footerEditText, dialog, which))
                .show();
    }

    /**
     * Applies the same rules as the print button: a non-empty price replaces printPrice, the
     * header is cut to 32 and the footer to 160 characters, and each is saved or removed as a
     * preference.
     */
    private void onShareNext(TextInputEditText priceEditText, TextInputEditText headerEditText,
                             TextInputEditText footerEditText, DialogInterface dialog, int which) {
        if (priceEditText.getText() != null && !priceEditText.getText().toString().isEmpty()) {
            printPrice = priceEditText.getText().toString();
        }

        String header = "";
        if (headerEditText.getText() != null) {
            if (headerEditText.getText().length() > 32)
                header = headerEditText.getText().toString().substring(0, 32);
            else
                header = headerEditText.getText().toString();
            if (!header.isEmpty())
                sessionManager.getPreferences().edit().putString("print_header", header).apply();
            else
                sessionManager.getPreferences().edit().remove("print_header").apply();
        }

        String footer = "";
        if (footerEditText.getText() != null) {
            if (footerEditText.getText().length() > 160)
                footer = footerEditText.getText().toString().substring(0, 160);
            else
                footer = footerEditText.getText().toString();
            if (!footer.isEmpty())
                sessionManager.getPreferences().edit().putString("print_footer", footer).apply();
            else
                sessionManager.getPreferences().edit().remove("print_footer").apply();
        }

        openShareScreen(header, footer);
    }

    /**
     * Hands the receipt, price, header, footer and logo flag to ShareActivity, which returns the
     * saved image to handleActivityResult.
     */
    private void openShareScreen(String header, String footer) {
        Intent intent = new Intent(this, ShareActivity.class);
        // The file name joins the localized title with the transaction id and ends in .png.
        intent.putExtra("file_name", getString(R.string.transaction_details) + "-" + transaction.getId() + ".png");
        intent.putExtra("header", header.isEmpty() ? AppSession.getAppName().toUpperCase() : header);
        intent.putExtra("footer", footer);
        intent.putExtra("harga", printPrice);
        intent.putExtra("data", receipt);
        intent.putExtra("print_logo", printLogo);

        // Set before launching so the result reaches shareImage and not the Bluetooth branch.
        pendingRequestCode = 543;
        activityLauncher.launch(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides any progress still shown by the product-choices dialog when the screen is left,
        // then drops the handler reference.
        if (productChoices != null && productChoices.isProgressShowing())
            productChoices.hideProgress();

        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Repeats the onPause cleanup, so the progress is hidden even if it was shown again after
        // the pause.
        if (productChoices != null && productChoices.isProgressShowing())
            productChoices.hideProgress();

        if (handler != null) {
            handler.removeCallbacks(null);
            handler = null;
        }
    }
}
