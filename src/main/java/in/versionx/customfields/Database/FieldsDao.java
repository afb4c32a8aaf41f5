/*
 * Declares the Room operations on the Fields table: batch insert and update of whole rows, delete
 * by fId, and reads of one form's fields sorted by fOrd, either all of them or only those whose
 * screen equals the given number.
 */
package in.versionx.customfields.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import in.versionx.customfields.Model.Fields;

import java.util.List;

@Dao
public interface FieldsDao {
    @Insert
    void insertAll(Fields... fields);

    @Update
    void update(Fields... fields);

    @Query("DELETE  FROM Fields WHERE `fId` = :id")
    void delete(String id);

    @Query("SELECT * FROM Fields WHERE `formId` =:formId ORDER BY `fOrd`")
    List<Fields> getAll(String formId);

    @Query("SELECT * FROM Fields WHERE `fId` = :id")
    List<Fields> getFieldById(String id);

    @Query("SELECT * FROM Fields WHERE `formId` =:formId AND fields.screen=:screenId ORDER BY `fOrd`")
    List<Fields> getFieldsByScreen(String formId,int screenId);
}
