/*
 * The arguments give the record kind, the date format, the CSV rows as lists of cells, and field
 * lists whose selectedColumn maps each field to a cell index. A plain RecyclerView of check boxes
 * shows each row's filled mapped cells. The checked set of row positions is shared by the boxes,
 * the Check All broadcast and importRows. The receiver is registered only between onResume and
 * onPause. importRows writes the checked rows in ascending order inside one batch and creates
 * missing projects and tasks by name. It then clears the selection and pops the whole back stack.
 */
package app.importexport

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ExportField
import com.evdedor.ImportExport.ImportExportActivity
import constants.AppConstants
import database.DatabaseHelper
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.UUID

/**
 * Last import step: lists the rows ImportComparingFragment validated, one check box each. The
 * activity's Check All and Import actions (broadcast "IMPORT_DATA", extra checkALL) check every row
 * or write the checked ones through the data layer as contacts, tasks, products or time logs.
 */
class ExpenseDetailLoader : Fragment() {
    /**
     * 0 and 1 both import contacts, differing only in their status value. 2 imports tasks, 3
     * products, and any other value time logs.
     */
    private var selection = 0
    private var dateFormat: String? = "dd-MM-yyyy"
    private var fields = ArrayList<ExportField.Field>()
    private var rows = ArrayList<ArrayList<String>>()
    /**
     * Holds positions into rows, so a row's checked state survives rebinding and recycling.
     */
    private val checked = HashSet<Int>()
    private lateinit var list: RecyclerView

    /** Insert position (DatabaseHelper.insertPeople order, as ContactEditFragment2 saves it) of each contact field; -1 = not stored
     *  (Registration No and Fax go into the data JSON, slot 15, as the editor keeps them). */
    private val contactSlots = intArrayOf(22, 16, 20, -1, 3, 14, 21, 10, 11, 7, 12, 9, 8, 26, 27, 23, 28, 25, 24, 13, 18, -1, 19, 38)

    /**
     * Any IMPORT_DATA broadcast whose checkALL extra is not true is taken as the import action.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.getBooleanExtra("checkALL", false)) {
                // Check All only adds positions. It never unchecks rows.
                checked.addAll(rows.indices)
                list.adapter?.notifyDataSetChanged()
            } else importRows()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let { b ->
            selection = b.getInt("selection")
            dateFormat = b.getString("selectedDateFormat", dateFormat)
            // A missing allData argument leaves an empty list, so no rows show.
            rows = b.getSerializable("allData") as ArrayList<ArrayList<String>>? ?: ArrayList()
            val lists = b.getSerializable("exportLists") as ArrayList<ExportField>?
            if (!lists.isNullOrEmpty()) fields = when (selection) {
                // Only the first ExportField is read. Its list for this kind decides both the
                // shown text and the cell mapping used by importRows.
                0, 1 -> lists[0].contactFields
                2 -> lists[0].projectFields
                3 -> lists[0].itemFields
                else -> lists[0].timeLogFields
            }
        }
        list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = rows.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(CheckBox(parent.context)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val box = holder.itemView as CheckBox
                // The old listener is removed before isChecked is set, so rebinding a recycled box
                // cannot add or remove the previous row's position.
                box.setOnCheckedChangeListener(null)
                // Blank cells are dropped, so the text joins only the filled cells, separated by
                // ", ".
                box.text = fields.indices.map { cell(rows[position], it) }.filter { it.isNotEmpty() }.joinToString(", ")
                box.isChecked = position in checked
                box.setOnCheckedChangeListener { _, on -> if (on) checked.add(position) else checked.remove(position) }
            }
        }
        return list
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            // From API 33 a receiver registered at runtime must declare its export flag.
            // NOT_EXPORTED limits delivery to broadcasts sent from this app.
            requireContext().registerReceiver(receiver, IntentFilter("IMPORT_DATA"), Context.RECEIVER_NOT_EXPORTED)
        else requireContext().registerReceiver(receiver, IntentFilter("IMPORT_DATA"))
        (activity as ImportExportActivity).apply {
            setPreviewMenuVisible(false)
            setCheckAllMenuVisible(true)
            setImportMenuVisible(true)
        }
    }

    override fun onPause() {
        // Pairs with the registration in onResume, so no broadcast is handled while the fragment
        // is not resumed.
        requireContext().unregisterReceiver(receiver)
        super.onPause()
    }

    /** The trimmed CSV cell mapped to field [index]; "" when the field is unmapped or the row is short. */
    private fun cell(row: ArrayList<String>, index: Int): String =
        fields.getOrNull(index)?.selectedColumn?.toIntOrNull()?.let { row.getOrNull(it)?.trim() } ?: ""

    private fun importRows() {
        val act = activity ?: return
        // With nothing checked there is no database work, no toast and no navigation.
        if (checked.isEmpty()) return
        val prefs = act.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        // Falls back to company "1" and user "0" when the preferences lack them.
        val company = prefs.getString(AppConstants.companyIdKey, "1")
        val user = prefs.getString("current_user_id", "0")
        val db = DatabaseHelper(act)
        db.open()
        // All inserts share one batch. The finally block ends the batch and closes the database
        // even when a row throws; the toast and back-stack pop are then skipped as the exception
        // propagates.
        db.beginBatch()
        try {
            // Sorted so rows are written in file order rather than in the HashSet's iteration
            // order.
            for (i in checked.sorted()) {
                val row = rows[i]
                val now = System.currentTimeMillis()
                when (selection) {
                    0, 1 -> {
                        // insertPeople takes 41 positional values, all defaulting to "". Mapped
                        // fields fill their slots first, and the fixed values below overwrite
                        // theirs.
                        val v = arrayOfNulls<Any>(41).apply { fill("") }
                        contactSlots.forEachIndexed { f, slot -> if (slot >= 0) v[slot] = cell(row, f) }
                        v[0] = "PEO-" + UUID.randomUUID(); v[1] = 1; v[2] = 1; v[4] = 1; v[5] = 1; v[17] = "Me"
                        // Cells 21 and 3 go into slot 15 as JSON under the keys FaxNo and RegNo.
                        v[15] = JSONObject().put("FaxNo", cell(row, 21)).put("RegNo", cell(row, 3)).toString()
                        // Selection 0 stores the contact as Cactive and 1 as Vactive.
                        v[29] = if (selection == 0) "Cactive" else "Vactive"; v[31] = user; v[32] = AppConstants.userType
                        v[33] = now; v[34] = company; v[35] = "0"; v[37] = false; v[39] = 0L; v[40] = 0L
                        db.insertPeople(*v)
                    }
                    // Cell 0 is the task name and cell 2 the project name; a project is created if
                    // none is found. Cells 4 and 3 are read as numbers, cell 5 as a yes/no flag
                    // and cell 6 as text.
                    2 -> db.insertTask("TASK-" + UUID.randomUUID(), 1, 1, projectPk(db, cell(row, 2), company, user, now),
                        number(cell(row, 4)), number(cell(row, 3)), "NO", cell(row, 6), cell(row, 0), user, 0, now, company, false,
                        "", "", yes(cell(row, 5)), "", "", 0L, 0L)
                    // The category is looked up from cell 5 by name. The value after yes(cell 9)
                    // is 1 when cell 8 has any text and 0 otherwise.
                    3 -> db.insertProduct("PROD-" + UUID.randomUUID(), 1, 1, number(cell(row, 8)), number(cell(row, 7)), cell(row, 3),
                        cell(row, 0), cell(row, 1), user, AppConstants.DEFAULT_VALUE, now, company, false, categoryPk(db, cell(row, 5)),
                        "0", "", "", "", yes(cell(row, 9)), if (cell(row, 8).isEmpty()) 0 else 1, "", "", 0L, 0L)
                    else -> {
                        // Cell 0 is parsed with the date format from the arguments, and its
                        // milliseconds are passed twice as strings.
                        val date = SimpleDateFormat(dateFormat).parse(cell(row, 0))!!.time
                        val millis = duration(cell(row, 3))
                        val project = projectPk(db, cell(row, 1), company, user, now)
                        val pk = "TIMELOG-" + UUID.randomUUID()
                        // The duration is passed both as whole seconds and as milliseconds, and
                        // the timelog pk appears twice in the argument list.
                        db.insertTimelog(pk, 1, 1, "", taskPk(db, cell(row, 2), project, company, user, now), date.toString(), "", "",
                            cell(row, 4), (millis / 1000).toString(), "0", company, date.toString(), millis, "", pk, user, 0, now, false,
                            project, 0L, 0L)
                    }
                }
            }
        } finally {
            db.endBatch()
            db.close()
        }
        Toast.makeText(act, "${checked.size} " + prefs.getString("ImportedKey", "imported"), Toast.LENGTH_SHORT).show()
        // Cleared before leaving so a later showing starts with no stale picks.
        checked.clear()
        // A null name with INCLUSIVE pops every back-stack entry, returning to the activity's base
        // screen.
        act.supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Thousands commas are removed, so "1,250.5" gives 1250.5. Anything unparsable gives 0.0.
     */
    private fun number(s: String) = s.replace(",", "").toDoubleOrNull() ?: 0.0
    /**
     * A case-insensitive yes or true, or exactly "1", gives 1. Every other value, including blank,
     * gives 0.
     */
    private fun yes(s: String) = if (s.equals("yes", true) || s == "1" || s.equals("true", true)) 1 else 0

    /** "h:mm[:ss]" or decimal hours, in milliseconds. */
    private fun duration(s: String): Long {
        // Example: "1:30" gives (1*60+30)*60*1000 = 5,400,000. "1:30:15" adds 15 s. "1.5" has no
        // colon, so it gives 1.5*3,600,000 = 5,400,000. Non-numeric parts count as 0.
        val p = s.split(":").map { it.trim().toLongOrNull() ?: 0L }
        return if (p.size > 1) ((p[0] * 60 + p[1]) * 60 + p.getOrElse(2) { 0L }) * 1000 else ((s.toDoubleOrNull() ?: 0.0) * 3600000).toLong()
    }

    /**
     * Returns the first column of the first row, or null when nothing matches. Null arguments are
     * bound as "", and use closes the cursor.
     */
    private fun lookup(db: DatabaseHelper, q: String, vararg a: String?): String? =
        db.conn.rawQuery(q, a.map { it ?: "" }.toTypedArray()).use { c -> if (c.moveToFirst()) c.getString(0) else null }

    /**
     * Compares each category's itemExtra with the name, ignoring case, and returns the match's
     * itemName. A blank or unmatched name gives "".
     */
    private fun categoryPk(db: DatabaseHelper, name: String): String =
        if (name.isEmpty()) "" else db.getAllCategories().firstOrNull { it.itemExtra.equals(name, true) }?.itemName ?: ""

    /** The project of that name, made when the company has none yet; "" for a blank name. */
    private fun projectPk(db: DatabaseHelper, name: String, company: String?, user: String?, now: Long): String {
        if (name.isEmpty()) return ""
        // The match ignores case and skips deleted projects, so "Alpha" and "alpha" resolve to the
        // same project.
        lookup(db, "SELECT pk FROM projectinfo WHERE isdeleted=0 AND projectocompany=? AND projectname=? COLLATE NOCASE", company, name)?.let { return it }
        val pk = "PROJECT-" + UUID.randomUUID()
        db.insertProject(pk, 1, 1, company, "", "active", "", "", name, "", "", user, 0, now, "", now, 0L)
        return pk
    }

    /** The task of that name in the project, made when there is none yet; "" for a blank name. */
    private fun taskPk(db: DatabaseHelper, name: String, project: String, company: String?, user: String?, now: Long): String {
        if (name.isEmpty()) return ""
        // IFNULL lets a blank project pk match tasks stored without a project.
        lookup(db, "SELECT pk FROM taskinfo WHERE isdeleted=0 AND tasktocompany=? AND IFNULL(tasktoproject,'')=? AND taskname=? COLLATE NOCASE", company, project, name)?.let { return it }
        val pk = "TASK-" + UUID.randomUUID()
        db.insertTask(pk, 1, 1, project, 0.0, 0.0, "NO", "", name, user, 0, now, company, false, "", "", 0, "", "", 0L, 0L)
        return pk
    }
}
