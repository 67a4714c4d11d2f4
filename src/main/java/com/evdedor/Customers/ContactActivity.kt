package com.evdedor.Customers

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.contact.ui.ContactDetailFragment
import app.contact.ui.ContactEditFragment2
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R

/**
 * Phone host of a contact: the detail (isDetail) or the editor, which is also the target of a
 * phone-contact import. Every fragment gets the intent's peoplePk, selectedContactType and
 * statusFilter; the editor also gets isEditMode for an existing contact.
 */
class ContactActivity : StatusBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact)
        supportActionBar?.hide()
        if (savedInstanceState == null) {
            loadFragment(if (intent.getBooleanExtra("isDetail", false)) ContactDetailFragment() else ContactEditFragment2())
        }
    }

    fun loadFragment(fragment: Fragment) {
        val peoplePk = intent.getStringExtra("peoplePk") ?: ""
        val args = Bundle()
        args.putString("peoplePk", peoplePk)
        args.putInt("selectedContactType", intent.getIntExtra("selectedContactType", 0))
        args.putString("statusFilter", intent.getStringExtra("statusFilter") ?: "")
        args.putBoolean("isEditMode", peoplePk.isNotEmpty())
        fragment.arguments = args
        supportFragmentManager.beginTransaction().replace(R.id.frameContainer, fragment).commit()
    }
}
