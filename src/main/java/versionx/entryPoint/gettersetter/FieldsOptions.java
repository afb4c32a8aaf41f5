package versionx.entryPoint.gettersetter;

/**
 * One option of a dropdown field, shown by FieldsAutoCompleteAdapter under its name.
 */
public class FieldsOptions {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
