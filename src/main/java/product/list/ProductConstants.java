package product.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FilterAdapter;
import app.adapter.ProductAdapter;
import constants.AppConstants;
import android.os.AsyncTask.Status;
import database.ActivityConstants;
import database.DatabaseHelper;
import app.detail.AppUtils;
import app.detail.CategoryLoader;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.ItemParcel;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import app.detail.ProductDetail;
import app.detail.ProductDetailStore;
import app.detail.TaxItem;
import app.detail.TaxLoader;
import app.document.BaseAsyncTask;
import app.document.EndlessScrollListener;
import app.document.TimelogCallbacks;
import app.menus.InvoiceActionListener;
import app.menus.PopupMenus;
import app.sidemenu.CategoryFilterDialog;
import app.sidemenu.SortFilterSheet;
import app.sidemenu.StatusFilterDialog;
import app.template.settings.ScannerFragment;
import com.evdedor.Activity.TabletActivity;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.evdedor.ImportExport.ImportExportActivity;
import com.evdedor.MainActivity;
import com.evdedor.Models.KeyValueData;
import com.evdedor.Models.TaskProductData;
import com.evdedor.Models.TaxModel;
import com.evdedor.Product.ProductDetailActivity;
import com.evdedor.Product.ProductDetailsFragment;
import com.evdedor.Product.ProductListActivity;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.db.model.TableImageInfo;
import com.evdedor.db.model.TableItemLineInfo;
import com.evdedor.timetracker.R;
import dashboard.ActivityResultCallback;
import dashboard.ActivityResultHelper;
import androidx.appcompat.content.res.AppCompatResources;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for every header, footer and floating button that bindViews
 * wires to this fragment, and InvoiceActionListener, whose callbacks appear at the end of the
 * class; onImport is the only one with a body, the rest are empty.
 */
public class ProductConstants extends ScannerFragment implements View.OnClickListener, InvoiceActionListener {
    /**
     * Holds the pks of rows checked in selection mode. The field is static, so every instance of
     * this fragment shares it, and bindViews, exitSelectionMode, the select-all box and the
     * duplicate task replace it with a new empty list rather than clearing it, so code must read
     * the field again instead of keeping a reference.
     */
    public static ArrayList<String> selectedProductIds;
    public TextView totalInvoicesText;
    FloatingActionsMenu actionsMenu;
    Menu optionsMenu;
    ImageView noRecordImage;
    FilterAdapter filterAdapter;
    LinearLayout noRecordLayout;
    TextView noRecordText;
    RecyclerView filterRecyclerView;
    TextView addNewTitleText;
    /**
     * The MI_Pref preferences, set in bindViews; they supply every label text as a key with an
     * English default, the theme colour, the stored category filter, the saved search text and the
     * stored status.
     */
    private SharedPreferences prefs;
    TextView createNewText;
    private ActionBar actionBar;
    LinearLayout addNewLayout;
    private SearchView searchView;
    private TextView loadingText;
    private RelativeLayout filterLayout;
    private TextView productsTitle;
    private ImageView filterIcon;
    private ProductAdapter productAdapter;
    private ImageView moreOptionsIcon;
    /**
     * Rows loaded so far, in display order. A first-page load replaces the list and a later page
     * replaces it with a longer copy, so the adapter is given the new reference after each load.
     */
    private ArrayList<ProductDetail> products;
    private View moreOptionView;
    /**
     * All product categories, reloaded on every onResume. applyCategoryFilter marks their selected
     * flags from the stored filter, and the 1337 result compares the number picked with this size
     * to decide whether a filter is stored at all.
     */
    private ArrayList<ItemParcel> categories;
    private View actionDoneView;
    private RecyclerView productRecyclerView;
    private ImageView editIcon;
    private ImageView backIcon;
    ActivityResultHelper activityResultHelperHolder;
    private ImageView actionDoneIcon;
    private View editView;
    private FloatingActionButton archiveButton;
    private FloatingActionButton deleteButton;
    private RelativeLayout toolBarLayout;
    private RelativeLayout mainLayout;
    private CheckBox selectAllCheckBox;
    private LinearLayout totalAmountLayout;
    private LinearLayoutManager layoutManager;
    RelativeLayout filterBar;
    /**
     * Scratch list shared by the result builders; after a build it holds the full tax list handed
     * to each TaskProductData.
     */
    ArrayList<TaxItem> taxes;
    TaxLoader taxRepository;
    /**
     * PeopleDetail rows for peoplePk, created only when the host is ProductListActivity; the first
     * entry's taxJson is tried before the company default taxes when tax models are built for
     * returned products.
     */
    ArrayList<PeopleDetail> productRecords;
    PeopleDetailStore productLoader;
    /**
     * Filled by loadCompanies; only the first entry is read, for the locale given to the adapter
     * and for the company default taxes.
     */
    public ArrayList<CompanyInfo> companies;
    public ProgressBar progressBar;
    public View footerView;
    public View horizontalView;
    public TextView countText;
    /**
     * Product highlighted in the list and shown in the tablet detail pane; while it is empty, the
     * next load picks the first row.
     */
    public String selectedProductId = "";
    /**
     * True while rows can be checked for bulk actions; it also decides whether the footer shows
     * the checked count or the matching total, and which icon the collapsed floating menu shows.
     */
    public boolean selectionMode = false;
    private View rootView = null;
    /**
     * 0 sorts ascending and 1 descending, as set from the sort sheet result; it lives only in this
     * field and starts at 0 for each new instance.
     */
    private int sortOrder = 0;
    /**
     * 0 lists active products and 1 archived ones. Unlike sortBy and sortOrder, it is stored in
     * preferences under a scoped key and read back in bindViews.
     */
    private int archiveStatus = 0;
    /**
     * 0 name, 1 code (SKU), 2 category, 3 stock. ProductLoadTask sorts values 1 to 3 again in
     * memory after each load; name order is left as the loader returns it.
     */
    private int sortBy = 0;
    /**
     * Texts on the status chip and the sort chip, derived by buildFilterItems and passed to the
     * dialogs so they can mark the current choice.
     */
    private String statusLabel = "";
    private String sortByLabel = "";
    /**
     * Current search text; both the loader and the database count use it, so the footer total
     * matches the rows that can be paged in.
     */
    String searchQuery = "";
    /**
     * Matching row count from the database. Each onPostExecute sets it to 0 and updateProductCount
     * fills it again, and loadMore compares it with loadedCount.
     */
    int totalCount = 0;
    /**
     * Number of rows held in products after the last finished load; loadMore fetches another page
     * only while it is below totalCount.
     */
    int loadedCount = 0;
    /**
     * Row offset handed to the loader. 0 replaces the list and any other value appends to it;
     * loadMore adds 50 per page and every reload sets it back to 0.
     */
    int pageOffset = 0;
    /**
     * elapsedRealtime of the last accepted tap on the category filter button, for the one-second
     * debounce in onClick.
     */
    long lastClickTime = 0L;
    /**
     * Paging flags reported to EndlessScrollListener; allLoaded is set when loadMore finds every
     * matching row loaded, and loadingMore stays true from a page request until that page's
     * onPostExecute.
     */
    boolean allLoaded = false;
    boolean loadingMore = false;
    /**
     * Read from the isDeleteMode argument. In a picker it makes every finished load enter edit
     * mode, and it stops a tap from returning a single product.
     */
    boolean deleteMode = false;
    /**
     * selectProduct turns the fragment into a picker: a tap returns one product, the done action
     * returns every checked one, and the filter chips and floating menu are hidden.
     */
    String comingFrom = "";
    /**
     * Key of the contact whose PeopleDetail tax settings are used when tax models are built for
     * returned products.
     */
    String peoplePk = "";
    /**
     * Passed back unchanged in the result of returnProductResult.
     */
    String productPosition = "";
    /**
     * Document type of the caller; when it equals the purchase order, bill or debit note string
     * resource, returned products carry the buy price instead of the sale price.
     */
    String transactionType = "";
    /**
     * Set when the dashboard opened this screen with an empty product form; it stops the first
     * load from replacing that form in the tablet second pane with the first product.
     */
    boolean openedFromDashboard = false;
    TimelogCallbacks navigationListener = null;
    /**
     * True when a category filter is stored; it alone decides whether the filter button is drawn
     * in its active style.
     */
    private boolean hasCategoryFilter = false;
    /**
     * The most recent load task, kept so onDetach can cancel it when the fragment leaves.
     */
    private ProductLoadTask loadTask = null;
    /**
     * Reacts to UPDATE_DATA. When the intent carries a SELECTED_MODULE_REFRESH list, the list
     * reloads only if it contains the Integer 5; without that extra it always reloads. Example: an
     * extra of [3, 5] reloads, [3] does not.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (ProductConstants.this.getActivity() == null) return;
            if (intent.hasExtra("SELECTED_MODULE_REFRESH")) {
                if (intent.getSerializableExtra("SELECTED_MODULE_REFRESH") != null && ((ArrayList) intent.getSerializableExtra("SELECTED_MODULE_REFRESH")).contains(5)) {
                    startLoadTask();
                }
            } else startLoadTask();
        }
    };

    /**
     * Request 123 reloads from the first page for any result code. For activity type 2 it
     * also passes PK and status on through a "refresh_data_POS" broadcast. Request 9009 rebuilds
     * from the first page, and only on RESULT_OK.
     */
    private void onProductResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (getActivityType() == 2) {
                Intent intent = new Intent("refresh_data_POS");
                if (data != null) {
                    if (data.getStringExtra("PK") != null)
                        intent.putExtra("PK", data.getStringExtra("PK"));
                    if (data.getStringExtra("status") != null)
                        intent.putExtra("status", data.getStringExtra("status"));
                }
                // The broadcast goes out even when data is null, then carrying neither PK nor
                // status.
                requireActivity().sendBroadcast(intent);
            }
            startLoadTask();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 9009) restartLoading();
    }

    /**
     * Registered for refresh_data; only a message extra equal to refresh starts a reload, and any
     * other message text is ignored.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("message").equals("refresh")) startLoadTask();
        }
    };
    /**
     * Registered for PERMISSION_BROADCAST. The add and edit controls are re-evaluated before the
     * detached check, and then the same SELECTED_MODULE_REFRESH rule as updateReceiver decides
     * whether to reload.
     */
    BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            updateAddButtons();
            if (getActivity() == null) return;
            if (intent.hasExtra("SELECTED_MODULE_REFRESH")) {
                if (intent.getSerializableExtra("SELECTED_MODULE_REFRESH") != null && ((ArrayList) intent.getSerializableExtra("SELECTED_MODULE_REFRESH")).contains(5)) {
                    startLoadTask();
                }
            } else startLoadTask();
        }
    };

    // Shows or hides the add, edit and filter controls according to the product access rights.
    private void updateAddButtons() {
        // Runs 600 ms later on the looper of the calling thread, so the rights are read as they
        // stand when the delay ends; the isAdded checks cover the fragment leaving during that
        // wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // With list or add rights the add prompt is enabled. When there is an options menu
                // and the host is not ProductListActivity, edit shows and filter hides only when
                // the imports state equals the import code; otherwise a TabletActivity host shows
                // its header edit icon instead.
                if (AppConstants.appState.getProduct() == ActivityConstants.Companion.getListCode() || AppConstants.appState.getProduct() == ActivityConstants.Companion.getAddCode()) {
                    if (isAdded() && addNewLayout != null) {
                        addNewLayout.setEnabled(true);
                        addNewLayout.setAlpha(1.0f);
                        if (optionsMenu != null && !(requireActivity() instanceof ProductListActivity)) {
                            optionsMenu.findItem(R.id.action_edit).setVisible(true);
                            if (AppConstants.appState.getImports() == ActivityConstants.Companion.getImportCode())
                                optionsMenu.findItem(R.id.action_filter).setVisible(false);
                            else optionsMenu.findItem(R.id.action_filter).setVisible(true);
                        } else if (requireActivity() instanceof TabletActivity && editIcon != null) {
                            editIcon.setVisibility(View.VISIBLE);
                            editView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (isAdded()) {
                    if (actionsMenu != null) actionsMenu.setVisibility(View.GONE);
                    addNewLayout.setEnabled(false);
                    addNewLayout.setAlpha(0.5f);
                }
                // Detail or edit rights hide the edit and filter items, or on a TabletActivity
                // host the header edit icon. Here the host is judged by AppUtils.currentActivity,
                // not requireActivity.
                if (AppConstants.appState.getProduct() == ActivityConstants.Companion.getDetailCode() || AppConstants.appState.getProduct() == ActivityConstants.Companion.getEditCode()) {
                    if (AppUtils.currentActivity == null) return;
                    if (!(AppUtils.currentActivity instanceof ProductListActivity) && optionsMenu != null) {
                        if (isAdded()) {
                            optionsMenu.findItem(R.id.action_edit).setVisible(false);
                            optionsMenu.findItem(R.id.action_filter).setVisible(false);
                        }
                    } else {
                        if (AppUtils.currentActivity instanceof TabletActivity && editIcon != null && isAdded()) {
                            editIcon.setVisibility(View.GONE);
                            editView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }, 600);
    }

    /**
     * Handles a tap on the add prompt and an expansion of the floating menu. In selection mode it
     * opens the bulk action menu, a StatusFilterDialog targeted at request 1440 whose choice
     * reaches onActivityResult. Otherwise it requires a company before opening an empty product
     * form.
     */
    private void openAddProduct() {

        // A picker never opens the bulk menu from here: selectionMode is cleared for this call and
        // set back to true once the product form has been opened.
        if (Objects.equals(comingFrom, "selectProduct")) selectionMode = false;
        if (selectionMode) {
            if (getActivityType() == 2) {
                // Expanding the floating menu is what triggers this method, so it is collapsed
                // again at once and given the dots icon of selection mode.
                actionsMenu.collapse();
                ((ImageView) actionsMenu.findViewById(R.id.fab_expand_menu_button)).setImageResource(R.mipmap.ic_dots);
                Fragment fragment = new StatusFilterDialog();
                FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                // Request 1440 sends the chosen action, archive, delete, unarchive or Duplicate,
                // to onActivityResult.
                fragment.setTargetFragment(this, 1440);
                Bundle args = new Bundle();
                args.putString("statusFilter", statusLabel);
                args.putString("comingFrom", "Product_Edit_Menu");
                fragment.setArguments(args);
                fragmentTransaction.add(fragment, "statusFilter");
                fragmentTransaction.commit();
            } else {
                actionsMenu.collapse();
                ((ImageView) actionsMenu.findViewById(R.id.fab_expand_menu_button)).setImageResource(R.mipmap.ic_dots);
                Fragment fragment = new StatusFilterDialog();
                FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                fragment.setTargetFragment(this, 1440);
                Bundle args = new Bundle();
                args.putString("statusFilter", statusLabel);
                args.putString("comingFrom", "Product_Edit_Menu");
                fragment.setArguments(args);
                fragmentTransaction.add(fragment, "statusFilter");
                fragmentTransaction.commit();
            }
        } else {
            // Companies are reloaded on every tap, so a company created through the setup screen
            // is seen without rebuilding the fragment.
            actionsMenu.collapse();
            loadCompanies();
            if (companies == null || companies.size() <= 0) {
                // With no company the product form is not opened; the alert's button opens
                // CompanyActivity with an empty PK, started 50 ms after the click.
                allFunction.showAlertDialog(requireActivity(),
                        prefs.getString("AlertKey", "Alert"),
                        prefs.getString("SetupCompanyKey", "Kindly first setup company info"),
                        prefs.getString("SetupKey", "Setup"),
                        "no",
                        false,
                        false,
                        "no",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                final Intent intent;
                                intent = new Intent(getActivity(), CompanyActivity.class);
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
                // On a tablet in landscape the form opens in the second pane; everywhere else it
                // opens as ProductDetailActivity, whose result comes back through onProductResult
                // as request 123 and reloads the list.
                if (AppUtils.isTabletLayout(requireActivity()) && requireActivity() instanceof TabletActivity && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    openProductFragment();
                } else {
                    Intent intent = new Intent(requireActivity(), ProductDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("productID", "");
                    activityResultHelperHolder.launch(123, intent, new ActivityResultCallback() {
                        @Override
                        public void onActivityResult(int resultCode, Intent data) {
                            onProductResult(123, resultCode, data);
                        }
                    });
                }

                if (Objects.equals(comingFrom, "selectProduct")) selectionMode = true;
            }

        }
    }

    /**
     * Switches the list into selection mode with the select-all box visible and unchecked. It
     * calls productAdapter directly, so it needs the adapter that the first finished load creates.
     */
    private void enterEditMode() {
        selectionMode = true;

        productAdapter.setEditMode(true);
        updateArchiveButtons();
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setVisibility(View.VISIBLE);
        }
        // With rows loaded, the floating menu shows as the bulk action trigger; with none, the
        // empty-state layout shows and the add prompt is disabled.
        if (products != null && products.size() > 0) {
            noRecordLayout.setVisibility(View.GONE);
            addNewLayout.setEnabled(true);
            addNewLayout.setAlpha(1.0f);
            if (actionsMenu != null) {
                actionsMenu.setVisibility(View.VISIBLE);
            }
        } else {
            addNewLayout.setEnabled(false);
            addNewLayout.setAlpha(0.5f);

            actionsMenu.setVisibility(View.GONE);
            noRecordLayout.setVisibility(View.VISIBLE);
        }
        // Tablet hosts swap the header edit and more-options icons for the done icon; MainActivity
        // swaps the options menu items the same way when the menu exists.
        if (requireActivity() instanceof TabletActivity) {
            actionDoneView.setVisibility(View.VISIBLE);
            actionDoneIcon.setVisibility(View.VISIBLE);
            moreOptionsIcon.setVisibility(View.GONE);
            moreOptionView.setVisibility(View.GONE);
            editIcon.setVisibility(View.GONE);
            editView.setVisibility(View.GONE);
        } else if (requireActivity() instanceof MainActivity) {
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.action_edit).setVisible(false);
                optionsMenu.findItem(R.id.action_filter).setVisible(false);
                optionsMenu.findItem(R.id.action_done).setVisible(true);
            }
        }

        // Activity types 1 and 2 show the dots icon; any other type shows the delete icon on the
        // collapsed button.
        if (getActivityType() == 1) {
            ((ImageView) actionsMenu.findViewById(R.id.fab_expand_menu_button)).setImageResource(R.mipmap.ic_dots);
        } else if (getActivityType() == 2) {
            ((ImageView) actionsMenu.findViewById(R.id.fab_expand_menu_button)).setImageResource(R.mipmap.ic_dots);
        } else {
            ((ImageView) actionsMenu.findViewById(R.id.fab_expand_menu_button)).setImageResource(R.mipmap.icn_topbar_delete);
        }
    }

    /**
     * Reloads from the first page through restartLoading, so rows already shown are not appended
     * again. loadMore starts its own task for later pages.
     */
    private void startLoadTask() {
        restartLoading();
    }

    /**
     * Resets paging so the new task replaces products instead of appending. Every filter, sort,
     * search and broadcast reload ends here, directly or through startLoadTask.
     */
    private void restartLoading() {
        allLoaded = false;
        pageOffset = 0;
        loadTask = new ProductLoadTask();
        loadTask.execute();
    }

    /**
     * Refreshes the category list on each resume; the empty list assigned first is replaced at
     * once by the loader's result.
     */
    private void loadProductCategories() {
        CategoryLoader categoryLoader = new CategoryLoader();
        categories = new ArrayList<>();
        categories = categoryLoader.loadCategories(requireActivity(), "ALL", "0");
    }

    /**
     * Loads the company stored under COMPANY_KEY, passing an empty key when none is stored.
     */
    private void loadCompanies() {

        CompanyDetailLoader companyLoader = new CompanyDetailLoader();
        companies = new ArrayList<>();
        companies = companyLoader.loadCompanyDetail(getActivity(), prefs.getString(AppConstants.COMPANY_KEY, ""), "ONE");

    }


    /**
     * Builds the status chip and the sort chip and stores their labels in statusLabel and
     * sortByLabel for the dialogs. Example: archiveStatus 1 and sortBy 3 give Archive and Stock
     * with the default texts; sortBy 2, and any value outside 0, 1 and 3, give Category.
     */
    private ArrayList<KeyValueData> buildFilterItems() {
        if (archiveStatus == 1)
            statusLabel = prefs.getString("ArchiveTitleKey", "Archive");
        else
            statusLabel = prefs.getString("ActiveSTRKey", "Active");

        if (sortBy == 0)
            sortByLabel = prefs.getString("NameKey", "Name");
        else if (sortBy == 1)
            sortByLabel = prefs.getString("ItemcodeKey", "SKU");
        else if (sortBy == 3)
            sortByLabel = prefs.getString("InStockKey", "Stock");
        else
            sortByLabel = prefs.getString("CategoryKey", "Category");

        // Order matters: the FilterAdapter listener treats position 0 as the status chip and
        // position 1 as the sort chip.
        ArrayList<KeyValueData> filterList = new ArrayList<>();
        filterList.add(new KeyValueData(
                prefs.getString("ActiveSTRKey", "Active"),
                statusLabel,
                prefs.getString("StatusKey", "Status")));
        filterList.add(new KeyValueData(
                prefs.getString("NameKey", "Name"),
                sortByLabel,
                prefs.getString("SortBykey", "Sort By")));
        return filterList;
    }

    /**
     * Returns the text stored by saveSearchValue, or an empty string; a non-empty value makes
     * bindViews and onCreateOptionsMenu reopen the search with it.
     */
    private String getSavedSearchValue() {
        String searchValue = prefs.getString(AppUtils.getScopedKey(requireActivity(), "Product_SearchValue"), "");
        return searchValue != null ? searchValue : "";
    }

    /**
     * Marks each category as selected when its name is in the stored filter, so
     * CategoryFilterDialog opens with the current choice. The stored value is ArrayList.toString
     * text: brackets and every space are removed before splitting on commas, e.g. [Food, Tools]
     * gives Food and Tools. With no stored filter every category is marked, matching the
     * unfiltered list.
     */
    private void applyCategoryFilter() {
        if (!prefs.getString("ProductCategoryFilter", "").equals("")) {
            String categoryList = (prefs.getString("ProductCategoryFilter", ""));
            String replaced = categoryList.replace("[", "").replace("]", "").replace(" ", "");
            String[] words = replaced.split(",");
            List<String> myList = new ArrayList<>(Arrays.asList(words));

            for (int i = 0; i < categories.size(); i++) {
                categories.get(i).selected = myList.contains(categories.get(i).itemName);
            }
        } else
            for (int i = 0; i < categories.size(); i++)
                categories.get(i).selected = true;
    }

    /**
     * Returns true when the database has at least one item line for the product code in the
     * current company, using company key 1 when none is stored; the helper is opened and closed
     * within the call.
     */
    private Boolean hasItemLinesFor(String productCode) {
        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        dbHelper.open();
        List<TableItemLineInfo> listItemLineInfo = dbHelper.getItemLines(String.valueOf(productCode), prefs.getString(AppConstants.COMPANY_KEY, "1"));
        boolean valid = false;
        if (listItemLineInfo != null && listItemLineInfo.size() > 0) valid = true;
        dbHelper.close();
        return valid;
    }

    /**
     * Runs once from onViewCreated. It finds the views, reads the arguments, wires the listeners
     * and starts the first load; most of the class relies on prefs and the view fields set here.
     */
    private void bindViews() {
        // Blocks every touch on the host window until the first page is shown.
        // ProductLoadTask.onPostExecute clears the flag, and onDetach clears it when the fragment
        // leaves before a load gets that far.
        requireActivity().getWindow()
                .setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                );
        // updateProductCount is the only other method that sets prefs, and only when it is still
        // null.
        prefs = getActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);

        searchView = rootView.findViewById(R.id.searchView);
        productsTitle = rootView.findViewById(R.id.tvProducts);
        productRecyclerView = rootView.findViewById(R.id.productRecyclerView);
        progressBar = rootView.findViewById(R.id.progressBar);
        loadingText = rootView.findViewById(R.id.tvLoading);
        editIcon = rootView.findViewById(R.id.imgEdit);
        editView = rootView.findViewById(R.id.editView);
        actionDoneIcon = rootView.findViewById(R.id.actionDone);
        actionDoneView = rootView.findViewById(R.id.viewActionDone);
        backIcon = rootView.findViewById(R.id.imgBackMain);
        toolBarLayout = rootView.findViewById(R.id.toolBarLayout);
        actionsMenu = rootView.findViewById(R.id.multiple_actions);
        archiveButton = rootView.findViewById(R.id.archiveProduct);
        horizontalView = rootView.findViewById(R.id.viewHorizontal);
        deleteButton = rootView.findViewById(R.id.deleteProduct);
        filterBar = rootView.findViewById(R.id.layoutFilter);
        noRecordLayout = rootView.findViewById(R.id.linearNoRecord);
        noRecordText = rootView.findViewById(R.id.tvNoRecord);
        noRecordImage = rootView.findViewById(R.id.noRecordPlaceholder);
        addNewTitleText = rootView.findViewById(R.id.txtAddNewTitle);
        createNewText = rootView.findViewById(R.id.txtCreateNew);
        addNewLayout = rootView.findViewById(R.id.llAddNew);
        filterIcon = rootView.findViewById(R.id.imgFilter1);
        filterLayout = rootView.findViewById(R.id.linearFilter);
        moreOptionsIcon = rootView.findViewById(R.id.imgMoreOptions);
        moreOptionView = rootView.findViewById(R.id.moreOptionView);
        // The more-options icon opens the import popup; it is hidden under the same imports-state
        // rule that hides the filter menu item.
        if (AppConstants.appState.getImports() == ActivityConstants.Companion.getImportCode()) {
            moreOptionsIcon.setVisibility(View.GONE);
            moreOptionView.setVisibility(View.GONE);
        } else {
            moreOptionsIcon.setVisibility(View.VISIBLE);
            moreOptionView.setVisibility(View.VISIBLE);
        }
        footerView = rootView.findViewById(R.id.footerLayout);
        countText = footerView.findViewById(R.id.tvTotalAmount);
        countText.setPadding(10, 15, 10, 15);
        totalInvoicesText = footerView.findViewById(R.id.tvTotalInvoices);
        selectAllCheckBox = footerView.findViewById(R.id.footerCheckbox);
        totalInvoicesText.setVisibility(View.GONE);
        totalAmountLayout = footerView.findViewById(R.id.layoutTotalAmount);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        filterRecyclerView = rootView.findViewById(R.id.recyclerViewFilter);
        totalAmountLayout.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(requireContext());
        actionsMenu.setVisibility(View.GONE);
        // Restores the status chosen last time; sortBy and sortOrder are not stored and start at 0
        // on every new instance.
        archiveStatus = prefs.getInt(AppUtils.getScopedKey(AppUtils.currentActivity, "Product_Status"), 0);
        // Only non-empty string arguments replace the field defaults, so these fields never become
        // null from a missing argument.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getString("comingFrom") != null && !bundle.getString("comingFrom").equals(""))
                comingFrom = bundle.getString("comingFrom");
            if (bundle.getString("peoplePk") != null && !bundle.getString("peoplePk").equals(""))
                peoplePk = bundle.getString("peoplePk");
            if (bundle.getString("productPosition") != null && !bundle.getString("productPosition").equals(""))
                productPosition = bundle.getString("productPosition");
            if (bundle.getString("TYPE") != null && !bundle.getString("TYPE").equals(""))
                transactionType = bundle.getString("TYPE");
            // Opening from the dashboard shows an empty product form in the second pane at once.
            // openProductFragment casts the host to TabletActivity, so this argument fits only
            // that host.
            if (bundle.getString("comingFromDashBoard") != null && !bundle.getString("comingFromDashBoard").equals("") && bundle.getString("comingFromDashBoard").equals("DashBoard")) {
                openedFromDashboard = true;
                openProductFragment();
            }
            deleteMode = bundle.getBoolean("isDeleteMode", false);
        }
        updateAddButtons();
        // productRecords is created only for ProductListActivity, and holds rows only when a
        // peoplePk argument was given.
        if (requireActivity() instanceof ProductListActivity) {
            productLoader = new PeopleDetailStore();
            productRecords = new ArrayList<>();
            if (peoplePk != null && !peoplePk.equalsIgnoreCase(""))
                productRecords = productLoader.loadPeopleDetails(requireActivity(), peoplePk, "ONE", "no");
        }
        // companies must be ready before the first load finishes, because onPostExecute takes the
        // adapter locale from it.
        loadCompanies();

        editIcon.setOnClickListener(this);
        moreOptionsIcon.setOnClickListener(this);
        actionDoneIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        archiveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        loadingText.setText("Getting Products");
        productsTitle.setText(prefs.getString("ProductsKey", "Products"));
        // A new instance starts with no selection, replacing any list another instance left in the
        // static field.
        selectedProductIds = new ArrayList<>();
        archiveButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        archiveButton.setColorNormal(ContextCompat.getColor(requireActivity(), R.color.white));
        archiveButton.setColorPressed(ContextCompat.getColor(requireActivity(), R.color.white));
        deleteButton.setColorNormal(ContextCompat.getColor(requireActivity(), R.color.white));
        deleteButton.setColorPressed(ContextCompat.getColor(requireActivity(), R.color.white));
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchView.setQueryHint(prefs.getString("Searchkey", "Search"));
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);
        // Every keystroke resets to the first page, reloads and stores the text, so the query
        // comes back the next time the view is built.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                try {
                    pageOffset = 0;
                    searchQuery = newText;
                    restartLoading();
                    saveSearchValue(searchQuery);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            }

            // Submitting only hides the keyboard; the list already follows each change of text.
            @Override
            public boolean onQueryTextSubmit(String query) {
                AppUtils.hideKeyboard(requireActivity());
                return true;
            }

        });
        // Closing the search clears the query and reloads all rows. Outside picker mode it also
        // leaves selection mode, and in a delete-mode ProductListActivity the done icon comes
        // back. Returning false leaves SearchView to clear and collapse itself as usual.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchQuery = "";
                if (!comingFrom.equalsIgnoreCase("selectProduct")) exitSelectionMode(true);
                restartLoading();
                if (editIcon != null && editView != null) {
                    editIcon.setVisibility(View.VISIBLE);
                    editView.setVisibility(View.VISIBLE);
                }
                if (deleteMode && requireActivity() instanceof ProductListActivity) {
                    actionDoneView.setVisibility(View.VISIBLE);
                    actionDoneIcon.setVisibility(View.VISIBLE);
                    moreOptionsIcon.setVisibility(View.GONE);
                    moreOptionView.setVisibility(View.GONE);
                }
                productsTitle.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Opening the search hides the title, the edit icon and, in a delete-mode
        // ProductListActivity, the done and more-options icons; onClose shows them again.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editIcon != null) {
                    editIcon.setVisibility(View.GONE);
                    editView.setVisibility(View.GONE);
                }
                if (deleteMode && requireActivity() instanceof ProductListActivity) {
                    actionDoneView.setVisibility(View.GONE);
                    actionDoneIcon.setVisibility(View.GONE);
                    moreOptionsIcon.setVisibility(View.GONE);
                    moreOptionView.setVisibility(View.GONE);
                }
                productsTitle.setVisibility(View.GONE);
            }
        });


        ((ImageView) actionsMenu.findViewById(R.id.fab_expand_menu_button)).setImageResource(R.mipmap.icn_plus_activity);
        // Paging: loadMore requests the next offset while fewer rows are loaded than the database
        // count. Example: totalCount 120 and loadedCount 100 move pageOffset from 50 to 100 and
        // start a task; once loadedCount reaches 120, allLoaded is set instead.
        productRecyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public boolean isLoading() {
                return allLoaded;
            }

            @Override
            public boolean isLastPage() {
                return loadingMore;
            }

            @Override
            protected void loadMore() {
                if (loadedCount < totalCount) {
                    loadingMore = true;
                    pageOffset += 50;
                    loadTask = new ProductLoadTask();
                    loadTask.execute();
                } else allLoaded = true;
            }

            // The floating menu hides while the user drags the list and shows again for every
            // other scroll state.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    actionsMenu.setVisibility(View.GONE);
                } else actionsMenu.setVisibility(View.VISIBLE);
            }
        });

        // Tablet hosts draw their own header. With the black theme the search text, icons and
        // title are dark; with any other theme they are white.
        if (requireActivity() instanceof TabletActivity) {
            if (prefs.getString("themeSelectedColor", "").equals(AppUtils.THEME_BLACK)) {

                searchAutoComplete.setHintTextColor(getResources().getColor(R.color.gray));
                searchAutoComplete.setTextColor(getResources().getColor(android.R.color.black));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(getResources().getColor(R.color.black));
            } else {
                searchAutoComplete.setHintTextColor(ContextCompat.getColor(requireActivity(), R.color.white_fab));
                searchAutoComplete.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(getResources().getColor(R.color.white));
                ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button)).setImageResource(R.drawable.ic_search_white);
            }
            editIcon.setImageResource(R.drawable.ic_edit_fill_white);
            editIcon.setVisibility(View.VISIBLE);
            editView.setVisibility(View.VISIBLE);

            if (prefs.getString("themeSelectedColor", "").equals(AppUtils.THEME_BLACK)) {
                editIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                moreOptionsIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                actionDoneIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                productsTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));

                backIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_back));
            } else {
                productsTitle.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

        } else {
            // Other hosts hide the header in the layout and set the title on the activity's action
            // bar.
            toolBarLayout.setVisibility(View.GONE);
            horizontalView.setVisibility(View.GONE);
            actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(prefs.getString("ProductsKey", "Products"));
            }
        }
        // isPressed keeps programmatic setChecked calls, made by enterEditMode, exitSelectionMode
        // and row taps, from rebuilding the selection.
        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (buttonView.isPressed() && productAdapter != null) {
                    selectedProductIds = new ArrayList<>();
                    // Checking selects only the rows loaded so far, not every match in the
                    // database; unchecking leaves the new empty list.
                    if (isChecked)
                        for (ProductDetail product : products)
                            selectedProductIds.add(product.pk);
                    productAdapter.notifyDataSetChanged();
                    updateProductCount();
                }
            }
        });
        // The floating menu serves as one button: expanding it calls openAddProduct, which
        // collapses it again, and the collapsed icon shows dots in selection mode and plus
        // otherwise.
        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                if (selectionMode == true)
                    ((ImageView) actionsMenu.findViewById(R.id.fab_expand_menu_button)).setImageResource(R.mipmap.ic_dots);
                else
                    ((ImageView) actionsMenu.findViewById(R.id.fab_expand_menu_button)).setImageResource(R.mipmap.icn_topbar_plus);

            }

            @Override
            public void onMenuExpanded() {
                openAddProduct();
            }
        });

        noRecordImage.setImageResource(R.drawable.ic_products_blue);
        // Black theme: the title is white in dark mode and blue otherwise. Any other stored theme
        // value is parsed as a colour with #007aff as default, so it must be a string
        // Color.parseColor accepts, such as #RRGGBB.
        if (prefs.getString("themeSelectedColor", "").equals(AppUtils.THEME_BLACK)) {
            if (AppUtils.isDarkTheme(requireActivity()))
                addNewTitleText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
            else
                addNewTitleText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.blue));
        } else {
            addNewTitleText.setTextColor(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")));
        }

        // Phone layouts rearrange the empty-state views; onConfigurationChanged repeats this after
        // rotation.
        if (!AppUtils.isTabletLayout(AppUtils.currentActivity))
            updateNoRecordLayout(noRecordImage, addNewTitleText, noRecordText, createNewText, addNewLayout);

        addNewTitleText.setText(prefs.getString("AddProductListKey", "Add Products on the List"));
        noRecordText.setText(prefs.getString("AddProductListDescKey", "Enter correct product details, including name, currency, buy and sale price, etc."));
        createNewText.setText(prefs.getString("AddAProductKey", "Add a Product"));

        addNewLayout.setOnClickListener(this);
        setupFilterList();

        // A picker shows neither the filter chips nor the floating menu.
        if (comingFrom.equals("selectProduct")) {
            filterBar.setVisibility(View.GONE);
            actionsMenu.setVisibility(View.GONE);

        }
        // start loading products
        restartLoading();

        // On Q and later the system may recolour views in force-dark mode; these views get
        // explicit colours in this class, so force dark is turned off for them.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            filterLayout.setForceDarkAllowed(false);
            filterIcon.setForceDarkAllowed(false);
            actionsMenu.setForceDarkAllowed(false);
        }

        // The filter button starts inactive; each finished load sets it again from the stored
        // category filter.
        setFilterButtonActive(false);

        filterLayout.setOnClickListener(this);

        // A saved query reopens the search expanded with that text and starts one more load with
        // it, after the unfiltered load started above.
        String savedValue = getSavedSearchValue();
        if (searchView != null && !savedValue.isEmpty()) {
            searchView.performClick();
            searchView.setIconified(false);
            searchQuery = savedValue;
            searchView.setQuery(savedValue, false);
            loadTask = new ProductLoadTask();
            loadTask.execute();
        }
    }

    /**
     * Shows an empty product form in the tablet second pane, targeted at request 123 so a result
     * code of 1 reloads the list. The host must be a TabletActivity.
     */
    private void openProductFragment() {
        Fragment fragment = new ProductDetailsFragment();
        Bundle args = new Bundle();
        args.putString("productID", "");
        fragment.setArguments(args);
        fragment.setTargetFragment(this, 123);
        ((TabletActivity) requireActivity()).replaceTwoPaneFragment(fragment);
    }

    /**
     * Picker done action: builds a TaskProductData for every loaded row whose pk is checked, in
     * list order, and finishes the activity with the list under productArrayList.
     */
    private void returnSelectedProducts() {
        ArrayList<TaskProductData> productArrayList = new ArrayList<>();
        ArrayList<TaxModel> taxModelArrayList = new ArrayList<>();
        taxRepository = new TaxLoader();

        taxes = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            if (selectedProductIds.contains(products.get(i).pk)) {
                // getName goes into the third TaskProductData argument and pk into the first, the
                // same order returnProductResult uses.
                String pCategory = products.get(i).getName();
                String pName = products.get(i).pk;
                String pSlNo = products.get(i).serialNumber != null ? products.get(i).serialNumber : "";
                String pPrice;
                // Missing or empty prices become 0.0, so Double.parseDouble never receives an
                // empty string.
                if (products.get(i).getPrice() != null && !products.get(i).getPrice().equalsIgnoreCase(""))
                    pPrice = products.get(i).getPrice();
                else
                    pPrice = "0.0";
                String pTax;
                // Purchase orders, bills and debit notes take the buy price; every other
                // transaction type takes the sale price.
                if (transactionType.equals(getResources().getString(R.string.po)) || transactionType.equals(getResources().getString(R.string.bills)) || transactionType.equals(getResources().getString(R.string.debitnotes))) {
                    if (products.get(i).buyPrice != null && !products.get(i).buyPrice.equalsIgnoreCase(""))
                        pTax = products.get(i).buyPrice;
                    else
                        pTax = "0.0";
                } else {
                    if (products.get(i).getSalePrice() != null && !products.get(i).getSalePrice().equalsIgnoreCase(""))
                        pTax = products.get(i).getSalePrice();
                    else
                        pTax = "0.0";
                }
                String pDescription = products.get(i).getDescription();
                String pNote = products.get(i).getNote();
                String productcode = products.get(i).getCode();
                String pUseMultipleTax = products.get(i).useMultipleTax;
                // useMultipleTax equal to 1: tax ids come from the product's own multiple-tax
                // JSON.
                if (pUseMultipleTax != null && products.get(i).useMultipleTax.equalsIgnoreCase("1")) {

                    // multiple tax
                    String singleTaxPk = products.get(i).taxPks;
                    String multiTax = products.get(i).getMultipleTax();
                    JSONObject jsonObject = null;
                    JSONArray jArray = null;
                    // Tax type defaults to 1. Inside Tax2 the sales_price entry is read after
                    // buy_price, so its type wins when both exist; without Tax2 the Tax1 entry
                    // supplies it. A JSON error keeps whatever value was reached.
                    String taxTypeBuyStr = "1";
                    try {
                        jsonObject = new JSONObject(multiTax);
                        if (jsonObject.has("Tax2")) {
                            JSONObject object = jsonObject.getJSONObject("Tax2");
                            if (object.has("buy_price")) {
                                JSONObject object2 = object.getJSONObject("buy_price");
                                taxTypeBuyStr = object2.get("taxType").toString();
                            }
                            if (object.has("sales_price")) {
                                JSONObject object3 = object.getJSONObject("sales_price");
                                taxTypeBuyStr = object3.get("taxType").toString();
                            }
                        } else {
                            if (jsonObject.has("Tax1")) {
                                JSONObject object = jsonObject.getJSONObject("Tax1");
                                taxTypeBuyStr = object.get("taxType").toString();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    taxModelArrayList = new ArrayList<>();
                    // Purchase Orders, Bills and Debit Notes take their ids from the buy_price
                    // block of Tax2; every other type takes them from sales_price.
                    String key_name = (transactionType.equals("Purchase Orders") || transactionType.equals("Bills") || transactionType.equals("Debit Notes")) ? "buy_price" : "sales_price";
                    try {
                        jsonObject = new JSONObject(multiTax);
                        JSONObject object = jsonObject.getJSONObject("Tax2");
                        JSONObject jsonObject2 = object.getJSONObject(key_name);

                        jArray = jsonObject2.getJSONArray("Tax");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Each id in the array is looked up on its own and only its first match
                    // becomes a TaxModel; afterwards the full tax list is loaded into taxes for
                    // the result.
                    if (jArray != null && jArray.length() > 0) {
                        for (int i1 = 0; i1 < jArray.length(); i1++) {
                            try {
                                singleTaxPk = jArray.getString(i1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            taxes = taxRepository.loadTaxItems(requireActivity(), "", singleTaxPk.trim(), "");
                            if (taxes.size() > 0) {

                                taxModelArrayList.add(new TaxModel(taxes.get(0).getName(), "", taxes.get(0).getId(), Double.parseDouble(taxes.get(0).getPercentageDec()), taxes.get(0).getPercentage(), String.valueOf(taxTypeBuyStr), 0.0, 0.0, taxes.get(0).getExtra1(), taxes.get(0).getExtra3()));
                            }

                        }
                        taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                    } else if (productRecords.size() > 0) {
                        // Without a usable Tax2 array, a contact with a non-empty taxJson supplies
                        // the ids, and company defaults are used only when that JSON has no keys;
                        // with no contact record the next branch uses company defaults.
                        if (productRecords.get(0).taxJson != null && !productRecords.get(0).taxJson.equalsIgnoreCase("")) {
                            try {
                                taxModelArrayList = new ArrayList<>();
                                jsonObject = new JSONObject(productRecords.get(0).taxJson);
                                taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                                if (jsonObject.length() > 0) {
                                    // taxJson holds numbered keys Tax1, Tax2 and so on, each
                                    // naming a tax id. Example: an object with Tax1 and Tax2 runs
                                    // i1 = 0 and 1, reads those two keys and adds a TaxModel for
                                    // each tax whose id matches. A missing key throws
                                    // JSONException and ends the lookup for this product.
                                    for (int i1 = 0; i1 < jsonObject.length(); i1++) {
                                        if (taxes.size() > 0) {
                                            for (int i2 = 0; i2 < taxes.size(); i2++) {
                                                if (taxes.get(i2).getId().equals(jsonObject.getString("Tax" + (i1 + 1)))) {
                                                    taxModelArrayList.add(new TaxModel(taxes.get(i2).getName(), "", taxes.get(i2).getId(), Double.parseDouble(taxes.get(i2).getPercentageDec()), taxes.get(i2).getPercentage(), String.valueOf(taxTypeBuyStr), 0.0, 0.0, taxes.get(i2).getExtra1(), taxes.get(i2).getExtra3()));

                                                }
                                            }
                                        }
                                    }

                                } else if (companies.get(0).getDefaultTaxes() != null && !companies.get(0).getDefaultTaxes().equalsIgnoreCase("")) {
                                    taxModelArrayList = new ArrayList<>();
                                    jsonObject = new JSONObject(companies.get(0).getDefaultTaxes());
                                    taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                                    for (int i3 = 0; i3 < jsonObject.length(); i3++) {
                                        if (taxes.size() > 0) {
                                            for (int i4 = 0; i4 < taxes.size(); i4++) {
                                                if (taxes.get(i4).getId().equals(jsonObject.getString("Tax" + (i3 + 1)))) {
                                                    taxModelArrayList.add(new TaxModel(taxes.get(i4).getName(), "", taxes.get(i4).getId(), Double.parseDouble(taxes.get(i4).getPercentageDec()), taxes.get(i4).getPercentage(), String.valueOf(taxTypeBuyStr), 0.0, 0.0, taxes.get(i4).getExtra1(), taxes.get(i4).getExtra3()));

                                                }
                                            }
                                        }
                                    }


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (companies.get(0).getDefaultTaxes() != null && !companies.get(0).getDefaultTaxes().equalsIgnoreCase("")) {
                        taxModelArrayList = new ArrayList<>();

                        try {
                            jsonObject = new JSONObject(companies.get(0).getDefaultTaxes());
                            taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");

                            for (int i3 = 0; i3 < jsonObject.length(); i3++) {
                                if (taxes.size() > 0) {
                                    for (int i4 = 0; i4 < taxes.size(); i4++) {
                                        if (taxes.get(i4).getId().equals(jsonObject.getString("Tax" + (i3 + 1)))) {
                                            taxModelArrayList.add(new TaxModel(taxes.get(i4).getName(), "", taxes.get(i4).getId(), Double.parseDouble(taxes.get(i4).getPercentageDec()), taxes.get(i4).getPercentage(), String.valueOf(taxTypeBuyStr), 0.0, 0.0, taxes.get(i4).getExtra1(), taxes.get(i4).getExtra3()));

                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else {


                    // Single-tax products follow the same order, contact taxJson first and company
                    // defaults otherwise, with the tax type fixed to 1.
                    if (productRecords.size() > 0) {
                        if (productRecords.get(0).taxJson != null && !productRecords.get(0).taxJson.equalsIgnoreCase("")) {

                            try {
                                taxModelArrayList = new ArrayList<>();
                                int taxTypeBuyInt = 1;
                                JSONObject jsonObject = new JSONObject(productRecords.get(0).taxJson);
                                taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                                if (jsonObject.length() > 0) {
                                    for (int i1 = 0; i1 < jsonObject.length(); i1++) {
                                        if (taxes.size() > 0) {
                                            for (int i2 = 0; i2 < taxes.size(); i2++) {
                                                if (taxes.get(i2).getId().equals(jsonObject.getString("Tax" + (i1 + 1)))) {
                                                    taxModelArrayList.add(new TaxModel(taxes.get(i2).getName(), "", taxes.get(i2).getId(), Double.parseDouble(taxes.get(i2).getPercentageDec()), taxes.get(i2).getPercentage(), String.valueOf(taxTypeBuyInt), 0.0, 0.0, taxes.get(i2).getExtra1(), taxes.get(i2).getExtra3()));
                                                }
                                            }
                                        }
                                    }

                                } else if (companies.get(0).getDefaultTaxes() != null && !companies.get(0).getDefaultTaxes().equalsIgnoreCase("")) {
                                    taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                                    taxModelArrayList = new ArrayList<>();
                                    jsonObject = new JSONObject(companies.get(0).getDefaultTaxes());
                                    for (int i3 = 0; i3 < jsonObject.length(); i3++) {
                                        if (taxes.size() > 0) {
                                            for (int i4 = 0; i4 < taxes.size(); i4++) {
                                                if (taxes.get(i4).getId().equals(jsonObject.getString("Tax" + (i3 + 1)))) {
                                                    taxModelArrayList.add(new TaxModel(taxes.get(i4).getName(), "", taxes.get(i4).getId(), Double.parseDouble(taxes.get(i4).getPercentageDec()), taxes.get(i4).getPercentage(), String.valueOf(taxTypeBuyInt), 0.0, 0.0, taxes.get(i4).getExtra1(), taxes.get(i4).getExtra3()));
                                                }
                                            }
                                        }
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                    } else if (companies.get(0).getDefaultTaxes() != null && !companies.get(0).getDefaultTaxes().equalsIgnoreCase("")) {
                        try {
                            taxModelArrayList = new ArrayList<>();
                            int taxTypeBuyInt = 1;
                            taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                            JSONObject jsonObject = new JSONObject(companies.get(0).getDefaultTaxes());
                            for (int i3 = 0; i3 < jsonObject.length(); i3++) {
                                if (taxes.size() > 0) {
                                    for (int i4 = 0; i4 < taxes.size(); i4++) {
                                        if (taxes.get(i4).getId().equals(jsonObject.getString("Tax" + (i3 + 1)))) {
                                            taxModelArrayList.add(new TaxModel(taxes.get(i4).getName(), "", taxes.get(i4).getId(), Double.parseDouble(taxes.get(i4).getPercentageDec()), taxes.get(i4).getPercentage(), String.valueOf(taxTypeBuyInt), 0.0, 0.0, taxes.get(i4).getExtra1(), taxes.get(i4).getExtra3()));
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }


                if (pPrice.isEmpty())
                    pPrice = "0.0";
                if (pTax.isEmpty())
                    pTax = "0.0";
                // When no branch filled taxes, the full tax list is loaded so the result still
                // carries it.
                if (taxes.size() == 0) {
                    taxes = new TaxLoader().loadTaxItems(AppUtils.currentActivity, "ALL", "", "");
                }

                productArrayList.add(new TaskProductData(pName, "", pCategory, productcode, Double.parseDouble(pPrice), Double.parseDouble(pTax), 0.0, taxModelArrayList, 0.0, "P", pDescription, false, taxes, false, "", pSlNo, "", pNote));

            }
        }
        // RESULT_OK is set even when nothing was checked, then with an empty list.
        Intent intent = new Intent();
        intent.putExtra("productArrayList", productArrayList);
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    /**
     * Picker tap: builds one TaskProductData for the tapped row and finishes with it and
     * productPosition. Unlike the done action, each TaxModel takes its type from the tax record,
     * and the note is sent empty.
     */
    private void returnProductResult(ProductDetail product) {
        ArrayList<TaskProductData> productArrayList = new ArrayList<>();
        ArrayList<TaxModel> taxModelArrayList = new ArrayList<>();
        String pCategory = product.getName();
        String pName = product.pk;
        // Missing prices become empty strings here and 0.0 near the end.
        String pPrice = product.getPrice() != null ? product.getPrice() : "";
        String pTax;
        if (transactionType.equals(getResources().getString(R.string.po)) || transactionType.equals(getResources().getString(R.string.bills)) || transactionType.equals(getResources().getString(R.string.debitnotes)))
            pTax = product.buyPrice != null ? product.buyPrice : "";
        else
            pTax = product.getSalePrice() != null ? product.getSalePrice() : "";
        String pDescription = product.getDescription();
        String productCode = product.getCode();
        String pSlNo = product.serialNumber != null ? product.serialNumber : "";
        taxRepository = new TaxLoader();
        taxes = new ArrayList<>();
        if (product.useMultipleTax != null && product.useMultipleTax.equalsIgnoreCase("1")) {

            // multiple tax
            taxModelArrayList = new ArrayList<>();
            // taxPks is a comma-separated id list; each part is looked up and its first match
            // added. Example: two ids give two lookups. An empty taxPks splits into a single empty
            // part, which sends the code to the contact and company fallbacks.
            String[] parts = product.taxPks.split(",");

            if (parts.length > 0 && !parts[0].equalsIgnoreCase("")) {

                for (String part : parts) {
                    taxes = taxRepository.loadTaxItems(requireActivity(), "", part, "");
                    if (taxes.size() > 0) {
                        taxModelArrayList.add(new TaxModel(taxes.get(0).getName(), "", taxes.get(0).getId(), Double.parseDouble(taxes.get(0).getPercentageDec()), taxes.get(0).getPercentage(), taxes.get(0).getType(), 0.0, 0.0, taxes.get(0).getExtra1(), taxes.get(0).getExtra3()));
                    }
                }

                taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");

            } else if (productRecords.size() > 0) {
                // Contact taxJson with numbered Tax1, Tax2 keys is tried first; company defaults
                // apply when that JSON has no keys or when there is no contact record.
                if (productRecords.get(0).taxJson != null && !productRecords.get(0).taxJson.equalsIgnoreCase("")) {
                    taxModelArrayList = new ArrayList<>();
                    try {
                        JSONObject jsonObject = new JSONObject(productRecords.get(0).taxJson);
                        taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");

                        if (jsonObject.length() > 0) {
                            for (int i1 = 0; i1 < jsonObject.length(); i1++) {
                                if (taxes.size() > 0) {
                                    for (int i2 = 0; i2 < taxes.size(); i2++) {
                                        if (taxes.get(i2).getId().equals(jsonObject.getString("Tax" + (i1 + 1)))) {
                                            taxModelArrayList.add(new TaxModel(taxes.get(i2).getName(), "", taxes.get(i2).getId(), Double.parseDouble(taxes.get(i2).getPercentageDec()), taxes.get(i2).getPercentage(), taxes.get(i2).getType(), 0.0, 0.0, taxes.get(i2).getExtra1(), taxes.get(i2).getExtra3()));
                                        }
                                    }
                                }
                            }
                        } else if (companies.get(0).getDefaultTaxes() != null && !companies.get(0).getDefaultTaxes().equalsIgnoreCase("")) {
                            taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                            taxModelArrayList = new ArrayList<>();
                            jsonObject = new JSONObject(companies.get(0).getDefaultTaxes());
                            for (int i1 = 0; i1 < jsonObject.length(); i1++) {
                                if (taxes.size() > 0) {
                                    for (int i2 = 0; i2 < taxes.size(); i2++) {
                                        if (taxes.get(i2).getId().equals(jsonObject.getString("Tax" + (i1 + 1)))) {
                                            taxModelArrayList.add(new TaxModel(taxes.get(i2).getName(), "", taxes.get(i2).getId(), Double.parseDouble(taxes.get(i2).getPercentageDec()), taxes.get(i2).getPercentage(), taxes.get(i2).getType(), 0.0, 0.0, taxes.get(i2).getExtra1(), taxes.get(i2).getExtra3()));
                                        }
                                    }
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (companies.get(0).getDefaultTaxes() != null && !companies.get(0).getDefaultTaxes().equalsIgnoreCase("")) {
                    try {
                        taxModelArrayList = new ArrayList<>();
                        taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                        JSONObject jsonObject = new JSONObject(companies.get(0).getDefaultTaxes());

                        for (int i1 = 0; i1 < jsonObject.length(); i1++) {
                            if (taxes.size() > 0) {
                                for (int i2 = 0; i2 < taxes.size(); i2++) {
                                    if (taxes.get(i2).getId().equals(jsonObject.getString("Tax" + (i1 + 1)))) {
                                        taxModelArrayList.add(new TaxModel(taxes.get(i2).getName(), "", taxes.get(i2).getId(), Double.parseDouble(taxes.get(i2).getPercentageDec()), taxes.get(i2).getPercentage(), taxes.get(i2).getType(), 0.0, 0.0, taxes.get(i2).getExtra1(), taxes.get(i2).getExtra3()));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else {
                taxes = new ArrayList<>();
                if (companies.get(0).getDefaultTaxes() != null && !companies.get(0).getDefaultTaxes().equalsIgnoreCase("")) {
                    try {
                        taxModelArrayList = new ArrayList<>();
                        taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                        JSONObject jsonObject = new JSONObject(companies.get(0).getDefaultTaxes());
                        for (int i1 = 0; i1 < jsonObject.length(); i1++) {
                            if (taxes.size() > 0) {
                                for (int i2 = 0; i2 < taxes.size(); i2++) {
                                    if (taxes.get(i2).getId().equals(jsonObject.getString("Tax" + (i1 + 1)))) {
                                        taxModelArrayList.add(new TaxModel(taxes.get(i2).getName(), "", taxes.get(i2).getId(), Double.parseDouble(taxes.get(i2).getPercentageDec()), taxes.get(i2).getPercentage(), taxes.get(i2).getType(), 0.0, 0.0, taxes.get(i2).getExtra1(), taxes.get(i2).getExtra3()));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else {
            // Products without multiple taxes use the same contact-then-company order.
            if (productRecords.size() > 0) {
                if (productRecords.get(0).taxJson != null && !productRecords.get(0).taxJson.equalsIgnoreCase("")) {
                    try {
                        taxModelArrayList = new ArrayList<>();
                        JSONObject jsonObject = new JSONObject(productRecords.get(0).taxJson);
                        taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");

                        if (jsonObject.length() > 0) {
                            for (int i1 = 0; i1 < jsonObject.length(); i1++) {
                                if (taxes.size() > 0) {
                                    for (int i2 = 0; i2 < taxes.size(); i2++) {
                                        if (taxes.get(i2).getId().equals(jsonObject.getString("Tax" + (i1 + 1)))) {
                                            taxModelArrayList.add(new TaxModel(taxes.get(i2).getName(), "", taxes.get(i2).getId(), Double.parseDouble(taxes.get(i2).getPercentageDec()), taxes.get(i2).getPercentage(), taxes.get(i2).getType(), 0.0, 0.0, taxes.get(i2).getExtra1(), taxes.get(i2).getExtra3()));
                                        }
                                    }
                                }
                            }
                        } else if (companies.get(0).getDefaultTaxes() != null && !companies.get(0).getDefaultTaxes().equalsIgnoreCase("")) {
                            taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                            taxModelArrayList = new ArrayList<>();
                            jsonObject = new JSONObject(companies.get(0).getDefaultTaxes());
                            for (int i1 = 0; i1 < jsonObject.length(); i1++) {
                                if (taxes.size() > 0) {
                                    for (int i2 = 0; i2 < taxes.size(); i2++) {
                                        if (taxes.get(i2).getId().equals(jsonObject.getString("Tax" + (i1 + 1)))) {
                                            taxModelArrayList.add(new TaxModel(taxes.get(i2).getName(), "", taxes.get(i2).getId(), Double.parseDouble(taxes.get(i2).getPercentageDec()), taxes.get(i2).getPercentage(), taxes.get(i2).getType(), 0.0, 0.0, taxes.get(i2).getExtra1(), taxes.get(i2).getExtra3()));
                                        }
                                    }
                                }
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (companies.get(0).getDefaultTaxes() != null && !companies.get(0).getDefaultTaxes().equalsIgnoreCase("")) {
                    try {
                        taxModelArrayList = new ArrayList<>();
                        taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                        JSONObject jsonObject = new JSONObject(companies.get(0).getDefaultTaxes());

                        for (int i1 = 0; i1 < jsonObject.length(); i1++) {
                            if (taxes.size() > 0) {
                                for (int i2 = 0; i2 < taxes.size(); i2++) {
                                    if (taxes.get(i2).getId().equals(jsonObject.getString("Tax" + (i1 + 1)))) {
                                        taxModelArrayList.add(new TaxModel(taxes.get(i2).getName(), "", taxes.get(i2).getId(), Double.parseDouble(taxes.get(i2).getPercentageDec()), taxes.get(i2).getPercentage(), taxes.get(i2).getType(), 0.0, 0.0, taxes.get(i2).getExtra1(), taxes.get(i2).getExtra3()));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                taxes = new ArrayList<>();
                if (companies.get(0).getDefaultTaxes() != null && !companies.get(0).getDefaultTaxes().equalsIgnoreCase("")) {
                    try {
                        taxModelArrayList = new ArrayList<>();
                        taxes = taxRepository.loadTaxItems(requireActivity(), "ALL", "", "");
                        JSONObject jsonObject = new JSONObject(companies.get(0).getDefaultTaxes());

                        for (int i1 = 0; i1 < jsonObject.length(); i1++) {
                            if (taxes.size() > 0) {
                                for (int i2 = 0; i2 < taxes.size(); i2++) {
                                    if (taxes.get(i2).getId().equals(jsonObject.getString("Tax" + (i1 + 1)))) {
                                        taxModelArrayList.add(new TaxModel(taxes.get(i2).getName(), "", taxes.get(i2).getId(), Double.parseDouble(taxes.get(i2).getPercentageDec()), taxes.get(i2).getPercentage(), taxes.get(i2).getType(), 0.0, 0.0, taxes.get(i2).getExtra1(), taxes.get(i2).getExtra3()));
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Empty prices become 0.0 because Double.parseDouble throws NumberFormatException on an
        // empty string.
        if (pPrice.isEmpty())
            pPrice = "0.0";
        if (pTax.isEmpty())
            pTax = "0.0";
        if (taxes.size() == 0) {
            taxes = new TaxLoader().loadTaxItems(AppUtils.currentActivity, "ALL", "", "");
        }
        productArrayList.add(new TaskProductData(pName, "", pCategory, productCode, Double.parseDouble(pPrice), Double.parseDouble(pTax), 0.0, taxModelArrayList, 0.0, "P", pDescription, false, taxes, false, "", pSlNo, "", ""));
        Intent intent = new Intent();
        intent.putExtra("productArrayList", productArrayList);
        intent.putExtra("productPosition", productPosition);
        requireActivity().setResult(Activity.RESULT_OK, intent);
        requireActivity().finish();
    }

    /**
     * Redraws the category filter button as a rounded pill. Active: filled with the theme colour,
     * or black for the black theme, with a white icon. Inactive: white fill and black icon, or in
     * dark mode black fill, white stroke and white icon.
     */
    private void setFilterButtonActive(Boolean isFilterButtonActive) {
        if (isFilterButtonActive) {
            if (prefs.getString("themeSelectedColor", "").equals(AppUtils.THEME_BLACK)) {
                LayerDrawable filterbackground = (LayerDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.bg_border);
                GradientDrawable filterRectangleDrawable = (GradientDrawable) filterbackground.findDrawableByLayerId(R.id.gradientDrawble);
                filterRectangleDrawable.setCornerRadius(100);
                filterRectangleDrawable.setStroke(2, ContextCompat.getColor(requireContext(), R.color.filter_rounded_corner_button_color));
                filterRectangleDrawable.setColor(Color.BLACK);
                filterLayout.setBackground(filterRectangleDrawable);
            } else {
                LayerDrawable filterbackground = (LayerDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.bg_border);
                GradientDrawable filterRectangleDrawable = (GradientDrawable) filterbackground.findDrawableByLayerId(R.id.gradientDrawble);
                filterRectangleDrawable.setCornerRadius(100);
                filterRectangleDrawable.setStroke(2, ContextCompat.getColor(requireContext(), R.color.filter_rounded_corner_button_color));
                filterRectangleDrawable.setColor(Color.parseColor((prefs.getString("themeSelectedColor", "#007aff"))));
                if (AppUtils.isDarkTheme(requireContext())) {
                    filterRectangleDrawable.setStroke(2, ContextCompat.getColor(requireContext(), R.color.white));
                }
                filterLayout.setBackground(filterRectangleDrawable);
            }

            filterIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
        } else {
            LayerDrawable filterbackground = (LayerDrawable) ContextCompat.getDrawable(requireContext(), R.drawable.bg_border);
            GradientDrawable filterRectangleDrawable = (GradientDrawable) filterbackground.findDrawableByLayerId(R.id.gradientDrawble);
            filterRectangleDrawable.setCornerRadius(100);
            filterRectangleDrawable.setStroke(2, ContextCompat.getColor(requireContext(), R.color.filter_rounded_corner_button_color));
            filterRectangleDrawable.setColor(Color.WHITE);
            if (AppUtils.isDarkTheme(requireContext())) {
                filterRectangleDrawable.setStroke(2, ContextCompat.getColor(requireContext(), R.color.white));
                filterRectangleDrawable.setColor(Color.BLACK);
            }
            filterLayout.setBackground(filterRectangleDrawable);
            if (AppUtils.isDarkTheme(requireContext())) {
                filterIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.white));
            } else {
                filterIcon.setColorFilter(ContextCompat.getColor(requireContext(), R.color.black));
            }
        }
    }

    /**
     * Creates the chip adapter once; later loads only push new labels through setFilterList and
     * the sort direction through updateDescending.
     */
    private void setupFilterList() {

        ArrayList<KeyValueData> filterList = buildFilterItems();

        // sortOrder equal to 1 tells the adapter the sort chip starts as descending.
        filterAdapter = new FilterAdapter(getActivity(), filterList, false, sortOrder == 1, 2, new FilterAdapter.FilterListener() {
            @Override
            public void onItemSelected(int position) {

                // Position 0 opens the status dialog as request 1338 and position 1 the sort sheet
                // as request 1339; both results land in onActivityResult.
                if (position == 0) {
                    Fragment fragment = new StatusFilterDialog();
                    FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    fragment.setTargetFragment(ProductConstants.this, 1338);
                    Bundle args = new Bundle();
                    args.putString("statusFilter", statusLabel);
                    args.putString("comingFrom", "Product");
                    fragment.setArguments(args);
                    fragmentTransaction.add(fragment, "statusFilter");
                    fragmentTransaction.commit();
                } else if (position == 1) {
                    Fragment fragment = new SortFilterSheet();
                    FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                    fragment.setTargetFragment(ProductConstants.this, 1339);

                    Bundle args = new Bundle();
                    args.putString("sortByFilter", sortByLabel);
                    args.putBoolean("isAscending", sortOrder != 1); // 1 = descending
                    args.putString("comingFrom", "Product");
                    fragment.setArguments(args);

                    fragmentTransaction.add(fragment, "sortFilter");
                    fragmentTransaction.commit();
                }

            }

            // Clearing the status returns to active and stores it; clearing the sort returns to
            // name order, keeps sortOrder and stores nothing, since sort is never kept in
            // preferences.
            @Override
            public void onClearClicked(int position) {

                SharedPreferences.Editor editor = prefs.edit();

                if (position == 0) {
                    archiveStatus = 0;
                    editor.putInt(AppUtils.getScopedKey(AppUtils.currentActivity, "Product_Status"), archiveStatus);

                } else if (position == 1) {
                    sortBy = 0;
                }

                editor.apply();
                restartLoading();
            }
        });

        filterRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        filterRecyclerView.setAdapter(filterAdapter);
        filterRecyclerView.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Stored under the scoped Product_SearchValue key that getSavedSearchValue reads; apply writes
     * in the background.
     */
    private void saveSearchValue(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AppUtils.getScopedKey(requireActivity(), "Product_SearchValue"), value);
        editor.apply();
    }

    /**
     * With no rows, the database product count picks the message. If products exist, the filters
     * or search hide them and only No Records shows. If there are none at all, the full
     * add-product prompt with its image shows. Any rows hide the empty layout.
     */
    private void updateEmptyState(int productListSize) {
        if (productListSize == 0) {
            DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
            dbHelper.open();

            if (dbHelper.getProductCount() != 0) {
                noRecordLayout.setVisibility(View.VISIBLE);
                noRecordImage.setVisibility(View.GONE);
                addNewLayout.setVisibility(View.GONE);
                addNewTitleText.setVisibility(View.GONE);
                noRecordText.setVisibility(View.VISIBLE);
                noRecordText.setText(prefs.getString("NoRecordsKey", "No Records"));
            } else {
                noRecordLayout.setVisibility(View.VISIBLE);
                noRecordImage.setVisibility(View.VISIBLE);
                addNewLayout.setVisibility(View.VISIBLE);
                addNewTitleText.setVisibility(View.VISIBLE);
                noRecordText.setVisibility(View.VISIBLE);
                noRecordText.setText(prefs.getString("AddProductListDescKey", "Enter correct product details, including name, currency, buy and sale price, etc."));
            }
            dbHelper.close();

        } else {
            noRecordLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Recounts matching rows in the database with the same archive, category, sort and search
     * values the loader uses, stores the result in totalCount and writes the footer text; in
     * selection mode the footer shows the checked count instead.
     */
    private void updateProductCount() {

        DatabaseHelper dbHelper = new DatabaseHelper(getActivity());
        int totalCount;
        dbHelper.open();
        if (prefs == null)
            prefs = getActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        if (prefs != null) {
            totalCount = dbHelper.productDao.getFilteredProductCount(
                    archiveStatus,
                    (prefs.getString("ProductCategoryFilter", "") == null ? "" : prefs.getString("ProductCategoryFilter", "")),
                    sortBy,
                    sortOrder,
                    searchQuery
            );
            this.totalCount = totalCount;
        } else totalCount = this.totalCount;
        dbHelper.close();
        // Example: 30 loaded, 120 matching and no selection give 120 Products; selection with 1
        // checked gives 1 Product; selection with none checked falls back to the loaded size, 30
        // Products.
        int countForUI = selectionMode ? selectedProductIds.size() : totalCount;
        // The footer is hidden whenever nothing is loaded.
        if (products != null && products.size() > 0) {
            if (footerView != null) footerView.setVisibility(View.VISIBLE);
            if (countForUI == 0) {
                if (products.size() == 1)
                    countText.setText(products.size() + " " + prefs.getString("ProductKey", "Product"));
                else
                    countText.setText(products.size() + " " + prefs.getString("ProductsKey", "Products"));
            } else if (countForUI == 1) {
                countText.setText(countForUI + " " + prefs.getString("ProductKey", "Product"));
            } else {
                countText.setText(countForUI + " " + prefs.getString("ProductsKey", "Products"));
            }
        } else {
            if (footerView != null) footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves selection mode: drops every check, hides the row check boxes, recounts, and restores
     * the header, menu and floating button to their normal state. The back and done actions,
     * search close and the duplicate task call it.
     */
    public void exitSelectionMode(boolean fromBack) {
        if (actionsMenu != null)
            actionsMenu.collapse();
        selectedProductIds = new ArrayList<>();
        selectionMode = false;
        if (productAdapter != null)
            productAdapter.setEditMode(false);
        updateProductCount();
        updateArchiveButtons();
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setVisibility(View.GONE);
        }
        if (requireActivity() instanceof TabletActivity) {
            if (isAdded() && editIcon != null && editView != null && actionDoneView != null && actionDoneIcon != null && moreOptionsIcon != null && moreOptionView != null) {
                editIcon.setVisibility(View.VISIBLE);
                editView.setVisibility(View.VISIBLE);
                actionDoneView.setVisibility(View.GONE);
                actionDoneIcon.setVisibility(View.GONE);
                if (AppConstants.appState.getImports() == ActivityConstants.Companion.getImportCode()) {
                    moreOptionsIcon.setVisibility(View.GONE);
                    moreOptionView.setVisibility(View.GONE);
                } else {
                    moreOptionsIcon.setVisibility(View.VISIBLE);
                    moreOptionView.setVisibility(View.VISIBLE);
                }
            }
        } else if (requireActivity() instanceof MainActivity) {
            // On MainActivity this relies on optionsMenu existing, which setHasOptionsMenu in
            // onCreate arranges for that host.
            if (AppConstants.appState.getProduct() != ActivityConstants.Companion.getDetailCode() && isAdded()) {
                if (optionsMenu.findItem(R.id.action_edit) != null)
                    optionsMenu.findItem(R.id.action_edit).setVisible(true);
                if (AppConstants.appState.getImports() == ActivityConstants.Companion.getImportCode())
                    optionsMenu.findItem(R.id.action_filter).setVisible(false);
                else optionsMenu.findItem(R.id.action_filter).setVisible(true);
                optionsMenu.findItem(R.id.action_done).setVisible(false);
            }
        }
        // Rights are applied again 600 ms later, which may hide some of the items just shown.
        updateAddButtons();
        if (actionsMenu != null)
            ((ImageView) actionsMenu.findViewById(R.id.fab_expand_menu_button)).setImageResource(R.mipmap.icn_topbar_plus);
    }

    public void updateArchiveButtons() {
        allFunction.updateArchiveDeleteButtons(archiveStatus, archiveButton, deleteButton);
    }


    // Copies each selected product, with its image, as a new product.
    public void deleteSelectedProducts() {
        // Runs on the thread pool behind a non-cancellable progress dialog, then reloads and
        // leaves selection mode; an empty selection only shows the Select Product First alert.
        if (selectedProductIds.size() > 0) {
            try {

                new AsyncTask<Void, Void, Void>() {
                    ProgressDialog progressDialog;

                    @Override
                    protected Void doInBackground(Void... voids) {

                        DatabaseHelper dbHelper = new DatabaseHelper(requireActivity());
                        dbHelper.open();
                        for (int i = 0; i < selectedProductIds.size(); i++) {
                            // The company is checked once per id; with none, the setup alert is
                            // shown and that id is skipped.
                            loadCompanies();
                            if (companies.size() == 0) {
                                allFunction.showAlertDialog(getActivity(),
                                        prefs.getString("AlertKey", "Alert"),
                                        prefs.getString("SetupCompanyKey", "Kindly first setup company info"),
                                        prefs.getString("SetupKey", "Setup"),
                                        "no",
                                        false,
                                        false,
                                        "no",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {

                                                final Intent intent;
                                                intent = new Intent(getActivity(), CompanyActivity.class);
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
                                // Views may only be touched on the main thread, and this loop runs
                                // in the background, so the collapse is posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        actionsMenu.collapse();
                                    }
                                });

                                // IS_BATCH_RUNNING is raised only around this single-product read.
                                ProductDetailStore productLoader = new ProductDetailStore();
                                AppConstants.IS_BATCH_RUNNING = true;
                                ArrayList<ProductDetail> products = productLoader.loadFilteredProducts(getActivity(), "ONE", "", selectedProductIds.get(i), 0, 0, 0, "", 0);
                                AppConstants.IS_BATCH_RUNNING = false;
                                DatabaseHelper dbHelper1 = new DatabaseHelper(getActivity());
                                dbHelper1.open();
                                // Only the first stored image of the source product is copied:
                                // decoded here and compressed again before insertion.
                                List<TableImageInfo> tableImageInfoList = dbHelper1.getImages(products.get(0).pk);
                                Bitmap proPic = null;

                                if (!tableImageInfoList.isEmpty()) {
                                    byte[] proImage = tableImageInfoList.get(0).getImageData();
                                    if (proImage != null && proImage.length > 2 && !String.valueOf(proImage).equalsIgnoreCase(""))
                                        proPic = AppUtils.decodeImage(proImage);
                                }

                                // The copy gets a fresh PROD- key kept in selectedProductId, so
                                // the field ends up holding the last copy's key, which the next
                                // load keeps as the highlighted product unless the activity type
                                // is 2.
                                Locale myLocale = new Locale(getLanguageCode(), getCountryCode());
                                selectedProductId = "PROD-" + UUID.randomUUID().toString();
                                int timezoneId;
                                int invoicePartial;
                                String buyPriceTaxId;
                                String salesPriceTaxId;

                                String[] buyPriceTaxIdStr = new String[0];
                                String[] salesPriceTaxIdStr = new String[0];
                                // The multiple-tax JSON is split into buy and sales tax id arrays.
                                // Example: buy_price with Tax [a, b] and sales_price with Tax [c]
                                // join below to a,b and c. sales_price is read last, so its
                                // taxType decides taxTypeBuy when both blocks exist.
                                if (products.get(0).getMultipleTax() != null && !products.get(0).getMultipleTax().equalsIgnoreCase("")) {
                                    String multiTax = products.get(0).getMultipleTax();
                                    JSONObject jsonObject;
                                    JSONArray jArray;
                                    int taxTypeBuy = 0;
                                    try {
                                        jsonObject = new JSONObject(multiTax);
                                        if (jsonObject.has("Tax2")) {
                                            JSONObject object = jsonObject.getJSONObject("Tax2");
                                            if (object.has("buy_price")) {
                                                JSONObject object2 = object.getJSONObject("buy_price");
                                                jArray = object2.getJSONArray("Tax");
                                                taxTypeBuy = "1".equals(object2.get("taxType").toString()) ? 1 : 0;
                                                buyPriceTaxIdStr = new String[jArray.length()];
                                                for (int i1 = 0; i1 < jArray.length(); i1++) {
                                                    buyPriceTaxIdStr[i1] = jArray.getString(i1);
                                                }
                                            }
                                            if (object.has("sales_price")) {
                                                JSONObject object3 = object.getJSONObject("sales_price");
                                                jArray = object3.getJSONArray("Tax");
                                                taxTypeBuy = "1".equals(object3.get("taxType").toString()) ? 1 : 0;
                                                salesPriceTaxIdStr = new String[jArray.length()];
                                                for (int i2 = 0; i2 < jArray.length(); i2++) {
                                                    salesPriceTaxIdStr[i2] = jArray.getString(i2);
                                                }
                                            }
                                        } else {
                                            if (jsonObject.has("Tax1")) {
                                                JSONObject object = jsonObject.getJSONObject("Tax1");
                                                jArray = object.getJSONArray("Tax");
                                                taxTypeBuy = "1".equals(object.get("taxType").toString()) ? 1 : 0;
                                                String[] data = new String[jArray.length()];
                                                for (int i1 = 0; i1 < jArray.length(); i1++) {
                                                    data[i1] = jArray.getString(i1);
                                                }

                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // taxType 1 maps to 1 and any other value to 2; timezoneId and
                                    // invoicePartial carry the same number into buildTaxJson.
                                    timezoneId = taxTypeBuy == 0 ? 2 : 1;
                                    invoicePartial = timezoneId;
                                } else {
                                    if (products.get(0).taxPks != null && !products.get(0).taxPks.equalsIgnoreCase("")) {
                                        products.get(0).taxPks.split(",");
                                    }
                                    // Without multiple taxes both values are 2 and the id arrays
                                    // stay empty, so the joins below give empty strings.
                                    timezoneId = 2;
                                    invoicePartial = timezoneId;
                                }
                                // TextUtils.join turns the arrays into comma-separated text: two
                                // ids give one string with a comma between them, an empty array
                                // gives an empty string.
                                buyPriceTaxId = TextUtils.join(",", buyPriceTaxIdStr);
                                salesPriceTaxId = TextUtils.join(",", salesPriceTaxIdStr);
                                String multipleTaxJson = allFunction.buildTaxJson(products.get(0).taxPks, buyPriceTaxId, salesPriceTaxId, timezoneId, new ArrayList<>(), invoicePartial);

                                // The product row and its activity record are written only when
                                // the source has a currency; the prices are formatted again with
                                // the locale built from getLanguageCode and getCountryCode.
                                if (!products.get(0).currency.isEmpty()) {
                                    dbHelper1.insertTask(
                                            selectedProductId,
                                            1,
                                            1,
                                            AppUtils.formatNumber(myLocale, products.get(0).getPrice()),
                                            AppUtils.formatNumber(myLocale, products.get(0).getSalePrice()),
                                            "",
                                            products.get(0).getName(),
                                            products.get(0).getDescription(),
                                            prefs.getString("current_user_id", ""),
                                            AppConstants.ACTION_UNARCHIVE,
                                            Calendar.getInstance().getTimeInMillis(),
                                            prefs.getString(AppConstants.COMPANY_KEY, ""),
                                            false,
                                            products.get(0).getUnit(),
                                            String.valueOf(AppUtils.formatNumber(myLocale, products.get(0).buyPrice)),
                                            products.get(0).serialNumber,
                                            products.get(0).currency,
                                            products.get(0).taxPks,
                                            products.get(0).useMultipleTax,
                                            products.get(0).taxSetting,
                                            multipleTaxJson,
                                            products.get(0).getNote(),
                                            0L,
                                            0L
                                    );
                                    // Each copy gets its own ACT- activity entry tied to the new
                                    // product key.
                                    String activityPK = "ACT-" + UUID.randomUUID().toString();
                                    dbHelper1.insertActivity(activityPK,
                                            prefs.getString(AppConstants.COMPANY_KEY, "1"),
                                            selectedProductId,
                                            ActivityConstants.Companion.getActivityType(),
                                            ActivityConstants.Companion.getActivityCode(),
                                            products.get(0).getName(),
                                            "",
                                            "",
                                            "",
                                            "",
                                            0,
                                            0,
                                            Calendar.getInstance().getTimeInMillis(),
                                            0,
                                            false,
                                            0);

                                }

                                // The copied image row points at the new product key rather than
                                // the source.
                                if (proPic != null) {
                                    final byte[] imageData = AppUtils.compressBitmap(getActivity(), proPic);
                                    dbHelper1.insertImageInfo(
                                            "IMGINFO-" + UUID.randomUUID().toString(),
                                            1,
                                            1,
                                            prefs.getString(AppConstants.COMPANY_KEY, ""),
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "5",
                                            imageData,
                                            prefs.getString("current_user_id", ""),
                                            AppConstants.ACTION_UNARCHIVE,
                                            "",
                                            selectedProductId,
                                            false,
                                            0L,
                                            0L

                                    );
                                }
                                dbHelper1.close();
                                AppUtils.notifyDataChanged(getActivity());
                            }
                        }
                        dbHelper.close();
                        // The selection is cleared in the background, before onPostExecute
                        // reloads.
                        selectedProductIds = new ArrayList<>();
                        return null;
                    }

                    // Back on the main thread: closes the dialog, reloads from the first page and
                    // leaves selection mode.
                    @Override
                    protected void onPostExecute(Void unused) {
                        super.onPostExecute(unused);
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        startLoadTask();
                        exitSelectionMode(true);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog = new ProgressDialog(requireActivity());
                        progressDialog.setMessage(prefs.getString("PleaseWaitMsg", "Please wait..."));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        AppUtils.styleProgressDialog(requireActivity(), progressDialog);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception e1) {
                Log.e("Error in", "-> deleteProduct()" + e1.toString());
            }
        } else {
            allFunction.showAlertDialog(
                    requireActivity(),
                    prefs.getString("AlertKey", "Alert"),
                    prefs.getString("SelectProductMsg", "Select Product First"),
                    prefs.getString("OkeyKey", "OK"),
                    "no",
                    false,
                    false,
                    "no",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }, null, null, false);


        }
    }

    /**
     * Reads one page with the current query fields in doInBackground and shows it in
     * onPostExecute; each load creates a new instance.
     */
    class ProductLoadTask extends BaseAsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            noRecordLayout.setVisibility(View.GONE);
            // The spinner replaces the list only when nothing is loaded yet, so paging and reloads
            // keep the current rows on screen.
            if (products == null || products.size() <= 0) {
                progressBar.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                productRecyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public Void doInBackground(Void... voids) {
            ProductDetailStore productLoader = new ProductDetailStore();
            // A detached fragment skips the read and keeps the previous products.
            if (isAdded()) {
                // Page 0 replaces the list; any other offset appends the next page to a copy of
                // it.
                if (pageOffset == 0) {
                    products = productLoader.loadFilteredProducts(requireActivity(), "ALL", prefs.getString("ProductCategoryFilter", ""), "", sortBy, sortOrder, archiveStatus, searchQuery, pageOffset);
                } else {
                    // A copy is extended so the list the adapter holds is not changed off the
                    // main thread.
                    ArrayList<ProductDetail> merged = new ArrayList<>(products);
                    merged.addAll(productLoader.loadFilteredProducts(requireActivity(), "ALL", prefs.getString("ProductCategoryFilter", ""), "", sortBy, sortOrder, archiveStatus, searchQuery, pageOffset));
                    products = merged;
                }
            }
            // Codes, categories and stock are sorted again in memory over every loaded row, so an
            // appended page is merged into order. Code and category compare trimmed text
            // case-sensitively; stock compares the amounts parsed by AppUtils.parseAmount.
            if (sortBy == 1) {
                Collections.sort(products, new Comparator<ProductDetail>() {
                    public int compare(ProductDetail o1, ProductDetail o2) {
                        if (sortOrder == 0)
                            return o1.getCode().trim().compareTo(o2.getCode().trim());
                        else
                            return o2.getCode().trim().compareTo(o1.getCode().trim());
                    }
                });
            } else if (sortBy == 2) {
                Collections.sort(products, new Comparator<ProductDetail>() {
                    @Override
                    public int compare(ProductDetail o1, ProductDetail o2) {
                        if (sortOrder == 0)
                            return o1.getCategory().trim().compareTo(o2.getCategory().trim());
                        else
                            return o2.getCategory().trim().compareTo(o1.getCategory().trim());
                    }
                });

            } else if (sortBy == 3) {
                Collections.sort(products, new Comparator<ProductDetail>() {
                    @Override
                    public int compare(ProductDetail o1, ProductDetail o2) {
                        if (sortOrder == 0)
                            return Double.compare(AppUtils.parseAmount(o1.stock), AppUtils.parseAmount(o2.stock));
                        else
                            return Double.compare(AppUtils.parseAmount(o2.stock), AppUtils.parseAmount(o1.stock));

                    }
                });

            }
            // The first row becomes the highlighted product when none is chosen yet, and always
            // for activity type 2.
            if (products != null && products.size() > 0 && (selectedProductId.equalsIgnoreCase("") || getActivityType() == 2)) {
                selectedProductId = products.get(0).pk;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A fragment that left while loading drops the result.
            if (!isAdded()) return;
            // Both counts are rebuilt below: updateProductCount fills totalCount, and loadedCount
            // is set from products.size(), staying 0 for an empty list.
            totalCount = 0;
            loadedCount = 0;

            productRecyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            updateEmptyState(products.size());
            // A later page with an adapter already in place only swaps the list; the first page,
            // or a missing adapter, builds a new adapter.
            if (pageOffset != 0 && productAdapter != null) {
                if (productAdapter != null)
                    productAdapter.setProducts(products);
                updateProductCount();
            } else {
                String localeCode = "en_US";
                // The locale code comes from the first company, en_US when none is loaded.
                if (companies != null && companies.size() > 0) {
                    localeCode = companies.get(0).getLocaleCode();

                }
                productAdapter = new ProductAdapter(
                        products,
                        requireActivity(),
                        localeCode,
                        selectedProductId,
                        transactionType,
                        getCountryCode(),
                        getLanguageCode(),
                        getFirstValue(),
                        new ProductAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(ProductDetail product, int position, int adapterPosition) {
                                // Selection mode toggles the row's pk; the select-all box is
                                // checked only when every loaded row is checked, and the
                                // single-row refresh is posted to run after this click handler
                                // returns.
                                if (selectionMode) {
                                    if (selectedProductIds.contains(product.pk))
                                        selectedProductIds.remove(product.pk);
                                    else
                                        selectedProductIds.add(product.pk);

                                    selectAllCheckBox.setChecked(selectedProductIds.size() == products.size());
                                    productRecyclerView.post(() -> productAdapter.notifyItemChanged(adapterPosition));
                                    updateProductCount();
                                } else {
                                    // A picker without deleteMode returns the tapped product at
                                    // once; otherwise the tap opens the product's detail.
                                    if (comingFrom.equals("selectProduct") && !deleteMode) {
                                        returnProductResult(product);
                                    } else {
                                        selectedProductId = product.pk;
                                        // Tablet landscape highlights the row and replaces the
                                        // second pane 50 ms later; other layouts open
                                        // ProductDetailActivity as request 123, whose result
                                        // reloads through onProductResult.
                                        if (requireActivity() instanceof TabletActivity && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                            productAdapter.setSelectedProductId(selectedProductId);
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Fragment fragment = new ProductDetailsFragment();
                                                    Bundle args = new Bundle();
                                                    args.putString("productID", selectedProductId);
                                                    fragment.setArguments(args);
                                                    fragment.setTargetFragment(ProductConstants.this, 123);
                                                    ((TabletActivity) requireActivity()).replaceTwoPaneFragment(fragment);
                                                }
                                            }, 50);
                                        } else {
                                            Intent intent = new Intent(requireActivity(), ProductDetailActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            intent.putExtra("productID", selectedProductId);
                                            activityResultHelperHolder.launch(123, intent, new ActivityResultCallback() {
                                                @Override
                                                public void onActivityResult(int resultCode, Intent data) {
                                                    onProductResult(123, resultCode, data);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                );
                productRecyclerView.setLayoutManager(layoutManager);
                productRecyclerView.setAdapter(productAdapter);
                updateProductCount();
                // On a landscape tablet the second pane follows the highlighted product after
                // every first-page load, except when the dashboard opened an empty form there.
                if (requireActivity() instanceof TabletActivity && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !openedFromDashboard) {
                    Fragment fragment = new ProductDetailsFragment();
                    Bundle args = new Bundle();
                    args.putString("productID", selectedProductId);
                    fragment.setTargetFragment(ProductConstants.this, 123);
                    fragment.setArguments(args);
                    ((TabletActivity) requireActivity()).replaceTwoPaneFragment(fragment);
                }
            }
            // Only a stored category filter marks the filter button active; the status and sort
            // chips are refreshed from the current fields.
            hasCategoryFilter = !prefs.getString("ProductCategoryFilter", "").equals("");
            filterAdapter.setFilterList(buildFilterItems());
            setFilterButtonActive(hasCategoryFilter);
            // Clears the paging flag so the scroll listener can request the next page.
            loadingMore = false;

            if (products.size() > 0) {
                noRecordLayout.setVisibility(View.GONE);
                loadedCount = products.size();

                // The floating menu shows only with list or add rights and at least one row.
                if (AppConstants.appState.getProduct() == ActivityConstants.Companion.getListCode() || AppConstants.appState.getProduct() == ActivityConstants.Companion.getAddCode()) {
                    actionsMenu.setVisibility(View.VISIBLE);
                }
            } else {
                actionsMenu.setVisibility(View.GONE);
                noRecordLayout.setVisibility(View.VISIBLE);
            }
            filterAdapter.updateDescending(sortOrder == 1, 2);

            // A delete-mode picker enters edit mode after every load; in any other case the
            // current selectionMode is carried into the adapter.
            if (comingFrom.equals("selectProduct") && deleteMode) enterEditMode();
            else productAdapter.setEditMode(selectionMode);

            // Clears the touch block set in bindViews. Until a load reaches this line the whole
            // screen ignores taps, so anything that returns earlier in onPostExecute keeps the
            // window blocked until onDetach clears it.
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            allFunction.onListLoaded(requireActivity());

        }

    }

    /**
     * Runs ProductActionTask with the given action code over the checked rows; with nothing
     * checked it shows the Select Product First alert.
     */
    public void runProductAction(int actionType) {
        if (selectedProductIds.size() > 0) {
            try {

                new ProductActionTask(this, actionType)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception e1) {
                Log.e("Error in", "-> deleteProduct()" + e1.toString());
            }
        } else {
            allFunction.showAlertDialog(
                    requireActivity(),
                    prefs.getString("AlertKey", "Alert"),
                    prefs.getString("SelectProductMsg", "Select Product First"),
                    prefs.getString("OkeyKey", "OK"),
                    "no",
                    false,
                    false,
                    "no",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }, null, null, false);


        }
    }

    /**
     * Handles the dialogs and pane targeted at this fragment: 1337 category, 1338 status, 1339
     * sort, 1440 bulk action and 123 from the tablet detail pane.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1337) {
            if (data != null && data.getSerializableExtra("selectedCategoryList") != null) {
                ArrayList<ItemParcel> selectedCategories =
                        (ArrayList<ItemParcel>) data.getSerializableExtra("selectedCategoryList");
                SharedPreferences.Editor editor = prefs.edit();
                // Picking nothing and picking everything both store an empty filter, meaning no
                // filter. Example: 2 of 5 categories store [Food, Tools] as ArrayList.toString
                // text, which applyCategoryFilter parses later; 5 of 5 store an empty string.
                if (selectedCategories.size() > 0 && selectedCategories.size() != categories.size()) {
                    ArrayList<String> array = new ArrayList<>();
                    for (int i = 0; i < selectedCategories.size(); i++)
                        array.add(selectedCategories.get(i).itemName);
                    editor.putString("ProductCategoryFilter", array.toString());
                } else
                    editor.putString("ProductCategoryFilter", "");

                editor.apply();
                // Reloads from the first page, like the sort result.
                startLoadTask();
            }
        } else if (requestCode == 1338) {
            if (data != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (data.getStringExtra("preferenceName") != null && !data.getStringExtra("preferenceName").equals("")) {
                    statusLabel = data.getStringExtra("preferenceName");
                    // Only the active label gives 0 and any other non-empty label gives 1. The
                    // status is stored even when the dialog sent no label, rewriting the current
                    // value.
                    if (statusLabel.equals(prefs.getString("ActiveSTRKey", "Active")))
                        archiveStatus = 0;
                    else {
                        archiveStatus = 1;
                    }
                }
                editor.putInt(AppUtils.getScopedKey(AppUtils.currentActivity, "Product_Status"), archiveStatus);
                editor.apply();
                startLoadTask();
            }
        } else if (requestCode == 1339) {
            if (data != null) {
                if (data.getStringExtra("preferenceName") != null && !data.getStringExtra("preferenceName").equals("")) {
                    sortByLabel = data.getStringExtra("preferenceName");
                    // Maps the label back to sortBy, the reverse of buildFilterItems: SKU 1,
                    // Category 2, Stock 3 (compared ignoring case), anything else 0.
                    if (sortByLabel.equals(prefs.getString("ItemcodeKey", "SKU")))
                        sortBy = 1;
                    else if (sortByLabel.equals(prefs.getString("CategoryKey", "Category")))
                        sortBy = 2;
                    else if (sortByLabel.equalsIgnoreCase(prefs.getString("InStockKey", "Stock"))) {
                        sortBy = 3;
                    } else
                        sortBy = 0;

                }
                if (data.getStringExtra("sortFilterOrder") != null && !data.getStringExtra("sortFilterOrder").equals("")) {
                    // ORDER_ASCENDING gives 0; any other non-empty order text gives 1.
                    if (data.getStringExtra("sortFilterOrder").equals(AppConstants.ORDER_ASCENDING))
                        sortOrder = 0;
                    else sortOrder = 1;
                }
                restartLoading();
            }
        } else if (requestCode == 1440) {
            if (data != null) {
                if (data.getStringExtra("defaultName") != null && !data.getStringExtra("defaultName").equals("")) {
                    // The chosen menu text is matched, ignoring case, with the archive, delete and
                    // unarchive string resources or the literal Duplicate.
                    if (data.getStringExtra("defaultName").equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_archive))) {
                        runProductAction(AppConstants.ACTION_ARCHIVE);
                    } else if (data.getStringExtra("defaultName").equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_delete))) {
                        runProductAction(AppConstants.ACTION_DELETE);
                    } else if (data.getStringExtra("defaultName").equalsIgnoreCase(getActivity().getResources().getString(R.string.menu_unarchive))) {
                        runProductAction(AppConstants.ACTION_UNARCHIVE);
                    } else if (data.getStringExtra("defaultName").equalsIgnoreCase("Duplicate")) {
                        // When AppUtils.isWithinLimit rejects the selected count under
                        // product_limit, the upgrade dialog shows and nothing is copied.
                        if (!AppUtils.isWithinLimit(requireActivity(), 0, selectedProductIds.size(), "product_limit"))
                            showUpgradeDialog();
                        else
                            deleteSelectedProducts();
                    }

                }
            }
        } else if (requestCode == 123) {
            // The tablet pane's result code must be 1, Activity.RESULT_FIRST_USER; the activity
            // path in onProductResult reloads for any code.
            if (resultCode == 1) {
                if (getActivityType() == 2) {
                    Intent intent1 = new Intent("refresh_data_POS");
                    if (data != null) {
                        if (data.getStringExtra("PK") != null)
                            intent1.putExtra("PK", data.getStringExtra("PK"));
                        if (data.getStringExtra("status") != null)
                            intent1.putExtra("status", data.getStringExtra("status"));
                    }
                    requireActivity().sendBroadcast(intent1);
                }
                startLoadTask();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llAddNew:
                openAddProduct();
                break;
            // The tablet header edit icon enters selection mode, like the action_edit menu item.
            case R.id.imgEdit:
                enterEditMode();
                break;
            case R.id.imgBackMain:
                exitSelectionMode(false);
                break;
            case R.id.actionDone:
                // Done returns the checked products in a picker; otherwise it only ends selection
                // mode.
                if (comingFrom.equals("selectProduct")) {
                    returnSelectedProducts();
                } else {
                    exitSelectionMode(false);
                }
                break;
            case R.id.archiveProduct:
                // The archive button acts on the current list: active rows are archived and
                // archived rows unarchived.
                if (archiveStatus == 0) runProductAction(AppConstants.ACTION_ARCHIVE);
                else runProductAction(AppConstants.ACTION_UNARCHIVE);
                break;
            case R.id.deleteProduct:
                runProductAction(AppConstants.ACTION_DELETE);
                break;
            case R.id.linearFilter: {
                // Taps within 1000 ms of the last accepted one are ignored. Example: accepted at
                // 5000 ms, a tap at 5400 is dropped and one at 6100 accepted; dropped taps leave
                // lastClickTime unchanged.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Categories are marked from the stored filter before they are handed to the
                // dialog, whose result returns as request 1337.
                applyCategoryFilter();

                Fragment fragment = new CategoryFilterDialog();
                FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
                fragment.setTargetFragment(this, 1337);
                Bundle args = new Bundle();
                args.putString("comingFrom", "Product");
                args.putParcelableArrayList("selectedCategoryList", categories);
                fragment.setArguments(args);
                fragmentTransaction.add(fragment, "categoryFilter");
                fragmentTransaction.commit();
                break;
            }

            // Opens the import popup anchored to the icon, with this fragment passed as the
            // listener.
            case R.id.imgMoreOptions:
                PopupMenus.Companion.showImportMenu(requireActivity(), moreOptionsIcon, this);
                break;
        }
    }

    /**
     * Lays out the empty state again on phones after rotation or any other configuration change.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!AppUtils.isTabletLayout(AppUtils.currentActivity))
            updateNoRecordLayout(noRecordImage, addNewTitleText, noRecordText, createNewText, addNewLayout);
    }

    /**
     * Only MainActivity and ProductListActivity hosts get an options menu, so under other hosts
     * optionsMenu stays null and the header icons are used instead.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.currentActivity instanceof TimelogCallbacks) {
            navigationListener = (TimelogCallbacks) getActivity();
        }
        // Created in onCreate so that later launches, requests 123 and 9009, can route their
        // results through it.
        activityResultHelperHolder = new ActivityResultHelper((AppCompatActivity) requireActivity());
        if (requireActivity() instanceof MainActivity || requireActivity() instanceof ProductListActivity)
            setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Drops whatever items the menu already holds and inflates R.menu.main with the activity's
        // inflater.
        menu.clear();
        final MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);

        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_edit).setVisible(true);
        if (AppConstants.appState.getImports() == ActivityConstants.Companion.getImportCode())
            menu.findItem(R.id.action_filter).setVisible(false);
        else
            menu.findItem(R.id.action_filter).setVisible(true);

        // A box that is not VISIBLE, for example INVISIBLE, is unchecked and set to GONE.
        if (selectAllCheckBox != null) {
            if (selectAllCheckBox.getVisibility() != View.VISIBLE) {
                selectAllCheckBox.setChecked(false);
                selectAllCheckBox.setVisibility(View.GONE);
            }
        }

        // Kept for the visibility changes made by updateAddButtons, enterEditMode,
        // exitSelectionMode and the search listeners.
        optionsMenu = menu;
        if (requireActivity() instanceof ProductListActivity) {
            optionsMenu.findItem(R.id.action_edit).setVisible(false);
            optionsMenu.findItem(R.id.action_filter).setVisible(false);
            if (deleteMode) {
                optionsMenu.findItem(R.id.action_done).setVisible(true);
            }
        } else if (AppConstants.appState.getProduct() == (ActivityConstants.Companion.getDetailCode()) || AppConstants.appState.getProduct() == (ActivityConstants.Companion.getEditCode())) {
            optionsMenu.findItem(R.id.action_edit).setVisible(false);
            optionsMenu.findItem(R.id.action_filter).setVisible(false);
        }
        SearchManager searchManager = (SearchManager) requireActivity().getSystemService(Context.SEARCH_SERVICE);
        // From here on the searchView field refers to the toolbar search, replacing the one
        // bindViews found in the layout.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(prefs.getString("Searchkey", "Search"));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().getComponentName()));
        searchView.setIconifiedByDefault(true);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        if (prefs.getString("themeSelectedColor", "").equals(AppUtils.THEME_BLACK)) {
            searchAutoComplete.setHintTextColor(getResources().getColor(R.color.black));
            searchAutoComplete.setTextColor(getResources().getColor(android.R.color.black));
            ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button)).setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_search));
            ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(getResources().getColor(R.color.black));
            ColorStateList colorStateList = AppCompatResources.getColorStateList(requireActivity(), R.color.black);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_filter), colorStateList);
        } else {
            searchAutoComplete.setHintTextColor(ContextCompat.getColor(requireActivity(), R.color.white_fab));
            searchAutoComplete.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white));
            ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn)).setColorFilter(getResources().getColor(R.color.white));
            ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button)).setColorFilter(getResources().getColor(R.color.white));
        }
        // Behaves like the layout search: every change resets to page 0, stores the text and
        // reloads; submitting only prints the query.
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                try {
                    pageOffset = 0;
                    searchQuery = newText;
                    saveSearchValue(newText);
                    restartLoading();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                System.out.println("on query submit: " + query);
                return true;
            }

        };

        searchView.setOnQueryTextListener(queryTextListener);
        // When optionsMenu exists, closing restores edit unless detail rights apply, leaves
        // selection mode outside pickers and reloads; in every case the add prompt is enabled
        // again unless detail rights apply.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if (optionsMenu != null) {
                    if (AppConstants.appState.getProduct() != (ActivityConstants.Companion.getDetailCode()))
                        optionsMenu.findItem(R.id.action_edit).setVisible(true);
                    if (deleteMode) {
                        if (requireActivity() instanceof ProductListActivity) {
                            optionsMenu.findItem(R.id.action_done).setVisible(true);
                            optionsMenu.findItem(R.id.action_filter).setVisible(false);
                            optionsMenu.findItem(R.id.action_edit).setVisible(false);
                        }
                    }
                    if (!comingFrom.equalsIgnoreCase("selectProduct")) exitSelectionMode(true);
                    restartLoading();
                }
                if (AppConstants.appState.getProduct() != (ActivityConstants.Companion.getDetailCode())) {
                    addNewLayout.setEnabled(true);
                    addNewLayout.setAlpha(1f);
                } else {
                    addNewLayout.setEnabled(false);
                    addNewLayout.setAlpha(0.5f);
                }
                return false;
            }
        });
        // While searching, edit is hidden and the add prompt disabled; in a delete-mode
        // ProductListActivity, done gives way to filter.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsMenu != null) {
                    optionsMenu.findItem(R.id.action_edit).setVisible(false);
                    if (deleteMode) {
                        if (requireActivity() instanceof ProductListActivity) {
                            optionsMenu.findItem(R.id.action_done).setVisible(false);
                            optionsMenu.findItem(R.id.action_filter).setVisible(true);

                        }
                    }
                }
                addNewLayout.setEnabled(false);
                addNewLayout.setAlpha(0.5f);
            }
        });
        // The black theme tints the search, edit and done icons black.
        if (prefs.getString("themeSelectedColor", "").equals(AppUtils.THEME_BLACK)) {
            ColorStateList colorStateList = AppCompatResources.getColorStateList(getActivity(), R.color.black);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_search), colorStateList);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_edit), colorStateList);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), colorStateList);
        }

        // Reopens a saved query as bindViews does, starting one more load with it.
        String savedValue = getSavedSearchValue();
        if (searchView != null && !savedValue.isEmpty()) {
            searchView.performClick();
            searchView.setIconified(false);
            searchQuery = savedValue;
            searchView.setQuery(savedValue, false);
            loadTask = new ProductLoadTask();
            loadTask.execute();
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Only inflates the layout; onViewCreated binds the views.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_product_list, container, false);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (loadTask != null && !loadTask.getStatus().equals(Status.FINISHED))
            loadTask.cancel(true);
        // A cancelled load never reaches onPostExecute, so the touch block is cleared here too.
        if (getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * action_filter opens the import popup anchored to the toolbar item, not a filter dialog.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                enterEditMode();
                break;
            case R.id.action_filter:
                PopupMenus.Companion.showImportMenu(requireActivity(),
                        requireActivity().findViewById(R.id.action_filter),
                        this);
                break;
            case R.id.action_done:
                if (comingFrom.equals("selectProduct")) {
                    returnSelectedProducts();
                } else {
                    exitSelectionMode(false);
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unregisters the three receivers that onResume registers; the two methods must stay paired,
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    public void onPause() {
        super.onPause();
        Objects.requireNonNull(getActivity()).unregisterReceiver(updateReceiver);
        Objects.requireNonNull(getActivity()).unregisterReceiver(refreshReceiver);
        Objects.requireNonNull(getActivity()).unregisterReceiver(permissionReceiver);
    }

    /**
     * Reloads categories and registers the receivers for UPDATE_DATA, refresh_data and
     * PERMISSION_BROADCAST; from TIRAMISU on they are registered as not exported, so broadcasts
     * from other apps do not reach them.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadProductCategories();
        IntentFilter ifilter;
        ifilter = new IntentFilter("UPDATE_DATA");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(updateReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, ifilter);
        }
        ifilter = new IntentFilter("refresh_data");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(refreshReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, ifilter);
        }
        ifilter = new IntentFilter("PERMISSION_BROADCAST");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(permissionReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(permissionReceiver, ifilter);
        }

        updateAddButtons();

    }

    /**
     * rootView is set from the created view before bindViews, which finds every child through it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        bindViews();
    }

    /**
     * Requires at least one company under any key, then opens ImportExportActivity as request
     * 9009, and a RESULT_OK result rebuilds the list from the first page. Without a company the
     * setup alert appears instead.
     */
    @Override
    public void onImport() {
        CompanyDetailLoader companyLoader = new CompanyDetailLoader();
        ArrayList<CompanyInfo> arrayCompany = companyLoader.loadCompanyDetail(AppUtils.currentActivity, "", "ALL");
        if (arrayCompany.size() > 0) {
            Intent intent = new Intent(AppUtils.currentActivity, ImportExportActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("importORExport", 0);
            intent.putExtra("IS_FROM", 3);
            activityResultHelperHolder.launch(9009, intent, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    onProductResult(9009, resultCode, data);
                }
            });
        } else {
            allFunction.showAlertDialog(getActivity(),
                    prefs.getString("AlertKey", "Alert"),
                    prefs.getString("SetupCompanyKey", "Kindly first setup company info"),
                    prefs.getString("SetupKey", "Setup"),
                    "no",
                    false,
                    false,
                    "no",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            final Intent intent;
                            intent = new Intent(getActivity(), CompanyActivity.class);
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

        }
    }

    /**
     * From here to the end of the class the method bodies are empty: each call returns at once and
     * changes no state.
     */
    public void p1() {

    }

    public void q() {

    }

    public void q0() {

    }

    public void r() {

    }

    public void s() {

    }

    public void s0() {

    }

    public void u() {

    }

    public void u0() {

    }

    public void v() {

    }

    public void v0() {

    }

    public void w() {

    }

    public void w0() {

    }

    public void x() {

    }

    public void x0() {

    }

    public void y0() {

    }

    public void z() {

    }

    public void z0() {

    }

    public void A() {

    }

    public void A0() {

    }

    public void B0() {

    }

    public void C() {

    }

    public void C0() {

    }

    public void D() {

    }

    public void D0() {

    }

    public void E() {

    }

    public void E0() {

    }

    public void F() {

    }

    public void F0() {

    }

    public void G() {

    }

    public void G0() {

    }

    public void H0() {

    }

    public void I() {

    }

    public void I0() {

    }

    public void J() {

    }

    public void J0() {

    }

    public void K0() {

    }

    public void L() {

    }

    public void L0() {

    }

    public void M() {

    }

    public void M0() {

    }

    public void N() {

    }

    public void N0() {

    }

    public void O() {

    }

    public void O0() {

    }

    public void P() {

    }

    public void P0() {

    }

    public void Q() {

    }

    public void R() {

    }

    public void R0() {

    }

    public void S() {

    }

    public void S0() {

    }

    public void T() {

    }

    /**
     * typeOfUpdate is ignored; the body is empty.
     */
    public void T0(int typeOfUpdate) {

    }

    public void U() {

    }

    public void U0() {

    }

    public void V() {

    }

    public void V0() {

    }

    public void W() {

    }

    public void W0() {

    }

    public void X() {

    }

    public void X0() {

    }

    public void Y() {

    }

    public void Y0() {

    }

    public void Z() {

    }

    public void Z0() {

    }

    public void a() {

    }

    public void a1() {

    }

    public void b() {

    }

    public void b0() {

    }

    public void b1() {

    }

    public void c() {

    }

    public void c0() {

    }

    public void d0() {

    }

    public void d1() {

    }

    public void e() {

    }

    public void e0() {

    }

    public void f() {

    }

    public void f0() {

    }

    public void f1() {

    }

    public void g0() {

    }

    public void g1() {

    }

    public void h() {

    }

    public void h0() {

    }

    public void h1() {

    }

    public void i() {

    }

    public void i0() {

    }

    public void i1() {

    }

    public void j() {

    }

    public void j0() {

    }

    public void j1() {

    }

    public void k0() {

    }

    public void k1() {

    }

    public void l() {

    }

    public void l0() {

    }

    public void l1() {

    }

    public void m() {

    }

    public void m0() {

    }

    public void m1() {

    }

    public void n() {

    }

    public void n0() {

    }

    public void n1() {

    }

    public void o() {

    }

    public void o1() {

    }

    /**
     * Empty like the methods before it; a call has no effect.
     */
    public void p() {

    }
}
