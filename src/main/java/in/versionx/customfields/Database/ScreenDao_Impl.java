/*
 * Implements ScreenDao on a RoomDatabase, reading and writing Screen objects through their getters
 * and setters. Each write runs in its own transaction, which commits only if the statement
 * finishes without throwing. The lookup borrows a pooled query, maps each row into a new Screen,
 * then closes the cursor and releases the query. Both the insert SQL and the update SQL list the
 * columns in the order id, title, formId, order, and the bind methods follow that order.
 */
package in.versionx.customfields.Database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.versionx.customfields.Model.Screen;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ScreenDao_Impl implements ScreenDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Screen> __insertionAdapterOfScreen;

  private final EntityDeletionOrUpdateAdapter<Screen> __updateAdapterOfScreen;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public ScreenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScreen = new EntityInsertionAdapter<Screen>(__db) {
      @Override
      public String createQuery() {
        // order is backquoted because ORDER is an SQL keyword; OR ABORT makes a conflicting row
        // throw, which rolls back the whole insertAll batch.
        return "INSERT OR ABORT INTO `Screen` (`id`,`title`,`formId`,`order`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Screen value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFormId());
        }
        // id and order are primitive ints, bound as numbers with no null case; only title and
        // formId can be NULL.
        stmt.bindLong(4, value.getOrder());
      }
    };
    this.__updateAdapterOfScreen = new EntityDeletionOrUpdateAdapter<Screen>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets the update go ahead by deleting any other row that would violate a
        // uniqueness constraint.
        return "UPDATE OR REPLACE `Screen` SET `id` = ?,`title` = ?,`formId` = ?,`order` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Screen value) {
        stmt.bindLong(1, value.getId());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getFormId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFormId());
        }
        stmt.bindLong(4, value.getOrder());
        // Slot 5 feeds the WHERE clause with the same value as slot 1, so each Screen updates the
        // row with its own id; a Screen with no matching row is skipped.
        stmt.bindLong(5, value.getId());
      }
    };
    // Deletes every screen of every form, with no formId filter.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM Screen";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final Screen... screens) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfScreen.insert(screens);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Screen... screens) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfScreen.handleMultiple(screens);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Screen> getFieldsByScreenId(final String formId, final int id) {
    final String _sql = "SELECT * FROM Screen WHERE `id` = ? AND `formId`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    if (formId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, formId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      // Sized from the row count; when no screen matches, the result is an empty list rather than
      // null.
      final List<Screen> _result = new ArrayList<Screen>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Screen _item;
        _item = new Screen();
        // Values are set through the setters, reading each column by the index resolved above.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setFormId(_cursor.getString(_cursorIndexOfFormId));
        _item.setOrder(_cursor.getInt(_cursorIndexOfOrder));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
