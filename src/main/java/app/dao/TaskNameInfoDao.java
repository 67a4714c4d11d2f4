/*
 * Declares the five TableTaskNameInfo operations that TaskNameDaoImpl implements against the
 * tasknameinfo table.
 */
package app.dao;

import com.evdedor.db.model.TableTaskNameInfo;

import java.util.List;

public interface TaskNameInfoDao {

    void updateUserId(String userId);

    void updateModificationDate(String tempModificationDate);

    void insertTasks(List<TableTaskNameInfo> Task);

    void deleteAllTasks();

    List<Integer> getUserIds();


}
