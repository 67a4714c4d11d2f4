/*
 * Supplies rows for a two-level navigation menu shown in an ExpandableListView: header rows come
 * from headerList, and each header's child rows come from childList under that header's title_key.
 * Every row is inflated from one layout and reused through a view holder kept in the view's tag,
 * and its label is read from SharedPreferences by title_key, falling back to moduleName. Three
 * mutable fields shape the drawing: fullMenu switches between a wide labelled layout and a narrow
 * icon layout, selectedKey marks the highlighted row, and isHelpEnable shows the chat buttons.
 * Each setter and updateData calls notifyDataSetChanged so the list redraws; the help and chat
 * buttons start activities and report the group position to onItemClickListener.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.FrameLayout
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

import app.config.AppConstants2
import app.detail.AppUtils
import listener.OnItemClickListener
import kotlin.text.Regex as StringSplitter

import org.json.JSONObject

/**
 * Parameters are kept as mutable state; headerList, childList, fullMenu, selectedKey and
 * isHelpEnable can be replaced later through the setters and updateData below.
 */
class TabletNavigationAdapter(
    private val activity: Activity,
    private var headerList: ArrayList<NavigationModel>,
    private var childList: HashMap<String, List<NavigationModel>>,
    private var fullMenu: Boolean,
    private var selectedKey: String,
    private val activeBackgroundColor: Int,
    private var isHelpEnable: Boolean,
    private val onItemClickListener: OnItemClickListener,
) : BaseExpandableListAdapter() {
    /**
     * Reassigned to the selection drawable each time a selected row is bound in the narrow layout,
     * so it only ever holds the drawable of the last highlighted row.
     */
    private var gd: GradientDrawable = GradientDrawable()
    private val inflater: LayoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val mInflater: LayoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Mode 0 is Context.MODE_PRIVATE; this store also holds the localized menu labels that the row
     * builders look up by title_key.
     */
    private val prefs: SharedPreferences = activity.getSharedPreferences("MI_Pref", 0)
    private val appUtils = AppUtils(activity)
    /**
     * The theme color is chosen from the stored "themeSelectedColor": gray when it equals the
     * default theme color in dark mode, the app's selected theme color when it equals the default
     * in light mode, and otherwise the stored hex string itself. When the key is missing,
     * "#007aff" is parsed; Color.parseColor throws IllegalArgumentException on a stored value it
     * cannot read.
     */
    private val mColor = if (prefs.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor && AppUtils.isDarkTheme(activity)) {
        ContextCompat.getColor(activity, R.color.gray)
    } else if (prefs.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
        appUtils.getSelectedThemeColor(activity)
    } else {
        Color.parseColor(
            prefs.getString("themeSelectedColor", "#007aff"),
        )
    }
    /**
     * Holds a color int, not text; it is used as the background of the help and chat buttons in
     * getGroupView and is computed once, when the adapter is built.
     */
    private val strBuyNowText =
        if (AppUtils.isDarkTheme(activity)) {
            // The inner check repeats the outer dark-theme condition, so 250 is the value passed
            // on this path.
            AppUtils.withAlpha(
                if (AppUtils.isDarkTheme(activity)) {
                    250
                } else {
                    40
                },
                mColor,
            )
        } else {
            // In a light theme, the default theme color maps to R.color.blue, and any custom theme
            // color maps to AppUtils.getDefaultColor(255).
            when {
                prefs.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor -> {
                    ContextCompat.getColor(
                        activity,
                        R.color.blue,
                    )
                }

                else -> {
                    AppUtils.getDefaultColor(255) // Full Opacity
                }
            }
        }

    /**
     * Changing the key only takes effect on screen because notifyDataSetChanged makes every
     * visible row compare its title_key to the new value again.
     */
    fun setSelectedKey(selectedKey: String) {
        this.selectedKey = selectedKey
        notifyDataSetChanged()
    }

    override fun onGroupExpanded(groupPosition: Int) {
        super.onGroupExpanded(groupPosition)
    }

    override fun onGroupCollapsed(groupPosition: Int) {
        super.onGroupCollapsed(groupPosition)
    }

    /**
     * Precondition: the group's title_key must map to a list in childList, or the !! throws
     * NullPointerException; getChildrenCount returns 0 for such groups, so the list does not
     * normally request a child there.
     */
    override fun getChild(groupPosition: Int, childPosititon: Int): Any {
        return childList[headerList[groupPosition].title_key]!![childPosititon]
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Builds one child row; because views are recycled, every visual property that some case can
     * change is set again on each call, so a reused row carries no styling from its previous item.
     */
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?,
    ): View {
        val childText = getChild(groupPosition, childPosition) as NavigationModel
        val holder: ChildViewHolder
        // On the first use a row is inflated and its sub-views are cached in a ChildViewHolder in
        // the tag; later calls recover the holder from the tag, so a recycled view must come from
        // this same method.
        val convertView =
            if (convertView == null) {
                holder = ChildViewHolder()
                val itemView =
                    inflater.inflate(
                        R.layout.sliding_panel_menu_adapter_layout,
                        parent,
                        false,
                    )
                holder.icon = itemView.findViewById<View>(R.id.imgSlidingMenuAdapter) as ImageView
                holder.title = itemView.findViewById<View>(R.id.tvSlidingMenuAdapter) as TextView
                holder.backgroundLayout =
                    itemView.findViewById<View>(R.id.backGroundLayout) as LinearLayout
                holder.mainLayout = itemView.findViewById<View>(R.id.mainLinear) as RelativeLayout
                holder.hideShowView = itemView.findViewById<View>(R.id.hideShowView) as View
                holder.hideShowViewBottom = itemView.findViewById<View>(R.id.hideShowViewBottom) as View

                itemView.tag = holder
                itemView
            } else {
                holder = convertView.tag as ChildViewHolder
                convertView
            }
        // Child rows never show the top divider; the bottom divider follows the model's
        // isDividerShow flag.
        holder.hideShowView?.visibility = View.GONE
        if (childText.isDividerShow) {
            holder.hideShowViewBottom?.visibility = View.VISIBLE
        } else {
            holder.hideShowViewBottom?.visibility = View.GONE
        }
        holder.title?.text =
            prefs.getString(childText.title_key, childText.moduleName)
        holder.icon?.visibility = View.VISIBLE
        // The icon is resolved by drawable name at run time; getIdentifier returns 0 when no
        // drawable has that name.
        val resID =
            activity.resources.getIdentifier(
                childText.image_name,
                "drawable",
                activity.packageName,
            )
        holder.icon?.setImageResource(resID)
        // In the narrow layout the highlight is the rounded sliding_panel_selection drawable on
        // backgroundLayout, tinted with activeBackgroundColor, while mainLayout is cleared; the
        // wide layout below does the reverse. Clearing the layout that is not in use keeps a
        // recycled row from keeping the other mode's highlight.
        if (!fullMenu) {
            holder.mainLayout?.setBackgroundResource(0)
            if (childText.title_key == selectedKey) {
                holder.backgroundLayout?.setBackgroundResource(R.drawable.sliding_panel_selection)
                // The cast needs sliding_panel_selection to inflate as a GradientDrawable (a
                // shape); any other drawable type throws ClassCastException here.
                gd = holder.backgroundLayout?.background as GradientDrawable
                gd.setColor(activeBackgroundColor)
                holder.backgroundLayout?.background = gd

                holder.title?.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.sliding_menu_color,
                    ),
                )
                holder.icon?.setColorFilter(ContextCompat.getColor(activity, R.color.white))
            } else {
                holder.backgroundLayout?.setBackgroundResource(0)
                holder.title?.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.sliding_menu_color,
                    ),
                )
                holder.icon?.setColorFilter(
                    ContextCompat.getColor(
                        activity,
                        R.color.sliding_menu_color,
                    ),
                )
            }
        } else {
            holder.backgroundLayout?.setBackgroundResource(0)
            if (childText.title_key == selectedKey) {
                holder.mainLayout?.setBackgroundColor(activeBackgroundColor)
                holder.title?.setTextColor(ContextCompat.getColor(activity, R.color.white))
                holder.icon?.setColorFilter(ContextCompat.getColor(activity, R.color.white))
            } else {
                holder.mainLayout?.setBackgroundResource(0)
                holder.title?.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.sliding_menu_color,
                    ),
                )
                holder.icon?.setColorFilter(
                    ContextCompat.getColor(
                        activity,
                        R.color.sliding_menu_color,
                    ),
                )
            }
        }
        return convertView
    }

    /**
     * Returns 0 when childList has no entry for the group's key, so such a header shows no
     * children.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        if (childList[headerList[groupPosition].title_key] != null) {
            return childList[headerList[groupPosition].title_key]!!.size
        }
        return 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return headerList[groupPosition]
    }

    /**
     * In the narrow menu the last header is left out: with 8 headers, fullMenu false gives 7
     * groups and fullMenu true gives 8.
     */
    override fun getGroupCount(): Int {
        return if (fullMenu) {
            headerList.size
        } else {
            headerList.size - 1
        }
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Builds one header row; besides the label and icon it sets section dividers, the expand
     * arrow, the trial or invoice label, and the help and chat buttons, and it sets each of them
     * on every call because rows are recycled.
     */
    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?,
    ): View {
        val groupText = getGroup(groupPosition) as NavigationModel
        val holder: GroupViewHolder
        val convertView =
            if (convertView == null) {
                holder = GroupViewHolder()
                // Group rows use the same layout as child rows but also cache the arrow, the main
                // frame and the help and chat buttons; those lookups are cast to nullable types,
                // so they may be absent from a layout variant.
                val itemView = mInflater.inflate(R.layout.sliding_panel_menu_adapter_layout, null)
                holder.icon = itemView.findViewById<View>(R.id.imgSlidingMenuAdapter) as ImageView
                holder.title = itemView.findViewById<View>(R.id.tvSlidingMenuAdapter) as TextView
                holder.backgroundLayout =
                    itemView.findViewById<View>(R.id.backGroundLayout) as LinearLayout
                holder.mainLayout = itemView.findViewById<View>(R.id.mainLinear) as RelativeLayout
                holder.hideShowView = itemView.findViewById<View>(R.id.hideShowView) as View
                holder.hideShowViewBottom = itemView.findViewById<View>(R.id.hideShowViewBottom) as View
                holder.arrow = itemView.findViewById<View>(R.id.imgArrow) as ImageView
                holder.flMainLayout =
                    itemView.findViewById<View>(R.id.flMainLayout) as FrameLayout?
                holder.chatLayout =
                    itemView.findViewById<View>(R.id.llGetHelpChatWithUs) as LinearLayout?
                holder.getHelp =
                    itemView.findViewById<View>(R.id.btGetHelp) as MaterialButton?
                holder.getHelpIcon = itemView.findViewById<View>(R.id.btGetHelpIcon) as MaterialButton?
                holder.chatWithUs =
                    itemView.findViewById<View>(R.id.btChatWithUs) as MaterialButton?
                holder.chatWithUsIcon = itemView.findViewById<View>(R.id.btChatWithUsIcon) as MaterialButton?
                itemView.tag = holder
                itemView
            } else {
                holder = convertView.tag as GroupViewHolder
                convertView
            }
        // The version header shows its localized label plus a fixed version string and has no
        // icon; if the label lookup returns null, the ?.plus is skipped and string concatenation
        // yields "null" before the version.
        if (groupText.title_key == "VersionKey") {
            holder.title?.text =
                prefs.getString(
                    groupText.title_key,
                    groupText.moduleName,
                )?.plus(" ") + "6.0.0 (52)"
            holder.icon?.visibility = View.GONE
        } else {
            holder.title?.text =
                prefs.getString(groupText.title_key, groupText.moduleName)
            // The communicate header is text only; every other header resolves its icon by
            // drawable name, as child rows do.
            if (groupText.title_key == "CommunicateTitleKey") {
                holder.icon?.visibility = View.GONE
            } else {
                holder.icon?.visibility = View.VISIBLE
                val resID =
                    activity.resources.getIdentifier(
                        groupText.image_name,
                        "drawable",
                        activity.packageName,
                    )
                holder.icon?.setImageResource(resID)
            }
        }

        if (prefs.getString(
                "themeSelectedColor",
                "",
            ) == AppUtils.defaultThemeColor ||
            !AppUtils.isDarkTheme(activity)
        ) {
            holder.icon?.setColorFilter(
                ContextCompat.getColor(activity, R.color.black),
                PorterDuff.Mode.SRC_IN,
            )
            holder.title?.setTextColor(ContextCompat.getColor(activity, R.color.black))
        }

        // The help header is treated as a section header below and also gets the button layout
        // near the end of this method.
        val isGetHelp = groupText.title_key == "GetHelpKey"

        // Only the five section headers get a full-opacity title and a visible top divider;
        // ordinary headers are dimmed to alpha 0.7 and lose both dividers.
        if (!(
                groupText.title_key == "SalesKey" || groupText.title_key == "PurchasesKey" || groupText.title_key == "CommunicateTitleKey" || groupText.title_key == "ItemsTitleKey" ||
                    isGetHelp
            )
        ) {
            holder.hideShowView?.visibility = View.GONE
            holder.title?.alpha = 0.7f
            holder.hideShowViewBottom?.visibility = View.GONE
        } else {
            holder.hideShowView?.visibility = View.VISIBLE
            holder.title?.alpha = 1f
            // While collapsed, a section shows its bottom divider only when it ends the run of
            // sections: Sales when no Purchases header exists, Purchases when no Items header
            // exists, and Items always. Items also hides its top divider when there is no
            // Purchases header; for example, headers [Sales, Items] give Sales a bottom divider
            // and give Items a bottom divider with no top one.
            if (!isExpanded) {
                run {
                    if (groupText.title_key == "SalesKey") {
                        val filteredList = headerList.filter { it.title_key == "PurchasesKey" }
                        if (filteredList.isEmpty()) {
                            holder.hideShowViewBottom?.visibility = View.VISIBLE
                            // return@run leaves only the run block, so the later Items and else
                            // checks, which would hide the bottom divider again, are skipped for
                            // this row.
                            return@run
                        }
                    }
                    if (groupText.title_key == "PurchasesKey") {
                        val filteredList = headerList.filter { it.title_key == "ItemsTitleKey" }
                        if (filteredList.isEmpty()) {
                            holder.hideShowViewBottom?.visibility = View.VISIBLE
                            return@run
                        }
                    }

                    if (groupText.title_key == "ItemsTitleKey") {
                        holder.hideShowViewBottom?.visibility = View.VISIBLE
                        val filteredList = headerList.filter { it.title_key == "PurchasesKey" }
                        if (filteredList.isEmpty()) {
                            holder.hideShowView?.visibility = View.GONE
                        }
                    } else {
                        // Reached by Sales or Purchases when the next section exists, and by the
                        // communicate and help headers.
                        holder.hideShowViewBottom?.visibility = View.GONE
                    }
                }
            } else {
                // An expanded section never shows its bottom divider, because its children follow
                // it; the Items top-divider rule still applies.
                holder.hideShowViewBottom?.visibility = View.GONE
                if (groupText.title_key == "ItemsTitleKey") {
                    val filteredList = headerList.filter { it.title_key == "PurchasesKey" }
                    if (filteredList.isEmpty()) {
                        holder.hideShowView?.visibility = View.GONE
                    }
                }
            }

            // Applied last, so the help header keeps its bottom divider whether or not it is
            // expanded.
            if(isGetHelp) {
                holder.hideShowViewBottom?.visibility = View.VISIBLE
            }

        }
        // Same selection scheme as getChildView: the narrow menu uses the tinted rounded drawable,
        // and the wide menu fills mainLayout. Because both branches set the title color and icon
        // filter, they replace the colors set for the theme above.
        if (!fullMenu) {
            // collapsed menu
            holder.mainLayout?.setBackgroundResource(0)
            if (groupText.title_key == selectedKey) {
                holder.backgroundLayout?.setBackgroundResource(R.drawable.sliding_panel_selection)
                gd = holder.backgroundLayout?.background as GradientDrawable
                gd.setColor(activeBackgroundColor)
                holder.backgroundLayout?.background = gd
                holder.title?.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.sliding_menu_color,
                    ),
                )
                holder.icon?.setColorFilter(ContextCompat.getColor(activity, R.color.white))
            } else {
                holder.backgroundLayout?.setBackgroundResource(0)
                holder.title?.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.sliding_menu_color,
                    ),
                )
                holder.icon?.setColorFilter(
                    ContextCompat.getColor(
                        activity,
                        R.color.sliding_menu_color,
                    ),
                )
            }
        } else {
            holder.backgroundLayout?.setBackgroundResource(0)
            if (groupText.title_key == selectedKey) {
                holder.mainLayout?.setBackgroundColor(activeBackgroundColor)
                holder.title?.setTextColor(ContextCompat.getColor(activity, R.color.white))
                holder.icon?.setColorFilter(ContextCompat.getColor(activity, R.color.white))
            } else {
                holder.mainLayout?.setBackgroundResource(0)
                holder.title?.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.sliding_menu_color,
                    ),
                )
                holder.icon?.setColorFilter(
                    ContextCompat.getColor(
                        activity,
                        R.color.sliding_menu_color,
                    ),
                )
            }
        }
        // Only the three expandable sections get an arrow, and only in the wide menu; it points up
        // while the group is expanded. The title visibility is set again on every path in case a
        // recycled row had hidden it.
        if (groupText.title_key == "SalesKey") {
            holder.arrow?.visibility = if (fullMenu) View.VISIBLE else View.GONE
            holder.title?.visibility = View.VISIBLE
            if (isExpanded) {
                holder.arrow?.setImageResource(R.drawable.ic_menu_up_arrow)
            } else {
                holder.arrow?.setImageResource(R.drawable.ic_menu_down_arrow)
            }
        } else if (groupText.title_key == "PurchasesKey") {
            holder.arrow?.visibility = if (fullMenu) View.VISIBLE else View.GONE
            holder.title?.visibility = View.VISIBLE
            if (isExpanded) {
                holder.arrow?.setImageResource(R.drawable.ic_menu_up_arrow)
            } else {
                holder.arrow?.setImageResource(R.drawable.ic_menu_down_arrow)
            }
        } else if (groupText.title_key == "ItemsTitleKey") {
            holder.arrow?.visibility = if (fullMenu) View.VISIBLE else View.GONE
            holder.title?.visibility = View.VISIBLE
            if (isExpanded) {
                holder.arrow?.setImageResource(R.drawable.ic_menu_up_arrow)
            } else {
                holder.arrow?.setImageResource(R.drawable.ic_menu_down_arrow)
            }
        } else {
            holder.title?.visibility = View.VISIBLE
            holder.arrow?.visibility = View.GONE
        }
        // The trial row shows the stored plan title when one exists; otherwise it builds the trial
        // text. When the app's package name equals the hard-coded one, either text is replaced by
        // the localized "Start Invoicing" label.
        if (groupText.title_key == "Try&DaysFreeKey") {
            if (prefs.getString("plan_title", "") != "") {
                holder.title?.text =
                    prefs.getString(
                        "plan_title",
                        "",
                    )
                if (activity.packageName == "com.evdedor.timetracker") {
                    holder.title!!.text =
                        prefs.getString(
                            "SendInvoiceTitleKey",
                            "Start Invoicing",
                        )
                }
            } else {
                // The promotion text is a JSON object keyed by language code; its built-in default
                // covers en, fr, de, it and es.
                var mJsonDescription =
                prefs.getString(
                        "PromotionalText",
                        "{\"en\": \"Start your 7 days free trial\",\"fr\": \"Commencez votre essai gratuit 7 jours\",\"de\": \"Starten Sie Ihre 7 Tage kostenlose Testversion\", \"it\": \"Inizia la tua prova gratuita di 7 giorni\",\"es\": \"Comience su prueba gratuita de 7 días\"}",
                    )
                var mDescription: String? = ""
                // If the stored value is not valid JSON or has no entry for the selected language
                // (JSONObject.getString throws JSONException), the exception is ignored and
                // mJsonDescription keeps the whole stored string.
                try {
                    val jsonObj = JSONObject(mJsonDescription.toString())
                    val langCode = prefs.getString("selected_language", "en")
                    mJsonDescription = jsonObj.getString(langCode.toString())
                } catch (e: Exception) {
                }
                mDescription = AppUtils.extractNumber(mJsonDescription)
                // Each single digit in the localized template is replaced by whatever
                // AppUtils.extractNumber returned: "Try for 7 Days Free" with "14" gives "Try for
                // 14 Days Free", but a template "Try for 30 Days" with "7" gives "Try for 77
                // Days", because each digit is replaced separately.
                holder.title?.text =
                    StringSplitter("[0-9]").replace(
                        prefs.getString(
                            "Try&DaysFreeKey",
                            "Try for 7 Days Free",
                        )!!,
                        mDescription!!,
                    )
                if (activity.packageName == "com.evdedor.timetracker") {
                    holder.title!!.text =
                        prefs.getString(
                            "SendInvoiceTitleKey",
                            "Start Invoicing",
                        )
                }
            }
        }

        // The help header swaps its normal content frame for the button layout; other headers
        // switch back, which a recycled row needs.
        if (isGetHelp) {
            holder.chatLayout?.visibility = View.VISIBLE
            holder.flMainLayout?.visibility = View.GONE
            holder.getHelp?.text = prefs.getString(groupText.title_key, "Get Help")
            holder.getHelp?.setBackgroundColor(strBuyNowText)
            holder.getHelpIcon?.setBackgroundColor(strBuyNowText)
            // The wide menu shows the labelled help button and the narrow menu shows the icon-only
            // button; both are given the same click handler below.
            if (fullMenu) {
                holder.getHelp?.visibility = View.VISIBLE
                holder.getHelpIcon?.visibility = View.GONE
            } else {
                holder.getHelp?.visibility = View.GONE
                holder.getHelpIcon?.visibility = View.VISIBLE
            }
            // Listeners are attached again on every bind so that they capture this row's
            // groupPosition. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing HelpListActivity to
            // the front instead of stacking a new one, and the listener is called after the
            // activity starts.
            holder.getHelpIcon?.setOnClickListener {
                AppUtils.trackEvent(activity, AppConstants2.EventType.getHelpClickEvent())
                val navigateHelp = Intent(activity, HelpListActivity::class.java)
                navigateHelp.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                activity.startActivity(navigateHelp)
                onItemClickListener.onItemClick(groupPosition)
            }
            holder.getHelp?.setOnClickListener {
                AppUtils.trackEvent(activity, AppConstants2.EventType.getHelpClickEvent())
                val navigateHelp = Intent(activity, HelpListActivity::class.java)
                navigateHelp.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                activity.startActivity(navigateHelp)
                onItemClickListener.onItemClick(groupPosition)
            }
            holder.chatWithUsIcon?.setBackgroundColor(strBuyNowText)

            // Chat buttons appear only when help is enabled: the icon in the narrow menu and the
            // labelled button in the wide menu. A hidden button keeps whatever listener it had,
            // but while it is GONE it cannot be clicked.
            if (isHelpEnable) {
                if (!fullMenu) {
                    holder.chatWithUsIcon?.visibility = View.VISIBLE
                    holder.chatWithUsIcon?.setOnClickListener {
                        openChat(groupPosition)
                    }
                } else {
                    holder.chatWithUsIcon?.visibility = View.GONE
                }
            } else {
                holder.chatWithUsIcon?.visibility = View.GONE
            }

            holder.chatWithUs?.setBackgroundColor(strBuyNowText)
            if (isHelpEnable) {
                if (fullMenu) {
                    holder.chatWithUs?.text =
                        prefs.getString("ChatwithUsKey", "Chat with Us")
                    holder.chatWithUs?.visibility = View.VISIBLE
                    holder.chatWithUs?.setOnClickListener {
                        openChat(groupPosition)
                    }
                } else {
                    holder.chatWithUs?.visibility = View.GONE
                }
            } else {
                holder.chatWithUs?.visibility = View.GONE
            }

        } else {
            holder.chatLayout?.visibility = View.GONE
            holder.flMainLayout?.visibility = View.VISIBLE
        }
        return convertView
    }

    /**
     * Open chat activity if the internet available otherwise display alert message to user
     */
    private fun openChat(position: Int) {
        if (AppUtils.isNetworkAvailable(activity)) {
            val navigateChat = Intent(activity, ChatActivity::class.java)
            navigateChat.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            activity.startActivity(navigateChat)
            onItemClickListener.onItemClick(position)
        } else {
            // The alert's title, message and button text come from the localized preference keys
            // with English defaults, and the button just cancels the dialog.
            appUtils.showAlertDialog(
                activity,
                prefs.getString(
                    "AlertKey",
                    "Alert",
                ),
                prefs.getString(
                    "NetworkErrorKeyMessage",
                    "The Internet connection not available.",
                ),
                prefs.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                { dialog, _ -> dialog.cancel() },
                null,
                null,
                false,
            )
        }
    }

    /**
     * False because ids are list positions, which change when updateData replaces the lists.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Every child row can be selected; what a click does is decided outside this adapter.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Caches the child row's sub-views so that recycled rows skip findViewById; it is stored in
     * the row view's tag.
     */
    class ChildViewHolder {
        var title: TextView? = null
        var icon: ImageView? = null
        var backgroundLayout: LinearLayout? = null
        var mainLayout: RelativeLayout? = null
        var hideShowView: View? = null
        var hideShowViewBottom: View? = null
    }

    /**
     * Caches the header row's sub-views, including the optional help and chat buttons that only
     * the help header shows.
     */
    class GroupViewHolder {
        var title: TextView? = null
        var icon: ImageView? = null
        var backgroundLayout: LinearLayout? = null
        var mainLayout: RelativeLayout? = null
        var hideShowView: View? = null
        var hideShowViewBottom: View? = null
        var arrow: ImageView? = null
        var flMainLayout: FrameLayout? = null
        var chatLayout: LinearLayout? = null
        var getHelp: MaterialButton? = null
        var getHelpIcon: MaterialButton? = null
        var chatWithUs: MaterialButton? = null
        var chatWithUsIcon: MaterialButton? = null
    }

    fun isFullMenu(): Boolean {
        return fullMenu
    }

    /**
     * Any exception thrown by notifyDataSetChanged is swallowed here, so the flag is stored even
     * if the redraw request fails.
     */
    fun setHelpEnable(isHelpEnable: Boolean) {
        this.isHelpEnable = isHelpEnable
        try {
            notifyDataSetChanged()
        } catch (_: Exception) {
        }
    }

    /**
     * Switching modes also changes getGroupCount, because the narrow menu drops the last header,
     * so the redraw request is needed here.
     */
    fun setFullMenu(fullMenu: Boolean) {
        this.fullMenu = fullMenu
        notifyDataSetChanged()
    }

    /**
     * The lists are copied into new collections, so later changes to the caller's lists do not
     * change the adapter's lists; the NavigationModel objects themselves are shared, not copied.
     */
    fun updateData(
        headerList: List<NavigationModel>,
        childList: HashMap<String, List<NavigationModel>>,
    ) {
        this.headerList = ArrayList(headerList)
        this.childList = HashMap(childList)
        notifyDataSetChanged()
    }
}
