/*
 * Declares the data-access contract for TableEstimateInfo records and for two joined result types,
 * TableEstimateInfoPeople and EstimatePeople; this interface holds no implementation. Reads return
 * lists, single records, id lists or int counts. Writes take whole entities, lists of entities, or
 * single values keyed by a string pk or uniqueIdentifier. Several methods accept a caller-built
 * SupportSQLiteQuery, so the caller chooses the SQL and bound arguments for those. Most keyed
 * update methods pair the new value with a long modification date, while updateModificationDate
 * takes a String and no key.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import com.evdedor.db.model.TableEstimateInfo;
import com.evdedor.db.model.additional.EstimatePeople;
import com.evdedor.db.model.additional.TableEstimateInfoPeople;

import java.util.List;

public interface EstimateInfoDao {

    List<TableEstimateInfo> getEstimatesByUser(String userId, String projectId);

    /**
     * Runs whatever SupportSQLiteQuery the caller builds, so the filter and its bound arguments
     * live with the caller; results arrive as strings.
     */
    List<String> getEstimateIdsByQuery(SupportSQLiteQuery query);

    List<TableEstimateInfo> getEstimatesByTask(String taskId);

    void insertEstimate(TableEstimateInfo estimate);

    /**
     * The argument order is name, notes, taxId, the long modification date, then the pk that
     * selects the record; the first three are all String, so swapping them still compiles.
     */
    void updateEstimateDetails(String name, String notes, String taxId, long modificationDate, String pk);

    List<TableEstimateInfo> getEstimatesByGroup(String taskGroup);

    TableEstimateInfo getEstimateByPk(String pk);

    void deleteEstimateByPk(String pk);

    void updateEstimateTax(String totalTax, String taxId, long modificationDate, String pk);

    List<Integer> getEstimateUserIds(SupportSQLiteQuery query);

    List<TableEstimateInfo> getEstimatesByProjectAndUser(String projectId, String userId, String status);

    List<TableEstimateInfo> getEstimatesByProject(String projectId);

    List<TableEstimateInfo> getEstimatesByStatus(String userId, String status);

    void updateEstimateModificationDate(String value, long modificationDate, String pk);

    void updateEstimateSynchId(String synchId, long modificationDate, String pk);

    void updateEstimateGuid(String guid, long modificationDate, String pk);

    void updateEstimateSyncDate(String syncDate, long modificationDate, String pk);

    /**
     * Status is an int here, while getEstimatesByStatus and getEstimatesByProjectAndUser take
     * status as a String, so callers must pass the matching type.
     */
    List<TableEstimateInfoPeople> getEstimatePeopleByStatus(String userId, int status, String projectId);

    List<Integer> getEstimateUserIdsByDetails(int status, String userId, String projectId, String name, String currencySymbol, String calendarId);

    void insertEstimates(List<TableEstimateInfo> estimates);

    void updateModificationDate(String modificationDate);

    void updateUserId(String userId);

    void deleteAllEstimates();

    List<TableEstimateInfoPeople> getEstimatePeopleByProject(String projectId);

    List<TableEstimateInfoPeople> getEstimatePeopleByUser(String userId);

    List<TableEstimateInfoPeople> getEstimatePeople(String userId, int status, String projectId);

    List<TableEstimateInfoPeople> getEstimatePeopleByProjectAndUser(String projectId, String userId);

    List<TableEstimateInfoPeople> getEstimatePeopleByRange(String startTime, String endTime);

    List<EstimatePeople> getEstimatePeopleRaw(SupportSQLiteQuery query);

    void updateEstimate(TableEstimateInfo estimate);

    TableEstimateInfo getEstimateByIdentifier(String uniqueIdentifier);

    List<Integer> getEstimateUserIdsByRange(String status, String projectId, String endTime);

    List<String> getEstimateNamesByUser(String status, String userId, String projectId, String name);

    List<String> getEstimateIdsByAmount(String status, String userId, double amount, String projectId);

    List<Long> getEstimateTimestamps(String userId, String status);

    /**
     * Amount is a String while total and tax are long; the record is chosen by uniqueIdentifier
     * rather than pk, and no modification date is passed.
     */
    void updateEstimateAmount(String amount, long total, long tax, String uniqueIdentifier);

    void updateEstimateStatus(String status, long modificationDate, String uniqueIdentifier);

    void updateEstimateSyncTime(long syncTime, String pk);

    List<TableEstimateInfo> getEstimatesByAllProjectData(String versionStartDate, String modificationDate);

    List<TableEstimateInfo> getEstimatesByDateRange(String startDate, String endDate);

    /**
     * The currency code comes after the long modification date, and the key, named pkKey, is last.
     */
    void updateEstimateCurrency(String currency, long modificationDate, String currencyCode, String pkKey);

    int countEstimatesByStatus(int status);

    int countEstimatesByStatusAndUser(int status, String userId);

    int getEstimateCount();

    int countEstimatesByUser(String userId);

    int getPendingEstimateCount();

    int getEstimateStatusCount();

    int getEstimateSyncCount();
}
