/*
 * Tests whether the internet can be reached by opening the given URL on a background thread and
 * reading its whole body. Any IOException gives false and a full read gives true. onPostExecute
 * then passes that result to the listener on the UI thread.
 */
package versionx.entryPoint.Util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class CheckInternetCon extends AsyncTask<String, Void, Boolean> {
        private int mTries = 0;
    InternetConnection listner;
    public CheckInternetCon(InternetConnection listner){
                this.listner = listner;

    }
    @Override
    protected Boolean doInBackground(String... params) {

            // Execute must be given at least one URL string; only the first one is used.
            final String url = params[0];
            try {
                URLConnection connection = new URL(url).openConnection();
                // Caching is turned off so that a cached response cannot stand in for a live
                // connection.
                connection.setUseCaches(false);
                connection.connect();

                InputStream inputStream = connection.getInputStream();
                try
                {
                    byte[] buffer = new byte[1024];
                    do {
                        // read in chunks of 1024 bytes until EOF or Exception to test if be able to connect to the internet.
                    }
                    while (inputStream.read(buffer) != -1);

                } finally {
                    // The stream is closed even if a read fails; that IOException then reaches the
                    // outer catch and gives false.
                    inputStream.close();
                }

            } catch (IOException e) {
                // IOException is only logged, not rethrown; it means no connection.
                Log.e("test internet ", "Error while downloading image.");
                return false;
            }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread with the result from doInBackground.
        listner.OnInternetConnection(result);
    }
    @Override
    protected void onPreExecute() {

    }

    public interface InternetConnection{
        void OnInternetConnection(Boolean result);
    }


}
