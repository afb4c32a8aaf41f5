/*
 * Loads Fields rows for one module off the main thread and passes them to a listener on the UI
 * thread. The action string picks the query: GET loads all fields for mod, and GETBYSCREEN loads
 * only those for mod on screen scrn. setListner must be called before execute, since onPostExecute
 * calls the listener whenever a list comes back.
 */
package in.versionx.customfields.Database;

import android.content.Context;
import android.os.AsyncTask;

import in.versionx.customfields.App;
import in.versionx.customfields.Interface.FieldsAsyncTaskListner;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptions;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldAsync extends AsyncTask<Void, Void, List<Fields>> {

    private Context context;
    String action;
    private Fields customFields;
    private FieldsOptions fieldsOptions;
    FieldsAsyncTaskListner listner;
    String table;
    String mod;
    int scrn;
    boolean setUI;

    public CustomFieldAsync(Context context, String action, String mod) {
        this.context = context;
        this.action = action;
        this.mod = mod;
    }

    /**
     * scrn is read only by the GETBYSCREEN action.
     */
    public CustomFieldAsync(Context context, String action, String mod, int scrn) {
        this.context = context;
        this.action = action;
        this.mod = mod;
        this.scrn = scrn;
        this.setUI = setUI;
    }

    public void setListner(FieldsAsyncTaskListner listner) {
        this.listner = listner;
    }

    @Override
    protected List<Fields> doInBackground(Void... voids) {
        List<Fields> fields = null;
        // Any other action leaves fields null, so onPostExecute skips the listener.
        switch (action){
            case "GET":
                fields = App.getDbInstance(context).fieldDao().getAll(mod);
                new ArrayList<Fields>().addAll(fields);
                break;
            case "GETBYSCREEN":
                fields = App.getDbInstance(context).fieldDao().getFieldsByScreen(mod, scrn);
                new ArrayList<Fields>().addAll(fields);
                break;
        }
        return fields;
    }

    @Override
    protected void onPostExecute(List fields) {
        super.onPostExecute(fields);
        if(fields!=null){
            listner.OnFieldsLoaded(fields);
        }
    }
}
