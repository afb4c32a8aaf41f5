package in.versionx.customfields.Model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A numbered screen of a form, with its title.
 */
@Entity(tableName = "Screen")
public class Screen {
    @PrimaryKey
    private int id;
    private String title;
    private String formId;
    private int order;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
