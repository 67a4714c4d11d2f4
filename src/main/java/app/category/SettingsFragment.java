/*
 * Drives a settings screen that shows or hides rows by login state, sync state, user access
 * rights, owner plan and app package, and sends each row tap to an activity, a dialog or a server
 * request. onCreateView inflates the binding, builds the result helper and then calls initViews,
 * which finds every view and reads the "MI_Pref" preferences. onResume calls refreshUi, which
 * re-reads those preferences, registers the REFRESH_DATA receiver and recomputes visibility;
 * onDestroy unregisters that receiver. Server replies arrive in onResponse by request key: 1001
 * runs the local logout and 1003 the sync-status branch, while results of launched screens return
 * through handleActivityResult or onActivityResult. Shared state lives in the preferences file and
 * in static AppConstants fields such as isSyncing, syncProgress and manualSyncStarted, which the
 * receiver, the sync switch and the sync icon all read and write.
 */
package app.category;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.evdedor.Activity.SyncLogActivity;
import com.evdedor.Activity.TabletActivity;
import com.evdedor.Activity.TemplateActivity;
import com.evdedor.BackupRestore.BackupListActivity;
import com.evdedor.BackupRestore.BackupPromptDialog;
import com.evdedor.ImportExport.ImportExportActivity;
import com.evdedor.MainActivity;
import com.evdedor.Models.DBPermission;
import com.evdedor.Models.ProductListModel;
import com.evdedor.Settings.ExploreMoonAppsActivity;
import com.evdedor.MultiUser.OnlinePlanPurchaseActivity;
import com.evdedor.Print.PrinterSelectionActivity;
import com.evdedor.Settings.CategoryActivity;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.Settings.EmailTemplates.EmailSettingsActivity;
import com.evdedor.Settings.PDFSettingActivity;
import com.evdedor.Settings.PlanSubscriptionActivity;
import com.evdedor.Titles.GartaLinActivity;
import com.evdedor.Utility.PermissionChecker;
import com.evdedor.db.model.TableImageInfo;
import com.evdedor.timetracker.R;

import app.ads.AdHelper;
import app.config.ApiConstants;
import app.config.ApiRequester;
import app.config.AppConstants2;
import app.config.ResponseListener;
import app.databinding.SettingBinding;
import app.detail.AppUtils;
import app.detail.CategoryLoader;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.ItemParcel;
import app.document.CsvWriter;
import app.login.LoginDialogFragment;
import app.productlist.ApiCallbacks;
import app.productlist.CompanyListLoader;
import app.productlist.ProductListLoader;
import app.productlist.ProductSyncLoader;
import app.productlist.PurchaseFlow;
import app.productlist.PurchaseRestoreFlow;
import app.productlist.SyncCheckLoader;
import app.productlist.VerifyEmailLoader;
import app.sync.dialog.SyncStorageDialog;
import app.template.settings.ScannerFragment;

import constants.AppConstants;

import androidx.activity.result.contract.ActivityResultContracts;

import dashboard.ActivityResultCallback;
import dashboard.ActivityResultHelper;

import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;

import app.model.ApiTemplate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ScannerFragment and takes five kinds of callbacks itself: view clicks, ApiRequester
 * responses, the sync switch's checked changes, the storage dialog's close event and the login
 * dialog's close event, each dispatched through the methods below.
 */
public class SettingsFragment extends ScannerFragment implements View.OnClickListener, ResponseListener, CompoundButton.OnCheckedChangeListener, SyncStorageDialog.StorageDialogListener, LoginDialogFragment.DialogCloseListener {

    /**
     * The host activity's support action bar, taken in initViews; refreshTexts resets its title,
     * so initViews must run before any refresh.
     */
    ActionBar actionBar;
    /**
     * Refers to the same object as activity once initViews runs, since both are set from
     * getActivity() there; onAttach also sets activity earlier.
     */
    public Context context;
    public String logTag = "SettingFragmentt";
    /**
     * Opened in initViews as the private "MI_Pref" file. Every label, login flag and sync flag on
     * this screen is read from it, and the logout paths write the cleared values back to it.
     */
    SharedPreferences prefs;
    TextView emailServerText, mailServerText, coinAppHeadText, moonAppsHeadText, syncText, categoryText, tilesText, pdfSettingText,
            appSettingsText, loginText, removeAllDataText, backupHeadText, importCsvText, exportCsvText, printerHeaderText, languageText, unverifiedText,
            syncLogTitleText, categoryCountText, moonIdText, syncTextTT, themeText, storageSyncText, removeAllDataTTText, emailText, appLanguageValueText,
            companyNameText, csvReportText, headerText;
    AppUtils appUtils;
    LinearLayout removeAllTTLayout, inAppLayout, removeAllLayout, languageLayout, mailServerLayout, moonAppLayout, categoryLayout, changeThemeLayout, backupLayout, appSettingsLayout, pdfSettingsLayout, importCsvLayout, exportCsvLayout, printerLayout, emailLayout, syncLogLayout, tilesLayout, csvEntryView;
    RelativeLayout syncLayout, syncLayoutTT, feedbackLayout, loginLayout;
    CardView settingsCard, backupDeleteCard, appCard;
    /**
     * isLoggedIn follows whether current_user_email is non-empty and gates the second mail-server
     * option. pendingLoginRequest is set when that option asks for a login and cleared by the
     * dialog's No button. loginRequested is set when the sync switch asks for a login.
     */
    boolean isLoggedIn = false, pendingLoginRequest = false, loginRequested = false;
    Activity activity;
    private ImageView syncImage;
    ImageView themeImage;
    InputMethodManager inputMethodManager;
    /**
     * The four colour strings start empty and are filled only by parseTemplateSettings from the
     * stored template description; handleActivityResult forwards them as extras to
     * TemplateActivity.
     */
    String defaultMailLabel, fontColor = "", fillTextColor = "", fillColor = "", lineColor = "";
    /**
     * A new progressDialog is created each time the sync switch is turned on and is dismissed by
     * whichever loader callback finishes. loadingDialog is created once in initViews and reused
     * for the CSV log export.
     */
    ProgressDialog progressDialog, loadingDialog;
    Dialog syncDialog;
    Dialog loginRequestDialog;
    FragmentManager fragmentManager;
    /**
     * Built once in initViews with the backup recommendation message and target request code 201.
     * The sync switch shows it only while it is not already added, and onDialogDismissed closes
     * it.
     */
    BackupPromptDialog backupDialogFragment;
    Bundle bundle;
    int colorAlpha;
    View rootView, appSettingView, gartaLinView, csvView, appPdfSettingView, printerView, backupView, themeView, defaultMailView, pdfSettingView, settingView, csvApiView;
    String companyPk = "";

    /**
     * Template defaults used until parseTemplateSettings reads a stored description: no logo,
     * margins of 40 left, 30 top, 40 right and 50 bottom, and template index 1. A stored margin of
     * 0 also falls back to these same values.
     */
    boolean showLogo = false;
    int leftMargin = 40, topMargin = 30, bottomMargin = 50, rightMargin = 40, templateIndex = 1;
    private SwitchCompat syncSwitch;
    private TextView percentText;

    /**
     * Number of companies found by the last refreshCompanyData; the purchase row treats 0 as no
     * company set up yet and asks for company setup first.
     */
    int companyCount = 0;

    LoginDialogFragment loginFragment;

    /**
     * Registered in initViews; when the plan-purchase screen launched through it returns
     * RESULT_OK, startSyncFlow runs the purchase and restore chain.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;
    /**
     * Only its parity is used: refreshUi shows the sync log row when syncLogFlag % 2 is not 0.
     * With the initial 52, 52 % 2 is 0, so refreshUi leaves that row as the layout has it.
     */
    int syncLogFlag = 52;
    /**
     * Sends requests for this fragment, which is passed as the listener, so each reply comes back
     * to onResponse together with the request key given here, 1001 or 1003.
     */
    ApiRequester apiClient;
    /**
     * Created in onCreateView; launch takes a request code, an intent and a callback, and most
     * callbacks here forward to handleActivityResult with that same code.
     */
    ActivityResultHelper activityLauncher;
    private SettingBinding binding;
    AdHelper syncHelper;
    String selectedServerLabel;
    /**
     * Replaced by a new CompanyDetailLoader before each use, so no loaded state carries over
     * between calls.
     */
    CompanyDetailLoader templateDao;
    /**
     * Listens for the REFRESH_DATA broadcast registered in refreshUi. ISUPDATE true reloads
     * company data only; otherwise the Animation extra drives the spinner: "start" shows and
     * rotates it, "stop" shows 100% then hides it and refreshes the screen, and "Verified"
     * refreshes the screen. A Percentage extra on its own updates the percent text.
     */
    BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ISUPDATE takes precedence: when it is true, any Animation or Percentage extras on
            // the same intent are ignored.
            boolean shouldRefreshSession = intent.getBooleanExtra("ISUPDATE", false);
            if (shouldRefreshSession) {
                refreshCompanyData(getActivity());
            } else {
                if (intent.getStringExtra("Animation") != null && intent.getStringExtra("Animation").equals("start")) {
                    syncImage.setVisibility(View.VISIBLE);
                    percentText.setVisibility(View.VISIBLE);
                    // Drops any animation already attached before a fresh rotation starts, so a
                    // second "start" begins a new rotation instead of keeping the old one.
                    syncImage.setAnimation(null);

                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_sync);
                    syncImage.startAnimation(animation);
                    // The percentage shown comes from the static AppConstants.syncProgress, not
                    // from the intent; the intent only signals that it changed.
                    percentText.setText(AppConstants.syncProgress + "%");
                } else if (intent.getStringExtra("Animation") != null && intent.getStringExtra("Animation").equals("stop")) {
                    syncImage.clearAnimation();
                    syncImage.setVisibility(View.GONE);
                    // Passing true shows "100%" briefly before the delayed hide; refreshUi then
                    // re-reads sync_status to set the switch and icon.
                    finishSyncProgress(true);
                    refreshUi();
                } else if (intent.getStringExtra("Animation") != null && intent.getStringExtra("Animation").equals("Verified")) {
                    refreshUi();
                }
                else if (intent.getStringExtra("Percentage") != null) {
                    // The Percentage extra is only a trigger; its value is not read, and the text
                    // again comes from AppConstants.syncProgress.
                    percentText.setText(AppConstants.syncProgress + "%");
                }
            }

        }
    };

    /**
     * With false the percent label is hidden at once. With true it first reads "100%", and 200 ms
     * later it is hidden and reset to "0%", so the next sync starts its count from zero.
     */
    private void finishSyncProgress(boolean hideAfterCompletion) {
        if (!hideAfterCompletion) {
            percentText.setVisibility(View.GONE);
            return;
        }
        percentText.setText("100%");
        new Handler().postDelayed(() -> {
            // The delayed block checks isAdded and that the activity is not finishing, because the
            // fragment may have been removed during the 200 ms wait.
            if (isAdded() && !activity.isFinishing()) {
                percentText.setVisibility(View.GONE);
                percentText.setText("0%");
            }

        }, 200L);
    }

    /**
     * Used as the method-reference callback when handleLogoutResponse starts ApiCallbacks; it only
     * logs the reply.
     */
    private static void logDefaultSetResponse(String response) {
        android.util.Log.e("SetDefault", "response: " + response);
    }

    /**
     * Final step of a logout, called from the PurchaseRestoreFlow callback in onResponse with the
     * original logout JSON. Its toast shows that JSON's "msg"; the status code, status and message
     * arguments are not read. It refreshes the screen, resets the mail-server choice and blanks
     * nine per-company keys for every stored company.
     */
    private void handleLogoutResponse(JSONObject response, int statusCode, String status, String message) {
        Toast.makeText(context, response.optString("msg"), Toast.LENGTH_SHORT).show();
        refreshUi();
        isLoggedIn = false;
        // This local variable hides the field of the same name, so the field set by refreshTexts
        // is not changed here.
        String selectedServerLabel = prefs.getString("DefaultKey", "System Default");
        prefs.edit().putString("email_server", "System Default").apply();
        emailServerText.setText(selectedServerLabel);
        prefs.edit().putString(AppConstants.MAIL_SERVER_KEY, "").apply();
        // "ALL" with an empty id loads every company, so the loop clears the nine suffixed keys
        // for each company key; a company whose key is 7 has "7_4" through "7_25" blanked.
        ArrayList<CompanyInfo> companyList = templateDao.loadCompanyDetail(activity, "", "ALL");
        SharedPreferences.Editor settingsEditor = prefs.edit();
        for (int i = 0; i < companyList.size(); i++) {
            settingsEditor.putString(companyList.get(i).getCompanyPk() + "_4", "");
            settingsEditor.putString(companyList.get(i).getCompanyPk() + "_1", "");
            settingsEditor.putString(companyList.get(i).getCompanyPk() + "_5", "");
            settingsEditor.putString(companyList.get(i).getCompanyPk() + "_7", "");
            settingsEditor.putString(companyList.get(i).getCompanyPk() + "_6", "");
            settingsEditor.putString(companyList.get(i).getCompanyPk() + "_8", "");
            settingsEditor.putString(companyList.get(i).getCompanyPk() + "_9", "");
            settingsEditor.putString(companyList.get(i).getCompanyPk() + "_10", "");
            settingsEditor.putString(companyList.get(i).getCompanyPk() + "_25", "");
        }
        // All the blanks for all companies are saved in one apply after the loop.
        settingsEditor.apply();
        // The callback body is empty, so this method neither waits for nor uses the product list.
        new ProductListLoader(activity, false, new ProductListLoader.ProductListCallback() {
            @Override
            public void onProductListLoaded(ArrayList<ArrayList<ProductListModel>> productList) {
            }
        });
        new ApiCallbacks(activity, false, SettingsFragment::logDefaultSetResponse);
    }

    /**
     * Sends request key 1001 with empty parameters; onResponse treats any 1001 reply carrying a
     * "status" key as a completed logout. Offline, only an alert is shown and nothing is sent.
     */
    private void requestSync() {
        if (AppUtils.isNetworkAvailable(context)) {
            HashMap<String, String> params = new HashMap<>();
            apiClient.request(params, 1001, ApiConstants.REQUEST_SYNC_URL, true, "POST");
        } else {
            appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            }, null, null, false);
        }
    }

    /**
     * Does nothing when show is false. Otherwise it builds a full-screen, title-less dialog from
     * login_signup_request_dialog: No closes it and clears pendingLoginRequest, and Yes closes it
     * and adds a LoginDialogFragment.
     */
    private void showLoginRequestDialog(boolean show) {
        if (show) {
            loginRequestDialog = new Dialog(context);
            loginRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loginRequestDialog.setContentView(R.layout.login_signup_request_dialog);
            loginRequestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            loginRequestDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            loginRequestDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            TextView tvYes = (TextView) loginRequestDialog.findViewById(R.id.tv_yes);
            TextView tvNo = (TextView) loginRequestDialog.findViewById(R.id.tv_no);
            tvNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginRequestDialog.dismiss();
                    pendingLoginRequest = false;
                }
            });
            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginRequestDialog.dismiss();
                    // If a fragment tagged "LoginDialog" is already added, the tap only closes
                    // this dialog, so this path never stacks a second login dialog.
                    if (fragmentManager.findFragmentByTag("LoginDialog") != null) {
                        if (((Fragment) fragmentManager.findFragmentByTag("LoginDialog")).isAdded()) {
                            return;
                        }
                    }
                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                    loginFragment = new LoginDialogFragment();
                    bundle = new Bundle();
                    bundle.putBoolean("isComingFromPurchase", false);
                    loginFragment.setArguments(bundle);
                    // Target request code 222 ties the login dialog back to this fragment; the
                    // same target is set on every login dialog added through a transaction here.
                    loginFragment.setTargetFragment(SettingsFragment.this, 222);
                    fragTransaction.add(loginFragment, "LoginDialog");
                    // commitAllowingStateLoss lets the add go ahead even after the activity state
                    // was saved; in that case the transaction is not restored with the saved
                    // state.
                    fragTransaction.commitAllowingStateLoss();
                }
            });
            String text = prefs.getString("themeSelectedColor", "");
            // With the white theme both choices are set to black text so they show against the
            // light background.
            if (text.equals(AppUtils.THEME_WHITE)) {
                tvYes.setTextColor(getResources().getColor(R.color.black));
                tvNo.setTextColor(getResources().getColor(R.color.black));
            }
            loginRequestDialog.show();
        }

    }

    /**
     * Only the owner, whose user ID equals the owner ID, sees the backup row, the delete-all row
     * and their card. A plan value of 0 then hides the settings, CSV and API entries and the
     * backup card even for the owner, so the second check can undo a show from the first but never
     * the reverse.
     */
    private void updateOwnerVisibility() {
        if (AppConstants.currentUser.getUserID() == AppConstants.currentUser.getOwnerID()) {
            backupView.setVisibility(View.VISIBLE);
            backupLayout.setVisibility(View.VISIBLE);
            removeAllLayout.setVisibility(View.VISIBLE);
            backupDeleteCard.setVisibility(View.VISIBLE);
        } else {
            backupView.setVisibility(View.GONE);
            backupLayout.setVisibility(View.GONE);
            removeAllLayout.setVisibility(View.GONE);
            backupDeleteCard.setVisibility(View.GONE);
        }
        if (AppConstants.currentUser.getOwnerPlan() == 0) {
            settingsCard.setVisibility(View.GONE);
            settingView.setVisibility(View.GONE);
            csvEntryView.setVisibility(View.GONE);
            csvApiView.setVisibility(View.GONE);
            backupDeleteCard.setVisibility(View.GONE);
        }
    }

    /**
     * These static helpers let anonymous listeners and lambdas reach private members through an
     * explicit fragment reference; each returns the field or forwards to the private method
     * unchanged.
     */
    static ImageView getSyncImage(SettingsFragment fragment) {
        return fragment.syncImage;
    }

    static SwitchCompat getSyncSwitch(SettingsFragment fragment) {
        return fragment.syncSwitch;
    }

    static TextView getPercentText(SettingsFragment fragment) {
        return fragment.percentText;
    }

    static void onTemplateResult(SettingsFragment fragment, int requestCode, int resultCode, Intent data) {
        fragment.handleActivityResult(requestCode, resultCode, data);
    }

    static void onClearLocalDataRequested(SettingsFragment fragment, boolean refreshUi) {
        fragment.clearLocalData(refreshUi);
    }

    static void onSyncRequired(SettingsFragment fragment) {
        fragment.loadProductsFromServer();
    }

    static void onSyncSuccess(SettingsFragment fragment) {
        fragment.loadProductList();
    }

    static void finishSyncProgressFor(SettingsFragment fragment, boolean hideAfterCompletion) {
        fragment.finishSyncProgress(hideAfterCompletion);
    }

    static void requestSyncFromDialog(SettingsFragment fragment) {
        fragment.requestSync();
    }

    static void showLoginRequestDialogFor(SettingsFragment fragment, boolean show) {
        fragment.showLoginRequestDialog(show);
    }

    /**
     * Logs the delete event and then asks for confirmation. Yes runs clearLocalData(false), which
     * ends with a success alert; No only reloads company data so the screen matches what is
     * stored.
     */
    private void confirmDeleteLocalData() {
        AppUtils.logEvent(requireContext(), AppConstants2.EventType.getDeleteLocalData());
        appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("DeleteLocalDataMsg", "All data will be immediately deleted from local only and will not delete any data from Cloud. Are you sure you want to delete local data?"), prefs.getString("YesKey", "Yes"), prefs.getString("NoKey", "No"), false, true, "no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                SettingsFragment.onClearLocalDataRequested(SettingsFragment.this, false);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                SettingsFragment.this.refreshCompanyData(SettingsFragment.this.activity);
            }
        }, null, false);
    }

    /**
     * Handles results for several request codes in one method; the checks are separate ifs rather
     * than else-ifs, but each result carries a single code, so only one block runs.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3334 comes back from CategoryActivity; only the top-level category count is
        // refreshed, from categories loaded with "ONLYPARENT" and parent "0".
        if (requestCode == 3334) {
            CategoryLoader categoryLoader = new CategoryLoader();
            ArrayList<ItemParcel> filterCategories_Hash = categoryLoader.loadCategories(requireActivity(), "ONLYPARENT", "0");
            categoryCountText.setText(Integer.toString(filterCategories_Hash.size()));
        }
        // Code 3335 comes back from TemplateActivity with the chosen paper, scaling, alignment,
        // font and colour values; nothing is saved when data is null.
        if (requestCode == 3335 && data != null) {
            String selectedIntent = data.getStringExtra("paperSize");
            String scallingIntent = data.getStringExtra("scallingType");
            String horizontalAlignment = data.getStringExtra("horizontalAlignment");
            String verticalAlignment = data.getStringExtra("verticalAlignment");
            String fullPDF = data.getStringExtra("fullPDFPage");
            String outerBorder = data.getStringExtra("outer_border");
            String fontName = data.getStringExtra("fontName");
            String fontSize = data.getStringExtra("fontSize");
            // These four locals hide the colour fields of the same names, so the description built
            // below uses the values returned by TemplateActivity rather than those loaded from
            // storage.
            String fontColor = data.getStringExtra("fontColor");
            String fillTextColor = data.getStringExtra("fillTextColor");
            String lineColor = data.getStringExtra("lineColor");
            String fillColor = data.getStringExtra("fillColor");
            String templateName = data.getStringExtra("templateName");
            byte[] imageBytes;
            ApiTemplate currentTemplate = (ApiTemplate) data.getSerializableExtra("templateList");

            // A stored custom template string is decoded back to image bytes; without one the
            // image is empty and the name is forced to "DefaultTemplate".
            String customTemplate = prefs.getString("ALL_CUSTOM_TEMPLATE", "");
            if (!customTemplate.equals("")) {
                imageBytes = AppUtils.loadTemplateBytes(requireActivity(), AppUtils.decodeTemplateString(customTemplate));
            } else {
                imageBytes = new byte[0];
                templateName = "DefaultTemplate";
            }
            CompanyDetailLoader companyDetailLoader = new CompanyDetailLoader();
            templateDao = companyDetailLoader;
            // Loads only the current company, using COMPANY_ID_KEY with "1" when it is unset. With
            // no company, or with an empty template JSON, the returned settings are not saved.
            ArrayList<CompanyInfo> companyList = templateDao.loadCompanyDetail(activity, prefs.getString(AppConstants.COMPANY_ID_KEY, "1"), "ONE");
            if (companyList.size() > 0) {
                String medtDetailSetting = companyList.get(0).getTemplateJson();

                if (!medtDetailSetting.equals("")) {
                    try {
                        JSONObject jobj = new JSONObject(medtDetailSetting);

                        jobj.put("Paper_Size", selectedIntent);
                        jobj.put("FullPDFPage", fullPDF);
                        jobj.put("outer_border", outerBorder);
                        jobj.put("Font_Name", fontName);
                        jobj.put("Font_Size", fontSize);
                        // An existing Saclling_Dic is updated in place, so keys other than
                        // Scalling, Horizontal and Vertical survive; without one a new three-key
                        // object is created. Either way the object is put back under the same key.
                        JSONObject saclingDic = new JSONObject();
                        if (jobj.has("Saclling_Dic")) {
                            saclingDic = jobj.getJSONObject("Saclling_Dic");
                            saclingDic.put("Scalling", scallingIntent);
                            saclingDic.put("Horizontal", horizontalAlignment);
                            saclingDic.put("Vertical", verticalAlignment);
                        } else {
                            saclingDic.put("Scalling", scallingIntent);
                            saclingDic.put("Horizontal", horizontalAlignment);
                            saclingDic.put("Vertical", verticalAlignment);
                        }
                        jobj.put("Saclling_Dic", saclingDic);

                        // The name, the settings JSON and the image row are all stored under the
                        // current company key; type "3" identifies the template image row both
                        // here and when restoreCustomTemplate reads it back.
                        DatabaseHelper dbHelper = new DatabaseHelper(activity);
                        dbHelper.open();
                        dbHelper.updateTemplateName(prefs.getString(AppConstants.COMPANY_ID_KEY, "1"), templateName);
                        dbHelper.updateTemplateSettings(prefs.getString(AppConstants.COMPANY_ID_KEY, "1"), jobj.toString());
                        String imagePK = dbHelper.getTemplatePk(prefs.getString(AppConstants.COMPANY_ID_KEY, "1"), "3");
                        // showLogo and templateIndex here are the fields set by
                        // restoreCustomTemplate and the 3336 branch, while the colours and the
                        // paper size are the values just returned.
                        String desc = appUtils.buildTemplateDescription(lineColor, fontColor, fillColor, fillTextColor, selectedIntent, showLogo, this.templateIndex, currentTemplate);
                        // Only a template named "custom", in any case, keeps its image;
                        // "Template2.png" or "DefaultTemplate" stores an empty byte array. A null
                        // name keeps whatever bytes were loaded above.
                        if (templateName != null && !templateName.equalsIgnoreCase("custom")) {

                            imageBytes = new byte[0];
                        }
                        // An existing type-3 row is updated by its key; otherwise a new row is
                        // inserted with a fresh "IMGINFO-" plus random UUID key and the current
                        // user id, "0" when unset.
                        if (!imagePK.equals("")) {
                            dbHelper.updateTemplateImage(imagePK, 1, 1, prefs.getString(AppConstants.COMPANY_ID_KEY, "1"), "", "", "", "", "", "", desc, "3", imageBytes, "", "", false, 0, 0L, 0L);
                        } else {
                            dbHelper.insertTemplateImage("IMGINFO-" + UUID.randomUUID().toString(), 1, 1, prefs.getString(AppConstants.COMPANY_ID_KEY, "1"), "", "", "", "", "", "", desc, "3", imageBytes, prefs.getString("current_user_id", "0"), 0, "", "", false, 0L, 0L);
                        }
                        dbHelper.close();
                        // Restarting the activity makes every screen pick up the new template
                        // settings.
                        AppUtils.restartActivity(activity);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Code 3336 arrives after the storage permission screen returns OK. It restores the stored
        // template into the fields, works out the template index and opens TemplateActivity, whose
        // result comes back as 3335; with no company it offers company setup instead.
        if (requestCode == 3336) {
            CompanyDetailLoader companyDetailLoader = new CompanyDetailLoader();
            templateDao = companyDetailLoader;
            ArrayList<CompanyInfo> companyList = templateDao.loadCompanyDetail(activity, prefs.getString(AppConstants.COMPANY_ID_KEY, "1"), "ONE");
            if (companyList != null && companyList.size() > 0) {
                CompanyInfo companyInfo = companyList.get(0);

                restoreCustomTemplate();

                // Custom names map to index 0 and default or blank names to index 1; the lowercase
                // contains("default") check already covers the two equals checks that follow it.
                if (companyInfo.getTemplateName().toLowerCase().contains("custom") || companyInfo.getTemplateName().contains("Custom")) {
                    templateIndex = 0;
                } else if (companyInfo.getTemplateName().toLowerCase().contains("default") || companyInfo.getTemplateName().toLowerCase().equals("default template") || companyInfo.getTemplateName().toLowerCase().equals("defaulttemplate") || companyInfo.getTemplateName().trim().equals("")) {
                    templateIndex = 1;
                } else {
                    // Any other name is read as a number plus one, so "Template3.png" becomes "3"
                    // and then index 4. A name that is not a number after stripping throws
                    // NumberFormatException, which this method does not catch.
                    templateIndex = Integer.parseInt(companyInfo.getTemplateName().replace("Template", "").replace(".png", "").trim()) + 1;
                }

                Intent intent = new Intent(activity, TemplateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("paperSize", companyInfo.getPaperSize());
                intent.putExtra("fullPDFPage", companyInfo.getFullPdfPage());
                intent.putExtra("outer_border", companyInfo.getOuterBorder());
                intent.putExtra("scallingType", companyInfo.getScallingType());
                intent.putExtra("horizontalAlignment", companyInfo.getHorizontalAlignment());
                intent.putExtra("verticalAlignment", companyInfo.getVerticalAlignment());
                intent.putExtra("fontName", companyInfo.getFontName());
                intent.putExtra("fontSize", companyInfo.getFontSize());
                // The colours come from the fields that restoreCustomTemplate just filled, while
                // paper, font and alignment values come from the company record.
                intent.putExtra("fontColor", fontColor);
                intent.putExtra("companyPk", prefs.getString(AppConstants.COMPANY_ID_KEY, ""));
                intent.putExtra("fillTextColor", fillTextColor);
                intent.putExtra("lineColor", lineColor);
                intent.putExtra("fillColor", fillColor);
                intent.putExtra("uniqueId", "");
                intent.putExtra("templateName", companyInfo.getTemplateName());
                // Margins are the fields, holding either the defaults or values parsed from the
                // stored description.
                intent.putExtra("left", leftMargin);
                intent.putExtra("right", rightMargin);
                intent.putExtra("top", topMargin);
                intent.putExtra("bottom", bottomMargin);
                intent.putExtra("detailSetting", new ArrayList<>());
                intent.putExtra("category", 0);
                intent.putExtra("comingFrom", "company");
                // The callback forwards the result as 3335 whatever its result code, and the 3335
                // branch itself checks only that data is not null.
                activityLauncher.launch(3335, intent, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        SettingsFragment.onTemplateResult(SettingsFragment.this, 3335, resultCode, data);

                    }
                });

            } else {
                // The alert's only button opens CompanyActivity for a new company, with "PK"
                // empty; the 50 ms delay lets the alert close first.
                appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("SetupCompanyKey", "Kindly first setup company info"), prefs.getString("SetupKey", "Setup"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent i = new Intent(getActivity(), CompanyActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("PK", "");
                        i.putExtra("isDetail", false);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                startActivity(i);
                            }
                        }, 50L);
                    }
                }, null, null, false);
            }
        }
        // Code 4001 comes back from the backup list. When the result says it came from sync, the
        // progress UI is told to show and an upload sync starts.
        if (requestCode == 4001 && resultCode == Activity.RESULT_OK && data != null) {
            boolean status = data.getBooleanExtra("isComingFromSync", false);
            if (status) {
                Intent mintent = new Intent("SHOW_PROGRESS");
                mintent.putExtra("syncStatus", true);
                mintent.putExtra("isUpdateSync", false);
                requireActivity().sendBroadcast(mintent);
                AppUtils.startSyncService(activity, "UPLOAD", 101);
            }
        }
    }

    /**
     * Sets up the delete-account entry in the account options dialog. Online, it opens the account
     * deletion web page through ACTION_VIEW; offline, an alert is shown. Any exception, such as
     * having no app able to open the link, is caught and ignored.
     */
    private void setupDeleteAccountOption(View dialogView) {
        TextView deleteAccountOption = (TextView) dialogView.findViewById(R.id.txt_delete_account);
        deleteAccountOption.setText(prefs.getString("DeleteAccountKey", "Delete Account"));

        deleteAccountOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (AppUtils.isNetworkAvailable(context)) {
                        Uri webpage = Uri.parse("https://web.app.example/#/login?delete_account=1");
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(webIntent);
                    } else {
                        appUtils.showAlert(context, prefs.getString("AlertKey", "Alert"), prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, null, null, false);
                    }

                } catch (Exception ex) {
                }
            }
        });

    }

    /**
     * Deletes all local database data, clears the saved POS selection and company name, then
     * updates the category count. With refreshUi true it refreshes and sends the 1001 request,
     * whose reply completes a logout; with false it logs the event and shows a success alert whose
     * OK refreshes the screen.
     */
    private void clearLocalData(boolean refreshUi) {
        DatabaseHelper dbHelper = new DatabaseHelper(activity);
        dbHelper.open();
        dbHelper.deleteAllData(activity);
        dbHelper.close();

        SharedPreferences.Editor preferencesEditor = prefs.edit();
        // This apply saves only the selection list; COMPANY is put afterwards on the same editor
        // and saved by the second apply.
        preferencesEditor.putString("pos_selected_list", new ArrayList<>().toString()).apply();
        preferencesEditor.putString("COMPANY", "");
        AppUtils appUtils = new AppUtils(activity);
        preferencesEditor.apply();
        CategoryLoader categoryLoader = new CategoryLoader();

        ArrayList<ItemParcel> filterCategories_Hash = categoryLoader.loadCategories(requireActivity(), "ONLYPARENT", "0");
        // A count of 0 leaves the label empty and any other count is shown, so 4 parent categories
        // show "4".
        if (!Integer.toString(filterCategories_Hash.size()).equals("0")) {
            categoryCountText.setText(Integer.toString(filterCategories_Hash.size()));
        } else {
            categoryCountText.setText("");
        }
        if (refreshUi) {
            refreshUi();
            requestSync();
        } else {
            AppUtils.logEvent(requireContext(), AppConstants2.EventType.getLocalDataCleared());

            String alertKey = this.prefs.getString("AlertKey", "Alert");
            Objects.requireNonNull(alertKey);
            appUtils.showAlert(this.activity, alertKey, this.prefs.getString("AllLocalDataDeletedMsg", "All local data deleted successfully."), this.prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refreshUi();
                }
            }, null, null, false);
        }
    }

    /**
     * Always resets time-log state through resetTimeLogs. With false it only closes the database.
     * With true it also turns on show_timelog_card, removes company data once per distinct
     * permission company, deletes all time logs, asks the host activity to reload them and
     * refreshes the screen.
     */
    private void setTimeLogEnabled(boolean viewNotStarted) {
        DatabaseHelper2 dbHelper = new DatabaseHelper2(activity);
        dbHelper.open();
        dbHelper.resetTimeLogs(0, 0L, 0L, "", "", "", 3);
        if (!viewNotStarted) {
            dbHelper.close();
        } else {
            prefs.edit().putBoolean("show_timelog_card", true).apply();
            ArrayList<DBPermission> permissions = dbHelper.permissionDao.getPermissions("");
            ArrayList selectedID = new ArrayList<>();
            for (int i = 0; i < permissions.size(); i++) {
                // The list of seen IDs means deleteCompanyData runs once per distinct company ID,
                // so permissions for companies A, A and B give two calls.
                if (!selectedID.contains(permissions.get(i).getCompanyID())) {
                    selectedID.add(permissions.get(i).getCompanyID());
                    dbHelper.deleteCompanyData(context);
                }

            }
            dbHelper.deleteAllTimeLogs(0, 0, 0, "", 0, 0, "", "", "", 3, "", 0, "", 0L);
            // Only MainActivity and TabletActivity have the reload call; any other host skips it.
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).refreshTimeLogs(true);
            } else if (activity instanceof TabletActivity) {
                ((TabletActivity) activity).refreshTimeLogs();
            }
            dbHelper.close();
            refreshUi();
        }
    }

    /**
     * Reads the current company's type-3 template image rows. For a row with more than two image
     * bytes, the encoded image resized with 100 is saved as ALL_CUSTOM_TEMPLATE; every row's
     * description is parsed into the template fields, so with several rows the last one wins.
     * Errors are logged and the database is always closed.
     */
    private void restoreCustomTemplate() {
        String localDesc = "";
        DatabaseHelper dbHelper = new DatabaseHelper(activity);
        try {
            dbHelper.open();
            String imagePK = dbHelper.getTemplatePk(prefs.getString(AppConstants.COMPANY_ID_KEY, "1"), "3");
            if (!imagePK.equals("")) {
                List<TableImageInfo> list = dbHelper.getTemplateImages(imagePK);
                if (!list.isEmpty()) {
                    for (TableImageInfo tableInfo : list) {
                        localDesc = tableInfo.getSignInfo();
                        byte[] customTemplateImage = tableInfo.getImageData();
                        // Rows stored by the 3335 branch for non-custom templates have zero bytes,
                        // so they leave any earlier ALL_CUSTOM_TEMPLATE in place.
                        if (customTemplateImage != null && customTemplateImage.length > 2) {
                            String encoded = AppUtils.encodeImageBytes(customTemplateImage);
                            String resized = AppUtils.resizeEncodedImage(encoded, 100);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("ALL_CUSTOM_TEMPLATE", resized);
                            editor.apply();
                        }
                        parseTemplateSettings(localDesc);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Maps the stored language code to its English name, ignoring case; twelve codes are known,
     * and any other code, or none, gives "English".
     */
    private String getSelectedLanguageName() {
        String selectedLanguage = "English";
        if (prefs.getString("selected_language", "en").equalsIgnoreCase("en")) {
            selectedLanguage = "English";
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("de")) {
            selectedLanguage = "German";
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("fr")) {
            selectedLanguage = "French";
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("es")) {
            selectedLanguage = "Spanish";
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("it")) {
            selectedLanguage = "Italian";
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("nl")) {
            selectedLanguage = "Dutch";
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("ja")) {
            selectedLanguage = "Japanese";
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("km")) {
            selectedLanguage = "Khmer";
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("pt")) {
            selectedLanguage = "Portuguese";
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("sv")) {
            selectedLanguage = "Swedish";
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("hi")) {
            selectedLanguage = "Hindi";
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("gu")) {
            selectedLanguage = "Gujarati";
        }
        return selectedLanguage;
    }

    /**
     * Copies colours, the logo flag and margins from a template description JSON into the fields.
     * For each colour the lower-camel key wins over the capitalised key, which wins over the
     * upper-case key. An absent key leaves its field as it was, and invalid JSON is logged,
     * keeping whatever fields were set before the failure.
     */
    private void parseTemplateSettings(String desc) {
        try {
            JSONObject descJson = new JSONObject(desc);
            if (descJson.has("selectedFontColor")) {
                this.fontColor = descJson.getString("selectedFontColor");
            } else if (descJson.has("SelectedFontColor")) {
                this.fontColor = descJson.getString("SelectedFontColor");
            } else if (descJson.has("FONT_COLOR")) {
                this.fontColor = descJson.getString("FONT_COLOR");
            }
            if (descJson.has("selectedFillTextColor")) {
                this.fillTextColor = descJson.getString("selectedFillTextColor");
            } else if (descJson.has("SelectedFillTextColor")) {
                this.fillTextColor = descJson.getString("SelectedFillTextColor");
            }
            if (descJson.has("selectedFillColor")) {
                this.fillColor = descJson.getString("selectedFillColor");
            } else if (descJson.has("SelectedFillColor")) {
                this.fillColor = descJson.getString("SelectedFillColor");
            } else if (descJson.has("FILL_COLOR")) {
                this.fillColor = descJson.getString("FILL_COLOR");
            }
            if (descJson.has("LOGO")) {
                this.showLogo = descJson.getBoolean("LOGO");
            }
            if (descJson.has("selectedLineColor")) {
                this.lineColor = descJson.getString("selectedLineColor");
            } else if (descJson.has("SelectedLineColor")) {
                this.lineColor = descJson.getString("SelectedLineColor");
            } else if (descJson.has("LINE_COLOR")) {
                this.lineColor = descJson.getString("LINE_COLOR");
            }

            // An empty string leaves the margin unchanged and 0 falls back to the default, so
            // "left": 0 gives 40, while "left": 25 or "25" gives 25, since getInt also parses
            // numeric strings.
            if (descJson.has("left")) {
                if (!descJson.getString("left").equals("")) {
                    this.leftMargin = descJson.getInt("left");
                    if (this.leftMargin == 0) {
                        this.leftMargin = 40;
                    }
                }
            }
            if (descJson.has("right")) {
                if (!descJson.getString("right").equals("")) {
                    this.rightMargin = descJson.getInt("right");
                    if (this.rightMargin == 0) {
                        this.rightMargin = 40;
                    }
                }
            }
            if (descJson.has("top")) {
                if (!descJson.getString("top").equals("")) {
                    this.topMargin = descJson.getInt("top");
                    if (this.topMargin == 0) {
                        this.topMargin = 30;
                    }
                }

            }
            if (descJson.has("bottom")) {
                if (!descJson.getString("bottom").equals("")) {
                    this.bottomMargin = descJson.getInt("bottom");
                    if (this.bottomMargin == 0) {
                        this.bottomMargin = 50;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called through onSyncRequired when the restore flow answers 202; the product list reload
     * starts only after the product sync callback reports back, and its own callback is empty.
     */
    private void loadProductsFromServer() {
        new ProductSyncLoader(activity, false, new ProductSyncLoader.ProductCallback() {
            @Override
            public void onResult() {
                new ProductListLoader(activity, false, new ProductListLoader.ProductListCallback() {
                    @Override
                    public void onProductListLoaded(ArrayList<ArrayList<ProductListModel>> productList) {
                    }
                });
            }
        });
    }

    /**
     * Called through onSyncSuccess when the restore flow answers 200; the empty callback means
     * nothing on this screen changes when the list arrives.
     */
    private void loadProductList() {
        new ProductListLoader(activity, false, new ProductListLoader.ProductListCallback() {
            @Override
            public void onProductListLoaded(ArrayList<ArrayList<ProductListModel>> productList) {
            }
        });
    }

    /**
     * The screen is refreshed even when the backup prompt was not showing, so it always re-reads
     * its state after the dialog closes.
     */
    @Override
    public void onDialogDismissed(DialogInterface dialog) {
        // if the backup prompt is visible dismiss it
        if (backupDialogFragment != null && backupDialogFragment.isAdded()) {
            backupDialogFragment.dismiss();
        }

        // update UI
        refreshUi();
    }

    /**
     * Must run after onCreateView has set rootView and binding, because every lookup below goes
     * through rootView. It reads the preferences, builds the backup prompt, binds all views and
     * listeners, fills texts through refreshTexts, and registers settingsLauncher while the
     * fragment is still being created, as registerForActivityResult requires.
     */
    public void initViews() {
        activity = getActivity();
        context = getActivity();
        prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        // Keeps the soft keyboard hidden while this screen is up; onDestroy puts the window back
        // to adjust-pan.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        apiClient = new ApiRequester(getActivity(), this);

        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(prefs.getString("SettingsKey", "Settings"));

        companyPk = prefs.getString("COMPANY", "");

        fragmentManager = getActivity().getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("message", prefs.getString("BackupCloudSyncMsg", "We recommend to take backup of your current data before turn ON/OFF Cloud Sync."));
        bundle.putString("comingFrom", "");
        backupDialogFragment = new BackupPromptDialog();
        backupDialogFragment.setTargetFragment(this, 201);
        backupDialogFragment.setArguments(bundle);

        appUtils = new AppUtils(getActivity());
        colorAlpha = AppUtils.getThemeAlpha(255);

        // Resets this shared counter each time the screen is built.
        AppConstants.resetCounter = 0;

        csvEntryView = (LinearLayout) rootView.findViewById(R.id.linearCSVReport);
        gartaLinView = rootView.findViewById(R.id.viewGartaLin);
        csvView = rootView.findViewById(R.id.viewCsv);
        appPdfSettingView = rootView.findViewById(R.id.viewAppPdfSetting);
        backupView = rootView.findViewById(R.id.viewBackup);
        pdfSettingsLayout = rootView.findViewById(R.id.relative_pdfsettings);
        changeThemeLayout = rootView.findViewById(R.id.linearChangeTheme);
        tilesLayout = rootView.findViewById(R.id.relative_tiles);
        appSettingsLayout = rootView.findViewById(R.id.linearAppSettings);
        moonAppLayout = rootView.findViewById(R.id.relative_moon_app);
        importCsvLayout = rootView.findViewById(R.id.linearImportCSV);
        exportCsvLayout = rootView.findViewById(R.id.linearExportCSV);
        feedbackLayout = rootView.findViewById(R.id.relative_feedback);
        syncLayout = rootView.findViewById(R.id.relativeSync);
        syncLayoutTT = rootView.findViewById(R.id.relativeSyncTT);
        settingsCard = rootView.findViewById(R.id.cardSettings);

        backupDeleteCard = rootView.findViewById(R.id.cardBackupDelete);
        loginLayout = rootView.findViewById(R.id.relative_login_layout);
        backupLayout = rootView.findViewById(R.id.relative_backup);
        inAppLayout = rootView.findViewById(R.id.relative_inApp);
        languageText = (TextView) rootView.findViewById(R.id.tvAppLanguage);
        removeAllLayout = rootView.findViewById(R.id.relative_remove_all);
        removeAllTTLayout = rootView.findViewById(R.id.relative_remove_all_tt);
        percentText = rootView.findViewById(R.id.tv_percentage);

        removeAllDataText = (TextView) rootView.findViewById(R.id.head_remove_all_data);
        removeAllDataTTText = (TextView) rootView.findViewById(R.id.head_remove_all_data_tt);
        mailServerText = (TextView) rootView.findViewById(R.id.mailserver_textview);
        coinAppHeadText = (TextView) rootView.findViewById(R.id.coinapp_head_textview);
        moonAppsHeadText = (TextView) rootView.findViewById(R.id.head_moonapp_textview);
        syncText = (TextView) rootView.findViewById(R.id.tv_setting_sync);
        mailServerLayout = (LinearLayout) rootView.findViewById(R.id.relative_mail_server);
        defaultMailView = rootView.findViewById(R.id.viewDefaultMail);
        languageLayout = (LinearLayout) rootView.findViewById(R.id.linearAppLanguage);
        appLanguageValueText = (TextView) rootView.findViewById(R.id.tvAppLanguageVal);
        categoryLayout = rootView.findViewById(R.id.relative_category);
        backupHeadText = (TextView) rootView.findViewById(R.id.head_backup_restore);
        themeText = (TextView) rootView.findViewById(R.id.txtChangeTheme);
        changeThemeLayout.setOnClickListener(this);
        tilesText = (TextView) rootView.findViewById(R.id.task_tiles_textview);
        pdfSettingText = (TextView) rootView.findViewById(R.id.pdfsetting_textview);
        appSettingsText = (TextView) rootView.findViewById(R.id.appSettingsTextview);
        companyNameText = (TextView) rootView.findViewById(R.id.tv_company_name);
        importCsvText = (TextView) rootView.findViewById(R.id.tvImportCSV);
        exportCsvText = (TextView) rootView.findViewById(R.id.tvExportCSV);
        categoryCountText = (TextView) rootView.findViewById(R.id.tvValCategory);
        syncLogTitleText = (TextView) rootView.findViewById(R.id.tvSyncLogTitle);
        printerHeaderText = (TextView) rootView.findViewById(R.id.tvPrinterHeader);
        printerLayout = (LinearLayout) rootView.findViewById(R.id.layoutPrinterSettings);

        themeImage = (ImageView) rootView.findViewById(R.id.imgTheme);
        categoryText = (TextView) rootView.findViewById(R.id.tvCategory);
        syncTextTT = (TextView) rootView.findViewById(R.id.tv_setting_syncTT);
        storageSyncText = (TextView) rootView.findViewById(R.id.tv_storage_syncTT);

        emailText = (TextView) rootView.findViewById(R.id.settingEmail);
        loginText = (TextView) rootView.findViewById(R.id.settingLogin);
        moonIdText = (TextView) rootView.findViewById(R.id.settingMoonId);
        emailLayout = (LinearLayout) rootView.findViewById(R.id.emailLayout);
        unverifiedText = (TextView) rootView.findViewById(R.id.tvUnverified);
        moonIdText.setText(prefs.getString("MoonIDKey", "Moon ID") + ":");
        unverifiedText.setText(prefs.getString("UnverifiedTitleKey", "Unverified"));
        emailServerText = (TextView) rootView.findViewById(R.id.val_email_server_textview);
        csvReportText = rootView.findViewById(R.id.tvCsvReport);
        csvReportText.setOnClickListener(this);
        loadingDialog = new ProgressDialog(getActivity());

        themeView = rootView.findViewById(R.id.viewTheme);
        printerView = rootView.findViewById(R.id.viewPrinter);
        pdfSettingView = rootView.findViewById(R.id.viewPDFSetting);
        appSettingView = rootView.findViewById(R.id.viewAppSetting);
        settingView = rootView.findViewById(R.id.viewSetting);
        csvApiView = rootView.findViewById(R.id.viewCsvApi);

        appCard = rootView.findViewById(R.id.cardViewApp);
        syncLogLayout = rootView.findViewById(R.id.llSyncLog);
        // The printer row starts visible and the CSV report row hidden; refreshUi later recomputes
        // the printer row from access rights.
        printerLayout.setVisibility(View.VISIBLE);
        printerView.setVisibility(View.VISIBLE);
        csvEntryView.setVisibility(View.GONE);
        syncSwitch = rootView.findViewById(R.id.switch_setting_sync);
        syncImage = rootView.findViewById(R.id.img_sync_setting);

        // The sync icon is tinted with the theme colour, black for the white theme, and white for
        // the white theme in dark mode so it stays visible; "#007aff" is the fallback when no
        // theme colour is stored.
        String color = prefs.getString("themeSelectedColor", "");
        if (color.equals(AppUtils.THEME_WHITE)) {
            syncImage.setColorFilter(getResources().getColor(R.color.black));
        } else {
            syncImage.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")));
        }
        if (AppUtils.DARK_MODE(getActivity())) {
            if (prefs.getString("themeSelectedColor", "").equals(AppUtils.THEME_WHITE)) {
                syncImage.setColorFilter(getResources().getColor(R.color.white));
            }
        }

        // A non-empty stored email counts as logged in. Without one, the sync switch and spinner
        // are turned off, and a stored user id other than "0" is replaced by the logged-out values
        // with commit, so they are saved before the code continues.
        if (!prefs.getString("current_user_email", "").equals("")) {
            loginText.setVisibility(View.GONE);
            moonIdText.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.VISIBLE);
            if (prefs.getBoolean("email_verified", ApiConstants.DEFAULT_EMAIL_VERIFIED)) {
                unverifiedText.setVisibility(View.GONE);
            } else {
                unverifiedText.setVisibility(View.VISIBLE);
            }
            emailText.setVisibility(View.VISIBLE);
            emailText.setText(prefs.getString("current_user_email", ""));
            isLoggedIn = true;
        } else {
            loginText.setVisibility(View.VISIBLE);
            emailText.setVisibility(View.GONE);
            moonIdText.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            syncSwitch.setChecked(false);
            sendUpdateProgress(View.GONE);
            if (syncImage.getVisibility() == View.VISIBLE) {
                syncImage.clearAnimation();
                syncImage.setVisibility(View.GONE);
            }
            if (percentText.getVisibility() == View.VISIBLE) {
                finishSyncProgress(false);
            }
            if (prefs.contains("current_user_id")) {
                if (!prefs.getString("current_user_id", "0").equals("0")) {
                    SharedPreferences.Editor preferencesEditor = prefs.edit();
                    preferencesEditor.putString("current_user_id", "0");
                    preferencesEditor.putString("current_user_email", "");
                    preferencesEditor.putString("AccessToken", "");
                    preferencesEditor.putInt("isfirst", 0);
                    preferencesEditor.putBoolean("purchase_found", false);
                    preferencesEditor.putBoolean("sync_status", false);
                    preferencesEditor.commit();
                }
            }
            isLoggedIn = false;
            String selectedServerLabel = prefs.getString("DefaultKey", "System Default");
            prefs.edit().putString("email_server", "System Default").commit();
            emailServerText.setText(selectedServerLabel);
            prefs.edit().putString(AppConstants.MAIL_SERVER_KEY, "").commit();
        }
        // Restores the rotating icon when a sync started elsewhere is still running and sync is
        // on; the percent label is set only when it is not already visible.
        if (AppConstants.isSyncing && prefs.getBoolean("sync_status", false)) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_sync);
            syncImage.startAnimation(animation);
            if (percentText.getVisibility() != View.VISIBLE) {
                percentText.setVisibility(View.VISIBLE);
                percentText.setText(AppConstants.syncProgress + "%");
            }
        }
        CategoryLoader categoryLoader = new CategoryLoader();
        ArrayList<ItemParcel> filterCategories_Hash = categoryLoader.loadCategories(requireActivity(), "ONLYPARENT", "0");
        // A count of 0 leaves the label as the layout has it; any other count is shown.
        if (!Integer.toString(filterCategories_Hash.size()).equals("0")) {
            categoryCountText.setText(Integer.toString(filterCategories_Hash.size()));
        }
        pdfSettingsLayout.setOnClickListener(this);
        tilesLayout.setOnClickListener(this);
        appSettingsLayout.setOnClickListener(this);
        moonAppLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        backupLayout.setOnClickListener(this);
        inAppLayout.setOnClickListener(this);
        removeAllLayout.setOnClickListener(this);
        removeAllTTLayout.setOnClickListener(this);
        mailServerLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        importCsvLayout.setOnClickListener(this);
        exportCsvLayout.setOnClickListener(this);
        printerLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);

        syncSwitch.setOnCheckedChangeListener(this);
        syncImage.setOnClickListener(this);
        syncLogLayout.setOnClickListener(this);

        View layView = rootView.findViewById(R.id.toolBarLayout);
        View view = rootView.findViewById(R.id.viewToolBar);
        headerText = (TextView) layView.findViewById(R.id.tvHeader);
        // On a tablet activity in tablet mode, the embedded toolbar is shown with its company
        // selector, search, filter, edit and more-options controls hidden, leaving the title.
        if (getActivity() instanceof TabletActivity) {
            boolean isTablateMode = AppUtils.isTabletMode(requireActivity());
            if (isTablateMode) {
                layView.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                layView.findViewById(R.id.companySelectionLayout).setVisibility(View.GONE);
                ImageView imgFilter = layView.findViewById(R.id.imgFilter);
                imgFilter.setVisibility(View.GONE);
                SearchView imgSearch = (SearchView) layView.findViewById(R.id.imgSearch);
                imgSearch.setVisibility(View.GONE);
                ImageView imgAdd = layView.findViewById(R.id.imgEdit);
                imgAdd.setVisibility(View.GONE);
                layView.findViewById(R.id.imgMoreOptions).setVisibility(View.GONE);
                layView.findViewById(R.id.filterView).setVisibility(View.VISIBLE);
                layView.findViewById(R.id.editView).setVisibility(View.GONE);
                layView.findViewById(R.id.moreOptionView).setVisibility(View.GONE);
                headerText.setText(prefs.getString("SettingsKey", "Settings"));
                String themeColor = prefs.getString("themeSelectedColor", "");
                if (themeColor.equals(AppUtils.THEME_WHITE)) {
                    headerText.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                }
            }
        }
        refreshTexts();
        // When make_app_free is "0" and the second stored flag is true, the purchase row is
        // hidden.
        if (prefs.getString("make_app_free", "1").equals("0") && prefs.getBoolean("is_from_amazon", false)) {
            inAppLayout.setVisibility(View.GONE);
        }

        // RESULT_OK from the plan-purchase screen started through settingsLauncher runs
        // startSyncFlow; other results are ignored.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new androidx.activity.result.ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    startSyncFlow();
                }
            }
        });
    }

    /**
     * Reads the permission rows first to choose a warning: invited companies first, then sync on,
     * then the plain purchase-access message with "%@" replaced by the stored email. Confirming
     * with sync on and no invited companies makes a timestamped backup, turns sync off and clears
     * local data, which itself sends the logout request; every other confirmation sends the logout
     * request directly.
     */
    public void confirmLogout() {
        DatabaseHelper dbHelper = new DatabaseHelper2(activity);
        dbHelper.open();
        ArrayList<DBPermission> permissions = dbHelper.permissionDao.getPermissions("");
        dbHelper.close();
        // Invited companies, synced data and plain accounts each get their own warning
        String message = permissions.size() > 0
                ? prefs.getString("InvitedCompanyLogoutKey", "You'll no longer have access to invited companies after being logged out. Are you sure you want to log out?")
                : prefs.getBoolean("sync_status", false)
                ? prefs.getString("LogoutDeleteDataMsgKey", "If you choose to log out from the app, you can\u2019t access the data. Are you sure you want to log out?")
                : prefs.getString("LogOutAlertMSGKEY", "You will no longer have the access to active purchases of %@").replace("%@", prefs.getString("current_user_email", ""));
        appUtils.showAlert(context, "", message, prefs.getString("LogoutTitleKey", "Log Out"), prefs.getString("CancelKey", "Cancel"), false, true, "no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // This condition repeats the message choice, so the action matches the warning
                // shown: only the synced-data warning leads to the backup and local wipe.
                if (permissions.size() <= 0 && prefs.getBoolean("sync_status", false)) {
                    String backupFolder = prefs.getString("FOLDER_PERMISSION_URI", "");
                    boolean hasFolderPermission;
                    // Without a stored folder URI, the app's own backup path is used with
                    // hasFolderPermission false; a stored URI is passed as the folder with true.
                    if (backupFolder.equals("")) {
                        backupFolder = AppUtils.getBackupFolderPath(activity);
                        hasFolderPermission = false;
                    } else {
                        hasFolderPermission = true;
                    }
                    // The name adds the current date and time in dd-MMM-yyyy_hh-mm-ss form, so
                    // backups taken in different seconds get different names.
                    appUtils.createBackup("Backup_" + AppUtils.formatDate(appUtils.getCurrentDate(), "dd-MMM-yyyy_hh-mm-ss"), backupFolder, "", hasFolderPermission);
                    SettingsFragment.getSyncSwitch(SettingsFragment.this).setChecked(false);
                    sendUpdateProgress(View.GONE);
                    SharedPreferences.Editor preferencesEditor = prefs.edit();
                    preferencesEditor.putBoolean("sync_status", false);
                    preferencesEditor.apply();
                    // Passing true makes clearLocalData refresh the screen and send the 1001
                    // request, which completes the logout.
                    SettingsFragment.onClearLocalDataRequested(SettingsFragment.this, true);
                } else {
                    SettingsFragment.requestSyncFromDialog(SettingsFragment.this);
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }, null, false);
    }

    /**
     * Re-reads everything that can change while the screen is away: user settings, texts, company
     * selection, sync and login state, the plan label, the theme swatch, the company name and each
     * row's visibility. It also registers syncReceiver each time it runs.
     */
    public void refreshUi() {
        AppUtils.refreshUserSettings(activity);

        refreshTexts();
        refreshCompanyData(activity);
        // Setting the switch from code here is not taken as a user action, because
        // onCheckedChanged ignores changes made while the button is not pressed.
        syncSwitch.setChecked(prefs.getBoolean("sync_status", false));
        if (prefs.getBoolean("sync_status", false)) {
            syncImage.setVisibility(View.VISIBLE);
            storageSyncText.setText(prefs.getString("MoonSyncTitleKey", "Moon Sync"));
        } else {
            syncImage.setVisibility(View.GONE);
            storageSyncText.setText(prefs.getString("localStorageKey", "Local"));
        }
        if (!prefs.getString("current_user_email", "").equals("")) {
            loginText.setVisibility(View.GONE);
            moonIdText.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.VISIBLE);
            if (prefs.getBoolean("email_verified", ApiConstants.DEFAULT_EMAIL_VERIFIED)) {
                unverifiedText.setVisibility(View.GONE);
            } else {
                unverifiedText.setVisibility(View.VISIBLE);
            }
            emailText.setVisibility(View.VISIBLE);
            emailText.setText(prefs.getString("current_user_email", ""));
            isLoggedIn = true;
        } else {
            loginText.setVisibility(View.VISIBLE);
            emailText.setVisibility(View.GONE);
            moonIdText.setVisibility(View.GONE);
            emailLayout.setVisibility(View.GONE);
            syncSwitch.setChecked(false);

            sendUpdateProgress(View.GONE);

            if (syncImage.getVisibility() == View.VISIBLE) {
                syncImage.clearAnimation();
                syncImage.setVisibility(View.GONE);
            }

            if (percentText.getVisibility() == View.VISIBLE) {
                finishSyncProgress(false);
            }

            // Unlike initViews, this branch writes the logged-out values every time without
            // checking the stored user id first, and it saves them with apply instead of commit.
            SharedPreferences.Editor preferencesEditor = prefs.edit();
            preferencesEditor.putString("current_user_id", "0");
            preferencesEditor.putString("current_user_email", "");
            preferencesEditor.putString("AccessToken", "");
            preferencesEditor.putInt("isfirst", 0);
            preferencesEditor.putBoolean("purchase_found", false);
            preferencesEditor.putBoolean("sync_status", false);
            preferencesEditor.apply();
            isLoggedIn = false;
            String selectedServerLabel = prefs.getString("DefaultKey", "System Default");
            prefs.edit().putString("email_server", "System Default").apply();
            emailServerText.setText(selectedServerLabel);
            prefs.edit().putString(AppConstants.MAIL_SERVER_KEY, "").apply();
        }
        // While sync is on the switch is disabled, so taps on it can only turn sync on; sync is
        // turned off by the other paths in this class.
        syncSwitch.setEnabled(!prefs.getBoolean("sync_status", false));
        coinAppHeadText.setText(prefs.getString("MyPlanKey", "My Plan"));
        // A stored plan title is shown as it is; otherwise the promotion text for the selected
        // language replaces every digit in the trial label.
        if (!prefs.getString("plan_title", "").equalsIgnoreCase("")) {
            String planTitle = prefs.getString("plan_title", "");
            binding.tvPlanStatus.setText(planTitle);
        } else {
            // the promo text is stored as JSON keyed by language code
            String promo = prefs.getString("PromotionalText", "{\"en\": \"Start your 7 days free trial\",\"fr\": \"Commencez votre essai gratuit 7 jours\",\"de\": \"Starten Sie Ihre 7 Tage kostenlose Testversion\", \"it\": \"Inizia la tua prova gratuita di 7 giorni\",\"es\": \"Comience su prueba gratuita de 7 d\u00edas\"}");
            String lang = prefs.getString("selected_language", "en");
            try {
                JSONObject jsonPromo = new JSONObject(promo);
                // An unknown language key or invalid JSON keeps the whole stored string as the
                // promotion text.
                promo = jsonPromo.getString(lang);
            } catch (Exception ignored) {
            }

            promo = AppUtils.getLocalizedNumber(promo);
            // Each digit is replaced separately, so "Try for 7 Days Free" becomes "Try for " plus
            // the promotion text plus " Days Free", and a two-digit number would insert the text
            // twice.
            binding.tvPlanStatus.setText(prefs.getString("Try&DaysFreeKey", "Try for 7 Days Free").replaceAll("[0-9]", promo));
        }

        // The receiver is registered with the activity on every refresh, including each onResume,
        // and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("REFRESH_DATA");

        if (getActivity() != null) {
            // From API 33 (TIRAMISU) a runtime receiver must declare whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps REFRESH_DATA limited to broadcasts from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getActivity().registerReceiver(syncReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(syncReceiver, intentFilter);
            }
        }
        // Stops force-dark from recolouring the theme swatch, so it shows the stored theme colour.
        if (Build.VERSION.SDK_INT >= 29) {
            themeImage.setForceDarkAllowed(false);
        }
        String themeColor = prefs.getString("themeSelectedColor", "#007aff");
        Objects.requireNonNull(themeColor);
        // The white theme uses a dedicated drawable for light or dark mode; any other colour
        // recolours the existing background, which the cast takes to be a GradientDrawable
        // supplied by the layout.
        if (themeColor.equalsIgnoreCase("#ffffff")) {
            if (AppUtils.DARK_MODE(getActivity())) {
                themeImage.setBackground(ContextCompat.getDrawable(context, R.drawable.dark_theme_color_bg));
            } else {
                themeImage.setBackground(ContextCompat.getDrawable(context, R.drawable.white_theme_color_bg));
            }
        } else {
            GradientDrawable myGrad = (GradientDrawable) themeImage.getBackground();
            myGrad.setColor(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")));
            themeImage.setBackground(myGrad);
        }
        if (companyNameText != null) {
            if (!prefs.getString("COMPANY", "").equals("")) {
                companyNameText.setVisibility(View.VISIBLE);
                companyNameText.setText(prefs.getString("COMPANY", ""));
            } else {
                companyNameText.setVisibility(View.GONE);
            }
        }
        // The access-rights checks run in a fixed order and each sets visibility both ways, so for
        // a view that several checks share, the last one decides: csvView follows the export right
        // because that check runs after the import one.
        if (AppConstants.currentUser.getTitles() == ActivityConstants.ACCESS_RIGHTS.getNoAccess()) {
            gartaLinView.setVisibility(View.GONE);
            tilesLayout.setVisibility(View.GONE);
        } else {
            gartaLinView.setVisibility(View.VISIBLE);
            tilesLayout.setVisibility(View.VISIBLE);
        }

        if (AppConstants.currentUser.getImports() == ActivityConstants.ACCESS_RIGHTS.getFullAccess()) {
            importCsvLayout.setVisibility(View.GONE);
            csvView.setVisibility(View.GONE);
        } else {
            importCsvLayout.setVisibility(View.VISIBLE);
            csvView.setVisibility(View.VISIBLE);
        }

        if (AppConstants.currentUser.getExports() == ActivityConstants.ACCESS_RIGHTS.getFullAccess()) {
            exportCsvLayout.setVisibility(View.GONE);
            csvView.setVisibility(View.GONE);
        } else {
            exportCsvLayout.setVisibility(View.VISIBLE);
            csvView.setVisibility(View.VISIBLE);
        }

        // With company access, the printer, app settings and PDF rows are hidden; the
        // settings-right check further down sets most of these again.
        if (AppConstants.currentUser.getCompany() == ActivityConstants.ACCESS_RIGHTS.getCompanyAccess()) {
            printerLayout.setVisibility(View.GONE);
            printerView.setVisibility(View.GONE);
            appSettingsLayout.setVisibility(View.GONE);
            pdfSettingView.setVisibility(View.GONE);
            pdfSettingsLayout.setVisibility(View.GONE);
            appPdfSettingView.setVisibility(View.GONE);
        } else {
            printerLayout.setVisibility(View.VISIBLE);
            printerView.setVisibility(View.VISIBLE);
            appSettingsLayout.setVisibility(View.VISIBLE);
            pdfSettingsLayout.setVisibility(View.VISIBLE);
            appPdfSettingView.setVisibility(View.VISIBLE);
        }

        // Owner and plan rules apply after the access-rights checks and can hide the backup and
        // CSV entries again.
        updateOwnerVisibility();

        // Rows are then tuned per app package: the first package hides the theme and app settings
        // rows, the second hides the category, titles, PDF and printer rows and the usual sync row
        // in favour of its own storage and delete rows, and any other package shows the theme and
        // app rows.
        if (activity.getPackageName().equals("com.evdedor.posandroid")) {
            changeThemeLayout.setVisibility(View.GONE);
            themeView.setVisibility(View.GONE);
            moonAppLayout.setVisibility(View.VISIBLE);
            appCard.setVisibility(View.VISIBLE);
            appSettingView.setVisibility(View.GONE);
            appSettingsLayout.setVisibility(View.GONE);
            if (syncLogFlag % 2 != 0) {
                syncLogLayout.setVisibility(View.VISIBLE);
                syncLogTitleText.setText(prefs.getString("SyncLogTitleKey", "Sync Log"));
            }
        } else if (activity.getPackageName().equals("com.evdedor.timetracker")) {
            categoryLayout.setVisibility(View.GONE);
            appSettingsLayout.setVisibility(View.GONE);
            appSettingView.setVisibility(View.GONE);
            pdfSettingsLayout.setVisibility(View.GONE);
            pdfSettingView.setVisibility(View.GONE);
            tilesLayout.setVisibility(View.GONE);
            appPdfSettingView.setVisibility(View.GONE);
            gartaLinView.setVisibility(View.GONE);
            printerLayout.setVisibility(View.GONE);
            printerView.setVisibility(View.GONE);
            removeAllTTLayout.setVisibility(View.VISIBLE);
            csvApiView.setVisibility(View.GONE);
            backupDeleteCard.setVisibility(View.GONE);
            syncLayout.setVisibility(View.GONE);
            syncLayoutTT.setVisibility(View.VISIBLE);
        } else {
            changeThemeLayout.setVisibility(View.VISIBLE);
            themeView.setVisibility(View.VISIBLE);
            moonAppLayout.setVisibility(View.VISIBLE);
            appCard.setVisibility(View.VISIBLE);
            if (AppConstants.currentUser.getCompany() != ActivityConstants.ACCESS_RIGHTS.getCompanyAccess()) {
                appSettingView.setVisibility(View.VISIBLE);
                appSettingsLayout.setVisibility(View.VISIBLE);
            }
            if (syncLogFlag % 2 != 0) {
                syncLogLayout.setVisibility(View.VISIBLE);
                syncLogTitleText.setText(prefs.getString("SyncLogTitleKey", "Sync Log"));
            }
        }

        // This check runs last, so it decides the app settings, PDF and printer rows for every
        // package; under the second package, for example, pdfSettingsLayout is hidden above but
        // shown again here unless the settings right is no access.
        if (AppConstants.currentUser.getSettings() == ActivityConstants.ACCESS_RIGHTS.getNoAccess()) {
            appSettingView.setVisibility(View.GONE);
            appSettingsLayout.setVisibility(View.GONE);
            pdfSettingView.setVisibility(View.GONE);
            pdfSettingsLayout.setVisibility(View.GONE);
            printerView.setVisibility(View.GONE);
            printerLayout.setVisibility(View.GONE);
        } else {
            appSettingView.setVisibility(View.VISIBLE);
            appSettingsLayout.setVisibility(View.VISIBLE);
            pdfSettingView.setVisibility(View.VISIBLE);
            pdfSettingsLayout.setVisibility(View.VISIBLE);
            printerView.setVisibility(View.VISIBLE);
            printerLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Key 1001 is the logout request: any JSON reply with a "status" key, whatever its value,
     * resets the UI and the stored session. Key 1003 is the sync-status request: status 200 starts
     * a download sync, and 202 shows the server message and then logs out. Empty replies are
     * ignored, and so are parse errors for 1001.
     */
    @Override
    public void onResponse(String response, int requestKey) {
        if (requestKey == 1001) {
            if (response.length() > 0) {
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.has("status")) {
                        loginText.setVisibility(View.VISIBLE);
                        emailText.setVisibility(View.GONE);
                        moonIdText.setVisibility(View.GONE);
                        emailLayout.setVisibility(View.GONE);

                        // For login type "3", both Firebase and the Facebook login SDK are signed
                        // out; other types get only the Firebase sign-out further down, outside
                        // the second package.
                        if (AppConstants.loginType.equalsIgnoreCase("3")) {
                            FirebaseAuth.getInstance().signOut();
                            LoginManager.getInstance().logOut();
                        }

                        syncSwitch.setChecked(false);
                        sendUpdateProgress(View.GONE);
                        if (syncImage.getVisibility() == View.VISIBLE) {
                            syncImage.clearAnimation();
                            syncImage.setVisibility(View.GONE);
                            updateOwnerVisibility();
                        }

                        if (percentText.getVisibility() == View.VISIBLE) {
                            finishSyncProgress(true);
                        }

                        // Stored session values are cleared only when a real user id is stored;
                        // besides the login fields, they mark the email as verified, reset
                        // last_sync_date to its fixed earliest value and set HasSubscription to
                        // "0".
                        if (prefs.contains("current_user_id")) {
                            if (!prefs.getString("current_user_id", "0").equals("0")) {
                                SharedPreferences.Editor preferencesEditor = prefs.edit();
                                preferencesEditor.putString("current_user_id", "0");
                                preferencesEditor.putString("current_user_email", "");
                                preferencesEditor.putString("getFromEmail", "");
                                preferencesEditor.putString("AccessToken", "");
                                preferencesEditor.putInt("isfirst", 0);
                                preferencesEditor.putBoolean("purchase_found", false);
                                preferencesEditor.putBoolean("sync_status", false);
                                preferencesEditor.putBoolean("email_verified", true);
                                preferencesEditor.putString("last_sync_date", "1970-01-01 04:30:00");
                                preferencesEditor.putString("HasSubscription", "0").apply();
                                preferencesEditor.apply();
                            }
                        }

                        if (activity.getPackageName().equalsIgnoreCase("com.evdedor.timetracker")) {
                            storageSyncText.setText(prefs.getString("localStorageKey", "Local"));
                        }


                        if (activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
                            AppConstants.posSelectedList.clear();
                        }

                        // Passing true wipes time-log and per-company data and reloads the host's
                        // time logs before the session is cleared.
                        setTimeLogEnabled(true);

                        if (!activity.getPackageName().equalsIgnoreCase("com.evdedor.timetracker")) {
                            FirebaseAuth auth = FirebaseAuth.getInstance();
                            auth.signOut();
                        }

                        AppUtils.clearSession();

                        // The logout JSON is captured in the lambda, so handleLogoutResponse can
                        // show its "msg" once the restore flow reports back.
                        new PurchaseRestoreFlow(activity, "", "", "", "true", true, (requestCodes, status, message) -> handleLogoutResponse(obj, requestCodes, status, message));
                    }
                } catch (Exception ignored) {
                }
            }
        } else if (requestKey == 1003) {
            if (response.length() > 0) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.has("status")) {
                        int status = responseJson.getInt("status");
                        // Status 200 refreshes the company list, then turns sync on, resets
                        // last_sync_date to its earliest value, tells the host to show progress
                        // and starts a download sync.
                        if (status == 200) {
                            new CompanyListLoader(activity, false, new CompanyListLoader.SyncDownloadListener() {
                                @Override
                                public void onSyncComplete(int responseCode, String message) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    SharedPreferences.Editor e = prefs.edit();
                                    e.putBoolean("sync_status", true);
                                    e.putString("last_sync_date", "1970-01-01 04:30:00");
                                    e.apply();
                                    AppUtils.markSyncStarted(activity);
                                    AppConstants.syncState = "1";
                                    Intent progIntent = new Intent("SHOW_PROGRESS");
                                    progIntent.putExtra("syncStatus", true);
                                    activity.sendBroadcast(progIntent);
                                    AppUtils.startSyncService(activity, "DOWNLOAD", 101);
                                    new ProductListLoader(activity, false, new ProductListLoader.ProductListCallback() {
                                        @Override
                                        public void onProductListLoaded(ArrayList<ArrayList<ProductListModel>> productList) {
                                        }
                                    });
                                }
                            });
                        } else if (status == 202) {
                            // Status 202 shows the server's msg; OK then sends the 1001 logout
                            // request with the logout parameters from AppUtils.
                            appUtils.showAlert(context, prefs.getString("AlertKey", "Alert"), responseJson.getString("msg"), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    apiClient.request(AppUtils.buildLogoutParams(), 1001, ApiConstants.REQUEST_SYNC_URL, true, "POST");

                                }
                            }, null, null, false);
                        }
                    }
                } catch (Exception ex) {
                    // A failed parse stops the spinner, re-applies the owner rules and hides the
                    // percent label at once.
                    ex.printStackTrace();
                    if (syncImage.getVisibility() == View.VISIBLE) {
                        syncImage.clearAnimation();
                        syncImage.setVisibility(View.GONE);
                        updateOwnerVisibility();
                    }
                    if (percentText.getVisibility() == View.VISIBLE) {
                        finishSyncProgress(false);
                    }
                }
            }
        }
    }

    /**
     * Sets every label from its localized preference with an English fallback and recomputes the
     * mail-server label. When nobody is logged in, the mail server is first forced back to "System
     * Default" with commit, so the check below reads the reset value.
     */
    public void refreshTexts() {
        actionBar.setTitle(prefs.getString("SettingsKey", "Settings"));
        moonIdText.setText(prefs.getString("MoonIDKey", "Moon ID"));
        printerHeaderText.setText(prefs.getString("PrinterTitleKey", "Printer"));
        backupHeadText.setText(prefs.getString("BackupKey", "Backup & Restore"));
        tilesText.setText(prefs.getString("GartaLinKey", "Edit Titles"));
        pdfSettingText.setText(prefs.getString("PDFSettingsKey", "PDF & Print Settings"));
        removeAllDataText.setText(prefs.getString("DeleteAllDataKey", "Delete All Data"));
        removeAllDataTTText.setText(prefs.getString("DeleteAllDataKey", "Delete All Data"));

        defaultMailLabel = prefs.getString("DefaultKey", "System Default");
        unverifiedText.setText(prefs.getString("UnverifiedTitleKey", "Unverified"));
        appSettingsText.setText(prefs.getString("AppSettingKey", "App Settings"));
        importCsvText.setText(prefs.getString("ImportCSVdata", "Import CSV Data"));
        exportCsvText.setText(prefs.getString("ExportCSVdata", "Export CSV Data"));
        categoryText.setText(prefs.getString("CategoriesKey", "Categories"));
        syncTextTT.setText(prefs.getString("StorageKey", "Storage"));

        if (prefs.getString("current_user_email", "").equals("")) {
            String selectedServerLabel = prefs.getString("DefaultKey", "System Default");
            prefs.edit().putString("email_server", "System Default").commit();
            emailServerText.setText(selectedServerLabel);
            prefs.edit().putString(AppConstants.MAIL_SERVER_KEY, "").commit();
        }
        // The field holds the localized name of the chosen server: any stored value other than
        // "System Default" is shown as the second server's name.
        if (prefs.getString("email_server", "System Default").equalsIgnoreCase("System Default")) {
            selectedServerLabel = prefs.getString("DefaultKey", "System Default");
        } else {
            selectedServerLabel = prefs.getString("MoonServerKey", "Moon Mail Server");
        }
        emailServerText.setText(selectedServerLabel);
        loginText.setText(prefs.getString("LoginButtonKey", "Login"));

        mailServerText.setText(prefs.getString("DefaultMailKey", "Default Mail"));
        moonAppsHeadText.setText(prefs.getString("MoonAppsTitleKey", "Moon Apps"));
        syncText.setText(prefs.getString("MoonSyncKey", "MoonSync"));
        languageText.setText(prefs.getString("AppLanguageKey", "Language"));
        coinAppHeadText.setText(prefs.getString("MyPlanKey", "My Plan"));
        if (!prefs.getString("plan_title", "").equalsIgnoreCase("")) {
            String planTitle = prefs.getString("plan_title", "");
            binding.tvPlanStatus.setText(planTitle);
        } else {
            // the promo text is stored as JSON keyed by language code
            String promo = prefs.getString("PromotionalText", "{\"en\": \"Start your 7 days free trial\",\"fr\": \"Commencez votre essai gratuit 7 jours\",\"de\": \"Starten Sie Ihre 7 Tage kostenlose Testversion\", \"it\": \"Inizia la tua prova gratuita di 7 giorni\",\"es\": \"Comience su prueba gratuita de 7 d\u00edas\"}");
            String lang = prefs.getString("selected_language", "en");
            try {
                JSONObject jsonPromo = new JSONObject(promo);
                promo = jsonPromo.getString(lang);
            } catch (Exception ignored) {
            }
            promo = AppUtils.getLocalizedNumber(promo);
            binding.tvPlanStatus.setText(prefs.getString("Try&DaysFreeKey", "Try for 7 Days Free").replaceAll("[0-9]", promo));
        }

        themeText.setText(prefs.getString("ChangeColorKey", "Change Theme"));

        headerText.setText(prefs.getString("SettingsKey", "Settings"));

        // Copies two localized dashboard titles into their own keys for other screens; each put is
        // followed by its own apply.
        SharedPreferences.Editor e = prefs.edit();
        e.putString("dash_custvendor", prefs.getString("TopCustomer", "Top Customers"));
        e.apply();
        e.putString("dash_prodtask", prefs.getString("TopProductTitleKey", "Top Products"));
        e.apply();

        // Derived from selected_language on every refresh, so a language change shows here at the
        // next refresh.
        appLanguageValueText.setText(getSelectedLanguageName());


    }

    /**
     * Broadcasts UPDATE_PROGRESS with the given visibility and sets AppConstants.isSyncing to
     * whether that value is VISIBLE. SHOW_PROGRESS is sent, with syncStatus false, only for values
     * other than VISIBLE; for VISIBLE that intent is built but not sent. Nothing is sent when the
     * fragment has no activity.
     */
    public void sendUpdateProgress(int updateProgressInt) {
        Intent updateIntent = new Intent("UPDATE_PROGRESS");
        updateIntent.putExtra("updateProgress", updateProgressInt);

        if (getActivity() != null) {
            getActivity().sendBroadcast(updateIntent);

            Intent progIntent = new Intent("SHOW_PROGRESS");
            if (updateProgressInt == View.VISIBLE) {
                AppConstants.isSyncing = true;
                progIntent.putExtra("syncStatus", true);
            } else {
                AppConstants.isSyncing = false;
                progIntent.putExtra("syncStatus", false);
                getActivity().sendBroadcast(progIntent);
            }
        }
    }

    /**
     * Dismisses the login dialog only while it is added and the activity is not destroyed, then
     * refreshes so a login made in the dialog shows at once.
     */
    @Override
    public void onDialogClose(DialogInterface dialog) {
        if (loginFragment != null && loginFragment.isAdded() && !activity.isDestroyed()) {
            loginFragment.dismiss();
        }
        refreshUi();
    }

    /**
     * The isLogin flag is not read; every close refreshes the screen.
     */
    @Override
    public void onSyncDialogClosed(boolean isLogin) {
        refreshUi();
    }

    /**
     * OK opens a new LoginDialogFragment tagged "LoginDialog" with no arguments and no target
     * fragment, unlike the other login paths in this class.
     */
    public void showLoginRequiredForPurchase(final Context context) {
        appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("LoginrequeirMsgKey", "Login is required for this operation"), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                LoginDialogFragment loginDialogFragment = new LoginDialogFragment();
                if (!loginDialogFragment.isAdded()) {
                    loginDialogFragment.show(fragmentManager, "LoginDialog");
                }
            }
        }, null, null, false);
    }

    /**
     * Reuses loginFragment when it exists; only when it is null does it check for an added
     * "LoginDialog" and create a new fragment. Showing is skipped while the kept fragment is
     * already added.
     */
    public void showLoginRequiredForSync(final Context context) {
        appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("LoginrequeirMsgKey", "Login is required for this operation"), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loginRequested = true;
                dialog.cancel();
                if (loginFragment == null) {
                    if (fragmentManager.findFragmentByTag("LoginDialog") != null) {
                        if (((Fragment) fragmentManager.findFragmentByTag("LoginDialog")).isAdded()) {
                            return;
                        }
                    }
                    loginFragment = new LoginDialogFragment();
                }
                if (loginFragment != null && !loginFragment.isAdded()) {
                    loginFragment.show(fragmentManager, "LoginDialog");
                }
            }
        }, null, null, false);
    }

    /**
     * Preselects the stored language by its index in the eleven-item list below, so "de" gives 1
     * and "gu" gives 10; a code with no entry, such as "km", leaves 0. LanguageChangeListener
     * receives the same array, so the index order must match that list.
     */
    void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int checkedItem = 0;

        if (prefs.getString("selected_language", "en").equalsIgnoreCase("en")) {
            checkedItem = 0;
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("de")) {
            checkedItem = 1;
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("fr")) {
            checkedItem = 2;
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("es")) {
            checkedItem = 3;
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("it")) {
            checkedItem = 4;
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("nl")) {
            checkedItem = 5;
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("ja")) {
            checkedItem = 6;
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("pt")) {
            checkedItem = 7;
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("sv")) {
            checkedItem = 8;
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("hi")) {
            checkedItem = 9;
        } else if (prefs.getString("selected_language", "en").equalsIgnoreCase("gu")) {
            checkedItem = 10;
        }
        CharSequence[] data = {"English", "German", "French", "Spanish", "Italian", "Dutch", "Japanese", "Portuguese", "Swedish", "Hindi", "Gujarati"};
        builder.setTitle(prefs.getString("AppLanguageKey", "Language"));
        builder.setSingleChoiceItems(data, checkedItem, new LanguageChangeListener(this, data));
        builder.create();
        builder.show();
    }

    /**
     * Returns at once when isNeedSearch is false. Otherwise it reuses the custom sync dialog
     * layout: the upload button becomes the cloud-data choice and the download button the
     * device-data choice, with the explanation in the large title.
     */
    public void showRemoveAllDialog(Context context, boolean isNeedSearch) {
        if (!isNeedSearch)
            return;

        syncDialog = new Dialog(context);
        syncDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        syncDialog.setContentView(R.layout.custom_sync_dialog);
        syncDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        syncDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        syncDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // The animation style set just above is overwritten with 0, so this dialog opens without
        // it.
        syncDialog.getWindow().getAttributes().windowAnimations = 0;
        Button syncDialogUploadBtn = (Button) syncDialog.findViewById(R.id.sync_dialog_upload);
        Button syncDialogDownloadBtn = (Button) syncDialog.findViewById(R.id.sync_dialog_download);
        Button syncDialogCancelBtn = (Button) syncDialog.findViewById(R.id.sync_dialog_cancel);
        TextView syncDateText = (TextView) syncDialog.findViewById(R.id.sync_dialog_last_sync_date);
        TextView syncDateTimeText = (TextView) syncDialog.findViewById(R.id.sync_dialog_last_sync_date_time);

        final TextView bigTitle = (TextView) syncDialog.findViewById(R.id.sync_dilaog_big_text);
        syncDateTimeText.setVisibility(View.GONE);

        bigTitle.setText(prefs.getString("AllDataDeletedAlertMsg", "\"Delete Current Device Data\": All data will be immediately deleted from local device data only and will not delete any data from Cloud.\n\n\"Delete Cloud Data\": All data will be immediately deleted from Cloud and all of your devices."));

        syncDateText.setText(prefs.getString("DeleteAllDataKey", "Delete All Data"));
        syncDialogUploadBtn.setText(prefs.getString("DeleteiCloudDataKey", "Delete Cloud Data"));
        syncDialogDownloadBtn.setText(prefs.getString("ClearCasheKey", "Delete Current Device Data"));
        syncDialogCancelBtn.setText(prefs.getString("CancelKey", "Cancel"));

        String color = prefs.getString("themeSelectedColor", "");
        if (color.equals(AppUtils.THEME_WHITE)) {
            syncDialogUploadBtn.setTextColor(getResources().getColor(R.color.black));
            syncDialogDownloadBtn.setTextColor(getResources().getColor(R.color.black));
            syncDialogCancelBtn.setTextColor(getResources().getColor(R.color.black));
        }

        syncDateText.setTextSize(22);
        syncDialogUploadBtn.setTextSize(18);
        syncDialogDownloadBtn.setTextSize(18);
        syncDialogCancelBtn.setTextSize(18);

        syncDialogUploadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                syncDialog.cancel();

                // Only a logged-in user with a network connection gets this action: local data is
                // deleted, company data reloaded and the 1003 sync-status request sent, whose 200
                // reply starts a download sync. Without a stored user id the tap just closes the
                // dialog.
                if (prefs.contains("current_user_id")) {
                    if (!prefs.getString("current_user_id", "0").equals("0")) {
                        if (AppUtils.isNetworkAvailable(context)) {
                            DatabaseHelper db = new DatabaseHelper(context);
                            db.open();
                            db.deleteAllData(context);
                            db.close();
                            refreshCompanyData(activity);
                            requestSyncStatus(prefs.getString("current_user_id", "0"));
                        } else {
                            appUtils.showAlert(context, prefs.getString("AlertKey", "Alert"), prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                }
                            }, null, null, false);
                        }
                    }
                }
            }
        });

        syncDialogDownloadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                syncDialog.cancel();

                // Local data is deleted before the network check, so it is gone even offline;
                // online, the company list is refreshed, last_sync_date reset to its earliest
                // value and a download sync started.
                DatabaseHelper db = new DatabaseHelper(context);
                db.open();
                db.deleteAllData(context);
                db.close();
                if (AppUtils.isNetworkAvailable(context)) {
                    new CompanyListLoader(activity, false, new CompanyListLoader.SyncDownloadListener() {
                        @Override
                        public void onSyncComplete(int responseCode, String message) {
                            SharedPreferences.Editor preferencesEditor = prefs.edit();
                            preferencesEditor.putString("last_sync_date", "1970-01-01 04:30:00");
                            AppUtils appUtils = new AppUtils(activity);

                            preferencesEditor.apply();
                            AppConstants.syncState = "1";
                            AppUtils.startSyncService(context, "DOWNLOAD", 101);
                        }
                    });
                } else {
                    appUtils.showAlert(context, prefs.getString("AlertKey", "Alert"), prefs.getString("CloudNotAvialableKey", "Internet connection is not available or unable to connect to iCloud."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    }, null, null, false);
                }
            }
        });
        syncDialogCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                syncDialog.cancel();
            }
        });
        syncDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Handles results delivered to the fragment's own result callback: 1337 from the theme picker,
     * 3333 from a login-related screen, and 223, which opens company setup for result 567; code 1
     * only logs the extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                android.util.Log.e("RESULT IN APP", "onActivityResult responseCode" + data.getExtras().toString());
            }
        }
        if (requestCode == 1337) {
            // data is read without a null check, so this branch depends on the theme picker always
            // returning an intent.
            int i = data.getIntExtra("position", 0);
            String color = data.getStringExtra("colorString");
            boolean isSystemDefault = data.getBooleanExtra("isSystemDefault", false);
            AppConstants.isThemeChanged = false;
            SharedPreferences.Editor preferencesEditor = prefs.edit();
            // From Android 10 (Q) the night mode is set from DARK_MODE after the theme is saved;
            // commit stores the new values before the restart below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                preferencesEditor.putInt("themeColor", i);
                preferencesEditor.putString("themeSelectedColor", color);
                preferencesEditor.putBoolean("systemDefaultSelected", isSystemDefault);
                Log.e("ThemeChanges", "Setting=If=BeforeApply=" + isSystemDefault + "==" + prefs.getBoolean("systemDefaultSelected", false));
                preferencesEditor.commit();
                Log.e("ThemeChanges", "Setting=If===AfterApply==" + isSystemDefault + "==" + prefs.getBoolean("systemDefaultSelected", false));

                if (AppUtils.DARK_MODE(activity)) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            } else {
                preferencesEditor.putBoolean("systemDefaultSelected", isSystemDefault);

                Log.e("ThemeChanges", "Setting=Else=" + isSystemDefault);
                preferencesEditor.putInt("themeColor", i);
                preferencesEditor.putString("themeSelectedColor", color);
                preferencesEditor.commit();
            }
            // After 500 ms the app restarts into MainActivity when that is the host and into
            // TabletActivity otherwise, and finishAffinity closes the current stack so the new
            // theme applies to every screen.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent i = new Intent();
                    if (activity == null) {
                        i = new Intent(activity, TabletActivity.class);
                    } else if (activity instanceof MainActivity) {
                        i = new Intent(activity, MainActivity.class);
                    } else {
                        i = new Intent(activity, TabletActivity.class);
                    }
                    activity.startActivity(i);
                    activity.finishAffinity();

                }
            }, 500);
        }
        if (requestCode == 3333) {
            if (resultCode == Activity.RESULT_OK) {
                if (loginFragment != null && loginFragment.isAdded()) {
                    loginFragment.dismiss();
                }
                refreshUi();

            }
        }
        if (requestCode == 223) {
            final Intent i = new Intent(requireActivity(), CompanyActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("PK", "");
            i.putExtra("isComingFromSplash", true);
            i.putExtra("isDetail", false);
            startActivityForResult(i, 567);
        }
    }

    /**
     * Sets activity before onCreateView, so code that runs in between already has it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }


    /**
     * Only real taps count: isPressed is false when code calls setChecked, so refreshUi and the
     * failure paths can change the switch without starting a sync. Turning it on needs a stored
     * user id and a network; a sync check then chooses between the backup prompt, an upload and a
     * download. Turning it off only logs local mode.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.switch_setting_sync) {
            if (buttonView.isPressed()) {
                if (isChecked) {
                    if (!prefs.getString("current_user_id", "0").equalsIgnoreCase("0")) {
                        AppUtils.logSyncMode(context, "moonsync");
                        if (AppUtils.isNetworkAvailable(context)) {
                            progressDialog = new ProgressDialog(context);
                            progressDialog.setMessage(prefs.getString("PleaseWaitMsg", "Please wait..."));
                            progressDialog.setCancelable(false);
                            progressDialog.setIndeterminate(false);
                            progressDialog.show();
                            AppUtils.showPleaseWait(context, progressDialog);

                            new SyncCheckLoader(activity, false, new SyncCheckLoader.SyncCheckListener() {
                                @Override
                                public void onSyncCheck(String status, String message) {
                                    ArrayList<CompanyInfo> companyList = new CompanyDetailLoader().loadCompanyDetail(getActivity(), "", "ALL");
                                    // hasCompany is true only for a non-null, non-empty company
                                    // list.
                                    boolean hasCompany = companyList != null && companyList.size() > 0;
                                    // Status "1" with companies shows the backup prompt and starts
                                    // nothing yet; status "0" with companies turns sync on and
                                    // uploads local data; any other status, or no company, turns
                                    // sync on, resets last_sync_date and downloads.
                                    if (status.equalsIgnoreCase("1") && hasCompany) {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        if (!backupDialogFragment.isAdded()) {
                                            backupDialogFragment.show(fragmentManager, "Alert_Dialog_Fragment");
                                        }
                                    } else if (status.equalsIgnoreCase("0") && hasCompany) {
                                        new CompanyListLoader(activity, false, new CompanyListLoader.SyncDownloadListener() {
                                            @Override
                                            public void onSyncComplete(int responseCode, String message) {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }

                                                prefs.edit().putBoolean("sync_status", true).apply();
                                                AppUtils.markSyncStarted(getActivity());

                                                Intent progIntent = new Intent("SHOW_PROGRESS");
                                                progIntent.putExtra("syncStatus", true);
                                                activity.sendBroadcast(progIntent);
                                                AppUtils.startSyncService(activity, "UPLOAD", 101);
                                            }
                                        });
                                    } else {
                                        new CompanyListLoader(activity, false, new CompanyListLoader.SyncDownloadListener() {
                                            @Override
                                            public void onSyncComplete(int responseCode, String message) {
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                SharedPreferences.Editor preferencesEditor = prefs.edit();
                                                preferencesEditor.putBoolean("sync_status", true);
                                                preferencesEditor.putString("last_sync_date", "1970-01-01 04:30:00");
                                                AppUtils appUtils = new AppUtils(requireActivity());
                                                preferencesEditor.apply();
                                                AppUtils.markSyncStarted(getActivity());
                                                AppConstants.syncState = "1";

                                                Intent progIntent = new Intent("SHOW_PROGRESS");
                                                progIntent.putExtra("syncStatus", true);
                                                activity.sendBroadcast(progIntent);
                                                AppUtils.startSyncService(requireActivity(), "DOWNLOAD", 101);
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // Offline, the switch, the stored flag, the spinner and the percent
                            // label are all put back to off, so the screen does not show a sync
                            // that never started.
                            appUtils.showAlert(context, prefs.getString("AlertKey", "Alert"), prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                }
                            }, null, null, false);
                            syncSwitch.setChecked(false);
                            sendUpdateProgress(View.GONE);
                            SharedPreferences.Editor preferencesEditor = prefs.edit();
                            preferencesEditor.putBoolean("sync_status", false);
                            preferencesEditor.apply();

                            if (syncImage.getVisibility() == View.VISIBLE) {
                                syncImage.clearAnimation();
                                syncImage.setVisibility(View.GONE);
                                updateOwnerVisibility();
                            }
                            if (percentText.getVisibility() == View.VISIBLE) {
                                finishSyncProgress(false);
                            }
                        }
                    } else {
                        // Without a user id the login prompt opens and the switch is turned
                        // straight back off.
                        showLoginRequiredForSync(context);
                        syncSwitch.setChecked(false);
                        sendUpdateProgress(View.GONE);
                        SharedPreferences.Editor preferencesEditor = prefs.edit();
                        preferencesEditor.putBoolean("sync_status", false);
                        preferencesEditor.apply();

                        if (syncImage.getVisibility() == View.VISIBLE) {
                            syncImage.clearAnimation();
                            syncImage.setVisibility(View.GONE);
                            updateOwnerVisibility();
                        }
                        if (percentText.getVisibility() == View.VISIBLE) {
                            finishSyncProgress(false);
                        }
                    }
                } else {
                    AppUtils.logSyncMode(context, "local");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches taps by view id; rows that need a company first load all companies and offer
        // company setup when none exist.
        int id = v.getId();
        if (id == R.id.img_sync_setting) {
            if (!AppConstants.manualSyncStarted) {
                // While manualSyncStarted is true, further taps on the icon do nothing. The sync
                // worker clears it when the sync finishes (or fails).
                AppConstants.manualSyncStarted = true;
                // With sync on, the tap refreshes the company list and starts a download sync,
                // keeping the stored last_sync_date as it is. With sync off, the switch and
                // progress UI are reset instead.
                if (prefs.getBoolean("sync_status", false)) {
                    new CompanyListLoader(activity, false, new CompanyListLoader.SyncDownloadListener() {
                        @Override
                        public void onSyncComplete(int responseCode, String message) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            SharedPreferences.Editor preferencesEditor = prefs.edit();
                            preferencesEditor.putBoolean("sync_status", true);
                            preferencesEditor.putString("last_sync_date", prefs.getString("last_sync_date", "1970-01-01 04:30:00"));
                            AppUtils appUtils = new AppUtils(activity);
                            preferencesEditor.apply();
                            AppConstants.syncState = "1";
                            AppUtils.startSyncService(context, "DOWNLOAD", 101);
                        }
                    });
                } else {
                    syncSwitch.setChecked(false);
                    sendUpdateProgress(View.GONE);
                    SharedPreferences.Editor preferencesEditor = prefs.edit();
                    preferencesEditor.putBoolean("sync_status", false);
                    preferencesEditor.apply();
                    if (syncImage.getVisibility() == View.VISIBLE) {
                        syncImage.clearAnimation();
                        syncImage.setVisibility(View.GONE);
                    }
                    if (percentText.getVisibility() == View.VISIBLE) {
                        finishSyncProgress(false);
                    }
                }
            }
        } else if (id == R.id.relative_category) {
            // The category screen's result comes back through activityLauncher as 3334, which
            // refreshes the category count.
            templateDao = new CompanyDetailLoader();
            ArrayList<CompanyInfo> companyList = templateDao.loadCompanyDetail(activity, "", "ALL");
            if (companyList != null && companyList.size() > 0) {
                Intent i = new Intent(activity, CategoryActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activityLauncher.launch(3334, i, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        SettingsFragment.onTemplateResult(SettingsFragment.this, 3334, resultCode, data);
                    }
                });
            } else {
                appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("SetupCompanyKey", "Kindly first setup company info"), prefs.getString("SetupKey", "Setup"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent i = new Intent(getActivity(), CompanyActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("PK", "");
                        i.putExtra("isDetail", false);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                startActivity(i);
                            }
                        }, 50L);
                    }
                }, null, null, false);
            }
        } else if (id == R.id.relative_tiles) {
            // The selected title key is cleared before the titles screen opens.
            AppConstants.selectedTitleKey = "";
            templateDao = new CompanyDetailLoader();
            ArrayList<CompanyInfo> companyList = templateDao.loadCompanyDetail(activity, "", "ALL");
            if (companyList != null && companyList.size() > 0) {
                Intent i = new Intent(activity, GartaLinActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
            } else {
                appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("SetupCompanyKey", "Kindly first setup company info"), prefs.getString("SetupKey", "Setup"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent i = new Intent(getActivity(), CompanyActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("PK", "");
                        i.putExtra("isDetail", false);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                startActivity(i);
                            }
                        }, 50L);
                    }
                }, null, null, false);
            }
        } else if (id == R.id.linearImportCSV) {
            templateDao = new CompanyDetailLoader();
            ArrayList<CompanyInfo> companyList = templateDao.loadCompanyDetail(activity, "", "ALL");
            if (companyList != null && companyList.size() > 0) {
                Intent i = new Intent(activity, ImportExportActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("importORExport", 0);
                startActivity(i);
            } else {
                appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("SetupCompanyKey", "Kindly first setup company info"), prefs.getString("SetupKey", "Setup"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent i = new Intent(getActivity(), CompanyActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("PK", "");
                        i.putExtra("isDetail", false);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                startActivity(i);
                            }
                        }, 50L);
                    }
                }, null, null, false);
            }
        } else if (id == R.id.linearExportCSV) {
            // Unlike import, export opens without checking for a company.
            Intent i = new Intent(activity, ImportExportActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("importORExport", 1);
            startActivity(i);
        } else if (id == R.id.linearAppSettings) {
            templateDao = new CompanyDetailLoader();
            ArrayList<CompanyInfo> companyList = templateDao.loadCompanyDetail(activity, "", "ALL");
            if (companyList != null && companyList.size() > 0) {
                Intent i = new Intent(activity, PDFSettingActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                i.putExtra("callFrom", 2);
                startActivity(i);

            } else {
                appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("SetupCompanyKey", "Kindly first setup company info"), prefs.getString("SetupKey", "Setup"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent i = new Intent(getActivity(), CompanyActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        i.putExtra("PK", "");
                        i.putExtra("isDetail", false);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                startActivity(i);
                            }
                        }, 50L);
                    }
                }, null, null, false);
            }
        } else if (id == R.id.linearChangeTheme) {
            // The theme picker is added with target request code 1337, so its choice arrives in
            // onActivityResult.
            Fragment newFragment = new ThemeSelectorDialogFragment();
            FragmentTransaction ft = requireActivity().getSupportFragmentManager().beginTransaction();
            newFragment.setTargetFragment(SettingsFragment.this, 1337);
            ft.add(newFragment, "themeChange");
            ft.commitAllowingStateLoss();

        } else if (id == R.id.linearAppLanguage) {
            showLanguageDialog();
        } else if (id == R.id.llSyncLog) {
            startActivity(new Intent(getContext(), SyncLogActivity.class));
        } else if (id == R.id.relative_remove_all) {
            // With sync on, the two-choice cloud-or-device dialog opens; with sync off, the switch
            // and flag are forced off and only local deletion is offered.
            if (prefs.getBoolean("sync_status", false)) {
                showRemoveAllDialog(context, true);
            } else {
                syncSwitch.setChecked(false);
                sendUpdateProgress(View.GONE);
                SharedPreferences.Editor preferencesEditor = prefs.edit();
                preferencesEditor.putBoolean("sync_status", false);
                preferencesEditor.apply();
                confirmDeleteLocalData();
            }
        } else if (id == R.id.relative_remove_all_tt) {
            // This second delete row follows the same two paths as the first.
            if (prefs.getBoolean("sync_status", false)) {
                showRemoveAllDialog(context, true);
            } else {
                syncSwitch.setChecked(false);
                sendUpdateProgress(View.GONE);
                SharedPreferences.Editor preferencesEditor = prefs.edit();
                preferencesEditor.putBoolean("sync_status", false);
                preferencesEditor.apply();
                confirmDeleteLocalData();
            }
        } else if (id == R.id.relative_backup) {
            Intent intent = new Intent(getActivity(), BackupListActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The backup list result is forwarded as 4001 to handleActivityResult.
            activityLauncher.launch(4001, intent, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    SettingsFragment.onTemplateResult(SettingsFragment.this, 4001, resultCode, data);
                }
            });
        } else if (id == R.id.relative_mail_server) {
            showMailServerDialog();
        } else if (id == R.id.emailLayout) {
            // The sender e-mail settings (shown while logged in): from address, cc/bcc and fonts.
            Intent i = new Intent(activity, EmailSettingsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else if (id == R.id.relative_moon_app) {
            Intent i = new Intent(activity, ExploreMoonAppsActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(i);
        } else if (id == R.id.relative_inApp) {
            Intent inApp;
            // Without a purchase or a subscription: when purchases are allowed, a login and then a
            // company are required before OnlinePlanPurchaseActivity opens through
            // settingsLauncher; otherwise PlanSubscriptionActivity opens with purchase 1. With a
            // purchase or a subscription, a company is required and PlanSubscriptionActivity opens
            // with isFor 1.
            if (!prefs.getBoolean("purchase_found", false) && prefs.getString("HasSubscription", "0").equalsIgnoreCase("0")) {
                inApp = new Intent();
                if (AppConstants.isPurchaseAllowed) {
                    if (prefs.getString("current_user_id", "0").equalsIgnoreCase("0")) {
                        showLoginRequiredForPurchase(context);
                        return;
                    }
                    if (companyCount == 0) {
                        appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("SetupCompanyKey", "Kindly first setup company info"), prefs.getString("SetupKey", "Setup"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(activity, CompanyActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                i.putExtra("PK", "");
                                i.putExtra("isDetail", false);
                                startActivityForResult(i, 78);
                            }
                        }, null, null, false);
                    } else {
                        inApp = new Intent(activity, OnlinePlanPurchaseActivity.class);
                        settingsLauncher.launch(inApp);
                    }
                } else {
                    inApp = new Intent(activity, PlanSubscriptionActivity.class);
                    inApp.putExtra("purchase", 1);
                    inApp.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(inApp);
                }
            } else {
                if (companyCount == 0) {
                    appUtils.showAlert(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("SetupCompanyKey", "Kindly first setup company info"), prefs.getString("SetupKey", "Setup"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent i = new Intent(activity, CompanyActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            i.putExtra("PK", "");
                            i.putExtra("isDetail", false);
                            startActivityForResult(i, 78);
                        }
                    }, null, null, false);
                } else {
                    inApp = new Intent();
                    inApp = new Intent(activity, PlanSubscriptionActivity.class);
                    inApp.putExtra("isFor", 1);
                    startActivity(inApp);
                }
            }
        } else if (id == R.id.relative_login_layout) {
            // A stored user id other than "0" opens the account options dialog; otherwise, or with
            // no stored id, a LoginDialogFragment is added unless one tagged "LoginDialog" is
            // already added.
            if (prefs.contains("current_user_id")) {
                if (!prefs.getString("current_user_id", "0").equalsIgnoreCase("0")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_delete_account, null);
                    builder.setView(dialogView);
                    // The list holds Verify only while the email is unverified, followed by Reset
                    // Password and Log Out.
                    List<String> dialogArray = new ArrayList<String>();
                    if (!prefs.getBoolean("email_verified", ApiConstants.DEFAULT_EMAIL_VERIFIED)) {
                        dialogArray.add(prefs.getString("VerifyTitleKey", "Verify"));
                    }
                    dialogArray.add(prefs.getString("ResetPasswordTitle", "Reset Password"));
                    dialogArray.add(prefs.getString("LogoutTitleKey", "Log Out"));

                    setupDeleteAccountOption(dialogView);

                    CharSequence[] strArray = dialogArray.toArray(new String[dialogArray.size()]);
                    builder.setNegativeButton(prefs.getString("CancelKey", "Cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // Unverified, the items are Verify, Reset Password and Log Out at 0, 1 and 2;
                    // verified, Reset Password and Log Out sit at 0 and 1, so each position is
                    // checked against the verification state to pick its action.
                    builder.setItems(strArray, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // positions shift by one when the Verify entry is not shown
                            if (which == 0) {
                                if (!prefs.getBoolean("email_verified", ApiConstants.DEFAULT_EMAIL_VERIFIED)) {
                                    // Sends the verification request and shows the server's msg in
                                    // an alert.
                                    new VerifyEmailLoader(requireActivity(), true, new VerifyEmailLoader.VerifyEmailCallback() {
                                        @Override
                                        public void onVerifyResult(int status, String msg) {
                                            appUtils.showAlert(context, prefs.getString("AlertKey", "Alert"), msg, prefs.getString("OkeyKey", "OK"), "", false, false, "no", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }, null, null, false);
                                        }
                                    });
                                } else {
                                    if (loginFragment == null || !loginFragment.isAdded()) {
                                        if (fragmentManager.findFragmentByTag("LoginDialog") != null) {
                                            if (((Fragment) fragmentManager.findFragmentByTag("LoginDialog")).isAdded()) {
                                                return;
                                            }
                                        }
                                        // Reset password opens the login dialog with resetPassword
                                        // true and target 222.
                                        loginFragment = new LoginDialogFragment();
                                        loginFragment.setTargetFragment(SettingsFragment.this, 222);
                                        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("isComingFromPurchase", false);
                                        bundle.putBoolean("resetPassword", true);
                                        loginFragment.setArguments(bundle);
                                        fragTransaction.add(loginFragment, "LoginDialog");
                                        fragTransaction.commitAllowingStateLoss();
                                    }
                                }
                            } else if (which == 1) {
                                if (!prefs.getBoolean("email_verified", ApiConstants.DEFAULT_EMAIL_VERIFIED)) {
                                    if (fragmentManager.findFragmentByTag("LoginDialog") != null) {
                                        if (((Fragment) fragmentManager.findFragmentByTag("LoginDialog")).isAdded()) {
                                            return;
                                        }
                                    }
                                    loginFragment = new LoginDialogFragment();
                                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("resetPassword", true);
                                    bundle.putBoolean("isComingFromPurchase", false);
                                    loginFragment.setTargetFragment(SettingsFragment.this, 222);
                                    loginFragment.setArguments(bundle);
                                    fragTransaction.add(loginFragment, "LoginDialog");
                                    fragTransaction.commitAllowingStateLoss();
                                } else {
                                    confirmLogout();
                                }
                            } else if (which == 2) {
                                if (!prefs.getBoolean("email_verified", ApiConstants.DEFAULT_EMAIL_VERIFIED)) {
                                    confirmLogout();
                                } else {
                                    try {
                                        if (AppUtils.isNetworkAvailable(context)) {
                                            Uri webpage = Uri.parse("https://web.app.example/#/login?delete_account=1");
                                            Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                                            startActivity(webIntent);
                                        } else {
                                            appUtils.showAlert(context, prefs.getString("AlertKey", "Alert"), prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            }, null, null, false);
                                        }

                                    } catch (Exception ex) {
                                    }
                                }
                            }
                        }
                    });

                    // The dialog is created before it is shown so its list can get a light-grey
                    // divider one pixel high.
                    final AlertDialog mAlertDialog = builder.create();
                    ListView mListView = mAlertDialog.getListView();
                    Drawable dr = new ColorDrawable(getResources().getColor(R.color.lightgrey));
                    mListView.setDivider(dr);
                    mListView.setDividerHeight(1);
                    mAlertDialog.show();
                    // The negative button exists only once the dialog is shown, so setAllCaps must
                    // come after show.
                    mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
                } else {
                    if (fragmentManager.findFragmentByTag("LoginDialog") != null) {
                        if (((Fragment) fragmentManager.findFragmentByTag("LoginDialog")).isAdded()) {
                            return;
                        }
                    }
                    loginFragment = new LoginDialogFragment();

                    bundle = new Bundle();
                    bundle.putBoolean("isComingFromPurchase", false);
                    loginFragment.setArguments(bundle);
                    loginFragment.setTargetFragment(SettingsFragment.this, 222);
                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                    fragTransaction.add(loginFragment, "LoginDialog");
                    fragTransaction.commitAllowingStateLoss();
                }
            } else {
                if (fragmentManager.findFragmentByTag("LoginDialog") != null) {
                    if (((Fragment) fragmentManager.findFragmentByTag("LoginDialog")).isAdded()) {
                        return;
                    }
                }
                loginFragment = new LoginDialogFragment();

                bundle = new Bundle();
                bundle.putBoolean("isComingFromPurchase", false);
                loginFragment.setArguments(bundle);
                loginFragment.setTargetFragment(SettingsFragment.this, 222);
                FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                fragTransaction.add(loginFragment, "LoginDialog");
                fragTransaction.commitAllowingStateLoss();
            }
        } else if (id == R.id.layoutPrinterSettings) {
            // Asks for Bluetooth scan and connect from Android 12 (S), and fine location before
            // that; printer selection opens only when the permission screen returns OK.
            Intent intent = new Intent(requireContext(), PermissionChecker.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                intent.putExtra("requestPermission", new String[]{android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT});
            } else {
                intent.putExtra("requestPermission", new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION});
            }

            activityLauncher.launch(12345, intent, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        Intent intent = new Intent(activity, PrinterSelectionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    }
                }
            });
        } else if (id == R.id.relative_pdfsettings) {
            // Storage permissions gate the PDF settings; OK is forwarded as 3336, which opens the
            // template editor.
            Intent intent = new Intent(activity, PermissionChecker.class);
            intent.putExtra("requestPermission", new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE});

            activityLauncher.launch(3336, intent, new ActivityResultCallback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        SettingsFragment.onTemplateResult(SettingsFragment.this, 3336, resultCode, data);
                    }
                }
            });

        } else if (id == R.id.tvCsvReport) {
            // Writes the API log content held in ApiConstants, joined with commas, to ApiLog.csv
            // in a folder named after the app under the app storage root, replacing any earlier
            // file. It all runs on the main thread, so the loading dialog is shown and dismissed
            // within the same tap.
            loadingDialog.setMessage("Loading...");
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            File logDir = new File(AppUtils.getAppStorageRoot(this.getContext()), getString(R.string.app_name) + File.separator + "MI_Android");
            // mkdirs creates every missing folder in the path.
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            File file = new File(logDir, "ApiLog.csv");
            if (file.exists()) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            CsvWriter.writeToFile(CsvWriter.join(ApiConstants.API_LOG_CONTENT, ",", ""), file);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only MainActivity gets an options menu from this fragment.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu items for use in the action bar
        menu.clear();
        // Inflates the shared import/export menu and hides its export, print, barcode, split,
        // search and preview items; the try block keeps a menu without some of the last items from
        // failing.
        MenuInflater mInflater = getActivity().getMenuInflater();
        mInflater.inflate(R.menu.import_export_menu, menu);
        MenuItem exportItem = menu.findItem(R.id.actionExport);
        MenuItem printItem = menu.findItem(R.id.actionPrint);
        exportItem.setVisible(false);
        printItem.setVisible(false);
        menu.findItem(R.id.actionBarcode).setVisible(false);
        menu.findItem(R.id.actionSplit).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        try {
            menu.findItem(R.id.actionPreview).setVisible(false);
            menu.findItem(R.id.actionExport).setVisible(false);
            menu.findItem(R.id.actionPrint).setVisible(false);
        } catch (Exception ignored) {
        }
        super.onCreateOptionsMenu(menu, mInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding and rootView must exist before initViews, and the result helper must exist
        // before any row tap launches a screen.
        binding = SettingBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        activityLauncher = new ActivityResultHelper((AppCompatActivity) requireActivity());
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores adjust-pan for the next screen and unregisters syncReceiver.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        getActivity().unregisterReceiver(syncReceiver);
        Log.i("TAG", "destroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen re-reads state, which also registers the receiver again.
        refreshUi();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper is created and disposed of at once; no reference is used after this.
        syncHelper = new AdHelper(requireActivity());
        syncHelper.dispose();
    }

    /**
     * logoutEvent is not sent: the request body is empty, and only the sync-status event is logged
     * before request 1003, whose reply onResponse handles. Offline an alert is shown, and any
     * exception is swallowed.
     */
    public void requestSyncStatus(String logoutEvent) {
        try {
            if (AppUtils.isNetworkAvailable(context)) {
                HashMap<String, String> params = new HashMap<String, String>();

                AppUtils.logEvent(context, AppConstants2.EventType.getSyncStatusEvent());

                apiClient.request(params, 1003, ApiConstants.SYNC_STATUS_URL, true, "POST");
            } else {
                appUtils.showAlert(context, prefs.getString("AlertKey", "Alert"), prefs.getString("NetworkErrorKeyMessage", "The Internet connection not available."), prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                }, null, null, false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The radio list shows localized names but stores English tags, with matching indexes in
     * useArr and data2: picking index 1 shows the second server's localized name and stores the
     * second tag. Choosing the second server while logged out only opens the login request dialog
     * and stores nothing. In every case, when online, ApiCallbacks is started and its reply
     * logged.
     */
    void showMailServerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int checkedIndexMS = 0;

        if (prefs.getString("email_server", "System Default").equals("System Default")) {
            checkedIndexMS = 0;
        } else {
            checkedIndexMS = 1;
        }
        String defaultMailLabel = prefs.getString("DefaultKey", "System Default");
        String moonMailLabel = prefs.getString("MoonServerKey", "Moon Mail Server");
        String chooseDefaultMailKey = prefs.getString("ChooseDefaultMailKey", "Choose Default Mail");
        final CharSequence[] useArr = {defaultMailLabel, moonMailLabel};
        final CharSequence data2[] = {"System Default", "Moon Mail Server"};
        builder.setTitle(chooseDefaultMailKey);
        builder.setSingleChoiceItems(useArr, checkedIndexMS, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String selectedItem = String.valueOf(useArr[which]);
                String selectedItemTag = String.valueOf(data2[which]);

                if (selectedItem.equals(moonMailLabel)) {
                    if (!isLoggedIn) {
                        showLoginRequestDialog(true);
                        pendingLoginRequest = true;
                    } else {
                        emailServerText.setText(selectedItem);
                        prefs.edit().putString("email_server", selectedItemTag).commit();
                    }
                } else {
                    emailServerText.setText(selectedItem);
                    prefs.edit().putString("email_server", selectedItemTag).commit();
                }
                if (AppUtils.isNetworkAvailable(activity)) {
                    new ApiCallbacks(activity, false, new ApiCallbacks.StringCallback() {
                        @Override
                        public void onResponse(String responseData) {
                            Log.e("SetDefault", "response: " + responseData);
                        }
                    });
                }
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Loads all companies into companyCount and keeps one selected: the only company when there is
     * one, otherwise the one matching the stored COMPANY_ID_KEY, defaulting to "1". If none
     * matches, the last one is selected; with no companies, an empty name with key "1" is saved.
     * The category count is then refreshed.
     */
    public void refreshCompanyData(Activity activity) {
        if (this.activity != null && isAdded()) {
            try {
                CompanyDetailLoader companyDetailLoader = new CompanyDetailLoader();
                templateDao = companyDetailLoader;
                try {
                    ArrayList<CompanyInfo> list = templateDao.loadCompanyDetail(activity, "", "ALL");
                    companyCount = list.size();
                    if (list.size() > 0) {
                        String CompanyPk;
                        if (list.size() == 1) {
                            CompanyPk = list.get(0).getCompanyPk();
                        } else {
                            // Three companies with keys 2, 5 and 9 and a stored key of 5 select
                            // the second; a stored key of 4 matches none, so the third, key 9, is
                            // selected below.
                            CompanyPk = prefs.getString(AppConstants.COMPANY_ID_KEY, "1");
                        }
                        boolean isHaveDefaultCompany = false;
                        for (int j = 0; j < list.size(); j++) {
                            if (CompanyPk.equalsIgnoreCase(list.get(j).getCompanyPk())) {
                                list.get(j).setSelected("true");
                                String cname = list.get(j).getCompanyName();
                                AppUtils appUtils = new AppUtils(getActivity());
                                appUtils.saveCompanySelection(getActivity(), cname, CompanyPk);
                                isHaveDefaultCompany = true;
                            } else {
                                list.get(j).setSelected("false");
                            }
                        }
                        AppUtils.updateCompanySelection(requireActivity(), 0);
                        if (!isHaveDefaultCompany) {
                            list.get(list.size() - 1).setSelected("true");
                            String cname = list.get(list.size() - 1).getCompanyName();
                            AppUtils appUtils = new AppUtils(getActivity());
                            appUtils.saveCompanySelection(getActivity(), cname, list.get(list.size() - 1).getCompanyPk());
                        }
                    } else {
                        AppUtils appUtils = new AppUtils(getActivity());
                        appUtils.saveCompanySelection(getActivity(), "", "1");
                    }
                } catch (Exception exception) {
                    android.util.Log.e("CompanyList", "addinListview()" + exception.toString());
                }

                CategoryLoader categoryLoader = new CategoryLoader();
                if (this.activity != null && categoryCountText != null) {
                    ArrayList<ItemParcel> filterCategories_Hash = categoryLoader.loadCategories(this.activity, "ONLYPARENT", "0");
                    if (!Integer.toString(filterCategories_Hash.size()).equals("0")) {
                        categoryCountText.setText(Integer.toString(filterCategories_Hash.size()));
                    } else {
                        categoryCountText.setText("");
                    }
                }
            } catch (Exception exception) {
                Log.e(logTag, "->getDatafromDB()" + exception.toString());
            }
        }
    }

    /**
     * Runs the purchase flow, then passes its status, plan and token to the restore flow; a 200
     * reply reloads the product list, a 202 reply syncs products from the server first, and other
     * codes do nothing.
     */
    public void startSyncFlow() {
        new PurchaseFlow(activity, new PurchaseFlow.PurchaseListener() {
            @Override
            public void onPurchaseResult(String status, String planValue, String purchaseToken) {

                new PurchaseRestoreFlow(activity, status, planValue, purchaseToken, "true",
                        false, (responseCode, message, object) -> {
                    if (responseCode == 200) {
                        SettingsFragment.onSyncSuccess(SettingsFragment.this);
                    } else if (responseCode == 202) {
                        SettingsFragment.onSyncRequired(SettingsFragment.this);
                    }
                });
            }
        }).start();
    }


}
