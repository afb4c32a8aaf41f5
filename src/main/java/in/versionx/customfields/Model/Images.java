package in.versionx.customfields.Model;

/**
 * One photo of an image field: when it was taken (dt), the field it belongs to and its file path
 * or URL.
 */
public class Images {
    public String filePath;
    public String fieldId;
    public String dt;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getDt() {
        return dt;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }
}
