/*
 * Implements FieldsOptDepDao on a RoomDatabase by binding each call's arguments into SQL and
 * copying result rows back into FieldsOptDep objects field by field. The constructor builds one
 * insert adapter, one update adapter and two reusable delete statements, all tied to the same
 * database. Each write runs in its own transaction, which commits only if the statement finishes
 * without throwing. Each read borrows a pooled query, copies the six columns of each row into a
 * new object, then closes the cursor and returns the query to the pool.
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

import in.versionx.customfields.Model.FieldsOptDep;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves every caller of the DAO; its fields are set once in the constructor and
 * never reassigned.
 */
@SuppressWarnings("unchecked")
public final class FieldsOptDepDao_Impl implements FieldsOptDepDao {
  /**
   * Every statement below is compiled against this database, and every transaction is opened on
   * it.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR ABORT statement and binds each entity into it, so a batch insert reuses
   * one compiled statement.
   */
  private final EntityInsertionAdapter<FieldsOptDep> __insertionAdapterOfFieldsOptDep;

  /**
   * Runs one UPDATE per entity, matching the row on the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<FieldsOptDep> __updateAdapterOfFieldsOptDep;

  /**
   * Reusable compiled delete-by-id statement; each call must acquire it and release it afterwards
   * so later calls can use it again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Follows the same acquire and release rule as the delete-by-id statement, but has no argument
   * to bind.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Nothing touches the table here; each statement's SQL is compiled when that statement is first
   * acquired.
   */
  public FieldsOptDepDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFieldsOptDep = new EntityInsertionAdapter<FieldsOptDep>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation, such as a duplicate key, throw; insertAll then
        // never marks its transaction successful, so for insertAll(a, b) where b collides, neither
        // a nor b is stored.
        return "INSERT OR ABORT INTO `FieldsOptDep` (`id`,`pId`,`fId`,`optId`,`optNm`,`mod`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FieldsOptDep value) {
        // Placeholders are 1-based and follow the column list: id, pId, fId, optId, optNm, mod. id
        // and pId are primitive ints, so they are always bound as numbers.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.pId);
        // Each of the four String columns is written as SQL NULL when its field is null, otherwise
        // as text.
        if (value.fId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fId);
        }
        if (value.optId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.optId);
        }
        if (value.optNm == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.optNm);
        }
        if (value.mod == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mod);
        }
      }
    };
    this.__updateAdapterOfFieldsOptDep = new EntityDeletionOrUpdateAdapter<FieldsOptDep>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that if the new values clash with a uniqueness constraint held by
        // another row, SQLite deletes that other row and the update goes ahead instead of failing.
        return "UPDATE OR REPLACE `FieldsOptDep` SET `id` = ?,`pId` = ?,`fId` = ?,`optId` = ?,`optNm` = ?,`mod` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FieldsOptDep value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.pId);
        if (value.fId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fId);
        }
        if (value.optId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.optId);
        }
        if (value.optNm == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.optNm);
        }
        if (value.mod == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.mod);
        }
        // Slot 7 feeds the WHERE clause with the same id that slot 1 writes, so the row is found
        // by the object's id and that id never changes through this update; an object whose id
        // matches no row is skipped without error.
        stmt.bindLong(7, value.id);
      }
    };
    // Removes every row with the given id; an id with no row deletes nothing and raises no error.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM FieldsOptDep WHERE `id` = ?";
        return _query;
      }
    };
    // Empties the table, with no condition.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE  FROM FieldsOptDep";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final FieldsOptDep... deps) {
    // Room check that fails if the caller is inside a suspending transaction; each method here
    // starts with it.
    __db.assertNotSuspendingTransaction();
    // One transaction for the whole batch makes it all-or-nothing: an exception on any row skips
    // setTransactionSuccessful, and endTransaction then rolls back the rows already inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFieldsOptDep.insert(deps);
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is always closed; it commits only if
      // setTransactionSuccessful was reached.
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FieldsOptDep... deps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds and executes the update once per entity; the affected-row count it returns is
      // dropped, so a caller cannot tell whether any row matched.
      __updateAdapterOfFieldsOptDep.handleMultiple(deps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final int id) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared compiled statement; the argument is bound before the transaction opens,
    // since binding does not touch the table.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // Slot 1 is the only placeholder; the int is widened to a long for binding.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even when the delete throws, so the shared statement
      // is free for the next call.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Uses the same transaction and acquire/release pattern as delete(int), with nothing to bind.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<FieldsOptDep> getAll() {
    final String _sql = "SELECT * FROM FieldsOptDep";
    // Borrows a pooled query object sized for zero arguments; it is released in finally and must
    // not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false returns the cursor without copying it; null passes no cancellation signal, so the
    // query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the mapping does not depend on column order, but it
      // throws if a column is renamed or missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
      final int _cursorIndexOfFId = CursorUtil.getColumnIndexOrThrow(_cursor, "fId");
      final int _cursorIndexOfOptId = CursorUtil.getColumnIndexOrThrow(_cursor, "optId");
      final int _cursorIndexOfOptNm = CursorUtil.getColumnIndexOrThrow(_cursor, "optNm");
      final int _cursorIndexOfMod = CursorUtil.getColumnIndexOrThrow(_cursor, "mod");
      // Sized from the cursor's row count; zero rows gives an empty list, never null.
      final List<FieldsOptDep> _result = new ArrayList<FieldsOptDep>(_cursor.getCount());
      // The cursor starts before the first row, so each pass reads one row and the loop stops
      // after the last one.
      while(_cursor.moveToNext()) {
        final FieldsOptDep _item;
        _item = new FieldsOptDep();
        // A new object is made for each row; the ints are read with getInt and the four text
        // columns with getString, which returns null for SQL NULL.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.pId = _cursor.getInt(_cursorIndexOfPId);
        _item.fId = _cursor.getString(_cursorIndexOfFId);
        _item.optId = _cursor.getString(_cursorIndexOfOptId);
        _item.optNm = _cursor.getString(_cursorIndexOfOptNm);
        _item.mod = _cursor.getString(_cursorIndexOfMod);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the pooled query happens even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row that has both the given fId and the given optId; nothing here makes that
   * pair unique, so the list can hold several objects.
   */
  @Override
  public List<FieldsOptDep> getId(final String fId, final String optId) {
    final String _sql = "SELECT * FROM FieldsOptDep WHERE `fId` = ? AND `optId` =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Arguments bind in placeholder order, fId to slot 1 and optId to slot 2. A null argument
    // becomes SQL NULL, and since NULL = NULL is not true in SQL, a null fId or optId always
    // yields an empty list.
    int _argIndex = 1;
    if (fId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fId);
    }
    _argIndex = 2;
    if (optId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, optId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
      final int _cursorIndexOfFId = CursorUtil.getColumnIndexOrThrow(_cursor, "fId");
      final int _cursorIndexOfOptId = CursorUtil.getColumnIndexOrThrow(_cursor, "optId");
      final int _cursorIndexOfOptNm = CursorUtil.getColumnIndexOrThrow(_cursor, "optNm");
      final int _cursorIndexOfMod = CursorUtil.getColumnIndexOrThrow(_cursor, "mod");
      final List<FieldsOptDep> _result = new ArrayList<FieldsOptDep>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FieldsOptDep _item;
        _item = new FieldsOptDep();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.pId = _cursor.getInt(_cursorIndexOfPId);
        _item.fId = _cursor.getString(_cursorIndexOfFId);
        _item.optId = _cursor.getString(_cursorIndexOfOptId);
        _item.optNm = _cursor.getString(_cursorIndexOfOptNm);
        _item.mod = _cursor.getString(_cursorIndexOfMod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the rows with this id; existence is judged by whether the list is empty, so an id of 5
   * with no row gives size 0.
   */
  @Override
  public List<FieldsOptDep> checkIfExits(final int id) {
    final String _sql = "SELECT * FROM FieldsOptDep WHERE `id` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
      final int _cursorIndexOfFId = CursorUtil.getColumnIndexOrThrow(_cursor, "fId");
      final int _cursorIndexOfOptId = CursorUtil.getColumnIndexOrThrow(_cursor, "optId");
      final int _cursorIndexOfOptNm = CursorUtil.getColumnIndexOrThrow(_cursor, "optNm");
      final int _cursorIndexOfMod = CursorUtil.getColumnIndexOrThrow(_cursor, "mod");
      final List<FieldsOptDep> _result = new ArrayList<FieldsOptDep>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FieldsOptDep _item;
        _item = new FieldsOptDep();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.pId = _cursor.getInt(_cursorIndexOfPId);
        _item.fId = _cursor.getString(_cursorIndexOfFId);
        _item.optId = _cursor.getString(_cursorIndexOfOptId);
        _item.optNm = _cursor.getString(_cursorIndexOfOptNm);
        _item.mod = _cursor.getString(_cursorIndexOfMod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose pId equals the argument, mapped the same way as getAll.
   */
  @Override
  public List<FieldsOptDep> getDepFieldOpt(final int pId) {
    final String _sql = "SELECT * FROM FieldsOptDep WHERE `pId` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
      final int _cursorIndexOfFId = CursorUtil.getColumnIndexOrThrow(_cursor, "fId");
      final int _cursorIndexOfOptId = CursorUtil.getColumnIndexOrThrow(_cursor, "optId");
      final int _cursorIndexOfOptNm = CursorUtil.getColumnIndexOrThrow(_cursor, "optNm");
      final int _cursorIndexOfMod = CursorUtil.getColumnIndexOrThrow(_cursor, "mod");
      final List<FieldsOptDep> _result = new ArrayList<FieldsOptDep>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FieldsOptDep _item;
        _item = new FieldsOptDep();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.pId = _cursor.getInt(_cursorIndexOfPId);
        _item.fId = _cursor.getString(_cursorIndexOfFId);
        _item.optId = _cursor.getString(_cursorIndexOfOptId);
        _item.optNm = _cursor.getString(_cursorIndexOfOptNm);
        _item.mod = _cursor.getString(_cursorIndexOfMod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same pId query as getDepFieldOpt and returns full objects, not only their ids.
   */
  @Override
  public List<FieldsOptDep> getDepIds(final int pId) {
    final String _sql = "SELECT * FROM FieldsOptDep WHERE `pId` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
      final int _cursorIndexOfFId = CursorUtil.getColumnIndexOrThrow(_cursor, "fId");
      final int _cursorIndexOfOptId = CursorUtil.getColumnIndexOrThrow(_cursor, "optId");
      final int _cursorIndexOfOptNm = CursorUtil.getColumnIndexOrThrow(_cursor, "optNm");
      final int _cursorIndexOfMod = CursorUtil.getColumnIndexOrThrow(_cursor, "mod");
      final List<FieldsOptDep> _result = new ArrayList<FieldsOptDep>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FieldsOptDep _item;
        _item = new FieldsOptDep();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.pId = _cursor.getInt(_cursorIndexOfPId);
        _item.fId = _cursor.getString(_cursorIndexOfFId);
        _item.optId = _cursor.getString(_cursorIndexOfOptId);
        _item.optNm = _cursor.getString(_cursorIndexOfOptNm);
        _item.mod = _cursor.getString(_cursorIndexOfMod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row for one fId; as in getId, a null fId is bound as NULL and matches nothing.
   */
  @Override
  public List<FieldsOptDep> getDatabyFid(final String fId) {
    final String _sql = "SELECT * FROM FieldsOptDep WHERE `fId` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (fId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPId = CursorUtil.getColumnIndexOrThrow(_cursor, "pId");
      final int _cursorIndexOfFId = CursorUtil.getColumnIndexOrThrow(_cursor, "fId");
      final int _cursorIndexOfOptId = CursorUtil.getColumnIndexOrThrow(_cursor, "optId");
      final int _cursorIndexOfOptNm = CursorUtil.getColumnIndexOrThrow(_cursor, "optNm");
      final int _cursorIndexOfMod = CursorUtil.getColumnIndexOrThrow(_cursor, "mod");
      final List<FieldsOptDep> _result = new ArrayList<FieldsOptDep>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FieldsOptDep _item;
        _item = new FieldsOptDep();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.pId = _cursor.getInt(_cursorIndexOfPId);
        _item.fId = _cursor.getString(_cursorIndexOfFId);
        _item.optId = _cursor.getString(_cursorIndexOfOptId);
        _item.optNm = _cursor.getString(_cursorIndexOfOptNm);
        _item.mod = _cursor.getString(_cursorIndexOfMod);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
