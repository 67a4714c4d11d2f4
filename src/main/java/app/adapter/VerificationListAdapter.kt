/*
 * Lists a user's email addresses in a RecyclerView, one row per UserEmailInfo showing its
 * defaultEmail. The delete icon is INVISIBLE on the row whose email equals currentEmail and
 * visible on all others. A tap on the icon calls the listener with deleteItem true, and a tap on
 * the email text calls it with false. The adapter itself never changes items, so any removal is up
 * to the listener's owner.
 */
package app.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.ApiRequester
import app.detail.UserEmailInfo
import com.evdedor.timetracker.R

class VerificationListAdapter(
    activity: Activity?, objList: ArrayList<UserEmailInfo>,
    userid: String, private val listener: OnEmailActionListener, alreadySelectedEmail: String, currentEmail: String ) : RecyclerView.Adapter<VerificationListAdapter.EmailViewHolder>() {

    /**
     * Refers to the same list object the caller passed, so the caller's changes show once the
     * adapter is notified.
     */
    var items: MutableList<UserEmailInfo> = objList
        private set
    private var prefsHelper: ApiRequester = ApiRequester(activity)
    private var userId: String = userid
    private var alreadySelectedEmail = alreadySelectedEmail
    private var currentEmail = currentEmail


    class EmailViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val emailNameView: TextView = itemLayoutView.findViewById<View>(R.id.email_name) as TextView
        val deleteImageView: ImageView = itemLayoutView.findViewById<View>(R.id.imgv_delete) as ImageView

    }

    interface OnEmailActionListener {
        fun onEmailAction(userEmailInfo: UserEmailInfo?, deleteItem:Boolean)
    }


    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: EmailViewHolder, position: Int) {

        holder.emailNameView.text=items[position].defaultEmail
        if(items[position].defaultEmail==currentEmail)
        {
            // INVISIBLE keeps the icon's space, so this row lines up with the rows that show it.
            holder.deleteImageView.visibility = View.INVISIBLE
        }
        else
        {
            holder.deleteImageView.visibility = View.VISIBLE
        }

        // Both lambdas index items with the position from bind time, so after the caller removes
        // an entry it must notify the adapter so the rows rebind with current positions.
        holder.deleteImageView.setOnClickListener { v ->
            Log.i("MI-01", "Delete:"+items[position].userId+" - "+items[position].defaultEmail)
            listener.onEmailAction(items[position],true) }
        holder.emailNameView.setOnClickListener { v -> listener.onEmailAction(items[position],false) }

    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmailViewHolder {

        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.varification_list_row, null)
        return EmailViewHolder(view)
    }



}
