package app.login

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.config.ApiRequester
import app.config.AppConstants
import app.config.ResponseListener
import app.detail.CompanyDetailLoader
import app.productlist.ApiCallbacks
import app.productlist.CompanyListLoader
import app.productlist.DismissApi
import app.sync.dialog.SyncStorageDialog
import app.template.settings.BaseFragment
import com.evdedor.Models.CompanyListModel
import imageloader.ImageLoader
import imageHelper.ImageRequestOptions
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class LoginDialogFragment : BaseFragment() {


    internal class PaymentSetupCoroutine(
        private val activity: FragmentActivity,  private val params: HashMap<String, String>, private val fragment: LoginDialogFragment
    ){
        fun execute(){
            ApiRequester(activity, params, 1005, AppConstants.P, true, "POST",PaymentSetupResponseHandler(activity,fragment))
        }

        private class PaymentSetupResponseHandler(private val activity: FragmentActivity,  private val fragment: LoginDialogFragment):
            ResponseListener {
            override fun onResponse(response: String, responseCode: Int) {
                // An empty response returns without calling finishPaymentSetup; every non-empty
                // response reaches it on some path.
                if (response.isNotEmpty()) {
                    try {
                        val obj = JSONObject(response)
                        if (obj.has("status")) {
                            val status = obj.getInt("status")
                            if (status == 200) {

                                val companyList= CompanyDetailLoader().loadCompanyDetail(activity, "", "ALL")
                                val editor = fragment.getPreferences().edit()
                                // Blanks nine suffixed keys for each company in one editor,
                                // applied once. This runs before "data" is read, so the keys are
                                // already cleared if that read throws.
                                for (i in companyList.indices) {
                                    editor.putString(companyList[i].companyId + "_4", "")
                                    editor.putString(companyList[i].companyId + "_1", "")
                                    editor.putString(companyList[i].companyId + "_5", "")
                                    editor.putString(companyList[i].companyId + "_7", "")
                                    editor.putString(companyList[i].companyId + "_6", "")
                                    editor.putString(companyList[i].companyId + "_8", "")
                                    editor.putString(companyList[i].companyId + "_9", "")
                                    editor.putString(companyList[i].companyId + "_10", "")
                                    editor.putString(companyList[i].companyId + "_25", "")
                                }
                                editor.apply()

                                val dataObject = obj.getJSONObject("data")
                                if (dataObject.has("user_detail")) {
                                    val userDetail = dataObject.getJSONObject("user_detail")
                                    // Only an object value qualifies; it is re-parsed from its
                                    // string form.
                                    if (userDetail.has("login_email_id") && userDetail["login_email_id"] is JSONObject) {
                                        val loginEmailObject = JSONObject(userDetail.getString("login_email_id"))
                                        if (loginEmailObject.has("email")) {
                                            val email = loginEmailObject.getString("email")
                                            // Each value is written through its own editor and
                                            // apply.
                                            fragment.getPreferences().edit().putString("current_user_email", email).apply()
                                        }
                                        if (loginEmailObject.has("name")) {
                                            val name = loginEmailObject.getString("name")
                                            fragment.getPreferences().edit().putString("current_user_name", name).apply()
                                        }
                                    }
                                    if (userDetail.has("online_payment_details")) {
                                        // getJSONArray throws if the value is not an array. The
                                        // catch below still finishes the setup.
                                        val j = userDetail.getJSONArray("online_payment_details")
                                        fragment.setJsonArray(j)
                                    }
                                }
                                finishPaymentSetup(fragment,activity)
                            } else {
                                finishPaymentSetup(fragment,activity)
                            }
                        } else {
                            finishPaymentSetup(fragment,activity)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        finishPaymentSetup(fragment,activity)
                    }
                }
            }

        }
    }

    internal class ResultCallback2(private val fragment: LoginDialogFragment) : ApiCallbacks.StringCallback {
        override fun onResult(response: String?) {
            // The progress dialog is hidden before the null check, so a null response still hides
            // it.
            hideProgressDialog(fragment)
            if (response != null) {
                processResponse(fragment, response)
            }
        }
    }

    internal class CompanyListHandler : CompanyListLoader.CompanyListCallback {
        /**
         * The company list result is discarded.
         */
        override fun onResult(responseCode: Int, message: ArrayList<CompanyListModel>) {}
    }

    /**
     * Each override only delegates to ArrayList. The list starts with the two scopes added in
     * init.
     */
    internal class ScopeList : ArrayList<String>() {
        override val size: Int
            get() = super.size

        override operator fun contains(scope: String): Boolean {
            return super.contains(scope)
        }

        override fun remove(element: String): Boolean {
            return super.remove(element)
        }

        override fun indexOf(scope: String): Int {
            return super.indexOf(scope)
        }

        override fun lastIndexOf(scope: String): Int {
            return super.lastIndexOf(scope)
        }

        init {
            add("mail.read")
            add("calendars.read")
        }
    }

    internal class LogResponseCallback : ApiCallbacks.StringCallback {
        override fun onResult(response: String?) {
            Log.e("SetDefault", "response: $response")
        }
    }

    internal class NoOpStringCallback : ApiCallbacks.StringCallback {
        override fun onResult(s: String?) {
        }
    }

    internal class DismissCallback(private val fragment: LoginDialogFragment) : DismissApi.DismissListener {
        override fun onDismiss() {
            // The dialog is dismissed and the listener notified only on the branch where
            // isSyncRequired is true.
            if (!isSyncRequired(fragment)) {
                startSync(fragment)
            } else {
                hideProgressDialog(fragment)
                fragment.dismiss()
                // The activity takes precedence over the target fragment. Whichever one is used
                // must implement StorageDialogListener, or the cast throws ClassCastException.
                if (isSyncRequired(fragment) && hasSyncListener(fragment)) {
                    val activity = fragment.activity
                    val targetFragment = fragment.targetFragment
                    if (activity != null) {
                        (activity as SyncStorageDialog.StorageDialogListener)
                            .onDialogDismissed(fragment.dialog)
                    } else if (targetFragment != null) {
                        (targetFragment as SyncStorageDialog.StorageDialogListener)
                            .onDialogDismissed(fragment.dialog)
                    }
                }
            }
        }
    }

    internal class LoadBitmapCoroutine(
        private val context: Context,  private val url: String, private val width: Ref.IntRef,
        private val height: Ref.IntRef
    ) {
        /**
         * width and height are read from the refs when execute runs, not when the object is built.
         * Changes made to them before then take effect.
         */
        fun execute(): Bitmap? {
            return ImageLoader.with(context).requestManager.load(url)
                .applyOptions(ImageRequestOptions().size(width.element, height.element)).submit().get()
        }
    }
}
