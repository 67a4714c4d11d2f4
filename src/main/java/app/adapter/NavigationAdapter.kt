/*
 * Builds the rows of an expandable navigation drawer from header models and a map of child lists
 * keyed by each header's title_key. Group rows are themed and reshaped by that key: a version row,
 * sectioned headers with divider rules, and a Get Help / Chat with Us button row. Both row kinds
 * reuse recycled views through tag-stored holders, and every bind recomputes colors from the
 * "themeSelectedColor" preference. Callers replace the data with updateData and toggle the chat
 * button with setChatWithUsEnabled, which redraws only when asked to.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.evdedor.Help.HelpListActivity
import com.evdedor.Home.ChatActivity
import com.evdedor.Models.NavigationModel
import com.evdedor.timetracker.R
import app.detail.AppUtils
import app.config.AppConstants2.EventType
import listener.OnItemClickListener

/**
 * child_list must hold an entry for every header whose group can expand, since children are looked
 * up by the header's title_key.
 */
class NavigationAdapter(
    private val activity: Activity,
    private var header_list: List<NavigationModel>,
    private var child_list: HashMap<String, List<NavigationModel>>,
    private var chatWithUsEnabled: Boolean,
    private val onItemClickListener: OnItemClickListener,
) : BaseExpandableListAdapter() {
    /**
     * Both inflaters come from the same system service; one inflates child rows and the other
     * group rows.
     */
    private var childInflater: LayoutInflater = this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var groupInflater: LayoutInflater = this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Besides the theme color, this store supplies button and dialog labels by key, with the
     * literal defaults used when a key is absent.
     */
    private var prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    private var themeUtils: AppUtils = AppUtils(activity)

    /**
     * Resolved once at construction: gray for the default theme in dark mode, the AppUtils theme
     * color for the default theme otherwise, else the stored string parsed as a color.
     * Color.parseColor throws IllegalArgumentException if a stored custom value is not a valid
     * color string.
     */
    private var themeColor = if (prefs.getString("themeSelectedColor","") == AppUtils.defaultTheme && AppUtils.isDarkMode(activity)) {
        ContextCompat.getColor(activity, R.color.gray)
    } else if (prefs.getString("themeSelectedColor","") == AppUtils.defaultTheme) {
        themeUtils.getThemeColor(activity)
    } else {
        Color.parseColor(prefs.getString("themeSelectedColor", "#007aff"))
    }

    // Background color of the Get Help / Chat with Us buttons
    private val buttonColor = if (AppUtils.isDarkMode(activity)) {
        AppUtils.withAlpha(if (AppUtils.isDarkMode(activity)) 250 else 40, themeColor)
    } else if (prefs.getString("themeSelectedColor","") == AppUtils.defaultTheme){
        ContextCompat.getColor(activity, R.color.blue)
    } else{
        AppUtils.getAlphaColor(255)
    }

    /**
     * Requires child_list to contain the group's title_key; otherwise the !! throws
     * NullPointerException.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return this.child_list[this.header_list[groupPosition].title_key]!![childPosition]
    }

    /**
     * Ids are plain positions, which matches hasStableIds returning false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?,
    ): View {
        val model = getChild(groupPosition, childPosition) as NavigationModel
        val holder: ChildViewHolder
        // A new row is inflated only when there is no recycled view; its looked-up views are
        // cached in a holder stored as the view's tag, and recycled views get the holder back from
        // the tag.
        val viewToUse: View = if (convertView == null) {
            val view = childInflater.inflate(R.layout.nav_item_child, parent, false)
            holder = ChildViewHolder() // Initialize a new holder
            holder.mainLayout = view.findViewById(R.id.rlMainLayoutChild)
            holder.name = view.findViewById(R.id.tvName)
            holder.icon = view.findViewById(R.id.imgIcon)
            holder.recordCount = view.findViewById(R.id.tvRecordCount)
            holder.hideShowView = view.findViewById(R.id.hideShowView)
            view.tag = holder
            view
        } else {
            holder = convertView.tag as ChildViewHolder
            convertView
        }

        // Forces black icon, name and count for the default theme or for light mode; with a custom
        // theme in dark mode the layout's own colors are kept.
        if (prefs.getString("themeSelectedColor","") == AppUtils.defaultTheme || !AppUtils.isDarkMode(activity)) {
            holder.icon?.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN)
            holder.name?.setTextColor(ContextCompat.getColor(activity, R.color.black))
            holder.recordCount?.setTextColor(ContextCompat.getColor(activity, R.color.black))
        }
        // Visibility is set in both branches so a recycled row never keeps the previous model's
        // divider.
        if(model.isDividerShow){
            holder.hideShowView?.visibility = View.VISIBLE
        } else {
            holder.hideShowView?.visibility = View.GONE
        }

        // Handle selection
        if (model.isSelected) {
            // Selected rows use blackSelected for the default theme in dark mode, the theme color
            // for the default theme in light mode, or the parsed custom color, then tint it with
            // alpha 250 in dark mode or 40 in light mode.
            val color = if (prefs.getString("themeSelectedColor","") == AppUtils.defaultTheme && AppUtils.isDarkMode(activity)) {
                ContextCompat.getColor(activity, R.color.blackSelected)
            } else if(prefs.getString("themeSelectedColor","") == AppUtils.defaultTheme) {
                themeUtils.getThemeColor(activity)
            } else {
                Color.parseColor(prefs.getString("themeSelectedColor", "#007aff"))
            }
            holder.mainLayout?.setBackgroundColor(
                AppUtils.withAlpha(if (AppUtils.isDarkMode(activity)) 250 else 40, color)
            )
        } else {
            holder.mainLayout?.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        }

        // Update UI
        holder.name?.text = model.moduleName
        // getIdentifier looks up the drawable by the model's image_name and returns 0 when no
        // drawable of that name exists.
        val imageResId = activity.resources.getIdentifier(model.image_name, "drawable", activity.packageName)
        holder.icon?.setImageResource(imageResId)
        // Zero or negative counts hide the badge; for example, count 3 shows "3".
        if(model.count > 0) {
            holder.recordCount?.visibility = View.VISIBLE
            holder.recordCount?.text = model.count.toString()
        } else {
            holder.recordCount?.visibility = View.GONE
        }

        return viewToUse
    }
    override fun getChildrenCount(groupPosition: Int): Int {
        // A header with no entry in child_list reports 0 children, so it cannot expand, unlike
        // getChild, which throws for a missing key.
        return this.child_list[this.header_list[groupPosition].title_key]?.size ?: 0 // Handle nulls
    }

    override fun getGroup(groupPosition: Int): Any {
        return this.header_list[groupPosition]
    }

    override fun getGroupCount(): Int {
        return this.header_list.size
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?,
    ): View {

        val model = getGroup(groupPosition) as NavigationModel
        val holder: GroupViewHolder
        val viewToUse: View = if (convertView == null) {
            val view = groupInflater.inflate(R.layout.nav_item_group, parent, false)
            holder = GroupViewHolder() // Initialize a new holder
            holder.mainLayoutGroup = view.findViewById(R.id.rlMainLayoutGroup)
            holder.name = view.findViewById(R.id.tvName)
            holder.icon = view.findViewById(R.id.imgIcon)
            holder.arrow = view.findViewById(R.id.imgArrow)
            holder.recordCount = view.findViewById(R.id.tvRecordCount)
            holder.mainLayout = view.findViewById(R.id.rlMainLayout)
            holder.versionLayout = view.findViewById(R.id.llVersionLayout)

            holder.versionNameAndCodeLayout = view.findViewById(R.id.rlVersionNameAndVersionCode)
            holder.hideShowView = view.findViewById(R.id.hideShowView)
            holder.hideShowViewBottom = view.findViewById(R.id.hideShowViewBottom)
            holder.appVersion = view.findViewById(R.id.appVersion)
            holder.apiUrl = view.findViewById(R.id.apiUrl)
            holder.apiVersion = view.findViewById(R.id.apiVersion)
            holder.versionCodeAndName = view.findViewById(R.id.tvVersionCodeAndVersionName)
            holder.getHelpChatLayout = view.findViewById(R.id.llGetHelpChatWithUs)
            holder.getHelpButton = view.findViewById(R.id.btGetHelp)
            holder.chatWithUsButton = view.findViewById(R.id.btChatWithUs)
            view.tag = holder
            view
        } else {
            holder = convertView.tag as GroupViewHolder
            convertView
        }

        // The version header hides the normal row and shows only the version/code line, keeping
        // the app version, API URL and API version views hidden.
        if (model.title_key == "VersionKey"){
            holder.mainLayout?.visibility = View.GONE
            holder.versionLayout?.visibility = View.VISIBLE

            // The label is the model's moduleName followed by a fixed literal suffix.
            val versionCodeAndName =
                "${model.moduleName} 6.0.0 (52)"

            holder.appVersion?.visibility = View.GONE
            holder.apiUrl?.visibility = View.GONE
            holder.apiVersion?.visibility = View.GONE
            holder.versionNameAndCodeLayout?.visibility = View.VISIBLE
            holder.versionCodeAndName?.text = versionCodeAndName
        }else{
            holder.mainLayout?.visibility = View.VISIBLE
            holder.versionLayout?.visibility = View.GONE
        }

        if (prefs.getString("themeSelectedColor","") == AppUtils.defaultTheme || !AppUtils.isDarkMode(activity)) {
            holder.icon?.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN)
            holder.name?.setTextColor(ContextCompat.getColor(activity, R.color.black))
            holder.recordCount?.setTextColor(ContextCompat.getColor(activity, R.color.black))
            holder.versionCodeAndName?.setTextColor(ContextCompat.getColor(activity, R.color.black))
        }

        // Only the GetHelpKey header turns into the Get Help / Chat with Us button row.
        val isGetHelpOrPeytbackorNeedHelp = model.title_key == "GetHelpKey"

        // Section headers and the help row are drawn at full opacity with a top divider; every
        // other header is dimmed to 0.7 alpha and has both dividers hidden.
        if (model.title_key == "SalesKey" || model.title_key == "PurchasesKey" || model.title_key == "ItemsTitleKey" || model.title_key == "CommunicateTitleKey" || isGetHelpOrPeytbackorNeedHelp) {
            holder.hideShowView?.visibility = View.VISIBLE
            holder.name?.alpha = 1.0f
            holder.recordCount?.alpha = 1.0f
            // When collapsed, a section draws a bottom divider if it ends the sections: Sales when
            // no Purchases header exists, Purchases when no Items header exists, and Items always.
            // Example: headers Sales and Items with no Purchases show the bottom divider on both,
            // and Items also drops its top divider.
            if(!isExpanded) {
                if (model.title_key == "SalesKey" && header_list.filter { it.title_key == "PurchasesKey" }.isEmpty()) {
                    holder.hideShowViewBottom?.visibility = View.VISIBLE
                } else if (model.title_key == "PurchasesKey" && header_list.filter { it.title_key == "ItemsTitleKey" }.isEmpty()) {
                    holder.hideShowViewBottom?.visibility = View.VISIBLE
                } else if (model.title_key == "ItemsTitleKey") {
                    holder.hideShowViewBottom?.visibility = View.VISIBLE
                    if (header_list.filter { it.title_key == "PurchasesKey" }.isEmpty()) {
                        holder.hideShowView?.visibility = View.GONE
                    }
                } else {
                    holder.hideShowViewBottom?.visibility = View.GONE
                }
            } else {
                // When expanded, the children follow directly, so the bottom divider is hidden;
                // Items still drops its top divider when no Purchases header exists.
                holder.hideShowViewBottom?.visibility = View.GONE
                if (model.title_key == "ItemsTitleKey" && header_list.filter { it.title_key == "PurchasesKey" }.isEmpty()) {
                    holder.hideShowView?.visibility = View.GONE
                }
            }
        } else {
            holder.name?.alpha = 0.7f
            holder.recordCount?.alpha = 0.7f
            holder.hideShowView?.visibility = View.GONE
            holder.hideShowViewBottom?.visibility = View.GONE
        }

        // Handle selection
        val themeColor = if (prefs.getString("themeSelectedColor","") == AppUtils.defaultTheme && AppUtils.isDarkMode(activity)) {
            ContextCompat.getColor(activity, R.color.blackSelected)
        } else if (prefs.getString("themeSelectedColor","") == AppUtils.defaultTheme){
            themeUtils.getThemeColor(activity)
        } else {
            Color.parseColor(prefs.getString("themeSelectedColor", "#007aff"))
        }

        if (model.isSelected) {
            holder.mainLayoutGroup?.setBackgroundColor(
                AppUtils.withAlpha(
                    if (AppUtils.isDarkMode(activity)) 250 else 40,
                    themeColor
                )
            )
        } else {
            holder.mainLayoutGroup?.setBackgroundColor(ContextCompat.getColor(activity, R.color.white))
        }

        // Update UI
        holder.name?.text = model.moduleName

        // The Communicate header is shown without an icon; all others load it by drawable name.
        if (model.title_key == "CommunicateTitleKey") {
            holder.icon?.visibility = View.GONE
        } else {
            holder.icon?.visibility = View.VISIBLE
            val imageResId = activity.resources.getIdentifier(model.image_name, "drawable", activity.packageName)
            holder.icon?.setImageResource(imageResId)
        }
        if (model.count > 0) {
            holder.recordCount?.visibility = View.VISIBLE
            holder.recordCount?.text = model.count.toString()
        } else {
            holder.recordCount?.visibility = View.GONE
        }

        // Only the three expandable sections show an arrow, pointing up when expanded and down
        // when collapsed.
        if (model.title_key == "SalesKey" || model.title_key == "PurchasesKey" || model.title_key == "ItemsTitleKey") {
            holder.arrow?.visibility = View.VISIBLE
            if (isExpanded) {
                holder.arrow?.setImageResource(R.drawable.ic_menu_up_arrow)
            } else {
                holder.arrow?.setImageResource(R.drawable.ic_menu_down_arrow)
            }
        } else {
            holder.arrow?.visibility = View.GONE
        }

        // Get Help / Chat with Us section
        if (isGetHelpOrPeytbackorNeedHelp) {
            // The help row replaces the normal row content; click listeners are set again on every
            // bind so a recycled row acts on the current adapter.
            holder.getHelpChatLayout?.visibility = View.VISIBLE
            holder.mainLayout?.visibility = View.GONE

            // The button label is read from preferences under the header's own title_key.
            holder.getHelpButton?.text = prefs.getString(model.title_key,"Get Help")
            holder.getHelpButton?.setBackgroundColor(buttonColor)
            holder.getHelpButton?.setOnClickListener { view ->
                openHelp(view)
            }

            holder.chatWithUsButton?.setBackgroundColor(buttonColor)

            // Reads chatWithUsEnabled at bind time, so changes made through setChatWithUsEnabled
            // only appear once this row is bound again.
            if (chatWithUsEnabled) {
                holder.chatWithUsButton?.text = prefs.getString("ChatwithUsKey","Chat with Us")
                holder.chatWithUsButton?.visibility = View.VISIBLE
                holder.chatWithUsButton?.setOnClickListener { view ->
                    openChat(view)
                }
            } else {
                holder.chatWithUsButton?.visibility = View.GONE
            }
        } else {
            holder.getHelpChatLayout?.visibility = View.GONE
        }

        return viewToUse
    }

    /**
     * Stores fresh ArrayList and HashMap copies of the passed collections, so later changes to the
     * caller's collection objects do not reach the adapter, then asks the list to rebind all rows.
     */
    fun updateData(header_list: List<NavigationModel>, child_list: HashMap<String, List<NavigationModel>>) {
        this.header_list = ArrayList(header_list)
        this.child_list = HashMap(child_list)
        notifyDataSetChanged() // Notify the adapter of data changes
    }

    /**
     * Positions serve as ids, so they are not stable across data changes.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every child row can be selected, so the list delivers child click events for all of them.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun onGroupCollapsed(groupPosition: Int) {
        super.onGroupCollapsed(groupPosition)
    }

    override fun onGroupExpanded(groupPosition: Int) {
        super.onGroupExpanded(groupPosition)
    }
    /**
     * Caches the child row's looked-up views; every field stays null if the layout lacks the
     * matching id, and all uses go through safe calls.
     */
    class ChildViewHolder {
        var mainLayout: RelativeLayout? = null
        var name: TextView? = null
        var icon: ImageView? = null
        var recordCount: TextView? = null
        var hideShowView: View? = null
    }

    /**
     * Caches the group row's views, covering the normal row, the version block and the help button
     * row, since one layout serves all header kinds.
     */
    class GroupViewHolder {
        var mainLayoutGroup: LinearLayout? = null
        var name: TextView? = null
        var icon: ImageView? = null
        var arrow: ImageView? = null
        var recordCount: TextView? = null
        var mainLayout: RelativeLayout? = null
        var versionLayout: LinearLayout? = null
        var versionNameAndCodeLayout: RelativeLayout? = null
        var hideShowView: View? = null
        var hideShowViewBottom: View? = null
        var appVersion: TextView? = null
        var apiUrl: TextView? = null
        var apiVersion: TextView? = null
        var versionCodeAndName: TextView? = null
        // Get Help / Chat With Us views
        var getHelpChatLayout: LinearLayout? = null
        var getHelpButton: MaterialButton? = null
        var chatWithUsButton: MaterialButton? = null
    }
    /**
     * Opens the help URL from EventType through AppUtils and then starts HelpListActivity;
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance in the task forward instead of
     * stacking a new one.
     */
    private fun openHelp(view: View) {
        AppUtils.openUrl(activity, EventType.getHelpUrl())
        val intent = Intent(activity, HelpListActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        activity.startActivity(intent)
    }

    /**
     * Starts the chat screen only when AppUtils reports a network connection; otherwise it shows
     * an alert whose title, message and button text come from preferences, and whose button
     * listener cancels the dialog.
     */
    private fun openChat(view: View) {
        if (AppUtils.isNetworkAvailable(activity)) {
            val intent = Intent(activity, ChatActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            activity.startActivity(intent)
        } else {
            themeUtils.showAlertDialog(
                activity,
                prefs.getString("AlertKey","Alert"),
                prefs.getString(
                    "NetworkErrorKeyMessage",
                    "The Internet connection not available."
                ),
                prefs.getString("OkeyKey","OK"),
                "no",
                false,
                false,
                "no",
                { dialog, which -> dialog.cancel() },
                null, null, false
            )
        }
    }

    /**
     * Stores the flag at once but redraws only when isChatShow is true; otherwise the new value
     * shows at the next rebind of the help row.
     */
    fun setChatWithUsEnabled(enabled: Boolean, isChatShow: Boolean) {
        chatWithUsEnabled = enabled
        if (isChatShow)
            notifyDataSetChanged()
    }

}
