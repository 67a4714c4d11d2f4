/*
 * Lets the user edit one existing task, including its name, rate, default quantity, notes, unit,
 * project and taxes, and save it back to the database. onCreate reads the intent extras and calls
 * initViews, which loads the task and project list and fills the form. The first onResume then
 * loads the taxes and fills the form again, so that the stored tax selection is shown. The tax and
 * project pickers are popups that write into shared fields such as selectedTaxMaps,
 * selectedTaxPks, inclusiveTax and projectId. The done action runs readFields, saveTask and then
 * saveTaskToDb, which updates the task, logs an activity row and finishes with RESULT_OK.
 */
package com.evdedor.ProjectTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import com.evdedor.StatusBarActivity;
import com.evdedor.timetracker.R;

import app.adapter.ContactTypeAdapter;
import app.adapter.TaxListAdapter;

import app.detail.AppUtils;
import app.detail.ItemSummary;
import app.detail.ProjectDetailStore;
import app.detail.ProjectItem;
import app.detail.TaskLoader;
import app.detail.TaxItem;
import app.detail.TaxLoader;

import androidx.appcompat.content.res.AppCompatResources;

import constants.AppConstants;

import database.ActivityConstants;
import database.DatabaseHelper;

import app.summary.InvoiceTaxUpdater;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the taxable switch listener so that taxableFlag follows the switch, although
 * saveTaskToDb reads the switch again before saving.
 */
public class EditTaskActivity extends StatusBarActivity implements CompoundButton.OnCheckedChangeListener{
	Activity activity;
	ActionBar actionBar;
	EditText taskName, taskNote, taskUnit, taskRate, taskHour ,currencyEdit;
	/**
	 * Raw text read from the form; the encoded* fields below hold the AppUtils.cleanText versions,
	 * and those are what get validated and saved.
	 */
	public String nameText = "", rateValue = "", hourValue = "", noteText = "", unitText = "";
	SwitchCompat taxableSwitch;
	RelativeLayout taxToggleLayout, projectLayout;
	View taxView;
	AutoCompleteTextView taxAutoComplete;
	TextView taxableLabel, projectHeader, projectLabel;
	/**
	 * Set to true only when the tax field is clicked, and consumed once by applyTaxSelection when
	 * that popup closes.
	 */
	Boolean taxPending = false;
	ArrayList<ProjectItem> taskItems;
	/**
	 * Each map holds the keys NAME and PK for one selected tax, in the stored order.
	 */
	ArrayList<HashMap<String, String>> selectedTaxMaps;
	ArrayList<TaxItem> taxItems, taxResults;
	public SharedPreferences prefs;
	AppUtils appUtils;
	TaskLoader taskLoader;
	TaxLoader taxLoader;
	/**
	 * taxableFlag is "1" or "0"; taxMode is only ever set to "TAXABLE" in this class, and that
	 * value is what gates applyTaxSelection.
	 */
	String logTag = "EditTaskActivity", encodedName = "", encodedRate = "", encodedHour = "", encodedNote = "",
			encodedUnit = "", taxMode = "", launchClass = "",currencyText="",taskPk="",taxableFlag="1",projectId="";
	/**
	 * savedTaxPks keeps the comma-joined tax pks as first filled from the task, and selectedTaxPks
	 * keeps the current selection; both go to InvoiceTaxUpdater as the old and new tax sets.
	 */
	String savedTaxPks = "", selectedTaxPks = "",defaultCurrency="",countryCode="",languageCode="";
	/**
	 * Filled from AppUtils.getLocaleSettings split on commas: index 0 is the default currency, 1
	 * the country, 2 the language.
	 */
	String[] localeParts = {};
	Locale locale;
	/**
	 * True when the stored taxType is 2; saving writes 2 for inclusive and 1 otherwise.
	 */
	private boolean inclusiveTax = false;
	Bundle extras = new Bundle();
	ArrayList<String> projectNames = new ArrayList<>();
	ArrayList<ItemSummary> projectList;
	ProjectDetailStore projectStore;
	/**
	 * elapsedRealtime of the last accepted tax popup open, used to drop repeated taps.
	 */
	long lastPopupClick = 0;
	String currencySymbol = AppConstants.DEFAULT_CURRENCY_SYMBOL;
	/**
	 * Set only when the intent carries both IS_FROM_NEW_EDIT and TASK_POSITION; it makes
	 * saveTaskToDb return those values in the result intent.
	 */
	private boolean fromNewEdit = false;
	private String taskPosition = "";
	/**
	 * Guards onResume so that the tax load and second form fill happen only once per activity
	 * instance.
	 */
	private boolean formLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The PK extra selects the task that initViews loads. CLASS must be present, because
		// initViews calls equals on it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_task_activity);
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		activity = this;
		extras = getIntent().getExtras();
		launchClass = extras.getString("CLASS");
		taskPk = extras.getString("PK");
		currencyText = extras.getString("CURRENCY");
		// Both keys are required; with only one of them the defaults, false and "", are kept.
		if (extras.containsKey("IS_FROM_NEW_EDIT") && extras.containsKey("TASK_POSITION")) {
			fromNewEdit = extras.getBoolean("IS_FROM_NEW_EDIT", false);
			taskPosition = extras.getString("TASK_POSITION", "");
		}
		// Loaded before initViews because every label and hint there comes from these preferences.
		prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
		appUtils = new AppUtils(activity);
		initViews();
	}

	/**
	 * Loads all taxes and collects the ones stored on the task.
	 * Reads the task's tax JSON first; otherwise splits the comma separated tax list.
	 */
	private void loadTaxes() {
		taxItems = new ArrayList<>();
		taxLoader = new TaxLoader();
		// Loads every tax; this full list feeds both the drop-down and the selection popup.
		taxItems = taxLoader.loadTaxItems(this, "ALL", "", "");

		selectedTaxMaps = new ArrayList<>();
		taxResults = new ArrayList<>();
		// With no loaded task, nothing is selected and only the drop-down is set up.
		if (taskItems.size() > 0) {
			String[] taxPks = new String[0];

			// The task's country field is read as tax JSON, for example
			// {"Tax1":{"Tax":["3","7"],"taxType":2}}, which gives taxPks ["3","7"] and
			// inclusiveTax true.
			if (taskItems.get(0).country != null && !taskItems.get(0).country.equalsIgnoreCase("")) {

				String myJSON = taskItems.get(0).country;
				try {
					JSONObject myJSONOBJ = new JSONObject(myJSON);
					if (myJSONOBJ.has("Tax1")) {
						JSONObject jsonObject = myJSONOBJ.getJSONObject("Tax1");
						JSONArray jsonArray = jsonObject.getJSONArray("Tax");
						int taxType = (int) jsonObject.get("taxType");
						inclusiveTax = taxType == 2;
						taxPks = new String[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							taxPks[i] = jsonArray.getString(i);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Fallback when there is no JSON: the state field is split as a comma list, so
				// "3,7" becomes ["3","7"].
				if (taskItems.get(0).state != null && !taskItems.get(0).state.equalsIgnoreCase("")) {
					taxPks = taskItems.get(0).state.split(",");
				}
			}

			// Each pk is looked up on its own. Pks with no matching tax are skipped, and only the
			// first match for each is kept.
			for (int i1 = 0; i1 < taxPks.length; i1++) {

				taxResults = taxLoader.loadTaxItems(this, "", taxPks[i1], "");

				if (taxResults.size() > 0) {

					HashMap<String, String> map = new HashMap<>();
					map.put("NAME", taxResults.get(0).getName());
					map.put("PK", taxResults.get(0).getId());
					selectedTaxMaps.add(map);
				}

			}
		}

		taxAutoComplete.setDropDownHorizontalOffset(AppUtils.getDropDownOffsets(activity)[0]);
		appUtils.setupTaxDropDown(activity,taxItems,taxAutoComplete,null,defaultCurrency,languageCode,countryCode);
	}

	/**
	 * Reads the form fields (name, rate, hour, notes, unit) and stores their cleaned values;
	 * rate and hour are parsed with the active locale.
	 */
	private void readFields() {
		// Must run before saveTask, which checks encodedName, and before saveTaskToDb, which
		// writes the encoded values.
		nameText = taskName.getText().toString();
		// Rate and hour are parsed with the locale built in initViews, so decimal separators
		// follow that language and country.
		rateValue = String.valueOf(AppUtils.parseLocalizedNumber(locale, taskRate.getText().toString()));
		hourValue = String.valueOf(AppUtils.parseLocalizedNumber(locale, taskHour.getText().toString()));
		noteText = taskNote.getText().toString();
		unitText = taskUnit.getText().toString();
		encodedName = AppUtils.cleanText(nameText);
		encodedRate = AppUtils.cleanText(rateValue);
		encodedHour = AppUtils.cleanText(hourValue);
		encodedNote = AppUtils.cleanText(noteText);
		encodedUnit = AppUtils.cleanText(unitText);
	}

	/**
	 * Flips the checkbox; the view argument is ignored. It lets a tap anywhere on the inclusive
	 * row toggle the box.
	 */
	private static void toggleCheckBox(CheckBox box, View v) {
		box.setChecked(!box.isChecked());
	}

	/**
	 * Runs when the tax popup is dismissed. It copies the adapter's selected taxes, shows their
	 * names joined with ", " and stores their pks joined with ",". For example, taxes A (pk 3) and
	 * B (pk 7) give the text "A, B" and selectedTaxPks "3,7". An empty selection restores the hint
	 * and clears selectedTaxPks. The inclusive checkbox state is copied into inclusiveTax.
	 */
	private void applyTaxSelection(TaxListAdapter taxAdapter, CheckBox inclusiveCheckBox) {
		if (taxPending) {
			taxPending = false;
			if (taxMode.equals("TAXABLE")) {
				// Copies the list itself; the maps inside it are shared with the adapter.
				selectedTaxMaps = new ArrayList<>(taxAdapter.selectedTaxes);
				String taxName = "";
				if (selectedTaxMaps.size() > 0) {
					for (int i = 0; i < selectedTaxMaps.size(); i++) {
						if (i == 0) {
							taxName = selectedTaxMaps.get(i).get("NAME");
							selectedTaxPks = selectedTaxMaps.get(i).get("PK");
						} else {
							taxName = taxName + ", "
									+ selectedTaxMaps.get(i).get("NAME");
							selectedTaxPks = selectedTaxPks + "," + selectedTaxMaps.get(i).get("PK");
						}
					}

					taxAutoComplete.setTextColor(Color.BLACK);
					taxAutoComplete.setText(taxName);
				} else {
					selectedTaxPks = "";
					taxAutoComplete.setTextColor(getResources().getColor(R.color.hint_color));
					taxAutoComplete.setText(prefs.getString("SelectTaxKey", "Select Tax"));
				}
				inclusiveTax = inclusiveCheckBox.isChecked();
			}
		}
	}

	/**
	 * Shows a popup under the project header that lists "No Project" followed by each project
	 * name. Picking a row sets projectId and the header text.
	 */
	private void showProjectList() {
		LayoutInflater layoutInflater = getLayoutInflater();
		View popUpView = layoutInflater.inflate(R.layout.stock_vendor_list_popup, null);

		ListView projectListView = popUpView.findViewById(R.id.vendorList);

		ContactTypeAdapter contactTypeAdapter = new ContactTypeAdapter(this, projectNames, -1);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			projectListView.setForceDarkAllowed(false);
		}

		projectListView.setAdapter(contactTypeAdapter);

		Adapter mAdapter = projectListView.getAdapter();

		int totalWidth = 0;
		// Each row is measured with UNSPECIFIED specs to find its natural width; the widest row
		// sets the popup width and the adapter's item width.
		for (int i = 0; i < projectNames.size(); i++) {
			View mView = mAdapter.getView(i, null, projectListView);
			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			if (mView.getMeasuredWidth() > totalWidth) {
				totalWidth = mView.getMeasuredWidth();
			}
		}

		int intHeight;
		// Fewer than 6 rows wrap their content; longer lists get a fixed pixel height chosen by
		// isFeatureEnabled.
		if (projectNames.size() < 6) {
			intHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (isFeatureEnabled) {
			intHeight = 280;
		} else {
			intHeight = 680;
		}
		contactTypeAdapter.setItemWidth(totalWidth);
		PopupWindow popupwindow_obj = new PopupWindow(popUpView, totalWidth, intHeight, true);
		popupwindow_obj.setElevation(15);

		PopupWindowCompat.setOverlapAnchor(popupwindow_obj, true);
		// Small devices use a 50 px vertical offset below the header, and others use 60 px.
		if (AppUtils.isSmallDevice(this)) {
			PopupWindowCompat.showAsDropDown(popupwindow_obj, projectHeader, 0, 50, Gravity.CENTER);
		} else {
			PopupWindowCompat.showAsDropDown(popupwindow_obj, projectHeader, 0, 60, Gravity.CENTER);
		}

		projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				popupwindow_obj.dismiss();
				String projectText;
				// Row 0 is the "No Project" entry added in initViews, so row n maps to projectList
				// index n-1; for example, row 3 reads projectList.get(2). Choosing row 0 clears
				// projectId.
				if (position > 0) {
					projectId = projectList.get(position - 1).code;
					projectText = projectList.get(position - 1).amount;
				} else {
					projectText = prefs.getString("NoProjectKey", "No Project");
					projectId = "";
				}
				projectHeader.setText(projectText);
			}
		});
	}

	/**
	 * Wires the views and localized labels, builds the locale, loads the task and the projects,
	 * selects the matching project, sets the taxable switch, fills the form and hooks up both
	 * pickers. loadTaskFromDb must come before the project loop, which reads taskItems.get(0).
	 */
	private void initViews(){
		taskName = findViewById(R.id.val_taskname);
		taskNote = findViewById(R.id.val_note_textview);
		taskUnit = findViewById(R.id.val_unit);
		taskRate = findViewById(R.id.val_taskrate);
		taskHour = findViewById(R.id.val_hour);
		currencyEdit = findViewById(R.id.currency_editext);
		taxableSwitch = findViewById(R.id.switch_istaxableTask);
		taxToggleLayout = findViewById(R.id.relative_istaxableTask);
		taxView = findViewById(R.id.viewTax);
		taxAutoComplete = findViewById(R.id.textview_val_taxableTask);
		taxableLabel = findViewById(R.id.textview_istaxableTask);
		projectLayout = findViewById(R.id.projectSelectionLayout);
		projectHeader = findViewById(R.id.tvProjectHeader);
		taxableSwitch.setOnCheckedChangeListener(this);
		projectLabel = findViewById(R.id.txtProject);

		taskName.setFocusableInTouchMode(true);

		projectLabel.setText(prefs.getString("ProjectKey", "Project"));

		actionBar.setTitle(prefs.getString("EditTaskKey", "Edit Task"));
		taxableLabel.setText(prefs.getString("IsTaxableKey", "Taxable"));
		taskHour.setHint(prefs.getString("DefaultQuantityKey", "Default Quantity"));
		taskName.setHint(prefs.getString("NameKey", "Name") + "*");
		taskNote.setHint(prefs.getString("NotesKey", "Notes"));
		taskRate.setHint(prefs.getString("DefaultCustProjectRateKey", "Default Project / Customer Rate"));
		taskUnit.setHint(prefs.getString("UnitTypeKey", "Unit"));

		// Needs at least three comma-separated parts, or the index reads below throw.
		String currencyAll = AppUtils.getLocaleSettings();
		localeParts = currencyAll.split(",");
		defaultCurrency = localeParts[0];
		languageCode = localeParts[2];
		countryCode = localeParts[1];
		locale = new Locale(languageCode, countryCode);
		// Only the launcher named "SettingFragmentt" presets projectId, using the TASKTOPROJECT
		// extra.
		if (launchClass.equals("SettingFragmentt")) {
			projectId = getIntent().getExtras().getString("TASKTOPROJECT");
		}
		if (appVariant == 3) {
			taxToggleLayout.setVisibility(View.GONE);
			taxView.setVisibility(View.GONE);
		}
		loadTaskFromDb(activity);
		projectList = new ArrayList<>();
		projectStore = new ProjectDetailStore();
		// The loadingProjects flag is raised only for the duration of the load.
		AppConstants.loadingProjects = true;
		projectList = projectStore.loadProjects(this, "ALL", "");
		AppConstants.loadingProjects = false;
		// Added first, so the project at list index i sits at row i+1, which showProjectList
		// relies on.
		projectNames.add(prefs.getString("NoProjectKey", "No Project"));

		// The loop reads taskItems.get(0) for every project, so it needs a loaded task whenever
		// any project exists.
		boolean inProjectList = false;
		int positionInProject = 0;
		// Matches the task's stored project (firstName) against each project code. If several
		// match, the last one wins. When no projectId was preset, the match also becomes projectId.
		for (int i2 = 0; i2 < projectList.size(); i2++) {
			if (projectId != null && !projectId.equalsIgnoreCase("")
					&& projectList.get(i2).code.equalsIgnoreCase(taskItems.get(0).firstName)) {
				inProjectList = true;
				positionInProject = i2;
			} else if (projectList.get(i2).code != null && !projectList.get(i2).code.isEmpty()
					&& projectList.get(i2).code.equalsIgnoreCase(taskItems.get(0).firstName)) {
				inProjectList = true;
				projectId = projectList.get(i2).code;
				positionInProject = i2;
			}
			projectNames.add(projectList.get(i2).amount);
		}

		// Shows the name (the amount field) of the last matching project, or "No Project" when
		// none matched.
		if (inProjectList && projectList.size() > 0) {
			projectHeader.setText(projectList.get(positionInProject).amount);
		} else {
			projectHeader.setText(prefs.getString("NoProjectKey", "No Project"));
		}

		// A zip value of "0" means not taxable; any other value, null included, turns the switch
		// on. Setting the switch also fires onCheckedChanged, which updates taxableFlag.
		if (taskItems.size() > 0) {
			if (taskItems.get(0).zip != null && taskItems.get(0).zip.equalsIgnoreCase("0"))
				taxableSwitch.setChecked(false);
			else
				taxableSwitch.setChecked(true);
		}

		// This fill runs before loadTaxes, which is first called in onResume, so the tax summary
		// is written by the later fill that onResume runs.
		assignValues();

		// Resets the tax field to the hint after the fill above; the onResume fill writes the tax
		// names back.
		taxAutoComplete.setTextColor(getResources().getColor(R.color.hint_color));
		taxAutoComplete.setText(prefs.getString("SelectTaxKey", "Select Tax"));
		taxAutoComplete.setClickable(true);
		// Not focusable, so a tap opens the popup through the click listener instead of raising
		// the keyboard.
		taxAutoComplete.setFocusable(false);
		taxAutoComplete.setThreshold(0);
		taxAutoComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are set before the popup opens, so that its dismiss listener applies
				// the selection.
				taxPending = true;
				taxMode = "TAXABLE";
				showTaxSelectionPopup(taxAutoComplete);
			}
		});

		projectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProjectList();
			}
		});
	}

	/**
	 * Resets all form field variables (plain and cleaned) to empty strings.
	 */
	public void clearFields(){
		nameText="";
		encodedName="";

		rateValue="";
		encodedRate="";

		hourValue="";
		encodedHour="";

		noteText="";
		encodedNote="";

		unitText="";
		encodedUnit="";
	}

	/**
	 * Fills the form from the loaded task and marks its taxes as selected.
	 * Commas in the rate and hour strings are replaced with dots first.
	 */
	public void assignValues() {

		try {
			AppUtils.initNumberFormat();

			encodedName = taskItems.get(0).address;
			encodedRate = taskItems.get(0).email;
			encodedHour = taskItems.get(0).lastName;
			encodedNote = taskItems.get(0).phone;
			encodedUnit = taskItems.get(0).city != null ? taskItems.get(0).city : "";

			if (encodedRate != null && !encodedRate.equalsIgnoreCase("") && encodedRate.contains(",")) {
				encodedRate = encodedRate.replace(",", ".");
			}

			if (encodedHour != null && !encodedHour.equalsIgnoreCase("") && encodedHour.contains(",")) {
				encodedHour = encodedHour.replace(",", ".");
			}

			encodedName = AppUtils.cleanText(encodedName);
			encodedRate = AppUtils.cleanText(encodedRate);
			encodedHour = AppUtils.cleanText(encodedHour);
			encodedNote = AppUtils.cleanText(encodedNote);
			encodedUnit = AppUtils.cleanText(encodedUnit);

			if (encodedName != null || !encodedName.equals("")) {

				taskName.setText(encodedName);
			}

			// The currency symbol is taken from the CURRENCY extra only when a rate is present;
			// otherwise currencySymbol keeps its default.
			if (AppUtils.formatNumberText(encodedRate).equalsIgnoreCase("")) {
				encodedRate = "0";
			} else {
				String[] str = AppUtils.getCurrencyParts(currencyText);
				currencySymbol = str[0];
				currencyEdit.setText(currencySymbol);
				double newTaskRate = Double.parseDouble(encodedRate);

				AppUtils.formatAmount(newTaskRate);

			}

			if (AppUtils.formatNumberText(encodedHour).equalsIgnoreCase("")) {
				encodedHour = "0";
			}

			taskRate.setText(AppUtils.formatNumberText(encodedRate));
			taskHour.setText(AppUtils.formatNumberText(encodedHour));

			if (encodedNote != null || !encodedNote.equals("")) {
				taskNote.setText(encodedNote);
			}

			if (encodedUnit != null || !encodedUnit.equals("")) {
				taskUnit.setText(encodedUnit);
			}

			if (selectedTaxMaps.size() > 0) {

				for (int i = 0; i < taxItems.size(); i++) {
					for (int j = 0; j < selectedTaxMaps.size(); j++) {
						if (taxItems.get(i).getId().equalsIgnoreCase(selectedTaxMaps.get(j).get("PK"))) {
							taxItems.get(i).setDefaultFlag(true);

						}
					}
				}
				// Joins names and pks the same way applyTaxSelection does, so that both places
				// produce the same format.
				String taxName = "";
				for (int j1 = 0; j1 < selectedTaxMaps.size(); j1++) {

					if (j1 == 0) {
						taxName = selectedTaxMaps.get(j1).get("NAME");
						selectedTaxPks = selectedTaxMaps.get(j1).get("PK");
					} else {
						taxName = taxName + ", " + selectedTaxMaps.get(j1).get("NAME");
						selectedTaxPks = selectedTaxPks + "," + selectedTaxMaps.get(j1).get("PK");
					}

				}

				savedTaxPks = selectedTaxPks;

				taxAutoComplete.setTextColor(Color.BLACK);
				taxAutoComplete.setText(taxName);
			} else {
				selectedTaxPks = "";
				taxAutoComplete.setTextColor(getResources().getColor(R.color.hint_color));
				taxAutoComplete.setText(prefs.getString("SelectTaxKey", "Select Tax"));
			}

			// Moves the cursor to the end of the name and rate text.
			taskName.setSelection(encodedName.length());
			taskRate.setSelection(taskRate.getText().toString().length());

		} catch (Exception ex) {
			Log.e(logTag, "->assign_Val()" + ex.toString());
		}
	}

	/**
	 * Hides the soft keyboard.
	 */
	public void hideKeyboard() {
		AppUtils.hideKeyboard(activity);
	}

	/**
	 * Loads the task being edited through {@link TaskLoader} using the current pk.
	 * Results are stored in {@link #taskItems}.
	 */
	public void loadTaskFromDb(Activity act){
		try{

			taskLoader = new TaskLoader();
			taskItems = new ArrayList<>();
			AppConstants.loadingTask = true;
			taskItems = taskLoader.loadTasksByType(activity,"ONE",taskPk);
			AppConstants.loadingTask = false;

		}catch (Exception ex){
			Log.e(logTag,"->getDatafromDB()"+ex.toString());
		}
	}

	/**
	 * Saves the edited task via {@link DatabaseHelper#updateTask}, records an activity entry via
	 * {@link DatabaseHelper#insertActivity} and finishes with the result, adding extras when
	 * {@link #fromNewEdit} is set.
	 */
	public void saveTaskToDb(){

		try {

			// A null projectId is saved as an empty string.
			if (projectId == null || projectId.equalsIgnoreCase(""))
				projectId = "";

			// Reads the switch directly instead of trusting taxableFlag.
			if (taxableSwitch.isChecked()) {
				taxableFlag = "1";
			} else {
				taxableFlag = "0";
			}

			DatabaseHelper databaseHelper = new DatabaseHelper(activity);
			databaseHelper.open();
			// Uses the same 2 for inclusive and 1 for exclusive coding that loadTaxes reads from
			// taxType.
			String taxJson = appUtils.buildTaxJson(selectedTaxPks,"","",inclusiveTax ? 2 : 1,new ArrayList<>(),inclusiveTax ? 2 : 1);
			if (!encodedName.isEmpty()){
				databaseHelper.updateTask(taskPk, 1, 1, projectId,encodedHour
						, encodedRate, "NO", encodedNote, encodedName,
						prefs.getString(AppConstants.USER_KEY, "1"), false,
						Integer.parseInt(taskItems.get(0).notes),encodedUnit,selectedTaxPks,taxableFlag,taxJson,"", 0, 0);

			}

			// Each activity row gets a fresh id made of "ACT-" plus a random UUID.
			String randomActivityId = "ACT-"+ UUID.randomUUID().toString();
			String userId = prefs.getString(AppConstants.USER_KEY, "1");
			String pk = taskPk;

			databaseHelper.insertActivity(randomActivityId, userId, pk, ActivityConstants.accessRights.getTaskEntity(), ActivityConstants.accessRights.getUpdateAction()
					,encodedName, "", "",projectId,"",0,0,
					Calendar.getInstance().getTimeInMillis(), 0,false,0);
			databaseHelper.close();

			AppUtils.notifySaved(this);
			clearFields();

			// Returns the task pk and position to the caller, and sends IS_FROM_NEW_EDIT back as
			// false.
			if (fromNewEdit) {
				Intent data = new Intent();
				data.putExtra("taskPk", taskPk);
				data.putExtra("IS_FROM_NEW_EDIT", false);
				data.putExtra("TASK_POSITION", taskPosition);
				setResult(RESULT_OK, data);
			} else {
				setResult(RESULT_OK);
			}

			finish();
		}catch (Exception e){

			Log.e(logTag, "addTaskToDB()->" + e.toString());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// With the light theme, the done icon is tinted black and the back arrow drawable is
		// swapped.
		menu.findItem(R.id.action_done).setVisible(true);
		if (prefs.getString("themeSelectedColor", "").equals(AppUtils.LIGHT_THEME)) {
			ColorStateList colorStateList = AppCompatResources.getColorStateList(EditTaskActivity.this, R.color.black);
			MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done),colorStateList );
			getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_arrow_back));
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				try {
					hideKeyboard();
					clearFields();
					finish();
				} catch (Exception e) {
					Log.e(logTag, "backClick()->" + e.toString());
				}
				break;
			case R.id.action_done:

				hideKeyboard();
				if (AppConstants.userPermissions.getProject_task() == ActivityConstants.accessRights.getNoAccess() || AppConstants.userPermissions.getProject_task() == ActivityConstants.accessRights.getViewAccess()) {
					appUtils.showAlert(this, prefs.getString("AlertKey", "Alert"), prefs.getString("NoAccessKey", "You have no access."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}, null, null, false);
				} else {
					readFields();
					saveTask();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
			taxableFlag = "1";
		else
			taxableFlag = "0";
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!formLoaded) {
			formLoaded = true;
			loadTaxes();
			loadTaskFromDb(activity);
			assignValues();
		}
	}

	/**
	 * Checks that a name is entered. When the task is used by recurring invoices, asks for
	 * confirmation with a checkbox deciding whether those invoices get the revised task info
	 * through InvoiceTaxUpdater before saving.
	 */
	private void saveTask() {

		if (encodedName.equals("")) {
			appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("nameRequiredKey", "Name is required."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}, null, null, false);
		} else {
			// The task counts as recurring when getRecurringInvoices returns any row for taskPk.
			boolean isRecurring = false;
			DatabaseHelper dbh = new DatabaseHelper(activity);
			dbh.open();
			if (!dbh.getRecurringInvoices(taskPk, false).isEmpty()) {
				isRecurring = true;
			}
			dbh.close();

			if (isRecurring) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				View layout = getLayoutInflater().inflate(R.layout.filter_tax_menu, null);

				// Not cancelable, so the user must press Yes or No.
				builder.setCancelable(false);

				final CheckBox checkBox = layout.findViewById(R.id.checkBox);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setText(prefs.getString("UpdateRecurringTaskAlert", "Update revised task info to all future recurring Invoices."));
				checkBox.setChecked(true);

				builder.setTitle(prefs.getString("AlertKey", "Alert"));
				builder.setMessage(prefs.getString("UpdateTaskKey", "Are you sure you want to update this task?"));

				builder.setPositiveButton(prefs.getString("YesKey", "Yes"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// With the checkbox ticked, the recurring invoices get the new rate parsed
						// with the locale, with savedTaxPks as the old taxes and the current
						// selection as the new ones. If the taxable switch is off, the new tax set
						// is "".
						if (checkBox.isChecked()) {
							String taxPK;
							if (taxableSwitch.isChecked()) {
								taxPK = selectedTaxPks;
							} else {
								taxPK = "";
							}
							new InvoiceTaxUpdater(activity,taskPk, AppUtils.parseLocalizedNumber(locale,encodedRate), savedTaxPks, taxPK,locale,false,inclusiveTax? 2 : 1);
						}
						// The save follows the optional invoice update. Pressing No saves nothing
						// and keeps the form open.
						saveTaskToDb();
					}
				});
				builder.setNegativeButton(prefs.getString("NoKey", "No"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.setView(layout);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
				alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
			} else {
				saveTaskToDb();
			}
		}



	}

	/**
	 * Opens the tax picker beside the anchor. Taps less than 1500 ms after the last accepted one
	 * are dropped; for example, taps at 10000 ms and 11000 ms open only once, while a tap at 11600
	 * ms opens again. The popup's width and height are computed from the taxes, it is placed above
	 * or below the anchor, and its dismissal applies the selection through applyTaxSelection.
	 */
	public void showTaxSelectionPopup(View anchorView) {
		long now = SystemClock.elapsedRealtime();

		// Check if 1.5 seconds (1500 ms) have passed
		if (now - lastPopupClick < 1500) {
			return; // Ignore the click
		}

		lastPopupClick = now;

		AppUtils.hideKeyboard(this);

		PopupWindow popupWindow = new PopupWindow();
		LayoutInflater inflater = LayoutInflater.from(this);
		View popupView = inflater.inflate(R.layout.layout_tax_selection, null);

		ListView taxListView = popupView.findViewById(R.id.taxList);

		View inclusiveExclusiveLayout = popupView.findViewById(R.id.relativeInclusiveExclusive);
		RelativeLayout taxListLayout = popupView.findViewById(R.id.linearTaxList);
		// The row layout is hidden but still measured below, to size the list.
		taxListLayout.setVisibility(View.GONE);

		TextView inclusiveExclusive_tv = popupView.findViewById(R.id.tvInclusiveExclusive);
		CheckBox inclusiveExclusiveCheckBox = popupView.findViewById(R.id.chkInclusiveExclusive);

		inclusiveExclusive_tv.setText(prefs.getString("InclusiveTaxKey", "Inclusive"));
		inclusiveExclusiveCheckBox.setChecked(inclusiveTax);

		TaxListAdapter taxAdapter = new TaxListAdapter(0,taxItems, this,
				new TaxListAdapter.TaxCallback() {
					@Override
					public void onSelectionChanged(int count, ArrayList<HashMap<String, String>> selectedMaps) {

					}

					@Override
					public void onEmpty() {
						// When the adapter reports an empty list, the popup is closed, which still
						// triggers the dismiss listener.
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
				});
		taxListView.setAdapter(taxAdapter);

		int totalTaxWidth = 0;

		inclusiveExclusive_tv.measure(0, 0);
		inclusiveExclusiveCheckBox.measure(0, 0);

		totalTaxWidth = inclusiveExclusive_tv.getMeasuredWidth();
		// The width is the widest of the inclusive label and each tax's formatted value. Type G
		// uses the group rate format, P uses a percentage with "%", and any other type uses a
		// currency amount.
		for (int i = 0; i < taxItems.size(); i++) {
			TextView tv = new TextView(this);

			if (taxItems.get(i).getType().equals("G")) {
				tv.setText(AppUtils.formatGroupTaxRate(taxItems, currencySymbol, firstConfig, thirdConfig, secondConfig, taxItems.get(i).getExtra1()));
			} else if (taxItems.get(i).getType().equals("P")) {
				tv.setText(
						AppUtils.formatNumber(Double.parseDouble(taxItems.get(i).getPercentageDec()), firstConfig,thirdConfig,secondConfig).concat("%"));
			} else {
				tv.setText(AppUtils.formatCurrency(taxItems.get(i).getPercentageDec(), "", false, false,currencySymbol, true,"",firstConfig,thirdConfig,secondConfig));
			}

			tv.measure(0, 0);
			if (tv.getMeasuredWidth() > totalTaxWidth) {
				totalTaxWidth = tv.getMeasuredWidth();
			}
		}

		// Adds the checkbox width plus 100 px of padding.
		totalTaxWidth += inclusiveExclusiveCheckBox.getMeasuredWidth() + 100;

		int intHeight,textSize = 4;
		int popupYOffset = -400;

		// Fewer than 6 taxes wrap their content and use textSize 3. Otherwise the height is six
		// measured rows, falling back to 430 px on small devices (70 * 6.143 truncated) or 560 px
		// on others when the row measures 0, and the popup offset grows to -700.
		if (taxItems.size() < 6) {
			intHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			textSize = 3;
		} else {
			popupYOffset = -700;
			taxListLayout.measure(0, 0);
			inclusiveExclusiveLayout.measure(0, 0);
			if (AppUtils.isSmallDevice(this)) {
				if(taxListLayout.getMeasuredHeight() <= 0){
					intHeight = (int) (70 * 6.143);
				} else {
					intHeight = (taxListLayout.getMeasuredHeight() * 6);
				}
			} else {
				if(taxListLayout.getMeasuredHeight() <= 0){
					intHeight = (int) (80 * 7);
				} else {
					intHeight = (taxListLayout.getMeasuredHeight() * 6);
				}
			}
			textSize = 4;
		}

		ViewGroup.LayoutParams taxLayoutParam = taxListView.getLayoutParams();
		taxLayoutParam.height = intHeight;
		taxListView.setLayoutParams(taxLayoutParam);
		taxListView.requestLayout();

		PopupWindow taxPopupWindow = popupWindow;
		taxPopupWindow.setContentView(popupView);
		taxPopupWindow.setWidth(totalTaxWidth);
		taxPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		taxPopupWindow.setFocusable(true);
		taxPopupWindow.setElevation(15);

		PopupWindowCompat.setOverlapAnchor(taxPopupWindow, true);

		int[] location = new int[2];
		anchorView.getLocationInWindow(location);
		int anchorY = location[1];

		// Calculate screen height
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenHeight = displayMetrics.heightPixels;
		Configuration config = getResources().getConfiguration();
		// textSize serves as a divisor here. On a 2000 px portrait screen, the threshold is 1333
		// px with textSize 3 or 1000 px with textSize 4; in landscape it is 800 px.
		int thresholdHeight = (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				? (screenHeight * 2 / 5)
				: (screenHeight * 2 / textSize);

		// Show above the anchor when it sits low on the screen
		if (anchorY > thresholdHeight) {
			PopupWindowCompat.showAsDropDown(taxPopupWindow, anchorView, 0, popupYOffset, Gravity.RIGHT);
		} else {
			PopupWindowCompat.showAsDropDown(taxPopupWindow, anchorView, 0, anchorView.getMeasuredHeight(), Gravity.RIGHT);
		}

		inclusiveExclusiveLayout.setOnClickListener(v -> toggleCheckBox(inclusiveExclusiveCheckBox, v));

		taxPopupWindow.setOnDismissListener(() -> applyTaxSelection(taxAdapter, inclusiveExclusiveCheckBox));
	}

}
