/*
 * Shows a list of payment records with search, date-range and sort chips, an edit mode for
 * selecting rows in bulk, and actions that delete, export or email the selected payments.
 * initViews reads the fragment arguments (comingFrom, comingType, category, peoplePk, invoicePk,
 * status); these choose the titles, which query PaymentLoadTask runs and whether adding is
 * allowed. Each reload creates a new PaymentLoadTask, which fills payments in doInBackground, then
 * rebuilds the adapter, footer, chips and, on TabletActivity, the detail pane. Filter and sort
 * choices are kept in SharedPreferences under keys scoped by AppUtils.prefKey: the dialogs write
 * them and the task reads them back. The selection waits in selectedPks and pendingAction until
 * dispatchActivityResult hands it to the receipt generator.
 */
package com.evdedor.Payment;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdedor.Activity.TabletActivity;
import com.evdedor.MainActivity;
import com.evdedor.Models.FilterMenuModel;
import com.evdedor.Models.KeyValueData;
import com.evdedor.Models.PaymentInvoiceData;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.Utility.PermissionChecker;
import com.evdedor.timetracker.R;

import app.adapter.FilterAdapter;
import app.adapter.PaymentListAdapter;

import app.detail.AppUtils;
import app.detail.ClientInfo;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.CreditDetailLoader;
import app.detail.InvoiceDetailStore;
import app.detail.ItemDetails;
import app.detail.PaymentDetail;
import app.detail.PaymentDetailLoader;
import app.detail.PaymentDetails;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;

import app.document.BaseAsyncTask;
import app.document.TimelogCallbacks;

import app.menus.InvoiceActionListener;
import app.menus.PopupMenus;

import app.datefilter.DateFilterDialog;
import app.sidemenu.FilterDialogFragment;
import app.sidemenu.SortFilterSheet;

import app.template.settings.ScannerFragment;
import app.template.settings.SplashFragment;

import dashboard.ActivityResultHelper;

import payment.pdf.PaymentReceiptGenerator;

import androidx.appcompat.content.res.AppCompatResources;

import constants.AppConstants;
import android.os.AsyncTask.Status;

import database.ActivityConstants;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

public class PaymentFragment extends ScannerFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, InvoiceActionListener {
    /**
     * Static, so every instance shares one value. toggleEditMode sets it true on entering edit
     * mode and false on leaving, and onCreate resets it. onAddPaymentClicked reads it to decide
     * whether the floating button deletes or adds, and onSelectionChanged reads it before
     * refreshing the adapter header.
     */
    public static boolean isViewMode;
    View rootView = null;
    PaymentListAdapter paymentAdapter;
    RelativeLayout filterBar;
    FloatingActionButton addPaymentButton;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    public LinearLayout noRecordLayout;
    public TextView noRecordText;
    public TextView emptyText;
    public LinearLayout totalAmountLayout;
    public TextView totalAmountText;
    public TextView totalInvoicesText;
    CheckBox footerCheckBox;
    public ProgressBar progressBar;
    private TextView loadingText;
    FrameLayout paymentFrame;
    public View footerLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout filterLayout;
    private ImageView filterImage;
    ActivityResultHelper activityResultHelper;
    /**
     * Date range from the date filter dialog, in epoch milliseconds. 0 stands for no range, and
     * onActivityResult only stores a range when both ends are non-zero. They are saved as
     * dd-MM-yyyy strings and parsed back in loadFilterPrefs.
     */
    Long fromDateMillis = 0L, toDateMillis = 0L;
    /**
     * SystemClock.elapsedRealtime value of the last filter-chip tap that was accepted. The chip
     * listener drops any tap that comes less than 1000 ms after it.
     */
    Long lastClickTime = 0L;
    AppUtils utils;
    /**
     * payments holds the rows of the latest load and is replaced by each PaymentLoadTask.
     * allPayments is every payment of the category with no filters applied, and buildFilterLists
     * uses it to collect payment types.
     */
    ArrayList<PaymentDetail> payments, allPayments;
    /**
     * contactList is filled only for origin 89 with both an invoice key and a contact key, and it
     * gates the settlement path in onItemClicked. customers feeds the contact filter dialog and is
     * reloaded in onResume and after a filter result.
     */
    ArrayList<PeopleDetail> contactList, customers;
    /**
     * Invoice rows loaded once in initViews for origins 1, 17 and 89. The add button and the
     * settlement path read only the first entry.
     */
    ArrayList<PaymentDetails> invoices;
    private ArrayList<CompanyInfo> companies;
    /**
     * Keys of the checked payments. onResume, onSelectAll, onSelectionChanged and onActionClicked
     * each replace it with a new list, and the email, export and receipt paths read it. An entry
     * can be a comma-joined group of keys, which is why lookups take the part after the last
     * comma.
     */
    public ArrayList<String> selectedPks;
    ArrayList<FilterMenuModel> filterMenuModels;
    /**
     * Action code passed to PaymentReceiptGenerator once the storage permission result comes back
     * under request 700. onPaymentEmail sets 1, onPaymentPreview sets 2 and a row action passes
     * its own code. Value 1 also brings up the multiple-client confirmation.
     */
    int pendingAction;
    /**
     * Defaults used when arguments are missing. sortOrder starts descending. dateFilter and sortBy
     * stay null until loadFilterPrefs runs from setupFilterRecycler, so code that reads them must
     * run after it.
     */
    String customerPk = "", invoicePk = "", sortOrder = AppConstants.ORDER_DESC, status = "", dateFilter, sortBy;
    String searchQuery = "";
    /**
     * Read from the arguments in initViews, with 0 when absent. Their values decide titles,
     * artwork, which query the load task runs, whether the filter bar shows and whether new
     * payments can be added.
     */
    int comingFrom = 0, comingType = 0;
    /**
     * Category passed to the payment queries and to NewEditPaymentActivity, with 111 when no
     * argument is given. Value 19 changes the contact type, the saved-search key and the filter
     * dialog's contact type. The load task can also switch it to 19 for origin 15.
     */
    int category = 111;
    /**
     * Texts shown on the date and sort chips. buildFilterOptions replaces an empty value with the
     * localized All or Date text and keeps the replacement in the field.
     */
    String dateRangeLabel = "", sortLabel = "";
    /**
     * Private preferences file MI_Pref. It holds the localized UI strings read by key with English
     * fallbacks, the theme colour and every scoped filter and search value this screen saves.
     */
    public SharedPreferences preferences12;
    public SearchView searchView;
    View toolBarLayout;
    ImageView moreOptionsIcon, editIcon, doneIcon, filterIcon;
    TextView createNewText, addNewTitleText, headerText;
    LinearLayout addNewLayout;
    RecyclerView filterRecyclerView;
    FilterAdapter filterAdapter;
    /**
     * Menu kept by onCreateOptionsMenu. It is only set on small screens, where the menu exists,
     * and toggleEditMode and the search listeners switch its items on and off.
     */
    Menu optionsMenu;
    ImageView noRecordImage;
    View moreOptionsView;
    ActionBar actionBar;
    /**
     * editMode says whether row selection is on. toggleEditMode flips it as its very last step, so
     * the branches inside that method test the mode being left.
     */
    boolean enabled = true, editMode = false;
    /**
     * Set by updateStatusFlags. While true, the add button stays hidden and the add link stays
     * dimmed in initViews, the scroll listener and each load.
     */
    private boolean locked = false;
    /**
     * Key of the row shown in the tablet detail pane. It is cleared after a delete or a
     * detail-pane result, and the next load then picks the first row.
     */
    String selectedPaymentPk = "";
    /**
     * canDelete turns the floating button into a delete button in edit mode. canEdit is computed
     * together with it in updateStatusFlags.
     */
    private boolean canDelete = false;
    private boolean canEdit = false;
    /**
     * Set in onCreate when the current activity implements TimelogCallbacks. updateEmptyState uses
     * it to hide or show the detail pane on large landscape tablets.
     */
    TimelogCallbacks layoutListener = null;
    /**
     * True when a customer or payment-type filter is stored. Each load recomputes it and passes it
     * to updateFilterStyle, which then draws the filter button highlighted.
     */
    private boolean hasFilters = false;
    /**
     * Most recent load task. Each reload creates and starts a new one and overwrites this field.
     * onDetach cancels only the task held here, and only if its status is not FINISHED.
     */
    private PaymentLoadTask loadTask = null;

    /**
     * Registered for UPDATE_DATA in onResume and removed in onPause. It reloads on any such
     * broadcast, whatever its extras.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadTask = new PaymentLoadTask();
            loadTask.execute();
        }
    };

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a message extra equal to refresh starts a reload. Any other message on
            // refresh_data does nothing.
            if (intent.getStringExtra("message").equals("refresh")) {
                loadTask = new PaymentLoadTask();
                loadTask.execute();
            }
        }
    };

    BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Works only while the fragment has an activity. If the invoice access level is
            // anything other than the default level, it recomputes the lock and edit flags before
            // reloading, so the load's button rules see the new rights.
            if (getActivity() != null) {
                if (AppConstants.permissions.getInvoice() !=
                        ActivityConstants.accessRights.getDefaultLevel()) {
                    updateStatusFlags();

                    loadTask = new PaymentLoadTask();
                    loadTask.execute();
                }
            }
        }
    };

    boolean busy = false;

    /**
     * Binds views, reads the arguments, and applies them to titles, empty-state texts and the add
     * controls. It then wires the listeners and, on a large-screen TabletActivity, sets up the
     * toolbar inside the layout. It runs from onCreateView before the view is returned. Arguments
     * must be read before anything that tests comingFrom, and updateStatusFlags must run before
     * the locked check below.
     */
    private void initViews() {
        emptyText = rootView.findViewById(R.id.tvNoRecord);
        footerLayout = rootView.findViewById(R.id.footerLayout);
        // The cast requires the host to be an AppCompatActivity. The support action bar gets the
        // screen title further down.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        preferences12 = getActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        recyclerView = rootView.findViewById(R.id.paymentRecyclerView);
        utils = new AppUtils(getActivity());
        noRecordLayout = rootView.findViewById(R.id.linear_norecord_company);
        totalAmountLayout = footerLayout.findViewById(R.id.layoutTotalAmount);
        filterBar = rootView.findViewById(R.id.layoutFilter);
        addPaymentButton = rootView.findViewById(R.id.addPaymentFloatingButton);
        noRecordText = rootView.findViewById(R.id.no_record_textView_company);
        totalAmountText = footerLayout.findViewById(R.id.tvTotalAmount);
        totalInvoicesText = footerLayout.findViewById(R.id.tvTotalInvoices);
        footerCheckBox = footerLayout.findViewById(R.id.footerCheckbox);
        paymentFrame = rootView.findViewById(R.id.frameLayoutPayment);
        swipeRefreshLayout = rootView.findViewById(R.id.paymentRefreshLayout);

        filterRecyclerView = rootView.findViewById(R.id.recyclerViewFilter);

        noRecordImage = rootView.findViewById(R.id.noRecordPlaceholder);
        addNewTitleText = rootView.findViewById(R.id.txtAddNewTitle);
        createNewText = rootView.findViewById(R.id.txtCreateNew);
        addNewLayout = rootView.findViewById(R.id.llAddNew);
        filterImage = rootView.findViewById(R.id.imgFilter1);
        filterLayout = rootView.findViewById(R.id.linearFilter);

        // The frame starts hidden. After every load the task passes it to adjustFooterLayout
        // together with whether any rows exist.
        paymentFrame.setVisibility(View.GONE);

        emptyText.setText(preferences12.getString("NoRecordsKey", "No Records"));

        // Keys that are missing keep the field defaults: 0 for both origins, 111 for category, and
        // empty contact key, invoice key and status.
        if (getArguments() != null) {
            comingFrom = getArguments().getInt("comingFrom", 0);
            comingType = getArguments().getInt("comingType", 0);
            category = getArguments().getInt("category", 111);
            if (getArguments().getString("peoplePk", "") != null)
                customerPk = getArguments().getString("peoplePk", "");
            if (getArguments().getString("invoicePk", "") != null)
                invoicePk = getArguments().getString("invoicePk", "");
            if (getArguments().getString("status", "") != null)
                status = getArguments().getString("status", "");
        }

        // Origins 19 and 17, or comingType 19, get the payment-made artwork. The same three-way
        // test chooses the payment-made tagline and title below, and the load and delete paths use
        // it too.
        if (comingFrom == 19 || comingFrom == 17 || comingType == 19) {
            noRecordImage.setImageResource(R.drawable.ic_payment_made_blue);
        } else {
            noRecordImage.setImageResource(R.drawable.ic_menu_payment_received_blue);
        }

        // With the white theme the add title is white in dark mode and blue otherwise. Any other
        // theme stores a colour string that Color.parseColor reads, with #007aff when nothing is
        // stored.
        if (preferences12.getString("themeSelectedColor", "").equals(AppUtils.WHITE_THEME)) {
            if (AppUtils.isDarkMode(requireActivity())) {
                addNewTitleText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
            } else {
                addNewTitleText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue));
            }
        } else {
            addNewTitleText.setTextColor(Color.parseColor(preferences12.getString("themeSelectedColor", "#007aff")));
        }

        // Only small screens get the adjusted empty-state layout. onConfigurationChanged makes the
        // same call again after rotation.
        if (!AppUtils.isLargeScreen(AppUtils.currentActivity)) {
            updateNoRecordLayout(noRecordImage, addNewTitleText, noRecordText, createNewText, addNewLayout);
        }
        addNewTitleText.setText(preferences12.getString("AddPaymentKey", "Add Payment or Pay Online"));
        if (comingFrom == 19 || comingFrom == 17 || comingType == 19) {
            noRecordText.setText(preferences12.getString("PaymentMadeTagLineMsgKey", "Secure and Timely Settlement for Your Purchase Bills, Keeping Your Financial Transactions Effortless and Precise."));
        } else {
            noRecordText.setText(preferences12.getString(
                    "SetupOnlinePaymentListKey",
                    "Setup a payment gateway and send payment a link to your client."));
        }
        createNewText.setText(preferences12.getString("AddNewPaymentKey", "Add New Payments"));

        loadingText = rootView.findViewById(R.id.tvLoading);
        progressBar = rootView.findViewById(R.id.progressBar);
        loadingText.setText("Getting Payments");

        addPaymentButton.setOnClickListener(this);
        footerCheckBox.setOnCheckedChangeListener(this);
        addNewLayout.setOnClickListener(this);
        // Company info loads here so onAddPaymentClicked can tell whether a company exists.
        // updateStatusFlags must come before the locked test further down.
        loadCompanyInfo();
        updateStatusFlags();


        // Origin 89 gets its own title. Otherwise the payment-made test chooses between the made
        // and received titles.
        if (comingFrom == 89) {
            actionBar.setTitle(preferences12.getString("UnsettledPaymentsTitleKey", "Unsettled Payments"));
        } else {
            if (comingFrom == 19 || comingFrom == 17 || comingType == 19) {
                actionBar.setTitle(preferences12.getString("PaymentMadeTitleKey", "Payment Made"));
            } else {
                actionBar.setTitle(preferences12.getString("PaymentReceivedTitleKey", "Payment Received"));
            }
        }
        // Also loads the saved sort and date settings into the fields, because setupFilterRecycler
        // calls loadFilterPrefs first.
        setupFilterRecycler();

        // Origins 15 and 89 show a fixed list, so adding and filtering are switched off. For
        // origin 89 with an invoice key, that invoice is loaded now, and the contact too when a
        // contact key is set. onItemClicked needs both to settle a tapped row against them.
        if (comingFrom == 15 || comingFrom == 89) {
            addPaymentButton.setVisibility(View.GONE);
            filterBar.setVisibility(View.GONE);
            addNewLayout.setAlpha(0.5f);
            addNewLayout.setEnabled(false);

            if (comingFrom == 89 && !invoicePk.equals("")) {
                invoices = new ArrayList<>();
                InvoiceDetailStore invoiceDetailLoader = new InvoiceDetailStore();
                // isBackgroundQuery is set true only for the duration of the loader call and reset
                // right after. The same pattern wraps the other loader calls in this file.
                AppConstants.isBackgroundQuery = true;
                invoices = invoiceDetailLoader.loadInvoiceDetails(getActivity(), invoicePk, "ONE", "", "no", "", "", 1);
                AppConstants.isBackgroundQuery = false;

                if (!customerPk.equals("")) {
                    PeopleDetailStore peopleDetailLoader = new PeopleDetailStore();
                    AppConstants.isBackgroundQuery = true;
                    contactList = peopleDetailLoader.loadPeopleDetails(AppUtils.currentActivity, customerPk, "", "");
                    AppConstants.isBackgroundQuery = false;
                }
            }
        }

        // A locked access level hides the add button and dims the add link, whatever the origin.
        if (locked) {
            addPaymentButton.setVisibility(View.GONE);
            addNewLayout.setAlpha(0.5f);
            addNewLayout.setEnabled(false);
        }
        // Origins 1 and 17 list the payments of one invoice. That invoice is loaded so the add
        // button can prefill it, and origin 17 passes 17 to the loader where origin 1 passes 1. A
        // Paid status disables adding, and the filter bar is hidden in both cases.
        if (comingFrom == 1 || comingFrom == 17) {
            invoices = new ArrayList<>();
            InvoiceDetailStore invoiceDetailLoader = new InvoiceDetailStore();
            AppConstants.isBackgroundQuery = true;
            if (comingFrom ==
                    17)
                invoices = invoiceDetailLoader.loadInvoiceDetails(getActivity(), invoicePk, "ONE", "", "no", "", "", 17);
            else
                invoices = invoiceDetailLoader.loadInvoiceDetails(getActivity(), invoicePk, "ONE", "", "no", "", "", 1);
            AppConstants.isBackgroundQuery = false;

            if (status.equalsIgnoreCase("Paid")) {
                addPaymentButton.setVisibility(View.GONE);
                addNewLayout.setAlpha(0.5f);
                addNewLayout.setEnabled(false);
            }
            filterBar.setVisibility(View.GONE);
        }


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The select-all box is cleared first, which through onCheckedChanged also
                // unchecks every row before the list is rebuilt.
                if (footerCheckBox != null)
                    footerCheckBox.setChecked(false);

                // When sync is enabled and a network is available, a sync starts instead of a
                // local reload. The refresh spinner is only turned off in the load task's
                // onPostExecute, so it keeps spinning until some later load finishes.
                if (preferences12.getBoolean("sync_status", false)) {
                    if (AppUtils.isNetworkAvailable(getActivity())) {
                        AppUtils.startSync(getActivity());
                    } else {
                        loadTask = new PaymentLoadTask();
                        loadTask.execute();
                    }
                } else {
                    loadTask = new PaymentLoadTask();
                    loadTask.execute();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Applies only under one package name. The button hides while the list is dragged
                // and comes back when dragging stops, except for origins 15, 1 and 89, a Paid
                // status or a locked level, which keep it hidden.
                if (getActivity().getPackageName().equals("com.evdedor.miandroid"))
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        addPaymentButton.setVisibility(View.GONE);
                    } else {
                        if (comingFrom != 15 && comingFrom != 1 && !status.equalsIgnoreCase("Paid") && !locked && comingFrom != 89)
                            addPaymentButton.setVisibility(View.VISIBLE);
                    }
            }
        });

        toolBarLayout = rootView.findViewById(R.id.toolBarLayout);
        LinearLayout toolbarLayout = rootView.findViewById(R.id.toolbarLayout);


        // On a large-screen TabletActivity the toolbar inside the layout takes the place of the
        // options menu, because onCreate requests a menu only on small screens. Search, edit, done
        // and more-options therefore live here.
        if (getActivity() instanceof TabletActivity) {
            if (AppUtils.isLargeScreen(getActivity())) {

                toolBarLayout.setVisibility(View.VISIBLE);
                toolbarLayout.setVisibility(View.VISIBLE);

                // Company selection, the filter icon and the more-options row start hidden.
                // More-options appears only once edit mode is entered through the edit icon.
                toolBarLayout.findViewById(R.id.companySelectionLayout).setVisibility(View.GONE);
                filterIcon = toolBarLayout.findViewById(R.id.imgFilter);
                filterIcon.setVisibility(View.GONE);
                searchView = toolBarLayout.findViewById(R.id.imgSearch);
                searchView.setVisibility(View.VISIBLE);

                editIcon = toolBarLayout.findViewById(R.id.imgEdit);
                doneIcon = toolBarLayout.findViewById(R.id.imgActionDone);
                // Origins 15 and 89 show a fixed list that cannot be edited, so the edit icon
                // stays hidden for them. The search listeners apply the same rule.
                if (comingFrom == 15 || comingFrom == 89) {
                    editIcon.setVisibility(View.GONE);
                } else {
                    editIcon.setVisibility(View.VISIBLE);
                }

                moreOptionsIcon = toolBarLayout.findViewById(R.id.imgMoreOptions);
                moreOptionsIcon.setVisibility(View.GONE);
                toolBarLayout.findViewById(R.id.filterView).setVisibility(View.VISIBLE);
                moreOptionsView = toolBarLayout.findViewById(R.id.moreOptionView);
                moreOptionsView.setVisibility(View.GONE);

                // For the searching functionality
                setupSearch(null);

                // Entering edit mode swaps the edit icon for the more-options button, which emails
                // or exports the selection.
                editIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editIcon.setVisibility(View.GONE);
                        moreOptionsIcon.setVisibility(View.VISIBLE);
                        moreOptionsView.setVisibility(View.VISIBLE);
                        toggleEditMode();
                    }
                });

                // Done toggles edit mode off first, and then restoreToolbar puts the icons back to
                // their browsing state.
                doneIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleEditMode();
                        restoreToolbar();
                    }
                });

                // Opens the payment action menu anchored to this icon, or shows an alert when
                // nothing is selected.
                moreOptionsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendSelectedByEmail(moreOptionsIcon);
                    }
                });

                // The header repeats the action-bar title rule: origin 89, then the payment-made
                // test, then the received title.
                headerText = toolBarLayout.findViewById(R.id.tvHeader);
                if (comingFrom == 89) {
                    headerText.setText(preferences12.getString("UnsettledPaymentsTitleKey", "Unsettled Payments"));
                } else {
                    if (comingFrom == 19 || comingFrom == 17 || comingType == 19) {
                        headerText.setText(preferences12.getString("PaymentMadeTitleKey", "Payment Made"));
                    } else {
                        headerText.setText(preferences12.getString("PaymentReceivedTitleKey", "Payment Received"));
                    }
                }

                // A white theme needs dark icons and text on its light toolbar, so they are tinted
                // black.
                if (preferences12.getString("themeSelectedColor", "").equals(AppUtils.WHITE_THEME)) {
                    editIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                    doneIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                    moreOptionsIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                    headerText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                }
            }
        }

        // Stops the system's force-dark pass from recolouring the filter button, because
        // updateFilterStyle already sets its colours for dark mode itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            filterLayout.setForceDarkAllowed(false);
            filterImage.setForceDarkAllowed(false);
        }
        // Draws the button as unfiltered first. After each load the task redraws it from
        // hasFilters.
        updateFilterStyle(false);
        filterLayout.setOnClickListener(this);
        // A search saved earlier is put back into the toolbar search view, and a load starts with
        // it. setQuery without submit only fills the text, and the query listener then stores it
        // and filters the adapter if one exists. On phones, onCreateOptionsMenu does the same.
        String savedSearchValue = getSavedSearchValue();
        if (searchView != null && !savedSearchValue.isEmpty()) {
            searchView.performClick();
            searchView.setIconified(false);
            searchQuery = savedSearchValue;
            searchView.setQuery(savedSearchValue, false);
            loadTask = new PaymentLoadTask();
            loadTask.execute();
        }
    }

    // True when the selected payments belong to more than one client.
    private boolean hasMultipleCustomers() {
        // Resolves each selected key to its first credit-note record, then groups those records by
        // getExtraInfo. More than one group means more than one client. Example: keys resolving to
        // values 7, 7 and 9 give groups {7, 9}, so the result is true. Keys that resolve to
        // nothing are skipped, so an empty or unresolved selection returns false.
        PaymentDetailLoader paymentDetailLoader = new PaymentDetailLoader();
        InvoiceDetailStore invoiceDetailLoader = new InvoiceDetailStore();
        PeopleDetailStore peopleDetailLoader = new PeopleDetailStore();
        ArrayList<PaymentDetails> paymentDetailsArrayList = new ArrayList<>();
        ArrayList<PeopleDetail> peoples = new ArrayList<>();
        ArrayList<ItemDetails> paymentDetails = new ArrayList<>();

        for (int i = 0; i < selectedPks.size(); i++) {
            // A comma-joined row id is looked up by its last key, as the receipt generator does
            String paymentKey = selectedPks.get(i).substring(selectedPks.get(i).lastIndexOf(",") + 1);
            // Only the first record of a non-empty result is kept for each key.
            if (paymentDetailLoader.getCreditNotes(AppUtils.currentActivity, "no", paymentKey, "", "", "") != null &&
                    ! paymentDetailLoader.getCreditNotes(AppUtils.currentActivity, "no", paymentKey, "", "", "").isEmpty()) {

                paymentDetails.add(paymentDetailLoader.getCreditNotes(AppUtils.currentActivity, "no", paymentKey, "", "", "").get(0));
            }
        }
        for (int i = 0; i < paymentDetails.size(); i++) {
            ArrayList<PaymentDetails> paymentDetailsArrayList1 = invoiceDetailLoader.loadInvoiceDetails(AppUtils.currentActivity, paymentDetails.get(i).image, "ONE", "", "no", "", "", 1);
            if (paymentDetailsArrayList1.size() > 0)
                paymentDetailsArrayList.add(paymentDetailsArrayList1.get(0));
        }
        for (int i = 0; i < paymentDetails.size(); i++) {
            ArrayList<PeopleDetail> peopleDetails = peopleDetailLoader.loadPeopleDetails(AppUtils.currentActivity, String.valueOf(paymentDetails.get(i).getExtraInfo()), "ONE", "no");
            if (peopleDetails.size() > 0)
                peoples.add(peopleDetails.get(0));
        }
        //add group by client in payments
        Map<String, List<ItemDetails>> groupedByDate = new HashMap<>();

        // Collectors.groupingBy needs API 24 (N). Older versions build the same key-to-list map by
        // hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            groupedByDate = paymentDetails.stream().
                    collect(Collectors.groupingBy(ItemDetails::getExtraInfo));

        } else {
            for (ItemDetails paymentDetail : paymentDetails) {
                String key = paymentDetail.getExtraInfo();
                List<ItemDetails> list = groupedByDate.get(key);
                if (list == null) {
                    list = new ArrayList<>();
                    groupedByDate.put(key, list);
                }
                list.add(paymentDetail);
            }
        }
        // Example: a single group, or no groups at all, returns false.
        return groupedByDate.size() > 1;
    }

    /**
     * Both permission callbacks forward to request 700. There, pendingAction, which was set before
     * the launch, decides between email and export.
     */
    private void onEmailPermissionResult(int resultCode, Intent data) {
        dispatchActivityResult(700, resultCode, data);
    }

    private void onExportPermissionResult(int resultCode, Intent data) {
        dispatchActivityResult(700, resultCode, data);
    }

    /**
     * With no selection, shows an alert. Otherwise opens the payment popup menu at the given view.
     * The last argument is true when the mail-server preference equals the text stored under
     * MoonServerKey, or when the selection covers a single client. Because of ||,
     * hasMultipleCustomers runs only when the server test fails.
     */
    private void sendSelectedByEmail(View view) {

        if (selectedPks == null || selectedPks.size() == 0) {
            utils.showAlert(getActivity(), preferences12.getString("AlertKey", "Alert"), preferences12.getString("NoPaymentSelectedMsg", "No any Payment selected."),
                    preferences12.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }, null, null, false);

        } else {
            PopupMenus.Companion.showPaymentMenu(
                    requireActivity(), view, this,
                    Objects.equals(preferences12.getString("email_server", preferences12.getString("DefaultKey", "System Default")),
                            preferences12.getString("MoonServerKey", "Example Mail Server"))
                            || !hasMultipleCustomers());
        }
    }

    /**
     * With a menu, takes the SearchView from the action_search item. With null, takes it from the
     * tablet toolbar. Both branches colour it for the theme the same way. The listeners hide the
     * edit control while searching and bring it back on close, unless edit mode is on or the
     * origin is 15 or 89.
     */
    private void setupSearch(Menu menu) {
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView.SearchAutoComplete searchAutoComplete;
        if (menu != null) {
            // MAX_VALUE lets the expanded search field use the whole width of the action bar.
            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // Get the searchView ImageView Buttons
            searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            if (preferences12.getString("themeSelectedColor", "").equals(AppUtils.WHITE_THEME)) {
                searchAutoComplete.setHintTextColor(getResources().getColor(R.color.gray));
                searchAutoComplete.setTextColor(getResources().getColor(android.R.color.black));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(getResources().getColor(R.color.black));
            } else {
                searchAutoComplete.setHintTextColor(ContextCompat.getColor(requireActivity(), R.color.white_fab));
                searchAutoComplete.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(getResources().getColor(R.color.white));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button)).setColorFilter(getResources().getColor(R.color.white));
            }
        } else {
            // Tablet path: the SearchView declared in the layout's toolbar is styled with the same
            // theme rules.
            searchView = toolBarLayout.findViewById(R.id.imgSearch);
            searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            if (preferences12.getString("themeSelectedColor", "").equals(AppUtils.WHITE_THEME)) {
                searchAutoComplete.setHintTextColor(getResources().getColor(R.color.gray));
                searchAutoComplete.setTextColor(getResources().getColor(android.R.color.black));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(getResources().getColor(R.color.black));
            } else {
                searchAutoComplete.setHintTextColor(ContextCompat.getColor(requireActivity(), R.color.white_fab));
                searchAutoComplete.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(getResources().getColor(R.color.white));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button)).setColorFilter(getResources().getColor(R.color.white));
            }
        }

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (headerText != null)
                    headerText.setVisibility(View.VISIBLE);
                if (!editMode) {
                    if (comingFrom == 15 || comingFrom == 89) {
                    } else {
                        // isTablet decides whether the edit control is the toolbar icon or the
                        // menu item. On phones optionsMenu must already exist at this point.
                        if (isTablet()) {
                            editIcon.setVisibility(View.VISIBLE);
                        } else {
                            optionsMenu.findItem(R.id.action_edit).setVisible(true);
                        }
                    }
                }
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    // The header gives way to the search field only in landscape. In portrait it
                    // stays visible.
                    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (headerText != null)
                            headerText.setVisibility(View.GONE);
                    }

                    if (!editMode) {
                        if (comingFrom == 15 || comingFrom == 89) {

                        } else {
                            if (isTablet()) {
                                editIcon.setVisibility(View.GONE);
                            } else {
                                optionsMenu.findItem(R.id.action_edit).setVisible(false);
                            }
                        }
                    }
                }
            }
        });
        // The query hint is a localized string, and the searchable configuration comes from the
        // host activity's component.
        searchView.setQueryHint(preferences12.getString("Searchkey", "Search"));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        // The flags prevent a full-screen editor in landscape and make the keyboard's action key
        // show search.
        searchView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_SEARCH);
        // Starts collapsed to an icon. The saved-search restore expands it with
        // setIconified(false).
        searchView.setIconifiedByDefault(true);
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    searchQuery = newText;
                    persistSearchValue(newText);
                    if (paymentAdapter != null)
                        paymentAdapter.getFilter().filter(newText);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                System.out.println("on query submit: " + query);
                return true;
            }
        };

        searchView.setOnQueryTextListener(queryTextListener);
    }

    /**
     * Rebuilds the filter button's pill background from the gradientDrawble layer of bg_border.
     * Active filters fill it black under the white theme, or with the theme colour otherwise.
     * Inactive filters fill it white, or black in dark mode. The 2 px stroke turns white in dark
     * mode, except for an active white-theme button. The icon is white when filters are active or
     * dark mode is on, and black otherwise.
     */
    private void updateFilterStyle(Boolean hasFilter) {

        // Active filter state, drawn after a load finds a stored customer or payment-type filter.
        if (hasFilter) {
            if (preferences12.getString("themeSelectedColor", "").equals(AppUtils.WHITE_THEME)) {
                LayerDrawable itemDrawable = (LayerDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.bg_border);
                GradientDrawable gradientDrawable = (GradientDrawable) itemDrawable.findDrawableByLayerId(R.id.gradientDrawble);
                gradientDrawable.setCornerRadius(100f);
                gradientDrawable.setStroke(2, ContextCompat.getColor(requireContext(), R.color.filter_rounded_corner_button_color));
                gradientDrawable.setColor(Color.BLACK);
                filterLayout.setBackground(gradientDrawable);
            } else {
                LayerDrawable itemDrawable = (LayerDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.bg_border);
                GradientDrawable gradientDrawable = (GradientDrawable) itemDrawable.findDrawableByLayerId(R.id.gradientDrawble);
                gradientDrawable.setCornerRadius(100f);
                gradientDrawable.setStroke(2, ContextCompat.getColor(requireContext(), R.color.filter_rounded_corner_button_color));
                gradientDrawable.setColor(Color.parseColor(preferences12.getString("themeSelectedColor", "#007aff")));
                if (AppUtils.isDarkMode(requireContext())) {
                    gradientDrawable.setStroke(2, ContextCompat.getColor(requireContext(), R.color.white));
                }
                filterLayout.setBackground(gradientDrawable);


            }
            filterImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        } else {
            LayerDrawable itemDrawable = (LayerDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.bg_border);
            GradientDrawable gradientDrawable = (GradientDrawable) itemDrawable.findDrawableByLayerId(R.id.gradientDrawble);
            gradientDrawable.setCornerRadius(100f);
            gradientDrawable.setStroke(2, ContextCompat.getColor(requireContext(), R.color.filter_rounded_corner_button_color));
            gradientDrawable.setColor(Color.WHITE);
            if (AppUtils.isDarkMode(requireContext())) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(requireContext(), R.color.white));
                gradientDrawable.setColor(Color.BLACK);
            }
            filterLayout.setBackground(gradientDrawable);
            if (AppUtils.isDarkMode(requireContext())) {
                filterImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
            } else
                filterImage.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black));
        }
    }

    /**
     * loadFilterPrefs must run first so the chip labels and the descending flag come from stored
     * values. Chip 0 is the date range and chip 1 the sort. Tapping a chip opens its dialog, whose
     * result returns to onActivityResult under 1337 or 1339. Selecting a chip clears it and
     * reloads.
     */
    private void setupFilterRecycler() {
        loadFilterPrefs();

        filterAdapter = new FilterAdapter(getActivity(), buildFilterOptions(), false, sortOrder.equals(AppConstants.ORDER_DESC), 2, new FilterAdapter.FilterListener() {
            @Override
            public void onClearClicked(int position) {
                // Prevent multiple clicks
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Position 0 matches the date chip that buildFilterOptions puts first.
                if (position == 0) {
                    DateFilterDialog df = new DateFilterDialog();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Targeting this fragment routes the dialog's result to onActivityResult under
                    // 1337, where the dateFilter, FROM and TO extras are read.
                    df.setTargetFragment(PaymentFragment.this, 1337);

                    Bundle args = new Bundle();
                    args.putString("dateFilter", dateFilter);
                    args.putLong("FROM", fromDateMillis);
                    args.putLong("TO", toDateMillis);
                    df.setArguments(args);
                    transaction.add(df, "DateFilter");
                    // commitAllowingStateLoss avoids an IllegalStateException if the tap arrives
                    // after the activity has saved its state.
                    transaction.commitAllowingStateLoss();
                } else if (position == 1) {
                    SortFilterSheet sf = new SortFilterSheet();
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    sf.setTargetFragment(PaymentFragment.this, 1339);
                    Bundle sortFilterSheetBundle = new Bundle();
                    sortFilterSheetBundle.putString("sortByFilter", sortBy);
                    sortFilterSheetBundle.putBoolean("isAscending", sortOrder.equals(AppConstants.ORDER_ASC));
                    // The sort sheet receives the resource string for payment, to choose its
                    // payment sort options.
                    sortFilterSheetBundle.putString("comingFrom", getActivity().getResources().getString(R.string.payment));
                    sf.setArguments(sortFilterSheetBundle);
                    transaction.add(sf, "sortFilter");
                    transaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onItemSelected(int position) {

                SharedPreferences.Editor editor = preferences12.edit();

                // Clearing the date chip stores an empty filter. The load task passes that empty
                // string to the query, because its ALL default applies only when the key is
                // absent.
                if (position == 0) {
                    // Date filter cleared — reset to "All"
                    fromDateMillis = 0L;
                    toDateMillis = 0L;
                    dateFilter = "";
                    editor.putString(AppUtils.prefKey(getActivity(), "Payment_DateFilter"), dateFilter);
                    editor.putString(AppUtils.prefKey(getActivity(), "Payment_FromDate"), AppUtils.formatMillis(fromDateMillis, "dd-MM-yyyy"));
                    editor.putString(AppUtils.prefKey(getActivity(), "Payment_ToDate"), AppUtils.formatMillis(toDateMillis, "dd-MM-yyyy"));
                    editor.apply();
                    // The chip text is rebuilt from the empty filter, which toStoredDateFilter's
                    // fallback turns into the localized All label.
                    dateRangeLabel = toStoredDateFilter(dateFilter);

                } else if (position == 1) {
                    // Sort filter cleared — revert to default "Date"
                    sortLabel = "";
                    sortBy = getActivity().getResources().getString(R.string.date);
                    sortOrder = AppConstants.ORDER_DESC;

                    editor.putString(AppUtils.prefKey(getActivity(), "Payment_SortBy"), sortBy);
                    editor.putString(AppUtils.prefKey(getActivity(), "Payment_SortOrder"), sortOrder);
                    editor.apply();
                }

                // Either clear reloads. The load's onPostExecute then refreshes both chips from
                // the fields.
                loadTask = new PaymentLoadTask();
                loadTask.execute();
            }
        });

        // Horizontal row of chips.
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        filterRecyclerView.setAdapter(filterAdapter);
        filterRecyclerView.requestDisallowInterceptTouchEvent(false);
    }

    private void persistSearchValue(String newText) {
        SharedPreferences.Editor editor = preferences12.edit();
        // Category 19 saves under PaymentReceived_SearchValue and every other category under
        // PaymentMade_SearchValue, both scoped by prefKey. getSavedSearchValue reads with the same
        // split.
        if (category == 19) {
            editor.putString(AppUtils.prefKey(requireActivity(), "PaymentReceived_SearchValue"), newText);
        } else {
            editor.putString(AppUtils.prefKey(requireActivity(), "PaymentMade_SearchValue"), newText);
        }
        editor.apply();
    }

    /**
     * Shows the plain no-records text. Callers use it only while the add link is hidden.
     */
    private void setEmptyTextVisible(boolean visible) {
        if (visible) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * For zero rows it opens the database to tell two cases apart. If this category has payments
     * but none are shown, only the bare empty layout appears. If the category has none at all, the
     * full placeholder shows with image, add link and tagline, and on a landscape TabletActivity
     * the detail pane is hidden. A non-zero count hides the placeholder and shows the pane again.
     * It is called after each load and with the adapter's visible count.
     */
    private void updateEmptyState(int itemCount) {
        if (itemCount == 0) {
            // Returns early when detached, because the database helper and the resource lookups
            // below need a live activity.
            if (AppUtils.currentActivity == null || !isAdded()) return;
            DatabaseHelper databaseHelper = new DatabaseHelper(AppUtils.currentActivity);
            databaseHelper.open();
            // The count covers the whole category without any filter or search. That is what
            // separates "nothing matches" from "nothing exists".
            if (databaseHelper.db.countPayments(category) != 0) {
                noRecordLayout.setVisibility(View.VISIBLE);
                noRecordImage.setVisibility(View.GONE);
                addNewLayout.setVisibility(View.GONE);
                addNewTitleText.setVisibility(View.GONE);
                noRecordText.setVisibility(View.GONE);

            } else {
                noRecordLayout.setVisibility(View.VISIBLE);
                noRecordImage.setVisibility(View.VISIBLE);
                addNewLayout.setVisibility(View.VISIBLE);
                addNewTitleText.setVisibility(View.VISIBLE);
                noRecordText.setVisibility(View.VISIBLE);
                if (comingFrom == 19 || comingFrom == 17 || comingType == 19) {
                    noRecordText.setText(preferences12.getString("PaymentMadeTagLineMsgKey", "Secure and Timely Settlement for Your Purchase Bills, Keeping Your Financial Transactions Effortless and Precise."));
                } else {
                    noRecordText.setText(preferences12.getString(
                            "SetupOnlinePaymentListKey",
                            "Setup a payment gateway and send payment a link to your client."));
                }


                // The detail pane is hidden only on a large landscape TabletActivity, and only
                // when a layout listener is attached.
                if (layoutListener != null && AppUtils.isLargeScreen(requireActivity())) {
                    if (requireActivity() instanceof TabletActivity && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        layoutListener.setDetailPaneVisible(false);
                    }
                }
            }
            databaseHelper.close();
        } else {
            if (AppUtils.currentActivity != null && isAdded()) {
                if (layoutListener != null && AppUtils.isLargeScreen(AppUtils.currentActivity)) {
                    if (AppUtils.currentActivity instanceof TabletActivity && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        layoutListener.setDetailPaneVisible(true);
                    }
                }
            }
            noRecordLayout.setVisibility(View.GONE);
            noRecordText.setVisibility(View.GONE);
        }
    }

    private void dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
        Activity activity = getActivity();
        // Only RESULT_OK is handled. Code 700 follows the storage-permission check and hands the
        // selection and pendingAction to PaymentReceiptGenerator. Code 224 follows a settlement:
        // inside PaymentListingActivity it notifies listeners, sets RESULT_OK and finishes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 700: {
                    // The current list is captured here because the dialog button runs later, when
                    // selectedPks may already point to a new list.
                    ArrayList<String> paymentSelectedPks = selectedPks;
                    // Unchecks the select-all box with its listener detached, so onCheckedChanged
                    // does not clear every row through selectAll(false).
                    if (footerCheckBox.isChecked()) {
                        footerCheckBox.setOnCheckedChangeListener(null);
                        footerCheckBox.setChecked(false);
                        footerCheckBox.setOnCheckedChangeListener(this);
                    }
                    // Action 1 sends e-mail; ask first when the payments belong to different clients
                    if (hasMultipleCustomers() && pendingAction == 1) {
                        // %@ in the message is replaced by the localized word for payment, so
                        // "send multiple %@?" reads "send multiple Payment?" with the English
                        // fallbacks.
                        utils.showAlert(AppUtils.currentActivity, preferences12.getString("AlertKey", "Alert"), preferences12.getString("DiffCustomerEmailMsgKey", "Do you want to proceed with sending multiple %@?").replace("%@",
                                        preferences12.getString("PaymentKey", "Payment")), preferences12.getString("OkeyKey", "OK"),
                                preferences12.getString("CancelKey", "Cancel"), false, true, "no",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Only the constructor is called and the instance is not
                                        // kept. comingFrom is passed as text, and the last
                                        // argument is empty.
                                        new PaymentReceiptGenerator(requireActivity(), paymentSelectedPks, pendingAction, String.valueOf(comingFrom), "");
                                    }
                                },
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }, null, false);
                    } else {
                        // A single client, or an action other than 1, goes straight to the
                        // generator without asking.
                        new PaymentReceiptGenerator(requireActivity(), selectedPks, pendingAction, String.valueOf(comingFrom), "");
                    }
                    break;
                }
                // Only PaymentListingActivity is closed, and NOTIFY is sent before finish so
                // listeners hear of the saved payment.
                case 224: {
                    if (activity != null && getActivity() instanceof PaymentListingActivity) {
                        AppUtils.notifyPaymentSaved(getActivity());
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Copies old unscoped filter keys to their scoped names, then loads the date filter, sort
     * field, sort order and from/to dates into the fields and refreshes both chip labels. It runs
     * from setupFilterRecycler before the adapter is built.
     */
    private void loadFilterPrefs() {
        SharedPreferences.Editor editor = preferences12.edit();
        // Each scoped key that does not exist yet is copied from its unscoped counterpart when
        // that counterpart exists. A scoped key with neither stays absent, so the reads below use
        // their own defaults.
        if (!preferences12.contains(AppUtils.prefKey(getActivity(), "Payment_DateFilter")) && preferences12.contains("DateFilterForPayment"))
            editor.putString(AppUtils.prefKey(getActivity(), "Payment_DateFilter"), preferences12.getString("DateFilterForPayment", ""));
        // Sort field defaults to the date resource string and order to descending, matching the
        // defaults used when a sort chip is cleared.
        if (!preferences12.contains(AppUtils.prefKey(getActivity(), "Payment_SortBy")) && preferences12.contains("PaymentFilterSortBy"))
            editor.putString(AppUtils.prefKey(getActivity(), "Payment_SortBy"), preferences12.getString("PaymentFilterSortBy", getActivity().getResources().getString(R.string.date)));
        if (!preferences12.contains(AppUtils.prefKey(getActivity(), "Payment_SortOrder")) && preferences12.contains("PaymentFilterOrder"))
            editor.putString(AppUtils.prefKey(getActivity(), "Payment_SortOrder"), preferences12.getString("PaymentFilterOrder", AppConstants.ORDER_DESC));
        if (!preferences12.contains(AppUtils.prefKey(getActivity(), "Payment_FromDate")) && preferences12.contains("FROM_DATE_PAYMENT"))
            editor.putString(AppUtils.prefKey(getActivity(), "Payment_FromDate"), preferences12.getString("FROM_DATE_PAYMENT", ""));
        if (!preferences12.contains(AppUtils.prefKey(getActivity(), "Payment_ToDate")) && preferences12.contains("TO_DATE_PAYMENT"))
            editor.putString(AppUtils.prefKey(getActivity(), "Payment_ToDate"), preferences12.getString("TO_DATE_PAYMENT", ""));
        editor.apply();

        dateFilter = preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_DateFilter"), "");
        sortBy = preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_SortBy"), getActivity().getResources().getString(R.string.date));
        sortOrder = preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_SortOrder"), AppConstants.ORDER_DESC);
        // From/to dates are parsed back with the same dd-MM-yyyy pattern they are written with.
        fromDateMillis = AppUtils.parseDateMillis(preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_FromDate"), ""), "dd-MM-yyyy");
        toDateMillis = AppUtils.parseDateMillis(preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_ToDate"), ""), "dd-MM-yyyy");
        // The stored resource form of the filter becomes its localized chip text. setSortLabel
        // does the same for sort.
        dateRangeLabel = toStoredDateFilter(dateFilter);
        setSortLabel();
    }

    private void updateStatusFlags() {
        // Origins 19 and 17, or comingType 19, check the bill access level. All other origins
        // check the invoice level. Each flag is true only when that level equals its own constant.
        if (comingFrom == 19 || comingFrom == 17 || comingType == 19) {
            locked = (AppConstants.permissions.getBill() ==
                    ActivityConstants.accessRights.getLockedLevel());
            canEdit = (AppConstants.permissions.getBill() ==
                    ActivityConstants.accessRights.getEditLevel());
            canDelete = (AppConstants.permissions.getBill() ==
                    ActivityConstants.accessRights.getDeleteLevel());
        } else {
            locked = (AppConstants.permissions.getInvoice() ==
                    ActivityConstants.accessRights.getLockedLevel());
            canEdit = (AppConstants.permissions.getInvoice() ==
                    ActivityConstants.accessRights.getEditLevel());
            canDelete = (AppConstants.permissions.getInvoice() ==
                    ActivityConstants.accessRights.getDeleteLevel());
        }
    }

    /**
     * Switches between browsing and selection, and first clears the select-all box and every row's
     * check. Entering shows the select-all box and the done control. The floating button then
     * becomes delete when canDelete holds, and is hidden otherwise. Leaving brings back the plus
     * icon and the add rules for origin, status and lock. The adapter filter is reset to an empty
     * query before editMode flips.
     */
    public void toggleEditMode() {
        if (footerCheckBox != null)
            footerCheckBox.setChecked(false);

        if (paymentAdapter != null)
            paymentAdapter.selectAll(false);

        if (!editMode) {
            // Phones use menu items. Filter opens the send menu in edit mode, and edit gives way
            // to done.
            if (!isTablet()) {
                if (isAdded()) {
                    if (optionsMenu != null) {
                        optionsMenu.findItem(R.id.action_filter).setVisible(true);
                        optionsMenu.findItem(R.id.action_edit).setVisible(false);
                        optionsMenu.findItem(R.id.action_done).setVisible(true);
                    }
                }
            } else {
                if (isAdded()) {
                    if (doneIcon != null)
                        doneIcon.setVisibility(View.VISIBLE);
                }
            }
            // The footer box selects or clears all rows through onCheckedChanged.
            if (footerCheckBox != null)
                footerCheckBox.setVisibility(View.VISIBLE);

            // The add controls are set here by package name, but the canDelete block below then
            // sets the button's visibility either way.
            if (!locked) {
                if (getActivity().getPackageName().equals("com.evdedor.posandroid")) {
                    if (isAdded()) {
                        if (addPaymentButton != null) {
                            addPaymentButton.setVisibility(View.GONE);
                            addNewLayout.setAlpha(0.5f);
                            addNewLayout.setEnabled(false);
                        }
                    }
                } else {
                    if (isAdded()) {
                        if (addPaymentButton != null) {
                            addPaymentButton.setVisibility(View.VISIBLE);
                            addNewLayout.setAlpha(1f);
                            addNewLayout.setEnabled(true);
                        }
                    }
                }
            }

            // In edit mode the floating button shows the delete icon. onAddPaymentClicked sees
            // isViewMode together with canDelete and asks to delete the checked rows.
            if (isAdded()) {
                if (addPaymentButton != null) {
                    if (canDelete) {
                        addPaymentButton.setImageResource(R.mipmap.icn_topbar_delete);
                        addPaymentButton.setVisibility(View.VISIBLE);
                    } else {
                        addPaymentButton.setVisibility(View.GONE);
                    }
                }
            }


            // Must be true before any tap, so the floating button acts as delete.
            isViewMode = true;
            if (!isTablet()) {
                addNewLayout.setAlpha(0.5f);
                addNewLayout.setEnabled(false);
            }
        } else {
            // Phone menu goes back to search plus edit. On phones optionsMenu must exist here.
            if (!isTablet()) {
                if (isAdded()) {
                    optionsMenu.findItem(R.id.action_search).setVisible(true);
                    optionsMenu.findItem(R.id.action_filter).setVisible(false);
                    optionsMenu.findItem(R.id.action_edit).setVisible(true);
                    optionsMenu.findItem(R.id.action_done).setVisible(false);
                }
            }

            // The select-all box is hidden outside edit mode.
            if (footerCheckBox != null)
                footerCheckBox.setVisibility(View.GONE);

            if (isAdded()) {
                if (addPaymentButton != null)
                    addPaymentButton.setImageResource(R.mipmap.icn_topbar_plus);
            }

            // Leaving edit mode keeps adding disabled for the checked package, origins 15 and 89,
            // and origin 1 with a Paid invoice. In every other case it is enabled unless locked.
            if (getActivity().getPackageName().equals("com.evdedor.posandroid")
                    || comingFrom == 15 || (comingFrom == 1 && status.equalsIgnoreCase("Paid")) || comingFrom == 89) {
                if (isAdded()) {
                    addPaymentButton.setVisibility(View.GONE);
                    addNewLayout.setAlpha(0.5f);
                    addNewLayout.setEnabled(false);
                }
                addNewLayout.setAlpha(0.5f);
                addNewLayout.setEnabled(false);
            } else {
                if (!locked) {
                    if (getActivity().getPackageName().equals("com.evdedor.posandroid")) {
                        addPaymentButton.setVisibility(View.GONE);
                        addNewLayout.setAlpha(0.5f);
                        addNewLayout.setEnabled(false);
                    } else {
                        addPaymentButton.setVisibility(View.VISIBLE);
                        addNewLayout.setAlpha(1f);
                        addNewLayout.setEnabled(true);
                    }
                }
            }

            isViewMode = false;
        }

        if (paymentAdapter != null)
            paymentAdapter.getFilter().filter("");
        // Flipped last, so every branch above tests the mode that is being left.
        editMode = !editMode;
    }

    /**
     * Tablet only: touches the toolbar views bound in initViews' large-screen branch, and only
     * while attached.
     */
    public void restoreToolbar() {
        if (isAdded()) {
            editIcon.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            moreOptionsIcon.setVisibility(View.GONE);
            moreOptionsView.setVisibility(View.GONE);
            doneIcon.setVisibility(View.GONE);
        }
    }

    /**
     * In edit mode with delete rights, the button deletes the checked rows after an alert, or
     * warns when none are checked. Otherwise it opens NewEditPaymentActivity. For origins 1 and 17
     * it is prefilled with the loaded invoice, and nothing happens if no invoice was loaded. For
     * other origins it opens blank, but only once a company exists; without one it offers the
     * company setup screen.
     */
    private void onAddPaymentClicked() {
        if (isViewMode && canDelete) {
            if (selectedPks == null || selectedPks.size() == 0) {
                utils.showAlert(getActivity(), preferences12.getString("AlertKey", "Alert"), preferences12.getString("NoPaymentSelectedMsg", "No any Payment selected."),
                        preferences12.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                            }
                        }, null, null, false);
            } else {
                confirmDeleteSelected();
            }
        } else {
            if (comingFrom == 1 || comingFrom == 17) {
                if (invoices != null && invoices.size() > 0) {
                    ArrayList<PaymentInvoiceData> paymentInvoices = new ArrayList<>();
                    // The invoice's accountId, fax and currency go into PaymentInvoiceData, and
                    // the same fax value is sent as peoplePk.
                    paymentInvoices.add(new PaymentInvoiceData(invoices.get(0).accountId, invoices.get(0).fax, invoices.get(0).currency));

                    Intent intent = new Intent(getActivity(), NewEditPaymentActivity.class);
                    intent.putExtra("paymentPk", "");
                    intent.putExtra("peoplePk", invoices.get(0).fax);
                    intent.putExtra("paymentInvoiceData", paymentInvoices);
                    // Origin 17 always opens with category 19. Origin 1 passes this screen's
                    // category.
                    if (comingFrom ==
                            17)
                        intent.putExtra("category", 19);
                    else
                        intent.putExtra("category", category);
                    startActivity(intent);
                }
            } else {
                // Tries loading company info again first, so a company created since initViews is
                // found.
                if (companies.size() == 0) loadCompanyInfo();
                if (companies.size() > 0) {
                    Intent intent = new Intent(getActivity(), NewEditPaymentActivity.class);
                    intent.putExtra("paymentPk", "");
                    intent.putExtra("peoplePk", "");
                    intent.putExtra("category", category);
                    startActivity(intent);
                } else {
                    // The Setup button opens CompanyActivity for a new company: empty PK, not in
                    // detail mode.
                    utils.showAlert(AppUtils.currentActivity, preferences12.getString("AlertKey", "Alert"),
                            preferences12.getString("SetupCompanyKey", "Kindly first setup company info"),
                            preferences12.getString("SetupKey", "Setup"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(AppUtils.currentActivity, CompanyActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("PK", "");
                                    intent.putExtra("isDetail", false);
                                    startActivity(intent);
                                }
                            }, null, null, false);
                }
            }
        }
    }

    /**
     * After confirmation, deletes every row from the adapter's getItems that is checked. Grouped
     * rows are expanded by their comma-joined keys. For each deleted detail it writes an activity
     * log, returns credit-note or applied-credit amounts, and recomputes the invoice's paid and
     * due values. Then it notifies listeners, refreshes the side menu or the tablet menu icon,
     * clears the detail selection and reloads.
     */
    private void confirmDeleteSelected() {
        utils.showAlert(getActivity(), preferences12.getString("AlertKey", "Alert"),
                preferences12.getString("DeletePaymentEntryMsg", "Are you sure you want to delete payment entry?"),
                preferences12.getString("YesKey", "Yes"), preferences12.getString("NoKey", "No"),
                false, true, "no", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                        databaseHelper.open();
                        PaymentDetailLoader paymentDetailLoader = new PaymentDetailLoader();
                        InvoiceDetailStore invoiceDetailLoader = new InvoiceDetailStore();
                        CreditDetailLoader creditDetailLoader = new CreditDetailLoader();

                        // Works on the adapter's checked flags, not on selectedPks.
                        ArrayList<PaymentDetail> selectedPayments = paymentAdapter.getItems();
                        for (int i = 0; i < selectedPayments.size(); i++) {
                            if (selectedPayments.get(i).checked) {
                                String[] detailPkArray = selectedPayments.get(i).pk.split(",");
                                for (int k = 0; k < detailPkArray.length; k++) {
                                    // Each key resolves to detail records. The first one supplies
                                    // the amount (tag), the invoice key (image), the payment type
                                    // (price) and the credit-note key (subtitle) used below.
                                    ArrayList<ItemDetails> itemDetails = paymentDetailLoader.getCreditNotes(getActivity(), "no", detailPkArray[k], "", "", "");
                                    // Rows that resolve always pass unless comingFrom is 1. In that case only
                                    // details whose invoicePk matches this fragment's invoicePk
                                    // are deleted, so a list opened for one invoice never touches
                                    // payments of other invoices that share a grouped row.
                                    if (itemDetails != null && itemDetails.size() > 0 && (comingFrom != 1 || comingFrom == 17 || itemDetails.get(0).image.equals(invoicePk))) {
                                        // The invoice is loaded before the payment is deleted, so
                                        // its stored totals still include this payment when they
                                        // are recalculated below.
                                        ArrayList<PaymentDetails> paymentDetails = invoiceDetailLoader.loadInvoiceDetails(getActivity(), itemDetails.get(0).image, "no", "", "no", "", "", 1);

                                        // tag is parsed once as the payment amount P and used in
                                        // all the invoice arithmetic below. A non-numeric tag
                                        // throws NumberFormatException here.
                                        double payment = Double.parseDouble(itemDetails.get(0).tag);

                                        databaseHelper.deletePayment(itemDetails.get(0).id);
                                        String accessrights_pk = "ACT-" + UUID.randomUUID().toString();
                                        String Users_pk = preferences12.getString(AppConstants.USER_PK_KEY, "1");
                                        // Each log entry gets a fresh key, ACT- followed by a
                                        // random UUID. The user key falls back to 1, and the time
                                        // is the current clock in milliseconds.
                                        databaseHelper.insertActivityLog(accessrights_pk, Users_pk, itemDetails.get(0).id, ActivityConstants.accessRights.getPaymentModule(), ActivityConstants.accessRights.getDeleteAction(), itemDetails.get(0).getDescription(), itemDetails.get(0).getExtraInfo(), "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);

                                        ArrayList<PaymentDetail> paymentCreditApplied = new ArrayList<>();
                                        // For invoice origins, looks up an applied-credit summary
                                        // by the invoice's fax value and this detail's
                                        // description. When one exists, the amount goes back to it
                                        // instead of to a credit note.
                                        if (comingFrom == 1 || comingFrom == 17)
                                            paymentCreditApplied = new PaymentDetailLoader().getSummaryDetails(AppUtils.currentActivity, paymentDetails.get(0).fax, itemDetails.get(0).getDescription(), "Date", "DESC");
                                        // Restores a credit note's balances when the payment came
                                        // from one. With x = getExtraTwo, y = getCode and P = tag:
                                        // a1 = x − y, a2 = y − P, a3 = a1 + P. Example x = 100, y
                                        // = 40, P = 30: a1 = 60, a2 = 10, a3 = 90. Status is
                                        // applied when a3 is exactly 0, partial when a2 > 0 (as
                                        // here), and unused otherwise.
                                        if (itemDetails.get(0).price.equals("Credit Notes")) {
                                            if (paymentCreditApplied.size() == 0) {
                                                AppConstants.isBackgroundQuery = true;
                                                ArrayList<ClientInfo> clientInfos = creditDetailLoader.loadCreditDetails(getActivity(), itemDetails.get(0).subtitle, "ONE", "", "no", "", "");
                                                AppConstants.isBackgroundQuery = false;

                                                Double a1 = (Double.parseDouble(clientInfos.get(0).getExtraTwo()) - Double.parseDouble(clientInfos.get(0).getCode()));
                                                Double a2 = Double.parseDouble(clientInfos.get(0).getCode()) - Double.parseDouble(itemDetails.get(0).tag);
                                                Double a3 = a1 + Double.parseDouble(itemDetails.get(0).tag);
                                                String status;
                                                if (a3 == 0)
                                                    status = getResources().getString(R.string.menu_applied);
                                                else if (a2 > 0)
                                                    status = getResources().getString(R.string.menu_partial);
                                                else
                                                    status = getResources().getString(R.string.menu_unused);

                                                databaseHelper.updateCreditNote(clientInfos.get(0).getPrimaryKey(), a3, a2, status);
                                            }
                                        }

                                        // Only when the invoice was found. Its timezone and code
                                        // fields are parsed as the numbers T and D.
                                        if (paymentDetails.size() > 0) {
                                            if (comingFrom == 1 || comingFrom == 17) {
                                                if (paymentCreditApplied.size() > 0) {
                                                    // The payment amount is added back to the
                                                    // applied-credit summary, and its last argument is
                                                    // 0.
                                                    databaseHelper.updateAppliedCredit(paymentCreditApplied.get(0).pk, AppUtils.parseAmount(paymentCreditApplied.get(0).amount) + Double.parseDouble(itemDetails.get(0).tag), 0);
                                                }
                                            }
                                            // For a Paid invoice, P + (T − D) equal to T, that is
                                            // P equal to D, stores T, 0 and the sent status. Any
                                            // other amount stores P + T − D, D − P and partial.
                                            // Example T = 500, D = 200, P = 200: 200 + 300 = 500,
                                            // so the invoice gets 500, 0 and sent.
                                            if (paymentDetails.get(0).reference.equals(getResources().getString(R.string.paid))) {
                                                if ((payment + (Double.parseDouble(paymentDetails.get(0).timezone) - Double.parseDouble(paymentDetails.get(0).code))) == Double.parseDouble(paymentDetails.get(0).timezone)) {
                                                    databaseHelper.updateInvoicePayment(paymentDetails.get(0).accountId, (Double.parseDouble(paymentDetails.get(0).timezone)), 0.0, getResources().getString(R.string.menu_sent));
                                                } else
                                                    databaseHelper.updateInvoicePayment(paymentDetails.get(0).accountId, (payment + (Double.parseDouble(paymentDetails.get(0).timezone) - Double.parseDouble(paymentDetails.get(0).code))), (Double.parseDouble(paymentDetails.get(0).code)) - payment, getResources().getString(R.string.partial));
                                            }
                                            // For a Partial invoice the test is the same. When P
                                            // equals D it stores P + T − D (which then equals T),
                                            // 0 and sent. Otherwise it stores the same partial
                                            // values as the Paid branch.
                                            if (paymentDetails.get(0).reference.equals(getResources().getString(R.string.partial))) {
                                                if ((payment + (Double.parseDouble(paymentDetails.get(0).timezone) - Double.parseDouble(paymentDetails.get(0).code))) == Double.parseDouble(paymentDetails.get(0).timezone)) {
                                                    databaseHelper.updateInvoicePayment(paymentDetails.get(0).accountId, (payment + (Double.parseDouble(paymentDetails.get(0).timezone) - Double.parseDouble(paymentDetails.get(0).code))), 0.0, getResources().getString(R.string.menu_sent));
                                                } else
                                                    databaseHelper.updateInvoicePayment(paymentDetails.get(0).accountId, (Double.parseDouble(paymentDetails.get(0).timezone) - Double.parseDouble(paymentDetails.get(0).code)) + payment, (Double.parseDouble(paymentDetails.get(0).code) - payment), getResources().getString(R.string.partial));
                                            }

                                        }

                                    }
                                }
                            }
                        }

                        databaseHelper.close();

                        // The database is closed before listeners are notified and the list
                        // reloads.
                        AppUtils.notifyDataChanged(getActivity());
                        // The side menu or tablet menu icon is refreshed, because the delete can
                        // change what it shows.
                        if (requireActivity() instanceof MainActivity) {
                            MainActivity main = (MainActivity) requireActivity();
                            main.refreshSideMenu(true);
                        } else if (requireActivity() instanceof TabletActivity) {
                            int menuIcon = preferences12.getString("themeSelectedColor", "").equals(AppUtils.WHITE_THEME) ?
                                    R.drawable.ic_menu_black :
                                    R.drawable.ic_hamburger;
                            TabletActivity tabletActivity = (TabletActivity) requireActivity();
                            tabletActivity.setMenuIcon(menuIcon);
                        }
                        selectedPaymentPk = "";
                        loadTask = new PaymentLoadTask();
                        loadTask.execute();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, null, false);
    }

    /**
     * Row-action version of confirmDeleteSelected for one row's comma-joined keys. It applies the
     * same invoice-origin filter and balance arithmetic, but writes no activity log and does not
     * refresh the side menu. Both Yes and No reload the list.
     */
    private void confirmDeletePayments(String detailPks) {
        utils.showAlert(getActivity(), preferences12.getString("AlertKey", "Alert"),
                preferences12.getString("DeletePaymentEntryMsg", "Are you sure you want to delete payment entry?"),
                preferences12.getString("YesKey", "Yes"), preferences12.getString("NoKey", "No"),
                false, true, "no", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String[] detailPkArr = detailPks.split(",");
                        // String.split never returns null or an empty array for a non-empty input,
                        // so this condition is always true.
                        if (detailPkArr != null && detailPkArr.length > 0) {
                            DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
                            databaseHelper.open();
                            PaymentDetailLoader paymentDetailLoader = new PaymentDetailLoader();
                            InvoiceDetailStore invoiceDetailLoader = new InvoiceDetailStore();
                            CreditDetailLoader creditDetailLoader = new CreditDetailLoader();

                            for (int k = 0; k < detailPkArr.length; k++) {
                                ArrayList<ItemDetails> itemDetails = paymentDetailLoader.getCreditNotes(getActivity(), "no", detailPkArr[k], "", "", "");
                                if (itemDetails != null && itemDetails.size() > 0) {
                                    if (comingFrom != 1 || comingFrom == 17 || itemDetails.get(0).image.equals(invoicePk)) {
                                        ArrayList<PaymentDetails> paymentDetails = invoiceDetailLoader.loadInvoiceDetails(getActivity(), itemDetails.get(0).image, "no", "", "no", "", "", 1);

                                        double payment = Double.parseDouble(itemDetails.get(0).tag);

                                        // The invoice was loaded just above, before this delete,
                                        // as in the bulk path.
                                        databaseHelper.deletePayment(itemDetails.get(0).id);

                                        ArrayList<PaymentDetail> paymentCreditApplied = new ArrayList<>();
                                        if (comingFrom == 1 || comingFrom == 17)
                                            paymentCreditApplied = new PaymentDetailLoader().getSummaryDetails(AppUtils.currentActivity, paymentDetails.get(0).fax, itemDetails.get(0).getDescription(), "Date", "DESC");
                                        if (itemDetails.get(0).price.equals("Credit Notes")) {
                                            if (paymentCreditApplied.size() == 0) {
                                                AppConstants.isBackgroundQuery = true;
                                                ArrayList<ClientInfo> clientInfos = creditDetailLoader.loadCreditDetails(getActivity(), itemDetails.get(0).subtitle, "ONE", "", "no", "", "");
                                                AppConstants.isBackgroundQuery = false;

                                                Double a1 = (Double.parseDouble(clientInfos.get(0).getExtraTwo()) - Double.parseDouble(clientInfos.get(0).getCode()));
                                                Double a2 = Double.parseDouble(clientInfos.get(0).getCode()) - Double.parseDouble(itemDetails.get(0).tag);
                                                Double a3 = a1 + Double.parseDouble(itemDetails.get(0).tag);
                                                String status;
                                                if (a3 == 0)
                                                    status = getResources().getString(R.string.menu_applied);
                                                else if (a2 > 0)
                                                    status = getResources().getString(R.string.menu_partial);
                                                else
                                                    status = getResources().getString(R.string.menu_unused);

                                                databaseHelper.updateCreditNote(clientInfos.get(0).getPrimaryKey(), a3, a2, status);
                                            }
                                        }

                                        if (paymentDetails.size() > 0) {
                                            if (comingFrom == 1 || comingFrom == 17) {
                                                if (paymentCreditApplied.size() > 0) {
                                                    databaseHelper.updateAppliedCredit(paymentCreditApplied.get(0).pk, AppUtils.parseAmount(paymentCreditApplied.get(0).amount) + Double.parseDouble(itemDetails.get(0).tag), 0);
                                                }
                                            }
                                            if (paymentDetails.get(0).reference.equals(getResources().getString(R.string.paid))) {
                                                if ((payment + (Double.parseDouble(paymentDetails.get(0).timezone) - Double.parseDouble(paymentDetails.get(0).code))) == Double.parseDouble(paymentDetails.get(0).timezone)) {
                                                    databaseHelper.updateInvoicePayment(paymentDetails.get(0).accountId, (Double.parseDouble(paymentDetails.get(0).timezone)), 0.0, getResources().getString(R.string.menu_sent));
                                                } else
                                                    databaseHelper.updateInvoicePayment(paymentDetails.get(0).accountId, (payment + (Double.parseDouble(paymentDetails.get(0).timezone) - Double.parseDouble(paymentDetails.get(0).code))), (Double.parseDouble(paymentDetails.get(0).code)) - payment, getResources().getString(R.string.partial));
                                            }
                                            if (paymentDetails.get(0).reference.equals(getResources().getString(R.string.partial))) {
                                                if ((payment + (Double.parseDouble(paymentDetails.get(0).timezone) - Double.parseDouble(paymentDetails.get(0).code))) == Double.parseDouble(paymentDetails.get(0).timezone)) {
                                                    databaseHelper.updateInvoicePayment(paymentDetails.get(0).accountId, (payment + (Double.parseDouble(paymentDetails.get(0).timezone) - Double.parseDouble(paymentDetails.get(0).code))), 0.0, getResources().getString(R.string.menu_sent));
                                                } else
                                                    databaseHelper.updateInvoicePayment(paymentDetails.get(0).accountId, (Double.parseDouble(paymentDetails.get(0).timezone) - Double.parseDouble(paymentDetails.get(0).code)) + payment, (Double.parseDouble(paymentDetails.get(0).code) - payment), getResources().getString(R.string.partial));
                                            }
                                        }
                                    }
                                }
                            }

                            // Closed before notifying, then the selection is cleared so the next
                            // load picks the first row.
                            databaseHelper.close();
                            AppUtils.notifyDataChanged(getActivity());
                            selectedPaymentPk = "";
                            loadTask = new PaymentLoadTask();
                            loadTask.execute();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    // Cancel reloads too, which rebuilds the adapter and its row state.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        loadTask = new PaymentLoadTask();
                        loadTask.execute();
                    }
                }, null, false);
    }

    private ArrayList<KeyValueData> buildFilterOptions() {
        // Empty labels are replaced with the localized All and Date texts, and the fields keep the
        // replacement.
        if (dateRangeLabel.equals("")) dateRangeLabel = preferences12.getString("AllKey", "All");
        if (sortLabel.equals("")) sortLabel = preferences12.getString("DateKey", "Date");

        // Order is fixed: date range at 0 and sort at 1, as the chip listener's positions expect.
        // Each chip holds its default text, current text and title.
        return new ArrayList<>(
                Arrays.asList(
                        new KeyValueData(preferences12.getString("AllKey", "All"), dateRangeLabel, preferences12.getString("DateRangeKey", "Date Range")),
                        new KeyValueData(
                                preferences12.getString("DateKey", "Date"), sortLabel, preferences12.getString("SortBykey", "Sort By"))
                )
        );
    }

    private String getSavedSearchValue() {
        if (category == 19) {
            return preferences12.getString(AppUtils.prefKey(requireActivity(), "PaymentReceived_SearchValue"), "");
        } else {
            return preferences12.getString(AppUtils.prefKey(requireActivity(), "PaymentMade_SearchValue"), "");
        }
    }

    private String toStoredDateFilter(String label) {
        // Maps a filter stored as a resource string (menu_today and so on) to its localized label
        // from preferences, ignoring case. An unmatched value, including an empty one, gets the
        // All label. toLocalizedDateFilter does the reverse.
        if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_today))) {
            return preferences12.getString("TodayKey", "Today");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_thisweek))) {
            return preferences12.getString("FilterThisWeek", "This Week");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_lastweek))) {
            return preferences12.getString("FilterLastWeekKey", "Last Week");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_thismonth))) {
            return preferences12.getString("FilterThisMonth", "This Month");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_lastmonth))) {
            return preferences12.getString("FilterLastMonthKey", "Last Month");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_thisquarter))) {
            return preferences12.getString("FilterThisQuarter", "This Quarter");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_lastquarter))) {
            return preferences12.getString("FilterLastQuarter", "Last Quarter");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_pastsizmonths))) {
            return preferences12.getString("FilterPastMonths", "Past 6 Months");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_thisyear))) {
            return preferences12.getString("FilterYear", "This Year");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_lastyear))) {
            return preferences12.getString("FilterLastYearKey", "Last Year");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_thisfinancialyear))) {
            return preferences12.getString("FilterFinancialYear", "This Financial Year");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_lastfinancialyear))) {
            return preferences12.getString("FilterLastFinancialYearKey", "Last Financial Year");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_all))) {
            return preferences12.getString("AllKey", "All");
        } else if (label.equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_daterange))) {
            return preferences12.getString("FilterDateRange", "Custom");
        }
        // Fallback for any filter not listed above.
        return preferences12.getString("AllKey", "All");
    }

    /**
     * Turns the localized label returned by the date dialog back into the resource string that is
     * stored and passed to the query. An unmatched label returns the localized All text instead of
     * a resource string.
     */
    private String toLocalizedDateFilter(String label) {
        if (label.equalsIgnoreCase(preferences12.getString("TodayKey", "Today"))) {
            return getActivity().getResources().getString(R.string.menu_today);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterThisWeek", "This Week"))) {
            return getActivity().getResources().getString(R.string.menu_thisweek);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterLastWeekKey", "Last Week"))) {
            return getActivity().getResources().getString(R.string.menu_lastweek);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterThisMonth", "This Month"))) {
            return getActivity().getResources().getString(R.string.menu_thismonth);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterLastMonthKey", "Last Month"))) {
            return getActivity().getResources().getString(R.string.menu_lastmonth);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterThisQuarter", "This Quarter"))) {
            return getActivity().getResources().getString(R.string.menu_thisquarter);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterLastQuarter", "Last Quarter"))) {
            return getActivity().getResources().getString(R.string.menu_lastquarter);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterPastMonths", "Past 6 Months"))) {
            return getActivity().getResources().getString(R.string.menu_pastsizmonths);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterYear", "This Year"))) {
            return getActivity().getResources().getString(R.string.menu_thisyear);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterLastYearKey", "Last Year"))) {
            return getActivity().getResources().getString(R.string.menu_lastyear);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterFinancialYear", "This Financial Year"))) {
            return getActivity().getResources().getString(R.string.menu_thisfinancialyear);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterLastFinancialYearKey", "Last Financial Year"))) {
            return getActivity().getResources().getString(R.string.menu_lastfinancialyear);
        } else if (label.equalsIgnoreCase(preferences12.getString("AllKey", "All"))) {
            return getActivity().getResources().getString(R.string.menu_all);
        } else if (label.equalsIgnoreCase(preferences12.getString("FilterDateRange", "Custom"))) {
            return getActivity().getResources().getString(R.string.menu_daterange);
        }

        // The fallback here is the localized All label, not a resource string.
        return preferences12.getString("AllKey", "All");
    }

    /**
     * The menu actions left empty have no effect on this screen; only export (onPaymentPreview) and
     * email (onPaymentEmail) are handled.
     */
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d0() {
    }

    public void e() {
    }

    public void f() {
    }

    public void f0() {
    }

    public void m() {
    }

    public void E0() {
    }

    public void B0() {
    }

    public void D0() {
    }

    public void I0() {
    }

    /**
     * Export path. With a selection it records action 2 and launches PermissionChecker for storage
     * read and write under request 700. The result reaches dispatchActivityResult through
     * onExportPermissionResult.
     */
    @Override
    public void onPaymentPreview() {
        // Reads the field once, so the empty check and the later generator call see the same list.
        ArrayList<String> paymentSelectedPks = selectedPks;
        if (paymentSelectedPks == null || paymentSelectedPks.size() == 0) {
            utils.showAlert(getActivity(), preferences12.getString("AlertKey", "Alert"), preferences12.getString("NoPaymentSelectedMsg", "No any Payment selected."),
                    preferences12.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }, null, null, false);
        } else {
            pendingAction = 2;
            Intent intent = new Intent(getActivity(), PermissionChecker.class);
            intent.putExtra("requestPermission", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            activityResultHelper.launch(700, intent, this::onExportPermissionResult);
        }
    }

    public void G0() {
    }

    public void J0() {
    }

    public void K0() {
    }

    public void L0() {
    }

    public void M0() {
    }

    public void N0() {
    }

    public void O0() {
    }

    public void P0() {
    }

    public void R0() {
    }

    public void V0() {
    }

    public void a1() {
    }

    public void X0() {
    }

    public void W0() {
    }

    public void h0() {
    }

    public void g0() {
    }

    public void i0() {
    }

    public void e0() {
    }

    public void U() {
    }

    public void l() {
    }

    public void l0() {
    }

    public void m0() {
    }

    public void n0() {
    }

    public void o() {
    }

    public void h() {
    }

    public void i() {
    }

    public void j() {
    }

    public void k0() {
    }

    public void p0() {
    }

    public void q0() {
    }

    public void A0() {
    }

    public void C0() {
    }

    public void s0() {
    }

    public void z0() {
    }

    public void F0() {
    }

    public void I() {
    }

    public void J() {
    }

    public void L() {
    }

    public void M() {
    }

    public void N() {
    }

    public void O() {
    }

    public void P() {
    }

    /**
     * Email path. With a selection it records action 1 and launches the same storage permission
     * check under request 700. If the selection spans several clients, dispatchActivityResult asks
     * for confirmation first.
     */
    @Override
    public void onPaymentEmail() {
        ArrayList<String> paymentSelectedPks = selectedPks;
        if (paymentSelectedPks == null || paymentSelectedPks.size() == 0) {
            utils.showAlert(getActivity(), preferences12.getString("AlertKey", "Alert"), preferences12.getString("NoPaymentSelectedMsg", "No any Payment selected."),
                    preferences12.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    }, null, null, false);
        } else {
            // pendingAction must be set before the launch, because the result handler reads it.
            pendingAction = 1;
            Intent intent = new Intent(getActivity(), PermissionChecker.class);
            intent.putExtra("requestPermission", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            activityResultHelper.launch(700, intent, this::onEmailPermissionResult);
        }
    }

    public void S() {
    }

    public void R() {
    }

    public void s() {
    }

    public void u() {
    }

    public void v() {
    }

    public void w() {
    }

    public void x() {
    }

    public void y0() {
    }

    public void z() {
    }

    public void p() {
    }

    public void p1() {
    }

    public void q() {
    }

    public void r() {
    }

    public void T0(int stringResId) {
    }

    public void A() {

    }

    public void C() {

    }

    public void D() {

    }

    public void E() {

    }

    public void F() {

    }

    public void G() {

    }

    public void H0() {

    }

    public void T() {

    }
    public void U0() {

    }
    public void V() {

    }
    public void Y0() {

    }
    public void Z0() {

    }

    public void b0() {

    }

    public void c0() {

    }

    public void d1() {

    }

    public void f1() {

    }

    public void h1() {

    }

    public void i1() {

    }

    public void j1() {

    }

    public void k1() {

    }

    public void l1() {

    }

    public void j0() {

    }

    public void m1() {

    }

    public void n1() {

    }

    public void o1() {

    }

    public void x0() {

    }

    public void v0() {

    }

    public void w0() {

    }

    public void u0() {

    }

    public void S0() {

    }

    public void W() {

    }

    public void X() {

    }

    public void Y() {

    }

    public void Z() {

    }

    public void b1() {

    }

    public void g1() {

    }

    /**
     * Each reload uses a new instance. onPreExecute shows the spinner and hides the list.
     * doInBackground picks a query by origin and fills payments. onPostExecute, only while
     * attached, sets the add controls, builds the adapter and its listener, sets the footer and
     * chips, and opens the tablet detail pane.
     */
    private class PaymentLoadTask extends BaseAsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }

        @Override
        public Void doInBackground(Void... voids) {
            PaymentDetailLoader paymentDetailLoader = new PaymentDetailLoader();
            // Reset before the query, so if no branch runs (no activity for the filtered queries)
            // the list ends up empty.
            payments = new ArrayList<>();
            AppConstants.isBackgroundQuery = true;

            // Origin 15 with a contact: grouped payments of that contact, newest first. comingType
            // 19 switches category to 19 here, and the field keeps that value for later loads, the
            // saved-search key and the contact type.
            if (comingFrom == 15 && !customerPk.equals("")) {
                if (comingType == 19) category = 19;
                payments = paymentDetailLoader.getGroupedDetails(getActivity(),
                        "Date",
                        AppConstants.ORDER_DESC,
                        "ALL", customerPk, "",
                        "", "", "", category);
            } else {
                // Origins 1 and 17 with an invoice key: grouped payments of that invoice, newest
                // first, in this screen's category.
                if ((comingFrom == 1 || comingFrom == 17) && !invoicePk.equals("")) {
                    payments = paymentDetailLoader.getGroupedDetails(getActivity(),
                            "Date",
                            AppConstants.ORDER_DESC,
                            "ALL", customerPk, "",
                            invoicePk, "", "", category);
                } else {
                    // Origin 89: summary rows for the contact, newest first, not the grouped
                    // query.
                    if (comingFrom == 89) {
                        payments = new PaymentDetailLoader().getSummaryDetails(getActivity(), customerPk, "", "Date", "DESC");
                    } else {
                        if (getActivity() != null) {
                            // Both filtered branches read the stored sort, date filter, customer,
                            // type and from/to dates. Origin 19 passes comingFrom as the category
                            // argument, and every other origin passes category. The date filter
                            // falls back to ALL only when the key is absent.
                            if (comingFrom == 19) {
                                payments = paymentDetailLoader.getGroupedDetails(
                                        getActivity(),
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_SortBy"), getActivity().getResources().getString(R.string.date)),
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_SortOrder"), AppConstants.ORDER_DESC),
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_DateFilter"), "ALL"),
                                        preferences12.getString(AppUtils.prefKey(AppUtils.currentActivity, "Payment_Customer"), ""),
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_PaymentType"), ""),
                                        "",
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_ToDate"), ""),
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_FromDate"), ""), comingFrom);
                            } else {
                                payments = paymentDetailLoader.getGroupedDetails(
                                        getActivity(),
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_SortBy"), getActivity().getResources().getString(R.string.date)),
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_SortOrder"), AppConstants.ORDER_DESC),
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_DateFilter"), "ALL"),
                                        preferences12.getString(AppUtils.prefKey(AppUtils.currentActivity, "Payment_Customer"), ""),
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_PaymentType"), ""),
                                        "",
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_ToDate"), ""),
                                        preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_FromDate"), ""), category);
                            }
                        }
                    }
                }
            }
            AppConstants.isBackgroundQuery = false;
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // All UI work is skipped if the fragment was detached while the query ran.
            if (isAdded()) {
                swipeRefreshLayout.setRefreshing(false);

                // For comingFrom 19 the package check is skipped, so only the unsettled and lock
                // rules apply.
                if (getActivity() != null && comingFrom != 19)
                    if (getActivity().getPackageName().equals("com.evdedor.posandroid")) {
                        addPaymentButton.setVisibility(View.GONE);
                        addNewLayout.setAlpha(0.5f);
                        addNewLayout.setEnabled(false);
                    } else if (comingFrom == 1 && status.equalsIgnoreCase("Paid") || locked) {
                        addPaymentButton.setVisibility(View.GONE);
                        addNewLayout.setAlpha(0.5f);
                        addNewLayout.setEnabled(false);
                    } else {
                        // Origin 89 keeps adding disabled even when nothing else blocks it.
                        addPaymentButton.setVisibility(comingFrom == 89 ? View.GONE : View.VISIBLE);
                        addNewLayout.setAlpha(comingFrom == 89 ? 0.5f : 1f);
                        addNewLayout.setEnabled(comingFrom != 89);
                    }
                else {
                    // Entry point 19 follows only the unsettled and lock rules for the add button.
                    addPaymentButton.setVisibility(comingFrom == 89 || locked ? View.GONE : View.VISIBLE);
                    addNewLayout.setAlpha(comingFrom == 89 || locked ? 0.5f : 1f);
                    addNewLayout.setEnabled(comingFrom != 89 && !locked);
                }

                // Empty state is decided from the full row count before the search filter runs.
                // onHeaderUpdated re-evaluates it with the visible count.
                updateEmptyState(payments.size());

                // On a tablet the first row becomes the detail selection when none is set.
                if (requireActivity() instanceof TabletActivity) {
                    if (payments.size() > 0 && selectedPaymentPk.equalsIgnoreCase("")) {
                        selectedPaymentPk = payments.get(0).pk;
                    }
                }

                paymentAdapter = new PaymentListAdapter(requireActivity(), payments, selectedPaymentPk, comingFrom, new PaymentListAdapter.PaymentListener() {
                    private void handleEmailResult(int resultCode, Intent result) {
                        dispatchActivityResult(700, resultCode, result);
                    }

                    private void handlePaymentResult(int resultCode, Intent data) {
                        dispatchActivityResult(224, resultCode, data);
                    }

                    @Override
                    public void onItemClicked(ArrayList<PaymentDetail> payments, int position) {
                        // Origin 89 with a loaded contact: a tap opens settlement. Each key of the
                        // row is resolved to its invoice, and distinct invoices are collected. All
                        // of them must share one currency with the row and with the invoice this
                        // screen was opened for. Example: row currency empty, then invoices in USD
                        // and USD give USD; a third invoice in EUR clears the code and stops, so
                        // the same-currency alert shows instead of the editor.
                        if (comingFrom == 89 && contactList != null && contactList.size() > 0) {
                            ArrayList<PaymentInvoiceData> paymentInvoices = new ArrayList<>();
                            PaymentDetailLoader paymentDetailLoader = new PaymentDetailLoader();
                            // splitPks turns the row's comma-joined key into the individual detail
                            // keys.
                            ArrayList<String> creditPkArr = utils.splitPks(payments.get(position).pk);
                            ArrayList<String> invoicePks = new ArrayList<>();
                            String currencyCode = payments.get(position).currency;
                            for (int i = 0; i < creditPkArr.size(); i++) {
                                ArrayList<ItemDetails> itemDetails = paymentDetailLoader.getCreditNotes(AppUtils.currentActivity, "ONE",
                                        creditPkArr.get(i), "", "", "");
                                // Details without an invoice key are skipped.
                                if (itemDetails.size() > 0 && !itemDetails.get(0).image.equals("")) {
                                    InvoiceDetailStore invoiceDetailLoader = new InvoiceDetailStore();
                                    AppConstants.isBackgroundQuery = true;
                                    ArrayList<PaymentDetails> paymentDetails = invoiceDetailLoader.loadInvoiceDetails(
                                            getActivity(),
                                            itemDetails.get(0).image, "ONE", "",
                                            "no", "", "", 1);
                                    AppConstants.isBackgroundQuery = false;
                                    if (paymentDetails.size() > 0) {
                                        // An invoice already collected is not added again.
                                        if (!invoicePks.contains(paymentDetails.get(0).accountId)) {
                                            paymentInvoices.add(new PaymentInvoiceData(paymentDetails.get(0).accountId, paymentDetails.get(0).fax, paymentDetails.get(0).currency));
                                            invoicePks.add(paymentDetails.get(0).accountId);
                                            if (currencyCode.equals("")) {
                                                currencyCode = paymentDetails.get(0).currency;
                                            } else if (currencyCode.equals(paymentDetails.get(0).currency)) {
                                                //same currency
                                            } else {
                                                currencyCode = "";
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (!currencyCode.equals("")) {
                                if (invoices != null && invoices.size() > 0) {
                                    PaymentInvoiceData paymentInvoiceData = new PaymentInvoiceData(invoices.get(0).accountId, invoices.get(0).fax, invoices.get(0).currency);
                                    // The invoice this screen was opened for must match the
                                    // collected currency too. It is added unless it was already
                                    // collected.
                                    if (currencyCode.equals(invoices.get(0).currency)) {
                                        //same currency
                                    } else {
                                        //different currency
                                        currencyCode = "";
                                    }
                                    if (!invoicePks.contains(invoices.get(0).accountId)) {
                                        invoicePks.add(invoices.get(0).accountId);
                                        paymentInvoices.add(paymentInvoiceData);
                                    }
                                }
                            }
                            if (currencyCode.equals("")) {
                                utils.showAlert(requireActivity(), preferences12.getString("AlertKey", "Alert"),
                                        preferences12.getString("SelectInvoiceWithSameCurrency", "Please select all invoices with same currency."),
                                        preferences12.getString("OkeyKey", "OK"),
                                        "no", false, false, "no", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }, null, null, false);
                                // Returns without opening the editor when the currencies differ.
                                return;
                            }
                            Intent intent = new Intent(getContext(), NewEditPaymentActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("paymentPk", payments.get(position).pk);
                            intent.putExtra("peoplePk", customerPk);
                            // The editor is told it was opened from origin 89 and gets the
                            // collected invoices. Its result comes back under 224.
                            intent.putExtra("comingFrom", String.valueOf(89));
                            intent.putExtra("paymentInvoiceData", paymentInvoices);
                            activityResultHelper.launch(224, intent, this::handlePaymentResult);
                            return;
                        }
                        // On a landscape TabletActivity with rows, the tapped row opens in the
                        // detail pane. The pane's result returns under 223, which clears the
                        // selection and reloads.
                        if (requireActivity() instanceof TabletActivity && PaymentFragment.this.payments.size() > 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            selectedPaymentPk = payments.get(position).pk;
                            paymentAdapter.setSelectedPk(selectedPaymentPk);
                            Fragment paymentDetailFragment = new PaymentDetailFragment();
                            paymentDetailFragment.setTargetFragment(PaymentFragment.this, 223);
                            Bundle args = new Bundle();
                            args.putString("paymentPK", payments.get(position).pk);
                            // Invoice origins also pass the row key as mainPK.
                            if (comingFrom == 1 || comingFrom == 17) {
                                args.putString("comingFrom", String.valueOf(comingFrom));
                                args.putString("mainPK", payments.get(position).pk);
                            }
                            if (comingFrom == 19) {
                                args.putString("comingFrom", String.valueOf(comingFrom));
                            }

                            paymentDetailFragment.setArguments(args);
                            TabletActivity tabletActivity = (TabletActivity) requireActivity();
                            tabletActivity.replaceTwoPaneFragment(paymentDetailFragment);
                        } else {
                            Intent intent = new Intent(getActivity(), PaymentActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("paymentPK", payments.get(position).pk);
                            if (comingFrom == 1 || comingFrom == 17) {
                                intent.putExtra("comingFrom", String.valueOf(comingFrom));
                                intent.putExtra("mainPK", payments.get(position).pk);
                            }
                            if (comingFrom == 19 || comingType == 19)
                                intent.putExtra("comingFrom", String.valueOf(comingFrom));
                            // Started after 100 ms, and only if the fragment is still attached by
                            // then.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        startActivity(intent);
                                    }
                                }
                            }, 100);
                        }
                    }

                    @Override
                    public void onActionClicked(String paymentPk, int action) {
                        // Action 3 deletes; other actions need storage permission first
                        if (action == 3) {
                            confirmDeletePayments(paymentPk);
                        } else {
                            // Any other action replaces the selection with just this row, so
                            // request 700 acts on that row alone.
                            selectedPks = new ArrayList<>();
                            pendingAction = action;
                            selectedPks.add(paymentPk);
                            Intent intent = new Intent(getActivity(), PermissionChecker.class);
                            intent.putExtra("requestPermission", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
                            activityResultHelper.launch(700, intent, this::handleEmailResult);
                        }
                    }

                    @Override
                    public void onSelectAll(boolean isSelectAll, ArrayList<PaymentDetail> payments, ArrayList<PaymentDetail> originalPayments) {
                        selectedPks = new ArrayList<>();
                        // Checks every visible row and its twin in the unfiltered list, matched by
                        // key ignoring case, and rebuilds selectedPks from the visible rows.
                        // Deselecting clears both lists' flags and leaves selectedPks empty.
                        if (isSelectAll) {
                            for (int i = 0; i < payments.size(); i++) {
                                payments.get(i).checked = true;
                                for (int j = 0; j < originalPayments.size(); j++) {
                                    if (payments.get(i).pk.equalsIgnoreCase(originalPayments.get(j).pk)) {
                                        originalPayments.get(j).checked = true;
                                    }
                                }
                                if (payments.get(i).checked)
                                    selectedPks.add(payments.get(i).pk);
                            }
                        } else {
                            for (int i = 0; i < payments.size(); i++) {
                                payments.get(i).checked = false;
                                for (int j = 0; j < originalPayments.size(); j++) {
                                    if (payments.get(i).pk.equalsIgnoreCase(originalPayments.get(j).pk)) {
                                        originalPayments.get(j).checked = false;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onHeaderUpdated(int totalAmountVisibility, String invoiceText, String costText, int payment_size) {
                        // Called by the adapter when its visible rows change. It shows or hides
                        // the totals, re-evaluates the empty state with the visible count and
                        // fills in the totals texts.
                        footerLayout.setVisibility(totalAmountVisibility);
                        totalAmountLayout.setVisibility(totalAmountVisibility);
                        updateEmptyState(payment_size);
                        totalAmountText.setText(costText);
                        totalInvoicesText.setText(invoiceText);

                        // The plain no-records text is used only when the add link is hidden.
                        if (addNewLayout.getVisibility() == View.GONE) {
                            if (payment_size > 0) {
                                setEmptyTextVisible(false);
                            } else {
                                setEmptyTextVisible(true);
                            }
                        }

                        // On a tablet, hidden totals with rows present put the splash in the
                        // detail pane. Visible totals with rows open the selected row, or the
                        // first one, there.
                        if (totalAmountVisibility == View.GONE && (requireActivity() instanceof TabletActivity)) {
                            if (!payments.isEmpty()) {
                                TabletActivity tabletActivity = (TabletActivity) requireActivity();
                                tabletActivity.binding.containerTwo.setVisibility(View.VISIBLE);
                                tabletActivity.replaceTwoPaneFragment(new SplashFragment());
                            }

                        } else if (requireActivity() instanceof TabletActivity && payments.size() > 0) {
                            if (selectedPaymentPk.equalsIgnoreCase("")) {
                                selectedPaymentPk = payments.get(0).pk;
                            }
                            Fragment contactDetailFragment = new PaymentDetailFragment();
                            contactDetailFragment.setTargetFragment(PaymentFragment.this, 223);
                            TabletActivity tabletActivity = (TabletActivity) requireActivity();
                            Bundle args = new Bundle();

                            args.putString("comingFrom", String.valueOf(comingFrom));
                            args.putString("paymentPK", selectedPaymentPk);
                            contactDetailFragment.setArguments(args);
                            tabletActivity.replaceTwoPaneFragment(contactDetailFragment);
                        }
                    }

                    @Override
                    public void onSelectionChanged(ArrayList<PaymentDetail> payments) {
                        selectedPks = new ArrayList<>();
                        // The select-all box mirrors the rows: it is checked only when every row
                        // in the list is checked. Example: 3 of 3 checked gives checked, 2 of 3
                        // gives unchecked. The listener is detached while the box is set, so
                        // selectAll does not run.
                        footerCheckBox.setOnCheckedChangeListener(null);
                        boolean isDeselectFound = false;
                        for (int i = 0; i < payments.size(); i++) {
                            if (!payments.get(i).checked) {
                                footerCheckBox.setChecked(false);
                                isDeselectFound = true;
                                break;
                            }
                        }
                        if (!isDeselectFound) {
                            footerCheckBox.setChecked(true);
                        }
                        footerCheckBox.setOnCheckedChangeListener(PaymentFragment.this);

                        // In edit mode the header totals are refreshed for the new selection.
                        if (isViewMode) {
                            paymentAdapter.updateHeader();
                        }

                        // selectedPks is rebuilt from the checked rows of the list passed in.
                        for (int i = 0; i < payments.size(); i++) {
                            if (payments.get(i).checked) {
                                selectedPks.add(payments.get(i).pk);
                            }
                        }
                    }
                });

                layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(paymentAdapter);

                progressBar.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);

                // Totals and the list are hidden for an empty load and shown otherwise.
                if (payments.size() == 0) {
                    totalAmountLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    totalAmountLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                }

                // Customer and type filters count as active filters. Date and sort do not, because
                // their chips show them.
                hasFilters = !preferences12.getString(AppUtils.prefKey(AppUtils.currentActivity, "Payment_Customer"), "").equals("") ||
                        !preferences12.getString(AppUtils.prefKey(getActivity(), "Payment_PaymentType"), "").equals("");
                // Chip texts are refreshed from the fields that the dialogs changed.
                filterAdapter.setFilterList(buildFilterOptions());
                updateFilterStyle(hasFilters);

                AppUtils appUtils = new AppUtils(getActivity());
                appUtils.adjustFooterLayout(totalAmountLayout, paymentFrame,getActivity(),true, payments.size() > 0);
                // Reapplies the current search to the new adapter, so a reload keeps the list
                // filtered.
                paymentAdapter.getFilter().filter(searchQuery);

                // The tablet detail pane opens the selected row, or the first one, after each
                // load.
                if (requireActivity() instanceof TabletActivity && payments.size() > 0) {
                    if (selectedPaymentPk.equalsIgnoreCase("")) {
                        selectedPaymentPk = payments.get(0).pk;
                    }
                    Fragment contactDetailFragment = new PaymentDetailFragment();
                    contactDetailFragment.setTargetFragment(PaymentFragment.this, 223);
                    TabletActivity tabletActivity = (TabletActivity) requireActivity();
                    Bundle args = new Bundle();

                    args.putString("paymentPK", selectedPaymentPk);
                    args.putString("comingFrom", String.valueOf(comingFrom));
                    contactDetailFragment.setArguments(args);
                    tabletActivity.replaceTwoPaneFragment(contactDetailFragment);
                }

                // In PaymentListingActivity the plain empty text follows the row count while the
                // add link is hidden.
                if (requireActivity() instanceof PaymentListingActivity) {
                    if (addNewLayout.getVisibility() == View.GONE) {
                        if (payments.size() > 0) {
                            setEmptyTextVisible(false);
                        } else {
                            setEmptyTextVisible(true);
                        }
                    }
                }
                appUtils.hideKeyboard(requireActivity());
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from dialogs targeted at this fragment: 1336 contact and type filter, 1337 date
        // range, 1339 sort, 223 detail pane. Each handled code reloads, and only RESULT_OK is
        // handled.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1336) {
                SharedPreferences.Editor editor = preferences12.edit();
                if (data != null && data.getSerializableExtra("selectedContactList") != null) {
                    ArrayList selectedContacts = (ArrayList) data.getSerializableExtra("selectedContactList");
                    if (selectedContacts.size() > 0 && !data.getBooleanExtra("isAllContactSelected", false)) {
                        ArrayList<String> contactPks = new ArrayList<>();
                        for (int i = 0; i < selectedContacts.size(); i++) {
                            contactPks.add(((PeopleDetail) selectedContacts.get(i)).pk);
                        }
                        // The chosen contact keys are stored as List.toString text, for example
                        // [12, 15]. buildFilterLists reads them back by removing brackets and
                        // spaces. An empty choice, or the all-contacts flag, stores an empty
                        // string, which means no customer filter.
                        editor.putString(AppUtils.prefKey(AppUtils.currentActivity, "Payment_Customer"), contactPks.toString());
                    } else {
                        editor.putString(AppUtils.prefKey(AppUtils.currentActivity, "Payment_Customer"), "");
                    }
                }
                // Payment types are stored the same way, as text such as [Cash, Card].
                // buildFilterLists removes the brackets and trims each entry.
                if (data.getSerializableExtra("selectedList") != null) {
                    ArrayList selectedTypes = (ArrayList) data.getSerializableExtra("selectedList");
                    if (selectedTypes.size() > 0 && !data.getBooleanExtra("isAllPaymentTypeSelected", false)) {
                        ArrayList<String> paymentTypes = new ArrayList<>();
                        for (int i = 0; i < selectedTypes.size(); i++) {
                            paymentTypes.add(((FilterMenuModel) selectedTypes.get(i)).getDefaultName());
                        }
                        editor.putString(AppUtils.prefKey(getActivity(), "Payment_PaymentType"), paymentTypes.toString());
                    } else {
                        editor.putString(AppUtils.prefKey(getActivity(), "Payment_PaymentType"), "");
                    }
                }
                editor.apply();
                // Contacts and unfiltered payments are reloaded for the next time the filter
                // dialog opens.
                loadCustomers();
                loadAllPayments();
                loadTask = new PaymentLoadTask();
                loadTask.execute();
            } else if (requestCode == 1337) {
                if (data != null) {
                    SharedPreferences.Editor editor = preferences12.edit();
                    // The returned label is converted back to its stored resource form before it
                    // is saved.
                    if (data.getStringExtra("dateFilter") != null && !data.getStringExtra("dateFilter").equals("")) {
                        dateRangeLabel = data.getStringExtra("dateFilter");
                        dateFilter = toLocalizedDateFilter(dateRangeLabel);
                        editor.putString(AppUtils.prefKey(getActivity(), "Payment_DateFilter"), dateFilter);
                    }
                    // A range is stored only when both ends are non-zero. Its chip text becomes
                    // "from To to" in display format, except when the label is the Last Quarter
                    // text.
                    if (data.getLongExtra("FROM", 0L) != 0L && data.getLongExtra("TO", 0L) != 0L) {
                        fromDateMillis = data.getLongExtra("FROM", 0L);
                        toDateMillis = data.getLongExtra("TO", 0L);
                        String fromText = AppUtils.formatDisplayDate(fromDateMillis, 2, 1, 0, false, getThirdValue(), getSecondValue());
                        String toText = AppUtils.formatDisplayDate(toDateMillis, 2, 1, 0, false, getThirdValue(), getSecondValue());
                        if (!dateRangeLabel.equals(preferences12.getString("FilterLastQuarter", "Last Quarter"))) {
                            dateRangeLabel = fromText + " " + preferences12.getString("EmailToKey", "To") + " " + toText;
                        }
                        editor.putString(AppUtils.prefKey(getActivity(), "Payment_FromDate"), AppUtils.formatMillis(fromDateMillis, "dd-MM-yyyy"));
                        editor.putString(AppUtils.prefKey(getActivity(), "Payment_ToDate"), AppUtils.formatMillis(toDateMillis, "dd-MM-yyyy"));
                    }
                    editor.apply();
                    loadTask = new PaymentLoadTask();
                    loadTask.execute();
                }
            } else if (requestCode == 1339) {
                if (data != null) {
                    if (data.getStringExtra("preferenceName") != null
                            && !data.getStringExtra("preferenceName").equals("")) {
                        sortLabel = data.getStringExtra("preferenceName");
                    }
                    // Empty extras keep the current values. The adapter's direction marker is
                    // updated to match the stored order.
                    if (data.getStringExtra("defaultName") != null && !data.getStringExtra("defaultName").equals("")) {
                        sortBy = data.getStringExtra("defaultName");
                    }
                    if (data.getStringExtra("sortFilterOrder") != null
                            && !data.getStringExtra("sortFilterOrder").equals("")) {
                        sortOrder = data.getStringExtra("sortFilterOrder");
                    }
                    SharedPreferences.Editor editor = preferences12.edit();
                    editor.putString(AppUtils.prefKey(getActivity(), "Payment_SortBy"), sortBy);
                    editor.putString(AppUtils.prefKey(getActivity(), "Payment_SortOrder"), sortOrder);
                    editor.apply();
                    if (filterAdapter != null) {
                        filterAdapter.updateDescending(sortOrder.equals(AppConstants.ORDER_DESC), 2);
                    }
                    loadTask = new PaymentLoadTask();
                    loadTask.execute();
                }
            } else if (requestCode == 223) {
                // Clearing the selection makes the reload open the first row in the detail pane.
                selectedPaymentPk = "";
                loadTask = new PaymentLoadTask();
                loadTask.execute();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        // Drives every row's check from the footer box. Code that sets the box itself detaches
        // this listener first.
        paymentAdapter.selectAll(isChecked);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.addPaymentFloatingButton) {
            onAddPaymentClicked();
        } else if (viewId == R.id.linearFilter) {

            // buildFilterLists marks the current choices in customers and filterMenuModels before
            // they are bundled. It needs the lists that loadCustomers and loadAllPayments fill in
            // onResume.
            buildFilterLists();

            FilterDialogFragment df = new FilterDialogFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            df.setTargetFragment(this, 1336);
            Bundle bundle = new Bundle();
            bundle.putString("comingFrom", getActivity().getResources().getString(R.string.payment));
            bundle.putInt("contactType", (category == 19) ? 1 : 0);
            // Contact type is 1 for category 19 and 0 otherwise, and origin 19 forces 1. The
            // dialog's result returns under 1336.
            bundle.putParcelableArrayList("selectedContactList", customers);
            bundle.putParcelableArrayList("selectedList", filterMenuModels);
            if(comingFrom==19) bundle.putInt("contactType",1);
            df.setArguments(bundle);
            transaction.add(df, "ContactProjectFilter");
            transaction.commitAllowingStateLoss();
        } else if (viewId == R.id.llAddNew) {
            onAddPaymentClicked();
        }
    }

    /**
     * With a stored customer filter, marks only the listed contacts as selected; with none, marks
     * all of them. Payment types come from the stored filter, all marked selected. Without a
     * stored filter they come from the standard list plus any other type found among all payments,
     * none marked.
     */
    private void buildFilterLists() {
        //Customer List
        if(!preferences12.getString(AppUtils.prefKey(AppUtils.currentActivity, "Payment_Customer"), "").equalsIgnoreCase("")){
            // Example: [12, 15] becomes the keys 12 and 15 after removing brackets and spaces and
            // splitting on commas.
            String[] customerList = preferences12.getString(AppUtils.prefKey(AppUtils.currentActivity, "Payment_Customer"), "").replace("[", "").replace("]", "").replace(" ", "").split(",");
            ArrayList<String> customerListStr = new ArrayList<>(Arrays.asList(customerList));
            for (int i = 0; i < customers.size(); i++) {
                if (customerListStr.contains(customers.get(i).pk)) {
                    customers.get(i).selected = true;
                } else {
                    customers.get(i).selected = false;
                }
            }
        }else{
            for (int i = 0; i < customers.size(); i++) {
                customers.get(i).selected = true;
            }
        }
        //Category List
        filterMenuModels = new ArrayList<>();
        if(!preferences12.getString(AppUtils.prefKey(getActivity(),"Payment_PaymentType"),"").equals("")){
            String[] categoryArray = preferences12.getString(AppUtils.prefKey(getActivity(),"Payment_PaymentType"),"").replace("[", "").replace("]", "").split(",");
            for(String paymentTypes : categoryArray) {
                FilterMenuModel filterMenuModel = new FilterMenuModel(AppUtils.localizePaymentType(paymentTypes.trim()), 0, paymentTypes.trim(),true);
                filterMenuModels.add(filterMenuModel);
            }
        }else{
            // Types found in payments but missing from the standard list are added once each, so
            // the dialog lists them too.
            ArrayList<String> paymentTypeList = utils.getPaymentTypes(false);
            for (int i = 0; i < allPayments.size(); i++) {
                if (!paymentTypeList.contains(allPayments.get(i).paymentType))
                    paymentTypeList.add(allPayments.get(i).paymentType);
            }
            for (int i = 0; i < paymentTypeList.size(); i++) {
                FilterMenuModel filterMenuModel = new FilterMenuModel(AppUtils.localizePaymentType(paymentTypeList.get(i)), 0, paymentTypeList.get(i),false);
                filterMenuModels.add(filterMenuModel);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads only once an adapter exists, so a rotation before the first load starts nothing
        // extra.
        if (getActivity() != null && isAdded() && paymentAdapter != null) {
            loadTask = new PaymentLoadTask();
            loadTask.execute();
        }
        if (!AppUtils.isLargeScreen(AppUtils.currentActivity)) {
            updateNoRecordLayout(noRecordImage, addNewTitleText, noRecordText, createNewText, addNewLayout);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isViewMode = false;

        // The listener is taken only when the current activity implements TimelogCallbacks.
        if (AppUtils.currentActivity instanceof TimelogCallbacks) {
            layoutListener = (TimelogCallbacks) getActivity();
        }

        // Clears the shared pending-refresh flag as this screen starts.
        AppConstants.pendingRefresh = false;

        // Only small screens get an options menu. Large screens use the toolbar set up in
        // initViews.
        if (!AppUtils.isLargeScreen(requireActivity())) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Cleared first so the main menu is not added on top of the host's items.
        menu.clear();

        MenuInflater mi = getActivity().getMenuInflater();
        mi.inflate(R.menu.main, menu);
        menu.findItem(R.id.action_search).setVisible(true);
        // Origins 15 and 89 get no edit item, matching the tablet edit icon rule.
        if (comingFrom == 15 || comingFrom == 89) {
        } else {
            menu.findItem(R.id.action_edit).setVisible(true);
        }

        if (footerCheckBox != null)
            footerCheckBox.setVisibility(View.GONE);

        // Kept for toggleEditMode and the search listeners, which switch its items on and off.
        this.optionsMenu = menu;

        setupSearch(menu);

        if (preferences12.getString("themeSelectedColor", "").equals(AppUtils.WHITE_THEME)) {
            ColorStateList color = AppCompatResources.getColorStateList(getActivity(), R.color.black);

            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_search), color);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_edit), color);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_filter), color);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), color);
        }

        // Puts a saved search back into the menu's SearchView and reloads with it, as initViews
        // does for the tablet toolbar.
        String savedSearchValue = getSavedSearchValue();
        if (searchView != null && !savedSearchValue.isEmpty()) {
            searchView.performClick();
            searchView.setIconified(false);
            searchQuery = savedSearchValue;
            searchView.setQuery(savedSearchValue, false);
            loadTask = new PaymentLoadTask();
            loadTask.execute();
        }

        super.onCreateOptionsMenu(menu, mi);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The helper is created before initViews, and initViews binds views from this inflated
        // rootView.
        rootView = inflater.inflate(R.layout.payment_fragment, container, false);
        activityResultHelper = new ActivityResultHelper((AppCompatActivity) requireActivity());
        initViews();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels only the current task, and only if it has not finished.
        if (loadTask != null && !loadTask.getStatus().equals(Status.FINISHED)) {
            loadTask.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_filter appears only in edit mode and opens the send menu anchored to its view.
        // Edit and done both toggle edit mode.
        switch (item.getItemId()) {
            case R.id.action_filter:
                sendSelectedByEmail(getActivity().findViewById(R.id.action_filter));
                break;


            case R.id.action_edit:
            case R.id.action_done:
                toggleEditMode();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the three receivers that onResume registers, so each resume and pause stays
        // paired.
        getActivity().unregisterReceiver(updateReceiver);
        getActivity().unregisterReceiver(refreshReceiver);
        getActivity().unregisterReceiver(permissionReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears the selection and reloads the contacts, the unfiltered list and the
        // visible list.
        selectedPks = new ArrayList<>();
        loadCustomers();
        loadAllPayments();
        loadTask = new PaymentLoadTask();
        loadTask.execute();

        // From API 33 (TIRAMISU) the receivers are registered as not exported, so only broadcasts
        // sent from inside the app reach them.
        IntentFilter filter = new IntentFilter("UPDATE_DATA");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, filter);
        }

        IntentFilter refreshFilter = new IntentFilter("refresh_data");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(refreshReceiver, refreshFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, refreshFilter);
        }

        IntentFilter permissionFilter = new IntentFilter("PERMISSION_BROADCAST");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(permissionReceiver, permissionFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(permissionReceiver, permissionFilter);
        }

        // The host refreshes its navigation, or on TabletActivity checks the plan lock, each time
        // the screen resumes.
        if (AppUtils.currentActivity instanceof MainActivity) {
            MainActivity main = (MainActivity) AppUtils.currentActivity;
            main.reloadNavigation();
        } else if (AppUtils.currentActivity instanceof TabletActivity) {
            TabletActivity tabletActivity = (TabletActivity) AppUtils.currentActivity;
            tabletActivity.redirectIfPlanLocked(false);
        }
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);
        rootView = itemView;
    }

    public void loadCustomers() {
        customers = new ArrayList<>();
        PeopleDetailStore peopleDetailLoader = new PeopleDetailStore();
        // Category 19 loads contact type 2, and every other category loads type 1.
        String type = (category == 19) ? "2" : "1";
        customers = peopleDetailLoader.loadPeopleDetails(getActivity(), type, "ALL", "no");
    }
    public void loadCompanyInfo() {
        CompanyDetailLoader companyDetailLoader = new CompanyDetailLoader();
        companies = new ArrayList<>();
        try {
            // The user key falls back to 1, as in the activity log.
            companies = companyDetailLoader.loadCompanyDetail(AppUtils.currentActivity, preferences12.getString(AppConstants.USER_PK_KEY, "1"), "");

            // The first company's fiscal-year start and date and number formats are applied
            // globally. Any exception is logged and leaves companies as the empty list created
            // above.
            if (companies.size() > 0) {
                String[] startDate = AppUtils.splitFiscalYearStart(companies.get(0).getFiscalYearStart());
                AppConstants.fiscalYearStartDay = startDate[0];
                AppConstants.fiscalYearStartMonth = startDate[1];

                AppUtils appUtils = new AppUtils(AppUtils.currentActivity);
                appUtils.applyCompanyFormats(AppUtils.currentActivity, companies.get(0).getDateFormat(), companies.get(0).getNumberFormat());
            }
        } catch (Exception e) {
            Log.e("Tab3", "getCompanyFromDB()" + e.toString());
        }
    }
    private void loadAllPayments() {
        // Empty sort, filter, customer, type and date arguments load every payment of the
        // category. buildFilterLists scans them for payment types.
        allPayments = new PaymentDetailLoader().getGroupedDetails(requireActivity(),
                "", "", "", "",
                "", "", "", "", category);
    }

    private void setSortLabel() {
        // Matches sortBy, ignoring case, to a localized label. number gets the Payment # or
        // Payment Made # text depending on the origin, and any unknown value gets Date.
        if (sortBy.equalsIgnoreCase("number")) {
            if (comingFrom == 19 || comingFrom == 17 || comingType == 19) {
                sortLabel = preferences12.getString("PaymentMadeNoTItleKey", "Payment Made #");
            } else {
                sortLabel = preferences12.getString("PaymentNumberKey", "Payment #");
            }
        } else if (sortBy.equalsIgnoreCase(getActivity().getResources().getString(R.string.date))) {
            sortLabel = preferences12.getString("DateKey", "Date");
        } else if (sortBy.equalsIgnoreCase(getActivity().getResources().getString(R.string.ammount))) {
            sortLabel = preferences12.getString("AmountKey", "Amount");
        } else if (sortBy.equalsIgnoreCase(getActivity().getResources().getString(R.string.payments_type))) {
            sortLabel = preferences12.getString("PaymentTypeKey", "Payment Type");
        } else {
            sortLabel = preferences12.getString("DateKey", "Date");
        }

    }

    /** While editing, back leaves edit mode instead of closing the screen. */
    public boolean getInterceptBackPress() { return editMode; }
    public void handleBackPress() { if (editMode) toggleEditMode(); }
}
