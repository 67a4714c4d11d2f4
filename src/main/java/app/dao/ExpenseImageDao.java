/*
 * Declares insertAll, insert and deleteAll on TableExpenseImageInfo records, implemented by
 * ExpenseImageDaoImpl.
 */
package app.dao;

import com.evdedor.db.model.TableExpenseImageInfo;

import java.util.List;

public interface ExpenseImageDao {

    void insertAll(List<TableExpenseImageInfo> images);

    void insert(TableExpenseImageInfo image);

    void deleteAll();
}
