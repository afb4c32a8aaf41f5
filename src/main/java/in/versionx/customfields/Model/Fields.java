package in.versionx.customfields.Model;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

/**
 * One form field definition as stored in Room, plus the views built for it at run time (not
 * stored). filePath, fieldId and dt come from Images and are the first three columns.
 */
@Entity(tableName = "Fields")
public class Fields extends Images {
    public static final String GRP_TOMEET = "toMeet";
    public static final String GRP_WHOCAME = "whoCame";

    @PrimaryKey
    @NonNull
    public String id = "";
    public String name;
    public String type;
    public String fieldGrp;
    public String lbl;
    public String modLbl;
    public int order;
    public String val;
    public boolean hide;
    public boolean reenter;
    public boolean required;
    public String depFids;
    public boolean dep;
    public boolean edt;
    public boolean srch;
    public boolean dsbl;
    public boolean resvd;
    public boolean cmt;
    public boolean img;
    public String pFid;
    @ColumnInfo(name = "mul")
    public boolean isMulti;
    public String align;
    public String mod;
    @ColumnInfo(name = "scrn")
    public int screen;
    public String formId;

    @Ignore
    public Object uiInstance;
    @Ignore
    View view;
    @Ignore
    View fieldView;
    @Ignore
    public ArrayList<FieldsOptions> options;

    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFieldGrp(String fieldGrp) {
        this.fieldGrp = fieldGrp;
    }

    public void setLbl(String lbl) {
        this.lbl = lbl;
    }

    public void setModLbl(String modLbl) {
        this.modLbl = modLbl;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public boolean isReenter() {
        return reenter;
    }

    public void setReenter(boolean reenter) {
        this.reenter = reenter;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setDepFids(String depFids) {
        this.depFids = depFids;
    }

    public boolean isDep() {
        return dep;
    }

    public void setDep(boolean dep) {
        this.dep = dep;
    }

    public boolean isEdt() {
        return edt;
    }

    public void setEdt(boolean edt) {
        this.edt = edt;
    }

    public boolean isSrch() {
        return srch;
    }

    public void setSrch(boolean srch) {
        this.srch = srch;
    }

    public boolean isDsbl() {
        return dsbl;
    }

    public void setDsbl(boolean dsbl) {
        this.dsbl = dsbl;
    }

    public String getpFid() {
        return pFid;
    }

    public void setpFid(String pFid) {
        this.pFid = pFid;
    }

    public void setMulti(boolean multi) {
        isMulti = multi;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getMod() {
        return mod;
    }

    public void setMod(String mod) {
        this.mod = mod;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public Object getUiInstance() {
        return uiInstance;
    }

    public void setUiInstance(Object uiInstance) {
        this.uiInstance = uiInstance;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public View getFieldView() {
        return fieldView;
    }

    public void setFieldView(View fieldView) {
        this.fieldView = fieldView;
    }

    public ArrayList<FieldsOptions> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<FieldsOptions> options) {
        this.options = options;
    }
}
