package in.versionx.customfields.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import in.versionx.customfields.Model.FieldsOptions;

import java.util.List;

/**
 * Room access to the option lists of choice fields (dd, rb, box, cb).
 */
@Dao
public interface FieldOptionsDao {
    @Insert
    void insertAll(FieldsOptions... fieldsOptions);

    @Update
    int update(FieldsOptions... fieldsOptions);

    @Query("DELETE  FROM FieldsOptions WHERE `optionId` =:optionId")
    void delete(String optionId);

    @Query("SELECT * FROM fieldsoptions WHERE optionId = :optId LIMIT 1")
    List<FieldsOptions> getItemId(String optId);

    @Query("SELECT * FROM FieldsOptions WHERE `fId`=:fField")
    List<FieldsOptions> getOptionsbyField(String fField);

    @Query("SELECT * FROM FieldsOptions WHERE `optionId` IN (:depOPtId)")
    List<FieldsOptions> getDependencyOptions(String[] depOPtId);

    @Query("SELECT * FROM FieldsOptions")
    List<FieldsOptions> getAll();
}
