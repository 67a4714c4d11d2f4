/*
 * Builds the list of TaxItem objects for a tax screen from the local database. loadTaxItems
 * chooses one DatabaseHelper query from flag. When the group value holds a JSON array of used-tax
 * ids, it expands matching rows into used-tax items and adds unmatched rows as plain items;
 * otherwise every row becomes one item. The list, the last built item and the match flag live in
 * fields reused by each call, and the database is closed in a finally block. Any exception is
 * logged and the result becomes an empty list.
 */
package app.detail

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.evdedor.db.model.TableTaxInfo

import constants.AppConstants

import database.DatabaseHelper

import org.json.JSONArray

class TaxLoader {

    private val logTag = "Get_TaxDetail"
    private var taxItems = ArrayList<TaxItem>()
    private var currentTax: TaxItem? = null
    private var matched: Boolean = false
    /**
     * Assigned at the start of every loadTaxItems call. Because it is lateinit, reading it before
     * the first call throws.
     */
    lateinit var preferences: SharedPreferences

    fun loadTaxItems(activity: Activity, flag: String
      , strParentPK: String?
      , strGroupPk: String?
    ) :ArrayList<TaxItem>{
        // A local copy, so the COMPANY branch can clear it and skip the JSON step without changing
        // the parameter.
        var groupPk = strGroupPk
        try {
            preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

            taxItems = ArrayList()
            val taxs: List<TableTaxInfo>

            val db = DatabaseHelper(activity)
            db.openDatabase()
            try {

            taxs = if (flag == "WITHOUT_GROUP") {
                db.GetTaxDetailFromCompanyWithoutGroup(
                    strParentPK
                )
            } else if (flag == "WITHOUT_GROUP_ALL") {
                db.GetTaxDetailFromCompanyWithoutGroupAll(
                    strParentPK
                )
            } else if (flag == "COMPANY") {
                if (strGroupPk == "1") {
                    // "1" is a group index here, not a list of used taxes to parse below
                    groupPk = ""
                    db.GetTaxDetailFromCompany(
                        strParentPK,
                        strGroupPk.toInt()
                    )
                } else
                    db.GetTaxDetailFromCompany(
                        strParentPK, 0
                    )
            } else if (flag == "ALL") {
                db.GetTaxDetail()
            }
            else if (flag == "BOTH") {
                db.GetAllTaxDetail()
            }
            else if (flag == "TaxActivity") {
                // For TaxActivity, strGroupPk is passed to the query as it is and is never parsed
                // as JSON, because of the flag check below.
                db.GetSpecificTxDetail(
                    strParentPK,
                    strGroupPk
                )
            } else {
                // Any other flag reads the tax index from the "MI_Pref" preferences, using "1"
                // when none is stored.
                db.GetSpecificTxDetail(
                    strParentPK,
                    preferences.getString(
                        AppConstants.taxIndex,
                        "1"
                    )
                )
            }

            // groupPk must be a JSON array here, such as ["7","12"]. Text that is not an array
            // throws, and the outer catch then returns an empty list.
            if (!groupPk.isNullOrEmpty() && flag != "TaxActivity") {
                val array = JSONArray(groupPk)

                if (taxs.isNotEmpty()) {

                    for (i in taxs.indices) {
                        matched = false
                        if (taxs[i].taxtousedtax != null && taxs[i].taxtousedtax != "") {
                            for (j in 0 until array.length()) {
                                // Each array entry is tested as a case-sensitive substring of the
                                // row's taxtousedtax text. Every entry is checked against every
                                // row, so one row can match several entries.
                                if (taxs[i].taxtousedtax!!.contains(
                                        array.get(j).toString(),
                                        false
                                    )
                                ) {

                                    // Only the first row of the used-tax lookup is used. An empty
                                    // lookup result throws, and the outer catch discards the whole
                                    // list.
                                    val detail =
                                        db.GetUsedTaxDetail(
                                            array.get(j).toString()
                                        )
                                    // Used-tax items get a fixed entity "1", option "1" and
                                    // percentage "0", with id taken from usedtaxtotax. A row
                                    // matching two entries adds two items, and two rows matching
                                    // the same entry add it twice.
                                    val taxItem = TaxItem(
                                        id = detail[0].usedtaxtotax,
                                        entity = "1",
                                        option = "1",
                                        percentagedec =  "${detail[0].percentagedec}",
                                        name = detail[0].name,
                                        percentage = "0",
                                        type = detail[0].type,
                                        created_date = "${detail[0].created_date}",
                                        extra1 = detail[0].extra1,
                                        extra3 = detail[0].extra3
                                    )
                                    currentTax = taxItem

                                    taxItems.add(currentTax!!)
                                    matched = true
                                }
                            }

                        } else {
                            matched = false
                        }
                    }

                }
                // The loop above added one item per used-tax id a tax row matches. A row that
                // matches none adds one item built from the row itself.
                if (taxs.isNotEmpty()) {

                    // This second pass repeats the match test only to find rows with no match. As
                    // a result, all used-tax items come before every unmatched-row item rather
                    // than next to their own row.
                    for (i in taxs.indices) {
                        matched = false
                        if (taxs[i].taxtousedtax != null && taxs[i].taxtousedtax != "") {

                            for (j in 0 until array.length()) {
                                if (taxs[i].taxtousedtax!!.contains(
                                        array.get(j).toString(),
                                        false
                                    )
                                ) {
                                    matched = true
                                }
                            }
                        } else {
                            matched = false
                        }
                        if (!matched) {
                            // Fields shift when a row is copied: the item's type comes from the
                            // row's extra1, and its extra1, which sets taxLevelCount, comes from
                            // the row's extra2.
                            val taxItem = TaxItem(
                                id = taxs[i].pk,
                                entity = "${taxs[i].ent}",
                                option =  "${taxs[i].opt}",
                                percentagedec = "${taxs[i].percentagedec}",
                                name = taxs[i].name,
                                percentage = taxs[i].percentage,
                                type = taxs[i].extra1,
                                created_date = "${taxs[i].createdDate}",
                                extra1 = taxs[i].extra2,
                                extra3 = taxs[i].extra3
                            )
                            currentTax = taxItem

                            taxItems.add(currentTax!!)
                            matched = false
                        }


                    }
                }
            } else {
                if (taxs.isNotEmpty()) {

                    for (i in taxs.indices) {
                        // Without a group list, or for TaxActivity, each row becomes exactly one
                        // item, using the same field mapping as above.
                        val taxItem = TaxItem(
                            id = taxs[i].pk,
                            entity = "${taxs[i].ent}",
                            option =  "${taxs[i].opt}",
                            percentagedec = "${taxs[i].percentagedec}",
                            name = taxs[i].name,
                            percentage = taxs[i].percentage,
                            type = taxs[i].extra1,
                            created_date = "${taxs[i].createdDate}",
                            extra1 = taxs[i].extra2,
                            extra3 = taxs[i].extra3
                        )
                        currentTax = taxItem

                        taxItems.add(currentTax!!)

                    }
                }
            }

            } finally {
                db.closeDatabase()
            }
        } catch (e: Exception) {
            Log.e(logTag, "TaxDetailStore $e")
            // Replaces any partly built list, so callers get either every item or none.
            taxItems = ArrayList()
        }
        return taxItems
    }
}
