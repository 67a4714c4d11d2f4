/*
 * Declares data access for TableExpenseInfo records and for the ExpenseCount and ExpensePeople
 * result types; there is no implementation here. Lookups take task, user, project, date, group, pk
 * or guid strings. Writes take whole entities or single values keyed by pk or uniqueIdentifier.
 * Four methods take a caller-built SupportSQLiteQuery, so their SQL and arguments come from the
 * caller.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import com.evdedor.db.model.TableExpenseInfo;
import com.evdedor.db.model.additional.ExpenseCount;
import com.evdedor.db.model.additional.ExpensePeople;

import java.util.List;

public interface ExpenseInfoDao {

    List<TableExpenseInfo> getExpensesByTask(String taskId);

    List<TableExpenseInfo> getExpensesByUser(String userId);

    List<TableExpenseInfo> getExpensesByProject(String projectId);

    List<TableExpenseInfo> getExpensesByDate(String date);

    List<TableExpenseInfo> getExpensesByGroup(String taskGroup);

    TableExpenseInfo getExpenseByPk(String pk);

    TableExpenseInfo getExpenseByGuid(String guid);

    void insertExpenses(List<TableExpenseInfo> expenses);

    void insertExpense(TableExpenseInfo expense);

    void updateModificationDate(String modificationDate);

    void updateUserId(String userId);

    void deleteExpensesByTask(String taskId);

    void deleteAllExpenses();

    void updateExpenseModificationDate(String value, long modificationDate, String pk);

    void updateExpenseSynchId(String synchId, long modificationDate, String pk);

    void updateExpenseNames(String name, long modificationDate, String description, String pk);

    void updateExpenseSyncTime(long syncTime, String pk);

    void updateExpenseTax(String tax, long modificationDate, String pk);

    /**
     * Amount is a String while both totals are long, and no modification date is passed, unlike
     * updateExpenseTax.
     */
    void updateExpenseTotals(String amount, long totalTax, long grandTotal, String pk);

    void updateExpenseSyncDate(String syncDate, long modificationDate, String pk);

    void updateExpenseGuid(String guid, long modificationDate, String pk);

    List<Long> getExpenseIds(String userId);

    int getExpenseCount(String userId);

    int countExpensesByRange(String status, String userId);

    /**
     * Amount is a double here, placed between the status and the user id.
     */
    List<String> getExpenseIdsByAmount(String status, double amount, String userId);

    List<ExpenseCount> getExpenseCounts(SupportSQLiteQuery query);

    List<String> getExpenseIdsByCurrency(SupportSQLiteQuery query);

    List<String> getExpenseNamesByUser(String status, String userId, String projectId);

    List<String> getExpenseIdsByUser(String status, String userId, String projectId);

    /**
     * Status and userId come before the long modification date, and the row is picked by
     * uniqueIdentifier, not pk.
     */
    void updateExpenseStatus(String status, String userId, long modificationdate, String uniqueIdentifier);

    void updateExpenseUser(String userId, long modificationdate, String uniqueIdentifier);

    /**
     * Takes six arguments: four Strings, including the flag values, then the long modification
     * date, then the uniqueIdentifier key.
     */
    void updateExpenseDetails(String amount, String isTaxValue, String isReceiptScannedLocally, String status, long modificationdate, String uniqueIdentifier);

    int countExpensesByStatus();

    List<TableExpenseInfo> getDeletedExpenses(String status);

    int countAllExpenses();

    List<ExpensePeople> getExpensePeopleByQuery(SupportSQLiteQuery query);

    List<ExpensePeople> getExpensePeople(SupportSQLiteQuery query);

    void updateExpense(TableExpenseInfo expenseInfo);

    /**
     * Status is an int here but a String in getExpenseNamesByUser and getExpenseIdsByUser.
     */
    List<Integer> getExpenseUserIds(int status, String userId, String projectId, String name, String currencySymbol);
}
