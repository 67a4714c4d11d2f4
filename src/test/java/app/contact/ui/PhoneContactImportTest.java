/*
 * Tests importing a phone contact as a customer. The nested provider is registered under the
 * contacts authority and answers each query, chosen by URI path, with a one-row cursor. The test
 * grants READ_CONTACTS, starts MainActivity on the customer list and feeds a picker result for
 * contact 7 into onActivityResult. It then builds the ContactActivity that MainActivity started,
 * saves through the editor's first toolbar item and reads the stored customer back. The @After
 * methods reset the static plan and wait for the AsyncTask pool to go idle.
 */
package app.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.*;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import com.evdedor.Customers.ContactActivity;
import com.evdedor.MainActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneContactImportTest {
    /** Stands in for the phone's contacts: one contact (id 7) with the rows MainActivity reads. */
    public static class PhoneContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection, arguments and sort order. The cursor columns depend
         * only on the URI path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            String path = u.getPath();
            // startsWith covers both the contacts list and a single contact's URI, and each
            // returns id 7.
            if (path.startsWith("/contacts")) return row(new String[]{ContactsContract.Contacts._ID}, "7");
            if (path.equals("/data/phones")) return row(new String[]{Phone.TYPE, Phone.NUMBER}, Phone.TYPE_MOBILE, "555-0101");
            if (path.equals("/data/emails")) return row(new String[]{Email.DATA}, "ann@x.org");
            if (path.equals("/data/postals")) return row(new String[]{StructuredPostal.STREET, StructuredPostal.CITY,
                    StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY}, "1 Elm St", "Leeds", "Yorks", "LS1", "UK");
            // Any other path, such as the general data table, gets the structured name row of
            // given name, family name and prefix.
            return row(new String[]{StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME, StructuredName.PREFIX}, "Ann", "Lee", "Dr");
        }
        /**
         * The values must match cols in count and order, because MatrixCursor.addRow rejects a
         * length mismatch.
         */
        private static Cursor row(String[] cols, Object... v) { MatrixCursor c = new MatrixCursor(cols); c.addRow(v); return c; }
        /**
         * The import only reads, so the write and type methods return empty results.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /** MainActivity's first start copies the language strings in an AsyncTask that makes its activity AppUtils' current one: it ends before the next test's screens. */
    @After
    public void awaitBackgroundWork() { com.evdedor.TestSupport.waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    @Test
    public void pickedPhoneContactIsSavedAsCustomer() {
        // Attaches the provider to the contacts authority so the app's ContentResolver queries
        // reach it.
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        // Granting the permission lets MainActivity read the contacts directly when the picker
        // result arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
        // The test grants the paid owner plan the contact keys check for.
        AppConstants.planInfo.ownerPlan = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("CustomersKey", "", "");
        idle();
        // The picker's answer, back through the permission step (request 9999).
        main.onActivityResult(9999, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        // MainActivity answers the result by starting ContactActivity with the imported values.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), open.getComponent().getClassName());
        ContactActivity host = Robolectric.buildActivity(ContactActivity.class, open).setup().get();
        idle();
        ContactEditFragment2 editor = (ContactEditFragment2) host.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        androidx.appcompat.widget.Toolbar t = editor.getView().findViewById(R.id.toolBarLayoutPhone);
        // Item 0 of the toolbar saves, and the result intent then carries the new pk.
        t.getMenu().performIdentifierAction(t.getMenu().getItem(0).getItemId(), 0);
        idle();
        String pk = shadowOf(host).getResultIntent().getStringExtra("peoplePk");
        PeopleDetail p = new PeopleDetailStore().loadPeopleDetails(host, pk, "ONE", "no").get(0);
        assertEquals("Ann", p.firstName);
        // The store returns the last name in company, the e-mail in zip, the mobile in title, the
        // city in phone and the street in website.
        assertEquals("Lee", p.company);      // last name
        assertEquals("ann@x.org", p.zip);    // e-mail
        assertEquals("555-0101", p.title);   // mobile
        assertEquals("Leeds", p.phone);      // city
        assertEquals("1 Elm St", p.website); // street 1
        // Imported contacts are stored with the "Cactive" status.
        assertEquals("Cactive", p.source);
    }
}
