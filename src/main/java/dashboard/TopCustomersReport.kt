/*
 * Reads per-customer totals from the database and reduces them to chart entries for at most five
 * distinct customers. buildCustomerChart runs one of two queries and walks the rows in the order
 * returned. It keeps topCustomer (display models) and topCustomerChart (a label plus a one-item
 * values list) index-aligned. The sums map holds each customer's running numeric total by pk.
 * getIndex and listContains scan only topCustomer, so they depend on that alignment to reach the
 * matching chart entry.
 */
package dashboard

import android.content.Context
import android.content.SharedPreferences
import com.evdedor.Models.DashBoardTopCustomerModel
import com.evdedor.db.model.additional.InvoiceInfoCountPeople
import constants.AppConstants
import database.DatabaseHelper2
import app.detail.AppUtils
import java.util.TreeMap

// Builds chart data for the top five customers
class TopCustomersReport(private val context:            Context,

                         private val settingsList:       ArrayList<String>,
                         private val reportPrefTitle:    String,
                         private val decimalEnabled:     Boolean,

                         private val getDecimal:         String,
                         private val langCode:           String,
                         private val langCountry:        String,
                         private val dateFilter:         String,
                         private val fromDate:           String,

                         private val toDate:             String) {

    private val dbHelper    = DatabaseHelper2(context)
    private val pref: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    private var topCustomer = ArrayList<DashBoardTopCustomerModel>()
    private var topCustomerChart = ArrayList<Map<String, Any>>()
    private val sums = HashMap<String, Double>()

    fun buildCustomerChart(userLocale: String?, isPo: Boolean): ArrayList<Map<String, Any>> {

        // These are reset at the start so that a repeated call on the same instance never returns
        // entries from an earlier build.
        topCustomer      = ArrayList()
        topCustomerChart = ArrayList()

        var customers: List<InvoiceInfoCountPeople>? = null

        // Without the "Top Customers" setting, no query runs, customers stays null and an empty
        // list is returned.
        if (settingsList.contains("Top Customers")) {

            dbHelper.openDatabase()

            // When isPo is true, the people query is filtered by a report-specific preference key.
            // Otherwise the customer query also gets a count read from the po_count_stock setting,
            // or 1 when that setting is absent.
            customers = if (isPo) {
                dbHelper.getTopPeople(dateFilter, fromDate, toDate, pref.getString(AppUtils.getPreferenceKey(context, reportPrefTitle + "People"), ""), userLocale)
            } else {
                val count = if (dbHelper.hasSetting(3, 2, "po_count_stock")) dbHelper.getSettingValue(3, 2, "po_count_stock") else 1
                dbHelper.getTopCustomers(dateFilter, fromDate, toDate, pref.getString(AppConstants.PREF_FILTER_KEY, ""), userLocale, count)
            }

            dbHelper.closeDatabase()
        }

        topCustomer = ArrayList()
        sums.clear()

        // Amounts of an already listed customer are summed;
        // new customers are added until five are listed
        if ((customers != null && customers.isNotEmpty() && customers[0].count > 0)) {

            for (people in customers) {

                val chartEntry = TreeMap<String, Any>()

                val amountStr = StringBuilder()

                val currency = AppUtils.getCurrencySymbolAndCode(people.selectedcurrency)
                val symbol = currency[0]
                val code   = currency[1]
                // Each chart entry gets exactly one value map, which is why the merge branch below
                // can update index 0.
                val amountValues = ArrayList<Map<String, Any>>()

                if (amountStr.isEmpty()) {
                    amountStr.append(AppUtils.formatAmount(people.totalsum.toString(), code, false, true, symbol, decimalEnabled, "", getDecimal, langCode, langCountry))
                } else {
                    amountStr.append(" " + AppUtils.formatAmount(people.totalsum.toString(), code, false, true, symbol, decimalEnabled, "", getDecimal, langCode, langCountry))
                }

                val amountValue = TreeMap<String, Any>()
                amountValue["amount"] = people.totalsum.toString()
                // The !! operators throw if the currency lookup yields a null code or symbol.
                amountValue["code"] = code!!
                amountValue["currencylocale"] = userLocale.toString()
                amountValue["symbol"] = symbol!!
                amountValues.add(amountValue)

                var name = ""
                // An empty organization falls back to the first and last name joined by a space.
                if (people.organization == "") {
                    name = people.firstName + " " + people.lastName
                } else {
                    name = people.organization ?: ""
                }

                if (listContains(people.pk)) {

                    val amount = topCustomer[getIndex(people.pk)].total
                    // The total is summed from the numbers kept in sums, not reparsed, e.g.
                    // 1200.5 plus 300.0 gives 1500.5, stored formatted with the same
                    // currency, locale and decimal settings as other rows.
                    val finalAmount = sums.merge(people.pk ?: "", people.totalsum ?: 0.0, { x, y -> x + y })!!
                    // The chart value receives the raw Double string, such as "1500.5", while the
                    // model receives the formatted form. Both are addressed by the index found in
                    // topCustomer.
                    @Suppress("UNCHECKED_CAST")
                    (topCustomerChart[getIndex(people.pk)]["values"] as ArrayList<MutableMap<String, Any>>)[0]["amount"] = finalAmount.toString()

                    val newAmount = AppUtils.formatAmount(finalAmount.toString(), code, false, true, symbol, decimalEnabled, "", getDecimal, langCode, langCountry)
                    topCustomer[getIndex(people.pk)] = DashBoardTopCustomerModel(name, newAmount.toString(), people.pk)

                } else {
                    // Once five distinct customers are listed, rows for new customers are dropped,
                    // but rows for the listed five are still summed. For example, rows A 100, B
                    // 50, C 40, D 30, E 20, F 10, A 30 give five entries, with A at 130.0 and F
                    // absent.
                    if (topCustomer.size < 5) {
                        topCustomer.add(DashBoardTopCustomerModel(name, amountStr.toString(), people.pk))
                        sums[people.pk ?: ""] = people.totalsum ?: 0.0
                        chartEntry["label"] = name
                        chartEntry["values"] = amountValues
                        topCustomerChart.add(chartEntry)
                    }
                }
            }
        }
        // Entries stay in order of first appearance in the query result and are not re-sorted by
        // their summed totals.
        return topCustomerChart
    }

    /**
     * Returns the last matching position, or 0 when nothing matches, so it is only called after
     * listContains has confirmed the pk.
     */
    private fun getIndex(pk: String) : Int {
        var index = 0
        for (i in 0 until topCustomer.size) {
            if (topCustomer[i].pk == pk) {
                index = i
            }
        }
        return index
    }

    /**
     * Linear scan over at most five entries that keeps going after the first match.
     */
    private fun listContains(pk: String) : Boolean {
        var check = false
        for (i in 0 until topCustomer.size) {
            if (topCustomer[i].pk == pk) {
                check = true
            }
        }
        return check
    }

}
