/*
 * Concrete Room database for a single Appointment table at schema version 1. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, drops and validates that table, then builds the
 * SQLite open helper from the configuration's factory. onOpen stores the opened database and
 * starts the invalidation tracker, which watches the one table named in createInvalidationTracker.
 * appointmentDao lazily builds one DAO per database instance, and clearAllTables empties the table
 * inside a transaction.
 */
package versionx.entryPoint.DataBase;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import versionx.entryPoint.DataBase.Appointment.AppointmentDao;
import versionx.entryPoint.DataBase.Appointment.AppointmentDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Set lazily by appointmentDao; volatile so its unlocked first read sees an instance fully
  // published by another thread.
  private volatile AppointmentDao _appointmentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version; the two strings after it are the identity
    // hash and legacy hash that RoomOpenHelper compares with room_master_table on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Appointment` (`id` TEXT NOT NULL, `nm` TEXT, `mob` TEXT, `dt` INTEGER NOT NULL, `frmDt` INTEGER NOT NULL, `toDt` INTEGER NOT NULL, `toMeet` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash in the fixed row 42, so a later open can tell whether
        // the file's schema matches this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3c7d0a66ce12905281071d2e9bad5c3c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Appointment`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Sets up invalidation tracking on this connection so changes to Appointment reach
        // observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after a migration: builds the expected Appointment shape (id TEXT as primary key
      // position 1; dt, frmDt and toDt non-null integers; the other text columns nullable; no
      // foreign keys or indices) and compares it with what TableInfo reads from the file.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAppointment = new HashMap<String, TableInfo.Column>(7);
        _columnsAppointment.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsAppointment.put("nm", new TableInfo.Column("nm", "TEXT", false, 0));
        _columnsAppointment.put("mob", new TableInfo.Column("mob", "TEXT", false, 0));
        _columnsAppointment.put("dt", new TableInfo.Column("dt", "INTEGER", true, 0));
        _columnsAppointment.put("frmDt", new TableInfo.Column("frmDt", "INTEGER", true, 0));
        _columnsAppointment.put("toDt", new TableInfo.Column("toDt", "INTEGER", true, 0));
        _columnsAppointment.put("toMeet", new TableInfo.Column("toMeet", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppointment = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppointment = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppointment = new TableInfo("Appointment", _columnsAppointment, _foreignKeysAppointment, _indicesAppointment);
        final TableInfo _existingAppointment = TableInfo.read(_db, "Appointment");
        // Any difference, such as a missing column or changed nullability, aborts the open with
        // both schemas in the message.
        if (! _infoAppointment.equals(_existingAppointment)) {
          throw new IllegalStateException("Migration didn't properly handle Appointment(versionx.entryPoint.gettersetter.Appointment).\n"
                  + " Expected:\n" + _infoAppointment + "\n"
                  + " Found:\n" + _existingAppointment);
        }
      }
    }, "3c7d0a66ce12905281071d2e9bad5c3c", "9d947aba49f5da7591f67fbbe7a36e39");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "Appointment");
  }

  @Override
  public void clearAllTables() {
    // Rejected on the main thread because the delete and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Appointment`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction so the checkpoint and VACUUM happen outside this transaction;
      // VACUUM is skipped while an outer transaction is open, since SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AppointmentDao appointmentDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock stops two threads from each creating one.
    if (_appointmentDao != null) {
      return _appointmentDao;
    } else {
      synchronized(this) {
        if(_appointmentDao == null) {
          _appointmentDao = new AppointmentDao_Impl(this);
        }
        return _appointmentDao;
      }
    }
  }
}
