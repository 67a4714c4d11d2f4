package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

/**
 * Spinner adapter of a PDF-setting row, showing the first [size] choices. In the all-documents
 * view (settingType 0) a setting whose documents hold different values (sortIndex > 1) shows
 * [multipleTitle] in the closed spinner.
 */
class EstimateItem(
    context: Context, layout: Int, items: ArrayList<String?>?, private val multipleTitle: String?,
    private val settingType: Int, private val sortIndex: Int, maxLength: Int, minLength: Int,
    defaultValue: Int, size: Int
) : ArrayAdapter<String?>(context, layout, ArrayList(items.orEmpty().take(size))) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        if (settingType == 0 && sortIndex > 1) (view as TextView).text = multipleTitle
        return view
    }
}
