/*
 * Shows one of three modal dialogs for a visitor read from a Firebase DataSnapshot: an appointment
 * check with an optional audio clip, a pager for choosing a parent relation, or an allow/block
 * notice. showDialogForVisitor first dismisses whatever is open through closeDialogifOpen, then
 * picks the dialog from the visitor's appointment flag, the host's DND flag, a login preference
 * and the access type. Button presses are passed to the DialogAllowOrBlock listener, which the
 * handlers call directly, so it is set before a dialog is shown. The class also serves as the
 * relation adapter's callback, sharing the relDialog and parentPager fields with
 * showParentRelationDialog.
 */
package versionx.entryPoint.Util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import versionx.entryPoint.R;
import versionx.entryPoint.adapter.ParentRelationDialogAdapter;
import versionx.entryPoint.gettersetter.Visitor;

public class Dialogs implements ParentRelationDialogAdapter.RelationSelection {

    Context context;
    SharedPreferences loginSp;
    /**
     * Each field keeps the latest dialog of its kind so closeDialogifOpen and the relation
     * callbacks can find and dismiss it later.
     */
    Dialog dialog, relDialog;
    Dialog apptdialog;
     DialogAllowOrBlock dialogListner;
    /**
     * Set only by showParentRelationDialog; until then it is null and onSlide does nothing.
     */
    ViewPager parentPager;
     MediaPlayer mediaplayer;
    /**
     * Filled by showAppointmentDialog; the call button and player callbacks read these fields when
     * they fire, not when the dialog is built.
     */
    String nm = "", toMeet = "", toMeetMob = "", audio = "";

    public Dialogs(Context context, SharedPreferences spLog) {
        this.context = context;
        this.loginSp = spLog;
    }

    public void setAllowOrBlockDialogListner(DialogAllowOrBlock dialogAllowBlockListner) {
        this.dialogListner = dialogAllowBlockListner;
    }

    /**
     * Callbacks for the dialog's choices: OK or close of the allow/block notice, a picked parent
     * relation, and allow or don't allow on an appointment. The appointment dialog's close icon
     * reports nothing.
     */
    public interface DialogAllowOrBlock {
        void onOkOfAllowBlockDialog();
        void onCloseOfAllowBlockDialog();
        void onParentRelationSelection(Visitor visitor);

        void onAppointmentAllowListner();

        void onAppointmentDontAllowListner();
    }

    /**
     * Checks run in order: an appointment wins only if the host is known and not in DND, so an
     * appointment whose host is in DND falls through to the notice, which then shows DND. The
     * relation pager needs the PARENT_RELATION preference, access type "PA" and a "rel" child
     * together.
     */
    public void showDialogForVisitor(DataSnapshot dataSnapshot, Visitor visitor) {
        // Dismissing first keeps at most one of the three dialogs on screen at a time.
        closeDialogifOpen();
        if (visitor.isAppt() && visitor.getToMeet() != null && !visitor.getToMeet().isDNDm()) {
            showAppointmentDialog(dataSnapshot, visitor.getAccessType());

        } else if (loginSp.getBoolean(Global.PARENT_RELATION, false) && visitor.getAccessType().equals("PA") && dataSnapshot.hasChild("rel")) {
            showParentRelationDialog(context, dataSnapshot);
        } else {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.allow_block_dialog_new);
            // Back and outside touches are ignored, so the notice closes only through the close
            // icon or OK, each of which reports to the listener.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().getAttributes().dimAmount = 0.7f;

            TextView tvTitle = dialog.findViewById(R.id.dialog_allow_block_title);
            ImageView tvAllow = dialog.findViewById(R.id.iv_allow);
            ImageView tvBlock = dialog.findViewById(R.id.iv_block);
            ImageView image = dialog.findViewById(R.id.per_img);
            Button btnOk = (Button) dialog.findViewById(R.id.ok_allow_block);
            TextView welcomeTextView = dialog.findViewById(R.id.tv_welcome_note);
            ImageView ivClose = dialog.findViewById(R.id.iv_allow_close);
            TextView tvMsg = dialog.findViewById(R.id.tv_msg);

            // getTitle gives null for an access type it does not know, leaving the title empty.
            tvTitle.setText(getTitle(visitor.getAccessType(), visitor));


            // The name comes from f/nm/val: hidden when the host is in DND, shown bare for a
            // blocked visitor, and prefixed with "Welcome " otherwise.
            if (visitor.getToMeet() != null && visitor.getToMeet().isDNDm()  ) {
                welcomeTextView.setVisibility(View.GONE);
            } else if (visitor.isBlock()) {
                welcomeTextView.setText(dataSnapshot.child("f").child("nm").child("val").getValue(String.class));
            } else {
                welcomeTextView.setText("Welcome " + dataSnapshot.child("f").child("nm").child("val").getValue(String.class));
            }

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialogListner.onCloseOfAllowBlockDialog();

                }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialogListner.onOkOfAllowBlockDialog();
                }
            });

            // A blocked visitor or a DND host gets the block icon and no photo; only the DND case
            // also shows the host's reason text.
            if (visitor.isBlock() || (visitor.getToMeet() != null && visitor.getToMeet().isDNDm())) {
                tvAllow.setVisibility(View.GONE);
                tvBlock.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                if (visitor.getToMeet() != null && visitor.getToMeet().isDNDm()) {
                    tvMsg.setText(visitor.getToMeet().getDndRsn());
                    tvMsg.setVisibility(View.VISIBLE);
                }
            } else {
                if (dataSnapshot.child("f").hasChild("img")) {
                    // Every picture child is loaded into the same ImageView, so with Glide's
                    // per-view request handling the last child's image is the one that stays.
                    for (DataSnapshot pic : dataSnapshot.child("f").child("img").child("val").getChildren()) {
                        image.setVisibility(View.VISIBLE);
                        Glide.with(context.getApplicationContext())
                                .load(pic.child("val").getValue().toString())
                                .asBitmap()
                                .override(200, 200)
                                .fitCenter()
                                .placeholder(R.drawable.default_user_picture)
                                .into(image);
                    }
                } else {
                    // With no picture the allow icon stands in for the photo.
                    tvAllow.setVisibility(View.VISIBLE);
                    tvBlock.setVisibility(View.GONE);
                }
            }
            dialog.show();
        }
    }

    /**
     * Maps the access-type code to a title; only "VI" looks further, giving "DND" before "Blocked"
     * before "Visitor". The default branch sits mid-switch, which does not matter since cases are
     * matched by value, not position.
     */
    private String getTitle(String accessType, Visitor visitor) {
        switch (accessType) {
            case "HLP":
                return "Helper";

            case "RE":
                return ("Resident");

            case "VI":
                if (visitor.getToMeet() != null && visitor.getToMeet().isDNDm()) {
                    return "DND";
                }
                if (visitor.isBlock())
                    return "Blocked";
                else
                    return "Visitor";
            case "PA":
                return "Parent";
            default:
                return null;

            case "VIA":
                return "Allow";

            case "STU":
                return "Student";

            case "ST":
                return "Staff";

        }
    }

    @Override
    public void onRelationSelection(Visitor visitor) {
        dialogListner.onParentRelationSelection(visitor);
        if (relDialog != null && relDialog.isShowing()) {
            relDialog.dismiss();
        }
    }

    @Override
    public void onSlide(int position) {
        if (parentPager != null) {
            parentPager.setCurrentItem(position);
        }
    }

    @Override
    public void onParentRelDialogClosed() {
        if (relDialog != null && relDialog.isShowing()) {
            relDialog.dismiss();
        }
    }

    /**
     * The adapter receives this object as its callback, which routes its selection, slide and
     * close events to the three methods above.
     */
    private void showParentRelationDialog(Context context, DataSnapshot dataSnapshot) {
        relDialog = new Dialog(context);
        relDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        relDialog.setContentView(R.layout.parent_rel_dialog);
        relDialog.setCanceledOnTouchOutside(false);
        relDialog.setCancelable(false);
        relDialog.getWindow().getAttributes().dimAmount = 0.7f;

        ParentRelationDialogAdapter parentPagerAdapter = new ParentRelationDialogAdapter(context, dataSnapshot, this);
        // Kept in a field so onSlide can turn pages after this method returns.
        parentPager = relDialog.findViewById(R.id.parent_rel_viewPager);
        parentPager.setAdapter(parentPagerAdapter);
        parentPager.setCurrentItem(0);

        relDialog.show();
    }

    /**
     * Times come from f/frtm/val and f/totm/val as epoch milliseconds in text; a value that is not
     * a whole number makes Long.parseLong throw. The appointment counts as valid only when now is
     * strictly between them: from 10:00 to 11:00, now 10:30 is valid, while 11:30 or exactly 10:00
     * is a timeout.
     */
    private void showAppointmentDialog(DataSnapshot dataSnapshot, String accessRole) {
        // One Calendar serves all three times; currentTime is read before setTimeInMillis changes
        // it, and each getTime returns a separate Date.
        Calendar cal = Calendar.getInstance();
        Date currentTime = cal.getTime();
        // A new player per dialog; the field then points to the newest one, which the dismiss
        // listener below does not rely on.
        mediaplayer = new MediaPlayer();
        mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        DataSnapshot f = dataSnapshot.child("f");
        cal.setTimeInMillis(Long.parseLong(f.child("frtm").child("val").getValue().toString()));
        Date fromTime = cal.getTime();
        cal.setTimeInMillis(Long.parseLong(f.child("totm").child("val").getValue().toString()));
        Date toTime = cal.getTime();

        // Each host child overwrites toMeet and toMeetMob, so when there are several hosts the
        // last child is the one named and called; with none, both are empty.
        toMeet = "";
        toMeetMob = "";
        for (DataSnapshot toMe : f.child("host").child("val").getChildren()) {
            toMeet = toMe.child("val").getValue().toString();
            toMeetMob = toMe.child("mob").getValue().toString();
        }
        // The visitor's name for both message texts.
        nm = f.child("nm").child("val").getValue().toString();
        // As with hosts, the last audio child is the one played; with none, nothing is.
        audio = "";
        for (DataSnapshot au : f.child("audio").child("val").getChildren()) {
            audio = au.child("val").getValue().toString();
        }
        apptdialog = new Dialog(context);
        apptdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        apptdialog.setContentView(R.layout.appointment_dialog);
        apptdialog.setCanceledOnTouchOutside(false);
        apptdialog.setCancelable(false);
        apptdialog.getWindow().getAttributes().dimAmount = 0.7f;
        TextView title = apptdialog.findViewById(R.id.appt_dialog_title);
        TextView reason = apptdialog.findViewById(R.id.appointment_reason);
        TextView time = apptdialog.findViewById(R.id.appointment_text);
        ImageView ivForValidAppointment = apptdialog.findViewById(R.id.iv_for_valid_appointment);
        Button allow = apptdialog.findViewById(R.id.appt_allow);
        Button notallow = apptdialog.findViewById(R.id.appt_not_allow);
        LinearLayout layout = apptdialog.findViewById(R.id.appt_dialog_ll);
        ImageView call = apptdialog.findViewById(R.id.iv_dialog_call);
        ImageView ivClose = apptdialog.findViewById(R.id.iv_close_appt_dialog);
        ViewGroup vgSeekbarContainer = apptdialog.findViewById(R.id.dialog_player_layout);
        ImageView playBtn = apptdialog.findViewById(R.id.dialog_playBtn);

        // With a clip, preparation runs in the background and onPrepared enables the play button
        // once it can start.
        if (!audio.isEmpty()) {
            vgSeekbarContainer.setVisibility(View.VISIBLE);
            try {
                mediaplayer.setDataSource(audio);
                mediaplayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            vgSeekbarContainer.setVisibility(View.GONE);
            try {
                mediaplayer.setDataSource("");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // There is no pause: pressing while playing stops, resets and re-prepares from the start,
        // and the button stays disabled until onPrepared fires again.
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mediaplayer.isPlaying()) {
                    playBtn.setImageResource(R.drawable.ic_pause);
                    mediaplayer.start();
                } else {
                    playBtn.setImageResource(R.drawable.ic_play_grey);
                    playBtn.setClickable(false);
                    try {
                        mediaplayer.reset();
                        mediaplayer.setDataSource(audio);
                        mediaplayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // After the clip ends the player is prepared again the same way so it can be replayed.
        mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playBtn.setImageResource(R.drawable.ic_play_grey);
                playBtn.setClickable(false);
                try {
                    mediaplayer.reset();
                    mediaplayer.setDataSource(audio);
                    mediaplayer.prepareAsync();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // Fires after each prepareAsync, the first and every re-prepare, restoring the play icon
        // and the button.
        mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                playBtn.setImageResource(R.drawable.ic_play);
                playBtn.setClickable(true);
            }
        });
        // Closing here tells the listener nothing; only allow and don't allow report a choice.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apptdialog.dismiss();

            }
        });
        // In the valid case this button reads OK but still reports an allow.
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apptdialog.dismiss();
                dialogListner.onAppointmentAllowListner();
            }
        });
        notallow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apptdialog.dismiss();
                dialogListner.onAppointmentDontAllowListner();
            }
        });
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the mobile of the last host child read above; with no host it is the empty
                // string.
                CommonMethods.call(context, toMeetMob);
            }
        });
        // Playback is stopped and this dialog's player released whenever the dialog goes away,
        // including when closeDialogifOpen dismisses it (a next dialog has its own player by then).
        final MediaPlayer player = mediaplayer;
        apptdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            }
        });
        // Valid: a plain confirmation with only the OK button; the call icon and reason are hidden
        // since nothing needs confirming.
        if (currentTime.after(fromTime) && currentTime.before(toTime)) {
            title.setText("Appointment Valid");
            time.setText("Let " + nm + " come in and meet " + toMeet);
            time.setVisibility(View.VISIBLE);
            time.setTextColor(Color.parseColor("#000000"));
            reason.setVisibility(View.GONE);
            ivForValidAppointment.setVisibility(View.VISIBLE);
            allow.setText("OK");
            allow.setTextColor(Color.parseColor("#FFFFFF"));
            allow.setBackgroundColor(Color.parseColor("#29AF61"));
            notallow.setVisibility(View.GONE);
            allow.setVisibility(View.VISIBLE);
            call.setVisibility(View.GONE);
            layout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        } else {
            // Timeout: the text from getTimeDiff for now against the window is shown, with both
            // buttons, the reason and the call icon so the guard can confirm with the host first.
            String timediff = CommonMethods.getTimeDiff(0L, currentTime, fromTime, toTime);
            title.setText("Appointment Timeout");
            time.setText(timediff);
            reason.setText("Call & confirm with " + toMeet + " - " + toMeetMob + " before allowing " + nm);
            ivForValidAppointment.setVisibility(View.GONE);
            notallow.setVisibility(View.VISIBLE);
            allow.setVisibility(View.VISIBLE);
            time.setVisibility(View.VISIBLE);
            reason.setVisibility(View.VISIBLE);
            call.setVisibility(View.VISIBLE);
            layout.setBackgroundColor(Color.parseColor("#E86850"));
        }
        apptdialog.show();
    }

    /**
     * Dismisses whichever of the three dialogs is showing; dismissing the appointment dialog also
     * runs its listener, which stops and releases that dialog's player. Any exception is swallowed
     * so the caller goes on to show the next dialog.
     */
    public void closeDialogifOpen() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (relDialog != null && relDialog.isShowing()) {
                relDialog.dismiss();
            }
            if (apptdialog != null && apptdialog.isShowing()) {
                apptdialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
