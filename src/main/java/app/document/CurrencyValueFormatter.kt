/*
 * Formats chart values as currency text: the float is turned into a string, formatted for the
 * locale built from langCode and langCountry, and that result is passed with the symbol and
 * decimal setting to the app's amount formatter.
 */
package app.document

import app.detail.AppUtils
import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.Locale

class CurrencyValueFormatter(
    private val currencySymbol: String,
    private val getDecimal: String,
    private val langCode: String,
    private val langCountry: String
) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return AppUtils.showAmountCurrencyFormat(
            AppUtils.formatWithLocale(
                Locale(langCode, langCountry),
                value.toString()
            )
                .toString(), "", false, false,
            currencySymbol, true, "",
            getDecimal, langCode,
            langCountry
        )
    }
}
