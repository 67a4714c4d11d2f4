package app.template.settings

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.detail.AppUtils

open class BaseFragment : DialogFragment() {
    internal lateinit var preferences: SharedPreferences
    internal lateinit var allFunction: AppUtils
    fun getPreferences(): SharedPreferences = preferences
    fun getAllFunction(): AppUtils = allFunction
    fun getAppType(): Int = platformType

    // The upgrade dialog is ScannerFragment's, run through one headless instance on the activity.
    fun showUpgradeDialog() {
        val fm = requireActivity().supportFragmentManager
        val helper = fm.findFragmentByTag("UpgradeHelper") as? ScannerFragment
            ?: ScannerFragment().also { fm.beginTransaction().add(it, "UpgradeHelper").commitNow() }
        helper.showUpgradeDialog()
    }
    fun isTablet(): Boolean = AppUtils.isTablet(requireActivity())

    // Shown when an action that needs the network finds none.
    fun showFailureMessage() {
        allFunction.showAlertDialog(activity, preferences.getString("AlertKey", "Alert")!!,
            preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
            preferences.getString("OkeyKey", "OK"), "", false, false, "",
            { dialog, _ -> dialog.cancel() }, null, null, false)
    }

    // show account unverify alert
    fun showUnverifiedAlert() {
        allFunction.showAlertDialog(activity, preferences.getString("AlertKey", "Alert")!!,
            preferences.getString("VerifyAccountKey", "Your account is not verified yet, To verify please check your inbox or my account section"),
            preferences.getString("OkeyKey", "OK"), "", false, false, "",
            { dialog, _ -> dialog.cancel() }, null, null, false)
    }

    var firstValue = ""
    var thirdValue = ""
    var secondValue = ""

    var platformType = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = activity!!.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        allFunction = AppUtils(requireActivity())

        // Split the round ID on commas, dropping trailing empty parts
        val roundId = AppUtils.toDecimalPlacesRoundID()
        // At least three parts must remain, or the indexing below throws.
        val idArray = roundId.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        firstValue = idArray[0]
        // Parts are assigned out of order: index 2 goes to thirdValue and index 1 to secondValue.
        thirdValue = idArray[2]
        secondValue = idArray[1]

        // Two known package names map to 2 and 3. Any other package uses 1.
        platformType = when (activity!!.packageName) {
            "com.evdedor.posandroid" -> 2
            "com.evdedor.timetracker" -> 3
            else -> 1
        }
    }
}
