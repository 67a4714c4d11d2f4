/*
 * Shows one task or service record and lets the user view it, edit it, duplicate it or create a
 * new one, saving the result through the local database helpers. onViewCreated reads the fragment
 * arguments, and bindViews wires the views and then opens either the blank form (fillFromProduct)
 * or the read-only view (setupViewMode). The editState field decides what the done button does: 0
 * inserts a new row through validateThenSave and saveTask, 1 switches to editing through
 * enterEditMode, and 2 updates the row through confirmAndSave and persistTask. Taxes are kept as
 * NAME/PK maps in selectedTaxes, and their PKs are joined into selectedTaxPks for storage. After a
 * save, the result goes either to a hosting TaskDetailActivity through setResult and finish, or
 * straight to the target fragment's onActivityResult.
 */
package app.listing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.PopupWindowCompat;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evdedor.Activity.TabletActivity;
import com.evdedor.Invoice.PurchaseExpireDialog;
import com.evdedor.Models.TaskProductData;
import com.evdedor.ProjectTask.TaskDetailActivity;
import com.evdedor.Settings.PDFSettingActivity;
import com.evdedor.Utility.CustomAutoCompleteText;
import com.evdedor.timetracker.R;

import app.adapter.ContactTypeAdapter;
import app.adapter.TaxListAdapter;
import app.ads.AdHelper;
import app.config.AppConstants2;
import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.ItemSummary;
import app.detail.ProjectDetailStore;
import app.detail.ProjectItem;
import app.detail.TaskLoader;
import app.detail.TaxItem;
import app.detail.TaxLoader;
import app.summary.InvoiceTaxUpdater;
import app.template.settings.ScannerFragment;

import dashboard.ActivityResultCallback;
import dashboard.ActivityResultHelper;

import constants.AppConstants;

import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Acts as the checked-change listener for the taxable switch and as the click listener for the
 * done, duplicate, settings and back images, all registered in bindViews.
 */
public class TaskEditFragment extends ScannerFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private TextView detailsText,pricingTaxText,descriptionText;
    TaskLoader taskLoader;
    ArrayList<ProjectItem> taskItems;
    TaxLoader taxLoader;
    ArrayList<ItemSummary>  projectItems;
    ProjectDetailStore projectDetailStore;
    /**
     * Request code handed to ActivityResultHelper.launch when the settings screen is opened from
     * onClick.
     */
    private final int settingsRequestCode = 104;

    View projectDivider, projectDividerView;
    private TextView projectHeader, itemNameView,projectText;
    LinearLayout sacContainer;
    private TextInputLayout sacNameLayout;
    private TextInputEditText sacValueInput;
    private TextInputEditText nameInput;
    private TextInputEditText rateInput;
    private CustomAutoCompleteText unitInput;
    private TextInputEditText defaultQuantityInput;

    View viewSac,viewQty;
    SwitchCompat taxableSwitch;
    private TextInputLayout nameLayout,priceLayout,unitLayout,defaultQuantityLayout,taxableLayout;
    private EditText notesInput;
    /**
     * Position in projectNames, where 0 is the "No Project" entry, so the matching project is
     * projectItems.get(projectIndex - 1); choosing the third row (position 2) selects
     * projectItems.get(1).
     */
    int projectIndex = 0;
    ArrayAdapter<String> projectAdapter;
    RelativeLayout projectSelectionLayout,projectLayout;
    LinearLayout taxableTaskLayout;
    private MaterialAutoCompleteTextView taxableTaskInput;

    CompanyDetailLoader itemHelper;
    ArrayList<TaxItem> taxItems;

    ArrayList<CompanyInfo> productList;
    String projectName = "", projectId = "", taskId = "";
    /**
     * Raw text read from the inputs by readInputs, kept so the sanitized copies below can be built
     * from it.
     */
    public String taskName = "", rateValue = "", quantityValue = "",notesValue = "", unitValue = "",sacValue = "";
    /**
     * The sanitized values are the ones written to the database; taxMode is set to "TAXABLE" when
     * the tax field is tapped and checked again when the tax popup closes.
     */
    String sanitizedName = "", sanitizedRate = "", sanitizedQuantity = "",sanitizedNotes = "", sanitizedUnit = "",taxMode = "", sanitizedSac = "";

    String currencyCode = "";

    private ImageView doneImage,backImage,duplicateImage,settingImage;


    ArrayList<String> projectNames = new ArrayList<>();
    private View rootView;
    ArrayList<TaxItem> matchedTaxes;
    /**
     * Each map holds a tax under the keys "NAME" and "PK"; list order sets the order of both the
     * shown text and selectedTaxPks.
     */
    ArrayList<HashMap<String, String>> selectedTaxes = new ArrayList<>();
    String comingFrom = "";
    /**
     * Set when the tax popup is opened from the tax field and cleared the first time the popup is
     * dismissed, so the selection is applied once per opening.
     */
    Boolean taxSelectionPending = false;
    /**
     * "1" when the taxable switch is on and "0" when it is off; both save paths re-read the switch
     * before writing.
     */
    String taxableFlag = "1";
    String logTag = "EditTaskActivity";
    String formatSetting = "", country = "", language = "";
    private AdHelper taskHelper;
    String[] localeParts = new String[0];
    Locale locale;
    /**
     * Chooses tax type 2 when true and 1 when false in buildTaxJson and InvoiceTaxUpdater; loaded
     * from the record's taxType and changed only when the tax popup closes.
     */
    private boolean taxInclusive = false;
    /**
     * Elapsed-realtime stamp of the last accepted tax-field tap, used by showTaxPopup to drop taps
     * that come within 1500 ms.
     */
    long lastClickTime = 0;
    /**
     * True when the PK argument is empty, which makes bindViews open the blank new-record form;
     * enterEditMode also sets it briefly so assignValues shows the "Edit" title.
     */
    public boolean editMode = false;
    String currencySymbol = AppConstants.defaultCurrencySymbol;
    private boolean isFromNewEdit = false;
    private String taskPosition = "";
    /**
     * 0 means a new or duplicated record, 1 the read-only view, 2 editing an existing record;
     * onClick, showTaxPopup and onCheckedChanged all branch on it.
     */
    private int editState = 0;
    private boolean showSac = false;
    private TaskProductData productData = null;
    /**
     * selectedTaxPks is the comma-joined PK list of the current selection, savedTaxPks the same
     * list as loaded from the stored record, and pendingItemLine the "itemline" argument, which
     * triggers one automatic done click when it equals "invoice".
     */
    String selectedTaxPks = "",savedTaxPks = "",pendingItemLine = "";

    // Keeps the scrolling parent from stealing touches while the notes field is scrolled
    private static boolean onNotesTouch(View v, MotionEvent event) {
        View view = v;
        // Only the notes field locks the parent; any other view passed in is left alone.
        if (view.getId() == R.id.edtNotesValue) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking with ACTION_MASK strips the pointer-index bits, so the lock is released on
            // the final ACTION_UP and the parent can scroll again.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false lets the EditText handle the same event itself, so cursor placement and
        // text selection still work.
        return false;
    }

    /**
     * Same touch handling as onNotesTouch; fillFromProduct attaches this one and enterEditMode
     * attaches onNotesTouch.
     */
    private static boolean onNotesTouchEvent(View v, MotionEvent event) {
        View view = v;
        if (view.getId() == R.id.edtNotesValue) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    private static void toggleInclusiveCheck(CheckBox chkInclusiveExclusive, View v) {
        // Lets a tap anywhere on the inclusive row flip the checkbox; its state is read only when
        // the tax popup is dismissed.
        chkInclusiveExclusive.setChecked(!chkInclusiveExclusive.isChecked());
    }

    /**
     * Applies the popup's selection when it closes. For the selections {NAME=A, PK=t1} and
     * {NAME=B, PK=t2}, the field shows "A, B" and selectedTaxPks becomes "t1,t2"; an empty
     * selection clears both.
     */
    private void onTaxPopupDismissed(TaxListAdapter taxListAdapter, CheckBox chkInclusiveExclusive) {
        if (taxSelectionPending) {
            taxSelectionPending = false;
            if (taxMode.equals("TAXABLE")) {
                // Copies the adapter's list into a new ArrayList so later changes to the adapter's
                // list do not change selectedTaxes; the maps inside are the same objects.
                selectedTaxes = new ArrayList<>(taxListAdapter.selectedTaxes);
                if (selectedTaxes.size() > 0) {
                    String tax_N = "";
                    for (int i = 0; i < selectedTaxes.size(); i++) {
                        if (i == 0) {
                            tax_N = selectedTaxes.get(i).get("NAME");
                            selectedTaxPks = selectedTaxes.get(i).get("PK");
                        } else {
                            tax_N = tax_N + ", " + selectedTaxes.get(i).get("NAME");
                            selectedTaxPks = selectedTaxPks + "," + selectedTaxes.get(i).get("PK");
                        }
                    }

                    taxableTaskInput.setTextColor(getResources().getColor(R.color.black));
                    taxableTaskInput.setText(tax_N);
                } else {
                    selectedTaxPks = "";
                    taxableTaskInput.setTextColor(getResources().getColor(R.color.black));
                    taxableTaskInput.setText("");
                }

                // The inclusive flag is taken from the checkbox only here, so toggling it and then
                // dismissing is what commits the change.
                taxInclusive = chkInclusiveExclusive.isChecked();
            }
        }
    }

    /**
     * Loads the one record whose key equals taskId into taskItems. isLoadingTasks is raised around
     * the query; if the query throws, taskItems stays the empty list made above and the error is
     * only logged.
     */
    public void loadTaskFromDb(Activity activity) {
        try {
            taskLoader = new TaskLoader();
            taskItems = new ArrayList<>();
            AppConstants.isLoadingTasks = true;
            taskItems = taskLoader.loadTasksByType(requireActivity(), "ONE", taskId);
            AppConstants.isLoadingTasks = false;


        } catch (Exception e) {
            Log.e(logTag, "->getDatafromDB()"+e.toString());
        }
    }


    /**
     * Resets both the raw and sanitized copies after a save so a later save starts from fresh
     * input.
     */
    public void clearFields() {
        taskName = "";
        sanitizedName = "";
        rateValue = "";
        sanitizedRate = "";
        quantityValue = "";
        sanitizedQuantity = "";
        notesValue = "";
        sanitizedNotes = "";
        unitValue = "";
        sanitizedUnit = "";
        sacValue = "";
        sanitizedSac = "";
    }

    /**
     * Create path: an empty sanitized name shows an alert and nothing is saved. Otherwise the task
     * limit and plan are checked, and the purchase-expired dialog offers an ad whose success still
     * leads to saveTask.
     */
    public void validateThenSave(Activity activity) {
        try {
            if (sanitizedName.equals("")) {
                allFunction.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"), preferences.getString("nameRequiredKey", "Name is required."),
                        preferences.getString("OkeyKey", "OK"), "no", false, false,"no",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, null, null, false);
            } else {
                // canAddTask and a non-zero owner plan must both pass before the insert runs
                // directly.
                boolean isAvailableToAddTask = AppUtils.canAddTask(requireActivity(), 0, 0, "task_limit");
                if (isAvailableToAddTask && AppConstants.accessConfig.getOwnerPlan() != 0) {
                    saveTask(activity);
                } else {
                    PurchaseExpireDialog purchaseExpireDialog = new PurchaseExpireDialog();
                    // The dialog is labelled with the service text when the screen was opened from
                    // "servicesList", and with the task text in any other case.
                    String sampleName = this.comingFrom.equals("servicesList") ? preferences.getString("ServiceTitleKey", "Service") : preferences.getString("TaskKey", "Task");
                    purchaseExpireDialog.configure(sampleName, new PurchaseExpireDialog.PurchaseExpireListener() {
                        @Override
                        public void onUnavailable() {
                            showUpgradeDialog();
                        }

                        @Override
                        public void onRenewRequested() {
                            // The first callback receives whether the ad grant succeeded and runs
                            // its work through observeOnResume; a grant saves the task, and a
                            // refusal closes the dialog and shows the upgrade dialog.
                            taskHelper.showAd(isGranted1 -> {
                                        observeOnResume(() -> {
                                            if (isGranted1) {
                                                saveTask(activity);
                                            } else {
                                                purchaseExpireDialog.dismiss();
                                                showUpgradeDialog();
                                            }
                                            return null;
                                        });
                                        return null;
                                    },
                                    () -> {
                                        // Second callback of showAd: closes the purchase dialog
                                        // without saving.
                                        purchaseExpireDialog.dismiss();
                                        return null;
                                    });
                        }
                    });
                    purchaseExpireDialog.showPurchaseExpire(requireActivity(), requireActivity().getSupportFragmentManager());
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "addTaskToDB()->"+e.toString());
        }
    }

    /**
     * Inserts a new row with a fresh "TASK-" UUID key plus an activity row with an "ACT-" key,
     * then reloads the view and hands the result back to the caller.
     */
    private void saveTask(Activity activity) {
        // A null projectId becomes "" so the equals checks below cannot throw.
        if (projectId == null || projectId.equalsIgnoreCase(""))
            projectId = "";

        if (taxableSwitch.isChecked())
            taxableFlag = "1";
        else
            taxableFlag = "0";

        DatabaseHelper databaseHelper = new DatabaseHelper(activity);
        databaseHelper.open();
        // A random UUID gives each insert a new key, so duplicating a record never overwrites the
        // original row.
        String eventPK = "TASK-" + UUID.randomUUID().toString();
        String activityPk = "ACT-" + UUID.randomUUID().toString();
        int onlineStatus = 1;
        // Builds the stored tax JSON from the joined PKs, with type 2 when inclusive and 1 when
        // exclusive.
        String taxId = allFunction.buildTaxJson(selectedTaxPks,"", "", taxInclusive ? 2 : 1, new ArrayList<>(), taxInclusive ? 2 : 1);
        // The project is linked only when both its id and name are set. The count argument reads
        // projectItems.get(projectIndex - 1), so projectIndex must be at least 1 here; both the
        // popup and initTaxAndProjects leave it at 1 or more when an id is set.
        if (!projectId.equals("") && !projectName.equals("")) {
            // The project entry's count is parsed with Integer.parseInt, so it must hold digits or
            // the insert is not reached.
            databaseHelper.insertTask(eventPK, 1, onlineStatus, projectId, sanitizedQuantity, sanitizedRate, "NO", sanitizedNotes, sanitizedName, preferences.getString("current_user_id", "0"), Integer.parseInt(projectItems.get(projectIndex - 1).count), Calendar.getInstance().getTimeInMillis(), preferences.getString(AppConstants.companyIdKey, "1"), false, sanitizedUnit,selectedTaxPks,taxableFlag,taxId,sanitizedSac, 0, 0);
            // taskId now holds the new key, so setupViewMode below reloads this row and the result
            // intent can carry it.
            taskId = eventPK;
            databaseHelper.insertActivity(activityPk, preferences.getString(AppConstants.companyIdKey, "1"), eventPK,ActivityConstants.accessRights.getTaskType(), ActivityConstants.accessRights.getActivityCode(), sanitizedName, "", projectName, projectId, "", 0, 0, Calendar.getInstance().getTimeInMillis(),0,false,0);
        } else {
            // Without a project, the user is shown the alert message and the task is still
            // inserted, with an empty project id and a count of 0.
            projectId = "";
            AppUtils.showMessage(activity, AppConstants2.eventType.getAlertMessage());
            databaseHelper.insertTask(eventPK, 1, onlineStatus, projectId, sanitizedQuantity, sanitizedRate, "NO", sanitizedNotes, sanitizedName, preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().getTimeInMillis(), preferences.getString(AppConstants.companyIdKey, "1"), false, sanitizedUnit,selectedTaxPks,taxableFlag,taxId,sanitizedSac, 0, 0);
            taskId = eventPK;
            databaseHelper.insertActivity(activityPk, preferences.getString(AppConstants.companyIdKey, "1"), eventPK,ActivityConstants.accessRights.getTaskType(), ActivityConstants.accessRights.getActivityCode(), sanitizedName, "", "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(),0,false,0);
        }

        databaseHelper.close();
        // Switches to the read-only state 1 and reloads the saved row from the database.
        setupViewMode(isFromNewEdit);
        AppUtils.notifyDataChanged(requireActivity());
        AppUtils.trackEvent("Task", "Create", "");
        clearFields();

        // When hosted by TaskDetailActivity, the result is set and the activity finishes; the
        // extras are added only for the new-edit flow.
        if (requireActivity() instanceof TaskDetailActivity) {
            if (isFromNewEdit) {
                Intent intent = new Intent();
                intent.putExtra("taskPk", taskId);
                intent.putExtra("IS_FROM_NEW_EDIT", isFromNewEdit);
                intent.putExtra("TASK_POSITION", taskPosition);
                requireActivity().setResult(Activity.RESULT_OK, intent);
            } else {
                Intent intent = new Intent();
                requireActivity().setResult(Activity.RESULT_OK, intent);
            }
            requireActivity().finish();

        } else {
            Intent intent = new Intent();
            // Delivers result code 1 straight to the target fragment, so a target fragment must
            // have been set when this fragment was created.
            getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
        }
    }

    private void setupUnitAdapter() {
        ArrayAdapter<String> unitAdapter = new ArrayAdapter<>(getContext(), R.layout.select_auto_unit_type, getResources().getStringArray(R.array.UnitTypeList));
        // A threshold of 0 lets the unit suggestions appear even when the field is empty.
        unitInput.setThreshold(0);
        unitInput.setAdapter(unitAdapter);
    }

    /**
     * The SAC row and viewSac are shown together, and viewQty is shown only when they are hidden.
     */
    private void setSacVisible(boolean visible) {
        sacContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewSac.setVisibility(visible ? View.VISIBLE : View.GONE);
        viewQty.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Lists "No Project" plus every project in a popup sized to its widest row; picking a row
     * updates projectIndex, projectId, projectName and the header.
     */
    private void showProjectPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.stock_vendor_list_popup, null);
        ListView listView = popupView.findViewById(R.id.vendorList);
        ContactTypeAdapter adapterTab = new ContactTypeAdapter(requireActivity(), projectNames, -1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listView.setForceDarkAllowed(false);
        }
        listView.setAdapter(adapterTab);
        Adapter listAdapter = listView.getAdapter();
        int maxWidth = 0;
        for (int i = 0; i < projectNames.size(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Measuring with UNSPECIFIED gives each row its natural width; the widest row sets
            // both the popup width and the adapter's item width.
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (listItem.getMeasuredWidth() > maxWidth)
                maxWidth = listItem.getMeasuredWidth();

        }
        // Fewer than 6 names use wrap-content height; longer lists get a fixed 280 px on a tablet
        // and 680 px otherwise, so the list scrolls.
        int listItemHeight = 680;
        if (projectNames.size() < 6)
            listItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        else {
            if (isTablet()) {
                listItemHeight = 280;
            } else {
                listItemHeight = 680;
            }
        }
        adapterTab.setItemWidth(maxWidth);
        PopupWindow popupWindow = new PopupWindow(popupView, maxWidth, listItemHeight, true);
        popupWindow.setElevation(15);
        PopupWindowCompat.setOverlapAnchor(popupWindow, true);

        // The popup opens 50 px below the project header on tablets and 60 px below it on other
        // devices.
        if (AppUtils.isTabletDevice(requireActivity()))
            PopupWindowCompat.showAsDropDown(popupWindow, projectHeader, 0, 50, Gravity.CENTER);
        else
            PopupWindowCompat.showAsDropDown(popupWindow, projectHeader, 0, 60, Gravity.CENTER);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                String selectedName;
                // Position 0 is the "No Project" entry. Any other position maps to projectItems at
                // position - 1, whose code is the project key and whose amount is the name shown.
                if (position > 0 && projectItems != null) {
                    projectIndex = position;
                    projectId = projectItems.get(projectIndex - 1).code;
                    selectedName = projectItems.get(projectIndex - 1).amount;
                    projectName = selectedName;
                    projectHeader.setText(selectedName);
                } else {
                    // Choosing "No Project" clears projectId, so saveTask and persistTask store
                    // the task without a project.
                    projectIndex = 0;
                    selectedName = preferences.getString("NoProjectKey", "No Project");
                    projectId = "";
                    projectHeader.setText(selectedName);
                }
            }
        });

    }

    /**
     * The save is blocked when the name is empty.
     */
    private void confirmAndSave() {
        {
            if (sanitizedName.equals("")) {
                allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"), comingFrom.equals("servicesList") ? preferences.getString("ServiceNameRequiredKey", "Service Name is Required.") : preferences.getString("nameRequiredKey", "Name is required."),
                        preferences.getString("OkeyKey", "OK"), "no", false, false,"no",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, null, null, false);
            } else {
                // Before updating, checks whether any recurring entries use this task; if so, asks
                // for confirmation first, otherwise saves right away.
                DatabaseHelper databaseHelper = new DatabaseHelper(requireActivity());
                databaseHelper.open();
                if (!databaseHelper.getRecurringTasks(taskId, false).isEmpty()) {
                    databaseHelper.close();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
                    View checkBoxView = getLayoutInflater().inflate(R.layout.filter_tax_menu, null);
                    alertDialog.setCancelable(false);

                    final CheckBox checkBox = checkBoxView.findViewById(R.id.checkBox);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setText(preferences.getString("UpdateRecurringTaskAlert", "Update revised task info to all future recurring Invoices."));
                    // The "update recurring invoices" checkbox starts ticked, so confirming
                    // without touching it also updates those invoices.
                    checkBox.setChecked(true);
                    alertDialog.setTitle(preferences.getString("AlertKey", "Alert"));
                    alertDialog.setMessage(preferences.getString("UpdateTaskKey", "Are you sure you want to update this task?"));

                    alertDialog.setPositiveButton(preferences.getString("YesKey", "Yes"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            if (checkBox.isChecked()) {
                                String taxId = "";
                                // When the taxable switch is off, the new tax list passed on is
                                // empty, which removes the task's taxes from the updated invoices.
                                if (taxableSwitch.isChecked()) taxId = selectedTaxPks;

                                // Passes the old PKs (savedTaxPks) and the new ones together with
                                // the rate and tax type, so InvoiceTaxUpdater can apply the change
                                // to the recurring invoices.
                                new InvoiceTaxUpdater(requireActivity(),taskId, Double.parseDouble(sanitizedRate), savedTaxPks, taxId,locale,false,taxInclusive?2:1);
                            }

                            // The row is saved whether or not the checkbox is ticked; only the No
                            // button leaves everything unsaved.
                            persistTask();
                        }
                    });

                    alertDialog.setNegativeButton(preferences.getString("NoKey", "No"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.setView(checkBoxView);
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                    // getButton returns the dialog's buttons only after show, so the all-caps
                    // styling has to follow dialog.show().
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
                } else {
                    // No recurring entries were found, so the helper is closed and the update runs
                    // without asking.
                    databaseHelper.close();
                    persistTask();
                }
            }
        }
    }

    private void showNoAccessAlert() {
        allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"), preferences.getString("NoAccessKey", "You have no access."),
                preferences.getString("OkeyKey", "OK"), "no", false, false,"no",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, null, null, false);
    }

    /**
     * Builds the read-only view: shows done/duplicate only for admin or full access, sets
     * editState to 1, adjusts icons, reloads the record, taxes and projects, fills the inputs and
     * disables them. The flag lets a project match set projectId even when it was empty.
     */
    private void setupViewMode(boolean editIteamLine) {
        if (comingFrom.equals("servicesList")) {
            if (AppConstants.accessConfig.getService() == ActivityConstants.accessRights.getAdminAccess() || AppConstants.accessConfig.getService() == ActivityConstants.accessRights.getFullAccess()) {
                doneImage.setVisibility(View.VISIBLE);
                duplicateImage.setVisibility(View.VISIBLE);
            } else {
                doneImage.setVisibility(View.GONE);
                duplicateImage.setVisibility(View.GONE);
            }
        } else {
            if (AppConstants.accessConfig.getProject_task() == ActivityConstants.accessRights.getAdminAccess() || AppConstants.accessConfig.getProject_task() == ActivityConstants.accessRights.getFullAccess()) {
                doneImage.setVisibility(View.VISIBLE);
                duplicateImage.setVisibility(View.VISIBLE);
            } else {
                doneImage.setVisibility(View.GONE);
                duplicateImage.setVisibility(View.GONE);
            }
        }

        // State 1 makes the next done tap call enterEditMode instead of saving.
        this.editState = 1;
        if (AppUtils.isTabletDevice(requireActivity())) {
            backImage.setVisibility(View.VISIBLE);
            doneImage.setImageResource(R.drawable.ic_edit_fill_white);
            if (getAppType() == 2) {
                duplicateImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white));
                settingImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white));
            }
        } else {
            if (requireActivity() instanceof TaskDetailActivity) {
                backImage.setVisibility(View.VISIBLE);
            } else {
                backImage.setVisibility(View.GONE);
            }
            doneImage.setImageResource(R.drawable.ic_edit_fill_white);
            backImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white));
            if (preferences.getString("themeSelectedColor", "").equals(AppUtils.darkThemeColor)) {
                backImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
                duplicateImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
                settingImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
            }
        }

        // The record has to be loaded first, because loadTaxes(false), the project matching and
        // assignValues all read taskItems.get(0).
        loadTaskFromDb(requireActivity());
        loadTaxes(false);
        projectItems = new ArrayList<>();
        projectDetailStore = new ProjectDetailStore();
        AppConstants.isLoadingProjects = true;
        projectItems = projectDetailStore.loadProjects(requireActivity(), "ALL", "");
        AppConstants.isLoadingProjects = false;
        boolean value = false;
        int position = 0;
        // The "No Project" entry is added ahead of the project names, which keeps list positions
        // one ahead of projectItems.
        projectNames.add(preferences.getString("NoProjectKey", "No Project"));
        if (projectItems.size() > 0) {
            for (int i = 0; i < projectItems.size(); i++) {
                // The record's firstName field holds its project key. When projectId is already
                // set, the first branch only marks the matching project for the header; the second
                // branch, used when editIteamLine is true, also copies the key into projectId.
                if (projectId != null && !projectId.equalsIgnoreCase("") && !taskItems.isEmpty() && projectItems.get(i).code.equalsIgnoreCase(taskItems.get(0).firstName)) {
                    value = true;
                    position = i;
                } else if (editIteamLine && projectItems != null && projectItems.size() > 0 && taskItems.size() > 0 && (projectItems.get(i).code != null && !projectItems.get(i).code.isEmpty()) && projectItems.get(i).code.equalsIgnoreCase(taskItems.get(0).firstName)) {
                    projectId = projectItems.get(i).code;
                    value = true;
                    position = i;
                }
                projectNames.add(projectItems.get(i).amount);
            }
        }

        // The header shows the matched project's name, or "No Project" when no project key
        // matched.
        if (value && projectItems.size() > 0) {
            projectHeader.setText(projectItems.get(position).amount);
        } else {
            projectHeader.setText(preferences.getString("NoProjectKey", "No Project"));
        }

        if (taskItems.size() > 0) {
            // A stored "0" turns the switch off; any other value, including null, turns it on.
            if (taskItems.get(0).zip != null && taskItems.get(0).zip.equalsIgnoreCase("0"))
                taxableSwitch.setChecked(false);
            else
                taxableSwitch.setChecked(true);
        }

        // assignValues runs after loadTaxes(false), so selectedTaxes already holds the record's
        // taxes when it builds the tax text and savedTaxPks.
        assignValues();

        // All inputs and the project selector are disabled, so the record cannot be changed until
        // the done tap moves to state 2.
        nameInput.setEnabled(false);
        sacValueInput.setEnabled(false);
        rateInput.setEnabled(false);
        unitInput.setEnabled(false);
        defaultQuantityInput.setEnabled(false);
        taxableTaskInput.setEnabled(false);
        notesInput.setEnabled(false);
        taxableSwitch.setEnabled(false);
        projectSelectionLayout.setEnabled(false);
        // No line limit in the read-only view, so long notes are shown in full.
        notesInput.setMaxLines(Integer.MAX_VALUE);
    }

    private void enterEditMode() {
        // editMode is true only while assignValues runs, so it shows the "Edit Task" or "Edit
        // Service" title, and is then reset.
        editMode = true;
        assignValues();
        editMode = false;
        backImage.setEnabled(true);
        backImage.setOnClickListener(this);
        // State 2 makes the next done tap go through confirmAndSave and persistTask.
        editState = 2;
        nameInput.setEnabled(true);
        sacValueInput.setEnabled(true);
        rateInput.setEnabled(true);
        unitInput.setEnabled(true);
        defaultQuantityInput.setEnabled(true);
        taxableTaskInput.setEnabled(true);
        notesInput.setEnabled(true);
        taxableSwitch.setEnabled(true);
        projectSelectionLayout.setEnabled(true);
        duplicateImage.setVisibility(View.GONE);
        settingImage.setVisibility(View.VISIBLE);
        doneImage.setImageResource(R.drawable.ic_done_white);
        loadTaxes(false);
        // initTaxAndProjects replaces selectedTaxes with the company default taxes and rebuilds
        // the project list and header from projectId.
        initTaxAndProjects();
        // This second loadTaxes(false) rebuilds selectedTaxes from the stored record, so the
        // record's own taxes, not the company defaults, are the ones the edit starts from.
        loadTaxes(false);

        // Keeps the scroll view from taking over touches while the notes field is being scrolled
        // during editing.
        notesInput.setOnTouchListener((v, event) -> onNotesTouch(v, event));
    }
    private void loadShowSacSetting() {
        DatabaseHelper2 databaseHelper2 = new DatabaseHelper2(requireActivity());
        databaseHelper2.open();
        // Reads the "show_sac" setting through DatabaseHelper2 and converts it with
        // AppUtils.parseBoolean.
        int val = databaseHelper2.getSettingValue(15, 2, "show_sac");
        showSac = AppUtils.parseBoolean(val);
        databaseHelper2.close();
    }
    private void loadTaxes(boolean editIteamLine) {
        String tax_N = "";
        // With true, only the dropdown is rebuilt and the field shows the current selectedTaxes.
        // With false, selectedTaxes is rebuilt from the stored record instead.
        if (editIteamLine) {
            taxLoader = new TaxLoader();
            taxItems = new ArrayList<>();
            taxItems = taxLoader.loadTaxItems(requireActivity(), "ALL", "", "");
            taxableTaskInput.setDropDownHorizontalOffset(AppUtils.getDropDownOffsets(requireActivity())[0]);
            allFunction.setupTaxDropDown(requireActivity(), taxItems, taxableTaskInput, null,formatSetting,language,country);
            try {
                if (selectedTaxes.size() > 0) {
                    for (int i = 0; i < selectedTaxes.size(); i++) {
                        if (i == 0) {
                            tax_N = selectedTaxes.get(i).get("NAME");
                            selectedTaxPks = selectedTaxes.get(i).get("PK");
                        } else {
                            tax_N = tax_N + ", " + selectedTaxes.get(i).get("NAME");
                            selectedTaxPks = selectedTaxPks + "," + selectedTaxes.get(i).get("PK");
                        }
                    }
                    taxableTaskInput.setTextColor(getResources().getColor(R.color.black));
                    taxableTaskInput.setText(tax_N);
                } else {
                    selectedTaxPks = "";
                    taxableTaskInput.setTextColor(getResources().getColor(R.color.black));
                    taxableTaskInput.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Record path: both selectedTaxes and matchedTaxes start empty, so a record with no
            // tax data ends with no selection.
            taxItems = new ArrayList<>();
            taxLoader = new TaxLoader();
            taxItems = taxLoader.loadTaxItems(requireActivity(), "ALL", "", "");
            selectedTaxes = new ArrayList<>();
            matchedTaxes = new ArrayList<>();
            if (taskItems.size() > 0) {
                String[] taxId = new String[]{};
                // The record's country field holds tax JSON with a "Tax1" object carrying a "Tax"
                // array of PKs and a taxType, where 2 means inclusive. A parse failure is printed
                // and leaves taxId empty.
                if (taskItems.get(0).country != null && !taskItems.get(0).country.equalsIgnoreCase("")) {
                    String resultTax = taskItems.get(0).country;
                    try {
                        JSONObject productObject = new JSONObject(resultTax);
                        if (productObject.has("Tax1")) {
                            JSONObject perTaxObject = productObject.getJSONObject("Tax1");
                            JSONArray taxIds = perTaxObject.getJSONArray("Tax");
                            taxInclusive = (int) perTaxObject.get("taxType") == 2;
                            taxId = new String[taxIds.length()];
                            for (int j = 0; j < taxIds.length(); j++) {
                                taxId[j] = taxIds.getString(j);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (taskItems.get(0).state != null && !taskItems.get(0).state.equalsIgnoreCase(""))
                    taxId = taskItems.get(0).state.split(",");
                for (int j = 0; j < taxId.length; j++) {
                    // Each PK is looked up on its own; a PK with no matching tax is skipped, so
                    // the selection can be shorter than the stored list.
                    matchedTaxes = taxLoader.loadTaxItems(requireActivity(), "", taxId[j], "");
                    if (matchedTaxes.size() > 0) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("NAME", matchedTaxes.get(0).getName());
                        hashMap.put("PK", matchedTaxes.get(0).getId());
                        selectedTaxes.add(hashMap);
                    }
                }
            }
            // selectedTaxPks is not rebuilt on this path; assignValues rebuilds it from
            // selectedTaxes later.
            taxableTaskInput.setDropDownHorizontalOffset(AppUtils.getDropDownOffsets(requireActivity())[0]);
            allFunction.setupTaxDropDown(requireActivity(), taxItems, taxableTaskInput, null,formatSetting,language,country);
        }
    }

    /**
     * Finds the views, registers listeners, sets localized labels, reads the number format
     * settings and arguments, then opens either the blank form (editMode true) or the view of the
     * stored record.
     */
    private void bindViews() {
        nameInput = rootView.findViewById(R.id.val_taskname);
        rateInput = rootView.findViewById(R.id.val_taskrate);
        unitInput = rootView.findViewById(R.id.autoValUnit);
        defaultQuantityInput = rootView.findViewById(R.id.val_hour);
        taxableTaskInput = rootView.findViewById(R.id.textview_val_taxableTask);
        taxableTaskLayout = rootView.findViewById(R.id.relative_istaxableTask);
        taxableSwitch = rootView.findViewById(R.id.switch_istaxableTask);
        notesInput = rootView.findViewById(R.id.val_note_textview);
        projectSelectionLayout = rootView.findViewById(R.id.projectSelectionLayout);
        projectLayout = rootView.findViewById(R.id.rlProject);
        projectDivider = rootView.findViewById(R.id.projectDivider);
        projectDividerView = rootView.findViewById(R.id.viewProjectDivider);
        projectHeader = rootView.findViewById(R.id.tvProjectHeader);
        itemNameView = rootView.findViewById(R.id.tvItemName);




         doneImage = rootView.findViewById(R.id.imgDoneEdit);
         duplicateImage = rootView.findViewById(R.id.imgDuplicate);
         settingImage = rootView.findViewById(R.id.img_setting);
         backImage = rootView.findViewById(R.id.imgBack);

         nameLayout = rootView.findViewById(R.id.tvName);
         priceLayout = rootView.findViewById(R.id.tvPrice);
         unitLayout = rootView.findViewById(R.id.tvUnit);
         defaultQuantityLayout = rootView.findViewById(R.id.tvDefaultQuantity);
         taxableLayout = rootView.findViewById(R.id.textview_istaxableTask);
         projectText = rootView.findViewById(R.id.txtProject);
         detailsText = rootView.findViewById(R.id.tvDetails);
         pricingTaxText = rootView.findViewById(R.id.tv_pricingTax);
         descriptionText = rootView.findViewById(R.id.tv_description);
         sacContainer = rootView.findViewById(R.id.linearSacName);
         sacNameLayout = rootView.findViewById(R.id.tvSacName);
         sacValueInput = rootView.findViewById(R.id.tvSacValue);
         viewSac = rootView.findViewById(R.id.viewSAC);
         viewQty = rootView.findViewById(R.id.viewQty);
         // All four header images share this fragment's onClick, which switches on the view id.
         doneImage.setOnClickListener(this);
         duplicateImage.setOnClickListener(this);
         settingImage.setOnClickListener(this);
         backImage.setOnClickListener(this);
         taxableSwitch.setOnCheckedChangeListener(this);

         nameInput.setFocusableInTouchMode(true);
         projectSelectionLayout.setEnabled(false);


        // The unit field gets its suggestion list before its focus and touch listeners are set.
        setupUnitAdapter();

        // Opening the dropdown on focus shows all unit choices when the field is entered by
        // keyboard navigation, not just by touch.
        unitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    unitInput.showDropDown();
            }
        });

        // Returning false lets the touch continue to the text field, so the cursor still moves
        // while the dropdown opens.
        unitInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                unitInput.showDropDown();
                return false;
            }
        });
        detailsText.setText(preferences.getString("DetailsKey","Details"));
        pricingTaxText.setText(preferences.getString("PricesTaxTitleKey","Pricing & Tax"));
        descriptionText.setText(preferences.getString("DescriptionKey","Description"));
        // Service screens use the service labels and hide the project row and its dividers; any
        // other origin uses the task labels and keeps the project row.
        if (comingFrom.equals("servicesList")) {
            nameLayout.setHint(preferences.getString("ServiceNameTitleKey", "Service Name"));
            priceLayout.setHint(preferences.getString("RateKey", "Rate"));
            unitLayout.setHint(preferences.getString("UnitTypeKey", "Unit"));
            defaultQuantityLayout.setHint(preferences.getString("DefaultQuantityKey", "Default Quantity"));
            taxableLayout.setHint(preferences.getString("DefaultTaxesServicesTitleKey", "Default Taxes (Services)"));
            notesInput.setHint(preferences.getString("NotesKey", "Notes"));
            projectText.setText(preferences.getString("ProjectKey", "Project"));
            projectLayout.setVisibility(View.GONE);

            projectDivider.setVisibility(View.GONE);
            projectDividerView.setVisibility(View.GONE);
        } else {
            nameLayout.setHint(preferences.getString("NameKey", "Name"));
            priceLayout.setHint(preferences.getString("DefaultCustProjectRateKey", "Default Project / Customer Rate"));
            unitLayout.setHint(preferences.getString("UnitTypeKey", "Unit"));
            defaultQuantityLayout.setHint(preferences.getString("DefaultQuantityKey", "Default Quantity"));
            taxableLayout.setHint(preferences.getString("IsTaxableKey", "Taxable"));
            notesInput.setHint(preferences.getString("NotesKey", "Notes"));
            projectText.setText(preferences.getString("ProjectKey", "Project"));
        }
        // The format settings string is comma-separated as format, country, language, so it must
        // have at least three parts; the locale is later used by readInputs to parse numbers.
        localeParts = AppUtils.getFormatSettings().split(",");
        formatSetting = localeParts[0];
        language = localeParts[2];
        country = localeParts[1];
        locale = new Locale(language, country);
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            // A "TASKTOPROJECT" argument presets projectId, which initTaxAndProjects then matches
            // to show that project in the header.
            if (mArgs.containsKey("TASKTOPROJECT")) {
                projectId = getArguments().getString("TASKTOPROJECT");
            }
        }

        // The tax row is hidden when getAppType() returns 3.
        if (getAppType() == 3) {
            taxableTaskLayout.setVisibility(View.GONE);
        }
        // Done and duplicate are shown here only for full or admin access; setupViewMode applies
        // the same rule later and also hides them for other levels.
        if (comingFrom.equals("servicesList")) {
            if ((AppConstants.accessConfig.getService() == ActivityConstants.accessRights.getFullAccess() || AppConstants.accessConfig.getService() == ActivityConstants.accessRights.getAdminAccess())) {
                doneImage.setVisibility(View.VISIBLE);
                duplicateImage.setVisibility(View.VISIBLE);
            }
        } else {
            if ((AppConstants.accessConfig.getProject_task() == ActivityConstants.accessRights.getFullAccess() || AppConstants.accessConfig.getProject_task() == ActivityConstants.accessRights.getAdminAccess())) {
                doneImage.setVisibility(View.VISIBLE);
                duplicateImage.setVisibility(View.VISIBLE);
            }
        }

        // In the dark theme, the header icons and some texts are forced to black.
        if (preferences.getString("themeSelectedColor", "").equals(AppUtils.darkThemeColor)) {
            doneImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
            settingImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
            duplicateImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
            backImage.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black));
            itemNameView.setTextColor(getResources().getColor(R.color.black));
            unitInput.setTextColor(getResources().getColor(R.color.black));
        }
        taxableTaskInput.setTextColor(getResources().getColor(R.color.black));
        taxableTaskInput.setText("");
        // Clickable and focusable are turned off so no keyboard opens; the setOnClickListener call
        // below makes the view clickable again, so taps still open the tax popup.
        taxableTaskInput.setClickable(false);
        taxableTaskInput.setFocusable(false);
        taxableTaskInput.setThreshold(0);
        // Marks a selection as pending and sets taxMode so onTaxPopupDismissed applies the result
        // when the popup closes.
        taxableTaskInput.setOnClickListener((v) -> {
            taxSelectionPending = true;
            taxMode = "TAXABLE";
            showTaxPopup(taxableTaskInput);
        });

        projectSelectionLayout.setOnClickListener((v) -> showProjectPopup());
        // The SAC row starts out following the stored setting; assignValues later shows it
        // whenever the record has a SAC value.
        loadShowSacSetting();
        setSacVisible(showSac);
        // New records get the blank, editable form; existing ones open read-only.
        if (editMode) {
            fillFromProduct(productData);
        } else {
            setupViewMode(isFromNewEdit);
        }
        // In TabletActivity the back image is hidden; any other host shows it.
        if (requireActivity() instanceof TabletActivity ) {
            backImage.setVisibility(View.GONE);
        } else {
            backImage.setVisibility(View.VISIBLE);
        }
        // An "invoice" itemline runs the done-button handler for the current editState once; the
        // marker is then cleared so it does not fire again.
        if(pendingItemLine.equals("invoice")){
            doneImage.performClick();
            pendingItemLine = "";
        }
    }

    public void showTaxPopup(View anchorView) {
        // ignore repeated taps within 1.5 seconds
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1500) {
            // The stamp is updated only when a tap is accepted, so steady tapping opens the popup
            // at most once every 1.5 seconds.
            lastClickTime = SystemClock.elapsedRealtime();
            AppUtils.hideSoftKeyboard(requireActivity());
            PopupWindow popupWindow = new PopupWindow();
            LayoutInflater inflater = LayoutInflater.from(requireActivity());
            View popupView = inflater.inflate(R.layout.layout_tax_selection, null);

            ListView listTax = popupView.findViewById(R.id.taxList);
            RelativeLayout relativeInclusiveExclusive = popupView.findViewById(R.id.relativeInclusiveExclusive);
            RelativeLayout linearTaxList = popupView.findViewById(R.id.linearTaxList);
            // The tax list row is hidden in this popup; only the tax list and the inclusive row
            // are used.
            linearTaxList.setVisibility(View.GONE);
            TextView texInclusiveExclusive = popupView.findViewById(R.id.tvInclusiveExclusive);
            CheckBox chkInclusiveExclusive = popupView.findViewById(R.id.chkInclusiveExclusive);

            texInclusiveExclusive.setText(preferences.getString("InclusiveTaxKey", "Inclusive"));
            // The checkbox starts from the current taxInclusive value, and its state is written
            // back only on dismiss.
            chkInclusiveExclusive.setChecked(taxInclusive);

            // With nothing selected yet, the company default taxes are loaded into selectedTaxes;
            // this also reloads taxItems and the project list.
            if (selectedTaxes.isEmpty()) {
                initTaxAndProjects();
            }
            // In states 0 and 2, marks each tax as flagged if its id is in selectedTaxes. For ids
            // [a, b] and the selection [b], a is set false and b becomes true at its match, after
            // which the inner loop breaks.
            if ((editState == 0 || editState == 2) && selectedTaxes != null) {
                for (int i = 0; i < taxItems.size(); i++) {
                    for (int j = 0; j < selectedTaxes.size(); j++) {
                        if (taxItems.get(i).getId().equals(selectedTaxes.get(j).get("PK"))) {
                            taxItems.get(i).setDefaultFlag(true);
                            break;
                        } else {
                            taxItems.get(i).setDefaultFlag(false);
                        }
                    }
                }
            }
            // The adapter reads the default flags set above to pre-check rows; onSelectionChanged
            // does nothing, because the selection is read from the adapter's own list when the
            // popup closes.
            TaxListAdapter taxListAdapter = new TaxListAdapter(0, taxItems, requireActivity(), new TaxListAdapter.TaxCallback() {
                @Override
                public void onSelectionChanged(int count, ArrayList<HashMap<String, String>> selectedTaxes) {
                }

                @Override
                public void onEmpty() {
                    if (popupWindow.isShowing())
                        popupWindow.dismiss();
                }
            });
            listTax.setAdapter(taxListAdapter);

            // The popup width is the widest of the inclusive label and every formatted tax value,
            // plus the checkbox width and 100 px.
            texInclusiveExclusive.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            chkInclusiveExclusive.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int taxWidth = texInclusiveExclusive.getMeasuredWidth();
            for (int i = 0; i < taxItems.size(); i++) {

                TextView textView = new TextView(requireActivity());
                // Type "G" is formatted with formatTaxValue, "P" as a number with a percent sign,
                // and any other type as a currency amount.
                if (taxItems.get(i).getPercentage().equals("G")) {
                    textView.setText(AppUtils.formatTaxValue(taxItems, currencySymbol, formatSetting, language, country, taxItems.get(i).getExtra1()));
                } else if (taxItems.get(i).getPercentage().equals("P")) {
                    double test = Double.parseDouble(taxItems.get(i).getPercentageDec());
                    textView.setText(AppUtils.formatNumber(test, formatSetting, language, country).concat("%"));
                } else {
                    textView.setText(AppUtils.formatCurrency(taxItems.get(i).getPercentageDec(), "", false, false, currencySymbol, true, "", formatSetting, language, country));
                }
                textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                if (textView.getMeasuredWidth() > taxWidth) {
                    taxWidth = textView.getMeasuredWidth();
                }
            }
            taxWidth += (chkInclusiveExclusive.getMeasuredWidth() + 100);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            int colum = 3;
            int offsetY;
            // Fewer than 6 taxes use wrap-content height, a -400 px offset and colum 3. Longer
            // lists are sized to six row heights (fallbacks of 430 px on tablets and 560 px
            // otherwise), with a -700 px offset and colum 4.
            if (taxItems.size() < 6) {
                colum = 3;
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
                offsetY = -400;
            } else {
                int listItemHeight = 560;
                linearTaxList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                relativeInclusiveExclusive.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                offsetY = -700;
                if (AppUtils.isTabletDevice(requireActivity())) {
                    listItemHeight = linearTaxList.getMeasuredHeight() <= 0 ? 430 : linearTaxList.getMeasuredHeight() * 6;
                } else {
                    listItemHeight = linearTaxList.getMeasuredHeight() <= 0 ? 560 : linearTaxList.getMeasuredHeight() * 6;

                }
                height = listItemHeight;

                colum = 4;
            }
            // Setting the list height here caps the visible rows, while the popup itself wraps its
            // content.
            ViewGroup.LayoutParams layoutParams = listTax.getLayoutParams();
            layoutParams.height = height;
            listTax.setLayoutParams(layoutParams);
            listTax.requestLayout();

            PopupWindow taxPopup = popupWindow;
            taxPopup.setContentView(popupView);
            taxPopup.setWidth(taxWidth);
            taxPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A focusable popup takes input focus while it is open.
            taxPopup.setFocusable(true);
            taxPopup.setElevation(15);
            PopupWindowCompat.setOverlapAnchor(taxPopup, true);
            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            int anchorY = location[1];
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Decides whether the popup opens upward. In portrait, a 1920 px tall screen with
            // colum 3 gives 1920 * 2 / 3 = 1280; an anchor lower than that opens with the negative
            // offset, and a higher one opens just below the anchor. Landscape always uses 2/5 of
            // the height.
            int thresholdY = displayMetrics.heightPixels * 2 / colum;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                thresholdY = displayMetrics.heightPixels * 2 / 5;
            }
            if (anchorY > thresholdY) {
                PopupWindowCompat.showAsDropDown(taxPopup, anchorView, 0, offsetY, Gravity.RIGHT);
            } else {
                PopupWindowCompat.showAsDropDown(taxPopup, anchorView, 0, anchorView.getMeasuredHeight(), Gravity.RIGHT);
            }

            // Tapping the whole inclusive row toggles the checkbox, not only the box itself.
            relativeInclusiveExclusive.setOnClickListener((v) -> toggleInclusiveCheck(chkInclusiveExclusive, v));

            // All selection changes made in the popup take effect here on dismiss, by outside tap
            // or by the adapter's onEmpty.
            taxPopup.setOnDismissListener(() -> onTaxPopupDismissed(taxListAdapter, chkInclusiveExclusive));

        }
    }

    /**
     * Update path for an existing taskId: rewrites the row, logs a sub-activity row, reloads the
     * read-only view and returns the result. Any exception stops the remaining steps and is only
     * logged.
     */
    public void persistTask() {
        try {
            if (projectId == null || projectId.equalsIgnoreCase(""))
                projectId = "";

            if (taxableSwitch.isChecked())
                taxableFlag = "1";
            else
                taxableFlag = "0";


            // The update reads taskItems.get(0).notes through Integer.parseInt, so the record must
            // be loaded and that field must hold digits.
            DatabaseHelper databaseHelper = new DatabaseHelper(requireActivity());
            databaseHelper.open();
            // Rebuilds the stored tax JSON from the current selection, with type 2 when inclusive
            // and 1 when exclusive.
            String taxId = allFunction.buildTaxJson(selectedTaxPks,"", "", taxInclusive ? 2 : 1, new ArrayList<>(), taxInclusive ? 2 : 1);


            if (!sanitizedName.isEmpty())
                databaseHelper.updateTask(taskId, 1, 1, projectId, sanitizedQuantity, sanitizedRate, "NO", sanitizedNotes, sanitizedName, preferences.getString(AppConstants.companyIdKey, "1"), false, Integer.parseInt(taskItems.get(0).notes), sanitizedUnit,selectedTaxPks,taxableFlag,taxId,sanitizedSac, 0, 0);

            // The activity row gets its own fresh "ACT-" key and refers to the task through
            // taskId.
            String activityPk = "ACT-" + UUID.randomUUID().toString();
            databaseHelper.insertActivity(activityPk, preferences.getString(AppConstants.companyIdKey, "1"), taskId,ActivityConstants.accessRights.getTaskType(), ActivityConstants.accessRights.getSubActivityCode(), sanitizedName, "", "", projectId, "", 0, 0, Calendar.getInstance().getTimeInMillis(),0,false,0);

            databaseHelper.close();
            // Back to state 1, so the saved values are reloaded from the database and shown
            // read-only.
            setupViewMode(isFromNewEdit);
            AppUtils.notifyDataChanged(requireActivity());
            clearFields();

            if (requireActivity() instanceof TaskDetailActivity) {
                if (isFromNewEdit) {
                    Intent intent = new Intent();
                    intent.putExtra("taskPk", taskId);
                    // Unlike saveTask, this path always sends IS_FROM_NEW_EDIT as false, together
                    // with the existing key and position.
                    intent.putExtra("IS_FROM_NEW_EDIT", false);
                    intent.putExtra("TASK_POSITION", taskPosition);
                    requireActivity().setResult(Activity.RESULT_OK, intent);
                } else {
                    requireActivity().setResult(Activity.RESULT_OK);

                }
                requireActivity().finish();
            } else {
                Intent intent = new Intent();
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
            }
        } catch (Exception e) {
            Log.e(logTag, "addTaskToDB()->"+e.toString());
        }
    }

    /**
     * Copies the loaded record into the sanitized fields: address holds the name, status the SAC
     * value, email the rate, lastName the quantity, phone the notes and city the unit. It then
     * fills the inputs and rebuilds the tax text and savedTaxPks from selectedTaxes.
     */
    public void assignValues() {
        try {
            AppUtils.clearCache();
            // If taskItems is null or empty, this get throws and the catch logs it, leaving the
            // fields and inputs as they were.
            sanitizedName = taskItems.get(0).address;
            sanitizedSac = taskItems.get(0).getStatus();

            sanitizedRate = taskItems.get(0).email;

            sanitizedQuantity = taskItems.get(0).lastName;

            sanitizedNotes = taskItems.get(0).phone;

            sanitizedUnit = taskItems.get(0).city != null ? taskItems.get(0).city : "";

            // Decimal commas become dots so Double.parseDouble accepts the rate; for example,
            // "12,5" becomes "12.5".
            if (sanitizedRate != null && !sanitizedRate.equalsIgnoreCase("")) {
                if (sanitizedRate.contains(",")) {
                    sanitizedRate = sanitizedRate.replace(",", ".");
                }
            }
            if (sanitizedQuantity != null && !sanitizedQuantity.equalsIgnoreCase("")) {
                if (sanitizedQuantity.contains(",")) {
                    sanitizedQuantity = sanitizedQuantity.replace(",", ".");
                }
            }

            // Sanitizing happens after the comma change, so the stored and shown values use the
            // same text.
            sanitizedName = AppUtils.sanitizeText(sanitizedName);
            sanitizedRate = AppUtils.sanitizeText(sanitizedRate);
            sanitizedQuantity = AppUtils.sanitizeText(sanitizedQuantity);
            sanitizedNotes = AppUtils.sanitizeText(sanitizedNotes);
            sanitizedUnit = AppUtils.sanitizeText(sanitizedUnit);

            sanitizedSac = AppUtils.sanitizeText(sanitizedSac);
            if (sanitizedName != null || !sanitizedName.equals("")) {
                // An origin of "projectList" uses the task titles; every other origin uses the
                // service titles.
                if (comingFrom.equals("projectList")) {
                    itemNameView.setText(editMode ? preferences.getString("EditTaskKey", "Edit Task") : sanitizedName);
                } else {
                    itemNameView.setText(editMode ? preferences.getString("EditServiceTitleKey", "Edit Service") : sanitizedName);
                }
            }
            nameInput.setText(sanitizedName);
            // An empty normalized rate is stored as "0"; otherwise the currency symbol is taken
            // from the first part of currencyCode and the rate is passed to AppUtils.applyRate.
            if (AppUtils.normalizeNumber(sanitizedRate).equalsIgnoreCase("")) {
                sanitizedRate = "0";
            } else {
                String[] currencySplit = AppUtils.splitCurrencySymbols(currencyCode);
                currencySymbol = currencySplit[0];
                AppUtils.applyRate(Double.parseDouble(sanitizedRate));
            }
            if (AppUtils.normalizeNumber(sanitizedQuantity).equalsIgnoreCase("")) {
                sanitizedQuantity = "0";
            }

            // Both inputs show the normalized number, so an empty quantity is shown from its "0"
            // default.
            rateInput.setText(AppUtils.normalizeNumber(sanitizedRate));
            defaultQuantityInput.setText(AppUtils.normalizeNumber(sanitizedQuantity));

            if (sanitizedNotes != null || !sanitizedNotes.equals("")) {
                notesInput.setText(sanitizedNotes);
            }

            if (sanitizedUnit != null || !sanitizedUnit.equals("")) {
                unitInput.setText(sanitizedUnit);
            }
            // A stored SAC value shows its row even when the show_sac setting is off.
            if(sanitizedSac.length() >0){
                sacValueInput.setText(sanitizedSac);
                setSacVisible(true);
            }
            String tax_N = "";
            // The PKs of the selection are flagged in taxItems so the popup opens with them
            // pre-checked.
            if (selectedTaxes.size() > 0) {
                for (int i = 0; i < taxItems.size(); i++) {
                    for (int j = 0; j < selectedTaxes.size(); j++) {
                        if (taxItems.get(i).getId().equalsIgnoreCase(selectedTaxes.get(j).get("PK")))
                            taxItems.get(i).setDefaultFlag(true);
                    }
                }
                for (int i = 0; i < selectedTaxes.size(); i++) {
                    if (i == 0) {
                        tax_N = selectedTaxes.get(i).get("NAME");
                        selectedTaxPks = selectedTaxes.get(i).get("PK");
                    } else {
                        tax_N = tax_N + ", " + selectedTaxes.get(i).get("NAME");
                        selectedTaxPks = selectedTaxPks + "," + selectedTaxes.get(i).get("PK");
                    }
                }
                // This snapshot is the tax list before any edits; confirmAndSave passes it to
                // InvoiceTaxUpdater as the old taxes.
                savedTaxPks = selectedTaxPks;
                taxableTaskInput.setTextColor(getResources().getColor(R.color.black));
                taxableTaskInput.setText(tax_N);
            } else {
                selectedTaxPks = "";
                taxableTaskInput.setTextColor(getResources().getColor(R.color.black));
                taxableTaskInput.setText("");
            }

            // Moves the cursor to the end of the name and rate text.
            nameInput.setSelection(sanitizedName.length());
            rateInput.setSelection(rateInput.getText().toString().length());
        } catch (Exception e) {
            Log.e(logTag, "->assign_Val()"+e.toString());
        }
    }

    /**
     * Reloads the company detail, all taxes and all projects, rebuilds projectNames, selects the
     * project whose code equals projectId, and fills selectedTaxes with the company's default
     * taxes.
     */
    public void initTaxAndProjects() {
        productList = new ArrayList<>();
        projectItems = new ArrayList<>();
        selectedTaxes = new ArrayList<>();
        itemHelper = new CompanyDetailLoader();
        projectDetailStore = new ProjectDetailStore();

        // Only the first company entry is used; it supplies the currency symbol and the default
        // tax JSON.
        productList = itemHelper.loadCompanyDetail(requireActivity(), preferences.getString(AppConstants.companyIdKey, "1"), "ONE");

        taxLoader = new TaxLoader();
        taxItems = new ArrayList<>();
        taxItems = taxLoader.loadTaxItems(requireActivity(), "ALL", "", "");

        boolean value = false;
        int position = 0;
        AppConstants.isLoadingProjects = true;
        projectItems = projectDetailStore.loadProjects(requireActivity(), "ALL", "");
        AppConstants.isLoadingProjects = false;

        // The names are cleared before rebuilding so repeated calls do not duplicate entries;
        // index 0 is always "No Project".
        projectNames.clear();
        projectNames.add(preferences.getString("NoProjectKey", "No Project"));
        for (int i = 0; i < projectItems.size(); i++) {
            // Compares each project code with projectId ignoring case; a null projectId matches
            // nothing.
            if (projectItems.get(i).code.equalsIgnoreCase(projectId)) {
                value = true;
                position = i;
            }
            projectNames.add(projectItems.get(i).amount);
        }

         projectAdapter = new ArrayAdapter<String>(requireActivity(),
                R.layout.textview_without_layout, projectNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                // In dark mode the rows are drawn in white.
                if (AppUtils.isDarkMode(requireActivity()))
                    ((TextView) view).setTextColor(Color.WHITE);

                return view;
            }
        };

        // projectIndex is position + 1 even without a match, which gives 1; the "No Project" name
        // then goes into projectName while projectId keeps its value.
        projectIndex = position + 1;
        if (value && projectItems.size() > 0) {
            projectName = projectItems.get(position).amount;
            projectHeader.setText(projectItems.get(position).amount);
        } else {
            projectName = preferences.getString("NoProjectKey", "No Project");
            projectHeader.setText(preferences.getString("NoProjectKey", "No Project"));
        }
        if (productList.size() > 0) {
            currencySymbol = productList.get(0).getCurrencySymbol();

            // Each key "Tax1" to "TaxN" in the company JSON holds a tax name, and every tax with
            // that name is flagged and added to selectedTaxes. For {"Tax1":"A","Tax2":"B"}, the
            // taxes named A and B are added in that order.
            if (productList.get(0).getTaxJson() != null && !productList.get(0).getTaxJson().equalsIgnoreCase("")) {
                try {
                    JSONObject productObject = new JSONObject(productList.get(0).getTaxJson());
                    HashMap<String, String> hashMap = null;
                    // The loop runs once per JSON key and expects the keys to be numbered from
                    // Tax1 with no gaps; a missing key throws a JSONException, which ends the
                    // matching at that point.
                    for (int i = 0; i < productObject.length(); i++) {
                        if (taxItems.size() > 0) {

                            for (int j = 0; j < taxItems.size(); j++) {
                                if (taxItems.get(j).getName().equals(productObject.getString("Tax" + (i + 1)))) {
                                    taxItems.get(j).setDefaultFlag(true);

                                    hashMap = new HashMap<>();
                                    hashMap.put("NAME", taxItems.get(j).getName());
                                    hashMap.put("PK", taxItems.get(j).getId());
                                    selectedTaxes.add(hashMap);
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

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The flag is updated only while editing; both save paths also re-read the switch before
        // writing.
        if (editState == 2) {
            if (isChecked)
                taxableFlag = "1";
            else taxableFlag = "0";
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgDoneEdit:
                //If coming from services
                if (comingFrom.equals("servicesList")) {
                    // Read and write access both get the no-access alert, and every other access
                    // level goes on to the editState switch. The service branch checks the service
                    // right, and the task branch below checks the project-task right.
                    if (AppConstants.accessConfig.getService() == ActivityConstants.accessRights.getReadAccess() || AppConstants.accessConfig.getService() == ActivityConstants.accessRights.getWriteAccess()) {
                        showNoAccessAlert();
                    } else {
                        switch (editState) {
                            case 0: {
                                hideKeyboard();
                                if ((AppConstants.accessConfig.getService() == ActivityConstants.accessRights.getReadAccess() || AppConstants.accessConfig.getService() == ActivityConstants.accessRights.getWriteAccess())) {
                                    showNoAccessAlert();
                                } else {
                                    // assignValues runs after readInputs, so when a record is
                                    // loaded its stored values replace what was read from the
                                    // inputs. With no loaded record, the catch in assignValues
                                    // leaves the read values in place before validateThenSave
                                    // checks the name.
                                    readInputs();
                                    assignValues();
                                    validateThenSave(AppUtils.currentActivity);
                                }
                                break;
                            }
                            // From the read-only view, the first done tap only unlocks the form.
                            case 1: {
                                enterEditMode();
                                break;
                            }
                            case 2: {
                                hideKeyboard();
                                if ((AppConstants.accessConfig.getService() == ActivityConstants.accessRights.getReadAccess() || AppConstants.accessConfig.getService() == ActivityConstants.accessRights.getWriteAccess())) {
                                    showNoAccessAlert();
                                } else {
                                    // The edited inputs are read into the sanitized fields before
                                    // confirmAndSave checks the name and recurring entries.
                                    readInputs();
                                    confirmAndSave();
                                }
                                break;
                            }

                        }
                    }
                } else {
                    if (AppConstants.accessConfig.getProject_task() == ActivityConstants.accessRights.getReadAccess() || AppConstants.accessConfig.getProject_task() == ActivityConstants.accessRights.getWriteAccess()) {
                        showNoAccessAlert();
                    } else {
                        switch (editState) {
                            case 0: {
                                hideKeyboard();
                                if ((AppConstants.accessConfig.getProject_task() == ActivityConstants.accessRights.getReadAccess() || AppConstants.accessConfig.getProject_task() == ActivityConstants.accessRights.getWriteAccess())) {
                                    showNoAccessAlert();
                                } else {
                                    readInputs();
                                    assignValues();
                                    validateThenSave(AppUtils.currentActivity);
                                }
                                break;
                            }
                            case 1: {
                                enterEditMode();
                                break;
                            }
                            case 2: {
                                hideKeyboard();
                                if ((AppConstants.accessConfig.getProject_task() == ActivityConstants.accessRights.getReadAccess() || AppConstants.accessConfig.getProject_task() == ActivityConstants.accessRights.getWriteAccess())) {
                                    showNoAccessAlert();
                                } else {
                                    readInputs();
                                    confirmAndSave();
                                }
                                break;
                            }

                        }
                    }
                }

                break;
            case R.id.imgBack:
                AppUtils.hideSoftKeyboard(requireActivity());
                // On a tablet, back does something only inside TaskDetailActivity: while editing
                // it returns to the read-only view, and otherwise it finishes the activity. Other
                // devices use the normal back handling.
                if (AppUtils.isTabletDevice(requireActivity())) {
                    if (requireActivity() instanceof TaskDetailActivity) {
                        if (editMode || editState == 2) {
                            editMode = false;
                            setupViewMode(isFromNewEdit);
                        } else {
                            requireActivity().finish();
                        }
                    }
                } else {
                    requireActivity().onBackPressed();
                }
                break;
            case R.id.imgDuplicate:
                // Duplicating sets state 0 and then runs the done handler, so the shown record is
                // inserted again as a new row with a fresh key.
                editState = 0;
                doneImage.performClick();
                break;
            // Opens the settings screen and, on RESULT_OK, re-reads show_sac and reapplies the SAC
            // row visibility.
            case R.id.img_setting:
                Intent newIntent = new Intent(getActivity(), PDFSettingActivity.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                newIntent.putExtra("selectedLayout", 1);
                newIntent.putExtra("callFrom", 2);
                newIntent.putExtra("settingFor", 15);
                new ActivityResultHelper((AppCompatActivity) requireActivity()).launch(settingsRequestCode, newIntent, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent result) {
                        if (resultCode == Activity.RESULT_OK) {
                            loadShowSacSetting();
                            setSacVisible(showSac);
                        }
                    }
                });
                break;
        }
    }

    private void readInputs() {
        taskName = nameInput.getText().toString();
        // Rate and quantity are parsed with the fragment's locale and converted back with
        // String.valueOf, so the stored text follows String.valueOf's number format rather than
        // the locale's.
        rateValue = String.valueOf(AppUtils.parseLocalized(locale, rateInput.getText().toString()));
        quantityValue = String.valueOf(AppUtils.parseLocalized(locale, defaultQuantityInput.getText().toString()));
        notesValue = notesInput.getText().toString();
        unitValue = unitInput.getText().toString();
        sacValue = sacValueInput.getText().toString();

        // Each sanitized copy is built from the raw text just read; these are the values the save
        // paths write.
        sanitizedName = AppUtils.sanitizeText(taskName);
        sanitizedRate = AppUtils.sanitizeText(rateValue);
        sanitizedQuantity = AppUtils.sanitizeText(quantityValue);
        sanitizedNotes = AppUtils.sanitizeText(notesValue);
        sanitizedUnit = AppUtils.sanitizeText(unitValue);
        sanitizedSac = AppUtils.sanitizeText(sacValue);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; everything else is set up in onViewCreated once the arguments
        // have been read.
        rootView = inflater.inflate(R.layout.fragment_task_detail, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must be read before bindViews, which branches on comingFrom, editMode,
        // productData and pendingItemLine.
        Bundle args = getArguments();
        if (args != null) {
            taskId = args.getString("PK");
            comingFrom = args.getString("comingFrom", "");
            // An empty "PK" marks a new record. The key has to be present, because a missing one
            // returns null and equals would throw.
            if (taskId.equals(""))
                editMode = true;
            if (!editMode) {
                // The currency code is read only for existing records, where assignValues uses it
                // to pick the symbol.
                currencyCode = args.getString("CURRENCY");
            }
            // The new-edit flag and the position are taken only when both keys are present, so
            // they always come as a pair.
            if (args.containsKey("IS_FROM_NEW_EDIT") && args.containsKey("TASK_POSITION")) {
                isFromNewEdit = args.getBoolean("IS_FROM_NEW_EDIT", false);
                taskPosition = args.getString("TASK_POSITION", "");
            }
            if (args.containsKey("TASK_PRODUCT_DATA")) {
                productData = (TaskProductData) args.getSerializable("TASK_PRODUCT_DATA");
            }
            if (args.getString("itemline") != null && !args.getString("itemline").isEmpty()) {
                pendingItemLine = args.getString("itemline");
            }
        }
        bindViews();
        // taskHelper must exist before validateThenSave, because its showAd call is made there.
        taskHelper = new AdHelper(requireActivity());
        taskHelper.dispose();
    }

    public void hideKeyboard() {
        AppUtils.hideSoftKeyboard(requireActivity());
    }

    // Prepares the form for a new task, optionally prefilled from the passed product
    private void fillFromProduct(TaskProductData product) {
            // State 0 makes the done tap run the create path through validateThenSave.
            editState = 0;
            notesInput.setEnabled(true);
            notesInput.setOnTouchListener((v, event) -> onNotesTouchEvent(v, event));
            if (!AppUtils.isTabletDevice(requireActivity())) {backImage.setVisibility(View.VISIBLE);}
            duplicateImage.setVisibility(View.GONE);
            settingImage.setVisibility(View.VISIBLE);
            doneImage.setImageResource(R.drawable.ic_done_white);
            if (comingFrom.equals("servicesList")) {
                itemNameView.setText(preferences.getString("NewServiceTitleKey", "New Service"));
            } else {
                itemNameView.setText(preferences.getString("NewTaskKey", "New Task"));
            }


            // loadTaxes(true) sets up the dropdown from the current selection. initTaxAndProjects
            // then replaces selectedTaxes with the company defaults and shows the project preset
            // through projectId.
            loadTaxes(true);
            initTaxAndProjects();
            // A new form starts with a default quantity of 1.
            defaultQuantityInput.setText("1");
            // Prefilling happens only in the new-edit flow with a product given; the product's
            // taxes then replace the company defaults chosen above.
            if(isFromNewEdit && product!=null){
                selectedTaxes = new ArrayList<>();
                nameInput.setText(product.getName());
                // The rate is formatted from the product's number with the format values from
                // getFirstValue, getThirdValue and getSecondValue.
                rateInput.setText(AppUtils.formatCurrency(String.valueOf(product.getRate()), "", false, false, "", false, "", getFirstValue(), getThirdValue(), getSecondValue()));
                unitInput.setText("");
                // A product quantity of 0 is shown as the default 1.
                if(product.getQuantity() == 0){
                    defaultQuantityInput.setText("1");
                }else{
                    defaultQuantityInput.setText(AppUtils.formatNumber(product.getQuantity(),getFirstValue(),getThirdValue(),getSecondValue()));
                }
                notesInput.setText(product.getNotes());
                for (int i = 0; i < product.getTax().size(); i++) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("NAME", product.getTax().get(i).getTaxName());
                    hashMap.put("PK", product.getTax().get(i).getParentTaxPk());
                    selectedTaxes.add(hashMap);
                }
                // The first tax's type decides the inclusive flag: "2" sets it true, and any other
                // value leaves the current setting. An empty type is skipped so parseInt is not
                // called on it.
                if(product.getTax().size()>0 && !product.getTax().get(0).getTaxType().equals("")){
                    int type = Integer.parseInt(product.getTax().get(0).getTaxType());
                    if(type == 2){
                       taxInclusive = true;
                    }
                }
                // Builds the joined names and selectedTaxPks the same way onTaxPopupDismissed
                // does, after flagging the matching taxes for the popup.
                String taxNames= "";
                if(selectedTaxes.size() > 0){
                    for (int i = 0; i < taxItems.size(); i++) {
                        for (int j = 0; j < selectedTaxes.size(); j++) {
                            if (taxItems.get(i).getId().equalsIgnoreCase(selectedTaxes.get(j).get("PK")))
                                taxItems.get(i).setDefaultFlag(true);
                        }
                    }
                    for (int i = 0; i < selectedTaxes.size(); i++) {
                        if (i == 0) {
                            taxNames = selectedTaxes.get(i).get("NAME");
                            selectedTaxPks = selectedTaxes.get(i).get("PK");
                        } else {
                            taxNames = taxNames + ", " + selectedTaxes.get(i).get("NAME");
                            selectedTaxPks = selectedTaxPks + "," + selectedTaxes.get(i).get("PK");
                        }
                    }
                    taxableTaskInput.setTextColor(getResources().getColor(R.color.black));
                    taxableTaskInput.setText(taxNames);
                }else{
                    selectedTaxPks = "";
                    taxableTaskInput.setTextColor(getResources().getColor(R.color.black));
                    taxableTaskInput.setText("");
                }
            }
    }


}
