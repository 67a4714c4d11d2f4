/*
 * Implements TaskNameInfoDao on a Room database for the fourteen-column tasknameinfo table. The
 * constructor builds an insertion adapter, deletion and update adapters keyed on pk, and three
 * shared statements, all tied to the same RoomDatabase. Each write runs in its own transaction,
 * which rolls back unless setTransactionSuccessful is reached. Shared statements are acquired
 * before that transaction and released after it. getUserIds reads through a cursor and returns one
 * boxed Integer per row, keeping NULLs.
 */
package app.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdedor.db.model.TableTaskNameInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TaskNameDaoImpl implements TaskNameInfoDao {
  private final RoomDatabase __db;

  // Writes whole entities with INSERT OR REPLACE, so a row that clashes on a key constraint is
  // replaced rather than failing the insert.
  private final EntityInsertionAdapter<TableTaskNameInfo> __insertionAdapterOfTableTaskNameInfo;

  // Deletes the row whose pk equals the entity's pk; only pk is bound.
  private final EntityDeletionOrUpdateAdapter<TableTaskNameInfo> __deletionAdapterOfTableTaskNameInfo;

  // Runs UPDATE OR REPLACE over all fourteen columns and finds the row by the entity's pk in the
  // WHERE clause.
  private final EntityDeletionOrUpdateAdapter<TableTaskNameInfo> __updateAdapterOfTableTaskNameInfo;

  // None of the three shared statements has a WHERE clause, so each one touches every row of
  // tasknameinfo.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUserId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateModificationDate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTasks;

  public TaskNameDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTableTaskNameInfo = new EntityInsertionAdapter<TableTaskNameInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column order here fixes bind indices 1 to 14 below.
        return "INSERT OR REPLACE INTO `tasknameinfo` (`pk`,`ent`,`opt`,`tasktoproject`,`taskname`,`synchid`,`uniqueidentifier`,`guid`,`tasktotimelog`,`modificationdate`,`user_id`,`created_date`,`sync_date`,`isdeleted`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TableTaskNameInfo entity) {
        // pk is bound without a null check, unlike every other column, which binds SQL NULL when
        // its getter returns null.
        statement.bindString(1, entity.getPk());
        if (entity.getEnt() == null) {
          statement.bindNull(2);
        } else {
          // ent, opt, user id, created date and isdeleted bind as integers; the other nine columns
          // bind as text.
          statement.bindLong(2, entity.getEnt());
        }
        if (entity.getOPT() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getOPT());
        }
        if (entity.getTasktoproject() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getTasktoproject());
        }
        if (entity.getTaskname() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTaskname());
        }
        if (entity.getSynchid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSynchid());
        }
        if (entity.getUniqueidentifier() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getUniqueidentifier());
        }
        if (entity.getGuid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getGuid());
        }
        if (entity.getTasktotimelog() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTasktotimelog());
        }
        if (entity.getModificationdate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getModificationdate());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getUserId());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getCreatedDate());
        }
        if (entity.getSyncDate() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSyncDate());
        }
        if (entity.getIsdeleted() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getIsdeleted());
        }
      }
    };
    this.__deletionAdapterOfTableTaskNameInfo = new EntityDeletionOrUpdateAdapter<TableTaskNameInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `tasknameinfo` WHERE `pk` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TableTaskNameInfo entity) {
        statement.bindString(1, entity.getPk());
      }
    };
    this.__updateAdapterOfTableTaskNameInfo = new EntityDeletionOrUpdateAdapter<TableTaskNameInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // SET also rewrites pk, but the same entity pk is bound at index 1 and in the WHERE
        // clause, so the row keeps its key. OR REPLACE means a uniqueness conflict from the new
        // values deletes the conflicting row instead of aborting the update.
        return "UPDATE OR REPLACE `tasknameinfo` SET `pk` = ?,`ent` = ?,`opt` = ?,`tasktoproject` = ?,`taskname` = ?,`synchid` = ?,`uniqueidentifier` = ?,`guid` = ?,`tasktotimelog` = ?,`modificationdate` = ?,`user_id` = ?,`created_date` = ?,`sync_date` = ?,`isdeleted` = ? WHERE `pk` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TableTaskNameInfo entity) {
        statement.bindString(1, entity.getPk());
        if (entity.getEnt() == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.getEnt());
        }
        if (entity.getOPT() == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.getOPT());
        }
        if (entity.getTasktoproject() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getTasktoproject());
        }
        if (entity.getTaskname() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTaskname());
        }
        if (entity.getSynchid() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSynchid());
        }
        if (entity.getUniqueidentifier() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getUniqueidentifier());
        }
        if (entity.getGuid() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getGuid());
        }
        if (entity.getTasktotimelog() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTasktotimelog());
        }
        if (entity.getModificationdate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getModificationdate());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getUserId());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(12);
        } else {
          statement.bindLong(12, entity.getCreatedDate());
        }
        if (entity.getSyncDate() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getSyncDate());
        }
        if (entity.getIsdeleted() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.getIsdeleted());
        }
        // Index 15 is the WHERE pk, the same value as index 1.
        statement.bindString(15, entity.getPk());
      }
    };
    this.__preparedStmtOfUpdateUserId = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With no WHERE clause, one call sets user_id on every row.
        final String _query = "UPDATE tasknameinfo SET user_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateModificationDate = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // With no WHERE clause, one call overwrites modificationdate on every row.
        final String _query = "UPDATE tasknameinfo SET modificationdate = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTasks = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Clears the whole table; no arguments are bound.
        final String _query = "DELETE FROM tasknameinfo";
        return _query;
      }
    };
  }

  // No type converters are involved, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertTasks(final List<TableTaskNameInfo> Task) {
    // The assertion runs before beginTransaction, so a misuse fails before any transaction is
    // opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so an exception on any row skips
      // setTransactionSuccessful and endTransaction rolls back the entire batch; an empty list
      // writes nothing.
      __insertionAdapterOfTableTaskNameInfo.insert(Task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateModificationDate(final String tempModificationDate) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and index 1 bound before the try, and the outer finally
    // releases it for reuse by later calls even if execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateModificationDate.acquire();
    int _argIndex = 1;
    // Index 1 is the statement's only placeholder.
    _stmt.bindString(_argIndex, tempModificationDate);
    try {
      __db.beginTransaction();
      try {
        // The affected-row count that executeUpdateDelete returns is discarded.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateModificationDate.release(_stmt);
    }
  }

  @Override
  public void updateUserId(final String userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserId.acquire();
    int _argIndex = 1;
    // Same acquire, bind, transaction and release sequence as updateModificationDate, against the
    // user_id statement.
    _stmt.bindString(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateUserId.release(_stmt);
    }
  }

  @Override
  public void deleteAllTasks() {
    __db.assertNotSuspendingTransaction();
    // No argument is bound, and the statement is still released in the outer finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTasks.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllTasks.release(_stmt);
    }
  }

  @Override
  public List<Integer> getUserIds() {
    // There is no ORDER BY, so the list follows whatever row order SQLite returns.
    final String _sql = "SELECT user_id FROM tasknameinfo";
    // Acquired from Room's query pool with zero arguments, and handed back in the finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied, and no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized to the cursor's row count, so an empty table yields an empty list, never null.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      // One entry per row, with duplicates and nulls kept: rows holding 7, NULL, 7 produce [7,
      // null, 7].
      while (_cursor.moveToNext()) {
        final Integer _item;
        // A NULL user_id comes back as null.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released, on both success and exception.
      _cursor.close();
      _statement.release();
    }
  }
}
