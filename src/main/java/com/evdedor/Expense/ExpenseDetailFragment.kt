/*
 * Shows one stored expense and runs the actions on it: a header with date, number, category,
 * payment type and recurrence; a totals summary; an image or PDF attachment; and buttons for
 * print, email, convert-to-invoice, edit and a trash, duplicate and restore menu. On view
 * creation, loadData reads the company currency, then the expense row, then loadSummary fills the
 * totals, builds the toolbar and header for the current orientation and loads the attachment. That
 * order matters because later steps read fields that earlier ones set, such as the currency parts,
 * total and layoutPrint. Attachment changes pass from a bottom sheet through a permission-checking
 * activity, then the gallery, camera or file picker and an optional crop step, and end in
 * updateAttachmentView, which writes the bytes to the image table and reloads them. Access levels
 * from AppConstants.statusConfig and a "deleted" status hide or disable buttons and menu items
 * throughout.
 */
package com.evdedor.Expense

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.MediaStore
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.evdedor.Activity.TabletActivity
import com.evdedor.CropImageClasses.CropImageActivity
import com.evdedor.CropImageClasses.CropImageUtils
import com.evdedor.Invoice.ExpenseBatchHandler
import com.evdedor.Utility.PermissionChecker
import com.evdedor.Utility.PreviewImage
import com.evdedor.timetracker.R

import app.adapter.TaxListAdapter2
import config.AnalyticsEvents
import constants.AppConstants as AppDefaults
import constants.AppConstants
import com.bumptech.glide.request.RequestOptions
import database.ActivityConstants.ActivityTypeCodes as AccessLevel
import database.DatabaseHelper
import app.databinding.ExpenseViewBinding
import app.document.FilePathHelper
import app.document.UriPathResolver
import app.template.settings.BaseFragment
import app.template.settings.ImageSourceSheet
import com.bumptech.glide.Glide
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.ExpenseDetailStore as ExpenseDetailLoader
import dashboard.ActivityResultHelper
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.menus.PopupMenus
import app.summary.InvoiceTotalsCalculator
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.Calendar
import java.util.UUID

/**
 * Acts as its own View.OnClickListener, so every toolbar button, the back arrow and the attachment
 * tile are routed to onClick, which dispatches on the view id.
 */
class ExpenseDetailFragment() : BaseFragment(), View.OnClickListener {
    /**
     * Assigned in onCreateView; the binding getter returns it and every use goes through !!, so
     * touching views before onCreateView throws.
     */
    private var _binding: ExpenseViewBinding? = null
    @Suppress("PropertyName")
    private val binding get() = _binding
    /**
     * Compared with "3" when request 127 returns, to decide whether the invoice button is clicked
     * programmatically before the activity finishes.
     */
    private var sourceType: String = ""

    /**
     * Primary key of the expense, read from the "PK" argument in onCreate; it keys the detail
     * query, the totals calculation, the attachment row lookup and every ExpenseBatchHandler call.
     */
    private var expensePk: String = ""
    /**
     * Parsed from item.hash with toLong, so a non-numeric value throws; setupToolbar passes it to
     * AppUtils.formatDate as the date shown in the header.
     */
    private var expenseId: Long = 0
    private var expenseTitle: String? = ""
    private var expenseNumber: String? = ""
    private var categoryName: String? = ""
    /**
     * Display text for the payment type resolved in loadExpenseData; when it stays empty,
     * setupToolbar hides both the payment header and the payment value.
     */
    private var paymentType: String = ""
    private var description: String = ""
    private var partyName: String? = ""
    private var currencyCode: String = ""
    /**
     * Only the value "deleted" is checked; it disables the invoice, send, print, edit and
     * attachment actions and switches the more-menu to its delete and move-to-active items.
     */
    private var expenseStatus: String = ""
    /**
     * Holds either nothing or a numeric string, because setupToolbar calls toLong on it whenever
     * it is non-empty.
     */
    private var recurringEndDate: String = ""

    /**
     * Codes handed to ActivityResultHelper.launch together with a per-call callback, except
     * attachmentRequestCode, which is the target request code of the ImageSourceSheet whose answer
     * arrives in onActivityResult.
     */
    private val editRequestCode = 112
    private val attachmentRequestCode = 109
    private var fileRequestCode: Int = 5010

    /**
     * Current image attachment, or for a picked PDF the preview bitmap that updateAttachmentView
     * builds; together with attachmentFile it decides which branch updateAttachmentView takes and
     * whether the sheet offers a remove option.
     */
    private var attachmentBitmap: Bitmap? = null

    /**
     * Uri from which the PDF preview is rendered; onPdfPicked keeps the picker's content Uri on
     * API 30 and later and builds a file Uri below that.
     */
    private var attachmentUri: Uri? = null

    /**
     * Debounce stamp in SystemClock.elapsedRealtime milliseconds, shared by the attachment, send,
     * print and edit buttons, so a tap on any of them blocks the others for one second.
     */
    private var lastClickTime: Long = 0

    /**
     * Primary key of the expense's image row; empty means no row exists, so the next save inserts
     * one keyed "IMGINFO-" plus a random UUID instead of updating.
     */
    private var attachmentKey = ""

    /**
     * Created in onCreate from the host activity; every launch calls it through ?., so while it is
     * null no launch happens and no callback fires.
     */
    private var activityResultHelper: ActivityResultHelper? = null

    /**
     * Set when a PDF is picked or when stored bytes fail to decode as an image; a non-null value
     * sends updateAttachmentView down its file branch.
     */
    private var attachmentFile: File? = null

    private var currencySuffix: String = ""
    private var currencyPrefix: String = ""

    /**
     * Filled by loadSummary from the computed totals; setupToolbar formats it into the header
     * amount, so loadSummary must assign it before calling setupToolbar.
     */
    private var total = 0.0

    /**
     * Carries the camera output path from openCamera to onCameraResult, then the cropped or
     * compressed file whose pixels are decoded; the crop handlers delete it after the attachment
     * is saved.
     */
    private var tempImageFile: File? = null

    /**
     * Assigned in onPermissionResult for request types 2 and 3 with the expense key as a one-item
     * list.
     */
    private lateinit var invoiceActionDialog: ExpenseBatchHandler

    /**
     * Created in loadSummary only when the totals contain taxes; updateSummaryLayout reaches it
     * through ?., so with no taxes the weight update is skipped.
     */
    private var taxSummaryAdapter: TaxListAdapter2? = null

    /**
     * Company rows from getCompanyDetails; index 0 supplies the default currency and the companyPk
     * written with attachment rows, so saving an attachment needs at least one entry or the [0]
     * access throws.
     */
    private var currencyList = arrayListOf<CompanyInfo>()

    /**
     * Bound in setupToolbar; as a lateinit it must be bound before updateMoreVisibility runs in
     * onResume and before the popup uses it as anchor, which holds because onViewCreated runs
     * first.
     */
    private lateinit var layoutMore: LinearLayout

    /**
     * Kept as a field because updateAttachmentView enables or dims it depending on whether an
     * attachment exists; setupToolbar binds it, so it must run before any attachment update.
     */
    private lateinit var layoutPrint: LinearLayout

    /**
     * Selects what onPermissionResult does after the permission activity returns OK: 2 and 3 build
     * an ExpenseBatchHandler, 6 opens the gallery, 7 the camera, 8 the PDF picker and 9 reloads
     * the stored attachment. Each caller sets it right before requestPermissions.
     */
    private var permissionRequestType = 0


    companion object {
        /**
         * Stores the key under "PK", the argument onCreate reads with !!, so a fragment built
         * without this factory and without that argument fails in onCreate.
         */
        fun newInstance(pk: String): ExpenseDetailFragment {
            val fragment = ExpenseDetailFragment()
            val args = Bundle()
            args.putString("PK", pk)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Reads the expense row through ExpenseDetailStore and copies its fields into this fragment's
     * state, mapping the payment type, party name and recurrence date, then always calls
     * loadSummary, which builds the visible screen. With no row, the fields keep their earlier
     * values and the summary still loads.
     */
    private fun loadExpenseData() {
        val expenseLoader = ExpenseDetailLoader()
        // Only the primary key is given; the other filter arguments are empty strings, and only
        // the first returned row is used.
        val res = expenseLoader.loadExpenseDetails(requireActivity(), expensePk, "", "" ,"","","")

        if (res != null && res.size > 0)
        {
            val item = res[0]

            expenseId = item.hash.toLong()
            expenseTitle = item.category
            categoryName = item.thumbnail
            expenseNumber = item.version

            // A non-empty item.license replaces the company currency that getCompanyDetails
            // assigned just before, so the expense's own currency wins.
            if (item.license != null && item.license != "") {
                currencyCode = item.license.toString()
            }

            // Element 0 is used as the text placed before amounts and element 1 as the text after
            // them in every formatAmount call below.
            val currencyExchange = AppUtils.getCurrencyParts(currencyCode)
            currencyPrefix = currencyExchange[0]
            currencySuffix = currencyExchange[1]

            // paymentArray holds the display names from the payment_array resource and
            // paymentValue the matching values; the two lists are matched by index further down.
            val paymentStringArray1 = activity!!.resources.getStringArray(R.array.payment_array)
            val paymentArray = ArrayList<String?>(Arrays.asList(*paymentStringArray1))
            val paymentValue = allFunction.getPaymentTypeValues(false)

            // The custom payment type lives in preferences under the current company key plus
            // "_6"; for a company key "7" the key read is "7_6". When it is non-empty it is
            // appended to both lists so the indexes stay aligned.
            if (!preferences.getString(preferences.getString(AppConstants.currentCompanyKey, "")!! + "_6", "")
                    .equals("", true)
            ) {
                paymentArray.add(preferences.getString(preferences.getString(AppConstants.currentCompanyKey, "")!! + "_6", ""))
                paymentValue.add(preferences.getString(preferences.getString(AppConstants.currentCompanyKey, "")!! + "_6", ""))
            }

            // The stored type is looked up in the display list and the value at the same index is
            // shown. If it matches the third display name, paymentType becomes paymentValue[2]; an
            // unknown type is appended to each list where missing and, when both lists had equal
            // length, maps to itself.
            if (item.subtitle != null && item.subtitle != "") {

                if (!paymentArray.contains(item.subtitle)) {
                    paymentArray.add(item.subtitle.toString())
                }
                if (!paymentValue.contains(item.subtitle)) {
                    paymentValue.add(item.subtitle.toString())
                }

                // indexOf cannot return -1 here because the type was just added if missing; the
                // size check covers a display list that has grown longer than the value list, in
                // which case the raw type is shown.
                paymentType = if (paymentArray.indexOf(item.subtitle.toString()) < paymentValue.size) {
                    paymentValue[paymentArray.indexOf(item.subtitle.toString())]!!
                } else {
                    item.subtitle.toString()
                }
            }


            if (item.summary != null && item.summary != "") {
                description = item.summary.toString()
            }

            if (item.coverUrl != null && item.coverUrl != "") {
                expenseStatus = item.coverUrl.toString()
            }

            // Prefers item.label; otherwise joins item.duration and item.genre with a space when
            // both are non-empty, so "A" and "B" give "A B". In every other case item.genre is
            // used as is, which may be null or empty.
            partyName = if (item.label != null && item.label != "") {
                item.label
            } else {
                if (item.duration != null && item.duration != "") {
                    if (item.genre != null && item.genre != "") {
                        item.duration + " " + item.genre
                    } else {
                        item.genre
                    }
                } else {
                    item.genre
                }
            }


            // An empty item.source with a non-empty item.extension means the end date is fetched
            // from the detail row keyed by extension; otherwise, when item.author is "1",
            // item.localPath is taken as the end date directly.
            if (item.source != null && item.extension != null && item.extension != "" && item.source == "" && item.extension != "") {
                val db = DatabaseHelper(requireActivity())
                db.openDatabase()
                val expensePeopleList = db.GetSpecificExpenseDetail(item.extension.toString())
                db.closeDatabase()

                if (expensePeopleList.size > 0 && expensePeopleList[0].recurringEndDate != null) {
                    recurringEndDate = expensePeopleList[0].recurringEndDate.toString()
                }
            } else if (item.source != null && item.extension != null && item.author != null && item.author == "1" && item.localPath != null) {
                recurringEndDate = res[0].localPath.toString()
            }
        }

        // Runs even when the query returned nothing, so the toolbar, totals and attachment are
        // still built from the current field values.
        loadSummary()
    }

    /**
     * Alert callback for the no-camera message; the button index is ignored and the dialog is
     * cancelled.
     */
    private fun dismissCameraAlert(dialogInterface: DialogInterface?, i: Int) {
        dialogInterface!!.cancel()
    }



    /**
     * Completion callback for the convert-to-invoice batch action; it only signals that data
     * changed.
     */
    private fun refreshActivityState() {
        AppUtils.notifyDataChanged(activity)
    }

    /**
     * Handles the return from a separately launched ExpenseActivity editor. Only inside a
     * TabletActivity in landscape does it tell the target fragment RESULT_OK, passing the
     * activity's own intent, and reload this expense; the incoming result code and data are not
     * read.
     */
    private fun onEditResult(resultCode: Int, data: Intent?) {
        if (activity != null && isAdded && activity is TabletActivity) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, activity!!.intent)
                loadExpenseData()
            }
        }
    }

    /**
     * Posted with a delay from onConfigurationChanged; the ?. means nothing happens if the
     * fragment has been detached by then.
     */
    private fun finishActivity() {
        activity?.finish()
    }

    /**
     * Rebuilds the toolbar and summary header for the given orientation and fills them from the
     * fields loaded earlier. Tablets and landscape use a tablet toolbar layout holding the action
     * buttons; phones in portrait use a plain toolbar plus a separate row of labelled buttons. It
     * then applies access rules, theme colors and texts. It reads total, expenseStatus and the
     * other loaded fields, so it must run after loadExpenseData and loadSummary have set them.
     */
    private fun setupToolbar(orientation: Int) {

        // Clearing both containers first lets onConfigurationChanged call this again without
        // stacking a second toolbar or header.
        binding!!.toolBarLayoutTablet.removeAllViews()
        binding!!.headerContainer.removeAllViews()

        var rootView: View
        var rootSummaryView: View
        val tvCustomerName: TextView
        val imgBack: ImageView
        val imgMoreOptions: ImageView
        val linearLayoutManageFiles: LinearLayout

        val linearLayoutSend: LinearLayout
        val linearLayoutInvoice: LinearLayout
        val imageViewManageFiles: ImageView
        val imageViewPrint: ImageView
        val imageViewSend: ImageView
        val imageViewInvoice: ImageView

        val layoutNumber: LinearLayout
        val tvNumberValue: TextView
        val tvTotalPrice: TextView
        val tvItemValue: TextView
        val tvPaidToList: TextView
        val tvPaidToHeader: TextView
        val tvReceivedDateHeader: TextView
        val tvRecurringHeader: TextView
        val tvRecurringValue: TextView
        val tvReceivedDateValue: TextView
        val imgClock: ImageView



        // A tablet always gets the tablet toolbar; a phone gets it only in landscape, and its
        // phone row is hidden.
        if (isTablet() || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            binding!!.toolBarLayoutPhone.visibility = View.GONE
            binding!!.toolBarLayoutTablet.visibility = View.VISIBLE
            rootView = layoutInflater.inflate(R.layout.expense_view_toolbar_tablet, binding!!.toolBarLayoutTablet, false)
            binding!!.toolBarLayoutTablet.addView(rootView)

            rootSummaryView = layoutInflater.inflate(R.layout.expense_detail_header_tablet, binding!!.headerContainer, false)
            binding!!.headerContainer.addView(rootSummaryView)

            tvCustomerName = rootView.findViewById(R.id.tvCustomerName)
            linearLayoutManageFiles = rootView.findViewById(R.id.layoutEdit)
            layoutPrint = rootView.findViewById(R.id.layoutPrint)
            linearLayoutSend = rootView.findViewById(R.id.layoutSend)
            linearLayoutInvoice = rootView.findViewById(R.id.layoutInvoice)

            imageViewManageFiles = rootView.findViewById(R.id.imgEdit)
            imageViewPrint = rootView.findViewById(R.id.imgPrint)
            imageViewInvoice = rootView.findViewById(R.id.imgInvoice)
            imageViewSend = rootView.findViewById(R.id.imgSend)

        } else {
            // Phone portrait still puts the title toolbar into the tablet container, while the
            // labelled action row goes into the phone container, so the button views are looked up
            // in selectionView rather than rootView.
            binding!!.toolBarLayoutTablet.visibility = View.VISIBLE
            rootView = layoutInflater.inflate(R.layout.detail_toolbar_layout, binding!!.toolBarLayoutTablet, false)
            binding!!.toolBarLayoutTablet.addView(rootView)

            rootSummaryView = layoutInflater.inflate(R.layout.expense_detail_header_phone, binding!!.headerContainer, false)
            binding!!.headerContainer.addView(rootSummaryView)


            binding!!.toolBarLayoutPhone.removeAllViews()
            binding!!.toolBarLayoutPhone.visibility = View.VISIBLE

            val selectionView = layoutInflater.inflate(
                R.layout.expense_detail_layout_selection, binding!!.toolBarLayoutPhone, false
            )
            binding!!.toolBarLayoutPhone.addView(selectionView)

            tvCustomerName = rootView.findViewById(R.id.tvCustomerName)
            linearLayoutManageFiles = selectionView.findViewById(R.id.layoutEdit)
            layoutPrint = selectionView.findViewById(R.id.layoutPrint)
            linearLayoutSend = selectionView.findViewById(R.id.layoutSend)
            linearLayoutInvoice = selectionView.findViewById(R.id.layoutInvoice)

            imageViewManageFiles = selectionView.findViewById(R.id.imgEdit)
            imageViewPrint = selectionView.findViewById(R.id.imgPrint)
            imageViewInvoice = selectionView.findViewById(R.id.imgInvoice)
            imageViewSend = selectionView.findViewById(R.id.imgSend)


            val tvEdit = selectionView.findViewById<TextView>(R.id.tvEdit)
            val tvPrint = selectionView.findViewById<TextView>(R.id.tvPrint)
            val tvInvoice = selectionView.findViewById<TextView>(R.id.tvInvoice)
            val tvSend = selectionView.findViewById<TextView>(R.id.tvSend)

            // Button labels come from preferences with English defaults, so translated text stored
            // under these keys replaces them.
            tvEdit.text = preferences.getString("EditKey", "Edit")
            tvPrint.text = preferences.getString("PrintKey", "Print")
            tvSend.text = preferences.getString("EmailKey", "Email")
            tvInvoice.text = preferences.getString("InvoiceStrKey", "Invoice")


            // Black text is used when the stored theme color equals AppUtils.lightThemeColor,
            // white otherwise; the same test is repeated below for all views.
            val selectedColor = if(preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor){
                ContextCompat.getColor(requireActivity(), R.color.black)
            } else{
                ContextCompat.getColor(requireActivity(), R.color.white)
            }

            tvCustomerName.setTextColor(selectedColor)
            tvEdit.setTextColor(selectedColor)
            tvPrint.setTextColor(selectedColor)
            tvSend.setTextColor(selectedColor)
            tvInvoice.setTextColor(selectedColor)
        }
        // These views are looked up after the branch because both toolbar layouts and both header
        // layouts define the same ids.
        imgBack = rootView.findViewById(R.id.imgBack)
        imgMoreOptions = rootView.findViewById(R.id.imgMore)
        layoutMore = rootView.findViewById(R.id.layoutMore)

        layoutNumber = rootSummaryView.findViewById(R.id.layoutRecurring)
        tvNumberValue = rootSummaryView.findViewById(R.id.tvNumber)
        tvTotalPrice = rootSummaryView.findViewById(R.id.tvTotalAmount)
        tvItemValue = rootSummaryView.findViewById(R.id.tvCategory)
        tvPaidToHeader = rootSummaryView.findViewById(R.id.tvPaymentTypeHeader)
        tvPaidToList = rootSummaryView.findViewById(R.id.tvPaymentTypeValue)
        tvReceivedDateHeader = rootSummaryView.findViewById(R.id.tvDateHeader)
        tvRecurringHeader = rootSummaryView.findViewById(R.id.tvRecurringHeader)
        tvRecurringValue = rootSummaryView.findViewById(R.id.tvRecurringValue)
        tvReceivedDateValue = rootSummaryView.findViewById(R.id.tvDateValue)
        imgClock = rootSummaryView.findViewById(R.id.imgRecurringClock)

        // Every button routes to this fragment's onClick; the attachment tile is registered here
        // too, so each rebuild re-attaches it.
        layoutMore.setOnClickListener(this)
        linearLayoutManageFiles.setOnClickListener(this)
        layoutPrint.setOnClickListener(this)
        linearLayoutSend.setOnClickListener(this)
        linearLayoutInvoice.setOnClickListener(this)
        binding!!.layoutAttachment.setOnClickListener(this)

        // Convert-to-invoice shows only when invoice access is neither view-only nor no-access and
        // module 1 is enabled.
        if (AppConstants.statusConfig.getInvoice() != AccessLevel.viewOnly() && AppConstants.statusConfig.getInvoice() != AccessLevel.noAccess() && AppUtils.isModuleEnabled(1)) {
            linearLayoutInvoice.visibility = View.VISIBLE
        } else {
            linearLayoutInvoice.visibility = View.GONE
        }

        // For one specific application package the invoice button is hidden whatever the access
        // level.
        if (activity!!.packageName == "com.evdedor.posandroid") {
            linearLayoutInvoice.visibility = View.GONE
        }

        // A deleted expense keeps the invoice button visible but disabled and drawn at half
        // opacity.
        if (expenseStatus == "deleted") {
            linearLayoutInvoice.isEnabled = false
            linearLayoutInvoice.alpha = 0.5f
        } else {
            linearLayoutInvoice.isEnabled = true
            linearLayoutInvoice.alpha = 1f
        }

        // View-only expense access hides the edit button; any other level shows it.
        if (AppConstants.statusConfig.getExpense() == AccessLevel.viewOnly()) {
            linearLayoutManageFiles.visibility = View.GONE
        } else {
            linearLayoutManageFiles.visibility = View.VISIBLE
        }

        val themeColor = if(preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor){
            ContextCompat.getColor(requireActivity(), R.color.black)
        } else{
            ContextCompat.getColor(requireActivity(), R.color.white)
        }

        // Secondary texts and the clock icon use a semi-transparent white on the dark theme and
        // plain black on the light theme.
        val subTextColor = if(preferences.getString("themeSelectedColor", "") == AppUtils.lightThemeColor){
            ContextCompat.getColor(requireActivity(), R.color.black)
        } else{
            ContextCompat.getColor(requireActivity(), R.color.white_m_tranparent)
        }

        tvCustomerName.setTextColor(themeColor)
        imageViewPrint.setColorFilter(themeColor)
        imageViewInvoice.setColorFilter(themeColor)
        imageViewSend.setColorFilter(themeColor)
        imageViewManageFiles.setColorFilter(themeColor)
        imgBack.setColorFilter(themeColor)
        imgMoreOptions.setColorFilter(themeColor)
        imgClock.setColorFilter(subTextColor)
        tvNumberValue.setTextColor(subTextColor)
        tvTotalPrice.setTextColor(themeColor)
        tvPaidToHeader.setTextColor(subTextColor)
        tvPaidToList.setTextColor(themeColor)
        tvReceivedDateHeader.setTextColor(subTextColor)
        tvReceivedDateValue.setTextColor(themeColor)
        tvItemValue.setTextColor(themeColor)
        tvRecurringHeader.setTextColor(subTextColor)
        tvRecurringValue.setTextColor(themeColor)

        // Inside TabletActivity the detail sits beside a list, so the back arrow is hidden and
        // gets no listener.
        if(requireActivity() is TabletActivity) {
            imgBack.visibility = View.GONE
        } else{
            imgBack.visibility = View.VISIBLE
            imgBack.setOnClickListener(this)
        }

        tvReceivedDateHeader.text = preferences.getString("DateKey", "Date")
        val date = expenseId
        // expenseId, parsed from item.hash, is formatted here as the displayed date.
        tvReceivedDateValue.text = AppUtils.formatDate(date, 2, 1, 3, true, thirdValue, secondValue)

        tvItemValue.text = categoryName
        // A string template, so expense number 42 shows as "#42" and a null number shows as
        // "#null".
        val number = "#$expenseNumber"
        tvNumberValue.text = number

        if (paymentType.isEmpty()) {
            tvPaidToHeader.visibility = View.GONE
            tvPaidToList.visibility = View.GONE
        } else {
            tvPaidToHeader.text = preferences.getString("PaymentTypeKey", "Payment Type")
            tvPaidToList.text = paymentType
        }

        if (description != "") {
            binding!!.layoutDescription.visibility = View.VISIBLE
            binding!!.tvDescriptionHeader.text = preferences.getString("DescriptionKey", "Description")
            binding!!.tvNotes.text = description
        } else {
            binding!!.layoutDescription.visibility = View.GONE
        }

        // The recurrence row, its header and the clock icon appear only when an end date was
        // found; the stored string is parsed with toLong before formatting.
        if (recurringEndDate != "") {
            layoutNumber.visibility = View.VISIBLE
            tvRecurringHeader.text = preferences.getString("RecurringKey", "Recurring")
            tvRecurringValue.text = AppUtils.formatDate(
                recurringEndDate.toLong(), 2, 1, 3, false, thirdValue, secondValue
            )
            imgClock.visibility = View.VISIBLE
        } else {
            imgClock.visibility = View.GONE
            layoutNumber.visibility = View.GONE
        }

        binding!!.tvSummaryHeader.text = preferences.getString("SummaryTitleKey", "Summary")
        // Uses the total assigned in loadSummary, so this header amount matches the total row in
        // the summary.
        tvTotalPrice.text = AppUtils.formatAmount(
            total.toString(),
            currencySuffix,
            true,
            false,
            currencyPrefix,
            true,
            "11",
            firstValue,
            thirdValue, secondValue
        )
        tvCustomerName.text = partyName

    }
    /**
     * Launches the PermissionChecker activity with the permission names under "requestPermission"
     * and request code 9999; the answer goes to onPermissionResult, which reads
     * permissionRequestType, so callers must set that field first. If activityResultHelper is null
     * nothing is launched.
     */
    private fun requestPermissions(permissions : Array<String>) {
        val permissionCheckerIntent = Intent(activity, PermissionChecker::class.java)
        permissionCheckerIntent.putExtra("requestPermission",permissions)
        activityResultHelper?.launch(9999, permissionCheckerIntent
        ) { resultCode: Int, data: Intent? ->
            onPermissionResult(resultCode, data)
        }
    }

    /**
     * Acts only on RESULT_OK; any other result leaves everything unchanged. The returned data is
     * not read.
     */
    private fun onPermissionResult(resultCode: Int, data: Intent?) {
        val isPermissionGranted = resultCode == Activity.RESULT_OK
        if (isPermissionGranted) {
            when (permissionRequestType) {
                // The print button sets type 2, which builds an ExpenseBatchHandler with mode 5
                // for this one expense.
                2 -> {
                    val pInvoiceList = ArrayList<String>()
                    pInvoiceList.add(expensePk)

                    invoiceActionDialog = ExpenseBatchHandler(
                        requireActivity(),
                        5,
                        pInvoiceList,
                        { onEmailInvoiceDone() }
                    )
                }

                // The send button sets type 3, which builds an ExpenseBatchHandler with mode 6 for
                // this one expense.
                3 -> {
                    val pInvoiceList = ArrayList<String>()
                    pInvoiceList.add(expensePk)

                    invoiceActionDialog = ExpenseBatchHandler(
                        requireActivity(),
                        6,
                        pInvoiceList,
                        { onPrintInvoiceDone() }
                    )
                }

                // The gallery sheet option sets type 6; the picked image comes back to
                // onGalleryResult.
                6 -> {
                    val galleryIntent = Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )
                    activityResultHelper?.launch(
                        galleryRequestCode, galleryIntent
                    ) { resultCode2: Int, data2: Intent? ->
                        onGalleryResult(resultCode2, data2)
                    }
                }

                // 7 is set by the camera option, 8 by the document option and 9 by loadAttachment
                // when a stored attachment exists.
                7 -> openCamera()
                8 -> openFileChooser()
                9 -> loadAttachmentFromDb()
            }
        }
    }

    private fun onEmailInvoiceDone() {
    }
    private fun onPrintInvoiceDone() {
    }

    /**
     * Request codes passed to ActivityResultHelper for the camera and the gallery; the callbacks
     * given with each launch do the handling.
     */
    private  val cameraRequestCode = 110
    private  val galleryRequestCode = 111

    /**
     * Turns a gallery pick into a bitmap and hands it to the crop screen. It does not check
     * resultCode; a cancelled pick is ignored only because data or data.data is null. When no file
     * path can be resolved, the bitmap is read straight from the Uri.
     */
    private fun onGalleryResult(resultCode: Int, data: Intent?) {
        if (data != null) {
            if (data.data != null) {

                var bitmap: Bitmap? = null
                val imgUri = data.data
                // Resolves the content Uri to a filesystem path so the file size can be measured
                // and EXIF orientation read; null means the Uri has no usable path.
                val attachedImagePath = UriPathResolver.getPath2(requireActivity(), imgUri)

                if (attachedImagePath != null) {
                    val attachedPathFile = File(attachedImagePath)

                    val fileSize = attachedPathFile.length()
                    val mbSize = AppUtils.bytesToMegabytes(fileSize)

                    // Files under 5 MB are decoded directly. Larger ones are decoded scaled down
                    // and then resized so the longer side is 1024.
                    if (mbSize < 5) {
                        bitmap = AppUtils.decodeBitmapFile(attachedPathFile)
                    } else {
                        bitmap = AppUtils.decodeScaledBitmap(attachedImagePath, requireActivity())
                        if (bitmap != null) {
                            bitmap = AppUtils.scaleBitmap(bitmap, 1024)
                        }
                    }

                    // Applies the orientation stored with the file, so photos taken sideways show
                    // upright before cropping.
                    bitmap = AppUtils.adjustBitmapOrientation(attachedPathFile, bitmap)

                } else {
                    bitmap = AppUtils.bitmapFromUri(imgUri, requireActivity())
                }

                if (bitmap != null) {
                    // The bitmap is passed to the crop screen through the shared
                    // AppConstants.selectedBitmap rather than through the intent, and the crop
                    // shape is fixed to a rectangle.
                    AppConstants.selectedBitmap = bitmap

                    // init intent
                    val cropIntent = Intent(activity, CropImageActivity::class.java)
                    cropIntent.putExtra("Shape", "Rectangle")

                    activityResultHelper?.launch(203, cropIntent
                    ) { resultCode2: Int, data2: Intent? ->
                        onGalleryCropResult(resultCode2, data2)
                    }

                } else {
                    // Shown when neither decoding path produced a bitmap; no crop screen opens.
                    allFunction.showAlert(
                        requireActivity(),
                        preferences.getString("AlertKey", "Alert"),
                        "Please check your image",
                        preferences.getString("OkeyKey", "OK"),
                        "no",
                        false,
                        false,
                        "no",
                        { dialogInterface, which -> dismissAlert(dialogInterface, which) },
                        null,
                        null,
                        false
                    )
                }

            }
        }
    }

    /**
     * Takes the cropped image, compresses it once if it is over 1.024 MB, rejects it if it is
     * still over, and otherwise stores it as the bitmap attachment.
     */
    private fun onGalleryCropResult(resultCode: Int, data: Intent?) {
        // Called before the null check on data; the result is only used inside the RESULT_OK
        // branch.
        val result = CropImageUtils.getActivityResult(data)
        if (data != null) {

            if (resultCode == Activity.RESULT_OK) {

                val imgUrlTemp = result.uri
                val imgUrl = result.uri!!
                val resultUri = imgUrl.path
                tempImageFile = File(resultUri)

                var fileSize = tempImageFile!!.length()
                var mbSize = AppUtils.bytesToMegabytes(fileSize)

                // For a crop of 1.5 MB the image is compressed and measured again; if it now
                // measures 0.8 MB it is kept, if 1.2 MB the alert below is shown and the method
                // returns without changing the attachment.
                if (mbSize > 1.024) {

                    val actualImagePath = FilePathHelper.compressImage(requireContext(), imgUrlTemp!!.path)

                    tempImageFile = File(actualImagePath)

                    fileSize = tempImageFile!!.length()
                    mbSize = AppUtils.bytesToMegabytes(fileSize)
                }

                if (mbSize > 1.024) {

                    // The "%@" placeholder in the stored message is replaced with "1", so the
                    // default reads "File size is larger than 1 MB".
                    allFunction.showAlert(
                        requireActivity(),
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString("FileSizeAlert", "File size is larger than %@ MB")!!
                            .replace("%@", "1", false),
                        preferences.getString("OkeyKey", "OK"),
                        "no",
                        false,
                        false,
                        "no",
                        { dialogInterface, which -> dismissFileSizeAlert(dialogInterface, which) },
                        null,
                        null,
                        false
                    )

                    return
                } else {
                    // The shape is read back from the returned intent's extras; a value matching
                    // the oval string resource, ignoring case, turns the image into an oval
                    // bitmap.
                    if (data.extras!!.get("Shape").toString().equals(resources.getString(R.string.oval), true)
                    ) {
                        val circularImage = CropImageUtils.toOvalBitmap(
                            AppUtils.decodeBitmapFile(
                                tempImageFile
                            )
                        )
                        attachmentBitmap = circularImage
                    } else {
                        val myBitmap = AppUtils.decodeBitmapFile(
                            tempImageFile
                        )
                        attachmentBitmap = myBitmap
                    }

                    // Clearing the file and Uri makes updateAttachmentView take its bitmap branch;
                    // true asks it to save the bytes to the database.
                    attachmentFile = null
                    attachmentUri = null
                    updateAttachmentView(true)

                    // The cropped file is removed only after the bitmap has been decoded and
                    // saved.
                    tempImageFile!!.delete()
                }

            }
        }
    }


    /**
     * Dismiss callback for the size alert after cropping a gallery image.
     */
    private fun dismissFileSizeAlert(dialogInterface: DialogInterface?, i: Int) {
        dialogInterface!!.cancel()
    }

    /**
     * Dismiss callback for the unreadable-image alert.
     */
    private fun dismissAlert(dialogInterface: DialogInterface?, i: Int) {
        dialogInterface!!.cancel()
    }

    /**
     * Resets the attachment tile to its empty "add" state and forgets the file, Uri and bitmap.
     * The tile is then shown again unless expense access is view-only, and updateAttachmentButtons
     * syncs the attachment header with it. Nothing is written to the database here.
     */
    private fun clearAttachment() {
        binding!!.layoutAttachment.visibility = View.GONE
        binding!!.tvAttachment.visibility = View.VISIBLE
        binding!!.tvAttachment.text = preferences.getString("Attachment", "Attachment")
        binding!!.imgAttachment.setImageDrawable(
            ContextCompat.getDrawable(
                requireActivity(), R.drawable.ic_add
            )
        )
        attachmentFile = null
        attachmentUri = null
        attachmentBitmap = null


        // With view-only access the empty tile stays hidden, so there is nothing to tap for adding
        // an attachment.
        if (AppConstants.statusConfig.getExpense() == AccessLevel.viewOnly()) {
            binding!!.layoutAttachment.visibility = View.GONE
        } else {
            binding!!.layoutAttachment.visibility = View.VISIBLE
        }

        updateAttachmentButtons()
    }

    /**
     * Shows the current attachment and, when flag is true, saves it and reloads it. A non-null
     * attachmentFile is previewed through its Uri; otherwise a non-null bitmap is shown; with
     * neither, the print button is dimmed and the tile cleared. layoutPrint must already be bound
     * by setupToolbar.
     */
    private fun updateAttachmentView(flag: Boolean) {
        binding!!.layoutAttachment.visibility = View.GONE

        if (attachmentFile != null) {
            // For a file attachment the preview bitmap replaces attachmentBitmap, so it is the
            // preview's bytes that the save step below stores.
            attachmentBitmap = AppUtils.previewBitmapFromUri(attachmentUri)
            if (attachmentBitmap != null) {

                // Memory and disk caching are turned off and the image is loaded at 500 by 500, so
                // a changed attachment under the same view is not served from an earlier cached
                // result.
                Glide.with(this).load(
                        attachmentBitmap
                    ).apply(
                        RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(500, 500)
                    ).into(binding!!.imgAttachment)

                binding!!.tvAttachment.visibility = View.GONE
                binding!!.layoutAttachment.visibility = View.VISIBLE

                // View-only access keeps the image visible but makes the tile ignore taps.
                if (AppConstants.statusConfig.getExpense() == AccessLevel.viewOnly()) {
                    binding!!.layoutAttachment.isEnabled = false
                    updateAttachmentButtons()
                }

                layoutPrint.isEnabled = true
                layoutPrint.alpha = 1f
            } else {
                clearAttachment()
            }
        } else if (attachmentBitmap != null) {
            Glide.with(this).load(
                        attachmentBitmap
                    ).apply(
                        RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(500, 500)
                    ).into(binding!!.imgAttachment)
            binding!!.tvAttachment.visibility = View.GONE
            binding!!.layoutAttachment.visibility = View.VISIBLE

            if (AppConstants.statusConfig.getExpense() == AccessLevel.viewOnly()) {
                binding!!.layoutAttachment.isEnabled = false
                updateAttachmentButtons()
            }

            layoutPrint.isEnabled = true
            layoutPrint.alpha = 1f
        } else {
            // With no attachment the print button is disabled and drawn at half opacity.
            layoutPrint.isEnabled = false
            layoutPrint.alpha = 0.5f

            clearAttachment()
        }

        // Persists the attachment: the bitmap bytes, or null after a remove, are inserted or
        // updated in the image table for this expense, listeners are notified, and
        // loadAttachmentFromDb reloads what was stored, which also refreshes attachmentKey.
        if (flag) {
            val db = DatabaseHelper(requireActivity())
            db.openDatabase()

            // Current time in milliseconds as a string, stored as the row's timestamp on both
            // insert and update.
            val createdTimeStamp = Calendar.getInstance().timeInMillis.toString()

            var logoByteArray: ByteArray? = null
            if (attachmentBitmap != null) {
                logoByteArray = AppUtils.bitmapToBytes(
                    requireActivity(), attachmentBitmap
                )
            }

            // With no existing key a new row is inserted under a fresh "IMGINFO-" key, and that
            // key is kept in attachmentKey, so a second save on this screen updates the same row.
            if (attachmentKey == "") {
                attachmentKey = "IMGINFO-" + UUID.randomUUID()
                db.insertImageInfo(
                    attachmentKey,
                    1,
                    1,
                    currencyList[0].companyPk,
                    "",
                    "",
                    "",
                    "",
                    "",
                    createdTimeStamp,
                    "",
                    "1",
                    logoByteArray,
                    preferences.getString("current_user_id", "0"),
                    0,
                    expensePk,
                    "",
                    false,
                    0,
                    0
                )
            } else {
                db.updateImageInfo(
                    attachmentKey,
                    1,
                    1,
                    currencyList[0].companyPk,
                    "",
                    "",
                    "",
                    "",
                    "",
                    createdTimeStamp,
                    "",
                    "1",
                    logoByteArray,
                    expensePk,
                    "",
                    false,
                    0,
                    0,
                    0
                )
            }

            db.closeDatabase()

            AppUtils.notifyDataChanged(requireActivity())

            // Reading the row back means the screen shows exactly what was stored, and a removal
            // with null bytes ends in clearAttachment there.
            loadAttachmentFromDb()
        }
    }

    /**
     * Shows the attachment header and its section exactly when the attachment tile is visible,
     * with the header text from the "Attachment" preference.
     */
    private fun updateAttachmentButtons() {
        if (binding!!.layoutAttachment.visibility == View.VISIBLE) {
            binding!!.layoutSignatureHeader.visibility = View.VISIBLE
            binding!!.layoutSignatureAttachment.visibility = View.VISIBLE
            val txt = preferences.getString("Attachment", "Attachment")
            binding!!.tvSignatureHeader.text = txt

        } else {
            binding!!.layoutSignatureAttachment.visibility = View.GONE
            binding!!.layoutSignatureHeader.visibility = View.GONE
        }
    }

    /**
     * For a deleted expense the more button is hidden for view-only and edit-only access; for an
     * active expense only view-only hides it. Called from onResume, so the button follows access
     * changes made while the screen was in the background.
     */
    private fun updateMoreVisibility() {
        if (expenseStatus == "deleted") {
            if (AppConstants.statusConfig.getExpense() == AccessLevel.viewOnly() || AppConstants.statusConfig.getExpense() == AccessLevel.editOnly()) {
                layoutMore.visibility = View.GONE
            } else {
                layoutMore.visibility = View.VISIBLE
            }
        } else {
            if (AppConstants.statusConfig.getExpense() == AccessLevel.viewOnly()) {
                layoutMore.visibility = View.GONE
            } else {
                layoutMore.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens a system chooser for PDF files with request code fileRequestCode; the pick goes to
     * onPdfPicked. Any exception from the launch is caught and ignored, so no picker appears in
     * that case.
     */
    private fun openFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/pdf"
        val chooser = Intent.createChooser(intent, "View Default File Manager")
        try {
            activityResultHelper?.launch(fileRequestCode, chooser
            ) { resultCode2: Int, data2: Intent? ->
                onPdfPicked(resultCode2, data2)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Accepts a picked PDF of at most 1.024 MB as a file attachment and saves its preview; larger
     * files only get the size alert. IOException is caught and printed.
     */
    private fun onPdfPicked(resultCode: Int, data: Intent?) {
        if (data != null) {
            if (data.data != null) {
                try {
                    val fileNameandPath = UriPathResolver.getPath2(requireActivity(), data.data)
                    val attachedPathFile = File(fileNameandPath)
                    val fileSize = attachedPathFile.length()
                    val mbSize = AppUtils.bytesToMegabytes(fileSize)
                    // A 0.9 MB file is accepted, a 1.1 MB file triggers the alert; unlike images,
                    // a PDF is never compressed.
                    if (mbSize <= 1.024) {
                        attachmentFile = File(fileNameandPath)
                        // From API 30 the original content Uri is kept for rendering the preview;
                        // older versions use a file Uri built from the resolved path.
                        attachmentUri = if (Build.VERSION.SDK_INT >= 30) {
                            data.data
                        } else {
                            Uri.fromFile(attachmentFile)
                        }
                        // Clearing the bitmap makes updateAttachmentView take the file branch,
                        // which renders the preview from attachmentUri.
                        attachmentBitmap = null
                        updateAttachmentView(true)
                    } else {
                        allFunction.showAlert(
                            requireActivity(),
                            preferences.getString("AlertKey", "Alert"),
                            preferences.getString(
                                "FileSizeAlert", "File size is larger than %@ MB"
                            )!!.replace("%@", "1", false),
                            preferences.getString("OkeyKey", "OK"),
                            "no",
                            false,
                            false,
                            "no",
                            { dialogInterface, which -> dismissPdfSizeAlert(dialogInterface, which) },
                            null,
                            null,
                            false
                        )
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Dismiss callback for the PDF size alert.
     */
    private fun dismissPdfSizeAlert(dialogInterface: DialogInterface?, i: Int) {
        dialogInterface!!.cancel()
    }

    /**
     * Starts the camera with EXTRA_OUTPUT pointing to a FileProvider Uri for "temp.jpg" in the app
     * storage directory, so the full-size photo is written to that file. The authority string must
     * match a provider declared for this app or getUriForFile throws.
     */
    private fun openCamera() {
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        val photoFile = File(AppUtils.getStorageDirectory(requireContext()), "temp.jpg")
        // wrap File object into a content provider
        val photoURI = FileProvider.getUriForFile(
            requireContext(),
            "com.evdedor.timetracker.provider",
            photoFile
        )
        // Remembered so onCameraResult can decode the photo from this path, since it is read from
        // the file and not from the returned intent.
        tempImageFile = photoFile
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        intent.putExtra("return-data", true)

        activityResultHelper?.launch(cameraRequestCode, intent
        ) { resultCode2: Int, data2: Intent? ->
            onCameraResult(resultCode2, data2)
        }
    }

    /**
     * Decodes the photo written by the camera, fixes its orientation and opens the crop screen
     * through AppConstants.selectedBitmap. resultCode is not checked; if no photo was written,
     * decodeFile returns null, reading its width throws, and the catch block only logs, so no crop
     * screen opens.
     */
    private fun onCameraResult(resultCode: Int, data: Intent?) {
        try {
            val options = BitmapFactory.Options()
            val mbitmap = BitmapFactory.decodeFile(tempImageFile!!.absolutePath, options)

            val realImage = Bitmap.createScaledBitmap(
                mbitmap,
                mbitmap.width,
                mbitmap.height,
                true
            )

            // Uses the EXIF data of the same file, so a portrait shot saved rotated is turned
            // upright before cropping.
            AppConstants.selectedBitmap = AppUtils.adjustBitmapOrientation(tempImageFile, realImage)

            val cropIntent = Intent(requireActivity(), CropImageActivity::class.java)
            cropIntent.putExtra("Shape", "Rectangle")

            activityResultHelper?.launch(203, cropIntent
            ) { resultCode2: Int, data2: Intent? ->
                onCameraCropResult(resultCode2, data2)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same steps as onGalleryCropResult for a camera photo: compress once above 1.024 MB, reject
     * if still larger, otherwise decode, optionally make it oval, and save it as the bitmap
     * attachment.
     */
    private fun onCameraCropResult(resultCode: Int, data: Intent?) {
        val result = CropImageUtils.getActivityResult(data)
        if (data != null) {

            if (resultCode == Activity.RESULT_OK) {


                var imgUrlTemp: Uri?
                imgUrlTemp = result.uri

                val imgUrl = result.uri
                val resultUri = imgUrl!!.path
                tempImageFile = File(resultUri)

                var fileSize = tempImageFile!!.length()
                var mbSize = AppUtils.bytesToMegabytes(fileSize)

                // For example a 2 MB crop is compressed via FilePathHelper and measured again;
                // only if the result is still above 1.024 MB is it rejected.
                if (mbSize > 1.024) {

                    val actualImagePath = FilePathHelper.compressImage(requireContext(), imgUrlTemp!!.path)

                    tempImageFile = File(actualImagePath)

                    fileSize = tempImageFile!!.length()
                    mbSize = AppUtils.bytesToMegabytes(fileSize)
                }

                if (mbSize > 1.024) {

                    allFunction.showAlert(
                        requireActivity(),
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString("FileSizeAlert", "File size is larger than %@ MB")!!
                            .replace("%@", "1", false),
                        preferences.getString("OkeyKey", "OK"),
                        "no",
                        false,
                        false,
                        "no",
                        { dialogInterface, which -> dismissCropAlert(dialogInterface, which) },
                        null,
                        null,
                        false
                    )

                    return
                } else {
                    // The shape comes back in the returned intent's extras; only a match with the
                    // oval string resource, ignoring case, makes an oval bitmap.
                    if (data.extras!!.get("Shape").toString().equals(resources.getString(R.string.oval), true)
                    ) {
                        val circularImage = CropImageUtils.toOvalBitmap(
                            AppUtils.decodeBitmapFile(
                                tempImageFile
                            )
                        )
                        attachmentBitmap = circularImage
                    } else {
                        val myBitmap = AppUtils.decodeBitmapFile(
                            tempImageFile
                        )
                        attachmentBitmap = myBitmap
                    }

                    // The file and Uri are cleared so the saved attachment is the bitmap, then the
                    // temporary crop file is deleted after the save.
                    attachmentFile = null
                    attachmentUri = null
                    updateAttachmentView(true)

                    tempImageFile!!.delete()
                }
            }
        }
    }

    /**
     * Dismiss callback for the size alert after cropping a camera photo.
     */
    private fun dismissCropAlert(dialogInterface: DialogInterface?, i: Int) {
        dialogInterface!!.cancel()
    }

    /**
     * Computes the expense totals with InvoiceTotalsCalculator and fills the summary rows, then
     * builds the toolbar and header, loads the attachment and applies column weights. The order is
     * needed: total must be set before setupToolbar reads it, setupToolbar must bind layoutPrint
     * before loadAttachment uses it, and the tax adapter must exist before updateSummaryLayout
     * sets its weights.
     */
    private fun loadSummary(){
        val objInvoiceTotals = InvoiceTotalsCalculator(
            requireActivity(),
            11,
            expensePk,
            thirdValue,
            secondValue, firstValue
        ).computeTotals()
        binding!!.tvSubTotalHeader.text = preferences.getString("ExpenseAmountKey", "Expense Amount")
        val subTotalAmount = AppUtils.formatAmount(
            objInvoiceTotals.subTotal.toString(),
            currencySuffix,
            true,
            false,
            currencyPrefix,
            true,
            "11",
            firstValue,
            thirdValue, secondValue
        )
        binding!!.tvSubTotalValue.text = subTotalAmount

        binding!!.tvShippingCostHeader.text = preferences.getString("ShippingCostKey", "Shipping Cost")
        val shipping = AppUtils.formatAmount(
            objInvoiceTotals.shippingCost.toString(),
            currencySuffix,
            true,
            false,
            currencyPrefix,
            true,
            "11",
            firstValue,
            thirdValue, secondValue
        )
        binding!!.tvShippingCostValue.text = shipping

        // Without tax lines the tax section is hidden and no adapter is created, leaving
        // taxSummaryAdapter at its earlier value.
        if (objInvoiceTotals.taxList.size <= 0) {
            binding!!.layoutTax.visibility = View.GONE
        } else {
            binding!!.layoutTax.visibility = View.VISIBLE
            taxSummaryAdapter = TaxListAdapter2(
                requireActivity(),
                objInvoiceTotals.taxList,
                firstValue,
                thirdValue,
                secondValue,
                11,
                currencyPrefix,
                currencySuffix,
                true
            )

            val manager = LinearLayoutManager(activity)
            manager.orientation = LinearLayoutManager.VERTICAL
            binding!!.recyclerViewTax.layoutManager = manager
            binding!!.recyclerViewTax.adapter = taxSummaryAdapter
        }

        // Stored in the field so the header in setupToolbar shows the same figure as this row.
        total = objInvoiceTotals.total
        binding!!.tvTotal.text = preferences.getString("TotalKey", "Total")
        binding!!.tvTotalValue.text = AppUtils.formatAmount(
            total.toString(), currencySuffix, true, false, currencyPrefix, true, "11", firstValue, thirdValue, secondValue
        )

        // The round-off row is hidden only when the value is exactly 0.0; any nonzero amount,
        // negative too, shows it.
        if (objInvoiceTotals.roundedOffValue == 0.0) {
            binding!!.layoutRoundedOff.visibility = View.GONE
        } else {
            binding!!.layoutRoundedOff.visibility = View.VISIBLE
            binding!!.tvRoundedOffHeader.text = preferences.getString("RoundOffTitleKey", "Round off")
            binding!!.tvRoundedOffValue.text = AppUtils.formatAmount(
                objInvoiceTotals.roundedOffValue.toString(),
                currencySuffix,
                true,
                false,
                currencyPrefix,
                true,
                "11",
                firstValue,
                thirdValue, secondValue
            )
        }

        setupToolbar(activity!!.resources.configuration.orientation)
        loadAttachment()

        updateSummaryLayout(activity!!.resources.configuration.orientation)
    }

    /**
     * Splits each summary row between its title and its value by layout weight: tablets use 0.8
     * and 0.2 in landscape and 0.75 and 0.25 in portrait, phones 0.5 and 0.5 in portrait and 0.75
     * and 0.25 in landscape. The width of 0 with a weight lets the LinearLayout share space by
     * these ratios.
     */
    private fun updateSummaryLayout(orientation: Int) {
        val weightTitle: Float
        val weightValue: Float
        if (AppUtils.isTabletDevice(activity!!)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                weightTitle = 0.8f
                weightValue = 0.2f
            } else {
                weightTitle = 0.75f
                weightValue = 0.25f
            }
        } else {
            if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
                weightTitle = 0.5f
                weightValue = 0.5f
            } else {
                weightTitle = 0.75f
                weightValue = 0.25f
            }
        }

        val titleParams = LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, weightTitle
        )
        val valueParams = LinearLayout.LayoutParams(
            0, LinearLayout.LayoutParams.WRAP_CONTENT, weightValue
        )

        binding!!.tvSubTotalHeader.layoutParams = titleParams
        binding!!.tvSubTotalValue.layoutParams = valueParams
        binding!!.tvShippingCostHeader.layoutParams = titleParams
        binding!!.tvShippingCostValue.layoutParams = valueParams
        binding!!.tvTotal.layoutParams = titleParams
        binding!!.tvTotalValue.layoutParams = valueParams
        binding!!.tvRoundedOffHeader.layoutParams = titleParams
        binding!!.tvRoundedOffValue.layoutParams = valueParams

        // Tax rows are built by the adapter, so they get the same ratios through setWeights to
        // stay aligned with the other rows.
        taxSummaryAdapter?.setWeights(weightTitle, weightValue)
    }

    /**
     * Looks up whether this expense has an attachment row. If it does, storage permissions are
     * requested with type 9, and the stored data is read in loadAttachmentFromDb only after they
     * are granted; otherwise the tile is reset to its empty state.
     */
    private fun loadAttachment() {
        binding!!.layoutAttachment.visibility = View.GONE
        binding!!.tvSignatureHeader.text = preferences.getString("Attachment", "Attachment")

        val db = DatabaseHelper(activity!!)
        db.openDatabase()
        attachmentKey = db.GetPKforSignImageForAll(expensePk, "imagetoexpense", 1)

        if (attachmentKey != "") {
            permissionRequestType = 9
            requestPermissions(arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ))
        } else {
            // No stored row: updateAttachmentView without saving shows whatever bitmap or file is
            // already held, or dims print and clears when there is none, and clearAttachment then
            // resets the tile.
            updateAttachmentView(false)
            clearAttachment()
        }

        // The permission request only starts an activity, so closing this helper here does not
        // affect loadAttachmentFromDb, which opens its own.
        db.closeDatabase()
    }

    /**
     * Builds and shows the overflow popup anchored to layoutMore. A deleted expense gets the
     * delete and move-to-active items, an active one gets duplicate and trash; labels come from
     * preferences, destructive ones are drawn red, and items are hidden according to expense
     * access. Clicks go to onMoreMenuItemClick.
     */
    private fun showMoreMenu() {
        val invoiceMenu =
            PopupMenu(requireActivity(), layoutMore)

        if (expenseStatus == "deleted") {
            invoiceMenu.menuInflater.inflate(
                R.menu.invoice_trash, invoiceMenu.menu
            )
            val buttonText = preferences.getString(
                "backupActionSheetDelete", "Delete"
            )
            // The red span covers the whole title, from 0 to its length, with no span flags.
            val s = SpannableString(buttonText)
            s.setSpan(
                ForegroundColorSpan(Color.RED), 0, s.length, 0
            )

            invoiceMenu.menu.findItem(R.id.menu_delete).setIcon(R.drawable.ic_menu_trash)
            invoiceMenu.menu.findItem(R.id.menu_delete).title = s

            invoiceMenu.menu.findItem(R.id.menu_move_active).setIcon(R.drawable.ic_menu_move_to_active)
            invoiceMenu.menu.findItem(R.id.menu_move_active).title =
                preferences.getString("MoveActiveKey", "Move to Active")

            // View-only and edit-only access hide both actions of the deleted-expense menu.
            if (AppConstants.statusConfig.getExpense() == AccessLevel.viewOnly() || AppConstants.statusConfig.getExpense() == AccessLevel.editOnly()) {
                invoiceMenu.menu.findItem(R.id.menu_delete).isVisible = false
                invoiceMenu.menu.findItem(R.id.menu_move_active).isVisible = false
            }
        } else {
            invoiceMenu.menuInflater.inflate(
                R.menu.expense_detail_menu, invoiceMenu.menu
            )
            invoiceMenu.menu.findItem(R.id.menu_copy).isVisible = true
            val buttonText = preferences.getString("TrashKey", "Trash")
            val s = SpannableString(buttonText)
            s.setSpan(
                ForegroundColorSpan(Color.RED), 0, s.length, 0
            )

            invoiceMenu.menu.findItem(R.id.menu_trash).setIcon(R.drawable.ic_menu_trash)
            invoiceMenu.menu.findItem(R.id.menu_trash).title = s

            invoiceMenu.menu.findItem(R.id.menu_copy).setIcon(R.drawable.ic_menu_duplicate)
            invoiceMenu.menu.findItem(R.id.menu_copy).title =
                preferences.getString("CopyKey", "Duplicate")
        }
        // View-only hides trash and duplicate; edit-only hides only trash, so duplicating is still
        // allowed.
        if (AppConstants.statusConfig.getExpense() == AccessLevel.viewOnly()) {
            invoiceMenu.menu.findItem(R.id.menu_trash).isVisible = false
            invoiceMenu.menu.findItem(R.id.menu_copy).isVisible = false
        } else if (AppConstants.statusConfig.getExpense() == AccessLevel.editOnly()) {
            invoiceMenu.menu.findItem(R.id.menu_trash).isVisible = false
        }

        // Popup menus normally omit icons, so this makes the icons set above visible.
        PopupMenus.forceShowIcons(invoiceMenu)

        invoiceMenu.show()

        invoiceMenu.setOnMenuItemClickListener { item ->
            onMoreMenuItemClick(item)
        }
    }

    /**
     * Runs the chosen overflow action on this one expense through ExpenseBatchHandler, with mode 1
     * for delete, 2 for move-to-active, 3 for duplicate and 0 for trash. Delete is gated by
     * AppUtils.canDelete, the others by the "expense_limit" check; a failed gate shows the upgrade
     * dialog. The matching done-callback closes or refreshes the screen.
     */
    private fun onMoreMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_delete -> {
                if (!AppUtils.canDelete()) {
                    showUpgradeDialog()
                } else {
                    val pInvoiceList = ArrayList<String>()
                    pInvoiceList.add(expensePk)

                    ExpenseBatchHandler(
                        requireActivity(),
                        1,
                        pInvoiceList,
                        { onDeleteDone() }
                    )
                }
            }

            R.id.menu_move_active -> {
                val invoiceList = ArrayList<String>()
                invoiceList.add(expensePk)

                if (AppUtils.checkLimit(activity, 0, 0, "expense_limit")) {
                    ExpenseBatchHandler(
                        requireActivity(),
                        2,
                        invoiceList,
                        { onMoveActiveDone() }
                    )
                } else {
                    showUpgradeDialog()
                }
            }

            R.id.menu_copy -> {
                if (AppUtils.checkLimit(activity, 0, 0, "expense_limit")) {
                    // The duplicate analytics event is logged only after the limit check passes.
                    AppUtils.logEvent(activity, AnalyticsEvents.duplicateExpense())

                    val invoiceList = ArrayList<String>()
                    invoiceList.add(expensePk)

                    ExpenseBatchHandler(
                        requireActivity(),
                        3,
                        invoiceList,
                        { onCopyDone() }
                    )
                } else {
                    showUpgradeDialog()
                }
            }

            R.id.menu_trash -> {
                if (AppUtils.checkLimit(activity, 0, 0, "expense_limit")) {
                    val invoiceList = ArrayList<String>()
                    invoiceList.add(expensePk)

                    ExpenseBatchHandler(
                        requireActivity(),
                        0,
                        invoiceList,
                        { onTrashDone() }
                    )
                } else {
                    showUpgradeDialog()
                }
            }
        }

        // Always true, so every click counts as handled, including ids not matched above.
        return true
    }

    /**
     * After a delete, listeners are notified; inside ExpenseActivity the activity finishes with
     * RESULT_OK, and inside TabletActivity the target fragment is sent RESULT_OK with an empty
     * intent so it can refresh its list.
     */
    private fun onDeleteDone() {
        AppUtils.notifyDataChanged(activity)

        if (activity != null && activity is ExpenseActivity) {
            activity!!.setResult(Activity.RESULT_OK)
            activity!!.finish()
        } else if (activity is TabletActivity && targetFragment != null) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }
    }

    /**
     * Same closing path as onDeleteDone, without notifying data listeners first.
     */
    private fun onMoveActiveDone() {
        if (activity != null && activity is ExpenseActivity) {
            activity!!.setResult(Activity.RESULT_OK)
            activity!!.finish()
        } else if (activity is TabletActivity && targetFragment != null) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }
    }

    /**
     * Same closing path after a duplicate: finish ExpenseActivity with RESULT_OK, or report
     * RESULT_OK to the target fragment on a tablet.
     */
    private fun onCopyDone() {
        if (activity != null && activity is ExpenseActivity) {
            activity!!.setResult(Activity.RESULT_OK)
            activity!!.finish()
        } else if (activity is TabletActivity && targetFragment != null) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }
    }

    /**
     * Notifies data listeners only in the ExpenseActivity branch; on a tablet only the target
     * fragment is informed.
     */
    private fun onTrashDone() {
        if (activity != null && activity is ExpenseActivity) {
            AppUtils.notifyDataChanged(requireActivity())
            activity!!.setResult(Activity.RESULT_OK)
            activity!!.finish()
        } else if (activity is TabletActivity && targetFragment != null) {
            targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())

        }
    }

    /**
     * Reads the stored attachment bytes for this expense. Bytes that decode as an image become the
     * bitmap; bytes that do not decode are written to "attachment.pdf" under the storage directory
     * and referenced as a file. A missing row, null bytes or two bytes or fewer clear the tile.
     * Display then goes through updateAttachmentView without saving, so this reload does not
     * trigger another write.
     */
    private fun loadAttachmentFromDb() {
        val db = DatabaseHelper(activity!!)
        db.openDatabase()
        attachmentKey = db.GetPKforSignImageForAll(
            expensePk, "imagetoexpense", 1
        )

        if (attachmentKey != "") {
            val imageInfoList = db.getSpecificImageInfoList(attachmentKey)
            if (imageInfoList.isNotEmpty()) {
                val byteImage = imageInfoList[0].imageData
                // More than two bytes are needed; a null blob, as stored after a remove, or a tiny
                // one is treated as no attachment.
                if (byteImage != null && byteImage.size > 2) {
                    attachmentBitmap = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.size)
                    // decodeByteArray returns null for data that is not an image, which is how
                    // non-image bytes are told apart and written back out as a file.
                    if (attachmentBitmap == null) {
                        val dirPath = AppUtils.getAttachmentDirectory(requireActivity())
                        val folderFile = File(dirPath)
                        if (!folderFile.exists()) {
                            folderFile.mkdir()
                        }

                        val attachedPath = AppUtils.getStorageDirectory(
                            requireContext()
                        ) + File.separator + "MI" + File.separator + "attachment.pdf"
                        attachmentFile = File(attachedPath)

                        // Any earlier file is deleted and recreated, so the file always holds only
                        // the latest bytes.
                        if (!attachmentFile!!.exists()) {
                            attachmentFile!!.createNewFile()
                        } else {
                            attachmentFile!!.delete()
                            attachmentFile!!.createNewFile()
                        }

                        // The stream is opened without append, writes the whole blob, then is
                        // flushed and closed before the Uri is built from the file.
                        val fout = FileOutputStream(attachmentFile, false)
                        fout.write(byteImage)

                        fout.flush()
                        fout.close()

                        attachmentUri = Uri.fromFile(attachmentFile)
                    }

                    // Reached for both decoded images and written files; with attachmentFile set,
                    // the file branch renders a preview from attachmentUri.
                    updateAttachmentView(false)
                } else {
                    clearAttachment()
                }
            }
        } else {
            clearAttachment()
        }

        db.closeDatabase()
    }

    /**
     * Loads the current company's details, falling back to company key "1" when none is stored,
     * into currencyList and takes its selected currency as the default currencyCode. Any exception
     * is swallowed, leaving currencyList empty and currencyCode as before.
     */
    fun getCompanyDetails()
    {

        val objCompanyDetailLoader = CompanyDetailLoader()
        currencyList = arrayListOf()

        try {
             val currencyArrayList = objCompanyDetailLoader.loadCompanyDetail(requireActivity(), preferences.getString(
                 AppConstants.currentCompanyKey, "1"), "")
            currencyList = currencyArrayList
            if (currencyArrayList != null && currencyArrayList.size > 0)
            {
                currencyCode = currencyList[0].selectedCurrency
            }

        }catch (ex : Exception){
        }
    }

    /**
     * Entry point run from onViewCreated: switches ExpenseActivity's toolbar into detail mode,
     * then loads the company before the expense, so an expense currency can override the company
     * default.
     */
    fun loadData(){

        if (activity!! is ExpenseActivity)
        {
            (activity as ExpenseActivity).setDetailToolbar(true)
        }
        getCompanyDetails()
        loadExpenseData()

    }
    /**
     * Receives answers for requests started with startActivityForResult or a target fragment: the
     * ImageSourceSheet choice under attachmentRequestCode, and request 127.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            attachmentRequestCode -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    when (data.getStringExtra("value")) {
                        "preview" -> {
                            // The preview screen receives the file and bitmap through the shared
                            // AppConstants fields; with neither set nothing opens.
                            if (attachmentFile != null || attachmentBitmap != null) {
                                AppConstants.selectedFile = attachmentFile
                                AppConstants.selectedBitmap = attachmentBitmap

                                val previewImage = Intent(requireActivity(), PreviewImage::class.java)
                                previewImage.putExtra("title", "Attachment")
                                startActivity(previewImage)
                            }
                        }
                        "camera" -> {
                            // Any camera, or at least a front camera, lets the camera flow
                            // continue with type 7; without either an alert is shown.
                            val packageManager = activity!!.packageManager
                            if (packageManager.hasSystemFeature(
                                    PackageManager.FEATURE_CAMERA_ANY
                                )
                            ) {
                                permissionRequestType = 7

                                requestPermissions(arrayOf(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ))
                            } else if (packageManager.hasSystemFeature(
                                    PackageManager.FEATURE_CAMERA_FRONT
                                )
                            ) {
                                permissionRequestType = 7

                                requestPermissions(arrayOf(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ))
                            } else {
                                allFunction.showAlert(
                                    requireActivity(),
                                    preferences.getString("AlertKey", "Alert"),
                                    "Camera Not Supported.",
                                    preferences.getString("OkeyKey", "OK"),
                                    "no",
                                    false,
                                    false,
                                    "no",
                                    { dialogInterface, which -> dismissCameraAlert(dialogInterface, which) },
                                    null,
                                    null,
                                    false
                                )
                            }
                        }

                        "gallery" -> {

                            permissionRequestType = 6

                            requestPermissions(arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE

                            ))

                        }
                        "document" -> {

                            permissionRequestType = 8

                            requestPermissions(arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ))
                        }

                        "remove" -> {
                            // Clears the held attachment, then updateAttachmentView(true) saves
                            // null bytes to the row, or inserts one if none existed, and the
                            // reload ends empty.
                            clearAttachment()
                            updateAttachmentView(true)
                        }
                    }
                }
            }

            // Broadcasts that an item was duplicated from an invoice, then closes the host. When
            // hosted by ExpenseActivity with sourceType "3", the activity's invoice button is
            // clicked before finishing.
            127 ->
            {
                val duplicateIntent = Intent("DUPLICATE_ITEM_RECEIVER")
                duplicateIntent.putExtra("IS_FROM", "IS_FROM_INVOICE")
                requireActivity().sendBroadcast(duplicateIntent)

                if (activity != null && activity is ExpenseActivity) {
                    if (sourceType == "3") {
                        requireActivity().findViewById<LinearLayout>(R.id.layoutInvoice).performClick()
                        activity?.finish()
                    } else {
                        activity?.finish()
                    }
                } else {
                    activity!!.finish()
                }

            }

        }

    }

    /**
     * Dispatches taps by view id. The attachment, send, print and edit buttons share a one-second
     * debounce, and a deleted expense ignores every action except back and more.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.imgBack -> {
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().finish()
                }

                R.id.layoutAttachment -> {
                    if (expenseStatus != "deleted") {
                        // With a tap at 5000 ms the next accepted tap on any debounced button is
                        // at 6000 ms or later; one at 5600 ms is dropped.
                        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L) {
                            lastClickTime = SystemClock.elapsedRealtime()

                            val imageActionSheet = ImageSourceSheet()

                            // pass the title and whether the remove option is shown
                            val buttonsArgument = Bundle()
                            buttonsArgument.putString(
                                "actionBarTitle",
                                preferences.getString("Attachment", "Attachment")
                            )
                            // The sheet offers a remove option only when a file or bitmap
                            // attachment is held.
                            buttonsArgument.putBoolean(
                                "showRemovePhoto",
                                when {
                                    attachmentFile != null -> true
                                    attachmentBitmap != null -> true
                                    else -> false
                                }
                            )
                            buttonsArgument.putInt("isDocument", 1)
                            imageActionSheet.arguments = buttonsArgument
                            // The target fragment and attachmentRequestCode make the sheet's
                            // choice arrive in onActivityResult under that code.
                            imageActionSheet.setTargetFragment(this, attachmentRequestCode)

                            imageActionSheet.show(requireActivity().supportFragmentManager, "attachmentSheet")
                        }
                    }
                }

                R.id.layoutInvoice -> {
                    if (expenseStatus != "deleted") {

                        // Both the "contact" limit and the "invoice_limit" limit must pass before
                        // the expense is converted with ExpenseBatchHandler mode 4; this button is
                        // not debounced.
                        if (AppUtils.checkLimit(activity, 0, 0, "contact") && AppUtils.checkLimit(requireActivity(), 0, 0, "invoice_limit")) {
                            AppUtils.logEvent(activity, AnalyticsEvents.convertToInvoice())

                            val pInvoiceList = ArrayList<String>()
                            pInvoiceList.add(expensePk)

                            ExpenseBatchHandler(
                                activity,
                                4,
                                pInvoiceList,
                                { refreshActivityState() }
                            )
                        } else {
                            showUpgradeDialog()
                        }

                    }
                }

                R.id.layoutSend -> {
                    if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L) {
                        lastClickTime = SystemClock.elapsedRealtime()
                        if (expenseStatus != "deleted") {
                            // Send and print need a verified email flag in preferences, with
                            // AppDefaults.DEFAULT_VERIFY_EMAIL used when none is stored, and a
                            // passing limit check, before permissions are requested.
                            if (preferences.getBoolean("email_verified", AppDefaults.DEFAULT_VERIFY_EMAIL)) {
                                if (AppUtils.checkLimit(activity, 0, 1, "contact")) {
                                    permissionRequestType = 3

                                    requestPermissions(arrayOf(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ))
                                } else {
                                    showUpgradeDialog()
                                }
                            } else {
                                showUnverifiedAlert()
                            }
                        }
                    }

                }

                R.id.layoutPrint -> {
                    if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L) {
                        lastClickTime = SystemClock.elapsedRealtime()
                        if (expenseStatus != "deleted") {
                            if (preferences.getBoolean("email_verified", AppDefaults.DEFAULT_VERIFY_EMAIL)) {
                                if (AppUtils.checkLimit(activity, 0, 1, "expense_limit")) {
                                    permissionRequestType = 2

                                    requestPermissions(arrayOf(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ))
                                } else {
                                    showUpgradeDialog()
                                }
                            } else {
                                showUnverifiedAlert()
                            }
                        }
                    }
                }
                R.id.layoutEdit -> {
                    if (SystemClock.elapsedRealtime() - lastClickTime >= 1000L) {
                        lastClickTime = SystemClock.elapsedRealtime()
                        if (expenseStatus != "deleted") {
                            // Inside ExpenseActivity the edit form is swapped in place; elsewhere
                            // ExpenseActivity is launched with this key and its result goes to
                            // onEditResult.
                            if (activity is ExpenseActivity)
                            {
                                (activity as ExpenseActivity).showFragment(false)
                            }else{
                                val expenseIntent = Intent(requireActivity(),ExpenseActivity::class.java)

                                val bundle = Bundle()
                                bundle.putString("PK", expensePk)

                                expenseIntent.putExtras(bundle)


                                activityResultHelper?.launch(editRequestCode, expenseIntent
                                ) { resultCode2: Int, data2: Intent? ->
                                    onEditResult(resultCode2, data2)
                                }
                            }
                        }
                    }
                }

                R.id.layoutMore -> {
                    showMoreMenu()
                }
            }
        }
    }
    /**
     * A tablet turned to landscape while inside ExpenseActivity closes the activity 150 ms later;
     * otherwise the toolbar, header and summary weights are rebuilt for the new orientation from
     * the data already loaded, without querying again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (AppUtils.isTabletDevice(activity!!) && activity!!.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && activity!! is ExpenseActivity)
        {
            Handler().postDelayed({ finishActivity() }, 150)
        }else{
            setupToolbar(newConfig.orientation)
            updateSummaryLayout(newConfig.orientation)
        }
    }

    /**
     * Reads the required "PK" argument, which throws if the argument is absent, and creates the
     * ActivityResultHelper from the host activity, which must be an AppCompatActivity or the cast
     * throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            expensePk = it.getString("PK")!!
        }
        activityResultHelper = ActivityResultHelper(requireActivity() as AppCompatActivity)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated without attaching to the container, leaving that to the fragment manager; the
        // root becomes the fragment's view.
        _binding = ExpenseViewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Re-applies the more button's visibility each time the fragment resumes; layoutMore is
     * already bound because onViewCreated ran loadData earlier.
     */
    override fun onResume() {
        super.onResume()
        updateMoreVisibility()
    }


    /**
     * Loads all data only once the view exists, because every loading step writes straight into
     * binding views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadData()
    }

}
