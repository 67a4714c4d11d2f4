/*
 * Lets the user pick a template from a list passed in the intent and returns the choice to the
 * caller. init reads the list and the current selection from the intent, sets up the
 * content-preview switch, builds a TemplateAdapter over every template except the first, and one
 * second later scrolls to the selected one. Clicks update selectedTemplate and the adapter
 * together; the done item returns it under "selectedTemplate" with RESULT_OK, while up goes
 * through onBackPressed without setting a result here.
 */
package com.evdedor.Activity

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.SimpleItemAnimator
import app.adapter.TemplateAdapter
import app.databinding.ActivityTemplateListBinding
import app.detail.AppUtils
import app.document.SpacingItemDecoration
import com.evdedor.StatusBarActivity
import com.evdedor.Utility.GridAutoLayoutManager
import com.evdedor.timetracker.R
import androidx.appcompat.content.res.AppCompatResources as ContextColors
import app.model.ApiTemplate as TemplateList

class TemplateListActivity : StatusBarActivity() {

    lateinit var templateListAdapter: TemplateAdapter
    private lateinit var binding: ActivityTemplateListBinding
    /**
     * Full list from the intent; index 0 is left out of the adapter, so adapter position equals
     * list index minus one.
     */
    private var templates = arrayListOf<TemplateList>()
    /**
     * Passed to the adapter as its preview flag and switched off for good when content cannot be
     * shown.
     */
    private var showContent = true
    /**
     * Name of the chosen template; it starts from the intent and changes on each click.
     */
    var selectedTemplate: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTemplateListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        val item = menu.findItem(R.id.action_done)
        item?.isVisible = true

        // With the light theme colour, the done icon is tinted black.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME_COLOR) {

            val csl = ContextColors.getColorStateList(
                this,
                R.color.black
            )

            MenuItemCompat.setIconTintList(menu.findItem(R.id.action_done), csl)

        }


        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_done) {
            val intentData = Intent()
            // The result carries the current selection, which is the intent's value if nothing was
            // clicked.
            intentData.putExtra("selectedTemplate", selectedTemplate)
            setResult(RESULT_OK, intentData)
            finish()
        }

        if (id == android.R.id.home) {
            onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun init() {

        // The caller must pass both apiTemplateList and selectedTemplate; a missing one fails here
        // through the cast or the non-null assertion.
        @Suppress("UNCHECKED_CAST")
        templates = intent.getSerializableExtra("apiTemplateList") as ArrayList<TemplateList>

        selectedTemplate = intent.getStringExtra("selectedTemplate")!!

        if (preferences.getString("themeSelectedColor", "") == AppUtils.LIGHT_THEME_COLOR) {
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        supportActionBar!!.show()
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(preferences.getString("TemplatesKey", "Themes"))

        binding.tvContentShow.text =
            preferences.getString("ContentShowTitleKey", "Content Show")
        binding.switchContent.isChecked = showContent

        // When content cannot be shown, the switch is forced off and disabled, so previews stay
        // off.
        if (!AppUtils.canShowContent(this)) {
            showContent = false
            binding.switchContent.isChecked = showContent
            binding.switchContent.isEnabled = false
        }

        binding.switchContent.setOnCheckedChangeListener { switchButton, isShow ->
            showContent = isShow
            // Each toggle updates the adapter's showPreview property directly.
            templateListAdapter.showPreview = showContent
        }

        // The adapter gets a copy of the templates without the first one
        val adapterTemplates = ArrayList(templates.drop(1))

        templateListAdapter = TemplateAdapter(
            this,
            adapterTemplates,
            showContent,
            selectedTemplate,
            object : TemplateAdapter.TemplateClickListener {
                override fun onTemplateClick(position: Int, templateName: String) {
                    // The clicked position is ignored; only the name is stored and then pushed to
                    // the adapter.
                    selectedTemplate = templateName
                    templateListAdapter.selectedTemplate = selectedTemplate
                }
            }
        )

        // Set auto layout manager
        val layoutManager = GridAutoLayoutManager(this, 400)
        binding.recyclerTemplateList.layoutManager = layoutManager

        // Add decoration
        val spacingInPixels: Int = AppUtils.dpToPx(15)
        binding.recyclerTemplateList.addItemDecoration(
            SpacingItemDecoration(spacingInPixels)
        )

        templateListAdapter.setHasStableIds(true)
        binding.recyclerTemplateList.adapter = templateListAdapter

        val itemAnimator = binding.recyclerTemplateList.itemAnimator!!
        // Change animations are turned off, so items updated in place are redrawn without the
        // change animation.
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }

        // Scrolling waits one second after init.
        Handler().postDelayed(
            Runnable {
                scrollToSelected()
            }, 1000
        )

    }

    // Scroll to selected template logic
    private fun scrollToSelected() {
        // Searches the same list without its first item, so the index matches the adapter
        // position. For example, in [A, B, C] with C selected the position is 1; when no template
        // matches, the result is -1 and no scroll happens.
        val position = templates.drop(1).indexOfFirst {
            it.templateName == selectedTemplate
        }
        if (position >= 0) {
            binding.recyclerTemplateList.scrollToPosition(position)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // After a configuration change, all items are rebound one second later and the list
        // scrolls back to the selection, using the same lookup as scrollToSelected.
        Handler().postDelayed(
            Runnable {
                templateListAdapter.notifyDataSetChanged()

                val position = templates.drop(1).indexOfFirst {
                    it.templateName == selectedTemplate
                }
                if (position >= 0) {
                    binding.recyclerTemplateList.scrollToPosition(position)
                }

            }, 1000
        )
    }
}
