/*
 * Checks the defaults a new company gets from bundled data, read through the app's own screens and
 * tables. The first test runs with a UK English locale. It checks that the new-company form names
 * the device language and fills the state from a tax id. After a save, it reads back the company's
 * financial-year month, taxes, payment methods, categories and title keys. Preference strings from
 * the language load are read only once AsyncTask's serial queue has drained. The second test opens
 * the PDF setting list for Invoice, expands Totals, changes the total-in-words spinner, and reads
 * the stored value back.
 */
package app.settings;

import static app.settings.CompanySettingsJobsTest.addCompany;
import static app.settings.CompanySettingsJobsTest.idle;
import static app.settings.CompanySettingsJobsTest.open;
import static app.settings.CompanySettingsJobsTest.q;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.Settings.PDFSettingActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The bundled defaults (assets) as the app's own screens read them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DefaultDataTest {

    /**
     * The en-rGB qualifier gives the device a UK English locale, the country whose defaults are
     * expected below.
     */
    @Test
    @Config(qualifiers = "en-rGB")
    public void aNewCompanyGetsTheDefaultsOfItsCountry() throws Exception {
        // the form names the device locale from the locale list
        CompanyActivity form = open("", false);
        assertEquals("English (United Kingdom)", ((TextView) form.findViewById(R.id.autoLanguageValue)).getText().toString());
        // an Indian GST number names its state
        ((EditText) form.findViewById(R.id.edtTaxId)).setText("27AAPFU0939F1ZV");
        assertEquals("Maharashtra", ((EditText) form.findViewById(R.id.edtState)).getText().toString());
        // addCompany opens a fresh form of its own, so the tax id typed above is not part of this
        // company; the checks below rest on the locale, not on that entry.
        String pk = addCompany("Acme");
        assertEquals("4", q("SELECT firstmonthyear FROM companiesinfo WHERE pk=?", pk)); // UK year starts in April
        // group_concat joins each tax as name:percentage with ';', so the order the rows come back
        // in is part of the expected string; the same holds for the comma-joined lists below.
        assertEquals("VAT:20;VAT:5", q("SELECT group_concat(name||':'||percentagedec, ';') FROM taxinfo WHERE taxtocompany=?", pk));
        assertEquals("Cash,Check,Bank Transfer,Credit Card,Stripe,PayPal,PayPal Checkout,Braintree,Custom,UPI,Google Pay,Apple Pay,Square,Cash App,Razorpay", q("SELECT group_concat(name) FROM paymentmethod WHERE company_id=?", pk));
        assertEquals("Products,Services,Office Supplies,Travel", q("SELECT group_concat(name) FROM categoryinfo WHERE accessid=?", pk));
        // the country's title keys, in English; the language strings loaded after the save, the company's titles over them
        assertEquals("Postcode", q("SELECT name FROM titles WHERE titlekey='EnterZipKey' AND language='en' AND companyid=?", pk));
        // The latch's countdown is queued behind the language load. The serial executor runs its
        // tasks one at a time in order, so once the count reaches 0 every earlier queued task has
        // finished.
        CountDownLatch queue = new CountDownLatch(1); // the language load runs on AsyncTask's serial queue
        AsyncTask.SERIAL_EXECUTOR.execute(queue::countDown);
        TestSupport.waitFor(() -> queue.getCount() == 0);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", 0);
        // These keys are filled by the language load, which is why they are read only after the
        // queue has drained.
        assertEquals("VAT Reg. No", prefs.getString("RegistrationNumberKeyForCompany", ""));
        assertEquals("Alert", prefs.getString("AlertKey", ""));
    }

    @Test
    public void thePdfSettingListShowsTheRowsOfATypeAndAToggleIsStored() {
        // as InnerSettingActivity opens it: the document-type list, then Invoice
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PDFSettingActivity.class).putExtra("callFrom", 1).putExtra("settingFor", 1);
        PDFSettingActivity a = Robolectric.buildActivity(PDFSettingActivity.class, i).setup().get();
        idle();
        RecyclerView types = a.findViewById(R.id.recyclerViewAppSettingModules);
        // Position 0 of the type list is Invoice. Tapping it fills the settings list below.
        TestSupport.tap(types.findViewHolderForAdapterPosition(0).itemView);
        idle();
        // headers Customer, Items, Totals and the apply-to-all footer; opening Totals shows its three rows
        RecyclerView rows = a.findViewById(R.id.recyclerViewPDFSetting);
        assertEquals(4, rows.getAdapter().getItemCount());
        TestSupport.tap(rows.findViewHolderForAdapterPosition(2).itemView);
        // Expanding Totals at position 2 inserts its three rows at 3 to 5 and moves the footer to
        // 6, giving 7. The row at 4 is the second of the Totals rows.
        assertEquals(7, rows.getAdapter().getItemCount());
        RecyclerView.ViewHolder words = rows.findViewHolderForAdapterPosition(4);
        assertEquals("Total in words", ((TextView) words.itemView.findViewById(R.id.textViewHeaderPDFSetting)).getText().toString());
        Spinner s = words.itemView.findViewById(R.id.spinnerPDFSetting);
        // Position 1 is the stored starting value, the same uservalue 1 that a new company gets
        // for total_in_words.
        assertEquals(1, s.getSelectedItemPosition());
        // An ACTION_DOWN is sent before setSelection so the selection follows a touch, as when a
        // person picks the entry.
        s.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        s.setSelection(0);
        idle();
        // Choosing position 0 is expected to store uservalue 0 in the invoice type's
        // total_in_words row.
        assertEquals("0", q("SELECT uservalue FROM settings WHERE settingkey='total_in_words' AND type=1 AND settingsfor=1"));
    }
}
