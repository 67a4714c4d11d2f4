/*
 * Lets the user manage stored discounts in a dialog-sized window and, when opened for checkout,
 * pick one to return to the caller. onCreate sizes the window and calls init, which wires the
 * views, reads the intent, loads discounts through UsedDiscountLoader and hands them to a
 * DiscountAdapter. The adapter reports taps and edit requests back here, and onClick handles add,
 * update, delete and mode changes. isNormalMode, selectedKeys and editingDiscount are shared
 * between these callbacks and decide what each button does. Each database change sets hasChanges,
 * so that on closing, AppUtils.notifyDataChanged runs only when something was written.
 */
package app.checkout;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.Settings.CompanyActivity;
import com.evdedor.timetracker.R;

import adapters.DiscountAdapter;
import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.Discount;
import app.detail.UsedDiscountLoader;
import database.DatabaseHelper;
import constants.AppConstants;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

public class DiscountActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener, DiscountAdapter.OnDiscountEditListener {

    /**
     * True while the list is in browse mode; false while the add form, checkboxes and delete icon
     * are shown.
     */
    public boolean isNormalMode = true;
    /**
     * Set from the intent extra; when true, a tap in browse mode returns the tapped discount to
     * the caller instead of staying open.
     */
    public boolean isCheckOut = false;
    private AppUtils helper;
    private TextView headerText, cancelText, doneText, percentToggle;
    private EditText discountValueInput, discountNameInput;
    private LinearLayout addLayout;
    private ImageView editDeleteIcon, addIcon;
    private CheckBox selectAllCheckBox;
    private RecyclerView recyclerView;

    private DiscountAdapter adapter;
    private ArrayList<Discount> discounts;

    /**
     * Comma-separated currency settings in the order currency, country, language, indexed 0, 1 and
     * 2 in init.
     */
    private String[] settingsParts = new String[]{};
    private String countryCode = "", languageCode = "", currencyCode = "";
    /**
     * Discount key the caller already applied; tapping that same discount again returns an empty
     * key, which clears it.
     */
    public String selectedDiscountId = "";
    public String currencySymbol = "";
    /**
     * Keys of the rows checked in edit mode; replaced with a new list instead of cleared after
     * select-all, Done and delete.
     */
    private ArrayList<String> selectedKeys;
    private ArrayList<CompanyInfo> arrCompany;

    private SharedPreferences pref;

    /**
     * Set after any insert, update or delete so that Done broadcasts a change only when the
     * database was written.
     */
    boolean hasChanges = false;

    /**
     * Flips between browse and edit mode, updating the icon, the add form and the adapter's
     * selection mode together. Entering edit mode also empties the inputs and drops
     * editingDiscount, so the next add inserts a new row.
     */
    private void toggleEditMode() {
        if (isNormalMode) {
            isNormalMode = false;
            editDeleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
            cancelText.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.VISIBLE);
            adapter.setSelectionMode(true);

            // With no discounts there is nothing to delete, so the delete icon is hidden in edit
            // mode.
            if (discounts.size() == 0) {
                editDeleteIcon.setVisibility(View.GONE);
            } else {
                editDeleteIcon.setVisibility(View.VISIBLE);
            }

            if (discounts.size() > 0) {
                // Select-all is shown checked only when every row is already selected, e.g. 3 keys
                // for 3 discounts.
                selectAllCheckBox.setChecked(selectedKeys.size() == discounts.size());
                selectAllCheckBox.setVisibility(View.VISIBLE);
            }
            discountValueInput.setText("");
            discountNameInput.setText("");
            discountNameInput.requestFocus();
            editingDiscount = null;
        } else {
            isNormalMode = true;
            editDeleteIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
            cancelText.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
            adapter.setSelectionMode(false);
            editDeleteIcon.setVisibility(View.VISIBLE);
            selectAllCheckBox.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Re-reads every discount from storage; the adapter and views are touched only when
     * isFromAdapter is true, because during init the adapter does not exist yet.
     */
    private void reloadDiscounts(boolean isFromAdapter) {
        UsedDiscountLoader helper = new UsedDiscountLoader();
        discounts = helper.loadPeople(this, "");
        if (isFromAdapter) {
            adapter.updateDiscounts(discounts);
            if (discounts.size() == 0) {
                editDeleteIcon.setVisibility(View.GONE);
                selectAllCheckBox.setVisibility(View.GONE);
            } else {
                editDeleteIcon.setVisibility(View.VISIBLE);
                selectAllCheckBox.setVisibility(View.VISIBLE);
            }
            // Resynchronises select-all after a reload; when the list is empty and no keys remain,
            // 0 == 0 leaves it checked but hidden.
            selectAllCheckBox.setChecked(selectedKeys.size() == discounts.size());
        }
    }

    private void init() {
        androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        pref = getSharedPreferences("MI_Pref", MODE_PRIVATE);

        headerText = (TextView) findViewById(R.id.tvDiscountHeader);
        editDeleteIcon = (ImageView) findViewById(R.id.imgEditDelete);
        cancelText = (TextView) findViewById(R.id.tvCancel);
        doneText = (TextView) findViewById(R.id.tvDone);
        discountValueInput = (EditText) findViewById(R.id.edtDiscount);
        discountNameInput = (EditText) findViewById(R.id.edtDiscountName);
        addLayout = (LinearLayout) findViewById(R.id.addDiscountLayout);
        recyclerView = (RecyclerView) findViewById(R.id.discountRecyclerView);
        addIcon = (ImageView) findViewById(R.id.ivAdd);
        percentToggle = (TextView) findViewById(R.id.tvPercentageAmountToggle);
        selectAllCheckBox = (CheckBox) findViewById(R.id.checkBoxSelectAll);

        headerText.setText(pref.getString("DiscountKey", "Discount"));
        cancelText.setText(pref.getString("CancelKey", "Cancel"));
        doneText.setText(pref.getString("DoneKey", "Done"));

        discountNameInput.setHint(pref.getString("NameKey", "Name"));
        percentToggle.setText("%");

        editDeleteIcon.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        doneText.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        percentToggle.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing or empty discountPK extra leaves selectedDiscountId empty, meaning no
            // discount is applied yet.
            isCheckOut = intent.getBooleanExtra("isCheckOut", false);

            String pk = intent.getStringExtra("discountPK");
            if (pk != null && !pk.equalsIgnoreCase("")) {
                selectedDiscountId = pk;
            } else {
                selectedDiscountId = "";
            }
        }

        helper = new AppUtils(this);
        settingsParts = AppUtils.getCurrencyLocaleSettings().split(",");
        currencyCode = settingsParts[0];
        languageCode = settingsParts[2];
        countryCode = settingsParts[1];

        selectedKeys = new ArrayList<>();

        // The value hint shows zero in the company's currency format, e.g. a localized 0.00.
        discountValueInput.setHint(AppUtils.formatCurrency(0.0, currencyCode, languageCode, countryCode));

        // Fills discounts before the adapter is built from it; false skips the adapter update.
        reloadDiscounts(false);

        adapter = new DiscountAdapter(this, discounts, false, isCheckOut, currencyCode, countryCode, languageCode, new DiscountAdapter.OnDiscountSelectedListener() {
            @Override
            public void onDiscountSelected(Discount discount) {
                // In edit mode a tap toggles the row's key in selectedKeys, so tapping a row twice
                // leaves it unselected.
                if (!isNormalMode) {
                    if (selectedKeys.contains(discount.pk)) {
                        selectedKeys.remove(discount.pk);
                    } else {
                        selectedKeys.add(discount.pk);
                    }
                    selectAllCheckBox.setChecked(selectedKeys.size() == discounts.size());
                }

                if (isCheckOut && isNormalMode) {
                    Intent resultIntent = new Intent();
                    // Tapping the discount already applied sends back an empty key, so checkout
                    // can remove the discount.
                    if (selectedDiscountId.equalsIgnoreCase(discount.pk)) {
                        resultIntent.putExtra("discountPK", "");
                    } else {
                        resultIntent.putExtra("discountPK", discount.pk);
                    }
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
        }, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Seeds the mode so that the following toggle lands correctly: an empty list sets true,
        // and the toggle opens edit mode with the add form; a non-empty list sets false, and the
        // toggle opens browse mode.
        isNormalMode = discounts.size() == 0;
        toggleEditMode();

        loadCompany();

        selectAllCheckBox.setChecked(false);

        // Only real presses are handled; isPressed is false for the setChecked calls made
        // elsewhere, so those do not rebuild selectedKeys.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (view.isPressed()) {
                    // Checking fills selectedKeys with every key; unchecking leaves it empty. The
                    // adapter then checks or unchecks every row to match.
                    selectedKeys = new ArrayList<>();
                    if (isChecked) {
                        for (int i = 0; i < discounts.size(); i++) {
                            selectedKeys.add(discounts.get(i).pk);
                        }
                    }
                    adapter.selectAll(isChecked);
                }
            }
        });
    }

    /**
     * Reads the company for the stored company id, defaulting to "1", and copies its currency
     * symbol and position into this activity and into the shared AppConstants fields. It also
     * applies the company's date and number formats. Any exception is logged and leaves arrCompany
     * as the empty list created above, which the add button treats as no company set up.
     */
    public void loadCompany() {
        CompanyDetailLoader helper = new CompanyDetailLoader();
        arrCompany = new ArrayList<>();

        try {
            arrCompany = helper.loadCompanyDetail(this, pref.getString(AppConstants.COMPANY_ID_KEY, "1"), "");
            if (arrCompany.size() > 0) {
                String currencyPrefix = arrCompany.get(0).getCurrencyPrefix();
                String[] prefixParts = AppUtils.splitCurrencyPrefix(currencyPrefix);
                currencySymbol = prefixParts[0];
                AppConstants.currencyPosition = prefixParts[1];
                AppConstants.currencySymbol = currencySymbol;

                AppUtils mHelper = new AppUtils(this);
                mHelper.applyCompanyFormats(this, arrCompany.get(0).getDateFormat(), arrCompany.get(0).getNumberFormat());
            }
        } catch (Exception e) {
            Log.e("Tab3", "getCompanyFromDB()" + e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
            case R.id.tvCancel:
                // Cancel leaves edit mode without clearing selectedKeys.
                toggleEditMode();
                break;

            case R.id.imgDone:
            case R.id.tvDone:
                // In edit mode Done clears every selection and returns to browse mode; in browse
                // mode it closes the screen, broadcasting a change first only if the database was
                // written.
                if (!isNormalMode) {
                    selectedKeys = new ArrayList<>();
                    adapter.selectAll(false);
                    toggleEditMode();
                } else {
                    if (hasChanges) {
                        AppUtils.notifyDataChanged(this);
                    }
                    finish();
                }
                break;

            case R.id.imgEditDelete:
                // The same icon acts as edit in browse mode and as delete in edit mode.
                if (!isNormalMode) {
                    if (selectedKeys == null || selectedKeys.size() == 0) {
                        helper.showAlertDialog(this, pref.getString("AlertKey", "Alert"),
                                "No any Discount selected.",
                                pref.getString("OkeyKey", "OK"),
                                "no", false, false, "no",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                }, null, null, false);
                    } else {
                        DatabaseHelper db = new DatabaseHelper(this);
                        db.open();

                        // Selected keys are joined with quote-comma-space-quote separators, e.g.
                        // keys A and B become A', 'B.
                        db.deleteDiscounts(TextUtils.join("', '", selectedKeys));
                        // A discount being edited that has just been deleted is dropped, so the
                        // next save inserts a new row instead of updating a removed one.
                        if (editingDiscount != null && selectedKeys.contains(editingDiscount.pk)) {
                            editingDiscount = null;
                        }

                        db.close();

                        hasChanges = true;
                        selectedKeys = new ArrayList<>();
                        reloadDiscounts(true);
                    }
                } else {
                    toggleEditMode();
                }
                break;

            case R.id.ivAdd:
                // The company is reloaded on every add so a company created in the meantime is
                // found, and the symbol used by the toggle is current.
                loadCompany();

                if (arrCompany.size() == 0) {
                    helper.showAlertDialog(this, pref.getString("AlertKey", "Alert"),
                            pref.getString("SetupCompanyKey", "Kindly first setup company info"),
                            pref.getString("SetupKey", "Setup"),
                            "no", false, false, "no",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final Intent intentCompany = new Intent(DiscountActivity.this, CompanyActivity.class);
                                    intentCompany.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intentCompany.putExtra("PK", "");
                                    intentCompany.putExtra("isDetail", false);
                                    // The company screen is started 50 ms later on a Handler
                                    // instead of directly inside the dialog's click callback.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(intentCompany);
                                        }
                                    }, 50);
                                }
                            }, null, null, false);
                } else {
                    // Checks run in order: both blank, name blank, value blank, then the percent
                    // range; only the first failure is shown.
                    if (discountNameInput.getText().toString().trim().equalsIgnoreCase("") && discountValueInput.getText().toString().trim().equalsIgnoreCase("")) {
                        helper.showAlertDialog(this, "Alert", "Name and value cannot be blank.", "OK", "", false, false, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, null, false);
                    } else if (discountNameInput.getText().toString().trim().equalsIgnoreCase("")) {
                        helper.showAlertDialog(this, "Alert", "Name cannot be blank.", "OK", "", false, false, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, null, false);
                    } else if (discountValueInput.getText().toString().trim().equalsIgnoreCase("")) {
                        helper.showAlertDialog(this, "Alert", "Value cannot be blank.", "OK", "", false, false, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, null, false);
                    } else if (percentToggle.getText().toString().equalsIgnoreCase("%") && (AppUtils.parseLocalizedNumber(new Locale(languageCode, countryCode), discountValueInput.getText().toString().trim()) > 100 || AppUtils.parseLocalizedNumber(new Locale(languageCode, countryCode), discountValueInput.getText().toString().trim()) < 0)) {
                        helper.showAlertDialog(this, "Alert", "Discount must be less than or equal to 100%.", "OK", "", false, false, "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, null, null, false);
                    } else {
                        String dtype;
                        // The toggle's current text is the mode: "%" stores type "1" (percent),
                        // any other text stores type "0" (amount).
                        if (percentToggle.getText().toString().equalsIgnoreCase("%")) {
                            dtype = "1";
                        } else {
                            dtype = "0";
                        }

                        DatabaseHelper db = new DatabaseHelper(this);
                        db.open();

                        // With a row chosen through onEditClick the save updates that row;
                        // otherwise it inserts a new one with a random "DIS-" key.
                        if (editingDiscount != null) {
                            // The value is stored as the text of the parsed double, so a localized
                            // entry is saved in one canonical form.
                            db.updateDiscount(editingDiscount.pk, discountNameInput.getText().toString(), String.valueOf(AppUtils.parseLocalizedNumber(new Locale(languageCode, countryCode), discountValueInput.getText().toString().trim())), dtype, pref.getString(AppConstants.COMPANY_ID_KEY, "1"), pref.getString("current_user_id", ""), AppConstants.DEVICE_ID, false);
                            editingDiscount = null;
                        } else {
                            String pk = "DIS-" + UUID.randomUUID().toString();
                            db.insertDiscount(pk, discountNameInput.getText().toString(), String.valueOf(AppUtils.parseLocalizedNumber(new Locale(languageCode, countryCode), discountValueInput.getText().toString().trim())), dtype, pref.getString(AppConstants.COMPANY_ID_KEY, "1"), pref.getString("current_user_id", ""), AppConstants.DEVICE_ID, false);
                        }

                        db.close();

                        hasChanges = true;
                        reloadDiscounts(true);

                        // After a successful save the form is cleared and focus returns to the
                        // name field for the next entry.
                        discountValueInput.setText("");
                        discountNameInput.setText("");
                        discountNameInput.requestFocus();
                    }
                }
                break;

            case R.id.tvPercentageAmountToggle:
                // Switches between percent and the company currency symbol; the text shown is what
                // the save step reads as the discount type.
                if (percentToggle.getText().toString().equalsIgnoreCase("%")) {
                    percentToggle.setText(currencySymbol);
                } else {
                    percentToggle.setText("%");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.prepareActivity(this);
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Window size comes from the screen: a tablet gets half the screen width and three
        // quarters of the height; a phone gets the width minus 100 px and two thirds of the
        // height. For a 1080x1920 phone that is 980 by 1280.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dialoglogWidth = dm.heightPixels;
        int dialoglogheight = dm.widthPixels;

        WindowManager.LayoutParams params = getWindow()
                .getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;

        if (AppUtils.isTablet(this)) {
            dialoglogheight = dialoglogheight - (dialoglogheight / 2);
            dialoglogWidth = dialoglogWidth - (dialoglogWidth / 4);

            params.width = dialoglogheight;
            params.height = dialoglogWidth;
        } else {
            dialoglogheight = dialoglogheight - 100;
            dialoglogWidth = dialoglogWidth - (dialoglogWidth / 3);

            params.width = dialoglogheight;
            params.height = dialoglogWidth;
        }
        // Shifts the window up by half the status bar height.
        params.y = -(AppUtils.getStatusBarHeight(this) / 2);

        getWindow().setAttributes((WindowManager.LayoutParams) params);
        getWindow().setLayout(params.width, params.height);

        setContentView(R.layout.activity_discount);
        init();
    }

    /**
     * Discount whose values are loaded into the form; when set, the add button updates it instead
     * of inserting. Cleared on entering edit mode, after a save, and when its row is deleted.
     */
    private Discount editingDiscount = null;

    @Override
    public void onEditClick(Discount discount, int position) {
        editingDiscount = discount;
        discountNameInput.setText(discounts.get(position).name);
        if (discount.type.equalsIgnoreCase("1")) {
            discountValueInput.setText(AppUtils.formatNumber(discounts.get(position).value, "", false, false, AppConstants.currencySymbol, false, "", currencyCode, languageCode, countryCode));
            percentToggle.setText("%");
        } else {
            discountValueInput.setText(AppUtils.formatNumber(discounts.get(position).value, "", false, false, AppConstants.currencySymbol, false, "", currencyCode, languageCode, countryCode));
            percentToggle.setText(currencySymbol);
        }
    }
}
