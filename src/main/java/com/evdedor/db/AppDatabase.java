/*
 * Declares the four DAO getters of the Room database; AppDatabase_Impl builds the open helper and
 * each DAO.
 */
package com.evdedor.db;

import androidx.room.RoomDatabase;

import app.dao.ExpenseImageDao;
import app.dao.InvoiceCountDao;
import app.dao.PaymentDaoImpl;
import app.dao.TaskNameInfoDao;

/** Room view of MoonBook2.db; the schema is DatabaseHelper's (see AppDatabase_Impl). */
public abstract class AppDatabase extends RoomDatabase {
    public abstract PaymentDaoImpl getPaymentDao();

    public abstract ExpenseImageDao getExpenseImageDao();

    public abstract TaskNameInfoDao getTaskNameDao();

    public abstract InvoiceCountDao getInvoiceCountDao();
}
