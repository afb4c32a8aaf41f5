/*
 * Maps Fields objects to and from rows of the `Fields` SQLite table through Room, as the
 * implementation of FieldsDao. The constructor prepares three write paths on the one RoomDatabase
 * it is given: an insert that binds 28 column values, an update that binds the same 28 plus the
 * current `id` for its WHERE clause, and a delete by `id`. Each write method runs inside its own
 * transaction. Each read method binds its arguments into a pooled RoomSQLiteQuery, copies every
 * cursor row into a new Fields object, and closes the cursor and releases the query in a finally
 * block. Flags are stored as 1 or 0 and read back as true for any nonzero value.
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

import in.versionx.customfields.Model.Fields;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances keep no rows in memory; every call goes straight to the database passed to the
 * constructor, so two instances over the same database see the same data.
 */
public final class FieldsDao_Impl implements FieldsDao {
    /**
     * The database every statement is compiled against and every transaction is begun on; the two
     * adapters and the shared delete statement are all built on this same instance.
     */
    private final RoomDatabase __db;

    /**
     * Holds the compiled INSERT and copies each entity into it; only insertAll uses it.
     */
    private final EntityInsertionAdapter<Fields> __insertionAdapterOfFields;

    /**
     * Binds 29 parameters per entity: the 28 column values in SET order, then the current `id` for
     * the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter<Fields> __updateAdapterOfFields;

    /**
     * A single DELETE statement reused across calls; delete must pair every acquire with a release
     * so the statement can be handed out again.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    /**
     * No SQL runs here; each createQuery string is handed to Room and compiled only when the
     * matching statement is first needed.
     */
    public FieldsDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfFields = new EntityInsertionAdapter<Fields>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR ABORT makes a constraint conflict fail the statement with an exception
                // instead of replacing the existing row. The order of the column names here fixes
                // the 1-based parameter indexes used in bind below.
                return "INSERT OR ABORT INTO `Fields` (`filePath`,`fieldId`,`dt`,`id`,`name`,`type`,`fieldGrp`,`lbl`,`modLbl`,`order`,`val`,`hide`,`reenter`,`required`,`depFids`,`dep`,`edt`,`srch`,`dsbl`,`resvd`,`cmt`,`img`,`pFid`,`mul`,`align`,`mod`,`scrn`,`formId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Fields value) {
                // A null string is written as SQL NULL through bindNull; every String field
                // follows this same two-way pattern.
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }
                if (value.fieldId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fieldId);
                }
                if (value.dt == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.dt);
                }
                if (value.id == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.id);
                }
                if (value.name == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.name);
                }
                if (value.type == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.type);
                }
                if (value.fieldGrp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.fieldGrp);
                }
                if (value.lbl == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.lbl);
                }
                if (value.modLbl == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.modLbl);
                }
                // order is a primitive, so it has no null case and is bound directly as a long;
                // the read methods sort on this column.
                stmt.bindLong(10, value.order);
                if (value.val == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.val);
                }
                // SQLite has no boolean type, so each flag is stored as the integer 1 for true and
                // 0 for false; the read methods turn any nonzero value back into true.
                final int _tmp;
                _tmp = value.hide ? 1 : 0;
                stmt.bindLong(12, _tmp);
                final int _tmp_1;
                _tmp_1 = value.reenter ? 1 : 0;
                stmt.bindLong(13, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.required ? 1 : 0;
                stmt.bindLong(14, _tmp_2);
                if (value.depFids == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.depFids);
                }
                final int _tmp_3;
                _tmp_3 = value.dep ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.edt ? 1 : 0;
                stmt.bindLong(17, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.srch ? 1 : 0;
                stmt.bindLong(18, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.dsbl ? 1 : 0;
                stmt.bindLong(19, _tmp_6);
                final int _tmp_7;
                _tmp_7 = value.resvd ? 1 : 0;
                stmt.bindLong(20, _tmp_7);
                final int _tmp_8;
                _tmp_8 = value.cmt ? 1 : 0;
                stmt.bindLong(21, _tmp_8);
                final int _tmp_9;
                _tmp_9 = value.img ? 1 : 0;
                stmt.bindLong(22, _tmp_9);
                // pFid is the only nullable string bound between the flag block and isMulti, at
                // index 23.
                if (value.pFid == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.pFid);
                }
                final int _tmp_10;
                // The object field isMulti is written to the column named `mul`, so the object
                // name and the column name differ here.
                _tmp_10 = value.isMulti ? 1 : 0;
                stmt.bindLong(24, _tmp_10);
                if (value.align == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.align);
                }
                if (value.mod == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.mod);
                }
                // screen is written to the column named `scrn`, the column getFieldsByScreen
                // filters on.
                stmt.bindLong(27, value.screen);
                // formId is the 28th and last insert value; the update binds one more parameter
                // after it.
                if (value.formId == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.formId);
                }
            }
        };
        this.__updateAdapterOfFields = new EntityDeletionOrUpdateAdapter<Fields>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR REPLACE means that if the new values break a uniqueness constraint
                // held by another row, SQLite deletes that other row instead of failing. Both the
                // SET slot for `id` and the WHERE slot take value.id, so this update never changes
                // the key itself; an object whose id has no row matches nothing and is skipped
                // without error.
                return "UPDATE OR REPLACE `Fields` SET `filePath` = ?,`fieldId` = ?,`dt` = ?,`id` = ?,`name` = ?,`type` = ?,`fieldGrp` = ?,`lbl` = ?,`modLbl` = ?,`order` = ?,`val` = ?,`hide` = ?,`reenter` = ?,`required` = ?,`depFids` = ?,`dep` = ?,`edt` = ?,`srch` = ?,`dsbl` = ?,`resvd` = ?,`cmt` = ?,`img` = ?,`pFid` = ?,`mul` = ?,`align` = ?,`mod` = ?,`scrn` = ?,`formId` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Fields value) {
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }
                if (value.fieldId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fieldId);
                }
                if (value.dt == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.dt);
                }
                if (value.id == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.id);
                }
                if (value.name == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.name);
                }
                if (value.type == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.type);
                }
                if (value.fieldGrp == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.fieldGrp);
                }
                if (value.lbl == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.lbl);
                }
                if (value.modLbl == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.modLbl);
                }
                stmt.bindLong(10, value.order);
                if (value.val == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.val);
                }
                final int _tmp;
                _tmp = value.hide ? 1 : 0;
                stmt.bindLong(12, _tmp);
                final int _tmp_1;
                _tmp_1 = value.reenter ? 1 : 0;
                stmt.bindLong(13, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.required ? 1 : 0;
                stmt.bindLong(14, _tmp_2);
                if (value.depFids == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.depFids);
                }
                final int _tmp_3;
                _tmp_3 = value.dep ? 1 : 0;
                stmt.bindLong(16, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.edt ? 1 : 0;
                stmt.bindLong(17, _tmp_4);
                final int _tmp_5;
                _tmp_5 = value.srch ? 1 : 0;
                stmt.bindLong(18, _tmp_5);
                final int _tmp_6;
                _tmp_6 = value.dsbl ? 1 : 0;
                stmt.bindLong(19, _tmp_6);
                final int _tmp_7;
                _tmp_7 = value.resvd ? 1 : 0;
                stmt.bindLong(20, _tmp_7);
                final int _tmp_8;
                _tmp_8 = value.cmt ? 1 : 0;
                stmt.bindLong(21, _tmp_8);
                final int _tmp_9;
                _tmp_9 = value.img ? 1 : 0;
                stmt.bindLong(22, _tmp_9);
                if (value.pFid == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.pFid);
                }
                final int _tmp_10;
                _tmp_10 = value.isMulti ? 1 : 0;
                stmt.bindLong(24, _tmp_10);
                if (value.align == null) {
                    stmt.bindNull(25);
                } else {
                    stmt.bindString(25, value.align);
                }
                if (value.mod == null) {
                    stmt.bindNull(26);
                } else {
                    stmt.bindString(26, value.mod);
                }
                stmt.bindLong(27, value.screen);
                if (value.formId == null) {
                    stmt.bindNull(28);
                } else {
                    stmt.bindString(28, value.formId);
                }
                // Parameter 29 picks the row to change; a null id binds NULL, and `id` = NULL is
                // never true in SQL, so such an object updates no row.
                if (value.id == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.id);
                }
            }
        };
        // The statement object is shared between calls rather than built each time; delete
        // acquires it, binds, runs it and releases it.
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE  FROM Fields WHERE `id` = ?";
                return _query;
            }
        };
    }

    /**
     * All given entities go in within one transaction, so if any insert aborts on a conflict the
     * exception propagates, setTransactionSuccessful is skipped, and endTransaction rolls back the
     * rows already inserted in this call. An empty argument list opens and commits an empty
     * transaction.
     */
    @Override
    public void insertAll(Fields... fields) {
        // This check runs before any transaction is opened, so a call made from inside a
        // suspending Room transaction fails before touching the table.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfFields.insert(fields);
            // Success is marked only after the last insert returns; without this call
            // endTransaction would roll every insert back.
            __db.setTransactionSuccessful();
        } finally {
            // In finally so the transaction is closed whether the inserts succeeded or threw.
            __db.endTransaction();
        }
    }

    /**
     * Runs the UPDATE once per entity inside one transaction, so a failure on any entity rolls
     * back the earlier ones too. The per-row counts from handleMultiple are discarded, so callers
     * get no signal of whether any row matched.
     */
    @Override
    public void update(Fields... fields) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each entity is bound and executed in turn on the same compiled UPDATE.
            __updateAdapterOfFields.handleMultiple(fields);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes every row whose `id` equals the argument; nothing is returned, so deleting an id
     * that has no row completes silently.
     */
    @Override
    public void delete(String id) {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction begins and released in finally after it ends, so the
        // shared statement is handed back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        // A null id binds NULL, and `id` = NULL matches no row in SQL, so delete(null) removes
        // nothing.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }
        __db.beginTransaction();
        try {
            // The count of deleted rows that executeUpdateDelete returns is not used.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    /**
     * The argument, named id, is matched against the `mod` column, not `id`. Rows come back sorted
     * by `order` ascending; rows with equal `order` values have no fixed relative order, and no
     * match yields an empty list rather than null.
     */
    @Override
    public List<Fields> getAll(String id) {
        // `order` is quoted with backticks because ORDER is an SQL keyword; unquoted, the ORDER BY
        // clause would not parse.
        final String _sql = "SELECT * FROM Fields Where `mod` =? ORDER BY `order` ASC";
        // Borrowed from Room's shared query pool with room for one argument; the release in
        // finally hands it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null argument binds NULL, and `mod` = NULL is never true, so getAll(null) returns an
        // empty list.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        __db.assertNotSuspendingTransaction();
        // The false argument asks DBUtil not to copy the results into an in-memory cursor, and the
        // null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so each row is read by
            // index; a missing column throws here before any row is built.
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
            final int _cursorIndexOfDt = CursorUtil.getColumnIndexOrThrow(_cursor, "dt");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfFieldGrp = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldGrp");
            final int _cursorIndexOfLbl = CursorUtil.getColumnIndexOrThrow(_cursor, "lbl");
            final int _cursorIndexOfModLbl = CursorUtil.getColumnIndexOrThrow(_cursor, "modLbl");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfVal = CursorUtil.getColumnIndexOrThrow(_cursor, "val");
            final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
            final int _cursorIndexOfReenter = CursorUtil.getColumnIndexOrThrow(_cursor, "reenter");
            final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
            final int _cursorIndexOfDepFids = CursorUtil.getColumnIndexOrThrow(_cursor, "depFids");
            final int _cursorIndexOfDep = CursorUtil.getColumnIndexOrThrow(_cursor, "dep");
            final int _cursorIndexOfEdt = CursorUtil.getColumnIndexOrThrow(_cursor, "edt");
            final int _cursorIndexOfSrch = CursorUtil.getColumnIndexOrThrow(_cursor, "srch");
            final int _cursorIndexOfDsbl = CursorUtil.getColumnIndexOrThrow(_cursor, "dsbl");
            final int _cursorIndexOfResvd = CursorUtil.getColumnIndexOrThrow(_cursor, "resvd");
            final int _cursorIndexOfCmt = CursorUtil.getColumnIndexOrThrow(_cursor, "cmt");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final int _cursorIndexOfPFid = CursorUtil.getColumnIndexOrThrow(_cursor, "pFid");
            final int _cursorIndexOfMul = CursorUtil.getColumnIndexOrThrow(_cursor, "mul");
            final int _cursorIndexOfAlign = CursorUtil.getColumnIndexOrThrow(_cursor, "align");
            final int _cursorIndexOfMod = CursorUtil.getColumnIndexOrThrow(_cursor, "mod");
            // The object field screen is filled from the column named `scrn`, and isMulti below
            // from `mul`.
            final int _cursorIndexOfScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "scrn");
            final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
            // getCount sizes the list up front; with 12 matching rows the list ends up holding
            // exactly 12 items, in cursor order.
            final List<Fields> _result = new ArrayList<Fields>(_cursor.getCount());
            // moveToNext returns false once past the last row, so an empty result skips the loop
            // and returns the empty list.
            while(_cursor.moveToNext()) {
                final Fields _item;
                // A fresh object per row, filled field by field; no object is shared between rows.
                _item = new Fields();
                _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
                _item.fieldId = _cursor.getString(_cursorIndexOfFieldId);
                _item.dt = _cursor.getString(_cursorIndexOfDt);
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.fieldGrp = _cursor.getString(_cursorIndexOfFieldGrp);
                _item.lbl = _cursor.getString(_cursorIndexOfLbl);
                _item.modLbl = _cursor.getString(_cursorIndexOfModLbl);
                // `order` is read with getInt, so the stored value is taken as a 32-bit int.
                _item.order = _cursor.getInt(_cursorIndexOfOrder);
                _item.val = _cursor.getString(_cursorIndexOfVal);
                // Any nonzero integer reads as true: a stored 1 becomes true, 0 becomes false, and
                // a stored 2 would also become true.
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHide);
                _item.hide = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfReenter);
                _item.reenter = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfRequired);
                _item.required = _tmp_2 != 0;
                _item.depFids = _cursor.getString(_cursorIndexOfDepFids);
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfDep);
                _item.dep = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfEdt);
                _item.edt = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfSrch);
                _item.srch = _tmp_5 != 0;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfDsbl);
                _item.dsbl = _tmp_6 != 0;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfResvd);
                _item.resvd = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfCmt);
                _item.cmt = _tmp_8 != 0;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfImg);
                _item.img = _tmp_9 != 0;
                _item.pFid = _cursor.getString(_cursorIndexOfPFid);
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfMul);
                _item.isMulti = _tmp_10 != 0;
                _item.align = _cursor.getString(_cursorIndexOfAlign);
                _item.mod = _cursor.getString(_cursorIndexOfMod);
                _item.screen = _cursor.getInt(_cursorIndexOfScreen);
                _item.formId = _cursor.getString(_cursorIndexOfFormId);
                _result.add(_item);
            }
            // The returned list is a new ArrayList, separate from the cursor, which is closed
            // right after.
            return _result;
        } finally {
            // Closing the cursor and releasing the query happen even if a column lookup or read
            // throws, and the query is released only after the cursor is closed.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns a list rather than a single object: with one row per `id` it holds zero or one item,
     * and a null id matches nothing. There is no ORDER BY, so if several rows share the id their
     * order is unspecified.
     */
    @Override
    public List<Fields> getFieldById(String id) {
        final String _sql = "SELECT * FROM Fields WHERE `id` = ?";
        // Pooled query with one argument slot, released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The column lookup and row mapping are the same as in getAll; a change to the table's
            // columns must be made in all three read methods as well as in both bind methods.
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
            final int _cursorIndexOfDt = CursorUtil.getColumnIndexOrThrow(_cursor, "dt");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfFieldGrp = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldGrp");
            final int _cursorIndexOfLbl = CursorUtil.getColumnIndexOrThrow(_cursor, "lbl");
            final int _cursorIndexOfModLbl = CursorUtil.getColumnIndexOrThrow(_cursor, "modLbl");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfVal = CursorUtil.getColumnIndexOrThrow(_cursor, "val");
            final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
            final int _cursorIndexOfReenter = CursorUtil.getColumnIndexOrThrow(_cursor, "reenter");
            final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
            final int _cursorIndexOfDepFids = CursorUtil.getColumnIndexOrThrow(_cursor, "depFids");
            final int _cursorIndexOfDep = CursorUtil.getColumnIndexOrThrow(_cursor, "dep");
            final int _cursorIndexOfEdt = CursorUtil.getColumnIndexOrThrow(_cursor, "edt");
            final int _cursorIndexOfSrch = CursorUtil.getColumnIndexOrThrow(_cursor, "srch");
            final int _cursorIndexOfDsbl = CursorUtil.getColumnIndexOrThrow(_cursor, "dsbl");
            final int _cursorIndexOfResvd = CursorUtil.getColumnIndexOrThrow(_cursor, "resvd");
            final int _cursorIndexOfCmt = CursorUtil.getColumnIndexOrThrow(_cursor, "cmt");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final int _cursorIndexOfPFid = CursorUtil.getColumnIndexOrThrow(_cursor, "pFid");
            final int _cursorIndexOfMul = CursorUtil.getColumnIndexOrThrow(_cursor, "mul");
            final int _cursorIndexOfAlign = CursorUtil.getColumnIndexOrThrow(_cursor, "align");
            final int _cursorIndexOfMod = CursorUtil.getColumnIndexOrThrow(_cursor, "mod");
            final int _cursorIndexOfScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "scrn");
            final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
            // With no match the cursor count is 0 and an empty list is returned.
            final List<Fields> _result = new ArrayList<Fields>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Fields _item;
                _item = new Fields();
                _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
                _item.fieldId = _cursor.getString(_cursorIndexOfFieldId);
                _item.dt = _cursor.getString(_cursorIndexOfDt);
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.fieldGrp = _cursor.getString(_cursorIndexOfFieldGrp);
                _item.lbl = _cursor.getString(_cursorIndexOfLbl);
                _item.modLbl = _cursor.getString(_cursorIndexOfModLbl);
                _item.order = _cursor.getInt(_cursorIndexOfOrder);
                _item.val = _cursor.getString(_cursorIndexOfVal);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHide);
                _item.hide = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfReenter);
                _item.reenter = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfRequired);
                _item.required = _tmp_2 != 0;
                _item.depFids = _cursor.getString(_cursorIndexOfDepFids);
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfDep);
                _item.dep = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfEdt);
                _item.edt = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfSrch);
                _item.srch = _tmp_5 != 0;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfDsbl);
                _item.dsbl = _tmp_6 != 0;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfResvd);
                _item.resvd = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfCmt);
                _item.cmt = _tmp_8 != 0;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfImg);
                _item.img = _tmp_9 != 0;
                _item.pFid = _cursor.getString(_cursorIndexOfPFid);
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfMul);
                _item.isMulti = _tmp_10 != 0;
                _item.align = _cursor.getString(_cursorIndexOfAlign);
                _item.mod = _cursor.getString(_cursorIndexOfMod);
                _item.screen = _cursor.getInt(_cursorIndexOfScreen);
                _item.formId = _cursor.getString(_cursorIndexOfFormId);
                _result.add(_item);
            }
            // Callers that expect one field take the first element and must handle the empty case
            // themselves.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Filters on two columns at once: `mod` must equal the string and `scrn` must equal the int.
     * For example ("m1", 2) returns only rows whose `mod` is "m1" and `scrn` is 2, sorted by
     * `order` ascending.
     */
    @Override
    public List<Fields> getFieldsByScreen(String mod, int id) {
        final String _sql = "SELECT * FROM Fields Where `mod` =? AND `scrn` = ? ORDER BY `order` ASC";
        // Acquired with room for two arguments, matching the two placeholders: index 1 is `mod`
        // and index 2 is `scrn`.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // A null mod binds NULL, which matches no row whatever the screen number.
        if (mod == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, mod);
        }
        // The int has no null case, so it is widened to a long and bound directly.
        _statement.bindLong(2, id);
        __db.assertNotSuspendingTransaction();
        // Same cursor handling as the other reads: no copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "filePath");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldId");
            final int _cursorIndexOfDt = CursorUtil.getColumnIndexOrThrow(_cursor, "dt");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfFieldGrp = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldGrp");
            final int _cursorIndexOfLbl = CursorUtil.getColumnIndexOrThrow(_cursor, "lbl");
            final int _cursorIndexOfModLbl = CursorUtil.getColumnIndexOrThrow(_cursor, "modLbl");
            final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
            final int _cursorIndexOfVal = CursorUtil.getColumnIndexOrThrow(_cursor, "val");
            final int _cursorIndexOfHide = CursorUtil.getColumnIndexOrThrow(_cursor, "hide");
            final int _cursorIndexOfReenter = CursorUtil.getColumnIndexOrThrow(_cursor, "reenter");
            final int _cursorIndexOfRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "required");
            final int _cursorIndexOfDepFids = CursorUtil.getColumnIndexOrThrow(_cursor, "depFids");
            final int _cursorIndexOfDep = CursorUtil.getColumnIndexOrThrow(_cursor, "dep");
            final int _cursorIndexOfEdt = CursorUtil.getColumnIndexOrThrow(_cursor, "edt");
            final int _cursorIndexOfSrch = CursorUtil.getColumnIndexOrThrow(_cursor, "srch");
            final int _cursorIndexOfDsbl = CursorUtil.getColumnIndexOrThrow(_cursor, "dsbl");
            final int _cursorIndexOfResvd = CursorUtil.getColumnIndexOrThrow(_cursor, "resvd");
            final int _cursorIndexOfCmt = CursorUtil.getColumnIndexOrThrow(_cursor, "cmt");
            final int _cursorIndexOfImg = CursorUtil.getColumnIndexOrThrow(_cursor, "img");
            final int _cursorIndexOfPFid = CursorUtil.getColumnIndexOrThrow(_cursor, "pFid");
            final int _cursorIndexOfMul = CursorUtil.getColumnIndexOrThrow(_cursor, "mul");
            final int _cursorIndexOfAlign = CursorUtil.getColumnIndexOrThrow(_cursor, "align");
            final int _cursorIndexOfMod = CursorUtil.getColumnIndexOrThrow(_cursor, "mod");
            final int _cursorIndexOfScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "scrn");
            final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
            // Sized from the cursor count, so it holds exactly the rows that passed both filters.
            final List<Fields> _result = new ArrayList<Fields>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Fields _item;
                _item = new Fields();
                _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
                _item.fieldId = _cursor.getString(_cursorIndexOfFieldId);
                _item.dt = _cursor.getString(_cursorIndexOfDt);
                _item.id = _cursor.getString(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.type = _cursor.getString(_cursorIndexOfType);
                _item.fieldGrp = _cursor.getString(_cursorIndexOfFieldGrp);
                _item.lbl = _cursor.getString(_cursorIndexOfLbl);
                _item.modLbl = _cursor.getString(_cursorIndexOfModLbl);
                _item.order = _cursor.getInt(_cursorIndexOfOrder);
                _item.val = _cursor.getString(_cursorIndexOfVal);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHide);
                _item.hide = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfReenter);
                _item.reenter = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfRequired);
                _item.required = _tmp_2 != 0;
                _item.depFids = _cursor.getString(_cursorIndexOfDepFids);
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfDep);
                _item.dep = _tmp_3 != 0;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfEdt);
                _item.edt = _tmp_4 != 0;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfSrch);
                _item.srch = _tmp_5 != 0;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfDsbl);
                _item.dsbl = _tmp_6 != 0;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfResvd);
                _item.resvd = _tmp_7 != 0;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfCmt);
                _item.cmt = _tmp_8 != 0;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfImg);
                _item.img = _tmp_9 != 0;
                _item.pFid = _cursor.getString(_cursorIndexOfPFid);
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfMul);
                _item.isMulti = _tmp_10 != 0;
                _item.align = _cursor.getString(_cursorIndexOfAlign);
                _item.mod = _cursor.getString(_cursorIndexOfMod);
                _item.screen = _cursor.getInt(_cursorIndexOfScreen);
                _item.formId = _cursor.getString(_cursorIndexOfFormId);
                // Rows are appended in cursor order, which the ORDER BY makes ascending by
                // `order`.
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the two-argument query returned to the pool even if mapping
            // a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
