/*
 * Hosts the task edit fragment full screen with no action bar. onCreate presets an OK result. init
 * then copies the PK, CURRENCY, TASKTOPROJECT and comingFrom extras, plus the optional line-item
 * extras, into the fragment's arguments and adds the fragment under "taskDetailFragment". On a
 * tablet in landscape, a configuration change schedules finish() after 100 ms.
 */
package com.evdedor.ProjectTask

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import com.evdedor.StatusBarActivity
import com.evdedor.timetracker.R
import app.detail.AppUtils
import app.listing.ui.TaskEditFragment

class TaskDetailActivity : StatusBarActivity() {

    private val detailFragment = TaskEditFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_detail)
        // The caller gets OK however the screen closes, unless the fragment sets its own result;
        // a result set once finish() has run would come too late.
        setResult(Activity.RESULT_OK)
        init()
    }

    fun init() {
        supportActionBar!!.hide()

        // Each of these four values is null when its extra is missing and is forwarded as null.
        val pk = intent.getStringExtra("PK")
        val currency = intent.getStringExtra("CURRENCY")
        val taskToProject = intent.getStringExtra("TASKTOPROJECT")
        val comingFrom = intent.getStringExtra("comingFrom")

        val bundle = Bundle()
        bundle.putString("PK", pk)
        bundle.putString("CURRENCY", currency)
        bundle.putString("TASKTOPROJECT", taskToProject)
        bundle.putString("comingFrom", comingFrom)

        // A null or empty value is not forwarded; any other value reaches the fragment as
        // "invoice".
        if (intent.hasExtra("itemline")) {
            val itemLine = intent.getStringExtra("itemline")
            if (itemLine != null && itemLine.isNotEmpty()) {
                bundle.putString("itemline", "invoice")
            }
        }

        if (intent.hasExtra("TASK_PRODUCT_DATA")) {
            val serialized = intent.getSerializableExtra("TASK_PRODUCT_DATA")
            bundle.putSerializable("TASK_PRODUCT_DATA", serialized)
        }

        // Editing an existing line item: hand its position on to the fragment.
        if (intent.hasExtra("IS_FROM_NEW_EDIT")
            && intent.hasExtra("TASK_POSITION")
        ) {
            // Both extras must be present; if only one is, neither reaches the fragment.
            bundle.putBoolean("IS_FROM_NEW_EDIT",
                intent.getBooleanExtra("IS_FROM_NEW_EDIT", false))
            bundle.putString("TASK_POSITION",
                intent.getStringExtra("TASK_POSITION"))
        }

        detailFragment.arguments = bundle

        // Allowing state loss means no exception if state is already saved, at the cost of losing
        // the transaction on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.containerTask, detailFragment, "taskDetailFragment")
            .commitAllowingStateLoss()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Handler() binds to the calling thread's looper, which is the main thread here, and the
        // 100 ms delay lets the configuration change finish dispatching first.
        if (AppUtils.isTablet(this)) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (AppUtils.isLargeScreen(this)) {
                    Handler().postDelayed({ finish() }, 100)
                } else {
                    if (!detailFragment.isInLayout) {
                        Handler().postDelayed({ finish() }, 100)
                    }
                }
                Handler().postDelayed({ finish() }, 100)
            }
        }
    }
}
