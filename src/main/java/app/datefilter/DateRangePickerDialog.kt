/*
 * Lets the user choose a from and a to date with one DatePicker that the two radio buttons switch
 * between, and reports the range in epoch milliseconds. The initial dates come from the TO and
 * FROM arguments, defaulting to the current time. Date changes are written into whichever bound
 * the checked radio button names. Done refuses a start after the end and otherwise delivers the
 * range to the target fragment or, failing that, to the activity listener.
 */
package app.datefilter

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.databinding.CustomFilterDialogBinding
import app.detail.AppUtils
import app.template.settings.BaseFragment
import com.evdedor.Activity.TabletActivity
import com.evdedor.timetracker.R
import java.util.Calendar

class DateRangePickerDialog : BaseFragment(), View.OnClickListener {

    private var binding: CustomFilterDialogBinding? = null
    private val b: CustomFilterDialogBinding get() = binding!!
    /**
     * Both bounds at 0 means not yet initialized; once set they persist on the instance across the
     * re-show in onConfigurationChanged.
     */
    private var toMillis = 0L
    private var fromMillis = 0L
    private var listener: OnRangeSelectedListener? = null

    interface OnRangeSelectedListener {
        fun onRangeSelected(from: Long, to: Long)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = CustomFilterDialogBinding.inflate(inflater, container, false)
        return b.root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        // Arguments are read only on the first setup, so a re-show keeps the dates already picked
        // instead of reverting to the originals.
        if (toMillis == 0L && fromMillis == 0L) {
            toMillis = arguments!!.getLong("TO", Calendar.getInstance().timeInMillis)
            fromMillis = arguments!!.getLong("FROM", Calendar.getInstance().timeInMillis)
        }

        if (activity is TabletActivity) {
            try {
                // The cast throws if the tablet activity does not implement
                // OnRangeSelectedListener; the exception is swallowed and listener stays null.
                listener = activity as OnRangeSelectedListener
            } catch (e: Exception) {

            }
        }

        // Only the black-text theme recolors the buttons; other themes keep the layout's text
        // colors.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.blackTextThemeColor) {
            b.cancelButton.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
            b.doneButton.setTextColor(ContextCompat.getColor(activity!!, R.color.black))
        }

        b.titleLabel.text = preferences.getString("FilterDateRange", "Custom")
        b.doneButton.text = preferences.getString("DoneKey", "Done")
        b.cancelButton.text = preferences.getString("CancelKey", "Cancel")
        b.fromRadioButton.text = preferences.getString("EmailFromKey", "From")
        b.toRadioButton.text = preferences.getString("EmailToKey", "To")

        b.cancelButton.setOnClickListener(this)
        b.doneButton.setOnClickListener(this)

        // A minimum of 0 lets the picker go back to the epoch start.
        b.datePicker.minDate = 0
        updatePicker(fromMillis)

        // Pressed or not, checking a radio button reloads the picker with that side's stored date,
        // so the picker always shows the bound being edited.
        b.fromRadioButton.setOnCheckedChangeListener { checkBox, isChecked ->
            if (checkBox.isPressed) {
                if (isChecked) {
                    updatePicker(fromMillis)
                }
            } else {
                if (isChecked) {
                    updatePicker(fromMillis)
                }
            }
        }

        b.toRadioButton.setOnCheckedChangeListener { checkBox, isChecked ->
            if (checkBox.isPressed) {
                if (isChecked) {
                    updatePicker(toMillis)
                }
            } else {
                if (isChecked) {
                    updatePicker(toMillis)
                }
            }
        }
    }

    private fun updatePicker(millis: Long) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis

        // init installs a new change listener each call; Calendar's zero-based month is given to
        // the picker and comes back zero-based in the callback, and a change is stored only if the
        // checked id matches one of the two branches.
        b.datePicker.init(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ) { _, year, month, dayOfMonth ->
            when (b.radioGroup.checkedRadioButtonId) {
                R.id.radioFrom -> {
                    fromMillis = AppUtils.convertDatetoMilliSecond(year, month, dayOfMonth)
                }
                R.id.radioTo -> {
                    toMillis = AppUtils.convertDatetoMilliSecond(year, month, dayOfMonth)
                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.tvCancel -> dismiss()

            R.id.tvDone -> {
                // Equal dates are accepted; a start later than the end shows an alert and keeps
                // the dialog open.
                if (fromMillis > toMillis) {
                    allFunction.showAlertDialog(
                        activity, preferences.getString("AlertKey", "Alert"), preferences.getString(
                            "StartdateGreaterThenEndKey",
                            "Start date should be less than or equal to end date."
                        ), preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ ->
                            dialog.cancel()
                        }, null, null, false
                    )
                } else {
                    val intent = Intent()
                    intent.putExtra("TO", toMillis)
                    intent.putExtra("FROM", fromMillis)

                    // A target fragment takes precedence over the activity listener; if neither
                    // exists, the dialog closes without reporting.
                    if (targetFragment != null) {
                        targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                    } else {
                        listener?.onRangeSelected(fromMillis, toMillis)
                    }
                    dismiss()
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-shows this same instance under its old tag, and the kept bounds carry the chosen
        // dates into the new layout.
        dismiss()
        show(requireFragmentManager(), tag)
    }
}
