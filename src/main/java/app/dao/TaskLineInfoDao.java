/*
 * Declares data access for TableTaskLineInfo records and for the NewItemInfoTopProduct,
 * PkRecurringDateData and TablePK result types. Lookups take string keys such as task, user,
 * project, invoice or product. Keyed updates end with the line's uniqueId, except
 * updateLineStatus, which ends with pk and takes its modification date as a String. getPrimaryKeys
 * accepts a caller-built SupportSQLiteQuery.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import com.evdedor.db.model.TableTaskLineInfo;
import com.evdedor.db.model.additional.NewItemInfoTopProduct;
import com.evdedor.db.model.additional.PkRecurringDateData;
import com.evdedor.db.model.additional.TablePK;

import java.util.List;

public interface TaskLineInfoDao {
    List<TableTaskLineInfo> getLinesByTask(String uniqueTaskId);

    List<TableTaskLineInfo> getLinesByUser(String userId);

    List<TableTaskLineInfo> getLinesByProject(String projectId);

    List<TableTaskLineInfo> getLinesByStatus(String status);

    List<TableTaskLineInfo> getAllLines();

    // Single line fetch by PK
    TableTaskLineInfo getLineByPk(String pk);

    void updateLineStatus(String priority, String modificationdate, String pk);

    // Insert or update single line
    void insertLine(TableTaskLineInfo line);

    void updateLine(TableTaskLineInfo line);

    // Bulk insert
    void insertLines(List<TableTaskLineInfo> lines);

    void updateModificationDate(String modificationDate);

    void updateUserId(String userId);

    // Deletes
    void deleteLinesByTask(String uniqueTaskId);

    void deleteLinesByProject(String projectId);

    void deleteAllLines();

    List<TableTaskLineInfo> getLinesByInvoice(String invoiceId);

    List<TableTaskLineInfo> getLinesByGroup(String json);

    List<TableTaskLineInfo> getLinesByDueDate(String current);

    List<TableTaskLineInfo> getLinesByProduct(String productId);

    String getLineName(String lineId);

    void updateLineNames(String title, String productDesc, String uniqueId);

    /**
     * synchId is a long here, while getLineSyncId returns a String.
     */
    void updateLineSynchId(long synchId, String uniqueId);

    void updateLineQuantity(long quantity, String uniqueId);

    void updateLineAmount(long amount, String uniqueId);

    void updateLineOrder(long index, String uniqueId);

    List<NewItemInfoTopProduct> getTopProducts(String userId, String proId);

    List<TableTaskLineInfo> getLinesByCustomer(String ent);

    /**
     * Returns PkRecurringDateData rows rather than line entities.
     */
    List<PkRecurringDateData> getRecurringDates(String uniqueId, String date);

    String getLineSyncId(String pk);

    String getLineGuid(String pk);

    /**
     * projectId comes before uniqueId.
     */
    List<TableTaskLineInfo> getLinesByTaskAndUser(String projectId, String uniqueId);

    List<TablePK> getPrimaryKeys(SupportSQLiteQuery query);

    List<TableTaskLineInfo> getLinesByTaskRange(String taskId, String startDate);

}
