/*
 * Builds and opens the SQLite schema behind AppDatabase, with four tables: Fields, FieldsOptions,
 * FieldsOptDep and Screen. createOpenHelper wires a RoomOpenHelper delegate that creates, drops
 * and validates those tables and writes the identity hash into room_master_table, then passes it
 * to the configured open-helper factory. createInvalidationTracker registers the same four table
 * names so observers of queries are told when they change, and clearAllTables empties all four in
 * one transaction. Each DAO accessor builds its implementation once, with double-checked locking
 * over a volatile field, and passes this database to it.
 */
package in.versionx.customfields.Database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO, volatile so that the unlocked null check in fieldDao sees a fully built object
   * published by another thread; the three fields below work the same way.
   */
  private volatile FieldsDao _fieldsDao;

  private volatile FieldOptionsDao _fieldOptionsDao;

  private volatile ScreenDao _screenDao;

  private volatile FieldsOptDepDao _fieldsOptDepDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1 is passed to the delegate; RoomOpenHelper compares it with the stored
    // version to decide whether to create, migrate or just validate. The two trailing strings are
    // the identity hash checked against room_master_table on open and a legacy hash that is
    // accepted in its place.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types, NOT NULL flags and the primary key here must agree with the TableInfo
        // built for Fields in onValidateSchema, or opening an existing file fails validation;
        // every INTEGER column in this table is NOT NULL and the text id is the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Fields` (`filePath` TEXT, `fieldId` TEXT, `dt` TEXT, `id` TEXT NOT NULL, `name` TEXT, `type` TEXT, `fieldGrp` TEXT, `lbl` TEXT, `modLbl` TEXT, `order` INTEGER NOT NULL, `val` TEXT, `hide` INTEGER NOT NULL, `reenter` INTEGER NOT NULL, `required` INTEGER NOT NULL, `depFids` TEXT, `dep` INTEGER NOT NULL, `edt` INTEGER NOT NULL, `srch` INTEGER NOT NULL, `dsbl` INTEGER NOT NULL, `resvd` INTEGER NOT NULL, `cmt` INTEGER NOT NULL, `img` INTEGER NOT NULL, `pFid` TEXT, `mul` INTEGER NOT NULL, `align` TEXT, `mod` TEXT, `scrn` INTEGER NOT NULL, `formId` TEXT, PRIMARY KEY(`id`))");
        // No foreign key ties fId to Fields, so the schema itself does not stop option rows from
        // naming field ids that are absent.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FieldsOptions` (`fId` TEXT, `optionId` TEXT NOT NULL, `name` TEXT, `typ` TEXT, PRIMARY KEY(`optionId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FieldsOptDep` (`id` INTEGER NOT NULL, `pId` INTEGER NOT NULL, `fId` TEXT, `optId` TEXT, `optNm` TEXT, `mod` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Screen` (`id` INTEGER NOT NULL, `title` TEXT, `formId` TEXT, `order` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps room_master_table at a single row, whose hash
        // must equal the first hash given to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '657b989658dd25d13e94a19e370b527c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: all four tables are dropped before registered callbacks
        // hear onDestructiveMigration, so a callback sees the empty state.
        _db.execSQL("DROP TABLE IF EXISTS `Fields`");
        _db.execSQL("DROP TABLE IF EXISTS `FieldsOptions`");
        _db.execSQL("DROP TABLE IF EXISTS `FieldsOptDep`");
        _db.execSQL("DROP TABLE IF EXISTS `Screen`");
        // mCallbacks stays null when no callbacks were added to the builder; the indexed loop runs
        // them in registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs after createAllTables, so callbacks can seed rows into the new tables.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database handle is stored and the invalidation tracker is set up before user onOpen
        // callbacks run, so writes made in those callbacks are already tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS content-sync triggers before migrations run; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with TableInfo.read on the live
        // file. Column arguments are name, type, notNull, primary-key position (1 for the sole key
        // column, 0 otherwise), default value (none) and origin.
        final HashMap<String, TableInfo.Column> _columnsFields = new HashMap<String, TableInfo.Column>(28);
        _columnsFields.put("filePath", new TableInfo.Column("filePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("fieldId", new TableInfo.Column("fieldId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("dt", new TableInfo.Column("dt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("fieldGrp", new TableInfo.Column("fieldGrp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("lbl", new TableInfo.Column("lbl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("modLbl", new TableInfo.Column("modLbl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("val", new TableInfo.Column("val", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("hide", new TableInfo.Column("hide", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("reenter", new TableInfo.Column("reenter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("required", new TableInfo.Column("required", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("depFids", new TableInfo.Column("depFids", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("dep", new TableInfo.Column("dep", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("edt", new TableInfo.Column("edt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("srch", new TableInfo.Column("srch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("dsbl", new TableInfo.Column("dsbl", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("resvd", new TableInfo.Column("resvd", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("cmt", new TableInfo.Column("cmt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("img", new TableInfo.Column("img", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("pFid", new TableInfo.Column("pFid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("mul", new TableInfo.Column("mul", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("align", new TableInfo.Column("align", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("mod", new TableInfo.Column("mod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("scrn", new TableInfo.Column("scrn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFields.put("formId", new TableInfo.Column("formId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Fields is expected to have no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFields = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFields = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFields = new TableInfo("Fields", _columnsFields, _foreignKeysFields, _indicesFields);
        final TableInfo _existingFields = TableInfo.read(_db, "Fields");
        // Checking stops at the first table that differs, and later tables are not examined; the
        // message carries both the expected and the found description.
        if (! _infoFields.equals(_existingFields)) {
          return new RoomOpenHelper.ValidationResult(false, "Fields(in.versionx.customfields.Model.Fields).\n"
                  + " Expected:\n" + _infoFields + "\n"
                  + " Found:\n" + _existingFields);
        }
        final HashMap<String, TableInfo.Column> _columnsFieldsOptions = new HashMap<String, TableInfo.Column>(4);
        _columnsFieldsOptions.put("fId", new TableInfo.Column("fId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldsOptions.put("optionId", new TableInfo.Column("optionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldsOptions.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldsOptions.put("typ", new TableInfo.Column("typ", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFieldsOptions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFieldsOptions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFieldsOptions = new TableInfo("FieldsOptions", _columnsFieldsOptions, _foreignKeysFieldsOptions, _indicesFieldsOptions);
        final TableInfo _existingFieldsOptions = TableInfo.read(_db, "FieldsOptions");
        if (! _infoFieldsOptions.equals(_existingFieldsOptions)) {
          return new RoomOpenHelper.ValidationResult(false, "FieldsOptions(in.versionx.customfields.Model.FieldsOptions).\n"
                  + " Expected:\n" + _infoFieldsOptions + "\n"
                  + " Found:\n" + _existingFieldsOptions);
        }
        final HashMap<String, TableInfo.Column> _columnsFieldsOptDep = new HashMap<String, TableInfo.Column>(6);
        _columnsFieldsOptDep.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldsOptDep.put("pId", new TableInfo.Column("pId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldsOptDep.put("fId", new TableInfo.Column("fId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldsOptDep.put("optId", new TableInfo.Column("optId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldsOptDep.put("optNm", new TableInfo.Column("optNm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFieldsOptDep.put("mod", new TableInfo.Column("mod", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFieldsOptDep = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFieldsOptDep = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFieldsOptDep = new TableInfo("FieldsOptDep", _columnsFieldsOptDep, _foreignKeysFieldsOptDep, _indicesFieldsOptDep);
        final TableInfo _existingFieldsOptDep = TableInfo.read(_db, "FieldsOptDep");
        if (! _infoFieldsOptDep.equals(_existingFieldsOptDep)) {
          return new RoomOpenHelper.ValidationResult(false, "FieldsOptDep(in.versionx.customfields.Model.FieldsOptDep).\n"
                  + " Expected:\n" + _infoFieldsOptDep + "\n"
                  + " Found:\n" + _existingFieldsOptDep);
        }
        final HashMap<String, TableInfo.Column> _columnsScreen = new HashMap<String, TableInfo.Column>(4);
        _columnsScreen.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreen.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreen.put("formId", new TableInfo.Column("formId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScreen.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScreen = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScreen = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScreen = new TableInfo("Screen", _columnsScreen, _foreignKeysScreen, _indicesScreen);
        final TableInfo _existingScreen = TableInfo.read(_db, "Screen");
        if (! _infoScreen.equals(_existingScreen)) {
          return new RoomOpenHelper.ValidationResult(false, "Screen(in.versionx.customfields.Model.Screen).\n"
                  + " Expected:\n" + _infoScreen + "\n"
                  + " Found:\n" + _existingScreen);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "657b989658dd25d13e94a19e370b527c", "889ffc35653745118ab5001e6c37c9d1");
    // The helper gets the app context, the database name and the callback above; a null name gives
    // an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, and the base class runs every read and
    // write through the helper returned here.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The shadow-table and view maps are empty because there are no FTS tables or views. The table
    // names must match the CREATE statements, or observers of DAO queries miss changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Fields","FieldsOptions","FieldsOptDep","Screen");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Fields`");
      _db.execSQL("DELETE FROM `FieldsOptions`");
      _db.execSQL("DELETE FROM `FieldsOptDep`");
      _db.execSQL("DELETE FROM `Screen`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is ended in finally so it closes on failure too; the checkpoint and VACUUM
      // below then run whether or not the deletes committed.
      super.endTransaction();
      // A full WAL checkpoint copies pending pages into the main file before VACUUM rebuilds it;
      // the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FieldsDao fieldDao() {
    // The fast path returns without locking. Inside the lock the null check is repeated so that
    // two threads arriving together create only one FieldsDao_Impl.
    if (_fieldsDao != null) {
      return _fieldsDao;
    } else {
      synchronized(this) {
        if(_fieldsDao == null) {
          _fieldsDao = new FieldsDao_Impl(this);
        }
        return _fieldsDao;
      }
    }
  }

  @Override
  public FieldOptionsDao fieldOptionsDao() {
    if (_fieldOptionsDao != null) {
      return _fieldOptionsDao;
    } else {
      // Same once-only creation as fieldDao, for the options DAO.
      synchronized(this) {
        if(_fieldOptionsDao == null) {
          _fieldOptionsDao = new FieldOptionsDao_Impl(this);
        }
        return _fieldOptionsDao;
      }
    }
  }

  @Override
  public ScreenDao screenDao() {
    if (_screenDao != null) {
      return _screenDao;
    } else {
      // Same once-only creation, for the screen DAO.
      synchronized(this) {
        if(_screenDao == null) {
          _screenDao = new ScreenDao_Impl(this);
        }
        return _screenDao;
      }
    }
  }

  @Override
  public FieldsOptDepDao fieldsDepDao() {
    if (_fieldsOptDepDao != null) {
      return _fieldsOptDepDao;
    } else {
      // Same once-only creation, for FieldsOptDepDao.
      synchronized(this) {
        if(_fieldsOptDepDao == null) {
          _fieldsOptDepDao = new FieldsOptDepDao_Impl(this);
        }
        return _fieldsOptDepDao;
      }
    }
  }
}
