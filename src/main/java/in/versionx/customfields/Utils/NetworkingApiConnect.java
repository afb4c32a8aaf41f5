package in.versionx.customfields.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.versionx.customfields.App;
import in.versionx.customfields.Database.AppDatabase;
import in.versionx.customfields.Model.FieldsOptDep;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends body to url ("post" or "get") off the main thread. The answer of getFieldDependency, a
 * JSON array of dependency rows {id, pId, fId, optId, optNm, mod}, replaces the FieldsOptDep
 * table.
 */
public class NetworkingApiConnect extends AsyncTask<Void, Void, String> {
    private Context context;
    private String url, method, body;

    public NetworkingApiConnect(Context context, String url, String method, String body) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.body = body;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod(method.toUpperCase());
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            if (method.equalsIgnoreCase("post")) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json");
                OutputStream os = con.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e("NetworkingApiConnect", url + " answered " + con.getResponseCode());
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            in.close();
            String response = out.toString("UTF-8");
            if (url.endsWith("getFieldDependency"))
                saveDependencies(new JSONArray(response));
            return response;
        } catch (Exception e) {
            Log.e("NetworkingApiConnect", url, e);
            return null;
        }
    }

    private void saveDependencies(JSONArray rows) throws Exception {
        FieldsOptDep[] deps = new FieldsOptDep[rows.length()];
        for (int i = 0; i < rows.length(); i++) {
            JSONObject o = rows.getJSONObject(i);
            FieldsOptDep d = new FieldsOptDep();
            d.id = o.getInt("id");
            d.pId = o.optInt("pId");
            d.fId = o.optString("fId", null);
            d.optId = o.optString("optId", null);
            d.optNm = o.optString("optNm", null);
            d.mod = o.optString("mod", null);
            deps[i] = d;
        }
        final AppDatabase db = App.getDbInstance(context);
        final FieldsOptDep[] rowsToSave = deps;
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                db.fieldsDepDao().deleteAll();
                db.fieldsDepDao().insertAll(rowsToSave);
            }
        });
    }
}
