/*
 * Keeps a country flag image and phone-code label in step with a country spinner. Each selection
 * writes the chosen phone code into the shared Ref holder, so whoever owns that holder reads the
 * latest code, and Glide loads the flag. When nothing is selected, the first entry of
 * AppConstants.countryList fills both views, and the holder is left unchanged.
 */
package com.evdedor.Invoice

import android.annotation.SuppressLint
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import constants.AppConstants
import com.bumptech.glide.Glide
import com.evdedor.Models.CountryListAll
import kotlin.jvm.internal.Ref

class CountrySpinnerListener(
    private val tempCountryCode: Ref.ObjectRef<String>,
    private val fragment: InvoiceDetailFragment,
    private val imageViewCountryFlag: ImageView,
    private val countryCode: TextView
) : AdapterView.OnItemSelectedListener {

    @SuppressLint("SetTextI18n")
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The cast throws if parent is null or the adapter item is not a CountryListAll.
        val countryListAll = parent?.getItemAtPosition(position) as CountryListAll
        tempCountryCode.element = countryListAll.phoneCode
        Glide.with(fragment.activity!!).load(countryListAll.imagePath).into(imageViewCountryFlag)
        countryCode.text = countryListAll.phoneCode
    }

    @SuppressLint("SetTextI18n")
    override fun onNothingSelected(parent: AdapterView<*>?) {
        Glide.with(fragment.activity!!).load(AppConstants.countryList[0].imagePath).into(imageViewCountryFlag)
        countryCode.text = AppConstants.countryList[0].phoneCode
    }

}
