/*
 * Runs one batch action over a list of selected expense pks: trash, delete, reactivate, duplicate,
 * gather data for an invoice, or export an expense's attachment to open or email it. The
 * constructor reads currency and company settings and at once starts BatchTask, whose integer
 * action code picks the work done off the UI thread in doInBackground and the follow-up dialog or
 * screen in onPostExecute. Methods share state through fields: loadExpenseStates fills activePks,
 * statusByPk and the recurring flag that the trash and activate dialogs later read, and
 * prepareExpenseList fills expenseData and attachmentCount for the invoice screen. Status changes
 * open a database helper, update each pk, add an activity row, close the helper and then call
 * ActionCallback.onFinished.
 */
package com.evdedor.Invoice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;

import androidx.core.content.FileProvider;

import constants.AppConstants;
import app.config.AppConstants2;
import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.ExpenseDetailStore;
import app.detail.ExpenseItemLoader;
import app.detail.ImageInfoStore;
import app.detail.ImageItem;
import app.detail.LineItem;
import app.detail.MediaItem;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import app.detail.TaxInfoLoader;
import app.detail.TaxItem;
import app.print.FilePrinter;
import app.summary.InvoiceTotalsCalculator;

import com.evdedor.db.model.TableImageInfo;
import com.evdedor.db.model.TableItemLineInfo;
import com.evdedor.db.model.additional.ExpensePeople;
import com.evdedor.timetracker.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseBatchHandler {
    /**
     * Pks that a status change covers when it applies to a whole series. loadExpenseStates adds
     * each selected pk, or the pk held in a recurring expense's extension, and for recurring
     * expenses with an end date also the later occurrence pks the database returns. The list is
     * created once in the constructor and never cleared, so a second loadExpenseStates call on the
     * same handler would append to the earlier entries.
     */
    ArrayList<String> activePks;
    /**
     * Filled next to activePks by loadExpenseStates but without the extra recurring occurrences;
     * it is recreated at the start of each loadExpenseStates call.
     */
    ArrayList<String> pendingPks;
    /**
     * Tax names read from the source item line's comma-separated list during duplication; rebuilt
     * for each duplicated expense.
     */
    ArrayList<String> taxNames;
    /**
     * Loader result for the expense being handled at the moment; duplicateSelectedExpenses and
     * prepareExpenseList overwrite it for every pk and read only index 0.
     */
    ArrayList<MediaItem> expenseRecords;
    ArrayList<LineItem> itemRecords;
    ArrayList<ImageItem> attachmentRecords;
    ArrayList<CompanyInfo> companyRecords;
    /**
     * Filled only under action 2: a person pk mapped to that person's trashed status (Ctrash,
     * Vtrash or deleted), for people linked to the selected expenses. Empty means no linked person
     * needs restoring; showMoveToActiveDialog empties it while restoring each one.
     */
    HashMap<String, String> statusByPk;
    /**
     * One map per selected expense with the keys attachmentPK, expensePk and notes, built by
     * prepareExpenseList and passed as an extra to the invoice screen.
     */
    ArrayList<HashMap<String, String>> expenseData;
    /**
     * Expense pks chosen by the caller. The constructor stores the caller's list object itself,
     * and every action iterates over it.
     */
    ArrayList<String> selectedPks;

    Activity activity;
    ExpenseDetailStore expenseLoader;
    AppUtils dialogHelper;
    ExpenseItemLoader itemLoader;
    ImageInfoStore attachmentLoader;
    /**
     * The "MI_Pref" preferences. Besides settings such as the company key and user id, they supply
     * every dialog label and message, each with an English fallback when the key is missing.
     */
    public SharedPreferences prefs;
    /**
     * Created in onPreExecute for every action except 0; dismissProgressDialog accepts it being
     * null.
     */
    ProgressDialog progressDialog;

    /**
     * Set to true by loadExpenseStates when any selected expense is treated as recurring, and
     * never reset. It switches the trash and activate dialogs to their three-button form that
     * offers this expense only or all future ones.
     */
    boolean recurring = false;
    /**
     * Number of selected expenses whose first linked image holds more than four bytes. Above one,
     * action 4 warns that only one attachment reaches the invoice.
     */
    int attachmentCount = 0;
    /**
     * The same code BatchTask receives: 0 trash, 1 delete, 2 reactivate, 3 duplicate, 4 build
     * invoice data, 5 open attachment, 6 email attachment. Methods outside the task branch on it
     * too, so it must match the task's code.
     */
    int actionType;
    /**
     * These three currency strings are split out in the constructor and passed to the totals
     * calculator and the amount formatter.
     */
    String currencySymbol = "";
    String currencyFormat = "";
    String decimalSeparator = "";
    /**
     * Pk of the most recent copy written by duplicateSelectedExpenses; it is broadcast only when
     * exactly one expense was selected.
     */
    String lastExpensePk = "";

    private ActionCallback listener;

    /**
     * Called on the UI thread once a database action has been applied, either from onPostExecute
     * or from a dialog button.
     */
    public interface ActionCallback {
        void onFinished();
    }

    /**
     * Creating the handler starts the work: the task is queued on the shared thread pool, so no
     * further call is needed. The currency setting must have at least three comma-separated parts,
     * or the array reads below throw ArrayIndexOutOfBoundsException.
     */
    public ExpenseBatchHandler(Activity activity,
                               int actionType,
                               ArrayList<String> selectedPks,
                               ActionCallback listener) {

        this.activity = activity;
        this.selectedPks = selectedPks;
        this.listener = listener;
        this.actionType = actionType;

        activePks = new ArrayList<>();
        expenseRecords = new ArrayList<>();
        expenseLoader = new ExpenseDetailStore();
        pendingPks = new ArrayList<>();

        // Parts are read as symbol, decimal separator, format, so a setting "S,D,F" gives symbol
        // S, separator D and format F.
        String[] currencyInfo = AppUtils.getCurrencySettings().split(",");
        currencySymbol = currencyInfo[0];
        currencyFormat = currencyInfo[2];
        decimalSeparator = currencyInfo[1];

        companyRecords = new ArrayList<>();

        prefs = this.activity.getSharedPreferences(
                "MI_Pref",
                this.activity.MODE_PRIVATE
        );

        CompanyDetailLoader companyLoader = new CompanyDetailLoader();

        // Company row for the selected company key, defaulting to "1". Index 0 of this list is
        // later read for currency, cc, bcc and font settings when emailing, so it must not be
        // empty there.
        companyRecords = companyLoader.loadCompanyDetail(
                this.activity,
                prefs.getString(AppConstants.selectedCompanyKey, "1"),
                "ONE"
        );

        dialogHelper = new AppUtils(this.activity);
        // Started last, after every field the task reads has been set.
        new BatchTask(actionType,selectedPks).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds its own copy of the action code and pk list. onPreExecute and onPostExecute run on the
     * UI thread and doInBackground on a worker, so dialogs are shown only from the first two or
     * through runOnUiThread.
     */
    public class BatchTask extends AsyncTask<Void, Void, Void> {
        int action;
        ArrayList<String> pks;

        public BatchTask(int action, ArrayList<String> pks){
            this.action = action;
            this.pks = pks;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Actions 0 and 2 only gather state; their dialogs follow in onPostExecute. Action 1
            // has nothing to load, so it just posts its confirmation dialog to the UI thread.
            // Codes outside 0 to 6 do nothing here.
            switch (action) {
                case 0:
                    loadExpenseStates();
                    break;
                case 1:
                    activity.runOnUiThread(() -> showDeleteDialog());
                    break;
                case 2:
                    loadExpenseStates();
                    break;
                case 3:
                    duplicateSelectedExpenses();
                    break;
                case 4:
                    prepareExpenseList();
                    break;
                case 5:
                    saveExpenseAttachments();
                    break;
                case 6:
                    saveExpenseAttachments();
                    break;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Actions 5 and 6 close the progress dialog themselves, in openAttachment,
            // sendExpenseEmail or the fallback branch of saveExpenseAttachments, once each
            // exported expense is handled.
            if (action != 5 && action != 6){
                dismissProgressDialog();
            }
            if (action == 0){
                showTrashOrActiveDialog();
            } else if (action == 2){
                // No trashed person is linked to the selection. A recurring selection still needs
                // the this-or-all choice; otherwise every pk in activePks is set active at once.
                if (statusByPk.size() == 0){
                    if (recurring){
                        showTrashOrActiveDialog();
                    } else {
                        DatabaseHelper obj_DatabaseHelper = new DatabaseHelper(activity);
                        obj_DatabaseHelper.openDatabase();
                        // Iterates activePks rather than selectedPks. When recurring is false,
                        // loadExpenseStates took its non-recurring branch for every pk and added
                        // exactly one pk per selected expense.
                        for (int i = 0; i < activePks.size(); i++) {
                            obj_DatabaseHelper.updateExpenseStatus(activePks.get(i), "active");
                            ArrayList<MediaItem> expenses = expenseLoader.loadExpenseDetails(activity,activePks.get(i),"ONE", "", "no", "", "");

                            // The activity row is written only when the loader returns the
                            // expense; its version and mimeType, which this class uses as the
                            // linked person pk, fill the number and person columns.
                            if (expenses.size() > 0) {
                                // Activity pks are a fixed prefix plus a random UUID, so every log
                                // entry gets a new key.
                                String activityPk = "ACT-" + UUID.randomUUID().toString();

                                obj_DatabaseHelper.insertActivity(activityPk,prefs.getString(AppConstants.selectedCompanyKey, "1") ,
                                        activePks.get(i),
                                        ActivityConstants.Companion.getExpenseModule(),
                                        ActivityConstants.Companion.getActivateAction(), expenses.get(0).version,
                                        expenses.get(0).mimeType, "", "", "", 0, 0,
                                        Calendar.getInstance().getTimeInMillis(),
                                        0,false, 0);
                            }
                        }
                        obj_DatabaseHelper.closeDatabase();
                        listener.onFinished();
                    }
                } else {
                    // At least one linked person is trashed, so the user is asked whether to
                    // restore them before the expenses are activated.
                    showMoveToActiveDialog();
                }
            } else if (action == 3) {
                // Duplication and its broadcast already finished on the worker; here only the
                // listener is told.
                listener.onFinished();
            } else if (action == 4){
                // More than one selected expense carries an attachment and the invoice takes just
                // one, so the user must confirm first; Cancel closes the warning without opening
                // the invoice.
                if (attachmentCount > 1){
                    dialogHelper.showAlertDialog(activity, prefs.getString("AlertKey", "Alert"),
                                    prefs.getString(
                                            "CopyExpenseAttachmentKey",
                                            "Multiple attachments are not supported, only a single attachment will be added to the invoice."
                                    ),
                                    prefs.getString("ContinueKey", "Continue"),
                                    prefs.getString("CancelKey", "Cancel"), false, true, "",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            openInvoiceScreen();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    }, null, false);
                } else {
                    openInvoiceScreen();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Action 0 shows no progress dialog; every other action shows a non-cancelable one
            // until onPostExecute or the export path closes it.
            if (action != 0){
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(prefs.getString("PleaseWaitMsg", "Please wait..."));
                progressDialog.setCancelable(false);
                progressDialog.show();
                AppUtils.styleProgressDialog(activity,progressDialog);
            }
        }
    }

    /**
     * Copies each selected expense with a non-empty category into a new draft: a new expense row
     * with the next expense number, a copy of its first item and that item's category, its first
     * image and one user tax row for each tax name on the source item line. It runs on the worker
     * thread. Any exception stops the loop, closes the database and skips the broadcast, while
     * notifyDataChanged still runs.
     */
    private void duplicateSelectedExpenses() {
        // DatabaseHelper2 is held through the DatabaseHelper type, so it is a subclass of it. This
        // one helper stays open for the whole loop and is also passed into addTaxEntries.
        DatabaseHelper obj_DatabaseHelper = new DatabaseHelper2(activity);
        try {
            String expenseNumber;
            String expensePk;
            String itemSourcePk;
            String taxType = "1";
            obj_DatabaseHelper.openDatabase();
            for (int i = 0; i < selectedPks.size(); i++) {// insert expense info
                expenseRecords = expenseLoader.loadExpenseDetails(activity,
                        selectedPks.get(i),
                        "ONE", "", "no", "", "");
                // Only the first loader row is used. An expense with a null or empty category is
                // skipped entirely and takes no number.
                if (expenseRecords.size() > 0 && expenseRecords.get(0).category != null && !expenseRecords.get(0).category.isEmpty()) {
                    // A null or empty next number falls back to "1".
                    expenseNumber = obj_DatabaseHelper.getNextExpenseNumber();
                    if (expenseNumber == null || expenseNumber.equalsIgnoreCase("")){
                        expenseNumber = "1";
                    }
                    // createdAt and modifiedAt go through Double.parseDouble below, so null or
                    // blank values become "0.0"; any other non-numeric text throws and ends the
                    // whole batch.
                    if (expenseRecords.get(0).modifiedAt == null || expenseRecords.get(0).modifiedAt.equalsIgnoreCase("")) {
                        expenseRecords.get(0).modifiedAt = "0.0";
                    }
                    if (expenseRecords.get(0).createdAt == null || expenseRecords.get(0).createdAt.equalsIgnoreCase("")) {
                        expenseRecords.get(0).createdAt = "0.0";
                    }
                    // The source expense's name field is the key its items and item line are
                    // stored under; both lookups below use it.
                    itemSourcePk = expenseRecords.get(0).name;

                    itemRecords = new ArrayList<>();
                    itemLoader = new ExpenseItemLoader();
                    itemRecords = itemLoader.loadItems(activity,"one", itemSourcePk,
                            activity.getResources().getString(R.string.expense));

                    // A new random pk for the copy. The item, image and tax rows below are
                    // attached to it, never to the source expense.
                    expensePk = "EXP-" + UUID.randomUUID().toString();
                    lastExpensePk = expensePk;

                    String activeId = "ITEM-" + UUID.randomUUID().toString();
                    // Only the first item is copied, under a new ITEM pk and linked to the new
                    // expense pk. With no items, the expense is written with an empty item pk.
                    if (itemRecords != null && itemRecords.size() > 0) {
                        obj_DatabaseHelper.insertItem(activeId, 1, 1,
                                1,
                                itemRecords.get(0).itemCode,
                                "",
                                "",
                                itemRecords.get(0).description,
                                itemRecords.get(0).rate,
                                itemRecords.get(0).quantity,
                                itemRecords.get(0).unit,
                                itemRecords.get(0).discount,
                                itemRecords.get(0).notes, "", itemRecords.get(0).itemName,
                                prefs.getString("current_user_id", "0"),
                                0,
                                Calendar.getInstance().getTimeInMillis(),
                                false,
                                "", expensePk, 0L, 0L, 0.0, "");

                        // The item's category link is copied only when the source item has a
                        // non-empty category pk.
                        if (itemRecords.get(0).categoryPk != null && !itemRecords.get(0).categoryPk.equalsIgnoreCase("")){
                            obj_DatabaseHelper.insertItemCategory(activeId, itemRecords.get(0).categoryPk, itemRecords.get(0).categoryName);
                        }
                    } else {
                        activeId = "";
                    }
                    // Taken once and passed for both trailing time columns, so they hold the same
                    // value.
                    long timestamp = Calendar.getInstance().getTimeInMillis();

                    // An expense without a category is skipped above, so the item, image and tax
                    // rows below always belong to an expense row written here.
                    if (expenseRecords.get(0).category != null && !expenseRecords.get(0).category.isEmpty()) {
                        // The copy gets a fresh number, the draft status text and "active", with
                        // current times; owner, category, summary, subtitle, license, tags and the
                        // parsed source dates carry over.
                        obj_DatabaseHelper.insertExpense(expensePk, 1, 1,
                                0, 0,
                                "",
                                activeId,
                                expenseRecords.get(0).mimeType,
                                "",
                                String.valueOf(Calendar.getInstance().getTimeInMillis()),
                                "",
                                expenseRecords.get(0).owner,
                                Double.parseDouble(expenseRecords.get(0).createdAt),
                                Double.parseDouble(expenseRecords.get(0).modifiedAt),
                                expenseRecords.get(0).category,
                                expenseRecords.get(0).summary,
                                expenseNumber, activity.getResources().getString(R.string.draft),
                                expenseRecords.get(0).subtitle, "0",
                                expenseRecords.get(0).license,
                                "active", expenseRecords.get(0).tags, "",
                                prefs.getString("current_user_id", "0"), 0,
                                Calendar.getInstance().getTimeInMillis(), false, timestamp,
                                timestamp);
                    }

                    // Taxes
                    taxNames = new ArrayList<>();
                    // Reset for each expense so one source's tax type does not carry into the
                    // next; "1" is used when the item line gives none.
                    taxType = "1";

                    // Tax settings come from the source item line: its extra3 JSON may hold
                    // taxType, and its itemLineToTax lists tax names separated by commas. Only the
                    // first line row is read.
                    List<TableItemLineInfo> lineItems = obj_DatabaseHelper.getItemLineInfo(itemSourcePk);

                    if (!lineItems.isEmpty()) {
                        TableItemLineInfo info = lineItems.get(0);

                        String extra3 = info.getExtra3();
                        if (extra3 != null && !extra3.equalsIgnoreCase("")) {
                            try {
                                // A malformed extra3 is only logged, and taxType stays "1".
                                JSONObject jsonObject = new JSONObject(extra3);

                                if (jsonObject.has("taxType")) {
                                    taxType = String.valueOf(jsonObject.get("taxType"));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        String itemLineToTax = info.getItemLineToTax();
                        if (itemLineToTax != null && !itemLineToTax.equalsIgnoreCase("")) {
                            // For example " A , B" is trimmed to "A , B", split into "A " and "
                            // B", and each piece is trimmed again to give "A" and "B".
                            ArrayList<String> itemToTaxList =
                                    new ArrayList<>(Arrays.asList(itemLineToTax.trim().split(",")));

                            for (int j = 0; j < itemToTaxList.size(); j++) {
                                taxNames.add(itemToTaxList.get(j).trim());
                            }
                        }
                    }

                    // Images ***********************************************************************************************************************
                    attachmentRecords = new ArrayList<>();
                    attachmentLoader = new ImageInfoStore();

                    // Images are looked up by the source pk. Only the first one is copied, as a
                    // new IMGINFO row that names the new expense pk, followed by its link row.
                    attachmentRecords = attachmentLoader.getImagesForExpense(
                            activity,
                            selectedPks.get(i)
                    );

                    if (attachmentRecords.size() > 0) {

                        String image = "IMGINFO-" + UUID.randomUUID().toString();

                        // The link columns, sign info, type and URL of the source image are
                        // carried over as they are.
                        obj_DatabaseHelper.insertImageInfo(
                                image,
                                1,
                                1,
                                attachmentRecords.get(0).getImageToCompany(),
                                attachmentRecords.get(0).getImageToCreditNote(),
                                attachmentRecords.get(0).getImageToEstimate(),
                                attachmentRecords.get(0).getImageToInvoice(),
                                attachmentRecords.get(0).getImageToItemLine(),
                                attachmentRecords.get(0).getImageToPeople(),
                                attachmentRecords.get(0).getImageToItem(),
                                attachmentRecords.get(0).getSignInfo(),
                                attachmentRecords.get(0).getType(),
                                attachmentRecords.get(0).getImageUrl(),
                                prefs.getString("current_user_id", "0"),
                                0,
                                expensePk,
                                "",
                                false, 0L, 0L
                        );

                        // Links the new image row to the new expense so later lookups through
                        // imagetoexpense find it.
                        obj_DatabaseHelper.insertImageToExpense(
                                expensePk,
                                image,
                                0
                        );
                    }

                    ArrayList<TaxItem> taxes = new ArrayList<>();
                    TaxInfoLoader taxLoader = new TaxInfoLoader();

                    // Only the first tax returned for each name is used. A name with no tax found
                    // is skipped, as the source expense carries none for it either.
                    for (int j = 0; j < taxNames.size(); j++) {
                        // Each lookup asks for the taxes the source expense used under that name;
                        // the list is replaced on every pass.
                        taxes = taxLoader.loadTaxes(
                                activity,
                                "usedtaxtoexpense",
                                selectedPks.get(i),
                                taxNames.get(j)
                        );
                        if (taxes.isEmpty()) continue;

                        String amt;
                        // An enabled tax passes its amount and a disabled one its id as the value
                        // addTaxEntries treats as the existing group id list. The percentage text
                        // goes in as group rates, and getPercentageDec must parse as a double or
                        // the batch ends.
                        if (taxes.get(0).getEnabled()){
                            amt = taxes.get(0).getAmount();
                        } else {
                            amt = taxes.get(0).getId();
                        }

                        addTaxEntries(
                                obj_DatabaseHelper,
                                taxes.get(0).getName(),
                                true,
                                expensePk,
                                taxNames.get(j),
                                Double.valueOf(taxes.get(0).getPercentageDec()),
                                amt,
                                taxes.get(0).getPercentage(),
                                taxType
                        );
                    }
                }
            }
            // Closed here on success; the catch below closes it on failure.
            obj_DatabaseHelper.closeDatabase();

            // Receivers learn that duplication finished. The new pk is added only for a single
            // selection, since with several copies lastExpensePk holds just the last one.
            Intent intent = new Intent("DUPLICATE_ITEM_RECEIVER");
            intent.putExtra("IS_FROM", "IS_FROM_EXPENSE");
            if (selectedPks.size() == 1) {
                intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", lastExpensePk);
            }
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            // ignore
            obj_DatabaseHelper.closeDatabase();
        }
        // Runs after both success and failure.
        AppUtils.notifyDataChanged(activity);
    }

    /**
     * Asks whether trashed people linked to the selection should be restored. Both buttons
     * activate the selected expenses and log an activate activity for each one the loader finds;
     * Yes also restores each person first, and for a recurring selection hands the expense step to
     * showTrashOrActiveDialog instead.
     */
    private void showMoveToActiveDialog() {
        dialogHelper.showAlertDialog(activity, prefs.getString("AlertKey", "Alert"),
                        prefs.getString("MoveClientToActive", "Do you want to move related Customer/Vendor to active?"),
                        prefs.getString("YesKey", "Yes"),
                        prefs.getString("NoKey", "No"), false, true, "no",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                DatabaseHelper obj_DatabaseHelper = new DatabaseHelper(activity);
                                obj_DatabaseHelper.openDatabase();

                                // Each trashed state maps to its active one: Ctrash to Cactive,
                                // Vtrash to Vactive, deleted to active. Removing through the
                                // iterator empties statusByPk while looping without a
                                // ConcurrentModificationException.
                                Iterator<Map.Entry<String, String>> iter = statusByPk.entrySet().iterator();
                                while (iter.hasNext()) {
                                    Map.Entry<String, String> entry = iter.next();
                                    if (entry.getValue().equals("Ctrash")) {
                                        obj_DatabaseHelper.updatePeopleStatus(entry.getKey().toString(), "Cactive");
                                    } else if (entry.getValue().equals("Vtrash")) {
                                        obj_DatabaseHelper.updatePeopleStatus(entry.getKey().toString(), "Vactive");
                                    } else if (entry.getValue().equals("deleted")) {
                                        obj_DatabaseHelper.updatePeopleStatus(entry.getKey().toString(), "active");
                                    }

                                    iter.remove();
                                }

                                // For a recurring selection no expense is changed here; the next
                                // dialog chooses between this one and all future ones. onFinished
                                // below still runs straight away.
                                if (recurring) {
                                    showTrashOrActiveDialog();
                                } else {
                                    // Iterates selectedPks, not activePks, so later recurring
                                    // occurrences are left as they are.
                                    for (int i1 = 0; i1 < selectedPks.size(); i1++) {
                                        obj_DatabaseHelper.updateExpenseStatus(selectedPks.get(i1), "active");
                                        ArrayList<MediaItem> expenses = expenseLoader.loadExpenseDetails(activity,
                                                selectedPks.get(i1), "ONE", "", "no", "", "");
                                        if (expenses.size() > 0) {
                                            String activityPk = "ACT-" + UUID.randomUUID().toString();

                                            obj_DatabaseHelper.insertActivity(activityPk,
                                                    prefs.getString(AppConstants.selectedCompanyKey, "1"),
                                                    selectedPks.get(i1),
                                                    ActivityConstants.Companion.getExpenseModule(),
                                                    ActivityConstants.Companion.getActivateAction(),
                                                    expenses.get(0).version,
                                                    expenses.get(0).mimeType,//expense people pk
                                                    "",
                                                    "",
                                                    "",
                                                    0,
                                                    0,
                                                    Calendar.getInstance().getTimeInMillis(),
                                                    0,
                                                    false,
                                                    0
                                            );
                                        }
                                    }
                                }
                                obj_DatabaseHelper.closeDatabase();
                                // The dialog is closed only after the database work and before the
                                // listener is called.
                                dialogInterface.cancel();

                                listener.onFinished();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Declining leaves the people trashed but still activates the
                                // selected expenses.
                                dialog.cancel();
                                DatabaseHelper obj_DatabaseHelper = new DatabaseHelper(activity);
                                obj_DatabaseHelper.openDatabase();

                                for (int i1 = 0; i1 < selectedPks.size(); i1++) {
                                    obj_DatabaseHelper.updateExpenseStatus(selectedPks.get(i1), "active");
                                    ArrayList<MediaItem> expenses = expenseLoader.loadExpenseDetails(activity,
                                            selectedPks.get(i1), "ONE", "", "no", "", "");

                                    if (expenses.size() > 0) {
                                        String activityPk = "ACT-" + UUID.randomUUID().toString();

                                        obj_DatabaseHelper.insertActivity(activityPk,prefs.getString(AppConstants.selectedCompanyKey, "1") ,
                                                selectedPks.get(i1),
                                                ActivityConstants.Companion.getExpenseModule(),
                                                ActivityConstants.Companion.getActivateAction(), expenses.get(0).version,
                                                expenses.get(0).mimeType, "", "", "", 0, 0,
                                                Calendar.getInstance().getTimeInMillis(),
                                                0,false, 0);
                                    }
                                }
                                obj_DatabaseHelper.closeDatabase();

                                listener.onFinished();
                            }
                        }, null, true);
    }

    /**
     * Confirms, then deletes each selected expense through deleteExpense. The activity row is
     * logged only if the loader still returns the expense after the delete, since its version and
     * person pk are read afterwards. No closes the dialog without calling the listener.
     */
    private void showDeleteDialog() {
        dialogHelper.showAlertDialog(activity, prefs.getString("AlertKey", "Alert"),
                prefs.getString("DeleteSelExpensesMsg", "Are you sure you want to delete selected Expenses?"),
                prefs.getString("YesKey", "Yes"),
                prefs.getString("NoKey", "No"), false, true, "no",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DatabaseHelper obj_DatabaseHelper = new DatabaseHelper(activity);
                        obj_DatabaseHelper.openDatabase();

                        for (int j = 0; j < selectedPks.size(); j++) {
                            obj_DatabaseHelper.deleteExpense(selectedPks.get(j));
                            ArrayList<MediaItem> expenses = expenseLoader.loadExpenseDetails(activity,
                                    selectedPks.get(j), "ONE", "", "no", "", "");

                            if (expenses.size() > 0) {
                                String activityPk = "ACT-" + UUID.randomUUID().toString();
                                obj_DatabaseHelper.insertActivity(activityPk,
                                        prefs.getString(AppConstants.selectedCompanyKey, "1"),
                                        selectedPks.get(j),
                                        ActivityConstants.Companion.getExpenseModule(),
                                        ActivityConstants.Companion.getDeleteAction(), expenses.get(0).version,
                                        expenses.get(0).mimeType, "", "", "", 0, 0,
                                        Calendar.getInstance().getTimeInMillis(),
                                        0,
                                        false,
                                        0);
                            }
                        }

                        obj_DatabaseHelper.closeDatabase();

                        listener.onFinished();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                    }
                }, null, false);
    }

    /**
     * Can be called more than once and before any dialog exists; it also skips a destroyed
     * activity.
     */
    private void dismissProgressDialog() {
        // Dismiss the progress loader
        if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called on the worker thread for actions 5 and 6. For each selected expense it finds the
     * first image linked through imagetoexpense and writes it under the storage root's MI folder
     * as "Expense #<version>.png" when the bytes decode as a bitmap, or as ".pdf" with the raw
     * bytes otherwise, then opens it (5) or emails it (6). Under action 6 an expense with no
     * usable image is still emailed, without an attachment.
     */
    private void saveExpenseAttachments() {
        String fileFormat;
        ArrayList<MediaItem> selectedExpenses = new ArrayList<>();
        ExpenseDetailStore expenseLoader = new ExpenseDetailStore();
        // myPath and isPdf are declared outside the loop, and myPath is cleared for each expense
        // so a later expense never reuses an earlier file.
        File myPath = null;
        boolean isPdf = false;
        for (int index = 0; index < selectedPks.size(); index++) {
            myPath = null;
            // This lookup passes empty strings for every option, unlike the "ONE" calls elsewhere.
            selectedExpenses = expenseLoader.loadExpenseDetails(activity, selectedPks.get(index), "", "", "", "", "");

            if (selectedExpenses != null && selectedExpenses.size() > 0) {
                DatabaseHelper databaseHelper = new DatabaseHelper(activity);
                databaseHelper.openDatabase();

                // Links are found by the expense's title field; an empty result means no image is
                // linked and the expense gets no file.
                String imageResult = databaseHelper.getLinkedImagePk(selectedExpenses.get(0).title, "imagetoexpense", 1);
                Bitmap exportBitmap = null;
                if (!imageResult.equalsIgnoreCase("")) {
                    List<TableImageInfo> info = databaseHelper.getImageInfo(imageResult);
                    if (!info.isEmpty()) {
                        byte[] blob = info.get(0).getImageData();
                        // Blobs of two bytes or fewer are ignored.
                        if (blob != null && blob.length > 2) {
                            exportBitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                            // data that is no image is written out unchanged as a PDF
                            byte[] imageData = blob;
                            try {
                                File file = new File(AppUtils.getAppFolderPath(activity));
                                // mkdir creates only the last directory of the path, so its parent
                                // must already exist.
                                if (!file.exists()) {
                                    file.mkdir();
                                }

                                if (exportBitmap == null) {
                                    isPdf = true;
                                    fileFormat = "pdf";
                                    // Version 12 gives a file named "Expense #12.pdf"; the name
                                    // depends only on the version, so exporting the same expense
                                    // again replaces the earlier file.
                                    myPath = new File(AppUtils.getStorageRootPath(activity) + File.separator + "MI" + File.separator + "Expense #" +
                                            selectedExpenses.get(0).version + "." + fileFormat);
                                } else {
                                    isPdf = false;
                                    fileFormat = "png";
                                    myPath = new File(AppUtils.getStorageRootPath(activity) + File.separator + "MI" + File.separator + "Expense #" +
                                            selectedExpenses.get(0).version + "." + fileFormat);

                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // PNG is lossless, so the quality value 0 does not lower the
                                    // image quality.
                                    exportBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
                                    imageData = stream.toByteArray();
                                }

                                // Any existing file is deleted and recreated so the write starts
                                // from an empty file.
                                if (!myPath.exists()) {
                                    myPath.createNewFile();
                                } else {
                                    myPath.delete();
                                    myPath.createNewFile();
                                }

                                FileOutputStream outputStream = new FileOutputStream(myPath, false);
                                // close runs in finally so the stream is released even if write
                                // fails; that exception then reaches the outer catch and is only
                                // logged.
                                try {
                                    outputStream.write(imageData);
                                    outputStream.flush();
                                } finally {
                                    outputStream.close();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                databaseHelper.closeDatabase();
                // Each expense is handled as soon as its file is written, so with several
                // selections several viewers or email screens are started one after another. Under
                // action 5 an expense with no file only closes the progress dialog.
                if (actionType == 5 && myPath != null) {
                    openAttachment(myPath,isPdf);
                } else if (actionType == 6) {
                    sendExpenseEmail(myPath, selectedExpenses.get(0));
                } else {
                    dismissProgressDialog();
                }
            }
        }
    }

    /**
     * Opens the invoice screen with comingFrom 11 and the expenseData list from
     * prepareExpenseList, asking for a result with request code 127. Both callers, onPostExecute
     * and the warning's Continue button, run on the UI thread, so the Handler posts the start to
     * that thread's looper 100 ms later.
     */
    private void openInvoiceScreen(){
        final Intent intent = new Intent(activity, InvoiceActivity.class);
        // If an invoice activity is already in the task, this flag brings it to the front instead
        // of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("PK", "");
        intent.putExtra("category",1);
        intent.putExtra("comingFrom",11);
        intent.putExtra("expenseData",expenseData);
        intent.putExtra("isDetail",false);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent,127);
            }
        }, 100);
    }

    /**
     * A PDF is handed to FilePrinter. A PNG is shared as a content URI through the app's
     * FileProvider authority with read permission and opened in an image viewer; getUriForFile
     * throws IllegalArgumentException if the file lies outside the paths that provider exposes.
     */
    private void openAttachment(File myPath, boolean isPdf) {
        dismissProgressDialog();
        if (isPdf) {
            FilePrinter filePrinter = new FilePrinter(activity);
            filePrinter.printFile(myPath,"");
        } else {
            Uri selectedUri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", myPath);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(selectedUri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        }
    }

    /**
     * Inserts one user tax row under a new UTAX pk, then appends that pk to two JSON arrays: the
     * tax usage list stored for taxTablePk and the tax list stored on the expense invoicePk.
     * current_user_id must be a decimal integer string, since Integer.parseInt throws otherwise.
     */
    public void addTaxEntries(DatabaseHelper db, String taxName, boolean taxEnabled, String invoicePk, String taxTablePk,
                              Double taxRate, String taxGroupIds, String taxGroupRates, String taxTypeGroup) {

        String userTaxInfoPk = "UTAX-" + UUID.randomUUID().toString();

        db.insertUserTaxInfo(
                userTaxInfoPk,
                "",
                prefs.getString(AppConstants.selectedCompanyKey,"1"),
                "",
                invoicePk,
                "",
                "",
                taxTablePk,
                taxRate,
                taxName,
                taxGroupRates,
                taxTypeGroup,
                "",
                String.valueOf(Calendar.getInstance().getTimeInMillis()),
                Integer.parseInt(prefs.getString("current_user_id", "0")),
                Calendar.getInstance().getTimeInMillis(),
                String.valueOf(Calendar.getInstance().getTimeInMillis()),
                0,
                false,
                "", "", 0L, 0L);

        // taxGroupIds is extended: ["UTAX-a"] becomes ["UTAX-a","UTAX-new"]. A null or empty value
        // starts a one-element array, and text that is not a JSON array becomes an empty string.
        if (taxGroupIds != null && !taxGroupIds.equals("")) {
            try {
                JSONArray taxArray = new JSONArray(taxGroupIds);
                taxArray.put(userTaxInfoPk);
                taxGroupIds = taxArray.toString();
            } catch (Exception e) {
                taxGroupIds = "";
                e.printStackTrace();
            }
        } else {
            JSONArray taxArray = new JSONArray();
            taxArray.put(userTaxInfoPk);
            taxGroupIds = taxArray.toString();
        }

        // The result is written even when parsing failed, in which case an empty string is stored.
        db.updateTaxUsage(taxTablePk,taxGroupIds);

        // The expense's own tax list is extended the same way; an empty invoicePk skips this step.
        if (!invoicePk.equals("")) {
            String invoiceTaxInfo = db.getExpenseTaxInfo(invoicePk);

            if (invoiceTaxInfo != null && !invoiceTaxInfo.equals("")) {
                try {
                    JSONArray taxArray = new JSONArray(invoiceTaxInfo);
                    taxArray.put(userTaxInfoPk);
                    invoiceTaxInfo = taxArray.toString();
                } catch (Exception e) {
                    invoiceTaxInfo = "";
                    e.printStackTrace();
                }
            } else {
                JSONArray taxArray = new JSONArray();
                taxArray.put(userTaxInfoPk);
                invoiceTaxInfo = taxArray.toString();
            }

            if (!invoicePk.equals("")) {
                db.updateExpenseTaxInfo(invoicePk, invoiceTaxInfo, false, 0L, 0L);
            }
        }
    }

    /**
     * Builds expenseData for the invoice screen and counts how many selected expenses have an
     * attachment. Every selected pk must load at least one row, since index 0 is read without a
     * check.
     */
    public void prepareExpenseList() {
        expenseData = new ArrayList<>();
        // Both results are reset so a repeated call does not add to earlier data.
        attachmentCount = 0;

        for (int i = 0; i < selectedPks.size(); i++) {
            HashMap<String, String> expenseMap;
            attachmentLoader = new ImageInfoStore();

            expenseRecords = expenseLoader.loadExpenseDetails(
                    activity,
                    selectedPks.get(i),
                    "ONE", "", "no", "", ""
            );

            boolean hasAttachment = false;
            // This local list hides the field of the same name; it holds the images linked to the
            // expense title through imagetoexpense.
            ArrayList<ImageItem> attachmentRecords =
                    attachmentLoader.getSpecificImages(
                            activity,
                            expenseRecords.get(0).title,
                            "imagetoexpense",
                            1
                    );

            // Counts as an attachment only when the first image holds more than four bytes.
            if (attachmentRecords != null && attachmentRecords.size() > 0 &&
                    attachmentRecords.get(0).getImage() != null &&
                    attachmentRecords.get(0).getImage().length > 4) {

                attachmentCount++;
                hasAttachment = true;
            }

            new InvoiceTotalsCalculator(
                    activity,
                    11,
                    selectedPks.get(i),
                    currencyFormat,
                    decimalSeparator,
                    currencySymbol
            ).computeTotals();

            expenseMap = new HashMap<>();

            // The notes text has the form "[date]  [Expense#N] [summary]" with two spaces after
            // the date; version 12 and summary "Fuel" give "[<date>]  [Expense#12] [Fuel]".
            String categoryText = "[" + AppUtils.formatDate(expenseRecords.get(0).hash) + "]";

// Expense Number
            String expenseNumberText = "[Expense#" + expenseRecords.get(0).version + "]";

// Summary
            String statusText = "[" + expenseRecords.get(0).summary + "]";

            if (hasAttachment) {
                // The first image's pk is stored only when it counted as an attachment above;
                // otherwise an empty string.
                expenseMap.put("attachmentPK", attachmentRecords.get(0).getPk());
            } else {
                expenseMap.put("attachmentPK", "");
            }

            expenseMap.put("expensePk", selectedPks.get(i));

            String displayText = categoryText + "  " + expenseNumberText;

            // An empty summary gives "[]" and is left out; a null summary becomes "[null]" through
            // string concatenation and is kept.
            if (!statusText.equalsIgnoreCase("[]")) {
                displayText += " " + statusText;
            }

            expenseMap.put("notes", displayText);

// Add to list
            expenseData.add(expenseMap);
        }
        AppUtils.notifyDataChanged(activity);
    }

    /**
     * Builds the subject and body from fixed templates for one expense and starts an email screen.
     * The address comes from the person linked through mimeType, and the placeholders are filled
     * with that person's display name, the expense number, the formatted grand total and the
     * company name. When myPath is given, the file is shared through the FileProvider.
     */
    public void sendExpenseEmail(File myPath, MediaItem expenseData) {
        AppUtils.logEvent(activity, AppConstants2.Companion.getSendExpenseEmailEvent());

        // declarations
        ArrayList<PeopleDetail> clientsList = new ArrayList<>();
        PeopleDetailStore peopleDetail = new PeopleDetailStore();
        DatabaseHelper databaseHelper = new DatabaseHelper(activity);
        databaseHelper.openDatabase();
        // The static flag is turned on only for this one lookup and off again right after.
        // clientsList must not be empty, since index 0 is read next.
        AppConstants.includeTrashedPeople = true;
        clientsList = peopleDetail.loadPeopleDetails(activity, String.valueOf(expenseData.mimeType), "ONE", "no");
        AppConstants.includeTrashedPeople = false;
        databaseHelper.closeDatabase();
        String invoiceNumber = expenseData.version;
        // The person's zip field is used as the recipient address.
        String email = clientsList.get(0).zip;

        String companyName = "";

        // street wins when set. Otherwise firstName and company are joined, so "A" and "B" give "A
        // B", and a firstName with no company is used alone. Otherwise company is used alone, even
        // when it is blank.
        if (clientsList.get(0).street != null && !clientsList.get(0).street.equalsIgnoreCase("")) {
            companyName = clientsList.get(0).street;
        } else if (clientsList.get(0).firstName != null && !clientsList.get(0).firstName.equalsIgnoreCase("")) {
            if (clientsList.get(0).company != null && !clientsList.get(0).company.equalsIgnoreCase("")) {
                companyName = clientsList.get(0).firstName + " " + clientsList.get(0).company;
            } else {
                companyName = clientsList.get(0).firstName;
            }
        } else {
            companyName = clientsList.get(0).company;
        }

        // The expense's license field serves as the currency text, and the company currency is
        // used when it is blank. getCurrencyParts must return at least two parts: the delimiter
        // first and the currency code or symbol second.
        String recentLicense = expenseData.license;
        if (recentLicense == null || recentLicense.equalsIgnoreCase("")) {
            recentLicense = companyRecords.get(0).getCurrency();
        }
        String[] currencyArray;

        currencyArray = AppUtils.getCurrencyParts(recentLicense);
        String[] currencyArr;
        currencyArr = currencyArray;
        String delim = currencyArr[0];
        String currency_code_symbol = currencyArr[1];

        InvoiceTotalsCalculator totalsCalculator = new InvoiceTotalsCalculator(activity,
                11,
                expenseData.title,
                currencyFormat,
                decimalSeparator,
                currencySymbol);
        double grandTotal = totalsCalculator.computeTotals().getTotal();

        String emailMessage = "Dear <vendor> \n\nExpense#: <expense#> \nExpense Total Amount: <total> \n\n" + "<pdf_file>";
        // Splitting on "<" only sets the number of passes: the body gives five parts, one more
        // than its four placeholders. Each pass finds the next "<" and the next ">" after the
        // previous match; on the extra pass startIndex is -1, so nothing changes.
        String[] emailParts = emailMessage.split("<");
        int startIndex = 0;
        int endIndex = 0;
        String vendorText = "";
        String expenseText = "";
        String totalText = "";
        String pdfText = "";
        String companyText = "";
        // For loop that iterate templte message part.
        for (int i = 0; i < emailParts.length; i++) {
            startIndex = emailMessage.indexOf("<", endIndex);
            endIndex = emailMessage.indexOf(">", endIndex) + 1;
            if (endIndex > startIndex && startIndex != -1 && endIndex != -1) {
                String key = emailMessage.substring(startIndex, endIndex);
                key = key.trim();
                // Each key equals its placeholder, so replace just returns the value; for
                // "<vendor>" that is companyName. The body has no <company>, so companyText stays
                // empty.
                if (key.equalsIgnoreCase("<vendor>")) {
                    vendorText = key.replace("<vendor>", companyName);
                } else if (key.equalsIgnoreCase("<expense#>")) {
                    expenseText = key.replace("<expense#>", invoiceNumber);
                } else if (key.equalsIgnoreCase("<total>")) {
                    totalText = AppUtils.formatAmount(String.valueOf(grandTotal), currency_code_symbol, false, true, delim, true, "", currencySymbol,currencyFormat,decimalSeparator);
                } else if (key.equalsIgnoreCase("<pdf_file>")) {
                    pdfText = key.replace("<pdf_file>", "");
                } else if (key.equalsIgnoreCase("<company>")) {
                    companyText = key.replace("<company>", companyRecords.get(0).getCompanyName());
                }
            }
        }

        // The subject has two placeholders and splits into three parts; with expense number 7 and
        // company name C it becomes "Expense #: 7 From: C".
        String emailSubject = "Expense #: <expense#> From: <company>";
        emailParts = emailSubject.split("<");
        startIndex = 0;
        endIndex = 0;
        String vendorSubText = "";
        String expenseSubText = "";
        String totalSubText = "";
        String pdfSubText = "";
        String companySubText = "";

        for (int i = 0; i < emailParts.length; i++) {

            startIndex = emailSubject.indexOf("<", endIndex);
            endIndex = emailSubject.indexOf(">", endIndex) + 1;
            if (endIndex > startIndex && startIndex != -1 && endIndex != -1) {
                String key = emailSubject.substring(startIndex, endIndex);
                key = key.trim();
                if (key.equalsIgnoreCase("<vendor>")) {
                    vendorSubText = key.replace("<vendor>", companyName);
                } else if (key.equalsIgnoreCase("<expense#>")) {
                    expenseSubText = key.replace("<expense#>", invoiceNumber);
                } else if (key.equalsIgnoreCase("<total>")) {
                    totalSubText = AppUtils.formatAmount(String.valueOf(grandTotal), currency_code_symbol, false, true, delim, true, "", currencySymbol,currencyFormat,decimalSeparator);
                } else if (key.equalsIgnoreCase("<company>")) {
                    companySubText = key.replace("<company>", companyRecords.get(0).getCompanyName());
                } else if (key.equalsIgnoreCase("<pdf_file>")) {
                    pdfSubText = key.replace("<pdf_file>", "");
                }
            }
        }

        // Placeholders are replaced only after both scans. With vendor name "A B", number 7 and
        // formatted total T, the body becomes "Dear A B \n\nExpense#: 7 \nExpense Total Amount: T
        // \n\n", because <pdf_file> is replaced with nothing.
        emailMessage = emailMessage.replace("<vendor>", vendorText);
        emailSubject = emailSubject.replace("<vendor>", vendorSubText);
        emailMessage = emailMessage.replace("<pdf_file>", pdfText);
        emailSubject = emailSubject.replace("<pdf_file>", pdfSubText);
        emailMessage = emailMessage.replace("<expense#>", expenseText);
        emailSubject = emailSubject.replace("<expense#>", expenseSubText);
        emailMessage = emailMessage.replace("<total>", totalText);
        emailSubject = emailSubject.replace("<total>", totalSubText);
        emailMessage = emailMessage.replace("<company>", companyText);
        emailSubject = emailSubject.replace("<company>", companySubText);

        dismissProgressDialog();

        // The stored server name defaults to the DefaultKey label, or to "System Default" when
        // that is missing too; only one exact server name selects the in-app CustomEmail screen.
        String selected_email_server = prefs.getString("email_server", prefs.getString("DefaultKey", "System Default"));
        boolean attachment = false;
        ArrayList<Uri> uris = null;
        // Without a file, uris stays null and attachment false, and both email paths send no file.
        if (myPath != null) {
            Uri uri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", myPath);
            uris = new ArrayList<Uri>();
            uris.add(uri);
            attachment = true;
        }
        if (selected_email_server.equals("Moon Mail Server")) {
            Intent intent = new Intent(activity, CustomEmail.class);
            intent.putExtra("To", email);
            intent.putExtra("Subject", emailSubject);
            intent.putExtra("Body", emailMessage);
            ArrayList<String> files = new ArrayList<String>();
            if (attachment) {
                intent.putExtra("Uri", uris.get(0));
                intent.putExtra("path", myPath.getAbsolutePath());
                files.add(myPath.getAbsolutePath());
                intent.putExtra("filesURI", files);
            } else {
                intent.putExtra("Uri", "");
                intent.putExtra("path", "");
                intent.putExtra("filesURI", files);
            }
            intent.putExtra("FileName", "expense" + invoiceNumber + ".pdf");
            intent.putExtra("FileType", "PDF");
            intent.putExtra("state", invoiceNumber);
            intent.putExtra("emailcc", companyRecords.get(0).getEmailCc());
            intent.putExtra("emailbcc", companyRecords.get(0).getEmailBcc());
            intent.putExtra("font_size", companyRecords.get(0).getFontSize());
            intent.putExtra("font_style", companyRecords.get(0).getFontStyle());
            if (email != null && !AppConstants.recipientEmail.equalsIgnoreCase(""))
                intent.putExtra("To", email);
            intent.putExtra("selection", "5");
            activity.startActivity(intent);

        } else {
            // For device default
            Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

            String emailType = "application/pdf";
            intent.setType(emailType);
            // Newlines become <br> so the HTML-wrapped body keeps its line breaks after
            // Html.fromHtml.
            if (emailMessage != null && !emailMessage.equalsIgnoreCase("")) {
                emailMessage = emailMessage.replace("\n", "<br>");
            }

            intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<html>" + "<body>" + emailMessage + "</body>" + "</html>"));

            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);

            // The shared recipientEmail is used once and then cleared; the person's own address is
            // not added on this path.
            if (!AppConstants.recipientEmail.equalsIgnoreCase("")) {

                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{AppConstants.recipientEmail});

                AppConstants.recipientEmail = "";
            }

            if (companyRecords.get(0).getEmailBcc() != null
                    && !companyRecords.get(0).getEmailBcc().equalsIgnoreCase("")) {
                String[] my_mail_bc = {companyRecords.get(0).getEmailBcc()};
                intent.putExtra(android.content.Intent.EXTRA_BCC, my_mail_bc);
            }
            if (companyRecords.get(0).getEmailCc() != null
                    && !companyRecords.get(0).getEmailCc().equalsIgnoreCase("")) {
                String[] my_mailcc = {companyRecords.get(0).getEmailCc()};
                intent.putExtra(android.content.Intent.EXTRA_CC, my_mailcc);
            }
            // EXTRA_STREAM holds null when no file was written.
            intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
            PackageManager pm = activity.getPackageManager();
            // If no app handles ACTION_SEND_MULTIPLE, the same data goes to the in-app CustomEmail
            // screen instead of a chooser; email must be non-null there, because equalsIgnoreCase
            // is called on it.
            ResolveInfo ri = pm.resolveActivity(intent, 0);
            if (ri == null) {
                Intent intents = new Intent(activity, CustomEmail.class);
                intents.putExtra("To", email);
                intents.putExtra("Subject", emailSubject);
                intents.putExtra("Body", emailMessage);
                ArrayList<String> files = new ArrayList<String>();
                if (attachment) {
                    intents.putExtra("Uri", uris.get(0));
                    intents.putExtra("path", myPath.getAbsolutePath());
                    files.add(myPath.getAbsolutePath());
                    intents.putExtra("filesURI", files);
                } else {
                    intents.putExtra("Uri", "");
                    intents.putExtra("path", "");
                    intents.putExtra("filesURI", files);
                }
                intents.putExtra("FileName", "expense" + invoiceNumber + ".pdf");
                intents.putExtra("FileType", "PDF");
                intents.putExtra("state", invoiceNumber);
                intents.putExtra("emailcc", companyRecords.get(0).getEmailCc());
                intents.putExtra("emailbcc", companyRecords.get(0).getEmailBcc());
                intents.putExtra("font_size", companyRecords.get(0).getFontSize());
                intents.putExtra("font_style", companyRecords.get(0).getFontStyle());
                if (!email.equalsIgnoreCase("")) {
                    intents.putExtra("To", email);
                }
                intents.putExtra("selection", "1");
                activity.startActivity(intents);
            } else {
                activity.startActivity(Intent.createChooser(intent, prefs.getString("ChooseKey", "Choose")));
            }
        }
    }

    /**
     * Confirms trashing (action 0) or activating (any other action) the selection. For a
     * non-recurring selection Yes applies to selectedPks and No only closes; for a recurring one
     * the buttons mean this expense only (selectedPks) or all future ones (activePks), with a
     * third Cancel button. Each changed pk gets a trash or activate activity row.
     */
    public void showTrashOrActiveDialog() {
        String msg;
        if (actionType == 0) {
            msg = prefs.getString("MoveToTrashExpenseKey", "Are you sure you want to move to trash selected Expense?");
        } else {
            msg = prefs.getString("ActiveExpencesAlertMsg", "Do you want to active this and all future occurrences of this Expense?");
        }

        // The third label and the flag that goes with it are set only for a recurring selection.
        String cancel_recurring = "no";
        boolean is_recurring = false;
        if (recurring) {
            cancel_recurring = prefs.getString("CancelKey", "Cancel");
            is_recurring = true;
        }

        String yes;
        String no;
        if (recurring) {
            if (actionType == 0) {
                yes = prefs.getString("TrashThisExpesneKey", "Trash Only This Expense");
                no = prefs.getString("TrashAllFutureExpenseKey", "Trash All Future Expense");
            } else {
                yes = prefs.getString("ActiveThisExpenseKey", "Active Only This Expense");
                no = prefs.getString("ActiveAllFutureExpensesKey", "Active All Future Expenses");
            }
        } else {
            yes = prefs.getString("YesKey", "Yes");
            no = prefs.getString("NoKey", "No");
        }

        dialogHelper.showAlertDialog(activity,
                prefs.getString("AlertKey", "Alert"),
                msg,
                yes,
                no, is_recurring, true,
                cancel_recurring,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DatabaseHelper obj_DatabaseHelper = new DatabaseHelper(activity);
                        obj_DatabaseHelper.openDatabase();

                        // Trashing stores the status "deleted"; every other action stores
                        // "active".
                        String expense_status = "active";
                        if (actionType == 0) {
                            expense_status = "deleted";
                        }

                        for (int i1 = 0; i1 < selectedPks.size(); i1++) {
                            obj_DatabaseHelper.updateExpenseStatus(selectedPks.get(i1), expense_status);

                            ArrayList<MediaItem> expenses = expenseLoader.loadExpenseDetails(activity,
                                    selectedPks.get(i1), "ONE", "", "no", "", "");

                            // This loop reads expenses.get(0) without a size check, so every
                            // selected pk must still load after its status change.
                            if (actionType == 0) {
                                String activityPk = "ACT-" + UUID.randomUUID().toString();

                                obj_DatabaseHelper.insertActivity(activityPk,
                                        prefs.getString(AppConstants.selectedCompanyKey, "1"),
                                        selectedPks.get(i1),
                                        ActivityConstants.Companion.getExpenseModule(),
                                        ActivityConstants.Companion.getTrashAction(), expenses.get(0).version,
                                        expenses.get(0).mimeType, "", "", "", 0, 0,
                                        Calendar.getInstance().getTimeInMillis(),
                                        0,
                                        false, 0);
                            } else {
                                String activityPk = "ACT-" + UUID.randomUUID().toString();

                                obj_DatabaseHelper.insertActivity(activityPk,
                                        prefs.getString(AppConstants.selectedCompanyKey, "1"),
                                        selectedPks.get(i1),
                                        ActivityConstants.Companion.getExpenseModule(),
                                        ActivityConstants.Companion.getActivateAction(), expenses.get(0).version,
                                        expenses.get(0).mimeType, "", "", "", 0, 0,
                                        Calendar.getInstance().getTimeInMillis(),
                                        0,
                                        false, 0);
                            }
                        }

                        obj_DatabaseHelper.closeDatabase();
                        dialogInterface.cancel();

                        listener.onFinished();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        // Only a recurring dialog gives No an action: the status goes to
                        // activePks, which also hold the later occurrences loadExpenseStates
                        // found.
                        if (recurring) {
                            DatabaseHelper obj_DatabaseHelper = new DatabaseHelper(activity);

                            obj_DatabaseHelper.openDatabase();

                            String expense_status = "active";
                            if (actionType == 0) {
                                expense_status = "deleted";
                            }

                            for (int i1 = 0; i1 < activePks.size(); i1++) {
                                obj_DatabaseHelper.updateExpenseStatus(activePks.get(i1), expense_status);

                                ArrayList<MediaItem> expenses = expenseLoader.loadExpenseDetails(activity,
                                        activePks.get(i1), "ONE", "", "no", "", "");

                                if (expenses.size() > 0) {
                                    if (actionType == 0) {
                                        String activityPk = "ACT-" + UUID.randomUUID().toString();

                                        obj_DatabaseHelper.insertActivity(activityPk,
                                                prefs.getString(AppConstants.selectedCompanyKey, "1"),
                                                activePks.get(i1),
                                                ActivityConstants.Companion.getExpenseModule(),
                                                ActivityConstants.Companion.getTrashAction(), expenses.get(0).version,
                                                expenses.get(0).mimeType, "", "", "", 0, 0,
                                                Calendar.getInstance().getTimeInMillis(),
                                                0,
                                                false, 0);
                                    } else {
                                        String activityPk = "ACT-" + UUID.randomUUID().toString();

                                        obj_DatabaseHelper.insertActivity(activityPk,
                                                prefs.getString(AppConstants.selectedCompanyKey, "1"),
                                                activePks.get(i1),
                                                ActivityConstants.Companion.getExpenseModule(),
                                                ActivityConstants.Companion.getActivateAction(), expenses.get(0).version,
                                                expenses.get(0).mimeType, "", "", "", 0, 0,
                                                Calendar.getInstance().getTimeInMillis(),
                                                0,
                                                false, 0);
                                    }
                                }
                            }

                            obj_DatabaseHelper.closeDatabase();
                            dialog.cancel();

                            listener.onFinished();
                        } else {
                            dialog.cancel();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                    }
                }, false);
    }

    /**
     * Runs on the worker for actions 0 and 2. For each selected expense it decides whether it
     * belongs to a recurring series, sets recurring, and adds to activePks the pk to change and,
     * when the series has an end date, the later occurrence pks from the database. Under action 2
     * it also records in statusByPk each linked person whose status is a trashed one.
     */
    public void loadExpenseStates() {
        ExpenseDetailStore expenseLoader = new ExpenseDetailStore();
        ArrayList<MediaItem> expenses = new ArrayList<>();

        statusByPk = new HashMap<>();

        PeopleDetailStore peopleDetailReader = new PeopleDetailStore();

        pendingPks = new ArrayList<>();
        DatabaseHelper db = new DatabaseHelper2(activity);
        db.openDatabase();

        for (int i = 0; i < selectedPks.size(); i++) {
            expenses = expenseLoader.loadExpenseDetails(activity, selectedPks.get(i),
                    "ONE", "", "no", "", "");

            if (actionType == 2) {
                AppConstants.includeTrashedPeople = true;
                ArrayList<PeopleDetail> people = new ArrayList<>();
                // The person is looked up by the expense's mimeType with trashed people included;
                // index 0 of both lists is read without a check.
                people = peopleDetailReader.loadPeopleDetails(activity,
                        String.valueOf(expenses.get(0).mimeType), "ONE", "no");
                AppConstants.includeTrashedPeople = false;

                if (people.get(0).source.equals("Ctrash") ||
                        people.get(0).source.equals("Vtrash") ||
                        people.get(0).source.equals("deleted")) {
                    // Several expenses can share one person; only the first status seen is kept.
                    if (!statusByPk.containsKey(people.get(0).pk)) {
                        statusByPk.put(people.get(0).pk, people.get(0).source);
                    }
                }
            }

            String pk = "";
            String startdateRecurring = "";
            String enddateRecurring = "";
            String isRecurring = "0";
            String hash1 = "";
            String hash2 = "";
            String pkEx = selectedPks.get(i);
            List<ExpensePeople> expensePeopleInfo;
            // Case 1: an empty source with an extension other than "" or "0" means the expense
            // points to another record through extension. That record's start date, end date and
            // recurring flag come from getExpensePeople, and pk becomes the extension value.
            if (expenses.get(0).source != null && expenses.get(0).extension != null &&
                    !expenses.get(0).extension.equalsIgnoreCase("") &&
                    expenses.get(0).source.equalsIgnoreCase("") && !expenses.get(0).extension.equalsIgnoreCase("0")) {

                expensePeopleInfo = db.getExpensePeople(expenses.get(0).extension);
                recurring = true;

                if (expensePeopleInfo.size() > 0) {
                    if (expensePeopleInfo.get(0).getRecurringEndDate() != null) {
                        enddateRecurring = expensePeopleInfo.get(0).getRecurringEndDate().toString();
                    }
                    if (expensePeopleInfo.get(0).isRecurring() != null) {
                        isRecurring = String.valueOf(expensePeopleInfo.get(0).isRecurring());
                    }
                    if (expensePeopleInfo.get(0).getDate() != null) {
                        startdateRecurring = expensePeopleInfo.get(0).getDate().toString();
                    }

                    pk = expenses.get(0).extension;
                    pkEx = selectedPks.get(i);
                    hash1 = startdateRecurring;
                    hash2 = expenses.get(0).hash;
                }
            } else if (expenses.get(0).source != null && expenses.get(0).extension != null &&
                    expenses.get(0).author != null &&
                    expenses.get(0).author.equalsIgnoreCase("1")) {//here author = 1 means its recurring

                if (expenses.get(0).localPath != null) {
                    enddateRecurring = expenses.get(0).localPath;
                }
                recurring = true;

                pk = selectedPks.get(i);
                pkEx = selectedPks.get(i);
                isRecurring = expenses.get(0).author;
                hash1 = expenses.get(0).hash;
                hash2 = expenses.get(0).hash;
            } else {
                pk = selectedPks.get(i);
                pkEx = selectedPks.get(i);
                isRecurring = expenses.get(0).author;
                hash1 = expenses.get(0).hash;
                hash2 = expenses.get(0).hash;
            }

            if (isRecurring.equalsIgnoreCase("1")) {
                // pk differs from pkEx only in case 1. Then the linked record's pk is added only
                // if its start time hash1 is later than this expense's hash2; both must be
                // epoch-millisecond strings for Long.parseLong. For example, hash1 2000 and hash2
                // 1000 add it, while 1000 and 2000 do not.
                if (pk.equals(pkEx)) {
                    activePks.add(pk);
                    pendingPks.add(pk);
                } else {
                    Calendar calCurrent = Calendar.getInstance();
                    Calendar calOld = Calendar.getInstance();

                    calCurrent.setTimeInMillis(Long.parseLong(hash1));
                    calOld.setTimeInMillis(Long.parseLong(hash2));

                    if (calCurrent.after(calOld)) {
                        activePks.add(pk);
                        pendingPks.add(pk);
                    }
                }

                // With an end date, the occurrence pks the database returns for pk, hash2 and that
                // end date go into activePks only, so the all-future choice covers them while
                // pendingPks does not list them.
                if (!enddateRecurring.trim().equalsIgnoreCase("")) {
                    List<String> pksFromDb = db.getRecurringExpensePks(pk, hash2, enddateRecurring);
                    activePks.addAll(pksFromDb);
                }
            } else {
                activePks.add(pk);
                pendingPks.add(pk);
            }
        }

        AppConstants.includeTrashedPeople = false;

        db.closeDatabase();
        AppUtils.notifyDataChanged(activity);
    }
}
