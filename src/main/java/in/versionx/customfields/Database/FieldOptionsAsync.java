/*
 * Reads FieldsOptions rows on a background thread for one of two actions. GETALL returns every
 * row, and GETDEP returns the rows whose optionId appears in a comma-separated list given to the
 * constructor. Only a non-null GETALL result is passed to the listener's OnOptionsLoaded; a GETDEP
 * result reaches no listener.
 */
package in.versionx.customfields.Database;

import android.content.Context;
import android.os.AsyncTask;

import in.versionx.customfields.App;
import in.versionx.customfields.Interface.FieldsAsyncTaskListner;
import in.versionx.customfields.Model.FieldsOptions;

import java.util.ArrayList;
import java.util.List;

public class FieldOptionsAsync extends AsyncTask<Void, Void, List<FieldsOptions>> {

    private Context context;
    String fId;
    FieldsAsyncTaskListner listner;

    static AppDatabase db;
    String action, table;
    String[] restrictOpts, depOptIds;

    public FieldOptionsAsync(Context context, String action, String depOptIds, String fId) {
        this.context = context;

        this.action = action;
        // Only the outer string is trimmed before the split on commas, so "a,b" gives {"a","b"}
        // and "a, b" gives {"a"," b"}; null or empty leaves depOptIds null, and GETDEP then
        // returns null.
        if (depOptIds != null && !depOptIds.isEmpty())
            this.depOptIds = depOptIds.trim().split(",");
        this.fId = fId;

    }

    public void setListner(FieldsAsyncTaskListner listner) {
        this.listner = listner;
    }

    @Override
    protected List<FieldsOptions> doInBackground(Void... voids) {
        switch (action) {
            case "GETALL":
                List<FieldsOptions> fieldsOptions = App.getDbInstance(context).fieldOptionsDao().getAll();
                ArrayList<FieldsOptions> f = new ArrayList<>();
                f.addAll(fieldsOptions);
                return fieldsOptions;
            case "GETDEP":
                if (depOptIds != null)
                    return App.getDbInstance(context).fieldOptionsDao().getDependencyOptions(depOptIds);
        }

        return null;
    }

    @Override
    protected void onPostExecute(List list) {
        super.onPostExecute(list);
        if (list != null)
            if (action.equals("GETALL"))
                listner.OnOptionsLoaded(list);
    }
}
