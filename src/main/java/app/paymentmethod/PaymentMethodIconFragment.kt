/*
 * Loads the list of payment method icons from the server, keeps only the icons flagged for the
 * library, and shows them in a single-selection list that the action bar search can filter. On
 * Done, the activity finishes and returns the image_path of the selected icon. paymentMethodImages
 * is shared by the selection listener, the search listeners and the Done action, and the selection
 * flags live on its model objects. The calls must run in order: onCreate creates volleyCommon,
 * onCreateView inflates the binding, and onViewCreated builds the adapter before it sends the
 * fetch. onResponse then routes each reply by request code, and a status 202 reply starts a
 * follow-up request whose success refreshes app data.
 */
package app.paymentmethod

import android.app.Activity
import android.app.AlertDialog
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.textfield.TextInputLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evdedor.Models.PaymentMethodImagesModel
import com.evdedor.timetracker.R

import app.adapter.PaymentMethodAdapter
import app.config.ApiRequester
import constants.AppConstants
import app.config.ResponseListener
import app.databinding.FragmentSelectPaymentMethodIconBinding
import app.detail.AppUtils
import app.template.settings.ScannerFragment

import androidx.appcompat.content.res.AppCompatResources as ContextColors

import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap

/**
 * Implements ResponseListener, so volleyCommon reports each reply to onResponse together with the
 * request code that was passed to request; that code is the only way the fetch and the follow-up
 * are told apart.
 */
class PaymentMethodIconFragment : ScannerFragment(), ResponseListener {

    private var binding: FragmentSelectPaymentMethodIconBinding? = null
    /**
     * Non-null view of binding, so any read before onCreateView assigns binding throws.
     */
    private val getBinding get() = binding!!

    /**
     * Tags the icon list request so that onResponse can recognise its reply.
     */
    private val fetchRequestCode = 1000
    private var actionBar: ActionBar? = null

    /**
     * Assigned only in setupViews; the search listeners check isInitialized because the options
     * menu can be created before the view.
     */
    lateinit var selectIconsAdapter: PaymentMethodAdapter

    /**
     * Replaced by the list parsed in onResponse and then handed to the adapter through updateList;
     * Done reads the isSelected flags on these same objects.
     */
    private var paymentMethodImages: ArrayList<PaymentMethodImagesModel> = ArrayList()
    /**
     * Temporary buffer that holds the filtered library icons while paymentMethodImages is cleared
     * and refilled.
     */
    private var libraryImages: ArrayList<PaymentMethodImagesModel> = ArrayList()
    /**
     * Tags the follow-up request sent after a status 202 reply.
     */
    private val saveRequestCode = 2002

    lateinit var volleyCommon: ApiRequester

    companion object {
        fun newInstance() = PaymentMethodIconFragment()
    }

    private fun setupViews() {
        actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        if (actionBar != null) {
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            // Every user-visible string here is read from preferences under a key, with the
            // English text as the fallback.
            actionBar!!.title = preferences.getString("SelectIconTitleKey", "Select Icon")
        }

        if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_DARK) {
            actionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        val layoutManager = LinearLayoutManager(requireContext())
        getBinding.recyclerviewPaymentMethodIcons.layoutManager = layoutManager

        selectIconsAdapter = PaymentMethodAdapter(requireActivity(), paymentMethodImages, object: PaymentMethodAdapter.SelectionListener {
            // Clears every flag, then sets the flag on the first item whose payment_id equals id;
            // index is not used. With ids 3, 5, 7 and id 5 the flags become false, true, false.
            // The id must exist in the list, because the first match is indexed directly.
            override fun onMethodSelected(id: Int, index: Int) {
                paymentMethodImages.forEach {
                    it.isSelected = false
                }

                paymentMethodImages.filter { it.payment_id == id }.apply {
                    this[0].isSelected = true
                }
                // Passes the whole list so the adapter can redraw from the updated flags.
                selectIconsAdapter.restoreSelection(paymentMethodImages)
            }

            override fun onListChanged(list: ArrayList<PaymentMethodImagesModel>) {
                // Shows the empty-state text when the adapter reports a list of size 0, and hides
                // it otherwise.
                if (list.size == 0) getBinding.tvNoActivityRecordFound.visibility = View.VISIBLE
                else getBinding.tvNoActivityRecordFound.visibility = View.GONE
            }
        })
        getBinding.recyclerviewPaymentMethodIcons.adapter = selectIconsAdapter

        if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_DARK) {
            getBinding.tvMissingPaymentIcon.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        }
        getBinding.tvMissingPaymentIcon.text = preferences.getString("MissingPaymentMethodIconKey", "Missing Your Payment Method Icon?")

        getBinding.tvMissingPaymentIcon.setOnClickListener {
            showMissingIconDialog()
        }
    }

    /**
     * A reply that is empty is ignored and shows no alert; a reply is also ignored when its code
     * matches neither request code.
     */
    override fun onResponse(resp: String?, requestCode: Int) {

        if (requestCode == fetchRequestCode) {
            if (resp!!.isNotEmpty()){
                try {
                    val jsonObject = JSONObject(resp)
                    if (jsonObject.has("status")) {
                        // On status 200, the array at data.payment_method is parsed by Gson into
                        // PaymentMethodImagesModel objects.
                        if (jsonObject.getInt("status") == 200) {
                            val gson = Gson()
                            val listType = object : TypeToken<ArrayList<PaymentMethodImagesModel>>() {}.type
                            paymentMethodImages = gson.fromJson(jsonObject.getJSONObject("data").getJSONArray("payment_method").toString(), listType)
                            // only icons flagged for the library are offered
                            libraryImages.clear()
                            // Keeps only the items with show_in_lib equal to 1; for values 1, 0, 1
                            // two items remain. The field is then cleared and refilled so that it
                            // holds just those items.
                            libraryImages.addAll(paymentMethodImages.filter { it.show_in_lib == 1 })
                            paymentMethodImages.clear()
                            paymentMethodImages.addAll(libraryImages)
                            selectIconsAdapter.updateList(paymentMethodImages)
                        } else if(jsonObject.getInt("status") == 202){
                            // after the alert is confirmed a follow-up request is sent
                            allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"), jsonObject.getString("msg"),
                                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ ->
                                    dialog.cancel()
                                    // The alert's OK handler sends this request, so the follow-up
                                    // goes out only after the user confirms; its reply comes back
                                    // under saveRequestCode.
                                    volleyCommon.request(AppUtils.getPaymentIconParams(), saveRequestCode, AppConstants.FOLLOW_UP_API, true, "POST")

                                }, null, null, false)
                        }
                        else {
                            // Any other status shows the message the server put in msg.
                            allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"), jsonObject.getString("msg"),
                                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ ->
                                    dialog.cancel()
                                }, null, null, false)
                        }
                    } else {
                        // A reply without a status field gets a generic retry message.
                        allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"), "Please try again after some time.",
                            preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ ->
                                dialog.cancel()
                            }, null, null, false)
                    }
                } catch (e: Exception) {

                    e.printStackTrace()
                    // JSON errors, such as a missing data, payment_method or msg key, end here
                    // with the same generic message.
                    allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"), "Please try again after some time.",
                        preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ ->
                            dialog.cancel()
                        }, null, null, false)
                }
            }
        }
        else if (saveRequestCode == requestCode) {
            // In the follow-up branch only status 200 has an effect, which is calling
            // AppUtils.refreshData; other statuses and parse errors are silently ignored.
            if (resp!!.isNotEmpty()){
                try {
                    val jsonObject = JSONObject(resp)
                    if (jsonObject.has("status")) {
                        if (jsonObject.getInt("status") == 200) {
                            AppUtils.refreshData()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu would not be invoked for this fragment.
        setHasOptionsMenu(true)
        // Created here so that it exists before onViewCreated sends the first request.
        volleyCommon = ApiRequester(requireActivity(), this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Inflates with the activity's menuInflater, not the inflater parameter, and only shows
        // the done and search items.
        requireActivity().menuInflater.inflate(R.menu.main, menu)

        menu.findItem(R.id.action_done).isVisible = true
        menu.findItem(R.id.action_search).isVisible = true

        if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_DARK) {
            val colorStateList = ContextColors.getColorStateList(requireActivity(), R.color.black)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), colorStateList)
            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_search), colorStateList)
        }

        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        // Lets the expanded search field take the full width of the action bar.
        searchView.maxWidth = Integer.MAX_VALUE
        val searchEditText = searchView.findViewById<View>(R.id.search_src_text) as SearchView.SearchAutoComplete

        // The dark theme uses dark text and icons; every other theme uses white, so the search
        // field stays readable on the bar.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_DARK) {
            searchEditText.setHintTextColor(ContextCompat.getColor(requireActivity(), R.color.gray))
            searchEditText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
            searchView.findViewById<ImageView>(R.id.search_button)
                .setImageDrawable(ContextCompat.getDrawable(requireActivity(), R.drawable.ic_search))
            searchView.findViewById<ImageView>(R.id.search_close_btn)
                .setColorFilter(ContextCompat.getColor(requireActivity(), R.color.black))
        } else {
            searchEditText.setHintTextColor(ContextCompat.getColor(requireActivity(), R.color.white_fab))
            searchEditText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
            searchView.findViewById<ImageView>(R.id.search_close_btn)
                .setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white))
            searchView.findViewById<ImageView>(R.id.search_button)
                .setColorFilter(ContextCompat.getColor(requireActivity(), R.color.white))
        }

        val searchEditFrame = searchView.findViewById<View>(R.id.search_edit_frame) as LinearLayout
        val frameParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // The negative left margin pulls the text field closer to the search icon.
        frameParams.setMargins(-10, 0, 8, 0)
        searchEditFrame.layoutParams = frameParams
        searchView.queryHint = preferences.getString("Searchkey", "Search")

        // Takes the searchable configuration from the activity hosting this fragment.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(requireActivity().componentName))
        searchView.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_SEARCH
        searchView.setIconifiedByDefault(true)
        // Closing the search restores the full list; returning false lets SearchView carry out its
        // own close handling.
        searchView.setOnCloseListener {
            if (this::selectIconsAdapter.isInitialized) {
                selectIconsAdapter.updateList(paymentMethodImages)
            }
            false
        }

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            override fun onQueryTextSubmit(searchText: String): Boolean {
                // Submitting only hides the keyboard, because filtering already happens on each
                // text change.
                AppUtils.hideKeyboard(requireActivity())
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {

                if (this@PaymentMethodIconFragment::selectIconsAdapter.isInitialized) {
                    // An empty query resets the adapter to the full list instead of running the
                    // filter with an empty string.
                    if (newText == "") selectIconsAdapter.updateList(paymentMethodImages)
                    else selectIconsAdapter.getFilter().filter(newText)
                }
                return true
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentSelectPaymentMethodIconBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    /**
     * Home acts as back; Done returns the first selected icon's image_path, or an empty string if
     * nothing is selected, as PAYMENT_METHOD_IMAGE_URL with RESULT_OK, then finishes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            android.R.id.home -> requireActivity().onBackPressed()
            R.id.action_done -> {
                val selectedPaymentMethod = paymentMethodImages.filter { it.isSelected }
                val path = if (selectedPaymentMethod.isNotEmpty()) selectedPaymentMethod[0].image_path else ""
                val intent = Intent()
                intent.putExtra("PAYMENT_METHOD_IMAGE_URL", path)
                requireActivity().setResult(Activity.RESULT_OK, intent)
                requireActivity().finish()
            }
        }
        // Every item falls through to the superclass result, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the request below, so that selectIconsAdapter exists when onResponse
        // calls updateList.
        setupViews()
        AppUtils.hideKeyboard(requireActivity())

        if (AppUtils.isInternetAvailable(requireActivity())) {
            // The fetch sends an empty parameter map.
            volleyCommon.request(HashMap(), fetchRequestCode, AppConstants.PAYMENT_METHOD_IMAGES_API, true, "POST")
        } else {
            allFunction.showAlertDialog(requireActivity(), preferences.getString("AlertKey", "Alert"), preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ ->
                    dialog.cancel()
                }, null, null, false)
        }
    }

    /**
     * Builds the request dialog for a missing icon. Submitting text that is not blank opens a
     * support mail with the entered name; blank input shows a toast and opens a fresh dialog,
     * because the positive button closes the current one. For example, input of three spaces trims
     * to length 0 and triggers the reopen.
     */
    fun showMissingIconDialog() {
        val builder = AlertDialog.Builder(activity)
        val dialogView = layoutInflater.inflate(R.layout.dialog_missing_payment_icon, null)

        val parent = dialogView.findViewById<View>(R.id.txtDialogHeader) as TextView
        val paymentMethodOuter = dialogView.findViewById<View>(R.id.edtPaymentMethodOuter) as TextInputLayout
        parent.text = preferences.getString("PaymentMethodIconRequestKey", "Payment Method Icon Request")
        paymentMethodOuter.hint = preferences.getString("PaymentMethodsKey", "Payment Method")
        val paymentMethod = dialogView.findViewById<View>(R.id.edtPaymentMethod) as EditText

        builder.setView(dialogView)
        builder.setPositiveButton(preferences.getString("SubmitKey", "Submit")) { dialog, _ ->
            if (paymentMethod.text.trim().toString().length > 0) {
                // Passes the untrimmed text; only the emptiness check uses the trimmed value.
                allFunction.openSupportMail(activity, preferences, 10, true, paymentMethod.text.toString())
                dialog?.dismiss()
            } else {
                Toast.makeText(context, preferences.getString("PleaseEnterNameKey", "Please Enter Name"), Toast.LENGTH_LONG).show()
                showMissingIconDialog()
            }
        }
        builder.setNegativeButton(preferences.getString("CancelKey", "Cancel")) { dialog, _ ->
            dialog?.dismiss()
        }

        val alertDialog = builder.create()

        if (preferences.getString("themeSelectedColor", "") == AppUtils.THEME_DARK) {
            dialogView.findViewById<TextView>(R.id.txtDialogHeader).setTextColor(resources.getColor(R.color.black))
        }

        alertDialog.show()
        // getButton returns the buttons only after show, so these tweaks must come after it.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
        // Back presses and outside touches no longer dismiss the dialog, so only Submit or Cancel
        // can close it.
        alertDialog.setCancelable(false)
    }

}
