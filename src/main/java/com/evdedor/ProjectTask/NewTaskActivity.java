/*
 * Shows a form for creating a task, with name, rate, quantity, unit, notes, an optional project
 * and optional taxes, and inserts it as a new database row with an activity-log entry. onCreate
 * reads the intent extras, binds views in init, then loads projects, taxes and the company's
 * default taxes. Each onResume copies the view text into fields, rebuilds the tax label and
 * normalizes the values through assignValues. Tax and project choices are made in popup windows
 * whose results land in shared fields (selectedTaxes, taxPks, taxInclusive, projectPk,
 * projectPosition). The done menu item normalizes the inputs again and calls saveTask, which sets
 * a result and finishes; in edit mode the result also carries the new task id and the position
 * that was passed in.
 */
package com.evdedor.ProjectTask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.PopupWindowCompat;

import com.evdedor.Models.TaskProductData;
import com.evdedor.Models.TaxModel;
import com.evdedor.StatusBarActivity;
import com.evdedor.timetracker.R;

import app.adapter.ContactTypeAdapter;
import app.adapter.TaxListAdapter;

import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.ItemSummary;
import app.detail.ProjectDetailStore;
import app.detail.TaxItem;
import app.detail.TaxLoader;

import androidx.appcompat.content.res.AppCompatResources;

import constants.AppConstants;

import database.ActivityConstants;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTaskActivity extends StatusBarActivity implements CompoundButton.OnCheckedChangeListener {

    ActionBar actionBar;
    Activity activity;
    public SharedPreferences prefs;
    EditText taskNameInput,noteInput,unitInput,rateInput,quantityInput,currencyInput;
    TextView taxableLabel,projectLabel,projectHeader;
    RelativeLayout taxableLayout,projectLayout;
    /**
     * Raw strings captured from the views, with commas already turned into dots for rate and
     * quantity; assignValues cleans them into the matching *Value fields.
     */
    public String taskNameText = "";
    public String rateText = "";
    public String quantityText = "";
    public String noteText = "";
    public String unitText = "";
    /**
     * Comma-joined ids of the selected taxes in selection order, e.g. ids a and b give "a,b";
     * empty when no tax is selected. saveTask passes it to buildTaxJson and stores it with the
     * task.
     */
    public String taxPks = "";
    /**
     * "1" when the taxable switch is on and "0" when it is off, set just before insert.
     */
    public String taxableFlag = "1";
    String logTag = "NewTaskActivity";
    AutoCompleteTextView taxInput;
    SwitchCompat taxableSwitch;
    CompanyDetailLoader taskLoader;
    ArrayList<CompanyInfo> savedTasks;
    ProjectDetailStore projectLoader;
    ArrayList<ItemSummary> projects;
    ArrayAdapter<String> projectAdapter;
    ArrayList<TaxItem> taxList;
    /**
     * Each map holds a tax's display name under "NAME" and its id under "PK"; the list drives both
     * the tax label and taxPks.
     */
    ArrayList<HashMap<String, String>> selectedTaxes;
    /**
     * Set by the tax input click so that onTaxPopupDismissed commits only selections from a popup
     * opened that way.
     */
    Boolean taxPopupRequested = false;
    TaxLoader taxLoader;
    /**
     * Cleaned values that saveTask stores; taxMode selects which branch of onTaxPopupDismissed
     * runs.
     */
    String taskName = "",rateValue = "",quantityValue = "",noteValue = "",unitValue="",taxMode="";
    AppUtils utils;
    String callerClass = "";
    /**
     * Index 0 is the No Project label, so index n with n > 0 names projects.get(n - 1).
     */
    ArrayList<String> projectNames = new ArrayList<>();
    String projectPk = "";
    /**
     * "0.0" means the rate field is not prefilled from the intent.
     */
    String hourlyRate = "";
    String currencyCode = AppConstants.defaultCurrency;
    View taxView;
    Bundle extras = new Bundle();
    /**
     * Holds the comma-split format settings; onCreate reads indices 0 to 2.
     */
    private String[] settingsParts = new String[]{};
    private String formatSecond = "";
    private String formatThird = "";
    private String formatFirst = "";
    String projectName = "";
    /**
     * Index into projectNames for the chosen project; saveTask reads projects.get(projectPosition
     * - 1).
     */
    int projectPosition = 0;
    /**
     * True selects tax type 2 and false type 1, both in saveTask's buildTaxJson call and in the
     * popup's taxTypeJson.
     */
    private boolean taxInclusive = false;
    /**
     * elapsedRealtime of the last accepted tax popup open, used for the 1500 ms debounce.
     */
    long lastPopupClickTime = 0;
    private JSONObject taxJson = null,taxTypeJson = null;
    /**
     * True only when onCreate found all three edit extras; the saved result then carries the task
     * id and the position.
     */
    private boolean isEditMode = false;
    private String taskPosition = "";
    /**
     * Item being edited; its fields overwrite the inputs once, in assignValues.
     */
    private TaskProductData taskProductData = null;
    private ArrayList<TaxModel> initialTaxes = new ArrayList<>();
    private boolean editValuesLoaded = false;

    /**
     * Binds views, fills hints and labels from localized strings in prefs with English fallbacks,
     * optionally prefills project and rate from the intent, and wires the tax and project click
     * handlers. Runs before loadProjectsAndTaxes, which matches projects against projectPk and
     * writes projectHeader; both are set up here.
     */
    private void init(){
        // Bind views
        taskNameInput = findViewById(R.id.val_taskname);
        noteInput = findViewById(R.id.val_note_textview);
        unitInput = findViewById(R.id.val_unit);
        rateInput = findViewById(R.id.val_taskrate);
        quantityInput = findViewById(R.id.val_hour);
        taxableLabel = findViewById(R.id.textview_istaxableTask);
        projectLabel = findViewById(R.id.txtProject);
        projectLayout = findViewById(R.id.projectSelectionLayout);
        projectHeader = findViewById(R.id.tvProjectHeader);
        taxableLayout = findViewById(R.id.relative_istaxableTask);
        taxView = findViewById(R.id.viewTax);

        this.taskNameInput.setFocusableInTouchMode(true);

        // Normal Variable initialization
        this.actionBar.setTitle(this.prefs.getString("NewTaskKey", "New Task"));
        this.quantityInput.setHint(this.prefs.getString("DefaultQuantityKey", "Default Quantity"));
        // Quantity starts at 1; onResume reads it back through readInputFields and assignValues.
        this.quantityInput.setText("1");

        this.taskNameInput.setHint(this.prefs.getString("NameKey", "Name") + "*");
        this.noteInput.setHint(this.prefs.getString("NotesKey", "Notes"));

        currencyInput = findViewById(R.id.currency_editext);
        this.rateInput.setHint(this.prefs.getString("DefaultCustProjectRateKey", "Default Project / Customer Rate"));
        unitInput.setHint(this.prefs.getString("UnitTypeKey", "Unit"));
        this.taxableLabel.setText(this.prefs.getString("IsTaxableKey", "Taxable"));

        projectLabel.setText(prefs.getString("ProjectKey", "Project"));

        // Variant 3 hides the tax row and its divider.
        if(appVariant == 3){
            taxableLayout.setVisibility(View.GONE);
            taxView.setVisibility(View.GONE);
        }

        // Only this caller passes a target project and rate. TASKTOPROJECT becomes projectPk,
        // which loadProjectsAndTaxes then looks up. A missing HOURLYRATE falls back to "0.0", the
        // no-prefill marker.
        if (callerClass.equals("SettingFragmentt")) {
            projectPk = getIntent().getExtras().getString("TASKTOPROJECT");
            if (getIntent().getExtras().getString("HOURLYRATE") != null) {
                hourlyRate = getIntent().getExtras().getString("HOURLYRATE");
            }else {
                hourlyRate = "0.0";
            }
        }

        // For other callers hourlyRate is still "", which also passes this test and sets an empty
        // rate text.
        if (!hourlyRate.equals("0.0")) {
            this.rateInput.setText(hourlyRate);
        }

        taxableSwitch = findViewById(R.id.switch_istaxableTask);
        taxInput = findViewById(R.id.textview_val_taxableTask);
        taxInput.setTextColor(getResources().getColor(R.color.hint_color));
        taxInput.setText(prefs.getString("SelectTaxKey","Select Tax"));
        taxInput.setClickable(true);
        // Not focusable, so tapping it does not raise the keyboard; the click handler below opens
        // the tax popup.
        taxInput.setFocusable(false);
        taxInput.setThreshold(0);

        taxInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both taxPopupRequested and taxMode must be set before the popup opens, because
                // its dismiss handler checks both.
                taxPopupRequested = true;
                taxMode = "TAXABLE";
                showTaxSelectionPopup(taxInput);
            }
        });

        projectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProjectPopup();
            }
        });
    }

    /**
     * Validates the name, inserts one task row and one activity-log row through a fresh
     * DatabaseHelper, then sets the result and finishes. It expects assignValues to have run
     * first, so that taskName, rateValue, quantityValue, noteValue and unitValue hold cleaned
     * input. Any exception, including one thrown by the inserts, lands in the outer catch, which
     * logs it and shows the not-saved alert while the screen stays open.
     */
    public void saveTask(Activity activity) {
        try {
            // An empty name shows an alert and nothing is written.
            if (this.taskName.equals("")) {
                utils.showAlertDialog(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("nameRequiredKey", "Name is required."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }, null, null, false);
            } else {
                // Turns a null projectPk into "" so the equals checks below cannot throw.
                if (this.projectPk == null || this.projectPk.equalsIgnoreCase("")) {
                    this.projectPk = "";
                }

                if(taxableSwitch.isChecked()){
                    taxableFlag = "1";
                }else{
                    taxableFlag = "0";
                }

                DatabaseHelper database = new DatabaseHelper(activity);
                database.open();

                // Each save creates a new id, in edit mode too; the edited item's id is not
                // reused.
                String id = "TASK-" + UUID.randomUUID().toString();
                // The finally block closes the database whether or not an insert throws. An
                // exception still propagates to the outer catch, so the result and finish steps
                // after this block are skipped.
                try {
                String activityId = "ACT-" + UUID.randomUUID().toString();
                // Passes tax type 2 for inclusive and 1 for exclusive, in two argument positions;
                // the string built here is stored with the task.
                String calculateTaxAmount = utils.buildTaxJson(taxPks,"","",(taxInclusive ? 2 : 1),new ArrayList<>(),(taxInclusive ? 2 : 1));

                // Both the id and the name must be set. Choosing the No Project row clears
                // projectPk, so that case falls to the else branch.
                if (!this.projectPk.equals("") && !projectName.equals("")) {
                    // projectPosition is a projectNames index, so the project's count is read at
                    // projectPosition - 1; e.g. the second project in the popup is position 2 and
                    // reads projects.get(1). Integer.parseInt runs on that count string, so a
                    // non-numeric value throws into the outer catch.
                    database.insertTask(id, 1, 1, this.projectPk,
                            quantityValue, rateValue, "NO", noteValue, taskName, prefs.getString("current_user_id", "0"),
                            Integer.parseInt(projects.get(projectPosition - 1).count),
                            Calendar.getInstance().getTimeInMillis(),
                            prefs.getString(AppConstants.companyIdKey, "1"), false,
                            unitValue,taxPks,
                            taxableFlag,
                            calculateTaxAmount,
                            "",
                            0,
                            0);
                    // The log entry records the project name and id alongside the task name.
                    database.insertActivityLog(activityId, prefs.getString(AppConstants.companyIdKey, "1"), id,
                            ActivityConstants.Companion.getTaskEntityType(),
                            ActivityConstants.Companion.getCreateActionType(),
                            this.taskName, "", this.projectName, this.projectPk, "",
                            0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                } else {
                    this.projectPk = "";
                    // Without a project, the task is stored with an empty project id and a count
                    // of 0, and the log entry gets empty project fields.
                    database.insertTask(id, 1, 1, "",
                            quantityValue, rateValue, "NO", noteValue, taskName, prefs.getString("current_user_id", "0"), 0,
                            Calendar.getInstance().getTimeInMillis(),
                            prefs.getString(AppConstants.companyIdKey, "1"), false,
                            unitValue,taxPks,taxableFlag,calculateTaxAmount,"",0,0);
                    database.insertActivityLog(activityId, prefs.getString(AppConstants.companyIdKey, "1"), id,
                            ActivityConstants.Companion.getTaskEntityType(),
                            ActivityConstants.Companion.getCreateActionType(), this.taskName, "", "", "", "", 0,
                            0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                }

                } finally {
                    database.close();
                }
                // Reached only when the finally block closed the database and no exception came
                // out of the inserts.
                AppUtils.notifyDataChanged(this);
                AppUtils.logEvent("Task","Create","");

                // Clears the cached text and values; the views keep their text.
                clearTaskFields();

                // In edit mode the caller gets the new task id, the IS_FROM_NEW_EDIT flag and the
                // TASK_POSITION it passed in; otherwise it gets only RESULT_OK.
                if (isEditMode){
                    Intent intent = new Intent();
                    intent.putExtra("taskPk", id);
                    intent.putExtra("IS_FROM_NEW_EDIT", isEditMode);
                    intent.putExtra("TASK_POSITION", taskPosition);
                    setResult(Activity.RESULT_OK,intent);
                }else {
                    setResult(Activity.RESULT_OK);
                }

                finish();
            }
        } catch (Exception e) {
            Log.e(this.logTag, "addTaskToDB()->" + e.toString());
            utils.showAlertDialog(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("TaskNotSavedKey", "The task could not be saved."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }, null, null, false);
        }
    }

    /**
     * Copies the raw *Text fields into the *Value fields, cleans them with AppUtils.cleanText and
     * writes them back to the views, formatting rate and quantity and turning a zero into an empty
     * value. With isEditMode set, the first call then loads taskProductData into the views, and
     * flag true also rebuilds selectedTaxes from the item's taxes. Any exception, such as a value
     * that Double.parseDouble rejects, jumps to the catch, so every later step of that call, the
     * edit-mode load included, is skipped.
     */
    public void assignValues(boolean flag) {
        try {
            AppUtils.prepareNumberFormat();
            this.taskName = this.taskNameText;
            if (this.rateText != null && !this.rateText.equalsIgnoreCase("") && this.rateText.contains(",")) {
                this.quantityText = this.rateText.replace(",", ".");
            }
            if (this.quantityText != null & !this.quantityText.equalsIgnoreCase("") && this.quantityText.contains(",")) {
                this.quantityText = this.quantityText.replace(",", ".");
            }
            this.rateValue = this.rateText;
            this.quantityValue = this.quantityText;
            this.noteValue = this.noteText;
            this.unitValue = this.unitText;


            this.taskName = AppUtils.cleanText(this.taskName);
            this.rateValue = AppUtils.cleanText(this.rateValue);
            this.quantityValue = AppUtils.cleanText(this.quantityValue);
            this.noteValue = AppUtils.cleanText(this.noteValue);
            this.unitValue = AppUtils.cleanText(this.unitValue);

            // Only a non-empty name is written back; an empty one leaves the view unchanged.
            if (!this.taskName.equals("")) {
                this.taskNameInput.setText(this.taskName);
            }

            // currencyCode comes from the company record read in loadProjectsAndTaxes, or else the
            // app default.
            currencyInput.setText(currencyCode);

            // Three outcomes: a value that is blank after formatting sets the hint; a zero value
            // sets the hint and empties rateValue, so a zero rate is saved as ""; any other value
            // is written back formatted. Quantity follows the same rule below, e.g. a typed "0" is
            // stored as "".
            if (!AppUtils.formatDecimalText(this.rateValue).equalsIgnoreCase("")) {
                if (AppUtils.isZero(Double.parseDouble(this.rateValue)) == true) {
                    this.rateValue = "";
                    this.rateInput.setHint(this.prefs.getString("DefaultCustProjectRateKey", "Default Project / Customer Rate"));
                } else {
                    this.rateInput.setText(AppUtils.formatDecimalText(this.rateValue));
                }
            } else {
                this.rateInput.setHint(this.prefs.getString("DefaultCustProjectRateKey", "Default Project / Customer Rate"));
            }
            if (!AppUtils.formatDecimalText(this.quantityValue).equalsIgnoreCase("")) {
                if (AppUtils.isZero(Double.parseDouble(this.quantityValue)) == true) {
                    this.quantityValue = "";
                    this.quantityInput.setHint(this.prefs.getString("DefaultQuantityKey", "Default Quantity"));
                } else {
                    this.quantityInput.setText(AppUtils.formatDecimalText(this.quantityValue));
                }
            } else {
                this.quantityInput.setHint(this.prefs.getString("DefaultQuantityKey", "Default Quantity"));
            }
            if (!this.noteValue.equals("")) {
                // The regex strips leading and trailing whitespace, e.g. "  box " becomes "box".
                this.noteInput.setText(this.noteValue.replaceAll("^\\s+|\\s+$", ""));
            }
            if (!this.unitValue.equals("")) {
                this.unitInput.setText(this.unitValue.replaceAll("^\\s+|\\s+$", ""));
            }

            // In edit mode the stored item overwrites the inputs filled above, once, so later
            // resumes keep what the user changed.
            if (isEditMode && taskProductData != null && !editValuesLoaded){
                editValuesLoaded = true;
                // flag is true only from onResume; the save path passes false and keeps the
                // current selection.
                if (flag){
                    selectedTaxes = new ArrayList<>();
                }
                taskNameInput.setText(taskProductData.getName());
                // A zero rate leaves the field empty so the hint shows, matching the zero handling
                // above.
                if (taskProductData.getRate() == 0){
                    rateInput.setText("");
                }else{
                    rateInput.setText(AppUtils.formatAmount(String.valueOf(taskProductData.getRate()),"",false,false,"",false,"",firstConfig,secondConfig,thirdConfig));
                }
                unitInput.setText(taskProductData.getUnit());
                quantityInput.setText(AppUtils.formatDecimal(taskProductData.getQuantity(),firstConfig,secondConfig,thirdConfig));
                noteInput.setText(taskProductData.getNotes());

                // Each item tax adds its name and its parent tax id; the parent id is what the
                // taxList match below compares against.
                if (flag){
                    for (int i = 0; i < taskProductData.getTax().size(); i++){
                        HashMap<String,String> taxMap = new HashMap<>();
                        taxMap.put("NAME", taskProductData.getTax().get(i).getTaxName());
                        taxMap.put("PK", taskProductData.getTax().get(i).getParentTaxPk());
                        selectedTaxes.add(taxMap);
                    }
                }
                // Flags every taxList entry whose id equals a selected PK, ignoring case, then
                // joins names with ", " and ids with ","; e.g. taxes VAT (id 7) and Levy (id 9)
                // give the label "VAT, Levy" and taxPks "7,9". This block only sets flags to true
                // and never clears them.
                if (selectedTaxes.size() > 0){
                    for (int i = 0; i < taxList.size();i++){
                        for (int j = 0; j < selectedTaxes.size();j++){
                            if (taxList.get(i).getId().equalsIgnoreCase(selectedTaxes.get(j).get("PK"))){
                                taxList.get(i).setDefaultFlag(true);
                            }
                        }
                    }
                    String selectedTaxName = "";
                    for (int i = 0;i < selectedTaxes.size();i++){
                        if (i == 0){
                            selectedTaxName = selectedTaxes.get(i).get("NAME");
                            taxPks = selectedTaxes.get(i).get("PK");
                        }else{
                            selectedTaxName = selectedTaxName + ", " + selectedTaxes.get(i).get("NAME");
                            taxPks = taxPks + "," + selectedTaxes.get(i).get("PK");
                        }
                    }
                    taxInput.setTextColor(Color.BLACK);
                    taxInput.setText(selectedTaxName);
                }else{
                    // When the item has no taxes, taxPks is cleared and the placeholder is
                    // restored in the hint color.
                    taxPks = "";
                    taxInput.setTextColor(getResources().getColor(R.color.hint_color));
                    taxInput.setText(prefs.getString("SelectTaxKey","Select Tax"));
                }
            }

        } catch (Exception e) {
            Log.e(this.logTag, "->assign_Val()" + e.toString());
        }
    }

    /**
     * Loads the company record, all taxes and all projects, builds projectNames with No Project at
     * index 0, selects the project that matches projectPk, and seeds selectedTaxes from the
     * company's default taxes. Called once from onCreate after init, because it needs
     * projectHeader bound and projectPk already taken from the intent.
     */
    public void loadProjectsAndTaxes() {
        savedTasks = new ArrayList<>();
        projects = new ArrayList<>();
        selectedTaxes = new ArrayList<>();

        taskLoader = new CompanyDetailLoader();
        projectLoader = new ProjectDetailStore();
        // Only the first record is used below, for its currency and its default taxes.
        savedTasks = taskLoader.loadCompanyDetail(this, prefs.getString(AppConstants.companyIdKey, "1"), "ONE");

        taxLoader = new TaxLoader();
        taxList = new ArrayList<>();
        taxList = taxLoader.loadTaxItems(this, "ALL","","");

        int pos = 0;
        boolean count = false;

        // The global flag is set only for the length of this load and is reset right after it.
        AppConstants.loadAllProjects = true;
        this.projects = this.projectLoader.loadProjects(this, "ALL", "");
        AppConstants.loadAllProjects = false;

        this.projectNames.add(this.prefs.getString("NoProjectKey", "No Project"));
        // There is no break, so when several projects share projectPk the last one wins; pos stays
        // 0 when none matches.
        for (int index = 0; index < this.projects.size(); index++) {
            if (this.projects.get(index).code.equalsIgnoreCase(this.projectPk)) {
                pos = index;
                count = true;
            }
            this.projectNames.add(projects.get(index).amount);
        }

        this.projectAdapter = new ArrayAdapter<String>(NewTaskActivity.this, R.layout.textview_without_layout, projectNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (AppUtils.isDarkMode(NewTaskActivity.this)) ((TextView) view).setTextColor(Color.WHITE);

                return view;
            }
        };

        // Shifts past the No Project row so projectPosition indexes projectNames. When nothing
        // matched it is 1, but projectPk is then cleared, so saveTask does not read it.
        projectPosition = pos + 1;

        // A match shows that project. Otherwise the No Project label is shown and projectPk is
        // cleared, so an unknown id from the intent is dropped.
        if (count && projects.size() > 0) {
            projectName = projects.get(pos).amount;
            projectHeader.setText(projects.get(pos).amount);
        } else {
            projectName = prefs.getString("NoProjectKey", "No Project");
            projectPk = "";
            projectHeader.setText(prefs.getString("NoProjectKey", "No Project"));
        }

        if (savedTasks.size() > 0) {
            currencyCode = savedTasks.get(0).getCurrency();

            // The default tax is a JSON object with keys Tax1, Tax2 and so on holding tax names,
            // e.g. {"Tax1":"VAT","Tax2":"Levy"}. Each name is matched exactly against the taxList
            // names, and every match is flagged and added to selectedTaxes. Keys are read by
            // count, so a missing key makes getString throw; the catch then stops further
            // matching, and earlier matches stay.
            if (savedTasks.get(0).getDefaultTax() != null && !savedTasks.get(0).getDefaultTax().equalsIgnoreCase("")){
                try {
                    HashMap<String, String> map = null;
                    JSONObject object = new JSONObject(savedTasks.get(0).getDefaultTax());

                    for (int i = 0; i < object.length(); i++){
                        if (taxList.size() > 0){
                            for (int j = 0;j < taxList.size();j++){
                                if (taxList.get(j).getName().equals(object.getString("Tax" + (i + 1)))){
                                    taxList.get(j).setDefaultFlag(true);
                                    map = new HashMap<>();
                                    map.put("NAME", taxList.get(j).getName());
                                    map.put("PK", taxList.get(j).getId());
                                    selectedTaxes.add(map);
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

    public void hideKeyboard() {
        AppUtils.hideKeyboard(this.activity);
    }

    /**
     * Reads the extras, sets up prefs, utils and the format settings, then runs init and
     * loadProjectsAndTaxes in that order; the first onResume follows and fills the views from the
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_task_activity);
        actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        activity = this;

        extras = getIntent().getExtras();
        if (extras != null) {
            callerClass = extras.getString("CLASS");
            // Edit mode needs all three keys; with any one of them missing the screen opens as a
            // plain new task.
            if (extras.containsKey("IS_FROM_NEW_EDIT") && extras.containsKey("TASK_POSITION") && extras.containsKey("TASK_PRODUCT_DATA")){
                isEditMode = extras.getBoolean("IS_FROM_NEW_EDIT",false);
                taskPosition = extras.getString("TASK_POSITION","");
                taskProductData = (TaskProductData)extras.getSerializable("TASK_PRODUCT_DATA");
                if (taskProductData != null){
                    initialTaxes.addAll(taskProductData.getTax());
                    // The first tax's type decides inclusive mode for the whole item, with type 2
                    // meaning inclusive. An empty type is skipped before Integer.parseInt runs.
                    if (taskProductData.getTax().size() > 0 && !taskProductData.getTax().get(0).getTaxType().equals("") && Integer.parseInt(taskProductData.getTax().get(0).getTaxType()) == 2){
                        taxInclusive = true;
                    }
                }
            }
        }

        // prefs must be set before init, which reads every label from it.
        this.prefs = this.activity.getSharedPreferences("MI_Pref", 0);
        this.utils = new AppUtils(this.activity);

        String timeZone = AppUtils.getFormatSettings();
        // The settings string is split on commas, and its three parts are later passed to
        // utils.setupTaxDropDown in refreshTaxSelection.
        settingsParts = timeZone.split(",");

        formatFirst = settingsParts[0];
        formatThird = settingsParts[2];
        formatSecond = settingsParts[1];

        init();
        loadProjectsAndTaxes();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_done).setVisible(true);

        // With the light theme color selected, the done icon is tinted black and the back arrow
        // drawable is replaced.
        if (prefs.getString("themeSelectedColor","").equals(AppUtils.lightThemeColor)){
            ColorStateList colorStateList = AppCompatResources.getColorStateList(this,R.color.black);
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), colorStateList);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home clears the cached values and finishes without setting a result. Done saves only
        // when the project_task permission is neither no-access nor restricted; otherwise an alert
        // is shown and nothing is read or saved.
        if (id != R.id.action_done) {
            if (id == android.R.id.home) {
                try {
                    hideKeyboard();
                    clearTaskFields();
                    finish();
                } catch (Exception e) {
                    Log.e(this.logTag, "backClick()->" + e.toString());
                }
            }
        } else if (!(AppConstants.permissions.getProject_task() == ActivityConstants.Companion.getNoAccessPermission() || AppConstants.permissions.getProject_task() == ActivityConstants.Companion.getRestrictedPermission())) {
            this.hideKeyboard();
            // Same reads as readInputFields: rate and quantity get commas turned into dots,
            // assignValues(false) cleans the values, and saveTask then uses the cleaned values.
            this.taskNameText = this.taskNameInput.getText().toString();
            this.rateText = this.rateInput.getText().toString().replace(",", ".");
            this.quantityText = this.quantityInput.getText().toString().replace(",", ".");
            this.noteText = this.noteInput.getText().toString();
            this.unitText = this.unitInput.getText().toString();
            assignValues(false);
            saveTask(this.activity);
        } else {
            utils.showAlertDialog(this, prefs.getString("AlertKey", "Alert"), prefs.getString("NoAccessKey", "You have no access."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }, null, null, false);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reloads taxList, reattaches the tax dropdown with the stored format settings, and rebuilds
     * the tax label and taxPks from selectedTaxes. It does not read the tax flags, so the label
     * follows selectedTaxes alone; showTaxSelectionPopup derives the flags from selectedTaxes
     * again before showing them.
     */
    private void refreshTaxSelection() {
        taxLoader = new TaxLoader();
        taxList = new ArrayList<>();
        taxList = taxLoader.loadTaxItems(this, "ALL", "", "");

        // Only the horizontal offset from getDropDownOffsets is applied.
        int[] taxLocation = AppUtils.getDropDownOffsets(activity);
        taxInput.setDropDownHorizontalOffset(taxLocation[0]);

        utils.setupTaxDropDown(activity,taxList,taxInput,null,formatFirst,formatThird,formatSecond);

        try {
            // selectedTaxes is filled in loadProjectsAndTaxes before the first onResume reaches
            // here. An exception is printed, and if it comes before setText the label stays as it
            // was.
            if (selectedTaxes.size() > 0) {
                String selectedTaxName = "";
                for (int i = 0;i < selectedTaxes.size();i++){
                    if (i == 0){
                        selectedTaxName = selectedTaxes.get(i).get("NAME");
                        taxPks = selectedTaxes.get(i).get("PK");
                    }else{
                        selectedTaxName = selectedTaxName + ", " + selectedTaxes.get(i).get("NAME");
                        taxPks = taxPks + "," + selectedTaxes.get(i).get("PK");
                    }
                }
                taxInput.setTextColor(Color.BLACK);
                taxInput.setText(selectedTaxName);
            }else{
                taxPks = "";
                taxInput.setTextColor(getResources().getColor(R.color.hint_color));
                taxInput.setText(prefs.getString("SelectTaxKey","Select Tax"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Flips the inclusive checkbox when its row is tapped; the new state is read only when the
     * popup is dismissed.
     */
    private static void toggleCheckBox(CheckBox checkBox, View v) {
        checkBox.setChecked(!checkBox.isChecked());
    }

    /**
     * Commits the popup's state when it closes by any path, including the adapter's onEmpty
     * callback. It acts once per request, because taxPopupRequested is cleared first, and it
     * handles only taxMode TAXABLE. The checkbox sets taxInclusive, and the adapter's
     * selectedTaxes is copied into a new list, so later changes to the adapter's list do not alter
     * it.
     */
    private void onTaxPopupDismissed(CheckBox chkInclusiveExclusive,TaxListAdapter taxListAdapter) {
        if (taxPopupRequested){
            taxPopupRequested = false;

            if (taxMode.equals("TAXABLE")){
                taxInclusive = chkInclusiveExclusive.isChecked();
                selectedTaxes = new ArrayList<>(taxListAdapter.selectedTaxes);
                // taxJson maps Tax1 to TaxN to the names, and taxTypeJson holds {"Tax":[ids],
                // "taxType":2 or 1}; e.g. VAT (id 7) chosen as inclusive gives {"Tax1":"VAT"} and
                // {"Tax":["7"],"taxType":2}. Both are rebuilt on every commit.
                taxJson = new JSONObject();
                taxTypeJson = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                if (selectedTaxes.size() > 0){
                    String selectedTaxName = "";
                    for (int i = 0;i < selectedTaxes.size();i++){
                        if (i == 0){
                            selectedTaxName = selectedTaxes.get(i).get("NAME");
                            taxPks = selectedTaxes.get(i).get("PK");
                        }else{
                            selectedTaxName = selectedTaxName + ", " + selectedTaxes.get(i).get("NAME");
                            taxPks = taxPks + "," + selectedTaxes.get(i).get("PK");
                        }
                        try {
                            taxJson.put("Tax" + (i+1),selectedTaxes.get(i).get("NAME"));
                            jsonArray.put(selectedTaxes.get(i).get("PK"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    if (jsonArray.length() > 0){
                        try {
                            taxTypeJson.put("Tax",jsonArray);
                            taxTypeJson.put("taxType",taxInclusive ? 2 : 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    taxInput.setTextColor(Color.BLACK);
                    taxInput.setText(selectedTaxName);
                }else{
                    // An empty selection clears every tax's flag and restores the placeholder.
                    // Because the popup leaves flags untouched when selectedTaxes is empty, the
                    // next popup opens with nothing checked.
                    for (int i = 0; i < taxList.size();i++){
                        taxList.get(i).setDefaultFlag(false);
                    }

                    taxPks = "";
                    taxInput.setTextColor(getResources().getColor(R.color.hint_color));
                    taxInput.setText(prefs.getString("SelectTaxKey","Select Tax"));
                }
            }
        }
    }

    /**
     * Resets the raw and cleaned text fields; the views, the taxes and the project choice are left
     * as they are.
     */
    private void clearTaskFields() {
        taskNameText = "";
        taskName = "";

        rateText = "";
        rateValue = "";

        quantityText = "";
        quantityValue = "";

        noteText = "";
        noteValue = "";

        unitText = "";
        unitValue = "";
    }

    /**
     * Captures the current view text. Rate and quantity swap commas for dots, e.g. "12,5" becomes
     * "12.5", so that Double.parseDouble in assignValues accepts them.
     */
    private void readInputFields() {
        taskNameText = taskNameInput.getText().toString();
        rateText = this.rateInput.getText().toString().replace(",", ".");
        quantityText = this.quantityInput.getText().toString().replace(",", ".");
        noteText = noteInput.getText().toString();
        unitText = unitInput.getText().toString();
    }

    /**
     * Opens a list of projectNames under projectHeader and writes the chosen project into
     * projectPosition, projectPk, projectName and the header. Choosing a project does not change
     * the rate or the taxes.
     */
    private void showProjectPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.stock_vendor_list_popup, null);
        ListView lvItems = popupView.findViewById(R.id.vendorList);

        ContactTypeAdapter adapter = new ContactTypeAdapter(this, projectNames, -1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Force dark is turned off for the list on Android 10 and later.
            lvItems.setForceDarkAllowed(false);
        }
        lvItems.setAdapter(adapter);

        // Popup width is the widest measured row
        int maxWidth = 0;
        Adapter adapter1 = lvItems.getAdapter();
        // Builds every row only to measure it, with no size limits; adapter.setItemWidth then
        // gives all rows that width.
        for (int i = 0; i < projectNames.size(); i++) {
            View cachedView = adapter1.getView(i, null, lvItems);
            cachedView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int w = cachedView.getMeasuredWidth();

            if (w > maxWidth) {
                maxWidth = w;
            }
        }

        int popupHeight;
        // Fewer than six entries, No Project included, wrap their content. Longer lists get a
        // fixed height of 280 or 680 pixels depending on isFeatureEnabled.
        if (projectNames.size() < 6) {
            popupHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            popupHeight = isFeatureEnabled ? 280 : 680;
        }

        adapter.setItemWidth(maxWidth);
        PopupWindow popupWindow = new PopupWindow(popupView, maxWidth, popupHeight, true);
        popupWindow.setElevation(15);
        PopupWindowCompat.setOverlapAnchor(popupWindow, true);


        // Tablets offset the popup 50 pixels down from the header, other devices 60, with anchor
        // overlap on.
        if (AppUtils.isTablet(this)){
            PopupWindowCompat.showAsDropDown(popupWindow,projectHeader,0,50,Gravity.CENTER);
        }else {
            PopupWindowCompat.showAsDropDown(popupWindow,projectHeader,0,60,Gravity.CENTER);
        }

        lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Position 0 is No Project, and position n > 0 maps to projects.get(n - 1); e.g.
                // tapping the third row (position 2) selects projects.get(1).
                if (position > 0) {
                    projectPosition = position;
                    projectPk = projects.get(position - 1).code;
                    projectName = projects.get(position - 1).amount;
                } else {
                    projectPosition = 0;
                    projectName = prefs.getString("NoProjectKey", "No Project");
                    projectPk = "";
                }
                projectHeader.setText(projectName);
            }
        });
    }

    /**
     * Does nothing; saveTask reads taxableSwitch.isChecked() directly.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Runs after onCreate and again each time the screen returns to the foreground.
     * readInputFields runs first so that the view text, including edits made before leaving,
     * survives when assignValues writes values back. refreshTaxSelection then rebuilds the tax
     * label before assignValues may replace it in edit mode.
     */
    @Override
    protected void onResume() {
        super.onResume();

        readInputFields();
        refreshTaxSelection();
        // With true, edit mode restores the edited item's taxes on the first resume only; later
        // resumes keep the current selection.
        assignValues(true);

        AppUtils.hideKeyboard(this);
    }

    /**
     * Builds and shows a popup that lists every tax with checkboxes plus an inclusive toggle,
     * sizes it to its content, and places it above or below the anchor depending on the anchor's
     * height on screen. Flags on taxList decide which rows start checked, and onTaxPopupDismissed
     * commits the choice when the popup closes.
     */
    public void showTaxSelectionPopup(View view) {
        long currentTime = SystemClock.elapsedRealtime();
        // Taps within 1500 ms of the last accepted open are ignored, and the time is stored only
        // when a tap is accepted; e.g. taps at 10.0 s, 11.0 s and 11.6 s open the popup at 10.0 s
        // and 11.6 s.
        if (currentTime - lastPopupClickTime < 1500) {
            return;
        }

        lastPopupClickTime = currentTime;

        AppUtils.hideKeyboard(this);

        PopupWindow popupWindow = new PopupWindow();
        View popUpView = LayoutInflater.from(this).inflate(R.layout.layout_tax_selection, null);
        ListView taxListView = popUpView.findViewById(R.id.taxList);
        RelativeLayout relativeInclusiveExclusive = popUpView.findViewById(R.id.relativeInclusiveExclusive);
        RelativeLayout relativeListView = popUpView.findViewById(R.id.linearTaxList);
        // The container is hidden but is still measured below to size long lists.
        relativeListView.setVisibility(View.GONE);
        TextView tvInclusiveExclusive = popUpView.findViewById(R.id.tvInclusiveExclusive);
        CheckBox chkInclusiveExclusive = popUpView.findViewById(R.id.chkInclusiveExclusive);
        tvInclusiveExclusive.setText(prefs.getString("InclusiveTaxKey", "Inclusive"));

        chkInclusiveExclusive.setChecked(taxInclusive);

        // For each tax, the inner loop sets the flag false on every non-matching selection and
        // true, with a break, on the first match. So the flag ends true exactly when some selected
        // PK equals the tax id. With an empty selection the inner loop never runs and the flags
        // keep their current values.
        if (selectedTaxes != null) {
            for (int i = 0;i < taxList.size();i++){
                for (int j = 0; j < selectedTaxes.size(); j++) {
                    if (taxList.get(i).getId().equals(selectedTaxes.get(j).get("PK"))){
                        taxList.get(i).setDefaultFlag(true);
                        break;
                    }else{
                        taxList.get(i).setDefaultFlag(false);
                    }
                }
            }
        }

        // The adapter's onEmpty callback closes the popup, which runs the dismiss listener below;
        // onSelectionChanged does nothing, so nothing is committed until dismissal.
        TaxListAdapter taxListAdapter = new TaxListAdapter(0,taxList,this,new TaxListAdapter.TaxCallback() {
            @Override
            public void onSelectionChanged(int type, ArrayList<HashMap<String,String>> list) {}
            @Override
            public void onEmpty() {
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
            }
        });
        taxListView.setAdapter(taxListAdapter);

        int measuredWidth = 0;
        tvInclusiveExclusive.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        chkInclusiveExclusive.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The starting width is the inclusive label's width.
        measuredWidth = tvInclusiveExclusive.getMeasuredWidth();

        // Widen the popup to fit the longest formatted tax rate
        for (int i = 0; i < taxList.size();i++){
            TextView textView = new TextView(this);
            // The rate text for "G" entries is the group rate, for "P" entries a formatted
            // percentage with "%", and for anything else a currency amount. The widest text, plus
            // the checkbox width and 100 pixels, becomes the popup width.
            if (taxList.get(i).getPercentage().equals("G")){
                textView.setText(AppUtils.formatGroupTaxRate(taxList,currencyCode,firstConfig,secondConfig,thirdConfig,taxList.get(i).getExtra1()));
            }else {
                if (taxList.get(i).getPercentage().equals("P")){
                    textView.setText(AppUtils.formatDecimal(Double.parseDouble(taxList.get(i).getPercentageDec()),firstConfig,secondConfig,thirdConfig).concat("%"));
                }else{
                    textView.setText(AppUtils.formatAmount(taxList.get(i).getPercentageDec(),"",false,false,currencyCode,true,"",firstConfig,secondConfig,thirdConfig));
                }
            }

            textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (textView.getMeasuredWidth() > measuredWidth){
                measuredWidth = textView.getMeasuredWidth();
            }
        }

        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        measuredWidth = measuredWidth + chkInclusiveExclusive.getMeasuredWidth() + 100;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = 0;
        int screenDivisor = 0;
        int aboveOffset = 0;
        // With fewer than six taxes, the list wraps its content, the placement threshold is 2/3 of
        // the screen height and the offset above is -400. With six or more, the list height is six
        // times the container's measured height, or 430 pixels on tablets and 560 elsewhere when
        // that measures 0 or less; the threshold is 1/2 and the offset -700.
        if (taxList.size() < 6){
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            screenDivisor = 3;
            aboveOffset = -400;
        }else {
            relativeListView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            relativeInclusiveExclusive.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            if (AppUtils.isTablet(this)){
                height = relativeListView.getMeasuredHeight() <= 0 ? 430 : relativeListView.getMeasuredHeight() * 6;
            }else {
                height = relativeListView.getMeasuredHeight() <= 0 ? 560 : relativeListView.getMeasuredHeight() * 6;
            }
            screenDivisor = 4;
            aboveOffset = -700;
        }

        ViewGroup.LayoutParams params = taxListView.getLayoutParams();
        params.height = height;
        taxListView.setLayoutParams(params);
        taxListView.requestLayout();


        // setHeight receives width, which holds WRAP_CONTENT, so the popup height follows its
        // content while its width is the measured value.
        PopupWindow taxPopupWindow = popupWindow;
        taxPopupWindow.setContentView(popUpView);
        taxPopupWindow.setWidth(measuredWidth);
        taxPopupWindow.setHeight(width);
        taxPopupWindow.setFocusable(true);
        taxPopupWindow.setElevation(15);
        PopupWindowCompat.setOverlapAnchor(taxPopupWindow,true);

        int[] location = new int[2];
        // The anchor's y position in the window is compared with a fraction of the display height.
        view.getLocationInWindow(location);
        int viewY = location[1];

        // Anchors low on the screen open the popup above the view
        int halfScreen;
        // Landscape always uses 2/5 of the height, and portrait uses 2/3 or 1/2 as set above. E.g.
        // in portrait, 2000 px tall with eight taxes, the threshold is 1000: an anchor at y 1200
        // opens with a y offset of -700, and one at y 800 opens offset by the anchor's height,
        // which with overlap on places the popup just below the view.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int screenHeight = displayMetrics.heightPixels;
            halfScreen = screenHeight * 2 / 5;
        } else {
            halfScreen = displayMetrics.heightPixels * 2 / screenDivisor;
        }

        if (viewY > halfScreen) {
            PopupWindowCompat.showAsDropDown(taxPopupWindow, view, 0, aboveOffset, Gravity.RIGHT);
        } else {
            PopupWindowCompat.showAsDropDown(taxPopupWindow, view, 0, view.getMeasuredHeight(), Gravity.RIGHT);
        }

        relativeInclusiveExclusive.setOnClickListener(view1 -> {
            toggleCheckBox(chkInclusiveExclusive, view1);
        });

        // Every dismissal goes through onTaxPopupDismissed, which acts only when taxPopupRequested
        // is set.
        taxPopupWindow.setOnDismissListener(() -> {
            onTaxPopupDismissed(chkInclusiveExclusive,taxListAdapter);
        });
    }
}
