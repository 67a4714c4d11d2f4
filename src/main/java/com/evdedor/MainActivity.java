/*
 * Hosts the main screen: a toolbar header with a company selector, a contact-type switch and
 * filter icons, a drawer menu built from a JSON description, and one fragment container,
 * container_body, whose screen changes as entries are chosen. Drawer taps and broadcasts go
 * through navigateToScreen, which locks the drawer, rebuilds the menu with the new key highlighted
 * and, 50 ms later, lets navigateToKey build the fragment; showFragmentWithTitle sets the title
 * and swaps the fragment 265 ms after that. The code shares selectedNavKey, companyList, the badge
 * counters and the MI_Pref preferences, which hold localized labels, theme choices and user and
 * plan flags. Six receivers are registered in onCreate and unregistered in onDestroy; through them
 * other parts of the app drive progress dialogs, forced login, screen changes and menu reloads.
 * init must run before loadCompanies and before any header update, because it creates companyList
 * and finds the views.
 */
package com.evdedor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateUtils;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.circularreveal.cardview.CircularRevealCardView;
import com.google.android.material.navigation.NavigationView;
import com.evdedor.BackupRestore.BackupListActivity;
import com.evdedor.API.ApiRequest;
import com.evdedor.Customers.ContactActivity;
import com.evdedor.Home.ChatActivity;
import com.evdedor.Invoice.InvoiceListFragment;
import com.evdedor.Models.CompanyListModel;
import com.evdedor.Models.NavigationModel;
import com.evdedor.MultiUser.OnlinePlanPurchaseActivity;
import com.evdedor.MultiUser.TeamActivity;
import com.evdedor.Payment.PaymentFragment;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.Settings.ExploreMoonAppsActivity;
import com.evdedor.Settings.PlanSubscriptionActivity;
import com.evdedor.Utility.MovableFloatingActionButton;
import com.evdedor.db.model.additional.InvoiceCountData;
import com.evdedor.db.model.additional.PeopleCount;
import com.evdedor.timetracker.R;

import app.adapter.CompanyListAdapter;
import app.adapter.ContactTypeAdapter;
import app.adapter.NavigationAdapter;
import app.ads.AdHelper;
import app.category.SelectedIds;
import app.category.SettingsFragment;
import app.config.AppConstants2;
import config.ThemeConstants;
import constants.AppConstants;
import app.contact.ui.ContactListFragment2;
import app.dashboard.DashboardFragment;
import app.dashboard.ReportsHomeFragment;
import database.DatabaseHelper2;
import database.PlanAccess;
import app.detail.AppUtils;
import app.detail.CommonFunctions;
import app.detail.CompanyInfo;
import app.detail.CompanyDetailLoader;
import app.listing.ui.ProjectListFragment;
import app.listing.ui.TaskListFragment;
import app.locale.LanguageSyncTask;
import app.login.LoginDialogFragment;
import app.orders.CheckoutFragment;
import app.orders.OrderContainerFragment;
import app.productlist.ApiCallbacks;
import app.productlist.ProductListLoader;
import app.productlist.PurchaseFlow;
import app.productlist.PurchaseRestoreFlow;
import app.productlist.CompanySetupDialog;
import product.list.ProductConstants;
import dashboard.ActivityResultHelper;
import app.template.settings.FeedbackOptionsFragment;
import app.template.settings.MenuBottomSheetFragment;
import app.timelog.TimelogListFragment;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, InstallReferrerStateListener, DashboardFragment.DashboardActionListener {
    /**
     * Overlay made visible when the company popup opens and hidden again by that popup's dismiss
     * listener. It is found in setupDrawer, so it stays null until init has run.
     */
    public LinearLayout overlayLayout;
    ImageView imageViewPOS;
    TextView tvBackToPOS;
    TextView appNameTextPOS;
    /**
     * Launcher for the online plan purchase screen. It is registered at the end of onCreate,
     * because registration must happen before the activity is started. An OK result starts
     * startSubscriptionCheck.
     */
    private ActivityResultLauncher<Intent> onlinePlanLauncher;
    /**
     * Helper whose launch(78, intent, callback) runs CompanyActivity and hands the result code to
     * the callback. Every use in this activity refreshes the dashboard on RESULT_OK.
     */
    ActivityResultHelper companyActivityLauncher;
    /**
     * AppUtils instance used for alert dialogs, support mails, permission requests and saving the
     * selected company. It is created in onCreate before loadCompanies needs it.
     */
    AppUtils dialogHelper;
    /**
     * Supplies the upgrade product key. That key decides between the Upgrade and Support buttons
     * and is passed on to the plan screen.
     */
    CommonFunctions planHelper;
    DrawerLayout drawerLayout;
    /**
     * Install referrer connection. onCreate opens it with this activity as the listener, and
     * onInstallReferrerSetupFinished closes it whatever the response code.
     */
    InstallReferrerClient referrerClient;
    public NavigationView navigationView;
    ImageView filterView;
    public ActionBarDrawerToggle drawerToggle;
    ImageView imgCompany;
    /**
     * Contact Uri from a picker result. The request code 1 path overwrites it whenever a screen
     * title is set.
     */
    public Uri contactUri;
    ImageView imgDown;
    /**
     * Contact row id. Each contact loader resets it to null and looks it up again from contactUri;
     * it stays null when the Uri query returns no row.
     */
    public String contactId;
    ImageView summaryView;
    public FragmentManager fragmentManager;
    LinearLayout companySelectionLayout;
    public ActionBar actionBar;
    LinearLayout layoutBackToPOS;
    public Context activityContext;
    CircularRevealCardView imgLayout;
    Toolbar toolbar;
    /**
     * Companies shown in the header and in the selector popup, kept sorted by name by
     * loadCompanies. init creates the list. setHeaderControlsVisibility, onResume and
     * navigateToKey read its size, so it must exist before any of them runs.
     */
    private ArrayList<CompanyListModel> companyList;
    /**
     * Single progress dialog shared by the sync and progress receivers and by onResume. Each
     * receiver dismisses a showing dialog before creating a new one, so at most one is on screen.
     */
    ProgressDialog progressDialog;
    TextView tvInitial;
    TextView tvCompanyName;
    /**
     * Company selector popup. Its adapter callbacks and the add-company row dismiss it before they
     * act.
     */
    PopupWindow companyPopup;
    TextView tvDateFilterName;
    /**
     * Listener that a hosted fragment sets through setActionListener. It receives 0 from the
     * filter icon, 2 from the summary icon, and 1 from refreshDashboard when the dashboard cannot
     * be reloaded directly.
     */
    NavigationActionListener actionListener;
    MovableFloatingActionButton chatButton;
    public ProgressBar progressBar;
    /**
     * The MI_Pref preferences: localized labels keyed by names such as InvoicesKey, theme
     * settings, and user and plan flags. getTheme may assign this field before onCreate does.
     */
    SharedPreferences prefs;
    /**
     * Top-level drawer rows, rebuilt from scratch by every rebuildNavigation call. Group click
     * positions and child lookups index into this list.
     */
    List<NavigationModel> navItems;
    View headerView;
    /**
     * Child rows keyed by their group's title key: SalesKey, PurchasesKey or ItemsTitleKey. When a
     * group would have no children, its row is removed from navItems instead.
     */
    HashMap<String, List<NavigationModel>> navChildren;
    View verticalDivider;
    private ExpandableListView drawerList;
    CompanyDetailLoader companyLoader;
    private NavigationAdapter navigationAdapter;
    TextView tvContactHeader;
    ImageView ivHeaderLogo;
    public LinearLayout contactSelectionLayout;
    public LinearLayout layoutInitial;
    public String companyName = "";
    /**
     * Fragment last built by navigateToKey or by another screen-switching method, just before it
     * is handed to showFragmentWithTitle.
     */
    Fragment currentFragment = null;
    /**
     * Toolbar title for the screen being opened. navigateToScreen resets it to the app name, and
     * navigateToKey then picks the real one.
     */
    String navTitle = "";
    /**
     * True while toggleBackArrow(false) has replaced the drawer icon with a back arrow. While it
     * is true, a back press only restores the icon.
     */
    boolean isBackArrowShown = false;
    /**
     * Non-empty only for screens that set it: orders, products, companies, settings, checkout and
     * payments made. On request code 1, onActivityResult reads it: an empty value routes the
     * result to the contact list, and a non-empty one treats the result as a picked contact.
     */
    String screenTitle = "";
    /**
     * Record counts shown as drawer badges. loadCountsFromDb refreshes them on every
     * rebuildNavigation, and getNavBadgeCount maps title keys to them.
     */
    public int companyCounts = 0;
    public int invoiceTotalRecord = 0;
    public int billTotalRecod = 0;
    public int orderTotalRecord = 0;
    public int salesTotalRecord = 0;
    public int proformaTotalRecord = 0;
    public int projectCounts = 0;
    public int productCounts = 0;
    public int estimateTotalRcod = 0;
    public int deliveryChallanTotalRecord = 0;
    public int poTotalRecod = 0;
    public int customerTotalRcod = 0;
    public int vendorTotalRecod = 0;
    public int expenseTotalRecord = 0;
    public int timeLogTotalRecord = 0;
    public int creditNoteTotalRecord = 0;
    public int debitNoteTotalRecord = 0;
    public int paymentTotal = 0;
    public int serviceTotalRecord = 0;
    /**
     * Payments-made count. Like the other counters it starts at 0 and is filled by
     * loadCountsFromDb.
     */
    public int paymentMadeTotalRecod;
    /**
     * 0 selects customers and any other value selects vendors. It sets the contact header text and
     * the category argument of the PeoplesKey screen.
     */
    int contactType = 0;
    /**
     * Set by the first back press that could exit, and cleared 2000 ms later. A second press
     * inside that window lets the superclass handle the back press.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * elapsedRealtime of the last accepted tap on the company selector. Taps less than 1000 ms
     * after it are dropped.
     */
    private long lastCompanyClickTime = 0L;
    /**
     * Set from onAction's intentType and cleared again in the same call once the argument has been
     * added.
     */
    private boolean isFromDashboard = false;
    /**
     * Mirrors the live_chat module value: true when that value is 0. loadCountsFromDb and
     * refreshLiveChat update it, and it is passed to the navigation adapter.
     */
    private Boolean isChatDisabled = Boolean.FALSE;
    /**
     * Title key of the highlighted drawer entry. reloadNavigation, refreshSideMenu and
     * refreshTitleAndNavigation rebuild the drawer with it, so the highlight survives a rebuild.
     */
    public String selectedNavKey = "DashBoardKey";
    /**
     * Lets onCreate open the explore screen at most once per activity instance. The weekly limit
     * comes from shouldShowTimePopup.
     */
    boolean showExplorePopup = true;
    /**
     * Set to 2 when ContactSupportKey is chosen. On request code 9999, onActivityResult checks it
     * to tell a support request from a contact pick.
     */
    int supportRequestType = 0;

    /**
     * Receives UPDATE_PROGRESS. The updateProgress extra is a View visibility constant and
     * defaults to GONE. GONE, with a network and a logged-in user (id neither empty nor "0"),
     * fires an ApiCallbacks request whose response is only logged. The contact header text is
     * refreshed on every broadcast, even with a null intent.
     */
    BroadcastReceiver updateProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int progressVisibility = intent.getIntExtra("updateProgress", View.GONE);
                setSyncProgressVisibility(progressVisibility);
                // The user id is read three times: once for null, once for empty, and once for the
                // "0" that the code treats as no user.
                if (progressVisibility == View.GONE && AppUtils.isNetworkAvailable(MainActivity.this)
                        && prefs.getString("current_user_id", "") != null
                        && !prefs.getString("current_user_id", "").equalsIgnoreCase("")
                        && !prefs.getString("current_user_id", "").equalsIgnoreCase("0")) {
                    new ApiCallbacks(MainActivity.this, false, response -> Log.e("SetDefault", "response: " + response));
                }
            }
            updateHeaderTitle();
            Log.e("HomeTitleUpdate", "Titlaeupdat==2449");
        }
    };

    /**
     * Receives SHOW_PROGRESS. With syncStatus and isUpdateSync both true, it only rewrites the
     * existing dialog's percentage, and does nothing when there is no dialog. With isUpdateSync
     * false, it replaces any showing dialog with a new non-cancelable one. syncStatus false
     * dismisses the dialog. Example: a syncProgress of 40 with no stored translation shows
     * "Syncing...(40%)".
     */
    BroadcastReceiver syncStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("syncStatus", false)) {
                if (progressDialog != null && intent.getBooleanExtra("isUpdateSync", false)) {
                    progressDialog.setMessage(prefs.getString("SyncingKey", "Syncing...") + "("
                            + AppConstants.syncProgress + "%)");
                } else if (!intent.getBooleanExtra("isUpdateSync", false)) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.setMessage(prefs.getString("SyncingKey", "Syncing...") + "("
                            + AppConstants.syncProgress + "%)");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    AppUtils.applyDialogTheme(MainActivity.this, progressDialog);
                }
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Receives SHOW_PROGRESS_DIALOG. A true showProgress puts up a fresh non-cancelable dialog
     * with the stored Please Wait text, replacing any showing one. A false or missing extra
     * dismisses it.
     */
    BroadcastReceiver progressDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("showProgress", false)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage(prefs.getString("PleaseWaitMsg", "Please Wait..."));
                progressDialog.setCancelable(false);
                progressDialog.show();
                AppUtils.applyDialogTheme(MainActivity.this, progressDialog);
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }
    };

    /**
     * Receives FORCE_LOGIN_BROADCAST and adds a login dialog fragment, tagged LoginDialog, that
     * carries the intent's errorMsg and errorEmail. An already added fragment with that tag ends
     * the call.
     */
    BroadcastReceiver forceLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getSupportFragmentManager().findFragmentByTag("LoginDialog") != null) {
                Fragment loginDialog = getSupportFragmentManager().findFragmentByTag("LoginDialog");
                Objects.requireNonNull(loginDialog);
                if (loginDialog.isAdded()) {
                    return;
                }
            }
            // The isForceLoginOpen flag is written with apply before the transaction. apply
            // updates the in-memory preferences at once, so a broadcast arriving before the
            // asynchronous commit runs already sees the flag. While the flag stays true, nothing
            // more is added.
            if (!prefs.getBoolean("isForceLoginOpen", false)) {
                prefs.edit().putBoolean("isForceLoginOpen", true).apply();
                Fragment fragment = new LoginDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isForceLogin", true);
                bundle.putString("errorMsg", intent.getStringExtra("errorMsg"));
                bundle.putString("errorEmail", intent.getStringExtra("errorEmail"));
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(fragment, "LoginDialog");
                transaction.commit();
            }
        }
    };

    /**
     * Receives DUPLICATE_ITEM_RECEIVER and opens the list screen for the source named in IS_FROM.
     * SINGLE_ITEM_DUPLICATE_PK and DC_TO_INVOICE become navigateToScreen's second and third
     * arguments, or empty strings when absent. Example: IS_FROM_BILL with pk "42" selects
     * BillsTitleKey, and navigateToKey builds an InvoiceListFragment with category 17 and
     * duplicatePk "42". Intents without IS_FROM are ignored.
     */
    BroadcastReceiver duplicateItemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("IS_FROM")) {
                String isFrom = intent.getStringExtra("IS_FROM");
                boolean hasDuplicatePk = intent.hasExtra("SINGLE_ITEM_DUPLICATE_PK");
                String dcToInvoice = "";
                String duplicatePk = hasDuplicatePk ? intent.getStringExtra("SINGLE_ITEM_DUPLICATE_PK") : "";
                if (intent.hasExtra("DC_TO_INVOICE")) {
                    dcToInvoice = intent.getStringExtra("DC_TO_INVOICE");
                }
                Objects.requireNonNull(isFrom);
                switch (isFrom) {
                    case "IS_FROM_CREDIT_NOTE":
                        selectedNavKey = "CreditNotesKey";
                        break;
                    case "IS_FROM_EXPENSE":
                        selectedNavKey = "ExpensesKey";
                        break;
                    case "IS_FROM_BILL":
                        selectedNavKey = "BillsTitleKey";
                        break;
                    case "IS_FROM_PURCHASE_ORDER":
                        selectedNavKey = "PurchaseKey";
                        break;
                    case "IS_FROM_CHECKOUT":
                        selectedNavKey = "CheckoutTitleKey";
                        break;
                    case "IS_FROM_ESTIMATE":
                        selectedNavKey = "EstimatesKey";
                        break;
                    case "IS_FROM_DELIVERYCHALLANS":
                        selectedNavKey = "DCsTitleKey";
                        break;
                    case "IS_FROM_DEBIT_NOTE":
                        selectedNavKey = "DebitNotesTitleKey";
                        break;
                    case "IS_FROM_INVOICE":
                        selectedNavKey = "InvoicesKey";
                        break;
                    case "IS_FROM_PROFORMA":
                        selectedNavKey = "ProformaInvoicesKey";
                        break;
                    case "IS_FROM_SALES_RECEIPT":
                        selectedNavKey = "SalesReceiptsKey";
                        break;
                    // An IS_FROM value not listed above falls back to the dashboard.
                    default:
                        selectedNavKey = "DashBoardKey";
                        break;
                }
                // navigateToKey passes dcToInvoice on, as isDCPk, only for invoices and bills. The
                // checkout and dashboard cases use neither value.
                navigateToScreen(selectedNavKey, duplicatePk, dcToInvoice);
            }
        }
    };

    /**
     * Receives PERMISSION_BROADCAST. Unless the activity is finishing, it rebuilds the drawer and
     * rereads the live_chat setting, so entries gated by plan or module appear or vanish.
     */
    BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                reloadNavigation();
                refreshLiveChat();
            }
        }
    };

    /**
     * Called from onResume, from the drawer-open hook and after a company switch. The rebuild
     * reuses selectedNavKey, so the current highlight is kept.
     */
    public void refreshTitleAndNavigation() {
        Log.e("HomeTitleUpdate", "Titlaeupdat==599");
        updateHeaderTitle();
        rebuildNavigation(selectedNavKey);
    }

    public void setCurrencySymbol(String currencySymbol) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CURRENCY_SYMBOL", currencySymbol);
        editor.apply();
    }

    /**
     * Sets the title at once but swaps the fragment 265 ms later on the calling thread's looper.
     * Code that follows a call therefore runs while the old fragment is still in container_body.
     * showFragment then sets the header controls again: GONE at once, or VISIBLE after another 265
     * ms for the dashboard, which is 530 ms after this call.
     */
    public void showFragmentWithTitle(Fragment fragment, String title) {
        getSupportActionBar().setTitle(title);
        new Handler().postDelayed(() -> showFragment(fragment), 265);
    }

    /**
     * false shows a back arrow in place of the drawer icon, and the arrow's click calls this
     * method with true. true restores the drawer icon and tells the fragment in container_body to
     * leave its selection mode; the first matching instanceof branch wins. A ReportsHomeFragment
     * is instead replaced by a fresh one titled with nav_home, with the contact and header
     * controls hidden.
     */
    public void toggleBackArrow(boolean isBackArrow) {
        drawerToggle.setDrawerIndicatorEnabled(isBackArrow);
        if (!isBackArrow) {
            isBackArrowShown = true;
            // The icon depends on whether the saved theme color is AppUtils.defaultThemeColor.
            // onCreate uses the same test to choose the toolbar text color.
            if (prefs.getString("themeSelectedColor", "").equals(AppUtils.defaultThemeColor)) {
                drawerToggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
            } else {
                drawerToggle.setHomeAsUpIndicator(R.mipmap.ic_arrow_back_black);
            }
            drawerToggle.setToolbarNavigationClickListener(view -> {
                toggleBackArrow(true);
            });
        } else {
            isBackArrowShown = false;
            if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof PaymentFragment) {
                PaymentFragment paymentFragment = (PaymentFragment) getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (paymentFragment != null) {
                    paymentFragment.handleBackPress();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof InvoiceListFragment) {
                InvoiceListFragment InvoiceFragment = (InvoiceListFragment) getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (InvoiceFragment != null) {
                    InvoiceFragment.setSelectionMode(false, true);
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof ContactListFragment2) {
                ContactListFragment2 contactFragment = (ContactListFragment2) getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (contactFragment != null) {
                    contactFragment.setSelectionMode(false, true);
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof ContactListFragment2) {
                ContactListFragment2 contactFragment = (ContactListFragment2) getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (contactFragment != null) {
                    contactFragment.setSelectionMode(false, true);
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof TimelogListFragment) {
                TimelogListFragment timelogFragment = (TimelogListFragment) getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (timelogFragment != null) {
                    timelogFragment.setSelectionMode(false, true);
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof SelectedIds) {
                SelectedIds selectedIds = (SelectedIds) getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (selectedIds != null) {
                    selectedIds.exitSelectionMode();
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof ProjectListFragment) {
                ProjectListFragment projectListFragment = (ProjectListFragment) getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (projectListFragment != null) {
                    projectListFragment.setSelectionMode(false, true);
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof ProductConstants) {
                ProductConstants productListFragment = (ProductConstants) getSupportFragmentManager().findFragmentById(R.id.container_body);
                if (productListFragment != null) {
                    productListFragment.exitSelectionMode(false);
                }
            } else if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof ReportsHomeFragment) {
                navTitle = getString(R.string.nav_home);
                screenTitle = "";
                currentFragment = new ReportsHomeFragment();
                showFragmentWithTitle(currentFragment, navTitle);
                contactSelectionLayout.setVisibility(View.GONE);
                setHeaderControlsVisibility(View.GONE);
            }
        }
        // syncState redraws the toolbar's navigation icon for either mode.
        drawerToggle.syncState();
    }

    public void refreshLocale() {
        AppUtils.applyLocale(MainActivity.this);
    }

    public void setContactSelectionVisibility(int visibility) {
        contactSelectionLayout.setVisibility(visibility);
    }

    /**
     * Rebuilds companyList from every stored company (loadCompanyDetail with "ALL"), sorted by
     * name ignoring case. It then finds the company whose pk matches the saved companyPkKey; if
     * several match, the last one wins. A failure while loading is logged, and if the load itself
     * fails the list stays empty.
     */
    public void loadCompanies(boolean isShow) {
        companyLoader = new CompanyDetailLoader();
        ArrayList<CompanyInfo> companyInfoArrayList = new ArrayList<>();
        if (companyList == null)
            companyList = new ArrayList<>();
        else
            companyList.clear();

        try {
            companyInfoArrayList = companyLoader.loadCompanyDetail(this, "", "ALL");
            Collections.sort(companyInfoArrayList, new Comparator<CompanyInfo>() {
                @Override
                public int compare(CompanyInfo p1, CompanyInfo p2) {
                    return p1.getCompanyName().compareToIgnoreCase(p2.getCompanyName());
                }
            });
        } catch (Exception e) {
            Log.e("Addcustvenddetail", "getCompanyFromDB()" + e);
        }

        int pos = 0;
        boolean isPrimary = false;
        // Only pk, name and image come from the stored record; the remaining constructor arguments
        // are fixed at 0, 0 and false.
        for (int i = 0; i < companyInfoArrayList.size(); i++) {
            companyList.add(new CompanyListModel(companyInfoArrayList.get(i).getPk(), companyInfoArrayList.get(i).getCompanyName(), companyInfoArrayList.get(i).getImage(), 0, 0, false));
            if (prefs.getString(AppConstants.companyPkKey, "").equalsIgnoreCase(companyInfoArrayList.get(i).getPk())) {
                isPrimary = true;
                pos = i;
            }
        }
        // isShow false, as TeamKey uses it, only refreshes companyList and leaves the header
        // alone.
        if (isShow) {
            if (!companyList.isEmpty()) {
                // On the dashboard, the toolbar title is cleared so that the company selector
                // takes its place. On other screens the header controls are hidden.
                if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof DashboardFragment) {
                    toolbar.setTitle("");
                    companySelectionLayout.setVisibility(View.VISIBLE);
                    companySelectionLayout.setEnabled(true);
                } else {
                    setHeaderControlsVisibility(View.GONE);
                }
                // When the saved pk matched no company, the first one alphabetically becomes the
                // selection and is saved. Example: "beta" and "Alpha" sort to Alpha, beta, so
                // Alpha is chosen and its initial "A" is shown.
                if (!isPrimary) {
                    dialogHelper.saveCompanySelection(MainActivity.this, companyList.get(0).getCompanyName(), companyList.get(0).getPk());
                    // With no stored image, a one-letter initial is shown instead of the logo, or
                    // "M" when the trimmed name is empty.
                    if (companyList.get(0).getImage().equalsIgnoreCase("")) {
                        imgCompany.setVisibility(View.GONE);
                        imgLayout.setVisibility(View.GONE);
                        layoutInitial.setVisibility(View.VISIBLE);
                        if (!companyList.get(0).getCompanyName().trim().equalsIgnoreCase(""))
                            tvInitial.setText(companyList.get(0).getCompanyName().substring(0, 1));
                        else
                            tvInitial.setText("M");
                    } else {
                        imgCompany.setVisibility(View.VISIBLE);
                        imgLayout.setVisibility(View.VISIBLE);
                        layoutInitial.setVisibility(View.GONE);
                        // Glide skips both the memory and disk caches and scales the logo to 100 x
                        // 100, so a changed logo is decoded afresh every time.
                        Glide.with(MainActivity.this).load(AppUtils.decodeImage(companyList.get(0).getImage())).
                                apply(new RequestOptions().skipMemoryCache(true).
                                        diskCacheStrategy(DiskCacheStrategy.NONE).override(100, 100)).into(imgCompany);
                    }
                    tvCompanyName.setText(companyList.get(0).getCompanyName());
                    // A newly saved default company also triggers an ApiCallbacks request whose
                    // response is ignored.
                    new ApiCallbacks(MainActivity.this, false, response -> {
                    });
                } else {
                    if (companyList.get(pos).getImage().equalsIgnoreCase("")) {
                        imgCompany.setVisibility(View.GONE);
                        imgLayout.setVisibility(View.GONE);
                        layoutInitial.setVisibility(View.VISIBLE);
                        if (!companyList.get(pos).getCompanyName().trim().equalsIgnoreCase(""))
                            tvInitial.setText(companyList.get(pos).getCompanyName().substring(0, 1));
                        else
                            tvInitial.setText("M");
                    } else {
                        imgCompany.setVisibility(View.VISIBLE);
                        imgLayout.setVisibility(View.VISIBLE);
                        layoutInitial.setVisibility(View.GONE);
                        Glide.with(MainActivity.this).load(AppUtils.decodeImage(companyList.get(pos).getImage())).
                                apply(new RequestOptions().skipMemoryCache(true).
                                        diskCacheStrategy(DiskCacheStrategy.NONE).override(100, 100)).into(imgCompany);
                    }
                    tvCompanyName.setText(companyList.get(pos).getCompanyName());
                }
            } else {
                // With no companies, the dashboard keeps a plain title from DashBoardKey, and the
                // selector is hidden and disabled.
                if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof DashboardFragment) {
                    toolbar.setTitle(prefs.getString("DashBoardKey", "Dashboard"));
                }
                companySelectionLayout.setVisibility(View.GONE);
                companySelectionLayout.setEnabled(false);
            }
        }
    }

    /**
     * Reads every phone row of the given contact id into the shared AppConstants fields. Mobile
     * and home numbers overwrite, so the last row of each type wins. A home or work fax fills
     * contactWorkPhone only while that field is empty, so the first fax wins. Rows of any other
     * type are read but not stored.
     */
    public void readContactPhones(String contactNumber) {
        Cursor cursorContactPhone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactNumber}, null);
        while (cursorContactPhone.moveToNext()) {
            int phoneType = cursorContactPhone.getInt(cursorContactPhone.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
            String phoneTypeString;
            switch (phoneType) {
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                    phoneTypeString = "Mobile";
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                    phoneTypeString = "Home";
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                    phoneTypeString = "Work";
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                    phoneTypeString = "Home Fax";
                    break;
                case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                    phoneTypeString = "Work Fax";
                    break;
                default:
                    phoneTypeString = "Other";
                    break;
            }
            // The phone type is first turned into a label, and the label then picks the field.
            // These label strings are used only by this switch.
            switch (phoneTypeString) {
                case "Mobile":
                    AppConstants.contactMobile = cursorContactPhone.getString(cursorContactPhone.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    break;
                case "Home":
                    AppConstants.contactHomePhone = cursorContactPhone.getString(cursorContactPhone.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    break;
                case "Work Fax":
                case "Home Fax":
                    if (AppConstants.contactWorkPhone.equalsIgnoreCase(""))
                        AppConstants.contactWorkPhone = cursorContactPhone.getString(cursorContactPhone.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    break;
                default:
                    break;
            }
        }
        // The cursor is closed only after the loop has read every row.
        cursorContactPhone.close();
    }

    /**
     * Number of times the explore screen has been opened, as stored by incrementPopupCount. It is
     * 0 before the first time.
     */
    public int getPopupCount(Context context) {
        return prefs.getInt("popup_count_key", 0);
    }

    /**
     * Badge number for a drawer entry, taken from the counters that loadCountsFromDb filled;
     * unknown keys give 0. PeoplesKey sums customers and vendors, for example 12 + 5 = 17. In the
     * posandroid package, InvoicesKey shows the order count instead.
     */
    public int getNavBadgeCount(String titleKey) {
        switch (titleKey) {
            case "InvoicesKey":
                if (getPackageName().equalsIgnoreCase("com.evdedor.posandroid"))
                    return orderTotalRecord;
                return invoiceTotalRecord;
            case "SalesReceiptsKey":
                return salesTotalRecord;
            case "ProformaInvoicesKey":
                return proformaTotalRecord;
            case "EstimatesKey":
                return estimateTotalRcod;
            case "PurchaseKey":
                return poTotalRecod;
            case "ExpensesKey":
                return expenseTotalRecord;
            case "TimeLogsKey":
                return timeLogTotalRecord;
            case "PeoplesKey":
                return customerTotalRcod + vendorTotalRecod;
            case "CustomersKey":
                return customerTotalRcod;
            case "VendorsKey":
                return vendorTotalRecod;
            case "DCsTitleKey":
                return deliveryChallanTotalRecord;
            case "CreditNotesKey":
                return creditNoteTotalRecord;
            case "DebitNotesTitleKey":
                return debitNoteTotalRecord;
            case "ProjectsKey":
                return projectCounts;
            case "BillsTitleKey":
                return billTotalRecod;
            case "ServicesTitleKey":
                return serviceTotalRecord;
            case "PaymentReceivedTitleKey":
                return paymentTotal;
            case "ProductsKey":
                return productCounts;
            case "CompaniesKey":
                return companyCounts;
            case "PaymentMadeTitleKey":
                return paymentMadeTotalRecod;
        }
        return 0;
    }

    /**
     * Entry point for every drawer tap and for screen-changing broadcasts. It locks the drawer
     * closed, records and highlights key by rebuilding the menu, and closes the drawer if it is
     * open. After 50 ms it runs navigateToKey, which unlocks the drawer at its end. projectPk and
     * dcPk reach InvoiceListFragment as duplicatePk and isDCPk.
     */
    public void navigateToScreen(String key, String projectPk, String dcPk) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        navTitle = getString(R.string.app_name);

        selectedNavKey = key;
        rebuildNavigation(key);
        new Handler().postDelayed(() -> {
            navigateToKey(key, projectPk, dcPk);
        }, 50);
        // This close runs at once, before the 50 ms task that builds the new screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Overridden so that the saved theme is applied once even though the framework may call
     * getTheme many times. AppConstants.themeApplied gates the block, and onCreate clears it right
     * after super.onCreate, so the next call applies a style again. In light mode, the saved color
     * name is looked up in ThemeConstants.themeColorNames, and the matching themeColors entry is
     * stored as themeColor. A name not found in the table leaves themeColor as it was.
     */
    @Override
    public Resources.Theme getTheme() {
        Resources.Theme theme = super.getTheme();
        if (!AppConstants.themeApplied) {

            prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);
            if (!AppUtils.isDarkMode(MainActivity.this)) {
                for (int i = 0; i < ThemeConstants.themeColorNames.length; i++) {
                    if (ThemeConstants.themeColorNames[i].equals(prefs.getString("themeSelectedColor", "#007aff"))) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("themeColor", ThemeConstants.themeColors[i]);
                        editor.putString("themeSelectedColor", ThemeConstants.themeColorNames[i]);
                        editor.apply();
                        break;
                    }
                }
            }

            // On Android 10 and newer, the miandroid and timetracker packages set the night mode
            // from AppUtils.isDarkMode. posandroid is always forced to the light mode with its
            // default style below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (getPackageName().equals("com.evdedor.miandroid") || getPackageName().equals("com.evdedor.timetracker")) {
                    if (AppUtils.isDarkMode(MainActivity.this)) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    } else {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    }
                }
            }

            if (getPackageName().equals("com.evdedor.posandroid")) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                theme.applyStyle(R.style.AppThemeDefault, true);
            } else {
                // themeColor holds the style resource id given to applyStyle; AppTheme_NoActionBar
                // is used until one has been saved.
                theme.applyStyle(prefs.getInt("themeColor", R.style.AppTheme_NoActionBar), true);
            }
            AppConstants.themeApplied = true;
        }
        return theme;
    }

    public void setActionListener(NavigationActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Rebuilds navItems and navChildren from the JSON in AppUtils.getNavigationJson and hands them
     * to the adapter, after reapplying the locale and reloading the badge counts. A JSON entry is
     * kept only when its flavor contains this package's id and isFeatureEnabled passes. key marks
     * the selected entry. Groups (isGroup 1) go to navItems; other entries go to the sales,
     * purchases or items child list according to hasChild.
     */
    public void rebuildNavigation(String key) {
        navItems = new ArrayList<>();
        navChildren = new HashMap<>();
        refreshLocale();
        loadCountsFromDb();
        AppUtils.resetSessionState(this, 0);

        List<NavigationModel> salesChildren;
        List<NavigationModel> purchasesChildren;
        List<NavigationModel> itemsChildren;
        salesChildren = new ArrayList<>();

        purchasesChildren = new ArrayList<>();
        itemsChildren = new ArrayList<>();
        try {
            JSONArray jsonArray;
            jsonArray = new JSONArray(AppUtils.getNavigationJson());
            // flavor is matched with contains. An entry whose flavor is "123" appears in all three
            // packages, while "13" leaves it out of posandroid only.
            String flavourId;
            if (getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
                flavourId = "2";
            } else if (getPackageName().equalsIgnoreCase("com.evdedor.timetracker")) {
                flavourId = "3";
            } else {
                flavourId = "1";
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject class2Obj = jsonArray.getJSONObject(i);
                if (isFeatureEnabled(class2Obj.getString("title_key")) && class2Obj.getString("flavor").contains(flavourId)) {
                    NavigationModel obj;
                    // For posandroid the Invoices entry only swaps its icon for ic_order_menu;
                    // every other field is read the same way as below.
                    if (class2Obj.getString("title_key").equals("InvoicesKey") && getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
                        obj = new NavigationModel(prefs.getString(class2Obj.getString("title_key"), class2Obj.getString("en_name")),
                                class2Obj.getString("title_key"), "ic_order_menu", class2Obj.getInt("isGroup"), isNavItemAllowed(class2Obj.getString("title_key")) && key.equals(class2Obj.getString("title_key")),
                                class2Obj.getInt("hasChild"), class2Obj.getBoolean("drop_down"), getNavBadgeCount(class2Obj.getString("title_key")), false);

                    } else {
                        // The selected flag needs both a match with key and isNavItemAllowed, so
                        // action entries such as RateUsKey or ContactSupportKey are never
                        // highlighted.
                        obj = new NavigationModel(prefs.getString(class2Obj.getString("title_key"), class2Obj.getString("en_name")),
                                class2Obj.getString("title_key"), class2Obj.getString("image_name"), class2Obj.getInt("isGroup"), isNavItemAllowed(class2Obj.getString("title_key")) && key.equals(class2Obj.getString("title_key")),
                                class2Obj.getInt("hasChild"), class2Obj.getBoolean("drop_down"), getNavBadgeCount(class2Obj.getString("title_key")), false);
                    }
                    if (class2Obj.getInt("isGroup") == 1) {
                        // TeamKey is listed only when the plan owner id equals the current user
                        // id. For any other user, the final else skips it as well.
                        if (class2Obj.getString("title_key").equals("TeamKey") && Objects.equals(AppConstants.planInfo.getOwnerID(), AppConstants.planInfo.getUserID())) {
                            navItems.add(obj);
                        } else if (class2Obj.getString("title_key").equals("Try&DaysFreeKey")) {
                            if (!prefs.getString("plan_title", "").equalsIgnoreCase("")) {
                                obj.setModuleName(prefs.getString("plan_title", ""));
                                if (getPackageName().equals("com.evdedor.timetracker")) {
                                    obj.setModuleName(prefs.getString("SendInvoiceTitleKey", "Start Invoicing"));
                                }
                            } else {
                                // The promotional text is a JSON object keyed by language code. If
                                // the lookup fails, value keeps the whole stored string.
                                String value = prefs.getString("PromotionalText",
                                        "{\"en\": \"Start your 7 days free trial\",\"fr\": \"Commencez votre essai gratuit 7 jours\",\"de\": \"Starten Sie Ihre 7 Tage kostenlose Testversion\", \"it\": \"Inizia la tua prova gratuita di 7 giorni\",\"es\": \"Comience su prueba gratuita de 7 d\u00edas\"}");
                                try {
                                    value = new JSONObject(value).getString(prefs.getString("selected_language", "en"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                value = AppUtils.localizeDigits(value);
                                // replaceAll replaces every digit, not one number. "Try for 7 Days
                                // Free" with the value X becomes "Try for X Days Free", but a
                                // label containing "14" would hold X twice.
                                obj.setModuleName(prefs.getString("Try&DaysFreeKey", "Try for 7 Days Free").replaceAll("[0-9]", value));
                            }
                            // The trial entry is dropped only when make_app_free is "0" and the
                            // second stored flag is true.
                            if (!prefs.getString("make_app_free", "1").equals("0") || !prefs.getBoolean("is_from_amazon", false))
                                navItems.add(obj);

                        } else {
                            if (!class2Obj.getString("title_key").equals("TeamKey")) {
                                navItems.add(obj);
                            }
                        }
                    } else {
                        // hasChild 1 files the entry under sales, 2 under purchases, and any other
                        // value under items.
                        if (class2Obj.getInt("hasChild") == 1) {
                            if (isFeatureEnabled(class2Obj.getString("title_key")))
                                salesChildren.add(obj);
                        } else if (class2Obj.getInt("hasChild") == 2) {
                            if (isFeatureEnabled(class2Obj.getString("title_key")))
                                purchasesChildren.add(obj);
                        } else {
                            if (isFeatureEnabled(class2Obj.getString("title_key")))
                                itemsChildren.add(obj);
                        }
                    }
                }
            }
            // The last child of a section draws a divider: sales only when purchases is empty,
            // purchases only when items is empty, and items always. A section with no children has
            // its group row removed; for example, with no purchase entries enabled, PurchasesKey
            // leaves the drawer.
            if (!salesChildren.isEmpty()) {
                if (purchasesChildren.isEmpty())
                    salesChildren.get(salesChildren.size() - 1).setDividerShow(true);
                navChildren.put("SalesKey", salesChildren);
            } else {
                if (!navItems.isEmpty()) {
                    for (int i = 0; i < navItems.size(); i++) {
                        if (navItems.get(i).getTitle_key().equals("SalesKey")) {
                            navItems.remove(navItems.get(i));
                            break;
                        }
                    }
                }
            }
            if (!purchasesChildren.isEmpty()) {
                if (itemsChildren.isEmpty())
                    purchasesChildren.get(purchasesChildren.size() - 1).setDividerShow(true);
                navChildren.put("PurchasesKey", purchasesChildren);
            } else {
                if (!navItems.isEmpty()) {
                    for (int i = 0; i < navItems.size(); i++) {
                        if (navItems.get(i).getTitle_key().equals("PurchasesKey")) {
                            navItems.remove(navItems.get(i));
                            break;
                        }
                    }
                }
            }
            if (!itemsChildren.isEmpty()) {
                itemsChildren.get(itemsChildren.size() - 1).setDividerShow(true);
                navChildren.put("ItemsTitleKey", itemsChildren);
            } else {
                if (!navItems.isEmpty()) {
                    for (int i = 0; i < navItems.size(); i++) {
                        if (navItems.get(i).getTitle_key().equals("ItemsTitleKey")) {
                            navItems.remove(navItems.get(i));
                            break;
                        }
                    }
                }
            }
            navigationAdapter.updateData(navItems, navChildren);
            // On every rebuild, an open menu bottom sheet tagged FloatingButtonDialog is
            // dismissed.
            if (getSupportFragmentManager().findFragmentByTag("FloatingButtonDialog") instanceof MenuBottomSheetFragment) {
                MenuBottomSheetFragment menuBottomSheetFragment = (MenuBottomSheetFragment) getSupportFragmentManager().findFragmentByTag("FloatingButtonDialog");
                if (menuBottomSheetFragment != null) {
                    if (menuBottomSheetFragment.isAdded())
                        menuBottomSheetFragment.dismiss();
                }
            }
            // Only child rows are checked here. openDashboard rebuilds the menu with DashBoardKey,
            // in which none of these keys is selected, so the nested call does not come back to
            // this branch. This loop keeps walking the map it started with.
            for (Map.Entry<String, List<NavigationModel>> entry : navChildren.entrySet()) {
                if (!entry.getValue().isEmpty()) {
                    for (int j = 0; j < entry.getValue().size(); j++) {
                        NavigationModel navigationModel;
                        navigationModel = entry.getValue().get(j);
                        // Move to the dashboard when the selected item is no longer available
                        if ((navigationModel.getTitle_key().equals("InvoicesKey") && navigationModel.isSelected() && (!isFeatureEnabled("InvoicesKey") && !AppUtils.isModuleEnabled(1)))
                                || (navigationModel.getTitle_key().equals("SalesReceiptsKey") && navigationModel.isSelected() && (!isFeatureEnabled("SalesReceiptsKey") && !AppUtils.isModuleEnabled(14)))
                                || (navigationModel.getTitle_key().equals("ProformaInvoicesKey") && navigationModel.isSelected() && (!isFeatureEnabled("ProformaInvoicesKey") && !AppUtils.isModuleEnabled(13)))
                                || (navigationModel.getTitle_key().equals("EstimatesKey") && navigationModel.isSelected() && (!isFeatureEnabled("EstimatesKey") && !AppUtils.isModuleEnabled(2)))
                                || (navigationModel.getTitle_key().equals("DCsTitleKey") && navigationModel.isSelected() && (!isFeatureEnabled("DCsTitleKey") && !AppUtils.isModuleEnabled(16)))
                                || (navigationModel.getTitle_key().equals("PurchaseKey") && navigationModel.isSelected() && (!isFeatureEnabled("PurchaseKey") && !AppUtils.isModuleEnabled(3)))
                                || (navigationModel.getTitle_key().equals("BillsTitleKey") && navigationModel.isSelected() && (!isFeatureEnabled("BillsTitleKey") && !AppUtils.isModuleEnabled(17)))
                                || (navigationModel.getTitle_key().equals("PaymentMadeTitleKey") && navigationModel.isSelected() && (!isFeatureEnabled("PaymentMadeTitleKey") && !AppUtils.isModuleEnabled(19)))
                                || (navigationModel.getTitle_key().equals("DebitNotesTitleKey") && navigationModel.isSelected() && (!isFeatureEnabled("DebitNotesTitleKey") && !AppUtils.isModuleEnabled(18)))
                                || (navigationModel.getTitle_key().equals("CreditNotesKey") && navigationModel.isSelected() && (!isFeatureEnabled("CreditNotesKey") && !AppUtils.isModuleEnabled(4)))
                                || (navigationModel.getTitle_key().equals("ExpensesKey") && navigationModel.isSelected() && (!isFeatureEnabled("ExpensesKey") && !AppUtils.isModuleEnabled(11)))
                                || (navigationModel.getTitle_key().equals("TimeLogsKey") && navigationModel.isSelected() && (!isFeatureEnabled("TimeLogsKey") && !AppUtils.isModuleEnabled(6)))) {
                            openDashboard();
                        } else if (navigationModel.getTitle_key().equals("SettingsKey") && navigationModel.isSelected()) {
                            if (getSupportFragmentManager().findFragmentByTag("MainNavigation") instanceof SettingsFragment) {
                                Fragment currentSettings = getSupportFragmentManager().findFragmentByTag("MainNavigation");
                                if (currentSettings instanceof SettingsFragment)
                                    ((SettingsFragment) currentSettings).refreshUi();
                            }
                        } else if (navigationModel.getTitle_key().equals("ReportsTitleKey") && navigationModel.isSelected()) {
                            if (getSupportFragmentManager().findFragmentByTag("MainNavigation") instanceof ReportsHomeFragment) {
                                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                                Fragment currentReports = getSupportFragmentManager().findFragmentByTag("MainNavigation");
                                if (currentReports != null) {
                                    transaction.detach(currentReports);
                                    transaction.attach(currentReports);
                                    transaction.commit();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9999 && resultCode == RESULT_OK) {
            if (data != null) {
                if (supportRequestType == 2) {
                    loadDefaultCompanyName();
                    // Each option opens a support mail with its own type number; an unknown option
                    // does nothing.
                    FeedbackOptionsFragment feedbackOptionsFragment = new FeedbackOptionsFragment(new FeedbackOptionsFragment.OptionListener() {
                        @Override
                        public void onOptionSelected(String option) {
                            switch (option) {
                                case "subIssue":
                                    dialogHelper.openSupportMail(MainActivity.this, prefs, 5);
                                    break;
                                case "reportProblem":
                                    dialogHelper.openSupportMail(MainActivity.this, prefs, 3);
                                    break;
                                case "feature":
                                    dialogHelper.openSupportMail(MainActivity.this, prefs, 4);
                                    break;
                                case "feedback":
                                    dialogHelper.openSupportMail(MainActivity.this, prefs, 2);
                                    break;
                                case "cancelSub":
                                    dialogHelper.openSupportMail(MainActivity.this, prefs, 6);
                                    break;
                            }
                        }
                    });


                    new Handler().postDelayed(() -> {
                        showContactSupport(feedbackOptionsFragment);
                    }, 100);
                } else {
                    // contactUri is filled here only when it is null, so a Uri stored earlier by
                    // the code 1 path is kept.
                    if (contactUri == null) {
                        contactUri = data.getData();
                    }
                    // All four loaders fill the shared contact fields before ContactActivity opens
                    // with isContactImported set. Each one clears contactId and looks it up again
                    // from contactUri.
                    loadContactName();
                    loadContactPhones();
                    loadContactEmail();
                    loadContactAddress();
                    openContactFromPicker();
                }
            }
        }
        // With an empty screenTitle, the first drawer group that is PeoplesKey, CustomersKey or
        // VendorsKey ends the search, and either way a ContactListFragment2 in container_body gets
        // the result. This path returns before super.onActivityResult and the checks below.
        if (requestCode == 1) {
            if (screenTitle.isEmpty()) {
                if (navItems != null) {
                    for (int i = 0; i < navItems.size(); i++) {
                        if (navItems.get(i).getTitle_key().equals("PeoplesKey")) {
                            Fragment contactListFragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                            if (contactListFragment instanceof ContactListFragment2) contactListFragment.onActivityResult(requestCode, resultCode, data);
                            return;
                        } else if (navItems.get(i).getTitle_key().equals("CustomersKey") || navItems.get(i).getTitle_key().equals("VendorsKey")) {
                            Fragment contactListFragment2 = getSupportFragmentManager().findFragmentById(R.id.container_body);
                            if (contactListFragment2 instanceof ContactListFragment2) contactListFragment2.onActivityResult(requestCode, resultCode, data);
                            return;
                        }
                    }
                }
                return;
            } else {
                // With a screen title set, an OK result stores the picked Uri, asks for contact
                // read and write permissions, and forwards the result to whatever fragment is in
                // container_body.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        contactUri = data.getData();
                        dialogHelper.requestPermissions(this, new String[]{"android.permission.WRITE_CONTACTS", "android.permission.READ_CONTACTS"});
                    }
                    getSupportFragmentManager().findFragmentById(R.id.container_body).onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1055 && resultCode == RESULT_OK) {
            getSupportFragmentManager().findFragmentByTag("LoginDialog").onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK && (requestCode == 1340 || requestCode == 4555 || requestCode == 127)) {
            if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof InvoiceListFragment) {
                ((InvoiceListFragment) getSupportFragmentManager().findFragmentById(R.id.container_body)).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isBackArrowShown) {
            toggleBackArrow(true);
        } else {
            if (getPackageName().equals("com.evdedor.posandroid")) {
                setResult(RESULT_OK);
                MainActivity.this.finish();
            } else {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
                        if (fragment != null && fragment instanceof DashboardFragment) {
                            if (doubleBackToExitPressedOnce) {
                                super.onBackPressed();
                                return;
                            }
                            doubleBackToExitPressedOnce = true;
                            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                            // Example: presses 1.5 s apart reach super.onBackPressed, while
                            // presses 2.5 s apart each show the toast again because the flag has
                            // been reset.
                            new Handler().postDelayed(() -> {
                                doubleBackToExitPressedOnce = false;
                            }, 2000);
                        } else {
                            // Returning to the dashboard from another root screen also highlights
                            // DashBoardKey again and shows the header controls 500 ms later.
                            screenTitle = "";
                            showFragmentWithTitle(new DashboardFragment(), screenTitle);
                            contactSelectionLayout.setVisibility(View.GONE);
                            selectedNavKey = "DashBoardKey";
                            rebuildNavigation("DashBoardKey");
                            new Handler().postDelayed(() -> {
                                setHeaderControlsVisibility(View.VISIBLE);
                            }, 500);
                        }
                    } else {
                        if (doubleBackToExitPressedOnce) {
                            super.onBackPressed();
                            return;
                        }
                        doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
                        new Handler().postDelayed(() -> {
                            doubleBackToExitPressedOnce = false;
                        }, 2000);
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (!getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
            // Follow the system dark mode; the invoice list handles the change itself
            if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    && !AppUtils.applicationContext.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
                AppConstants.isSystemDarkMode = true;
                if (!getSupportFragmentManager().getFragments().isEmpty()
                        && getSupportFragmentManager().getFragments().get(0) instanceof InvoiceListFragment) {
                    return;
                }
                AppUtils.restartIfThemeChanged(MainActivity.this);
            } else if (!AppUtils.applicationContext.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
                AppConstants.isSystemDarkMode = false;
                if (!getSupportFragmentManager().getFragments().isEmpty()
                        && getSupportFragmentManager().getFragments().get(0) instanceof InvoiceListFragment) {
                    return;
                }
                AppUtils.restartIfThemeChanged(MainActivity.this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppUtils.setupTheme(this);
        super.onCreate(savedInstanceState);
        AppConstants.themeApplied = false;
        setContentView(R.layout.activity_main);
        Log.e("MainTHeme", "isDarkTheme=" + AppUtils.isDarkThemeActive(this) + "==" + AppUtils.isDarkMode(this));

        // Here isSystemDarkMode is only set on Android 10 and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppConstants.isSystemDarkMode = AppUtils.isDarkThemeActive(this);
        }

        AdHelper.Companion.initialize(this);
        activityContext = this;
        fragmentManager = getSupportFragmentManager();
        actionBar = getSupportActionBar();
        toolbar = findViewById(R.id.toolbar);
        dialogHelper = new AppUtils(this);
        planHelper = new CommonFunctions(this);
        setSupportActionBar(toolbar);
        contactSelectionLayout = findViewById(R.id.contactSelectionLayout);
        prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);
        boolean syncStatus = prefs.getBoolean("sync_status", false);
        // Until sync_status is set, LanguageSyncTask fetches the language labels with an empty
        // completion callback.
        if (!syncStatus) {
            new LanguageSyncTask(this, () -> { }, false).execute();
        }
        companyActivityLauncher = new ActivityResultHelper(MainActivity.this);
        // Each receiver below is registered as not exported on Android 13 and newer, so only
        // broadcasts from this app reach it; older versions use the two-argument form. Each one is
        // unregistered in onDestroy.
        IntentFilter updateProgressFilter = new IntentFilter("UPDATE_PROGRESS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(updateProgressReceiver, updateProgressFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateProgressReceiver, updateProgressFilter);
        }
        IntentFilter syncStatusFilter = new IntentFilter("SHOW_PROGRESS");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(syncStatusReceiver, syncStatusFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(syncStatusReceiver, syncStatusFilter);
        }
        IntentFilter progressDialogFilter = new IntentFilter("SHOW_PROGRESS_DIALOG");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(progressDialogReceiver, progressDialogFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(progressDialogReceiver, progressDialogFilter);
        }
        IntentFilter permissionFilter = new IntentFilter("PERMISSION_BROADCAST");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(permissionReceiver, permissionFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(permissionReceiver, permissionFilter);
        }
        IntentFilter forceLoginFilter = new IntentFilter("FORCE_LOGIN_BROADCAST");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(forceLoginReceiver, forceLoginFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(forceLoginReceiver, forceLoginFilter);
        }

        IntentFilter duplicateItemFilter = new IntentFilter("DUPLICATE_ITEM_RECEIVER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(duplicateItemReceiver, duplicateItemFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(duplicateItemReceiver, duplicateItemFilter);
        }

        // init must come first, because it creates companyList and the header views that
        // loadCompanies writes to.
        init();
        loadCompanies(true);
        // The referrer client calls back onInstallReferrerSetupFinished on this activity.
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(this);
        // The default theme color gets black toolbar text and the black menu icon; any other color
        // gets white text and the hamburger icon.
        if (prefs.getString("themeSelectedColor", "").equals(AppUtils.defaultThemeColor)) {
            toolbar.setTitleTextColor(getResources().getColor(R.color.black));
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu_black));
        } else {
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_hamburger));
        }

        // Fills in missing preference defaults before the first screen is shown.
        applyDefaultSettings();

        // A newly created activity opens the screen requested by the launch intent
        if (savedInstanceState == null) {
            if (getIntent().getStringExtra("open") == null) {
                Fragment fragment = new DashboardFragment();
                contactSelectionLayout.setVisibility(View.GONE);
                setHeaderControlsVisibility(View.VISIBLE);
                showFragmentWithTitle(fragment, "");
            } else if (getIntent().getStringExtra("open") != null) {
                // A non-empty offerName is reported through an ApiRequest of type "3" with an
                // empty callback.
                if (getIntent().getStringExtra("offerName") != null && !getIntent().getStringExtra("offerName").equalsIgnoreCase("")) {
                    HashMap<String, String> param = new HashMap<>();
                    param.put("offer_name", getIntent().getStringExtra("offerName"));
                    param.put("type", "3");
                    new ApiRequest(MainActivity.this, param, new ApiRequest.Callback() { });
                }
                // An open value other than home, setting, payment or broadcast shows no screen
                // here.
                if (getIntent().getStringExtra("open").equalsIgnoreCase("home")) {
                    Fragment fragment = new DashboardFragment();
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.VISIBLE);
                    showFragmentWithTitle(fragment, "");
                } else if (getIntent().getStringExtra("open").equalsIgnoreCase("setting")) {
                    // setting and payment also rebuild the menu, so the matching drawer entry is
                    // highlighted.
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                    Fragment fragment = new SettingsFragment();
                    selectedNavKey = "SettingsKey";
                    rebuildNavigation("SettingsKey");
                    showFragmentWithTitle(fragment, getString(R.string.nav_settings));
                } else if (getIntent().getStringExtra("open").equalsIgnoreCase("payment")) {
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                    Fragment fragment = new PaymentFragment();
                    selectedNavKey = "PaymentReceivedTitleKey";
                    rebuildNavigation("PaymentReceivedTitleKey");
                    showFragmentWithTitle(fragment, "");

                } else if (getIntent().getStringExtra("open").equalsIgnoreCase("broadcast")) {
                    Fragment fragment = new DashboardFragment();
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.VISIBLE);
                    showFragmentWithTitle(fragment, "");
                    // The SHOW_ALERT broadcast goes out 500 ms after the dashboard swap was
                    // posted; the swap itself waits 265 ms.
                    new Handler().postDelayed(() -> {
                        sendAlertBroadcast();
                    }, 500);
                }
            }
        }

        // A set auto backup is made from the program's start through the backup screen's
        // ComingFromMain branch (its dialog's Done makes the backup when due), at most once a day:
        // Done stores the time of the check as the fourth field.
        String[] autoBackup = prefs.getString("Autobackup", "").split(",");
        // An empty Autobackup preference splits into one empty field, so the length check skips
        // it. The fourth field is parsed as milliseconds only when at least four fields exist, and
        // the first field is compared with the localized Off label.
        if (savedInstanceState == null && autoBackup.length >= 4 && !autoBackup[0].equalsIgnoreCase(prefs.getString("OffLableKey", "Off"))
                && !DateUtils.isToday(Long.parseLong(autoBackup[3]))) {
            startActivity(new Intent(this, BackupListActivity.class).putExtra("ComingFromMain", "main"));
        }

        // Only in the timetracker package, and at most weekly. shouldShowTimePopup checks the time
        // and also stores it, and the time is stored again here. The popup count is raised before
        // the explore event is logged, so the third opening logs the event name with "count"
        // replaced by 3.
        if (showExplorePopup && shouldShowTimePopup() && getPackageName().equals("com.evdedor.timetracker")) {
            Intent intent = new Intent(this, ExploreMoonAppsActivity.class);
            startActivity(intent);
            long millis = new Date().getTime();
            prefs.edit().putLong("timeTrackerPopUpDate", millis).apply();
            incrementPopupCount(MainActivity.this);
            AppUtils.logEvent(MainActivity.this, AppConstants2.EventType.exploreEvent().replace("count", String.valueOf(getPopupCount(MainActivity.this))));
            Log.d("popup_count_key", String.valueOf(getPopupCount(MainActivity.this)));
            showExplorePopup = false;
        }

        // Repeats getTheme's light-mode lookup of the theme tables and sets the app-wide night
        // mode from AppUtils.isDarkMode. The log lines that follow only report the theme state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!AppUtils.isDarkMode(AppUtils.applicationContext)) {
                for (int i = 0; i < ThemeConstants.themeColorNames.length; i++) {
                    if (ThemeConstants.themeColorNames[i].equals(prefs.getString("themeSelectedColor", "#007aff"))) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("themeColor", ThemeConstants.themeColors[i]);
                        editor.putString("themeSelectedColor", ThemeConstants.themeColorNames[i]);
                        editor.apply();
                        break;
                    }
                }
            }
            AppConstants.isSystemDarkMode = AppUtils.isDarkThemeActive(AppUtils.applicationContext);
            Log.e("MainTHeme", "isDarkTheme==============");
            Log.e("MainTHeme", "isDarkTheme=" + AppUtils.isDarkThemeActive(this) + "==" + AppUtils.isDarkMode(this));
            Log.e("MainTHeme", "themeColor=" + (prefs.getInt("themeColor", -1) == ThemeConstants.themeColors[0]));
            Log.e("MainTHeme", "Constants.isSystemDarkMode=" + AppConstants.isSystemDarkMode);
            Log.e("MainTHeme", "SYSTEM_DEFAULT_SELECTED=" + prefs.getBoolean("systemDefaultSelected", false));
            Log.e("MainTHeme", "VERSION.SDK_INT >= Build.VERSION_CODES.Q=true");
            Log.e("MainTHeme", "isDarkModeTheme=" + AppUtils.isDarkMode(AppUtils.applicationContext));
            Log.e("MainTHeme", "isDarkModeTheme2=" + AppUtils.isDarkMode(this));
            Log.e("MainTHeme", "isDarkModeTheme2=" + prefs.getString("themeSelectedColor", "").equals(AppUtils.defaultThemeColor));
            if (AppUtils.isDarkMode(AppUtils.applicationContext)) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        } else {
            // Before Android 10, an empty saved color defaults to entry 1 of both theme tables.
            String selectedColor = prefs.getString("themeSelectedColor", "");
            Objects.requireNonNull(selectedColor);
            if (selectedColor.isEmpty()) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("themeColor", ThemeConstants.themeColors[1]);
                editor.putString("themeSelectedColor", ThemeConstants.themeColorNames[1]);
                editor.apply();
            }
        }
        // registerForActivityResult must be called before the activity is started, which onCreate
        // satisfies. openOnlinePlan launches it, and an OK result checks the subscription.
        onlinePlanLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        startSubscriptionCheck();
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateProgressReceiver);
        unregisterReceiver(syncStatusReceiver);
        unregisterReceiver(progressDialogReceiver);
        unregisterReceiver(permissionReceiver);
        unregisterReceiver(forceLoginReceiver);
        unregisterReceiver(duplicateItemReceiver);
    }

    /**
     * Chain that runs after an online plan purchase. PurchaseFlow reports a result, id and token;
     * PurchaseRestoreFlow syncs them; onPurchaseSynced then loads products. All steps use the
     * application context.
     */
    public void startSubscriptionCheck() {
        PurchaseFlow restoreFlow = new PurchaseFlow(getApplicationContext(), (result, id, token) -> {
            startSyncWithCallback(result, id, token);
        });
        restoreFlow.start();
    }

    private void startSyncWithCallback(String result, String id, String token) {
        new PurchaseRestoreFlow(getApplicationContext(), result, id, token, "true", false, this::onPurchaseSynced);
    }

    /**
     * 200 reloads the product list. 202 first runs the company setup dialog and then loads
     * products. Any other code does nothing, and both loaders' results are ignored.
     */
    private void onPurchaseSynced(int statusCode, String message, String data) {
        if (statusCode != 200) {
            if (statusCode == 202) {
                syncCompanyData();
            }
        } else {
            loadProductList();
        }
    }

    private void syncCompanyData() {
        new CompanySetupDialog(getApplicationContext(), false, () -> {
            new ProductListLoader(getApplicationContext(), false, list -> {
            });
        });
    }

    private void loadProductList() {
        new ProductListLoader(getApplicationContext(), false, list -> {
        });
    }

    /**
     * Plan gate for a drawer key, applied only when the owner plan is 1; any other owner plan, and
     * any key not listed, gives true. A listed key needs its plan permission not to be NoAccess
     * and, for most keys, its module switched on. Example: with owner plan 1 and the invoice
     * permission at NoAccess, InvoicesKey is false even when its module is on.
     */
    public boolean isFeatureEnabled(String titleKey) {

        if (AppConstants.planInfo.getOwnerPlan() == 1) {
            switch (titleKey) {
                case "InvoicesKey":
                    return (AppConstants.planInfo.getInvoice() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(1);
                case "SalesReceiptsKey":
                    return (AppConstants.planInfo.getSales() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(14);
                case "ProformaInvoicesKey":
                    return (AppConstants.planInfo.getProforma() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(13);
                case "EstimatesKey":
                    return (AppConstants.planInfo.getEstimate() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(2) && (!getPackageName().equals("com.evdedor.posandroid"));
                case "DCsTitleKey":
                    return (AppConstants.planInfo.getDeliverychallan() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(16) && (!getPackageName().equals("com.evdedor.posandroid"));
                case "BillsTitleKey":
                    // Bills, debit notes and payments made all depend on the bill permission, each
                    // with its own module switch.
                    return (AppConstants.planInfo.getBill() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(17);
                case "DebitNotesTitleKey":
                    return (AppConstants.planInfo.getBill() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(18);
                case "PaymentMadeTitleKey":
                    return (AppConstants.planInfo.getBill() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(19);
                case "PurchaseKey":
                    return (AppConstants.planInfo.getPo() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(3);
                case "ProductsKey":
                    // timetracker never lists products. posandroid never lists projects,
                    // estimates, delivery challans or time logs.
                    if (getPackageName().equals("com.evdedor.timetracker")) {
                        return false;
                    }
                    return (AppConstants.planInfo.getProduct() != PlanAccess.Companion.getNoAccess());
                case "CreditNotesKey":
                    return (AppConstants.planInfo.getCreditNote() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(4);
                case "ExpensesKey":
                    return (AppConstants.planInfo.getExpense() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(11);
                case "TimeLogsKey":
                    return (AppConstants.planInfo.getTimeLog() != PlanAccess.Companion.getNoAccess()) && (!getPackageName().equals("com.evdedor.posandroid") && AppUtils.isModuleEnabled(6));
                case "ProjectsKey":
                    if (getPackageName().equals("com.evdedor.posandroid")) {
                        return false;
                    }
                    return (AppConstants.planInfo.getProject_task() != PlanAccess.Companion.getNoAccess()) && AppUtils.isModuleEnabled(27);
                case "PeoplesKey":
                case "CustomersKey":
                case "VendorsKey":
                    // Peoples, customers and vendors share the contact permission and have no
                    // module switch.
                    return (AppConstants.planInfo.getContact() != PlanAccess.Companion.getNoAccess());
                case "TeamKey":
                    // TeamKey opens the database on each call to read module_team, and it also
                    // requires the owner to be the current user.
                    DatabaseHelper2 moduleDB = new DatabaseHelper2(MainActivity.this);
                    moduleDB.open();
                    boolean isTeamConfigEnable = ((moduleDB.getModuleValue(0, 2, "module_team") == 1) && (Objects.equals(AppConstants.planInfo.getOwnerID(), AppConstants.planInfo.getUserID())));
                    moduleDB.close();
                    return isTeamConfigEnable;
                case "ReportsTitleKey":
                    // Reports are refused only when the permission is Disabled, not when it is
                    // NoAccess.
                    return AppConstants.planInfo.getReports() != PlanAccess.Companion.getDisabled();
            }
        } else {
            return true;
        }
        return true;
    }

    /**
     * Decides whether an entry may be drawn as selected; action entries never are. The two lists
     * differ only in that posandroid names ShareThisAppKey where the other packages name
     * GetHelpKey.
     */
    private boolean isNavItemAllowed(String titleKey) {
        if (getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
            return !(titleKey.equals("Try&DaysFreeKey") || titleKey.equals("ShareThisAppKey") || titleKey.equals("ContactSupportKey")
                    || titleKey.equals("RateUsKey") || titleKey.equals("VersionKey") || titleKey.equals("TeamKey"));
        }
        return !(titleKey.equals("Try&DaysFreeKey") || titleKey.equals("GetHelpKey") || titleKey.equals("ContactSupportKey")
                || titleKey.equals("RateUsKey") || titleKey.equals("VersionKey") || titleKey.equals("TeamKey"));
    }

    /**
     * With at least one company, the filter icon and the company selector take the given
     * visibility, while the summary icon is always hidden. With none, all three are hidden.
     * companyList must already exist, which init ensures.
     */
    public void setHeaderControlsVisibility(int visibility) {
        if (companyList.size() > 0) {
            filterView.setVisibility(visibility);
            summaryView.setVisibility(View.GONE);
            companySelectionLayout.setVisibility(visibility);
            if (getPackageName().equals("com.evdedor.timetracker")) {
                summaryView.setVisibility(View.GONE);
            }
        } else {
            filterView.setVisibility(View.GONE);
            summaryView.setVisibility(View.GONE);
            companySelectionLayout.setVisibility(View.GONE);
            if (getPackageName().equals("com.evdedor.timetracker")) {
                summaryView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until init has found the progress bar. The bar's value is always taken from
     * AppConstants.syncProgress.
     */
    public void setSyncProgressVisibility(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
            progressBar.setProgress(AppConstants.syncProgress);
        }
    }

    /**
     * Fills missing defaults and resets some values on every call. The customer/vendor switch, the
     * invoice button label and both time-log date filters are overwritten each time, and
     * AppConstants receives the currency and locale. Any exception is logged and skips the
     * remaining steps.
     */
    public void applyDefaultSettings() {
        try {
            String currencySymbol = prefs.getString("CURRENCY_SYMBOL", "");
            // A symbol stored as "0" counts as missing, just like an empty one.
            if (currencySymbol.isEmpty() || currencySymbol.equals("0")) {
                setCurrencySymbol("$");
            }
            if (prefs.getString("CURRENCY_CODE", "").isEmpty()) {
                setCurrencyCode("USD");
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("switch_customer_vendor", true);
            editor.apply();
            SharedPreferences.Editor buttonEditor = prefs.edit();
            buttonEditor.putString("invoice_button", getResources().getString(R.string.invoices));
            buttonEditor.apply();
            AppConstants.currencySymbol = prefs.getString("CURRENCY_SYMBOL", "");
            AppConstants.currencyCode = prefs.getString("CURRENCY_CODE", "");
            String country = AppUtils.getLanguageCountry(activityContext);
            String language = AppUtils.getLanguageCode(activityContext);
            // When either the stored country or the stored language is empty, both become en/US;
            // they are then read back to build AppConstants.appLocale.
            if (country.equalsIgnoreCase("") || language.equalsIgnoreCase("")) {
                SharedPreferences.Editor localeEditor = prefs.edit();
                Locale locale = new Locale("en", "US");
                localeEditor.putString("Language_country", locale.getCountry());
                localeEditor.putString("Language_code", locale.getLanguage());
                localeEditor.apply();
            }
            String countryCode = AppUtils.getLanguageCountry(activityContext);
            String languageCode = AppUtils.getLanguageCode(activityContext);
            AppConstants.appLocale = new Locale(languageCode, countryCode);
            Log.e("LOCALE", AppConstants.appLocale + "  :::  " + languageCode + " :: " + countryCode);
            // Empty alignment signs are reset to the same defaults the getString calls use, 0 and
            // 2.
            String alignment1 = prefs.getString("allignment_sign1", "0");
            String alignment2 = prefs.getString("allignment_sign2", "2");
            if (alignment1.equalsIgnoreCase("") || alignment2.equalsIgnoreCase("")) {
                SharedPreferences.Editor alignmentEditor = prefs.edit();
                alignmentEditor.putString("allignment_sign1", "0");
                alignmentEditor.putString("allignment_sign2", "2");
                alignmentEditor.apply();
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            int activity1 = defaultSharedPreferences.getInt("activity1", 0);
            int activity2 = defaultSharedPreferences.getInt("activity2", 0);
            int activity3 = defaultSharedPreferences.getInt("activity3", 0);
            // If any of activity1..3 in the default preferences is 0, the tem_activity colors are
            // set to black, black and white.
            if (activity1 == 0 || activity2 == 0 || activity3 == 0) {
                SharedPreferences.Editor editor1 = defaultSharedPreferences.edit();
                editor1.putInt("tem_activity1", Color.BLACK);
                editor1.apply();
                SharedPreferences.Editor editor2 = defaultSharedPreferences.edit();
                editor2.putInt("tem_activity2", Color.BLACK);
                editor2.apply();
                SharedPreferences.Editor editor3 = defaultSharedPreferences.edit();
                editor3.putInt("tem_activity3", Color.WHITE);
                editor3.apply();
            }
            if (!prefs.getBoolean("UPGRADE", false)) {
                SharedPreferences.Editor upgradeEditor = prefs.edit();
                upgradeEditor.putBoolean("UPGRADE", false);
                upgradeEditor.apply();
            }
            if (!prefs.getBoolean("UPGRADE_ONE_COMPANY", false)) {
                SharedPreferences.Editor upgradeEditor = prefs.edit();
                upgradeEditor.putBoolean("UPGRADE_ONE_COMPANY", false);
                upgradeEditor.apply();
            }
            // An empty DECIMAL_BTN is reset to 2, the same value used when the key is missing.
            if (prefs.getString("DECIMAL_BTN", "2").equalsIgnoreCase("")) {
                SharedPreferences.Editor decimalEditor = prefs.edit();
                decimalEditor.putString("DECIMAL_BTN", "2");
                decimalEditor.apply();
            }
            SharedPreferences.Editor startDateEditor = prefs.edit();
            startDateEditor.putBoolean("TIMELOG_STARTDATE", false);
            startDateEditor.putString("TIMELOG_STARTDATE_VALUE", "");
            startDateEditor.apply();
            SharedPreferences.Editor endDateEditor = prefs.edit();
            endDateEditor.putBoolean("TIMELOG_ENDATE", false);
            endDateEditor.putString("TIMELOG_ENDATE_VALUE", "");
            endDateEditor.apply();
            // mkdir creates only the last directory level, so the MI folder is made only when its
            // parent storage directory already exists.
            File file = new File(AppUtils.getStorageDirectory(this) + File.separator + "MI" + File.separator);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            Log.e("MainActivity", "getSetting()->>>>" + e);
        }
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                readInstallReferrer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        referrerClient.endConnection();
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("HomeTitleUpdate", "Titlaeupdat==622");
        updateHeaderTitle();
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            refreshTitleAndNavigation();
        }
        new AppUtils(MainActivity.this);

        if (AppConstants.isSyncing && prefs.getBoolean("sync_status", false)) {
            setSyncProgressVisibility(View.VISIBLE);
        } else {
            setSyncProgressVisibility(View.GONE);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof DashboardFragment) {
            if (!companyList.isEmpty()) {
                setHeaderControlsVisibility(View.VISIBLE);
            } else {
                filterView.setVisibility(View.GONE);
                summaryView.setVisibility(View.GONE);
                companySelectionLayout.setVisibility(View.GONE);
            }
        } else {
            setHeaderControlsVisibility(View.GONE);
        }
        // A leftover progress dialog is dismissed once no sync is running and the progress is back
        // at 0.
        if (!AppConstants.isSyncing && AppConstants.syncProgress == 0) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        AppUtils.prepareSession(this);
    }

    public void setContactType(int type) {
        contactType = type;
    }

    /**
     * Shows the Customers label for contactType 0 and the Vendors label otherwise. tvContactHeader
     * must already have been found by setupDrawer.
     */
    public void updateHeaderTitle() {
        if (contactType == 0) {
            Log.e("HomeTitleUpdate", "Titlaeupdat==2249");
            tvContactHeader.setText(prefs.getString("CustomersKey", "Customers"));
        } else {
            Log.e("HomeTitleUpdate", "Titlaeupdat==2252");
            tvContactHeader.setText(prefs.getString("VendorsKey", "Vendors"));
        }
    }

    /**
     * Passes the launch intent's message extra on in a SHOW_ALERT broadcast sent without a target
     * package.
     */
    private void sendAlertBroadcast() {
        Intent alertIntent = new Intent("SHOW_ALERT");
        alertIntent.putExtra("message", getIntent().getStringExtra("message"));
        MainActivity.this.sendBroadcast(alertIntent);
    }


    @Override
    public void onAction(Activity activity, String action, String intentType) {
        if (activity instanceof MainActivity) {
            switch (intentType) {
                case "DashBoard":
                    isFromDashboard = true;
                    break;
                default:
                    isFromDashboard = false;
                    break;
            }
            selectedNavKey = "ProjectsKey";
            rebuildNavigation("ProjectsKey");
            navTitle = getString(R.string.projects);
            screenTitle = "";
            currentFragment = new ProjectListFragment();
            if (isFromDashboard) {
                isFromDashboard = false;
                Bundle arguments = new Bundle();
                arguments.putString("comingFromDashBoard", "DashBoard");
                currentFragment.setArguments(arguments);
            }
            showFragmentWithTitle(currentFragment, navTitle);
            contactSelectionLayout.setVisibility(View.GONE);
            setHeaderControlsVisibility(View.GONE);
        }
    }

    /**
     * Rereads live_chat from the database. A value of 0 hides the chat button and disables chat in
     * the drawer adapter. Any other value only enables chat in the adapter and leaves the button's
     * visibility as it is. The database is closed on both paths.
     */
    public void refreshLiveChat() {
        DatabaseHelper2 mDb = new DatabaseHelper2(MainActivity.this);
        try {
            mDb.open();
            int liveChatGST = mDb.getModuleValue(0, 2, "live_chat");
            if (liveChatGST == 0) {
                chatButton.setVisibility(View.GONE);
            }
            isChatDisabled = liveChatGST == 0;
            navigationAdapter.setChatWithUsEnabled(!isChatDisabled, true);
            mDb.close();
        } catch (Exception e) {
            mDb.close();
            e.printStackTrace();
        }
    }

    /**
     * Shows the plan-limit alert. The message is AppConstants.limitMessage, or the stored default
     * when that is empty. The main button reads Support when there is no upgrade product key and
     * the plan is active, and Upgrade otherwise. intentType is compared with the localized Restore
     * Purchases and Support labels, so callers must pass those same stored labels.
     */
    public void showUpgradeDialog(String intentType) {
        String message;
        if (AppConstants.limitMessage.equalsIgnoreCase("")) {
            message = prefs.getString("DataExceedMessageKey", "You've exceeded your current plan limit, kindly delete extra data or upgrade the plan required for the data to continue.");
        } else {
            message = AppConstants.limitMessage;
        }
        String buttonText;
        if (planHelper.getUpgradeProductKey().isEmpty() && AppUtils.isPlanActive()) {
            buttonText = prefs.getString("SupportTitleKey", "Support");
        } else {
            buttonText = prefs.getString("UpgradeKey", "Upgrade");
        }

        dialogHelper.showAlertDialog(MainActivity.this, prefs.getString("UpgradeKey", "Upgrade"),
                message, buttonText, intentType, true, true,
                prefs.getString("CancelKey", "Cancel"), (dialog1, id) -> {
                    dialog1.cancel();
                    // The main button is recognised by its label. Support opens mail type 9.
                    // Upgrade opens the plan screen when no purchase or subscription is recorded,
                    // and the upgrade prompt otherwise.
                    if (buttonText.equals(prefs.getString("SupportTitleKey", "Support"))) {
                        dialogHelper.openSupportMail(MainActivity.this, prefs, 9);
                    } else {
                        if (!prefs.getBoolean("purchase_found", false) && prefs.getString("HasSubscription", "0").equals("0")) {
                            Intent subscription = new Intent(MainActivity.this, PlanSubscriptionActivity.class);
                            subscription.putExtra("isFor", 1);
                            startActivity(subscription);
                        } else {
                            showUpgradePrompt();
                        }
                    }
                }, (dialog, which) -> {
                    // Restore asks for a login first when current_user_id is "0" or empty. Support
                    // opens mail type 7, and any other intentType does nothing.
                    if (intentType.equalsIgnoreCase(prefs.getString("RestorePurchaseKey", "Restore Purchases"))) {
                        if (prefs.getString("current_user_id", "0").equalsIgnoreCase("0") || prefs.getString("current_user_id", "0").equalsIgnoreCase("")) {
                            showLoginDialog();
                        } else {
                            startPurchaseRestore();
                        }
                    } else if (intentType.equalsIgnoreCase(prefs.getString("SupportTitleKey", "Support"))) {
                        dialogHelper.openSupportMail(MainActivity.this, prefs, 7);
                    }
                }, (dialog, which) -> dialog.cancel(), false);
    }

    /**
     * Shows the active date filter in the header. filterText is compared, ignoring case, with the
     * menu resource strings, and any unmatched text shows All. A date range shows both ends
     * formatted by AppUtils.formatDate, joined by the localized To word. The cust and vend values
     * are only passed on to formatDate.
     */
    public void onSearchUpdate(String filterText, long cDateStart, long cDateEnd, String cust, String vend) {
        if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_daterange))) {
            tvDateFilterName.setText(AppUtils.formatDate(cDateStart, 2, 1, 0, false, cust, vend) + " " + prefs.getString("EmailToKey", "To") + " " + AppUtils.formatDate(cDateEnd, 2, 1, 0, false, cust, vend));
        } else if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_today))) {
            tvDateFilterName.setText(prefs.getString("TodayKey", "Today"));
        } else if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_thisweek))) {
            tvDateFilterName.setText(prefs.getString("FilterThisWeek", "This Week"));
        } else if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_lastweek))) {
            tvDateFilterName.setText(prefs.getString("FilterLastWeekKey", "Last Week"));
        } else if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_thismonth))) {
            tvDateFilterName.setText(prefs.getString("FilterThisMonth", "This Month"));
        } else if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_lastmonth))) {
            tvDateFilterName.setText(prefs.getString("FilterLastMonthKey", "Last Month"));
        } else if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_thisquarter))) {
            tvDateFilterName.setText(prefs.getString("FilterThisQuarter", "This Quarter"));
        } else if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_lastquarter))) {
            tvDateFilterName.setText(prefs.getString("FilterLastQuarter", "Last Quarter"));
        } else if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_pastsizmonths))) {
            tvDateFilterName.setText(prefs.getString("FilterPastMonths", "Past 6 Months"));
        } else if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_thisyear))) {
            tvDateFilterName.setText(prefs.getString("FilterYear", "This Year"));
        } else if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_thisfinancialyear))) {
            tvDateFilterName.setText(prefs.getString("FilterFinancialYear", "This Financial Year"));
        } else if (filterText.equalsIgnoreCase(getResources().getString(R.string.menu_lastfinancialyear))) {
            tvDateFilterName.setText(prefs.getString("FilterLastFinancialYearKey", "Last Financial Year"));
        } else {
            tvDateFilterName.setText(prefs.getString("AllKey", "All"));
        }
    }

    public void reloadNavigation() {
        rebuildNavigation(selectedNavKey);
    }

    /** Rebuilds the drawer (and so its badge counts) after records were removed elsewhere. */
    public void refreshSideMenu(boolean rebuild) {
        if (rebuild) rebuildNavigation(selectedNavKey);
    }

    /** Reloads the dashboard, whose timer and time figures change when time logs are reset. */
    public void refreshTimeLogs(boolean reloadDashboard) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (reloadDashboard && fragment instanceof DashboardFragment && fragment.isAdded()) {
            ((DashboardFragment) fragment).reloadData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Finds the header views, builds the drawer list and its click handlers, and colors the header
     * for the saved theme, ending with setupDrawer. chatButton is found before rebuildNavigation
     * because loadCountsFromDb may hide it. The navItems and navChildren that this first rebuild
     * leaves behind are what the adapter created next starts from.
     */
    private void init() {
        companyLoader = new CompanyDetailLoader();
        companyList = new ArrayList<>();
        progressBar = findViewById(R.id.progressBar);
        filterView = findViewById(R.id.filterView);
        summaryView = findViewById(R.id.img_summaryView);
        imgCompany = findViewById(R.id.imgCompany);
        imgLayout = findViewById(R.id.imgLayout);
        tvInitial = findViewById(R.id.tvInitial);
        tvCompanyName = findViewById(R.id.tvCompanyName);
        imgDown = findViewById(R.id.imgDown);
        tvDateFilterName = findViewById(R.id.tvDateFilterName);
        layoutInitial = findViewById(R.id.layoutInitial);
        companySelectionLayout = findViewById(R.id.companySelectionLayout);
        chatButton = findViewById(R.id.chatButton);
        TextView contactViewHeader = findViewById(R.id.tvContactHeader);
        ImageView imgDownContact = findViewById(R.id.imgDownContact);
        // Always load dashboard navigation for the first time
        selectedNavKey = "DashBoardKey";
        rebuildNavigation("DashBoardKey");
        drawerList = findViewById(R.id.drawerList);
        navigationAdapter = new NavigationAdapter(this, navItems, navChildren, isChatDisabled, position -> {
            navigateToScreen(navItems.get(position).getTitle_key(), "", "");
        });
        drawerList.setAdapter(navigationAdapter);
        // Adding listener to navigate on requested fragment during Group click event
        drawerList.setOnGroupClickListener((expandableListView, view, groupPosition, l) -> {
            // GetHelpKey is consumed by returning true, so it neither expands nor navigates.
            // Section groups only flip their arrow: down when the group is currently expanded, up
            // when it is collapsed. CommunicateTitleKey does not navigate either. Other groups
            // navigate, except that without owner plan 1, time logs, projects, reports and
            // companies show the subscription notice. Returning false lets the list expand or
            // collapse.
            if (navItems != null && !navItems.isEmpty()) {
                if (navItems.get(groupPosition).getTitle_key().equals("GetHelpKey"))
                    return true;
                if (navItems.get(groupPosition).getTitle_key().equals("SalesKey") || navItems.get(groupPosition).getTitle_key().equals("PurchasesKey") || navItems.get(groupPosition).getTitle_key().equals("ItemsTitleKey")) {
                    ImageView expandToggle = view.findViewById(R.id.imgArrow);
                    if (drawerList.isGroupExpanded(groupPosition)) {
                        expandToggle.setImageResource(R.drawable.ic_menu_down_arrow);
                    } else {
                        expandToggle.setImageResource(R.drawable.ic_menu_up_arrow);
                    }
                }
                if (!navItems.get(groupPosition).getTitle_key().equals("SalesKey") && !navItems.get(groupPosition).getTitle_key().equals("PurchasesKey")
                        && !navItems.get(groupPosition).getTitle_key().equals("ItemsTitleKey") && !navItems.get(groupPosition).getTitle_key().equals("CommunicateTitleKey")) {
                    if ((AppConstants.planInfo.getOwnerPlan() != 1) && (navItems.get(groupPosition).getTitle_key().equals("TimeLogsKey") || navItems.get(groupPosition).getTitle_key().equals("ProjectsKey")
                            || navItems.get(groupPosition).getTitle_key().equals("ReportsTitleKey") || navItems.get(groupPosition).getTitle_key().equals("CompaniesKey"))) {
                        showSubscriptionRequired();
                    } else {
                        navigateToScreen(navItems.get(groupPosition).getTitle_key(), "", "");
                    }
                }
            }
            return false;
        });

        // A child click looks up its group's title key in navChildren and opens the key at the
        // child's position.
        drawerList.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, l) -> {

            if (!navChildren.isEmpty()) {
                navigateToScreen(navChildren.get(navItems.get(groupPosition).getTitle_key()).get(childPosition).getTitle_key(), "", "");
            }

            return false;
        });

        // timetracker hides the contact type arrow and attaches no popup to the header.
        if (!getPackageName().equals("com.evdedor.timetracker")) {
            contactSelectionLayout.setOnClickListener(v -> {
                showContactTypePopup();
            });
        } else {
            imgDownContact.setVisibility(View.GONE);
        }

        // Opens the chat screen, brought to the front, when a network is available; otherwise it
        // shows an alert.
        chatButton.setOnClickListener(v -> {
            if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                MainActivity.this.startActivity(intent);
            } else {
                dialogHelper.showAlertDialog(activityContext, prefs.getString("AlertKey", "Alert"),
                        prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                        prefs.getString("OkeyKey", "OK"), "no", false, false, "no", (dialog, which) -> {
                            dialog.cancel();
                        }, null, null, false);
            }
        });

        companySelectionLayout.setOnClickListener(v -> {
            // Ignore repeated taps within one second
            if (SystemClock.elapsedRealtime() - lastCompanyClickTime < 1000) {
                return;
            }
            lastCompanyClickTime = SystemClock.elapsedRealtime();
            showCompanySelector();
        });
        // The filter and summary icons forward to the hosted fragment's listener with 0 and 2. The
        // summary icon needs an active plan; without one it offers the upgrade dialog with the
        // Restore Purchases label.
        filterView.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onActionSelected(0);
            }
        });
        summaryView.setOnClickListener(v -> {
            if (AppUtils.isPlanActive()) {
                if (actionListener != null) {
                    actionListener.onActionSelected(2);
                }
            } else {
                showUpgradeDialog(prefs.getString("RestorePurchaseKey", "Restore Purchases"));
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // On Android 10 and newer, this keeps the system's force-dark pass from recoloring the
            // logo frame.
            imgLayout.setForceDarkAllowed(false);
        }
        // The cast requires layoutInitial's background to be a GradientDrawable. Its color is
        // changed in place and then set back on the view.
        GradientDrawable initialBackground = (GradientDrawable) layoutInitial.getBackground();
        // On the default theme color, the initial badge is blue in dark mode and black in light
        // mode, the header icons and texts are black, and the logo frame is tinted white. Other
        // colors get a white badge and a white frame.
        if (prefs.getString("themeSelectedColor", "").equals(AppUtils.defaultThemeColor)) {
            if (AppUtils.isDarkMode(MainActivity.this)) {
                initialBackground.setColor(ContextCompat.getColor(MainActivity.this, R.color.blue));
            } else initialBackground.setColor(ContextCompat.getColor(MainActivity.this, R.color.black));
            filterView.setColorFilter(ContextCompat.getColor(this, R.color.black));
            summaryView.setColorFilter(ContextCompat.getColor(this, R.color.black));
            contactViewHeader.setTextColor(ContextCompat.getColor(this, R.color.black));
            tvCompanyName.setTextColor(ContextCompat.getColor(this, R.color.black));
            tvDateFilterName.setTextColor(ContextCompat.getColor(this, R.color.black));
            imgDownContact.setColorFilter(ContextCompat.getColor(this, R.color.black));
            imgDown.setColorFilter(ContextCompat.getColor(this, R.color.black));
            ColorStateList colorStateList = AppCompatResources.getColorStateList(MainActivity.this, R.color.white);
            ViewCompat.setBackgroundTintList(imgLayout, colorStateList);
        } else {
            initialBackground.setColor(ContextCompat.getColor(MainActivity.this, R.color.white));
            ColorStateList colorStateList = AppCompatResources.getColorStateList(MainActivity.this, R.color.white);
            ViewCompat.setBackgroundTintList(imgLayout, colorStateList);
        }
        layoutInitial.setBackground(initialBackground);

        setupDrawer();
    }

    /**
     * Resolves the contact id from contactUri, then reads the contact's structured-name rows
     * sorted by given name. Each row overwrites the shared fields, so the last row wins, and nulls
     * become empty strings. The PREFIX column is what goes into contactDisplayName.
     */
    private void loadContactName() {
        contactId = null;
        if (contactUri != null) {
            Cursor cursor = getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            }
            cursor.close();
            Cursor cur = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID + " = ?", new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, contactId}, ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
            String name = "";
            while (cur.moveToNext()) {
                String first = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                String last = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
                name = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
                if (first == null)
                    first = "";
                if (last == null)
                    last = "";
                if (name == null)
                    name = "";
                AppConstants.contactDisplayName = name;
                AppConstants.contactGivenName = first;
                AppConstants.contactFamilyName = last;
            }
            cur.close();

            Log.d("ContactListFragment", "Contact Name: " + name);
        }
    }

    /**
     * Resolves the contact id and hands it to readContactPhones. Any failure is logged, and the
     * phone fields keep what they held.
     */
    private void loadContactPhones() {
        try {
            contactId = null;
            if (contactUri != null) {
                Cursor cursor = getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
                if (cursor.moveToFirst()) {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                }
                cursor.close();
                readContactPhones(contactId);
            }
        } catch (Exception e) {
            Log.e("Contact", "retrieveContactNumber()----->" + e);
        }
    }

    /**
     * Reads every email row of the contact. Each row overwrites AppConstants.contactEmail, so the
     * last row wins, and a null address becomes an empty string.
     */
    private void loadContactEmail() {
        contactId = null;
        if (contactUri != null) {
            Cursor cursor = getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            }
            cursor.close();
            Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            String selectionEmail = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
            Cursor emailCursor = getContentResolver().query(uri, null, selectionEmail, new String[]{contactId}, null);
            while (emailCursor.moveToNext()) {
                String email = emailCursor.getString(emailCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA));
                if (email == null)
                    email = "";
                AppConstants.contactEmail = email;
            }
            emailCursor.close();
        }
    }

    /**
     * Reads every postal address row of the contact. The last row fills all five shared fields,
     * with REGION stored as the state, POSTCODE as the zip, and nulls as empty strings.
     */
    private void loadContactAddress() {
        contactId = null;
        if (contactUri != null) {
            Cursor cursor = getContentResolver().query(contactUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
            if (cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
            }
            cursor.close();
            Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
            Cursor cursorAddr = getContentResolver().query(uri, null, ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (cursorAddr != null) {
                while (cursorAddr.moveToNext()) {
                    String street = cursorAddr.getString(cursorAddr.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    String city = cursorAddr.getString(cursorAddr.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    String country = cursorAddr.getString(cursorAddr.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
                    String region = cursorAddr.getString(cursorAddr.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    String postcode = cursorAddr.getString(cursorAddr.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    if (street == null)
                        street = "";
                    if (city == null)
                        city = "";
                    if (country == null)
                        country = "";
                    if (region == null)
                        region = "";
                    if (postcode == null)
                        postcode = "";

                    AppConstants.contactStreet = street;
                    AppConstants.contactCity = city;
                    AppConstants.contactState = region;
                    AppConstants.contactZip = postcode;
                    AppConstants.contactCountry = country;
                }
            }
            cursorAddr.close();
        }
    }

    /**
     * Opens ContactActivity as a new contact (empty peoplePk, type 0, not in detail mode) after
     * flagging the shared fields as imported.
     */
    private void openContactFromPicker() {
        AppConstants.isContactImported = true;
        Intent intent = new Intent(this, ContactActivity.class);
        intent.putExtra("peoplePk", "");
        intent.putExtra("selectedContactType", 0);
        intent.putExtra("statusFilter", "");
        intent.putExtra("isDetail", false);
        startActivity(intent);
    }

    /**
     * Same steps as navigateToKey's DashBoardKey case, plus resetting the highlight; the header
     * controls appear 500 ms later.
     */
    private void openDashboard() {
        navTitle = "";
        screenTitle = "";
        currentFragment = new DashboardFragment();
        showFragmentWithTitle(currentFragment, navTitle);
        selectedNavKey = "DashBoardKey";
        rebuildNavigation("DashBoardKey");
        contactSelectionLayout.setVisibility(View.GONE);
        new Handler().postDelayed(() -> {
            setHeaderControlsVisibility(View.VISIBLE);
        }, 500);
    }

    /**
     * Posted 250 ms after the contact list is requested. showFragment later hides only the filter
     * and company controls, so this contact header stays visible.
     */
    private void showContactHeader() {
        contactSelectionLayout.setVisibility(View.VISIBLE);
        setHeaderControlsVisibility(View.GONE);
        if (contactType == 0) {
            Log.e("HomeTitleUpdate", "Titlaeupdat==790");
            tvContactHeader.setText(prefs.getString("CustomersKey", "Customers"));
        } else {
            Log.e("HomeTitleUpdate", "Titlaeupdat==793");
            tvContactHeader.setText(prefs.getString("VendorsKey", "Vendors"));
        }
    }

    /**
     * Builds and shows the screen for key. It is called only from navigateToScreen, 50 ms after
     * that method locked the drawer, and it unlocks the drawer at its end. Without owner plan 1,
     * list screens show the subscription notice instead. The dashboard, settings, checkout,
     * support, share, team, rate and trial entries do not check the plan. Most list screens share
     * InvoiceListFragment, told apart by the category argument, with isFilterVisible on.
     */
    private void navigateToKey(String key, String projectPk, String dcPk) {
        switch (key) {
            case "DashBoardKey":
                navTitle = "";
                screenTitle = "";
                currentFragment = new DashboardFragment();
                showFragmentWithTitle(currentFragment, navTitle);
                contactSelectionLayout.setVisibility(View.GONE);
                new Handler().postDelayed(() -> {
                    setHeaderControlsVisibility(View.VISIBLE);
                }, 500);
                break;
            case "InvoicesKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    // posandroid shows orders here, with screenTitle set, instead of the invoice
                    // list.
                    if (getPackageName().equals("com.evdedor.posandroid")) {
                        navTitle = prefs.getString("InvoicesKey", "Orders");
                        screenTitle = navTitle;
                        currentFragment = new OrderContainerFragment();
                        showFragmentWithTitle(currentFragment, navTitle);
                        contactSelectionLayout.setVisibility(View.GONE);
                        setHeaderControlsVisibility(View.GONE);
                    } else {
                        navTitle = prefs.getString("InvoicesKey", "Invoices");
                        Bundle arguments = new Bundle();
                        arguments.putInt("category", 1);
                        arguments.putBoolean("isFilterVisible", true);
                        // duplicatePk and isDCPk carry navigateToScreen's extra arguments. Only
                        // this case and bills pass isDCPk.
                        arguments.putString("duplicatePk", projectPk);
                        arguments.putString("isDCPk", dcPk);
                        screenTitle = "";
                        currentFragment = new InvoiceListFragment();
                        currentFragment.setArguments(arguments);
                        showFragmentWithTitle(currentFragment, navTitle);
                        contactSelectionLayout.setVisibility(View.GONE);
                        setHeaderControlsVisibility(View.GONE);
                    }
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "DCsTitleKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("DCsTitleKey", "Delivery Challans");
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 16);
                    arguments.putBoolean("isFilterVisible", true);
                    arguments.putString("duplicatePk", projectPk);
                    screenTitle = "";
                    currentFragment = new InvoiceListFragment();
                    currentFragment.setArguments(arguments);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "EstimatesKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("EstimatesKey", "Estimates");
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 2);
                    arguments.putBoolean("isFilterVisible", true);
                    arguments.putString("duplicatePk", projectPk);
                    screenTitle = "";
                    currentFragment = new InvoiceListFragment();
                    currentFragment.setArguments(arguments);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "SalesReceiptsKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("SalesReceiptsKey", "Sales Receipts");
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 14);
                    arguments.putBoolean("isFilterVisible", true);
                    arguments.putString("duplicatePk", projectPk);
                    screenTitle = "";
                    currentFragment = new InvoiceListFragment();
                    currentFragment.setArguments(arguments);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "BillsTitleKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("BillsTitleKey", "Bills");
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 17);
                    arguments.putBoolean("isFilterVisible", true);
                    arguments.putString("duplicatePk", projectPk);
                    arguments.putString("isDCPk", dcPk);
                    screenTitle = "";
                    currentFragment = new InvoiceListFragment();
                    currentFragment.setArguments(arguments);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "DebitNotesTitleKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("DebitNotesTitleKey", "Debit Notes");
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 18);
                    arguments.putBoolean("isFilterVisible", true);
                    arguments.putString("duplicatePk", projectPk);
                    screenTitle = "";
                    currentFragment = new InvoiceListFragment();
                    currentFragment.setArguments(arguments);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "CreditNotesKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("CreditNotesKey", "Credit Notes");
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 4);
                    arguments.putBoolean("isFilterVisible", true);
                    arguments.putString("duplicatePk", projectPk);
                    screenTitle = "";
                    currentFragment = new InvoiceListFragment();
                    currentFragment.setArguments(arguments);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "ProformaInvoicesKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("ProformaInvoicesKey", "Proforma Invoices");
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 13);
                    arguments.putBoolean("isFilterVisible", true);
                    arguments.putString("duplicatePk", projectPk);
                    screenTitle = "";
                    currentFragment = new InvoiceListFragment();
                    currentFragment.setArguments(arguments);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "ExpensesKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("ExpensesKey", "Expenses");
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 11);
                    arguments.putBoolean("isFilterVisible", true);
                    arguments.putString("duplicatePk", projectPk);
                    screenTitle = "";
                    currentFragment = new InvoiceListFragment();
                    currentFragment.setArguments(arguments);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "PurchaseKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("PurchaseKey", "Purchase Orders");
                    Bundle arguments = new Bundle();
                    arguments.putInt("category", 3);
                    arguments.putBoolean("isFilterVisible", true);
                    arguments.putString("duplicatePk", projectPk);
                    screenTitle = "";
                    currentFragment = new InvoiceListFragment();
                    currentFragment.setArguments(arguments);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "ProductsKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("ProductsKey", "Products");
                    screenTitle = navTitle;
                    currentFragment = new ProductConstants();
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "CompaniesKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    if (getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
                        navTitle = prefs.getString("CompaniesKey", "Companies");
                        screenTitle = navTitle;
                        // Both packages open the same SelectedIds screen with the same title.
                        currentFragment = new SelectedIds();
                        showFragmentWithTitle(currentFragment, navTitle);
                        contactSelectionLayout.setVisibility(View.GONE);
                        setHeaderControlsVisibility(View.GONE);
                    } else {
                        navTitle = prefs.getString("CompaniesKey", "Companies");
                        screenTitle = navTitle;
                        currentFragment = new SelectedIds();
                        showFragmentWithTitle(currentFragment, navTitle);
                        contactSelectionLayout.setVisibility(View.GONE);
                        setHeaderControlsVisibility(View.GONE);
                    }
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "PeoplesKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = "";
                    screenTitle = "";
                    currentFragment = new ContactListFragment2();
                    Bundle arguments2 = new Bundle();
                    arguments2.putInt("category", contactType); //0 - Customer,1 - Vendor
                    currentFragment.setArguments(arguments2);
                    showFragmentWithTitle(currentFragment, navTitle);
                    // PeoplesKey takes the category from contactType and shows the customer/vendor
                    // header instead of a title.
                    new Handler().postDelayed(this::showContactHeader, 250);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "CustomersKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("CustomersKey", "Customers");
                    screenTitle = "";
                    currentFragment = new ContactListFragment2();
                    Bundle arguments2 = new Bundle();
                    arguments2.putInt("category", 0); //0 - Customer,1 - Vendor
                    currentFragment.setArguments(arguments2);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);

                } else {
                    showSubscriptionRequired();
                }
                break;
            case "VendorsKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("VendorsKey", "Vendors");
                    screenTitle = "";
                    currentFragment = new ContactListFragment2();
                    Bundle arguments2 = new Bundle();
                    arguments2.putInt("category", 1); //0 - Customer,1 - Vendor
                    currentFragment.setArguments(arguments2);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "PaymentReceivedTitleKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = "";
                    screenTitle = "";
                    currentFragment = new PaymentFragment();
                    Bundle arguments2 = new Bundle();
                    arguments2.putInt("category", 111); // received: payments not against a bill, as countPayments counts them
                    currentFragment.setArguments(arguments2);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "PaymentMadeTitleKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    // Unlike the other list screens, payments made uses fixed English text for
                    // both titles rather than a stored label.
                    navTitle = "Payment Made";
                    screenTitle = "Payment Made";
                    currentFragment = new PaymentFragment();
                    Bundle arguments2 = new Bundle();
                    arguments2.putInt("category", 19);
                    arguments2.putInt("comingFrom", 19);
                    currentFragment.setArguments(arguments2);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "SettingsKey":
                // Settings and checkout set screenTitle too, so a code 1 result arriving on them
                // is handled as a picked contact.
                screenTitle = navTitle = getString(R.string.nav_settings);
                currentFragment = new SettingsFragment();
                showFragmentWithTitle(currentFragment, navTitle);
                contactSelectionLayout.setVisibility(View.GONE);
                setHeaderControlsVisibility(View.GONE);
                break;
            case "CheckoutTitleKey":
                screenTitle = navTitle = prefs.getString("CheckoutTitleKey", "Checkout");
                currentFragment = new CheckoutFragment();
                showFragmentWithTitle(currentFragment, navTitle);
                contactSelectionLayout.setVisibility(View.GONE);
                setHeaderControlsVisibility(View.GONE);
                break;
            case "ContactSupportKey":
                // onActivityResult checks supportRequestType 2 on code 9999 and shows the feedback
                // options instead of importing a contact.
                supportRequestType = 2;
                dialogHelper.requestPermissions(MainActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"});
                break;
            case "ShareThisAppKey":
                AppUtils.logEvent(MainActivity.this, AppConstants2.EventType.shareEvent());
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                // The shared text holds this package's store link with a referrer parameter, the
                // kind of query string readInstallReferrer parses after an install.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "\n" + "Check out this amazing app:" + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dshareapp" + "\n\n");
                startActivity(Intent.createChooser(sharingIntent, "choose one"));
                break;
            case "TeamKey":
                // Team access needs sync switched on, user access according to
                // AppUtils.checkAccess, and at least one company. loadCompanies(false) refreshes
                // the list without touching the header. Each failed condition leads to its own
                // dialog: company setup, the upgrade dialog with the Support label, or a prompt to
                // open settings.
                loadCompanies(false);
                if (prefs.getBoolean("sync_status", false)) {
                    if (AppUtils.checkAccess(MainActivity.this, 0, 0, "user")) {
                        if (companyList == null || companyList.isEmpty()) {
                            dialogHelper.showAlertDialog(this, prefs.getString("AlertKey", "Alert"),
                                    prefs.getString("SetupCompanyKey", "Kindly first setup company info"),
                                    prefs.getString("SetupKey", "Setup"), "no", false, false,
                                    "no", (dialog, which) -> openCompanySetup(dialog, which),
                                    null, null, false);
                            break;
                        }

                        // The current plan's company id is stored as memberCompanyId before
                        // TeamActivity opens.
                        prefs.edit().putString("memberCompanyId", AppConstants.planInfo.getCompanyID()).apply();
                        Intent in2 = new Intent(MainActivity.this, TeamActivity.class);
                        in2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        MainActivity.this.startActivity(in2);

                    } else {
                        showUpgradeDialog(prefs.getString("SupportTitleKey", "Support"));
                    }

                } else {
                    dialogHelper.showAlertDialog(activityContext, prefs.getString("AlertKey", "Alert"),
                            prefs.getString("MultiUserMoonSyncKey", "To access multi-users support, you are required to enable MoonSync from settings."),
                            prefs.getString("SettingsKey", "Settings"), prefs.getString("CancelKey", "Cancel"), false, true, "no", (dialog, which) -> {
                                openSettingsFromDialog(dialog, which);

                            }, (dialog, which) -> {
                                dismissMoonSyncPrompt(dialog, which);

                            }, null, false);
                }

                break;
            case "RateUsKey":
                if (AppUtils.isNetworkAvailable(MainActivity.this)) {
                    String link = "https://play.google.com/store/apps/details?id=" + MainActivity.this.getPackageName();
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

                } else {
                    dialogHelper.showAlertDialog(MainActivity.this, prefs.getString("AlertKey", "Alert"),
                            getString(R.string.No_Internet_Connectivity), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", (dialog, which) -> {
                                dialog.cancel();
                            }, null, null, false);
                }
                break;
            case "Try&DaysFreeKey":
                // With no purchase or subscription recorded, timetracker opens the miandroid store
                // page, skipPurchaseCheck opens the online plan flow, and anything else opens the
                // plan screen in purchase mode. With one recorded, timetracker again goes to the
                // store page, no company asks for setup first, and otherwise the plan screen opens
                // with isFor 1.
                if (!prefs.getBoolean("purchase_found", false) && prefs.getString("HasSubscription", "0").equalsIgnoreCase("0")) {
                    if (getPackageName().equals("com.evdedor.timetracker")) {
                        AppUtils.logEvent(MainActivity.this, AppConstants2.EventType.tryFreeEvent());
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evdedor.miandroid")));
                    } else if (AppConstants.skipPurchaseCheck) {
                        openOnlinePlan();
                    } else {
                        Intent subscription = new Intent(MainActivity.this, PlanSubscriptionActivity.class);
                        subscription.putExtra("purchase", 1);
                        MainActivity.this.startActivity(subscription);
                    }
                } else {
                    if (getPackageName().equals("com.evdedor.timetracker")) {
                        AppUtils.logEvent(MainActivity.this, AppConstants2.EventType.tryFreeEvent());
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evdedor.miandroid")));
                    } else if (companyList.isEmpty()) {
                        dialogHelper.showAlertDialog(MainActivity.this, prefs.getString("AlertKey", "Alert"),
                                prefs.getString("SetupCompanyKey", "Kindly first setup company info"),
                                prefs.getString("SetupKey", "Setup"), "no", false, false,
                                "no", (dialog, which) -> openCompanySetupForResult(dialog, which),
                                null, null, false);
                    } else {
                        Intent subscription = new Intent(MainActivity.this, PlanSubscriptionActivity.class);
                        subscription.putExtra("isFor", 1);
                        MainActivity.this.startActivity(subscription);
                    }
                }
                break;
            case "ProjectsKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("ProjectsKey", "Projects");
                    screenTitle = "";
                    currentFragment = new ProjectListFragment();

                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);

                    setHeaderControlsVisibility(View.GONE);

                } else {
                    showSubscriptionRequired();
                }

                break;
            case "TimeLogsKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("TimeLogsKey", "Time Logs");
                    screenTitle = "";
                    currentFragment = new TimelogListFragment();

                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);

                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            // Services reuse TaskListFragment, with every filter argument empty and comingFrom set
            // to servicesList.
            case "ServicesTitleKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    navTitle = prefs.getString("ServicesTitleKey", "Services");
                    currentFragment = new TaskListFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("peoplePk", "");
                    arguments.putString("comingFrom", "servicesList");
                    arguments.putString("projectPk", "");
                    arguments.putString("projectName", "");
                    arguments.putString("taskPosition", "");
                    arguments.putBoolean("fromViewMode", false);
                    currentFragment.setArguments(arguments);
                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);

                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            case "ReportsTitleKey":
                if (AppConstants.planInfo.getOwnerPlan() == 1) {
                    // Opening the reports home resets AppConstants.reportType to 0 and reportName
                    // to empty.
                    AppConstants.reportType = 0;
                    AppConstants.reportName = "";
                    navTitle = getString(R.string.nav_home);
                    screenTitle = "";
                    currentFragment = new ReportsHomeFragment();

                    showFragmentWithTitle(currentFragment, navTitle);
                    contactSelectionLayout.setVisibility(View.GONE);

                    setHeaderControlsVisibility(View.GONE);
                } else {
                    showSubscriptionRequired();
                }
                break;
            default:
                break;
        }
        // Every case reaches this line, including the TeamKey path that breaks early, so the lock
        // set by navigateToScreen is always released.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Shows the feedback dialog, with the stored Contact Support label as its actionBarTitle
     * argument.
     */
    private void showContactSupport(FeedbackOptionsFragment feedbackOptionsFragment) {
        Bundle arguments = new Bundle();
        arguments.putString("actionBarTitle", prefs.getString("ContactSupportKey", "Contact Support"));
        feedbackOptionsFragment.setArguments(arguments);
        feedbackOptionsFragment.show(getSupportFragmentManager(), "contactSupport");
    }

    private void setCurrencyCode(String currencyCode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CURRENCY_CODE", currencyCode);
        editor.apply();
    }

    /**
     * Replaces container_body with the fragment under the tag MainNavigation, which
     * rebuildNavigation uses to find the settings and reports screens. commit is asynchronous. For
     * the dashboard the header controls appear 265 ms later; every other screen hides them at
     * once. Failures, such as a commit after the state was saved, are printed and ignored.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.container_body, fragment, "MainNavigation");
                transaction.commit();
                if (fragment instanceof DashboardFragment) {
                    new Handler().postDelayed(() -> {
                        setHeaderControlsVisibility(View.VISIBLE);
                    }, 265);
                } else {
                    setHeaderControlsVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the plan screen in purchase mode. When AppConstants.limitMessage equals the stored
     * multi-user alert text, the screen is told the upgrade is for a team; otherwise it receives
     * the upgrade product key.
     */
    private void showUpgradePrompt() {
        ArrayList<CompanyInfo> companies = new CompanyDetailLoader().loadCompanyDetail(MainActivity.this, "", "ALL");
        String companyCount = String.valueOf(companies.size());

        String template = prefs.getString(
                "ExceedCompanyCountMessageKey",
                "You've %@ and as per your current plan allowing @%, kindly delete extra companies or upgrade the plan required for the data to continue."
        );

        String exceedCompanies = template.replace("%@", companyCount)
                .replace("@%", prefs.getString("company_limit", "1"));

        Intent plan = new Intent(this, PlanSubscriptionActivity.class);
        plan.putExtra("purchase", 1);

        if (AppConstants.limitMessage.equals(prefs.getString("MultiUserPlanAlertKey", "Your current plan requires multi-users support, would you like to upgrade it?"))) {
            plan.putExtra("isComingFromUpgradeTeam", true);
        } else {
            plan.putExtra("upgradeProductKey", planHelper.getUpgradeProductKey());
            plan.putExtra("isComingFromUpgrade", true);
        }
        startActivity(plan);
    }

    /**
     * Creates the drawer toggle, whose open hook refreshes the title and menu 100 ms after the
     * drawer opens. It then inflates and colors the drawer header and rebuilds the menu, now that
     * the adapter exists. tvContactHeader is found here, so updateHeaderTitle must not run before
     * this method.
     */
    private void setupDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            private void refreshTitle() {
                refreshTitleAndNavigation();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                new Handler().postDelayed(this::refreshTitle, 100);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        navigationView = findViewById(R.id.nav_view);
        overlayLayout = findViewById(R.id.overLayLayout);
        headerView = navigationView.inflateHeaderView(R.layout.nav_header_main);

        RelativeLayout drawerLayoutHeader = headerView.findViewById(R.id.headerLayout);
        // themeSelectedColor is parsed before any branch, so the stored value must be a color
        // string that Color.parseColor accepts. Dark mode uses black, the default theme color uses
        // white, and any other theme uses the saved color itself.
        int headerColor = Color.parseColor(prefs.getString("themeSelectedColor", "#007aff"));
        if (AppUtils.isDarkMode(MainActivity.this)) {
            headerColor = ContextCompat.getColor(activityContext, R.color.black);
        } else {
            if (prefs.getString("themeSelectedColor", "").equals(AppUtils.defaultThemeColor)) {
                headerColor = ContextCompat.getColor(activityContext, R.color.white);
            } else {
                if (prefs.getString("themeSelectedColor", "").equals(AppUtils.defaultThemeColor)) {
                    headerColor = dialogHelper.getThemeFallbackColor(MainActivity.this);
                } else {
                    headerColor = Color.parseColor(prefs.getString("themeSelectedColor", "#007aff"));
                }
            }
        }
        if (drawerLayoutHeader != null)
            drawerLayoutHeader.setBackgroundColor(headerColor);
        else
            Log.e("MainActivity", "headerLayout is null");

        verticalDivider = headerView.findViewById(R.id.viewVertical);
        tvContactHeader = findViewById(R.id.tvContactHeader);

        layoutBackToPOS = headerView.findViewById(R.id.layoutBackToPOS);
        tvBackToPOS = headerView.findViewById(R.id.tvBackToPOS);

        ivHeaderLogo = headerView.findViewById(R.id.ivHeaderLogo);
        imageViewPOS = headerView.findViewById(R.id.imageViewPOS);
        appNameTextPOS = headerView.findViewById(R.id.appNameTextPOS);
        // The blue header logo is used on the default theme color in light mode, the white one
        // otherwise. timetracker and posandroid hide it and show the imageViewPOS and
        // appNameTextPOS pair instead.
        if (ivHeaderLogo != null) {
            if (prefs.getString("themeSelectedColor", "").equals(AppUtils.defaultThemeColor) && !AppUtils.isDarkMode(MainActivity.this)) {
                ivHeaderLogo.setImageResource(R.drawable.ic_blue_moon_invoice_header);
            } else {
                ivHeaderLogo.setImageResource(R.drawable.ic_white_moon_invoice_header);
            }
        }
        if (ivHeaderLogo != null && AppUtils.applicationContext.getPackageName().equals("com.evdedor.timetracker")) {
            if (ivHeaderLogo != null) {
                ivHeaderLogo.setVisibility(View.GONE);
                imageViewPOS.setVisibility(View.VISIBLE);
                appNameTextPOS.setVisibility(View.VISIBLE);
                if (prefs.getString("themeSelectedColor", "").equals(AppUtils.defaultThemeColor) && !AppUtils.isDarkMode(MainActivity.this)) {
                    appNameTextPOS.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    appNameTextPOS.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }
        if (AppUtils.applicationContext.getPackageName().equals("com.evdedor.posandroid")) {
            if (ivHeaderLogo != null) {
                ivHeaderLogo.setVisibility(View.GONE);
                imageViewPOS.setVisibility(View.VISIBLE);
                appNameTextPOS.setVisibility(View.VISIBLE);
            }
        }
        // The back-to-POS row finishes this activity with RESULT_OK.
        layoutBackToPOS.setOnClickListener(this::finishFromBackButton);
        reloadNavigation();
        drawerToggle.syncState();

    }

    private void finishFromBackButton(View view) {
        setResult(RESULT_OK);
        MainActivity.this.finish();
    }

    /**
     * Builds the company drop-down and shows it under the selector. The adapter receives
     * companyList and the invited company names read from the database. Tapping a row's detail
     * opens CompanyActivity, tapping a row switches company, and the add row checks the plan
     * first. The overlay stays visible while the popup is open.
     */
    private void showCompanySelector() {
        View view = getLayoutInflater().inflate(R.layout.company_selection_layout, null);
        RecyclerView recycler = view.findViewById(R.id.companyRecyclerView);
        ImageView img = view.findViewById(R.id.img);
        LinearLayout mainLinear = view.findViewById(R.id.mainLinear);
        TextView tv = view.findViewById(R.id.tv);
        tv.setText(prefs.getString("AddCompanyKey", "Add Company"));
        if (AppUtils.isDarkMode(MainActivity.this)) {
            mainLinear.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.black));
        } else {
            mainLinear.setBackgroundColor(ContextCompat.getColor(MainActivity.this, R.color.white));
        }
        DatabaseHelper2 mDb = new DatabaseHelper2(MainActivity.this);
        mDb.open();
        ArrayList<String> companyNameList = mDb.getInvitedCompanies();
        mDb.close();

        mainLinear.setOnClickListener(this::onCompanyAddClick);
        if (prefs.getString("themeSelectedColor", "").equalsIgnoreCase(AppUtils.defaultThemeColor) && !AppUtils.isDarkMode(MainActivity.this)) {
            img.setColorFilter(ContextCompat.getColor(this, R.color.black));
            tv.setTextColor(ContextCompat.getColor(this, R.color.black));
        }

        CompanyListAdapter adapter = new CompanyListAdapter(MainActivity.this, companyList, companyNameList, new CompanyListAdapter.CompanyListListener() {
            @Override
            public void onCompanyClick(String pk, String actionFrom) {
                companyPopup.dismiss();
                Intent intent = new Intent(MainActivity.this, CompanyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("PK", pk);
                intent.putExtra("isDetail", true);
                // An edited company that comes back with RESULT_OK reloads the header and the
                // dashboard.
                companyActivityLauncher.launch(78, intent, (result1, data1) -> {
                    if (result1 == RESULT_OK) {
                        refreshDashboard();
                    }
                });
            }

            @Override
            public void onSelectionChanged(ArrayList<CompanyListModel> companySelected) {
            }

            @Override
            public void onPositionSelected(int position) {
                companyPopup.dismiss();
                CompanyDetailLoader loader = new CompanyDetailLoader();
                ArrayList<CompanyInfo> companyInfoList = new ArrayList<>();
                companyInfoList = loader.loadCompanyDetail(MainActivity.this, companyList.get(position).getPk(), "");
                // The chosen company's language, or "en" when empty, is stored even when the same
                // company is picked again. Everything below runs only for a different company.
                String selectedLanguage = companyInfoList.get(0).getLanguageCode();
                if (selectedLanguage.isEmpty()) {
                    selectedLanguage = "en";
                }
                prefs.edit().putString("selected_language", selectedLanguage).apply();
                if (!prefs.getString(AppConstants.companyPkKey, "").equalsIgnoreCase(companyList.get(position).getPk())) {
                    // Switching clears companyChangeKey, saves the selection, redraws the avatar
                    // (an empty name leaves the initial blank here), opens a fresh dashboard,
                    // rebuilds the menu, and starts an ApiCallbacks request and a language sync.
                    prefs.edit().putString(AppConstants.companyChangeKey, "").apply();
                    dialogHelper.saveCompanySelection(MainActivity.this, companyList.get(position).getCompanyName(), companyList.get(position).getPk());

                    if (companyList.get(position).getImage().equalsIgnoreCase("")) {
                        imgCompany.setVisibility(View.GONE);
                        imgLayout.setVisibility(View.GONE);
                        layoutInitial.setVisibility(View.VISIBLE);
                        if (!companyList.get(position).getCompanyName().equalsIgnoreCase(""))
                            tvInitial.setText(companyList.get(position).getCompanyName().substring(0, 1));
                        else
                            tvInitial.setText("");
                    } else {
                        imgCompany.setVisibility(View.VISIBLE);
                        imgLayout.setVisibility(View.VISIBLE);
                        layoutInitial.setVisibility(View.GONE);
                        // Unlike loadCompanies, this decodes the logo straight into the view
                        // without Glide.
                        imgCompany.setImageBitmap(AppUtils.decodeImage(companyList.get(position).getImage()));
                    }
                    tvCompanyName.setText(companyList.get(position).getCompanyName());

                    DashboardFragment fragment = new DashboardFragment();
                    contactSelectionLayout.setVisibility(View.GONE);
                    setHeaderControlsVisibility(View.VISIBLE);
                    showFragmentWithTitle(fragment, "");
                    refreshTitleAndNavigation();
                    new ApiCallbacks(MainActivity.this, false, response -> {
                    });

                    new LanguageSyncTask(MainActivity.this, () -> {
                    }, false).execute();
                }
            }
        }, true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(MainActivity.this);
        recycler.setLayoutManager(mLayoutManager);
        recycler.setAdapter(adapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recycler.setForceDarkAllowed(false);
        }
        // Sizes are based on half of AppUtils.getScreenSize's second value. With 5 or more
        // companies the list is limited to two thirds of it, and with more than 4 the popup itself
        // is that half. Example: a value of 2400 gives 1200, so 6 companies get an 800 px list in
        // a 1200 px popup, while 3 companies wrap their content.
        int scrollHeight = AppUtils.getScreenSize(this)[1] / 2;
        if (!companyList.isEmpty() && companyList.size() >= 5) {
            recycler.getLayoutParams().height = scrollHeight * 2 / 3;
        }
        int pop_height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (companyList.size() > 4) {
            pop_height = scrollHeight;
        }
        companyPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, pop_height, true);
        companyPopup.setElevation(15f);
        PopupWindowCompat.setOverlapAnchor(companyPopup, false);

        PopupWindowCompat.showAsDropDown(companyPopup, companySelectionLayout, (companySelectionLayout.getMeasuredWidth() - ViewGroup.LayoutParams.MATCH_PARENT) / 2, 0, Gravity.CENTER);

        overlayLayout.setVisibility(View.VISIBLE);
        // Hiding the overlay on dismiss covers every way the popup closes, including the callbacks
        // that dismiss it themselves.
        companyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                overlayLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Drop-down under the contact header listing the Customers and Vendors labels. It is as wide
     * as its widest measured row and is offset down by half the toolbar height plus 28 px.
     */
    private void showContactTypePopup() {
        TextView view = findViewById(R.id.tvContactHeader);
        View popUpView = getLayoutInflater().inflate(R.layout.stock_vendor_list_popup, null);
        ListView lvVendor = popUpView.findViewById(R.id.vendorList);

        ArrayList<String> contacts = new ArrayList<String>();
        contacts.add(prefs.getString("CustomersKey", "Customers"));
        contacts.add(prefs.getString("VendorsKey", "Vendors"));

        ContactTypeAdapter arrayAdapter = new ContactTypeAdapter(MainActivity.this, contacts, contactType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            lvVendor.setForceDarkAllowed(false);
        }
        lvVendor.setAdapter(arrayAdapter);
        Adapter listAdapter = lvVendor.getAdapter();
        // The popup is as wide as its widest row
        int maxListWidth = 0;
        for (int index = 0; index < contacts.size(); ++index) {
            View listItem = listAdapter.getView(index, null, lvVendor);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));

            if (listItem.getMeasuredWidth() > maxListWidth) {
                maxListWidth = listItem.getMeasuredWidth();
            }
        }
        arrayAdapter.setItemWidth(maxListWidth);
        int pop_width = maxListWidth;
        PopupWindow mPopupWindow = new PopupWindow(popUpView, pop_width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setElevation(15f);
        LinearLayout parent = findViewById(R.id.contactSelectionLayout);
        PopupWindowCompat.setOverlapAnchor(mPopupWindow, true);
        PopupWindowCompat.showAsDropDown(mPopupWindow, parent, (parent.getMeasuredWidth() - pop_width) / 2, toolbar.getMeasuredHeight() / 2 + 28, Gravity.CENTER);
        // Picking a row opens a fresh ContactListFragment2 with category 0 for the first row and 1
        // otherwise, and puts that label in the header.
        lvVendor.setOnItemClickListener((parent1, item, position, id) -> {
            mPopupWindow.dismiss();
            Fragment fragment = new ContactListFragment2();
            Bundle arguments = new Bundle();
            if (position == 0) {
                arguments.putInt("category", 0);
                Log.e("HomeTitleUpdate", "Titlaeupdat==585");
                view.setText(prefs.getString("CustomersKey", "Customers"));
            } else {
                arguments.putInt("category", 1);
                Log.e("HomeTitleUpdate", "Titlaeupdat==589");
                view.setText(prefs.getString("VendorsKey", "Vendors"));
            }
            fragment.setArguments(arguments);
            showFragmentWithTitle(fragment, "");
        });
    }

    /**
     * Adding a company needs AppUtils.checkAccess for "company"; without it, the upgrade dialog is
     * shown with the Restore Purchases label. A company saved with RESULT_OK refreshes the
     * dashboard.
     */
    private void onCompanyAddClick(View v) {
        companyPopup.dismiss();
        boolean isEligibleUser = AppUtils.checkAccess(MainActivity.this, 0, 0, "company");

        if (!isEligibleUser) {
            showUpgradeDialog(prefs.getString("RestorePurchaseKey", "Restore Purchases"));
        } else {
            Intent intent = new Intent(this, CompanyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("PK", "");
            intent.putExtra("isDetail", false);
            companyActivityLauncher.launch(78, intent, (result, data) -> {
                if (result == RESULT_OK) {
                    refreshDashboard();
                }
            });
        }

    }

    /**
     * Alert whose OK button opens a fresh login dialog.
     */
    public void showLoginRequired() {
        dialogHelper.showAlertDialog(AppUtils.applicationContext, prefs.getString("AlertKey", "Alert"),
                prefs.getString("LoginrequeirMsgKey", "Login is required for this operation"),
                prefs.getString("OkeyKey", "OK"), "no", false, false,
                "no", (dialog, which) -> onLoginDialogClick(dialog, which), null, null, false);
    }

    private void onLoginDialogClick(DialogInterface dialog, int which) {
        dialog.cancel();
        LoginDialogFragment loginDialog = new LoginDialogFragment();
        if (!loginDialog.isAdded()) {
            loginDialog.show(fragmentManager, "LoginDialog");
        }
    }

    /**
     * Adds the login dialog in purchase mode under the LoginDialog tag, the same tag
     * forceLoginReceiver checks.
     */
    private void showLoginDialog() {
        LoginDialogFragment newFragment = new LoginDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("isComingFromPurchase", true);
        newFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(newFragment, "LoginDialog");
        transaction.commit();
    }

    /**
     * A user id of "0", which is also the default, requires a login first, and an empty company
     * list requires company setup first. Otherwise the online plan screen is launched, and its OK
     * result starts startSubscriptionCheck.
     */
    public void openOnlinePlan() {
        if (prefs.getString("current_user_id", "0").equalsIgnoreCase("0")) {
            showLoginRequired();
        } else if (companyList.isEmpty()) {
            dialogHelper.showAlertDialog(this, prefs.getString("AlertKey", "Alert"),
                    prefs.getString("SetupCompanyKey", "Kindly first setup company info"),
                    prefs.getString("SetupKey", "Setup"), "no", false, false,
                    "no", (dialog, which) -> {
                        Intent intent = new Intent(this, CompanyActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("PK", "");
                        intent.putExtra("isDetail", false);
                        companyActivityLauncher.launch(78, intent, (result, data) -> {
                            if (result == RESULT_OK) {
                                refreshDashboard();
                            }
                        });
                    }, null, null, false);
        } else {
            Intent intent = new Intent(this, OnlinePlanPurchaseActivity.class);
            onlinePlanLauncher.launch(intent);
        }
    }

    /**
     * Shown in place of plan-gated screens when the owner plan is not 1. It also logs the
     * restricted-access event with <type> replaced by user.
     */
    private void showSubscriptionRequired() {
        dialogHelper.showAlertDialog(this, prefs.getString("AlertKey", "Alert"),
                prefs.getString("AllFeaturesUnlimitedGoldKey", "No active subscription plan found, contact to company owner"),
                prefs.getString("OkeyKey", "OK"), "no", false, false, "no", (dialog, which) -> {
                    dialog.cancel();
                }, null, null, false);
        AppUtils.logEvent(AppUtils.applicationContext, AppConstants2.EventType.restrictedAccessEvent().replace("<type>", "user"));
    }

    /**
     * A restore needs a network; the flow reports back to onRestoreResult.
     */
    private void startPurchaseRestore() {
        if (AppUtils.isNetworkAvailable(this)) {
            new PurchaseFlow(this, this::onRestoreResult).start();
        } else {
            dialogHelper.showAlertDialog(this, prefs.getString("AlertKey", "Alert"),
                    prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                    prefs.getString("OkeyKey", "OK"), "no", false, false, "no", (dialog, which) -> {
                        dialog.cancel();
                    }, null, null, false);
        }
    }

    /**
     * A result of "error" shows the restore error, an empty result shows the no-purchase notice,
     * and anything else is synced through PurchaseRestoreFlow with an ignored callback.
     * runOnUiThread builds the dialogs on the main thread whichever thread the callback arrives
     * on.
     */
    private void onRestoreResult(String result, String id, String token) {
        if (result.equalsIgnoreCase("error")) {
            runOnUiThread(this::showRestoreError);
        } else if (result.equalsIgnoreCase("")) {
            runOnUiThread(this::showNoPurchaseFound);
        } else {
            AppUtils.prepareSession(this);
            new PurchaseRestoreFlow(this, result, id, token, "true", true, (statusCode, message, data) -> {
            });
        }
    }

    private void showRestoreError() {
        dialogHelper.showAlertDialog(this, prefs.getString("RestorePurchaseKey", "Restore Purchases"),
                prefs.getString("ErrorInRestoreMsg", "Unable to restore purchases."), prefs.getString("OkeyKey", "OK"), "no",
                false, false, "no", (dialog, which) -> dialog.cancel(), null, null, false);
    }

    private void showNoPurchaseFound() {
        dialogHelper.showAlertDialog(this, prefs.getString("RestorePurchaseKey", "Restore Purchases"),
                prefs.getString("NotPurchaseMsg", "No purchases found with current Store ID."),
                prefs.getString("OkeyKey", "OK"), "no", false, false, "no", (dialog, which) -> dialog.cancel(), null, null, false);
    }

    /**
     * Turns the referrer query string into a JSON object stored in
     * AppConstants.installReferrerJson, adding the click and install-begin timestamps and the
     * instant flag. Keys and values are URL-decoded after splitting, so an encoded & or = inside a
     * value survives. Example: "utm_source=shareapp&x" keeps utm_source=shareapp, skips x, and
     * adds referrerClickTime, appInstallTime and instantExperienceLaunched. A null referrer leaves
     * the JSON unset.
     */
    private void readInstallReferrer() {
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String referrerData = response.getInstallReferrer();
            long duration = response.getReferrerClickTimestampSeconds();
            long beginTimestamp = response.getInstallBeginTimestampSeconds();
            boolean partner = response.getGooglePlayInstantParam();
            Log.e("TAG", "Install referrer:" + response.getInstallReferrer());
            Map<String, String> referrerData1 = new HashMap<>();
            if (referrerData != null) {

                String[] referrerParts = referrerData.split("&");
                for (String part : referrerParts) {
                    String[] keyValue = part.split("=");
                    // A part without "=" is skipped. For "a=b=c", only b is kept as the value of
                    // a.
                    if (keyValue.length < 2) continue;
                    referrerData1.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                }
                referrerData1.put("referrerClickTime", String.valueOf(duration));
                referrerData1.put("appInstallTime", String.valueOf(beginTimestamp));
                referrerData1.put("instantExperienceLaunched", String.valueOf(partner));
                AppConstants.installReferrerJson = new JSONObject(referrerData1).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the database and applies the live_chat setting, then copies the document counts, the
     * customer and vendor counts and the company count into the badge fields. The database is
     * closed on both paths. On a failure, the fields not yet copied keep their earlier values.
     */
    private void loadCountsFromDb() {
        DatabaseHelper2 mDb = new DatabaseHelper2(MainActivity.this);
        mDb.open();
        int liveChatGST = mDb.getModuleValue(0, 2, "live_chat");
        if (liveChatGST == 0) {
            chatButton.setVisibility(View.GONE);
        }
        isChatDisabled = liveChatGST == 0;
        // On the first rebuild, which init runs, the adapter does not exist yet; chatButton,
        // however, must already have been found.
        if (navigationAdapter != null) {
            navigationAdapter.setChatWithUsEnabled(!isChatDisabled, false);
        }
        try {
            InvoiceCountData data = mDb.getInvoiceCounts();

            invoiceTotalRecord = data.getInvoiceTotalRecod();
            salesTotalRecord = data.getSalesTotalRecord();
            orderTotalRecord = data.getOrderTotalRecord();
            proformaTotalRecord = data.getProformaTotalRecord();
            estimateTotalRcod = data.getEstimateTotalRcod();
            poTotalRecod = data.getPoTotalRecod();
            expenseTotalRecord = data.getExpenseTotalRecord();
            timeLogTotalRecord = data.getTimeLogTotalRecord();
            creditNoteTotalRecord = data.getCreditNoteTotalRecord();
            paymentTotal = data.getPaymentTotal();
            projectCounts = data.getProjectCounts();
            productCounts = data.getProductCounts();
            serviceTotalRecord = data.getServiceTotalRecord();
            deliveryChallanTotalRecord = data.getDeliveryChallanTotalRecord();
            billTotalRecod = data.getBillTotalRecod();
            debitNoteTotalRecord = data.getDebitNoteTotalRecord();
            paymentMadeTotalRecod = data.getPaymentMadeTotalRecord();

            PeopleCount count = mDb.getPeopleCount();
            customerTotalRcod = count.getCount1();
            vendorTotalRecod = count.getCount2();
            companyCounts = mDb.getCompanyList().size();

            mDb.close();
        } catch (Exception e) {
            mDb.close();
            Log.e("MainActivity-GetFromDB", e.toString());
        }
    }

    /**
     * Reads the saved company (pk default "1") in ONE mode into companyName. When no company
     * matches, companyName is left unchanged.
     */
    private void loadDefaultCompanyName() {
        CompanyDetailLoader dbLoader = new CompanyDetailLoader();
        ArrayList<CompanyInfo> companies = dbLoader.loadCompanyDetail(MainActivity.this, prefs.getString(AppConstants.companyPkKey, "1"), "ONE");
        if (!companies.isEmpty()) {
            companyName = companies.get(0).getCompanyName();
        }
    }

    /**
     * Called after CompanyActivity returns OK. It reloads the header companies, then either
     * reloads the dashboard in container_body directly or, when that dashboard is not added, sends
     * 1 to the listener. Other screens are left alone.
     */
    private void refreshDashboard() {
        loadCompanies(true);
        if (getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof DashboardFragment) {
            DashboardFragment dashboardFragment = (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.container_body);
            if (dashboardFragment != null && dashboardFragment.isAdded()) {
                dashboardFragment.reloadData();
            } else {
                actionListener.onActionSelected(1);
            }
        }

    }

    /**
     * Opens CompanyActivity for a new company without waiting for a result.
     */
    private void openCompanySetup(DialogInterface dialog, int which) {
        Intent intent = new Intent(MainActivity.this, CompanyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("PK", "");
        intent.putExtra("isDetail", false);
        MainActivity.this.startActivity(intent);
    }

    /**
     * Same intent as openCompanySetup, but started through startActivityForResult with request
     * code 78.
     */
    private void openCompanySetupForResult(DialogInterface dialog, int which) {
        Intent intent = new Intent(MainActivity.this, CompanyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("PK", "");
        intent.putExtra("isDetail", false);
        startActivityForResult(intent, 78);
    }

    /**
     * Route into settings from the dialog: the same steps as the SettingsKey case, plus the
     * highlight.
     */
    private void openSettingsFromDialog(DialogInterface dialog, int which) {
        dialog.cancel();

        selectedNavKey = "SettingsKey";
        rebuildNavigation("SettingsKey");
        screenTitle = navTitle = getString(R.string.nav_settings);
        currentFragment = new SettingsFragment();
        showFragmentWithTitle(currentFragment, navTitle);
        contactSelectionLayout.setVisibility(View.GONE);
        setHeaderControlsVisibility(View.GONE);

    }

    private static void dismissMoonSyncPrompt(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Returns true once at least seven days, 604800000 ms, have passed since timeTrackerPopUpDate,
     * and records the current time whenever it does. On the first run the stored 0 makes it true.
     * Example: a screen last shown six days ago is 518400000 ms old, under the limit, so the
     * result is false.
     */
    private boolean shouldShowTimePopup() {
        long last = prefs.getLong("timeTrackerPopUpDate", 0);
        long now = new Date().getTime();
        long weekMs = 604800000L; //7 * 24 * 60 * 60 * 1000;

        if ((now - last) >= weekMs) {
            prefs.edit().putLong("timeTrackerPopUpDate", now).apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds one to popup_count_key, so the first opening stores 1.
     */
    public void incrementPopupCount(Context context) {
        int count = getPopupCount(context);
        prefs.edit().putInt("popup_count_key", ++count).apply();
    }

    /**
     * Implemented by a hosted fragment to receive header actions: 0 from the filter icon, 2 from
     * the summary icon, and 1 from refreshDashboard.
     */
    public interface NavigationActionListener {
        void onActionSelected(int position);
    }

}
