package in.versionx.customfields.Database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptDep;
import in.versionx.customfields.Model.FieldsOptions;
import in.versionx.customfields.Model.Screen;

/**
 * The library's Room database: field definitions, their options, option dependencies and screens.
 */
@Database(entities = {Fields.class, FieldsOptions.class, FieldsOptDep.class, Screen.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract FieldsDao fieldDao();

    public abstract FieldOptionsDao fieldOptionsDao();

    public abstract ScreenDao screenDao();

    public abstract FieldsOptDepDao fieldsDepDao();
}
