/*
 * Runs a multi-step order flow in a bottom sheet. show() picks each step's sheet from the state
 * held in the fields. Finishing a step builds a fresh OrderDialog through reopenDialog, so that
 * dialog's show() picks the next step. Steps collect quantity, customer ID and phone, or a saved
 * address and then a courier fetched from the API, and end at a summary whose buy button posts the
 * order, which may wait for a token broadcast before posting again. The nested ChoiceDialog lets
 * the user pick one item from a server response and polls for the outcome.
 */
package com.zenvenix.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.zenvenix.R;
import com.w38s.ShippingAddressActivity;
import com.w38s.TransactionDetailsActivity;
import com.w38s.data.AppSession;
import com.w38s.data.Checkout;
import com.w38s.data.Courier;
import com.w38s.data.CustomerLabels;
import com.w38s.data.PaymentMethod;
import com.w38s.data.ShippingAddress;
import com.w38s.views.LoadingDialog;
import com.w38s.utils.AppToast;
import com.w38s.utils.DatabaseHelper;
import com.w38s.utils.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

/**
 * Every step reads checkout and productInfo, so a caller must call setCheckout before show().
 * reopenDialog copies the collected state forward from one instance to the next, so each instance
 * only needs to render one step.
 */
public class OrderDialog extends BottomSheetDialog {
    /**
     * Used to start activities, register the token receiver, host the keyboard visibility listener
     * and finish after a successful order when no listener is set.
     */
    private final Activity activity;
    /**
     * A readable handle opened per dialog; here it is only used to count and list rows of the
     * shipping_address table.
     */
    private final SQLiteDatabase database;
    private final AppSession apiSession;
    /**
     * 0 means no quantity chosen yet. show() treats 0 as out of range unless the minimum is 0 or
     * the maximum is at most 1, and both API requests send 0 as "1".
     */
    private int quantity;
    /**
     * Defaults to empty, and the public setters turn null into empty, so show() can call isEmpty
     * on this and on phone without a null check.
     */
    private String customerId = "";
    private String phone = "";
    /**
     * Null for products without shipping, or until an address is picked in showShippingDialog; it
     * decides whether the summary shows the shipment section.
     */
    private ShippingAddress shippingAddress;
    private Courier courier;
    private AlertDialog pickerDialog;
    /**
     * Created on first use and shared by postOrderWithProgress and postOrder.
     */
    private LoadingDialog progressDialog;
    private Checkout checkout;
    private String paymentCode;
    /**
     * Derived in setCheckout from the product code. A non-null getCustomerIdLabel means a customer
     * ID is needed, and isPhoneRequired says whether a phone is needed.
     */
    private CustomerLabels productInfo;
    private Drawable productImage, endIconDrawable;
    private OrderListener listener;
    /**
     * Non-null while a posted order may still wait for a token broadcast; every final outcome in
     * postOrder unregisters it and sets it back to null.
     */
    private BroadcastReceiver tokenReceiver;
    /**
     * presetPhone and presetCustomerId only prefill the fields in showPhoneDialog; unlike phone
     * and customerId they do not count as entered values in show()'s checks.
     */
    private String presetPhone;
    private String presetCustomerId;

    /**
     * quantity starts at 0 and customerId and phone start empty, so a fresh dialog begins at the
     * first step that show() finds missing.
     */
    public OrderDialog(Activity context) {
        super(context);

        activity = context;
        apiSession = AppSession.getInstance(context);
        quantity = 0;
        // Each reopenDialog call creates a new OrderDialog and so opens the database again through
        // a new helper.
        database = new DatabaseHelper(context).getReadableDatabase();
    }

    /**
     * Called from each step's show listener, when the content view has been laid out and has a
     * height. The peek height becomes that height, so the collapsed sheet shows the whole step; if
     * the design_bottom_sheet frame is not found nothing changes.
     */
    private static void setupSheet(View view, DialogInterface dialog) {
        FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);

        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

            // Behaviour is obtained from the frame itself, so this works for whichever content
            // view the current step set.
            behavior.setPeekHeight(view.getHeight());
        }
    }

    /**
     * Creates the shared progress dialog on first use and shows it unless already visible, then
     * posts. postOrder repeats the same creation and show checks, so calling both is harmless.
     */
    @SuppressLint("MissingPermission")
    private void postOrderWithProgress(Map<String, String> params) {
        if (progressDialog == null)
            progressDialog = new LoadingDialog.LoadingDialogBuilder(getContext()).setMessage(getContext().getString(R.string.processing)).setCancelable(false).build();
        // The isShowing check avoids a second show() on a dialog that is already visible.
        if (!progressDialog.isShowing()) progressDialog.show();
        postOrder(params);
    }

    /**
     * Shown instead of any step when the product needs shipping and no address is saved. Its two
     * buttons either close the sheet or dismiss it and open the add form; this sheet itself does
     * not resume the order.
     */
    private void showEmptyShippingDialog() {
        // inflate a layout to show a dialog
        View view = View.inflate(getContext(), R.layout.order_empty_shipping_dialog, null);

        view.findViewById(R.id.close).setOnClickListener(this::onEmptyCloseClicked);
        view.findViewById(R.id.button).setOnClickListener(this::onEmptyAddAddressClicked);

        // Using super.setContentView replaces whatever step view this dialog held; every show
        // method ends the same way with its own view and the same show listener.
        super.setContentView(view);
        super.setOnShowListener(dialog -> OrderDialog.setupSheet(view, dialog));
    }

    /**
     * GET SHIPPING COSTS
     */
    private void requestShippingCosts() {
        // A local progress dialog, separate from the progressDialog field, so the cost request
        // never touches the one shared by order posting.
        final LoadingDialog progressDialog =
                new LoadingDialog.LoadingDialogBuilder(getContext())
                        .setMessage(getContext().getString(R.string.processing))
                        .setCancelable(false)
                        .build();

        progressDialog.show();

        // create form parameters
        Map<String, String> params = apiSession.getDefaultParams();

        // The keys nest each value under a shipping_costs request name. The response carries a
        // success flag at the top level and another inside shipping_costs, and both are checked
        // below.
        params.put("requests[shipping_costs][voucher_id]", String.valueOf(checkout.getVoucherId()));
        params.put("requests[shipping_costs][province_id]", String.valueOf(shippingAddress.getProvinceId()));
        params.put("requests[shipping_costs][city_id]", String.valueOf(shippingAddress.getCityId()));
        params.put("requests[shipping_costs][postal_code]", shippingAddress.getPostalCode());
        // For example, a product with maximum quantity 1 skips the quantity step, leaving quantity
        // at 0, and the request asks for costs of 1 item.
        params.put("requests[shipping_costs][quantity]", quantity == 0 ? "1" : String.valueOf(quantity));

        // request http and get response
        new HttpHelper(activity).request(apiSession.getApiUrl("get"), params,
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onError(String message) {
                        // Both callbacks dismiss the progress dialog before anything else, so it
                        // never stays up after the request finishes.
                        progressDialog.dismiss();
                        showMessage(message);
                    }

                    @Override
                    public void onSuccess(String response) {
                        progressDialog.dismiss();
                        try {
                            // create json object from response
                            JSONObject json = new JSONObject(response);

                            // A top-level failure shows the top-level message; a failure inside
                            // shipping_costs shows that object's message instead.
                            if (json.getBoolean("success")) {
                                // shipping costs response
                                JSONObject shippingCosts = json.getJSONObject("shipping_costs");

                                if (shippingCosts.getBoolean("success")) {
                                    // results is the array of courier options. selectAddress has
                                    // already dismissed the order sheet, so the courier picker
                                    // opens on its own.
                                    showCourierDialog(shippingCosts.getJSONArray("results"));
                                } else {
                                    showMessage(shippingCosts.getString("message"));
                                }
                            } else {
                                showMessage(json.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A missing key or malformed JSON ends here and shows the parser's
                            // message through showMessage.
                            showMessage(e.getMessage());
                        }
                    }
                });
    }


    /**
     * ORDER DETAILS : show order details before submitted
     */
    private void showOrderDetailsDialog() {
        // inflate a layout to show a dialog
        View view = View.inflate(getContext(), R.layout.order_details_dialog, null);
        // Builds the final summary from checkout, productInfo and the collected fields, and its
        // buy button calls submitOrder. With quantity 3 and a price of 15000, the price row reads
        // formatPrice(15000) x 3 = formatPrice(45000); for quantity 0 or 1 it shows checkout's
        // price text.
        ImageView imageView = view.findViewById(R.id.imageView);

        // set product image
        if (productImage != null) {
            imageView.setImageDrawable(productImage);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // set product name
        ((TextView) view.findViewById(R.id.productName)).setText(productInfo.getProductName());

        // set provider name
        ((TextView) view.findViewById(R.id.providerName)).setText(checkout.getProviderName());
        ((TextView) view.findViewById(R.id.labelProviderName)).setText(productInfo.getProviderLabel());

        // set voucher name
        ((TextView) view.findViewById(R.id.voucher)).setText(checkout.getVoucherName());
        ((TextView) view.findViewById(R.id.labelVoucher)).setText(productInfo.getVoucherLabel());

        // The description is looked up by product code and voucher id. The description layout is
        // made visible only when the text is non-empty.
        String description = apiSession.getDescription(checkout.getProductCode(), checkout.getVoucherId());
        if (description != null && !description.isEmpty()) {
            WebView webView = view.findViewById(R.id.webView);

            webView.getSettings()
                    .setUserAgentString("WebView");
            // Any link tapped in the description closes the order sheet and is handed to
            // apiSession.openUrl. Returning true stops the WebView from loading the link itself.
            webView.setWebViewClient(
                    new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            dismiss();
                            apiSession.openUrl(url);
                            return true;
                        }
                    }
            );

            // The description is inserted as markup into the body of a page that fixes the
            // viewport, links an external stylesheet and declares a bundled asset font.
            String page = "" +
                    "<!DOCTYPE html>" +
                    "<html>" +
                    "<head>" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>" +
                    "<link rel=\"stylesheet\" href=\"https://stackpath.bootstrapcdn.com/bootstrap/3.4.1/css/bootstrap.min.css\" integrity=\"sha384-HSMxcRTRxnN+Bdg0JdbxYKrThecOKuH5zCYotlSAcp1+c8xmyTe9GYg1l9a69psu\" crossorigin=\"anonymous\">" +
                    "<style type=\"text/css\">" +
                    "@font-face{font-family: 'OpenSans-Regular'; src: url('file:///android_asset/fonts/OpenSans-Regular.ttf');}" +
                    "body{font-family: 'OpenSans-Regular';}" +
                    "</style>" +
                    "</head>" +
                    "<body>" +
                    description +
                    "</body>" +
                    "</html>";

            webView.loadDataWithBaseURL(
                    "file:///android_asset/",
                    page,
                    "text/html",
                    "UTF-8",
                    null
            );

            // Stays hidden for products whose description is null or empty.
            view.findViewById(R.id.descriptionLayout).setVisibility(View.VISIBLE);
        }

        // set shipping data
        if (shippingAddress != null) {
            ((TextView) view.findViewById(R.id.shippingReceiver)).setText(shippingAddress.getName());
            ((TextView) view.findViewById(R.id.shippingPhone)).setText(shippingAddress.getPhone());

            // generate full address
            String address = shippingAddress.getAddress() + " " +
                    shippingAddress.getCity() + " - " +
                    shippingAddress.getProvince() + " " +
                    shippingAddress.getPostalCode();

            // set shipping address
            ((TextView) view.findViewById(R.id.shippingAddress)).setText(address);

            // set courier in details
            ((TextView) view.findViewById(R.id.courierName)).setText(courier.getName());
            ((TextView) view.findViewById(R.id.courierCost)).setText(courier.getCostText());
            ((TextView) view.findViewById(R.id.etd)).setText(courier.getEstimation().substring(5));

            // set total price
            ((TextView) view.findViewById(R.id.paymentAmount)).setText(courier.getPaymentAmountText());
        } else {
            // With an address, courier must already be set, because the courier picker is what
            // reopens the flow with both; the total then comes from the courier's payment amount.
            // Without an address the shipment section is hidden and the total shows checkout's
            // price text.
            view.findViewById(R.id.shipment)
                    .setVisibility(View.GONE);

            // set total price
            ((TextView) view.findViewById(R.id.paymentAmount)).setText(checkout.getPriceText());
        }

        // show/hide customer id and phone number
        if (checkout.getShippingType() == 0) {
            // The customer ID and phone rows apply only to shipping type 0, the same type for
            // which show() asks for them; a null label means the product has no customer ID.
            if (productInfo.getCustomerIdLabel() != null) {
                // set customer ID in detail dialog
                ((TextView) view.findViewById(R.id.customerId)).setText(customerId);
                ((TextView) view.findViewById(R.id.labelCustomerId)).setText(productInfo.getCustomerIdLabel());
            } else {
                // hide customer id layout
                view.findViewById(R.id.layoutCustomerId).setVisibility(View.GONE);
                view.findViewById(R.id.customerIdDivider).setVisibility(View.GONE);
            }

            // isPhoneRequired decides both whether showPhoneDialog asks for the number and whether
            // it is listed here.
            if (productInfo.isPhoneRequired()) {
                // set phone number in detail dialog
                ((TextView) view.findViewById(R.id.phoneNumber)).setText(phone);
            } else {
                // hide phone number layout
                view.findViewById(R.id.layoutPhone).setVisibility(View.GONE);
                view.findViewById(R.id.phoneDivider).setVisibility(View.GONE);
            }
        } else {
            // Shipped products never reach showPhoneDialog, so all four rows and their dividers
            // are hidden.
            view.findViewById(R.id.layoutCustomerId).setVisibility(View.GONE);
            view.findViewById(R.id.customerIdDivider).setVisibility(View.GONE);
            view.findViewById(R.id.layoutPhone).setVisibility(View.GONE);
            view.findViewById(R.id.phoneDivider).setVisibility(View.GONE);
        }

        // show price with quantity
        if (quantity > 1) {
            // generate full price text
            String totalPrice = apiSession.formatPrice(checkout.getPrice()) + " x " +
                    quantity + " = " +
                    apiSession.formatPrice(checkout.getPrice() * quantity);

            // set text
            ((TextView) view.findViewById(R.id.price)).setText(totalPrice);
        } else {
            ((TextView) view.findViewById(R.id.price)).setText(checkout.getPriceText());
        }

        // The close button only dismisses this sheet; nothing collected so far is kept once the
        // dialog is gone.
        view.findViewById(R.id.close).setOnClickListener(this::onDetailsCloseClicked);

        // payment method
        ArrayList<PaymentMethod> payments = apiSession.getPayments();

        // With no configured payment methods the order is paid with the code "balance" and the
        // selector row is hidden.
        if (payments.size() == 0) {
            // set default payment
            paymentCode = "balance";

            view.findViewById(R.id.selectedPaymentLayout).setVisibility(View.GONE);
            view.findViewById(R.id.selectedPaymentDivider).setVisibility(View.GONE);
        } else {
            // A single map holds both code-to-name and name-to-code entries, so get("balance")
            // returns the display name of the method whose code is balance.
            Map<String, String> paymentMap = new HashMap<>();
            ArrayList<String> gatewayList = new ArrayList<>();

            for (int i = 0; i < payments.size(); i++) {
                PaymentMethod payment = payments.get(i);

                paymentMap.put(payment.getCode(), payment.getName());
                paymentMap.put(payment.getName(), payment.getCode());

                // Disabled methods still appear greyed in the picker, but they are left out of
                // gatewayList, which counts only the methods a user can choose.
                if (!payment.isDisabled()) gatewayList.add(payment.getName());
            }

            // balance is preselected every time a summary is built, so the chosen method is sent
            // only if the picker is used on this summary.
            paymentCode = "balance";

            TextView textView = view.findViewById(R.id.selectedPaymentName);
            textView.setText(paymentMap.get("balance"));

            // hide payment options if available payment method only balance
            if (gatewayList.size() == 1 && gatewayList.get(0).equals(paymentMap.get("balance"))) {
                // For example, methods balance (enabled) and a transfer method (disabled) leave
                // gatewayList holding only balance's name, so the selector is hidden; with both
                // enabled it stays and opens showPaymentDialog.
                view.findViewById(R.id.selectedPaymentLayout).setVisibility(View.GONE);
                view.findViewById(R.id.selectedPaymentDivider).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.selectedPaymentLayout)
                        .setOnClickListener(v -> onPaymentSelected(payments, textView, v));
            }
        }

        MaterialButton buttonBuy = view.findViewById(R.id.buttonBuy);

        // The buy label is chosen by prefix, in this order: product codes starting rental or sewa,
        // then donasi, then voucher names starting cek or bayar in any letter case. Anything else
        // keeps the label from the layout.
        if (checkout.getProductCode().startsWith("rental") || checkout.getProductCode().startsWith("sewa")) {
            buttonBuy.setText(R.string.rent_now);
        } else if (checkout.getProductCode().startsWith("donasi")){
            buttonBuy.setText(R.string.donation_now);
        } else {
            if (checkout.getVoucherName().toLowerCase().startsWith("cek")) {
                buttonBuy.setText(R.string.cek_now);
            } else if(checkout.getVoucherName().toLowerCase().startsWith("bayar")) {
                buttonBuy.setText(R.string.bayar_now);
            }
        }

        // add event listener
        buttonBuy.setOnClickListener(this::onBuyClicked);

        super.setContentView(view);
        super.setOnShowListener(dialog -> OrderDialog.setupSheet(view, dialog));
    }

    private void onEmptyCloseClicked(View v) {
        super.dismiss();
    }

    /**
     * PHONE NUMBER & CUSTOMER ID : show an order form with phone number and customer ID if required
     */
    private void showPhoneDialog() {
        // inflate a layout to show a dialog
        View view = View.inflate(getContext(), R.layout.order_phone_number_dialog, null);
        // The edit text's grandparent is its TextInputLayout, which holds the hint, end icon, tint
        // and error text used below.
        TextInputEditText customerId = view.findViewById(R.id.customerId);
        TextInputLayout customerIdLayout = (TextInputLayout) customerId.getParent().getParent();

        // A non-null customer ID label shows the field with that label as hint and gives it first
        // focus; otherwise the field keeps the layout's visibility.
        if (productInfo.getCustomerIdLabel() != null) {
            customerIdLayout.setHint(productInfo.getCustomerIdLabel());
            customerIdLayout.setVisibility(View.VISIBLE);

            if (endIconDrawable != null)
                customerIdLayout.setEndIconDrawable(endIconDrawable);

            customerIdLayout.setEndIconTintList(AppCompatResources.getColorStateList(activity, R.color.colorPrimary));
            customerId.requestFocus();
        }

        TextInputEditText phoneNumber = view.findViewById(R.id.phoneNumber);
        TextInputLayout phoneNumberLayout = (TextInputLayout) phoneNumber.getParent().getParent();

        // When no phone is needed, the customer ID is the last field, so its keyboard action
        // becomes Done instead of moving on.
        if (!productInfo.isPhoneRequired()) {
            phoneNumberLayout.setVisibility(View.GONE);

            if (productInfo.getCustomerIdLabel() != null)
                customerId.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            // The phone field takes focus only if the customer ID field did not take it above.
            if (!customerId.isFocused()) {
                phoneNumber.requestFocus();
            }
        }

        // End icons call back to the host only when a listener exists; each callback receives its
        // input field so the host can fill it.
        if (listener != null) {
            customerIdLayout.setEndIconOnClickListener(v -> onCustomerIdIconClicked(customerId, v));
            phoneNumberLayout.setEndIconOnClickListener(v -> onPhoneIconClicked(phoneNumber, v));
        }

        // get last input phone number
        String lastPhoneNumber = apiSession.getPreferences().getString("last_phone", null);

        // Prefill order: values preset by the caller come first. For the phone, the number last
        // saved in preferences is used only when no preset was given.
        if (presetCustomerId != null) {
            customerId.setText(presetCustomerId);
            customerId.setSelection(presetCustomerId.length());
        }

        // Each prefill also moves the cursor to the end of the text.
        if (presetPhone != null) {
            phoneNumber.setText(presetPhone);
            phoneNumber.setSelection(presetPhone.length());
        } else if (lastPhoneNumber != null) {
            phoneNumber.setText(lastPhoneNumber);
            phoneNumber.setSelection(lastPhoneNumber.length());
        }

        phoneNumber.setOnEditorActionListener(
                (v, actionId, event) -> onPhoneEditorAction(customerId, phoneNumber,
                        customerIdLayout, phoneNumberLayout, v, actionId, event)
        );

        // hide floating action next button while keyboard is open
        FloatingActionButton next = view.findViewById(R.id.next);
        next.setColorFilter(Color.WHITE);

        // Hides the next button while the soft keyboard is open; the keyboard's Done action then
        // submits through onPhoneEditorAction instead.
        KeyboardVisibilityEvent.setEventListener(activity, isKeyboardOpen -> {
            next.setVisibility(isKeyboardOpen ? View.GONE : View.VISIBLE);
        });
        next.setOnClickListener(
                v -> onPhoneNextClicked(customerId, phoneNumber, customerIdLayout, phoneNumberLayout, v)
        );

        // Asks for the keyboard on open and resizes the window so the sheet stays above it. The
        // check skips this when getWindow returns null.
        if (super.getWindow() != null)
            super.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.setContentView(view);
        super.setOnShowListener(dialog -> OrderDialog.setupSheet(view, dialog));
    }

    /**
     * QUANTITY : show quantity item layout
     */
    private void showQuantityDialog() {
        // inflate a layout to show a dialog
        View view = View.inflate(getContext(), R.layout.order_quantity_dialog, null);
        // The field starts filled with the minimum quantity.
        TextInputEditText quantityField = view.findViewById(R.id.quantity);
        quantityField.setText(String.valueOf(checkout.getMinQuantity()));
        // Puts the cursor after the first digit, which is the end of the text when the minimum has
        // one digit.
        quantityField.setSelection(1);

        TextInputLayout quantityLayout = (TextInputLayout) quantityField.getParent().getParent();
        // With a minimum of 1 and a maximum of 10, {MIN} and {MAX} become 1 and 10. The resulting
        // text is shown as the error for empty or out-of-range input.
        String helperText = activity.getString(R.string.quantity_helper)
                .replace("{MIN}", String.valueOf(checkout.getMinQuantity()))
                .replace("{MAX}", String.valueOf(checkout.getMaxQuantity()));

        quantityField.setOnEditorActionListener(
                (v, actionId, event) -> onQuantityEditorAction(quantityField, quantityLayout, helperText,
                        v, actionId, event)
        );

        // hide floating action next button while keyboard is open
        FloatingActionButton next = view.findViewById(R.id.next);
        next.setColorFilter(Color.WHITE);

        KeyboardVisibilityEvent.setEventListener(activity, isKeyboardOpen -> {
            next.setVisibility(isKeyboardOpen ? View.GONE : View.VISIBLE);
        });
        // event listener for floating action next button
        next.setOnClickListener(
                v -> onQuantityNextClicked(quantityField, quantityLayout, helperText, v)
        );

        if (super.getWindow() != null)
            super.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        super.setContentView(view);
        super.setOnShowListener(dialog -> OrderDialog.setupSheet(view, dialog));
    }

    /**
     * Dismisses first and then opens the add form with the add extra; the order flow is not
     * reopened from here.
     */
    private void onEmptyAddAddressClicked(View v) {
        // dismiss current dialog sheet
        dismiss();

        // launch add shipping address form
        activity.startActivity(
                new Intent(activity, ShippingAddressActivity.class)
                        .putExtra("add", true)
        );
    }

    /**
     * SHIPPING : show the saved shipping addresses to choose from
     */
    private void showShippingDialog() {
        // inflate a layout to show a dialog
        View view = View.inflate(getContext(), R.layout.order_shipping_dialog, null);
        // Lists every saved address, newest id first. The cursor is read into ShippingAddress
        // objects and closed before the adapter is set, so the adapter only reads the list.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        final ArrayList<ShippingAddress> addresses = new ArrayList<>();
        final Cursor cursor = database.rawQuery("select * from shipping_address order by id desc", null);
        final int recordSize = cursor.getCount();

        // With no rows the loop below runs zero times, so calling moveToFirst on an empty cursor
        // reads nothing.
        cursor.moveToFirst();

        for (int i = 0; i < recordSize; i++) {
            ShippingAddress shippingAddress = new ShippingAddress();
            shippingAddress.setId(cursor.getInt(cursor.getColumnIndex("id")));
            shippingAddress.setName(cursor.getString(cursor.getColumnIndex("name")));
            shippingAddress.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            shippingAddress.setProvinceId(cursor.getInt(cursor.getColumnIndex("province_id")));
            shippingAddress.setProvince(cursor.getString(cursor.getColumnIndex("province")));
            shippingAddress.setCityId(cursor.getInt(cursor.getColumnIndex("city_id")));
            shippingAddress.setCity(cursor.getString(cursor.getColumnIndex("city")));
            shippingAddress.setPostalCode(cursor.getString(cursor.getColumnIndex("postal_code")));
            shippingAddress.setAddress(cursor.getString(cursor.getColumnIndex("address")));

            addresses.add(shippingAddress);

            cursor.moveToNext();
        }

        cursor.close();

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(
                new RecyclerView.Adapter<ShippingViewHolder>() {
                    // Picking an address stores it and dismisses this sheet. The flow then
                    // continues through requestShippingCosts and the courier picker, which reopens
                    // the dialog with both address and courier.
                    private void selectAddress(ShippingAddress item, View v) {
                        shippingAddress = item;
                        dismiss();

                        requestShippingCosts();
                    }

                    @Override
                    public void onBindViewHolder(ShippingViewHolder holder, int position) {
                        final ShippingAddress item = addresses.get(position);

                        // Only the first row shows its divider.
                        holder.dividerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                        // set name of receiver
                        holder.receiverView.setText(item.getName());
                        // set phone number of receiver
                        holder.phoneView.setText(item.getPhone());

                        // generate full address
                        String address = item.getAddress() + ", " + item.getCity() + ", " + item.getProvince() + " " + item.getPostalCode();

                        // set address to text view
                        holder.addressView.setText(address);

                        holder.itemView.setOnClickListener(
                                v -> selectAddress(item, v)
                        );
                    }

                    @Override
                    public ShippingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.shipping_address_list, parent, false);

                        return new ShippingViewHolder(view);
                    }

                    @Override
                    public int getItemCount() {
                        return addresses.size();
                    }
                }
        );

        view.findViewById(R.id.close).setOnClickListener(this::onCloseClicked);
        // Same as in the empty-address sheet: dismiss and open the add form.
        view.findViewById(R.id.button).setOnClickListener(this::onAddAddressClicked);

        super.setContentView(view);
        super.setOnShowListener(dialog -> OrderDialog.setupSheet(view, dialog));
    }

    private void onDetailsCloseClicked(View v) {
        super.dismiss();
    }

    private void onPaymentSelected(ArrayList<PaymentMethod> payments, TextView selectedView, View view) {
        showPaymentDialog(payments, selectedView);
    }

    /**
     * The buy button always goes to submitOrder, which sends whatever paymentCode the summary or
     * the payment picker left.
     */
    private void onBuyClicked(View v) {
        submitOrder();
    }

    /**
     * Validates the phone step. The phone is saved to last_phone before any check, so even a
     * rejected attempt is prefilled the next time the phone step opens. Checks run customer ID
     * first, then phone, so only one error shows at a time.
     */
    private void onPhoneNextClicked(TextInputEditText customerId, TextInputEditText phoneNumber,
                                    TextInputLayout customerIdLayout, TextInputLayout phoneNumberLayout,
                                    View v) {
        Editable cid = customerId.getText(),
                phone = phoneNumber.getText();

        if (phone != null) {
            apiSession.getPreferences().edit().putString("last_phone", phone.toString())
                    .apply();
        }

        // An empty customer ID counts as missing only when the product has a customer ID label.
        if (productInfo.getCustomerIdLabel() != null && (cid == null || cid.length() == 0)) {
            customerIdLayout.setError(getContext().getString(R.string.error_field_empty).replace("{FIELD}", productInfo.getCustomerIdLabel()));
        } else if (productInfo.isPhoneRequired() && (phone == null || phone.length() == 0)) {
            phoneNumberLayout.setError(getContext().getString(R.string.error_field_empty)
                    .replace("{FIELD}", getContext().getString(R.string.phone_number)));
            phoneNumberLayout.setErrorEnabled(true);
        } else {
            if (productInfo.isPhoneRequired()) {
                // The raw text is stored here; reopenDialog passes it through setPhone, which
                // strips non-digits and rewrites a leading 628.
                this.phone = phone != null ? phone.toString() : "";
            }

            if (cid != null) {
                this.customerId = cid.toString();
            }

            reopenDialog();
        }
    }

    /**
     * Reached only from icons that were wired while listener was non-null.
     */
    private void onCustomerIdIconClicked(TextInputEditText input, View view) {
        listener.onCustomerIdEndIconClick(input);
    }

    private void onPhoneIconClicked(TextInputEditText input, View view) {
        listener.onPhoneNumberEndIconClick(input);
    }

    /**
     * Runs the same validation as onPhoneNextClicked when the keyboard's Done action fires, and
     * ignores other actions. Returning false leaves the event to the default editor handling.
     */
    private boolean onPhoneEditorAction(TextInputEditText customerId, TextInputEditText phoneNumber,
                                     TextInputLayout customerIdLayout, TextInputLayout phoneNumberLayout,
                                     TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Editable cid = customerId.getText(),
                    phone = phoneNumber.getText();

            if (phone != null) {
                apiSession.getPreferences().edit().putString("last_phone", phone.toString())
                        .apply();
            }

            if (productInfo.getCustomerIdLabel() != null && (cid == null || cid.length() == 0)) {
                customerIdLayout.setError(getContext().getString(R.string.error_field_empty).replace("{FIELD}", productInfo.getCustomerIdLabel()));
            } else if (productInfo.isPhoneRequired() && (phone == null || phone.length() == 0)) {
                phoneNumberLayout.setError(getContext().getString(R.string.error_field_empty)
                        .replace("{FIELD}", getContext().getString(R.string.phone_number)));
                phoneNumberLayout.setErrorEnabled(true);
            } else {
                if (productInfo.isPhoneRequired()) {
                    this.phone = phone != null ? phone.toString() : "";
                }

                if (cid != null) {
                    this.customerId = cid.toString();
                }

                reopenDialog();
            }
        }

        return false;
    }

    /**
     * Accepts the value only inside the inclusive range from getMinQuantity to getMaxQuantity.
     * With a range of 1 to 5, entering 3 stores 3 and reopens the flow, while 7 or an empty field
     * shows helperText as the error.
     */
    private boolean onQuantityEditorAction(TextInputEditText quantityField, TextInputLayout quantityLayout,
                                        String helperText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Editable text = quantityField.getText();

            // An empty field never reaches parseInt and gets the same error as an out-of-range
            // value.
            if (text != null && text.length() != 0) {
                int quantity = Integer.parseInt(text.toString());

                if (quantity >= checkout.getMinQuantity() && quantity <= checkout.getMaxQuantity()) {
                    this.quantity = quantity;
                    reopenDialog();
                } else {
                    quantityLayout.setError(helperText);
                    quantityLayout.setErrorEnabled(true);
                }
            } else {
                quantityLayout.setError(helperText);
                quantityLayout.setErrorEnabled(true);
            }
        }

        return false;
    }

    /**
     * Same checks as onQuantityEditorAction, triggered by the floating next button instead of the
     * keyboard.
     */
    private void onQuantityNextClicked(TextInputEditText quantityField, TextInputLayout quantityLayout, String helperText, View v) {
        Editable text = quantityField.getText();

        if (text != null && text.length() != 0) {
            int quantity = Integer.parseInt(text.toString());

            if (quantity >= checkout.getMinQuantity() && quantity <= checkout.getMaxQuantity()) {
                this.quantity = quantity;
                reopenDialog();
            } else {
                quantityLayout.setError(helperText);
                quantityLayout.setErrorEnabled(true);
            }
        } else {
            quantityLayout.setError(helperText);
            quantityLayout.setErrorEnabled(true);
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onAddAddressClicked(View v) {
        // dismiss current dialog sheet
        dismiss();

        // launch add shipping address form
        activity.startActivity(
                new Intent(activity, ShippingAddressActivity.class)
                .putExtra("add", true)
        );
    }

    /**
     * Moves to the next step by replacing this sheet with a new OrderDialog, whose show() picks
     * the next sheet. Only the values set below carry over. The preset phone and customer id,
     * endIconDrawable and paymentCode start unset on the new dialog.
     */
    private void reopenDialog() {
        // Dismisses only if the sheet is showing. This lets the courier picker call it after the
        // order sheet was already dismissed and still open the next step.
        if (super.isShowing()) super.dismiss();

        OrderDialog dialog = new OrderDialog(activity);

        dialog.setQuantity(quantity);
        dialog.setCheckout(checkout);
        dialog.setCustomerId(customerId);
        dialog.setPhone(phone);
        dialog.setProductImage(productImage);
        dialog.setCourier(courier);
        dialog.setShippingAddress(shippingAddress);
        dialog.setListener(listener);
        // show() on the new dialog picks its sheet from the copied values. For example, after a
        // courier is picked, a nonzero shipping type with an address set leads straight to the
        // summary.
        dialog.show();
    }

    private void showCourierDialog(JSONArray itemArray) {
        // The estimation text is a resource template; {EST} is replaced by each result's etd.
        String estimation = getContext().getResources().getString(R.string._estimation_);
        ArrayList<Courier> couriers = new ArrayList<>();

        // The try wraps the whole loop, so a malformed item stops parsing and only the couriers
        // read before it are listed.
        try {
            for (int i = 0; i < itemArray.length(); i++) {
                final JSONObject data = itemArray.getJSONObject(i);

                Courier courier = new Courier();
                courier.setId(data.getString("id"));
                courier.setName(data.getString("name"));
                courier.setCost(data.getInt("cost"));
                courier.setCostText(data.getString("cost_str"));
                courier.setEstimation(estimation.replace("{EST}", data.getString("etd")));
                courier.setPaymentAmount(data.getInt("payment_amount"));
                courier.setPaymentAmountText(data.getString("payment_amount_str"));

                couriers.add(courier);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // inflate a layout to show a dialog
        View view = View.inflate(getContext(), R.layout.order_courier_dialog, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(
                new RecyclerView.Adapter<CourierViewHolder>() {
                    // Dismisses the picker, stores the chosen courier, then reopens the flow
                    // carrying shippingAddress and courier to the summary step.
                    private void selectCourier(ArrayList<Courier> courierList, int position, View v) {
                        // dismiss dialog sheet
                        pickerDialog.dismiss();

                        // set selected courier and reopen dialog
                        courier = courierList.get(position);
                        reopenDialog();
                    }

                    @Override
                    public void onBindViewHolder(CourierViewHolder holder, int position) {
                        holder.dividerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                        holder.nameView.setText(couriers.get(position).getName());
                        holder.estimationView.setText(couriers.get(position).getEstimation());
                        holder.costView.setText(couriers.get(position).getCostText());

                        holder.itemView.setOnClickListener(
                                v -> selectCourier(couriers, position, v)
                        );
                    }

                    @Override
                    public CourierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.order_courier_list, parent, false);

                        return new CourierViewHolder(view);
                    }

                    @Override
                    public int getItemCount() {
                        return couriers.size();
                    }
                }
        );

        // build the dialog
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        // Cancelable, so backing out closes only the picker. The order sheet was already dismissed
        // when the address was picked, so no step follows.
        builder.setCancelable(true)
                .setView(view);
        // pickerDialog is shared with showPaymentDialog, and both selection handlers dismiss
        // through this field.
        pickerDialog = builder.create();
        pickerDialog.show();
    }

    /**
     * Opens over the summary. Choosing a method changes paymentCode and the summary's
     * selected-name text without rebuilding the summary.
     */
    private void showPaymentDialog(final ArrayList<PaymentMethod> payments, final TextView selectedView) {
        // inflate a layout to show a dialog
        View view = View.inflate(getContext(), R.layout.order_payment_dialog, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(
                new RecyclerView.Adapter<PaymentViewHolder>() {
                    // pickerDialog holds whichever picker was built last; here that is the
                    // payment sheet.
                    private void selectPayment(ArrayList<PaymentMethod> paymentMethods, int position, TextView textView, View v) {
                        // dismiss dialog sheet
                        pickerDialog.dismiss();

                        paymentCode = paymentMethods.get(position).getCode();
                        textView.setText(paymentMethods.get(position).getName());
                    }

                    @Override
                    public void onBindViewHolder(PaymentViewHolder holder, int position) {
                        View dividerView = holder.dividerView;

                        if (position == 0)
                            dividerView.setVisibility(View.VISIBLE);
                        else
                            dividerView.setVisibility(View.GONE);

                        holder.nameView.setText(payments.get(position).getName());

                        // Disabled methods are greyed, show the icon, are disabled and get no
                        // click listener, so they cannot be chosen.
                        if (payments.get(position).isDisabled()) {
                            holder.nameView.setTextColor(
                                    holder.nameView.getContext().getResources().getColor(R.color.gray)
                            );
                            holder.iconView.setVisibility(View.VISIBLE);
                            holder.itemView.setEnabled(false);
                        } else {
                            holder.nameView.setTextColor(
                                    holder.nameView.getContext().getResources().getColor(R.color.black)
                            );
                            holder.iconView.setVisibility(View.GONE);
                            holder.itemView.setOnClickListener(
                                    v -> selectPayment(payments, position, selectedView, v)
                            );
                        }
                    }

                    @Override
                    public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.order_payment_list, parent, false);

                        return new PaymentViewHolder(view);
                    }

                    @Override
                    public int getItemCount() {
                        return payments.size();
                    }
                }
        );

        // build the dialog
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setCancelable(true)
                .setView(view);
        pickerDialog = builder.create();
        pickerDialog.show();
    }


    /**
     * SUBMIT ORDER
     */
    private void submitOrder() {
        // Builds the order form from the collected state on top of the base map from
        // apiSession.getDefaultParams.
        final Map<String, String> params = apiSession.getDefaultParams();

        // set params
        params.put("voucher_id", String.valueOf(checkout.getVoucherId()));
        // id_plgn carries the customer ID, or an empty value when none was entered.
        params.put("id_plgn", customerId != null && !customerId.isEmpty() ? customerId : "");
        params.put("phone", phone != null ? phone : "");
        params.put("quantity", quantity == 0 ? "1" : String.valueOf(quantity));

        // set optional params
        if (shippingAddress != null) {
            // For shipped orders the recipient's phone replaces the entered phone under the same
            // key, and the address fields are added.
            params.put("phone", shippingAddress.getPhone());
            params.put("shipping[name]", shippingAddress.getName());
            params.put("shipping[phone]", shippingAddress.getPhone());
            params.put("shipping[province_id]", String.valueOf(shippingAddress.getProvinceId()));
            params.put("shipping[city_id]", String.valueOf(shippingAddress.getCityId()));
            params.put("shipping[postal_code]", shippingAddress.getPostalCode());
            params.put("shipping[address]", shippingAddress.getAddress());
        }

        // The courier id is sent only when a courier was picked, which in this flow happens only
        // for shipped products.
        if (courier != null)
            params.put("shipping[courier_id]", courier.getId());

        // paymentCode is "balance" unless a method was picked in the payment sheet.
        params.put("payment", paymentCode != null ? paymentCode : "");

        // Both branches post the same params. The granted or pre-M path shows the progress dialog
        // first; the other lets postOrder create and show it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            postOrderWithProgress(params);
        else
            postOrder(params);
    }

    /**
     * Posts the order and handles the result. One receiver is registered per dialog and keeps this
     * params map. When the server answers with need_token true, the progress stays up and the
     * receiver waits for a token broadcast, which adds token and posts again. The other outcomes
     * here unregister the receiver and dismiss progress.
     */
    private void postOrder(final Map<String, String> params) {
        // fall back to the user's saved phone number if none was given
        String phone = params.get("phone");
        // Only an empty phone is replaced by the stored user_phone; a missing key is left alone.
        if (phone != null && phone.isEmpty()) {
            params.put("phone", apiSession.getUserPreferences().getString("user_phone", ""));
        }

        // create a progress dialog
        if (progressDialog == null)
            progressDialog = new LoadingDialog.LoadingDialogBuilder(getContext())
                    .setMessage(getContext().getString(R.string.processing))
                    .setCancelable(false)
                    .build();
        if (!progressDialog.isShowing()) progressDialog.show();

        // The null check makes repeat posts after a token, which call postOrder again, reuse the
        // receiver already registered instead of adding another.
        if (tokenReceiver == null) {
            tokenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent i) {
                    // A broadcast carrying a token re-posts with it added, and the map keeps
                    // earlier values. One without a token cancels the wait without showing a
                    // message.
                    if (i.getStringExtra("token") != null) {
                        params.put("token", i.getStringExtra("token"));
                        postOrder(params);
                    } else {
                        // unregister token receiver
                        activity.unregisterReceiver(tokenReceiver);
                        tokenReceiver = null;

                        // dismiss progress dialog
                        progressDialog.dismiss();
                    }
                }
            };

            // create intent filter
            IntentFilter filter = new IntentFilter();
            // Listens for this single action, and the receiver is registered as not exported, so
            // broadcasts sent by other apps are not delivered to it.
            filter.addAction("com.w38s.TOKEN_RECEIVER");

            // register broadcast receiver
            ContextCompat.registerReceiver(activity, tokenReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // post request to api server
        new HttpHelper(activity).request(apiSession.getApiUrl("order"), params,
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onError(String message) {
                        // unregister token receiver
                        activity.unregisterReceiver(tokenReceiver);
                        tokenReceiver = null;

                        // dismiss progress dialog
                        progressDialog.dismiss();

                        showMessage(message);
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // create json object from response
                            JSONObject json = new JSONObject(response);

                            // success reports that the request was handled; status reports whether
                            // the order was actually created.
                            if (json.getBoolean("success")) {
                                if (json.getBoolean("status")) {
                                    // unregister token receiver
                                    activity.unregisterReceiver(tokenReceiver);
                                    tokenReceiver = null;

                                    // dismiss progress dialog
                                    progressDialog.dismiss();

                                    // save phone number to sharedPreferences
                                    apiSession.getPreferences().edit()
                                            .putString("last_phone", OrderDialog.this.phone != null ? OrderDialog.this.phone : "")
                                            .apply();

                                    // results.id is the new transaction's id, passed on to the
                                    // details screen or to the listener.
                                    JSONObject results = json.getJSONObject("results");
                                    final int trxId = results.getInt("id");

                                    // Without a listener, the default is to open the transaction
                                    // details and finish the hosting activity.
                                    if (listener == null) {
                                        // launch transaction details activity
                                        Intent intent = new Intent(getContext(), TransactionDetailsActivity.class);
                                        intent.putExtra("id", trxId);
                                        getContext().startActivity(intent);
                                        activity.finish();
                                    } else listener.onOrderCreated(trxId);
                                } else {
                                    // A failed status with need_token true is not handled here:
                                    // progress and the receiver stay until the token broadcast
                                    // either re-posts or cancels.
                                    if (!json.has("need_token") ||
                                            (json.has("need_token") && !json.getBoolean("need_token"))) {
                                        // unregister token receiver
                                        activity.unregisterReceiver(tokenReceiver);
                                        tokenReceiver = null;

                                        // dismiss progress dialog
                                        progressDialog.dismiss();

                                        showMessage(json.getString("message"));
                                    }
                                }
                            } else {
                                // unregister token receiver
                                activity.unregisterReceiver(tokenReceiver);
                                tokenReceiver = null;

                                // dismiss progress dialog
                                progressDialog.dismiss();

                                showMessage(json.getString("message"));
                            }
                        } catch (JSONException e) {
                            // unregister token receiver
                            activity.unregisterReceiver(tokenReceiver);
                            tokenReceiver = null;

                            // dismiss progress dialog
                            progressDialog.dismiss();

                            showMessage(e.getMessage());
                        }
                    }
                });
    }

    private void setCourier(Courier courier) {
        this.courier = courier;
    }

    /**
     * Errors go to the listener when one is set, otherwise to ErrorDialog on this dialog's
     * context.
     */
    private void showMessage(String message) {
        if (listener == null) {
            ErrorDialog.showError(getContext(), message, false);
        } else {
            listener.onError(message);
        }
    }


    private void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Null becomes empty, so show() can test isEmpty.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId != null ? customerId : "";
    }

    public void setPresetCustomerId(String customerId) {
        this.presetCustomerId = customerId;
    }

    /**
     * Normalises input of three or more characters. For example, "+62 812-3456" keeps the digits
     * "628123456" and becomes "08123456". Shorter non-null input is stored unchanged, and null
     * becomes empty.
     */
    public void setPhone(String phone) {
        if (phone != null && phone.length() >= 3) {
            // remove all chars except number
            phone = phone.replaceAll("[\\D]", "");

            // replace number within 628 (indonesia with country code) to 08 (same format but without country code)
            if (phone.startsWith("628"))
                phone = "08" + phone.substring(3);
        } else if (phone == null) {
            phone = "";
        }

        this.phone = phone;
    }

    public void setPresetPhone(String phone) {
        this.presetPhone = phone;
    }

    /**
     * Must be called before show(): it sets productInfo from the product code, and show() and
     * every step read both.
     */
    public void setCheckout(Checkout checkout) {
        this.checkout = checkout;

        // set product info
        productInfo = apiSession.getCustomerLabels(checkout.getProductCode());
    }

    private void setShippingAddress(ShippingAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public void setProductImage(Drawable drawable) {
        productImage = drawable;
    }

    /**
     * Used only by showPhoneDialog, as the end icon of the customer ID field.
     */
    public void setEndIconDrawable(Drawable drawable) {
        endIconDrawable = drawable;
    }

    /**
     * A listener changes three defaults: errors, the created order and end-icon clicks go to it
     * instead of ErrorDialog, TransactionDetailsActivity and no icon action.
     */
    public void setListener(OrderListener l) {
        listener = l;
    }

    @Override
    public void show() {
        // First, a shipped product with no saved address gets the empty-address sheet. Otherwise
        // the condition reads (min <= quantity <= max) or max <= 1. With a range of 1 to 10 and
        // quantity 0 from the constructor it fails and the quantity sheet opens, while a maximum
        // of 1 skips that step.
        if (checkout.getShippingType() != 0 && DatabaseUtils.queryNumEntries(database, "shipping_address") == 0) {
            showEmptyShippingDialog();
        } else if (checkout.getMinQuantity() <= quantity && quantity <= checkout.getMaxQuantity() || checkout.getMaxQuantity() <= 1) {
            // When the phone or customer ID is still missing, shipping type 0 asks for them.
            // Shipped products go to the address list or the summary and never show the phone
            // sheet.
            if ((phone.isEmpty() && productInfo.isPhoneRequired()) || (productInfo.getCustomerIdLabel() != null && customerId.isEmpty())) {
                if (checkout.getShippingType() == 0) {
                    showPhoneDialog();
                } else if (shippingAddress == null) {
                    showShippingDialog();
                } else {
                    showOrderDetailsDialog();
                }
            } else if (checkout.getShippingType() != 0 && shippingAddress == null) {
                showShippingDialog();
            } else {
                showOrderDetailsDialog();
            }
        } else {
            showQuantityDialog();
        }

        // super.show displays whichever content view the chosen step set above.
        super.show();
    }

    /**
     * Callbacks for hosts that embed the flow. The end-icon methods receive the input field to
     * fill, and onOrderCreated receives the new transaction id.
     */
    public interface OrderListener {
        void onPhoneNumberEndIconClick(TextInputEditText phoneNumber);
        void onCustomerIdEndIconClick(TextInputEditText customerId);
        void onError(String error);
        void onOrderCreated(int trxId);
    }

    /**
     * The row holders look up their views once per inflated row, so onBindViewHolder only fills
     * them.
     */
    static class CourierViewHolder extends RecyclerView.ViewHolder {
        private final View dividerView;
        private final TextView nameView, estimationView, costView;

        CourierViewHolder(View view) {
            super(view);

            dividerView = view.findViewById(R.id.divider);
            nameView = view.findViewById(R.id.name);
            estimationView = view.findViewById(R.id.estimation);
            costView = view.findViewById(R.id.cost);
        }
    }

    static class PaymentViewHolder extends RecyclerView.ViewHolder {
        private final View dividerView;
        private final TextView nameView;
        private final ImageView iconView;

        PaymentViewHolder(View view) {
            super(view);

            dividerView = view.findViewById(R.id.divider);
            nameView = view.findViewById(R.id.name);
            iconView = view.findViewById(R.id.icon);
        }
    }

    static class ShippingViewHolder extends RecyclerView.ViewHolder {
        private final View dividerView;
        private final TextView receiverView, phoneView, addressView;

        ShippingViewHolder(View view) {
            super(view);

            dividerView = view.findViewById(R.id.divider);
            receiverView = view.findViewById(R.id.shippingReceiver);
            phoneView = view.findViewById(R.id.shippingPhone);
            addressView = view.findViewById(R.id.shippingAddress);
        }
    }

    /**
     * A separate sheet for picking one item from a server response. buildAndShow reads the items,
     * title, message and button labels, and setupSheet wires the buttons with the response's url.
     * submitChoice posts the pick and polls until the server returns a transaction, a redirect or
     * a message.
     */
    public static class ChoiceDialog {
        private final Activity activity;
        private final int transactionId;
        /**
         * The JSON that drives the sheet: items, title, optional message, button labels and the
         * submit url.
         */
        private final JSONObject response;
        /**
         * Set by buildAndShow; the button handlers and submitChoice use it, so buildAndShow must
         * run first.
         */
        private BottomSheetDialog sheet;
        /**
         * Non-null while a submission is in progress or polling. hideProgress sets it to null,
         * which also stops the polling.
         */
        private LoadingDialog progressDialog;

        public ChoiceDialog(Activity context, int transactionId, JSONObject response) {
            activity = context;
            this.transactionId = transactionId;
            this.response = response;
        }

        /**
         * Falls back to a built-in label when button.show_list is missing.
         */
        public String getButtonLabel() {
            try {
                return this.response.getJSONObject("button").getString("show_list");
            } catch (JSONException e) {
                return "TAMPILKAN DAFTAR";
            }
        }

        /**
         * Reports whether a submission is active, not whether the dialog is visible. It stays true
         * after the server answers, until hideProgress runs.
         */
        public boolean isProgressShowing() {
            return this.progressDialog != null;
        }

        private void onCancelClicked(View v) {
            sheet.dismiss();
        }

        /**
         * Submits only when an item is selected; otherwise it shows an error toast and leaves the
         * sheet open.
         */
        private void onChoiceSubmitClicked(ChoiceAdapter adapter, final String url, View v) {
            ChoiceAdapter.ChoiceItem item = adapter.getSelectedItem();

            if (item == null) {
                AppToast.makeToast(activity, "Silakan pilih item terlebih dahulu!", Toast.LENGTH_SHORT, AppToast.typeError)
                        .show();
            } else submitChoice(url, item);
        }

        /**
         * Runs on show: sizes the sheet to its content and wires both buttons. If the response has
         * no url, the submit button gets no listener and does nothing.
         */
        private void setupSheet(View view, MaterialButton cancelButton, MaterialButton submitButton, ChoiceAdapter adapter, DialogInterface dialog) {
            final FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setPeekHeight(view.getHeight());
            }

            cancelButton.setOnClickListener(this::onCancelClicked);

            try {
                final String url = response.getString("url");

                submitButton.setOnClickListener(v -> onChoiceSubmitClicked(adapter, url, v));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts transaction_id and the chosen item's id to url and reacts to the reply. The
         * progress dialog is reused across polls.
         */
        private void submitChoice(final String url, final ChoiceAdapter.ChoiceItem choiceItem) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog.LoadingDialogBuilder(activity)
                        .setMessage(activity.getString(R.string.processing))
                        .setCancelable(false)
                        .build();
            }
            if (!progressDialog.isShowing()) progressDialog.show();

            final AppSession session = AppSession.getInstance(activity);
            Map<String, String> params = session.getDefaultParams();
            params.put("transaction_id", String.valueOf(transactionId));
            params.put("id", choiceItem.getId());

            new HttpHelper(activity).request(url, params,
                    new HttpHelper.ResponseCallback() {
                        @Override
                        public void onError(String message) {
                            // hideProgress may have cleared progressDialog while this request ran.
                            if (progressDialog != null) progressDialog.dismiss();
                            AppToast.makeToast(activity, message, Toast.LENGTH_SHORT, AppToast.typeError)
                                    .show();
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject json = new JSONObject(response);

                                if (json.getBoolean("success")) {
                                    // Each key is optional; the defaults are an empty redirect, no
                                    // message array and a transaction id of 0.
                                    String redirectUrl = json.has("redirect_url") ? json.getString("redirect_url") : "";
                                    JSONArray messageArray = json.has("message") ? json.getJSONArray("message") : null;
                                    int transactionId = json.has("transaction_id") ? json.getInt("transaction_id") : 0;

                                    // If hideProgress cleared the dialog meanwhile, handling stops
                                    // here, which also ends polling.
                                    if (progressDialog == null) return;

                                    // Outcomes in order: a transaction id opens its details, then
                                    // a redirect url is opened. Otherwise, with no message, the
                                    // same choice is posted again after 5000 ms on the main
                                    // thread; if there is a message, its first entry is toasted
                                    // with the second entry as the toast type.
                                    if (transactionId != 0) {
                                        progressDialog.dismiss();
                                        sheet.dismiss();

                                        // init intent
                                        Intent intent = new Intent(activity, TransactionDetailsActivity.class);
                                        intent.putExtra("id", transactionId);

                                        // start activity
                                        activity.startActivity(intent);
                                    } else if (!redirectUrl.isEmpty()) {
                                        progressDialog.dismiss();
                                        sheet.dismiss();

                                        session.openUrl(redirectUrl);
                                    } else if (messageArray == null) {
                                        // poll again after a delay
                                        (new Handler(Looper.getMainLooper())).postDelayed(
                                                () -> activity.runOnUiThread(
                                                        () -> submitChoice(url, choiceItem)
                                                ),
                                                5000
                                        );
                                    } else {
                                        progressDialog.dismiss();
                                        sheet.dismiss();

                                        AppToast.makeToast(activity, messageArray.getString(0), Toast.LENGTH_SHORT,
                                                messageArray.getInt(1)).show();
                                    }
                                } else {
                                    // Server failures and parse errors dismiss progress but keep
                                    // the sheet open, so another item can be submitted.
                                    if (progressDialog != null) progressDialog.dismiss();

                                    AppToast.makeToast(activity, json.getString("message"), Toast.LENGTH_SHORT,
                                            AppToast.typeError).show();
                                }
                            } catch (JSONException e) {
                                if (progressDialog != null) progressDialog.dismiss();

                                AppToast.makeToast(activity, e.getMessage(), Toast.LENGTH_SHORT, AppToast.typeError)
                                        .show();
                            }
                        }
                    }
            );
        }

        /**
         * Create a transaction choice dialog
         * @return this dialog
         */
        public ChoiceDialog buildAndShow() throws JSONException {
            // inflate a layout to show a dialog
            View view = View.inflate(activity, R.layout.product_choices_dialog, null);

            // Any missing key among items, title or the button labels throws JSONException out of
            // this method before the sheet is created.
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            ChoiceAdapter adapter = new ChoiceAdapter();

            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // Set before any item is added, so every bound row gets a click listener that toggles
            // its selection.
            adapter.setOnItemClickListener(adapter::selectItem);

            JSONArray items = response.getJSONArray("items");

            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                ChoiceAdapter.ChoiceItem choiceItem = new ChoiceAdapter.ChoiceItem();
                choiceItem.setId(item.getString("id"));
                choiceItem.setName(item.getString("name"));
                choiceItem.setDescription(item.getString("description"));
                choiceItem.setPrice(item.getString("price"));

                adapter.addItem(choiceItem);
            }

            // set dialog title
            ((TextView) view.findViewById(R.id.title)).setText(response.getString("title"));

            // show the message below the title if not empty
            if (response.has("message") && !response.getString("message").isEmpty()) {
                // get message view
                TextView messageView = view.findViewById(R.id.message);

                messageView.setText(response.getString("message"));

                messageView.setVisibility(View.VISIBLE);
            }

            // set button labels
            MaterialButton cancelButton = view.findViewById(R.id.sButton2);
            cancelButton.setText(response.getJSONObject("button").getString("order_negative"));

            MaterialButton submitButton = view.findViewById(R.id.sButton1);
            submitButton.setText(response.getJSONObject("button").getString("order_positive"));

            // A new sheet is created on each call, and sheet points at the latest one.
            sheet = new BottomSheetDialog(activity);

            sheet.setContentView(view);
            sheet.setOnShowListener((dialog) -> setupSheet(view, cancelButton, submitButton, adapter, dialog));
            sheet.show();

            return this;
        }

        /**
         * Dismisses and forgets the progress dialog; responses that arrive afterwards return early
         * and polling stops.
         */
        public void hideProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        /**
         * Holds the items and their selected flags; selectItem keeps at most one selected.
         */
        static class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceViewHolder> {
            ArrayList<ChoiceItem> items = new ArrayList<>();
            ItemClickListener listener;

            private void onItemClicked(int position, View v) {
                listener.onItemSelected(position);
            }

            public void addItem(ChoiceItem item) {
                this.items.add(item);
                notifyItemInserted(this.items.size());
            }

            /**
             * Returns the first selected item, or null when none is selected.
             */
            public ChoiceItem getSelectedItem() {
                ChoiceAdapter.ChoiceItem item = null;

                for (int i = 0; i < this.items.size(); i++) {
                    ChoiceAdapter.ChoiceItem choiceItem = this.items.get(i);

                    if (choiceItem.isSelected()) {
                        item = choiceItem;
                        break;
                    }
                }

                return item;
            }

            @Override
            public void onBindViewHolder(ChoiceViewHolder holder, int position) {
                final ChoiceItem item = items.get(position);

                // set name label
                holder.nameView.setText(item.getName());

                // set price label
                holder.priceView.setText(item.getPrice());

                MaterialCardView cardView = (MaterialCardView) holder.itemView;
                int strokeColor;
                // Selected rows get the highlight colours and, when a description exists, its HTML
                // rendered into the body. Unselected rows clear the description and collapse the
                // body.
                if (item.isSelected()) {
                    strokeColor = Color.parseColor("#2196f3");
                    cardView.setStrokeColor(strokeColor);
                    cardView.setCardBackgroundColor(Color.parseColor("#c5e5ff"));

                    if (item.getDescription() != null && !item.getDescription().isEmpty()) {
                        holder.descriptionView.setText(
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                                        Html.fromHtml(item.getDescription(), Html.FROM_HTML_MODE_LEGACY) :
                                        Html.fromHtml(item.getDescription())
                        );

                        // make body visible
                        holder.bodyLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.descriptionView.setText("");

                        // hide body (divider and description)
                        holder.bodyLayout.setVisibility(View.GONE);
                    }
                } else {
                    strokeColor = holder.itemView.getContext().getResources().getColor(R.color.gray);
                    cardView.setStrokeColor(strokeColor);
                    cardView.setCardBackgroundColor(Color.WHITE);

                    // clear description
                    holder.descriptionView.setText("");

                    // hide body (divider and description)
                    holder.bodyLayout.setVisibility(View.GONE);
                }

                // The icon tint and divider reuse the stroke colour, so they follow the selection
                // state.
                holder.iconView.setImageTintList(ColorStateList.valueOf(strokeColor));
                holder.dividerView.setBackgroundColor(strokeColor);

                // Rows bound while no listener is set get no click handler.
                if (listener != null) {
                    holder.itemView.setOnClickListener(
                            v -> onItemClicked(position, v)
                    );
                }
            }

            @Override
            public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.product_choices_list_item, parent, false);

                return new ChoiceViewHolder(view);
            }

            @Override
            public int getItemCount() {
                return this.items.size();
            }

            public void setOnItemClickListener(ItemClickListener listener) {
                this.listener = listener;
            }

            /**
             * Toggles the selection. Every selected item is cleared and its index kept in old,
             * then the tapped item is selected unless it is the one just cleared. For example,
             * with item 2 selected, tapping 4 moves the selection, and tapping 2 clears it.
             */
            public void selectItem(int position) {
                // MAX_VALUE stands for no previous selection, since it never equals a valid
                // position.
                int old = Integer.MAX_VALUE;

                for (int i = 0; i < this.items.size(); i++) {
                    ChoiceItem item = this.items.get(i);

                    if (item.isSelected()) {
                        item.setSelected(false);
                        this.items.set(i, item);
                        notifyItemChanged(i);
                        old = i;
                    }
                }

                if (old != position) {
                    ChoiceItem item = this.items.get(position);
                    item.setSelected(true);
                    this.items.set(position, item);
                    notifyItemChanged(position);
                }
            }

            static class ChoiceViewHolder extends RecyclerView.ViewHolder {
                private final TextView nameView,
                        priceView,
                        descriptionView;
                private final ImageView iconView;
                private final LinearLayout bodyLayout;
                private final View dividerView;

                ChoiceViewHolder(View view) {
                    super(view);

                    nameView = view.findViewById(R.id.name);
                    priceView = view.findViewById(R.id.price);
                    iconView = view.findViewById(R.id.icon);
                    bodyLayout = view.findViewById(R.id.body);
                    dividerView = view.findViewById(R.id.divider);
                    descriptionView = view.findViewById(R.id.description);
                }
            }

            /**
             * Plain holder for one choice read from the response; selected changes only through
             * the adapter's selectItem.
             */
            static class ChoiceItem {
                private String id, name, description, price;
                private boolean selected;

                public ChoiceItem() { }

                public String getDescription() {
                    return description;
                }

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getPrice() {
                    return price;
                }

                public boolean isSelected() {
                    return selected;
                }

                public void setDescription(String description) {
                    this.description = description;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setPrice(String price) {
                    this.price = price;
                }

                public void setSelected(boolean selected) {
                    this.selected = selected;
                }
            }

            /**
             * Receives the adapter position of the tapped row.
             */
            interface ItemClickListener {
                void onItemSelected(int position);
            }
        }
    }
}
