/*
 * Writes access records to the caller's DataSource on a background thread, inserting, updating or
 * deleting by id and mobile according to action, with typ passed through unchanged. When the list
 * constructor was used, the id and mobile come from each Visitor. Otherwise they come from the
 * snapshot's key and its f/mob/val value. The DataSource is opened before the writes and closed
 * after them.
 */
package versionx.entryPoint.Networking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;

import java.util.ArrayList;

import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.gettersetter.Visitor;

public class StoreDataAsyncTAsk extends AsyncTask<Void, Void, String> {
    SharedPreferences loginsp;
    DataSource imagesDataSource;
    ArrayList<Visitor> visitors;
    DataSnapshot dataSnapshot;
    String typ;
    String action;

    public StoreDataAsyncTAsk(Context context, DataSnapshot dataSnapshot, String action, String typ, DataSource imagesDataSource) {
        this.imagesDataSource = imagesDataSource;
        this.loginsp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        this.dataSnapshot = dataSnapshot;
        this.typ = typ;
        this.action = action;
    }

    public StoreDataAsyncTAsk(Context context, ArrayList<Visitor> visitors, String action, String typ, DataSource imagesDataSource) {
        this.imagesDataSource = imagesDataSource;
        this.loginsp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        this.visitors = visitors;
        this.typ = typ;
        this.action = action;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // List path: one open and close wraps all visitors. action must be exactly "in", "up"
            // or "del", and anything else writes nothing; an empty list only opens and closes.
            if (visitors != null) {
                imagesDataSource.open();
                for (Visitor visitor : visitors) {
                    if (action.equals("in"))
                        imagesDataSource.insertAccess(visitor.getId(), visitor.getMobile(), typ);
                    if (action.equals("up"))
                        imagesDataSource.updateAccess(visitor.getId(), visitor.getMobile(), typ);
                    if (action.equals("del"))
                        imagesDataSource.deleteParent(visitor.getId(), visitor.getMobile(), typ);
                }
                imagesDataSource.close();
            } else if (typ.equals("ST") && !typ.equals("ST")) {
                imagesDataSource.open();
                imagesDataSource.deleteParent(dataSnapshot.getKey(), dataSnapshot.child("f").child("mob").child("val").getValue().toString(), typ);
                imagesDataSource.close();
            } else {
                // Snapshot path: each matching action opens, writes and closes on its own. The
                // value at f/mob/val must exist, since a missing one makes getValue() null and
                // toString throws.
                if (action.equals("in")) {
                    imagesDataSource.open();
                    imagesDataSource.insertAccess(dataSnapshot.getKey(), dataSnapshot.child("f").child("mob").child("val").getValue().toString(), typ);
                    imagesDataSource.close();
                }
                if (action.equals("up")) {
                    imagesDataSource.open();
                    imagesDataSource.updateAccess(dataSnapshot.getKey(), dataSnapshot.child("f").child("mob").child("val").getValue().toString(), typ);
                    imagesDataSource.close();
                }
                if (action.equals("del")) {
                    imagesDataSource.open();
                    imagesDataSource.deleteParent(dataSnapshot.getKey(), dataSnapshot.child("f").child("mob").child("val").getValue().toString(), typ);
                    imagesDataSource.close();
                }

            }

        } catch (Exception e) {
        }
        // Always null: every exception above is swallowed, so callers get no signal of success or
        // failure.
        return null;
    }
}
