/*
 * One Robolectric test that feeds payment_received pushes to MyFirebaseMessagingService and reads
 * back the invoice they pay. push puts a JSON payload under "payload" in a RemoteMessage bundle
 * and passes it to onMessageReceived. invoice reloads the invoice from storage for every check, so
 * each assert sees stored state. The test stores a contact and a 100.0 invoice, pays 40, sends the
 * same transaction again, then pays 60.
 */
package com.evdedor.Notification;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import app.detail.AppUtils;
import app.detail.InvoiceDetailStore;
import app.detail.PaymentDetails;
import com.google.firebase.messaging.RemoteMessage;
import database.DatabaseHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentPushTest {
    private static void push(MyFirebaseMessagingService service, String invoicePk, double amount, String transaction) {
        Bundle data = new Bundle();
        data.putString("payload", "{\"pn_type\":\"payment_received\",\"is_callback\":\"no\",\"transaction_id\":\"" + transaction
                + "\",\"payment_type\":\"1\",\"invoice_details\":[{\"amount\":" + amount + ",\"uniqueinvoiceid\":\"" + invoicePk + "\"}]}");
        service.onMessageReceived(new RemoteMessage(data));
    }

    private static PaymentDetails invoice(Context c) {
        // Takes the first loaded entry for "INV-P". Its code field holds the amount paid so far,
        // which the test parses as a double.
        return new InvoiceDetailStore().loadInvoiceDetails(c, "INV-P", "", "", "", "", "", 0).get(0);
    }

    @Test
    public void paymentPushPaysTheInvoiceOnceAndSetsItsStatus() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(activity);
        DatabaseHelper db = new DatabaseHelper(activity);
        db.openDatabase();
        db.insertPeople("PEO-P", 1, 1, "", 1, 1, "", "", "", "ann@x.io", "", "", "", "", "", "{}", "Ann", "", "{}",
                "", "", "", "Acme", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "COM-1", "1", "{}", false, "", 0L, 0L);
        // Total and balance are both 100.0 and the status starts as "Sent", so the later Partial
        // and Paid come from the pushes.
        db.insertInvoice("INV-P", 1, 1, 1, 0, "PEO-P", "1000", "2000", 100.0, 0.0, 0.0, 100.0, 100.0, "", "", "{}", "Sent",
                "", "INV-9", "", "active", "", "", "USD", "U1", "dev", 1000L, false, "", "Biz", "",
                "", "", "", "", "", "", 2, "", 0, 0, "");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        push(service, "INV-P", 40, "T1");
        assertEquals(40.0, Double.parseDouble(invoice(activity).code), 0.001);
        // 40 of a 100.0 total gives Partial.
        assertEquals("Partial", invoice(activity).getCategory());

        push(service, "INV-P", 40, "T1"); // the same transaction again is not applied twice
        assertEquals(40.0, Double.parseDouble(invoice(activity).code), 0.001);

        push(service, "INV-P", 60, "T2");
        // 40 plus 60 reaches the 100.0 total, which gives Paid; 40 + 40 + 60 would have overshot.
        assertEquals(100.0, Double.parseDouble(invoice(activity).code), 0.001);
        assertEquals("Paid", invoice(activity).getCategory());
    }
}
