/*
 * Watches a text field and, on each change, looks in fragment.customerList for entries whose
 * fullAddress equals the text, ignoring case. Results are published through shared Ref holders
 * that the creator of this watcher also holds. On a match, the first matching entry's pk goes into
 * selectedPk. If that entry's category is non-empty, it is written into valueField as a formatted
 * number. hintView is hidden for empty input or a match and shown in every other case.
 */
package app.listing.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.detail.AppUtils
import app.detail.PeopleDetail
import java.util.Locale
import kotlin.jvm.internal.Ref

class SearchTextWatcher(
    private val hintView: TextView,
    private val isEmptyInput: Ref.BooleanRef,
    private val isNotFound: Ref.BooleanRef,
    private val fragment: ProjectTaskListingFragment,
    private val selectedPk: Ref.ObjectRef<String>,
    private val valueField: EditText,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // The hint is shown by default, and only the empty-input and match paths hide it again.
        hintView.visibility = View.VISIBLE
        // Empty input is the only outcome that sets both flags to true.
        if (s.toString() == "") {
            isEmptyInput.element = true
            hintView.visibility = View.GONE
            isNotFound.element = true
            return
        }
        if (fragment.customerList.size > 0) {
            // Entries whose text equals the input, ignoring case
            val searchList: ArrayList<PeopleDetail> = ArrayList()
            for (customer in fragment.customerList) {
                if (customer.fullAddress.equals(
                        s.toString(),
                        true
                    )
                ) {
                    searchList.add(customer)
                }
            }

            if (searchList.isNotEmpty()) {
                hintView.visibility = View.GONE
                isNotFound.element = false
                isEmptyInput.element = false
                // When several entries share the same text, the first one in customerList wins.
                val autoSelectPeople: PeopleDetail = searchList[0]
                // A null pk is stored as "".
                selectedPk.element = autoSelectPeople.pk ?: ""
                // The value is filled only when category is non-null and non-empty. Otherwise
                // valueField keeps its current text.
                if (autoSelectPeople.category != null && !autoSelectPeople.category.equals("", true)) {
                    // The locale is built from the fragment's language and country codes. The same
                    // codes and numberFormat() are used for both formatting passes.
                    val locale = Locale(
                        fragment.languageCode(),
                        fragment.countryCode()
                    )
                    // Format, parse back with the locale, then format again for display
                    valueField.setText(
                        AppUtils.formatNumber(
                            AppUtils.parseNumber(
                                locale,
                                AppUtils.formatNumber(
                                    autoSelectPeople.category?.toDouble() ?: 0.0,
                                    fragment.numberFormat(),
                                    fragment.languageCode(),
                                    fragment.countryCode()
                                )
                            ).toString().toDouble(),
                            fragment.numberFormat(),
                            fragment.languageCode(),
                            fragment.countryCode()
                        )
                    )

                }
            } else {
                // With no match, the flags end up the same as with an empty customerList:
                // isEmptyInput is true, isNotFound is false, and the hint stays visible.
                isEmptyInput.element = true
                isNotFound.element = false
            }
        } else {
            isEmptyInput.element = true
            isNotFound.element = false
        }
    }

    /**
     * Nothing is done after the change; all handling happens in onTextChanged.
     */
    override fun afterTextChanged(s: Editable) {}
}
