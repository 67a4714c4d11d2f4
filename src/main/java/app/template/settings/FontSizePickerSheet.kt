/*
 * Shows a bottom sheet listing either eleven font names or four size names, puts a check mark on
 * the row whose key equals the "value" argument, and on a tap hands the choice to the target
 * fragment through onActivityResult before closing. Each row's text is read from the MI_Pref
 * preferences under that option's label key, falling back to the key itself. The shown text may
 * therefore be translated while the key sent back stays fixed. Title, rows and result all depend
 * on the "font" flag read once at creation.
 */
package app.template.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FontSelectionBinding
import app.databinding.TemplateFontSelectionBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Picks a PDF font ("font" argument true) or font size; the current key is the "value" argument.
 * The pick goes to the target fragment as "font", "value" (the key) and "languageValue" (its label).
 */
class FontSizePickerSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FontSelectionBinding.inflate(inflater, container, false)
        val prefs = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        val isFont = requireArguments().getBoolean("font")
        // This is null when no "value" argument was given; then no key matches and every check
        // mark stays hidden.
        val current = requireArguments().getString("value")
        // key to (label preference key)
        val options = if (isFont) listOf("Helvetica" to "HelveticaFontKey", "Arial" to "ArialFontKey", "Montserrat" to "MontserratFontKey",
            "Verdana" to "VerdanaFontKey", "Poppins" to "PoppinsFontKey", "Roboto" to "RobotoFontKey", "Open Sans" to "OpenSansFontKey",
            "Japanese" to "JapaneseTitleKey", "Khmer" to "KhmerTitleKey", "Arabic" to "ArabicTitleKey", "Arial - All languages" to "ArialAllLanguageKey")
        else listOf("Small" to "SmallKey", "Medium" to "MediumLableKey", "Large" to "LargeKey", "Extra Large" to "ExtraLargeKey")
        binding.tvDialogTitle.text = if (isFont) prefs.getString("FontKey", "Font") else prefs.getString("FontSizeKey", "Font Size")
        binding.recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        binding.recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = options.size
            // Holders keep no state of their own; onBindViewHolder binds the row views again from
            // itemView on every bind.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(TemplateFontSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false).root) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val row = TemplateFontSelectionBinding.bind(holder.itemView)
                val (key, labelKey) = options[position]
                val label = prefs.getString(labelKey, key)
                row.tvFont.text = label
                // INVISIBLE keeps the mark's space in the row, so rows with and without the mark
                // have the same layout.
                row.selectionImage.visibility = if (key == current) View.VISIBLE else View.INVISIBLE
                row.root.setOnClickListener {
                    // The result echoes isFont so the receiver can tell a font pick from a size
                    // pick; "value" is the fixed key such as "Open Sans", and "languageValue" is
                    // the text the user saw.
                    val result = Intent().putExtra("font", isFont).putExtra("value", key).putExtra("languageValue", label)
                    // With no target fragment set, the pick goes nowhere, but the sheet still
                    // closes.
                    targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, result)
                    dismiss()
                }
            }
        }
        return binding.root
    }
}
