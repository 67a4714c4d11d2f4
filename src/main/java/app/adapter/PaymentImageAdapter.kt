/*
 * Shows one image per payment method in a RecyclerView, taking each image from a file in the app's
 * image directory, from a drawable resource with the same name, or, for payment type 6, from a
 * Base64 image stored in shared preferences under a company-specific key. updateItems must run
 * before any rows appear. It filters the incoming list down to methods whose file or drawable can
 * be found, then refreshes the whole list. onBindViewHolder reads that filtered list by position
 * and repeats the same file-then-drawable lookup, so a change to one lookup should be matched in
 * the other.
 */
package app.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evdedor.Models.PaymentMethodModel
import com.evdedor.timetracker.R
import app.detail.AppUtils
import java.io.File

class PaymentImageAdapter(private val activity: Activity,private val companyPk: String) :
    RecyclerView.Adapter<PaymentImageAdapter.ImageViewHolder?>() {

    /**
     * Stays null until updateItems runs; getItemCount reports 0 meanwhile, so the non-null
     * assertion in onBindViewHolder is not reached before then.
     */
    private var paymentMethods: ArrayList<PaymentMethodModel>? = null
    private val preferences: SharedPreferences =
        activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.imgView)

    }

    override fun getItemCount(): Int = paymentMethods?.size ?: 0

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ImageViewHolder, @SuppressLint("RecyclerView") position: Int) {

        // A recycled holder may still carry padding, a GONE state or a pending Glide load from an
        // earlier row, so these are reset first; clearing the Glide request keeps an earlier load
        // from landing in this view later.
        holder.imageView.setPadding(0,0,0,0)
        holder.imageView.visibility = View.VISIBLE
        Glide.with(activity).clear(holder.imageView)
        val data = paymentMethods!![position]

        // Type 6 prefers a Base64 image saved in preferences under "<companyPk>_6_IMG"; a missing
        // or empty value falls back to the file, then drawable lookup.
        if (data.payment_type == 6) {

            if (preferences.getString(
                    "$companyPk" + "_" + data.payment_type + "_IMG", ""
                ).equals("", ignoreCase = true)
            ) {
                val f = File(AppUtils.getImageDirectory(activity) + data.image_name)

                if (f.exists()) {
                    holder.imageView.setImageURI(Uri.fromFile(f))
                } else {
                    // getIdentifier returns 0 when no drawable matches; image_name "card.png" is
                    // looked up as drawable "card".
                    val resID = activity.resources.getIdentifier(
                        data.image_name.replace(".png", ""), "drawable", activity.packageName
                    )
                    holder.imageView.setImageResource(resID)
                }


            } else {
                // The mipmap is decoded only for its pixel size, which Glide uses as the override
                // so the stored image is scaled to those dimensions.
                val options = BitmapFactory.decodeResource(activity.resources, R.mipmap.aec)
                Glide.with(activity).load(
                    AppUtils.toImageSource(
                        Base64.decode(
                            preferences.getString("${companyPk}_${data.payment_type}_IMG", "")!!.toByteArray(), Base64.DEFAULT
                        )
                    )
                ).apply(RequestOptions().override(options.width, options.height))
                    .into(holder.imageView)
            }

        } else {

            // Methods other than type 6 that have no image name are hidden rather than shown as an
            // empty image.
            if (data.image_name.isNotEmpty()){

                holder.imageView.visibility = View.VISIBLE

                val f = File(AppUtils.getImageDirectory(activity) + data.image_name)

                var resID = 0

                if (f.exists()) {
                    holder.imageView.setImageURI(Uri.fromFile(f))
                }else{

                    resID = activity.resources.getIdentifier(data.image_name.replace(".png",""),
                        "drawable", activity.packageName)

                    // This name is mapped to the "cash" drawable, replacing the lookup just made.
                    if (data.image_name == "cash_on_delivery_png") {
                        resID = activity.resources.getIdentifier("cash",
                            "drawable", activity.packageName)
                    }
                    holder.imageView.setImageResource(resID)
                }
            }else{
                holder.imageView.visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_image_view, parent, false
        )

        return ImageViewHolder(itemView)
    }


    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(payment_method_arr: ArrayList<PaymentMethodModel>?) {
        // A fresh list is built on each call, so the adapter does not keep the caller's list
        // object.
        paymentMethods = java.util.ArrayList<PaymentMethodModel>()
        val paymentTypeModelArrayList = java.util.ArrayList<PaymentMethodModel>()
        if (payment_method_arr != null) {
            // Keep only methods whose image exists on disk or as a drawable
            for (data in payment_method_arr) {

                // resId stays 0 when the file exists, so the check below accepts the entry through
                // f.exists() instead.
                var resId = 0
                val f = File(AppUtils.getImageDirectory(activity) + data.image_name)

                if (!f.exists()) {
                    resId = activity.resources.getIdentifier(data.image_name.replace(".png", ""),
                        "drawable", activity.packageName)

                    if (data.image_name == "cash_on_delivery_png") {
                        resId = activity.resources.getIdentifier("cash",
                            "drawable", activity.packageName)
                    }
                }

                // An entry is kept only if a file or a drawable was found. A name with neither
                // gives resId 0 and the entry is dropped. This applies to type 6 as well, even
                // when a preference image exists for it.
                if (resId > 0 || f.exists()) {
                    paymentTypeModelArrayList.add(data)
                }
            }
        }

        paymentMethods!!.addAll(paymentTypeModelArrayList)
        // A full refresh is used because the whole list is replaced.
        notifyDataSetChanged()
    }
}
