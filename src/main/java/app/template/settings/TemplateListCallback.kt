/*
 * Handles templates delivered by TemplateDownloader. It records the refresh time, swaps the first
 * downloaded template into the fragment's style list by id, and caches the whole list as JSON.
 * When launched with an intent, it also selects the style named by the intent's "selectedTemplate"
 * extra.
 */
package app.template.settings

import android.content.Intent
import app.productlist.TemplateDownloader
import com.google.gson.Gson
import app.model.ApiTemplate
import java.util.Calendar

class TemplateListCallback(private val ktx: TemplateSettingsFragment, private val intent: Intent?) : TemplateDownloader.Callback {
    override fun onTemplatesLoaded(templateLists: ArrayList<ApiTemplate>) {
        // Results arriving after the fragment is detached are dropped, so nothing is written to
        // preferences.
        if (ktx.activity == null || !ktx.isAdded) {
            return
        }

        val e = ktx.preferences.edit()
        e.putLong(
            "last_update_date",
            Calendar.getInstance().timeInMillis
        )
        e.apply()

        if (templateLists.isNotEmpty()) {
            val newFirstTemplate = templateLists[0]
            val styleList = ktx.getStyleList()
            // Only the first downloaded template is matched, so at most one style entry is
            // replaced.
            for ((index, style) in styleList.withIndex()) {
                if (style.id == newFirstTemplate.id) {
                    styleList[index] = newFirstTemplate
                    break
                }
            }
        }

        // Stored even when empty, in which case "[]" is saved.
        ktx.preferences.edit().putString("TEMPLATE_ARRAYLIST",
            Gson().toJson(templateLists).toString()).apply()

        if (intent != null) {
            // Searched after the replacement above, so the updated first template can be found.
            // The value stays -1 when no style has that name and is passed on as is.
            var onlineIndex = -1
            for ((index, style) in ktx.getStyleList().withIndex()) {
                if (style.templateName == intent.getStringExtra("selectedTemplate")) {
                    onlineIndex = index
                    break
                }
            }
            ktx.applyIndexedOption(onlineIndex, true)
        }
    }
}
