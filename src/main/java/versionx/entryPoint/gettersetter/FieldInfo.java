package versionx.entryPoint.gettersetter;

import java.util.TreeMap;

/**
 * One feedback field as read from field/biz/grp/mods/feedback: name, type (tb, num, ta, rb, cb,
 * dd, img), key, default value, whether it is required, hidden or searchable, and its options as
 * label to option key.
 */
public class FieldInfo {
    String fieldNm;
    String fieldTyp;
    String fieldKey;
    String fieldValue;
    boolean fieldMandatory;
    boolean fieldHide;
    boolean srch;
    TreeMap<String, String> fieldOptions;

    public String getFieldNm() {
        return fieldNm;
    }

    public void setFieldNm(String fieldNm) {
        this.fieldNm = fieldNm;
    }

    public String getFieldTyp() {
        return fieldTyp;
    }

    public void setFieldTyp(String fieldTyp) {
        this.fieldTyp = fieldTyp;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public boolean getFieldMandatory() {
        return fieldMandatory;
    }

    public void setFieldMandatory(boolean fieldMandatory) {
        this.fieldMandatory = fieldMandatory;
    }

    public boolean getFieldHide() {
        return fieldHide;
    }

    public void setFieldHide(boolean fieldHide) {
        this.fieldHide = fieldHide;
    }

    public boolean isSrch() {
        return srch;
    }

    /**
     * FeedBack passes the stored Boolean as it is; a missing value reads as not searchable.
     */
    public void setSrch(Boolean srch) {
        this.srch = srch != null && srch;
    }

    public TreeMap<String, String> getFieldOptions() {
        return fieldOptions;
    }

    public void setFieldOptions(TreeMap<String, String> fieldOptions) {
        this.fieldOptions = fieldOptions;
    }
}
