/*
 * Declares data access for TableTaxInfo records: lookups by task, user, project, status, group, pk
 * or date range; single and bulk inserts; updates; deletes by project, task, pk or all; and a
 * count. getTaxesByQuery takes a caller-built SupportSQLiteQuery.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import com.evdedor.db.model.TableTaxInfo;

import java.util.List;

public interface TaxInfoDao {

    List<TableTaxInfo> getTaxesByTask(String taskId);

    List<TableTaxInfo> getTaxesByUser(String userId);

    List<TableTaxInfo> getTaxesByProject(String projectId);

    List<TableTaxInfo> getTaxesByStatus(String status);

    List<TableTaxInfo> getTaxesByGroup(String taskGroup);

    // Fetch single
    TableTaxInfo getTaxByPk(String pk);

    List<TableTaxInfo> getTaxesByDateRange(String startDate, String endDate);

    /**
     * Status is an int here but a String in getTaxesByStatus.
     */
    List<TableTaxInfo> getTaxesByUserAndStatus(String userId, int status);

    // Insert single
    void insertTax(TableTaxInfo tax);

    // Insert multiple
    void insertTaxes(List<TableTaxInfo> taxes);

    // Update
    void updateTax(TableTaxInfo tax);

    void updateModificationDate(String modificationDate);

    void updateUserId(String userId);

    void deleteTaxesByProject(String projectId);

    void deleteTaxesByTask(String taskId);

    // Delete by pk
    void deleteTaxByPk(String pk);

    // Delete all
    void deleteAllTaxes();

    void updateTaxSyncDate(String syncedDate, String key);

    void updateTaxAmounts(String amount, String uniqueIdentifier);

    /**
     * The rate is an int with a long timestamp, keyed by uniqueId, whereas updateTaxSyncDate and
     * updateTaxAmounts take only strings.
     */
    void updateTaxRate(int rate, long timestamp, String uniqueId);

    // Count all records
    int getTaxCount();

    List<TableTaxInfo> getTaxesByQuery(SupportSQLiteQuery query);
}
