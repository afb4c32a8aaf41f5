/*
 * Copies this device's and its group's configuration from the Firebase Realtime Database into the
 * login SharedPreferences, keeps local access lists in step with the server, and answers remote
 * commands sent to the device. getAllSettings stamps the device node, reads the device, masterData
 * and deviceSetting nodes once, and leaves two listeners running: one on the slip branding text
 * and one on a command node. The slip header, footer and branding text are split into numbered
 * per-line keys plus a line count. updateAccessToLocalDB hands each added, changed or removed
 * child of five group nodes to StoreDataAsyncTAsk. BIZ_ID, GROUP_ID and uuid must already be in
 * the preferences, because every database path is built from them.
 */
package versionx.entryPoint.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.HashMap;

import versionx.entryPoint.Activity.VerificationActivity;
import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.Networking.StoreDataAsyncTAsk;

/**
 * Holds the database references and listener handles that getAllSettings sets up, so that
 * removeListners can later detach them from the same objects.
 */
public class FirebaseDatabaseSettings {
    DrawerLayout drawerLayout;
    /**
     * Preferences file named Global.LOGIN_SP. It supplies the path segments for every reference
     * and receives every setting read here.
     */
    SharedPreferences loginSp;
    Context context;
    ImageView notifyBtn, iv_headCount;
    /**
     * Passed unchanged to each StoreDataAsyncTAsk started by updateAccessToLocalDB.
     */
    DataSource imageDataSource;
    /**
     * Each of these references points into the database returned for Global.PRIMARY_DB. Only the
     * ones assigned in getAllSettings are non-null; removeListners checks each one before using
     * it.
     */
    DatabaseReference deviceSettingsRef, printDbRef, masterRef, deviceVerRef, deviceDbREf, hcBizRef, printSlipRef;

    /**
     * Handles returned by addValueEventListener. removeListners detaches a listener only when both
     * its handle and its reference are non-null.
     */
    ValueEventListener dtListner, syncImgListner, printNodeListner, masterRefListner, deviceSettingsRefListner,
            deviceVerRefListner, printSlipListner;
    private ValueEventListener hcBizRefListner;
    /**
     * Built once and anchored to drawerLayout. Snackbar.make needs a view it can attach to, so
     * drawerLayout must not be null when this object is constructed.
     */
    Snackbar snackbar;

    /**
     * The context is used for preference access, database lookups, Glide and starting activities.
     * The command listener casts it to Activity, so it must be one.
     */
    public FirebaseDatabaseSettings(Context context, DataSource imageDataSource, DrawerLayout drawerLayout) {
        this.context = context;
        loginSp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        this.notifyBtn = notifyBtn;
        this.iv_headCount = iv_headCount;
        this.imageDataSource = imageDataSource;
        this.drawerLayout = drawerLayout;
        snackbar =  Snackbar.make(drawerLayout, "Offline", Snackbar.LENGTH_INDEFINITE);
    }

    /**
     * Order of work: write the heartbeat fields, read the device node and its syncImg flag, then
     * the group's masterData and deviceSetting nodes, each once, and finally attach the two
     * listeners that keep running. The single reads can finish in any order. Each one writes only
     * its own keys, except OFFLINE_DAYS, which masterData writes and the device read uses.
     */
    public void getAllSettings() {
        // Path is device/<BIZ_ID>/<APP_NAME>/<uuid>. A missing BIZ_ID or uuid leaves an empty
        // segment in the path.
        DatabaseReference deviceDBREf = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("device/" +
                loginSp.getString(Global.BIZ_ID, "") + "/" + Global.APP_NAME + "/" + loginSp.getString("uuid", ""));
        // Records the moment this call ran in the device's "dt" child.
        deviceDBREf.child("dt").setValue(System.currentTimeMillis());
        DatabaseReference deviceVersionRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("device/" +
                loginSp.getString(Global.BIZ_ID, "") + "/" + Global.APP_NAME + "/" + loginSp.getString("uuid", ""));
        // Reports the running app version in the device's "ver" child, at the same path as "dt".
        deviceVersionRef.child("ver").setValue(CommonMethods.getAppVersion(context));
        String nodeName = loginSp.getString(Global.BIZ_ID, "");
        // Same device path as above, built with child() calls. The field is kept so the syncImg
        // read and removeListners can reach it.
        printDbRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("device").child(nodeName).child(Global.APP_NAME).child(loginSp.getString("uuid", ""));
        // Keeps this node in the local cache so the reads below still have data while the device
        // is offline.
        printDbRef.keepSynced(true);
        // A single read of the device node. Each key below is set from its child, or set to a
        // default when that child is absent, so an old setting cannot outlive its removal on the
        // server.
        printDbRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing "cam" child stores 0.
                if (dataSnapshot.hasChild("cam")) {
                    loginSp.edit().putInt(Global.CAMERA, dataSnapshot.child("cam").getValue(Integer.class)).apply();
                } else {
                    loginSp.edit().putInt(Global.CAMERA, 0).apply();
                }
                // The "apk" child maps to TAKE_FROM_DRIVE. A missing child stores 0.
                if (dataSnapshot.hasChild("apk")) {
                    loginSp.edit().putInt(Global.TAKE_FROM_DRIVE, dataSnapshot.child("apk").getValue(Integer.class)).apply();
                } else {
                    loginSp.edit().putInt(Global.TAKE_FROM_DRIVE, 0).apply();
                }
                // The print mode is stored as read. The printer address is copied only when the
                // mode is exactly 1. In any other mode, an earlier "ipAdd" is left untouched.
                if (dataSnapshot.hasChild("print")) {
                    loginSp.edit().putInt("print", dataSnapshot.child("print").getValue(Integer.class)).apply();
                    if (dataSnapshot.child("print").getValue(Integer.class) == 1) {
                        if (dataSnapshot.hasChild("ip"))
                            loginSp.edit().putString("ipAdd", dataSnapshot.child("ip").getValue(String.class)).apply();
                    }
                } else {
                    loginSp.edit().putInt("print", 0).apply();
                }
                // Unlike the other flags here, DISCONNECT_CALL defaults to true when "dc" is
                // absent.
                if (dataSnapshot.hasChild("dc")) {
                    loginSp.edit().putBoolean(Global.DISCONNECT_CALL, dataSnapshot.child("dc").getValue(Boolean.class)).apply();
                } else {
                    loginSp.edit().putBoolean(Global.DISCONNECT_CALL, true).apply();
                }
                // Block buttons when the device has been offline for too many days since the last sync
                if(dataSnapshot.hasChild("sDt")){
                    // A LOCAL_SYNC_DT of 0 means no local sync has been recorded. In that case
                    // buttons stay enabled and SYNC_DT is not updated.
                    if(loginSp.getLong(Global.LOCAL_SYNC_DT, 0L) != 0){
                        // The server sync time is the earlier argument and the local sync time is
                        // the later one. The fallback default is never used, because the check
                        // above has already confirmed a stored non-zero value.
                        int diff = getDiffInDays(dataSnapshot.child("sDt").getValue(Long.class), loginSp.getLong(Global.LOCAL_SYNC_DT, System.currentTimeMillis()));
                        // The threshold is OFFLINE_DAYS, which masterData's "offDays" can set, or
                        // 7 by default. Example: a gap of 7.5 days truncates to 7, which is at
                        // least 7, so BLOCK_BTN is set. A gap of 6.9 days gives 6, so buttons stay
                        // enabled.
                        if(diff >= loginSp.getInt(Global.OFFLINE_DAYS, 7)){
                            loginSp.edit().putBoolean(Global.BLOCK_BTN, true).apply();
                            loginSp.edit().putLong(Global.SYNC_DT, dataSnapshot.child("sDt").getValue(Long.class)).apply();
                        }else{
                            loginSp.edit().putBoolean(Global.BLOCK_BTN, false).apply();
                            loginSp.edit().putLong(Global.SYNC_DT, dataSnapshot.child("sDt").getValue(Long.class)).apply();
                        }
                    }else{
                        // No usable local sync time: buttons stay enabled and SYNC_DT is left
                        // unchanged.
                        loginSp.edit().putBoolean(Global.BLOCK_BTN, false).apply();
                    }

                }else{
                    // With no "sDt" on the server, the block flag is cleared.
                    loginSp.edit().putBoolean(Global.BLOCK_BTN, false).apply();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        // A single read of the device's syncImg flag, which acts as a one-shot request to upload
        // images.
        printDbRef.child("syncImg").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()) {
                    // Only a stored true starts an upload. An absent node or false does nothing.
                    if (dataSnapshot.getValue(boolean.class)) {
                        // The flag is reset before the upload starts, so the request is consumed
                        // and the next run of getAllSettings does not repeat it.
                        printDbRef.child("syncImg").setValue(false);
                        CommonMethods.uploadAllImages(context);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
        // Group-wide settings live at masterData/<BIZ_ID>/<GROUP_ID>, also kept in the offline
        // cache.
        masterRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("masterData/" +
                loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, ""));
        masterRef.keepSynced(true);
        masterRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Any exception thrown during this pass, such as unboxing a Boolean or Integer
                // whose child is absent, jumps to the catch block. Keys not yet written by then
                // keep their previous values.
                try {
                    // These six values are read with no presence check, so each of these children
                    // must exist for the rest of the pass to run.
                    loginSp.edit().putBoolean(Global.SETTINGS_MARK_OUT, dataSnapshot.child(Global.CAST_NODE).child("markOut").getValue(Boolean.class)).apply();
                    loginSp.edit().putInt(Global.MARK_OUT_MIN, dataSnapshot.child(Global.CAST_NODE).child("min").getValue(Integer.class)).apply();
                    loginSp.edit().putBoolean(Global.VIZ_IN_NOTIFY, dataSnapshot.child("notify").child("viEnt").child("in").getValue(Boolean.class)).apply();
                    loginSp.edit().putBoolean(Global.VIZ_OUT_NOTIFY, dataSnapshot.child("notify").child("viEnt").child("out").getValue(Boolean.class)).apply();
                    loginSp.edit().putBoolean(Global.ST_OUT_NOTIFY, dataSnapshot.child("notify").child("stEnt").child("out").getValue(Boolean.class)).apply();
                    loginSp.edit().putBoolean(Global.ST_IN_NOTIFY, dataSnapshot.child("notify").child("stEnt").child("in").getValue(Boolean.class)).apply();
                    // Every setting inside this block is left untouched when the group has no
                    // "visitor" node. The print flags further down are handled outside it.
                    if (dataSnapshot.hasChild("visitor")) {
                        if (dataSnapshot.child("visitor").hasChild("hostThr")){
                            loginSp.edit().putInt(Global.HOST_THRESHOLD, dataSnapshot.child("visitor").child("hostThr").getValue(Integer.class)).apply();
                        }
                        // This looks for "pExpDt" at the root of masterData, not under "visitor",
                        // even though it is only checked when "visitor" exists.
                        if(dataSnapshot.hasChild("pExpDt")) {
                            loginSp.edit().putLong(Global.QR_EXPIRED, dataSnapshot.child("pExpDt").getValue(Long.class)).apply();
                        }
                        // The "sync" child must be present. It decides whether this group's
                        // visitor records stay cached for offline use.
                        if (dataSnapshot.child("visitor").child("sync").getValue(Boolean.class))
                            PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("visitor/" + loginSp.getString(Global.BIZ_ID, ""))
                                    .child(loginSp.getString(Global.GROUP_ID, "")).keepSynced(true);
                        else
                            PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("visitor/" + loginSp.getString(Global.BIZ_ID, ""))
                                    .child(loginSp.getString(Global.GROUP_ID, "")).keepSynced(false);
                        // History caching stays on unless "hisSync" is explicitly false. It is on
                        // when the flag is true and also when the flag is absent.
                        if ((dataSnapshot.child("visitor").hasChild("hisSync") && dataSnapshot.child("visitor").child("hisSync").getValue(Boolean.class))
                                || !dataSnapshot.child("visitor").hasChild("hisSync"))
                            PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(CommonMethods.getSyncHistoryNode("VI") + "/" + loginSp.getString(Global.BIZ_ID, "") +
                                    "/" + loginSp.getString(Global.GROUP_ID, "")).keepSynced(true);
                        else
                            PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(CommonMethods.getSyncHistoryNode("VI") + "/" + loginSp.getString(Global.BIZ_ID, "") +
                                    "/" + loginSp.getString(Global.GROUP_ID, "")).keepSynced(false);

                        // Feeds the offline-days threshold that the device-node read compares
                        // against. It is kept only when present, so the default of 7 applies until
                        // it is set.
                        if (dataSnapshot.child("visitor").hasChild("offDays")) {
                            loginSp.edit().putInt(Global.OFFLINE_DAYS, dataSnapshot.child("visitor").child("offDays").getValue(Integer.class)).apply();
                        }
                        if (dataSnapshot.child("visitor").hasChild("srch")) {
                            loginSp.edit().putBoolean(Global.VISITOR_SEARCHING, dataSnapshot.child("visitor").child("srch").getValue(Boolean.class)).apply();
                        } else {
                            loginSp.edit().putBoolean(Global.VISITOR_SEARCHING, false).apply();
                        }

                        // Only an explicit true is stored. An absent or false "thr" stores false
                        // and runs the cancel step below.
                        if (dataSnapshot.child("visitor").hasChild("thr") && dataSnapshot.child("visitor").child("thr").getValue(Boolean.class)) {
                            loginSp.edit().putBoolean("thr", dataSnapshot.child("visitor").child("thr").getValue(Boolean.class)).apply();
                        } else {
                            loginSp.edit().putBoolean("thr", false).apply();
                            // Calls cancelAll on the FBJDSingleton instance, but only when
                            // getInstance returns one.
                            if(FBJDSingleton.getInstance(context)!=null)
                                FBJDSingleton.getInstance(context).cancelAll();
                        }
                        if (dataSnapshot.child("visitor").hasChild("tt")) {
                            loginSp.edit().putInt("timeTrack", dataSnapshot.child("visitor").child("tt").getValue(Integer.class)).apply();
                        }
                        // Only a present "rel" overwrites PARENT_RELATION. Otherwise the earlier
                        // value stays.
                        if (dataSnapshot.child("visitor").hasChild("rel")) {
                            if (dataSnapshot.child("visitor").hasChild("rel")) {
                                loginSp.edit().putBoolean(Global.PARENT_RELATION, dataSnapshot.child("visitor").child("rel").getValue(Boolean.class)).apply();
                            }
                        }
                        if (dataSnapshot.child("visitor").hasChild("clTmOut")) {
                            loginSp.edit().putInt(Global.CALL_TIME_OUT, dataSnapshot.child("visitor").child("clTmOut").getValue(Integer.class)).apply();
                        }
                        if (dataSnapshot.child("visitor").hasChild("qrS")) {
                            loginSp.edit().putInt(Global.QR_CODE_SIZE, dataSnapshot.child("visitor").child("qrS").getValue(Integer.class)).apply();
                        }
                        // Feedback is off unless "fb" is present and true.
                        if (dataSnapshot.child("visitor").hasChild("fb")) {
                            loginSp.edit().putBoolean("feedback", dataSnapshot.child("visitor").child("fb").getValue(Boolean.class)).apply();
                        }else{
                            loginSp.edit().putBoolean("feedback", false).apply();
                        }
                    }
                    // Needs nfc/mifare/id/sec to exist whenever nfc/mifare does. Its integer value
                    // is stored as the MIFARE sector number.
                    if(dataSnapshot.hasChild("nfc") && dataSnapshot.child("nfc").hasChild("mifare")) {
                        loginSp.edit().putInt("mifare_sec_num", dataSnapshot.child("nfc").child("mifare").child("id").child("sec").getValue(Integer.class)).apply();
                    }
                    // Image, print and entry-time flags fall back to false. The header, noPay and
                    // prtImg values are read with no presence check.
                    if(dataSnapshot.hasChild("headCount") && dataSnapshot.child("headCount").hasChild("config")){
                        if(dataSnapshot.child("headCount").child("config").hasChild("img")){
                            loginSp.edit().putBoolean(Global.HC_IMG_REQUIRED, dataSnapshot.child("headCount").child("config").child("img").getValue(Boolean.class)).apply();
                        }else{
                            loginSp.edit().putBoolean(Global.HC_IMG_REQUIRED, false).apply();
                        }
                        if(dataSnapshot.child("headCount").child("config").hasChild("print")){
                            loginSp.edit().putBoolean(Global.HC_PRINT_REQUIRED, dataSnapshot.child("headCount").child("config").child("print").getValue(Boolean.class)).apply();
                        }else{
                            loginSp.edit().putBoolean(Global.HC_PRINT_REQUIRED, false).apply();
                        }
                        // A missing header child stores null through putString.
                        loginSp.edit().putString(Global.HC_HEADER, dataSnapshot.child("headCount").child("config").child("header").getValue(String.class)).apply();
                        loginSp.edit().putBoolean("noPay", dataSnapshot.child("headCount").child("config").child("noPay").getValue(Boolean.class)).apply();
                        loginSp.edit().putBoolean("headCountPrintImageRequird", dataSnapshot.child("headCount").child("config").child("prtImg").getValue(Boolean.class)).apply();
                        if(dataSnapshot.child("headCount").child("config").hasChild("eDt")){
                            loginSp.edit().putBoolean(Global.LABOUR_IN_TIME, dataSnapshot.child("headCount").child("config").child("eDt").getValue(Boolean.class)).apply();
                        }else{
                            loginSp.edit().putBoolean(Global.LABOUR_IN_TIME, false).apply();
                        }
                    }
                    // Read outside the visitor block. When "visitor" is absent, hasChild returns
                    // false and both print flags are set to false.
                    if(dataSnapshot.child("visitor").hasChild("viaPrt")) {
                        loginSp.edit().putBoolean(Global.ALLOWED_PRINT, dataSnapshot.child("visitor").child("viaPrt").getValue(Boolean.class)).apply();
                    }else{
                        loginSp.edit().putBoolean(Global.ALLOWED_PRINT, false).apply();
                    }
                    if(dataSnapshot.child("visitor").hasChild("paPrt")) {
                        loginSp.edit().putBoolean(Global.PARENT_PRINT, dataSnapshot.child("visitor").child("paPrt").getValue(Boolean.class)).apply();
                    }else{
                        loginSp.edit().putBoolean(Global.PARENT_PRINT, false).apply();
                    }
                    // Points at the access-history node for the first day of the current month and
                    // turns off offline caching for it.
                    DatabaseReference devRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(CommonMethods.getAccessHistoryNode("VI") + "/" + loginSp.getString(Global.BIZ_ID, "") +
                            "/" + loginSp.getString(Global.GROUP_ID, "")).child(CommonMethods.getFirstDayOfMonth().getTimeInMillis()+"");
                    devRef.keepSynced(false);
                } catch (Exception e) {
                    // Errors from this read are only logged to Crashlytics. The method carries on
                    // with the next read.
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // One editor is shared by the deviceSetting read, the Glide logo callback and the branding
        // listener. Each of them calls apply on it, which writes whatever that editor has pending
        // at that moment.
        final SharedPreferences.Editor editor = loginSp.edit();
        deviceSettingsRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("deviceSetting/" +
                loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, ""));
        // Per-group printing and scanning options live at deviceSetting/<BIZ_ID>/<GROUP_ID>.
        deviceSettingsRef.keepSynced(true);
        deviceSettingsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only the settings present under "ptS" are written. An absent child leaves its
                // stored value unchanged.
                if (dataSnapshot.hasChild("ptS")) {
                    if (dataSnapshot.child("ptS").hasChild("prt")) {
                        editor.putBoolean(Global.SETTINGS_PRINT_REQUIRED, dataSnapshot.child("ptS").child("prt").getValue(Boolean.class));
                    }
                    if (dataSnapshot.child("ptS").hasChild("ftr")) {
                        // The value is converted with toString, so a number or a boolean stored
                        // here is kept as its text.
                        editor.putString(Global.SETTINGS_SLIP_FOOTER_MSG, dataSnapshot.child("ptS").child("ftr").getValue().toString());
                    }
                    if (dataSnapshot.child("ptS").hasChild("hdr")) {
                        editor.putString(Global.SETTINGS_SLIP_HEADER_MSG, dataSnapshot.child("ptS").child("hdr").getValue().toString());
                        // The header size is read only alongside a header.
                        if (dataSnapshot.child("ptS").hasChild("hdrS")) {
                            editor.putString(Global.HEADER_SIZE, dataSnapshot.child("ptS").child("hdrS").getValue(String.class));
                        }
                    }
                    // When "lo" exists without "img", the stored logo is cleared to an empty
                    // string. When "lo" itself is absent, the logo stays as it was.
                    if (dataSnapshot.child("ptS").hasChild("lo")) {
                        if (dataSnapshot.child("ptS").child("lo").hasChild("prt")) {
                            editor.putBoolean(Global.SETTINGS_PRINT_LOGO, dataSnapshot.child("ptS").child("lo").child("prt").getValue(Boolean.class));
                        }
                        // Logo is stored as a Base64-encoded PNG
                        if (dataSnapshot.child("ptS").child("lo").hasChild("img"))
                            Glide.with(context)
                                    .load(dataSnapshot.child("ptS").child("lo").child("img").getValue().toString())
                                    .asBitmap()
                                    .override(400, 500)
                                    .fitCenter()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            // Runs later, on Glide's callback, after the
                                            // surrounding onDataChange has already returned. That
                                            // is why it calls apply itself instead of relying on
                                            // the apply below.
                                            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
                                            // The bitmap, scaled to fit within 400 by 500 pixels,
                                            // is re-encoded as lossless PNG, so the quality
                                            // argument has no effect.
                                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
                                            byte[] b = byteArrayBitmapStream.toByteArray();
                                            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
                                            editor.putString(Global.LOGO, encodedImage).apply();
                                        }
                                    });
                        else
                            editor.putString(Global.LOGO, "").apply();
                    }
                }
                // Scan-out defaults to true when "scn" is absent, the opposite of most flags in
                // this class.
                if (dataSnapshot.hasChild("scn")) {
                    editor.putBoolean(Global.SETTINGS_SCAN_OUT, dataSnapshot.child("scn").getValue(Boolean.class)).apply();
                } else {
                    editor.putBoolean(Global.SETTINGS_SCAN_OUT, true).apply();
                }
                if (dataSnapshot.hasChild("con")) {
                    editor.putBoolean(Global.SETTINGS_CONFIRM_REQUIRED, dataSnapshot.child("con").getValue(Boolean.class));
                }
                // The value is parsed from its text form, so a whole number such as 4, stored
                // either as a number or as the string "4", gives 4.
                if (dataSnapshot.hasChild("aHr")) {
                    editor.putInt(Global.SETTINGS_CHECKOUT_TIME, Integer.parseInt(dataSnapshot.child("aHr").getValue().toString()));
                }
                if(dataSnapshot.hasChild("viM")){
                    editor.putBoolean(Global.SETTINGS_VIZ_MOB, dataSnapshot.child("viM").getValue(Boolean.class));
                }
                // apply updates the in-memory preferences at once. That lets the two calls below
                // split the header and footer text that was just written.
                editor.apply();
                // The footer and header are split only after this read completes. Line keys come
                // from the stored text even when this read changed nothing.
                setFooterMessage();
                setHeaderMessage();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Shared branding text for print slips, read from admin/printSlip, the same path for every
        // business.
        printSlipRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                .getReference("admin/printSlip");
        // This listener and the command listener below stay attached until removeListners and
        // react to every later change. The other reads in this method run once.
        printSlipListner = printSlipRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // A missing "branding" child makes toString throw. The catch block drops the
                    // update, leaving the old branding in place.
                    editor.putString(Global.SETTINGS_SLIP_BRANDING_MSG, dataSnapshot.child("branding").getValue().toString());
                    editor.apply();
                    setBrandingMessage();
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Remote commands for this device arrive on the "l" node, which is cleared after handling
        deviceVerRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("device/" +
                loginSp.getString(Global.BIZ_ID, "") + "/" + Global.APP_NAME + "/" + loginSp.getString("uuid", "") + "/l");
        // Each command is a single string value on this node. It is handled only while
        // IS_LOGGED_IN is true, and the finally block clears it whatever happens.
        deviceVerRefListner = deviceVerRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // While logged out, commands are not acted on, but the finally block below
                    // still clears them.
                    if (loginSp.getBoolean(Global.IS_LOGGED_IN, false)) {
                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            // The empty string written by the finally block lands here and is
                            // skipped.
                            if (!dataSnapshot.getValue().toString().equalsIgnoreCase("")) {
                                CommonMethods cm = new CommonMethods();
                                String ver = cm.getVerisonNumber(context);
                                // This local reference shadows the field and points at the parent
                                // device node, one level above "l", where the replies are written.
                                DatabaseReference deviceVerRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("device/" + loginSp.getString(Global.BIZ_ID, "") + "/" + Global.APP_NAME +
                                        "/" + loginSp.getString("uuid", ""));
                                HashMap<String, Object> hm = new HashMap<>();
                                // The reply is stored under the command text itself, so "ver"
                                // writes the version name into the device's "ver" child.
                                if (dataSnapshot.getValue().toString().equalsIgnoreCase("ver")) {
                                    hm.put(dataSnapshot.getValue().toString(), ver);
                                }
                                // The "now" command refreshes the device's "dt" heartbeat with the
                                // current time.
                                if (dataSnapshot.getValue().toString().equalsIgnoreCase("now")) {
                                    hm.put("dt", Calendar.getInstance().getTimeInMillis());
                                }
                                // For any other command the map is empty, and this update writes
                                // nothing.
                                deviceVerRef.updateChildren(hm);
                                // The "status" command logs the device out, closes the current
                                // activity and starts VerificationActivity in a fresh task with
                                // the old task cleared.
                                if (dataSnapshot.getValue().toString().equalsIgnoreCase("status")) {
                                    CommonMethods.logout(context);
                                    Intent loginIntent = new Intent(context, VerificationActivity.class);
                                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    ((Activity) context).finish();
                                    context.startActivity(loginIntent);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Runs after every delivery, including ones that were skipped or threw. It
                    // resets the command node to the empty string so each command is acted on
                    // once.
                    deviceVerRef.setValue("");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Example: branding "Thanks\r\nVisit again" becomes BRANDING_LINE0 = "Thanks", BRANDING_LINE1
     * = "Visit again" and a size of 2. An empty message gives one empty line and a size of 1.
     */
    public void setBrandingMessage() {
        String userInput = loginSp.getString(Global.SETTINGS_SLIP_BRANDING_MSG, "");
        // Accepts both \n and \r\n line endings. String.split drops trailing empty strings, so
        // "a\n\n" gives one line.
        String[] result = userInput.split("\\r?\\n");
        SharedPreferences.Editor editor = loginSp.edit();
        for (int i = 0; i < result.length; i++) {
            String str = Global.SETTINGS_SLIP_BRANDING_LINE + i;
            String value = result[i];
            editor.putString(str, value);
        }
        // Line keys from a longer earlier message are left in place. The stored size is the only
        // record of how many lines belong to the current text.
        editor.putInt(Global.SETTINGS_SLIP_BRANDING_MSG_SIZE, result.length);
        // commit writes synchronously on the calling thread, which here is the Firebase listener
        // callback.
        editor.commit();
    }

    /**
     * Same splitting as setBrandingMessage, applied to the stored header text and the header line
     * keys.
     */
    public void setHeaderMessage() {
        String userInput = loginSp.getString(Global.SETTINGS_SLIP_HEADER_MSG, "");
        String[] result = userInput.split("\\r?\\n");
        SharedPreferences.Editor editor = loginSp.edit();
        for (int i = 0; i < result.length; i++) {
            String str = Global.SETTINGS_SLIP_HEADER_LINE + i;
            String value = result[i];
            editor.putString(str, value);
        }
        editor.putInt(Global.SETTINGS_SLIP_HEADER_MSG_SIZE, result.length);
        editor.commit();
    }

    /**
     * Same splitting as setBrandingMessage, applied to the stored footer text and the footer line
     * keys.
     */
    public void setFooterMessage() {
        String userInput = loginSp.getString(Global.SETTINGS_SLIP_FOOTER_MSG, "");
        String[] result = userInput.split("\\r?\\n");
        SharedPreferences.Editor editor = loginSp.edit();
        for (int i = 0; i < result.length; i++) {
            String str = Global.SETTINGS_SLIP_FOOTER_LINE + i;
            String value = result[i];
            editor.putString(str, value);
        }
        editor.putInt(Global.SETTINGS_SLIP_FOOTER_MSG_SIZE, result.length);
        editor.commit();
    }

    /**
     * Detaches each stored listener whose handle and reference are both non-null. Any exception is
     * swallowed, so a failure at one step skips the detach steps after it.
     */
    public void removeListners() {
        try {
            if (printDbRef != null) {
                if (syncImgListner != null) {
                    printDbRef.removeEventListener(syncImgListner);
                }
            }
            if(masterRef != null){
                if(masterRefListner != null)
                    masterRef.removeEventListener(masterRefListner);
            }
            if(deviceSettingsRef != null){
                if(deviceSettingsRefListner != null)
                    deviceSettingsRef.removeEventListener(deviceSettingsRefListner);
            }
            if(deviceVerRef != null){
                if(deviceVerRefListner != null)
                    deviceVerRef.removeEventListener(deviceVerRefListner);
            }
            // printSlipRef is not null-checked here. If it were null, the resulting exception
            // would be swallowed by the catch.
            if(printSlipListner != null)
                printSlipRef.removeEventListener(printSlipListner);
            // This listener is removed from the "print" child, not from printDbRef itself.
            if(printDbRef != null){
                if(printNodeListner != null)
                    printDbRef.child("print").removeEventListener(printNodeListner);
            }
            if(hcBizRef != null){
                if(hcBizRefListner != null){
                    hcBizRef.removeEventListener(hcBizRefListner);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The loginSp parameter shadows the field and supplies BIZ_ID and GROUP_ID for the five paths
     * below. None of these listeners is kept in a field, so removeListners does not detach them.
     * Calling this method again adds a second set, and each change is then stored twice.
     */
    public void updateAccessToLocalDB(final SharedPreferences loginSp) {
        DatabaseReference partPref = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("parent/" +
                loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, ""));
        // onChildAdded also fires once for every child that already exists, so the first attach
        // loads the whole list. The operation codes "in", "up" and "del" follow the add, change
        // and remove events.
        partPref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                // One task per child event, tagged "PA" for the parent node. Each task receives
                // the snapshot and imageDataSource.
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "in", "PA", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "up", "PA", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "del", "PA", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The access node is handled the same way, with the tag "ST".
        DatabaseReference staffPref = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("access/" +
                loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, ""));
        staffPref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "in", "ST", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "up", "ST", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "del", "ST", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The helper node is handled the same way, with the tag "HLP".
        DatabaseReference hlpPref = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("helper/" +
                loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, ""));
        hlpPref.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "in", "HLP", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "up", "HLP", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "del", "HLP", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // The allow node is handled the same way, with the tag "VIA".
        DatabaseReference refDb = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("allow/" +
                loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, ""));
        refDb.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "in", "VIA", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "up", "VIA", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "del", "VIA", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // The resident node is handled the same way, with the tag "RE".
        DatabaseReference residentRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("resident/" +
                loginSp.getString(Global.BIZ_ID, "") + "/" + loginSp.getString(Global.GROUP_ID, ""));
        residentRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "in", "RE", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "up", "RE", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                StoreDataAsyncTAsk storeDataAsyncTAsk = new StoreDataAsyncTAsk(context, dataSnapshot, "del", "RE", imageDataSource);
                storeDataAsyncTAsk.execute();
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    /**
     * Returns whole days from earlierTime to laterTime, both in epoch milliseconds, truncating
     * toward zero. If laterTime is earlier, the result is zero or negative.
     */
    private int getDiffInDays(long earlierTime, long laterTime) {
        // 86,400,000 still fits in an int, so the product does not overflow before it is widened
        // to long.
        long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
        // Example: a gap of 691,200,000 ms divided by 86,400,000 gives 8. A gap of 43,200,000 ms,
        // half a day, gives 0.
        return (int) ((laterTime - earlierTime) / MILLIS_PER_DAY);
    }
}
