/*
 * Checks, as a dispatched job, whether a visitor record (found by business id and group id from
 * the login preferences, plus check-in time and visitor key from the job extras) still lacks an
 * "out" child. If it does and the "thr" preference is on, it raises an alarm, cancels the
 * visitor's job, and writes an alarm flag and a summary under today's "threshold" node. onStartJob
 * only starts one asynchronous read and returns true. The listener calls jobFinished once the read
 * is answered or cancelled. The static MediaPlayer is created on first use and shared by every
 * job.
 */
package versionx.entryPoint.Util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AlarmJobService extends JobService {
    SharedPreferences loginSp;
    public static MediaPlayer mediaPlayers=null;
    int alarmCount = 0;
    public static String vizKey;
    public static long dtTm = 0;
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
         // Being static, one player serves all job instances; the listener resets it before each
         // alarm.
         if(mediaPlayers==null)
            mediaPlayers = new MediaPlayer();

        // Mode 0 is private mode; a missing business or group id falls back to an empty string in
        // the paths below.
        loginSp = getSharedPreferences(Global.LOGIN_SP,0);

        // The path runs from the "VI" sync history node through business id, group id and check-in
        // time in milliseconds (0 if the extra is absent) to the visitor key.
        DatabaseReference visitorRef = PersistentDatabase.getDatabase(this,Global.PRIMARY_DB).getReference(CommonMethods.getSyncHistoryNode("VI"))
                .child(loginSp.getString(Global.BIZ_ID, "")).child(loginSp.getString(Global.GROUP_ID, ""))
                .child(jobParameters.getExtras().getLong("inTime",0)+"")
                .child(jobParameters.getExtras().getString("vizKey"));

        // Entries are grouped under today's date in milliseconds, so a later alarm for the same
        // visitor on the same day updates the same node.
        DatabaseReference threasHoldRef = PersistentDatabase.getDatabase(this,Global.PRIMARY_DB).getReference("threshold")
                .child(loginSp.getString(Global.BIZ_ID, "")).child(loginSp.getString(Global.GROUP_ID, "")).child(CommonMethods.getTodaysDate().getTimeInMillis()+"").child(jobParameters.getExtras().getString("vizKey"));

        // The location stays synced with the server even without an active listener.
        visitorRef.keepSynced(true);
        // Each job keeps its own key for its callback below (another job may start before this
        // job's read is answered).
        final String vizKey = jobParameters.getExtras().getString("vizKey");

       final AlarmJobService context = this;

        visitorRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // An alarm needs all three: the record exists, it has no "out" child, and the
                    // "thr" preference is true.
                    if (dataSnapshot.exists()) {
                        if (!dataSnapshot.hasChild("out")) {
                            if (loginSp.getBoolean("thr", false)) {
                                // The broadcast and sound happen only when no app screen is
                                // visible; the writes below happen either way.
                                if (!App.isActivityVisible()) {
                                    Intent i = new Intent("versionx.entryPoint.NOTIFICATION");
                                    sendBroadcast(i);
                                    // Reset returns the player to idle so that setDataSource in
                                    // playAlarm can be called again after an earlier alarm.
                                    mediaPlayers.reset();
                                    playAlarm(context);
                                }

                               // Cancels the job scheduled under the visitor key.
                               FBJDSingleton.getInstance(context).cancel(vizKey);

                                HashMap alarmMap = new HashMap();
                                alarmMap.put("dt",System.currentTimeMillis());
                                alarmMap.put("a",true);

                                ArrayList<String> nodes = CommonMethods.getHistoryNode("VI",jobParameters.getExtras().getLong("inTime",0),loginSp);
                                // "a" set to true marks the alarm as raised, stored under
                                // "vio/thr" of the history nodes for this check-in time.
                                CommonMethods.setData(context, vizKey, nodes, "vio/thr", alarmMap);


                                HashMap thrMap = new HashMap();
                                thrMap.put("dt",System.currentTimeMillis());
                                // Name and mobile come from f/nm/val and f/mob/val and are null
                                // when those children are absent.
                                thrMap.put("nm",dataSnapshot.child("f").child("nm").child("val").getValue(String.class));
                                thrMap.put("mob",dataSnapshot.child("f").child("mob").child("val").getValue(String.class));
                                thrMap.put("in",dataSnapshot.child("in").getValue(Long.class));

                                threasHoldRef.updateChildren(thrMap);


                            }
                        }
                    }

                    // Cancels this job's own tag whether or not an alarm fired.
                    FBJDSingleton.getInstance(context).cancel(jobParameters.getTag());

                } catch (Exception ex) {

                }
                // False means the dispatcher does not retry this job.
                jobFinished(jobParameters, false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                jobFinished(jobParameters, false);
            }
        });
        // Returning true tells the dispatcher the work goes on; the listener above reports the
        // job finished once the read is answered.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {

        // A job stopped by the system is not rescheduled.
        return false;
    }

    private void stopAlarm(int count) {
        mediaPlayers.stop();
    }

    private void playAlarm(Context context){
        try {

            // The sound is a raw resource of this app, addressed through its package name.
            Uri alarmUri = Uri.parse("android.resource://"+ CommonMethods.getPackageName(context)+"/raw/threashold_sound");

            mediaPlayers.setDataSource(this, alarmUri);
            final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Only play when the ring stream volume is not zero
            if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
                mediaPlayers.setAudioStreamType(AudioManager.STREAM_RING);
                // Looping keeps the alarm sounding until the player is stopped or reset.
                mediaPlayers.setLooping(true);
                mediaPlayers.prepare();
                mediaPlayers.start();

            }

        }catch (Exception ex){

        }
    }
}
