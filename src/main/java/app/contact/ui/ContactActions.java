/*
 * Runs one bulk operation over a list of contact ids, chosen by an action code: copy, move after
 * confirmation, permanent delete after confirmation, restore from trash, or reset a numeric
 * status. The constructor starts an AsyncTask at once, which shows a non-cancelable progress
 * dialog, dispatches on the action in doInBackground, and reports through ActionListener in
 * onPostExecute. Actions 0, 4 and 5 do their database work on the background thread between
 * beginBatch and endBatch. Actions 1 to 3 post a confirmation dialog to the UI thread instead, and
 * the Yes handler does the database work and calls onDone itself. Every contact touched gets an
 * activity row, and the global AppConstants.isLoading flag is raised around each record load.
 */
package app.contact.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.detail.AppUtils;
import app.detail.EstimateDetail;
import app.detail.EstimateDetailLoader;
import app.detail.InvoiceDetailStore;
import app.detail.PaymentDetails;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import constants.AppConstants;
import database.ActivityConstants;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

public class ContactActions {
    private Activity activity;
    private ArrayList<String> ids;
    /**
     * Action codes: 0 copies, 1 and 2 move after confirmation (2 to trash, 1 to
     * AppConstants.moveStatus), 3 deletes permanently, 4 restores, 5 sets the numeric status to 0.
     * listType only sets the status tag given to copies, and any personType other than 0 gets
     * vendor wording.
     */
    private int action,listType,personType; //personType-  0 for customer , 1 for vendor
    private SharedPreferences prefs;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so it is shared between the two
     * callbacks.
     */
    private ProgressDialog progressDialog;
    private ActionListener callback;
    /**
     * Builds the confirmation dialogs used by showMoveDialog and deletePermanently.
     */
    AppUtils dialogs;
    /**
     * onDone follows finished database work; onFailed is sent only for action 3 when no network is
     * available.
     */
    public interface ActionListener {
        void onDone();
        void onFailed();
    }
    public ContactActions(Activity activity, ArrayList<String> ids, int action,int personType, int listType, ActionListener callback) {
        this.activity = activity;
        this.ids = ids;
        this.action = action;
        this.listType = listType;
        this.personType = personType;
        this.callback = callback;
        // This preferences file supplies the localized dialog strings, the company id (default
        // "1") and the current user id.
        prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing on
        // the default serial executor. No separate execute call is needed, because construction
        // starts the work.
        new ActionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        dialogs = new AppUtils(activity);
    }

    private class ActionTask extends AsyncTask<Void, Void, Void> {
        /**
         * Only meaningful for action 3: set on the background thread and read in onPostExecute to
         * decide whether onFailed is sent.
         */
        boolean succeeded = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot dismiss it before onPostExecute does.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(prefs.getString("PleaseWaitMsg", "Please wait..."));
            progressDialog.setCancelable(false);
            progressDialog.show();
            AppUtils.attachProgressDialog(activity, progressDialog);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            switch (action){
                case 0:
                    addPeople();
                    break;
                case 1:
                    // Dialogs must be shown on the UI thread, so doInBackground only posts them
                    // and returns. onPostExecute sends no callback for actions 1 and 2, because
                    // onDone comes from the dialog's Yes handler.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            showMoveDialog();
                        }
                    });
                    break;
                case 2:
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            showMoveDialog();
                        }
                    });
                    break;
                case 3:
                    // With no network, no dialog appears and onPostExecute sends onFailed.
                    // Otherwise succeeded is true, onPostExecute stays silent, and onDone comes
                    // from the confirmation dialog.
                    if(AppUtils.isNetworkAvailable()){
                        succeeded = true;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deletePermanently();
                        }
                    });
                    }
                    else{
                        succeeded = false;
                    }
                    break;
                case 4:
                    // restore trashed contacts to their active status
                    final DatabaseHelper db4 = new DatabaseHelper(activity);
                    db4.beginBatch();
                    PeopleDetailStore s4 = new PeopleDetailStore();
                    // Source mapping: Ctrash to Cactive, Vtrash to Vactive, deleted to active, all
                    // matched case-insensitively. A contact with any other source keeps its status
                    // but still gets an activity row.
                    for(int i=0;i<ids.size();i++) {
                        // The global flag is up only for the length of each single load.
                        AppConstants.isLoading = true;
                        ArrayList<PeopleDetail>people = s4.loadPeopleDetails(activity,ids.get(i),"ONE","no");
                        AppConstants.isLoading = false;
                        // Element 0 is read directly, so each id must load at least one record
                        // here.
                        if(people.get(0).source.equalsIgnoreCase("Ctrash")) {
                            db4.updatePeopleStatus(ids.get(i),"Cactive");
                        }
                        else if(people.get(0).source.equalsIgnoreCase("Vtrash")) {
                            db4.updatePeopleStatus(ids.get(i),"Vactive");
                        }
                        else if(people.get(0).source.equalsIgnoreCase("deleted")) {
                            db4.updatePeopleStatus(ids.get(i),"active");
                        }
                        // Label rule: a non-empty street wins, for example "12 High St". With no
                        // street, firstName "Ann" and company " Acme " give "Ann Acme". A blank
                        // firstName gives just "Acme". firstName is not trimmed when it is
                        // concatenated.
                        String activityItem = "";
                        if(people.get(0).street.equals("")){
                            if(people.get(0).firstName.trim().equals("")){
                                activityItem = people.get(0).company.trim();
                            }
                            else{
                                activityItem = people.get(0).firstName+" "+people.get(0).company.trim();
                            }
                        }
                        else{
                            activityItem = people.get(0).street;
                        }
                        // Logs the change against the contact id with the access type, passing the
                        // record's pk as a further key and the current time in milliseconds.
                        db4.insertActivity("ACT-"+UUID.randomUUID(),prefs.getString(AppConstants.companyIdKey,"1"),ids.get(i),
                                ActivityConstants.accessRights.getActivityType(),ActivityConstants.accessRights.getAccessType(),activityItem,
                                people.get(0).pk,"","","",0,0,
                                Calendar.getInstance().getTimeInMillis(),0,false,0);
                    }
                    // Closes the single batch that covers every status update and activity insert
                    // in the loop.
                    db4.endBatch();
                    break;
                case 5:
                    // Sets the numeric status to 0, the same status field that deletePermanently
                    // sets to 1, and logs one access activity per id.
                    final DatabaseHelper db5 = new DatabaseHelper(activity);
                    db5.beginBatch();
                    PeopleDetailStore s5 = new PeopleDetailStore();
                    for(int i=0;i<ids.size();i++) {
                        AppConstants.isLoading = true;
                        ArrayList<PeopleDetail>people = s5.loadPeopleDetails(activity,ids.get(i),"ONE","no");
                        AppConstants.isLoading = false;
                        // The status is written before the label is built, and the label only
                        // needs the already loaded record.
                        db5.setPeopleStatus(ids.get(i),0);
                        String activityItem = "";
                        if(people.get(0).street.equals("")){
                            if(people.get(0).firstName.trim().equals("")){
                                activityItem = people.get(0).company.trim();
                            }
                            else{
                                activityItem = people.get(0).firstName+" "+people.get(0).company.trim();
                            }
                        }
                        else{
                            activityItem = people.get(0).street;
                        }
                        db5.insertActivity("ACT-"+UUID.randomUUID(),prefs.getString(AppConstants.companyIdKey,"1"),ids.get(i),
                                ActivityConstants.accessRights.getActivityType(),ActivityConstants.accessRights.getAccessType(),activityItem,
                                people.get(0).pk,"","","",0,0,
                                Calendar.getInstance().getTimeInMillis(),0,false,0);
                    }
                    db5.endBatch();
                    break;
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed only while showing and while the activity is not destroyed, so the
            // dialog's window is not touched after its activity is gone.
            if(progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()){
                progressDialog.dismiss();
            }
            // The direct-work actions report completion here. Actions 1 and 2, and action 3 with
            // network, report from their dialog handlers instead.
            if(action == 5 || action == 4 || action == 0){
                callback.onDone();
            }
            else if(action == 3){
                if(!succeeded){
                    callback.onFailed();
                }
            }
        }
    }

    // copies each selected contact into a new record
    private void addPeople(){
        PeopleDetailStore peopleDetailStore = new PeopleDetailStore();
        DatabaseHelper db = new DatabaseHelper(activity);
        db.beginBatch();
        for(int h=0; h< ids.size(); h++) {
            AppConstants.isLoading = true;
            ArrayList<PeopleDetail> people = peopleDetailStore.loadPeopleDetails(activity,ids.get(h),"ONE","no");
            AppConstants.isLoading = false;
            String tag = "";
            // Status tag for the copy: listType 0 gives Cactive, 1 gives Vactive, and any other
            // value gives active.
            if(listType == 0){
                tag = "Cactive";
            }
            else if(listType == 1){
                tag = "Vactive";
            }
            else{
                tag = "active";
            }
            // An id that loads no record is skipped without an activity row.
            if(people != null && people.size() > 0){
                // A fresh "PEO-" plus random UUID key, so the copy never shares the source
                // record's key.
                String pk = "PEO-"+UUID.randomUUID();
                // Most fields come from the loaded record. The computed status tag, the current
                // user id from preferences, AppConstants.userType, the current time and the
                // company id are supplied fresh, and the record's own tag field is copied
                // separately from the status tag.
                db.insertPeople(pk,1,1,people.get(0).extra1,1,1,"",people.get(0).phone,people.get(0).mobile,people.get(0).email,people.get(0).website,
                        people.get(0).address,people.get(0).city,people.get(0).state,people.get(0).zip,people.get(0).dataJson,people.get(0).firstName,"Me",people.get(0).taxJson,
                        people.get(0).lastName,people.get(0).company,people.get(0).title,people.get(0).street,people.get(0).country,people.get(0).nickname,people.get(0).department,
                        people.get(0).role,people.get(0).note,people.get(0).tag,tag,people.get(0).imageUrl,prefs.getString("current_user_id", ""),
                        AppConstants.userType,Calendar.getInstance().getTimeInMillis(),prefs.getString(AppConstants.companyIdKey,"1"),
                        people.get(0).extra2,people.get(0).taxDicJson,false,people.get(0).category
                        ,0L,0L);
                String activityItem = "";
                if(people.get(0).street.equals("")){
                    if(people.get(0).firstName.trim().equals("")){
                        activityItem = people.get(0).company.trim();
                    }
                    else{
                        activityItem = people.get(0).firstName+" "+people.get(0).company.trim();
                    }
                }
                else{
                    activityItem = people.get(0).street;
                }
                // Logged against the new pk rather than the source id, with the restored access
                // type and an empty related key.
                db.insertActivity("ACT-"+UUID.randomUUID(),prefs.getString(AppConstants.companyIdKey,"1"),pk,
                        ActivityConstants.accessRights.getActivityType(),ActivityConstants.accessRights.getRestoredType(),activityItem,
                        "","","","",0,0,
                        Calendar.getInstance().getTimeInMillis(),0,false,0);
            }
        }
        db.endBatch();
    }
    /**
     * Runs on the UI thread, posted from doInBackground, for actions 1 and 2. The message is
     * chosen by personType and action, and all database changes happen only if the user picks Yes.
     */
    public void showMoveDialog(){
        String msg = "";
        // Action 2 uses the trash wording; every other action here uses the archive wording.
        if(personType == 0) {
            if(action == 2){
                msg = prefs.getString("MoveCustomerToTrashKey","Are you sure you want to move this customer to Trash?");
            }
            else{
                msg = prefs.getString("MoveCustomerToArchiveKey","Are you sure you want to move this customer to Archive?");
            }
        }
        else {
            if(action == 2){
                msg = prefs.getString("MoveVendorToTrashKey","Are you sure you want to move this vendor to Trash?");
            }
            else{
                msg = prefs.getString("MoveVendorToArchiveKey","Are you sure you want to move this vendor to Archive?");
            }
        }
        dialogs.showAlertDialog(activity, prefs.getString("AlertKey","Alert"), msg, prefs.getString("YesKey","Yes"), prefs.getString("NoKey","No"), false, true, "no",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs on the UI thread when Yes is clicked, after doInBackground has already
                // returned.
                final DatabaseHelper db = new DatabaseHelper(activity);
                db.beginBatch();
                PeopleDetailStore s = new PeopleDetailStore();
                for(int i=0; i< ids.size(); i++) {
                    AppConstants.isLoading = true;
                    ArrayList<PeopleDetail> people = s.loadPeopleDetails(activity,ids.get(i),"ONE","no");
                    AppConstants.isLoading = false;
                    String activityItem = "";
                    // An id with no record gets an empty label. For action 2 that id is then
                    // skipped entirely, while the archive branch still sets its status and logs
                    // it.
                    if(people.size() == 0){
                        activityItem = "";
                    }
                    else if(people.get(0).street.equals("")){
                        if(people.get(0).firstName.trim().equals("")){
                            activityItem = people.get(0).company.trim();
                        }
                        else{
                            activityItem = people.get(0).firstName+" "+people.get(0).company.trim();
                        }
                    }
                    else{
                        activityItem = people.get(0).street;
                    }
                    // Trash by source: Cactive becomes Ctrash and marks invoices, invoice details
                    // and estimates deleted. Vactive becomes Vtrash and marks estimate details and
                    // estimates deleted. Active, matched case-insensitively, becomes deleted and
                    // marks all four. Any other source changes nothing but is still logged.
                    if(action == 2){
                        if (people.size() > 0){
                            if(people.get(0).source.equals("Cactive")) {
                                db.updatePeopleStatus(ids.get(i),"Ctrash");
                                db.updateContactInvoiceStatus(ids.get(i),"deleted");
                                db.updateContactInvoiceDetailStatus(ids.get(i),"deleted");
                                db.updateContactEstimateStatus(ids.get(i),"deleted");
                            }
                            else if(people.get(0).source.equals("Vactive")){
                                db.updatePeopleStatus(ids.get(i),"Vtrash");
                                db.updateContactEstimateDetailStatus(ids.get(i),"deleted");
                                db.updateContactEstimateStatus(ids.get(i),"deleted");
                            }
                            else if(people.get(0).source.equalsIgnoreCase("active")){
                                db.updatePeopleStatus(ids.get(i),"deleted");
                                db.updateContactInvoiceStatus(ids.get(i),"deleted");
                                db.updateContactInvoiceDetailStatus(ids.get(i),"deleted");
                                db.updateContactEstimateStatus(ids.get(i),"deleted");
                                db.updateContactEstimateDetailStatus(ids.get(i),"deleted");
                            }

                            // Logged with the deleted access type, with the contact id passed as
                            // both the subject and the related key.
                            db.insertActivity("ACT-"+UUID.randomUUID(),prefs.getString(AppConstants.companyIdKey,"1"),ids.get(i),
                                    ActivityConstants.accessRights.getActivityType(),ActivityConstants.accessRights.getDeletedType(),activityItem,
                                    ids.get(i),"","","",0,0,
                                    Calendar.getInstance().getTimeInMillis(),0,false,0);
                        }
                    }
                    else{
                        // Every id gets AppConstants.moveStatus, whatever its current source.
                        db.setPeopleStatus(ids.get(i), AppConstants.moveStatus);
                        db.insertActivity("ACT-"+UUID.randomUUID(),prefs.getString(AppConstants.companyIdKey,"1"),ids.get(i),
                                ActivityConstants.accessRights.getActivityType(),ActivityConstants.accessRights.getMovedType(),activityItem,
                                ids.get(i),"","","",0,0,
                                Calendar.getInstance().getTimeInMillis(),0,false,0);
                    }
                }
                // endBatch runs before onDone, so the listener is called only after the batch is
                // closed.
                db.endBatch();
                dialog.cancel();
                callback.onDone();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No only closes the dialog, so the listener receives no callback at all.
                dialog.cancel();
            }
        }, null, false);
    }
    /**
     * Shown on the UI thread for action 3 after the network check. On Yes, it removes each
     * contact's linked invoices and estimates according to its source, sets status 1 and logs the
     * change.
     */
    private void deletePermanently(){
        String msg = "";
        if(personType == 0) {
            msg = prefs.getString("DeleteCustomerKey","Are you sure you want to delete this customer?");
        }
        else {
            msg = prefs.getString("DeleteVendorKey","Are you sure you want to delete this vendor?");
        }
        dialogs.showAlertDialog(activity, prefs.getString("AlertKey","Alert"), msg, prefs.getString("YesKey","Yes"), prefs.getString("NoKey","No"), false, true, "no",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final DatabaseHelper db = new DatabaseHelper(activity);
                db.beginBatch();
                PeopleDetailStore s=new PeopleDetailStore();
                InvoiceDetailStore invoiceDetailStore = new InvoiceDetailStore();
                EstimateDetailLoader estimateDetailLoader = new EstimateDetailLoader();
                // Element 0 is read without a size check, so each id must load a record.
                for(int i=0; i<ids.size(); i++) {
                    AppConstants.isLoading = true;
                    ArrayList<PeopleDetail> people = s.loadPeopleDetails(activity,ids.get(i),"ONE","no");
                    AppConstants.isLoading = false;
                    // Ctrash removes both invoices and estimates, Vtrash removes only estimates,
                    // and deleted removes both. Any other source removes no documents but still
                    // gets status 1 and an activity row.
                    if(people.get(0).source.equals("Ctrash")) {
                        AppConstants.isLoading = true;
                        // Loads the invoices linked to this contact in PEOPLE mode. Each one is
                        // then removed from three tables by its accountId.
                        ArrayList<PaymentDetails> invoices = invoiceDetailStore.loadInvoiceDetails(activity,ids.get(i),"","","PEOPLE","","",0);
                        ArrayList<EstimateDetail> estimates = estimateDetailLoader.loadEstimateDetails(activity,ids.get(i),"",1,"","PEOPLE");
                        AppConstants.isLoading = false;
                        if(invoices.size() > 0){
                            for(int m=0; m<invoices.size(); m++){
                                db.deleteInvoice(invoices.get(m).accountId);
                                db.deleteInvoiceDetails(invoices.get(m).accountId);
                                db.deleteInvoiceItems(invoices.get(m).accountId);
                            }
                        }
                        if(estimates.size() > 0){
                            for(int n=0; n<estimates.size(); n++){
                                // Each estimate is removed by its pk from the estimate, detail and
                                // item tables.
                                db.deleteEstimate(estimates.get(n).getPk());
                                db.deleteEstimateDetails(estimates.get(n).getPk());
                                db.deleteEstimateItems(estimates.get(n).getPk());
                            }
                        }
                    }
                    else if(people.get(0).source.equals("Vtrash")) {
                        AppConstants.isLoading = true;
                        ArrayList<EstimateDetail> estimates = estimateDetailLoader.loadEstimateDetails(activity,ids.get(i),"",1,"","PEOPLE");
                        AppConstants.isLoading = false;
                        if(estimates.size() > 0){
                            for(int n=0; n<estimates.size(); n++){
                                db.deleteEstimate(estimates.get(n).getPk());
                                db.deleteEstimateDetails(estimates.get(n).getPk());
                                db.deleteEstimateItems(estimates.get(n).getPk());
                            }
                        }
                    }
                    else if(people.get(0).source.equals("deleted")) {
                        AppConstants.isLoading = true;
                        ArrayList<PaymentDetails> invoices = invoiceDetailStore.loadInvoiceDetails(activity,ids.get(i),"","","PEOPLE","","",0);
                        ArrayList<EstimateDetail> estimates = estimateDetailLoader.loadEstimateDetails(activity,ids.get(i),"",1,"","PEOPLE");
                        AppConstants.isLoading = false;
                        if(invoices.size() > 0){
                            for(int m=0; m<invoices.size(); m++){
                                db.deleteInvoice(invoices.get(m).accountId);
                                db.deleteInvoiceDetails(invoices.get(m).accountId);
                                db.deleteInvoiceItems(invoices.get(m).accountId);
                            }
                        }
                        if(estimates.size() > 0){
                            for(int n=0; n<estimates.size(); n++){
                                db.deleteEstimate(estimates.get(n).getPk());
                                db.deleteEstimateDetails(estimates.get(n).getPk());
                                db.deleteEstimateItems(estimates.get(n).getPk());
                            }
                        }
                    }
                    // Status 1 is set for every id, whichever branch above ran.
                    db.setPeopleStatus(ids.get(i), 1);
                    String activityItem = "";
                    if(people.get(0).street.equals("")){
                        if(people.get(0).firstName.trim().equals("")){
                            activityItem = people.get(0).company.trim();
                        }
                        else{
                            activityItem = people.get(0).firstName+" "+people.get(0).company.trim();
                        }
                    }
                    else{
                        activityItem = people.get(0).street;
                    }
                    // Logged with the status access type and an empty related key.
                    db.insertActivity("ACT-"+UUID.randomUUID(),prefs.getString(AppConstants.companyIdKey,"1"),ids.get(i),
                            ActivityConstants.accessRights.getActivityType(),ActivityConstants.accessRights.getStatusType(),activityItem,
                            "","","","",0,0,
                            Calendar.getInstance().getTimeInMillis(),0,false,0);
                }
                db.endBatch();
                dialog.cancel();
                // onDone is sent only from here for action 3, because onPostExecute does not send
                // it when the network check passed.
                callback.onDone();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }, null, true);
    }
}
