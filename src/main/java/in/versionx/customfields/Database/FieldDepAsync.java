/*
 * Looks up, on a background thread, the options linked to one option of one field and every field
 * that depends on that field, then hands both to a FieldsAsyncTaskListner. doInBackground handles
 * only the GETDEPOPT action. It takes the first entry matching the field and option, reads the
 * options linked to that entry's id, and walks the dependencies through getFieldsIds, which fills
 * depFieldIds. setListner must be called before execute, because onPostExecute calls the listener
 * without a null check.
 */
package in.versionx.customfields.Database;

import android.content.Context;
import android.os.AsyncTask;

import in.versionx.customfields.App;
import in.versionx.customfields.Interface.FieldsAsyncTaskListner;
import in.versionx.customfields.Model.FieldsOptDep;

import java.util.ArrayList;
import java.util.List;

public class FieldDepAsync extends AsyncTask<Void, Void, List<FieldsOptDep>> {

    Context context;
    String fId,optId,action;

    FieldsAsyncTaskListner listner;
    private List<FieldsOptDep> fieldsOpts;
    /**
     * Stays null when no dependency entries are found, and in that case it is passed to the
     * listener as null.
     */
    ArrayList<String> depFieldIds=null;

    public FieldDepAsync(Context context, String fid, String optId,String action) {
        this.context = context;
        this.fId=fid;
        this.optId=optId;
        this.action = action;

    }

    @Override
    protected List<FieldsOptDep> doInBackground(Void... voids) {
        switch (action)
        {
            case "GETDEPOPT":
               // Only the first matching entry is used; with no match, or with any other action,
               // the task returns null, and the listener gets null options and null field ids.
               List<FieldsOptDep> fieldsOpt = App.getDbInstance(context).fieldsDepDao().getId(fId,optId);
               if(fieldsOpt.size()>0)
               {
                   List<FieldsOptDep> opts = App.getDbInstance(context).fieldsDepDao().getDepFieldOpt(fieldsOpt.get(0).getId());
                   List<FieldsOptDep> depList= App.getDbInstance(context).fieldsDepDao().getDatabyFid(fieldsOpt.get(0).getfId());
                   getFieldsIds(depList);
                   return opts;
               }

        }

        return null;
    }



    // collects the ids of all fields that depend, directly or transitively, on the given entries
    private void getFieldsIds(List<FieldsOptDep> depList) {
        // The recursion goes down to each dependent field's own entries; a field already collected
        // is skipped, so cycles end and a field reached by two paths is added once.
        for(FieldsOptDep o : depList)
        {
            System.out.println("sam here sam "+o.getfId());
            List<FieldsOptDep> depFieldList = App.getDbInstance(context).fieldsDepDao().getDepIds(o.getId());
            if(depFieldIds ==null)
                depFieldIds=new ArrayList<>();
            for(FieldsOptDep de :depFieldList)
            {
                if(depFieldIds.contains(de.getfId()))
                    continue;
                depFieldIds.add(de.getfId());
                List<FieldsOptDep> depList1= App.getDbInstance(context).fieldsDepDao().getDatabyFid(de.getfId());
                getFieldsIds(depList1);
            }
        }
    }

    @Override
    protected void onPostExecute(List<FieldsOptDep> fieldsOpts) {

        super.onPostExecute(fieldsOpts);
        listner.onDepOptLoaded(fieldsOpts,depFieldIds);
    }

    public void setListner(FieldsAsyncTaskListner listner) {
        this.listner = listner;
    }
}
