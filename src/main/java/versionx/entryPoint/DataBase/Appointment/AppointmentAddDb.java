/*
 * Mirrors appointment entries from the Firebase Realtime Database into the local Room table. The
 * constructor reads the business and group ids from the login SharedPreferences, builds the path
 * appt/bizId/groupId and attaches a child listener to it. Each added, changed or removed child is
 * turned into an Appointment by addUpdateAppointment and handed to AppointmentDbAsync with the
 * INSERT, UPDATE or DELETE action, which does the database work off the main thread. Creating the
 * object is what starts the syncing.
 */
package versionx.entryPoint.DataBase.Appointment;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;

import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.gettersetter.Appointment;

public class AppointmentAddDb {

    Context context;
    /**
     * Starts at 1 and grows by one for each snapshot that reaches the async task; a snapshot that
     * throws while being parsed does not increase it.
     */
    int count = 1;

    public AppointmentAddDb(Context context){
        this.context = context;
        List<Appointment> appointmentList = new ArrayList<>();

        SharedPreferences sp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);

        DatabaseReference apptRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference().child("appt")
                .child(sp.getString(Global.BIZ_ID, "")).child(sp.getString(Global.GROUP_ID, ""));

        // Firebase calls onChildAdded once for every existing child when the listener attaches,
        // and again for each new one, so the first sync also goes through the INSERT path.
        apptRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {


                // Any parsing exception (missing mobDt, no underscore, a non-numeric date) is
                // swallowed, so one bad entry does not stop later callbacks.
                try{
                    if(dataSnapshot.exists()){
                        addUpdateAppointment(dataSnapshot, "INSERT");
                    }
                }catch(Exception e){
                    // malformed entries are skipped
                }


            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                try{
                    if(dataSnapshot.exists()){
                        addUpdateAppointment(dataSnapshot, "UPDATE");
                    }
                }
                catch(Exception e){
                    // malformed entries are skipped
                }


            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                // DELETE only needs the key, but the whole snapshot is parsed first, so a removal
                // whose mobDt cannot be parsed ends in the catch and is skipped.
                try{
                    if(dataSnapshot.exists()){
                        addUpdateAppointment(dataSnapshot, "DELETE");
                    }
                }
                catch(Exception e){
                    // malformed entries are skipped
                }

            }

            // Order changes and cancellation have no effect on the local table.
            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Builds an Appointment from the snapshot: the key becomes the id, the date comes from mobDt,
     * and the other values are read from each field's "val" child under "f". It throws on a
     * missing or malformed mobDt, and the listener's callers catch that.
     */
    public void addUpdateAppointment(DataSnapshot dataSnapshot, String action){
        Appointment appointment = new Appointment();

        appointment.setId(dataSnapshot.getKey());

        String mobDt = dataSnapshot.child("mobDt").getValue(String.class);
        // Only the part after the first underscore is used; e.g. "x_ 42" splits into "x" and "
        // 42", which trims to 42 for dt. With no underscore, index 1 throws
        // ArrayIndexOutOfBoundsException.
        String []mobDtParts = mobDt.split("_");
        appointment.setDt(Long.parseLong(mobDtParts[1].trim()));
        appointment.setMob(dataSnapshot.child("f").child("mob").child("val").getValue(String.class));


        // frmDt and toDt are set only when their keys exist, so absent keys leave the
        // Appointment's own values in place.
        if(dataSnapshot.child("f").hasChild("frtm")){
            appointment.setFrmDt(dataSnapshot.child("f").child("frtm").child("val").getValue(Long.class));
        }

        if(dataSnapshot.child("f").hasChild("totm")){
            appointment.setToDt(dataSnapshot.child("f").child("totm").child("val").getValue(Long.class));

        }

        appointment.setNm(dataSnapshot.child("f").child("nm").child("val").getValue(String.class));


        // Each host child overwrites toMeetNm, so with several hosts only the last one iterated is
        // kept.
        for(DataSnapshot hostChildren : dataSnapshot.child("f").child("host").child("val").getChildren()){
            appointment.setToMeetNm(hostChildren.child("val").getValue(String.class));

        }

        // A new task is made for each snapshot because an AsyncTask can be executed only once; the
        // method returns before the row is written.
        AppointmentDbAsync appointmentDbAsync = new AppointmentDbAsync(context, appointment, action);
        appointmentDbAsync.execute();

        count++;
    }
}
