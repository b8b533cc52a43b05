/*
 * Base for screens with a phone field that can be filled from the contacts. setTargetInput names
 * the field, and requestContactPermission asks for READ_CONTACTS only when it is missing, then
 * starts the system contact picker. onContactPicked copies the chosen contact's first phone number
 * into that field. Menu items set up through setupMenuItem are routed to menuClickListener, which
 * subclasses override.
 */
package com.w38s;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

// a screen that can fill a field with a phone number picked from the contacts
public class ContactPickerActivity extends BaseActivity {
    private TextInputEditText targetInput;

    /**
     * Both launchers are registered as field initializers, during construction, because the
     * Activity Result API requires registration before the activity is started.
     */
    private final ActivityResultLauncher<Void> contactPicker =
            registerForActivityResult(new ActivityResultContracts.PickContact(), this::onContactPicked);
    private final ActivityResultLauncher<String> permissionRequest =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
                // A refused permission does nothing: no message is shown and no picker opens.
                if (granted) contactPicker.launch(null);
            });

    // a bottom navigation item goes to menuClickListener
    public void setupMenuItem(MenuItem item) {
        item.setOnMenuItemClickListener(menuItem -> {
            menuClickListener(menuItem);
            return true;
        });
    }

    /**
     * Empty here; subclasses override it to handle the items wired by setupMenuItem.
     */
    public void menuClickListener(MenuItem item) {
    }

    public void setTargetInput(TextInputEditText input) {
        targetInput = input;
    }

    public void requestContactPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            contactPicker.launch(null);
        } else {
            permissionRequest.launch(Manifest.permission.READ_CONTACTS);
        }
    }

    private void onContactPicked(Uri contact) {
        // Returns quietly when the picker was cancelled (null uri) or no target field was set.
        if (contact == null || targetInput == null) return;
        // The uri's last path segment is used as the contact id and matched against CONTACT_ID on
        // the phone rows.
        String id = contact.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null)) {
            // Only the first matching number is used; a contact without numbers leaves the field
            // unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                // digits only, the country code 62 written as a leading 0, as OrderDialog keeps numbers
                String phone = cursor.getString(0).replaceAll("\\D", "");
                // Example: +62 812-345 is reduced to 62812345 and then becomes 0812345.
                if (phone.startsWith("628")) phone = "08" + phone.substring(3);
                targetInput.setText(phone);
            }
        }
    }
}
