/*
 * Declares data access for TableTaskInfo records: list lookups by user, project, client, status or
 * date range, a single lookup by pk, inserts, updates, deletes and a count. Two methods take a
 * caller-built SupportSQLiteQuery.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteQuery;
import com.evdedor.db.model.TableTaskInfo;

import java.util.List;

public interface TaskInfoDao {

    List<TableTaskInfo> getTasksByUser(String userId);

    /**
     * Takes three strings in the order sync date, modification date, project id.
     */
    List<TableTaskInfo> getUnsyncedTasks(String syncdate, String modificationdate, String projectId);

    TableTaskInfo getTaskByPk(String pk);

    /**
     * The sync date is a String but the modification date is a long.
     */
    void updateTaskSyncDate(String syncdate, long modificationdate, String pk);

    /**
     * isdeleted is passed as an int, with a long modification date, keyed by pk.
     */
    void updateTaskStatus(int isdeleted, long modificationdate, String pk);

    void insertTasks(List<TableTaskInfo> tasks);

    void insertTask(TableTaskInfo task);

    void updateTask(TableTaskInfo task);

    void updateModificationDate(String modificationDate);

    void updateUserId(String userId);

    void deleteTasksByUserId(String userId);

    void deleteAllTasks();

    void updateTaskValue(String value, String pk);

    int getTaskCount();

    List<TableTaskInfo> getTasksByUserId(String userId, String projectId);

    List<TableTaskInfo> getTasksByProject(String projectId);

    List<TableTaskInfo> getTasksByQuery(SupportSQLiteQuery query);

    List<TableTaskInfo> getTasksByRawQuery(SupportSQLiteQuery query);

    List<TableTaskInfo> getTasksByProjectAndUser(String projectId, String userId);

    List<TableTaskInfo> getTasksByClient(String status, String clientId, String projectId);

    List<TableTaskInfo> getTasksByDateRange(String rangeStart, String rangeEnd);

    List<TableTaskInfo> getTasksByProjectAndDate(String projectId, String startDate, String endDate);

    int countTasksByStatus(int status);

    List<TableTaskInfo> getTasksByUserAndStatus(String userId, String status, String projectId);

    /**
     * Status is an int here but a String in getTasksByUserAndStatus and getTasksByClient.
     */
    List<TableTaskInfo> getTasksByStatus(String userId, int status);

    List<TableTaskInfo> getTasksByUserAndType(String userId, int type);

    List<TableTaskInfo> getActiveTasks(String userId, String start, String end);

    List<TableTaskInfo> getTasksByUserAndDate(String userId, String start, String end);
}
