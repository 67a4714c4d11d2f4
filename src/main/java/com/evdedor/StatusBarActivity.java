/*
 * Base activity that sets up shared state, shows app-wide dialogs and routes the user into
 * subscription, upgrade and login screens. onCreate must run first: it loads the "MI_Pref"
 * preferences and the AppUtils and CommonFunctions helpers that every receiver and public method
 * reads, splits the subscription config, picks appVariant from the package name and applies a
 * theme before inflating the layout. Four broadcast receivers are registered in onCreate and
 * released in onDestroy. The alert, progress and force-login receivers drive dialogs, with the
 * sync dialog kept in syncProgressDialog. The public helpers choose PlanSubscriptionActivity
 * extras from the "purchase_found" and "HasSubscription" preference flags.
 */
package com.evdedor;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evdedor.Invoice.NewEditFragment;
import com.evdedor.Models.ProductListModel;
import com.evdedor.Product.ProductDetailsFragment;
import com.evdedor.Settings.PlanSubscriptionActivity;
import com.evdedor.timetracker.R;

import app.config.AppConstants2;
import constants.AppConstants;
import app.detail.AppUtils;
import app.detail.CommonFunctions;
import app.detail.CompanyDetailLoader;
import app.login.LoginDialogFragment;
import app.productlist.ProductListLoader;
import app.productlist.PurchaseFlow;
import app.productlist.PurchaseRestoreFlow;
import dashboard.ActivityResultCallback;
import dashboard.ActivityResultHelper;
import receivers.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class StatusBarActivity extends AppCompatActivity {


    /**
     * Assigned in onCreate. The receivers and helpers below dereference it without a null check,
     * so none of them may run before onCreate.
     */
    public SharedPreferences preferences;
    /**
     * Filled in onCreate from the comma-split subscription config: index 0 goes to firstConfig, 1
     * to secondConfig and 2 to thirdConfig.
     */
    public String firstConfig = "", thirdConfig = "", secondConfig = "";
    /**
     * 2 or 3 for the two package names matched in onCreate, 1 for any other package. Variant 2 is
     * pinned to the light default theme.
     */
    public int appVariant = 0;
    public AppUtils appUtils;
    public CommonFunctions productHelper;
    /**
     * A boxed Boolean, set once in onCreate from AppUtils.isFeatureEnabled.
     */
    public Boolean isFeatureEnabled = false;
    public FrameLayout mainContent;
    public ProgressBar progressBar;
    ConnectivityReceiver connectivityReceiver;
    /**
     * Owned by progressReceiver, which replaces it on each start event. It is dismissed on a stop
     * event, or in onResume once sync state reads idle.
     */
    ProgressDialog syncProgressDialog;
    ActivityResultHelper activityResultLauncher;

    /**
     * Handles "SHOW_ALERT" broadcasts. It shows the intent's "message" extra, with the title and
     * button text read from preferences and English text as the fallback.
     */
    BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String alertTitle = preferences.getString("AlertKey", "Alert");
            String okText = preferences.getString("OkeyKey","OK");
            appUtils.showAlertDialog(StatusBarActivity.this, alertTitle, intent.getStringExtra("message"),
                    okText, "no", false, false,"no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    }, null,null, false);
        }
    };

    /**
     * Handles "SHOW_PROGRESS" broadcasts while the activity is not finishing. syncStatus true with
     * isUpdateSync true refreshes the text. syncStatus true without isUpdateSync opens a new
     * dialog, and syncStatus false dismisses it.
     */
    BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                if (intent.getBooleanExtra("syncStatus", false)) {

                    // The percentage comes from the global AppConstants.syncProgress, not from the
                    // intent. With progress 40 and no "SyncingKey" stored, the text becomes
                    // "Syncing...(40%)". An update event that arrives while no dialog exists
                    // matches neither branch and is dropped.
                    if (syncProgressDialog != null && intent.getBooleanExtra("isUpdateSync", false)) {
                        syncProgressDialog.setMessage(preferences.getString("SyncingKey"
                                , "Syncing...") + "(" + AppConstants.syncProgress + "%)");
                    } else if (!intent.getBooleanExtra("isUpdateSync", false)) {

                        // A start event without "isUpdateSync" always builds a new dialog and
                        // replaces the reference. A dialog that was already showing is
                        // dismissed first.
                        if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
                            syncProgressDialog.dismiss();
                        }
                        syncProgressDialog = new ProgressDialog(StatusBarActivity.this);
                        syncProgressDialog.setMessage(preferences.getString("SyncingKey"
                                , "Syncing...") + "(" + AppConstants.syncProgress + "%)");
                        // Not cancelable, so Back cannot close it. Only a stop broadcast, a later
                        // start event or onResume dismisses it.
                        syncProgressDialog.setCancelable(false);

                        // Any exception from show() is swallowed, and syncProgressDialog still
                        // points at the new dialog even if it never appeared.
                        try {
                            syncProgressDialog.show();
                        } catch (Exception e) {
                        }
                    }
                } else {

                    if (syncProgressDialog != null && syncProgressDialog.isShowing()) {
                        syncProgressDialog.dismiss();
                    }
                }
            }

        }
    };

    /**
     * Handles "FORCE_LOGIN_BROADCAST". There are two guards: an added fragment tagged
     * "LoginDialog", and the "isForceLoginOpen" preference flag. The error message and email from
     * the intent are passed to the dialog as arguments.
     */
    BroadcastReceiver forceLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Prevent adding dialog multiple times
            if (getSupportFragmentManager().findFragmentByTag("LoginDialog") != null) {
                Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("LoginDialog");
                Objects.requireNonNull(dialogFragment);
                if (dialogFragment.isAdded()) return; // Already showing
            }

            // The flag is written before the fragment is added and persists in preferences. While
            // it reads true, later broadcasts add no dialog, even when no "LoginDialog" fragment
            // exists.
            if (!preferences.getBoolean("isForceLoginOpen", false)) {
                preferences.edit().putBoolean("isForceLoginOpen", true).apply();

                Fragment dialogFragment = new LoginDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isForceLogin", true);
                bundle.putString("errorMsg", intent.getStringExtra("errorMsg"));
                bundle.putString("errorEmail", intent.getStringExtra("errorEmail"));
                dialogFragment.setArguments(bundle);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialogFragment, "LoginDialog");
                // commitAllowingStateLoss lets the add go through after the state has been saved,
                // where commit() would throw IllegalStateException. The added dialog can then be
                // lost if the activity is restored.
                ft.commitAllowingStateLoss();
            }
        }
    };

    /**
     * Opens PlanSubscriptionActivity with "purchase" set to 1 in every case. At most one more
     * marker is added, and the team-upgrade marker takes precedence over isUpgrade.
     */
    private void openUpgradeSettings(boolean isUpgrade) {
        int currentCompanyCount = new CompanyDetailLoader().loadCompanyDetail(this,
                "","ALL").size();
        String companyMessage = preferences.getString("ExceedCompanyCountMessageKey","" +
                "You've %@ and as per your current plan allowing @%, kindly delete extra " +
                "companies or upgrade the plan required for the data to continue.")
                .replace("%@",String.valueOf(currentCompanyCount))
                .replace("@%",preferences.getString("company_limit","1"));

        Intent activityIntent = new Intent(StatusBarActivity.this,
                PlanSubscriptionActivity.class);
        activityIntent.putExtra("purchase", 1);

        // The check is an exact string match between the global limitMessage and the stored
        // "MultiUserPlanAlertKey" text, or its English default. A message worded any other way
        // falls through to the isUpgrade branch.
        if (AppConstants.limitMessage.equals(preferences.getString(
                "MultiUserPlanAlertKey","Your current plan requires multi-users support, " +
                        "would you like to upgrade it?"))) {
            activityIntent.putExtra("isComingFromUpgradeTeam",true);
        } else if (isUpgrade) {
            // The key comes from productHelper and is passed as is. An empty key is still sent
            // whenever isUpgrade is true.
            activityIntent.putExtra("upgradeProductKey", productHelper.getUpgradeProductKey());
            activityIntent.putExtra("isComingFromUpgrade", true);
        }

        startActivity(activityIntent);
    }

    /**
     * Without a network it shows the connection alert at once. Otherwise PurchaseFlow runs, and
     * its result string picks the outcome: "error" shows a failure alert, "" shows a no-purchases
     * alert, and anything else is handed to PurchaseRestoreFlow along with the message and val
     * values.
     */
    public void restorePurchases() {
        if (AppUtils.isNetworkAvailable(this)) {
            new PurchaseFlow(this, new PurchaseFlow.PurchaseListener() {
                @Override
                public void onPurchaseResult(String result, String message, String val) {
                    // equalsIgnoreCase is called on result, so a null result would throw here. The
                    // alerts are posted through runOnUiThread so they show on the main thread
                    // whichever thread calls the listener.
                    if (result.equalsIgnoreCase("error")) {
                        runOnUiThread(() -> appUtils.showAlertDialog(StatusBarActivity.this,
                                preferences.getString("RestorePurchaseKey","Restore Purchases"), preferences.getString("ErrorInRestoreMsg",
                                        "Unable to restore purchases."),
                                preferences.getString("OkeyKey","OK"), "no",
                                false, false, "no", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                    }
                                }, null, null, false));
                    } else if (result.equalsIgnoreCase("")) {
                        runOnUiThread(() -> appUtils.showAlertDialog(StatusBarActivity.this,
                                preferences.getString("RestorePurchaseKey","Restore Purchases"), preferences.getString("NotPurchaseMsg",
                                        "No purchases found with current Store ID."),
                                preferences.getString("OkeyKey","OK"), "no",
                                false, false, "no", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        arg0.cancel();
                                    }
                                }, null, null, false));
                    } else {
                        // result, message and val are forwarded unchanged, together with the fixed
                        // "true" string and the true flag.
                        new PurchaseRestoreFlow(StatusBarActivity.this,
                                result, message, val, "true",
                                true, new PurchaseRestoreFlow.RestoreListener() {
                            @Override
                            public void onRestored(int result, String message, String type) {

                            }
                        });
                    }

                }
            }).start();
        } else {
            appUtils.showAlertDialog(StatusBarActivity.this,
                    preferences.getString("AlertKey","Alert"), preferences.getString("NetworkErrorKeyMessage",
                            "The Internet connection not available."),
                    preferences.getString("OkeyKey","OK"), "no", false,
                    false, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.cancel();
                        }
                    }, null, null, false);
        }
    }

    /**
     * Confirms before opening the subscription screen. The stored template has "%@" replaced by
     * productName first, and then every "7" replaced by the free-trial day count. With productName
     * "invoice" and a count of "14", the default text reads "Please start your 14 day free trial
     * to add your first invoice". Because the order is fixed, any "7" inside productName is also
     * replaced.
     */
    public void showTrialPrompt(String productName){

        appUtils.showAlertDialog(this, "no", preferences.getString(
                        "ContactUpgradeForGroup5", "Please start your 7 day free trial to add your first %@")
                        .replace("%@", productName)
                        .replace("7", AppUtils.getFreeTrialDays(preferences)),
                preferences.getString("OkeyKey", "OK"),
                preferences.getString("CancelKey", "Cancel"),
                false, true, "no",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        AppUtils.logEvent(StatusBarActivity.this, AppConstants2.EventType.trialPromptAccepted());

                        // When no purchase was found and "HasSubscription" is "0", the screen
                        // opens with "isFor" set to 1. Otherwise it opens with "purchase" set to
                        // 1. The trial-accepted event is logged before either branch.
                        if (!preferences.getBoolean("purchase_found", false)
                                && preferences.getString("HasSubscription", "0").equalsIgnoreCase("0")) {

                            Intent activityIntent = new Intent(StatusBarActivity.this,
                                    PlanSubscriptionActivity.class);
                            activityIntent.putExtra("isFor", 1);
                            startActivity(activityIntent);

                        } else {

                            Intent activityIntent = new Intent(StatusBarActivity.this,
                                    PlanSubscriptionActivity.class);
                            activityIntent.putExtra("purchase", 1);
                            startActivity(activityIntent);
                        }

                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();


                    }
                }, null, false);

    }
    /**
     * Uses the same "LoginDialog" tag that forceLoginReceiver looks for, so while this dialog is
     * added, force-login broadcasts are ignored. This method does not check for an existing tag,
     * so each call adds another dialog.
     */
    public void showLoginDialog(boolean isComingForInAppPurchase) {
        Fragment dialogFragment = new LoginDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isComingFromPurchase", isComingForInAppPurchase);
        dialogFragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialogFragment, "LoginDialog");
        ft.commitAllowingStateLoss();
    }

    /**
     * Users with a found purchase, a taken trial or an active subscription go to the plan screen.
     * Everyone else gets the trial prompt. The product lists cached under "ProductLists" decide
     * whether they must first be loaded, which needs a network connection.
     */
    public void showSubscriptionOptions(){

        if(preferences.getBoolean("purchase_found", false)
                || preferences.getBoolean("trial_taken", false)
                || AppUtils.hasActiveSubscription()  ){


            AppUtils.logEvent(this, AppConstants2.EventType.subscriptionOptionsOpened());

            if(preferences.getString("ProductLists","").equalsIgnoreCase("")){

                if (AppUtils.isNetworkAvailable(this)){


                    // After loading, the lists are saved to "ProductLists" before the screen
                    // opens. The next call then takes the cached branch and skips the network
                    // check.
                    new app.productlist.ProductListLoader(this, false, new app.productlist.ProductListLoader.ProductListCallback() {
                        @Override
                        public void onProductListLoaded(ArrayList<ArrayList<ProductListModel>> productLists) {
                            AppUtils.saveListInPreferences("ProductLists",productLists);

                            // On this freshly loaded path, a user with no purchase and
                            // "HasSubscription" "0" gets "isFor" 0. Any other user gets "purchase"
                            // 1.
                            if (!preferences.getBoolean("purchase_found", false) && preferences.getString(
                                    "HasSubscription", "0").equalsIgnoreCase("0")) {

                                Intent activityIntent = new Intent(StatusBarActivity.this,
                                        PlanSubscriptionActivity.class);
                                activityIntent.putExtra("isFor",0);
                                // All four launches in this method use request code 123.
                                activityResultLauncher.launch(123, activityIntent,
                                        new ActivityResultCallback() {
                                            @Override
                                            public void onActivityResult(int resultCode, Intent data) {

                                            }
                                        });

                            } else {
                                Intent activityIntent = new Intent(StatusBarActivity.this,
                                        PlanSubscriptionActivity.class);
                                activityIntent.putExtra("purchase", 1);
                                activityResultLauncher.launch(123, activityIntent,
                                        new ActivityResultCallback() {
                                            @Override
                                            public void onActivityResult(int resultCode, Intent data) {

                                            }
                                        });

                            }



                        }
                    });


                } else {

                    appUtils.showAlertDialog(this,
                            preferences.getString("AlertKey","Alert"), preferences.getString("NetworkErrorKeyMessage",
                                    "The Internet connection not available."),
                            preferences.getString("OkeyKey","OK"), "no", false,
                            false, "no", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.cancel();
                                }
                            }, null, null, false);
                }

            }else {

                // Redirect to Upgrade option
                if (!preferences.getBoolean("purchase_found", false) && preferences.getString(
                        "HasSubscription", "0").equalsIgnoreCase("0")) {

                    Intent activityIntent = new Intent(this,
                            PlanSubscriptionActivity.class);
                    activityIntent.putExtra("purchase", 1);
                    activityResultLauncher.launch(123, activityIntent,
                            new ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {

                                }
                            });

                } else {
                    Intent activityIntent = new Intent(this,
                            PlanSubscriptionActivity.class);
                    activityIntent.putExtra("isFor",0);
                    activityResultLauncher.launch(123, activityIntent,
                            new ActivityResultCallback() {
                                @Override
                                public void onActivityResult(int resultCode, Intent data) {

                                }
                            });

                }



            }


        }else{
            // Locale.ROOT keeps the lowercasing independent of the device language. In Turkish,
            // for example, "I" would otherwise become a dotless i.
            showTrialPrompt(preferences.getString("ProductKey", "Product").toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Shows the plan-limit alert with Upgrade, Restore Purchases and Cancel buttons. The message
     * is the global limitMessage, or the stored data-exceeded text when limitMessage is empty.
     */
    public void showDataLimitAlert(){


        String alertMessage = AppConstants.limitMessage;


        if(alertMessage.equalsIgnoreCase("")){

            alertMessage = preferences.getString("DataExceedMessageKey",
                    "You've exceeded your current plan limit, kindly delete extra data or " +
                            "upgrade the plan required for the data to continue.");
        }

        // The title is Upgrade when an upgrade product key exists or no subscription is active.
        // Only a subscribed user with an empty upgrade key gets Support. Example: key "" with an
        // active subscription gives "Support", so the first button calls contactSupport.
        String title = !productHelper.getUpgradeProductKey().equals("") || !AppUtils.hasActiveSubscription()
                ? preferences.getString("UpgradeKey", "Upgrade")
                : preferences.getString("SupportTitleKey", "Support");


        appUtils.showAlertDialog(this,
                title, alertMessage,
                preferences.getString("UpgradeKey", "Upgrade"),
                preferences.getString("RestorePurchaseKey", "Restore Purchases"),
                true, true, preferences.getString("CancelKey", "Cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();

                        // The branch is chosen by comparing the title text, not a stored flag. If
                        // the stored Upgrade and Support strings were identical, this would always
                        // take the support path.
                        if (title.equals(preferences.getString(
                                "SupportTitleKey", "Support"))) {
                            appUtils.contactSupport(StatusBarActivity.this, preferences, 9);
                        } else {

                            // Users with no purchase and "HasSubscription" "0" go straight to the
                            // plan screen with "isFor" 1. Others go through
                            // openUpgradeSettings(true), which adds the upgrade product key.
                            if (!preferences.getBoolean("purchase_found", false) && preferences.getString(
                                    "HasSubscription", "0").equalsIgnoreCase("0")) {
                                Intent activityIntent = new Intent(StatusBarActivity.this,
                                        PlanSubscriptionActivity.class);
                                activityIntent.putExtra("isFor", 1);
                                startActivity(activityIntent);
                            } else {
                                openUpgradeSettings(true);
                            }
                        }


                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // A user id of "0" or "" counts as logged out. That user gets the login
                        // dialog flagged for purchase, and restorePurchases runs only for a
                        // logged-in user.
                        if (preferences.getString("current_user_id", "0").equalsIgnoreCase("0") ||
                                preferences.getString("current_user_id", "0").equalsIgnoreCase("")) {
                            showLoginDialog(true);
                        } else {
                            restorePurchases();
                        }

                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();

                    }
                }, false);


    }

    public void showUnverifiedAccountAlert(){



        // Shows a single OK alert asking the user to verify the account.
        appUtils.showAlertDialog(this, preferences.getString("AlertKey","Alert"),
                preferences.getString("VerifyAccountKey",
                        "Your account is not verified yet, To verify please check your inbox or my account section"),
                preferences.getString("OkeyKey","OK"), "", false,
                false, "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.cancel();
                    }
                }, null, null, false);


    }

    /**
     * Tracks whether the system night mode is on in AppConstants.isSystemDarkMode and refreshes
     * the theme on each change. The package pinned to light mode in onCreate returns before
     * anything is updated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);



        if(getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) return;


        // Masking uiMode isolates the night bits. Only UI_MODE_NIGHT_YES counts as dark, so both
        // NIGHT_NO and NIGHT_UNDEFINED fall to the default branch.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:

                if(AppUtils.appContext.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) return;



                AppConstants.isSystemDarkMode = true;


                // Only the first fragment in the manager's list is checked. When that fragment is
                // one of these two editor types, the dark flag is already updated but refreshTheme
                // is skipped.
                if(!getSupportFragmentManager().getFragments().isEmpty()){
                    if(getSupportFragmentManager().getFragments().get(0) instanceof NewEditFragment)return;
                    if(getSupportFragmentManager().getFragments().get(0) instanceof ProductDetailsFragment) return;
                }
                AppUtils.refreshTheme(this);

                break;
            default:


                if(AppUtils.appContext.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) return;
                AppConstants.isSystemDarkMode = false;

                // Same rule as the dark branch: the flag becomes false first, and the theme
                // refresh is skipped while either editor fragment is first.
                if(!getSupportFragmentManager().getFragments().isEmpty()){
                    if(getSupportFragmentManager().getFragments().get(0) instanceof NewEditFragment)return;
                    if(getSupportFragmentManager().getFragments().get(0) instanceof ProductDetailsFragment) return;
                }
                AppUtils.refreshTheme(this);

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate, ahead of any fragment restoration or view creation.
        AppUtils.setupActivity(this);

        super.onCreate(savedInstanceState);

        activityResultLauncher = new ActivityResultHelper(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Loaded before the helpers and the theme step, both of which read from it.
        preferences = getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);

        appUtils = new AppUtils(this);
        productHelper = new CommonFunctions(this);

        String subscription = AppUtils.getSubscriptionConfig();

        // The config must hold at least three comma-separated parts. Fewer parts make the index 2
        // read throw ArrayIndexOutOfBoundsException and abort onCreate.
        String[] subConfig = subscription.split(",");

        firstConfig = subConfig[0];
        thirdConfig = subConfig[2];
        secondConfig = subConfig[1];


        switch (getPackageName()){
            case "com.evdedor.posandroid":
                appVariant = 2;
                break;
            case "com.evdedor.timetracker":
                appVariant = 3;
                break;
            default:
                appVariant = 1;
                break;
        }



        // Variant 2 forces light mode and the default theme. Other variants apply the style
        // resource id stored under "themeColor", falling back to AppTheme. Both run before
        // setContentView so the inflated views pick up the theme's attributes.
        if(appVariant == 2){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            this.getTheme().applyStyle(R.style.AppThemeDefault, true);
        }else {
            this.getTheme().applyStyle(preferences
                    .getInt("themeColor", R.style.AppTheme), true);
        }

        isFeatureEnabled = AppUtils.isFeatureEnabled(this);


        this.setContentView(R.layout.activity_status_bar);

        mainContent = findViewById(R.id.mainContent);
        progressBar = findViewById(R.id.progressBar);


        // Registered here because onDestroy unregisters it unconditionally.
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter connectionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, connectionFilter);

        IntentFilter alertFilter = new IntentFilter("SHOW_ALERT");


        // On API 33 and above, these receivers are registered as not exported, so broadcasts sent
        // by other apps do not reach them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(alertReceiver, alertFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(alertReceiver, alertFilter);
        }


        IntentFilter progressFilter = new IntentFilter("SHOW_PROGRESS");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(progressReceiver, progressFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(progressReceiver, progressFilter);
        }


        IntentFilter forceLoginFilter = new IntentFilter("FORCE_LOGIN_BROADCAST");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(forceLoginReceiver, forceLoginFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(forceLoginReceiver, forceLoginFilter);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each of these four was registered in onCreate. Unregistering one that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(alertReceiver);
        unregisterReceiver(progressReceiver);
        unregisterReceiver(forceLoginReceiver);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new AppUtils(this);
        // A leftover sync dialog is closed only when the global state shows no sync running and
        // progress back at 0. If progress is above 0, the dialog stays even when isSyncing is
        // false.
        if(!AppConstants.isSyncing && AppConstants.syncProgress == 0){

            if(syncProgressDialog!=null && syncProgressDialog.isShowing()) {
                syncProgressDialog.dismiss();
            }

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
