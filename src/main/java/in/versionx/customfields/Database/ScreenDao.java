/*
 * Declares the Room operations on the Screen table: batch insert and update, deletion of every
 * screen at once, and lookup of the screens with a given id within one form.
 */
package in.versionx.customfields.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import in.versionx.customfields.Model.Screen;

import java.util.List;

@Dao
public interface ScreenDao {
    @Insert
    void insertAll(Screen... screens);

    @Update
    void update(Screen... screens);

    @Query("DELETE  FROM Screen")
    void delete();

    @Query("SELECT * FROM Screen WHERE `id` = :id AND `formId`=:formId")
    List<Screen> getFieldsByScreenId(String formId,int id);
}
