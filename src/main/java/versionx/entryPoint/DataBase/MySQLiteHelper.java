/*
 * Opens and creates the app's own SQLite file, now at schema version 3, and holds the table and
 * column names that DataSource uses. onCreate builds the Images, ImagesRef and Access tables, and
 * onUpgrade adds the group column to Access.
 */
package versionx.entryPoint.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {
    public static final String COLUMN_ID = "_id";
    public static final String TABLE_IMAGES = "Images";
    public static final String TABLE_ACCESS = "Access";
    public static final String COLUMN_IMAGE_PATH = "img_path";
    public static final String COLUMN_HIS_REF = "his_key";
    public static final String COLUMN_MOB = "mobile";
    public static final String COLUMN_CUST_KEY = "custom_key";
    public static final String COLUMN_STORAGE_PATH = "firebase_path";
    public static final String COLUMN_SESSION_URI = "session_uri";
    public static final String COLUMN_BIZ_ID ="BizId" ;
    public static final String COLUMN_ACCESS_TYPE = "Typ";
    public static final String COLUMN_ACCESS_MOB = "Mb";
    public static final String COLUMN_ACCESS_ID = "Id";
    public static final String COLUMN_GROUP_ID = "GrpId";
    public static final String TABLE_PATH_NAME = "ImagesRef";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an older file.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * ImagesRef has no primary key, so one _id can own many storage-path rows.
     */
    private static final String TABLE_PATH_REF_CREATE = "create table IF NOT EXISTS " + TABLE_PATH_NAME
            + "( " + COLUMN_ID + " integer "
            + "," + COLUMN_HIS_REF + " text, "
            + COLUMN_STORAGE_PATH + " text, "
            + " FOREIGN KEY (" + COLUMN_ID + ") REFERENCES " + TABLE_PATH_NAME + " (" + COLUMN_ID + ") "
            + ");";

    /**
     * Unique on Id and Mb together, so the same pair cannot appear twice even across groups;
     * DataSource looks up an existing pair before inserting.
     */
    private static final String TABLE_PATH_ACCESS = "create table IF NOT EXISTS " + TABLE_ACCESS
            + "( " + COLUMN_ACCESS_ID + " text, "
            + COLUMN_ACCESS_TYPE + " text, "
            + COLUMN_ACCESS_MOB + " text,"
            + COLUMN_GROUP_ID + " text,"
            + "unique("+COLUMN_ACCESS_ID + "," + COLUMN_ACCESS_MOB+") );";

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table IF NOT EXISTS "
            + TABLE_IMAGES + "( "
            + COLUMN_ID
            + " integer primary key autoincrement, "
            + COLUMN_HIS_REF + " text, "
            + COLUMN_IMAGE_PATH + " text, "
            + COLUMN_MOB + " text, "
            + COLUMN_CUST_KEY + " text, "
            + COLUMN_SESSION_URI + " text, "
            + COLUMN_STORAGE_PATH + " text"
            + " );";

    public MySQLiteHelper(Context context) {
        // Passes the absolute path from getDatabasePath rather than a bare name, which is why
        // DataSource.open creates the parent directories.
        super(context, context.getDatabasePath("EntryPointDB" + ".db").getPath(), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        database.execSQL(DATABASE_CREATE);
        database.execSQL(TABLE_PATH_REF_CREATE);
        database.execSQL(TABLE_PATH_ACCESS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Version 2 files lack GrpId, so ALTER TABLE adds it; existing rows hold null there until
        // insertAccess moves them into a group.
        if(oldVersion == 2) {
            database.execSQL("ALTER TABLE "
                    + TABLE_ACCESS + " ADD COLUMN " + COLUMN_GROUP_ID + " text" );
        }

    }

}
