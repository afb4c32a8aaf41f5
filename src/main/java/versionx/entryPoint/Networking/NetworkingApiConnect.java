/*
 * Performs one HTTP GET or POST on a background thread and reports the status code, and whether a
 * response body was read, to an optional AsynctaskFinishedListner. A non-empty progressMessage
 * turns on the visible side: the context is treated as an Activity, a ProgressDialog covers the
 * call and network errors appear as toasts. With an empty message, errors are only logged or
 * printed. For POST, the data string is sent as the JSON body.
 */
package versionx.entryPoint.Networking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.interfaces.AsynctaskFinishedListner;

public class NetworkingApiConnect extends AsyncTask<Void, Void, String> {
    String apiUrl;
    String requestType;
    String data;
    ProgressDialog progressdialog;
    Context context;
    String progressMessage;
    Activity activity;
    /**
     * Stays 0 unless a response status was read, so the listener can tell a missing response from
     * an HTTP error.
     */
    int responseCode = 0;
    URL url;
    String flag;
    /**
     * Connect timeout in milliseconds; 0 keeps the connection's default, and no read timeout is
     * set.
     */
    int timeout;
    AsynctaskFinishedListner listner;

    /**
     * progressMessage must not be null, and when it is non-empty the context must be an Activity,
     * because it is cast here for the dialog and for runOnUiThread.
     */
    public NetworkingApiConnect(Context context, String url, String typ, String data, String progressMessage, String flag, int timeout) {
        this.apiUrl = url;
        this.requestType = typ;
        this.data = data;
        this.context = context;
        this.progressMessage = progressMessage;
        this.flag = flag;
        this.timeout = timeout;
        if (!progressMessage.isEmpty()) {
            activity = (Activity) context;
        }

    }

    /**
     * Registers the callback that onPostExecute calls; it has to be set before the task finishes
     * to be used.
     */
    public void onAsynctaskFinished(AsynctaskFinishedListner listner) {
        this.listner = listner;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!progressMessage.isEmpty()) {
            // The dialog is shown on the main thread before doInBackground starts and is closed in
            // onPostExecute.
            progressdialog = ProgressDialog.show(activity, null, progressMessage);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(apiUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // openConnection only prepares the connection; the server is first contacted at
            // connect or getResponseCode below.
            if (this.timeout != 0) {
                urlConnection.setConnectTimeout(this.timeout);
            }
        } catch (UnknownHostException e) {
            // Toasts go through runOnUiThread because this code runs on a background thread, and
            // they appear only when a progress message, and so an Activity, exists.
            if (!progressMessage.isEmpty()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, Global.CHECK_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                    }
                });
            }


        } catch (SocketTimeoutException e) {
            if (!progressMessage.isEmpty()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, Global.CHECK_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (MalformedURLException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        switch (requestType) {
            // requestType is matched exactly, so only lowercase "get" and "post" send anything;
            // any other value falls through to return null.
            case "get":
                try {
                    urlConnection.setRequestMethod("GET");
                    // The status is stored before the body is read. For error statuses
                    // getInputStream throws and the result stays null, but the listener still gets
                    // the code, for example 404 with false.
                    responseCode = urlConnection.getResponseCode();
                    InputStream serverResponse = new BufferedInputStream(urlConnection.getInputStream());
                    return CommonMethods.getStringFromInputStream(serverResponse);
                } catch (UnknownHostException e) {
                    if (!progressMessage.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, Global.CHECK_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    if (!progressMessage.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, Global.CHECK_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (FileNotFoundException e) {
                    // FileNotFoundException must be caught before IOException, its superclass, as
                    // must the other specific network exceptions. HttpURLConnection throws it for
                    // a missing resource, so this case shows the server error message instead.
                    if (!progressMessage.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, Global.SERVER_ERROR_MSG, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    if (!progressMessage.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, Global.CHECK_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                break;
            case "post":
                try {
                    urlConnection.setRequestMethod("POST");
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // doOutput enables writing the JSON body, and caching is turned off.
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setUseCaches(false);
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // The Authorization header is added only when flag equals "Notification", ignoring
                // case.
                if (flag.equalsIgnoreCase("Notification"))
                    urlConnection.addRequestProperty("Authorization", "key=YOUR_FCM_SERVER_KEY");
                try {
                    urlConnection.connect();
                } catch (UnknownHostException e) {
                    if (!progressMessage.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, Global.CHECK_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (SocketTimeoutException e) {
                    if (!progressMessage.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, Global.CHECK_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (FileNotFoundException e) {
                    if (!progressMessage.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, Global.SERVER_ERROR_MSG, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    if (!progressMessage.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, Global.CHECK_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

                try {
                    // The body is written as UTF-8 and the streams are closed before
                    // getResponseCode, which completes the request and reads the status.
                    OutputStream os = urlConnection.getOutputStream();
                    OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
                    writer.write(data);
                    writer.flush();
                    writer.close();
                    os.close();
                    responseCode = urlConnection.getResponseCode();
                    InputStream serverResponse = new BufferedInputStream(urlConnection.getInputStream());
                    return CommonMethods.getStringFromInputStream(serverResponse);
                } catch (UnknownHostException e) {
                    if (!progressMessage.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, Global.CHECK_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (SocketTimeoutException e) {
                    if (!progressMessage.isEmpty()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, Global.CHECK_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    // Other IO errors, including error responses to a POST, are only printed, with
                    // no toast.
                    e.printStackTrace();
                }
                break;
        }
        // Every failure path reaches here, so null is the failure signal that the listener
        // receives as false.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        if (!progressMessage.isEmpty()) {
            // Closed only when onPreExecute created it, which used the same non-empty check.
            progressdialog.cancel();
            progressdialog.dismiss();
        }
        if (listner != null) {
            // The second argument is true only when a body was read; an unreachable host gives (0,
            // false).
            listner.asynctaskFinished(responseCode, result != null);
        }
    }
}
