/*
 * Fragment that lists the stored companies and lets the user open one, add one, or switch into a
 * selection mode in which checked companies are deleted after a confirmation dialog and a local
 * backup. loadCompanies does every refresh: it reloads from CompanyDetailLoader, sorts by name,
 * builds a new adapter and restores which company is highlighted. It runs on view creation, on
 * configuration changes, on pull-to-refresh without sync, on an OK result from the company screen,
 * and on the two broadcasts registered in onResume. toggleEditMode switches between browsing and
 * selection; in selection the floating button becomes a delete button. The static selectedPks
 * list, filled by the adapter's selection callback, carries the checked keys to onDeleteCompany.
 * On a landscape tablet, opening a company puts a detail fragment in the second pane instead of
 * starting an activity.
 */
package app.category;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConstants2;
import app.adapter.CompanyListAdapter;
import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.document.DeleteCallback;
import app.document.TimelogCallbacks;
import app.template.settings.ScannerFragment;
import dashboard.ActivityResultHelper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdedor.Activity.TabletActivity;
import com.evdedor.MainActivity;
import com.evdedor.Models.CompanyListModel;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.timetracker.R;

import androidx.appcompat.content.res.AppCompatResources;

import constants.AppConstants;

import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectedIds extends ScannerFragment implements DeleteCallback {

    /**
     * Static, so it is shared by all instances. Every toggleEditMode call resets it to empty, and
     * onSelectionChanged rebuilds it from the checked models. It therefore holds only keys chosen
     * in the current selection session, and it is null until one of those runs, which onAddClicked
     * checks.
     */
    public static ArrayList<String> selectedPks;
    /**
     * Used both as the request code for ActivityResultHelper launches and with setTargetFragment
     * for the tablet detail fragment.
     */
    private static final int REQ_ACTIVITY = 1000;
    View rootView = null;
    SwipeRefreshLayout refreshLayout;
    /**
     * True while checkboxes are shown; it makes the floating button delete instead of add.
     * toggleEditMode sets it together with editMode.
     */
    public boolean selectionMode = false;
    private ArrayList<CompanyListModel> companyModels;
    public SharedPreferences prefs;
    /**
     * Tells toggleEditMode which direction to take, and lets exitSelectionMode act only while
     * selection is active.
     */
    boolean editMode = false;
    ActivityResultHelper activityLauncher;
    ArrayList<CompanyInfo> companies;
    LinearLayout noRecordLayout;
    CompanyDetailLoader companyLoader;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    TextView noRecordText;
    FloatingActionButton addButton;
    ImageView filterImage, editImage, doneImage, moreOptionsImage;
    AppUtils appUtils;
    String selectedCompanyName;
    Activity activity;
    CompanyInfo selectedCompany;
    CompanyListAdapter adapter;
    /**
     * Assigned in onCreateOptionsMenu, which is requested only on non-tablets (see onCreate);
     * toggleEditMode and onDeleteCompany use it when the host is MainActivity.
     */
    Menu menu;
    TextView headerText;
    ActionBar actionBar;
    /**
     * "1" means no company chosen yet: loadCompanies replaces it with the first sorted company's
     * key once any company exists, and the same "1" is the default read for SELECTED_COMPANY_KEY.
     */
    String selectedCompanyPk = "1";
    public String screenName = "CompanyList";
    /**
     * Set in onCreate only when the host implements TimelogCallbacks; updatePanelForCount uses it
     * to show or hide the detail pane.
     */
    TimelogCallbacks tabletCallback = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached host, used for package-name checks and host casts; both receivers refresh it
        // before reloading.
        activity = getActivity();
        if (getActivity() instanceof TimelogCallbacks) {
            tabletCallback = (TimelogCallbacks) getActivity();
        }
        // Only non-tablets get an options menu; on tablets the toolbar images wired in initViews
        // take its place.
        if (!AppUtils.isTablet(requireActivity())) {
            setHasOptionsMenu(true);
        }
        // Created in onCreate so it exists before any delayed launch in openCompanyActivity; the
        // cast requires an AppCompatActivity host.
        activityLauncher = new ActivityResultHelper((AppCompatActivity) requireActivity());
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloading re-evaluates the orientation-dependent choices: the landscape highlight,
        // detail pane visibility and the automatic opening of the selected company.
        loadCompanies();
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Receives the same view returned by onCreateView, so rootView is unchanged.
        rootView = view;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.company_fragment, container, false);
        // initViews needs rootView assigned first, and because it ends with loadCompanies, the
        // list is filled before the view is returned.
        initViews();
        // Attached after initViews because addButton is looked up there.
        addButton.setOnClickListener(v -> onAddClicked(v));
        return rootView;
    }

    /**
     * Looks up the views and applies localized strings from the "MI_Pref" preferences, with
     * English defaults. On a tablet hosted by TabletActivity it shows the in-layout toolbar with
     * only the header, edit and done controls; other hosts keep the layout's visibility. It ends
     * with loadCompanies, which needs recyclerView, addButton, noRecordLayout, refreshLayout and
     * appUtils already assigned.
     */
    public void initViews() {
        companyModels = new ArrayList<>();
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        prefs = getActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        actionBar.setTitle(prefs.getString("CompaniesKey", "Companies"));
        recyclerView = rootView.findViewById(R.id.company_recycler);
        layoutManager = new LinearLayoutManager(getActivity());
        appUtils = new AppUtils(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        noRecordLayout = (LinearLayout) rootView.findViewById(R.id.linear_norecord_company);
        refreshLayout = rootView.findViewById(R.id.companyRefreshLayout);
        addButton = rootView.findViewById(R.id.add_company_actions1);
        noRecordText = rootView.findViewById(R.id.no_record_textView_company);
        noRecordText.setText(prefs.getString("NoRecordsKey", "No Records"));
        // Pull-to-refresh either starts a sync or reloads locally, depending on syncCompanies.
        refreshLayout.setOnRefreshListener(this::syncCompanies);
        View toolBarLayout = rootView.findViewById(R.id.toolBarLayout);
        View viewToolBar = rootView.findViewById(R.id.viewToolBar);
        if (getActivity() instanceof TabletActivity && AppUtils.isTablet(requireActivity())) {
            toolBarLayout.setVisibility(View.VISIBLE);
            viewToolBar.setVisibility(View.VISIBLE);
            toolBarLayout.findViewById(R.id.companySelectionLayout).setVisibility(View.GONE);
            filterImage = toolBarLayout.findViewById(R.id.imgFilter);
            filterImage.setVisibility(View.GONE);
            ((SearchView) toolBarLayout.findViewById(R.id.imgSearch)).setVisibility(View.GONE);
            editImage = toolBarLayout.findViewById(R.id.imgEdit);
            doneImage = toolBarLayout.findViewById(R.id.imgActionDone);
            // Edit image visibility follows the company permission: hidden for view-only, shown
            // for full access, and left as in the layout for any other value.
            if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getViewOnly()) {
                editImage.setVisibility(View.GONE);
            } else if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getFullAccess()) {
                editImage.setVisibility(View.VISIBLE);
            }
            moreOptionsImage = toolBarLayout.findViewById(R.id.imgMoreOptions);
            moreOptionsImage.setVisibility(View.GONE);

            toolBarLayout.findViewById(R.id.filterView).setVisibility(View.GONE);
            toolBarLayout.findViewById(R.id.editView).setVisibility(View.GONE);
            toolBarLayout.findViewById(R.id.moreOptionView).setVisibility(View.GONE);

            editImage.setOnClickListener(this::onEditClicked);
            doneImage.setOnClickListener(this::onDoneClicked);

            headerText = toolBarLayout.findViewById(R.id.tvHeader);
            headerText.setText(prefs.getString("CompaniesKey", "Companies"));

            // With the light theme, the edit, done and header controls are tinted black; other
            // themes keep the layout colors.
            if (prefs.getString("themeSelectedColor", "").equals(AppUtils.LIGHT_THEME)) {
                editImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                doneImage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black));
                headerText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            }
        }

        loadCompanies();
    }

    /**
     * Hides edit before toggling; toggleEditMode then shows done in its place.
     */
    private void onEditClicked(View view) {
        editImage.setVisibility(View.GONE);
        toggleEditMode();
    }

    /**
     * Leaving selection through toggleEditMode also restores the edit image according to the
     * permission.
     */
    private void onDoneClicked(View view) {
        toggleEditMode();
    }

    /**
     * One floating button both adds and deletes, depending on selectionMode. With checked keys it
     * asks for delete confirmation, with none checked it shows an alert, and outside selection it
     * starts the add flow.
     */
    private void onAddClicked(View view) {
        if (selectionMode) {
            if (selectedPks != null && !selectedPks.isEmpty()) {
                confirmDelete();
            } else {
                appUtils.showAlertDialog(getActivity(), prefs.getString("AlertKey", "Alert"), "No any Company selected", prefs.getString("OkeyKey", "OK"), "no", false, false, "no", SelectedIds::closeDialog, null, null, false);

            }
        } else {
            onAddCompany();
        }
    }

    private static void closeDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Rebuilds the whole list from storage. It loads every company, shows or hides the tablet
     * detail pane by count, sets add-button visibility, sorts by name ignoring case, builds list
     * models and a new adapter, then marks one company as highlighted. If the adapter's selected
     * key matches no company, the last one in name order is marked. For example, names "b", "A",
     * "c" sort to A, b, c, and an unmatched key marks c.
     */
    private void loadCompanies() {
        companyModels = new ArrayList<>();
        companies = new ArrayList<>();


        companyLoader = new CompanyDetailLoader();
        companies = companyLoader.loadCompanyDetail(getActivity(), "", "ALL");
        // Reads only the count, so the unsorted order does not matter here.
        updatePanelForCount(companies.size());

        // For one specific package name the add button is always shown. Other packages follow the
        // company permission, and any permission value other than view-only or full access leaves
        // visibility unchanged.
        if (activity.getPackageName().equals("com.evdedor.posandroid")) {
            if (companies != null && companies.isEmpty()) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getViewOnly()) {
                addButton.setVisibility(View.GONE);
            } else if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getFullAccess()) {
                addButton.setVisibility(View.VISIBLE);
            }
        }
        // Later index lookups, in onPositionSelected and in the highlight loop, rely on companies
        // and companyModels sharing this sorted order.
        Collections.sort(companies, new Comparator<CompanyInfo>() {
            public int compare(CompanyInfo v1, CompanyInfo v2) {
                return v1.getName().compareToIgnoreCase(v2.getName());
            }
        });
        // The invited-company list is read once per reload and handed to the adapter; the database
        // is closed before the models are built.
        DatabaseHelper2 databaseHelper2 = new DatabaseHelper2(getActivity());
        databaseHelper2.open();
        ArrayList<String> invitedCompanyList = databaseHelper2.getInvitedCompanies();
        databaseHelper2.close();
        for (int i = 0; i < companies.size(); i++) {
            // Models are built one-to-one from the sorted companies, so an adapter position maps
            // directly to companies.get(position).
            companyModels.add(new CompanyListModel(companies.get(i).getPk(), companies.get(i).getName(), companies.get(i).getDescription(), 0, 0, false));
        }

        adapter = new CompanyListAdapter(requireActivity(), companyModels, invitedCompanyList, new CompanyListAdapter.CompanyListListener() {
            @Override
            public void onPositionSelected(int position) {
                // Negative positions are ignored.
                if (position >= 0) {
                    selectedCompany = new CompanyInfo();
                    selectedCompany = companies.get(position);
                    // Only a landscape tablet highlights the tapped row, because there the detail
                    // opens beside the list.
                    if (requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && AppUtils.isTablet(activity)) {
                        adapter.setSelectedPk(companies.get(position).getPk());
                    }
                    selectedCompanyPk = selectedCompany.getPk();
                    // A null name is passed as empty; the non-empty pk sends openCompanyActivity
                    // down its detail path.
                    openCompanyActivity(selectedCompany.getPk(), selectedCompany.getName() == null ? "" : selectedCompany.getName());
                }
            }

            @Override
            public void onSelectionChanged(ArrayList<CompanyListModel> selectedItems) {
                // Rebuilt from scratch on every change, keeping only models whose isChecked is
                // true, so unchecking a row drops its key.
                selectedPks = new ArrayList<>();
                for (int i = 0; i < selectedItems.size(); i++) {
                    if (selectedItems.get(i).isChecked()) {
                        selectedPks.add(selectedItems.get(i).getPk());
                    }
                }
            }

            @Override
            public void onCompanyClick(String pk, String title) {

            }
        }, false);
        // Replaces the "1" placeholder with the first sorted company's key before the adapter
        // highlights it; with no companies, "1" stays and is still passed to the adapter. Any
        // exception is logged and the adapter is attached anyway.
        try {
            if (!companies.isEmpty()) {
                if (selectedCompanyPk.equals("1")) {
                    selectedCompanyPk = companies.get(0).getPk();
                }
            }
            adapter.setSelectedPk(selectedCompanyPk);
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView.setAdapter(adapter);
        try {
            if (companies.isEmpty()) {
                noRecordLayout.setVisibility(View.VISIBLE);
            } else {
                noRecordLayout.setVisibility(View.GONE);
                // Reads the key back from the adapter and marks each company "true" or "false" as
                // a string, recording the matching company's name.
                selectedCompanyPk = adapter.getSelectedPk();
                boolean isSelect = false;
                for (int i = 0; i < companies.size(); i++) {
                    if (selectedCompanyPk.equalsIgnoreCase(companies.get(i).getPk())) {
                        companies.get(i).setIsSelected("true");
                        isSelect = true;
                        selectedCompanyName = companies.get(i).getName();
                    } else {
                        companies.get(i).setIsSelected("false");
                    }
                }
                // Fallback when the key matches no company, for example after that company was
                // deleted: the last company in name order becomes selected.
                if (!isSelect) {
                    companies.get(companies.size() - 1).setIsSelected("true");
                    selectedCompanyName = companies.get(companies.size() - 1).getName();
                    selectedCompanyPk = companies.get(companies.size() - 1).getPk();
                }
                adapter.notifyDataSetChanged();
                // On a landscape TabletActivity, the highlighted company's detail opens
                // automatically, but only once SELECTED_COMPANY_KEY holds something other than its
                // default "1".
                if (requireActivity() instanceof TabletActivity) {
                    if (requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        if (!prefs.getString(AppConstants.SELECTED_COMPANY_KEY, "1").equalsIgnoreCase("1")) {
                            openCompanyActivity(selectedCompanyPk, (selectedCompanyName != null ? selectedCompanyName : ""));
                        }
                    }
                }
            }

            // Stops the refresh spinner and dismisses any progress dialog; an exception earlier in
            // this block skips both.
            refreshLayout.setRefreshing(false);
            appUtils.dismissProgress(requireActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while browsing; it leaves selection only when it is active.
     */
    public void exitSelectionMode() { if (editMode) toggleEditMode(); }

    /**
     * Each call clears selectedPks and flips editMode. Entering shows done (a menu item on
     * MainActivity, an image on TabletActivity), turns checkboxes on and makes the floating button
     * a visible delete button. Leaving turns checkboxes off, restores edit visibility from the
     * permission, hides done, restores the plus icon and recomputes add-button visibility the same
     * way loadCompanies does. The adapter is notified last so the rows redraw in the new mode.
     */
    public void toggleEditMode() {
        selectedPks = new ArrayList<>();
        if (!editMode) {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                menu.findItem(R.id.action_edit).setVisible(false);
                menu.findItem(R.id.action_done).setVisible(true);
            } else if (getActivity() instanceof TabletActivity) {
                if (doneImage != null) {
                    doneImage.setVisibility(View.VISIBLE);
                }
            }

            selectionMode = true;
            if (adapter != null) {
                adapter.setSelectionMode(true);
            }
            editMode = true;
            if (addButton != null) {
                addButton.setImageResource(R.mipmap.icn_topbar_delete);
                addButton.setVisibility(View.VISIBLE);
            }
        } else {
            selectionMode = false;
            if (adapter != null) {
                adapter.setSelectionMode(false);
            }
            editMode = false;
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getViewOnly()) {
                    menu.findItem(R.id.action_edit).setVisible(false);
                } else if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getFullAccess()) {
                    menu.findItem(R.id.action_edit).setVisible(true);
                }
                menu.findItem(R.id.action_done).setVisible(false);
            } else if (getActivity() instanceof TabletActivity) {
                if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getViewOnly()) {
                    editImage.setVisibility(View.GONE);
                } else if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getFullAccess()) {
                    if (editImage != null) {
                        editImage.setVisibility(View.VISIBLE);
                    }
                }
                doneImage.setVisibility(View.GONE);
            }

            // Leaving always restores the plus icon, whatever the visibility decided below.
            addButton.setImageResource(R.mipmap.icn_topbar_plus);

            if (activity.getPackageName().equals("com.evdedor.posandroid")) {
                if (companies != null && companies.size() == 1) {
                    addButton.setVisibility(View.VISIBLE);
                } else {
                    addButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getViewOnly()) {
                    addButton.setVisibility(View.GONE);
                } else if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getFullAccess()) {
                    addButton.setVisibility(View.VISIBLE);
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Deletes each key in selectedPks from the database along with its stored image, refreshes
     * app-wide company data, leaves selection mode and reloads. toggleEditMode empties
     * selectedPks, so it has to run after the delete loop. The no-record check before
     * loadCompanies reads the old list; loadCompanies sets the layout again from the reloaded
     * data.
     */
    @Override
    public void onDeleteCompany() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        databaseHelper.open();
        for (int i = 0; i < selectedPks.size(); i++) {
            String pk = selectedPks.get(i);
            databaseHelper.deleteCompany(pk, false);
            // Removes the "<pk>.jpg" image stored for that company.
            deleteCompanyImage(pk);
        }
        databaseHelper.close();
        AppUtils.refreshCompanies(getActivity());
        toggleEditMode();
        if (companies.isEmpty()) {
            noRecordLayout.setVisibility(View.VISIBLE);
        } else {
            noRecordLayout.setVisibility(View.GONE);
        }
        loadCompanies();
        AppUtils.notifyDataChanged(activity);

        // After the reload, done is hidden again: the menu item on MainActivity, the image on any
        // other host.
        if (requireActivity() instanceof MainActivity) {
            menu.findItem(R.id.action_done).setVisible(false);
        } else {
            doneImage.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs remotely only when the sync_status preference is on and the network is available;
     * otherwise it reloads from local storage.
     */
    private void syncCompanies() {
        if (prefs.getBoolean("sync_status", false) && AppUtils.isNetworkAvailable(getActivity())) {
            AppUtils.syncData(getActivity());
        } else {
            loadCompanies();
        }
    }

    /**
     * Targets "<pk>.jpg" in the app's internal files directory; the result of delete is ignored,
     * so a missing file causes no error.
     */
    private void deleteCompanyImage(String pk) {
        File dir = getActivity().getFilesDir();
        File file = new File(dir, pk + ".jpg");
        file.delete();
    }

    /**
     * Builds the styled confirmation text. The stored localized message is used when it has at
     * least three newline-separated parts. Otherwise the DeleteCompanyAlertMsg entry is looked up
     * in the language strings under the selected_language code (default "en"), stopping at the
     * first match. A JSON error on one entry is logged and the scan continues.
     */
    private void confirmDelete() {
        String deleteMessage = prefs.getString("DeleteCompanyAlertMsg", "Are you sure you want to delete this company? \nNote: All data related to this company will be deleted permanently \nApp will take local backup before delete data.");
        if (deleteMessage.split("\n").length <= 2) {
            JSONArray jsonArray = AppUtils.getLanguageStrings(requireActivity());
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.getString("Key").equals("DeleteCompanyAlertMsg")) {
                        deleteMessage = jsonObject.getString(prefs.getString("selected_language", "en"));
                        break;
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }
        String[] alert = deleteMessage.split("\n");
        // With five or more parts, reads parts 0, 2 and 4 of the message split on newlines; parts 1
        // and 3 are not shown. Shorter texts use parts 0, 1 and 2, and missing parts show as empty.
        // The first shown part renders black, the second red and the third black.
        int step = alert.length >= 5 ? 2 : 1;
        // Text made only of newlines splits into no parts and yields an empty message.
        CharSequence alertMsg = alert.length > 0 ? Html.fromHtml("<font color='#000000'>" + alert[0] + "</font>" + "<br/>" + "<br/>" + "<font color='#FF0000'>" + (alert.length > step ? alert[step] : "") + "<br/>" + "</font> " + "<br/>" + "<font color='#000000'>" + (alert.length > 2 * step ? alert[2 * step] : "") + "</font>") : "";
        // Delete runs onDeleteConfirmed; No only cancels the dialog.
        appUtils.showConfirmDialog(getActivity(), prefs.getString("WarningKey", "Warning"), alertMsg, prefs.getString("DeleteKey", "Delete"), prefs.getString("NoKey", "No"), false, true, "no", this::onDeleteConfirmed, SelectedIds::dismissDialog, null, true, true);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Starts the local backup with this fragment as the DeleteCallback, logs the delete action,
     * then after one second refreshes the host's company navigation.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        appUtils.takeLocalBackup(getAppType(), this);
        AppUtils.logAction(activity, AppConstants2.Companion.getDeleteCompany());
        new Handler().postDelayed(this::showCompanyPanel, 1000);
    }

    /**
     * Skipped if the fragment was detached during the delay. Tablets reload through TabletActivity
     * and other devices through MainActivity, so the host type has to match the device type. When
     * the current list is empty, the stored pos_selected_list and COMPANY preferences are cleared.
     */
    private void showCompanyPanel() {
        if (isAdded()) {
            if (AppUtils.isTablet(activity)) {
                ((TabletActivity) activity).reloadCompanies();
            } else {
                ((MainActivity) activity).loadCompanies(true);
                ((MainActivity) activity).rebuildNavigation("CompaniesKey");
            }
            if (companies.isEmpty()) {
                prefs.edit().putString("pos_selected_list", new ArrayList<String>().toString()).apply();
                prefs.edit().putString("COMPANY", "").apply();
            }
        }
    }

    /**
     * The record limit is checked only when at least one company exists. The upgrade dialog
     * appears only if canAddRecord refuses and trial_taken is set; otherwise the add screen opens
     * with an empty key. An exception from the check is logged and nothing opens.
     */
    private void onAddCompany() {
        DatabaseHelper databaseHelper = new DatabaseHelper(getActivity());
        databaseHelper.open();
        int companyCount = databaseHelper.getCompanyCount();
        databaseHelper.close();

        if (companyCount > 0) {
            try {
                if (!AppUtils.canAddRecord(requireActivity(), 0, 0, "company") && prefs.getBoolean("trial_taken", false)) {
                    showUpgradeDialog();
                } else {
                    openCompanyActivity("", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            openCompanyActivity("", "");
        }
    }

    /**
     * An empty pk opens CompanyActivity in add mode (isDetail false). A non-empty pk opens the
     * detail: as a CompanySettingsFragment2 in the second pane on a landscape TabletActivity, or
     * as CompanyActivity with isDetail true anywhere else. Every path is posted 50 ms later
     * through a Handler.
     */
    private void openCompanyActivity(String pk, String title) {
        if (pk.equalsIgnoreCase("")) {
            Intent intent = new Intent(getActivity(), CompanyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("PK", pk);
            intent.putExtra("isDetail", false);
            new Handler().postDelayed(() -> launchCompanyActivity(intent), 50);
        } else {
            if (requireActivity() instanceof TabletActivity) {
                if (requireActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    CompanySettingsFragment2 companySettingsFragment = new CompanySettingsFragment2();
                    // Target fragment and request code give the detail fragment a reference back
                    // to this list.
                    companySettingsFragment.setTargetFragment(this, REQ_ACTIVITY);
                    Bundle bundle = new Bundle();
                    bundle.putString("PK", pk);
                    bundle.putString("COMPANY_NAME", title);
                    companySettingsFragment.setArguments(bundle);

                    new Handler().postDelayed(() -> showDetailFragment(companySettingsFragment), 50);
                } else {
                    Intent intent = new Intent(getActivity(), CompanyActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("PK", pk);
                    intent.putExtra("isDetail", true);
                    new Handler().postDelayed(() -> startDetailForResult(intent), 50);
                }
            } else {
                Intent intent = new Intent(getActivity(), CompanyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("PK", pk);
                intent.putExtra("isDetail", true);
                new Handler().postDelayed(() -> startCompanyForResult(intent), 50);
            }
        }
    }

    /**
     * All three launch helpers route the result code to handleResultCode: the add path through
     * ActivityResultHandler, the detail paths through method references.
     */
    private void startCompanyForResult(Intent intent) {
        activityLauncher.launch(REQ_ACTIVITY, intent, this::onCompanyResult);
    }

    private void onCompanyResult(int resultCode, Intent data) {
        handleResultCode(resultCode);
    }

    private void launchCompanyActivity(Intent intent) {
        activityLauncher.launch(REQ_ACTIVITY, intent, new ActivityResultHandler(this));
    }

    private void startDetailForResult(Intent intent) {
        activityLauncher.launch(REQ_ACTIVITY, intent, this::onDetailResult);
    }

    private void onDetailResult(int resultCode, Intent data) {
        handleResultCode(resultCode);
    }

    private void showDetailFragment(CompanySettingsFragment2 companySettingsFragment) {
        // Skipped if the fragment was detached during the 50 ms delay.
        if (isAdded()) {
            ((TabletActivity) requireActivity()).replaceTwoPaneFragment(companySettingsFragment);
        }
    }

    /**
     * Only RESULT_OK reloads; a cancel or any other code leaves the list as it is.
     */
    void handleResultCode(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            loadCompanies();
        }
    }

    /**
     * Hides the detail pane when there are no companies and shows it otherwise. This happens only
     * for a TimelogCallbacks host that is a TabletActivity on a tablet in landscape; in every
     * other case nothing changes.
     */
    private void updatePanelForCount(int count) {
        if (count == 0) {
            if (tabletCallback != null) {
                if (AppUtils.isTablet(requireActivity())) {
                    if (requireActivity() instanceof TabletActivity) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            tabletCallback.setDetailPaneVisible(false);
                        }
                    }
                }
            }
        } else {
            if (tabletCallback != null) {
                if (AppUtils.isTablet(requireActivity())) {
                    if (requireActivity() instanceof TabletActivity) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            tabletCallback.setDetailPaneVisible(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Clears items left by other fragments, inflates R.menu.main through the activity's
        // inflater and keeps the menu for toggleEditMode. Edit visibility follows the permission,
        // and the light theme tints edit and done black.
        menu.clear();
        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);
        this.menu = menu;
        if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getViewOnly()) {
            menu.findItem(R.id.action_edit).setVisible(false);
        } else if (AppConstants.userPermissions.getCompany() == ActivityConstants.Companion.getFullAccess()) {
            menu.findItem(R.id.action_edit).setVisible(true);
        }
        if (prefs.getString("themeSelectedColor", "").equals(AppUtils.LIGHT_THEME)) {
            ColorStateList colorStateList = AppCompatResources.getColorStateList(getActivity(), R.color.black);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_edit), colorStateList);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), colorStateList);
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Edit and done both call toggleEditMode, which picks the direction from editMode; the
            // superclass is still called afterwards.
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
        // Pairs with the registrations in onResume, so both receivers are active only while the
        // fragment is resumed.
        getActivity().unregisterReceiver(refreshReceiver);
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter refreshFilter = new IntentFilter("refresh_data");
        // From TIRAMISU on, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within
        // this app; older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(refreshReceiver, refreshFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(refreshReceiver, refreshFilter);
        }

        IntentFilter updateFilter = new IntentFilter("UPDATE_DATA");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(updateReceiver, updateFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(updateReceiver, updateFilter);
        }
    }

    /**
     * Any UPDATE_DATA broadcast reloads the list, re-reading the host activity first.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activity = getActivity();
            loadCompanies();
        }
    };
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a refresh_data broadcast whose "message" extra equals "refresh" reloads; other
            // messages are ignored.
            if (intent.getStringExtra("message").equals("refresh")) {
                activity = getActivity();
                loadCompanies();
            }
        }
    };
}
