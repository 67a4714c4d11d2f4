/*
 * Runs fixed count queries against a RoomDatabase and maps each single-row result to an int or an
 * InvoiceCountData, and also reads the first column of every row of a caller-built query as
 * strings. Every method first asserts that it is not running inside a suspending transaction, then
 * queries through DBUtil.query with no cursor copy and no cancellation signal. The cursor is
 * closed in a finally block, and the pooled RoomSQLiteQuery is also released there when the method
 * acquired one itself. The only shared state is the database handle given to the constructor.
 */
package app.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.evdedor.db.model.additional.InvoiceCountData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InvoiceCountDaoImpl implements InvoiceCountDao {
   /**
    * Every query in this class runs through this handle, which is set once in the constructor.
    */
   private final RoomDatabase database;

   public InvoiceCountDaoImpl(RoomDatabase database) {
      this.database = database;
   }

   /**
    * None of the queries here need type converters, so Room gets an empty, immutable list.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public int getTotalCount() {
      // Seven COUNT(*) subqueries are stacked with UNION ALL and then summed. ALL matters here:
      // with plain UNION, two tables that each had 5 live rows would leave one 5, and the sum
      // would drop to 5 instead of 10. Invoices exclude the 'Recurring' and 'Void' statuses. Items
      // use isdeleted != 1 while the other tables use = 0, so an item whose flag holds some other
      // value is still counted. The query has no placeholders, so 0 arguments are acquired.
      RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("Select SUM(a) from (Select COUNT(*) as a from invoiceinfo WHERE (isdeleted = 0 AND invoicestatus!='Recurring' AND invoiceinfo.invoicestatus!='Void') UNION all Select COUNT(*) as a from estimateinfo WHERE isdeleted = 0 UNION all Select COUNT(*) as a from companiesinfo WHERE isdeleted = 0 UNION all Select COUNT(*) as a from people WHERE isdeleted = 0 UNION all Select COUNT(*) as a from taskinfo WHERE isdeleted = 0 UNION all Select COUNT(*) as a from newiteminfo WHERE isdeleted != 1 UNION all Select COUNT(*) as a from taxinfo WHERE isdeleted = 0)", 0);
      this.database.assertNotSuspendingTransaction();
      // The false flag skips copying the cursor, and null means the query cannot be cancelled.
      Cursor _cursor = DBUtil.query(this.database, _sql, false, null);

      int count;
      try {
         // If the cursor has no first row, the total stays 0.
         int _result = 0;
         if (_cursor.moveToFirst()) {
            _result = _cursor.getInt(0);
         }

         count = _result;
      } finally {
         // The cursor is closed before the query is released back to Room's pool, and _sql must
         // not be touched after release.
         _cursor.close();
         _sql.release();
      }

      return count;
   }

   @Override
   public InvoiceCountData getInvoiceCounts(String companyID) {
      // The query is one outer SELECT of 17 scalar subqueries, each filtered to the given company.
      // Its aliases jump from count9 to count14 before count10, and there is no count11. The
      // payment counts count7 and count18 count distinct (paymentnumber, person) pairs taken from
      // two sources: payments on active invoices that are not recurring or void, and payments tied
      // straight to a person whose paymenttoinvoice is empty. UNION removes a pair found in both
      // sources. Payments linked to a credit note are left out. count7 takes payment type 0 or
      // NULL, while count18 takes type 2.
      RoomSQLiteQuery _sql = RoomSQLiteQuery.acquire("select (select count(*) from invoiceinfo INNER JOIN people ON people.pk=invoiceinfo.invoicetopeople WHERE (invoiceinfo.state='active' AND invoiceinfo.isdeleted = 0 AND invoiceinfo.type = 0 AND invoiceinfo.invoicestatus!='Recurring') AND people.peopletocompany=? AND people.isdeleted != 1) as count1,  (select count(*) from estimateinfo INNER JOIN people ON people.pk=estimateinfo.estimatetopeople WHERE  (estimateinfo.type='0' AND estimateinfo.state='active' AND estimateinfo.isdeleted = 0) AND people.peopletocompany=? AND people.isdeleted != 1) as count2, (select count(*) from estimateinfo INNER JOIN people ON people.pk=estimateinfo.estimatetopeople WHERE (estimateinfo.type='1' AND estimateinfo.state='active' AND estimateinfo.isdeleted = 0) AND people.peopletocompany=? AND people.isdeleted != 1) as count3, (select count(*) from expenseinfo INNER JOIN people ON people.pk=expenseinfo.expensetopeople WHERE expenseinfo.status='active' AND expenseinfo.isdeleted = 0 AND expenseinfo.expensestatus!='Recurring' AND people.peopletocompany=? AND people.isdeleted != 1) as count4, (select count(*) from timeloginfo  WHERE (timelogtocompany=? AND timeloginfo.isdeleted = 0)) as count5, (select count(*) from creditnoteinfo INNER JOIN people ON people.pk=creditnoteinfo.credittopeople WHERE creditnoteinfo.status='active' AND creditnoteinfo.type = 0 AND creditnoteinfo.isdeleted = 0 AND people.peopletocompany=? AND people.isdeleted != 1) as count6, (select count(*) from ( select paymentinfo.paymentnumber,people.pk as peoplePk from paymentinfo INNER JOIN invoiceinfo ON invoiceinfo.pk=paymentinfo.paymenttoinvoice INNER JOIN people ON people.pk=invoiceinfo.invoicetopeople  WHERE (paymentinfo.paymenttocreditnote = '' OR paymentinfo.paymenttocreditnote IS NULL) and (invoiceinfo.state='active' AND invoiceinfo.isdeleted = 0 AND invoiceinfo.invoicestatus!='Recurring' AND invoiceinfo.invoicestatus!='Void') AND people.peopletocompany=?  AND people.isdeleted != 1 AND paymentinfo.isdeleted=0 AND (paymentinfo.type = 0 OR paymentinfo.type IS NULL) group by paymentinfo.paymentnumber,peoplePk  UNION select paymentinfo.paymentnumber,people.pk as peoplePk from paymentinfo INNER JOIN people ON people.pk=paymentinfo.people_id WHERE (paymentinfo.paymenttocreditnote = '' OR paymentinfo.paymenttocreditnote IS NULL) AND people.peopletocompany=? AND (people.status='active' OR people.status= 'Cactive') AND people.isdeleted != 1  AND paymentinfo.isdeleted=0 AND paymentinfo.paymenttoinvoice = '' AND (paymentinfo.type = 0 OR paymentinfo.type IS NULL) group by paymentinfo.paymentnumber,peoplePk  )) as count7, (select count(*) from projectinfo WHERE projectocompany =? AND isdeleted != 1) as count8, (select count(*) from newiteminfo  WHERE itemtocompany =? AND isdeleted = 0) as count9, (select count(*) from taskinfo  WHERE tasktocompany =? AND isdeleted = 0 AND (tasktoproject = 0 OR tasktoproject = '')) as count14, (select count(*) from estimateinfo INNER JOIN people ON people.pk=estimateinfo.estimatetopeople WHERE  (estimateinfo.type='2' AND estimateinfo.state='active' AND estimateinfo.isdeleted = 0) AND people.peopletocompany=? AND people.isdeleted != 1) as count10, (select count(*) from invoiceinfo INNER JOIN people ON people.pk=invoiceinfo.invoicetopeople WHERE (invoiceinfo.state='active' AND invoiceinfo.isdeleted = 0 AND invoiceinfo.type = 2 AND invoiceinfo.invoicestatus!='Recurring') AND people.peopletocompany=? AND people.isdeleted != 1) as count12, (select count(*) from invoiceinfo INNER JOIN people ON people.pk=invoiceinfo.invoicetopeople WHERE (invoiceinfo.state='active' AND invoiceinfo.isdeleted = 0  AND (invoiceinfo.type = 1 OR (invoiceinfo.type = 2 AND invoiceinfo.ammountpaid != 0))  AND invoiceinfo.invoicestatus!='Recurring') AND people.peopletocompany=? AND people.isdeleted != 1) as count13, (select count(*) from estimateinfo INNER JOIN people ON people.pk=estimateinfo.estimatetopeople WHERE  (estimateinfo.type='3' AND estimateinfo.state='active' AND estimateinfo.isdeleted = 0) AND people.peopletocompany=? AND people.isdeleted != 1) as count15, (select count(*) from invoiceinfo INNER JOIN people ON people.pk=invoiceinfo.invoicetopeople WHERE (invoiceinfo.state='active' AND invoiceinfo.isdeleted = 0 AND invoiceinfo.type = 3 AND invoiceinfo.invoicestatus!='Recurring') AND people.peopletocompany=? AND people.isdeleted != 1) as count16, (select count(*) from creditnoteinfo INNER JOIN people ON people.pk=creditnoteinfo.credittopeople WHERE (creditnoteinfo.status='active' AND creditnoteinfo.isdeleted = 0 AND creditnoteinfo.type = 1) AND people.peopletocompany=? AND people.isdeleted != 1) as count17,(select count(*) from (\nselect paymentinfo.paymentnumber,people.pk as peoplePk from paymentinfo INNER JOIN invoiceinfo ON invoiceinfo.pk=paymentinfo.paymenttoinvoice INNER JOIN people ON people.pk=invoiceinfo.invoicetopeople \nWHERE (paymentinfo.paymenttocreditnote = '' OR paymentinfo.paymenttocreditnote IS NULL) and (invoiceinfo.state='active' AND invoiceinfo.isdeleted = 0 AND invoiceinfo.invoicestatus!='Recurring' AND invoiceinfo.invoicestatus!='Void') AND people.peopletocompany=? \nAND people.isdeleted != 1 AND paymentinfo.isdeleted=0 AND paymentinfo.type = 2 group by paymentinfo.paymentnumber,peoplePk \nUNION\nselect paymentinfo.paymentnumber,people.pk as peoplePk from paymentinfo INNER JOIN people ON people.pk=paymentinfo.people_id WHERE (paymentinfo.paymenttocreditnote = '' OR paymentinfo.paymenttocreditnote IS NULL) AND people.peopletocompany=? AND (people.status='active' OR people.status='Vactive') AND people.isdeleted != 1 \nAND paymentinfo.isdeleted=0 AND paymentinfo.paymenttoinvoice = '' AND paymentinfo.type = 2  group by paymentinfo.paymentnumber,peoplePk \n)) as count18", 19);
      // Each of the 19 placeholders receives the same companyID: one for each single-source
      // subquery and two each for count7 and count18. Bind indexes are 1-based and must stay in
      // step with the 19 passed to acquire.
      int _argIndex = 1;
      _sql.bindString(1, companyID);
      _argIndex = 2;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 3;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 4;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 5;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 6;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 7;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 8;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 9;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 10;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 11;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 12;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 13;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 14;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 15;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 16;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 17;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 18;
      _sql.bindString(_argIndex, companyID);
      _argIndex = 19;
      _sql.bindString(_argIndex, companyID);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _sql, false, null);

      InvoiceCountData data;
      try {
         InvoiceCountData _result = null;
         // If the cursor has no row, _result stays null and the method returns null.
         if (_cursor.moveToFirst()) {
            // Columns are read by position in SELECT order, not by alias number. Index 9 is
            // count14, 10 is count10, 11 is count12, 12 is count13, 13 is count15, 14 is count16,
            // 15 is count17 and 16 is count18. Moving one subquery in the SQL shifts every later
            // index.
            int _tmpInv = _cursor.getInt(0);
            int _tmpEst = _cursor.getInt(1);
            int _tmpPur = _cursor.getInt(2);
            int _tmpExp = _cursor.getInt(3);
            int _tmpTim = _cursor.getInt(4);
            int _tmpCre = _cursor.getInt(5);
            int _tmpPay = _cursor.getInt(6);
            int _tmpProj = _cursor.getInt(7);
            int _tmpItem = _cursor.getInt(8);
            // Index 9 holds count14, the task rows whose tasktoproject is 0 or empty.
            int _tmpTask = _cursor.getInt(9);
            int _tmpSales = _cursor.getInt(10);
            int _tmpIncome = _cursor.getInt(11);
            int _tmpCredit = _cursor.getInt(12);
            int _tmpStock = _cursor.getInt(13);
            int _tmpBazket = _cursor.getInt(14);
            int _tmpPurchase = _cursor.getInt(15);
            int _tmpBillPay = _cursor.getInt(16);
            // the task count (column 9) is passed after columns 10..12
            _result = new InvoiceCountData(_tmpInv, _tmpEst, _tmpPur, _tmpExp, _tmpTim, _tmpCre, _tmpPay, _tmpProj, _tmpItem, _tmpTask, _tmpSales, _tmpIncome, _tmpCredit, _tmpStock, _tmpBazket, _tmpPurchase, _tmpBillPay);
         }

         data = _result;
      } finally {
         // The cursor is closed first, then the acquired query goes back to Room's pool.
         _cursor.close();
         _sql.release();
      }

      return data;
   }

   @Override
   public List<String> queryStrings(SupportSQLiteQuery query) {
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, query, false, null);

      List strings;
      try {
         // The list is pre-sized to the row count, and a query with no rows yields an empty list
         // rather than null.
         List<String> _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            // Only column 0 is read, so any extra selected columns are ignored.
            String _item = _cursor.getString(0);
            _result.add(_item);
         }

         strings = _result;
      } finally {
         _cursor.close();
      }

      return strings;
   }
}
