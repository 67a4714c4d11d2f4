/*
 * Runs its start-up chain only on a fresh start; when the activity is recreated with saved state,
 * onCreate starts nothing. On the first run, the welcome result marks welcomeShown and moves to
 * the sign-in step. Later runs go straight to the company check. Each step hands on through an
 * activity-result launcher or one of the login dialog's callbacks. The company setup result either
 * restarts sign-in or opens the home screen, which receives the launch intent's extras before the
 * splash finishes.
 */
package com.evdedor.Activity

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.login.LoginDialogFragment
import com.evdedor.MainActivity
import com.evdedor.Settings.CompanyStartUpActivity
import com.evdedor.Welcome.WelcomeActivity

/**
 * Launcher: onboarding on the first run, then the sign-in dialog for a signed-out user, then
 * company setup when there is none, then MainActivity on a phone or TabletActivity on a tablet.
 */
class SplashActivity : AppCompatActivity(), LoginDialogFragment.LoginCallback, LoginDialogFragment.DialogCloseListener {

    private lateinit var preferences: SharedPreferences
    /**
     * Both login callbacks, the result and the dialog close, can arrive for one sign-in; this flag
     * makes checkCompany run once for them.
     */
    private var loginHandled = false

    private val welcomeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any result, including back, counts as the welcome having been seen.
        preferences.edit().putBoolean("welcomeShown", true).apply()
        showLogin()
    }

    private val companyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // "logout" from the setup screen starts the sign-in step again.
        if (result.resultCode == RESULT_OK && result.data?.getStringExtra("WHICH") == "logout") {
            // Cleared so that the callbacks of the next sign-in are handled again.
            loginHandled = false
            showLogin()
        } else {
            openHome()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = getSharedPreferences("MI_Pref", MODE_PRIVATE)
        // Results for launches made before recreation still arrive through the launchers
        // registered above, so the chain is not started a second time.
        if (savedInstanceState != null) return
        if (!preferences.getBoolean("welcomeShown", false)) {
            welcomeLauncher.launch(Intent(this, WelcomeActivity::class.java))
        } else {
            checkCompany()
        }
    }

    private fun showLogin() {
        // A user id of "0" or "" means signed out; a signed-in user goes straight to the company
        // check.
        if (preferences.getString("current_user_id", "0").let { it == "0" || it == "" }) {
            val dialog = LoginDialogFragment()
            dialog.arguments = Bundle().apply { putBoolean("isComingFromSplash", true) }
            supportFragmentManager.beginTransaction().add(dialog, "LoginDialog").commitAllowingStateLoss()
        } else {
            checkCompany()
        }
    }

    override fun onLoginResult(success: Boolean) = onLoginFinished()

    override fun onDialogClose(dialog: DialogInterface?) = onLoginFinished()

    private fun onLoginFinished() {
        if (loginHandled) return
        loginHandled = true
        checkCompany()
    }

    private fun checkCompany() {
        // Setup opens only when no company exists at all.
        if (CompanyDetailLoader().loadCompanyDetail(this, "", "ALL").isEmpty()) {
            companyLauncher.launch(Intent(this, CompanyStartUpActivity::class.java))
        } else {
            openHome()
        }
    }

    private fun openHome() {
        val home = Intent(this, if (AppUtils.isTablet(this)) TabletActivity::class.java else MainActivity::class.java)
        // The launch intent's extras are passed on to the home screen.
        intent.extras?.let { home.putExtras(it) }
        startActivity(home)
        finish()
    }
}
