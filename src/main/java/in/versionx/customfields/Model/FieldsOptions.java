package in.versionx.customfields.Model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One choice of a dd, rb, box or cb field. isSelected is the on-screen pick and is not stored.
 */
@Entity(tableName = "FieldsOptions")
public class FieldsOptions {
    public String fId;
    @PrimaryKey
    @NonNull
    public String optionId = "";
    public String name;
    public String typ;
    @Ignore
    public boolean isSelected;

    public String getfId() {
        return fId;
    }

    public void setfId(String fId) {
        this.fId = fId;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(@NonNull String optionId) {
        this.optionId = optionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
