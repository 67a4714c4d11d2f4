/*
 * Pairs each edit field with its argument key once, so filling the fields and building the result
 * walk the same list in the same order. The title and the four hints come from MI_Pref with
 * English fallbacks.
 */
package app.template.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.databinding.DialogMarginLayoutBinding

/**
 * Edits the four PDF margins given as Int arguments ("top_margin", ...); Done sends them back as
 * numeric strings under the same keys to the target fragment.
 */
class MarginDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogMarginLayoutBinding.inflate(inflater, container, false)
        val prefs = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        binding.tvDialogTitle.text = prefs.getString("MarginKey", "Margin")
        binding.tvTop.hint = prefs.getString("TopKey", "Top")
        binding.tvBottom.hint = prefs.getString("BottomKey", "Bottom")
        binding.tvLeft.hint = prefs.getString("LeftKey", "Left")
        binding.tvRight.hint = prefs.getString("RightKey", "Right")
        val fields = listOf(binding.edtTop to "top_margin", binding.edtBottom to "bottom_margin",
            binding.edtLeft to "left_margin", binding.edtRight to "right_margin")
        // A missing argument reads as 0, so that field starts as "0".
        fields.forEach { (edit, key) -> edit.setText(requireArguments().getInt(key).toString()) }
        binding.actionDone.setOnClickListener {
            val result = Intent()
            // Text that is not a whole number after trimming, such as "" or "12.5", is sent as
            // "0"; " 15 " is sent as "15".
            fields.forEach { (edit, key) -> result.putExtra(key, (edit.text.toString().trim().toIntOrNull() ?: 0).toString()) }
            // The result goes straight to the target fragment; with none set, the values are
            // dropped and the dialog still closes.
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, result)
            dismiss()
        }
        return binding.root
    }
}
