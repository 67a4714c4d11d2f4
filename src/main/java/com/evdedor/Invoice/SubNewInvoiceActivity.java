/*
 * Runs one small editor screen for a single field of a new sales or purchase document, chosen by
 * the "NAME" extra. The field can be a customer or vendor picked from a searchable list, a billing
 * or shipping address, a discount as percentage or amount, or a credit note number. onCreate reads
 * the extras and sets pageType, init binds the views and branches on pageType, and
 * fillFromArguments then copies the incoming values into the fields, so these three must run in
 * that order. The Done menu reads the fields back and returns them to the caller with setResult
 * before finishing. A device contact can also be imported: the picker's result runs four loaders
 * that write name, phones, email and address into static AppConstants fields, and then the contact
 * screen opens; the discount mode is likewise kept across openings in
 * AppConstants.discountSwitchType.
 */
package com.evdedor.Invoice;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.evdedor.Customers.ContactActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.evdedor.StatusBarActivity;
import com.evdedor.timetracker.R;

import app.adapter.CustomerSearchAdapter;

import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import app.detail.TaxItem;
import app.detail.TaxLoader;

import app.document.EmptyStateListener;

import dashboard.ActivityResultCallback;
import dashboard.ActivityResultHelper;

import constants.AppConstants;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity is its own click, switch and empty-state listener, so onClick and onCheckedChanged
 * dispatch on the view id of whatever widget fired.
 */
public class SubNewInvoiceActivity extends StatusBarActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, EmptyStateListener {
    String logTag = "SubNewInvoiceActivity";
    public String amountPaid = "0";
    public String amountDue = "0";
    public String balance = "0";
    LinearLayout mainLinearLayout;
    CardView mainCardView;
    FrameLayout overlayFrame, frameLayout;
    FloatingActionButton importContactsButton, newVendorButton;
    /**
     * county is the country field, bound to counrty_editText in init.
     */
    EditText firstEditText, cityEditText, stateEditText, county, zipEditText;
    TextView countTextView;
    ListView itemListView;
    LinearLayout totalRowLayout;
    /**
     * The launching intent's extras, read in onCreate; almost every branch on the page type,
     * address values and discount total comes from here.
     */
    Bundle arguments = null;
    LinearLayout bottomLinearLayout;
    ScrollView scrollView;
    RelativeLayout listContainer;
    /**
     * The billing and shipping fields are seeded from extras in onCreate, written into the edit
     * texts by fillFromArguments, and read back from the edit texts when Done is pressed.
     * customerName, contactPk and currencyCode are filled on a list item click and returned from
     * there.
     */
    public String billingValue = "", shippingValue = "", contactPk = "", billingStreet2 = "", billingCity = "",
            billingState = "", billingZip = "", billingCounrty = "", shippingStreet2 = "", shippingCity = "",
            shippingState = "", shippingZip = "", shippingCounrty = "", customerName = "", creditNoteValue = "",
            currencyCode = "", discountAmount = "0";
    /**
     * Hold the billing address, passed in with the T-prefixed extras on the shipping page, and
     * copied into the shipping form when the "Same as Billing" text is tapped.
     */
    public String sameAsValue = "", sameAsStreet2 = "", sameAsCity = "", sameAsState = "", sameAsZip = "", sameAsCounrty = "";
    public SearchView searchView;

    /**
     * Each contact loader resets contactId to null and derives it again from contactUri, so no
     * loader depends on what an earlier one left here.
     */
    public String contactId;
    public Uri contactUri;
    /**
     * Read from the "isPer" extra in onCreate, true when the extra is absent.
     */
    boolean isPercentage = true;
    EditText discountEditText;
    Locale locale;
    AppUtils alertHelper;
    TextView setDateTextView, dateTitleTextView, sameAsTextView;
    String invoiceType = "", customerNotes="";
    String activityMenu = "";
    /**
     * discountType is "P" for percentage and "A" for amount; it follows the discount switch and is
     * returned as temp_disSwitch. pageType holds the "NAME" extra and selects which editor this
     * screen is.
     */
    String discountType = "P", pageType, projectRowId;
    /**
     * Anchor for the add popup; it is assigned only in the action_add menu case, right before
     * showAddMenu.
     */
    View anchorView;
    SwitchCompat switchCompat;
    EditText street2EditText;

    /**
     * Loads the company detail list in init, using the taxIndex preference with "1" as the
     * default.
     */
    CompanyDetailLoader taxDataLoader;

    FloatingActionsMenu multipleActions;

    androidx.appcompat.app.ActionBar actionBar;
    Activity activity;
    Context context;

    /**
     * itemList is replaced on every loadItems call and indexed directly by the list's click
     * position; itemAdapter wraps it and does the search filtering.
     */
    ArrayList<PeopleDetail> itemList;
    CustomerSearchAdapter itemAdapter;
    PeopleDetailStore invoiceLoader;

    /**
     * Filled from the default currency string split on commas: index 0 is the currency code, 1 the
     * country and 2 the language, which together build locale.
     */
    String[] localeData = new String[0];
    String country = "", language = "", currencycode = "";

    private SharedPreferences prefs;
    Switch updateContactSwitch;
    RelativeLayout updateContactLayout;
    TextView updateContactTextView;
    /**
     * A string flag, "1" when the update-contact switch is on and "0" otherwise; it is returned to
     * the caller as updateCustomerSwitch from the address pages.
     */
    public String updateContactFlag;
    /**
     * Matched in onRequestPermissionsResult to tell the contacts permission reply apart from any
     * other request.
     */
    private final int permissionRequestCode = 123; //READ_CONTACTS permission request code
    /**
     * Created in onCreate before any picker launch; every launch uses request code 1 and routes
     * its result to onContactPicked.
     */
    ActivityResultHelper activityResultHelper;

    TextView emptyTextView;

    /**
     * Starting the flag at "0" keeps it non-null on pages that never read it from the extras.
     */
    public SubNewInvoiceActivity() {
        updateContactFlag = "0";
    }

    /**
     * Request code 1 is the only one launched for the picker. Each
     * loader queries the contact id again and writes what it finds into static AppConstants
     * fields. The contact screen is then opened with an empty peoplePk, as a customer unless this
     * document is a purchase order or an expense.
     */
    private void onContactPicked(int requestCode, int resultCode, Intent data) {

        // A cancelled pick or a null result is ignored, so the AppConstants contact fields keep
        // whatever they held before.
        if (resultCode == Activity.RESULT_OK && data != null) {

            if (requestCode == 1) {

                // The loaders run in order name, phones, email, address. Each queries contactUri
                // again for the id, and each writes only static AppConstants fields; none of these
                // values goes into an intent extra.
                contactUri = data.getData();

                loadContactName();
                retrieveContactNumber2();
                loadContactEmail();
                loadContactAddress();

                // The flag is set before the contact screen opens, so it is already true when that
                // screen starts.
                AppConstants.isContactImported = true;
                if (!invoiceType.equals(getResources().getString(R.string.po))
                        && !invoiceType.equals(getResources().getString(R.string.expenses))) {
                    openContactList(true);
                } else {
                    openContactList(false);
                }
            }
        }
    }

    /**
     * checkSelfPermission and requestPermissions on the activity need API 23, so every caller in
     * this class checks SDK_INT below 23 and launches the picker directly instead.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void pickContact() {
        try {
            // Without READ_CONTACTS the permission is requested and the picker opens later from
            // onRequestPermissionsResult; with it already granted, the picker opens here at once.
            if (activity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode);
            } else {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                activityResultHelper.launch(1, contactPickerIntent, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        onContactPicked(1, resultCode, data);
                    }
                });
            }
        } catch (Exception e) {
            // Any failure is only printed, so no picker opens and the user sees nothing.
            e.printStackTrace();
        }
    }

    /**
     * Reads the picked contact's structured name and stores prefix, given and family name in
     * AppConstants, with null parts turned into "".
     */
    private void loadContactName() {
        String firstName = "";
        String lastName = "";
        String prefix = "";

        contactId = null;

        if (contactUri != null) {

            // Get the contact ID from the Uri
            Cursor contactIdCursor = activity.getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);

            // If the uri yields no row, contactId stays null and is still passed as a selection
            // argument below.
            if (contactIdCursor != null && contactIdCursor.moveToFirst()) {
                contactId = contactIdCursor.getString(contactIdCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                contactIdCursor.close();
            }

            // Now query the data table to get the structured name
            String selection = ContactsContract.Data.MIMETYPE + " = ? AND "
                    + ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?";

            String[] selectionArgs = {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactId};

            Cursor contactCursor = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

            // Every matching row overwrites the three fields. Rows come sorted by given name, so
            // with several name rows the last one in that order wins; with none, the fields keep
            // their earlier values.
            while (contactCursor.moveToNext()) {
                firstName = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                lastName = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                prefix = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX));

                if (firstName == null) {
                    firstName = "";
                }
                if (lastName == null) {
                    lastName = "";
                }
                if (prefix == null) {
                    prefix = "";
                }

                AppConstants.contactNamePrefix = prefix;
                AppConstants.contactFirstName = firstName;
                AppConstants.contactLastName = lastName;
            }

            contactCursor.close();

        }
        Log.d(logTag,"Contact Name: "+prefix);
    }

    /**
     * Finds the contact id and hands it to loadContactPhones. Any exception is caught and logged
     * here, so a failure while reading phones does not stop the email and address loaders that run
     * after it.
     */
    private void retrieveContactNumber2() {
        try {
            contactId = null;

            if (contactUri != null) {
                Cursor cursor = activity.getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);

                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                    contactId = cursor.getString(columnIndex);
                }
                cursor.close();

                Log.e(logTag, "Contact ID: " + contactId);
                loadContactPhones(contactId);
            }
        } catch (Exception e) {
            Log.e(logTag, "retrieveContactNumber()----->" + e.toString());
        }
    }

    /**
     * Reads the postal address rows of the picked contact into street, city, region, postcode and
     * country fields of AppConstants.
     */
    private void loadContactAddress() {
        String street = "";
        String city = "";
        String state = "";
        String postalCode = "";
        String country = "";

        contactId = null;

        if (contactUri != null) {
            Cursor cursor = activity.getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID},
                    null, null, null);

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
                contactId = cursor.getString(columnIndex);
            }

            cursor.close();
            Uri addressUri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;

            // The id is concatenated straight into the selection, and all rows of the
            // StructuredPostal kind for that contact are returned.
            Cursor addressCur = activity.getContentResolver().query(addressUri, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + "=" + contactId.toString(), null, null);

            // Each address row overwrites all five AppConstants fields, so the last address
            // returned is the one kept; null parts become "" so later readers see no nulls.
            while (addressCur.moveToNext()) {

                street = addressCur.getString(addressCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                city = addressCur.getString(addressCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                country = addressCur.getString(addressCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                state = addressCur.getString(addressCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                postalCode = addressCur.getString(addressCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));

                if (street == null) {
                    street = "";
                }
                if (city == null) {
                    city = "";
                }
                if (country == null) {
                    country = "";
                }
                if (state == null) {
                    state = "";
                }
                if (postalCode == null) {
                    postalCode = "";
                }

                AppConstants.contactStreet = street;
                AppConstants.contactCity = city;
                AppConstants.contactState = state;
                AppConstants.contactZip = postalCode;
                AppConstants.contactCountry = country;
            }
            addressCur.close();
        }

    }

    /**
     * Reads the contact's email rows and keeps the last one in AppConstants.contactEmail, with a
     * null value stored as "".
     */
    private void loadContactEmail() {

        String email = "";
        contactId = null;

        if (contactUri != null) {

            // Get the contact ID from the Uri
            Cursor contactIdCursor = getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);

            if (contactIdCursor != null && contactIdCursor.moveToFirst()) {
                contactId = contactIdCursor.getString(contactIdCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                contactIdCursor.close();
            }

            Cursor emailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactId}, null);

            // The do-while handles the first row, already moved to, before stepping; without rows
            // the stored email is left as it was.
            if (emailCursor != null && emailCursor.moveToFirst()) {
                do {
                    email = emailCursor.getString(emailCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
                    if(email==null){
                        email="";
                    }
                    AppConstants.contactEmail = email;
                } while (emailCursor.moveToNext());
            }
            if (emailCursor != null) {
                emailCursor.close();
            }

        }

    }

    /**
     * Binds every view, loads the tax and company lists, wires the floating action menu and sets
     * hints and visibility by pageType. It needs pageType and arguments already set, as onCreate
     * does. Everything runs inside one try, so an exception part way leaves later views unbound
     * and is only printed.
     */
    private void init() {
        try {
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            activity = this;
            context = this;
            // "MI_Pref" supplies the localized label for each key, with the English text as the
            // default, plus the theme colour and tax index.
            prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);

            itemList = new ArrayList<PeopleDetail>();
            invoiceLoader = new PeopleDetailStore();

            mainLinearLayout = (LinearLayout) findViewById(R.id.sub_new_invoice_mainlinear);

            overlayFrame = (FrameLayout) findViewById(R.id.frame_layout);
            // overlayFrame and frameLayout are bound to the same frame_layout view; its background
            // starts fully transparent and is dimmed only while the action menu is open.
            overlayFrame.getBackground().setAlpha(0);

            frameLayout = (FrameLayout) findViewById(R.id.frame_layout);

            multipleActions = (FloatingActionsMenu) findViewById(R.id.multiple_actions);

            contactRecords = new ArrayList<TaxItem>();
            contactLoader = new TaxLoader();
            // Loads all tax items through TaxLoader with the "ALL" filter.
            contactRecords = contactLoader.loadTaxItems(SubNewInvoiceActivity.this, "ALL", "", "");

            taxList = new ArrayList<CompanyInfo>();
            taxDataLoader = new CompanyDetailLoader();
            // Loads the company detail selected by the stored taxIndex, "1" by default, in "ONE"
            // mode.
            taxList = taxDataLoader.loadCompanyDetail(SubNewInvoiceActivity.this, prefs.getString(AppConstants.taxIndex, "1"), "ONE");

            ((ImageView) multipleActions.findViewById(R.id.fab_expand_menu_button)).setImageResource(R.mipmap.icn_plus_activity);

            // Listeners

            multipleActions.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

                @Override
                public void onMenuCollapsed() {

                    overlayFrame.getBackground().setAlpha(0);
                    overlayFrame.setOnTouchListener(null);
                }

                @Override
                public void onMenuExpanded() {

                    // If canAddRecord refuses another contact, the menu collapses at once without
                    // animation and the data-limit alert is shown instead of the dim overlay.
                    if (!AppUtils.canAddRecord(activity, 0, 0, "contact")) {

                        multipleActions.collapseImmediately();
                        showDataLimitAlert();

                    } else {
                        // 240 out of 255 dims the screen almost fully. The touch listener
                        // collapses the menu and returns true, so taps on the overlay never reach
                        // the list below it.
                        overlayFrame.getBackground().setAlpha(240);
                        overlayFrame.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                multipleActions.collapse();
                                return true;
                            }
                        });
                    }
                }
            });

            importContactsButton = (FloatingActionButton) findViewById(R.id.action_import_contacts);
            newVendorButton = (FloatingActionButton) findViewById(R.id.action_new_vendor);

            importContactsButton.setTitle(prefs.getString("ImportFromContactsKey", "Import From Contacts"));
            newVendorButton.setTitle(prefs.getString("NewVendorKey", "New Vendor"));

            // Both buttons are handled by this activity's onClick, which tells them apart by view
            // id.
            importContactsButton.setOnClickListener(this);
            newVendorButton.setOnClickListener(this);

            firstEditText = (EditText) findViewById(R.id.first_editText);

            street2EditText = (EditText) findViewById(R.id.street2_editText);
            cityEditText = (EditText) findViewById(R.id.city_editText);
            stateEditText = (EditText) findViewById(R.id.state_editText);
            zipEditText = (EditText) findViewById(R.id.zip_editText);
            county = (EditText) findViewById(R.id.counrty_editText);

            setDateTextView = (TextView) findViewById(R.id.setdate_textview);
            dateTitleTextView = (TextView) findViewById(R.id.datetitle_textview);
            sameAsTextView = (TextView) findViewById(R.id.sameas_textview);

            scrollView = (ScrollView) findViewById(R.id.scroll_first);
            bottomLinearLayout = (LinearLayout) findViewById(R.id.bottom_linear);
            listContainer = (RelativeLayout) findViewById(R.id.list_linear);
            itemListView = (ListView) findViewById(R.id.subinvoice_listView);
            discountEditText = (EditText) findViewById(R.id.beforediscount_editText);
            mainCardView = (CardView) findViewById(R.id.mainCardView);
            countTextView = (TextView) findViewById(R.id.total_row_subinvoice_textview);
            totalRowLayout = (LinearLayout) findViewById(R.id.relative_total_row);
            switchCompat = (SwitchCompat) findViewById(R.id.switch_percent_amount);

            updateContactTextView = (TextView) findViewById(R.id.textview_update_contact);
            updateContactLayout = (RelativeLayout) findViewById(R.id.relative_update_contact);
            updateContactSwitch = (Switch) findViewById(R.id.switch_update_contact);

            emptyTextView = (TextView) findViewById(R.id.tvNoRecord);

            street2EditText.setHint(prefs.getString("EnterStreet2Key", "Street 2"));
            cityEditText.setHint(prefs.getString("EnterCityKey", "City"));
            stateEditText.setHint(prefs.getString("EnterStateKey", "State"));
            zipEditText.setHint(prefs.getString("EnterZipKey", "Zip"));
            county.setHint(prefs.getString("CountryKey", "Country"));

            sameAsTextView.setOnClickListener(this);

            mainLinearLayout.setOnClickListener(null);
            updateContactSwitch.setOnCheckedChangeListener(this);
            // The billing and shipping pages show the five extra address fields and the
            // update-contact row. The row says "customer" only when the CONTACT extra equals
            // "customer" in any letter case, and "vendor" otherwise, including when the extra is
            // missing.
            if (pageType.equals(getResources().getString(R.string.hint_bill_address))) {
                firstEditText.setHint(prefs.getString("EnterStreet1Key", "Street 1"));

                street2EditText.setVisibility(View.VISIBLE);
                cityEditText.setVisibility(View.VISIBLE);
                stateEditText.setVisibility(View.VISIBLE);
                zipEditText.setVisibility(View.VISIBLE);
                county.setVisibility(View.VISIBLE);

                updateContactLayout.setVisibility(View.VISIBLE);

                if (arguments.getString("CONTACT") != null && arguments.getString("CONTACT").equalsIgnoreCase("customer")) {
                    updateContactTextView.setText(prefs.getString("UpdateContactKey", "Update to customer"));
                } else {
                    updateContactTextView.setText(prefs.getString("UpdateVendorKey", "Update to vendor"));
                }

            } else if (pageType.equals(getResources().getString(R.string.hint_ship_address))) {
                firstEditText.setHint(prefs.getString("EnterStreet1Key", "Street 1"));

                street2EditText.setVisibility(View.VISIBLE);
                cityEditText.setVisibility(View.VISIBLE);
                stateEditText.setVisibility(View.VISIBLE);
                zipEditText.setVisibility(View.VISIBLE);
                county.setVisibility(View.VISIBLE);

                updateContactLayout.setVisibility(View.VISIBLE);

                if (arguments.getString("CONTACT") != null && arguments.getString("CONTACT").equalsIgnoreCase("customer")) {
                    updateContactTextView.setText(prefs.getString("UpdateContactKey", "Update to customer"));
                } else {
                    updateContactTextView.setText(prefs.getString("UpdateVendorKey", "Update to vendor"));
                }

            } else {

                // Every other page uses a single field with pageType as its hint, and the keyboard
                // shows Done instead of moving to a next field.
                firstEditText.setHint(pageType);

                street2EditText.setVisibility(View.GONE);
                cityEditText.setVisibility(View.GONE);
                stateEditText.setVisibility(View.GONE);
                zipEditText.setVisibility(View.GONE);
                county.setVisibility(View.GONE);

                firstEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

                updateContactLayout.setVisibility(View.GONE);

            }

            // Notes and terms get a five-line multi-line field; all other single-field pages keep
            // the default.
            if (pageType.equals(getResources().getString(R.string.hint_notes))
                    || pageType.equals(getResources().getString(R.string.terms))) {

                firstEditText.setLines(5);
                firstEditText.setSingleLine(false);
            }

            // Unchecked means amount ("A") and checked means percentage ("P"). Both the local
            // discountType and the static AppConstants.discountSwitchType are updated, so the
            // chosen mode is restored by fillFromArguments the next time the discount page opens.
            switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!b) {
                        discountType = "A";
                        AppConstants.discountSwitchType = "A";
                        switchCompat.setText(prefs.getString("AmountKey", "Amount"));
                    } else {
                        discountType = "P";
                        AppConstants.discountSwitchType = "P";
                        switchCompat.setText(prefs.getString("percentageLblKey","Percentage"));
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the contact screen with an empty peoplePk, selectedContactType 0 for a customer or 1
     * for a vendor, an empty status filter and isDetail false. It is started without a result
     * callback, and on the customer page onResume reloads the list when this screen comes back.
     */
    public void openContactList(boolean isCustomer ) {
        Intent intent = new Intent(this, ContactActivity.class);
        intent.putExtra("peoplePk", "");

        if(isCustomer){
            intent.putExtra("selectedContactType", 0);
        } else {
            intent.putExtra("selectedContactType", 1);
        }
        intent.putExtra("statusFilter", "");
        intent.putExtra("isDetail", false);

        startActivity(intent);
    }

    ArrayList<TaxItem> contactRecords;
    TaxLoader contactLoader;


    public void onSearchSubmitted() {
        // Submitting a search only hides the keyboard; filtering already happens on every text
        // change.
        AppUtils.hideKeyboard(activity);
    }

    /**
     * Maps each phone row's type to a label and stores some of the numbers in AppConstants. Home
     * and mobile numbers are overwritten row by row, so the last of each type wins.
     */
    public void loadContactPhones(String contactId) {

        new ArrayList<>();

        ContentResolver cr = activity.getContentResolver();

        Cursor phonesCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

        String customerContactName;

        while (phonesCursor.moveToNext()) {

            customerContactName=null;

            // Any type not listed, such as TYPE_OTHER or a custom type, falls into "Other" and is
            // not stored anywhere.
            switch (phonesCursor.getInt(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE))) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    customerContactName = "Home";
                    break;

                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                    customerContactName = "Mobile";
                    break;

                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    customerContactName = "Work";
                    break;

                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                    customerContactName = "Work Fax";
                    break;

                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                    customerContactName = "Home Fax";
                    break;

                default:

                    customerContactName = "Other";
                    break;
            }
            if (customerContactName.equals("Home")) {
                AppConstants.contactHomePhone = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

            } else if (customerContactName.equals("Mobile")) {

                AppConstants.contactMobilePhone = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));


            } else if (customerContactName.equals("Work")) {
                phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));

            } else if (customerContactName.equals("Work Fax") || customerContactName.equals("Home Fax")) {

                // A fax number is stored only while the field is empty. For a contact with a work
                // fax row and then a home fax row, starting from an empty field, the work fax is
                // kept.
                if (AppConstants.contactFaxNumber.equalsIgnoreCase("")) {
                    AppConstants.contactFaxNumber = phonesCursor.getString(phonesCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                }

            }
        }

        phonesCursor.close();

    }

    ArrayList<CompanyInfo> taxList;

    /**
     * Copies the incoming "VAL" and related values into the fields for the current page. It reads
     * views that init binds and values that onCreate reads, so it must run after both.
     */
    public void fillFromArguments() {
        try {
            if (pageType.equals(getResources().getString(R.string.customer))) {
                customerName = arguments.getString("VAL");

                if (!customerName.equals("")) {
                    firstEditText.setText(customerName);
                }

            } else if (pageType.equals(getResources().getString(R.string.hint_bill_address))) {
                billingValue = arguments.getString("VAL");

                // Whether VAL is empty or not, all six address fields are filled from the values
                // onCreate read from the extras.
                if (!billingValue.equals("")) {
                    firstEditText.setText(billingValue);
                    stateEditText.setText(billingState);
                    street2EditText.setText(billingStreet2);
                    zipEditText.setText(billingZip);
                    county.setText(billingCounrty);
                    cityEditText.setText(billingCity);

                } else {
                    firstEditText.setText(billingValue);
                    stateEditText.setText(billingState);
                    street2EditText.setText(billingStreet2);
                    zipEditText.setText(billingZip);
                    county.setText(billingCounrty);
                    cityEditText.setText(billingCity);

                }

            } else if (pageType.equals(getResources().getString(R.string.hint_ship_address))) {
                shippingValue = arguments.getString("VAL");

                if (!shippingValue.equals("")) {
                    firstEditText.setText(shippingValue);
                    stateEditText.setText(shippingState);
                    street2EditText.setText(shippingStreet2);
                    zipEditText.setText(shippingZip);
                    county.setText(shippingCounrty);
                    cityEditText.setText(shippingCity);

                } else {
                    firstEditText.setText(shippingValue);
                    stateEditText.setText(shippingState);
                    street2EditText.setText(shippingStreet2);
                    zipEditText.setText(shippingZip);
                    county.setText(shippingCounrty);
                    cityEditText.setText(shippingCity);

                }

            } else if (pageType.equals(getResources().getString(R.string.disbefore))) {
                discountAmount = arguments.getString("VAL");

                Log.e("get_tax_Val", "" + discountAmount);

                // A non-empty VAL must parse as a number. Otherwise the catch below logs the exception and the
                // switch setup that follows is skipped. A zero value, whether "0", "0.00" or
                // anything isZero accepts, leaves the field empty so the hint shows. "12.5" is
                // shown through formatDecimal.
                boolean value = !discountAmount.equals("") && AppUtils.isZero(Double.parseDouble(discountAmount));
                if (!discountAmount.equals("") && !discountAmount.equals("0")) {
                    if (value) {
                        discountEditText.setText("");
                    } else {
                        discountEditText.setText(AppUtils.formatDecimal(Double.parseDouble(discountAmount)));
                    }

                } else {
                    discountEditText.setText("");
                }
                // The percentage and amount switch is shown only on the discount page.
                switchCompat.setVisibility(View.VISIBLE);


                // A stored "P" checks the switch, and the switch listener then sets the Percentage
                // label. Any other value unchecks it and sets discountType to "A" and the literal
                // "Amount" label here, since setChecked does not call the listener when the state
                // is already unchecked.
                if (AppConstants.discountSwitchType.equals("P")) {
                    switchCompat.setChecked(true);

                } else {
                    switchCompat.setChecked(false);
                    discountType = "A";
                    switchCompat.setText("Amount");
                }

            } else if (pageType.equals(getResources().getString(R.string.creditnotes))) {
                creditNoteValue = arguments.getString("VAL");

                if (!creditNoteValue.equals("")) {
                    firstEditText.setText(creditNoteValue);
                }

            }

        } catch (Exception e) {
            // A null VAL or a VAL that does not parse as a number lands here; it is logged and the
            // rest of the method is skipped.
            Log.e("Error in", "getVal()->" + e.toString());
        }

    }

    /**
     * Loads the people list for the document type, shows the count and wires item clicks.
     * Invoices, estimates, proforma invoices and credit notes load with "1" and are counted as
     * customers; purchase orders and expenses load with "0" and are counted as vendors. Any other
     * type keeps the empty list and shows the empty state.
     */
    public void loadItems() {

        itemList = new ArrayList<PeopleDetail>();
        if (invoiceType.equals("Invoices")) {
            itemList = invoiceLoader.loadPeopleDetails(activity, "1", "ALL", "no");
        } else if (invoiceType.equals("Estimates") || invoiceType.equals("Proforma Invoices")) {
            itemList = invoiceLoader.loadPeopleDetails(activity, "1", "ALL", "no");
        } else if (invoiceType.equals("Purchase Orders")) {
            itemList = invoiceLoader.loadPeopleDetails(activity, "0", "ALL", "no");
        } else if (invoiceType.equals(getResources().getString(R.string.creditnotes))) {
            itemList = invoiceLoader.loadPeopleDetails(activity, "1", "ALL", "no");
        } else if (invoiceType.equals(getResources().getString(R.string.expenses))) {
            itemList = invoiceLoader.loadPeopleDetails(activity, "0", "ALL", "no");
        }

        // The activity is passed as the adapter's EmptyStateListener, which gives the adapter
        // access to showEmptyState.
        itemAdapter = new CustomerSearchAdapter(activity, 0, itemList, this);
        itemListView.setAdapter(itemAdapter);
        if(itemList.size()==0){
            showEmptyState(itemList.size());
        } else {
            mainCardView.setVisibility(View.VISIBLE);

            // The label uses the singular key only for exactly one row: 1 gives "1 Customer",
            // while 3 gives "3 Customers".
            if (invoiceType.equals("Invoices")) {

                if (itemList.size() == 1) {
                    countTextView.setText(itemList.size() + " " + prefs.getString("CustomerKey", "Customer"));
                } else {
                    countTextView.setText(itemList.size() + " " + prefs.getString("CustomersKey", "Customers"));
                }

            } else if (invoiceType.equals("Estimates") || invoiceType.equals("Proforma Invoices")) {
                if (itemList.size() == 1) {
                    countTextView.setText(itemList.size() + " " + prefs.getString("CustomerKey", "Customer"));
                } else {
                    countTextView.setText(itemList.size() + " " + prefs.getString("CustomersKey", "Customers"));
                }
            } else if (invoiceType.equals("Purchase Orders")) {
                if (itemList.size() == 1) {
                    countTextView.setText(itemList.size() + " " + prefs.getString("VendorKey", "Vendor"));
                } else {
                    countTextView.setText(itemList.size() + " " + prefs.getString("VendorsKey", "Vendors"));
                }
            } else if (invoiceType.equals(getResources().getString(R.string.creditnotes))) {
                if (itemList.size() == 1) {
                    countTextView.setText(itemList.size() + " " + prefs.getString("CustomerKey", "Customer"));
                } else {
                    countTextView.setText(itemList.size() + " " + prefs.getString("CustomersKey", "Customers"));
                }
            } else if (invoiceType.equals(getResources().getString(R.string.expenses))) {
                if (itemList.size() == 1) {
                    countTextView.setText(itemList.size() + " " + prefs.getString("VendorKey", "Vendor"));
                } else {
                    countTextView.setText(itemList.size() + " " + prefs.getString("VendorsKey", "Vendors"));
                }
            }

            showEmptyState(itemList.size());
        }

        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // A blank street means the name is built from firstName and company: firstName
                // "Jo" and company "Acme" give "Jo Acme". Otherwise the street field is used as
                // the name. currencyCode always comes from the item's imageUrl field.
                if (itemList.get(position).street.trim().equals("")) {
                    customerName = itemList.get(position).firstName + " " + itemList.get(position).company;
                    contactPk = itemList.get(position).pk;
                    currencyCode = itemList.get(position).imageUrl;
                } else {
                    customerName = itemList.get(position).street;
                    contactPk = itemList.get(position).pk;
                    currencyCode = itemList.get(position).imageUrl;
                }
                // customerNotes is replaced only by a non-empty lastName; otherwise it keeps its
                // earlier value, "" unless an earlier click set it.
                if(itemList.get(position).lastName!=null && !itemList.get(position).lastName.equalsIgnoreCase("")){
                    customerNotes = itemList.get(position).lastName;
                }

                Intent intent = new Intent();
                intent.putExtra("custNotes",customerNotes);
                intent.putExtra("peoplePK", contactPk);
                intent.putExtra("get_name_val", customerName);
                intent.putExtra("get_currency_val", currencyCode);

                // The choice goes back with RESULT_OK in custNotes, peoplePK, get_name_val and
                // get_currency_val, and the screen closes.
                SubNewInvoiceActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    // Code for Add menu when open new customer(contact) screen
    public void showAddMenu(Context context) {
        // Purchase orders and expenses get the vendor-only menu; every other document type gets
        // the customer and vendor menu.
        PopupMenu popup = new PopupMenu(context, anchorView);
        if (invoiceType.equals(getResources().getString(R.string.po))
                || invoiceType.equals(getResources().getString(R.string.expenses))) {
            popup.getMenuInflater().inflate(R.menu.add_vendor_menu, popup.getMenu());
        } else {
            popup.getMenuInflater().inflate(R.menu.add_cust_vend_menu, popup.getMenu());
        }
        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_new_cust:
                        openContactList(true);
                        break;
                    case R.id.new_vendor:
                        openContactList(false);
                        break;
                    case R.id.menu_import_customer:
                        // Below API 23 the permission is granted at install time, so the picker
                        // opens directly; from 23 on, pickContact checks and requests it first.
                        if (Build.VERSION.SDK_INT < 23) {
                            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            activityResultHelper.launch(1, contactPickerIntent, new ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {
                                    onContactPicked(1, resultCode, data);
                                }
                            });
                        } else {
                            pickContact();
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_update_contact:
                if (isChecked) {
                    updateContactFlag = "1";
                } else {
                    updateContactFlag = "0";
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the TASKROWID extra when the caller sends a non-empty one.
     */
    String taskRowId = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Import and new contact both collapse the menu after acting, which also clears the
            // dim overlay through onMenuCollapsed.
            case R.id.action_import_contacts:
                if (Build.VERSION.SDK_INT < 23) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    activityResultHelper.launch(1, contactPickerIntent, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            onContactPicked(1, resultCode, data);
                        }
                    });
                } else {
                    pickContact();
                }
                multipleActions.collapse();
                break;
            case R.id.action_new_vendor:
                // The new contact button creates a vendor for purchase orders and expenses and a
                // customer for everything else.
                if (invoiceType.equals(getResources().getString(R.string.po))
                        || invoiceType.equals(getResources().getString(R.string.expenses))) {
                    openContactList(false);
                } else {
                    openContactList(true);
                }
                multipleActions.collapse();
                break;
            case R.id.sameas_textview:
                // Overwrites all six shipping fields with the billing values received in the
                // T-prefixed extras, including blanks.
                firstEditText.setText(sameAsValue);
                stateEditText.setText(sameAsState);
                street2EditText.setText(sameAsStreet2);
                zipEditText.setText(sameAsZip);
                county.setText(sameAsCounrty);
                cityEditText.setText(sameAsCity);
                break;
            default:
                break;
        }
    }

    /**
     * The layout must be set before init looks up views, and arguments and pageType must be read
     * before init because it branches on pageType. Each extra is taken only when present and
     * non-empty, so absent ones keep their field defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_new_invoice_layout);

        arguments = getIntent().getExtras();

        activityResultHelper = new ActivityResultHelper(this);

        if (arguments.getString("NAME") != null && !arguments.getString("NAME").equalsIgnoreCase("")) {
            pageType = arguments.getString("NAME");
        }
        if (arguments.getString("ACTIVITY_MENU") != null && !arguments.getString("ACTIVITY_MENU").equalsIgnoreCase("")) {
            activityMenu = arguments.getString("ACTIVITY_MENU");
        }
        if (arguments.getString("TASKROWID") != null && !arguments.getString("TASKROWID").equalsIgnoreCase("")) {
            taskRowId = arguments.getString("TASKROWID");
        }
        if (arguments.getString("PROROWID") != null && !arguments.getString("PROROWID").equalsIgnoreCase("")) {
            projectRowId = arguments.getString("PROROWID");
        }
        isPercentage = arguments.getBoolean("isPer", true);

        alertHelper = new AppUtils(SubNewInvoiceActivity.this);
        String defaultCurrncy = AppUtils.getDefaultCurrency();

        // The default currency string needs at least three comma-separated parts. For "USD,US,en"
        // the code is "USD", the country "US" and the language "en", which gives Locale("en",
        // "US").
        localeData = defaultCurrncy.split(",");
        currencycode = localeData[0];
        language = localeData[2];
        country = localeData[1];
        locale = new Locale(language, country);
        init();

        if (pageType.equals(getResources().getString(R.string.customer))) {
            customerName = arguments.getString("VAL");
            // invoiceType is read from "TYPE" only on the customer page; on every other page it
            // stays "", which later selects the customer and contact labels.
            invoiceType = arguments.getString("TYPE");
            if (invoiceType.equals(activity.getResources().getString(R.string.po))
                    || invoiceType.equals(getResources().getString(R.string.expenses))) {
                actionBar.setTitle(prefs.getString("VendorsKey", "Vendors"));
            } else {
                actionBar.setTitle(prefs.getString("CustomersKey", "Customers"));
            }

            // The customer page shows the list and the action frame and hides the form and bottom
            // bar before loadItems fills the list.
            listContainer.setVisibility(View.VISIBLE);
            bottomLinearLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
            loadItems();

        } else if (pageType.equals(getResources().getString(R.string.hint_bill_address))) {
            billingValue = arguments.getString("VAL");
            // The UPDATE_CONTACT_BILLING extra must be present here. The listener is detached
            // while the switch is set from code, so onCheckedChanged does not run for a change the
            // user did not make. Any value other than "1", in any case, leaves the switch off,
            // while the flag keeps the extra's string until the user toggles it.
            updateContactFlag = arguments.getString("UPDATE_CONTACT_BILLING");

            if (updateContactFlag.equalsIgnoreCase("1")) {
                updateContactSwitch.setOnCheckedChangeListener(null);
                updateContactSwitch.setChecked(true);
                updateContactSwitch.setOnCheckedChangeListener(this);
            } else {
                updateContactSwitch.setOnCheckedChangeListener(null);
                updateContactSwitch.setChecked(false);
                updateContactSwitch.setOnCheckedChangeListener(this);
            }

            billingStreet2 = arguments.getString("STREET2");
            billingCity = arguments.getString("CITY");
            billingState = arguments.getString("STATE");
            billingZip = arguments.getString("ZIP");
            billingCounrty = arguments.getString("COUNTRY");

            firstEditText.setVisibility(View.VISIBLE);
            discountEditText.setVisibility(View.GONE);

            // Focus moves street 1 to street 2, city, state, zip and country, and the country
            // field gets the Done action.
            firstEditText.setNextFocusDownId(R.id.street2_editText);
            street2EditText.setNextFocusDownId(R.id.city_editText);
            cityEditText.setNextFocusDownId(R.id.state_editText);
            stateEditText.setNextFocusDownId(R.id.zip_editText);
            zipEditText.setNextFocusDownId(R.id.counrty_editText);
            county.setImeOptions(EditorInfo.IME_ACTION_DONE);

            actionBar.setTitle(prefs.getString("BillingAddKey", "Billing Address"));
            frameLayout.setVisibility(View.GONE);

        } else if (pageType.equals(getResources().getString(R.string.hint_ship_address))) {
            sameAsTextView.setVisibility(View.VISIBLE);
            // Builds the "Same as Billing" label from two separately localized words.
            sameAsTextView.setText(prefs.getString("SameAsKey", "Same as") + " " + prefs.getString("BillingKey","Billing"));

            shippingValue = arguments.getString("VAL");
            // The UPDATE_CONTACT_SHIPPING extra must be present, since the flag is compared below.
            updateContactFlag = arguments.getString("UPDATE_CONTACT_SHIPPING");

            shippingStreet2 = arguments.getString("STREET2");
            shippingCity = arguments.getString("CITY");
            shippingState = arguments.getString("STATE");
            shippingZip = arguments.getString("ZIP");
            shippingCounrty = arguments.getString("COUNTRY");

            sameAsStreet2 = arguments.getString("TSTREET2");
            sameAsCity = arguments.getString("TCITY");
            sameAsCounrty = arguments.getString("TCOUNTRY");
            sameAsState = arguments.getString("TSTATE");
            sameAsZip = arguments.getString("TZIP");
            sameAsValue = arguments.getString("TVAL");

            firstEditText.setVisibility(View.VISIBLE);
            discountEditText.setVisibility(View.GONE);

            actionBar.setTitle(prefs.getString("ShippingAddressKey", "Shipping Address"));


            firstEditText.setNextFocusDownId(R.id.street2_editText);
            street2EditText.setNextFocusDownId(R.id.city_editText);
            cityEditText.setNextFocusDownId(R.id.state_editText);
            stateEditText.setNextFocusDownId(R.id.zip_editText);
            zipEditText.setNextFocusDownId(R.id.counrty_editText);

            county.setImeOptions(EditorInfo.IME_ACTION_DONE);
            frameLayout.setVisibility(View.GONE);

            if (updateContactFlag.equalsIgnoreCase("1")) {
                updateContactSwitch.setOnCheckedChangeListener(null);
                updateContactSwitch.setChecked(true);
                updateContactSwitch.setOnCheckedChangeListener(this);
            } else {
                updateContactSwitch.setOnCheckedChangeListener(null);
                updateContactSwitch.setChecked(false);
                updateContactSwitch.setOnCheckedChangeListener(this);
            }

        } else if (pageType.equals(getResources().getString(R.string.disbefore))) {
            // The discount page hides the text field and shows the numeric discount field;
            // fillFromArguments fills it and sets the switch.
            discountAmount = arguments.getString("VAL");
            firstEditText.setVisibility(View.GONE);
            discountEditText.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);

            actionBar.setTitle(prefs.getString("DiscountKey", "Discount"));
            discountEditText.setHint(prefs.getString("DiscountKey", "Discount"));

        } else if (pageType.equals(getResources().getString(R.string.creditnotes))) {
            creditNoteValue = arguments.getString("VAL");
            firstEditText.setVisibility(View.VISIBLE);
            discountEditText.setVisibility(View.GONE);

            frameLayout.setVisibility(View.GONE);
            actionBar.setTitle(prefs.getString("CreditNoteKey", "Credit Note #")
            );
            firstEditText.setHint(prefs.getString("CreditNoteKey", "Credit Note #")
            );
        }

        // On pages other than the customer page invoiceType is still "", so the button title falls
        // to "New Contact".
        if (invoiceType.equals(getResources().getString(R.string.po))
                || invoiceType.equals(getResources().getString(R.string.expenses))) {
            newVendorButton.setTitle(prefs.getString("NewVendorKey", "New Vendor"));
        } else {
            newVendorButton.setTitle(prefs.getString("NewContactKey", "New Contact"));
        }

        fillFromArguments();

        // Puts the cursor at the end of the prefilled text: "12 Main St" has length 10, so the
        // cursor goes to position 10.
        int i = firstEditText.getText().length();

        Selection.setSelection(firstEditText.getText(), i);

        // The light theme needs a dark back arrow and black count text to show against a light
        // bar.
        if (prefs.getString("themeSelectedColor", "").equals(AppUtils.lightThemeColor)) {
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back));
            countTextView.setTextColor(ContextCompat.getColor(this,R.color.black));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The customer page finishes on a list click, so it hides Done and shows search; every
        // other page is the reverse.
        if (pageType.equals(getResources().getString(R.string.customer))) {
            menu.findItem(R.id.action_done).setVisible(false);

        } else {
            menu.findItem(R.id.action_done).setVisible(true);

        }

        if (pageType.equals(getResources().getString(R.string.customer))) {
            menu.findItem(R.id.action_search).setVisible(true);

        } else {
            menu.findItem(R.id.action_search).setVisible(false);
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(prefs.getString("Searchkey", "Search"));
        // IME_FLAG_NO_EXTRACT_UI keeps the full-screen landscape editor from covering the list
        // while searching.
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Assumes current activity is the searchable activity
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(true);

        LinearLayout searchLayout = (LinearLayout) searchView.findViewById(androidx.appcompat.R.id.search_edit_frame);
        // Stretches the search text frame to the full width of the expanded bar.
        searchLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView textView = (SearchView.SearchAutoComplete) searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        // In the light theme the search text, icons and close button turn dark; otherwise they are
        // tinted white for a dark bar.
        if (prefs.getString("themeSelectedColor", "").equals(AppUtils.lightThemeColor)) {
            textView.setHintTextColor(getResources().getColor(R.color.gray));
            textView.setTextColor(getResources().getColor(android.R.color.black));
            ImageView searchImage = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button);
            searchImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search));

            ImageView searchCloseIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
            searchCloseIcon.setColorFilter(getResources().getColor(R.color.black));

        } else {
            textView.setHintTextColor(ContextCompat.getColor(this, R.color.white_fab));
            textView.setTextColor(ContextCompat.getColor(this,R.color.white));
            ImageView searchCloseIcon = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
            searchCloseIcon.setColorFilter(getResources().getColor(R.color.white));
            ImageView searchImage = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button);
            searchImage.setColorFilter(getResources().getColor(R.color.white));
        }

        SearchView.OnQueryTextListener searchTextListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {

                onSearchSubmitted();
                System.out.println("on query submit: " + newText);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // itemAdapter exists only after loadItems, which runs on the customer page; the
                // try keeps any exception from the filter inside this listener.
                try {

                    multipleActions.collapse();
                    itemAdapter.getFilter().filter(newText);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }
        };
        searchView.setOnQueryTextListener(searchTextListener);

        return true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without setResult, so the caller gets RESULT_CANCELED with no
        // data. A repeat count of 0 means only the first press of a held key acts.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // respond to menu item selection

            case R.id.action_done:

                // On the customer page Done opens the add menu; anchorView is set only by the
                // action_add case, so it holds whatever that case last stored.
                if (pageType.equals(getResources().getString(R.string.customer))) {
                    showAddMenu(activity);
                } else if (pageType.equals(getResources().getString(R.string.hint_bill_address))) {

                    billingValue = firstEditText.getText().toString();
                    billingStreet2 = street2EditText.getText().toString();
                    billingCity = cityEditText.getText().toString();
                    billingState = stateEditText.getText().toString();
                    billingZip = zipEditText.getText().toString();
                    billingCounrty = county.getText().toString();

                    Intent tax_intent = new Intent();
                    tax_intent.putExtra("updateCustomerSwitch",updateContactFlag);
                    tax_intent.putExtra("get_bill_val", billingValue);
                    tax_intent.putExtra("get_billing_street2_editText", billingStreet2);
                    tax_intent.putExtra("get_billing_city_editText", billingCity);
                    tax_intent.putExtra("get_billing_state_editText", billingState);
                    tax_intent.putExtra("get_billing_zip_editText", billingZip);
                    tax_intent.putExtra("get_billing_counrty_editText", billingCounrty);
                    // The address pages use their own result codes, 1100 for billing and 1101 for
                    // shipping, rather than RESULT_OK, which lets the caller tell the two apart.
                    setResult(1100, tax_intent);
                    finish();

                } else if (pageType.equals(getResources().getString(R.string.hint_ship_address))) {

                    shippingValue = firstEditText.getText().toString();
                    shippingStreet2 = street2EditText.getText().toString();
                    shippingCity = cityEditText.getText().toString();
                    shippingState = stateEditText.getText().toString();
                    shippingZip = zipEditText.getText().toString();
                    shippingCounrty = county.getText().toString();

                    Intent intent = new Intent();
                    intent.putExtra("updateCustomerSwitch",updateContactFlag);
                    intent.putExtra("get_ship_val", shippingValue);
                    intent.putExtra("get_shipping_street2_editText", shippingStreet2);
                    intent.putExtra("get_shipping_city_editText", shippingCity);
                    intent.putExtra("get_shipping_state_editText", shippingState);
                    intent.putExtra("get_shipping_zip_editText", shippingZip);
                    intent.putExtra("get_shipping_counrty_editText", shippingCounrty);
                    setResult(1101, intent);
                    finish();

                } else if (pageType.equals(getResources().getString(R.string.disbefore))) {

                    // getDouble returns 0.0 when TOTAL is missing; in amount mode any discount
                    // above zero then exceeds the total.
                    double totalValue = arguments.getDouble("TOTAL");

                    // Checked means percentage mode. A comma is read as a decimal point, so "12,5"
                    // parses as 12.5.
                    if (switchCompat.isChecked()) {

                        if (!discountEditText.getText().toString().trim().equalsIgnoreCase("")) {
                            // A zero entry is returned as "0.0" without formatting. Above 100 an
                            // alert is shown and the page stays open; otherwise, for example,
                            // "12,5" becomes "12.5" and then passes through formatAmount.
                            if (Double.parseDouble(discountEditText.getText().toString().replace(",", ".")) == 0) {
                                discountAmount = String.valueOf(Double.parseDouble(discountEditText.getText().toString().replace(",", ".")));

                                Intent tax_intent = new Intent();
                                tax_intent.putExtra("get_fax_val", discountAmount);
                                tax_intent.putExtra("temp_disSwitch", discountType);

                                setResult(RESULT_OK, tax_intent);
                                finish();

                            } else if (Double.parseDouble(discountEditText.getText().toString().replace(",", ".")) > 100) {
                                alertHelper.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("DiscountLessthen100Key", "Discount must be less than or equal to 100%."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.cancel();
                                                // Resets the shared dialog counter when this alert
                                                // is dismissed.
                                                AppConstants.alertDialogCount = 0;
                                            }
                                        }, null, null,false);
                            } else {
                                discountAmount = String.valueOf(Double.parseDouble(discountEditText.getText().toString().replace(",", ".")));

                                if (discountAmount.equals("")) {
                                    discountAmount = "0.0";
                                }

                                discountAmount = AppUtils.formatAmount(String.valueOf(Double.parseDouble(discountAmount)));

                                Intent tax_intent = new Intent();
                                tax_intent.putExtra("get_fax_val", discountAmount);
                                tax_intent.putExtra("temp_disSwitch", discountType);

                                setResult(RESULT_OK, tax_intent);
                                finish();

                            }

                        }else {
                            // An empty field is returned as a "0.0" discount.
                            discountAmount="0.0";

                            Intent tax_intent = new Intent();
                            tax_intent.putExtra("get_fax_val", discountAmount);
                            tax_intent.putExtra("temp_disSwitch", discountType);

                            setResult(RESULT_OK, tax_intent);
                            finish();
                        }

                    } else {

                        // Amount mode compares the entry with TOTAL: with a total of 80, an entry
                        // of 100 raises the alert, while 50 is returned as "50.0" through
                        // formatAmount. This branch also stores the mode in
                        // AppConstants.discountSwitchType.
                        if (!discountEditText.getText().toString().trim().equalsIgnoreCase("")) {
                            if (Double.parseDouble(discountEditText.getText().toString().replace(",", ".")) == 0) {
                                discountAmount = String.valueOf(Double.parseDouble(discountEditText.getText().toString().replace(",", ".")));
                                AppConstants.discountSwitchType = discountType;

                                Intent tax_intent = new Intent();
                                tax_intent.putExtra("get_fax_val", discountAmount);
                                tax_intent.putExtra("temp_disSwitch", discountType);

                                setResult(RESULT_OK, tax_intent);
                                finish();

                            } else if (Double.parseDouble(discountEditText.getText().toString().replace(",", ".")) > totalValue) {
                                alertHelper.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("TotalGreaterThenZeroAmountKey", "Discount should be less than or equal to the Total amount."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.cancel();
                                            }
                                        }, null, null,false);
                            } else {
                                discountAmount = String.valueOf(Double.parseDouble(discountEditText.getText().toString().replace(",", ".")));

                                if (discountAmount.equals("")) {
                                    discountAmount = "0.0";
                                }

                                discountAmount = AppUtils.formatAmount(String.valueOf(Double.parseDouble(discountAmount)));
                                AppConstants.discountSwitchType = discountType;

                                Intent tax_intent = new Intent();
                                tax_intent.putExtra("get_fax_val", discountAmount);
                                tax_intent.putExtra("temp_disSwitch", discountType);

                                setResult(RESULT_OK, tax_intent);
                                finish();

                            }

                        } else {
                            discountAmount="0.0";
                            AppConstants.discountSwitchType = discountType;

                            Intent tax_intent = new Intent();
                            tax_intent.putExtra("get_fax_val", discountAmount);
                            tax_intent.putExtra("temp_disSwitch", discountType);

                            setResult(RESULT_OK, tax_intent);
                            finish();

                        }
                    }

                } else if (pageType.equals(getResources().getString(R.string.creditnotes))) {
                    // An empty credit note number raises an alert and the page stays open.
                    // Otherwise the number goes back with RESULT_OK in get_credit_val.
                    if (firstEditText.getText().toString().equals("")) {
                        alertHelper.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("EmptyNotAllowedMsg", "Empty can not allowed."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();
                                    }
                                }, null, null,false);
                    } else {
                        creditNoteValue = firstEditText.getText().toString();
                        Intent intent = new Intent();
                        intent.putExtra("get_credit_val", creditNoteValue);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
                break;
            case R.id.action_add:
                // The add menu is anchored to the add item's view, looked up only when it is
                // clicked.
                anchorView = findViewById(R.id.action_add);
                showAddMenu(activity);
                break;
            case android.R.id.home:
                // Clears the dim overlay and collapses the menu before closing, so the screen is
                // not left dimmed.
                frameLayout.getBackground().setAlpha(0);
                multipleActions.collapse();
                finish();
                break;
            default:
                break;
        }

        // The super call runs for every item, including the cases that have already called finish.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                // Only a granted first result opens the picker; a denial or an empty result, as
                // when the request is interrupted, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    activityResultHelper.launch(1, contactPickerIntent, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            onContactPicked(1, resultCode, data);
                        }
                    });
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The customer list is reloaded on every resume, so rows added on the contact screen
        // appear on return. The search is then cleared and collapsed so the reloaded list starts
        // unfiltered.
        if (pageType.equals(activity.getResources().getString(R.string.customer))) {
            loadItems();
        }

        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            searchView.clearFocus();
        }

        // Theme colours are applied again on each resume, after any reload.
        alertHelper.applyThemeColors(SubNewInvoiceActivity.this,frameLayout,countTextView);
    }

    @Override
    public void showEmptyState(int recordSize) {
        if(recordSize==0){
            mainCardView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText(prefs.getString("NoRecordsKey", "No Records"));
            totalRowLayout.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.GONE);
            mainCardView.setVisibility(View.VISIBLE);
            totalRowLayout.setVisibility(View.VISIBLE);
        }
    }
}
