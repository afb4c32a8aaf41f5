package in.versionx.customfields.Model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One row of the field-dependency tree: option optId (named optNm) of field fId, under the parent
 * row pId (0 for a top row).
 */
@Entity(tableName = "FieldsOptDep")
public class FieldsOptDep {
    @PrimaryKey
    public int id;
    public int pId;
    public String fId;
    public String optId;
    public String optNm;
    public String mod;

    public int getId() {
        return id;
    }

    public String getfId() {
        return fId;
    }

    public String getOptId() {
        return optId;
    }

    public String getOptNm() {
        return optNm;
    }
}
