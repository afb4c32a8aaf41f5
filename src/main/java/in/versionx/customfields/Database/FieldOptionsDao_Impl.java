/*
 * Implements FieldOptionsDao with Room over the FieldsOptions table, whose four text columns fId,
 * optionId, name and typ map one-to-one onto FieldsOptions fields. Each write runs inside a
 * transaction that commits only if the statement completes, and update and delete both match rows
 * by optionId. The four queries follow one pattern: bind the arguments, run the query, resolve
 * each column index, and copy every cursor row into a new FieldsOptions. The cursor is closed and
 * the pooled statement released in finally, even when mapping throws.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import in.versionx.customfields.Model.FieldsOptions;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FieldOptionsDao_Impl implements FieldOptionsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FieldsOptions> __insertionAdapterOfFieldsOptions;

  private final EntityDeletionOrUpdateAdapter<FieldsOptions> __updateAdapterOfFieldsOptions;

  // Compiled once and reused; acquire takes it and release hands it back, so every delete must
  // release it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public FieldOptionsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFieldsOptions = new EntityInsertionAdapter<FieldsOptions>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT a row that breaks a table constraint throws, and because insertAll wraps
        // the whole batch in one transaction, the rows already inserted in that call are rolled
        // back too.
        return "INSERT OR ABORT INTO `FieldsOptions` (`fId`,`optionId`,`name`,`typ`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FieldsOptions value) {
        // bindString does not accept null, so a null field is bound as SQL NULL at the same
        // position and the column order 1 to 4 stays fixed.
        if (value.fId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fId);
        }
        if (value.optionId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.optionId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.typ == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.typ);
        }
      }
    };
    this.__updateAdapterOfFieldsOptions = new EntityDeletionOrUpdateAdapter<FieldsOptions>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, if the new values collide with a unique constraint on another row, that
        // other row is deleted and this one is updated.
        return "UPDATE OR REPLACE `FieldsOptions` SET `fId` = ?,`optionId` = ?,`name` = ?,`typ` = ? WHERE `optionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FieldsOptions value) {
        if (value.fId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.fId);
        }
        if (value.optionId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.optionId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.typ == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.typ);
        }
        // The fifth argument is the WHERE key. Because optionId is bound both in SET and in WHERE,
        // an update never changes a row's optionId, and a null optionId matches no row since =
        // NULL is never true.
        if (value.optionId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.optionId);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM FieldsOptions WHERE `optionId` =?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(FieldsOptions... fieldsOptions) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFieldsOptions.insert(fieldsOptions);
      // Marked successful only after every row is inserted; if insert throws, endTransaction in
      // finally rolls the batch back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(FieldsOptions... fieldsOptions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the total number of rows changed, so updating two options of which only one exists
      // returns 1.
      int _result = __updateAdapterOfFieldsOptions.handleMultiple(fieldsOptions);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(String optionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and optionId = NULL matches nothing, so the delete removes no row.
    if (optionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, optionId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction ends, so the shared statement is free for the next
      // delete even when execution throws.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<FieldsOptions> getItemId(String optId) {
    // LIMIT 1 keeps the list at zero or one row.
    final String _sql = "SELECT * FROM fieldsoptions WHERE optionId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (optId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, optId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws when the result lacks a column, so a schema mismatch fails
      // before any row is read.
      final int _cursorIndexOfFId = CursorUtil.getColumnIndexOrThrow(_cursor, "fId");
      final int _cursorIndexOfOptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "optionId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTyp = CursorUtil.getColumnIndexOrThrow(_cursor, "typ");
      // Presized to the row count so the list does not grow while rows are copied.
      final List<FieldsOptions> _result = new ArrayList<FieldsOptions>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FieldsOptions _item;
        _item = new FieldsOptions();
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        _item.fId = _tmpFId;
        final String _tmpOptionId;
        _tmpOptionId = _cursor.getString(_cursorIndexOfOptionId);
        _item.optionId = _tmpOptionId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpTyp;
        _tmpTyp = _cursor.getString(_cursorIndexOfTyp);
        _item.typ = _tmpTyp;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FieldsOptions> getOptionsbyField(String fField) {
    // Returns every option of one field in no guaranteed order, since there is no ORDER BY; a null
    // field id matches none.
    final String _sql = "SELECT * FROM FieldsOptions WHERE `fId`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fField == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fField);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFId = CursorUtil.getColumnIndexOrThrow(_cursor, "fId");
      final int _cursorIndexOfOptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "optionId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTyp = CursorUtil.getColumnIndexOrThrow(_cursor, "typ");
      final List<FieldsOptions> _result = new ArrayList<FieldsOptions>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FieldsOptions _item;
        _item = new FieldsOptions();
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        _item.fId = _tmpFId;
        final String _tmpOptionId;
        _tmpOptionId = _cursor.getString(_cursorIndexOfOptionId);
        _item.optionId = _tmpOptionId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpTyp;
        _tmpTyp = _cursor.getString(_cursorIndexOfTyp);
        _item.typ = _tmpTyp;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FieldsOptions> getDependencyOptions(String[] depOPtId) {
    // The IN list gets one placeholder per id, so {"a","b"} builds "IN (?,?)" and binds "a" to 1
    // and "b" to 2.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM FieldsOptions WHERE `optionId` IN (");
    // The array must not be null, because its length is read before any query runs;
    // FieldOptionsAsync only calls this with a non-null array.
    final int _inputSize = depOPtId.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : depOPtId) {
      // A null element binds NULL, which never equals a stored optionId, so it adds no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFId = CursorUtil.getColumnIndexOrThrow(_cursor, "fId");
      final int _cursorIndexOfOptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "optionId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTyp = CursorUtil.getColumnIndexOrThrow(_cursor, "typ");
      final List<FieldsOptions> _result = new ArrayList<FieldsOptions>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FieldsOptions _item_1;
        _item_1 = new FieldsOptions();
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        _item_1.fId = _tmpFId;
        final String _tmpOptionId;
        _tmpOptionId = _cursor.getString(_cursorIndexOfOptionId);
        _item_1.optionId = _tmpOptionId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.name = _tmpName;
        final String _tmpTyp;
        _tmpTyp = _cursor.getString(_cursorIndexOfTyp);
        _item_1.typ = _tmpTyp;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FieldsOptions> getAll() {
    // Reads the whole table with no filter and no ordering.
    final String _sql = "SELECT * FROM FieldsOptions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfFId = CursorUtil.getColumnIndexOrThrow(_cursor, "fId");
      final int _cursorIndexOfOptionId = CursorUtil.getColumnIndexOrThrow(_cursor, "optionId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTyp = CursorUtil.getColumnIndexOrThrow(_cursor, "typ");
      final List<FieldsOptions> _result = new ArrayList<FieldsOptions>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FieldsOptions _item;
        _item = new FieldsOptions();
        final String _tmpFId;
        _tmpFId = _cursor.getString(_cursorIndexOfFId);
        _item.fId = _tmpFId;
        final String _tmpOptionId;
        _tmpOptionId = _cursor.getString(_cursorIndexOfOptionId);
        _item.optionId = _tmpOptionId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpTyp;
        _tmpTyp = _cursor.getString(_cursorIndexOfTyp);
        _item.typ = _tmpTyp;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing here also covers an exception thrown while rows are mapped, so the cursor and the
      // pooled query are never left open.
      _cursor.close();
      _statement.release();
    }
  }
}
