package in.versionx.customfields.Database;

import android.content.Context;
import android.os.AsyncTask;

import in.versionx.customfields.App;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.FieldsOptions;
import in.versionx.customfields.Model.Screen;

/**
 * Writes one Fields, FieldsOptions or Screen row off the main thread. className names
 * the entity's class; action is "INSERT" (update when the row is already there), "UPDATE" (the
 * same) or "DEL".
 */
public class FieldsAsyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private Object obj;
    private String className, action;

    public FieldsAsyncTask(Context context, Object obj, String className, String action) {
        this.context = context;
        this.obj = obj;
        this.className = className;
        this.action = action;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        AppDatabase db = App.getDbInstance(context);
        boolean del = action.equals("DEL");
        if (className.equals(Fields.class.getName())) {
            Fields f = (Fields) obj;
            if (del)
                db.fieldDao().delete(f.getId());
            else if (db.fieldDao().getFieldById(f.getId()).isEmpty())
                db.fieldDao().insertAll(f);
            else
                db.fieldDao().update(f);
        } else if (className.equals(FieldsOptions.class.getName())) {
            FieldsOptions o = (FieldsOptions) obj;
            if (del)
                db.fieldOptionsDao().delete(o.getOptionId());
            else if (db.fieldOptionsDao().getItemId(o.getOptionId()).isEmpty())
                db.fieldOptionsDao().insertAll(o);
            else
                db.fieldOptionsDao().update(o);
        } else if (className.equals(Screen.class.getName())) {
            Screen s = (Screen) obj;
            if (db.screenDao().getFieldsByScreenId(s.getFormId(), s.getId()).isEmpty())
                db.screenDao().insertAll(s);
            else
                db.screenDao().update(s);
        }
        return null;
    }
}
