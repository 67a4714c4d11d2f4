/*
 * Reads and soft-deletes rows of paymentinfo through Room. getPaymentsByInvoice returns only rows
 * whose isdeleted is 0. markPaymentsDeleted sets isdeleted to 1, so the marked payments drop out
 * of later reads without their rows being removed.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdedor.db.model.TablePaymentInfo;

import java.util.ArrayList;
import java.util.List;

import database.DatabaseHelper;

/** The PaymentDao queries the app calls, on paymentinfo (rows filled by DatabaseHelper.rowOf). */
public final class PaymentDaoImpl {
    private final RoomDatabase __db;
    /**
     * A compiled UPDATE shared by every markPaymentsDeleted call. Each use pairs acquire with
     * release.
     */
    private final SharedSQLiteStatement __markDeleted;

    public PaymentDaoImpl(RoomDatabase db) {
        this.__db = db;
        this.__markDeleted = new SharedSQLiteStatement(db) {
            @Override public String createQuery() {
                return "UPDATE paymentinfo SET isdeleted = 1, modificationdate = ? WHERE pk = ?";
            }
        };
    }

    public List<TablePaymentInfo> getPaymentsByInvoice(String invoicePk) {
        // Room's guard against running this blocking query inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        List<TablePaymentInfo> result = new ArrayList<>();
        // Try-with-resources closes the cursor even if building a row throws. An invoice with no
        // live payments gives an empty list.
        try (Cursor c = __db.query(new SimpleSQLiteQuery("SELECT * FROM paymentinfo WHERE isdeleted = 0 AND paymenttoinvoice = ?", new Object[]{invoicePk}))) {
            while (c.moveToNext()) result.add(DatabaseHelper.rowOf(c, TablePaymentInfo.class));
        }
        return result;
    }

    public void markPaymentsDeleted(long modificationDate, String pk) {
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement st = __markDeleted.acquire();
        try {
            // The modification date is bound as its decimal string, for example 1700000000000
            // becomes "1700000000000".
            st.bindString(1, String.valueOf(modificationDate));
            st.bindString(2, pk);
            // The update runs in its own transaction. It commits only when
            // setTransactionSuccessful is reached, and endTransaction runs either way.
            __db.beginTransaction();
            try {
                st.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            // Release sits in the outer finally, so the shared statement is returned even when
            // binding or the update fails.
            __markDeleted.release(st);
        }
    }
}
