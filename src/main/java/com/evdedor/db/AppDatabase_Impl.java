/*
 * A Room database whose schema comes from DatabaseHelper instead of entity annotations: creating,
 * dropping and clearing tables and the invalidation tracker's table list all read
 * DatabaseHelper.SCHEMA or createStatements(). Room's open helper is given this delegate and an
 * identity hash built from the version and those statements. Each DAO is created lazily on first
 * request, under double-checked locking on this instance.
 */
package com.evdedor.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

import app.dao.ExpenseImageDao;
import app.dao.ExpenseImageDaoImpl;
import app.dao.InvoiceCountDao;
import app.dao.InvoiceCountDaoImpl;
import app.dao.PaymentDaoImpl;
import app.dao.TaskNameDaoImpl;
import app.dao.TaskNameInfoDao;
import database.DatabaseHelper;

/** Hand-written in place of Room's generated class: same tables and version as DatabaseHelper. */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Volatile so that a thread reading a DAO outside the lock sees it fully constructed.
    private volatile PaymentDaoImpl paymentDao;
    private volatile ExpenseImageDao expenseImageDao;
    private volatile TaskNameInfoDao taskNameDao;
    private volatile InvoiceCountDao invoiceCountDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // Room's version matches DatabaseHelper's, so both open the same file at the same version.
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(DatabaseHelper.DB_VERSION) {
            @Override public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String s : DatabaseHelper.createStatements()) db.execSQL(s);
            }
            @Override public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String t : DatabaseHelper.SCHEMA.keySet()) db.execSQL("DROP TABLE IF EXISTS " + t);
            }
            @Override public void onCreate(@NonNull SupportSQLiteDatabase db) { }
            // Room's invalidation tracker needs this call on each opened connection to report
            // table changes.
            @Override public void onOpen(@NonNull SupportSQLiteDatabase db) { internalInitInvalidationTracker(db); }
            @Override public void onPreMigrate(@NonNull SupportSQLiteDatabase db) { }
            @Override public void onPostMigrate(@NonNull SupportSQLiteDatabase db) { }
            @Override @NonNull public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Validation runs the create statements again and, once they have run, always
                // reports the schema as valid.
                for (String s : DatabaseHelper.createStatements()) db.execSQL(s);
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        // Built from the version and the statements' hashCode; the same string serves as identity
        // and legacy hash.
        String hash = "moonbook-" + DatabaseHelper.DB_VERSION + "-" + DatabaseHelper.createStatements().hashCode();
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(new RoomOpenHelper(config, delegate, hash, hash)).build());
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views; every table in SCHEMA is observed.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), DatabaseHelper.SCHEMA.keySet().toArray(new String[0]));
    }

    @Override
    public void clearAllTables() {
        // Room throws here if called on the main thread.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            // Rows are deleted inside one transaction, so either every table is emptied or none;
            // the tables stay.
            for (String t : DatabaseHelper.SCHEMA.keySet()) db.execSQL("DELETE FROM `" + t + "`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @Override public PaymentDaoImpl getPaymentDao() {
        // Checked once without the lock for speed and again inside it, so two threads can't each
        // create a DAO.
        if (paymentDao == null) synchronized (this) { if (paymentDao == null) paymentDao = new PaymentDaoImpl(this); }
        return paymentDao;
    }

    @Override public ExpenseImageDao getExpenseImageDao() {
        if (expenseImageDao == null) synchronized (this) { if (expenseImageDao == null) expenseImageDao = new ExpenseImageDaoImpl(this); }
        return expenseImageDao;
    }

    @Override public TaskNameInfoDao getTaskNameDao() {
        if (taskNameDao == null) synchronized (this) { if (taskNameDao == null) taskNameDao = new TaskNameDaoImpl(this); }
        return taskNameDao;
    }

    @Override public InvoiceCountDao getInvoiceCountDao() {
        if (invoiceCountDao == null) synchronized (this) { if (invoiceCountDao == null) invoiceCountDao = new InvoiceCountDaoImpl(this); }
        return invoiceCountDao;
    }
}
