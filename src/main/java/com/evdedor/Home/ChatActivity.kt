/*
 * Opens a full-screen chat support screen with its own close button. Before the layout is set, it
 * tags the ChatSupport user with the stored email when one exists and puts version and app-name
 * strings into the session. The action bar is then hidden, and a white-tinted close icon finishes
 * the activity.
 */
package com.evdedor.Home

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import chat.ChatSupport
import app.databinding.ActivityChatBinding
import app.detail.AppUtils
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

class ChatActivity : StatusBarActivity() {

    lateinit var activityChatBinding: ActivityChatBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppUtils.needsActivitySetup(this)) {
            AppUtils.applyActivitySetup(this)
        }
        // The empty default makes a missing key and a stored empty email alike, so neither one
        // sets an email.
        if(preferences.getString("current_user_email","") != ""){
            ChatSupport.user.setEmail(preferences.getString("current_user_email",""))
        }
        ChatSupport.session.setString("version", "6.0.0")
        ChatSupport.session.setString("app", AppUtils.getAppName(this))
        activityChatBinding = ActivityChatBinding.inflate(layoutInflater)
        val view = activityChatBinding.root
        setContentView(view)
        // With the action bar hidden, imgClose and the back button are the only ways to leave this
        // screen.
        supportActionBar!!.hide()
        activityChatBinding.imgClose.setColorFilter(
            ContextCompat.getColor(
                this,
                R.color.white
            )
        )
        activityChatBinding.imgClose.setOnClickListener {
            closeActivity(it)
        }
    }

    private fun closeActivity(it: View) {
        finish()
    }
}
