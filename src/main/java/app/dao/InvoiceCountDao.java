/*
 * Declares three count lookups: a total, the counts for one company ID, and the string results of
 * a raw SupportSQLiteQuery.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import com.evdedor.db.model.additional.InvoiceCountData;
import java.util.List;

public interface InvoiceCountDao {
    int getTotalCount();

    InvoiceCountData getInvoiceCounts(String companyID);

    List<String> queryStrings(SupportSQLiteQuery query);
}
