package app.orders

import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evdedor.Models.CountryListAll
import kotlin.jvm.internal.Ref

/**
 * Writes the chosen phone code into the shared ObjectRef for the caller to read later, and also
 * updates the flag image and phone label.
 */
class CountryCodeSelectListener(
    private val selectedItem: Ref.ObjectRef<String>,
    private val orderFragment: OrderFragment,
    private val imgCountryFlag: ImageView,
    private val tvPhoneNumber: TextView
) : AdapterView.OnItemSelectedListener
{
    // Clearing the selection keeps the last phone code in the ObjectRef.
    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Cast the item at the selected position to the country model
        val selected = parent?.getItemAtPosition(position) as CountryListAll
        // Set the selected country's phone code
        selectedItem.element = selected.phoneCode
        // Load the flag image into the image view
        Glide.with(orderFragment.activity!!).load(selected.imagePath).into(imgCountryFlag)
        // Update the phone number UI with the selected country's phone code
        tvPhoneNumber.text = selected.phoneCode
    }
}
