/*
 * Runs one appointment-table operation on a background thread, chosen by the action string given
 * to the constructor. Each constructor fills only the fields its actions read: an Appointment for
 * INSERT, UPDATE and DELETE, a name for GET, a mobile and date for GETMOB, and nothing extra for
 * DELALL and GETALL. Query actions return a list, which onPostExecute hands to the listener on the
 * main thread. Write actions return null and notify no one.
 */
package versionx.entryPoint.DataBase.Appointment;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import versionx.entryPoint.Util.App;
import versionx.entryPoint.Util.AsyncTaskListner;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.gettersetter.Appointment;

public class AppointmentDbAsync extends AsyncTask<Void, Void, List<Appointment>> {

    Context context;
    String action, nm, mob;
    long dt;
    Appointment appointment;
    AsyncTaskListner asyncTaskListner;

    public AppointmentDbAsync(Context context, Appointment appointment, String action) {
        this.context = context;
        this.action = action;
        this.appointment = appointment;
    }

    public AppointmentDbAsync(Context context,  String action) {
        this.context = context;
        this.action = action;
    }
    public AppointmentDbAsync(Context context,String mob,long dt,String action){
        this.context = context;
        this.action=action;
        this.mob=mob;
        this.dt = dt;
    }


    public AppointmentDbAsync(Context context,String nm, String action){
        this.context = context;
        this.nm=nm;
        this.action = action;
    }

    /**
     * Must be called before execute for GET, GETALL and GETMOB, because onPostExecute passes their
     * results to this listener.
     */
    public void setAsyncListner(AsyncTaskListner asyncTaskListner) {
        this.asyncTaskListner = asyncTaskListner;
    }


    @Override
    protected List<Appointment> doInBackground(Void... voids) {

        // An unrecognised action matches no case and falls through to return null.
        switch (action) {


            case "INSERT":
                // INSERT works as an upsert: it inserts when no row has this id and updates
                // otherwise, so replayed onChildAdded events do not hit the insert conflict.
                if(App.getDbInstance().appointmentDao().getAppointmentById(appointment.getId()).size() == 0){
                    App.getDbInstance().appointmentDao().insertAll(appointment);
                }else{
                    App.getDbInstance().appointmentDao().update(appointment.getId(), appointment.getNm(), appointment.getMob(), appointment.getToDt(), appointment.getFrmDt(), appointment.getDt(),appointment.getToMeetNm());
                }


                break;

            case "DELALL":
                App.getDbInstance().appointmentDao().deleAll();
                break;

            case "GET":
                // GET and GETALL always use today's date in milliseconds, so only rows whose dt
                // equals that exact value are returned.
                return App.getDbInstance().appointmentDao().getAppointment(nm, CommonMethods.getTodaysDate().getTimeInMillis());


            case "GETALL":
                return App.getDbInstance().appointmentDao().getAllAppointment(CommonMethods.getTodaysDate().getTimeInMillis());


            case "UPDATE":

                App.getDbInstance().appointmentDao().update(appointment.getId(), appointment.getNm(), appointment.getMob(), appointment.getToDt(), appointment.getFrmDt(), appointment.getDt(), appointment.getToMeetNm());
                break;

            case "DELETE":
                App.getDbInstance().appointmentDao().delete(appointment.getId());
                break;

            case "GETMOB":
                // GETMOB uses the date passed to its constructor instead of today's date.
                return App.getDbInstance().appointmentDao().getAppointmentByMobAndDt(mob, dt);

        }

        return null;
    }

    @Override
    protected void onPostExecute(List<Appointment> appointmentList) {
        super.onPostExecute(appointmentList);

        // Deliver query results to the listener.
        if (action.equalsIgnoreCase("GET") || action.equals("GETALL") || action.equalsIgnoreCase("GETMOB")) {

           // nm is passed back along with the results; it is null unless the name constructor was
           // used.
           asyncTaskListner.OnAppointMentSearchResult(appointmentList,nm);
        }


    }
}
