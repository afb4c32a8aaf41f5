/*
 * Implements AppointmentDao on top of a RoomDatabase. The constructor builds one insertion adapter
 * and three reusable statements whose SQL matches the DAO's annotations. Each write acquires its
 * statement, binds parameters in placeholder order, runs inside a transaction and releases the
 * statement in finally. Each read acquires a pooled RoomSQLiteQuery, binds its arguments and maps
 * every cursor row to a new Appointment. The cursor is closed and the query released even when
 * mapping throws.
 */
package versionx.entryPoint.DataBase.Appointment;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import versionx.entryPoint.gettersetter.Appointment;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppointmentDao_Impl implements AppointmentDao {
  // Every statement and query runs against this database, and transactions are begun and ended on
  // it.
  private final RoomDatabase __db;

  // INSERT OR ABORT makes a constraint conflict abort the statement and throw, so insertAll ends
  // its transaction without committing.
  private final EntityInsertionAdapter __insertionAdapterOfAppointment;

  private final SharedSQLiteStatement __preparedStmtOfDeleAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public AppointmentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppointment = new EntityInsertionAdapter<Appointment>(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is id, nm, mob, dt, frmDt, toDt, toMeet, and bind below must use the
        // same 1-based indexes.
        return "INSERT OR ABORT INTO `Appointment`(`id`,`nm`,`mob`,`dt`,`frmDt`,`toDt`,`toMeet`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Appointment value) {
        // Null strings are bound as SQL NULL through bindNull, because bindString does not accept
        // null.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.getNm() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNm());
        }
        if (value.getMob() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMob());
        }
        // dt, frmDt and toDt are bound as integers with no null branch.
        stmt.bindLong(4, value.getDt());
        stmt.bindLong(5, value.getFrmDt());
        stmt.bindLong(6, value.getToDt());
        if (value.getToMeetNm() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getToMeetNm());
        }
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and hands the statement out through acquire;
    // release returns it for reuse by the next call.
    this.__preparedStmtOfDeleAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Appointment";
        return _query;
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholders follow the SET list and then WHERE: mob, nm, toDt, frmDt, toMeet, id, dt.
        // This differs from the parameter order of update, so the binding below maps each value by
        // name.
        final String _query = "UPDATE Appointment SET `mob` = ?,`nm` = ? , `toDt`= ? , `frmDt`=? ,`toMeet`=? WHERE `id`=? AND `dt`=?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Appointment WHERE `id`=?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(Appointment... appointment) {
    // With one transaction around the adapter, a multi-item insert is all-or-nothing: if
    // setTransactionSuccessful is not reached, endTransaction rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAppointment.insert(appointment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleAll() {
    // The statement is acquired before the transaction and released in finally, so it goes back to
    // the shared slot even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleAll.release(_stmt);
    }
  }

  @Override
  public void update(String id, String name, String mob, long toDt, long frDt, long dt,
      String toMeet) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    __db.beginTransaction();
    try {
      // For example, update("a", "N", "M", 5, 3, 9, "H") binds 1="M", 2="N", 3=5, 4=3, 5="H",
      // 6="a", 7=9.
      int _argIndex = 1;
      if (mob == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, mob);
      }
      _argIndex = 2;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, toDt);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, frDt);
      _argIndex = 5;
      if (toMeet == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, toMeet);
      }
      _argIndex = 6;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _argIndex = 7;
      _stmt.bindLong(_argIndex, dt);
      // When no row matches, nothing changes and no error is raised; the affected-row count is
      // discarded, so the caller cannot tell whether a row was updated.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  @Override
  public void delete(String id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // A null id binds NULL, and `id`=NULL is never true in SQL, so in that case nothing is
      // deleted.
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<Appointment> getAppointment(String userName, long date) {
    final String _sql = "SELECT * from Appointment WHERE `nm` LIKE ? AND `dt`=?";
    // Takes a pooled query sized for two arguments; the release in finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // userName goes into LIKE as given, and a null binds NULL, which matches no rows.
    if (userName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, date);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before the loop; getColumnIndexOrThrow throws if the
      // result lacks a column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNm = _cursor.getColumnIndexOrThrow("nm");
      final int _cursorIndexOfMob = _cursor.getColumnIndexOrThrow("mob");
      final int _cursorIndexOfDt = _cursor.getColumnIndexOrThrow("dt");
      final int _cursorIndexOfFrmDt = _cursor.getColumnIndexOrThrow("frmDt");
      final int _cursorIndexOfToDt = _cursor.getColumnIndexOrThrow("toDt");
      final int _cursorIndexOfToMeetNm = _cursor.getColumnIndexOrThrow("toMeet");
      // With no matching rows the loop never runs and an empty list is returned, not null.
      final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Appointment _item;
        _item = new Appointment();
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.setNm(_cursor.getString(_cursorIndexOfNm));
        _item.setMob(_cursor.getString(_cursorIndexOfMob));
        _item.setDt(_cursor.getLong(_cursorIndexOfDt));
        _item.setFrmDt(_cursor.getLong(_cursorIndexOfFrmDt));
        _item.setToDt(_cursor.getLong(_cursorIndexOfToDt));
        _item.setToMeetNm(_cursor.getString(_cursorIndexOfToMeetNm));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Appointment> getAllAppointment(long dt) {
    // Filters by exact dt equality, so the caller must pass the same day value that was stored.
    final String _sql = "SELECT * from Appointment WHERE `dt`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dt);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNm = _cursor.getColumnIndexOrThrow("nm");
      final int _cursorIndexOfMob = _cursor.getColumnIndexOrThrow("mob");
      final int _cursorIndexOfDt = _cursor.getColumnIndexOrThrow("dt");
      final int _cursorIndexOfFrmDt = _cursor.getColumnIndexOrThrow("frmDt");
      final int _cursorIndexOfToDt = _cursor.getColumnIndexOrThrow("toDt");
      final int _cursorIndexOfToMeetNm = _cursor.getColumnIndexOrThrow("toMeet");
      final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Appointment _item;
        _item = new Appointment();
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.setNm(_cursor.getString(_cursorIndexOfNm));
        _item.setMob(_cursor.getString(_cursorIndexOfMob));
        _item.setDt(_cursor.getLong(_cursorIndexOfDt));
        _item.setFrmDt(_cursor.getLong(_cursorIndexOfFrmDt));
        _item.setToDt(_cursor.getLong(_cursorIndexOfToDt));
        _item.setToMeetNm(_cursor.getString(_cursorIndexOfToMeetNm));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Appointment> getAppointmentByMobAndDt(String mob, long dt) {
    final String _sql = "SELECT * FROM Appointment WHERE `mob`=? AND `dt`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null mob binds NULL and returns an empty list, because `mob`=NULL never matches.
    if (mob == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mob);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, dt);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNm = _cursor.getColumnIndexOrThrow("nm");
      final int _cursorIndexOfMob = _cursor.getColumnIndexOrThrow("mob");
      final int _cursorIndexOfDt = _cursor.getColumnIndexOrThrow("dt");
      final int _cursorIndexOfFrmDt = _cursor.getColumnIndexOrThrow("frmDt");
      final int _cursorIndexOfToDt = _cursor.getColumnIndexOrThrow("toDt");
      final int _cursorIndexOfToMeetNm = _cursor.getColumnIndexOrThrow("toMeet");
      final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Appointment _item;
        _item = new Appointment();
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.setNm(_cursor.getString(_cursorIndexOfNm));
        _item.setMob(_cursor.getString(_cursorIndexOfMob));
        _item.setDt(_cursor.getLong(_cursorIndexOfDt));
        _item.setFrmDt(_cursor.getLong(_cursorIndexOfFrmDt));
        _item.setToDt(_cursor.getLong(_cursorIndexOfToDt));
        _item.setToMeetNm(_cursor.getString(_cursorIndexOfToMeetNm));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Appointment> getAppointmentById(String id) {
    final String _sql = "SELECT * FROM Appointment WHERE `id`=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // AppointmentDbAsync calls this to choose between insert and update; an empty list means no
    // row has the id.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfNm = _cursor.getColumnIndexOrThrow("nm");
      final int _cursorIndexOfMob = _cursor.getColumnIndexOrThrow("mob");
      final int _cursorIndexOfDt = _cursor.getColumnIndexOrThrow("dt");
      final int _cursorIndexOfFrmDt = _cursor.getColumnIndexOrThrow("frmDt");
      final int _cursorIndexOfToDt = _cursor.getColumnIndexOrThrow("toDt");
      final int _cursorIndexOfToMeetNm = _cursor.getColumnIndexOrThrow("toMeet");
      final List<Appointment> _result = new ArrayList<Appointment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Appointment _item;
        _item = new Appointment();
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.setNm(_cursor.getString(_cursorIndexOfNm));
        _item.setMob(_cursor.getString(_cursorIndexOfMob));
        _item.setDt(_cursor.getLong(_cursorIndexOfDt));
        _item.setFrmDt(_cursor.getLong(_cursorIndexOfFrmDt));
        _item.setToDt(_cursor.getLong(_cursorIndexOfToDt));
        _item.setToMeetNm(_cursor.getString(_cursorIndexOfToMeetNm));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on both the normal return and on an exception, so the cursor is not leaked and the
      // pooled query goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
