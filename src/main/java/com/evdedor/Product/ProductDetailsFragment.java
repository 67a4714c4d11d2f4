/*
 * Shows one product record in a single form that can create, view or edit it, with the current
 * mode kept in imageMode. onViewCreated calls bindViews, which wires the views, loads the company,
 * tax, category, currency and unit lists, and then fills either a blank form through
 * fillNewProduct or a stored row through loadProductDetails. The done/edit button in onClick moves
 * between modes: from the create mode it validates and calls saveProduct, from view mode it calls
 * enterEditMode, and from edit mode it validates and calls updateProduct, sometimes after a
 * recurring-invoice prompt. Tax picks from showTaxPopup are kept as comma-joined PK strings that
 * both save paths turn into a stored tax list and tax JSON. Results from every child screen
 * (permission checks, camera, gallery, crop, stock and settings) come back through handleResult,
 * which branches on the request code.
 */
package com.evdedor.Product;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.PopupWindowCompat;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.Activity.TabletActivity;
import com.evdedor.CropImageClasses.CropImageActivity;
import com.evdedor.CropImageClasses.CropImageUtils;
import com.evdedor.CropImageClasses.CropImageView;
import com.evdedor.Invoice.PurchaseExpireDialog;
import com.evdedor.Models.CurrencyModel;
import com.evdedor.Models.TaskProductData;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.Settings.PDFSettingActivity;
import com.evdedor.Utility.CustomAutoCompleteText;
import com.evdedor.Utility.PermissionChecker;
import com.evdedor.db.model.TableImageInfo;
import com.evdedor.db.model.additional.ItemLineCount;
import com.evdedor.timetracker.R;

import app.adapter.CategoryFilterAdapter;
import app.adapter.CurrencyAdapter;
import app.adapter.TaxListAdapter;

import app.ads.AdHelper;

import config.AnalyticsEvents;

import app.template.settings.ScannerFragment;

import app.detail.AppUtils;
import app.detail.CategoryLoader;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.ItemParcel;
import app.detail.ProductDetail;
import app.detail.ProductDetailStore;
import app.detail.TaxItem;
import app.detail.TaxLoader;

import constants.AppConstants;

import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;

import app.document.BarcodeListener;
import app.document.UriPathResolver;

import dashboard.ActivityResultHelper;

import androidx.appcompat.content.res.AppCompatResources;

import app.summary.InvoiceTaxUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the scanner helpers it calls (attachBarcodeListener, showScannerDialog, closeScanner)
 * and acts as its own click, checked-change and barcode listener. So the views registered in
 * bindViews and enterEditMode report to onClick, onCheckedChanged and onItemCodeScanned here.
 */
public class ProductDetailsFragment extends ScannerFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BarcodeListener {
    private LinearLayout mainLayout, linearName, llTax, llStockStatus, llStockStatusHeader, llStock, linearHsnName;
    private RelativeLayout captureImageLayout;
    private LinearLayout linearStock;
    private ImageView imgBack, imgDoneEdit, imgDuplicate, imgSetting, imgProduct, imgItemCode;
    private TextView tvItemName, tvTaxable, tvDetails, tvPricingTax, tvDescription, tvStockStatus, tvUpdateStock;
    private View viewBelowStock, viewHsn, viewQty;
    private TextInputEditText edtName, edtItemCode, edtHsn, edtDefaultQuantity, edtBuyPrice, edtOnHandStock, edtCommittedStock, edtAvailableForSale,
            edtToBeInvoiced, edtToBeBilled, edtSalePrice, tvStockValue;
    private TextInputLayout tilName, tilItemCode, tilHsn, tilCurrency, tilBuyPrice, tilBuyPriceTax, tilSalePrice, tilSalePriceTax,
            tilCategory, tilUnit, tilDefaultQuantity, tilOnHandStock, tilStock, tilCommittedStock, tilAvailableForSale, tilToBeInvoiced, tilToBeBilled;
    private MaterialAutoCompleteTextView autoCurrency, autoCategory, autoBuyPriceTax, autoSalePriceTax;
    CustomAutoCompleteText autoUnitType;
    private EditText edtNotesValue;
    private SwitchCompat switchStock, switchTax;
    /**
     * productId is empty for a product that is not yet stored; bindViews sets isNew from that, and
     * saveProduct gives it a fresh "PROD-" UUID just before the insert. categoryId stays empty
     * until a dropdown pick or saveCategory resolves one, and any typed change in autoCategory
     * clears it again.
     */
    public String productId = "", categoryId = "";
    // 0 = new product, 1 = viewing, 2 = editing
    private int duplicateFlag = 0, imageMode = 0;
    /**
     * Remembers which image-dialog option started the permission request: 3 for camera and 2 for
     * gallery. When request 14 returns OK, handleResult reads it to choose between launching the
     * capture intent and the picker.
     */
    int imageSourceType = 0;
    /**
     * Comma-joined tax primary keys. buyPriceTaxPks and salePriceTaxPks belong to the two price
     * fields. salesTaxPks follows the sell-price pick or the single-list format. allTaxPks is
     * rebuilt from the two per-price lists at save time. currencyCode holds a locale-style
     * identifier such as the default "en_US", and saving is refused while it is empty.
     */
    private String initialText = "", salesTaxPks = "", allTaxPks = "", buyPriceTaxPks = "", salePriceTaxPks = "", currencyCode = "", unitType = "";
    /**
     * taxPksForUpdate keeps the PK list last read from storage and is handed to InvoiceTaxUpdater
     * together with the current salesTaxPks. currencySymbol is the first part of the split locale
     * and is used when showTaxPopup formats fixed-amount tax values.
     */
    private String taxPksForUpdate = "", currencyIdentifier = "", currencySymbol = "";
    /**
     * Request codes for activityResultLauncher. Each launch passes a callback that forwards the
     * same code to handleResult, which branches on it, so these values must stay distinct from
     * 9999, 12, 14 and 203 used elsewhere.
     */
    private final int requestCodeCapture = 1006;
    private final int requestCodePick = 1007;
    private final int requestCodeSettings = 104;
    /**
     * stockValue is always fed to Double.parseDouble, so it must stay a plain numeric string;
     * "0.0" stands for no stock. defaultQuantity and buyPrice keep the raw stored values, not the
     * formatted text, and are sent to StockActivity.
     */
    private String stockValue = "0.0", defaultQuantity = "", buyPrice = "";
    /**
     * taxJsonArray gathers {NAME, PK} objects for each tax found by loadProductDetails or
     * enterEditMode, and is sent to StockActivity as the "taxPk" extra.
     */
    private JSONArray taxJsonArray, extraTaxJsonArray;
    private File tempImageFile;
    /**
     * productImage is the bitmap waiting to be saved, and null means no image. imageBytes is its
     * encoded form or the loaded bytes. imagePk is the key of the stored image row; when it is
     * empty, updateProduct inserts a new row instead of updating one.
     */
    private Bitmap productImage = null;
    private byte[] imageBytes = null;
    private String imagePk = "";
    /**
     * True while the form shows a product that is not stored. enterEditMode sets it briefly so
     * that loadProductDetails shows the "Edit Product" title, and the back button clears it before
     * it returns to view mode.
     */
    public boolean isNew = false;
    /**
     * Inclusive-checkbox state for each price field. Both save paths pass 2 for a ticked box and 1
     * otherwise as that price's tax type, and showTaxPopup starts its checkbox from the flag of
     * the field it was opened on.
     */
    private boolean isBuyPriceTaxChecked = false, isSalePriceTaxChecked = false;
    private View rootView = null;
    private ArrayList<ItemParcel> categoryItems;
    /**
     * Each list holds maps with "NAME" and "PK" keys. buyPriceTaxes and salePriceTaxes come from
     * storage. The Pending lists keep the popup's last selection for each field and take
     * precedence over the stored lists when the popup reopens. activeTaxes is a working list that
     * several methods reassign.
     */
    private ArrayList<HashMap<String, String>> activeTaxes, buyPriceTaxes, salePriceTaxes, buyPriceTaxPending, salePriceTaxPending;
    private ArrayList<TaxItem> taxItems;
    /**
     * Set whenever a stored or selected tax type is inclusive. When both price sections are
     * parsed, the sales_price value is read last and wins. It is sent to StockActivity and decides
     * the type passed to InvoiceTaxUpdater.
     */
    private boolean isBuyPriceInclusive = false;
    /**
     * Both values come from the "IS_FROM_NEW_EDIT" and "PRODUCT_POSITION" arguments. They decide
     * whether fillNewProduct prefills from taskProductData and which extras the save paths return
     * to ProductDetailActivity.
     */
    private boolean isFromNewEdit = false;
    private String productPosition = "", itemLine = "";
    private TaskProductData taskProductData = null;
    public ArrayList<CompanyInfo> companyList;
    /**
     * Cached scroll target for scrollToCurrency. It is computed only on the first call, while it
     * is still 0, and reused afterwards.
     */
    int scrollY = 0;
    private AdHelper adHelper;
    ActivityResultHelper activityResultLauncher;
    private boolean isHsnShown = false;

    /**
     * Fills companyList rather than any tax list. It loads the current company's details ("ONE"
     * mode, keyed by the stored company key). Callers use the first entry's locale code as the
     * default currency and treat an empty list as "no company set up", which blocks creating a
     * product.
     */
    private void loadTaxes() {
        companyList = new ArrayList<>();
        CompanyDetailLoader companyDetailStore = new CompanyDetailLoader();
        companyList = companyDetailStore.loadCompanyDetail(getActivity(), preferences.getString(AppConstants.CURRENT_COMPANY_KEY, ""), "ONE");
    }

    /**
     * Shared debounce timestamp for the dropdown focus and click handlers and showTaxPopup. A
     * dropdown event within 2000 ms of the last accepted one is ignored, and the popup uses 1500
     * ms. For example, focusing the currency field at t=10000 and tapping category at t=11500 does
     * nothing for the second event.
     */
    Long lastClickTime = 0L;
    private boolean hasScrolled = false;
    private boolean isKeyboardOpen = false;
    public NestedScrollView nestedScrollView;
    /**
     * Starts at 1 and is replaced only when the "po_count_stock" setting exists. It picks the
     * to-be-billed formula in refreshStockCounts and is passed to the on-hand stock query after a
     * stock update.
     */
    private Integer poCountStock = 1;
    /**
     * Waits before a dropdown opens after a scroll: 600 ms when the keyboard looks open and 1600
     * ms otherwise. isKeyboardOpen is kept up to date by the layout listener in bindViews.
     */
    private long getScrollDelay() {
        boolean heavy = isKeyboardOpen;
        return heavy ? 600 : 1600;

    }
    /**
     * Reads the "show_hsn" setting into isHsnShown. Callers then apply it with setHsnVisibility,
     * once in bindViews and again after the settings screen returns.
     */
    private void loadHsnSetting() {
        DatabaseHelper2 dbh2 = new DatabaseHelper2(requireActivity());
        dbh2.open();
        isHsnShown = AppUtils.isFlagOn(dbh2.getSettingValue(5, 2, "show_hsn"));
        dbh2.close();
    }

    /**
     * Replaces taxItems with the full tax list and attaches it to both tax fields' dropdowns, with
     * the screen's horizontal offset. Because taxItems is replaced, default flags set before this
     * call are not carried over; loadProductDetails therefore calls it before marking flags.
     */
    private void loadTaxDropdowns() {
        TaxLoader taxStore = new TaxLoader();
        taxItems = new ArrayList<>();
        taxItems = taxStore.loadTaxItems(getActivity(), "ALL", "", "");
        autoBuyPriceTax.setDropDownHorizontalOffset(AppUtils.getDisplayOffsets(getActivity())[0]);
        autoSalePriceTax.setDropDownHorizontalOffset(AppUtils.getDisplayOffsets(getActivity())[0]);
        allFunction.setupTaxDropDown(getActivity(), taxItems, autoBuyPriceTax, null,
                getNumberFormat(), getLanguageCode(), getCountryCode());
        allFunction.setupTaxDropDown(getActivity(), taxItems, autoSalePriceTax, null,
                getNumberFormat(), getLanguageCode(), getCountryCode());
    }

    /**
     * Runs once from onViewCreated, after onCreateView has stored rootView. It finds the views and
     * applies visibility, theme and localized hints. It then reads the arguments and fills the
     * form as new or existing, and only after that builds the currency, category and unit inputs,
     * because setupCurrencyInput reads the currencyCode that the fill step sets.
     */
    private void bindViews() {
        mainLayout = rootView.findViewById(R.id.mainLayout);
        linearName = rootView.findViewById(R.id.linearName);
        llTax = rootView.findViewById(R.id.llTax);
        tvItemName = rootView.findViewById(R.id.tvItemName);
        imgBack = rootView.findViewById(R.id.imgBack);
        imgDoneEdit = rootView.findViewById(R.id.imgDoneEdit);
        imgDuplicate = rootView.findViewById(R.id.imgDuplicate);
        imgSetting = rootView.findViewById(R.id.img_setting);
        edtName = rootView.findViewById(R.id.edtName);
        edtItemCode = rootView.findViewById(R.id.edtItemCode);
        edtBuyPrice = rootView.findViewById(R.id.edtBuyPrice);
        edtOnHandStock = rootView.findViewById(R.id.edt_onhand_stock);
        edtCommittedStock = rootView.findViewById(R.id.edt_committed_stock);
        edtAvailableForSale = rootView.findViewById(R.id.edt_avilable_sale);
        edtToBeBilled = rootView.findViewById(R.id.edt_tobe_billed);
        edtToBeInvoiced = rootView.findViewById(R.id.edt_tobe_invoiced);
        edtSalePrice = rootView.findViewById(R.id.edtSalePrice);
        nestedScrollView = rootView.findViewById(R.id.nestedScrollView);
        autoCurrency = rootView.findViewById(R.id.autoCurrencyValue);
        autoCategory = rootView.findViewById(R.id.autoCategory);
        autoUnitType = rootView.findViewById(R.id.autoUnitType);
        edtDefaultQuantity = rootView.findViewById(R.id.edtDefaultQuantity);
        tvStockValue = rootView.findViewById(R.id.tvStockValue);
        switchStock = rootView.findViewById(R.id.switchStock);
        switchTax = rootView.findViewById(R.id.switchTax);
        edtNotesValue = rootView.findViewById(R.id.edtNotesValue);
        autoBuyPriceTax = rootView.findViewById(R.id.autoBuyPriceTax);
        autoSalePriceTax = rootView.findViewById(R.id.autoSalePriceTax);
        tvUpdateStock = rootView.findViewById(R.id.tvUpdateStock);
        imgItemCode = rootView.findViewById(R.id.imgItemCode);
        captureImageLayout = rootView.findViewById(R.id.captureImageLayout);
        imgProduct = rootView.findViewById(R.id.imgProduct);
        tilName = rootView.findViewById(R.id.tvName);
        tilItemCode = rootView.findViewById(R.id.tvItemCode);
        tilCurrency = rootView.findViewById(R.id.tvCurrency);
        tilBuyPrice = rootView.findViewById(R.id.tvBuyPrice);
        tilBuyPriceTax = rootView.findViewById(R.id.tvBuyPriceTax);
        tilSalePriceTax = rootView.findViewById(R.id.tvSalePriceTax);
        tilSalePrice = rootView.findViewById(R.id.tvSalePrice);
        tilCategory = rootView.findViewById(R.id.tvCategory);
        tilUnit = rootView.findViewById(R.id.tvUnit);
        tilDefaultQuantity = rootView.findViewById(R.id.tvDefaultQuantity);
        tilStock = rootView.findViewById(R.id.tvStock);
        tvTaxable = rootView.findViewById(R.id.tvTaxable);
        tvDetails = rootView.findViewById(R.id.tvDetails);
        tvPricingTax = rootView.findViewById(R.id.tv_pricingTax);
        tvDescription = rootView.findViewById(R.id.tv_description);
        tvStockStatus = rootView.findViewById(R.id.tv_stock_status);
        linearStock = rootView.findViewById(R.id.linearStock);
        llStockStatusHeader = rootView.findViewById(R.id.ll_stock_status_header);
        llStockStatus = rootView.findViewById(R.id.ll_stock_status);
        llStock = rootView.findViewById(R.id.ll_stock);
        viewBelowStock = rootView.findViewById(R.id.viewBelowStock);
        tilOnHandStock = rootView.findViewById(R.id.tv_onhand_stock);
        tilCommittedStock = rootView.findViewById(R.id.tv_committed_stock);
        tilAvailableForSale = rootView.findViewById(R.id.tv_avilable_sale);
        tilToBeInvoiced = rootView.findViewById(R.id.tv_tobe_invoiced);
        tilToBeBilled = rootView.findViewById(R.id.tv_tobe_billed);
        linearHsnName = rootView.findViewById(R.id.linearHsnName);
        tilHsn = rootView.findViewById(R.id.tvHsn);
        edtHsn = rootView.findViewById(R.id.edtHsn);
        viewHsn = rootView.findViewById(R.id.viewHsn);
        viewQty = rootView.findViewById(R.id.viewQty);

        // The image area is hidden first and shown again for every app type except 3.
        captureImageLayout.setVisibility(View.GONE);

        RelativeLayout toolBarLayout = rootView.findViewById(R.id.toolBarLayout);
        if (getAppType() != 3) {
            captureImageLayout.setVisibility(View.VISIBLE);
        }

        // The edit, duplicate and settings buttons appear only for the product edit or view role.
        // loadProductDetails applies its own role check again later.
        if (AppConstants.licenseInfo.getProduct() == ActivityConstants.accessRights.getEditRole() || AppConstants.licenseInfo.getProduct() == ActivityConstants.accessRights.getViewRole()) {
            imgDoneEdit.setVisibility(View.VISIBLE);
            imgDuplicate.setVisibility(View.VISIBLE);
            imgSetting.setVisibility(View.VISIBLE);
        }

        DatabaseHelper2 databaseHelper2 = new DatabaseHelper2(requireActivity());
        databaseHelper2.open();

        // The "isDisplayStockInProduct" setting decides whether the stock block and its divider
        // are shown at all.
        boolean isDisplayStockInProduct = AppUtils.isFlagOn(databaseHelper2.getSettingValue(5, 2, "isDisplayStockInProduct"));
        if (isDisplayStockInProduct) {
            linearStock.setVisibility(View.VISIBLE);
            viewBelowStock.setVisibility(View.VISIBLE);
        } else {
            linearStock.setVisibility(View.GONE);
            viewBelowStock.setVisibility(View.GONE);
        }
        databaseHelper2.close();

        // With the default theme colour, icons and dropdown texts are drawn black on the
        // themecolor71 toolbar tint. Otherwise the saved theme colour tints the item-code icon and
        // currency text, with "#007aff" used when no colour is stored.
        if (preferences.getString("themeSelectedColor", "").equals(AppUtils.DEFAULT_THEME_COLOR)) {
            imgDoneEdit.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
            imgDuplicate.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
            imgSetting.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
            imgBack.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
            imgItemCode.setColorFilter(getResources().getColor(R.color.black));
            ViewCompat.setBackgroundTintList(toolBarLayout, AppCompatResources.getColorStateList(getActivity(), R.color.themecolor71));
            tvItemName.setTextColor(getResources().getColor(R.color.black));
            autoCurrency.setTextColor(getResources().getColor(R.color.black));
            autoUnitType.setTextColor(getResources().getColor(R.color.black));
            autoCategory.setTextColor(getResources().getColor(R.color.black));
            autoBuyPriceTax.setTextColor(getResources().getColor(R.color.black));
            autoSalePriceTax.setTextColor(getResources().getColor(R.color.black));
            tvUpdateStock.setTextColor(getResources().getColor(R.color.black));
        } else {
            imgItemCode.setColorFilter(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")));
            autoCurrency.setTextColor(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")));
        }

        // Must run before the fill step: fillNewProduct reads companyList for the default currency
        // and taxItems for default flags.
        loadTaxes();
        loadTaxDropdowns();
        imgDoneEdit.setOnClickListener(this);
        imgDuplicate.setOnClickListener(this);
        imgSetting.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        switchStock.setOnCheckedChangeListener(this);
        tvUpdateStock.setOnClickListener(this);
        imgItemCode.setOnClickListener(this);
        captureImageLayout.setOnClickListener(this);
        // Each hint and label reads a translated text from preferences and falls back to the
        // English literal when the key is missing.
        tilName.setHint(preferences.getString("ProductNameKey", "Product Name"));
        tilItemCode.setHint(preferences.getString("ItemcodeKey", "SKU"));
        tilHsn.setHint(preferences.getString("HSNTitleKey", "HSN"));
        tilCurrency.setHint(preferences.getString("CurrencyKey", "Currency"));
        tilBuyPrice.setHint(preferences.getString("BuyPriceKey", "Buy Price"));
        tilOnHandStock.setHint(preferences.getString("OnHandStockKey", "On Hand Stock"));
        tilCommittedStock.setHint(preferences.getString("CommittedStockKey", "Committed Stock"));
        tilAvailableForSale.setHint(preferences.getString("AvailableForSaleKey", "Available for Sale"));
        tilToBeInvoiced.setHint(preferences.getString("ToBeInvoicedKey", "To Be Invoiced"));
        tilToBeBilled.setHint(preferences.getString("ToBeBilledTitleKey", "To Be Billed"));
        tilBuyPriceTax.setHint(preferences.getString("BuyPriceTaxTitleKey", "Buy Price Tax"));
        tilSalePriceTax.setHint(preferences.getString("SalesPriceTaxTitleKey", "Sell Price Tax"));
        tilSalePrice.setHint(preferences.getString("SalesPriceKey", "Sell Price"));
        tilCategory.setHint(preferences.getString("CategoryKey", "Category"));
        tilUnit.setHint(preferences.getString("UnitTypeKey", "Unit Type"));
        tilDefaultQuantity.setHint(preferences.getString("DefaultQuantityKey", "Default Quantity"));
        tilStock.setHint(preferences.getString("InStockKey", "Stock"));
        tvUpdateStock.setText(preferences.getString("UpdateStockKey", "Update Stock"));
        tvTaxable.setText(preferences.getString("IsTaxableKey", "Taxable"));
        tvDetails.setText(preferences.getString("DetailsKey", "Details"));
        tvPricingTax.setText(preferences.getString("PricesTaxTitleKey", "Pricing & Tax"));
        tvDescription.setText(preferences.getString("DescriptionKey", "Description"));
        tvStockStatus.setText(preferences.getString("StockStatusTitleKey", "Stock Status"));
        edtNotesValue.setHint(preferences.getString("NotesKey", "Notes"));

        Bundle arg = getArguments();
        if (arg != null) {
            // An empty "productID" marks a new product. When arguments exist, the value is used
            // directly, so callers are expected to supply it.
            productId = arg.getString("productID");
            if (productId.equalsIgnoreCase("")) isNew = true;

            // Both keys have to be present. Otherwise isFromNewEdit stays false and
            // productPosition stays "".
            if (arg.containsKey("IS_FROM_NEW_EDIT") && arg.containsKey("PRODUCT_POSITION")) {
                isFromNewEdit = arg.getBoolean("IS_FROM_NEW_EDIT");
                productPosition = arg.getString("PRODUCT_POSITION");
            }

            if (arg.containsKey("TASK_PRODUCT_DATA")) {
                taskProductData = (TaskProductData) arg.getSerializable("TASK_PRODUCT_DATA");
            }

            if (arg.getString("itemline") != null && !arg.getString("itemline").isEmpty()) {
                itemLine = arg.getString("itemline");
            }
        }
        // The HSN row follows the setting first. loadProductDetails may then show it anyway when
        // the stored product already has an HSN.
        loadHsnSetting();
        setHsnVisibility(isHsnShown);


        // A new product gets a blank form with no duplicate button. An existing one is loaded
        // read-only with the settings button hidden.
        if (isNew) {
            imgDuplicate.setVisibility(View.GONE);
            fillNewProduct(taskProductData);
        } else {
            imgDuplicate.setVisibility(View.VISIBLE);
            imgSetting.setVisibility(View.GONE);
            loadProductDetails(productId, isFromNewEdit);
        }

        setupCurrencyInput();
        setupCategoryInput();
        setupUnitAdapter();

        // Treats the keyboard as open when the window's root view is more than 200 dp taller than
        // mainLayout. For example, if dpToPx(200) is 500 px, a 2000 px root against a 1200 px
        // layout gives a difference of 800 and counts as open. The scroll helpers use the flag to
        // pick shorter delays.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mainLayout != null) {
                    int rootViewHeight = mainLayout.getRootView().getHeight();
                    int currentHeight = mainLayout.getHeight();
                    int diffHeight = rootViewHeight - currentHeight;
                    if (diffHeight > AppUtils.dpToPx(200)) {
                        isKeyboardOpen = true;
                    } else {
                        isKeyboardOpen = false;
                    }
                }
            }
        });

        // TabletActivity provides its own navigation, so the back icon is hidden there.
        if (requireActivity() instanceof TabletActivity) {
            imgBack.setVisibility(View.GONE);
        } else {
            imgBack.setVisibility(View.VISIBLE);
        }

        // On focus the unit list opens after 300 ms, debounced by lastClickTime. isAdded guards
        // against the fragment having gone by the time the delayed task runs.
        autoUnitType.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && SystemClock.elapsedRealtime() - lastClickTime >= 2000) {
                    lastClickTime = SystemClock.elapsedRealtime();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                AutoCompleteTextView view = autoUnitType;
                                if (view != null) {
                                    view.showDropDown();
                                }
                            }
                        }
                    }, 300);
                }
            }
        });

        // Every touch opens the unit list. Returning false lets the field still handle the touch
        // normally, for focus and the cursor.
        autoUnitType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                autoUnitType.showDropDown();
                return false;
            }
        });

        // The "itemline" argument set to "invoice" presses done/edit at once. For an existing
        // product imageMode is 1 here, so the form goes straight into edit mode. itemLine is
        // cleared so this happens only once.
        if (itemLine.equals("invoice")) {
            imgDoneEdit.performClick();
            itemLine = "";
        }

        // Runs after the fill because it parses the on-hand figure that the fill step has just
        // written into edtOnHandStock.
        refreshStockCounts();
    }

    /**
     * Resets every save-related field, enables all inputs for a blank entry and shows the default
     * quantity 1 and the company currency. When isFromNewEdit is set and task data is given, it
     * prefills name, code, prices, quantity, notes and taxes from that data.
     */
    private void fillNewProduct(TaskProductData taskProductData) {
        imageMode = 0;
        salesTaxPks = "";
        buyPriceTaxPks = "";
        salePriceTaxPks = "";
        allTaxPks = "";
        categoryId = "";
        unitType = "";
        stockValue = "0.0";
        imageBytes = null;
        productImage = null;

        imgProduct.setImageResource(R.drawable.ic_productnew);

        if (!AppUtils.isTabletDevice(requireActivity())) {
            imgBack.setVisibility(View.VISIBLE);
        }

        // The stock figures and status sections stay hidden until the product exists;
        // loadProductDetails shows them again.
        llStock.setVisibility(View.GONE);
        llStockStatus.setVisibility(View.GONE);
        llStockStatusHeader.setVisibility(View.GONE);
        imgDoneEdit.setImageResource(R.drawable.ic_done_white);
        imgSetting.setVisibility(View.VISIBLE);
        edtName.setEnabled(true);
        edtName.requestFocus();
        edtItemCode.setEnabled(true);
        edtHsn.setEnabled(true);
        autoCurrency.setEnabled(true);
        edtBuyPrice.setEnabled(true);
        edtSalePrice.setEnabled(true);
        autoCategory.setEnabled(true);
        autoCategory.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        autoUnitType.setEnabled(true);
        edtDefaultQuantity.setEnabled(true);
        tvUpdateStock.setEnabled(true);
        tvUpdateStock.setVisibility(View.GONE);
        linearStock.setVisibility(View.GONE);
        autoBuyPriceTax.setEnabled(true);
        autoSalePriceTax.setEnabled(true);
        edtNotesValue.setEnabled(true);
        switchTax.setEnabled(true);
        imgItemCode.setEnabled(true);
        captureImageLayout.setEnabled(true);

        edtNotesValue.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Prevent scroll view from interfering with EditText scrolling
                if (v.getId() == R.id.edtNotesValue) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        tvItemName.setText(preferences.getString("NewProductKey", "New Product"));
        edtName.setText("");
        edtItemCode.setText("");
        // The first company's locale code becomes the default currency. Without a company, "en_US"
        // is used, and the symbol and identifier fields are left as they were.
        if (companyList != null && companyList.size() > 0) {
            currencyCode = companyList.get(0).getLocaleCode();
            String[] result = AppUtils.splitLocale(currencyCode);
            currencySymbol = result[0];
            currencyIdentifier = result[1];
        } else {
            currencyCode = "en_US";
        }
        // The split result is shown as "<symbol> <identifier>". setText with false keeps the
        // currency dropdown from filtering or opening.
        String[] result = AppUtils.splitLocale(currencyCode);

        autoCurrency.setText(String.format("%s %s", result[0], result[1]), false);

        edtBuyPrice.setText("");
        edtSalePrice.setText("");
        autoUnitType.setText("");
        unitType = "";
        edtDefaultQuantity.setText("1");
        tvStockValue.setText("-");
        edtOnHandStock.setText("0");
        stockValue = "0.0";
        // New products start taxable and with stock tracking on. Setting the stock switch here
        // does not reach the database, because onCheckedChanged reacts only to pressed buttons.
        switchStock.setChecked(true);
        switchTax.setChecked(true);
        autoBuyPriceTax.setText("");
        autoBuyPriceTax.setClickable(true);
        // The tax fields are clickable but not focusable, so a tap goes to the click listener,
        // which opens the tax popup instead of a keyboard.
        autoBuyPriceTax.setFocusable(false);
        autoBuyPriceTax.setThreshold(0);
        autoBuyPriceTax.setOnClickListener(e -> onBuyPriceTaxClickAlt(e));
        autoSalePriceTax.setText("");
        autoSalePriceTax.setClickable(true);
        autoSalePriceTax.setFocusable(false);
        autoSalePriceTax.setThreshold(0);
        autoSalePriceTax.setOnClickListener(e -> onSalePriceTaxClickAlt(e));
        salesTaxPks = "";
        autoBuyPriceTax.setTextColor(getResources().getColor(R.color.black));
        autoSalePriceTax.setTextColor(getResources().getColor(R.color.black));
        edtNotesValue.setText("");

        // Task data fills both buy and sell price with the same rate. The category and unit are
        // left blank.
        if (isFromNewEdit && taskProductData != null) {
            activeTaxes = new ArrayList<HashMap<String, String>>();
            edtName.setText(taskProductData.getName());
            edtItemCode.setText(taskProductData.getItemCode());
            autoCurrency.setText(String.format("%s %s", result[0], result[1]), false);
            edtBuyPrice.setText(AppUtils.formatAmount(String.valueOf(taskProductData.getRate()), "", false, false, "",
                    false, "", getNumberFormat(), getLanguageCode(), getCountryCode()));
            edtSalePrice.setText(AppUtils.formatAmount(String.valueOf(taskProductData.getRate()), "", false, false, "",
                    false, "", getNumberFormat(), getLanguageCode(), getCountryCode()));
            autoCategory.setText("");
            autoUnitType.setText("");
            // A task quantity of 0 falls back to 1 so the default quantity is never shown as zero.
            if (taskProductData.getQuantity() == 0) {
                edtDefaultQuantity.setText("1");
            } else {
                edtDefaultQuantity.setText(AppUtils.formatNumber(taskProductData.getQuantity(),
                        getNumberFormat(), getLanguageCode(), getCountryCode()));
            }
            edtNotesValue.setText(taskProductData.getNotes());

            // Each task tax becomes a NAME/PK map, using the parent tax PK as the key matched
            // against taxItems.
            for (int i = 0; i < taskProductData.getTax().size(); i++) {
                HashMap<String, String> hashMapTax = new HashMap<>();
                hashMapTax.put("NAME", taskProductData.getTax().get(i).getTaxName());
                hashMapTax.put("PK", taskProductData.getTax().get(i).getParentTaxPk());
                activeTaxes.add(hashMapTax);
            }

            // The check for an empty type comes first because Integer.parseInt would throw on "".
            // Only the first task tax decides whether the price is treated as inclusive (type 2).
            if (!(taskProductData.getTax().size() <= 0) && !taskProductData.getTax().get(0).getTaxType().equals("")
                    && Integer.parseInt(taskProductData.getTax().get(0).getTaxType()) == 2) {
                isBuyPriceInclusive = true;
            }

            // Marks matching taxItems as defaults and joins names and PKs. For example, taxes A
            // (pk1) and B (pk2) show "A, B" in both fields and set salesTaxPks to "pk1,pk2";
            // buyPriceTaxPks and salePriceTaxPks stay empty here.
            if (activeTaxes.size() > 0) {
                for (int i = 0; i < taxItems.size(); i++) {
                    for (int j = 0; j < activeTaxes.size(); j++) {
                        if (taxItems.get(i).getId().equalsIgnoreCase(activeTaxes.get(j).get("PK"))) {
                            taxItems.get(i).setDefaultFlag(true);
                        }
                    }
                }

                String strTax = "";
                for (int i = 0; i < activeTaxes.size(); i++) {
                    if (i == 0) {
                        strTax = activeTaxes.get(i).get("NAME");
                        salesTaxPks = activeTaxes.get(i).get("PK");
                    } else {
                        strTax += ", " + activeTaxes.get(i).get("NAME");
                        salesTaxPks += "," + activeTaxes.get(i).get("PK");
                    }
                }
                autoBuyPriceTax.setTextColor(Color.BLACK);
                autoSalePriceTax.setTextColor(Color.BLACK);
                autoBuyPriceTax.setText(strTax);
                autoSalePriceTax.setText(strTax);
            }
            else {
                salesTaxPks = "";
                autoBuyPriceTax.setTextColor(getResources().getColor(R.color.black));
                autoSalePriceTax.setTextColor(getResources().getColor(R.color.black));
                autoBuyPriceTax.setText("");
                autoSalePriceTax.setText("");
            }
        }
    }

    /**
     * Waits 200 ms with the keyboard open or 800 ms otherwise, then scrolls to twice the height of
     * the name row. For example, a 150 px row gives a 300 px offset, cached in scrollY. isAdded
     * stops the scroll if the fragment has left.
     */
    private void scrollToCurrency() {
        long delay = isKeyboardOpen ? 200 : 800;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    if (scrollY == 0) {
                        int linearLayoutHeight = linearName.getMeasuredHeight();
                        scrollY = linearLayoutHeight * 2;
                    }
                    nestedScrollView.scrollTo(0, scrollY);
                }
            }
        }, delay);
    }

    /**
     * The target offset is measured now but applied after the delay: five times the name row's
     * height, so 150 px gives 750 px.
     */
    private void scrollToTaxes() {
        long delay = isKeyboardOpen ? 200 : 800;

        int linearLayoutHeight = linearName.getMeasuredHeight();

        int offYAxis = linearLayoutHeight * 5;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nestedScrollView.scrollTo(0, offYAxis);
            }
        }, delay);
    }

    /**
     * Builds two option lists; the longer one, with "Remove Photo", is used only when an image is
     * present. Options are matched by comparing their displayed text with the same preference
     * strings, so the labels must differ from one another. The dialog cannot be cancelled, so
     * "Cancel" is the way out.
     */
    private void showImageDialog() {
        final CharSequence[] items1 = {preferences.getString("TakePhotoKey", "Take Photo"), preferences.getString("ChooseExistingPhotoKey", "Choose Existing Photo"),
                preferences.getString("RemovePhotoKey", "Remove Photo"), preferences.getString("CancelKey", "Cancel")};

        final CharSequence[] items2 = {preferences.getString("TakePhotoKey", "Take Photo"), preferences.getString("ChooseExistingPhotoKey", "Choose Existing Photo"),
                preferences.getString("CancelKey", "Cancel")};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(preferences.getString("TakePhotoKey", "Take Photo"));
        if (productImage == null) {
            builder.setItems(items2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Any camera, or else a front camera, is enough. The permission screen returns
                    // under code 14, and handleResult then starts the capture because
                    // imageSourceType is 3. Without a camera only an alert is shown.
                    if (items2[item].equals(preferences.getString("TakePhotoKey", "Take Photo"))) {
                        imageSourceType = 3;
                        PackageManager packageManager = getActivity().getPackageManager();
                        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            Intent in = new Intent(getActivity(), PermissionChecker.class);
                            in.putExtra("requestPermission", new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            activityResultLauncher.launch(14, in, (resultCode, result) -> {
                                handleResult(14, resultCode, result);
                            });
                        } else if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                            Intent in = new Intent(getActivity(), PermissionChecker.class);
                            in.putExtra("requestPermission", new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            activityResultLauncher.launch(14, in, (resultCode, result) -> {
                                handleResult(14, resultCode, result);
                            });
                        } else {
                            allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), "Camera Not Supported.", preferences.getString("OkeyKey", "OK"), "no",
                                    false, false, "no", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    }, null, null, false);
                        }
                    } else if (items2[item].equals(preferences.getString("ChooseExistingPhotoKey", "Choose Existing Photo"))) {
                        // Gallery access asks only for the storage permissions. With
                        // imageSourceType 2, code 14 leads handleResult to launch the picker.
                        imageSourceType = 2;
                        Intent in = new Intent(getActivity(), PermissionChecker.class);
                        in.putExtra("requestPermission", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        activityResultLauncher.launch(14, in, (resultCode, result) -> {
                            handleResult(14, resultCode, result);
                        });
                    } else if (items2[item].equals(preferences.getString("CancelKey", "Cancel"))) {
                        dialog.dismiss();
                    }
                }

            });
            builder.setCancelable(false);
            builder.show();
        } else {
            builder.setItems(items1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (items1[item].equals(preferences.getString("TakePhotoKey", "Take Photo"))) {
                        final PackageManager packageManager = getActivity().getPackageManager();
                        imageSourceType = 3;
                        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                            Intent in = new Intent(getActivity(), PermissionChecker.class);
                            in.putExtra("requestPermission", new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            activityResultLauncher.launch(14, in, (resultCode, result) -> {
                                handleResult(14, resultCode, result);
                            });
                        } else if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                            Intent in = new Intent(getActivity(), PermissionChecker.class);
                            in.putExtra("requestPermission", new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            activityResultLauncher.launch(14, in, (resultCode, result) -> {
                                handleResult(14, resultCode, result);
                            });
                        } else {
                            allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), "Camera Not Supported.", preferences.getString("OkeyKey", "OK"), "no",
                                    false, false, "no", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    }, null, null, false);
                        }
                    } else if (items1[item].equals(preferences.getString("ChooseExistingPhotoKey", "Choose Existing Photo"))) {
                        imageSourceType = 2;
                        Intent in = new Intent(getActivity(), PermissionChecker.class);
                        in.putExtra("requestPermission", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        activityResultLauncher.launch(14, in, (resultCode, result) -> {
                            handleResult(14, resultCode, result);
                        });
                    } else if (items1[item].equals(preferences.getString("RemovePhotoKey", "Remove Photo"))) {
                        dialog.dismiss();
                        imgProduct.setImageResource(R.drawable.ic_productnew);
                        productImage = null;
                        imageBytes = null;
                    } else if (items1[item].equals(preferences.getString("CancelKey", "Cancel"))) {
                        dialog.dismiss();
                    }

                }

            });
            builder.setCancelable(false);
            builder.show();
        }
    }

    /**
     * The unit list comes from the UnitTypeList string array. Threshold 0 lets the dropdown open
     * with no text typed.
     */
    private void setupUnitAdapter() {
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getContext(), R.layout.select_auto_unit_type, getResources().getStringArray(R.array.UnitTypeList));
        autoUnitType.setThreshold(0);
        autoUnitType.setAdapter(mAdapter);
    }

    /**
     * Loads every category and sets each one's display label. An entry whose itemNote is set and
     * not "0" takes the itemExtra of the entry whose itemValue equals that note, and the last
     * match wins. Others get an empty label. For example, an entry with note "7" gets the
     * itemExtra of the entry whose value is "7".
     */
    private void setupCategoryInput() {
        CategoryLoader categoryStore = new CategoryLoader();
        categoryItems = new ArrayList<>();
        categoryItems = categoryStore.loadCategories(requireActivity(), "ALL", "0");

        for (int i = 0; i < categoryItems.size(); i++) {
            if (categoryItems.get(i).itemNote != null && !categoryItems.get(i).itemNote.equals("") && !categoryItems.get(i).itemNote.equals("0")) {
                for (int j = 0; j < categoryItems.size(); j++) {
                    if (categoryItems.get(j).itemValue.equals(categoryItems.get(i).itemNote)) {
                        categoryItems.get(i).label = categoryItems.get(j).itemExtra;
                    }
                }
            } else {
                categoryItems.get(i).label = "";
            }
        }

        CategoryFilterAdapter categoryFilter = new CategoryFilterAdapter(requireActivity(), categoryItems);
        autoCategory.setDropDownVerticalOffset(20);
        autoCategory.setAdapter(categoryFilter);
        // On focus, debounced, the form scrolls toward the taxes area, filters by the current text
        // (or shows everything when empty) and opens the list after 300 ms.
        autoCategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && SystemClock.elapsedRealtime() - lastClickTime >= 2000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    scrollToTaxes();
                    if (!autoCategory.getText().toString().equals("")) {
                        categoryFilter.getFilter().filter(autoCategory.getText().toString());
                    } else {
                        categoryFilter.getFilter().filter("");
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                if (autoCategory != null) {
                                    autoCategory.showDropDown();
                                }
                            }
                        }
                    }, 300);
                }
            }
        });

        // Same as the focus handler, but the list opens after getScrollDelay so the scroll can
        // settle first.
        autoCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime >= 2000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    scrollToTaxes();
                    if (!autoCategory.getText().toString().equals("")) {
                        categoryFilter.getFilter().filter(autoCategory.getText().toString());
                    } else {
                        categoryFilter.getFilter().filter("");
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                if (autoCategory != null) {
                                    autoCategory.showDropDown();
                                }
                            }
                        }
                    }, getScrollDelay());
                }
            }
        });

        autoCategory.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // nothing needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nothing needed
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Completion from a dropdown pick is skipped. Any typed change clears categoryId
                // so that saveCategory resolves or creates the category from the text. Clearing
                // the text refilters to the full list and reopens it after 200 ms.
                if (!autoCategory.isPerformingCompletion()) {

                    if (!categoryId.equals("")) {
                        categoryId = "";
                    }

                    if (s.toString().isEmpty()) {
                        categoryFilter.getFilter().filter("");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (autoCategory != null) {
                                    if (isAdded()) {
                                        autoCategory.showDropDown();
                                    }
                                }
                            }
                        }, 200);
                    }
                }
            }
        });

        // The position indexes the adapter's filtered list, not categoryItems. The id comes from
        // itemName and the shown text from itemExtra, set without filtering, with the cursor moved
        // to the end.
        autoCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryId = categoryFilter.filteredList.get(position).itemName;
                autoCategory.setText(categoryFilter.filteredList.get(position).itemExtra, false);
                autoCategory.setSelection(autoCategory.getText().toString().length());
            }

        });
    }

    /**
     * The adapter starts with the list from AppUtils.getCurrencies, with the form's currency (or
     * "en_US") as the default. When the field has text, the handlers switch to the
     * getAllCurrencies list before filtering; when it is empty they return to the getCurrencies
     * list.
     */
    private void setupCurrencyInput() {
        ArrayList<CurrencyModel> currencies = AppUtils.getCurrencies(requireActivity());
        String defaultCurrency = this.currencyCode;
        if (defaultCurrency.equalsIgnoreCase("")) {
            defaultCurrency = "en_US";
        }

        autoCurrency.setDropDownVerticalOffset(20);
        CurrencyAdapter currencyAdapter = new CurrencyAdapter(requireActivity(), currencies, defaultCurrency);
        autoCurrency.setAdapter(currencyAdapter);
        autoCurrency.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && SystemClock.elapsedRealtime() - lastClickTime >= 2000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    scrollToCurrency();
                    if (!autoCurrency.getText().toString().equalsIgnoreCase("")) {
                        currencyAdapter.setCurrencies(AppUtils.getAllCurrencies(requireActivity()));
                        currencyAdapter.getFilter().filter(autoCurrency.getText().toString());
                    } else {
                        currencyAdapter.setCurrencies(AppUtils.getCurrencies(requireActivity()));
                        currencyAdapter.getFilter().filter("");
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                if (autoCurrency != null && !requireActivity().isDestroyed()) {
                                    autoCurrency.showDropDown();
                                }
                            }
                        }
                    }, getScrollDelay());
                }
            }
        });

        autoCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime >= 2000) {
                    lastClickTime = SystemClock.elapsedRealtime();
                    scrollToCurrency();
                    if (!autoCurrency.getText().toString().equalsIgnoreCase("")) {
                        currencyAdapter.setCurrencies(AppUtils.getAllCurrencies(requireActivity()));
                        currencyAdapter.getFilter().filter(autoCurrency.getText().toString());
                    } else {
                        currencyAdapter.setCurrencies(AppUtils.getCurrencies(requireActivity()));
                        currencyAdapter.getFilter().filter("");
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                if (autoCurrency != null) {
                                    autoCurrency.showDropDown();
                                }
                            }
                        }
                    }, getScrollDelay());
                }
            }
        });

        // A one-element array so the anonymous watcher can change it. It makes the switch to the
        // full currency list happen once per typing run and is reset when the field is emptied.
        boolean [] onHit =  new boolean[]{false};
        autoCurrency.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (!autoCurrency.isPerformingCompletion()) {
                    // Typing clears currencyCode, so the done button refuses to save with "Please
                    // select your currency" until an item is picked from the list.
                    if (!currencyCode.equalsIgnoreCase("")) {
                        currencyCode = "";
                    }
                    if (s.toString().isEmpty()) {
                        onHit[0] = false;
                        currencyAdapter.setCheckCurrency("");
                        currencyAdapter.setCurrencies(AppUtils.getCurrencies(requireActivity()));
                        currencyAdapter.getFilter().filter("");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    if (autoCurrency != null) {
                                        autoCurrency.showDropDown();
                                    }
                                }
                            }
                        }, 600);
                    }
                    else {
                        if (!onHit[0]) {
                            onHit[0] = true;
                            currencyAdapter.setCurrencies(AppUtils.getAllCurrencies(requireActivity()));
                        }
                    }
                }
            }
        });

        // The pick sets currencyCode to the currency's identifier and shows "<symbol> <code>"
        // without filtering. The position indexes the adapter's current currencies list.
        autoCurrency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CurrencyModel selectedCurrency = currencyAdapter.currencies.get(position);
                ProductDetailsFragment.this.currencyCode = selectedCurrency.getIdentifier();
                ProductDetailsFragment.this.autoCurrency.setText(String.format("%s %s", selectedCurrency.getCurrencySymbol(), selectedCurrency.getCurrencyCode()), false);
                ProductDetailsFragment.this.autoCurrency.setSelection(ProductDetailsFragment.this.autoCurrency.getText().toString().length());
            }
        });
    }

    /**
     * The HSN row and its divider appear together, and viewQty shows only when they are hidden, so
     * exactly one of the two dividers is visible.
     */
    private void setHsnVisibility(boolean isShow) {
        linearHsnName.setVisibility(isShow ? View.VISIBLE : View.GONE);
        viewHsn.setVisibility(isShow ? View.VISIBLE : View.GONE);
        viewQty.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores the edited product. It refuses a non-empty SKU that is already in use, resolves the
     * category, rebuilds the tax lists and JSON, updates the product row and logs the activity. It
     * then inserts or updates the image, reloads the form in view mode and reports the result to
     * the host.
     */
    private void updateProduct() {
        // The duplicate check runs first and queries even for an empty SKU, but only a non-empty
        // SKU can block the update.
        if (isSkuDuplicate() && edtItemCode.getText().toString().trim().length() > 0) {
            allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), preferences.getString("SKUDuplicateAlertKey", "SKU already exists in one product. Please try to add a new SKU for this product."),
                    preferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    }, null, null, false);
        } else {
            String quantity;
            DatabaseHelper dbh = new DatabaseHelper(getActivity());
            dbh.open();

            String activityPk;

            // An empty default quantity is stored as 1.
            if (edtDefaultQuantity.getText().toString().equalsIgnoreCase("")) {
                quantity = "1";
            } else {
                quantity = edtDefaultQuantity.getText().toString();
            }
            String taxable = "1";
            String isStockOn = "0";

            if (switchTax.isChecked()) {
                taxable = "1";
            } else {
                taxable = "0";
            }

            if (switchStock.isChecked()) {
                isStockOn = "1";
            } else {
                isStockOn = "0";
            }

            // Must come before the row is written so that a category typed by hand gets an id in
            // categoryId.
            saveCategory();

            // Prices and quantities are parsed with the app's language and country, so text such
            // as "1.234,5" is read the same way it was formatted.
            Locale locale = new Locale(getLanguageCode(), getCountryCode());

            // allTaxPks is rebuilt from the per-price PK lists, so taxes unticked in a popup are
            // not kept. If both lists are empty it is empty and the stored tax list becomes "".
            allTaxPks = "";
            if (allTaxPks.isEmpty()) {
                if (buyPriceTaxPks.isEmpty()) {
                    allTaxPks = salePriceTaxPks;
                } else if (salePriceTaxPks.isEmpty()) {
                    allTaxPks = buyPriceTaxPks;
                } else if (!buyPriceTaxPks.isEmpty() && !salePriceTaxPks.isEmpty()) {
                    allTaxPks = buyPriceTaxPks + "," + salePriceTaxPks;
                }
            }

            // Both price types come from the inclusive checkboxes: 2 when ticked and 1 otherwise.
            // The result is stored with the product as its tax JSON.
            String taxJSon = allFunction.buildTaxJson(allTaxPks, buyPriceTaxPks, salePriceTaxPks, isBuyPriceTaxChecked ? 2 : 1, new ArrayList<>(), isSalePriceTaxChecked ? 2 : 1);

            String uniqueTaxStr = allTaxPks;
            // Removes repeated PKs through a HashSet. Set.toString gives "[a, b]", and stripping
            // the brackets leaves the keys joined by ", " in no fixed order. For example,
            // "pk1,pk2,pk1" becomes "pk1, pk2" or "pk2, pk1". An empty list yields "".
            Set<String> set = new HashSet<String>(Arrays.asList(uniqueTaxStr.split(",")));
            uniqueTaxStr = set.toString();
            uniqueTaxStr = uniqueTaxStr.replace("[", "").replace("]", "");

            // currencyCode was checked by onClick before this method runs, so the update and the
            // activity log are written together.
            if (!currencyCode.isEmpty()) {
                dbh.updateProductRecord(productId, 1, 1, AppUtils.parseLocalNumber(locale, quantity),
                        AppUtils.parseLocalNumber(locale, edtSalePrice.getText().toString()), edtItemCode.getText().toString().trim(),
                        edtName.getText().toString(), edtNotesValue.getText().toString(), preferences.getString(AppConstants.CURRENT_COMPANY_KEY, ""), false,
                        AppConstants.DEFAULT_VALUE, categoryId, String.valueOf(AppUtils.parseLocalNumber(locale, edtBuyPrice.getText().toString())),
                        autoUnitType.getText().toString(), currencyCode, uniqueTaxStr, taxable, isStockOn, taxJSon, edtHsn.getText().toString().trim(),
                        0L, 0L);

                // Each change gets its own "ACT-" UUID in the activity log, tied to productId.
                activityPk = "ACT-" + UUID.randomUUID().toString();
                dbh.insertActivityLog(activityPk, preferences.getString(AppConstants.CURRENT_COMPANY_KEY, "1"), productId,
                        ActivityConstants.accessRights.getActivityType(), ActivityConstants.accessRights.getActivityStatus(),
                        edtName.getText().toString(), "", "", "", "", 0, 0,
                        Calendar.getInstance().getTimeInMillis(), 0, false, 0);
            }

            // Without a stored image row, a row is inserted only when a bitmap is present. With a
            // row, it is always updated, carrying null bytes when the photo was removed.
            if (imagePk.equalsIgnoreCase("")) {
                if (productImage != null) {
                    imageBytes = AppUtils.bitmapToBytes(getActivity(), productImage);
                    dbh.insertImageInfo("IMGINFO-" + UUID.randomUUID().toString(), 1, 1, preferences.getString(AppConstants.CURRENT_COMPANY_KEY, ""), "", "",
                            "", "", "", "", "", "5", imageBytes,
                            preferences.getString("current_user_id", ""), AppConstants.DEFAULT_VALUE, "", productId, false,
                            0L, 0L);
                }
            } else {
                if (productImage != null) {
                    // The bytes are rebuilt from the current bitmap so that a newly cropped image
                    // replaces the stored one.
                    imageBytes = AppUtils.bitmapToBytes(getActivity(), productImage);
                }
                dbh.updateImageInfo(imagePk, 1, 1, preferences.getString(AppConstants.CURRENT_COMPANY_KEY, ""), "", "",
                        "", "", "", "", "", "5", imageBytes,
                        "", productId, false, AppConstants.DEFAULT_VALUE, 0L, 0L);
            }

            dbh.close();

            // Reloading puts the form back into view mode (imageMode 1) and re-reads the taxes as
            // stored.
            loadProductDetails(productId, isFromNewEdit);

            AppUtils.notifyDataChanged(getActivity());

            Intent returnIntent = new Intent();
            returnIntent.putExtra("PK", productId);
            returnIntent.putExtra("status", "update");

            // Inside ProductDetailActivity the result is set and the activity finishes. The
            // new-edit flow returns productID, IS_FROM_NEW_EDIT false and the position; otherwise
            // PK and status "update" are returned. Any other host gets the intent through the
            // target fragment with result code 1.
            if (requireActivity() instanceof ProductDetailActivity) {
                if (isFromNewEdit) {
                    Intent returnIntent2 = new Intent();
                    returnIntent2.putExtra("productID", productId);
                    returnIntent2.putExtra("IS_FROM_NEW_EDIT", false);
                    returnIntent2.putExtra("PRODUCT_POSITION", productPosition);
                    requireActivity().setResult(Activity.RESULT_OK, returnIntent2);
                } else {
                    requireActivity().setResult(Activity.RESULT_OK, returnIntent);
                }
                requireActivity().finish();
            } else {
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, returnIntent);
            }
        }
    }

    /**
     * Checks the trimmed SKU with apostrophes removed against the current company, passing
     * productId as well. It opens and closes its own database helper on every call.
     */
    private boolean isSkuDuplicate() {
        DatabaseHelper dbh = new DatabaseHelper(getActivity());
        dbh.open();

        boolean isDuplicate = dbh.checkSkuExists(edtItemCode.getText().toString().trim().replace("'", ""),
                preferences.getString(AppConstants.CURRENT_COMPANY_KEY, ""), productId);
        dbh.close();
        return isDuplicate;
    }

    /**
     * Creates a product row from the form. duplicateFlag 3, set by the duplicate button, clears
     * the SKU so the copy does not reuse it; the flag is then reset. A new productId is generated
     * before the insert, so the reload at the end reads the new row.
     */
    private void saveProduct() {
        if (duplicateFlag == 3) edtItemCode.setText("");
        duplicateFlag = 0;
        String quantity;
        Intent returnIntent;
        DatabaseHelper dbh = new DatabaseHelper(getActivity());
        dbh.open();
        String activityPk;

        if (edtDefaultQuantity.getText().toString().equalsIgnoreCase("")) {
            quantity = "1";
        } else {
            quantity = edtDefaultQuantity.getText().toString();
        }
        String taxable = "1";
        String isStockOn = "0";

        if (switchTax.isChecked()) {
            taxable = "1";
        } else {
            taxable = "0";
        }

        if (switchStock.isChecked()) {
            isStockOn = "1";
        } else {
            isStockOn = "0";
        }
        saveCategory();

        Locale locale = new Locale(getLanguageCode(), getCountryCode());
        productId = "PROD-" + UUID.randomUUID().toString();

        // When no list-wide selection exists, salesTaxPks takes the sell-price PKs, or the
        // buy-price PKs when the sell list is empty. Here it is the first argument to
        // buildTaxJson, where updateProduct passes allTaxPks.
        if (salesTaxPks.isEmpty()) {
            if (salePriceTaxPks.isEmpty()) {
                salesTaxPks = buyPriceTaxPks;
            } else {
                salesTaxPks = salePriceTaxPks;
            }
        }

        // allTaxPks is rebuilt from the per-price lists, so taxes unticked in a popup are not
        // kept: buy-price PKs first, then sell-price PKs, joined by a comma. With both empty it
        // is empty.
        allTaxPks = "";
        if (allTaxPks.isEmpty()) {
            if (salePriceTaxPks.isEmpty() && buyPriceTaxPks.isEmpty()) {
                // Both are empty, do nothing
            } else if (salePriceTaxPks.isEmpty()) {
                allTaxPks = buyPriceTaxPks;
            } else if (buyPriceTaxPks.isEmpty()) {
                allTaxPks = salePriceTaxPks;
            } else {
                allTaxPks = buyPriceTaxPks + "," + salePriceTaxPks;
            }
        }


        String taxJSon = allFunction.buildTaxJson(salesTaxPks, buyPriceTaxPks, salePriceTaxPks, isBuyPriceTaxChecked ? 2 : 1, new ArrayList<>(), isSalePriceTaxChecked ? 2 : 1);

        // Same de-duplication as in updateProduct. allTaxPks can hold repeats when a tax is on
        // both prices.
        String uniqueTaxStr = allTaxPks;
        Set<String> set = new HashSet<String>(Arrays.asList(uniqueTaxStr.split(",")));
        uniqueTaxStr = set.toString();
        uniqueTaxStr = uniqueTaxStr.replace("[", "").replace("]", "");

        // Falls back to the first company's locale or "en_US". companyList has just been refilled
        // by the done handler, which refuses to save when it is empty.
        if (currencyCode.equals("")) {
            if (companyList.size() > 0) {
                currencyCode = companyList.get(0).getLocaleCode();
            } else {
                currencyCode = "en_US";
            }
        }

        if (!currencyCode.isEmpty()) {
            dbh.insertProduct(productId, 1, 1, AppUtils.parseLocalNumber(locale, quantity),
                    AppUtils.parseLocalNumber(locale, edtSalePrice.getText().toString()), edtItemCode.getText().toString().trim(),
                    edtName.getText().toString(), edtNotesValue.getText().toString(), preferences.getString("current_user_id", ""),
                    AppConstants.DEFAULT_VALUE, Calendar.getInstance().getTimeInMillis(), preferences.getString(AppConstants.CURRENT_COMPANY_KEY, ""), false,
                    categoryId, String.valueOf(AppUtils.parseLocalNumber(locale, edtBuyPrice.getText().toString())),
                    autoUnitType.getText().toString(), currencyCode, uniqueTaxStr, taxable, isStockOn, taxJSon,
                    edtHsn.getText().toString().trim(), 0L, 0L);

            activityPk = "ACT-" + UUID.randomUUID().toString();
            dbh.insertActivityLog(activityPk, preferences.getString(AppConstants.CURRENT_COMPANY_KEY, "1"), productId, ActivityConstants.accessRights.getActivityType(), ActivityConstants.accessRights.getActivityModule(),
                    edtName.getText().toString(), "", "", "", "", 0, 0,
                    Calendar.getInstance().getTimeInMillis(), 0, false, 0);

            // Both timestamps take the same current time, and the bytes are encoded from the
            // chosen bitmap.
            if (productImage != null) {
                long currentDateandTime = Calendar.getInstance().getTimeInMillis();
                imageBytes = AppUtils.bitmapToBytes(getActivity(), productImage);
                dbh.insertImageInfo("IMGINFO-" + UUID.randomUUID().toString(), 1, 1, preferences.getString(AppConstants.CURRENT_COMPANY_KEY, ""), "", "",
                        "", "", "", "", "", "5", imageBytes,
                        preferences.getString("current_user_id", ""), AppConstants.DEFAULT_VALUE, "", productId, false,
                        currentDateandTime, currentDateandTime);
            }
        }

        dbh.close();

        // Only the POS build runs this. The new id is appended to the saved "pos_selected_list",
        // and the whole list is rewritten with positions 1..n, so with two ids already saved the
        // new product gets position 3.
        if (AppUtils.appContext.getPackageName().equals("com.evdedor.posandroid")) {
            ArrayList<String> tempList = AppUtils.splitToList(preferences.getString("pos_selected_list", ""));
            tempList.add(productId);
            DatabaseHelper2 dbh2 = new DatabaseHelper2(AppUtils.appContext);
            dbh2.open();

            for (int i = 0; i < tempList.size(); i++) {
                dbh2.addToPosSelection(tempList.get(i), i + 1, false, 0L, 0L);
            }
            dbh2.close();
        }


        loadProductDetails(productId, isFromNewEdit);
        AppUtils.notifyDataChanged(getActivity());

        // Returns to ProductDetailActivity and finishes it. The new-edit flow also passes
        // productID, the flag and the position. Any other host is told through the target fragment
        // with result code 1.
        if (requireActivity() instanceof ProductDetailActivity) {
            if (isFromNewEdit) {
                returnIntent = new Intent();
                returnIntent.putExtra("productID", productId);
                returnIntent.putExtra("IS_FROM_NEW_EDIT", isFromNewEdit);
                returnIntent.putExtra("PRODUCT_POSITION", productPosition);
                requireActivity().setResult(Activity.RESULT_OK, returnIntent);
            } else {
                returnIntent = new Intent();
                requireActivity().setResult(Activity.RESULT_OK, returnIntent);
            }
            requireActivity().finish();
        } else {
            returnIntent = new Intent();
            getTargetFragment().onActivityResult(getTargetRequestCode(), 1, returnIntent);
        }
    }

    /**
     * While the notes field is touched, the parent is asked not to intercept touches so the field
     * can scroll its own text; ACTION_UP gives control back. Returning false lets the EditText
     * handle the event as usual.
     */
    private static boolean handleNotesTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.edtNotesValue) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    /**
     * Each of the four handlers opens the shared tax popup anchored to its field. fillNewProduct
     * installs the Alt pair and enterEditMode the plain pair.
     */
    private void onBuyPriceTaxClick(View v) {
        showTaxPopup(autoBuyPriceTax);
    }

    private void onSalePriceTaxClick(View v) {
        showTaxPopup(autoSalePriceTax);
    }

    private void onBuyPriceTaxClickAlt(View v) {
        showTaxPopup(autoBuyPriceTax);
    }

    private void onSalePriceTaxClickAlt(View v) {
        showTaxPopup(autoSalePriceTax);
    }

    /**
     * Positive button of the recurring-invoice prompt. When the box is ticked, it builds an
     * InvoiceTaxUpdater with the parsed sell price, taxPksForUpdate and salesTaxPks (empty when
     * the product is not taxable), and does not keep the object. updateProduct runs whether or not
     * the box is ticked.
     */
    private void confirmUpdate(CheckBox checkbox, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (checkbox.isChecked()) {
            String salesTax = "";
            Locale locale = new Locale(getLanguageCode(), getCountryCode());
            if (switchTax.isChecked()) {
                salesTax = salesTaxPks;
            }
            new InvoiceTaxUpdater(
                    requireActivity(),
                    productId,
                    AppUtils.parseLocalNumber(locale, edtSalePrice.getText().toString()),
                    taxPksForUpdate,
                    salesTax,
                    locale,
                    true,
                    isBuyPriceInclusive ? 2 : 1
            );
        }
        updateProduct();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Tapping the inclusive row flips its checkbox, so the whole row acts as the toggle.
     */
    private static void toggleCheckBox(CheckBox checkbox, View v) {
        checkbox.setChecked(!checkbox.isChecked());
    }

    /**
     * Runs when the tax popup closes. It keeps a copy of the adapter's selection as the field's
     * pending list and rebuilds the field text and PK strings. The first PK replaces the field's
     * list, later ones are appended, and allTaxPks keeps growing across popups. For example, a buy
     * pick of pk1,pk2 and then a sell pick of pk3 leave allTaxPks "pk1,pk2,pk3".
     */
    private void applyTaxSelection(View v, TaxListAdapter adapter, CheckBox checkbox) {
        if (v.getId() == R.id.autoBuyPriceTax) {
            buyPriceTaxPending = new ArrayList<>(adapter.selectedTaxes);
        } else {
            salePriceTaxPending = new ArrayList<>(adapter.selectedTaxes);
        }
        activeTaxes = new ArrayList<>(adapter.selectedTaxes);
        int i = 0;
        String strTax = "";

        if (activeTaxes.size() > 0) {
            for (i = 0; i < activeTaxes.size(); i++) {
                if (i == 0) {
                    strTax = activeTaxes.get(i).get("NAME");
                    if (v.getId() == R.id.autoBuyPriceTax) {
                        buyPriceTaxPks = activeTaxes.get(i).get("PK");
                    } else {
                        salesTaxPks = activeTaxes.get(i).get("PK");
                        salePriceTaxPks = activeTaxes.get(i).get("PK");
                    }
                    if (allTaxPks.isEmpty()) {
                        allTaxPks = activeTaxes.get(i).get("PK");
                    } else {
                        allTaxPks = allTaxPks + "," + activeTaxes.get(i).get("PK");
                    }
                } else {
                    strTax += ", " + activeTaxes.get(i).get("NAME");

                    if (v.getId() == R.id.autoBuyPriceTax) {
                        buyPriceTaxPks += "," + activeTaxes.get(i).get("PK");
                    } else {
                        salesTaxPks += "," + activeTaxes.get(i).get("PK");
                        salePriceTaxPks += "," + activeTaxes.get(i).get("PK");
                    }
                    if (allTaxPks.isEmpty()) {
                        allTaxPks = activeTaxes.get(i).get("PK");
                    } else {
                        allTaxPks = allTaxPks + "," + activeTaxes.get(i).get("PK");
                    }
                }
            }

            if (v.getId() == R.id.autoBuyPriceTax) {
                autoBuyPriceTax.setText(strTax);
            } else {
                autoSalePriceTax.setText(strTax);
            }
        } else {
            // An empty selection clears every default flag, salesTaxPks and the field text.
            // The PK list of the edited price field is cleared as well.
            for (int j = 0; j < taxItems.size(); j++) {
                taxItems.get(j).setDefaultFlag(false);
            }
            salesTaxPks = "";
            if (v.getId() == R.id.autoBuyPriceTax) {
                buyPriceTaxPks = "";
                autoBuyPriceTax.setText(strTax);
            } else {
                salePriceTaxPks = "";
                autoSalePriceTax.setText(strTax);
            }
        }

        // The checkbox sets that field's inclusive flag and also isBuyPriceInclusive, so the field
        // edited last decides the type used for StockActivity and InvoiceTaxUpdater.
        if (v.getId() == R.id.autoBuyPriceTax) {
            isBuyPriceInclusive = isBuyPriceTaxChecked = checkbox.isChecked();
        } else {
            isBuyPriceInclusive = isSalePriceTaxChecked = checkbox.isChecked();
        }

    }

    /**
     * Switches from view to edit mode. isNew is set only around the reload so that
     * loadProductDetails shows the "Edit Product" title. imageMode is set to 2 after the reload,
     * because the reload sets it to 1. Then inputs are enabled and the stored taxes and image are
     * read again.
     */
    private void enterEditMode() {
        isNew = true;
        loadProductDetails(productId, isFromNewEdit);
        isNew = false;

        imageMode = 2;
        imgBack.setVisibility(View.VISIBLE);
        imgDoneEdit.setImageResource(R.drawable.ic_done_white);
        imgDuplicate.setVisibility(View.GONE);
        imgSetting.setVisibility(View.VISIBLE);
        llStock.setVisibility(View.GONE);
        linearStock.setVisibility(View.GONE);
        llStockStatus.setVisibility(View.GONE);
        llStockStatusHeader.setVisibility(View.GONE);

        // With a name present, focus goes to the name field with the cursor at its end.
        if (!TextUtils.isEmpty(edtName.getText().toString())) {
            edtName.requestFocus();
            edtName.setSelection(edtName.getText().toString().length());
        }

        edtName.setEnabled(true);
        edtItemCode.setEnabled(true);
        edtHsn.setEnabled(true);
        autoCurrency.setEnabled(true);
        edtBuyPrice.setEnabled(true);
        edtSalePrice.setEnabled(true);
        autoCategory.setEnabled(true);
        autoCategory.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        autoUnitType.setEnabled(true);
        edtDefaultQuantity.setEnabled(true);
        autoBuyPriceTax.setEnabled(true);
        autoSalePriceTax.setEnabled(true);
        edtNotesValue.setEnabled(true);
        switchStock.setEnabled(true);
        switchTax.setEnabled(true);
        imgItemCode.setEnabled(true);
        captureImageLayout.setEnabled(true);

        edtNotesValue.setOnTouchListener((v, event) -> handleNotesTouch(v, event));

        // The tax fields become clickable but not focusable, and their listeners now open the
        // popup.
        autoBuyPriceTax.setClickable(true);
        autoBuyPriceTax.setFocusable(false);
        autoBuyPriceTax.setThreshold(0);
        autoBuyPriceTax.setOnClickListener(e -> onBuyPriceTaxClick(e));
        autoSalePriceTax.setClickable(true);
        autoSalePriceTax.setFocusable(false);
        autoSalePriceTax.setThreshold(0);
        autoSalePriceTax.setOnClickListener(e -> onSalePriceTaxClick(e));

        // The stored taxes are read again into fresh lists, so selections from an earlier popup
        // session are dropped, except the Pending lists, which showTaxPopup still prefers.
        activeTaxes = new ArrayList<HashMap<String, String>>();
        buyPriceTaxes = new ArrayList<HashMap<String, String>>();
        salePriceTaxes = new ArrayList<HashMap<String, String>>();
        taxJsonArray = new JSONArray();
        ArrayList<ProductDetail> productList = new ArrayList<>();
        ProductDetailStore productStore = new ProductDetailStore();
        String[] taxes = {};
        String[] buyPriceTaxesArray = {};
        String[] salePriceTaxesArray = {};
        productList = productStore.loadProducts(getActivity(), "ONE", productId);

        if (productList != null && productList.size() > 0) {

            // The stored JSON is read in two shapes. "Tax2" holds optional "buy_price" and
            // "sales_price" objects, each with a "Tax" PK array and a "taxType". "Tax1" holds a
            // single list. A taxType of "2" means inclusive. A parse error is printed and leaves
            // whatever arrays were filled so far. Without JSON, taxPks is split on commas.
            if (productList.get(0).getTaxJson() != null && !productList.get(0).getTaxJson().equalsIgnoreCase("")) {
                String strtaxjson = productList.get(0).getTaxJson();

                JSONObject jsontax;
                try {
                    jsontax = new JSONObject(strtaxjson);
                    if (jsontax.has("Tax2")) {
                        JSONObject taxJsonObject = jsontax.getJSONObject("Tax2");
                        if (taxJsonObject.has("buy_price")) {
                            JSONObject taxJsonBuyPriceObject = taxJsonObject.getJSONObject("buy_price");
                            JSONArray taxArray = taxJsonBuyPriceObject.getJSONArray("Tax");
                            isBuyPriceInclusive = "2".equals(taxJsonBuyPriceObject.get("taxType").toString());
                            buyPriceTaxesArray = new String[taxArray.length()];

                            for (int i = 0; i < taxArray.length(); i++) {
                                buyPriceTaxesArray[i] = taxArray.getString(i);
                            }
                        }
                        if (taxJsonObject.has("sales_price")) {
                            JSONObject taxJsonSalePriceObject = taxJsonObject.getJSONObject("sales_price");
                            JSONArray taxArray = taxJsonSalePriceObject.getJSONArray("Tax");
                            isBuyPriceInclusive = "2".equals(taxJsonSalePriceObject.get("taxType").toString());
                            salePriceTaxesArray = new String[taxArray.length()];

                            for (int i = 0; i < taxArray.length(); i++) {
                                salePriceTaxesArray[i] = taxArray.getString(i);
                            }
                        }
                    } else if (jsontax.has("Tax1")) {
                        JSONObject taxJsonObject = jsontax.getJSONObject("Tax1");
                        JSONArray taxArray = taxJsonObject.getJSONArray("Tax");
                        isBuyPriceInclusive = "2".equals(taxJsonObject.get("taxType").toString());
                        taxes = new String[taxArray.length()];

                        for (int i = 0; i < taxArray.length(); i++) {
                            taxes[i] = taxArray.getString(i);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (productList.get(0).taxPks != null && !productList.get(0).taxPks.equalsIgnoreCase("")) {
                    String strTax = productList.get(0).taxPks;
                    taxes = strTax.split(",");
                }
            }

            // Each PK is looked up on its own; a PK that no longer matches a tax is skipped. Every
            // found tax is also added to taxJsonArray.
            if (buyPriceTaxesArray.length > 0) {
                for (int i = 0; i < buyPriceTaxesArray.length; i++) {
                    TaxLoader taxStore = new TaxLoader();
                    ArrayList<TaxItem> taxName = new ArrayList<>();
                    taxName = taxStore.loadTaxItems(getActivity(), "", buyPriceTaxesArray[i], "");

                    if (taxName.size() > 0) {
                        JSONObject taxObj = new JSONObject();
                        HashMap<String, String> hashMapTax = new HashMap<>();
                        hashMapTax.put("NAME", taxName.get(0).getName());
                        hashMapTax.put("PK", taxName.get(0).getId());

                        try {
                            taxObj.put("NAME", taxName.get(0).getName());
                            taxObj.put("PK", taxName.get(0).getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        taxJsonArray.put(taxObj);
                        buyPriceTaxes.add(hashMapTax);
                    }
                }
            }

            if (salePriceTaxesArray.length > 0) {
                for (int i = 0; i < salePriceTaxesArray.length; i++) {
                    TaxLoader taxStore = new TaxLoader();
                    ArrayList<TaxItem> taxName = new ArrayList<>();
                    taxName = taxStore.loadTaxItems(getActivity(), "", salePriceTaxesArray[i], "");

                    if (taxName.size() > 0) {
                        JSONObject taxObj = new JSONObject();
                        HashMap<String, String> hashMapTax = new HashMap<>();
                        hashMapTax.put("NAME", taxName.get(0).getName());
                        hashMapTax.put("PK", taxName.get(0).getId());

                        try {
                            taxObj.put("NAME", taxName.get(0).getName());
                            taxObj.put("PK", taxName.get(0).getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        taxJsonArray.put(taxObj);
                        salePriceTaxes.add(hashMapTax);
                    }
                }
            }

            for (int i = 0; i < taxes.length; i++) {
                TaxLoader taxStore = new TaxLoader();
                ArrayList<TaxItem> taxName = new ArrayList<>();
                taxName = taxStore.loadTaxItems(getActivity(), "", taxes[i], "");

                if (taxName.size() > 0) {
                    JSONObject taxObj = new JSONObject();
                    HashMap<String, String> hashMapTax = new HashMap<>();
                    hashMapTax.put("NAME", taxName.get(0).getName());
                    hashMapTax.put("PK", taxName.get(0).getId());

                    try {
                        taxObj.put("NAME", taxName.get(0).getName());
                        taxObj.put("PK", taxName.get(0).getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    taxJsonArray.put(taxObj);
                    activeTaxes.add(hashMapTax);
                }
            }

            // Buy-price taxes become defaults and form buyPriceTaxPks and the field text. For
            // example, "VAT" and "Levy" give "VAT, Levy".
            if (buyPriceTaxes.size() > 0) {
                for (int i = 0; i < taxItems.size(); i++) {
                    for (int j = 0; j < buyPriceTaxes.size(); j++) {
                        if (taxItems.get(i).getId().equalsIgnoreCase(buyPriceTaxes.get(j).get("PK"))) {
                            taxItems.get(i).setDefaultFlag(true);
                        }
                    }
                }
                String strTax = "";
                for (int i = 0; i < buyPriceTaxes.size(); i++) {
                    if (i == 0) {
                        strTax = buyPriceTaxes.get(i).get("NAME");
                        buyPriceTaxPks = buyPriceTaxes.get(i).get("PK");
                    } else {
                        strTax += ", " + buyPriceTaxes.get(i).get("NAME");
                        buyPriceTaxPks += "," + buyPriceTaxes.get(i).get("PK");
                    }
                }

                taxPksForUpdate = buyPriceTaxPks;
                autoBuyPriceTax.setTextColor(getResources().getColor(R.color.black));
                autoBuyPriceTax.setText(strTax);
            } else {
                autoBuyPriceTax.setTextColor(getResources().getColor(R.color.black));
            }

            // The sell-price list is handled the same way and overwrites taxPksForUpdate when
            // present.
            if (salePriceTaxes.size() > 0) {
                for (int i = 0; i < taxItems.size(); i++) {
                    for (int j = 0; j < salePriceTaxes.size(); j++) {
                        if (taxItems.get(i).getId().equalsIgnoreCase(salePriceTaxes.get(j).get("PK"))) {
                            taxItems.get(i).setDefaultFlag(true);
                        }
                    }
                }
                String strTax = "";
                for (int i = 0; i < salePriceTaxes.size(); i++) {
                    if (i == 0) {
                        strTax = salePriceTaxes.get(i).get("NAME");
                        salePriceTaxPks = salePriceTaxes.get(i).get("PK");
                    } else {
                        strTax += ", " + salePriceTaxes.get(i).get("NAME");
                        salePriceTaxPks += "," + salePriceTaxes.get(i).get("PK");
                    }
                }

                taxPksForUpdate = salePriceTaxPks;
                autoSalePriceTax.setTextColor(getResources().getColor(R.color.black));
                autoSalePriceTax.setText(strTax);
            } else {
                autoSalePriceTax.setTextColor(getResources().getColor(R.color.black));
            }

            // A single stored list shows the same text in both price fields and sets salesTaxPks.
            // With no single list, salesTaxPks is cleared and the per-price text is left alone.
            if (activeTaxes.size() > 0) {
                for (int i = 0; i < taxItems.size(); i++) {
                    for (int j = 0; j < activeTaxes.size(); j++) {
                        if (taxItems.get(i).getId().equalsIgnoreCase(activeTaxes.get(j).get("PK"))) {
                            taxItems.get(i).setDefaultFlag(true);
                        }
                    }
                }

                String strTax = "";
                for (int i = 0; i < activeTaxes.size(); i++) {
                    if (i == 0) {
                        strTax = activeTaxes.get(i).get("NAME");
                        salesTaxPks = activeTaxes.get(i).get("PK");
                    } else {
                        strTax += ", " + activeTaxes.get(i).get("NAME");
                        salesTaxPks += "," + activeTaxes.get(i).get("PK");
                    }
                }

                autoBuyPriceTax.setTextColor(getResources().getColor(R.color.black));
                autoSalePriceTax.setTextColor(getResources().getColor(R.color.black));
                autoBuyPriceTax.setText(strTax);
                autoSalePriceTax.setText(strTax);
            }
            else{
                salesTaxPks = "";
                if (buyPriceTaxes.size() == 0) {
                    autoBuyPriceTax.setTextColor(getResources().getColor(R.color.black));
                }
                if (salePriceTaxes.size() == 0) {
                    autoSalePriceTax.setTextColor(getResources().getColor(R.color.black));
                }
            }

            // Only the first image row counts. Rows with null data or at most 2 bytes are treated
            // as having no image, and imagePk is cleared so the next save inserts a fresh row.
            DatabaseHelper dbh = new DatabaseHelper(getActivity());
            dbh.open();

            List<TableImageInfo> allImagedata = dbh.getImageInfo(productId);
            if (!allImagedata.isEmpty()) {
                TableImageInfo imageRow = allImagedata.get(0);
                imagePk = imageRow.getPk();
                if (imageRow.getImageData() != null) {
                    if (imageRow.getImageData().length > 2 && !String.valueOf(imageRow.getImageData()).equalsIgnoreCase("")) {
                        imageBytes = imageRow.getImageData();
                        productImage = AppUtils.bytesToBitmap(imageBytes);
                        imgProduct.setImageBitmap(productImage);
                    } else {
                        imagePk = "";

                        imageBytes = null;
                        productImage = null;
                        imgProduct.setImageResource(R.drawable.ic_productnew);
                    }
                } else {
                    imagePk = "";

                    imageBytes = null;
                    productImage = null;
                    imgProduct.setImageResource(R.drawable.ic_productnew);
                }
            } else {
                imagePk = "";
                imageBytes = null;
                productImage = null;
                imgProduct.setImageResource(R.drawable.ic_productnew);
            }

            dbh.close();
        }
    }

    /**
     * Puts the form into read-only view mode and fills it from the stored row, including stock,
     * taxes and image. It is called after every save, on back navigation and at the start of edit
     * mode, so it always disables the inputs and resets imageMode to 1 first.
     */
    private void loadProductDetails(String productId, boolean isFromNewEdit) {
        // Edit and duplicate appear only for the view or edit role; the settings button is hidden
        // in view mode for every role.
        if (AppConstants.licenseInfo.getProduct() == ActivityConstants.accessRights.getViewRole() || AppConstants.licenseInfo.getProduct()
                == ActivityConstants.accessRights.getEditRole()) {
            imgDoneEdit.setVisibility(View.VISIBLE);
            imgDuplicate.setVisibility(View.VISIBLE);
            imgSetting.setVisibility(View.GONE);
        } else {
            imgDoneEdit.setVisibility(View.GONE);
            imgDuplicate.setVisibility(View.GONE);
            imgSetting.setVisibility(View.GONE);
        }

        imageMode = 1;
        llStock.setVisibility(View.VISIBLE);
        // Tablets always get the back icon here, with a white duplicate icon for app type 2.
        // Phones show back only inside ProductDetailActivity and re-register the stock button's
        // listener.
        if (AppUtils.isTabletDevice(requireActivity())) {

            imgBack.setVisibility(View.VISIBLE);
            imgDoneEdit.setImageResource(R.drawable.ic_edit_fill_white);
            if (getAppType() == 2) {
                imgDuplicate.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white));
            }
        } else {
            if (requireActivity() instanceof ProductDetailActivity) {
                imgBack.setVisibility(View.VISIBLE);
            } else {
                imgBack.setVisibility(View.GONE);
            }
            imgDoneEdit.setImageResource(R.drawable.ic_edit_fill_white);
            imgBack.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white));

            if (preferences.getString("themeSelectedColor", "").equals(AppUtils.DEFAULT_THEME_COLOR)) {
                imgBack.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
                imgDuplicate.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
            }
            tvUpdateStock.setOnClickListener(this);
        }

        edtName.setEnabled(false);
        edtItemCode.setEnabled(false);
        edtHsn.setEnabled(false);
        autoCurrency.setEnabled(false);
        edtBuyPrice.setEnabled(false);
        llStockStatus.setVisibility(View.VISIBLE);
        llStockStatusHeader.setVisibility(View.VISIBLE);
        edtOnHandStock.setEnabled(false);
        edtCommittedStock.setEnabled(false);
        edtAvailableForSale.setEnabled(false);
        edtToBeBilled.setEnabled(false);
        edtToBeInvoiced.setEnabled(false);
        edtSalePrice.setEnabled(false);
        autoCategory.setEnabled(false);
        autoCategory.setDropDownHeight(0);
        autoUnitType.setEnabled(false);
        edtDefaultQuantity.setEnabled(false);
        tvUpdateStock.setEnabled(true);
        autoBuyPriceTax.setEnabled(false);
        autoSalePriceTax.setEnabled(false);
        edtNotesValue.setEnabled(false);
        switchStock.setEnabled(false);
        if (AppConstants.licenseInfo.getProduct() == ActivityConstants.accessRights.getNoAccessRole()) {
            switchStock.setEnabled(false);
        }
        switchTax.setEnabled(false);
        imgItemCode.setEnabled(false);
        captureImageLayout.setEnabled(false);
        edtNotesValue.setMaxLines(Integer.MAX_VALUE);

        ArrayList<ProductDetail> productList = new ArrayList<>();
        ProductDetailStore productStore = new ProductDetailStore();
        // The global flag is raised only while this single-product load runs and is lowered right
        // after it.
        AppConstants.isLoadingDetail = true;
        productList = productStore.loadProducts(getActivity(), "ONE", productId);
        AppConstants.isLoadingDetail = false;
        if (productList != null && productList.size() > 0) {
            ProductDetail product = productList.get(0);

            // The title shows "Edit Product" while enterEditMode has isNew set, and the product
            // name otherwise.
            tvItemName.setText(isNew ? preferences.getString("EditProductKey", "Edit Product") : product.getName());
            edtName.setText(product.getName());
            categoryId = product.getCategoryId();

            if (product.getItemCode() != null) {
                edtItemCode.setText(product.getItemCode());
            } else {
                edtItemCode.setText("");
            }

            // A stored HSN forces the HSN row visible even when the setting hides it. getHsn is
            // read without a null check.
            if (product.getHsn().length() > 0) {
                edtHsn.setText(product.getHsn());
                setHsnVisibility(true);
            }

            // The product's size field is read as its currency locale code. When it is missing,
            // the first company's locale or "en_US" is used, and that value is also written onto
            // the loaded object.
            if (product.size == null || product.size.equalsIgnoreCase("")) {
                if (companyList != null && companyList.size() > 0) {
                    product.size = companyList.get(0).getLocaleCode();
                } else {
                    product.size = "en_US";
                }
            }
            this.currencyCode = product.size;

            String[] result = AppUtils.splitLocale(this.currencyCode);
            this.autoCurrency.setText(String.format("%s %s", result[0], result[1]), false);

            // The field shows the formatted price, while buyPrice keeps the raw stored string for
            // StockActivity.
            if (product.buyPrice == null) {
                edtBuyPrice.setText("");
                this.buyPrice = "";
            } else {
                edtBuyPrice.setText(AppUtils.formatAmount(product.buyPrice, "", false, false, "",
                        false, "", getNumberFormat(), getLanguageCode(), getCountryCode()));
                this.buyPrice = product.buyPrice;
            }

            if (product.getSalePrice() == null) {
                edtSalePrice.setText("");
            } else {
                edtSalePrice.setText(AppUtils.formatAmount(product.getSalePrice(), "", false, false, "",
                        false, "", getNumberFormat(), getLanguageCode(), getCountryCode()));
            }

            // With no category, the field stays empty and shows an "Optional" hint.
            if (product.getCategoryName() == null) {
                autoCategory.setHint(preferences.getString("OptionalKey", "Optional"));
            } else {
                autoCategory.setText(product.getCategoryName(), false);
            }

            // The product's color field is read as its unit type, and unitType is later passed to
            // StockActivity.
            if (product.color == null) {
                autoUnitType.setText("");
                this.unitType = "";
            } else {
                this.unitType = product.color;
                autoUnitType.setText(product.color);
            }

            // An empty stored quantity is shown as 1 while defaultQuantity stays "", so
            // StockActivity receives the raw value. A non-empty value is parsed as a double before
            // formatting.
            if (product.getDefaultQuantity() == null || product.getDefaultQuantity().equalsIgnoreCase("")) {
                edtDefaultQuantity.setText("1");
                this.defaultQuantity = "";
            } else {
                edtDefaultQuantity.setText(AppUtils.formatNumber(Double.parseDouble(product.getDefaultQuantity()), getNumberFormat(), getLanguageCode(), getCountryCode()));
                this.defaultQuantity = product.getDefaultQuantity();
            }

            // displayPrice is shown as the on-hand stock. The figure appears only when the stock
            // flag (taxSetting, the stockon column) is null, empty or "1"; otherwise the fields
            // show "-" and "0". quantity holds the default quantity, which the POS adds per tap.
            if (product.displayPrice == null || product.displayPrice.equalsIgnoreCase("")) {
                tvUpdateStock.setVisibility(View.VISIBLE);
                linearStock.setVisibility(View.VISIBLE);
                if (product.taxSetting == null || product.taxSetting.equalsIgnoreCase("1") || product.taxSetting.equalsIgnoreCase("")) {
                    tvStockValue.setText(AppUtils.formatNumber(0.0, getNumberFormat(), getLanguageCode(), getCountryCode()));
                    edtOnHandStock.setText(AppUtils.formatNumber(0.0, getNumberFormat(), getLanguageCode(), getCountryCode()));
                } else {
                    tvStockValue.setText("-");
                    edtOnHandStock.setText("0");
                }
                stockValue = "0.0";
            } else {
                tvUpdateStock.setVisibility(View.VISIBLE);
                linearStock.setVisibility(View.VISIBLE);
                if (product.taxSetting == null || product.taxSetting.equalsIgnoreCase("1") || product.taxSetting.equalsIgnoreCase("")) {
                    tvStockValue.setText(AppUtils.formatNumber(Double.parseDouble(product.displayPrice), getNumberFormat(), getLanguageCode(), getCountryCode()));
                    edtOnHandStock.setText(AppUtils.formatNumber(Double.parseDouble(product.displayPrice), getNumberFormat(), getLanguageCode(), getCountryCode()));
                } else {
                    tvStockValue.setText("-");
                    edtOnHandStock.setText("0");
                }
                stockValue = product.displayPrice;
            }

            // After either branch, the stock link and block are shown; they are hidden again below
            // for the no-access role.
            tvUpdateStock.setVisibility(View.VISIBLE);
            linearStock.setVisibility(View.VISIBLE);
            // taxSetting is read as the stock-tracking flag: null, empty or "1" turns the switch on,
            // and anything else turns it off. onCheckedChanged writes "1" and "0" through
            // updateStockFlag.
            if (product.taxSetting == null || product.taxSetting.equalsIgnoreCase("1") || product.taxSetting.equalsIgnoreCase("")) {
                switchStock.setChecked(true);
            } else {
                switchStock.setChecked(false);
            }

            if (AppConstants.licenseInfo.getProduct() == ActivityConstants.accessRights.getNoAccessRole()) {
                tvUpdateStock.setVisibility(View.GONE);
                linearStock.setVisibility(View.GONE);
            }

            // The product's material field is read as the taxable flag. Only "0" turns the tax
            // switch off, and the save paths write "1" or "0" from it.
            if (product.material == null || product.material.equalsIgnoreCase("")) {
                switchTax.setChecked(true);
            } else {
                if (product.material.equalsIgnoreCase("0")) {
                    switchTax.setChecked(false);
                } else {
                    switchTax.setChecked(true);
                }
            }

            if (product.getNotes() == null) {
                edtNotesValue.setText("");
            } else {
                String noteWithoutHTML = product.getNotes();
                edtNotesValue.setText(noteWithoutHTML);
            }

            // In view mode the tax fields cannot be clicked, so listeners left from an earlier
            // edit session do not open the popup.
            autoBuyPriceTax.setClickable(false);
            autoBuyPriceTax.setFocusable(false);
            autoBuyPriceTax.setThreshold(0);
            autoSalePriceTax.setClickable(false);
            autoSalePriceTax.setFocusable(false);
            autoSalePriceTax.setThreshold(0);

            activeTaxes = new ArrayList<HashMap<String, String>>();
            buyPriceTaxes = new ArrayList<HashMap<String, String>>();
            salePriceTaxes = new ArrayList<HashMap<String, String>>();

            taxJsonArray = new JSONArray();
            extraTaxJsonArray = new JSONArray();

            String[] taxes = {};
            String[] buyPriceTaxesArray = {};
            String[] salePriceTaxesArray = {};
            if (product.getTaxJson() != null && !product.getTaxJson().equalsIgnoreCase("")) {
                String strtaxjson = product.getTaxJson();
                JSONObject jsontax;
                try {
                    jsontax = new JSONObject(strtaxjson);
                    if (jsontax.has("Tax2")) {
                        JSONObject taxJsonObject = jsontax.getJSONObject("Tax2");
                        if (taxJsonObject.has("buy_price")) {
                            JSONObject taxJsonBuyPriceObject = taxJsonObject.getJSONObject("buy_price");
                            JSONArray taxArray = taxJsonBuyPriceObject.getJSONArray("Tax");
                            // Unlike enterEditMode, this parse also sets the per-field checkbox
                            // flags that showTaxPopup starts from.
                            isBuyPriceInclusive = "2".equals(taxJsonBuyPriceObject.get("taxType").toString());
                            isBuyPriceTaxChecked = "2".equals(taxJsonBuyPriceObject.get("taxType").toString());
                            buyPriceTaxesArray = new String[taxArray.length()];

                            for (int i = 0; i < taxArray.length(); i++) {
                                buyPriceTaxesArray[i] = taxArray.getString(i);
                            }
                        }
                        if (taxJsonObject.has("sales_price")) {
                            JSONObject taxJsonSalePriceObject = taxJsonObject.getJSONObject("sales_price");
                            JSONArray taxArray = taxJsonSalePriceObject.getJSONArray("Tax");
                            isBuyPriceInclusive = "2".equals(taxJsonSalePriceObject.get("taxType").toString());
                            isSalePriceTaxChecked = "2".equals(taxJsonSalePriceObject.get("taxType").toString());
                            salePriceTaxesArray = new String[taxArray.length()];

                            for (int i = 0; i < taxArray.length(); i++) {
                                salePriceTaxesArray[i] = taxArray.getString(i);
                            }
                        }
                    } else if (jsontax.has("Tax1")) {
                        JSONObject taxJsonObject = jsontax.getJSONObject("Tax1");
                        JSONArray taxArray = taxJsonObject.getJSONArray("Tax");
                        isBuyPriceInclusive = "2".equals(taxJsonObject.get("taxType").toString());
                        taxes = new String[taxArray.length()];

                        for (int i = 0; i < taxArray.length(); i++) {
                            taxes[i] = taxArray.getString(i);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                if (product.taxPks != null && !product.taxPks.equalsIgnoreCase("")) {
                    String strTax = product.taxPks;
                    taxes = strTax.split(",");
                }
            }

            if (buyPriceTaxesArray.length > 0) {
                for (int i = 0; i < buyPriceTaxesArray.length; i++) {
                    TaxLoader taxStore = new TaxLoader();
                    ArrayList<TaxItem> taxName = new ArrayList<>();
                    taxName = taxStore.loadTaxItems(getActivity(), "", buyPriceTaxesArray[i], "");

                    if (taxName.size() > 0) {
                        JSONObject taxObj = new JSONObject();
                        HashMap<String, String> hashMapTax = new HashMap<>();
                        hashMapTax.put("NAME", taxName.get(0).getName());
                        hashMapTax.put("PK", taxName.get(0).getId());

                        try {
                            taxObj.put("NAME", taxName.get(0).getName());
                            taxObj.put("PK", taxName.get(0).getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        taxJsonArray.put(taxObj);
                        buyPriceTaxes.add(hashMapTax);
                    }
                }
            }

            if (salePriceTaxesArray.length > 0) {
                for (int i = 0; i < salePriceTaxesArray.length; i++) {
                    TaxLoader taxStore = new TaxLoader();
                    ArrayList<TaxItem> taxName = new ArrayList<>();
                    taxName = taxStore.loadTaxItems(getActivity(), "", salePriceTaxesArray[i], "");

                    if (taxName.size() > 0) {
                        JSONObject taxObj = new JSONObject();
                        HashMap<String, String> hashMapTax = new HashMap<>();
                        hashMapTax.put("NAME", taxName.get(0).getName());
                        hashMapTax.put("PK", taxName.get(0).getId());

                        try {
                            taxObj.put("NAME", taxName.get(0).getName());
                            taxObj.put("PK", taxName.get(0).getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        taxJsonArray.put(taxObj);
                        salePriceTaxes.add(hashMapTax);
                    }
                }
            }

            if (taxes.length > 0) {
                for (int i = 0; i < taxes.length; i++) {
                    TaxLoader taxStore = new TaxLoader();
                    ArrayList<TaxItem> taxName = new ArrayList<>();
                    taxName = taxStore.loadTaxItems(getActivity(), "", taxes[i], "");

                    if (taxName.size() > 0) {
                        JSONObject taxObj = new JSONObject();
                        HashMap<String, String> hashMapTax = new HashMap<>();
                        hashMapTax.put("NAME", taxName.get(0).getName());
                        hashMapTax.put("PK", taxName.get(0).getId());

                        try {
                            taxObj.put("NAME", taxName.get(0).getName());
                            taxObj.put("PK", taxName.get(0).getId());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        taxJsonArray.put(taxObj);
                        activeTaxes.add(hashMapTax);
                    }
                }
            }

            // Rebuilds taxItems before the default flags are set, so the flags below land on the
            // list the popups will use.
            loadTaxDropdowns();

            if (buyPriceTaxes.size() > 0) {
                for (int i = 0; i < taxItems.size(); i++) {
                    for (int j = 0; j < buyPriceTaxes.size(); j++) {
                        if (taxItems.get(i).getId().equalsIgnoreCase(buyPriceTaxes.get(j).get("PK"))) {
                            taxItems.get(i).setDefaultFlag(true);
                        }
                    }
                }
                String strTax = "";
                for (int i = 0; i < buyPriceTaxes.size(); i++) {
                    if (i == 0) {
                        strTax = buyPriceTaxes.get(i).get("NAME");
                        buyPriceTaxPks = buyPriceTaxes.get(i).get("PK");
                    } else {
                        strTax += ", " + buyPriceTaxes.get(i).get("NAME");
                        buyPriceTaxPks += "," + buyPriceTaxes.get(i).get("PK");
                    }
                }

                // taxPksForUpdate ends up as the last non-empty source processed: the single list,
                // else the sell list, else the buy list.
                taxPksForUpdate = buyPriceTaxPks;
                autoBuyPriceTax.setTextColor(getResources().getColor(R.color.black));
                autoBuyPriceTax.setText(strTax);
            } else {
                autoBuyPriceTax.setTextColor(getResources().getColor(R.color.black));
                // Here an empty per-price list also clears the field text, so text from an earlier
                // state does not remain.
                autoBuyPriceTax.setText("");
            }

            if (salePriceTaxes.size() > 0) {
                for (int i = 0; i < taxItems.size(); i++) {
                    for (int j = 0; j < salePriceTaxes.size(); j++) {
                        if (taxItems.get(i).getId().equalsIgnoreCase(salePriceTaxes.get(j).get("PK"))) {
                            taxItems.get(i).setDefaultFlag(true);
                        }
                    }
                }
                String strTax = "";
                for (int i = 0; i < salePriceTaxes.size(); i++) {
                    if (i == 0) {
                        strTax = salePriceTaxes.get(i).get("NAME");
                        salePriceTaxPks = salePriceTaxes.get(i).get("PK");
                    } else {
                        strTax += ", " + salePriceTaxes.get(i).get("NAME");
                        salePriceTaxPks += "," + salePriceTaxes.get(i).get("PK");
                    }
                }

                taxPksForUpdate = salePriceTaxPks;
                autoSalePriceTax.setTextColor(getResources().getColor(R.color.black));
                autoSalePriceTax.setText(strTax);
            } else {
                autoSalePriceTax.setTextColor(getResources().getColor(R.color.black));
                autoSalePriceTax.setText("");
            }

            if (activeTaxes.size() > 0) {
                for (int i = 0; i < taxItems.size(); i++) {
                    for (int j = 0; j < activeTaxes.size(); j++) {
                        if (taxItems.get(i).getId().equalsIgnoreCase(activeTaxes.get(j).get("PK"))) {
                            taxItems.get(i).setDefaultFlag(true);
                        }
                    }
                }

                String strTax = "";
                for (int i = 0; i < activeTaxes.size(); i++) {
                    if (i == 0) {
                        strTax = activeTaxes.get(i).get("NAME");
                        salesTaxPks = activeTaxes.get(i).get("PK");
                    } else {
                        strTax += ", " + activeTaxes.get(i).get("NAME");
                        salesTaxPks += "," + activeTaxes.get(i).get("PK");
                    }
                }

                taxPksForUpdate = salesTaxPks;
                autoBuyPriceTax.setTextColor(getResources().getColor(R.color.black));
                autoSalePriceTax.setTextColor(getResources().getColor(R.color.black));
                autoBuyPriceTax.setText(strTax);
                autoSalePriceTax.setText(strTax);
            }
            else{
                salesTaxPks = "";
                if (buyPriceTaxes.size() == 0) {
                    autoBuyPriceTax.setTextColor(getResources().getColor(R.color.black));
                    autoBuyPriceTax.setText("");
                }
                if (salePriceTaxes.size() == 0) {
                    autoSalePriceTax.setTextColor(getResources().getColor(R.color.black));
                    autoSalePriceTax.setText("");
                }
            }

            DatabaseHelper dbh = new DatabaseHelper(getActivity());
            dbh.open();

            // If the stored bytes fail to decode, bitmap and bytes are cleared but imagePk is
            // kept, so the next save updates that same row. Rows with null or very short data
            // clear imagePk instead.
            List<TableImageInfo> allImagedata = dbh.getImageInfo(productId);
            if (!allImagedata.isEmpty()) {
                TableImageInfo imageRow = allImagedata.get(0);
                imagePk = imageRow.getPk();
                byte[] imageData = imageRow.getImageData();
                if (imageData != null && imageData.length > 2 && !String.valueOf(imageData).equalsIgnoreCase("")) {
                    imageBytes = imageData;
                    Bitmap bitmap = AppUtils.bytesToBitmap(imageData);
                    productImage = bitmap;
                    if (bitmap == null) {
                        imageBytes = null;
                        productImage = null;
                        imgProduct.setImageResource(R.drawable.ic_productnew);
                    } else {
                        imgProduct.setImageBitmap(bitmap);
                    }
                } else {
                    imagePk = "";
                    imageBytes = null;
                    productImage = null;
                    imgProduct.setImageResource(R.drawable.ic_productnew);
                }
            } else {
                imagePk = "";
                imageBytes = null;
                productImage = null;
                imgProduct.setImageResource(R.drawable.ic_productnew);
            }


            dbh.close();
        }
    }

    /**
     * Fills the committed, available, to-be-invoiced and to-be-billed fields from line totals.
     * Each loop keeps only the last row. Committed is the sold total minus the billed count, and
     * available is the on-hand text minus committed. For example, sold 10, billed 3, on hand 20
     * and return value 2 give committed 7, available 13 and to be invoiced 5.
     */
    private void refreshStockCounts() {
        DatabaseHelper2 dbh2 = new DatabaseHelper2(AppUtils.appContext);
        dbh2.open();

        double toBeBilled = 0.0;
        double dc_returnvalue = 0.0;
        double posOut = 0.0;
        double totalOrder = 0.0;
        double totalPurchase = 0.0;
        double transferOutTotal = 0.0;

        List<ItemLineCount> list_sold = dbh2.lineCountDao.getSoldCounts(productId);
        List<ItemLineCount> list_tobe_billed = dbh2.lineCountDao.getBilledCounts(productId);
        List<ItemLineCount> list_tobe_order = dbh2.lineCountDao.getOrderCounts(productId);
        List<ItemLineCount> list_tobe_purchase = dbh2.lineCountDao.getPurchaseCounts(productId);
        List<ItemLineCount> list_transferout_purchase = dbh2.lineCountDao.getTransferCounts(productId);

        if (!list_sold.isEmpty()) {
            for (ItemLineCount invoiceItem : list_sold) {
                toBeBilled = invoiceItem.getTotalquantity();
                dc_returnvalue = invoiceItem.getDc_returnvalue();
            }
        }

        if (!list_tobe_billed.isEmpty()) {
            for (ItemLineCount invoiceItem : list_tobe_billed) {
                posOut = invoiceItem.getTotalquantity();
            }
        }
        if (!list_tobe_order.isEmpty()) {
            for (ItemLineCount invoiceItem : list_tobe_order) {
                totalOrder = invoiceItem.getTotalquantity();
            }
        }

        if (!list_tobe_purchase.isEmpty()) {
            for (ItemLineCount invoiceItem : list_tobe_purchase) {
                totalPurchase = invoiceItem.getTotalquantity();
            }
        }

        if (!list_transferout_purchase.isEmpty()) {
            for (ItemLineCount invoiceItem : list_transferout_purchase) {
                transferOutTotal = invoiceItem.getTotalquantity();
            }
        }

        // The setting, when present, replaces the default of 1 and also changes the on-hand query
        // made after a stock update.
        if (dbh2.hasSetting(3, 2, "po_count_stock")) {
            poCountStock = dbh2.getSettingValue(3, 2, "po_count_stock");
        }

        dbh2.close();

        String committedStock = String.valueOf(toBeBilled - posOut);
        edtCommittedStock.setText(AppUtils.formatNumber(Double.parseDouble(committedStock), getNumberFormat(), getLanguageCode(), getCountryCode()));

        Locale locale = new Locale(getLanguageCode(), getCountryCode());
        // On-hand stock is parsed back from the text shown, so it reflects whatever
        // loadProductDetails or the stock result last displayed; "-" cases show "0" there.
        double result = Double.parseDouble(String.valueOf(AppUtils.parseLocalNumber(locale, edtOnHandStock.getText().toString()))) - Double.parseDouble(committedStock);
        edtAvailableForSale.setText(AppUtils.formatNumber(result, getNumberFormat(), getLanguageCode(), getCountryCode()));

        String tobeinvoiced = String.valueOf(Double.parseDouble(committedStock) - dc_returnvalue);
        edtToBeInvoiced.setText(AppUtils.formatNumber(Double.parseDouble(tobeinvoiced), getNumberFormat(), getLanguageCode(), getCountryCode()));

        String tobeBilledValue;
        // With po_count_stock at 1, to be billed is orders minus purchases minus transfers, for
        // example 50 − 30 − 5 = 15. With any other value it is the purchase total alone.
        if (poCountStock == 1) {
            tobeBilledValue = String.valueOf(totalOrder - totalPurchase - transferOutTotal);
        } else {
            tobeBilledValue = String.valueOf(totalPurchase);
        }

        edtToBeBilled.setText(AppUtils.formatNumber(Double.parseDouble(tobeBilledValue), getNumberFormat(), getLanguageCode(), getCountryCode()));

    }

    /**
     * Package-level hook that reloads the tax list and rebuilds both tax dropdowns.
     */
    void refreshTaxes(){
        loadTaxDropdowns();
    }

    /**
     * Opens the tax picker below a price field, debounced to 1500 ms. The field's pending
     * selection, or its stored list, decides which taxItems start ticked, and its inclusive flag
     * sets the checkbox. Every dismissal, including the one from onEmpty, runs applyTaxSelection,
     * so closing the popup commits the selection.
     */
    public void showTaxPopup(final View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1500) {
            lastClickTime = SystemClock.elapsedRealtime();
            AppUtils.hideKeyboard(AppUtils.appContext);
            PopupWindow taxPopupWindow = new PopupWindow();

            LayoutInflater layoutInflater = LayoutInflater.from(AppUtils.appContext);

            View customView = layoutInflater.inflate(R.layout.layout_tax_selection, null);

            ListView taxList = customView.findViewById(R.id.taxList);
            RelativeLayout relativeInclusive = customView.findViewById(R.id.relativeInclusiveExclusive);
            RelativeLayout linearTaxList = customView.findViewById(R.id.linearTaxList);
            linearTaxList.setVisibility(View.GONE);

            TextView txtInclusiveExclusive = customView.findViewById(R.id.tvInclusiveExclusive);
            CheckBox checkInclusiveExclusive = customView.findViewById(R.id.chkInclusiveExclusive);

            txtInclusiveExclusive.setText(preferences.getString("InclusiveTaxKey", "Inclusive"));

            if(v.getId() == R.id.autoBuyPriceTax){
                activeTaxes = buyPriceTaxes;
                if(buyPriceTaxPending!=null){
                    activeTaxes = buyPriceTaxPending;
                }
                checkInclusiveExclusive.setChecked(isBuyPriceTaxChecked);
            } else{
                activeTaxes = salePriceTaxes;
                if(salePriceTaxPending!=null){
                    activeTaxes = salePriceTaxPending;
                }
                checkInclusiveExclusive.setChecked(isSalePriceTaxChecked);
            }

            // Flags are compared with case-sensitive equals here, while the load paths use
            // equalsIgnoreCase. A tax that matches no entry in the list ends unticked.
            if (activeTaxes != null) {
                for (int i = 0; i < taxItems.size(); i++) {
                    taxItems.get(i).setDefaultFlag(false);
                    for (int j = 0; j < activeTaxes.size(); j++) {
                        if (taxItems.get(i).getId().equals(activeTaxes.get(j).get("PK"))) {
                            taxItems.get(i).setDefaultFlag(true);
                            break;
                        } else {
                            taxItems.get(i).setDefaultFlag(false);
                        }
                    }
                }
            }

            TaxListAdapter taxListAdapter = new TaxListAdapter(0, taxItems, AppUtils.currentActivity, new TaxListAdapter.TaxCallback() {
                @Override
                public void onSelectionChanged(int position, ArrayList<HashMap<String, String>> selectedTaxes) {

                }

                @Override
                public void onEmpty() {
                    if (taxPopupWindow.isShowing()) {
                        taxPopupWindow.dismiss();
                    }
                }
            });
            taxList.setAdapter(taxListAdapter);

            txtInclusiveExclusive.measure(0, 0);
            checkInclusiveExclusive.measure(0, 0);
            int max = txtInclusiveExclusive.getMeasuredWidth();

            TextView tv;

            // The popup width follows the widest text: the "Inclusive" label or each tax's
            // formatted value. "G" entries use formatFixedTax, "P" entries show a percentage with
            // "%", and others show an amount with the currency symbol.
            for (int index = 0; index < taxItems.size(); index++) {
                tv = new TextView(AppUtils.appContext);

                if (taxItems.get(index).getPercentage().equals("G")) {
                    tv.setText(AppUtils.formatFixedTax(taxItems, currencySymbol, getNumberFormat(), getLanguageCode(), getCountryCode(), taxItems.get(index).getExtra1()));
                } else if (taxItems.get(index).getPercentage().equals("P")) {
                    tv.setText(AppUtils.formatNumber(Double.parseDouble(taxItems.get(index).getPercentageDec()), getNumberFormat(), getLanguageCode(), getCountryCode()).concat("%"));
                } else {
                    tv.setText(AppUtils.formatAmount(taxItems.get(index).getPercentageDec(), "", false,
                            false, currencySymbol, true, "", getNumberFormat(), getLanguageCode(), getCountryCode()));
                }

                tv.measure(0, 0);
                if ((tv.getMeasuredWidth()) > max) {
                    max = tv.getMeasuredWidth();
                }
            }

            // Adds the checkbox width and 100 px of padding. For example, a widest text of 180 px
            // and a 60 px checkbox give 340 px.
            int i_width = max + (checkInclusiveExclusive.getMeasuredWidth() + 100);
            int i_height;

            // Up to five taxes let the list wrap its content. From six on, the height is six row
            // heights, or 430 px on tablets and 560 px on phones when the row measures as 0.
            if (taxItems.size() < 6) {
                i_height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                linearTaxList.measure(0, 0);
                relativeInclusive.measure(0, 0);

                if (AppUtils.isTabletDevice(AppUtils.appContext)) {
                    if (linearTaxList.getMeasuredHeight() <= 0) {
                        i_height = 430;
                    } else {
                        i_height = linearTaxList.getMeasuredHeight() * 6;
                    }
                } else {
                    if (linearTaxList.getMeasuredHeight() <= 0) {
                        i_height = 560;
                    } else {
                        i_height = linearTaxList.getMeasuredHeight() * 6;
                    }
                }
            }

            ViewGroup.LayoutParams layoutParams = taxList.getLayoutParams();
            layoutParams.height = i_height;
            taxList.setLayoutParams(layoutParams);
            taxList.requestLayout();

            // The popup shown is taxPopupWindow, the one that onEmpty dismisses.
            PopupWindow popupWindow = taxPopupWindow;
            popupWindow.setContentView(customView);
            popupWindow.setWidth(i_width);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setElevation(15.0f);
            PopupWindowCompat.setOverlapAnchor(popupWindow, true);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            Size size_PopupwindowConstraintLayout = new Size(popupWindow.getContentView().getMeasuredWidth(), popupWindow.getContentView().getMeasuredHeight());
            // Places the popup's top-left at the anchor's x and at its y minus the content's
            // measured height plus the tax section's height.
            popupWindow.showAtLocation(v, Gravity.START | Gravity.TOP, location[0], location[1] - size_PopupwindowConstraintLayout.getHeight() + llTax.getMeasuredHeight());

            relativeInclusive.setOnClickListener(view -> toggleCheckBox(checkInclusiveExclusive, view));

            popupWindow.setOnDismissListener(() -> applyTaxSelection(v, taxListAdapter, checkInclusiveExclusive));
        }
    }

    /**
     * A scanned barcode goes straight into the SKU field and is not checked for duplicates until a
     * save.
     */
    @Override
    public void onItemCodeScanned(String barcode) {
        edtItemCode.setText(barcode);
    }

    /**
     * Also accepts a barcode through request code 2, the same number handleResult passes to
     * showScannerDialog, when the result carries a "BARCODE" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2 && data != null && data.getStringExtra("BARCODE") != null) {
                edtItemCode.setText(data.getStringExtra("BARCODE"));
            }
        }
    }

    /**
     * Reacts only to a switch the user pressed, so setChecked calls during loading never reach the
     * database. Turning stock on shows the stored figure in view mode on tablets, or whenever the
     * product is not new on phones; otherwise it shows "-" and "0". Each press writes the flag at
     * once.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            if (buttonView.getId() == R.id.switchStock) {
                DatabaseHelper dbh = new DatabaseHelper(getActivity());
                dbh.open();
                if (isChecked) {
                    tvStockValue.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                    edtOnHandStock.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                    if (AppUtils.isTabletDevice(requireActivity())) {
                        if (imageMode == 1) {
                            tvUpdateStock.setVisibility(View.VISIBLE);
                            linearStock.setVisibility(View.VISIBLE);
                            tvStockValue.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                            edtOnHandStock.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                        } else {
                            tvStockValue.setText("-");
                            edtOnHandStock.setText("0");
                        }
                    } else {
                        if (!isNew) {
                            tvUpdateStock.setVisibility(View.VISIBLE);
                            linearStock.setVisibility(View.VISIBLE);
                            tvStockValue.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                            edtOnHandStock.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                        } else {
                            tvStockValue.setText("-");
                            edtOnHandStock.setText("0");
                        }
                    }
                    if (AppConstants.licenseInfo.getProduct() == ActivityConstants.accessRights.getNoAccessRole()) {
                        tvUpdateStock.setVisibility(View.GONE);
                        linearStock.setVisibility(View.GONE);
                    }
                    dbh.updateStockFlag(productId, "1");
                } else {
                    tvStockValue.setText("-");
                    edtOnHandStock.setText("0");
                    dbh.updateStockFlag(productId, "0");
                }

                dbh.close();
            }
        }
    }

    /**
     * Single handler for every view registered with this fragment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.captureImageLayout:
                showImageDialog();
                break;
            // On tablets inside ProductDetailActivity, back leaves create or edit mode by
            // reloading the product, and leaves view mode by finishing. Other tablet hosts always
            // reload. Phones use the activity's back handling.
            case R.id.imgBack:
                AppUtils.hideKeyboard(requireActivity());
                if (AppUtils.isTabletDevice(requireActivity())) {
                    if (requireActivity() instanceof ProductDetailActivity) {
                        if (isNew || imageMode == 2) {
                            isNew = false;
                            loadProductDetails(productId, isFromNewEdit);
                        } else {
                            requireActivity().finish();
                        }
                    } else {
                        loadProductDetails(productId, isFromNewEdit);
                    }
                } else {
                    requireActivity().onBackPressed();
                }
                break;
            case R.id.imgDoneEdit:

                // The no-access and read-only roles get an alert and can neither save nor edit.
                if (AppConstants.licenseInfo.getProduct() == ActivityConstants.accessRights.getNoAccessRole() || AppConstants.licenseInfo.getProduct()
                        == ActivityConstants.accessRights.getReadOnlyRole()) {
                    allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"), preferences.getString("NoAccessKey", "You have no access."),
                            preferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            }, null, null, false);
                } else {
                    // The company list is reloaded first. Without a company, the alert's Setup
                    // button opens CompanyActivity with an empty PK, after a 50 ms delay.
                    if (imageMode == 0) {
                        loadTaxes();
                        if (companyList.size() == 0) {
                            allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), preferences.getString("SetupCompanyKey", "Kindly first setup company info"),
                                    preferences.getString("SetupKey", "Setup"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            Intent intent = new Intent(getActivity(), CompanyActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            intent.putExtra("PK", "");
                                            intent.putExtra("isDetail", false);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startActivity(intent);
                                                }
                                            }, 50);
                                        }
                                    }, null, null, false);
                        } else {
                            // Checks run in order (name, currency, SKU) and stop at the first
                            // failure.
                            if (edtName.getText().toString().trim().equalsIgnoreCase("")) {
                                allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), preferences.getString("ItemNameBlankKey", "Item Name cannot be blank."),
                                        preferences.getString("OkeyKey", "OK"), "", false, false, "", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.dismiss();
                                            }
                                        }, null, null, false);
                            } else if (currencyCode.equalsIgnoreCase("")) {
                                allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), "Please select your currency from the currency list",
                                        preferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int id) {
                                                dialog.cancel();
                                            }
                                        }, null, null, false);
                            } else {
                                if (isSkuDuplicate() && edtItemCode.getText().toString().trim().length() > 0) {
                                    allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), preferences.getString("SKUDuplicateAlertKey", "SKU already exists in one product. Please try to add a new SKU for this product."),
                                            preferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                }
                                            }, null, null, false);
                                } else {
                                    // When isProductLimitReached returns false and a trial was
                                    // taken, or the owner plan is 0, the purchase dialog is shown
                                    // instead of saving. A renew request plays an ad, and the save
                                    // or the upgrade dialog runs only when the fragment resumes,
                                    // depending on whether the ad allowed it.
                                    if ((!AppUtils.isProductLimitReached(requireActivity(), 0, 0, "product_limit")
                                            && preferences.getBoolean("trial_taken",
                                            false)) || AppConstants.licenseInfo.getOwnerPlan() == 0) {
                                        PurchaseExpireDialog purchaseDialog = new PurchaseExpireDialog();
                                        purchaseDialog.configure(preferences.getString("ProductKey", "Product"), new PurchaseExpireDialog.PurchaseExpireListener() {
                                            @Override
                                            public void onUnavailable() {
                                                showUpgradeDialog();
                                            }

                                            @Override
                                            public void onRenewRequested() {
                                                adHelper.showAd(allowed -> {
                                                    observeOnResume(() -> {
                                                        if (allowed) {
                                                            saveProduct();
                                                        } else {
                                                            showUpgradeDialog();
                                                        }
                                                        return null;
                                                    });
                                                    return null;
                                                }, () -> {
                                                    purchaseDialog.dismiss();
                                                    return null;
                                                });
                                            }
                                        });

                                        purchaseDialog.showPurchaseExpire(requireActivity(), getChildFragmentManager());
                                    } else {
                                        // A user with no purchase, no trial and no active purchase
                                        // is offered the free trial instead, and nothing is saved.
                                        if (!preferences.getBoolean("purchase_found", false)
                                                && !preferences.getBoolean("trial_taken", false)
                                                && !AppUtils.hasActivePurchase()) {
                                            openFreeTrialPopup(preferences.getString("ProductKey", "Product").toLowerCase(Locale.ROOT), false);
                                            return;
                                        }
                                        saveProduct();
                                    }
                                }
                            }
                        }
                    } else if (imageMode == 1) {
                        enterEditMode();
                    } else if (imageMode == 2) {
                        // Edit mode checks the name and currency again. Products linked to future
                        // recurring invoices get a confirmation dialog whose checkbox starts
                        // ticked; others go straight to updateProduct. The database helper is
                        // closed on both branches before going on.
                        if (edtName.getText().toString().trim().equalsIgnoreCase("")) {
                            allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), preferences.getString("nameRequiredKey", "Name is required."),
                                    preferences.getString("OkeyKey", "OK"), "", false, false, "", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.dismiss();
                                        }
                                    }, null, null, false);
                        } else if (currencyCode.equalsIgnoreCase("")) {
                            allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), "Please select your currency from the currency list",
                                    preferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    }, null, null, false);
                        } else {
                            DatabaseHelper dbh = new DatabaseHelper(getActivity());
                            dbh.open();
                            if (!dbh.getLinkedRecurringInvoices(productId, true).isEmpty()) {
                                dbh.close();

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
                                View dialogView = getLayoutInflater().inflate(R.layout.filter_tax_menu, null);
                                alertDialogBuilder.setCancelable(false);

                                CheckBox chkUpdateRecurringProductInfo = dialogView.findViewById(R.id.checkBox);
                                chkUpdateRecurringProductInfo.setVisibility(View.VISIBLE);
                                chkUpdateRecurringProductInfo.setText(preferences.getString("UpdateRecurringItemAlert", "Update revised product info to all future recurring Invoices."));
                                chkUpdateRecurringProductInfo.setChecked(true);
                                alertDialogBuilder.setTitle(preferences.getString("AlertKey", "Alert"));
                                alertDialogBuilder.setMessage(preferences.getString("UpdateProduct1", "Are you sure you want to update this product?"));
                                alertDialogBuilder.setPositiveButton(preferences.getString("YesKey", "Yes"), (dialog1, which) -> confirmUpdate(chkUpdateRecurringProductInfo, dialog1, which));
                                alertDialogBuilder.setNegativeButton(preferences.getString("NoKey", "No"), (dialog1, which) -> dismissDialog(dialog1, which));
                                alertDialogBuilder.setView(dialogView);
                                AlertDialog updateConfirmDialog = alertDialogBuilder.create();
                                updateConfirmDialog.show();
                                updateConfirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                                updateConfirmDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                            } else {
                                dbh.close();
                                updateProduct();
                            }
                        }
                    }
                }
                break;
            // Turns the shown product into a new-product save: with imageMode 0 and duplicateFlag
            // 3, the simulated done click runs the create checks and saveProduct, which clears the
            // SKU and gives the copy its own id.
            case R.id.imgDuplicate:
                imageMode = 0;
                duplicateFlag = 3;
                imgDoneEdit.performClick();
                break;
            // Asks only for the camera permission. Result 9999 then opens the barcode scanner.
            case R.id.imgItemCode:
                Intent in = new Intent(getActivity(), PermissionChecker.class);
                in.putExtra("requestPermission", new String[]{Manifest.permission.CAMERA});
                activityResultLauncher.launch(9999, in, (resultCode, result) -> {
                    handleResult(9999, resultCode, result);
                });
                break;
            // Opens the layout settings with fixed extras; on return, handleResult re-reads the
            // HSN setting.
            case R.id.img_setting:
                Intent intent = new Intent(getActivity(), PDFSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("selectedLayout", 1);
                intent.putExtra("callFrom", 2);
                intent.putExtra("settingFor", 5);
                activityResultLauncher.launch(requestCodeSettings, intent, (resultCode, result) -> {
                    handleResult(requestCodeSettings, resultCode, result);
                });
                break;
            // Stock updates are offered only when the "recurring_invoice" preference is "N";
            // otherwise the upgrade dialog appears. The product's raw unit, currency, quantity,
            // price, inclusive flag and tax list go to StockActivity, and code 12 handles the
            // return.
            case R.id.tvUpdateStock:
                if (preferences.getString("recurring_invoice", "").equals("N")) {
                    AppUtils.logEvent(getActivity(), AnalyticsEvents.eventType.getEventCode());

                    Intent inStock = new Intent(getActivity(), StockActivity.class);
                    inStock.putExtra("pk", productId);
                    inStock.putExtra("unit", unitType);
                    inStock.putExtra("selectedCurrency", currencyCode);
                    inStock.putExtra("defaultQuantity", defaultQuantity);
                    inStock.putExtra("buyPrice", buyPrice);
                    inStock.putExtra("isInclusiveSelected", isBuyPriceInclusive);
                    inStock.putExtra("taxPk", taxJsonArray.toString());
                    activityResultLauncher.launch(12, inStock, (resultCode, result) -> {
                        handleResult(12, resultCode, result);
                    });
                } else {
                    showUpgradeDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any configuration change closes an open scanner.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        closeScanner();
    }

    /**
     * The result helper is built from the host activity, which must be an AppCompatActivity,
     * before any view or click handler can launch through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityResultLauncher = new ActivityResultHelper((AppCompatActivity) requireActivity());
        setHasOptionsMenu(false);
    }

    /**
     * The barcode listener is attached before inflation, and rootView is kept for bindViews.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        attachBarcodeListener(this);
        rootView = inflater.inflate(R.layout.layout_product_details, container, false);
        return rootView;
    }

    /**
     * bindViews needs rootView from onCreateView. The ad helper is only used on the purchase-renew
     * path.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        adHelper = new AdHelper(requireActivity());
        adHelper.load();
    }

    /**
     * Acts only when no category id is set and text was typed. An unknown name creates a "CAT-"
     * UUID category at the next sort order. A known name is looked up by itemExtra in the loaded
     * list, last match winning. A name that exists in the database but not in categoryItems leaves
     * categoryId empty.
     */
    private void saveCategory() {

        if (categoryId.equals("") && !autoCategory.getText().toString().trim().equals("")) {
            DatabaseHelper dbh = new DatabaseHelper(getActivity());
            dbh.open();
            String itemCategoryPk = "";
            int maxSortOrder = dbh.getNextSortOrder();

            if (dbh.countCategoryByName(autoCategory.getText().toString().trim()) == 0 && !autoCategory.getText().toString().trim().isEmpty()) {
                itemCategoryPk = "CAT-" + UUID.randomUUID().toString();
                categoryId = itemCategoryPk;
                dbh.insertCategory(itemCategoryPk, 1, 1, maxSortOrder, 0, preferences.getString(AppConstants.CURRENT_COMPANY_KEY, "1"),
                        autoCategory.getText().toString().trim(), "", "", 0,
                        preferences.getString("current_user_id", "0"), false, 0L, 0L);
            } else {
                if (categoryItems.size() > 0) {
                    for (int i = 0; i < categoryItems.size(); i++) {
                        if (categoryItems.get(i).itemExtra.equals(autoCategory.getText().toString().trim())) {
                            categoryId = categoryItems.get(i).itemName;
                        }
                    }
                }
            }
            dbh.close();
        }
    }

    /**
     * Only RESULT_OK is handled. The checks are separate ifs, so each returning code runs its own
     * branch.
     */
    private void handleResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 9999) {
                if (allFunction.isCameraAvailable(requireActivity())) {
                    try {
                        if (allFunction.isBackCameraAvailable()) {
                            showScannerDialog(2);
                        } else {
                            Toast.makeText(requireActivity(), "Back Camera Not Available", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(requireActivity(), "Camera Not Supported.", Toast.LENGTH_SHORT).show();
                }
            }
            // A stock change reloads the on-hand figure, or "0.0" when none is returned, shows it
            // by mode and role, sets the stock flag and turns the switch on. Tablets inside
            // TabletActivity also notify the target fragment with -1. Counts are refreshed for
            // every OK result with code 12, even without data.
            if (requestCode == 12) {
                if(data!=null){
                    if (data.getStringExtra("stockUpdated").equalsIgnoreCase("yes")) {
                        DatabaseHelper dbh = new DatabaseHelper(getActivity());
                        dbh.open();
                        stockValue = dbh.stockDao.getOnHandStock(productId, 0, poCountStock);
                        if (stockValue == null || stockValue.equalsIgnoreCase("")) {
                            stockValue = "0.0";
                        }
                        tvStockValue.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                        edtOnHandStock.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                        if (AppUtils.isTabletDevice(requireActivity())) {
                            if (imageMode == 1) {
                                tvUpdateStock.setVisibility(View.VISIBLE);
                                linearStock.setVisibility(View.VISIBLE);
                                tvStockValue.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                                edtOnHandStock.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                            } else {
                                tvStockValue.setText("-");
                                edtOnHandStock.setText("0");
                            }
                        } else {
                            if (!isNew) {
                                tvUpdateStock.setVisibility(View.VISIBLE);
                                linearStock.setVisibility(View.VISIBLE);
                                tvStockValue.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                                edtOnHandStock.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                            } else {
                                tvStockValue.setText("-");
                                edtOnHandStock.setText("0");
                            }
                        }
                        if (AppConstants.licenseInfo.getProduct() == ActivityConstants.accessRights.getNoAccessRole()) {
                            tvUpdateStock.setVisibility(View.GONE);
                            linearStock.setVisibility(View.GONE);
                        }
                        dbh.updateStockFlag(productId, "1");
                        dbh.close();
                        switchStock.setChecked(true);
                        tvStockValue.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                        edtOnHandStock.setText(AppUtils.formatNumber(Double.parseDouble(stockValue), getNumberFormat(), getLanguageCode(), getCountryCode()));
                        if (isTablet() && getActivity() instanceof TabletActivity) {
                            getTargetFragment().onActivityResult(getTargetRequestCode(), -1, getActivity().getIntent());
                        }
                        AppUtils.notifyDataChanged(requireActivity());
                    }
                }
                refreshStockCounts();
            }
            // After the permission screen, code 14 either starts the camera writing to temp.jpg
            // through the FileProvider authority or opens the gallery picker, as chosen by
            // imageSourceType.
            if (requestCode == 14) {
                if (imageSourceType == 3) {
                    Intent startCamera1st = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    tempImageFile = new File(AppUtils.getTempDirectory(requireContext()), "temp.jpg");
                    Uri imageUriNew = FileProvider.getUriForFile(requireActivity(), "com.evdedor.timetracker.provider", tempImageFile);
                    startCamera1st.putExtra(MediaStore.EXTRA_OUTPUT, imageUriNew);
                    startCamera1st.putExtra("return-data", true);
                    activityResultLauncher.launch(requestCodeCapture, startCamera1st, (resultCode1, result) -> {
                        handleResult(requestCodeCapture, resultCode1, result);
                    });
                }
                if (imageSourceType == 2) {
                    try {
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        activityResultLauncher.launch(requestCodePick, pickIntent, (resultCode12, result) -> {
                            handleResult(requestCodePick, resultCode12, result);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Decodes the capture at half size in each dimension (inSampleSize 2, so 4000×3000
            // becomes 2000×1500), fixes orientation and hands it to the crop screen through the
            // static AppConstants.cropBitmap, under code 203.
            if (requestCode == requestCodeCapture) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    options.inScaled = false;

                    Bitmap mBitmapTemp = BitmapFactory.decodeFile(tempImageFile.getAbsolutePath(), options);
                    Bitmap bitmapTemp = Bitmap.createScaledBitmap(mBitmapTemp, mBitmapTemp.getWidth(), mBitmapTemp.getHeight(), true);
                    AppConstants.cropBitmap = AppUtils.fixImageOrientation(tempImageFile, bitmapTemp);

                    Intent intent = new Intent(getActivity(), CropImageActivity.class);
                    intent.putExtra("Shape", "Rectangle");
                    activityResultLauncher.launch(200 + 3, intent, (resultCode1, result) -> {
                        handleResult(200 + 3, resultCode1, result);
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The picked URI is resolved to a file path when possible; otherwise the bitmap is
            // decoded from the URI. A null bitmap gives a "check your image" alert, and missing
            // data gives "try again".
            if (requestCode == requestCodePick) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String imagePath = UriPathResolver.getPath2(getActivity(), uri);

                    Bitmap selectedBitmap = null;
                    if (imagePath != null) {
                        File selectedFile = new File(imagePath);
                        float sizeMB = AppUtils.getFileSizeInMb(selectedFile.length());
                        // Files under 5 MB are decoded directly. Larger ones are sample-decoded
                        // and then scaled so the longer side is 1024, keeping the aspect ratio.
                        if (sizeMB < 5.0f) {
                            selectedBitmap = AppUtils.decodeImageFile(selectedFile);
                        } else {
                            selectedBitmap = AppUtils.decodeSampledBitmap(imagePath, getActivity());
                            if (selectedBitmap != null) {
                                selectedBitmap = AppUtils.scaleBitmap(selectedBitmap, 1024);
                            }
                        }

                        selectedBitmap = AppUtils.fixImageOrientation(selectedFile, selectedBitmap);
                    } else {
                        selectedBitmap = AppUtils.decodeUriBitmap(uri, getActivity());
                    }

                    if (selectedBitmap != null) {
                        AppConstants.cropBitmap = selectedBitmap;
                        Intent intent = new Intent(getActivity(), CropImageActivity.class);
                        intent.putExtra("Shape", "Rectangle");
                        activityResultLauncher.launch(200 + 3, intent, (resultCode13, result) -> {
                            handleResult(200 + 3, resultCode13, result);
                        });
                    } else {
                        allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), "Please check your image", preferences.getString("OkeyKey", "OK"), "no",
                                false, false, "no", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                }, null, null, false);
                    }
                } else {
                    allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), "Please try again", preferences.getString("OkeyKey", "OK"), "no",
                            false, false, "no", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            }, null, null, false);
                }
            }
            // Decodes the cropped file. A Shape extra equal to the oval string gets an oval
            // bitmap. Otherwise the full decode is displayed, but a copy scaled by scaleBitmapTo
            // with 400 is kept for saving. The crop file is then deleted and imageBytes
            // re-encoded.
            if (requestCode == 200 + 3) {
                CropImageView.CropResult result = CropImageUtils.getActivityResult(data);

                if (result != null && data.getExtras() != null) {
                    tempImageFile = new File(result.getUri().getPath());
                    productImage = AppUtils.decodeImageFile(tempImageFile);

                    if (tempImageFile != null) {
                        if (String.valueOf(data.getExtras().get("Shape")).equalsIgnoreCase(getResources().getString(R.string.oval))) {
                            productImage = AppUtils.decodeImageFile(tempImageFile);
                            productImage = CropImageUtils.toOvalBitmap(productImage);
                            imgProduct.setImageBitmap(productImage);
                        } else {
                            productImage = AppUtils.decodeImageFile(tempImageFile);
                            imgProduct.setImageResource(0);
                            imgProduct.setImageBitmap(productImage);
                            productImage = AppUtils.scaleBitmapTo(productImage, 400);
                        }

                        if (tempImageFile != null) {
                            tempImageFile.delete();
                        }

                        imageBytes = AppUtils.bitmapToBytes(getActivity(), productImage);
                    } else {
                        allFunction.showAlertDialog(getActivity(), preferences.getString("AlertKey", "Alert"), "Please select image less than 2 mb", preferences.getString("OkeyKey", "OK"), "no",
                                false, false, "no", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                }, null, null, false);
                    }
                }
            }

            // Returning from settings re-applies the HSN setting, since it may have been switched
            // there.
            if (requestCode == requestCodeSettings) {
                loadHsnSetting();
                setHsnVisibility(isHsnShown);
            }
        }
    }

}
