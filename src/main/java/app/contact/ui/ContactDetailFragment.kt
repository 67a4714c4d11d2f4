/*
 * Shows one contact, a customer or a vendor, picked by the "peoplePk" argument: a themed toolbar,
 * a three-tab pager and a floating button for creating documents that belong to that contact.
 * onViewCreated calls setupViews, which reads the arguments, styles the toolbar, fills the contact
 * and invoice lists through loadContactData and then builds the pager; the click, menu and dialog
 * handlers later read those same fields. Trash, archive, restore and delete write through
 * DatabaseHelper and log an activity row, then hand RESULT_OK to the target fragment on a
 * landscape TabletActivity or finish the host. Creation runs bottom sheet (1340) into
 * openCreateDocument (599), and statements run PermissionChecker (9999), DateFilterDialog (1337),
 * then StatementReport.
 */
package app.contact.ui

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import constants.AppConstants
import database.ActivityConstants
import database.DatabaseHelper
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.CreditDetailLoader
import app.detail.EstimateDetailLoader
import app.detail.ExpenseDetailStore
import app.detail.InvoiceDetailStore
import app.detail.PaymentDetails
import app.detail.PeopleDetail
import app.detail.PeopleDetailStore
import app.databinding.ContactDetailFragmentBinding
import app.menus.InvoiceActionListener
import app.menus.PopupMenus
import app.datefilter.DateFilterDialog
import app.template.settings.BaseFragment
import app.template.settings.MenuBottomSheetFragment
import dashboard.ActivityResultHelper
import app.contact.ui.SectionsPagerAdapter
import com.evdedor.Activity.TabletActivity
import com.evdedor.Customers.ContactActivity
import com.evdedor.Expense.ExpenseActivity
import com.evdedor.Invoice.InvoiceActivity
import com.evdedor.Payment.NewEditPaymentActivity
import com.evdedor.Settings.CompanyActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R
import java.util.ArrayList
import java.util.Calendar
import java.util.UUID

class ContactDetailFragment : BaseFragment(), View.OnClickListener, InvoiceActionListener {

    /**
     * Set in onCreateView and read with !! by every view helper, so setupViews and the handlers
     * must run only while the view exists.
     */
    private var binding: ContactDetailFragmentBinding? = null
    /**
     * Built in onCreateView from the host activity; the edit and permission flows launch through
     * it with a request code and a result lambda, and skip the launch silently if it is still
     * null.
     */
    private var activityResultLauncher: ActivityResultHelper? = null
    private var darkGreyColor = 0
    private var themeColor = 0
    lateinit var imgEdit: ImageView
    lateinit var imgMore: ImageView
    /**
     * Held as "dd-MM-yyyy" text, filled from the 1337 result; setupViews turns them back into
     * millis only when both are non-empty.
     */
    private var fromDate = ""
    private var toDate = ""
    /**
     * Holds a resource label from translateDateFilter, or the "AllKey" preference text that
     * setupViews puts here first; it is sent back to DateFilterDialog so the dialog reopens on the
     * last choice.
     */
    private var dateFilter: String = ""
    private var fromMillis: Long = 0L
    private var toMillis: Long = 0L
    /**
     * Copied from the loaded contact's source field by loadContactData; the delete, trash and
     * restore branches all switch on this text ("Cactive", "Vactive", "active", "Ctrash",
     * "Vtrash", "deleted").
     */
    private var status: String = ""
    private var peopleName: String = ""
    /**
     * True when the loaded contact's getExtraInfo() is "2"; in that case the floating button opens
     * the statement flow instead of the create menu.
     */
    private var isInactive = false
    lateinit var imgBack: ImageView
    /**
     * 0 picks customer wording and loaders, and any other value picks vendor ones; it comes from
     * the arguments and is then overwritten by loadContactData for "Cactive" (0) and "Vactive"
     * (1).
     */
    private var contactType = 0
    lateinit var contactName: TextView
    lateinit var layoutEdit: LinearLayout
    lateinit var layoutMore: LinearLayout

    /**
     * Filled by loadContactData with the "ONE" lookup for peoplePk; the code reads only index 0,
     * and always checks that the list is non-empty first.
     */
    lateinit var peopleDetailList: ArrayList<PeopleDetail>
    lateinit var filteredPeople: ArrayList<PeopleDetail>
    /**
     * Invoices loaded in loadContactData; the trash and delete paths scan this cached list,
     * matching each entry's fax field against peoplePk, instead of loading it again.
     */
    lateinit var invoiceDetails: ArrayList<PaymentDetails>
    private var inputColor = 0

    private var peoplePk = ""
    private var contactTypeName = ""
    private var statusFilter = ""

    private var sectionsPagerAdapter: SectionsPagerAdapter? = null
    /**
     * Replaced with fresh instances on every setupViewPager call, so these fields always refer to
     * the fragments the current adapter holds.
     */
    private var overviewFragment = DashboardFragment()
    private var detailsFragment = ContactDetailFragment2()
    private var settingsFragment = PeopleDetailFragment()

    private var isCustomer = false
    private var isVendor = false
    /**
     * Stays empty when loading fails; the 1340 handler reads an empty list as "no company set up"
     * and shows the setup prompt instead of creating a document.
     */
    lateinit var companyDetails: ArrayList<CompanyInfo>
    private var pendingSaveNew = ""

    private var fromCustomer = ""
    private var toCustomer = ""
    private var dateFilterValue = ""

    /**
     * Both flags compare the same contact right against two different types; at most one of them
     * can be true, unless the two types are equal. They are passed to the status filter menu from
     * the "more" button.
     */
    private fun updateContactFlags() {
        isCustomer = AppConstants.userRights.getContact() ==
                ActivityConstants.AccessRights.customerType()

        isVendor = AppConstants.userRights.getContact() ==
                ActivityConstants.AccessRights.vendorType()
    }


    /**
     * Matches the DialogInterface click signature so it can be passed as the "No" action; it only
     * cancels the dialog.
     */
    private fun cancelDialog(dialog: DialogInterface?,which: Int){
        dialog?.cancel()
    }

    /**
     * Permanently removes the contact's child documents chosen by status, then marks the contact
     * and closes the screen. For "Ctrash" it loads trashed invoices and type-0 trashed estimates;
     * for "Vtrash" only type-1 trashed estimates; for "deleted" it scans the cached invoiceDetails
     * plus type-1 trashed estimates. Each match is removed as record, items and extras, in that
     * order. Any other status deletes no children but still updates the contact and logs the
     * activity.
     */
    private fun confirmDelete(dialog: DialogInterface?,which: Int){
        val dbHelper = DatabaseHelper(requireActivity())
        dbHelper.open()
        if (status == "Ctrash") {
            // The flag is raised only around the loader calls and lowered right after, so anything
            // that reads it sees it set only while these lists load.
            AppConstants.suppressSync = true
            val mInvoiceDetails = InvoiceDetailStore().loadInvoiceDetails(activity, "1", "ALL", resources.getString(R.string.trash), "no", "", "",0)
            val mEstimateDetails = EstimateDetailLoader().loadEstimateDetails(activity, "", "ALL", 0, resources.getString(R.string.trash), "no")
            AppConstants.suppressSync = false
            if (mInvoiceDetails.size > 0) {
                for (i in mInvoiceDetails.indices) {
                    // Invoices point to their contact through the fax field, so this comparison
                    // picks the ones owned by peoplePk; credits use taskName and expenses use
                    // mimeType in the same way further down.
                    if (mInvoiceDetails[i].fax == peoplePk) {
                        dbHelper.deleteRecord(mInvoiceDetails[i].accountId)
                        dbHelper.deleteRecordItems(mInvoiceDetails[i].accountId)
                        dbHelper.deleteRecordExtras(mInvoiceDetails[i].accountId)
                    }
                }
            }
            if (mEstimateDetails.size > 0) {
                for (j in mEstimateDetails.indices) {
                    if (mEstimateDetails[j].peoplePk == peoplePk) {
                        dbHelper.deleteEstimate(mEstimateDetails[j].pk)
                        dbHelper.deleteEstimateItems(mEstimateDetails[j].pk)
                        dbHelper.deleteEstimateExtras(mEstimateDetails[j].pk)
                    }
                }
            }
        } else if (status == "Vtrash") {
            AppConstants.suppressSync = true
            val mEstimateDetails = EstimateDetailLoader().loadEstimateDetails(activity, "", "ALL", 1, resources.getString(R.string.trash), "no")
            AppConstants.suppressSync = false
            if (mEstimateDetails.size > 0) {
                for (j in mEstimateDetails.indices) {
                    if (mEstimateDetails[j].peoplePk == peoplePk) {
                        dbHelper.deleteEstimate(mEstimateDetails[j].pk)
                        dbHelper.deleteEstimateItems(mEstimateDetails[j].pk)
                        dbHelper.deleteEstimateExtras(mEstimateDetails[j].pk)
                    }
                }
            }
        } else if (status == "deleted") {
            if (invoiceDetails.size > 0) {
                for (i in invoiceDetails.indices) {
                    if (invoiceDetails[i].fax == peoplePk) {
                        dbHelper.deleteRecord(invoiceDetails[i].accountId)
                        dbHelper.deleteRecordItems(invoiceDetails[i].accountId)
                        dbHelper.deleteRecordExtras(invoiceDetails[i].accountId)
                    }
                }
            }
            AppConstants.suppressSync = true
            val mEstimateDetails = EstimateDetailLoader().loadEstimateDetails(activity, "", "ALL", 1, resources.getString(R.string.trash), "no")
            AppConstants.suppressSync = false
            if (mEstimateDetails.size > 0) {
                for (j in mEstimateDetails.indices) {
                    if (mEstimateDetails[j].peoplePk == peoplePk) {
                        dbHelper.deleteEstimate(mEstimateDetails[j].pk)
                        dbHelper.deleteEstimateItems(mEstimateDetails[j].pk)
                        dbHelper.deleteEstimateExtras(mEstimateDetails[j].pk)
                    }
                }
            }
        }
        // Runs after the child deletes and for every status. It passes 1 here, while archive
        // passes AppConstants.defaultStatus and unarchive passes 0.
        dbHelper.updateContactStatus(peoplePk, 1)
        // A random UUID behind the "ACT-" prefix gives each log row its own key, so repeated
        // actions on one contact never collide.
        val activityPk = "ACT-${UUID.randomUUID()}"
        // Falls back to company "1" when no company key is stored; every activity insert in this
        // class uses the same lookup.
        val companyPK = preferences.getString(AppConstants.companyPkKey, "1")
        dbHelper.insertActivity(activityPk, companyPK, peoplePk, ActivityConstants.AccessRights.primaryType(), ActivityConstants.AccessRights.secondaryType(), peopleName, "", "", "", "", 0, 0, Calendar.getInstance().timeInMillis,0,false, 0)
        dbHelper.close()
        // In landscape on a TabletActivity the screen is a pane, so the result goes straight into
        // targetFragment.onActivityResult with the host's intent and nothing finishes;
        // targetFragment must then be set, or the !! throws. Everywhere else the host gets
        // RESULT_OK and finishes.
        if (activity!! is TabletActivity && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, activity!!.intent)
        }
        else{
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    /**
     * Chooses the customer text when contactType is 0 and the vendor text otherwise; each string
     * is a preference with an English default. "Yes" runs confirmDelete and "No" only cancels.
     */
    private fun showDeleteConfirmation() {
        val deleteMessage = if (contactType == 0) {
            preferences.getString("DeleteCustomerKey", "Are you sure you want to delete this customer?")
        } else {
            preferences.getString("DeleteVendorKey", "Are you sure you want to delete this vendor?")
        }
        allFunction.showAlertDialog(
            requireActivity(),
            preferences.getString("AlertKey", "Alert"),
            deleteMessage,
            preferences.getString("YesKey", "Yes"),
            preferences.getString("NoKey", "No"),
            false, true, "no", { dialog, which ->
                confirmDelete(dialog, which)
            },{ dialog, i ->
                cancelDialog(dialog,i)
            },null, false)
    }


    /**
     * Builds one of four prompts from contactType and isTrash. For example contactType 1 with
     * isTrash false reads "MoveVendorToArchiveKey". The same isTrash value is carried into
     * confirmTrashOrArchive.
     */
    private fun showTrashOrArchiveConfirmation(isTrash: Boolean) {
        val message = if (contactType == 0) {
            if (isTrash) {
                preferences.getString("MoveCustomerToTrashKey", "Are you sure you want to move this customer to Trash?")!!
            } else {
                preferences.getString("MoveCustomerToArchiveKey", "Are you sure you want to move this customer to Archive?")!!
            }
        } else {
            if (isTrash) {
                preferences.getString("MoveVendorToTrashKey", "Are you sure you want to move this vendor to Trash?")!!
            } else {
                preferences.getString("MoveVendorToArchiveKey", "Are you sure you want to move this vendor to Archive?")!!
            }
        }
        allFunction.showAlertDialog(
            requireActivity(),
            preferences.getString("AlertKey", "Alert"),
            message,
            preferences.getString("YesKey", "Yes"),
            preferences.getString("NoKey", "No"),
            false, true, "no", { dialog, which ->
            confirmTrashOrArchive(isTrash, dialog, which)},
            { dialog, i ->
                cancelDialog(dialog,i)
            },null, false)
    }


    /**
     * With isTrash the contact and its documents get a trash status chosen by status. "Cactive"
     * becomes "Ctrash", and its invoices, credits and type-0 estimates become "deleted"; "Vactive"
     * becomes "Vtrash", and its expenses and type-1 estimates become "deleted"; "active" becomes
     * "deleted" together with invoices, credits, expenses and both estimate types. Other statuses
     * change nothing but still log. Without isTrash it archives through updateContactStatus. Both
     * then close the database, cancel the dialog, notify listeners and leave the screen.
     */
    private fun confirmTrashOrArchive(isTrash: Boolean, dialog: DialogInterface?,which: Int){
        val dbHelper = DatabaseHelper(requireActivity())
        dbHelper.open()
        if (isTrash) {
            if (status == "Cactive") {
                // The contact row is updated before the child lists load; the lists are filtered
                // only by the loader arguments, so this update does not change which children
                // match.
                dbHelper.updatePeopleStatus(peoplePk, "Ctrash")
                AppConstants.suppressSync = true
                val mEstimateDetails = EstimateDetailLoader().loadEstimateDetails(activity, "", "ALL", 0, "", "no")
                val mCreditDetails = CreditDetailLoader().loadCreditDetails(requireActivity(), "1", "ALL", "", "no", "", "")
                AppConstants.suppressSync = false
                if (invoiceDetails.size > 0) {
                    for (i in invoiceDetails.indices) {
                        if (invoiceDetails[i].fax == peoplePk) {
                            // The invoice keeps its reference through updateInvoiceStatus, while
                            // credits and estimates below pass an empty third argument.
                            dbHelper.updateInvoiceStatus(invoiceDetails[i].accountId, "deleted", invoiceDetails[i].reference)
                        }
                    }
                }
                if (mCreditDetails.size > 0) {
                    for (i in mCreditDetails.indices) {
                        if (mCreditDetails[i].taskName == peoplePk) {
                            dbHelper.updateInvoiceStatus(mCreditDetails[i].pk, "deleted", "")
                        }
                    }
                }
                if (mEstimateDetails.size > 0) {
                    for (j in mEstimateDetails.indices) {
                        if (mEstimateDetails[j].peoplePk == peoplePk) {
                            dbHelper.updateEstimateStatus(mEstimateDetails[j].pk, "deleted", "")
                        }
                    }
                }
            } else if (status == "Vactive") {
                dbHelper.updatePeopleStatus(peoplePk, "Vtrash")
                AppConstants.suppressSync = true
                val mEstimateDetails = EstimateDetailLoader().loadEstimateDetails(activity, "", "ALL", 1, "", "no")
                val mExpenseDetails = ExpenseDetailStore().loadExpenseDetails(requireActivity(), "", "ALL", "", "no", "", "")
                AppConstants.suppressSync = false
                if (mExpenseDetails.size > 0) {
                    for (i in mExpenseDetails.indices) {
                        if (mExpenseDetails[i].mimeType == peoplePk) {
                            // Expenses are matched on mimeType but updated by their title field,
                            // which here serves as the expense key passed to updateExpenseStatus.
                            dbHelper.updateExpenseStatus(mExpenseDetails[i].title, "deleted")
                        }
                    }
                }
                if (mEstimateDetails.size > 0) {
                    for (j in mEstimateDetails.indices) {
                        if (mEstimateDetails[j].peoplePk == peoplePk) {
                            dbHelper.updateEstimateStatus(mEstimateDetails[j].pk, "deleted", "")
                        }
                    }
                }
            } else if (status.equals("active", ignoreCase = true)) {
                AppConstants.suppressSync = true
                val mCreditDetails = CreditDetailLoader().loadCreditDetails(requireActivity(), "1", "ALL", "", "no", "", "")
                val mExpenseDetails = ExpenseDetailStore().loadExpenseDetails(requireActivity(), "", "ALL", "", "no", "", "")
                AppConstants.suppressSync = false
                dbHelper.updatePeopleStatus(peoplePk, "deleted")
                if (invoiceDetails.size > 0) {
                    for (i in invoiceDetails.indices) {
                        if (invoiceDetails[i].fax == peoplePk) {
                            dbHelper.updateInvoiceStatus(invoiceDetails[i].accountId, "deleted", invoiceDetails[i].reference)
                        }
                    }
                }
                if (mCreditDetails.size > 0) {
                    for (i in mCreditDetails.indices) {
                        if (mCreditDetails[i].taskName == peoplePk) {
                            dbHelper.updateInvoiceStatus(mCreditDetails[i].pk, "deleted", "")
                        }
                    }
                }
                // An "active" contact is checked against both estimate loader types, 0 here and 1
                // below; one loader is reused and the list variable is reassigned between the two
                // passes.
                AppConstants.suppressSync = true
                val mEstimateLoader = EstimateDetailLoader()
                var mEstimateDetails = mEstimateLoader.loadEstimateDetails(activity, "", "ALL", 0, "", "no")
                AppConstants.suppressSync = false
                if (mEstimateDetails.size > 0) {
                    for (j in mEstimateDetails.indices) {
                        if (mEstimateDetails[j].peoplePk == peoplePk) {
                            dbHelper.updateEstimateStatus(mEstimateDetails[j].pk, "deleted", "")
                        }
                    }
                }
                if (mExpenseDetails.size > 0) {
                    for (j in mExpenseDetails.indices) {
                        if (mExpenseDetails[j].mimeType == peoplePk) {
                            dbHelper.updateExpenseStatus(mExpenseDetails[j].title, "deleted")
                        }
                    }
                }
                AppConstants.suppressSync = true
                mEstimateDetails = mEstimateLoader.loadEstimateDetails(activity, "", "ALL", 1, "", "no")
                AppConstants.suppressSync = false
                if (mEstimateDetails.size > 0) {
                    for (j in mEstimateDetails.indices) {
                        if (mEstimateDetails[j].peoplePk == peoplePk) {
                            dbHelper.updateEstimateStatus(mEstimateDetails[j].pk, "deleted", "")
                        }
                    }
                }
            }
            val activityPk = "ACT-${UUID.randomUUID()}"
            val companyPK = preferences.getString(AppConstants.companyPkKey, "1")
            // Every trash branch logs customerActiveType, whatever the contact's status was.
            dbHelper.insertActivity(activityPk, companyPK, peoplePk, ActivityConstants.AccessRights.primaryType(),ActivityConstants.AccessRights.customerActiveType(), peopleName, peoplePk, "", "", "", 0, 0, Calendar.getInstance().timeInMillis,0,false, 0)
        } else {
            // Archiving changes only the contact through updateContactStatus; no child document is
            // touched on this path.
            dbHelper.updateContactStatus(peoplePk, AppConstants.defaultStatus)
            val activityPk = "ACT-${UUID.randomUUID()}"
            val companyPK = preferences.getString(AppConstants.companyPkKey, "1")
            dbHelper.insertActivity(activityPk, companyPK, peoplePk, ActivityConstants.AccessRights.primaryType(),ActivityConstants.AccessRights.activeType(), peopleName, peoplePk, "", "", "", 0, 0, Calendar.getInstance().timeInMillis,0,false, 0)
        }
        dbHelper.close()
        dialog?.cancel()
        // Sent after the database is closed, so listeners that reload see the committed rows.
        AppUtils.notifyDataChanged(requireContext())
        if (activity!! is TabletActivity && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, activity!!.intent)
        }
        else{
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    /**
     * Opens an empty editor for this contact. The expense text goes to ExpenseActivity with the
     * key "peoplePK" and sets selectedPeopleType to "P". Any other text goes to InvoiceActivity
     * with a category number: for example the bill string gives 17, and an unmatched text such as
     * the credit notes string falls to 4. The launch uses the activity's startActivityForResult,
     * so the 599 result goes to the host activity's onActivityResult.
     */
    private fun openCreateDocument(type: String) {
        val bundle = Bundle()
        val intent: Intent
        if (type == resources.getString(R.string.expense)) {
            intent = Intent(requireActivity(), ExpenseActivity::class.java)
            bundle.putString("peoplePK", peoplePk)
            bundle.putString("PK", "")
            bundle.putString("comingFrom", "Customer")
            bundle.putBoolean("isDetail", false)
            AppConstants.selectedPeopleType = "P"
        } else {
            pendingSaveNew = "3"
            bundle.putInt("comingFrom", 15)
            if (type == resources.getString(R.string.invoices)) {
                bundle.putInt("category", 1)
            } else if (type == resources.getString(R.string.bill)) {
                bundle.putInt("category", 17)
            } else if (type == resources.getString(R.string.sales_receipts)) {
                bundle.putInt("category", 14)
            } else if (type == resources.getString(R.string.proforma_invoices)) {
                bundle.putInt("category", 13)
            } else if (type == resources.getString(R.string.proforma_invoice)) {
                bundle.putInt("category", 13)
            } else if (type == resources.getString(R.string.estimates)) {
                bundle.putInt("category", 2)
            } else if (type == resources.getString(R.string.delivery_challans)) {
                bundle.putInt("category", 16)
            } else if (type == resources.getString(R.string.po)) {
                bundle.putInt("category", 3)
            } else if (type == resources.getString(R.string.debitnote_one)) {
                bundle.putInt("category", 18)
            } else {
                bundle.putInt("category", 4)
            }
            bundle.putString("peoplePk", peoplePk)
            bundle.putString("PK", "")
            bundle.putBoolean("isDetail", false)
            // The editor gets the "save and new" marker as the text "3"; the 599 handler reopens
            // this method when the editor returns the int extra "saveNew" equal to 3.
            bundle.putString("saveNew", "3")
            intent = Intent(requireActivity(), InvoiceActivity::class.java)
        }
        intent.putExtras(bundle)
        requireActivity().startActivityForResult(intent, 599)
    }

    /**
     * Resets the list to empty before loading, so an exception leaves an empty list, never a stale
     * or uninitialised one; the error is only printed.
     */
    fun loadCompanyDetails() {
        val mCompanyDetails = CompanyDetailLoader()
        companyDetails = ArrayList()
        try {
            companyDetails = mCompanyDetails.loadCompanyDetail(
                requireActivity(),
                preferences.getString(AppConstants.companyPkKey, "1"),
                ""
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Works only while the fragment is attached. The start is posted 50 ms later on the main
     * looper, so it runs after the dialog's click callback has returned; REORDER_TO_FRONT brings
     * an existing CompanyActivity forward instead of stacking a new one.
     */
    private fun openCompanySetup(dialog: DialogInterface?,which: Int){
        if (activity != null && isAdded) {
            val intent = Intent(activity, CompanyActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            intent.putExtra("PK", "")
            intent.putExtra("isDetail", false)
            Handler(Looper.getMainLooper()).postDelayed({
                startActivity(intent)
            }, 50)
        }
    }

    /**
     * Reloaded on every resume, so coming back from CompanyActivity after setup makes
     * companyDetails non-empty and unlocks document creation.
     */
    override fun onResume() {
        super.onResume()
        loadCompanyDetails()
    }

    /**
     * Fills peopleDetailList, invoiceDetails, peopleName, status, contactType, contactTypeName and
     * filteredPeople, and writes the name into the toolbar. It needs contactName, so setupViews
     * must have inflated the toolbar first; onContactEdited calls it again after an edit.
     */
    private fun loadContactData() {
        peopleDetailList = ArrayList()
        val mPeopleDetailStore = PeopleDetailStore()
        AppConstants.suppressSync = true
        peopleDetailList = mPeopleDetailStore.loadPeopleDetails(requireActivity(), peoplePk, "ONE", "no")
        AppConstants.suppressSync = false
        invoiceDetails = ArrayList()
        AppConstants.suppressSync = true
        invoiceDetails = InvoiceDetailStore().loadInvoiceDetails(activity, "1", "ALL", "", "no", "", "",1)
        AppConstants.suppressSync = false
        if (peopleDetailList.size > 0) {
            // Only the exact text "2" marks the contact as inactive; any other value, including
            // null, leaves it active.
            isInactive = peopleDetailList[0].getExtraInfo() == "2"
            // Company name first, then first and last name, then the last name alone
            peopleName = if (peopleDetailList[0].street != null && peopleDetailList[0].street != "") {
                peopleDetailList[0].street ?: ""
            } else {
                if (peopleDetailList[0].firstName != null && peopleDetailList[0].firstName!!.trim() != "") {
                    (peopleDetailList[0].firstName + " " + (peopleDetailList[0].company ?: "")).trim()
                } else {
                    (peopleDetailList[0].company ?: "").trim()
                }
            }
            // A null source becomes "", which matches none of the status branches elsewhere, so
            // such a contact offers no trash, delete or restore change.
            status = peopleDetailList[0].source ?: ""
            // Only these two statuses override the argument's contact type; an "active" or trashed
            // contact keeps the value passed in by the caller.
            if (status == "Cactive") {
                contactType = 0
            } else if (status == "Vactive") {
                contactType = 1
            }
            contactTypeName = if (contactType == 0) {
                resources.getString(R.string.customer)
            } else {
                resources.getString(R.string.vendor)
            }
        }
        // Runs even when the lookup found nothing, so the toolbar then shows the previous
        // peopleName, or "" on first load.
        contactName.text = peopleName
        filteredPeople = ArrayList()
        AppConstants.suppressSync = true
        // Loads the full list for the matching side, "1" for customers and "2" for vendors, picked
        // by the contactType just set above.
        filteredPeople = if (contactType == 0) {
            mPeopleDetailStore.loadPeopleDetails(requireActivity(), "1", "ALL", "NO")
        } else {
            mPeopleDetailStore.loadPeopleDetails(requireActivity(), "2", "ALL", "NO")
        }
        AppConstants.suppressSync = false
    }

    /**
     * Every step that needs binding or arguments runs here, once the view exists. The order
     * matters: the arguments and toolbar views come first, the data load needs contactName, the
     * pager needs the loaded list and name, and the floating-button checks need peopleDetailList,
     * so they come after the load.
     */
    private fun setupViews() {
        updateContactFlags()
        peoplePk = requireArguments().getString("peoplePk", "")
        fromCustomer = requireArguments().getString("fromCus", "")
        toCustomer = requireArguments().getString("toCus", "")
        dateFilterValue = requireArguments().getString("dateFilterValue", "")
        contactType = requireArguments().getInt("selectedContactType", 0)
        statusFilter = requireArguments().getString("statusFilter", "")
        contactTypeName = if (contactType == 0) {
            resources.getString(R.string.customer)
        } else {
            resources.getString(R.string.vendor)
        }

        // Clears the toolbar before inflating, so a second call does not stack a second custom
        // toolbar.
        binding!!.toolbar.removeAllViews()
        val view = layoutInflater.inflate(R.layout.contact_toolbar_layout, binding!!.toolbar, false)
        binding!!.toolbar.addView(view)

        imgBack = view.findViewById(R.id.imgBack)
        imgEdit = view.findViewById(R.id.imgEdit)
        imgMore = view.findViewById(R.id.imgMore)
        contactName = view.findViewById(R.id.tvContactName)
        layoutEdit = view.findViewById(R.id.layoutEdit)
        layoutMore = view.findViewById(R.id.layoutMore)
        darkGreyColor = ContextCompat.getColor(requireActivity(), R.color.dark_grey)
        inputColor = ContextCompat.getColor(requireActivity(), R.color.input_color)

        // Parses the stored theme colour, "#007aff" when none is stored; a stored value that
        // Color.parseColor cannot read would throw here.
        themeColor = Color.parseColor(preferences.getString("themeSelectedColor", "#007aff"))
        // Dark grey is used only for the default theme in light mode; every other combination
        // draws the toolbar icons, title and tab indicator in white.
        val useDarkGrey = preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme && !AppUtils.isDarkTheme(requireActivity())
        val contentColor = if (useDarkGrey) darkGreyColor else ContextCompat.getColor(requireActivity(), R.color.white)

        // TabletActivity hosts this screen inside its own layout, so the back arrow is hidden
        // there and shown everywhere else.
        if (requireActivity() is TabletActivity) {
            imgBack.visibility = View.GONE
        } else {
            imgBack.visibility = View.VISIBLE
        }

        imgBack.setColorFilter(contentColor)
        imgMore.setColorFilter(contentColor)
        imgEdit.setColorFilter(contentColor)
        contactName.setTextColor(contentColor)

        // setForceDarkAllowed exists only from API 29, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 29) {
            binding!!.tabLayout.setForceDarkAllowed(false)
        }
        binding!!.tabLayout.setSelectedTabIndicatorColor(contentColor)
        // Repeats the useDarkGrey test to pick the colour of unselected tab text; the selected tab
        // always uses contentColor.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.defaultTheme && !AppUtils.isDarkTheme(requireActivity())) {
            binding!!.tabLayout.setTabTextColors(ContextCompat.getColor(requireActivity(), R.color.try_for_text), contentColor)
        } else {
            binding!!.tabLayout.setTabTextColors(ContextCompat.getColor(requireActivity(), R.color.white_fab), contentColor)
        }

        // Starts from the "All" label each time the view is built; a 1337 result replaces it
        // later.
        dateFilter = preferences.getString("AllKey", "All")!!

        if (fromDate != "" && toDate != "") {
            fromMillis = AppUtils.parseDate(fromDate, "dd-MM-yyyy")
            toMillis = AppUtils.parseDate(toDate, "dd-MM-yyyy")
        }

        // Users whose contact right equals customerType lose edit, the "more" menu and the
        // floating button.
        if (AppConstants.userRights.getContact() == ActivityConstants.AccessRights.customerType()) {
            layoutEdit.visibility = View.GONE
            layoutMore.visibility = View.GONE
            binding!!.btnFloating.visibility = View.GONE
        } else {
            layoutEdit.visibility = View.VISIBLE
            layoutMore.visibility = View.VISIBLE
            binding!!.btnFloating.visibility = View.VISIBLE
        }
        // App type 3 hides the floating button whatever the rights say.
        if (getAppType() == 3) {
            binding!!.btnFloating.visibility = View.GONE
        }

        imgBack.setOnClickListener(this)
        layoutEdit.setOnClickListener(this)
        layoutMore.setOnClickListener(this)
        binding!!.btnFloating.setOnClickListener(this)
        // Must come before setupViewPager, because the tab arguments carry peopleDetailList and
        // peopleName.
        loadContactData()
        setupViewPager()
        // Bound after the adapter is set, so the tab titles come from the adapter's three entries.
        binding!!.tabLayout.setupWithViewPager(binding!!.viewpager)

        // Hides the button when the loaded contact has any extraInfo other than "0", or when its
        // source is a trash value in any letter case.
        if (peopleDetailList.size > 0 && (peopleDetailList[0].getExtraInfo() != "0" || peopleDetailList[0].source.equals("Ctrash", true) || peopleDetailList[0].source.equals("trash", true) || peopleDetailList[0].source.equals("Vtrash", true))) {
            binding!!.btnFloating.visibility = View.GONE
        }

        // Both nested tests must hold, the purchase order side and then the expense side, before
        // the button is hidden; either module alone keeps it visible.
        if (AppConstants.userRights.getPo() == ActivityConstants.AccessRights.purchaseType() || AppConstants.userRights.getPo() == ActivityConstants.AccessRights.customerType() || !AppUtils.isModuleEnabled(3)) {
            if (AppConstants.userRights.getExpense() == ActivityConstants.AccessRights.purchaseType() || AppConstants.userRights.getExpense() == ActivityConstants.AccessRights.customerType() || !AppUtils.isModuleEnabled(11)) {
                binding!!.btnFloating.visibility = View.GONE
            }
        }
    }

    /**
     * Builds new tab fragments on each call and gives all three the same argument bundle, so every
     * tab sees the same contact, type, loaded list, name and filter values. Tab order follows the
     * addFragment order: Overview, Details, Settings, with titles from preferences. The adapter
     * uses childFragmentManager, so the tabs live and die with this fragment.
     */
    private fun setupViewPager() {
        val tabArguments = Bundle()
        tabArguments.putString("peoplePk", peoplePk)
        tabArguments.putInt("selectedContactType", contactType)
        tabArguments.putParcelableArrayList("peopleDetailArrayList", peopleDetailList)
        tabArguments.putString("peopleName", peopleName)
        tabArguments.putString("fromCus", fromCustomer)
        tabArguments.putString("toCus", toCustomer)
        tabArguments.putString("dateFilterValue", dateFilterValue)
        overviewFragment = DashboardFragment()
        detailsFragment = ContactDetailFragment2()
        settingsFragment = PeopleDetailFragment()
        overviewFragment.arguments = tabArguments
        detailsFragment.arguments = tabArguments
        settingsFragment.arguments = tabArguments
        sectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager, 1)
        sectionsPagerAdapter!!.addFragment(overviewFragment, preferences.getString("OverviewKey", "Overview")!!)
        sectionsPagerAdapter!!.addFragment(detailsFragment, preferences.getString("DetailsKey", "Details")!!)
        sectionsPagerAdapter!!.addFragment(settingsFragment, preferences.getString("SettingsKey", "Settings")!!)
        binding!!.viewpager.adapter = sectionsPagerAdapter
    }

    /**
     * Only RESULT_OK is handled. 1340 is the bottom sheet's choice, 599 is the document editor
     * returning, and 1337 is the date filter for a statement.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The sheet returns either a "custom" or a "category" text; "custom" is checked
                // against plan limits through hasPermission before any editor opens, while
                // "category" opens directly. Both show the company setup prompt first when
                // companyDetails is empty.
                1340 -> {
                    if (data != null) {
                        if (data.getStringExtra("custom") != null && data.getStringExtra("custom") != "") {
                            if (companyDetails.size == 0) {
                                allFunction.showAlertDialog(
                                    requireActivity(),
                                    preferences.getString("AlertKey", "Alert"),
                                    preferences.getString("SetupCompanyKey", "Kindly first setup company info"),
                                    preferences.getString("SetupKey", "Setup"),
                                    "no",
                                    false,
                                    false,
                                    "no", { dialog, which ->
                                        openCompanySetup(dialog,which)
                                    }, null, null, false)
                            } else {
                                // Example: "custom" equal to the bill string with "bill_limit"
                                // allowed calls openCreateDocument with the bill string, which
                                // launches InvoiceActivity with category 17; if it is refused, the
                                // upgrade dialog shows and nothing opens.
                                val mStrCategory = data.getStringExtra("custom")
                                if (mStrCategory == resources.getString(R.string.invoices)) {
                                    if (!AppUtils.hasPermission(activity, 0, 0, "invoice_limit")) {
                                        showUpgradeDialog()
                                    } else {
                                        openCreateDocument(resources.getString(R.string.invoices))
                                    }
                                } else if (mStrCategory == resources.getString(R.string.bill)) {
                                    if (!AppUtils.hasPermission(activity, 0, 0, "bill_limit")) {
                                        showUpgradeDialog()
                                    } else {
                                        openCreateDocument(resources.getString(R.string.bill))
                                    }
                                } else if (mStrCategory == resources.getString(R.string.debitnote_one)) {
                                    if (!AppUtils.hasPermission(requireActivity(), 0, 0, "debitnote_limit")) {
                                        showUpgradeDialog()
                                    } else {
                                        openCreateDocument(resources.getString(R.string.debitnote_one))
                                    }
                                } else if (mStrCategory == resources.getString(R.string.sales_receipts)) {
                                    if (!AppUtils.hasPermission(activity, 0, 0, "sales_receipt_limit")) {
                                        showUpgradeDialog()
                                    } else {
                                        openCreateDocument(resources.getString(R.string.sales_receipts))
                                    }
                                } else if (mStrCategory == resources.getString(R.string.proforma_invoices)) {
                                    if (!AppUtils.hasPermission(activity, 0, 0, "proforma_invoice_limit")) {
                                        showUpgradeDialog()
                                    } else {
                                        openCreateDocument(resources.getString(R.string.proforma_invoices))
                                    }
                                } else if (mStrCategory == resources.getString(R.string.estimates)) {
                                    if (!AppUtils.hasPermission(requireActivity(), 0, 0, "estimate_limit")) {
                                        showUpgradeDialog()
                                    } else {
                                        openCreateDocument(resources.getString(R.string.estimates))
                                    }
                                } else if (mStrCategory == resources.getString(R.string.delivery_challans)) {
                                    if (!AppUtils.hasPermission(requireActivity(), 0, 0, "deliverychallan")) {
                                        showUpgradeDialog()
                                    } else {
                                        openCreateDocument(resources.getString(R.string.delivery_challans))
                                    }
                                } else if (mStrCategory == resources.getString(R.string.payment)) {
                                    // Payments skip both the plan check and openCreateDocument and
                                    // open NewEditPaymentActivity for this contact with an empty
                                    // paymentPk.
                                    val intent = Intent(requireActivity(), NewEditPaymentActivity::class.java)
                                    intent.putExtra("paymentPk", "")
                                    intent.putExtra("peoplePk", peoplePk)
                                    requireActivity().startActivityForResult(intent, 599)
                                } else if (mStrCategory == resources.getString(R.string.payment_made)) {
                                    val intent = Intent(requireActivity(), NewEditPaymentActivity::class.java)
                                    intent.putExtra("paymentPk", "")
                                    intent.putExtra("peoplePk", peoplePk)
                                    // The payment-made choice differs from a plain payment only by
                                    // category 19.
                                    intent.putExtra("category", 19)
                                    requireActivity().startActivityForResult(intent, 599)
                                } else if (mStrCategory == resources.getString(R.string.nav_creditnote)) {
                                    if (!AppUtils.hasPermission(requireActivity(), 0, 0, "creditnote_limit")) {
                                        showUpgradeDialog()
                                    } else {
                                        // The nav_creditnote choice is forwarded as the
                                        // creditnotes string, which openCreateDocument matches to
                                        // no branch and sends as category 4.
                                        openCreateDocument(resources.getString(R.string.creditnotes))
                                    }
                                } else if (mStrCategory == resources.getString(R.string.expense)) {
                                    if (!AppUtils.hasPermission(requireActivity(), 0, 0, "expense_limit")) {
                                        showUpgradeDialog()
                                    } else {
                                        openCreateDocument(resources.getString(R.string.expense))
                                    }
                                } else if (mStrCategory == resources.getString(R.string.po)) {
                                    if (!AppUtils.hasPermission(requireActivity(), 0, 0, "po_limit")) {
                                        showUpgradeDialog()
                                    } else {
                                        openCreateDocument(resources.getString(R.string.po))
                                    }
                                } else if (mStrCategory == resources.getString(R.string.statement)) {
                                    // A statement goes through the storage permission activity
                                    // first; on success showDateFilter opens the range dialog.
                                    requestStoragePermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                }
                            }
                        } else if (data.getStringExtra("category") != null && data.getStringExtra("category") != "") {
                            if (companyDetails.size == 0) {
                                allFunction.showAlertDialog(
                                    requireActivity(),
                                    preferences.getString("AlertKey", "Alert"),
                                    preferences.getString("SetupCompanyKey", "Kindly first setup company info"),
                                    preferences.getString("SetupKey", "Setup"),
                                    "no",
                                    false,
                                    false,
                                    "no", { dialog, which ->
                                        openCompanySetup(dialog,which)
                                },null, null, false)
                            } else {
                                val mStrCategory = data.getStringExtra("category")
                                if (mStrCategory == resources.getString(R.string.invoices)) {
                                    // Under this one package name an invoice opens the checkout
                                    // screen instead of the invoice editor: inside TabletActivity
                                    // directly, otherwise by finishing with "ShowCheckout" set to
                                    // true.
                                    if (activity?.packageName.equals("com.evdedor.posandroid")) {
                                        if (requireActivity() is TabletActivity) {
                                            (requireActivity() as TabletActivity).openScreen("CheckoutTitleKey", false, "")
                                            (requireActivity() as TabletActivity).slideMenuFragment.selectedKey = "CheckoutTitleKey"
                                            (requireActivity() as TabletActivity).slideMenuFragment.tabletNavigationAdapter.setSelectedKey("CheckoutTitleKey")
                                        } else {
                                            val returnIntent = Intent()
                                            returnIntent.putExtra("ShowCheckout", true)
                                            requireActivity().setResult(Activity.RESULT_OK, returnIntent)
                                            requireActivity().finish()
                                        }
                                    } else {
                                        openCreateDocument(resources.getString(R.string.invoices))
                                    }
                                } else if (mStrCategory == resources.getString(R.string.bill)) {
                                    openCreateDocument(resources.getString(R.string.bill))
                                } else if (mStrCategory == resources.getString(R.string.debitnote_one)) {
                                    openCreateDocument(resources.getString(R.string.debitnote_one))
                                } else if (mStrCategory == resources.getString(R.string.sales_receipts)) {
                                    openCreateDocument(resources.getString(R.string.sales_receipts))
                                } else if (mStrCategory == resources.getString(R.string.proforma_invoice)) {
                                    openCreateDocument(resources.getString(R.string.proforma_invoices))
                                } else if (mStrCategory == resources.getString(R.string.estimates)) {
                                    openCreateDocument(resources.getString(R.string.estimates))
                                } else if (mStrCategory == resources.getString(R.string.delivery_challans)) {
                                    openCreateDocument(resources.getString(R.string.delivery_challans))
                                } else if (mStrCategory == resources.getString(R.string.payment)) {
                                    val intent = Intent(requireActivity(), NewEditPaymentActivity::class.java)
                                    intent.putExtra("paymentPk", "")
                                    intent.putExtra("peoplePk", peoplePk)
                                    requireActivity().startActivityForResult(intent, 599)
                                } else if (mStrCategory == resources.getString(R.string.payment_made)) {
                                    val intent = Intent(requireActivity(), NewEditPaymentActivity::class.java)
                                    intent.putExtra("paymentPk", "")
                                    intent.putExtra("peoplePk", peoplePk)
                                    intent.putExtra("category", 19)
                                    requireActivity().startActivityForResult(intent, 599)
                                } else if (mStrCategory == resources.getString(R.string.nav_creditnote)) {
                                    openCreateDocument(resources.getString(R.string.creditnotes))
                                } else if (mStrCategory == resources.getString(R.string.expense)) {
                                    openCreateDocument(resources.getString(R.string.expense))
                                } else if (mStrCategory == resources.getString(R.string.po)) {
                                    openCreateDocument(resources.getString(R.string.po))
                                } else if (mStrCategory == resources.getString(R.string.statement)) {
                                    requestStoragePermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                }
                            }
                        }
                    }
                }

                // Turns the editor's returned category number back into the text that
                // openCreateDocument expects, then reopens the same kind of editor when "saveNew"
                // is 3. Example: category 17 with saveNew 3 gives the bill string, which sends
                // category 17 again. The default 100 matches nothing and leaves category "", which
                // openCreateDocument sends to its final branch as 4.
                599 -> {
                    var category = ""
                    if (data != null) {
                        if (data.getIntExtra("category", 100) == 1) {
                            category = resources.getString(R.string.invoices)
                        } else if (data.getIntExtra("category", 100) == 17) {
                            category = resources.getString(R.string.bill)
                        } else if (data.getIntExtra("category", 100) == 18) {
                            category = resources.getString(R.string.debitnote_one)
                        } else if (data.getIntExtra("category", 100) == 14) {
                            category = resources.getString(R.string.sales_receipts)
                        } else if (data.getIntExtra("category", 100) == 2) {
                            category = resources.getString(R.string.estimates)
                        } else if (data.getIntExtra("category", 100) == 16) {
                            category = resources.getString(R.string.delivery_challans)
                        } else if (data.getIntExtra("category", 100) == 13) {
                            category = resources.getString(R.string.proforma_invoice)
                        } else if (data.getIntExtra("category", 100) == 3) {
                            category = resources.getString(R.string.po)
                        } else if (data.getIntExtra("category", 100) == 4) {
                            category = resources.getString(R.string.nav_creditnote)
                        }
                        if (data.getIntExtra("saveNew", 0) == 3) {
                            openCreateDocument(category)
                        }
                    }
                }

                // Stores the chosen filter and range, then builds a StatementReport for this
                // contact with the two sort positions; a missing "FROM" or "TO" extra becomes 0
                // and is formatted as such.
                1337 -> {
                    if (data != null) {
                        if (data.getStringExtra("dateFilter") != null && data.getStringExtra("dateFilter") != "") {
                            // Only a non-empty label replaces dateFilter; otherwise the earlier
                            // label stays and is passed to the report as it is.
                            dateFilter = translateDateFilter(data.getStringExtra("dateFilter")!!)
                        }
                        fromMillis = data.getLongExtra("FROM", 0L)
                        toMillis = data.getLongExtra("TO", 0L)
                        fromDate = AppUtils.formatDateFromMillis(fromMillis, "dd-MM-yyyy")
                        toDate = AppUtils.formatDateFromMillis(toMillis, "dd-MM-yyyy")
                        val selectedTransactionSortPos = data.getIntExtra("SELECTED_TRANSACTION", 0)
                        val selectedViewerSortPos = data.getIntExtra("SELECTED_VIEWER", 0)
                        StatementReport(
                            requireActivity(),
                            selectedTransactionSortPos,
                            selectedViewerSortPos,
                            7,
                            peoplePk,
                            dateFilter,
                            fromMillis,
                            toMillis,
                            contactType,
                            ContactFilterCallback()
                        )
                    }
                }
            }
        }
    }

    /**
     * Passed to StatementReport as its completion callback; onComplete is empty, so the screen
     * stays as it is once the report has run.
     */
    class ContactFilterCallback : StatementReport.Callback2 {
        override fun onComplete() {
        }
    }

    /**
     * Maps a label from the user's preference texts to the matching menu string. The when tests
     * its branches in order, so if two preferences hold the same text the earlier branch wins; any
     * label that matches none falls back to "All". Example: "Last Week" with no preference stored
     * matches the default and returns menu_lastweek.
     */
    private fun translateDateFilter(value: String): String {
        return when (value) {
            preferences.getString("TodayKey", "Today") -> resources.getString(R.string.menu_today)
            preferences.getString("FilterThisWeek", "This Week") -> resources.getString(R.string.menu_thisweek)
            preferences.getString("FilterLastWeekKey", "Last Week") -> resources.getString(R.string.menu_lastweek)
            preferences.getString("FilterThisMonth", "This Month") -> resources.getString(R.string.menu_thismonth)
            preferences.getString("FilterLastMonthKey", "Last Month") -> resources.getString(R.string.menu_lastmonth)
            preferences.getString("FilterThisQuarter", "This Quarter") -> resources.getString(R.string.menu_thisquarter)
            preferences.getString("FilterLastQuarter", "Last Quarter") -> resources.getString(R.string.menu_lastquarter)
            preferences.getString("FilterPastMonths", "Past 6 Months") -> resources.getString(R.string.menu_pastsizmonths)
            preferences.getString("FilterYear", "This Year") -> resources.getString(R.string.menu_thisyear)
            preferences.getString("FilterLastYearKey", "Last Year") -> resources.getString(R.string.menu_lastyear)
            preferences.getString("FilterFinancialYear", "This Financial Year") -> resources.getString(R.string.menu_thisfinancialyear)
            preferences.getString("FilterLastFinancialYearKey", "Last Financial Year") -> resources.getString(R.string.menu_lastfinancialyear)
            preferences.getString("AllKey", "All") -> resources.getString(R.string.menu_all)
            preferences.getString("FilterDateRange", "Custom") -> resources.getString(R.string.menu_daterange)
            else -> resources.getString(R.string.menu_all)
        }
    }

    /**
     * Only a landscape TabletActivity refreshes here: it tells the target fragment and reloads the
     * contact and tabs in place. Other results, and the same result on a phone, change nothing.
     */
    private fun onContactEdited(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requireActivity() is TabletActivity && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, requireActivity().intent)
                loadContactData()
                setupViewPager()
                binding!!.tabLayout.setupWithViewPager(binding!!.viewpager)
            }
        }
    }

    /**
     * Runs as the PermissionChecker callback, so the date dialog appears only after the permission
     * activity returns RESULT_OK. Its result comes back through onActivityResult with 1337 because
     * of the target fragment set here.
     */
    private fun showDateFilter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val fragment: Fragment = DateFilterDialog()
            val ft = requireActivity().supportFragmentManager.beginTransaction()
            fragment.setTargetFragment(this, 1337)
            val bundle = Bundle()
            bundle.putString("comingFrom", "statement")
            // This key carries the contact type as localized text, while the bottom sheet and the
            // tabs receive it as an int.
            bundle.putString("selectedContactType", if (contactType == 0) resources.getString(R.string.customer) else resources.getString(R.string.vendor))
            bundle.putString("dateFilter", dateFilter)
            bundle.putLong("FROM", fromMillis)
            bundle.putLong("TO", toMillis)
            fragment.arguments = bundle
            ft.add(fragment, "DateFilter")
            // commitAllowingStateLoss lets the dialog commit even when this callback arrives after
            // the activity has saved its state; the dialog is then lost on restore instead of
            // throwing.
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * The same exit that the delete and trash paths run inline: landscape TabletActivity hands
     * RESULT_OK to targetFragment, and everything else sets RESULT_OK and finishes the host.
     */
    private fun finishWithResult() {
        if (activity!! is TabletActivity && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, activity!!.intent)
        }
        else{
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    /**
     * A new listener for each ContactActions call: success notifies data listeners and leaves the
     * screen, and failure shows the message and stays.
     */
    private fun createCopyCallback() = object : ContactActions.ActionListener {
        override fun onDone() {
            AppUtils.notifyDataChanged(requireActivity())
            finishWithResult()
        }

        override fun onFailed() {
            showFailureMessage()
        }
    }

    /**
     * Called from the popup menu; both trash and archive share one confirmation path and differ
     * only by the isTrash flag.
     */
    override fun onPeopleTrash() {
        showTrashOrArchiveConfirmation(true)
    }

    override fun onPeopleArchive() {
        showTrashOrArchiveConfirmation(false)
    }

    /**
     * Starts the statement flow: permission first, then the date range, then the report.
     */
    override fun onPeopleStatement() {
        requestStoragePermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    /**
     * Reverses the trash mapping: "Ctrash" becomes "Cactive", "Vtrash" becomes "Vactive", and
     * "deleted" becomes "active". For any other status no row is updated, but the restore activity
     * is still logged and the screen still closes. The "contact" plan check runs first.
     */
    override fun onPeopleMoveToActive() {
        if (!AppUtils.hasPermission(activity, 0, 0, "contact")) {
            showUpgradeDialog()
        } else {
            val dbHelper = DatabaseHelper(requireActivity())
            dbHelper.open()
            if (status == "Ctrash") {
                dbHelper.updatePeopleStatus(peoplePk, "Cactive")
            } else if (status == "Vtrash") {
                dbHelper.updatePeopleStatus(peoplePk, "Vactive")
            } else if (status == "deleted") {
                dbHelper.updatePeopleStatus(peoplePk, "active")
            }
            val activityPk = "ACT-${UUID.randomUUID()}"
            val companyPK = preferences.getString(AppConstants.companyPkKey, "1")
            dbHelper.insertActivity(activityPk, companyPK, peoplePk, ActivityConstants.AccessRights.primaryType(), ActivityConstants.AccessRights.restoreType(), peopleName, peoplePk, "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)
            dbHelper.close()
            finishWithResult()
        }
    }

    /**
     * Sets contact status 0 without any plan check, logs it as a restore, notifies listeners and
     * closes.
     */
    override fun onPeopleUnarchive() {
        val dbHelper = DatabaseHelper(requireActivity())
        dbHelper.open()
        dbHelper.updateContactStatus(peoplePk, 0)
        val activityPk = "ACT-${UUID.randomUUID()}"
        val companyPK = preferences.getString(AppConstants.companyPkKey, "1")
        dbHelper.insertActivity(activityPk, companyPK, peoplePk, ActivityConstants.AccessRights.primaryType(), ActivityConstants.AccessRights.restoreType(), peopleName, peoplePk, "", "", "", 0, 0, Calendar.getInstance().timeInMillis, 0, false, 0)
        dbHelper.close()
        AppUtils.notifyDataChanged(requireActivity())
        finishWithResult()
    }

    /**
     * The upgrade dialog shows only when the "contact" check fails and the account is also not
     * exempt from limits; either one passing leads to the confirmation.
     */
    override fun onPeopleDelete() {
        if (!AppUtils.hasPermission(activity, 0, 0, "contact") && !AppUtils.isLimitExempt()) {
            showUpgradeDialog()
        } else {
            showDeleteConfirmation()
        }
    }

    /**
     * Position 0 opens the filter menu anchored on the "more" icon; positions 1 to 3 each pass
     * this single contact to ContactActions with the mode values 0, 1 and 2 after the "contact"
     * plan check. Other positions do nothing.
     */
    override fun onPeopleOptionSelected(position: Int) {
        val list = ArrayList<String>()
        list.add(peoplePk)
        when (position) {
            0 -> PopupMenus.showCustomerFilterMenu(requireActivity(), imgMore, this)
            1 -> if (!AppUtils.hasPermission(requireActivity(), 0, 0, "contact")) {
                showUpgradeDialog()
            } else {
                ContactActions(requireActivity(), list, 0, 0, 0, createCopyCallback())
            }
            2 -> if (!AppUtils.hasPermission(requireActivity(), 0, 0, "contact")) {
                showUpgradeDialog()
            } else {
                ContactActions(requireActivity(), list, 0, 0, 1, createCopyCallback())
            }
            3 -> if (!AppUtils.hasPermission(requireActivity(), 0, 0, "contact")) {
                showUpgradeDialog()
            } else {
                ContactActions(requireActivity(), list, 0, 0, 2, createCopyCallback())
            }
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                // Reacts only for an active status; an inactive contact gets the statement flow,
                // while an active one gets the create sheet, whose choice returns here with 1340.
                R.id.btnFloating -> {
                    if (peopleDetailList.size > 0 && (peopleDetailList[0].source == "active" || peopleDetailList[0].source == "Cactive" || peopleDetailList[0].source == "Vactive")) {
                        if (!isInactive) {
                            val mFrmBottomDialog = MenuBottomSheetFragment(binding!!.mainLayout)
                            mFrmBottomDialog.setTargetFragment(this, 1340)
                            val bundle = Bundle()
                            bundle.putBoolean("isFromContact", true)
                            // A contact with the plain "active" status is sent as type 3; customer
                            // and vendor contacts send their own contactType.
                            if (status == "active") {
                                bundle.putInt("selectedContactType", 3)
                            } else {
                                bundle.putInt("selectedContactType", contactType)
                            }
                            mFrmBottomDialog.arguments = bundle
                            mFrmBottomDialog.show(requireActivity().supportFragmentManager, "FloatingButtonDialog")
                        } else {
                            requestStoragePermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        }
                    }
                }

                // Always finishes with RESULT_OK, so the caller reloads even when nothing changed.
                R.id.imgBack -> {
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }

                R.id.layoutEdit -> {
                    // Editing is offered only for an active status. Inside ContactActivity the
                    // edit fragment replaces this one in place; otherwise ContactActivity is
                    // launched with request code 755 and onContactEdited handles the result.
                    if (peopleDetailList.size > 0 && (peopleDetailList[0].source == "active" || peopleDetailList[0].source == "Cactive" || peopleDetailList[0].source == "Vactive")) {
                        if (activity!! is ContactActivity) {
                            (activity!! as ContactActivity).loadFragment(ContactEditFragment2())
                        } else {
                            val intent = Intent(requireActivity(), ContactActivity::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                            intent.putExtra("peoplePk", peoplePk)
                            intent.putExtra("selectedContactType", contactType)
                            intent.putExtra("statusFilter", statusFilter)
                            intent.putExtra("isDetail", false)
                            activityResultLauncher?.launch(755, intent) { resultCode, data ->
                                onContactEdited(resultCode, data)
                            }
                        }
                    }
                }

                R.id.layoutMore -> {
                    // Hands the current statusFilter and both right flags to the menu; the chosen
                    // item comes back through the InvoiceActionListener callbacks above.
                    PopupMenus.showStatusFilterMenu(requireActivity(), imgMore, statusFilter, isCustomer, isVendor, false,this)
                }
            }
        }
    }

    /**
     * Works only while attached. Every caller passes the same read and write storage pair, and the
     * callback always leads to the date filter, so this is the single entry to the statement flow.
     */
    private fun requestStoragePermissions(permissionsList: Array<String>) {
        if (activity != null && isAdded) {
            val intent = Intent(requireActivity(), PermissionChecker::class.java)
            intent.putExtra("requestPermission", permissionsList)
            activityResultLauncher?.launch(9999, intent) { resultCode, data ->
                showDateFilter(
                    resultCode,
                    data
                )
            }
        }
    }

    /**
     * The host must be an AppCompatActivity, or the cast throws; binding is created here before
     * onViewCreated calls setupViews.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ContactDetailFragmentBinding.inflate(inflater, container, false)
        activityResultLauncher = ActivityResultHelper(requireActivity() as AppCompatActivity)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
}
