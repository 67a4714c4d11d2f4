/*
 * Binds subscription plans into a RecyclerView of cards. Each row is a list of ProductListModel;
 * the first entry supplies the title, description, plan group and expiry date, and the check icon
 * takes selectedColor when any entry's productId matches selectedProductKey (compared
 * case-insensitively). Labels come from the "MI_Pref" SharedPreferences with English fallbacks.
 * setProductList flattens incoming groups to one model per row, setSelectedProductKey rebinds
 * every card, and tapping a card's change-plan area passes its position and lowercased planGroup
 * to the listener.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.detail.AppUtils
import com.evdedor.Models.ProductListModel
import com.evdedor.timetracker.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SubscriptionSelectionAdapter(
    private val activity: Activity,
    private var allProductList: ArrayList<ArrayList<ProductListModel>>,
    private var selectedProductKey: String,
    private var selectedColor: Int,
    private val listener: OnProductClickListener
) : RecyclerView.Adapter<SubscriptionSelectionAdapter.SubscriptionViewHolder>() {

    /**
     * Assigned in init from the activity's "MI_Pref" preferences and read on every bind.
     */
    private val prefs: SharedPreferences

    interface OnProductClickListener {
        fun onProductSelected(position: Int,key: String)
    }

    init {
        Log.d("GetProductListUpgrade", "fetchData5.2: ${allProductList.size}")
        prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    }

    override fun getItemCount(): Int {
        return allProductList.size
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text to "dd MMM yyyy" in US locale; text that does not parse
     * yields an empty string.
     */
    fun formatDate(dateStr: String): String {
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val outputFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)
        var formattedDate = ""
        try {
            val date: Date = inputFormat.parse(dateStr)
            formattedDate = outputFormat.format(date)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return formattedDate
    }

    override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) {
        val product = allProductList[position]
        // Once a match is found, `find` stops later non-matching entries from overwriting the
        // selected tint; before that, each entry sets the neutral tint.
        var find = false
        for (i in product.indices) {
            if (product[i].productId.equals(selectedProductKey, ignoreCase = true)) {
                holder.checkImage.setColorFilter(selectedColor)
                holder.checkImage.setImageResource(R.drawable.ic_check_circle)
                find = true
            }else if(!find){
                holder.checkImage.setColorFilter(ContextCompat.getColor(activity,R.color.act_tint))
                holder.checkImage.setImageResource(R.drawable.ic_check_circle)
            }
        }

        // Dark styling is applied only on API 29 and above, where isForceDarkAllowed exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (AppUtils.isDarkMode(activity)) {
                holder.cardView.isForceDarkAllowed = false
                holder.headerView.setTextColor(ContextCompat.getColor(activity,R.color.white))
                holder.descriptionView.setTextColor(ContextCompat.getColor(activity,R.color.white))
                holder.nextBillView.setTextColor(ContextCompat.getColor(activity,R.color.white))
                holder.platformView.setTextColor(ContextCompat.getColor(activity,R.color.white))
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(activity,R.color.blackBackground))
            }
        }

        val item = product[0]

        holder.descriptionView.text = item.desc
        holder.headerView.text = item.title.uppercase(Locale.getDefault())
        holder.changePlanLayout.setOnClickListener {
            // Reports the position and plan group captured when this card was bound.
            listener.onProductSelected(position,product[0].planGroup.lowercase(Locale.getDefault()))
        }
        // The stored theme colour is compared with AppUtils.defaultThemeColor; a match tints the
        // button blue, otherwise the stored colour is parsed, with "#007aff" used only when the
        // key is absent.
        if (prefs.getString("themeSelectedColor", "") == AppUtils.defaultThemeColor) {
            holder.changePlanLayout.background.setColorFilter(ContextCompat.getColor(AppUtils.appContext, R.color.blue),
                PorterDuff.Mode.SRC_ATOP)
        } else {
            holder.changePlanLayout.background.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor","#007aff")),
                PorterDuff.Mode.SRC_ATOP)
        }

        // Cleared first so a recycled card shows no stale status when no entry is active or
        // expired.
        holder.planStatusView.text = ""
        holder.nextBillView.text = ""
        holder.platformView.text = ""

        // Only active or expired entries set the status line, and the first such entry wins.
        val itemPlan = product.filter{it.status.equals("active",true) || it.status.equals("expired",true)}
        if(itemPlan.isNotEmpty()) {

            // Known platform codes map to display names; any other value is shown unchanged, e.g.
            // "linux" stays "linux".
            val platform =
                if (itemPlan[0].platform.equals("android", true) || itemPlan[0].platform.equals(
                        "android_timetracker",
                        true
                    )
                ) "Android"
                else if (itemPlan[0].platform.equals("web", true)) "Web"
                else if (itemPlan[0].platform.equals("ios", true)) "iOS"
                else if (itemPlan[0].platform.equals("windows", true)) "Windows"
                else if (itemPlan[0].platform.equals("macos", true) || itemPlan[0].platform.equals(
                        "osx",
                        true
                    )
                ) "MacOS"
                else itemPlan[0].platform

            // The date shown comes from the group's first entry, which after setProductList is the
            // same model as itemPlan[0].
            if (itemPlan[0].status.equals("Expired", true)) {
                val expireString = prefs.getString("ExpiredKey", "Expired")
                holder.planStatusView.text = expireString
                // Handle date formatting
                val expire_date = product[0].expire_date
                var expire_date2 = formatDate(expire_date)
                holder.nextBillView.text = "Expired on $expire_date2"
                holder.tryForFreeButton.text = prefs.getString("RenewPlanKey", "Renew Now")

                holder.platformView.text = platform

                holder.planStatusView.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.planExpired
                    )
                )

            } else if (itemPlan[0].status.equals("Active", true)) {
                val activeStr = prefs.getString("ActiveSTRKey", "Active")
                holder.planStatusView.text = activeStr

                // The next-billing line is set only when plan_expired is stored; when it equals
                // that fixed timestamp literal, the labels are shown without a date.
                if (!prefs.getString("plan_expired", "").isNullOrEmpty()) {
                    if (prefs.getString("plan_expired", "").equals("0000-00-00 00:00:00")) {
                        val next = prefs.getString("NextKey", "Next")
                        val billing = prefs.getString("BillingKey", "Billing")
                        val on = prefs.getString("OnKey", "On")
                        holder.nextBillView.text = "$next $billing $on "
                    } else {
                        // Format expire date
                        val expire_date = product[0].expire_date
                        val expire_date2 = formatDate(expire_date)
                        val next = prefs.getString("NextKey", "Next")
                        val billing = prefs.getString("BillingKey", "Billing")
                        val on = prefs.getString("OnKey", "On")
                        holder.nextBillView.text = "$next $billing $on $expire_date2"
                    }
                }
                // For this one package name the billing line is hidden entirely.
                if(activity.packageName.equals("com.evdedor.timetracker")){
                    holder.nextBillView.visibility = View.GONE
                }
                holder.tryForFreeButton.text =
                    prefs.getString("ChangePlanTitleKey", "Change Plan")
                holder.planStatusView.setTextColor(
                    ContextCompat.getColor(
                        activity,
                        R.color.planActive
                    )
                )
                holder.platformView.text = platform
            }
        }

        // On tablets, side padding is set in raw pixels: 70 in landscape, 100 otherwise.
        if (AppUtils.isTablet(activity)) {
            val orientation = activity.resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                holder.mainLayout.setPadding(70, 0, 70, 0)
            } else {
                holder.mainLayout.setPadding(100, 0, 100, 0)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.subscription_selection_view_layout, parent, false)
        return SubscriptionViewHolder(view)
    }

    fun setSelectedProductKey(productKey: String) {
        selectedProductKey = productKey
        // Rebinds every card so each re-evaluates whether its entries match the new key.
        notifyDataSetChanged()
    }

    /**
     * Flattens groups so each card holds exactly one model: [[A, B], [C]] becomes [[A], [B], [C]],
     * three cards. Null groups and null entries are dropped. The list passed to the constructor is
     * not flattened.
     */
    fun setProductList(allProductList: java.util.ArrayList<java.util.ArrayList<ProductListModel>>) {
        val updatedList = java.util.ArrayList<java.util.ArrayList<ProductListModel>>()

        for (i in allProductList.indices) {
            if (allProductList[i] != null) {
                for (j in allProductList[i].indices) {
                    if (allProductList[i][j] != null) {
                        val subList = java.util.ArrayList<ProductListModel>()
                        subList.add(allProductList[i][j])
                        updatedList.add(subList)
                    }
                }
            }
        }
        this.allProductList = updatedList
        // Inside this method, allProductList is the parameter, so this logs the outer group count
        // before flattening: 2 in the example above.
        Log.d("GetProductListUpgrade", "fetchData5.6: ${allProductList.size}")
        notifyDataSetChanged()
    }

    /**
     * Looks up each child view once per holder, so binds do no findViewById calls.
     */
    inner class SubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView: TextView = itemView.findViewById(R.id.tvHeader)
        val descriptionView: TextView = itemView.findViewById(R.id.tvDescription)
        val tryForFreeButton: TextView = itemView.findViewById(R.id.btnTryForFree)
        val changePlanLayout: LinearLayout = itemView.findViewById(R.id.layoutChangePlan)
        val nextBillView: TextView = itemView.findViewById(R.id.tvNextBill)

        val checkImage: ImageView = itemView.findViewById(R.id.imgCheck)
        val mainLayout: RelativeLayout = itemView.findViewById(R.id.mainLayout)

        val cardView: CardView = itemView.findViewById(R.id.card_view)
        val planStatusView: TextView = itemView.findViewById(R.id.tvPlanStatus)
        val platformView: TextView = itemView.findViewById(R.id.tvPlatform)
    }
}
