/*
 * Declares the data-access contract for TableUserPermission rows: inserts, reads by a raw query or
 * by company and user, a 13-argument update, and deletes for one user or for all rows.
 */
package app.dao;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.evdedor.db.model.TableUserPermission;

import java.util.List;

public interface UserPermissionDao {

    void insertUserPermission(TableUserPermission userPermission);

    void insertUserPermissions(List<TableUserPermission> permissions);

    List<TableUserPermission> getUserPermissionsByQuery(SupportSQLiteQuery queryString);

    List<TableUserPermission> getAllUserPermissions(int companyId, String userId);

    /**
     * The update mixes five int flags with string keys. It takes the user id as a long, while
     * deleteUserPermissions and getAllUserPermissions take it as a String.
     */
    void updateUserPermission(int oldValue, int isHoldPermission, int isLock, int isSyncWithDC, int isPermissionChange, String isPermissionDelete, String key
            , String functionality, String displyKey, int pKey, String uKey, long userId,String oldKey);

    void deleteUserPermissions(String userId);

    List<String> getPermissionList();

    void deleteAllUserPermissions();
}
