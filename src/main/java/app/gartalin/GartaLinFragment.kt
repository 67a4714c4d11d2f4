/*
 * Shows an editable list of title keys and display names for the selected company, using a
 * RecyclerView fed by a TilesListAdapter. setupToolbar runs from onViewCreated. It sets up either
 * the activity's action bar or a tablet app bar, loads the companies, and starts the first
 * LoadTitlesTask with an empty-string mode. LoadTitlesTask merges saved titles with the asset
 * title array and drops unused keys in the background. Its onPostExecute then builds the adapter,
 * refreshes it after a reset, or refreshes it and scrolls after a single edit. SaveLanguageTask
 * resets every title to the selected language and then reloads with "updateData", while
 * ApplyTitlesTask copies the current company's titles to the other companies. The tasks share
 * titleDetails, companyDetails and titlesAdapter, and titlesAdapter exists only after the first
 * load's onPostExecute.
 */
package app.gartalin

import android.app.ProgressDialog
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import app.adapter.TilesListAdapter
import app.databinding.ActivityGartaLinBinding
import app.detail.AppUtils
import app.detail.CompanyDetailLoader
import app.detail.CompanyInfo
import app.detail.EditTitleDetails
import app.detail.ItemListLoader
import app.template.settings.ScannerFragment
import dashboard.ActivityResultHelper

import com.evdedor.Activity.TabletActivity
import com.evdedor.Titles.SubEditTitleActivity
import com.evdedor.timetracker.R

import constants.AppConstants
import database.DatabaseHelper2

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import java.io.InputStream
import java.nio.charset.Charset

/**
 * preferences and allFunction are inherited rather than declared here. Every user-facing text is
 * read from preferences by key, with an English default as the fallback.
 */
class GartaLinFragment : ScannerFragment() {

    /**
     * Assigned in onCreateView. bindingContent asserts it non-null, so reading views before then
     * throws.
     */
    private var binding: ActivityGartaLinBinding? = null
    private val bindingContent get() = binding!!
    private var actionBar: ActionBar? = null
    private lateinit var mainMenu: Menu
    private lateinit var titlesAdapter: TilesListAdapter
    private lateinit var titleLoader: CompanyDetailLoader
    /**
     * Loaded once in setupToolbar. Its size goes to the adapter, bounds ApplyTitlesTask's outer
     * loop, and decides whether the Apply-to-all button is re-enabled.
     */
    private lateinit var companyDetails: ArrayList<CompanyInfo>
    /**
     * Reassigned on a background thread by LoadTitlesTask and ApplyTitlesTask, then read on the
     * main thread in LoadTitlesTask.onPostExecute.
     */
    private lateinit var titleDetails: ArrayList<EditTitleDetails>
    /**
     * Holds the keys listed in the asset GartaLin/Unused.json. On every load, titles with these
     * keys are removed from titleDetails.
     */
    private lateinit var unusedKeys: ArrayList<String>
    /**
     * Readable from outside but set only here. It comes either from the tablet app bar in
     * setupToolbar or from the action_search menu item.
     */
    var searchView: androidx.appcompat.widget.SearchView? = null
        private set
    private var headerText: TextView? = null
    /**
     * Created inside LoadTitlesTask and reused by ApplyTitlesTask, so ApplyTitlesTask depends on a
     * load having already run.
     */
    private lateinit var titleDetailsProvider: ItemListLoader
    /**
     * Set to true when SubEditTitleActivity returns updated=yes.
     */
    private var titlesUpdated: Boolean = false

    /**
     * Phones use the activity's support action bar, and search comes from the options menu.
     * Tablets inside TabletActivity use the layout's own app bar: the filter icon becomes a reset
     * button and the search view is set up without a menu. It calls getView()!!, so it must run
     * after the view exists, which is why it is called from onViewCreated.
     */
    private fun setupToolbar() {
        if (!AppUtils.isTablet(requireActivity())) {
            val activity = activity as AppCompatActivity
            actionBar = activity.supportActionBar
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.title = preferences.getString("GartaLinKey", "Edit Titles")
            bindingContent.gartaLinRecycler.isNestedScrollingEnabled = false
        } else {
            val view = getView()!!
            val appBar = view.findViewById<View>(R.id.toolBarLayout)
            headerText = appBar.findViewById(R.id.tvHeader)
            // When the activity is not a TabletActivity, the app bar keeps the layout's visibility
            // and headerText is found but never given text.
            if (this.activity is TabletActivity && AppUtils.isTablet(activity!!)) {
                appBar.visibility = View.VISIBLE
                appBar.findViewById<View>(R.id.companySelectionLayout).visibility = View.GONE
                val imgFilter = appBar.findViewById<android.widget.ImageView>(R.id.imgFilter)
                imgFilter.visibility = View.VISIBLE
                // searchView must be assigned here, before setupSearchView(null), because the
                // menu-less branch of that method dereferences it.
                searchView = appBar.findViewById(R.id.imgSearch)
                searchView!!.visibility = View.VISIBLE
                appBar.findViewById<android.widget.ImageView>(R.id.imgEdit).visibility = View.GONE
                appBar.findViewById<View>(R.id.imgMoreOptions).visibility = View.GONE
                appBar.findViewById<View>(R.id.filterView).visibility = View.VISIBLE
                appBar.findViewById<View>(R.id.editView).visibility = View.GONE
                appBar.findViewById<View>(R.id.moreOptionView).visibility = View.GONE
                // The filter icon is reused as a refresh icon that opens the same reset
                // confirmation as the phone menu's reload item.
                imgFilter.setImageResource(R.mipmap.icn_topbar_refresh)
                setupSearchView(null)
                imgFilter.setOnClickListener { onResetTitlesClick(it) }
                headerText!!.text = preferences.getString("GartaLinKey", "Edit Titles")
            }
        }

        val mLayoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        bindingContent.gartaLinRecycler.layoutManager = mLayoutManager

        // Both lists must exist before LoadTitlesTask runs, because it calls unusedKeys.clear()
        // before refilling.
        titleDetails = ArrayList()
        unusedKeys = ArrayList()

        titleLoader = CompanyDetailLoader()
        // Loaded on the main thread before the first task starts, so onPostExecute can read
        // companyDetails.size.
        companyDetails = titleLoader.loadCompanyDetail(activity, "", "ALL")

        // The serial executor queues LoadTitlesTask runs one after another, so reloads from swipe,
        // edit and reset never run their background merges at the same time. The empty string
        // selects the first-load branch.
        LoadTitlesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "")

        bindingContent.refreshLayout.setOnRefreshListener {
            onSwipeRefresh()
        }
    }

    /**
     * The tablet counterpart of the action_reload menu item. It shows the same alert, message and
     * button texts, and routes Yes and No to the handlers below.
     */
    private fun onResetTitlesClick(view: View) {
        allFunction.showConfirmDialog(
            requireActivity(),
            preferences.getString(
                "AlertKey",
                "Alert"
            ),
            preferences.getString(
                "ResetTitleKey",
                "Do you want to reset all titles to default?"
            ),
            preferences.getString("YesKey", "Yes"),
            preferences.getString("NoKey", "No"),
            false, true, "no",
            { dialog, i -> onResetConfirmed(dialog, i) },
            { dialog, i -> onResetCancelled(dialog, i) },
            null, true
        )
    }

    /**
     * Closes the confirmation before starting SaveLanguageTask on the thread pool. That task shows
     * its own progress dialog and then chains a LoadTitlesTask with the mode "updateData".
     */
    private fun onResetConfirmed(dialog: DialogInterface, i: Int) {
        dialog.cancel()
        SaveLanguageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun onResetCancelled(dialog: DialogInterface, i: Int) {
        dialog.cancel()
    }

    /**
     * With sync enabled and a network available, the work is handed to AppUtils.syncData and
     * nothing is reloaded here. Otherwise the list reloads through the first-load branch, which
     * clears the spinner and builds a fresh adapter.
     */
    private fun onSwipeRefresh() {
        if (preferences.getBoolean("sync_status", false) &&
            AppUtils.isNetworkAvailable(activity)) {
            AppUtils.syncData(activity)
        } else {
            LoadTitlesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "")
        }
    }

    /**
     * The single string parameter is returned unchanged from doInBackground and acts as a mode in
     * onPostExecute. An empty string means first load, "updateData" means after a reset, and any
     * other value is taken as the title name to scroll to after an edit.
     */
    inner class LoadTitlesTask : AsyncTask<String, Void, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): String? {
            try {
                val jsonArray: JSONArray = AppUtils.loadTitlesArray(activity)
                titleDetailsProvider = ItemListLoader()
                titleDetails = titleDetailsProvider.loadItems(activity)
                // When nothing is saved, the full list is built from the asset array. The display
                // name and username both come from the field named by the language code: with
                // selected_language "en", each entry uses jObj["en"] twice.
                if (titleDetails.size == 0) {
                    try {
                        for (i in 0 until jsonArray.length()) {
                            val jObj = jsonArray.getJSONObject(i)
                            titleDetails.add(
                                EditTitleDetails(
                                    jObj.getString("Key"),
                                    jObj.getString(preferences.getString("selected_language", "en")),
                                    jObj.getString(preferences.getString("selected_language", "en")),
                                    preferences.getString(AppConstants.SELECTED_COMPANY_ID, "1"),
                                    thirdValue
                                )
                            )
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    // When titles are saved, only asset keys missing from them are added, using
                    // the "Name" field. For example, saved keys [A, B] and asset keys [A, B, C]
                    // add only C.
                    var idsList: ArrayList<String> = ArrayList()
                    for (i in 0 until titleDetails.size) {
                        idsList.add(titleDetails[i].getKey())
                    }

                    for (i in 0 until jsonArray.length()) {
                        val jObj = jsonArray.getJSONObject(i)
                        if (!idsList.contains(jObj.getString("Key"))) {
                            titleDetails.add(
                                EditTitleDetails(
                                    jObj.getString("Key"),
                                    jObj.getString("Name"),
                                    jObj.getString("Name"),
                                    preferences.getString(AppConstants.SELECTED_COMPANY_ID, "1"),
                                    thirdValue
                                )
                            )
                        }
                    }
                }
                // Cleared before refilling so repeated loads do not collect duplicate keys.
                unusedKeys.clear()
                val unusedArray: JSONArray = JSONObject(readAssetFile("GartaLin/Unused.json")).getJSONArray("unused")
                for (i in 0 until unusedArray.length()) {
                    unusedKeys.add(unusedArray.getJSONObject(i).getString("Key"))
                }
                // Matches are collected first and removed afterwards, because removing by index
                // inside this loop would shift later entries and skip some.
                val idsToRemove = ArrayList<EditTitleDetails>()
                for (i in 0 until titleDetails.size) {
                    if (unusedKeys.contains(titleDetails[i].getKey())) {
                        idsToRemove.add(titleDetails[i])
                    }
                }
                titleDetails.removeAll(idsToRemove)
            } catch (t: Exception) {
                t.printStackTrace()
            }
            return params[0]
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // The first load is the only path that creates the adapter and stops the swipe-refresh
            // spinner. The other two paths expect titlesAdapter to exist already.
            if (result.equals("", true)) {
                bindingContent.refreshLayout.isRefreshing = false
                val compSize = companyDetails.size
                val tilesListener = EditTitleCallback()
                // If the fragment is no longer attached, it returns before building the adapter.
                // The spinner has already been stopped on the line above.
                val act = activity ?: return
                titlesAdapter = TilesListAdapter(
                    act, compSize, titleDetails, tilesListener
                )
                bindingContent.gartaLinRecycler.adapter = titlesAdapter
            } else if (result.equals("updateData", true)) {
                // Sorts by name, ignoring case, so "apple" comes before "Banana". The adapter's
                // contents are replaced rather than the adapter being rebuilt.
                titleDetails.sortWith { o1, o2 ->
                    o1.name.toString().compareTo(
                        o2.name.toString(),
                        true
                    )
                }
                titlesAdapter.replaceTiles(titleDetails)
            } else {
                titleDetails.sortWith { o1, o2 ->
                    o1.name.toString().compareTo(
                        o2.name.toString(),
                        true
                    )
                }
                titlesAdapter.replaceTiles(titleDetails)
                // Clears any active filter and collapses the search view, so the edited title is
                // looked up in the full sorted list.
                titlesAdapter.filter.filter("")
                if (searchView != null) {
                    searchView!!.setQuery("", false)
                    searchView!!.isIconified = true
                    searchView!!.clearFocus()
                }
                titlesAdapter.notifyDataSetChanged()
                // Finds the first name equal to the returned name, ignoring case. pos stays -1
                // when none matches.
                var pos = -1
                for (i in titleDetails.indices) {
                    if (titleDetails[i].name.equals(result, true)) {
                        pos = i
                        break
                    }
                }
                bindingContent.gartaLinRecycler.layoutManager!!.scrollToPosition(pos)
                AppUtils.dismissProgressDialog(activity)
            }
        }

        /**
         * Receives the adapter's callbacks. Being an inner class of an inner class, it reaches the
         * fragment's activity, tasks and state.
         */
        inner class EditTitleCallback : TilesListAdapter.TilesListener {
            override fun onTileClicked(tileDetails: ArrayList<EditTitleDetails>, tilePos: Int) {
                val act = activity
                // tileDetails and tilePos come from the adapter, so they index its list, which may
                // be filtered, rather than titleDetails.
                val i = Intent(act, SubEditTitleActivity::class.java)
                val b = Bundle()
                b.putString("NAME", tileDetails!![tilePos].name)
                b.putString("USERNAME", tileDetails[tilePos].username)
                b.putString("KEY", tileDetails[tilePos].getKey())
                i.putExtras(b)
                // Opens the editor with request code 1, and its result is delivered to
                // onSubEditResult.
                ActivityResultHelper(requireActivity() as AppCompatActivity).launch(1, i) { requestCode, data ->  onSubEditResult(requestCode, data) }
            }

            override fun onApplyToAllClicked() {
                // Runs on the thread pool, not the serial executor, so it is not queued behind
                // LoadTitlesTask runs.
                ApplyTitlesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }

            /**
             * Reloads only when the editor reports updated=yes. The edited name becomes the mode,
             * so the list re-sorts and scrolls to that title.
             */
            private fun onSubEditResult(requestCode: Int, data: Intent?) {
                if (data != null) {
                    if (data.getStringExtra("updated").equals("yes", true)) {
                        titlesUpdated = true
                        LoadTitlesTask().executeOnExecutor(
                            AsyncTask.SERIAL_EXECUTOR,
                            data.getStringExtra("name")
                        )
                    }
                }
            }
        }
    }

    /**
     * Hides the header only in portrait while search expands. onSearchClosed makes it visible
     * again.
     */
    private fun hideHeaderOnSearchOpen(view: View) {
        val context = this.activity ?: return
        val orientation = context.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            headerText!!.visibility = View.GONE
        }
    }

    /**
     * With a menu, it takes the action view of action_search. Without one, it restyles the
     * existing tablet searchView: white text, hint color, close and search icons, plus header hide
     * and show. Both paths then set the hint, the searchable info for this activity, and a
     * listener that filters the adapter on every text change.
     */
    private fun setupSearchView(menu: Menu?) {
        val searchManager = requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager

        if (menu != null) {
            searchView = menu.findItem(R.id.action_search).actionView as SearchView
        } else {
            val searchText: TextView = searchView!!.findViewById<View>(
                androidx.appcompat.R.id.search_src_text
            ) as SearchView.SearchAutoComplete
            searchText.setHintTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.white_fab
                )
            )
            searchText.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
            val closeButton: ImageView = searchView!!.findViewById<View>(
                androidx.appcompat.R.id.search_close_btn
            ) as ImageView
            closeButton.setColorFilter(resources.getColor(R.color.white))
            val searchIcon: ImageView = searchView!!.findViewById<View>(
                androidx.appcompat.R.id.search_button
            ) as ImageView
            searchIcon.setColorFilter(resources.getColor(R.color.white))
            // Returning false from onSearchClosed lets SearchView carry out its normal close after
            // the header is restored.
            searchView!!.setOnCloseListener(SearchView.OnCloseListener { onSearchClosed() })
            searchView!!.setOnSearchClickListener(View.OnClickListener { view ->
                hideHeaderOnSearchOpen(view)
            })
        }

        searchView!!.queryHint = preferences.getString("Searchkey", "Search")
        searchView!!.setSearchableInfo(
            searchManager.getSearchableInfo(requireActivity().componentName)
        )
        searchView!!.setIconifiedByDefault(true)
        searchView!!.setOnQueryTextListener(searchItem(this))
    }

    private fun onSearchClosed(): Boolean {
        headerText!!.visibility = View.VISIBLE
        return false
    }

    /**
     * Holds the fragment so it can reach the private titlesAdapter, which Kotlin allows from a
     * nested class.
     */
    class searchItem(val context: GartaLinFragment) :
        androidx.appcompat.widget.SearchView.OnQueryTextListener {
        override fun onQueryTextChange(query: String): Boolean {
            // titlesAdapter is lateinit. Typing before the first load finishes throws here,
            // and the exception is caught below.
            try {
                context.titlesAdapter.getFilter().filter(query)
            } catch (t: Exception) {
                try {
                    t.printStackTrace()
                } catch (t2: Exception) {
                    t2.printStackTrace()
                }
            }
            // Returning true marks each text change as handled, so SearchView does nothing further
            // with it.
            return true
        }

        /**
         * Submitting only logs the query, because filtering already happened as the text changed.
         */
        override fun onQueryTextSubmit(query: String): Boolean {
            System.out.println("on query submit: $query")
            return true
        }
    }

    /**
     * Used on phones: it shows the reload and search items. setupSearchView runs after inflation
     * so action_search exists.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.main, menu)
        mainMenu = menu
        menu.findItem(R.id.action_reload).setVisible(true)
        menu.findItem(R.id.action_search).setVisible(true)
        setupSearchView(mainMenu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Writes the selected language's text into preferences under every title key, resets the
     * database titles through updateLanguage, and then reloads the list.
     */
    inner class SaveLanguageTask :
        AsyncTask<Void, Void, Void>() {
        private var pDialog: ProgressDialog? = null
        lateinit var editor: SharedPreferences.Editor

        override fun onPreExecute() {
            super.onPreExecute()
            // The editor and the non-cancelable progress dialog are created on the main thread
            // before the background work begins.
            editor = preferences.edit()
            pDialog = ProgressDialog(activity)
            pDialog!!.setMessage(preferences.getString("PleaseWaitMsg", "Please Wait..."))
            pDialog!!.setCancelable(false)
            pDialog!!.show()
            AppUtils.registerDialog(activity, pDialog)
        }

        override fun doInBackground(vararg voids: Void?): Void? {
            try {
                val jsonArray: JSONArray =
                    AppUtils.loadTitlesArray(activity)
                for (i in 0 until jsonArray.length()) {
                    val jObj: JSONObject = jsonArray.getJSONObject(i)
                    // Maps each key to the text in its language field. With selected_language
                    // "fr", key K is stored with the value jObj["fr"].
                    editor.putString(
                        jObj.getString("Key"), jObj.getString(
                            preferences.getString("selected_language", "en")
                        )
                    )
                }
                // commit writes synchronously, which is acceptable on this background thread. It
                // makes the values durable before the reload is queued.
                editor.commit()

                val db = DatabaseHelper2(activity)
                db.open()
                db.updateLanguage(
                    preferences.getString("selected_language", "en"),
                    preferences.getString(AppConstants.SELECTED_COMPANY_ID, "1")
                )
                db.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // The dialog is dismissed only while it is still showing and the activity is not
            // finishing. The "updateData" reload then re-sorts and replaces the adapter's tiles.
            if (null != pDialog && pDialog!!.isShowing && !activity!!.isFinishing) pDialog!!.dismiss()
            LoadTitlesTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "updateData")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_reload -> {
                allFunction.showConfirmDialog(
                    activity,
                    preferences.getString(
                        "AlertKey",
                        "Alert"
                    )!!,
                    preferences.getString(
                        "ResetTitleKey",
                        "Do you want to reset all titles to default?"
                    ),
                    preferences.getString("YesKey", "Yes"),
                    preferences.getString("NoKey", "No"),
                    false, true, "no",
                    { dialog, i ->  onReloadConfirmed(dialog, i) },
                    { dialog, i ->  onReloadCancelled(dialog, i) },
                    null, true
                )
            }
            // The toolbar's home arrow acts as Back. Both branches fall through to the superclass
            // call.
            android.R.id.home -> {
                activity!!.onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Unlike onResetConfirmed, this does not cancel the dialog itself before starting
     * SaveLanguageTask.
     */
    private fun onReloadConfirmed(dialog: DialogInterface, i: Int) {
        SaveLanguageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    private fun onReloadCancelled(dialog: DialogInterface, i: Int) {
        dialog.cancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ActivityGartaLinBinding.inflate(inflater, container, false)
        return bindingContent.root
    }

    override fun onDestroy() {
        super.onDestroy()
        AppUtils.dismissProgressDialog(activity)
    }

    /**
     * setupToolbar needs the created view and binding, so it runs here rather than in
     * onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    /**
     * Copies the selected company's titles to every other company in the database while a
     * non-cancelable progress dialog is shown.
     */
    inner class ApplyTitlesTask :
        AsyncTask<Void, Void, Void>() {
        private var pDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            pDialog = ProgressDialog(activity)
            pDialog!!.setMessage(preferences.getString("PleaseWaitMsg", "Please Wait..."))
            pDialog!!.setCancelable(false)
            pDialog!!.show()
            AppUtils.registerDialog(activity, pDialog)
        }

        /**
         * Reloads the saved titles. Then, for each company other than the selected one, it writes
         * every title that has a non-empty companyId and whose language matches the selected
         * language, ignoring case. It updates the row when hasTitle finds the key, language and
         * company, and inserts one otherwise. For example, 3 companies, selected id "1" and 10
         * matching titles give 20 update-or-insert calls.
         */
        override fun doInBackground(vararg voids: Void?): Void? {
            // The database is opened outside the try, and close runs after the catch, so it is
            // closed even when an exception is caught.
            val db = DatabaseHelper2(activity)
            db.open()
            try {
                titleDetails =
                    titleDetailsProvider.loadItems(activity)
                for (i in 0 until companyDetails.size) {
                    if (companyDetails[i].getCompanyId() != preferences.getString(
                            AppConstants.SELECTED_COMPANY_ID,
                            "1"
                        )
                    ) {
                        for (j in 0 until titleDetails.size) {
                            if (!titleDetails[j].companyId.equals("", true)) {
                                if (titleDetails[j].language.equals(
                                        preferences.getString("selected_language", "en")!!,
                                        true
                                    )
                                ) {
                                    if (db.hasTitle(
                                            titleDetails[j].getKey(),
                                            preferences.getString("selected_language", "en"),
                                            companyDetails[i].getCompanyId()
                                        )
                                    ) {
                                        db.updateTitle(
                                            titleDetails[j].name,
                                            titleDetails[j].username,
                                            titleDetails[j].getKey(),
                                            companyDetails[i].getCompanyId()
                                        )
                                    } else {
                                        // New rows carry the current user id and the selected
                                        // language, and are assigned to the target company rather
                                        // than the selected one.
                                        db.insertTitle(
                                            titleDetails[j].getKey(),
                                            titleDetails[j].name,
                                            titleDetails[j].username,
                                            preferences.getString("current_user_id", ""),
                                            preferences.getString("selected_language", "en"),
                                            "",
                                            "",
                                            false,
                                            AppConstants.TITLE_STATUS,
                                            companyDetails[i].getCompanyId(),
                                            0L, 0L
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            db.close()
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            if (null != pDialog && pDialog!!.isShowing && !activity!!.isFinishing) pDialog!!.dismiss()
            // With more than one company, it re-enables btnApplyToAll in the adapter's last row,
            // which is where this code expects that button.
            if (companyDetails.size > 1) {
                val vh = bindingContent.gartaLinRecycler.findViewHolderForAdapterPosition(
                    titlesAdapter.getItemCount() - 1
                )
                vh!!.itemView.findViewById<View>(R.id.btnApplyToAll).isEnabled = true
            }
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Any
     * exception yields "", which callers parsing JSON will then fail on.
     */
    fun readAssetFile(fname: String): String {
        var buf = ""
        try {
            val `is`: InputStream = activity!!.assets.open(fname)
            val size = `is`.available()
            val buffer = ByteArray(size)
            `is`.read(buffer)
            `is`.close()
            buf = String(buffer, Charset.forName("UTF-8"))
        } catch (e: java.lang.Exception) {
        }
        return buf
    }
}
