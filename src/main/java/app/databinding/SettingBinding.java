/*
 * Wraps the view tree of the setting_fragment layout and exposes its named children as typed,
 * final fields, so callers need not look each view up themselves. Control flows from inflate to
 * bind to the private constructor. Inflate builds the tree, bind looks up each required child id
 * under the root in a fixed order, and the constructor only stores what bind found. The first id
 * that bind cannot find stops the lookup and is reported in a NullPointerException, so no partly
 * filled instance is built. The toolBarLayout child is not stored as a view but wrapped in its own
 * FilterViewBinding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.evdedor.timetracker.R;

/**
 * Each instance holds references into one inflated tree and no other state, so a second binding
 * made over the same root gives a second set of references to the same views.
 */
public final class SettingBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout there; getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is final and set once by the constructor, and bind calls the
   * constructor only after every lookup has succeeded, so none of them is null on a built
   * instance.
   */
  @NonNull
  public final TextView appSettingsTextview;

  @NonNull
  public final CardView cardBackupDelete;

  @NonNull
  public final CardView cardSettings;

  @NonNull
  public final CardView cardViewApp;

  @NonNull
  public final TextView coinappHeadTextview;

  @NonNull
  public final LinearLayout emailLayout;

  @NonNull
  public final TextView headBackupRestore;

  @NonNull
  public final TextView headFeedbackTextview;

  @NonNull
  public final TextView headMoonappTextview;

  @NonNull
  public final TextView headRemoveAllData;

  @NonNull
  public final TextView headRemoveAllDataTt;

  /**
   * Bind assigns each lookup result to a local of the declared field type. If the layout element
   * with this id changes to another class, that assignment fails with ClassCastException when bind
   * runs, not later when the field is used.
   */
  @NonNull
  public final ImageView imgSyncSetting;

  @NonNull
  public final ImageView imgTheme;

  @NonNull
  public final LinearLayout layoutPrinterSettings;

  @NonNull
  public final LinearLayout linearAppLanguage;

  @NonNull
  public final LinearLayout linearAppSettings;

  @NonNull
  public final LinearLayout linearCsvReport;

  @NonNull
  public final LinearLayout linearChangeTheme;

  @NonNull
  public final LinearLayout linearExportCsv;

  @NonNull
  public final LinearLayout linearImageView;

  @NonNull
  public final LinearLayout linearImportCsv;

  @NonNull
  public final LinearLayout llSyncLog;

  @NonNull
  public final TextView mailserverTextview;

  @NonNull
  public final TextView pdfsettingTextview;

  @NonNull
  public final LinearLayout relativeBackup;

  @NonNull
  public final LinearLayout relativeCategory;

  @NonNull
  public final RelativeLayout relativeFeedback;

  @NonNull
  public final LinearLayout relativeInApp;

  @NonNull
  public final RelativeLayout relativeLoginLayout;

  @NonNull
  public final LinearLayout relativeMailServer;

  @NonNull
  public final LinearLayout relativeMoonApp;

  @NonNull
  public final LinearLayout relativePdfSettings;

  @NonNull
  public final LinearLayout relativeRemoveAll;

  @NonNull
  public final LinearLayout relativeRemoveAllTt;

  @NonNull
  public final RelativeLayout relativeSync;

  @NonNull
  public final RelativeLayout relativeSyncTt;

  @NonNull
  public final LinearLayout relativeTiles;

  @NonNull
  public final RelativeLayout relativeVersionName;

  /**
   * Changing this element's type in the layout means changing this field, the matching constructor
   * parameter and the local in bind together.
   */
  @NonNull
  public final CardView settingCardViewLogout;

  @NonNull
  public final TextView settingEmail;

  @NonNull
  public final TextView settingLogin;

  @NonNull
  public final TextView settingMoonId;

  /**
   * Typed as the AppCompat SwitchCompat, which is a CompoundButton, so its checked state is read
   * and set through isChecked and setChecked.
   */
  @NonNull
  public final SwitchCompat switchSettingSync;

  @NonNull
  public final TextView taskTilesTextview;

  /**
   * Unlike the other fields, this holds a binding object, not a view. It is the object
   * FilterViewBinding.bind returned for the view found under R.id.toolBarLayout.
   */
  @NonNull
  public final FilterViewBinding toolBarLayout;

  @NonNull
  public final TextView tvAppLanguage;

  @NonNull
  public final TextView tvAppLanguageVal;

  @NonNull
  public final TextView tvCategory;

  @NonNull
  public final TextView tvCompanyName;

  @NonNull
  public final TextView tvCsvReport;

  @NonNull
  public final TextView tvExportCsv;

  @NonNull
  public final TextView tvImportCsv;

  @NonNull
  public final TextView tvPercentage;

  @NonNull
  public final TextView tvPlanStatus;

  @NonNull
  public final TextView tvPrinterHeader;

  @NonNull
  public final TextView tvSettingSync;

  @NonNull
  public final TextView tvSettingSyncTt;

  @NonNull
  public final TextView tvStorageSyncTt;

  @NonNull
  public final TextView tvSyncLogTitle;

  @NonNull
  public final TextView tvUnverified;

  @NonNull
  public final TextView tvValCategory;

  @NonNull
  public final TextView txtChangeTheme;

  @NonNull
  public final TextView valEmailServerTextview;

  @NonNull
  public final TextView valVersionName;

  /**
   * The fields from here on are typed as plain View, so any view class at those ids is accepted
   * and no cast can fail for them. Only View methods such as setVisibility are available without a
   * cast.
   */
  @NonNull
  public final View viewAppPdfSetting;

  @NonNull
  public final View viewAppSetting;

  @NonNull
  public final View viewBackup;

  @NonNull
  public final View viewCsv;

  @NonNull
  public final View viewCsvApi;

  @NonNull
  public final View viewDefaultMail;

  @NonNull
  public final View viewGartaLin;

  @NonNull
  public final View viewMoonStore;

  @NonNull
  public final View viewPdfSetting;

  @NonNull
  public final View viewPrinter;

  @NonNull
  public final View viewSetting;

  @NonNull
  public final View viewSync;

  @NonNull
  public final View viewTheme;

  /**
   * A separate id from toolBarLayout, kept as a plain View and not wrapped in a binding.
   */
  @NonNull
  public final View viewToolBar;

  /**
   * Private, so instances come only from bind, which has already checked every argument. Many
   * parameters share a type (dozens of TextViews, many LinearLayouts), so the compiler cannot
   * catch two arguments swapped in the call from bind. The parameter order here and the argument
   * order at that call must stay in step.
   */
  private SettingBinding(@NonNull LinearLayout rootView, @NonNull TextView appSettingsTextview,
      @NonNull CardView cardBackupDelete, @NonNull CardView cardSettings,
      @NonNull CardView cardViewApp, @NonNull TextView coinappHeadTextview,
      @NonNull LinearLayout emailLayout, @NonNull TextView headBackupRestore,
      @NonNull TextView headFeedbackTextview, @NonNull TextView headMoonappTextview,
      @NonNull TextView headRemoveAllData, @NonNull TextView headRemoveAllDataTt,
      @NonNull ImageView imgSyncSetting, @NonNull ImageView imgTheme,
      @NonNull LinearLayout layoutPrinterSettings, @NonNull LinearLayout linearAppLanguage,
      @NonNull LinearLayout linearAppSettings, @NonNull LinearLayout linearCsvReport,
      @NonNull LinearLayout linearChangeTheme, @NonNull LinearLayout linearExportCsv,
      @NonNull LinearLayout linearImageView, @NonNull LinearLayout linearImportCsv,
      @NonNull LinearLayout llSyncLog, @NonNull TextView mailserverTextview,
      @NonNull TextView pdfsettingTextview, @NonNull LinearLayout relativeBackup,
      @NonNull LinearLayout relativeCategory, @NonNull RelativeLayout relativeFeedback,
      @NonNull LinearLayout relativeInApp, @NonNull RelativeLayout relativeLoginLayout,
      @NonNull LinearLayout relativeMailServer, @NonNull LinearLayout relativeMoonApp,
      @NonNull LinearLayout relativePdfSettings, @NonNull LinearLayout relativeRemoveAll,
      @NonNull LinearLayout relativeRemoveAllTt, @NonNull RelativeLayout relativeSync,
      @NonNull RelativeLayout relativeSyncTt, @NonNull LinearLayout relativeTiles,
      @NonNull RelativeLayout relativeVersionName, @NonNull CardView settingCardViewLogout,
      @NonNull TextView settingEmail, @NonNull TextView settingLogin,
      @NonNull TextView settingMoonId, @NonNull SwitchCompat switchSettingSync,
      @NonNull TextView taskTilesTextview, @NonNull FilterViewBinding toolBarLayout,
      @NonNull TextView tvAppLanguage, @NonNull TextView tvAppLanguageVal,
      @NonNull TextView tvCategory, @NonNull TextView tvCompanyName, @NonNull TextView tvCsvReport,
      @NonNull TextView tvExportCsv, @NonNull TextView tvImportCsv, @NonNull TextView tvPercentage,
      @NonNull TextView tvPlanStatus, @NonNull TextView tvPrinterHeader,
      @NonNull TextView tvSettingSync, @NonNull TextView tvSettingSyncTt,
      @NonNull TextView tvStorageSyncTt, @NonNull TextView tvSyncLogTitle,
      @NonNull TextView tvUnverified, @NonNull TextView tvValCategory,
      @NonNull TextView txtChangeTheme, @NonNull TextView valEmailServerTextview,
      @NonNull TextView valVersionName, @NonNull View viewAppPdfSetting,
      @NonNull View viewAppSetting, @NonNull View viewBackup, @NonNull View viewCsv,
      @NonNull View viewCsvApi, @NonNull View viewDefaultMail, @NonNull View viewGartaLin,
      @NonNull View viewMoonStore, @NonNull View viewPdfSetting, @NonNull View viewPrinter,
      @NonNull View viewSetting, @NonNull View viewSync, @NonNull View viewTheme,
      @NonNull View viewToolBar) {
    // Plain stores with no checks; the non-null guarantee rests on bind, not on this constructor.
    this.rootView = rootView;
    this.appSettingsTextview = appSettingsTextview;
    this.cardBackupDelete = cardBackupDelete;
    this.cardSettings = cardSettings;
    this.cardViewApp = cardViewApp;
    this.coinappHeadTextview = coinappHeadTextview;
    this.emailLayout = emailLayout;
    this.headBackupRestore = headBackupRestore;
    this.headFeedbackTextview = headFeedbackTextview;
    this.headMoonappTextview = headMoonappTextview;
    this.headRemoveAllData = headRemoveAllData;
    this.headRemoveAllDataTt = headRemoveAllDataTt;
    this.imgSyncSetting = imgSyncSetting;
    this.imgTheme = imgTheme;
    this.layoutPrinterSettings = layoutPrinterSettings;
    this.linearAppLanguage = linearAppLanguage;
    this.linearAppSettings = linearAppSettings;
    this.linearCsvReport = linearCsvReport;
    this.linearChangeTheme = linearChangeTheme;
    this.linearExportCsv = linearExportCsv;
    this.linearImageView = linearImageView;
    this.linearImportCsv = linearImportCsv;
    this.llSyncLog = llSyncLog;
    this.mailserverTextview = mailserverTextview;
    this.pdfsettingTextview = pdfsettingTextview;
    this.relativeBackup = relativeBackup;
    this.relativeCategory = relativeCategory;
    this.relativeFeedback = relativeFeedback;
    this.relativeInApp = relativeInApp;
    this.relativeLoginLayout = relativeLoginLayout;
    this.relativeMailServer = relativeMailServer;
    this.relativeMoonApp = relativeMoonApp;
    this.relativePdfSettings = relativePdfSettings;
    this.relativeRemoveAll = relativeRemoveAll;
    this.relativeRemoveAllTt = relativeRemoveAllTt;
    this.relativeSync = relativeSync;
    this.relativeSyncTt = relativeSyncTt;
    this.relativeTiles = relativeTiles;
    this.relativeVersionName = relativeVersionName;
    this.settingCardViewLogout = settingCardViewLogout;
    this.settingEmail = settingEmail;
    this.settingLogin = settingLogin;
    this.settingMoonId = settingMoonId;
    this.switchSettingSync = switchSettingSync;
    this.taskTilesTextview = taskTilesTextview;
    // Stores the nested binding, through which callers reach the toolbar's own children.
    this.toolBarLayout = toolBarLayout;
    this.tvAppLanguage = tvAppLanguage;
    this.tvAppLanguageVal = tvAppLanguageVal;
    this.tvCategory = tvCategory;
    this.tvCompanyName = tvCompanyName;
    this.tvCsvReport = tvCsvReport;
    this.tvExportCsv = tvExportCsv;
    this.tvImportCsv = tvImportCsv;
    this.tvPercentage = tvPercentage;
    this.tvPlanStatus = tvPlanStatus;
    this.tvPrinterHeader = tvPrinterHeader;
    this.tvSettingSync = tvSettingSync;
    this.tvSettingSyncTt = tvSettingSyncTt;
    this.tvStorageSyncTt = tvStorageSyncTt;
    this.tvSyncLogTitle = tvSyncLogTitle;
    this.tvUnverified = tvUnverified;
    this.tvValCategory = tvValCategory;
    this.txtChangeTheme = txtChangeTheme;
    this.valEmailServerTextview = valEmailServerTextview;
    this.valVersionName = valVersionName;
    this.viewAppPdfSetting = viewAppPdfSetting;
    this.viewAppSetting = viewAppSetting;
    this.viewBackup = viewBackup;
    this.viewCsv = viewCsv;
    this.viewCsvApi = viewCsvApi;
    this.viewDefaultMail = viewDefaultMail;
    this.viewGartaLin = viewGartaLin;
    this.viewMoonStore = viewMoonStore;
    this.viewPdfSetting = viewPdfSetting;
    this.viewPrinter = viewPrinter;
    this.viewSetting = viewSetting;
    this.viewSync = viewSync;
    this.viewTheme = viewTheme;
    // After these stores the instance never changes, since every field is final and the class has
    // no setters.
    this.viewToolBar = viewToolBar;
  }

  /**
   * Fulfils ViewBinding with the return type narrowed from View to LinearLayout. That holds
   * because bind casts the root to LinearLayout before calling the constructor.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates setting_fragment and binds it in one step. When attachToParent is true, parent must
   * be non-null because addView is called on it. When it is false, parent may be null and only
   * shapes the root's layout parameters.
   */
  @NonNull
  public static SettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attach set to false, the inflater returns the new root itself. With true it would
    // return the parent, and the binding's root would be the parent rather than the inflated
    // LinearLayout.
    View root = inflater.inflate(R.layout.setting_fragment, parent, false);
    if (attachToParent) {
      // Adds the root at the end of parent's children, using the layout parameters the inflater
      // built from parent.
      parent.addView(root);
    }
    // Bind runs every lookup. If it throws while attachToParent was true, the root has already
    // been added to parent.
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout holding all these ids beneath it, such as the root of a
   * setting_fragment tree. A root of another class can pass every lookup but fails with
   * ClassCastException at the final cast.
   */
  @NonNull
  public static SettingBinding bind(@NonNull View rootView) {
    // Looks up every required child; the first missing one is reported by its resource name.
    int id;
    // When the block is left by break, id holds the id of the lookup that failed, because each
    // step assigns id before searching. The throw below depends on that.
    missingId: {
      // Lookups run in this order, so when several views are missing only the first in the
      // sequence is named. If both cardSettings and tvCategory are absent, the message names
      // cardSettings, and tvCategory is reported only once cardSettings is restored.
      id = R.id.appSettingsTextview;
      // findChildViewById returns null when no view under rootView carries the id. A null here is
      // the only way out of the block other than the final return.
      TextView appSettingsTextview = ViewBindings.findChildViewById(rootView, id);
      if (appSettingsTextview == null) {
        break missingId;
      }

      id = R.id.cardBackupDelete;
      CardView cardBackupDelete = ViewBindings.findChildViewById(rootView, id);
      if (cardBackupDelete == null) {
        break missingId;
      }

      id = R.id.cardSettings;
      CardView cardSettings = ViewBindings.findChildViewById(rootView, id);
      if (cardSettings == null) {
        break missingId;
      }

      id = R.id.cardViewApp;
      CardView cardViewApp = ViewBindings.findChildViewById(rootView, id);
      if (cardViewApp == null) {
        break missingId;
      }

      // Resource names and field names differ in form: the id coinapp_head_textview fills
      // coinappHeadTextview. The error message uses the resource spelling, so search the layout
      // for that form.
      id = R.id.coinapp_head_textview;
      TextView coinappHeadTextview = ViewBindings.findChildViewById(rootView, id);
      if (coinappHeadTextview == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.head_backup_restore;
      TextView headBackupRestore = ViewBindings.findChildViewById(rootView, id);
      if (headBackupRestore == null) {
        break missingId;
      }

      id = R.id.head_feedback_textview;
      TextView headFeedbackTextview = ViewBindings.findChildViewById(rootView, id);
      if (headFeedbackTextview == null) {
        break missingId;
      }

      id = R.id.head_moonapp_textview;
      TextView headMoonappTextview = ViewBindings.findChildViewById(rootView, id);
      if (headMoonappTextview == null) {
        break missingId;
      }

      id = R.id.head_remove_all_data;
      TextView headRemoveAllData = ViewBindings.findChildViewById(rootView, id);
      if (headRemoveAllData == null) {
        break missingId;
      }

      id = R.id.head_remove_all_data_tt;
      TextView headRemoveAllDataTt = ViewBindings.findChildViewById(rootView, id);
      if (headRemoveAllDataTt == null) {
        break missingId;
      }

      id = R.id.img_sync_setting;
      ImageView imgSyncSetting = ViewBindings.findChildViewById(rootView, id);
      if (imgSyncSetting == null) {
        break missingId;
      }

      id = R.id.imgTheme;
      ImageView imgTheme = ViewBindings.findChildViewById(rootView, id);
      if (imgTheme == null) {
        break missingId;
      }

      id = R.id.layoutPrinterSettings;
      LinearLayout layoutPrinterSettings = ViewBindings.findChildViewById(rootView, id);
      if (layoutPrinterSettings == null) {
        break missingId;
      }

      id = R.id.linearAppLanguage;
      LinearLayout linearAppLanguage = ViewBindings.findChildViewById(rootView, id);
      if (linearAppLanguage == null) {
        break missingId;
      }

      id = R.id.linearAppSettings;
      LinearLayout linearAppSettings = ViewBindings.findChildViewById(rootView, id);
      if (linearAppSettings == null) {
        break missingId;
      }

      // The resource spelling linearCSVReport maps to the field linearCsvReport. A rename in the
      // layout must be matched here, in the field and in the constructor.
      id = R.id.linearCSVReport;
      LinearLayout linearCsvReport = ViewBindings.findChildViewById(rootView, id);
      if (linearCsvReport == null) {
        break missingId;
      }

      id = R.id.linearChangeTheme;
      LinearLayout linearChangeTheme = ViewBindings.findChildViewById(rootView, id);
      if (linearChangeTheme == null) {
        break missingId;
      }

      id = R.id.linearExportCSV;
      LinearLayout linearExportCsv = ViewBindings.findChildViewById(rootView, id);
      if (linearExportCsv == null) {
        break missingId;
      }

      id = R.id.linearImageView;
      LinearLayout linearImageView = ViewBindings.findChildViewById(rootView, id);
      if (linearImageView == null) {
        break missingId;
      }

      id = R.id.linearImportCSV;
      LinearLayout linearImportCsv = ViewBindings.findChildViewById(rootView, id);
      if (linearImportCsv == null) {
        break missingId;
      }

      id = R.id.llSyncLog;
      LinearLayout llSyncLog = ViewBindings.findChildViewById(rootView, id);
      if (llSyncLog == null) {
        break missingId;
      }

      id = R.id.mailserver_textview;
      TextView mailserverTextview = ViewBindings.findChildViewById(rootView, id);
      if (mailserverTextview == null) {
        break missingId;
      }

      id = R.id.pdfsetting_textview;
      TextView pdfsettingTextview = ViewBindings.findChildViewById(rootView, id);
      if (pdfsettingTextview == null) {
        break missingId;
      }

      id = R.id.relative_backup;
      LinearLayout relativeBackup = ViewBindings.findChildViewById(rootView, id);
      if (relativeBackup == null) {
        break missingId;
      }

      id = R.id.relative_category;
      LinearLayout relativeCategory = ViewBindings.findChildViewById(rootView, id);
      if (relativeCategory == null) {
        break missingId;
      }

      // Element types follow the layout, not the name prefix: relative_feedback is a
      // RelativeLayout while relative_backup and relative_category are LinearLayout.
      id = R.id.relative_feedback;
      RelativeLayout relativeFeedback = ViewBindings.findChildViewById(rootView, id);
      if (relativeFeedback == null) {
        break missingId;
      }

      id = R.id.relative_inApp;
      LinearLayout relativeInApp = ViewBindings.findChildViewById(rootView, id);
      if (relativeInApp == null) {
        break missingId;
      }

      id = R.id.relative_login_layout;
      RelativeLayout relativeLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLoginLayout == null) {
        break missingId;
      }

      id = R.id.relative_mail_server;
      LinearLayout relativeMailServer = ViewBindings.findChildViewById(rootView, id);
      if (relativeMailServer == null) {
        break missingId;
      }

      id = R.id.relative_moon_app;
      LinearLayout relativeMoonApp = ViewBindings.findChildViewById(rootView, id);
      if (relativeMoonApp == null) {
        break missingId;
      }

      id = R.id.relative_pdfsettings;
      LinearLayout relativePdfSettings = ViewBindings.findChildViewById(rootView, id);
      if (relativePdfSettings == null) {
        break missingId;
      }

      id = R.id.relative_remove_all;
      LinearLayout relativeRemoveAll = ViewBindings.findChildViewById(rootView, id);
      if (relativeRemoveAll == null) {
        break missingId;
      }

      id = R.id.relative_remove_all_tt;
      LinearLayout relativeRemoveAllTt = ViewBindings.findChildViewById(rootView, id);
      if (relativeRemoveAllTt == null) {
        break missingId;
      }

      id = R.id.relativeSync;
      RelativeLayout relativeSync = ViewBindings.findChildViewById(rootView, id);
      if (relativeSync == null) {
        break missingId;
      }

      id = R.id.relativeSyncTT;
      RelativeLayout relativeSyncTt = ViewBindings.findChildViewById(rootView, id);
      if (relativeSyncTt == null) {
        break missingId;
      }

      id = R.id.relative_tiles;
      LinearLayout relativeTiles = ViewBindings.findChildViewById(rootView, id);
      if (relativeTiles == null) {
        break missingId;
      }

      id = R.id.relative_version_name;
      RelativeLayout relativeVersionName = ViewBindings.findChildViewById(rootView, id);
      if (relativeVersionName == null) {
        break missingId;
      }

      id = R.id.setting_cardView_logout;
      CardView settingCardViewLogout = ViewBindings.findChildViewById(rootView, id);
      if (settingCardViewLogout == null) {
        break missingId;
      }

      id = R.id.settingEmail;
      TextView settingEmail = ViewBindings.findChildViewById(rootView, id);
      if (settingEmail == null) {
        break missingId;
      }

      id = R.id.settingLogin;
      TextView settingLogin = ViewBindings.findChildViewById(rootView, id);
      if (settingLogin == null) {
        break missingId;
      }

      id = R.id.settingMoonId;
      TextView settingMoonId = ViewBindings.findChildViewById(rootView, id);
      if (settingMoonId == null) {
        break missingId;
      }

      id = R.id.switch_setting_sync;
      SwitchCompat switchSettingSync = ViewBindings.findChildViewById(rootView, id);
      if (switchSettingSync == null) {
        break missingId;
      }

      id = R.id.task_tiles_textview;
      TextView taskTilesTextview = ViewBindings.findChildViewById(rootView, id);
      if (taskTilesTextview == null) {
        break missingId;
      }

      id = R.id.toolBarLayout;
      // Looked up as a plain View because only FilterViewBinding.bind below uses it, so no element
      // type is imposed here.
      View toolBarLayout = ViewBindings.findChildViewById(rootView, id);
      // A missing toolbar stops here, before FilterViewBinding.bind could receive null.
      if (toolBarLayout == null) {
        break missingId;
      }
      // The found view is passed to FilterViewBinding.bind, and the field keeps the returned
      // object, not the view. This call runs before the lookups that follow, so anything it raises
      // leaves those views unchecked.
      FilterViewBinding binding_toolBarLayout = FilterViewBinding.bind(toolBarLayout);

      id = R.id.tvAppLanguage;
      TextView tvAppLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvAppLanguage == null) {
        break missingId;
      }

      id = R.id.tvAppLanguageVal;
      TextView tvAppLanguageVal = ViewBindings.findChildViewById(rootView, id);
      if (tvAppLanguageVal == null) {
        break missingId;
      }

      id = R.id.tvCategory;
      TextView tvCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvCategory == null) {
        break missingId;
      }

      id = R.id.tv_company_name;
      TextView tvCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyName == null) {
        break missingId;
      }

      id = R.id.tvCsvReport;
      TextView tvCsvReport = ViewBindings.findChildViewById(rootView, id);
      if (tvCsvReport == null) {
        break missingId;
      }

      id = R.id.tvExportCSV;
      TextView tvExportCsv = ViewBindings.findChildViewById(rootView, id);
      if (tvExportCsv == null) {
        break missingId;
      }

      id = R.id.tvImportCSV;
      TextView tvImportCsv = ViewBindings.findChildViewById(rootView, id);
      if (tvImportCsv == null) {
        break missingId;
      }

      id = R.id.tv_percentage;
      TextView tvPercentage = ViewBindings.findChildViewById(rootView, id);
      if (tvPercentage == null) {
        break missingId;
      }

      id = R.id.tvPlanStatus;
      TextView tvPlanStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanStatus == null) {
        break missingId;
      }

      id = R.id.tvPrinterHeader;
      TextView tvPrinterHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvPrinterHeader == null) {
        break missingId;
      }

      id = R.id.tv_setting_sync;
      TextView tvSettingSync = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingSync == null) {
        break missingId;
      }

      // tv_setting_syncTT fills tvSettingSyncTt. The same TT to Tt change applies to
      // tv_storage_syncTT and relativeSyncTT.
      id = R.id.tv_setting_syncTT;
      TextView tvSettingSyncTt = ViewBindings.findChildViewById(rootView, id);
      if (tvSettingSyncTt == null) {
        break missingId;
      }

      id = R.id.tv_storage_syncTT;
      TextView tvStorageSyncTt = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageSyncTt == null) {
        break missingId;
      }

      id = R.id.tvSyncLogTitle;
      TextView tvSyncLogTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncLogTitle == null) {
        break missingId;
      }

      id = R.id.tvUnverified;
      TextView tvUnverified = ViewBindings.findChildViewById(rootView, id);
      if (tvUnverified == null) {
        break missingId;
      }

      id = R.id.tvValCategory;
      TextView tvValCategory = ViewBindings.findChildViewById(rootView, id);
      if (tvValCategory == null) {
        break missingId;
      }

      id = R.id.txtChangeTheme;
      TextView txtChangeTheme = ViewBindings.findChildViewById(rootView, id);
      if (txtChangeTheme == null) {
        break missingId;
      }

      id = R.id.val_email_server_textview;
      TextView valEmailServerTextview = ViewBindings.findChildViewById(rootView, id);
      if (valEmailServerTextview == null) {
        break missingId;
      }

      id = R.id.val_version_name;
      TextView valVersionName = ViewBindings.findChildViewById(rootView, id);
      if (valVersionName == null) {
        break missingId;
      }

      // From here every lookup assigns to View, so only the presence of the id is checked, not the
      // element class.
      id = R.id.viewAppPdfSetting;
      View viewAppPdfSetting = ViewBindings.findChildViewById(rootView, id);
      if (viewAppPdfSetting == null) {
        break missingId;
      }

      id = R.id.viewAppSetting;
      View viewAppSetting = ViewBindings.findChildViewById(rootView, id);
      if (viewAppSetting == null) {
        break missingId;
      }

      id = R.id.viewBackup;
      View viewBackup = ViewBindings.findChildViewById(rootView, id);
      if (viewBackup == null) {
        break missingId;
      }

      id = R.id.viewCsv;
      View viewCsv = ViewBindings.findChildViewById(rootView, id);
      if (viewCsv == null) {
        break missingId;
      }

      id = R.id.viewCsvApi;
      View viewCsvApi = ViewBindings.findChildViewById(rootView, id);
      if (viewCsvApi == null) {
        break missingId;
      }

      id = R.id.viewDefaultMail;
      View viewDefaultMail = ViewBindings.findChildViewById(rootView, id);
      if (viewDefaultMail == null) {
        break missingId;
      }

      id = R.id.viewGartaLin;
      View viewGartaLin = ViewBindings.findChildViewById(rootView, id);
      if (viewGartaLin == null) {
        break missingId;
      }

      id = R.id.viewMoonStore;
      View viewMoonStore = ViewBindings.findChildViewById(rootView, id);
      if (viewMoonStore == null) {
        break missingId;
      }

      id = R.id.viewPDFSetting;
      View viewPdfSetting = ViewBindings.findChildViewById(rootView, id);
      if (viewPdfSetting == null) {
        break missingId;
      }

      id = R.id.viewPrinter;
      View viewPrinter = ViewBindings.findChildViewById(rootView, id);
      if (viewPrinter == null) {
        break missingId;
      }

      id = R.id.viewSetting;
      View viewSetting = ViewBindings.findChildViewById(rootView, id);
      if (viewSetting == null) {
        break missingId;
      }

      id = R.id.viewSync;
      View viewSync = ViewBindings.findChildViewById(rootView, id);
      if (viewSync == null) {
        break missingId;
      }

      id = R.id.viewTheme;
      View viewTheme = ViewBindings.findChildViewById(rootView, id);
      if (viewTheme == null) {
        break missingId;
      }

      // Last lookup; falling past it means every required id was found.
      id = R.id.viewToolBar;
      View viewToolBar = ViewBindings.findChildViewById(rootView, id);
      if (viewToolBar == null) {
        break missingId;
      }

      // The only return. The cast to LinearLayout is what makes getRoot's narrowed type hold, and
      // the argument order must match the constructor's parameter order one for one.
      return new SettingBinding((LinearLayout) rootView, appSettingsTextview, cardBackupDelete,
          cardSettings, cardViewApp, coinappHeadTextview, emailLayout, headBackupRestore,
          headFeedbackTextview, headMoonappTextview, headRemoveAllData, headRemoveAllDataTt,
          imgSyncSetting, imgTheme, layoutPrinterSettings, linearAppLanguage, linearAppSettings,
          linearCsvReport, linearChangeTheme, linearExportCsv, linearImageView, linearImportCsv,
          llSyncLog, mailserverTextview, pdfsettingTextview, relativeBackup, relativeCategory,
          relativeFeedback, relativeInApp, relativeLoginLayout, relativeMailServer,
          relativeMoonApp, relativePdfSettings, relativeRemoveAll, relativeRemoveAllTt,
          relativeSync, relativeSyncTt, relativeTiles, relativeVersionName, settingCardViewLogout,
          settingEmail, settingLogin, settingMoonId, switchSettingSync, taskTilesTextview,
          binding_toolBarLayout, tvAppLanguage, tvAppLanguageVal, tvCategory, tvCompanyName,
          tvCsvReport, tvExportCsv, tvImportCsv, tvPercentage, tvPlanStatus, tvPrinterHeader,
          tvSettingSync, tvSettingSyncTt, tvStorageSyncTt, tvSyncLogTitle, tvUnverified,
          tvValCategory, txtChangeTheme, valEmailServerTextview, valVersionName,
          viewAppPdfSetting, viewAppSetting, viewBackup, viewCsv, viewCsvApi, viewDefaultMail,
          viewGartaLin, viewMoonStore, viewPdfSetting, viewPrinter, viewSetting, viewSync,
          viewTheme, viewToolBar);
    }
    // Reached only through a break. getResourceName returns the "package:type/entry" form, so a
    // missing cardSettings is reported as something like
    // "com.evdedor.timetracker:id/cardSettings". It throws Resources.NotFoundException if
    // id is not a known resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Bind never returns null: a missing view always ends in this unchecked NullPointerException.
    // Its message is the fixed prefix joined by concat to the resource name, so callers catching
    // other exception types will not see it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
