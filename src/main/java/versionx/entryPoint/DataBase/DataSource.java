/*
 * Wraps the app's own SQLite file holding image records and access entries. open must succeed
 * before any other method is used, because every query runs on the database field it sets; close
 * releases the helper's connection. Image rows go into Images and their storage paths into
 * ImagesRef, keyed by the Images row id, and lookups read them back by id, his_key, img_path or
 * the custom_key and mobile pair. Access rows are scoped by the group id in the login preferences,
 * read afresh on each call with an empty string as default.
 */
package versionx.entryPoint.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import versionx.entryPoint.Util.Global;
import versionx.entryPoint.gettersetter.Images;
import versionx.entryPoint.gettersetter.Visitor;

public class DataSource {

    /**
     * Set by open; null until then.
     */
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    Context context;
    /**
     * Login preferences; the Global.GROUP_ID entry supplies the group used to filter and stamp
     * Access rows.
     */
    SharedPreferences loginsp;

    public DataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
        this.loginsp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);

    }

    public void open() throws SQLException {
        try {
            // Creates the parent directories first because the helper is given an absolute path;
            // if either step throws, the exception is discarded and database keeps its previous
            // value.
            new java.io.File(dbHelper.getDatabaseName()).getParentFile().mkdirs();
            database = dbHelper.getWritableDatabase();
        }catch (Exception e){

        }
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the new Images row id, or 0 if any step throws; rows written before the throw stay.
     */
    public long addImage(Images images) {
        long id = 0;
        try {
            ContentValues values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_IMAGE_PATH, images.getImgPath());
            values.put(MySQLiteHelper.COLUMN_HIS_REF, images.getRef());
            values.put(MySQLiteHelper.COLUMN_MOB, images.getMob());
            values.put(MySQLiteHelper.COLUMN_CUST_KEY, images.getCustomKey());
            values.put(MySQLiteHelper.COLUMN_STORAGE_PATH, images.getStoragePath());
            values.put(MySQLiteHelper.COLUMN_SESSION_URI, images.getSessionUri());
            id = database.insert(MySQLiteHelper.TABLE_IMAGES, null, values);
            // The ImagesRef rows reuse the id just returned as their _id, which links them to this
            // image.
            addPath(id, images);
        } catch (Exception e) {

        }

        return id;
    }

    /**
     * Writes one ImagesRef row per entry of getPathRef, in list order; an empty list writes none.
     */
    public void addPath(long id, Images images) {
        for (int i = 0; i < images.getPathRef().size(); i++) {
            ContentValues values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_ID, id);
            values.put(MySQLiteHelper.COLUMN_STORAGE_PATH, images.getPathRef().get(i));

            database.insert(MySQLiteHelper.TABLE_PATH_NAME, null, values);
        }
    }

    public void addSessionURI(int id, String uri) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_SESSION_URI, uri);
        // Changes only session_uri of the row whose _id equals id; nothing changes when no such
        // row exists.
        database.update(MySQLiteHelper.TABLE_IMAGES, values, MySQLiteHelper.COLUMN_ID + "=" + id, null);
    }

    /**
     * Returns an Images with only sessionUri filled, or null when no row has that _id.
     */
    public Images getSessionURI(int id) {
        Images m = null;
        String query = "select " + MySQLiteHelper.COLUMN_SESSION_URI + " from " + MySQLiteHelper.TABLE_IMAGES + " Where " + MySQLiteHelper.COLUMN_ID + "=" + id;

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            m = new Images();
            m.setSessionUri(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_SESSION_URI)));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return m;
    }


    /**
     * The list is empty when Images has no rows; the row read carries id, custom key, image path,
     * storage path and session uri, but not his_key or mobile.
     */
    public ArrayList<Images> getAllImages() {
        ArrayList<Images> list = new ArrayList<>();
        Images m = null;
        String query = "select * from " + MySQLiteHelper.TABLE_IMAGES;
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.getCount() > 0) {
            // only the most recent row is returned
            cursor.moveToLast();
            m = new Images();
            m.setId(cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ID)));
            m.setCustomKey(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_CUST_KEY)));
            m.setImgPath(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IMAGE_PATH)));
            m.setStoragePath(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_STORAGE_PATH)));
            m.setSessionUri(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_SESSION_URI)));
            list.add(m);

        }
        cursor.close();

        return list;
    }

    /**
     * Like getAllImages but limited to rows whose his_key equals key, and the returned item also
     * carries that reference.
     */
    public ArrayList<Images> getImgs(String key) {
        ArrayList<Images> list = new ArrayList<>();
        Images m = null;
        String query = "select * from " + MySQLiteHelper.TABLE_IMAGES + " where " + MySQLiteHelper.COLUMN_HIS_REF + "=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(key)});
        if (cursor.getCount() > 0) {
            // only the most recent row is returned
            cursor.moveToLast();
            m = new Images();
            m.setId(cursor.getInt(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ID)));
            m.setCustomKey(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_CUST_KEY)));
            m.setImgPath(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IMAGE_PATH)));
            m.setStoragePath(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_STORAGE_PATH)));
            m.setSessionUri(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_SESSION_URI)));
            m.setRef(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_HIS_REF)));
            list.add(m);

        }
        cursor.close();

        return list;
    }


    /**
     * True when at least one Images row has img_path equal to url; the cursor is closed on both
     * paths.
     */
    public boolean isMoreRef(String url) {

        ArrayList<Images> list = new ArrayList<>();
        String query = "select * from " + MySQLiteHelper.TABLE_IMAGES + " where " + MySQLiteHelper.COLUMN_IMAGE_PATH + "=?";
        Cursor cursorData = database.rawQuery(query, new String[]{String.valueOf(url)});
        if (cursorData.getCount() >= 1) {
            if (cursorData != null && !cursorData.isClosed()) {
                cursorData.close();
            }
            return true;
        }
        if (cursorData != null && !cursorData.isClosed()) {
            cursorData.close();
        }
        return false;
    }

    /**
     * Collects firebase_path from every ImagesRef row whose _id equals id, in cursor order; empty
     * when none match.
     */
    public ArrayList<String> getAllRefUrls(int id) {
        ArrayList<String> list = new ArrayList<>();
        String query = "select " + MySQLiteHelper.COLUMN_STORAGE_PATH + " from " + MySQLiteHelper.TABLE_PATH_NAME + " where " + MySQLiteHelper.COLUMN_ID + "=" + id;
        Cursor cursorData = database.rawQuery(query, null);
        if (cursorData.getCount() > 0) {
            cursorData.moveToFirst();
            while (cursorData.isAfterLast() == false) {

                list.add(cursorData.getString(cursorData.getColumnIndex(MySQLiteHelper.COLUMN_STORAGE_PATH)));
                cursorData.moveToNext();
            }
        }
        cursorData.close();

        return list;
    }

    /**
     * Removes the Images row and every ImagesRef row linked to it through the same _id.
     */
    public void deleteImages(int id) {
        database.delete(MySQLiteHelper.TABLE_IMAGES, MySQLiteHelper.COLUMN_ID + "=" + id, null);
        database.delete(MySQLiteHelper.TABLE_PATH_NAME, MySQLiteHelper.COLUMN_ID + "=" + id, null);
    }

    /**
     * Picks one of four queries by which arguments are null and returns img_path of the first
     * matching row, or null when nothing matches or a query throws. Example: his null, custom
     * "c1", mob "m1" takes the second branch and returns the row with the highest _id whose
     * custom_key is c1 and mobile is m1.
     */
    public String getcustomImg(String his,String custom,String mob) {
        String st;
        Cursor cursor = null;
        try {
            String query = null;
// mob must be non-null to enter this branch, yet only his_key and custom_key filter the rows.
if (his != null && custom != null && mob != null) {
    query = "select " + MySQLiteHelper.COLUMN_IMAGE_PATH + " from " + MySQLiteHelper.TABLE_IMAGES + " where " +
            MySQLiteHelper.COLUMN_HIS_REF + "=? and " +MySQLiteHelper.COLUMN_CUST_KEY+ "=?";
    cursor = database.rawQuery(query, new String[]{his, custom});
    if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        st = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IMAGE_PATH));
        return st;
    }
    return null;
}else if(his == null && custom != null && mob != null) {
    query = "select " + MySQLiteHelper.COLUMN_IMAGE_PATH + " from " + MySQLiteHelper.TABLE_IMAGES + " where " +
            MySQLiteHelper.COLUMN_CUST_KEY + "=? and " + MySQLiteHelper.COLUMN_MOB + "=? ORDER BY "+MySQLiteHelper.COLUMN_ID+" DESC LIMIT 1";
    cursor = database.rawQuery(query, new String[]{custom, mob});
    if (cursor.getCount() > 0) {
        cursor.moveToFirst();
        st = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IMAGE_PATH));
        return st;
    }
    return null;
}else{
    // With his and mob set and no custom key, only rows stored without a custom_key match, highest
    // _id first.
    if (his != null && mob != null && custom == null) {
        query = "select " + MySQLiteHelper.COLUMN_IMAGE_PATH + " from " + MySQLiteHelper.TABLE_IMAGES + " where " +
                MySQLiteHelper.COLUMN_HIS_REF + "=? and " + MySQLiteHelper.COLUMN_MOB + "=? and "+MySQLiteHelper.COLUMN_CUST_KEY+ " is NULL ORDER BY "+MySQLiteHelper.COLUMN_ID+" DESC LIMIT 1";
        cursor = database.rawQuery(query, new String[]{his, mob});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            st = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IMAGE_PATH));
            return st;
        }
    } else {
        // Every remaining combination filters on mobile among rows without a custom_key, highest
        // _id first.
        query = "select " + MySQLiteHelper.COLUMN_IMAGE_PATH + " from " + MySQLiteHelper.TABLE_IMAGES + " where " +
                 MySQLiteHelper.COLUMN_MOB + "=? and "+MySQLiteHelper.COLUMN_CUST_KEY+ " is NULL ORDER BY "+MySQLiteHelper.COLUMN_ID+" DESC LIMIT 1";
        cursor = database.rawQuery(query, new String[]{String.valueOf(mob)});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            st = cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_IMAGE_PATH));
            return st;
        }
    }

}     return null;
        }catch (Exception e){
            return null;
        }finally {
            // Runs after the result string has been read from the cursor, so closing here does not
            // lose it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the Id of the first Access row for this mobile and type in the current group, or
     * null if there is none; the cursor is closed even when the query throws.
     */
    public String getAccessId(String mob,String typ) {
        Cursor cursor = null;
        try {
            String query = "select " + MySQLiteHelper.COLUMN_ACCESS_ID + " from " + MySQLiteHelper.TABLE_ACCESS + " Where " + MySQLiteHelper.COLUMN_ACCESS_MOB + "=? AND " + MySQLiteHelper.COLUMN_ACCESS_TYPE + "=? AND " +MySQLiteHelper.COLUMN_GROUP_ID +"=?";
            cursor = database.rawQuery(query, new String[]{String.valueOf(mob), String.valueOf(typ), loginsp.getString(Global.GROUP_ID,"")});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ACCESS_ID));
            }
            return null;
        }
        finally {
            if (cursor!=null)
                cursor.close();
        }

    }

    /**
     * Ensures an Access row exists for the id and mobile pair; the lookup ignores group and type
     * because the table is unique on Id and Mb. A new row returns its insert id, or -1 on a
     * constraint error; an existing row returns 0, after updateAccess moves it when its group
     * differs or its mobile is null. Example: the pair exists with GrpId null from a version 2
     * file and the current group is "g1", so the row is rewritten with g1.
     */
    public long insertAccess(String id,String mob,String typ) {
        Cursor cursor = null;
        try {
            long insertId = 0;
            ContentValues values = new ContentValues();
            values.put(MySQLiteHelper.COLUMN_ACCESS_ID, id);
            values.put(MySQLiteHelper.COLUMN_ACCESS_MOB, mob);
            values.put(MySQLiteHelper.COLUMN_ACCESS_TYPE, typ);
            values.put(MySQLiteHelper.COLUMN_GROUP_ID,loginsp.getString(Global.GROUP_ID, ""));
            String que = "Select * from " + MySQLiteHelper.TABLE_ACCESS + " where " + MySQLiteHelper.COLUMN_ACCESS_ID + " = ? AND " + MySQLiteHelper.COLUMN_ACCESS_MOB + " = ?";
            cursor = database.rawQuery(que, new String[]{String.valueOf(id), String.valueOf(mob)});
            if (cursor.getCount() <= 0) {
                try {
                    // This single insert runs in a transaction that the finally block commits and
                    // ends, including after a constraint error.
                    database.beginTransaction();
                    insertId = database.insert(MySQLiteHelper.TABLE_ACCESS, null, values);

                } catch (SQLiteConstraintException sqle) {

                    return -1;
                }
                return insertId;
            } else {
                if (cursor != null && cursor.getCount() > 0) {
                    try {
                        cursor.moveToFirst();
                        // rows of another group, or written before the group column existed, move to this group
                        if (!loginsp.getString(Global.GROUP_ID, "").equals(cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_GROUP_ID))) ||
                                (cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ACCESS_MOB)) == null || cursor.getString(cursor.getColumnIndex(MySQLiteHelper.COLUMN_ACCESS_MOB)).equals(null))) {
                            updateAccess(id,mob,typ);
                        }
                    }catch (Exception e){
                        return -1;
                    }
                }
                return 0;
            }

        } finally {
            if(cursor!=null)
                cursor.close();
            // Commits the transaction begun on the insert path; the existing-row path opens none.
            if (database.inTransaction()) {
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        }

    }

    /**
     * Bulk form for a list of visitors, all in one transaction. Unlike insertAccess, the lookup
     * also matches the current group and existing rows are left as they are. Returns the id of the
     * last insert, 0 if nothing was inserted, or -1 on a constraint error.
     */
    public long insertAccess_(ArrayList<Visitor> list,String typ) {
        Cursor cursor = null;
        try {
            long insertId = 0;
            database.beginTransaction();
            for(Visitor visitor : list) {


                ContentValues values = new ContentValues();
                values.put(MySQLiteHelper.COLUMN_ACCESS_ID, visitor.getId());
                values.put(MySQLiteHelper.COLUMN_ACCESS_MOB, visitor.getMobile());
                values.put(MySQLiteHelper.COLUMN_ACCESS_TYPE, typ);
                values.put(MySQLiteHelper.COLUMN_GROUP_ID, loginsp.getString(Global.GROUP_ID, ""));
                String que = "Select * from " + MySQLiteHelper.TABLE_ACCESS + " where " + MySQLiteHelper.COLUMN_ACCESS_ID + " = ? AND " + MySQLiteHelper.COLUMN_ACCESS_MOB + " = ? AND "+MySQLiteHelper.COLUMN_GROUP_ID + " = ?";
                // Closes the previous visitor's cursor before the variable is reused.
                if (cursor != null)
                    cursor.close();
                cursor = database.rawQuery(que, new String[]{String.valueOf(visitor.getId()), String.valueOf(visitor.getMobile()), loginsp.getString(Global.GROUP_ID,"")});
                if (cursor.getCount() <= 0) {
                    try {

                        insertId = database.insert(MySQLiteHelper.TABLE_ACCESS, null, values);

                    } catch (SQLiteConstraintException sqle) {

                        return -1;
                    }

                }
            }
            return insertId;
        } finally {
            if(cursor!=null)
                cursor.close();
            // Marks the transaction successful even after the -1 return, so inserts made before
            // the error are committed; errors while ending it are ignored.
            try {
                database.setTransactionSuccessful();
                database.endTransaction();
            }catch (Exception e){}
        }
    }

    /**
     * Matches on Id alone, so every Access row with this id gets the given mobile, type and
     * current group.
     */
    public void updateAccess(String id,String mob,String typ) {
        ContentValues values = new ContentValues();
        values.put(MySQLiteHelper.COLUMN_ACCESS_ID, id);
        values.put(MySQLiteHelper.COLUMN_ACCESS_MOB, mob);
        values.put(MySQLiteHelper.COLUMN_ACCESS_TYPE, typ);
        values.put(MySQLiteHelper.COLUMN_GROUP_ID,loginsp.getString(Global.GROUP_ID,""));
        database.update(MySQLiteHelper.TABLE_ACCESS, values, MySQLiteHelper.COLUMN_ACCESS_ID+"=?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes by id and type; mob plays no part in the filter.
     */
    public void deleteParent(String id,String mob,String typ) {
        database.delete(MySQLiteHelper.TABLE_ACCESS, MySQLiteHelper.COLUMN_ACCESS_ID+"=? AND "+MySQLiteHelper.COLUMN_ACCESS_TYPE+ "=?", new String[]{String.valueOf(id), String.valueOf(typ)});
    }
}
