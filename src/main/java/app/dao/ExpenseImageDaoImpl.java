/*
 * Implements ExpenseImageDao over a Room database, using statements that Room prepares for each
 * instance. Inserts go through an EntityInsertionAdapter that writes INSERT OR REPLACE into
 * expenseimageinfo, so a row that clashes on a key constraint is replaced rather than rejected.
 * deleteAll runs a shared DELETE with no WHERE clause, which clears the table. Each public write
 * first asserts it is not inside a suspending transaction. It then runs in its own transaction,
 * which commits only if setTransactionSuccessful is reached.
 */
package app.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdedor.db.model.TableExpenseImageInfo;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExpenseImageDaoImpl implements ExpenseImageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TableExpenseImageInfo> __insertionAdapterOfTableExpenseImageInfo;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ExpenseImageDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Binds the seven columns by position in the order listed in the INSERT, so a new column means
    // changing the SQL and the bind indices together.
    this.__insertionAdapterOfTableExpenseImageInfo = new EntityInsertionAdapter<TableExpenseImageInfo>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `expenseimageinfo` (`imagetoexpense`,`expensetoimageinfo`,`modificationdate`,`user_id`,`created_date`,`sync_date`,`isdeleted`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TableExpenseImageInfo entity) {
        // The first two columns are bound without a null check, unlike columns 3 to 7, which bind
        // SQL NULL when their getter returns null.
        statement.bindString(1, entity.getImageToExpense());
        statement.bindString(2, entity.getExpenseToImageInfo());
        if (entity.getModificationDate() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getModificationDate());
        }
        if (entity.getUserId() == null) {
          statement.bindNull(4);
        } else {
          // User id and created date are bound as integers, while modification and sync dates are
          // bound as text.
          statement.bindLong(4, entity.getUserId());
        }
        if (entity.getCreatedDate() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getCreatedDate());
        }
        if (entity.getSyncDate() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSyncDate());
        }
        // isDeleted yields a boxed Integer, which is bound as an integer or, when null, as NULL.
        final Integer _tmp;
        _tmp = entity.isDeleted();
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM expenseimageinfo";
        return _query;
      }
    };
  }

  // No type converters are involved, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertAll(final List<TableExpenseImageInfo> images) {
    // The assertion runs before beginTransaction, so a misuse fails before any transaction is
    // opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so an exception on any row skips
      // setTransactionSuccessful and endTransaction rolls back the entire batch; an empty list
      // writes nothing and commits.
      __insertionAdapterOfTableExpenseImageInfo.insert(images);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final TableExpenseImageInfo image) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTableExpenseImageInfo.insert(image);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in the outer finally,
    // so it is handed back even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
