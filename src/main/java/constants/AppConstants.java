/*
 * Gathers process-wide values in static fields: backend URLs built once from one base, preference
 * keys, fixed defaults and filter codes, and mutable shared state that screens read and write
 * directly. Many names are aliases of one value, so code that uses different names still reads the
 * same preference or the same object. The user-access holder created here is also reached through
 * ActivityConstants.session.
 */
package constants;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

import app.model.CartItem;
import com.evdedor.Models.CountryListAll;

/** Process-wide keys, server paths and shared state. */
public class AppConstants {

    // Server: every URL is the configured backend base plus a path
    public static final String BASE_URL = System.getProperty("backend.url", "http://127.0.0.1:8090/");
    /**
     * BASE_URL is read from the backend.url system property once, when the class loads. Each path
     * is appended with no separator, so the base must end in a slash. A later change to the
     * property does not alter these final strings.
     */
    public static final String loginEndpoint = BASE_URL + "api/login", logoutEndpoint = BASE_URL + "api/logout", signUpEndpoint = BASE_URL + "api/signup", resendEndpoint = BASE_URL + "api/resend";
    public static final String emailEndpoint = BASE_URL + "api/email", userEmailUrl = BASE_URL + "api/user_email", ADD_EMAIL_URL = BASE_URL + "api/add_email", DELETE_EMAIL_URL = BASE_URL + "api/delete_email";
    public static final String GET_EMAILS_URL = BASE_URL + "api/get_emails", VERIFY_EMAIL_OTP_URL = BASE_URL + "api/verify_email_otp", SEND_DATA_URL = BASE_URL + "api/send_data";
    public static final String DOWNLOAD_URL = BASE_URL + "api/download", UPLOAD_URL = BASE_URL + "api/upload", COUNTRY_URL = BASE_URL + "api/country", PRODUCT_LIST_URL = BASE_URL + "api/product_list";
    public static final String FOLLOW_UP_API = BASE_URL + "api/follow_up", PAYMENT_METHOD_IMAGES_API = BASE_URL + "api/payment_method_images", P = BASE_URL + "api/payment_setup";
    public static final String EMAIL_UPLOAD_TYPE = BASE_URL + "api/email_upload", WHATSAPP_UPLOAD_TYPE = BASE_URL + "api/whatsapp_upload";
    /**
     * gatewayBaseUrl is the same string as paymentBaseUrl. Both payment prefixes and upiBaseUrl
     * end in a slash, so callers can append a path.
     */
    public static final String paymentBaseUrl = BASE_URL + "payment/", gatewayBaseUrl = paymentBaseUrl, upiBaseUrl = BASE_URL + "upi/";

    /**
     * Built at each call, but from the fixed base, so it returns the same text every time.
     */
    public static String getHelpUrl() { return BASE_URL + "help"; }

    // Preference keys. The selected company's id is one preference under all its names.
    public static final String companyIdKey = "selected_company_id";
    /**
     * Since these are one string, writing under KEY_COMPANY_ID and reading under selectedCompanyPk
     * reach the same stored entry.
     */
    public static final String COMPANY_ID_KEY = companyIdKey, COMPANY_ID = companyIdKey, KEY_COMPANY_ID = companyIdKey, COMPANY_KEY = companyIdKey, companyKey = companyIdKey;
    public static final String companyPkKey = companyIdKey, companyPk = companyIdKey, companyPrefKey = companyIdKey, selectedCompanyKey = companyIdKey, selectedCompanyPk = companyIdKey;
    public static final String SELECTED_COMPANY_ID = companyIdKey, SELECTED_COMPANY_KEY = companyIdKey, ACTIVE_COMPANY_KEY = companyIdKey, CURRENT_COMPANY_KEY = companyIdKey;
    public static final String CURRENT_COMPANY_PK = companyIdKey, currentCompanyKey = companyIdKey, KEY_PREFIX = companyIdKey, PREF_DEFAULT_COUNT = companyIdKey, USER_PK_KEY = companyIdKey, taxIndex = companyIdKey;
    /**
     * The current user's id is a second key, "current_user_id", shared by these five names.
     */
    public static final String userIdKey = "current_user_id", USER_KEY = userIdKey, currentUserIdKey = userIdKey, currentLoginPk = userIdKey, OWNER_PREF_KEY = userIdKey;
    public static final String PEOPLE_PREF_KEY = "people_currency", PREF_FILTER_KEY = "dashboard_filter", prefKey = "image_info_id", IMAGE_INFO_ID = prefKey;
    public static final String companyChangeKey = "company_change", MAIL_SERVER_KEY = "mail_server", LANGUAGE_ROW_ID_KEY = companyIdKey, DEFAULT_ORDER = "default_order";
    public static final String PRICE_LEVEL = "price_level", SELECTED_COUNTRY_KEY = "Language_country", SELECTED_PROFILE_KEY = companyIdKey;
    /**
     * Each of these key strings equals its own field name.
     */
    public static final String AlertKey = "AlertKey", OkeyKey = "OkeyKey", NotSetupKey = "NotSetupKey", SelectMultipleKey = "SelectMultipleKey", SelectSingleKey = "SelectSingleKey";
    public static final String PREF_TOKEN_KEY = "token", LAST_ADDED_EMAIL = "last_added_email";

    // Fixed values
    public static final String BACKUP_EXTENSION = "mtbz", BACKUP_FILE_EXTENSION = BACKUP_EXTENSION, DEFAULT_CURRENCY_SYMBOL = "$", defaultCurrencySymbol = DEFAULT_CURRENCY_SYMBOL;
    /**
     * currencyDetails joins the default symbol and code as "symbol,code": DEFAULT_CURRENCY_SYMBOL
     * "$" and defaultCurrency "USD" give "$,USD".
     */
    public static final String defaultCurrency = "USD", currencyDetails = "$,USD", defaultAmount = "0", DEFAULT_NUMBER = "1", no_val = "0", ZERO_CODE = "-";
    public static final String companyAddress = "", discountFormatSymbol = "", CURRENCY_FORMAT = "", DEFAULT_VALUE = "", IMPORT_CONTACT_NOTES = "", taskFilterValue = "", attachmentIndex = "";
    /**
     * Every ascending alias is "ASC" and every descending alias is "DESC"; sortOrder below starts
     * as DESC.
     */
    public static final String ORDER_ASC = "ASC", ORDER_DESC = "DESC", ORDERBY_ASC = ORDER_ASC, ORDERBY_DESC = ORDER_DESC, ORDER_ASCENDING = ORDER_ASC, SORT_ORDER_ASCENDING = ORDER_ASC, SORT_ORDER_DESCENDING = ORDER_DESC;
    public static final String ORDER_BY_NAME = "name", SORT_BY_NAME = ORDER_BY_NAME, sortField = "", sortOrder = ORDER_DESC;
    public static final String FILTER_DATE = "date", FILTER_DUE = "due", FILTER_DUEDATE = "duedate", FILTER_PAID = "paid", FILTER_TOTAL = "total", FILTER_STATUS = "status", FILTER_STATUS_OTHER = "status_other";
    public static final String FILTER_CUSTOMER = "customer", FILTER_VENDOR = "vendor", FILTER_SALES = "sales", FILTER_CONTACT_NAME = "contact_name", FILTER_FIRSTNAME = "firstname", FILTER_LASTNAME = "lastname";
    /**
     * The invoice, credit and expense number filters share the value "number", and the expense
     * date filter reuses "date", so these filters cannot be told apart by value.
     */
    public static final String FILTER_INVOICE_ESTI_PO_NUMBER = "number", FILTER_CREDIT_NUMBER = FILTER_INVOICE_ESTI_PO_NUMBER, FILTER_EXPN_NUMBER = FILTER_INVOICE_ESTI_PO_NUMBER;
    public static final String FILTER_EXPN_DATE = FILTER_DATE, FILTER_EXPN_AMOUNT = "amount", FILTER_EXPN_CATEGORY = "category";
    public static final String filterStart = "", filterEnd = "", filterFrom = filterStart, filterTo = filterEnd;
    /**
     * These are distinct action codes: archive 1, delete 2 and unarchive 0, which is also the
     * default of an int field.
     */
    public static final int ACTION_ARCHIVE = 1, ACTION_UNARCHIVE = 0, ACTION_DELETE = 2;
    public static final String EXTRA_CUSTOMER = "customer";
    public static final int defaultStatus = 2, moveStatus = 2;
    public static final int DEFAULT_IMAGE_TYPE = 1; // a new payment method shows (show_hide)
    /**
     * All three source and device names are the fixed string "android", not a per-device value.
     */
    public static final String APP_SOURCE = "android", DEVICE_ID = "android", deviceId = DEVICE_ID;
    /**
     * defaultVisibility equals showHideVisible 1, and showHideHidden is 0.
     */
    public static final int defaultSyncStatus = 0, defaultUserId = 0, defaultVisibility = 1, showHideVisible = 1, showHideHidden = 0, ITEM_RECORD_STATUS = 0;
    public static final int TITLE_STATUS = 1, userType = 1, platformType = 1, LOCATION_SETTINGS_REQUEST_CODE = 1001;
    public static final boolean DEFAULT_VERIFY_EMAIL = false, isTaskGroupEnabled = false, showAllProjects = false, isPurchaseAllowed = true, skipPurchaseCheck = false;
    /**
     * themeSelectedColor is the same array object as themeColorCodes, and so is
     * ThemeConstants.themeColorNames, so changing an element through one name changes it for all.
     */
    public static final String[] themeColorCodes = {"#007aff", "#000000", "#336699", "#132D46", "#ff0000"}, themeSelectedColor = themeColorCodes;
    /**
     * themeColorValues holds the same five colors as ARGB ints in the same order with alpha FF, so
     * index i matches themeColorCodes[i]: index 2 gives "#336699" and 0xFF336699. themePositions
     * lists those indexes, 0 to 4.
     */
    public static final int[] themeColorValues = {0xFF007AFF, 0xFF000000, 0xFF336699, 0xFF132D46, 0xFFFF0000}, themePositions = {0, 1, 2, 3, 4};

    // The signed-in user's plan and access rights: one holder under all its names
    public static final UserAccess currentUser = new UserAccess();
    /**
     * The fields are final, so no alias can be pointed at another holder. The holder's own fields
     * are mutable, though, and a change made through any name shows through all.
     */
    public static final UserAccess planInfo = currentUser, accessRights = currentUser, accessConfig = currentUser, accessRightForList = currentUser, accessSettings = currentUser, userRights = currentUser;
    public static final UserAccess userPermissions = currentUser, permissions = currentUser, PERMISSIONS = currentUser, rolePermissions = currentUser, statusConfig = currentUser, licenseInfo = currentUser;
    public static final UserAccess licenseFeatures = currentUser, appState = currentUser, appSettings = currentUser, settings = currentUser, invoiceSettings = currentUser, moduleSettings = currentUser;
    public static final UserAccess sequenceSettings = currentUser, apiFlagForInvoiceData = currentUser, ownerDetail = currentUser;

    // Shared state
    public static boolean isLoading, isLoadingDetail, isLoadingDetails, isLoadingProjects, isLoadingTasks, isLoadingTransactions, loadingTask, loadingProjects, loadingDetails;
    /**
     * These flags are plain static fields shared by the whole process; each starts false and keeps
     * its value until some code sets it again.
     */
    public static boolean loadingTaskDetails, loadingProductDetails, loadingForShare, fetchingNumbers, fetchingLargestNumber, suppressSync, isSilentLoad, isBackgroundQuery, isBatchLoading;
    public static boolean IS_BATCH_RUNNING, isDuplicateLoad, isFetching, isCopyingRecords, loadAllProjects, loadAllRecords, keepDatabaseOpen, isBusy, isDataChanged, isDownloadRunning, generatingPdf;
    public static boolean isSyncing, manualSyncStarted, pendingRefresh, isContactImport, isContactImported, includeTrashedPeople, exportTimeLog, projectQueryFlag, taskQueryFlag;
    public static boolean isSystemDarkMode, isThemeChanged, themeApplied, isPopupOpen, isPopupShowing, timeLogOrTimeTracker, timeLogOrTimeTrackerPk;
    public static int syncProgress, isNightMode, alertDialogCount, resetCounter, reportType, selectedReportIndex;
    /**
     * syncState starts as the text "0", not as a number.
     */
    public static String syncState = "0", limitMessage = "", messageType = "", pendingProgressMessage = "", toastMessage = "", pendingEmail = "", recipientEmail = "", customerEmail = "";
    public static String loginType = "", fcmToken = "", installReferrerJson = "", driveAccount = "", downloadPage = "", upgradeFlagKey = "", selectedTitleKey = "", selectedPeopleType = "";
    public static String reportName = "", selectedReportName = "", printStatus = "", printStatusMessage = "", productList = "", selectedCurrency = "", currencyCode = "", currencySymbol = "";
    public static String currencyFormat = "", currencyPosition = "", companyCurrency = "", discountSwitchType = "", fiscalYearStartDay = "", fiscalYearStartMonth = "";
    public static String contactDisplayName = "", contactNamePrefix = "", contactFirstName = "", contactGivenName = "", contactLastName = "", contactFamilyName = "", contactEmail = "";
    public static String contactMobile = "", contactMobilePhone = "", contactHomePhone = "", contactWorkPhone = "", contactFaxNumber = "", contactStreet = "", contactCity = "", contactState = "";
    public static String contactZip = "", contactCountry = "";
    /**
     * Null until assigned, so readers must handle the unset case.
     */
    public static Locale appLocale;
    /**
     * Each field holds one shared reference, null until set. Assigning a field replaces the value
     * for every later reader, and the object stays reachable until the field is cleared.
     */
    public static Bitmap cropBitmap, cropSourceBitmap, previewBitmap, selectedBitmap, sharedBitmap;
    public static File previewFile, selectedFile, sharedFile;
    public static Object previewSource;
    public static WebView webView, pdfWebView;
    /**
     * One socket and one output stream serve the whole process; both are null until assigned.
     */
    public static BluetoothSocket bluetoothSocket;
    public static OutputStream printerOutputStream;
    /**
     * Three separate lists, each created empty when the class loads, so none is null at first.
     * Changes made through one field do not show in the others.
     */
    public static ArrayList<CartItem> cartItems = new ArrayList<>(), cartOrders = new ArrayList<>(), cartList = new ArrayList<>();
    /**
     * Also created empty at load and shared by every caller that uses it.
     */
    public static ArrayList<String> posSelectedList = new ArrayList<>();
    public static ArrayList<CountryListAll> countryList = new ArrayList<>();
}
