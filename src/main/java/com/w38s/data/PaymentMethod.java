/*
 * Parsed leniently with opt calls, so a missing "id" or "name" gives an empty string and a missing
 * flag gives false. AppSession rebuilds the list from its stored JSON on every read.
 */
package com.w38s.data;

import org.json.JSONObject;

// a way to pay, as the server lists it
public class PaymentMethod {
    private String code;
    private String name;
    private boolean disabled;
    private boolean confirmEnabled;

    public static PaymentMethod fromJson(JSONObject json) {
        PaymentMethod method = new PaymentMethod();
        method.code = json.optString("id");
        method.name = json.optString("name");
        method.disabled = json.optBoolean("disabled");
        // The server's "confirm" flag is what this getter reports.
        method.confirmEnabled = json.optBoolean("confirm");
        return method;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isDisabled() {
        return disabled;
    }

    // the user may confirm a payment by this method in the app
    public boolean isConfirmEnabled() {
        return confirmEnabled;
    }
}
