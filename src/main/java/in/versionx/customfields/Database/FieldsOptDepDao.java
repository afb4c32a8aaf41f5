/*
 * Declares the Room operations on the FieldsOptDep table, whose rows carry an integer id plus pId,
 * fId, optId, optNm and mod. Rows can be inserted and updated in batches, deleted by id or all at
 * once, and read back whole, by id, by pId, by fId, or by the fId and optId pair; each read
 * returns a list, which is empty when nothing matches.
 */
package in.versionx.customfields.Database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import in.versionx.customfields.Model.FieldsOptDep;

import java.util.List;

@Dao
public interface FieldsOptDepDao {
    @Insert
    void insertAll(FieldsOptDep... deps);

    @Update
    void update(FieldsOptDep... deps);

    @Query("DELETE  FROM FieldsOptDep WHERE `id` = :id")
    void delete(int id);

    @Query("DELETE  FROM FieldsOptDep")
    void deleteAll();

    @Query("SELECT * FROM FieldsOptDep")
    List<FieldsOptDep> getAll();

    @Query("SELECT * FROM FieldsOptDep WHERE `fId` = :fId AND `optId` =:optId")
    List<FieldsOptDep> getId(String fId, String optId);

    @Query("SELECT * FROM FieldsOptDep WHERE `id` = :id")
    List<FieldsOptDep> checkIfExits(int id);

    @Query("SELECT * FROM FieldsOptDep WHERE `pId` = :pId")
    List<FieldsOptDep> getDepFieldOpt(int pId);

    @Query("SELECT * FROM FieldsOptDep WHERE `pId` = :pId")
    List<FieldsOptDep> getDepIds(int pId);

    @Query("SELECT * FROM FieldsOptDep WHERE `fId` = :fId")
    List<FieldsOptDep> getDatabyFid(String fId);

}
