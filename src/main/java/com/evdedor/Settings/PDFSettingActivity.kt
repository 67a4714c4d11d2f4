/*
 * Hosts the PDF setting fragments in one container; on tablets the window is two-thirds of the
 * screen in each direction. If settingFor, callFrom and selectedLayout are all present, the screen
 * starts on PdfSettingsFragment; otherwise it starts on SettingsListFragment. Back finishes at
 * once when the caller was "Splash". It returns to the list when PdfSettingsFragment was reached
 * from it. In all other cases it finishes with RESULT_OK, passing selectedLayout back as
 * selectedPosition.
 */
package com.evdedor.Settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.detail.AppUtils
import com.evdedor.timetracker.R
import com.evdedor.StatusBarActivity

class PDFSettingActivity : StatusBarActivity() {

    @SuppressLint("MissingInflatedId", "ObsoleteSdkInt")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that views created during creation already
        // use it.
        AppUtils.applyTheme(this)
        super.onCreate(savedInstanceState)

        if (AppUtils.isTablet(this)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val displaymetrics = DisplayMetrics()
            this.windowManager.defaultDisplay.getMetrics(displaymetrics)
            val screenHeight = displaymetrics.heightPixels
            val screenWidth = displaymetrics.widthPixels
            val params : WindowManager.LayoutParams = this.window.attributes
            params.alpha = 1.0f
            params.dimAmount = 0.50f
            // Two-thirds of each dimension: a 1200 x 1920 px screen gives an 800 x 1280 px window.
            params.height = screenHeight - (screenHeight/3)
            params.width = screenWidth - (screenWidth/3)
            this.window.setAttributes(params)
            window.setLayout(params.width, params.height)
        }

        setContentView(com.evdedor.timetracker.R.layout.activity_pdfsetting)

        if(intent.hasExtra("settingFor") && intent.hasExtra("callFrom") && intent.hasExtra("selectedLayout")){
            // A missing callFrom becomes 1 and a missing settingFor becomes 99. The same defaults
            // are used in onBackPressed.
            showFragment(PdfSettingsFragment.newInstance(intent.getIntExtra("callFrom",1),intent.getIntExtra("settingFor",99)))
        } else {
            showFragment(SettingsListFragment.newInstance(intent.getIntExtra("callFrom",1),intent.getIntExtra("settingFor",99),intent.getStringExtra("isComingFrom") ?: ""))
        }

    }

    private fun showFragment(fragment: Fragment?) {
        if (fragment == null) return
        val fragmentManager = supportFragmentManager
        val ft: FragmentTransaction = fragmentManager.beginTransaction()
        ft.replace(R.id.container, fragment)
        // Lets the swap go through even after the activity state is saved. If the activity is
        // later restored, the change may be lost.
        ft.commitAllowingStateLoss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {

        if(intent.getStringExtra("isComingFrom") == "Splash"){
            setResult(Activity.RESULT_OK)
            this.finish()
            return
        }

        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        // With no settingFor extra the activity opened on the list, so a PdfSettingsFragment here
        // was reached from it. Back therefore reloads the list instead of finishing.
        if(fragment is PdfSettingsFragment && !intent.hasExtra("settingFor") && intent.hasExtra("callFrom")){
            AppUtils.hideKeyboard(this)
            showFragment(SettingsListFragment.newInstance(intent.getIntExtra("callFrom", 1), intent.getIntExtra("settingFor",99),intent.getStringExtra("isComingFrom") ?: ""))
        }else{
            if (intent.hasExtra("selectedLayout")){
                val intentBack = Intent()
                // selectedLayout is returned unchanged as selectedPosition; the 0 default cannot
                // apply because hasExtra was checked.
                intentBack.putExtra("selectedPosition", intent.getIntExtra("selectedLayout", 0))
                setResult(Activity.RESULT_OK, intentBack)

            }else setResult(Activity.RESULT_OK)
            this.finish()
        }

    }
}
