package versionx.entryPoint.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import in.versionx.customfields.Camera.CameraActivity;
import in.versionx.customfields.Database.CustomFieldsToDb;
import in.versionx.customfields.Interface.OnScreenChange;
import in.versionx.customfields.Model.Fields;
import in.versionx.customfields.Model.Images;
import in.versionx.customfields.UI.CustomFieldsUI;
import in.versionx.customfields.UI.material.AutoCompleteTextViewUI;
import in.versionx.customfields.UI.material.EditTextUI;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import versionx.entryPoint.CustomControls.SlidingTabLayout;
import versionx.entryPoint.DataBase.DataSource;
import versionx.entryPoint.FCM.FCMTokens;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Dialogs;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.adapter.AppointmentAdapter;
import versionx.entryPoint.adapter.BelongingsSlidingDialogAdapter;
import versionx.entryPoint.adapter.ToMeetAdapter;
import versionx.entryPoint.gettersetter.Appointment;
import versionx.entryPoint.gettersetter.Belongings;
import versionx.entryPoint.gettersetter.FieldInfo;
import versionx.entryPoint.gettersetter.Purpose;
import versionx.entryPoint.gettersetter.ToMeet;
import versionx.entryPoint.gettersetter.Visitor;
import versionx.entryPoint.interfaces.FragmentChangeInterFace;

/**
 * Besides being the form, the fragment is the callback target for its own buttons, the belongings
 * pager, the allow/block dialog, appointment selection and custom-field loading. Most of those
 * callbacks end in saveData or clearData, so they all drive the same visitor object through one
 * save path.
 */
public class VisitorForm extends Fragment implements View.OnClickListener, FragmentChangeInterFace, BelongingsSlidingDialogAdapter.RelationSelection, Dialogs.DialogAllowOrBlock, AppointmentAdapter.AppointmentSelected, CustomFieldsUI.FieldsLoaded, OnScreenChange {
    public static byte[] buf;
    /**
     * These bitmaps are recycled in onDestroy if still alive; vizImgBit also carries the last
     * Glide-loaded visitor photo into the print calls.
     */
    Bitmap bitmap = null, vizImgBit, bit;

    /**
     * Static, so its value is shared by every instance of the fragment. clearData sets it true, a
     * checkout in setData sets it false, and setData passes it to submitData as the shouldNotify
     * argument.
     */
    static boolean notify;
    /**
     * Mirrors fragment visibility: setMenuVisibility stores the inverse of menuVisible here, and
     * showHelperAlert forces it to false when the belongings dialog opens.
     */
    static boolean isOutsidefragment;
    /**
     * ignoreMobUpdate stops the mobile TextWatcher from reacting to setText calls made by the code
     * itself. isPicSelected makes submitData write an "img" flag and lets onlyImageRequired skip
     * the camera.
     */
    private boolean isPicSelected = false, isMobileEntered = false, isAppointmnetChecked = false, ignoreMobUpdate = false;
    private boolean onlyImgRequired;


    ArrayList<String> urlList;
    /**
     * Both lists get every host at position 0 when a child is added. Change and removal events
     * edit only tempList, which setToMeet sorts and hands to the adapter; the item-click handler
     * reads toMeetList by position.
     */
    ArrayList<ToMeet> toMeetList, tempList;
    ArrayList<Purpose> purposeArray;
    ToMeetAdapter toMeetadapter;
    Context context;
    /**
     * toMeetRef here is the field; getToMeetAccess declares a local with the same name that
     * shadows it, so the field stays whatever removeAllTheListners finds.
     */
    DatabaseReference purposeRef, fieldmeetRef, fieldWhoCameRef, adminDb, deviceSettingsRef, userMobileGroupRef, ntfyRef, NtfydbRef, toMeetRef, noUploadRef, vehRef;
    Dialogs dialogs;
    Visitor visitor;
    Dialog dialog;
    private Dialog permissionDialog;
    SharedPreferences loginsp, bluetoothSp;
    /**
     * Kept so removeAllTheListners, clearData and onDestroy can detach persistent listeners; a
     * listener whose field is never assigned is simply skipped by the null checks there.
     */
    ValueEventListener fieldmeetListner, purposeListner, fieldWhoCameRefListner, adminListener, ntfyListner, NtfydbRefListner, toMeetListner, deviceSettingsRefListner, userMobileGroupRefListner;
    TextView ll_exp_txt, btn_update, iv_clear_data;
    LinearLayout ll_for_ver_exp, ll_main;
    private ImageView iv_visitorpic;
    File visitorImageFile;
    Button btn_save;
    EditText ed_visitorName, ed_visitorMobile;
    AutoCompleteTextView ed_toMeet, ed_purpose;
    ArrayList<String> vehNoList;
    int count = 0;
    /**
     * toMeetTyp names the database root for host profiles and is switched to "resident" in initGUI
     * for resident businesses; tempFile is the camera output path for request codes other than
     * 100.
     */
    String tempFile, toMeetTyp = "access", prevVisitorPhotoFilePath;
    ChildEventListener toMeetchildEventListener;
    private ViewPager myPager;
    BelongingsSlidingDialogAdapter adapter;
    private TelephonyManager telManager;
    CustomFieldsUI customFieldUI;
    DatabaseReference toMeetaccessRef;
    /**
     * Moment the last number arrived by call, scan or typing, in milliseconds. updateCallNumber
     * and updateVendorScan ignore a new number while a full one is in the field and fewer than
     * CALL_TIME_OUT seconds have passed; 0 means no pending number.
     */
    long callTime = 0;

    /**
     * Local store for queued images and for mapping a mobile number plus access type to a profile
     * id. Each user opens and closes it around its own calls.
     */
    DataSource imagesDataSource;
    ArrayList<String> imgPath;
    int menuItem;
    ArrayList<String> selectedOptions = new ArrayList<>();
    /**
     * Appointments ticked in the multi-appointment dialog. Filled by OnAppointmentSelected or by
     * the select-all box, and read when the dialog's done button or the camera result processes
     * them.
     */
    ArrayList<Appointment> selectedAppointment;

    ArrayList<FieldInfo> customFieldsMeetList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_visitor_form, container, false);
        // initGUI must run first, because setListners attaches click handlers to buttons found
        // there and checkVersion writes to views bound there.
        initGUI(view);
        // Detaches any listeners left by an earlier view of this fragment before new ones are
        // attached.
        removeAllTheListners();
        setListners();
        checkVersion(getActivity());
        return view;
    }


    /**
     * Sets the maximum length of the mobile field from masterData/<biz>/mobLen and stores it as
     * "mob_length", which every other length check reads. For example, mobLen 8 gives an
     * 8-character filter, and the TextWatcher starts a lookup at 8 characters. The listener is
     * persistent, so a later change in the database is applied while the form is open.
     */
    private void getMobLength() {
        DatabaseReference mobRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("masterData/" + loginsp.getString(Global.BIZ_ID, "")).child("mobLen");
        mobRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(dataSnapshot.getValue(Integer.class));
                    ed_visitorMobile.setFilters(FilterArray);
                    loginsp.edit().putInt("mob_length", dataSnapshot.getValue(Integer.class)).apply();
                } else {
                    // With no mobLen node the length falls back to 10, the same default every
                    // getInt("mob_length", 10) call uses.
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(10);
                    ed_visitorMobile.setFilters(FilterArray);
                    loginsp.edit().putInt("mob_length", 10).apply();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Listens permanently to admin/app/<APP_NAME> and, on each change, decides whether the
     * installed build is out of date, whether saving is blocked, and which download links the
     * update button should open. The listener is kept in adminListener so onDestroy can remove it.
     */
    private void checkVersion(Context context) {

        adminDb = PersistentDatabase
                .getDatabase(context, Global.PRIMARY_DB)
                .getReference("admin/app/" + Global.APP_NAME);
        // keepSynced keeps this node cached locally, so the version check still has data when the
        // device is offline.
        adminDb.keepSynced(true);
        adminListener = adminDb.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    PackageInfo pInfo = null;
                    try {
                        pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    String version = pInfo.versionName;

                    // The installed versionName is stored in preferences each time the admin node
                    // changes.
                    loginsp.edit().putString(Global.VERSION_NUMBER, version).apply();

                    // Expired means the admin "ver" string differs from the installed versionName,
                    // ignoring case, and the current time has reached "dt". For example, ver
                    // "2.1", installed "2.0" and a past dt show the banner, hide Save and set
                    // VERSION_EXPIRED true; a matching version or a future dt takes the else
                    // branch and enables saving.
                    if (!dataSnapshot.child("ver").getValue().toString().equalsIgnoreCase(version) && System.currentTimeMillis() >= dataSnapshot.child("dt").getValue(Long.class)) {
                        ll_for_ver_exp.setVisibility(View.VISIBLE);
                        if (System.currentTimeMillis() >= dataSnapshot.child("dt").getValue(Long.class)) {
                            btn_save.setVisibility(View.GONE);
                            loginsp.edit().putBoolean(Global.VERSION_EXPIRED, true).apply();
                        } else {
                            btn_save.setVisibility(View.VISIBLE);
                            loginsp.edit().putBoolean(Global.VERSION_EXPIRED, false).apply();
                        }
                    } else {
                        ll_for_ver_exp.setVisibility(View.GONE);
                        btn_save.setVisibility(View.VISIBLE);
                        loginsp.edit().putBoolean(Global.VERSION_EXPIRED, false).apply();
                    }

                    // BLOCK_BTN comes from preferences and always hides Save. The red snackbar
                    // stays until dismissed and reports whole days between SYNC_DT and
                    // LOCAL_SYNC_DT; missing values default to now, which gives 0.
                    if (loginsp.getBoolean(Global.BLOCK_BTN, false)) {
                        btn_save.setVisibility(View.GONE);
                        Snackbar snackbar = Snackbar.make(ll_main, "Offline for  " + getDiffInDays(loginsp.getLong(Global.SYNC_DT, System.currentTimeMillis()), loginsp.getLong(Global.LOCAL_SYNC_DT, System.currentTimeMillis())) + " days. Please contact admin!", Snackbar.LENGTH_INDEFINITE);
                        View views = snackbar.getView();
                        views.setBackgroundColor(Color.RED);
                        snackbar.show();
                    }

                    // Both links are cached for the update button; a missing node is stored as an
                    // empty string rather than left stale.
                    if (dataSnapshot.hasChild("drvUrl")) {
                        loginsp.edit().putString(Global.DRIVE_URL, dataSnapshot.child("drvUrl").getValue(String.class)).apply();
                    } else {
                        loginsp.edit().putString(Global.DRIVE_URL, "").apply();
                    }

                    if (dataSnapshot.hasChild("drvUrlDc")) {
                        loginsp.edit().putString(Global.DRIVE_URL_DISCONNECT, dataSnapshot.child("drvUrlDc").getValue(String.class)).apply();
                    } else {
                        loginsp.edit().putString(Global.DRIVE_URL_DISCONNECT, "").apply();
                    }


                    // A non-zero TAKE_FROM_DRIVE shows the banner with an update prompt even when
                    // the version matches; onClick then uses 1 or 2 to choose which cached link to
                    // open.
                    if (loginsp.getInt(Global.TAKE_FROM_DRIVE, 0) != 0) {
                        ll_exp_txt.setText("Press [OK] Button To Update");
                        ll_for_ver_exp.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Reads purpose/<biz>/<group> once, turns each child into a Purpose holding the child key as
     * id plus its "nm" and "thr" values, and then rebuilds the purpose drop-down. The login
     * preferences are reloaded from the given context first, because onFieldsLoaded can call this
     * at any time.
     */
    public void getPurpose(Context context) {
        loginsp = context.getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        purposeRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("purpose/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, ""));
        purposeArray = new ArrayList<>();
        purposeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is cleared inside the callback, so a repeated load replaces the
                // purposes instead of appending to them.
                purposeArray.clear();
                try {
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        Purpose purpose = new Purpose();
                        purpose.setId(ds.getKey());
                        purpose.setNm(ds.child("nm").getValue(String.class));
                        purpose.setThr(ds.child("thr").getValue(Integer.class));
                        purposeArray.add(purpose);
                    }
                    setPurposeAdapter(context);
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Returns the purpose names in database order, so an index into the adapter matches an index
     * into purposeArray.
     */
    private ArrayList<String> getpurposeArray() {
        ArrayList<String> purposeVal = new ArrayList<>();
        for (Purpose purpose : purposeArray) {
            purposeVal.add(purpose.getNm());
        }
        return purposeVal;
    }

    /**
     * Watches label/<biz>/<group>/<toMeetTyp>/toMeet/ref. Each child key is used to fetch that
     * host's full profile once from <toMeetTyp>/<biz>/<group>/<key>, and the host list is rebuilt
     * from it. Any earlier child listener is removed first, so a second call does not deliver
     * every host twice.
     */
    private void getToMeetAccess(Context context) {
        if (toMeetchildEventListener != null)
            toMeetaccessRef.removeEventListener(toMeetchildEventListener);
        final DatabaseReference toMeetRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(toMeetTyp).child(loginsp.getString(Global.BIZ_ID, "")).child(loginsp.getString(Global.GROUP_ID, ""));

        toMeetchildEventListener = toMeetaccessRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Keeps the host profile root cached, so the single-value reads below can be
                // answered offline.
                toMeetRef.keepSynced(true);
                toMeetRef.child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        try {
                            if (snapshot.exists()) {
                                DataSnapshot mainSnap = snapshot.child("f");
                                ToMeet toMeet = new ToMeet();
                                // getValue().toString() throws when "mob" or "nm" is missing; the
                                // catch below then drops that host silently.
                                toMeet.setMob(mainSnap.child("mob").child("val").getValue().toString());
                                toMeet.setVal(mainSnap.child("nm").child("val").getValue().toString());
                                toMeet.setFmlyMember(false);
                                toMeet.setId(snapshot.getKey());
                                if (mainSnap.hasChild("aptNo")) {
                                    toMeet.setAptNo(mainSnap.child("aptNo").child("val").getValue(String.class));
                                }
                                if (mainSnap.hasChild("dept")) {
                                    // Only the last child under dept/val survives, because each
                                    // pass overwrites the department.
                                    for (DataSnapshot department : mainSnap.child("dept").child("val").getChildren()) {
                                        toMeet.setDepartment(department.child("val").getValue(String.class));
                                    }
                                }
                                // DND counts only while today's date from
                                // CommonMethods.getTodaysDate() is at or before dnd/vDt. For
                                // example, a vDt equal to today's value still marks the host DND;
                                // one day earlier does not.
                                if (snapshot.hasChild("dnd") && CommonMethods.getTodaysDate().getTimeInMillis() <= snapshot.child("dnd").child("vDt").getValue(Long.class)) {
                                    toMeet.setDNDm(true);
                                    toMeet.setvTd(snapshot.child("dnd").child("vDt").getValue(Long.class));
                                    toMeet.setDndRsn(snapshot.child("dnd").child("rsn").getValue(String.class));
                                }


                                // The "q" flag later makes submitData write a queue entry for this
                                // host; it defaults to false when lbl/q is absent.
                                if (snapshot.hasChild("lbl") && snapshot.child("lbl").hasChild("q")) {
                                    toMeet.setQ(snapshot.child("lbl").child("q").getValue(Boolean.class));
                                } else {
                                    toMeet.setQ(false);
                                }

                                // The host goes to the front of both lists; setToMeet re-sorts
                                // tempList, but toMeetList keeps insertion order.
                                toMeetList.add(0, toMeet);
                                tempList.add(0, toMeet);


                                // Each child of "fmly" becomes its own entry. It shares the
                                // parent's id, aptNo and mob, and its fmlyMob is the child key.
                                // Unlike the host entry, it takes DND from the dnd node whenever
                                // that node exists, with no date comparison.
                                for (DataSnapshot familyMembers : snapshot.child("fmly").getChildren()) {
                                    ToMeet toMeetFmly = familyMembers.getValue(ToMeet.class);
                                    toMeetFmly.setAptNo(mainSnap.child("aptNo").child("val").getValue(String.class));
                                    toMeetFmly.setVal(familyMembers.child("f").child("nm").child("val").getValue(String.class));
                                    toMeetFmly.setFmlyMember(true);
                                    toMeetFmly.setFmlyMob(familyMembers.getKey());
                                    toMeetFmly.setId(snapshot.getKey());
                                    toMeetFmly.setMob(mainSnap.child("mob").child("val").getValue(String.class));
                                    if (snapshot.hasChild("dnd")) {
                                        toMeetFmly.setDNDm(true);
                                        toMeetFmly.setvTd(snapshot.child("dnd").child("vDt").getValue(Long.class));
                                        toMeetFmly.setDndRsn(snapshot.child("dnd").child("rsn").getValue(String.class));
                                    }
                                    toMeetList.add(0, toMeetFmly);
                                    tempList.add(0, toMeetFmly);

                                }
                                // Called once per host, so the list is sorted and pushed to the
                                // adapter again as each profile arrives.
                                setToMeet(context);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // Rebuilds the changed host the same way onChildAdded does and then patches
                // tempList in place; toMeetList is not touched on a change.
                toMeetRef.keepSynced(true);
                toMeetRef.child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        Log.e("test", "changed");
                        try {
                            DataSnapshot mainSnap = snapshot.child("f");
                            ToMeet toMeet = new ToMeet();
                            toMeet.setMob(mainSnap.child("mob").child("val").getValue().toString());
                            toMeet.setVal(mainSnap.child("nm").child("val").getValue().toString());
                            toMeet.setFmlyMember(false);
                            toMeet.setId(snapshot.getKey());
                            if (mainSnap.hasChild("aptNo")) {
                                toMeet.setAptNo(mainSnap.child("aptNo").child("val").getValue(String.class));
                            }
                            if (mainSnap.hasChild("dept")) {
                                for (DataSnapshot department : mainSnap.child("dept").child("val").getChildren()) {
                                    toMeet.setDepartment(department.child("val").getValue(String.class));
                                }
                            }
                            if (snapshot.hasChild("dnd") && CommonMethods.getTodaysDate().getTimeInMillis() <= snapshot.child("dnd").child("vDt").getValue(Long.class)) {
                                toMeet.setDNDm(true);
                                toMeet.setvTd(snapshot.child("dnd").child("vDt").getValue(Long.class));
                                toMeet.setDndRsn(snapshot.child("dnd").child("rsn").getValue(String.class));
                            }

                            if (snapshot.hasChild("lbl") && snapshot.child("lbl").hasChild("q")) {
                                toMeet.setQ(snapshot.child("lbl").child("q").getValue(Boolean.class));
                            } else {
                                toMeet.setQ(false);
                            }

                            // Replaces the first non-family entry with the same id or the same
                            // mobile. If none matches, the host is not added here.
                            for (int i = 0; i < tempList.size(); i++) {
                                if (!tempList.get(i).isFmlyMember()) {
                                    if (tempList.get(i).getId().equals(snapshot.getKey()) || (tempList.get(i).getMob() != null && tempList.get(i).getMob().equals(toMeet.getMob()))) {
                                        tempList.set(i, toMeet);
                                        break;
                                    }
                                }
                            }

                            // Each family member replaces the entry with the same id and fmlyMob,
                            // or is added to the front when no such entry exists.
                            for (DataSnapshot familyMembers : snapshot.child("fmly").getChildren()) {
                                boolean isMobileFound = false;
                                ToMeet toMeetFamily = new ToMeet();
                                toMeetFamily.setAptNo(mainSnap.child("aptNo").child("val").getValue(String.class));
                                toMeetFamily.setVal(familyMembers.child("f").child("nm").child("val").getValue(String.class));
                                toMeetFamily.setFmlyMob(familyMembers.getKey());
                                toMeetFamily.setMob(mainSnap.child("mob").child("val").getValue(String.class));
                                if (snapshot.hasChild("dnd")) {
                                    toMeetFamily.setDNDm(true);
                                    toMeetFamily.setvTd(snapshot.child("dnd").child("vDt").getValue(Long.class));
                                    toMeetFamily.setDndRsn(snapshot.child("dnd").child("rsn").getValue(String.class));
                                }
                                toMeetFamily.setFmlyMember(true);
                                toMeetFamily.setId(snapshot.getKey());
                                for (int i = 0; i < tempList.size(); i++) {
                                    if (toMeetFamily.getFmlyMob() != null) {
                                        if (tempList.get(i).getId().equals(snapshot.getKey()) && tempList.get(i).isFmlyMember() && toMeetFamily.getFmlyMob().equals(tempList.get(i).getFmlyMob())) {
                                            tempList.set(i, toMeetFamily);
                                            isMobileFound = true;
                                            break;
                                        }
                                    }
                                }
                                if (!isMobileFound) {
                                    tempList.add(0, toMeetFamily);
                                }
                            }

                            setToMeet(context);

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Re-reads the removed host's profile to get its mobile. If the profile node
                // itself is already gone, snapshot.exists() is false and nothing is removed from
                // the list.
                toMeetRef.child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        try {
                            if (snapshot.exists()) {
                                DataSnapshot mainSnap = snapshot.child("f");
                                ToMeet toMeet = new ToMeet();
                                toMeet.setMob(mainSnap.child("mob").child("val").getValue().toString());
                                toMeet.setVal(mainSnap.child("nm").child("val").getValue().toString());
                                toMeet.setFmlyMember(false);
                                toMeet.setId(snapshot.getKey());
                                if (mainSnap.hasChild("aptNo")) {
                                    toMeet.setAptNo(mainSnap.child("aptNo").child("val").getValue(String.class));
                                }
                                if (mainSnap.hasChild("dept")) {
                                    for (DataSnapshot department : mainSnap.child("dept").child("val").getChildren()) {
                                        toMeet.setDepartment(department.child("val").getValue(String.class));
                                    }
                                }
                                if (snapshot.hasChild("dnd") && CommonMethods.getTodaysDate().getTimeInMillis() <= snapshot.child("dnd").child("vDt").getValue(Long.class)) {
                                    toMeet.setDNDm(true);
                                    toMeet.setvTd(snapshot.child("dnd").child("vDt").getValue(Long.class));
                                    toMeet.setDndRsn(snapshot.child("dnd").child("rsn").getValue(String.class));
                                }

                                if (snapshot.hasChild("lbl") && snapshot.child("lbl").hasChild("q")) {
                                    toMeet.setQ(snapshot.child("lbl").child("q").getValue(Boolean.class));
                                } else {
                                    toMeet.setQ(false);
                                }


                                // Removes only the first tempList entry whose id or mobile
                                // matches, then returns. A family member shares its parent's id,
                                // so it can be the entry that is removed.
                                Iterator<ToMeet> iterator = tempList
                                        .iterator();
                                while (iterator.hasNext()) {
                                    ToMeet list = iterator.next();
                                    if (list.getId().equals(snapshot.getKey()) || (list.getMob() != null && list.getMob().equals(toMeet.getMob()))) {
                                        iterator.remove();
                                        setToMeet(context);
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }


    /**
     * Sorts tempList by ToMeet's natural order and gives it to the adapter; the context argument
     * is not used.
     */
    public void setToMeet(Context context) {
        Collections.sort(tempList);
        toMeetadapter.setTempItems(tempList);
    }

    public void setListners() {
        btn_update.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        iv_clear_data.setOnClickListener(this);
    }

    /**
     * The button's label later becomes the btnType argument of saveData, so showing "Confirm" is
     * what sends submitData down the wait-for-host branch.
     */
    private void setConfirmBtn() {
        btn_save.setText("Confirm");
        btn_save.setBackgroundResource(R.drawable.round_circle_orange);
    }

    /**
     * Restores the "Save" label, which makes the next submit take the direct check-in branch.
     */
    private void setSaveBtn() {
        btn_save.setText("Save");
        btn_save.setBackgroundResource(R.drawable.round_circle_green);
    }

    /**
     * Looks up visitor/<biz>/<group>/<first four characters>/<mobile>; for example "9876543210"
     * reads .../9876/9876543210. The first callback classifies the visitor as repeat, blocked,
     * allowed, relation, appointment or plain walk-in, and profile-type visitors then go on to
     * getAccessData.
     */
    public void setDataFromMobileNumber(final Context context, final String mob) {
        userMobileGroupRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("visitor/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, "") + "/" + mob.substring(0, 4) + "/" + mob);
        userMobileGroupRefListner = userMobileGroupRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener removes itself on its first delivery, so it acts as a single read;
                // it is also stored so clearData can detach it if the form is reset before the
                // data arrives.
                userMobileGroupRef.removeEventListener(this);
                // The result is used only if the field still holds exactly this full-length
                // number, since the operator may have edited it while the read was in flight.
                if (dataSnapshot.exists() && ed_visitorMobile.getText().toString().trim().length() == loginsp.getInt("mob_length", 10) && ed_visitorMobile.getText().toString().trim().equals(dataSnapshot.getKey())) {

                    if (dataSnapshot.hasChild("typ")) {
                        visitor.setAccessType(dataSnapshot.child("typ").getValue().toString());
                    }
                    isAppointmnetChecked = false;
                    // && binds tighter than ||, so this reads: type VI, or type PA with an appt
                    // child for today's day key. Other types skip the classification and go
                    // straight to the access check below.
                    if (visitor.getAccessType().equals("VI") || visitor.getAccessType().equalsIgnoreCase("PA") && dataSnapshot.hasChild("appt") && dataSnapshot.child("appt").hasChild(CommonMethods.getTodaysDay() + "")) {
                        try {
                            // The visitor counts as a repeat when the last ref action is "in",
                            // that ref is at most 120000 ms (two minutes) old, and the type is not
                            // VIA. The open entry's id is then reused instead of creating a new
                            // one.
                            if (dataSnapshot.hasChild("ref") && dataSnapshot.child("ref").child("a").getValue(String.class).equals("in") &&
                                    !CommonMethods.isTimeExceeded(System.currentTimeMillis(), dataSnapshot.child("ref").child("dt").getValue(Long.class), 120000) && !visitor.getAccessType().equals("VIA")) {
                                visitor.setId(dataSnapshot.child("ref").child("id").getValue(String.class));
                                visitor.setRepeated(true);
                            } else {
                                visitor.setRepeated(false);
                            }
                            if (dataSnapshot.hasChild("ref")) {
                                visitor.setFirstTime(false);
                            } else {
                                visitor.setFirstTime(true);
                            }
                            if (dataSnapshot.hasChild("ntfy")) {
                                visitor.setNotify(true);
                            } else {
                                visitor.setNotify(false);
                            }


                            // An "allow" node with children upgrades the visitor to VIA. A "block"
                            // node, or an allow value of false, marks the visitor blocked, fills
                            // the form and shows the allow/block dialog.
                            if (dataSnapshot.hasChild("allow") && dataSnapshot.child("allow").hasChildren()) {
                                visitor.setAccessType("VIA");
                            } else if (dataSnapshot.hasChild("block") || (dataSnapshot.hasChild("allow") && dataSnapshot.child("allow").getValue() instanceof Boolean && !dataSnapshot.child("allow").getValue(Boolean.class))) {
                                visitor.setType("Block");
                                visitor.setAccessType(dataSnapshot.child("typ").getValue(String.class));
                                setDataForCustomFields(dataSnapshot.child("f"), context, false);
                                showAlert(getActivity(), visitor, dataSnapshot);
                                setSaveBtn();
                            } else if (dataSnapshot.hasChild("appt") && dataSnapshot.child("appt").hasChild(CommonMethods.getTodaysDay() + "")) {
                                visitor.setType("appointment");
                                setAppointment();
                            } else if (visitor.isRelation()) {
                                visitor.setType("visitor");
                                visitor.setAccessType(visitor.getPa() != null ? "VI" : "PA");
                                setDataForCustomFields(dataSnapshot.child("f"), context, false);
                                saveData(btn_save.getText().toString(), context, visitor);
                            } else {
                                setDataForCustomFields(dataSnapshot.child("f"), context, false);
                            }
                        } catch (Exception e) {
                            System.out.println("exception is " + e);
                        }

                    }


                    // Profile-backed types (ST, HLP, RE, PA, STU, VIA) that are not being handled
                    // as appointments are looked up again in their profile node by mobile number.
                    if (visitor.getType().equalsIgnoreCase("appointment") == false && (visitor.getAccessType().equals("ST") || visitor.getAccessType().equals("HLP") ||
                            visitor.getAccessType().equals("RE") || visitor.getAccessType().equals("PA") || visitor.getAccessType().equals("STU") ||
                            visitor.getAccessType().equals("VIA"))) {
                        getAccessData(mob);
                    }
                } else {
                    // No record for this number, or the field changed before the read returned:
                    // the entry is marked as a first visit.
                    visitor.setFirstTime(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    /**
     * Relations skip the dialog and are saved at once. A helper who is checked in and has
     * belongings recorded for today gets the belongings dialog. Everyone else gets flags set from
     * the access type and type and is shown the allow/block dialog, whose buttons call back into
     * onOkOfAllowBlockDialog or onCloseOfAllowBlockDialog.
     */
    public void showAlert(Context context, Visitor visitor, DataSnapshot dataSnapshot) {
        if (visitor.isRelation()) {
            visitor.setAccessType(visitor.getPa() == null ? "PA" : "VI");
            saveData(btn_save.getText().toString(), context, visitor);
        } else {
            // Helper checkout needs a bl child keyed by today's date value and a ref whose last
            // action is "in"; a null snapshot always takes the dialog branch.
            if (visitor.getAccessType().equals("HLP") && dataSnapshot != null && dataSnapshot.hasChild("bl") && dataSnapshot.child("bl").hasChild(CommonMethods.getTodaysDate().getTimeInMillis() + "")
                    && dataSnapshot.hasChild("ref") && dataSnapshot.child("ref").child("a").getValue(String.class).equals("in")) {
                visitor.setType("Allow");
                showHelperAlert(getActivity(), userMobileGroupRef, dataSnapshot);
            } else {
                if (visitor.getAccessType().equalsIgnoreCase("VI") || visitor.getAccessType().equals("VIA")) {
                    visitor.setVisitor(true);
                    visitor.setParent(false);
                    if (visitor.getAccessType().equals("VIA")) {
                        visitor.setAllow(true);
                    }
                } else if (visitor.getAccessType().equalsIgnoreCase("PA")) {
                    visitor.setParent(true);
                    visitor.setVisitor(false);
                }
                if (visitor.getType().equalsIgnoreCase("appointment")) {
                    visitor.setAppt(true);
                }
                // isBlock is recomputed on every call, so a visitor not typed "block" in this pass
                // is shown as allowed.
                if (visitor.getType().equalsIgnoreCase("block")) {
                    visitor.setBlock(true);
                } else {
                    visitor.setBlock(false);
                }
                dialogs.setAllowOrBlockDialogListner(this);
                dialogs.showDialogForVisitor(dataSnapshot, visitor);
            }
        }
    }

    /**
     * Shows a full-screen pager of the helper's belongings. Saving stores them, checks the helper
     * out against the history node of the original check-in day, marks the profile "o" and resets
     * the form. Any earlier dialog is dismissed first, so only one instance is ever open.
     */
    public void showHelperAlert(final Context context, final DatabaseReference appointmentRef, final DataSnapshot dataSnapshot2) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        isOutsidefragment = false;
        isAppointmnetChecked = true;
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().dimAmount = 2.0f;
        dialog.setContentView(R.layout.beloging_dialg);
        TextView text = (TextView) dialog.findViewById(R.id.dialog_title);
        text.setText("BELONGINGS");
        adapter = new BelongingsSlidingDialogAdapter(context, dataSnapshot2, this);
        myPager = (ViewPager) dialog.findViewById(R.id.belongings_viewPager);
        ImageView iv_save = (ImageView) dialog.findViewById(R.id.iv_bl_save);
        myPager.setAdapter(adapter);
        myPager.setCurrentItem(0);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every page's player is released on every dismissal, whether by save or back.
                adapter.release(true);
            }
        });

        iv_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                adapter.saveData();
                dialog.dismiss();
                // The history nodes are taken from the check-in day in ref/dt, not from today, so
                // an overnight stay is closed where it was opened.
                urlList = CommonMethods.getHistoryNode(visitor.getAccessType(), CommonMethods.getOnlyDate(dataSnapshot2.child("ref").child("dt").getValue(Long.class)), loginsp);
                // Without a ref/id the belongings are saved but no checkout is written.
                if (dataSnapshot2.child("ref").hasChild("id")) {
                    CommonMethods.updateOutTime(dataSnapshot2.child("ref").child("id").getValue(String.class),
                            urlList,
                            getActivity(),
                            2,
                            visitor.getMobile(), visitor.getAccessType(), dataSnapshot2, dataSnapshot2.child("ref").child("dt").getValue(Long.class) + "");
                    CommonMethods.updateAccessTime(appointmentRef, "o", "" + dataSnapshot2.child("ref").child("id").getValue(String.class), visitor.getCalling(), loginsp);
                }
                clearData();
            }
        });

    }


    /**
     * Resets the reserved views' errors and photo; each view is null-checked because these fields
     * are bound only in onFieldsLoaded. Glide.clear cancels any image load still pending for the
     * photo view, so a late result cannot overwrite the default picture.
     */
    public void clearReservedData() {
        if (ed_visitorName != null) {
            ed_visitorName.setError(null);
        }
        if (ed_visitorMobile != null) {
            ed_visitorMobile.setError(null);
        }
        if (iv_visitorpic != null) {
            iv_visitorpic.setImageResource(0);
            iv_visitorpic.setImageDrawable(null);
            iv_visitorpic.setImageResource(R.drawable.default_user_picture);
            Glide.clear(iv_visitorpic);
        }
    }

    /**
     * Returns the form to a new entry: a new Visitor replaces the shared one, flags and paths are
     * reset, and pending lookup listeners are detached. Callers that need the old mobile or
     * calling type read them before calling this, as the mobile TextWatcher does.
     */
    public void clearData() {
        try {
            ignoreMobUpdate = false;
            // notify goes back to true, so the next check-in written through setData sends history
            // notifications again.
            notify = true;
            visitor = new Visitor();
            clearReservedData();
            customFieldUI.clearData();
            bit = null;
            isPicSelected = false;
            vizImgBit = null;
            callTime = 0;
            prevVisitorPhotoFilePath = null;
            vehNoList.clear();
            tempFile = null;
            setSaveBtn();
            if (userMobileGroupRefListner != null && userMobileGroupRef != null) {
                userMobileGroupRef.removeEventListener(userMobileGroupRefListner);
            }
            if (NtfydbRefListner != null && NtfydbRef != null) {
                NtfydbRef.removeEventListener(NtfydbRefListner);
            }
            if (ntfyListner != null && ntfyRef != null) {
                ntfyRef.removeEventListener(ntfyListner);
            }
            // Any exception while resetting is swallowed, so a failure part-way leaves the
            // remaining state as it was.
            dialogs.closeDialogifOpen();
        } catch (Exception e) {

        }
    }

    /**
     * Chooses how an entry is written. Plain visitors, and profile types with no locally known
     * profile id, go to the visitor node, with a parent lookup first for relations. Profile types
     * with a known id are read from their profile node to decide between pass expiry, checkout, a
     * new check-in and a "just checked" rejection. The local store is opened and closed around the
     * synchronous part only; the database callbacks run later.
     */
    public void setData(final String btnType, final Visitor visitor) {
        imagesDataSource.open();
        // && binds tighter than ||: the first branch runs for any type outside ST, HLP, VE, PA,
        // STU, RE and VIA, and for those types only when the local store has no access id for the
        // typed number.
        if (!visitor.getAccessType().equalsIgnoreCase("ST") && !visitor.getAccessType().equals("HLP") && !visitor.getAccessType().equalsIgnoreCase("VE") && !visitor.getAccessType().equals("PA")
                && !visitor.getAccessType().equals("STU") && !visitor.getAccessType().equals("RE") && !visitor.getAccessType().equals("VIA")
                || imagesDataSource.getAccessId(ed_visitorMobile.getText().toString(), visitor.getAccessType()) == null) {
            // Visitor-node path using the first four characters of the mobile as a shard; a mobile
            // shorter than four characters throws here.
            final DatabaseReference visitorGroupRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("visitor/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, "") + "/" + visitor.getMobile().substring(0, 4) + "/" + visitor.getMobile().trim());
            if (visitor.isRelation()) {
                final DatabaseReference mobileProfile = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(CommonMethods.getProfileNode("PA") + "/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, ""));
                mobileProfile.child(visitor.getPa()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // This reduces to: the parent profile has a ref, and either that ref is at
                        // most 60 s old or the calling type is neither 3 nor 4. Inside, calling
                        // types 3 and 4 (so within the minute) only show a "just checked" toast;
                        // every other type checks in.
                        if (dataSnapshot.hasChild("ref") &&
                                (dataSnapshot.hasChild("ref") == false || !CommonMethods.isTimeExceeded(Calendar.getInstance().getTimeInMillis(),
                                        dataSnapshot.child("ref").child("dt").getValue(Long.class), 60 * 1000) ||
                                        visitor.getCalling() != 4 && visitor.getCalling() != 3)) {
                            if ((visitor.getCalling() == 4 || visitor.getCalling() == 3)) {
                                if (dataSnapshot.child("ref").hasChild("a") && dataSnapshot.child("ref").child("a").getValue().toString().equals("o")) {
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                    CommonMethods.showToast(getActivity(), "Just Checked Out\ntry after 1 minute", Toast.LENGTH_SHORT);
                                    clearData();
                                } else {
                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();
                                    CommonMethods.showToast(getActivity(), "Just Checked In\ntry after 1 minute", Toast.LENGTH_SHORT);
                                    clearData();
                                }
                            } else {
                                submitData(btnType, visitorGroupRef, visitor, notify);
                                CommonMethods.updateAccessTime(mobileProfile.child(dataSnapshot.getKey()), "in", visitor.getId(), visitor.getCalling(), loginsp);
                            }
                        } else if (dataSnapshot.hasChild("ref") &&
                                (dataSnapshot.hasChild("ref") == false || CommonMethods.isTimeExceeded(Calendar.getInstance().getTimeInMillis(),
                                        Long.parseLong(dataSnapshot.child("ref").child("dt").getValue().toString()), loginsp.getInt(Global.SETTINGS_CHECKOUT_TIME, 14) * 60 * 60 * 1000) == false) &&
                                (dataSnapshot.child("ref").hasChild("a") == false || !dataSnapshot.child("ref").child("a").getValue().toString().equals("o"))) {
                            urlList = CommonMethods.getHistoryNode(visitor.getAccessType(), CommonMethods.getOnlyDate(dataSnapshot.child("ref").child("dt").getValue(Long.class)), loginsp);
                            CommonMethods.updateOutTime(dataSnapshot.child("ref").child("id").getValue(String.class),
                                    urlList,
                                    getActivity(),
                                    2,
                                    visitor.getMobile(), "PA", dataSnapshot, dataSnapshot.child("ref").child("dt").getValue(Long.class) + "");
                            CommonMethods.updateAccessTime(mobileProfile.child(dataSnapshot.getKey()), "o", dataSnapshot.child("ref").child("id").getValue(String.class), visitor.getCalling(), loginsp);
                        } else {
                            submitData(btnType, visitorGroupRef, visitor, notify);
                            CommonMethods.updateAccessTime(mobileProfile.child(dataSnapshot.getKey()), "in", visitor.getId(), visitor.getCalling(), loginsp);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


            } else {
                submitData(btnType, visitorGroupRef, visitor, notify);
            }
        } else {
            // Profile path: the id comes from the local store, keyed by the visitor object's
            // mobile and access type.
            String firebaseId = imagesDataSource.getAccessId(visitor.getMobile(), visitor.getAccessType());
            if (firebaseId != null) {
                final DatabaseReference mobileProfile = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(CommonMethods.getProfileNode(visitor.getAccessType()) + "/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, "")).child(firebaseId);
                mobileProfile.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        DatabaseReference visitorFirebaseUrl = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(CommonMethods.getProfileNode(visitor.getAccessType()) + "/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, "") + "/" + dataSnapshot.getKey());

                        urlList = CommonMethods.getHistoryNode(visitor.getAccessType(), CommonMethods.getTodaysDate().getTimeInMillis(), loginsp);

                        Date endDate = null;
                        Date todayDate = null;
                        // vtd/val holds the pass end as milliseconds; an empty string is treated
                        // the same as no end date.
                        if (dataSnapshot.child("f").hasChild("vtd") && !dataSnapshot.child("f").child("vtd").child("val").getValue().toString().trim().isEmpty()) {
                            todayDate = CommonMethods.getTodaysDate().getTime();
                            long startEndDate = dataSnapshot.child("f").child("vtd").child("val").getValue(Long.class);
                            Calendar aDate = Calendar.getInstance();
                            aDate.setTimeInMillis(startEndDate);
                            endDate = aDate.getTime();
                        }
                        // The pass is valid when it has no end date or the end is on or after
                        // today's date value. For example, an end of yesterday's date value skips
                        // to the else branch and shows "Pass Expired!".
                        if (endDate != null && (endDate.after(todayDate) || endDate.equals(todayDate)) || !dataSnapshot.child("f").hasChild("vtd")
                                || dataSnapshot.child("f").child("vtd").child("val").getValue().toString().trim().isEmpty()) {
                            // && binds tighter than ||: proceed when a non-appointment profile has
                            // no ref yet, or when the ref is older than 60 s and the entry came
                            // from calling type 3 or 4 or is ST or HLP.
                            if (!visitor.getType().equalsIgnoreCase("appointment") && !dataSnapshot.hasChild("ref")
                                    || dataSnapshot.hasChild("ref") && CommonMethods.isTimeExceeded(Calendar.getInstance().getTimeInMillis(), dataSnapshot.child("ref").child("dt").getValue(Long.class), 60 * 1000)
                                    && (visitor.getCalling() == 4 || visitor.getCalling() == 3 || visitor.getAccessType().equals("ST") || visitor.getAccessType().equals("HLP"))) {
                                // An entry younger than the checkout window and not marked "o" is
                                // closed: notify is switched off, the out time is written to the
                                // history of the check-in day, and the profile is marked "o".
                                // Anything else becomes a fresh check-in.
                                if (dataSnapshot.hasChild("ref") &&
                                        (dataSnapshot.hasChild("ref") == false || CommonMethods.isTimeExceeded(Calendar.getInstance().getTimeInMillis(),
                                                Long.parseLong(dataSnapshot.child("ref").child("dt").getValue().toString()), loginsp.getInt(Global.SETTINGS_CHECKOUT_TIME, 14) * 60 * 60 * 1000) == false) &&
                                        (dataSnapshot.child("ref").hasChild("a") == false || !dataSnapshot.child("ref").child("a").getValue().toString().equals("o"))) {
                                    if (dataSnapshot.hasChild("ref") && dataSnapshot.child("ref").hasChild("id") && dataSnapshot.child("ref").hasChild("a")
                                            && dataSnapshot.child("ref").child("a").getValue().toString().equals("in")) {
                                        visitor.setId(dataSnapshot.child("ref").child("id").getValue(String.class));
                                    }
                                    notify = false;
                                    urlList = CommonMethods.getHistoryNode(visitor.getAccessType(), CommonMethods.getOnlyDate(dataSnapshot.child("ref").child("dt").getValue(Long.class)), loginsp);
                                    CommonMethods.updateOutTime(dataSnapshot.child("ref").child("id").getValue(String.class),
                                            urlList,
                                            getActivity(),
                                            2,
                                            visitor.getMobile(), visitor.getAccessType(), dataSnapshot, dataSnapshot.child("ref").child("dt").getValue(Long.class) + "");
                                    CommonMethods.updateAccessTime(mobileProfile, "o", "" + dataSnapshot.child("ref").child("id").getValue(String.class), visitor.getCalling(), loginsp);
                                    clearData();
                                } else {
                                    notify = true;
                                    submitData(btnType, visitorFirebaseUrl, visitor, notify);
                                    CommonMethods.updateAccessTime(mobileProfile, "in", visitor.getId(), visitor.getCalling(), loginsp);
                                }
                            } else if (!visitor.getAccessType().equals("ST") && !visitor.getAccessType().equals("HLP") && visitor.getCalling() != 4 && visitor.getCalling() != 3) {
                                submitData(btnType, visitorFirebaseUrl, visitor, notify);
                                CommonMethods.updateAccessTime(mobileProfile, "in", visitor.getId(), visitor.getCalling(), loginsp);
                            } else if (dataSnapshot.child("ref").hasChild("a") && dataSnapshot.child("ref").child("a").getValue().toString().equals("o")) {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                                CommonMethods.showToast(getActivity(), "Just Checked Out\ntry after 1 minute", Toast.LENGTH_SHORT);
                                clearData();
                            } else {
                                if (dialog != null && dialog.isShowing())
                                    dialog.dismiss();
                                CommonMethods.showToast(getActivity(), "Just Checked In\ntry after 1 minute", Toast.LENGTH_SHORT);
                                clearData();
                            }
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            clearData();
                            CommonMethods.showInvalidDialog(getActivity(), "Pass Expired!");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read is reported and the form reset, so the operator must
                        // enter the visitor again.
                        CommonMethods.showError(context, "Error! Please do the entry again!", new Exception("saving error " + databaseError.getDetails()));
                        clearData();
                    }
                });
            } else {
                CommonMethods.showInvalidDialog(getActivity(), "Invalid Pass!");
            }
        }
        imagesDataSource.close();
    }

    /**
     * Writes one check-in. It builds the "f" map from the custom fields plus fixed host, purpose
     * and vehicle shapes, merges ref and f into the visitor or profile node, writes the full
     * record to the history nodes, queues images, and then takes the confirm or save branch. The
     * whole write is skipped unless the name, mobile and id are all present.
     */
    private void submitData(final String btnType, DatabaseReference visitorUrl, Visitor visitor, boolean shouldNotify) {
        urlList = CommonMethods.getHistoryNode(visitor.getAccessType(), CommonMethods.getTodaysDate().getTimeInMillis(), loginsp);
        // The local sync time is stamped before the guard, so even a skipped write counts for the
        // offline-days figure in checkVersion.
        loginsp.edit().putLong(Global.LOCAL_SYNC_DT, System.currentTimeMillis()).apply();
        String mobile = visitor.getMobile();
        if (visitor != null && visitor.getNm() != null && !visitor.getNm().isEmpty() &&
                visitor.getMobile() != null && !visitor.getMobile().isEmpty()
                && visitor.getId() != null) {

            long timeInMillis = System.currentTimeMillis();
            try {
                HashMap<String, Object> data = new HashMap<>();
                HashMap<String, Object> mainNode = new HashMap<>();
                HashMap<String, Object> hostdata, purposeData, reservedDataNode = new HashMap<>();


                // Custom-field values are copied first, so the fixed keys written below ("nm",
                // "mob", "veh", "p", "host") replace whatever the custom fields held under those
                // keys.
                mainNode.putAll(customFieldUI.getData());

                if (visitor.isAppt()) {
                    HashMap<String, Object> nameNode = new HashMap<>();
                    nameNode.put("val", visitor.getNm());
                    mainNode.put("nm", nameNode);
                    HashMap<String, Object> mobileNode = new HashMap<>();
                    mobileNode.put("val", visitor.getMobile());
                    mainNode.put("mob", mobileNode);
                }

                // A purpose never matched by setPurpose is turned into free text with id "0"; for
                // example, typed "Delivery" that is not in the list becomes id "0" with value
                // "Delivery".
                if (visitor.getPurpose().getId() == null) {
                    setPurposeObject(ed_purpose.getText().toString(), null, false);
                }


                // The vehicle value is reshaped into val → {number → {val: number}}; for example
                // "AB12" becomes {"val":{"AB12":{"val":"AB12"}}}. The text comes from whichever of
                // the two UI classes the field uses.
                if (mainNode.containsKey("veh")) {
                    Fields vehicleField = customFieldUI.getField("veh");
                    String veh;
                    Object ui = vehicleField.getUiInstance();
                    if (ui instanceof AutoCompleteTextViewUI) {
                        veh = ((AutoCompleteTextViewUI) ui).getText().trim();
                    } else {
                        veh = ((EditTextUI) ui).getText().trim();
                    }

                    HashMap<String, Object> vehnode = new HashMap<>();
                    vehnode.put("val", veh);

                    HashMap<String, Object> vehdata = new HashMap<>();
                    vehdata.put(veh, vehnode);

                    HashMap<String, Object> vehD = new HashMap<>();
                    vehD.put("val", vehdata);

                    mainNode.put("veh", vehD);
                }


                // Purpose shape: {"val":{<purposeId>:{"val":name,"thr":threshold}}}. A null id
                // here would become a null map key.
                purposeData = new HashMap<>();
                purposeData.put("val", visitor.getPurpose().getVal());
                purposeData.put("thr", visitor.getPurpose().getThr());
                HashMap<String, Object> purposedata = new HashMap<>();
                purposedata.put(visitor.getPurpose().getId(), purposeData);
                HashMap<String, Object> finalPurposeData = new HashMap<>();
                finalPurposeData.put("val", purposedata);
                mainNode.put("p", finalPurposeData);

                // Host shape: {"val":{<hostId>:{"val":name,"mob":mobile,"q":flag}}}.
                hostdata = new HashMap<>();
                hostdata.put("val", visitor.getToMeet().getVal());
                hostdata.put("mob", visitor.getToMeet().getMob());
                hostdata.put("q", visitor.getToMeet().isQ());
                HashMap<String, Object> toMeetData = new HashMap<>();
                toMeetData.put(visitor.getToMeet().getId(), hostdata);
                HashMap<String, Object> finalToMeetData = new HashMap<>();
                finalToMeetData.put("val", toMeetData);
                mainNode.put("host", finalToMeetData);

                data.put("f", mainNode);

                // Only staff (ST) and helpers (HLP) carry the profile's notify flag; every other
                // type gets "fst" on a first visit instead.
                if (visitor.getAccessType().equals("ST") || visitor.getAccessType().equals("HLP")) {
                    data.put("ntfy", visitor.isNotify());
                }
                if (visitor.isFirstTime() && !(visitor.getAccessType().equals("ST") || visitor.getAccessType().equals("HLP"))) {
                    data.put("fst", true);
                }

                // "_n" is written whenever confirmation is enabled in settings, whichever button
                // was pressed.
                if (loginsp.getBoolean(Global.SETTINGS_CONFIRM_REQUIRED, false)) {
                    data.put("_n", true);
                }

                data.put("mApp", visitor.getToMeet().isManualAllowed());
                data.put("c", visitor.getCalling());
                // Putting null leaves the "appt" key out of the record entirely for visits that
                // are not appointments.
                data.put("appt", visitor.isAppt() ? true : null);
                data.put("in", timeInMillis);
                data.put("o", true);
                data.put("pa", visitor.getPa());
                data.put("tz", CommonMethods.getTimeOffset());

                HashMap<String, Object> devData = new HashMap<>();
                devData.put("id", loginsp.getString("uuid", ""));
                devData.put("nm", loginsp.getString(Global.DEVICE_NAME, ""));
                data.put("dev", devData);

                // The access-type key holds the check-in time, so VI, VIA and PA entries can be
                // picked out by type; VIA also gets allow=true.
                if (visitor.getAccessType().equals("VI") || visitor.getAccessType().equals("VIA")) {
                    data.put("VI", timeInMillis);
                    if (visitor.getAccessType().equals("VIA")) {
                        data.put("allow", true);
                        data.put("VIA", timeInMillis);
                    }
                } else if (visitor.getAccessType().equals("PA")) {
                    data.put("PA", timeInMillis);
                }
                if (isPicSelected) {
                    data.put("img", true);
                }
                data.put("by", "g");
                data.put("ref", visitor.getAccessKey());

                // The ref node is what later scans read back: dt and DT hold the check-in time, id
                // the history key, and "a" the last action, here "in". setData and accessDetails
                // use its age and action to decide between checkout, repeat and a new entry.
                HashMap<String, Object> refData = new HashMap<>();
                HashMap<String, Object> data1 = new HashMap<>();
                data1.put("dt", timeInMillis);
                data1.put("id", visitor.getId());
                data1.put("a", "in");
                data1.put("c", visitor.getCalling());
                data1.put("DT", timeInMillis);

                if (visitor.getToMeet() != null && visitor.getToMeet().getId() != null) {
                    data1.put("toMeet", visitor.getToMeet().getId());
                }

                if (visitor.getPurpose().getId() != null) {
                    data1.put("pId", visitor.getPurpose().getId());
                }
                data1.put("p", visitor.getPurpose().getVal());
                refData.put("ref", data1);

                refData.put("f", mainNode);
                System.out.println("f node data " + refData);

                // updateChildren merges only "ref" and "f", leaving other children of the profile
                // node, such as block, appt or duty, intact.
                visitorUrl.updateChildren(refData);

                CommonMethods.updateData(context, visitor.getId(), urlList, data);
                if (loginsp.getBoolean("feedback", false)) {
                    updateFeedback(context, visitor.getId(), visitor.getMobile(), visitor.getNm(), visitor.getToMeet());
                }

                // The vehicle number is the single key of the val map built above. It is saved as
                // reserved-field data with the person's details and stored on the visitor, because
                // the image paths below need it.
                if (mainNode.containsKey("veh")) {
                    HashMap<String, Object> map = (HashMap<String, Object>) mainNode.get("veh");
                    String vehNo = ((HashMap<String, Object>) map.get("val")).keySet().iterator().next();
                    HashMap<String, Object> node = new HashMap<>();
                    node.put("allow", true);
                    node.put("mob", visitor.getMobile());
                    node.put("pNm", visitor.getNm());
                    node.put("pImg", visitor.getImageUrl());
                    node.put("typ/" + visitor.getAccessType(), true);
                    reservedDataNode.putAll(CommonMethods.saveReservedFieldData("veh", vehNo, node, getActivity()));
                    visitor.setVehicleNo(vehNo);
                }


                // The main photo is queued, not uploaded here: piclist holds, in order, the two
                // history image paths, the profile image path, the vehicle pImg path or null, and
                // the parent-relation image path or null. Each path is keyed by the current
                // millis, and the storage object is <biz>/<group>/f/visitor/<id>.jpg.
                if (visitor.getImagePath() != null) {
                    String imgStoragePath = loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, "") + "/f/visitor/";
                    StorageReference reference = FirebaseStorage.getInstance().getReference().child(imgStoragePath + visitor.getId() + ".jpg");
                    ArrayList<String> piclist = new ArrayList<>();
                    piclist.add("" + PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                            .getReference(urlList.get(1)).child(visitor.getId()).child("f").child("img").child("val")
                            .child("" + System.currentTimeMillis()).child("val"));
                    piclist.add("" + PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                            .getReference(urlList.get(0)).child(visitor.getId()).child("f").child("img").child("val")
                            .child("" + System.currentTimeMillis()).child("val"));
                    piclist.add("" + visitorUrl.child("f").child("img").child("val").child("" + System.currentTimeMillis()).child("val"));
                    // Depends on the vehicle block above having set visitor.getVehicleNo(); moving
                    // this block before it would make the path from a stale or null number.
                    piclist.add(mainNode.containsKey("veh") ? "" + vehRef.child(visitor.getVehicleNo()).child("pImg") : null);
                    if (visitor.getPa() != null && visitor.getRel() != null && !visitor.getRel().equals("PA")) {
                        piclist.add(PersistentDatabase
                                .getDatabase(context, Global.PRIMARY_DB).getReference("parent")
                                .child(loginsp.getString(Global.BIZ_ID, "")).child(loginsp.getString(Global.GROUP_ID, ""))
                                .child(visitor.getPa()).child("rel")
                                .child(mobile).child("img").child("val")
                                .child(System.currentTimeMillis() + "").child("val") + "");
                    } else {
                        piclist.add(null);
                    }
                    saveImg(visitor.getId(), visitor.getMobile(), null, visitor.getImagePath(), reference + "", piclist);
                }


                // Extra image fields are queued only when they have a local file path; paths
                // containing "https" are already uploaded, and the main "img" field was handled
                // above.
                for (Images customImg : customFieldUI.getImages()) {
                    if (!customImg.getFilePath().isEmpty() && !customImg.getFilePath().contains("https") && !customImg.getFieldId().equals("img")) {
                        ArrayList<String> piclist = new ArrayList<>();
                        piclist.add("" + visitorUrl.child("f").child(customImg.getFieldId()).child("val")
                                .child("" + customImg.getDt()).child("val"));
                        piclist.add("" + PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                                .getReference(urlList.get(0)).child(visitor.getId()).child("f")
                                .child(customImg.getFieldId()).child("val").child("" + customImg.getDt()).child("val"));
                        piclist.add("" + PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                                .getReference(urlList.get(1)).child(visitor.getId()).child("f")
                                .child(customImg.getFieldId()).child("val").child("" + customImg.getDt()).child("val"));
                        piclist.add("" + PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                                .getReference(urlList.get(1)).child(visitor.getId()).child("f")
                                .child(customImg.getFieldId()).child("val").child("" + customImg.getDt()).child("val"));
                        StorageReference reference = FirebaseStorage.getInstance().getReference(loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, "") + "/f/visitor/" + visitor.getId() + "_" + customImg.getFieldId() + ".jpg");
                        saveImg(visitor.getId(), visitor.getMobile(), customImg.getFieldId(), customImg.getFilePath(), reference + "", piclist);
                    }
                }

                // Queue entries are written only for VI, VIA and PA visitors whose host has q set,
                // and only on a direct save, not on a confirmation request.
                if ((visitor.getAccessType().equals("VI") || visitor.getAccessType().equals("VIA") || visitor.getAccessType().equals("PA")) && visitor.getToMeet() != null && visitor.getToMeet().getId() != null && visitor.getToMeet().isQ()) {
                    if (!btnType.equalsIgnoreCase("confirm")) {
                        updateQNode(visitor.getId(), visitor.getToMeet());
                    }
                }

                if (shouldNotify) {
                    updateNotifyHis(visitor);
                }
                // A purpose with a positive threshold schedules a timed notification for VI
                // check-ins, but only when the "thr" preference is on and the entry is not waiting
                // for confirmation.
                if (visitor.getPurpose().getThr() > 0 && visitor.getAccessType().equalsIgnoreCase("VI")) {
                    if (!btnType.equalsIgnoreCase("confirm")) {
                        if (loginsp.getBoolean("thr", false)) {
                            CommonMethods.scheduleVerseNotificationService(context, CommonMethods.getTodaysDate().getTimeInMillis(), visitor.getId(), visitor.getPurpose().getThr());
                        }
                    }
                }

                // Confirm branch: the history record is marked "wait", the host's cast node gets a
                // "w" entry, a wait record holds the month start, today and this device's id, and
                // the host is notified with a waiting message. The visitor is not moved to a list
                // tab.
                if (btnType.equalsIgnoreCase("confirm") && visitor.getToMeet() != null && !visitor.getToMeet().equals(null)) {
                    CommonMethods.setData(context, visitor.getId(), urlList, "a", "wait");
                    final DatabaseReference castNodeDb = PersistentDatabase
                            .getDatabase(context, Global.PRIMARY_DB)
                            .getReference(Global.CAST_NODE + "/" + visitor.getToMeet().getMob().substring(0, 4) + "/" + visitor.getToMeet().getMob() + "/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, "") + "/viz");
                    HashMap<String, Object> vizNode = new HashMap<>();
                    HashMap<String, Object> vizData = new HashMap<>();
                    vizData.put("typ", "w");
                    vizData.put("dt", timeInMillis);
                    vizNode.put(visitor.getId(), vizData);
                    castNodeDb.updateChildren(vizNode);
                    final DatabaseReference waitRef = PersistentDatabase
                            .getDatabase(context, Global.PRIMARY_DB)
                            .getReference("wait//" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, ""));
                    waitRef.child(visitor.getId()).child("a").setValue("wait");
                    // "dt" stores the first day of the month and "tDt" today's date value, so wait
                    // records can be grouped by month and by day.
                    waitRef.child(visitor.getId()).child("dt").setValue(CommonMethods.getFirstDayOfMonth().getTimeInMillis());
                    waitRef.child(visitor.getId()).child("tDt").setValue(CommonMethods.getTodaysDate().getTimeInMillis());
                    waitRef.child(visitor.getId()).child("devId").setValue(loginsp.getString("uuid", ""));


                    // Without a working connection the wait records are still written, since they
                    // are queued locally, but no push is sent and the operator sees the
                    // no-internet message.
                    if (CommonMethods.isInternetWorking(context)) {
                        FCMTokens tokens = new FCMTokens(null, context);
                        tokens.sendNotification(visitor.getId(), visitor.getToMeet().getId(), visitor.getToMeet().getVal(), visitor.getToMeet().getMob(), visitor.getToMeet().getAllTokens(), visitor.getNm(), visitor.getMobile(), visitor.getPurpose().getVal(), visitor.getAccessType(), timeInMillis, "Notification Sent! Wait for the confirmation", true);
                    } else {
                        Toast.makeText(getActivity(), Global.NO_INTERNET_MSG, Toast.LENGTH_SHORT).show();
                    }
                    clearData();
                    setSaveBtn();
                } else {
                    // Save branch: the history record is marked with action "a", and the host's
                    // cast node gets an "a" entry only when the host has a push token.
                    CommonMethods.setData(context, visitor.getId(), urlList, "a", "a");
                    if (visitor.getToMeet().getId() != null) {
                        if (visitor.getToMeet().getToken() != null) {
                            final DatabaseReference castNodeDb = PersistentDatabase
                                    .getDatabase(context, Global.PRIMARY_DB)
                                    .getReference(Global.CAST_NODE + "/" + visitor.getToMeet().getMob().substring(0, 4) + "/" + visitor.getToMeet().getMob() + "/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, "") + "/viz");
                            HashMap<String, Object> vizNode = new HashMap<>();
                            HashMap<String, Object> vizData = new HashMap<>();
                            vizData.put("typ", "a");
                            vizData.put("dt", timeInMillis);
                            vizNode.put(visitor.getId(), vizData);
                            castNodeDb.updateChildren(vizNode);
                        }
                    }
                    // After saving, the shared pager moves to tab 2 for ST, VE and HLP entries and
                    // to tab 1 for everyone else.
                    if (visitor.getAccessType().equals("ST") || visitor.getAccessType().equals("VE") || visitor.getAccessType().equals("HLP")) {
                        SlidingTabLayout.mViewPager.setCurrentItem(2);
                    } else {
                        SlidingTabLayout.mViewPager.setCurrentItem(1);
                    }
                    // A push is sent on save only when the host wants visitor notices (notiReq),
                    // has a token and the device is online.
                    if (visitor.getToMeet() != null && visitor.getToMeet().isNotiReq() && visitor.getToMeet().getToken() != null && CommonMethods.isInternetWorking(context)) {
                        FCMTokens tokens = new FCMTokens(null, context);
                        tokens.sendNotification(visitor.getId(), visitor.getToMeet().getId(), visitor.getToMeet().getVal(), visitor.getToMeet().getMob(), visitor.getToMeet().getAllTokens(), visitor.getNm(), visitor.getMobile(), visitor.getPurpose().getVal(), visitor.getAccessType(), timeInMillis, null, false);
                    }
                    clearData();
                }
                // Starts uploading the image queue filled by saveImg.
                CommonMethods.uploadImages(context);
            } catch (Exception e) {

                // Any failure while building or writing shows an error and resets the form, so a
                // partly written entry is not retried from this screen.
                CommonMethods.showError(context, "Error! Please do the entry again", e);
                clearData();
            }
        }
    }

    public long getCurrentTime() {
        return Calendar.getInstance().getTimeInMillis();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Creates the shared state and the database references; the form's own fields (mobile, name,
     * host, purpose, photo) are bound later in onFieldsLoaded, once CustomFieldsUI has built them.
     */
    public void initGUI(View view) {
        visitor = new Visitor();
        context = getActivity();
        ll_main = view.findViewById(R.id.ll_main);
        imagesDataSource = new DataSource(getActivity());
        imagesDataSource.open();
        bluetoothSp = getActivity().getSharedPreferences(Global.BLUETOOTH_SP, Context.MODE_PRIVATE);
        vehNoList = new ArrayList<>();
        ll_for_ver_exp = (LinearLayout) view.findViewById(R.id.ll_version_expired);
        ll_exp_txt = (TextView) view.findViewById(R.id.ll_exp_txt);
        btn_update = (TextView) view.findViewById(R.id.btn_ver_update);
        iv_clear_data = (TextView) view.findViewById(R.id.iv_clear_data);
        btn_save = (Button) view.findViewById(R.id.btn_save);
        iv_visitorpic = (ImageView) view.findViewById(R.id.iv_visitorpic);
        customFieldUI = view.findViewById(R.id.ll_for_custom_fields_Visitor);
        customFieldUI.setListner(this);
        customFieldUI.setOnScreenChangeListner(this);
        telManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        loginsp = getActivity().getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        toMeetList = new ArrayList<>();
        tempList = new ArrayList<>();
        customFieldsMeetList = new ArrayList<>();
        imgPath = new ArrayList<>();
        dialogs = new Dialogs(context, loginsp);

        // Resident businesses read hosts from the "resident" root; every other business type uses
        // "access".
        if (loginsp.getString(Global.BIZ_TYPE, "").equalsIgnoreCase("resident")) {
            toMeetTyp = "resident";
        } else {
            toMeetTyp = "access";
        }


        // The list of host keys that getToMeetAccess watches; keeping it synced lets the host list
        // load offline.
        toMeetaccessRef = PersistentDatabase
                .getDatabase(context, Global.PRIMARY_DB)
                .getReference("label")
                .child(loginsp.getString(Global.BIZ_ID, ""))
                .child(loginsp.getString(Global.GROUP_ID, ""))
                .child(toMeetTyp)
                .child("toMeet")
                .child("ref");
        toMeetaccessRef.keepSynced(true);

        // Root for vehicle profiles; submitData uses it to build the vehicle photo path.
        vehRef = PersistentDatabase
                .getDatabase(context, Global.PRIMARY_DB)
                .getReference("vehicleProfile/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, ""));

        noUploadRef = PersistentDatabase
                .getDatabase(context, Global.PRIMARY_DB)
                .getReference("temp")
                .child("noupload")
                .child(loginsp.getString(Global.BIZ_ID, ""))
                .child(loginsp.getString(Global.GROUP_ID, ""))
                .child(loginsp.getString("uuid", ""));

    }

    /**
     * A threshold of 0 together with showDropDown on focus opens the whole purpose list without
     * the operator typing anything; picking an item resolves the purpose id through setPurpose.
     */
    public void setPurposeAdapter(Context context) {
        ArrayAdapter<String> purposeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, getpurposeArray());
        ed_purpose.setAdapter(purposeAdapter);
        ed_purpose.setThreshold(0);
        ed_purpose.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ed_purpose.showDropDown();
                }
            }
        });

        ed_purpose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setPurpose();
            }
        });
    }

    /**
     * Resolves the typed purpose by exact, case-sensitive match on the trimmed name. For example,
     * "Meeting" matches a purpose named "Meeting" and copies its id and threshold, while "meeting"
     * leaves the id null, which submitData later turns into "0".
     */
    private void setPurpose() {
        visitor.getPurpose().setVal(ed_purpose.getText().toString().trim());
        visitor.getPurpose().setId(null);
        for (Purpose purpose : purposeArray) {
            if (purpose.getNm().equals(ed_purpose.getText().toString().trim())) {
                visitor.getPurpose().copy(ed_purpose.getText().toString().trim(), purpose.getId(), purpose.getThr());
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // The save button doubles as "next" on multi-page forms; the entry is submitted
                // only when the selected page equals the page count.
                if (customFieldUI.getScreenCount() == customFieldUI.getSelectedScreen()) {
                    if (customFieldUI.validateDatafields() && validateMobile()) {
                        // The typed name and mobile are copied into the shared visitor, keeping
                        // the purpose, host, type and image already gathered by the lookups.
                        visitor.setVisitorData(ed_visitorName.getText().toString().trim(), ed_visitorMobile.getText().toString().trim(),
                                visitor.getPurpose(), visitor.getAccessType(), visitor.getImageUrl(), visitor.getImagePath(), visitor.getType(), visitor.getCalling(), visitor.getToMeet());
                        saveData(btn_save.getText().toString(), getActivity(), visitor);
                    } else {
                        // When validation fails on the last page, onlyImageRequired opens the
                        // camera if the missing photo is the only problem.
                        onlyImageRequired(context, visitor);
                    }
                } else {
                    if (customFieldUI.validateDatafields() && validateMobile()) {
                        customFieldUI.OnNextPressed();
                    }
                }
                break;

            case R.id.btn_ver_update:
                try {
                    // TAKE_FROM_DRIVE 1 opens DRIVE_URL, 2 opens DRIVE_URL_DISCONNECT, and any
                    // other value opens the store page for this package; a failure to start the
                    // activity is shown as a long toast.
                    if (loginsp.getInt(Global.TAKE_FROM_DRIVE, 0) == 1) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(loginsp.getString(Global.DRIVE_URL, ""))));
                    } else if (loginsp.getInt(Global.TAKE_FROM_DRIVE, 0) == 2) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(loginsp.getString(Global.DRIVE_URL_DISCONNECT, ""))));
                    } else {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + CommonMethods.getPackageName(getActivity()))));
                    }
                } catch (Exception e) {
                    Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                }
                break;


            case R.id.iv_visitorpic:
                dispatchTakePictureIntent(100, customFieldUI.getField("img"), false);
                break;

            case R.id.iv_clear_data:
                showConfirmationDialog("clear", "Are you sure you want to clear the form?", null);
                break;
        }
    }

    /**
     * Request 100 is the visitor photo: a new path is stored on the visitor and sent along with
     * the field id, the print flag and the access type. Other codes write to tempFile. The result
     * arrives in onActivityResult under the same code.
     */
    private void dispatchTakePictureIntent(int code, Fields img, boolean isOnlyImg) {
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        if (code == 100) {
            visitor.setImagePath(createFileFolder(new Date().getTime() + ".jpg"));
            visitorImageFile = new File(visitor.getImagePath());
            intent.putExtra("id", img.getId());
            intent.putExtra("print", isOnlyImg);
            intent.putExtra("type", visitor.getAccessType());
            intent.putExtra("path", visitor.getImagePath());
        } else {
            tempFile = createFileFolder(new Date().getTime() + ".jpg");
            intent.putExtra("path", tempFile);
        }
        startActivityForResult(intent, code);
    }

    /**
     * Request 101 takes one photo for the selected appointments, with print set to true so
     * onActivityResult prints a slip for each.
     */
    private void dispatchAppointmentPictureIntent(int code) {
        Intent intent = new Intent(getActivity(), versionx.entryPoint.Camera.CameraActivity.class);
        visitor.setImagePath(createFileFolder(new Date().getTime() + ".jpg"));
        visitorImageFile = new File(visitor.getImagePath());
        intent.putExtra("print", true);
        intent.putExtra("path", visitor.getImagePath());
        startActivityForResult(intent, code);
    }

    /**
     * Builds <external storage>/Entry/Images/<name>, creating the folders when needed; callers
     * pass a millisecond timestamp plus ".jpg" as the name, which keeps names unique per
     * millisecond.
     */
    public String createFileFolder(String filePath) {
        File folderpath = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Entry" + File.separator + "Images");

        if (!folderpath.exists()) {
            folderpath.mkdirs();
        }
        File image = new File(folderpath, filePath);
        return image.getAbsolutePath();
    }


    /**
     * Rejects only a partly typed number. For example, with mob_length 10, "98765" fails, while an
     * empty field and a ten-digit number both pass, so an empty mobile is stopped by the
     * custom-field validation, not here.
     */
    public boolean validateMobile() {
        return (ed_visitorMobile.getText().toString().trim().length() > 0 && ed_visitorMobile.getText().toString().trim().length() < loginsp.getInt("mob_length", 10)) ? false : true;
    }


    /**
     * "clear" resets the form. "exit" saves the current visitor and then dismisses the dialog
     * passed in, which is the permission dialog, so "exit" must be called with a non-null dialog.
     */
    private void showConfirmationDialog(final String type, String message, final Dialog dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(message);
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (type.equalsIgnoreCase("clear")) {
                    clearData();
                } else if (type.equalsIgnoreCase("exit")) {
                    visitor.setVisitorData(ed_visitorName.getText().toString().trim(), ed_visitorMobile.getText().toString().trim(),
                            visitor.getPurpose(), visitor.getAccessType(), visitor.getImageUrl(), visitor.getImagePath(), visitor.getType(), visitor.getCalling(), visitor.getToMeet());
                    saveData(btn_save.getText().toString(), context, visitor);
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        getActivity();

        // Cancelled captures are ignored, so the form keeps its previous photo.
        if (resultCode == Activity.RESULT_OK) {
            // Request 100 with field id "img" is the visitor photo. Once Glide has decoded it at
            // 200x200, either the photo was the only missing piece and the entry is saved and
            // printed at once, or it is just shown and handed to the custom fields.
            if (requestCode == 100) {
                if (data.getStringExtra("id").equals("img")) {
                    if (data.getStringExtra("path") != null) {
                        visitor.setImagePath(data.getStringExtra("path"));
                        prevVisitorPhotoFilePath = data.getStringExtra("path");
                        final File file = new File(data.getStringExtra("path"));
                        if (file.exists()) {
                            Glide.with(context.getApplicationContext())
                                    .load(file)
                                    .asBitmap()
                                    .override(200, 200)
                                    .fitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            visitor.setImageUrl(null);
                                            isPicSelected = true;
                                            // This branch is the "only image required" case from
                                            // onlyImageRequired: every other field is already
                                            // valid, so the capture itself completes the check-in.
                                            if (customFieldUI.valdiateWithoutImgField()) {
                                                data.putExtra("show", false);
                                                customFieldUI.setImage(data);
                                                visitor.setVisitorData(ed_visitorName.getText().toString().trim(), ed_visitorMobile.getText().toString().trim(),
                                                        visitor.getPurpose(), visitor.getAccessType(), visitor.getImageUrl(), visitor.getImagePath(), visitor.getType(), visitor.getCalling(), visitor.getToMeet());
                                                if (visitor.getType().equalsIgnoreCase("appointment")) {
                                                    removeAppointment();
                                                }

                                                printingData(btn_save.getText().toString(), visitor);
                                                CommonMethods.showToast(context, "Successfully checked in!", Toast.LENGTH_LONG);

                                            } else {
                                                iv_visitorpic.setImageBitmap(resource);
                                                data.putExtra("show", true);
                                                customFieldUI.setImage(data);
                                            }

                                        }
                                    });
                        } else {
                            Toast.makeText(getActivity(), "Something went wrong! try again", Toast.LENGTH_SHORT).show();
                            iv_visitorpic.setImageResource(R.drawable.default_user_picture);
                        }
                    }
                }
            } else if (requestCode == 101) {
                // Request 101 holds the appointment photo. Each selected appointment gets the same
                // bitmap and path, its own id and host and purpose data, a setData call and a
                // printed slip.
                if (data.getStringExtra("path") != null) {
                    prevVisitorPhotoFilePath = data.getStringExtra("path");
                    final File file = new File(data.getStringExtra("path"));
                    if (file.exists()) {
                        Glide.with(context.getApplicationContext())
                                .load(file)
                                .asBitmap()
                                .override(200, 200)
                                .fitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        visitor.setImageUrl(null);
                                        isPicSelected = true;
                                        if (data.hasExtra("print")) {
                                            if (data.getBooleanExtra("print", false)) {
                                                removeAppointment();
                                                for (final Appointment appointment : selectedAppointment) {
                                                    // Every runnable is posted with the same 1000 ms
                                                    // delay, so they all run about one second later, in
                                                    // posting order, on the main thread, one after
                                                    // another against the single shared visitor object.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            appointment.setImageBitmap(resource);
                                                            visitor.setImageBitmap(resource);
                                                            visitor.setImagePath(data.getStringExtra("path"));
                                                            isPicSelected = true;
                                                            visitor.setId(appointment.getId());
                                                            setMultiAppointmentData(visitor.getCalling(), appointment.getDataSnapshot(), appointment);
                                                            visitor.setVisitorData(visitor.getNm(), visitor.getMobile(),
                                                                    visitor.getPurpose(), visitor.getAccessType(), visitor.getImageUrl(), visitor.getImagePath(), visitor.getType(), visitor.getCalling(), visitor.getToMeet());
                                                            setData(btn_save.getText().toString(), visitor);
                                                            new CommonMethods().printMultiAppointmentSlip(context, appointment);

                                                        }
                                                    }, 1000);


                                                }
                                            }
                                        }
                                    }
                                });
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong! try again", Toast.LENGTH_SHORT).show();
                        iv_visitorpic.setImageResource(R.drawable.default_user_picture);
                    }
                }
            } else {
                // Any other request code is a custom image field, and the result is passed to the
                // custom fields as it is.
                customFieldUI.setImage(data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Bitmaps still held by the fragment are recycled, and the version listener and the other
        // tracked listeners are detached, so no callback reaches the destroyed views.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (vizImgBit != null && !vizImgBit.isRecycled()) {
            vizImgBit.recycle();
        }


        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }
        if (adminDb != null && adminListener != null) {
            adminDb.removeEventListener(adminListener);
        }

        removeAllTheListners();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Accepts a number from an incoming call only when the field does not hold a full number, or
     * holds one that arrived more than CALL_TIME_OUT seconds ago (default 60). For example, a
     * second call 30 s after the first is ignored, while one 90 s later replaces it.
     */
    public void updateCallNumber(String number, int calling) {

        try {
            if (ed_visitorMobile.getText().toString().trim().length() != loginsp.getInt("mob_length", 10)
                    || (ed_visitorMobile.getText().toString().trim().length() == loginsp.getInt("mob_length", 10)
                    && CommonMethods.isTimeExceeded(System.currentTimeMillis(), callTime, loginsp.getInt(Global.CALL_TIME_OUT, 60) * 1000))) {
                clearData();
                updateText(number, calling);
            }
        } catch (Exception e) {
            Crashlytics.logException(new Exception(loginsp.getString(Global.BIZ_ID, "") + " " + loginsp.getString(Global.GROUP_ID, "") + " updateCallNumber  " + e.toString()));
        }
    }

    /**
     * Finds today's appointments for the visitor's mobile by querying mobDt equal to
     * "<mobile>_<today's date value>". One match fills the form and shows the allow dialog;
     * several open the selection dialog. The listener removes itself, so it reads once.
     */
    private void setAppointment() {
        final Query query = PersistentDatabase.getDatabase(getActivity(), Global.PRIMARY_DB)
                .getReference().child("appt")
                .child(loginsp.getString(Global.BIZ_ID, ""))
                .child(loginsp.getString(Global.GROUP_ID, ""))
                .orderByChild("mobDt")
                .equalTo(visitor.getMobile() + "_" + CommonMethods.getTodaysDate().getTimeInMillis());
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                query.removeEventListener(this);
                if (dataSnapshot.exists()) {
                    if (dataSnapshot.getChildrenCount() == 1) {
                        for (DataSnapshot appointment : dataSnapshot.getChildren()) {
                            setDataForCustomFields(appointment.child("f"), context, true);
                            ArrayList<String> apptKeyList = new ArrayList<>();
                            apptKeyList.add(appointment.getKey());
                            visitor.setAppt(true);
                            visitor.setApptKey(apptKeyList);
                            visitor.setNm(appointment.child("f").child("nm").child("val").getValue().toString());
                            visitor.setType("appointment");
                            showAlert(getActivity(), visitor, appointment);
                            setSaveBtn();
                        }
                    } else {
                        visitor.setType("appointment");
                        showMultiAppointment(context, dataSnapshot, visitor.getCalling());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Loads an appointment opened from outside the form. Type 3 passes a key whose part before "_"
     * is the mobile and runs the mobile query. Other types read appt/<key> directly and fill the
     * form from it.
     */
    public void updateAppointmentMob(String apptkey, int type) {
        try {
            if (ed_visitorMobile.getText().toString().trim().length() != loginsp.getInt("mob_length", 10)
                    || (ed_visitorMobile.getText().toString().trim().length() == loginsp.getInt("mob_length", 10))) {
                clearData();
                if (type == 3) {
                    String[] keyData = apptkey.split("_");
                    ignoreMobUpdate = true;
                    ed_visitorMobile.setText(keyData[0]);
                    visitor.setMobile(keyData[0]);
                    setAppointment();
                } else {
                    final Query appointment = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                            .getReference().child("appt")
                            .child(loginsp.getString(Global.BIZ_ID, ""))
                            .child(loginsp.getString(Global.GROUP_ID, ""))
                            .child(apptkey);
                    appointment.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                ArrayList<String> apptKeyList = new ArrayList<>();
                                setAppointmentData(type, dataSnapshot);
                                visitor.setNm(dataSnapshot.child("f").child("nm").child("val").getValue().toString());
                                visitor.setMobile(dataSnapshot.child("f").child("mob").child("val").getValue().toString());
                                visitor.setType("appointment");
                                visitor.setAppt(true);
                                apptKeyList.add(apptkey);
                                visitor.setApptKey(apptKeyList);
                                ignoreMobUpdate = true;
                                ed_visitorMobile.setText(visitor.getMobile());
                                setDataForCustomFields(dataSnapshot.child("f"), context, true);
                                showAlert(context, visitor, dataSnapshot);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Exception(loginsp.getString(Global.BIZ_ID, "") + " " + loginsp.getString(Global.GROUP_ID, "") + " updateCallNumber  " + e.toString()));
        }
    }


    /**
     * Builds a non-cancellable dialog listing every appointment in the snapshot; done either opens
     * the camera or submits and prints each selected appointment, and close resets the form.
     */
    private void showMultiAppointment(final Context context, DataSnapshot appointmentData, final int type) {
        try {
            appointmentData.child("f");
            final Dialog apptDialog = new Dialog(context);
            apptDialog.setContentView(R.layout.multi_appt_dialog);
            apptDialog.setCanceledOnTouchOutside(false);
            apptDialog.setCancelable(false);

            final AppCompatCheckBox selectAll = (AppCompatCheckBox) apptDialog.findViewById(R.id.appt_all_cb);
            TextView textView = (TextView) apptDialog.findViewById(R.id.appt_close);
            final ArrayList<Appointment> dialogAppointmentList = new ArrayList<>();
            final AppointmentAdapter apptAdapter = new AppointmentAdapter(context, dialogAppointmentList);
            apptAdapter.setListner(this);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apptDialog.dismiss();
                    clearData();
                }
            });

            selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking select-all adds every appointment to selectedAppointment, and keeps
                    // its key only when the visitor has no key list yet or already holds that key.
                    // Unticking clears both lists.
                    ArrayList<String> apptList = new ArrayList<>();
                    int pos = 0;
                    if (isChecked) {
                        for (Appointment appointment : dialogAppointmentList) {
                            appointment.setSelected(true);
                            if (appointment.isSelected()) {
                                if (selectedAppointment == null) {
                                    selectedAppointment = new ArrayList<>();
                                }
                                selectedAppointment.add(appointment);
                                if (visitor.getApptKey() == null || (visitor.getApptKey() != null && visitor.getApptKey().contains(appointment.getId()))) {
                                    apptList.add(appointment.getId());
                                }
                            }
                            dialogAppointmentList.set(pos, appointment);
                            pos++;
                        }
                    } else {
                        for (Appointment appointment : dialogAppointmentList) {
                            appointment.setSelected(false);
                            if (visitor.getApptKey() != null) {
                                visitor.getApptKey().clear();
                            }
                            if (selectedAppointment != null) {
                                selectedAppointment.clear();
                            } else {
                                selectedAppointment = new ArrayList<>();
                            }
                        }
                    }
                    apptAdapter.notifyDataSetChanged();
                }
            });

            // Each appointment's mobDt is split on "_": the first part is the mobile and the
            // second the date millis.
            for (DataSnapshot appointment : appointmentData.getChildren()) {
                DataSnapshot fields = appointment.child("f");
                Appointment appointmentData1 = new Appointment();
                appointmentData1.setId(appointment.getKey());
                ToMeet toMeet = getHostData(fields);
                String image = getImgData(fields);
                appointmentData1.setToMeetNm(toMeet.getVal());
                appointmentData1.setDataSnapshot(fields);
                appointmentData1.setSelected(false);
                appointmentData1.setFrmDt(fields.child("frtm").child("val").getValue(Long.class));
                appointmentData1.setToDt(fields.child("totm").child("val").getValue(Long.class));
                appointmentData1.setImageUrl(image);
                // The visitor's image and mobile are overwritten on every pass, so the last
                // appointment's values remain when the loop ends.
                visitor.setImageUrl(image);
                String[] mobData = appointment.child("mobDt").getValue(String.class).split("_");
                appointmentData1.setMob(mobData[0]);
                visitor.setMobile(mobData[0]);
                appointmentData1.setDt(Long.parseLong(mobData[1]));
                appointmentData1.setNm(fields.child("nm").child("val").getValue(String.class));
                dialogAppointmentList.add(appointmentData1);
            }

            Button saveBtn = (Button) apptDialog.findViewById(R.id.appt_btn_done);
            RecyclerView apptView = (RecyclerView) apptDialog.findViewById(R.id.appt_recycleview);
            apptView.setAdapter(apptAdapter);
            apptView.setLayoutManager(new LinearLayoutManager(getActivity()));

            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When an image is required and the first selection has none, the camera
                    // (request 101) takes over and the slips are printed from onActivityResult;
                    // otherwise each selected appointment is submitted and printed after about one
                    // second.
                    if (selectedAppointment != null && selectedAppointment.size() > 0) {
                        if (CustomFieldsToDb.isImgReq && (selectedAppointment.get(0).getImageUrl() == null || selectedAppointment.get(0).getImageUrl().equals(""))) {
                            dispatchAppointmentPictureIntent(101);

                        } else {
                            removeAppointment();
                            for (final Appointment appointment : selectedAppointment) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The first selection's image URL is applied to the shared
                                        // visitor for every appointment, unless it is empty.
                                        if (selectedAppointment.get(0).getImageUrl().equals("") == false) {
                                            visitor.setImageUrl(selectedAppointment.get(0).getImageUrl());
                                        }
                                        visitor.setType("appointment");
                                        visitor.setId(appointment.getId());
                                        setMultiAppointmentData(type, appointment.getDataSnapshot(), appointment);
                                        visitor.setVisitorData(visitor.getNm(), visitor.getMobile(),
                                                visitor.getPurpose(), visitor.getAccessType(), visitor.getImageUrl(), visitor.getImagePath(), visitor.getType(), visitor.getCalling(), visitor.getToMeet());
                                        setData(btn_save.getText().toString(), visitor);
                                        // The slip is printed with the photo when it loads and
                                        // without it when it fails, so a broken image URL does not
                                        // stop printing.
                                        if (appointment.getImageUrl() != null) {
                                            Glide.with(context.getApplicationContext())
                                                    .load(appointment.getImageUrl())
                                                    .asBitmap()
                                                    .override(200, 200)
                                                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                                    .centerCrop()
                                                    .into(new SimpleTarget<Bitmap>() {
                                                        @Override
                                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                                            vizImgBit = resource;
                                                            appointment.setImageBitmap(vizImgBit);
                                                            new CommonMethods().printMultiAppointmentSlip(context, appointment);
                                                        }

                                                        @Override
                                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                            new CommonMethods().printMultiAppointmentSlip(context, appointment);
                                                        }
                                                    });
                                        } else {
                                            new CommonMethods().printMultiAppointmentSlip(context, appointment);
                                        }
                                    }
                                }, 1000);
                            }
                        }
                        apptDialog.dismiss();
                    } else {
                        Toast.makeText(context, "Please select a appointment", Toast.LENGTH_SHORT).show();
                    }
                }

            });
            apptDialog.show();
        } catch (Exception e) {
            System.out.println("test " + e.toString());
        }
    }


    /**
     * Prepares the shared visitor for one appointment: it stamps callTime, sets the calling and
     * access type (VI when "typ" is missing), takes a push id from the first history node when
     * there is none, and fills host and purpose from the appointment fields without touching the
     * views.
     */
    private void setMultiAppointmentData(int type, DataSnapshot appointment, Appointment appointment1) {
        callTime = System.currentTimeMillis();
        visitor.setCalling(type);
        ignoreMobUpdate = true;
        if (appointment.hasChild("typ")) {
            visitor.setAccessType(appointment.child("typ").getValue(String.class));
        } else {
            visitor.setAccessType("VI");
        }
        if (visitor.getId() == null) {
            urlList = CommonMethods.getHistoryNode(visitor.getAccessType(), CommonMethods.getTodaysDate().getTimeInMillis(), loginsp);
            DatabaseReference visitorRef = PersistentDatabase
                    .getDatabase(context, Global.PRIMARY_DB)
                    .getReference(urlList.get(0));
            // push() only generates a key locally; nothing is written at that path here, and the
            // key becomes the entry id used by every later write.
            visitorRef = visitorRef.push();
            visitor.setId(visitorRef.getKey());
        }

        if (appointment.hasChild("mob")) {
            visitor.setMobile(appointment.child("mob").child("val").getValue().toString());
            visitor.setNm(appointment.child("nm").child("val").getValue().toString());
        } else {
            visitor.setMobile(appointment1.getMob());
            visitor.setNm(appointment1.getNm());
        }
        visitor.setAppt(true);
        setHostObject(appointment, false);
        setPurposeObject(null, appointment, false);
    }


    /**
     * Single-appointment variant: it also fills the custom fields from "f". The mobile and name
     * are read with toString(), which throws when the appointment lacks them.
     */
    private void setAppointmentData(int type, DataSnapshot appointment) {
        DataSnapshot fieldsData = appointment.child("f");
        callTime = System.currentTimeMillis();
        visitor.setCalling(type);
        ignoreMobUpdate = true;
        if (appointment.hasChild("typ")) {
            visitor.setAccessType(appointment.child("typ").getValue(String.class));
        } else {
            visitor.setAccessType("VI");
        }
        visitor.setMobile(fieldsData.child("mob").child("val").getValue().toString());
        visitor.setNm(fieldsData.child("nm").child("val").getValue().toString());

        setDataForCustomFields(fieldsData, context, true);
    }

    /**
     * Keeps the last mob_length characters of the incoming number; for example "+919876543210"
     * with length 10 becomes "9876543210". A shorter number makes substring throw; the failure is
     * logged and the finally block still stores the number unchanged.
     */
    public void updateText(String nbr, int type) {
        try {
            nbr = nbr.substring(nbr.length() - loginsp.getInt("mob_length", 10));
        } catch (Exception e) {
            Crashlytics.logException(new Exception(loginsp.getString(Global.BIZ_ID, "") + " " + loginsp.getString(Global.GROUP_ID, "") + "mobile number " + e.toString()));
        } finally {
            visitor.setCalling(type);
            visitor.setMobile(nbr);
            ed_visitorMobile.setText(nbr);
        }
    }

    /**
     * Handles a scanned pass with the same call-timeout rule as updateCallNumber: it resets the
     * form, sets the mobile without triggering the watcher, takes the scan type as the calling
     * type and the given user type as the access type, and then evaluates the scanned profile
     * snapshot through accessDetails.
     */
    public void updateVendorScan(final String mobileNumber, String deliveredByNumber, final int scanType, final DataSnapshot dataSnaposhot, String userType) {
        if (ed_visitorMobile.getText().toString().trim().length() != loginsp.getInt("mob_length", 10)
                || (ed_visitorMobile.getText().toString().trim().length() == loginsp.getInt("mob_length", 10)
                && CommonMethods.isTimeExceeded(System.currentTimeMillis(), callTime, loginsp.getInt(Global.CALL_TIME_OUT, 60) * 1000))) {
            clearData();
            dialogs.closeDialogifOpen();
            callTime = System.currentTimeMillis();
            visitor.setCalling(scanType);

            ignoreMobUpdate = true;
            visitor.setMobile(mobileNumber);
            ed_visitorMobile.setText(mobileNumber);
            visitor.setAccessType(userType);
            DatabaseReference profileUrl = PersistentDatabase
                    .getDatabase(context, Global.PRIMARY_DB)
                    .getReference(CommonMethods.getProfileNode(userType) + "/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, ""));
            accessDetails(context, dataSnaposhot, profileUrl);
        }
    }

    /**
     * Formats a millisecond time with the device's default locale and time zone; for example the
     * pattern "d MMM h:mm a" produces a day, a short month and a 12-hour time.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(milliSeconds);
        return formatter.format(calender.getTime());
    }

    /**
     * Last step before writing: a host on DND for today stops VI and PA entries with an alert.
     * Otherwise the entry gets its id, the purpose is resolved and, when required, a slip is
     * printed. setData runs either way.
     */
    private void printingData(final String btnType, final Visitor visitor) {

        if (visitor.getToMeet().isDNDm() && CommonMethods.getTodaysDate().getTimeInMillis() <= visitor.getToMeet().getvTd() && (visitor.getAccessType().equalsIgnoreCase("VI") || visitor.getAccessType().equalsIgnoreCase("PA"))) {
            visitor.setType("DND");
            showAlert(getActivity(), visitor, null);
        } else {
            if (visitor.getId() == null) {
                urlList = CommonMethods.getHistoryNode(visitor.getAccessType(), CommonMethods.getTodaysDate().getTimeInMillis(), loginsp);
                DatabaseReference visitorRef = PersistentDatabase
                        .getDatabase(context, Global.PRIMARY_DB)
                        .getReference(urlList.get(0));
                visitorRef = visitorRef.push();
                visitor.setId(visitorRef.getKey());
            }
            setPurpose();
            // The print values are captured into final locals before setData runs, because
            // setData's callbacks can reset the shared visitor before the image loads.
            if (isPrintingRequired(btnType)) {
                final String userName = visitor.getNm();
                final String userMob = visitor.getMobile();
                final String toMeetData = visitor.getToMeet().getVal();
                final String tokenDate = getDate(getCurrentTime(), "d MMM h:mm a");
                final String purpose = visitor.getPurpose().getVal();
                final String key = visitor.getId();
                try {
                    final HashMap<String, Object> toMeetCustomFieldsHashmAp = customFieldUI.getData();
                    if (visitor.getImageUrl() != null) {
                        Glide.with(context.getApplicationContext())
                                .load(visitor.getImageUrl())
                                .asBitmap()
                                .override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .centerCrop()
                                .into(new SimpleTarget<Bitmap>() {
                                          @Override
                                          public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                              vizImgBit = resource;
                                              new CommonMethods().printSlip(context, userName, userMob, toMeetData, tokenDate, purpose, toMeetCustomFieldsHashmAp, "#VI|" + key, vizImgBit, visitor.getAccessType());
                                          }

                                          @Override
                                          public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                              new CommonMethods().printSlip(context, userName, userMob, toMeetData, tokenDate, purpose, toMeetCustomFieldsHashmAp, "#VI|" + key, vizImgBit, visitor.getAccessType());

                                          }
                                      }
                                );
                    } else if (visitor.getImagePath() != null) {
                        Glide.with(context.getApplicationContext())
                                .load(visitor.getImagePath())
                                .asBitmap()
                                .override(200, 200)
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .centerCrop()
                                .into(new SimpleTarget<Bitmap>() {
                                          @Override
                                          public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                              vizImgBit = resource;
                                              new CommonMethods().printSlip(context, userName, userMob, toMeetData, tokenDate, purpose, toMeetCustomFieldsHashmAp, "#VI|" + key, vizImgBit, visitor.getAccessType());
                                          }

                                          @Override
                                          public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                              new CommonMethods().printSlip(context, userName, userMob, toMeetData, tokenDate, purpose, toMeetCustomFieldsHashmAp, "#VI|" + key, vizImgBit, visitor.getAccessType());

                                          }
                                      }
                                );
                    } else {
                        // With no image URL or path, the slip is printed with whatever vizImgBit
                        // currently holds.
                        new CommonMethods().printSlip(context, userName, userMob, toMeetData, tokenDate, purpose, toMeetCustomFieldsHashmAp, "#VI|" + key, vizImgBit, visitor.getAccessType());
                    }
                } finally {
                    // setData sits in finally, so the entry is written even if reading the
                    // custom-field data throws, and it does not wait for the print image to load.
                    setData(btnType, visitor);
                }
            } else {
                setData(btnType, visitor);
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        isOutsidefragment = !menuVisible;
    }


    /**
     * Entry point for every save: valid data deletes a consumed appointment and continues to
     * printingData, a partly typed mobile shows a centred toast, and any other validation failure
     * goes to onlyImageRequired.
     */
    private void saveData(final String btnType, Context context, Visitor visitor) {
        if (customFieldUI.validateDatafields() && validateMobile()) {
            if (visitor.getType().equalsIgnoreCase("appointment")) {
                removeAppointment();
            }
            printingData(btnType, visitor);
        } else if (!validateMobile()) {
            Toast toast = Toast.makeText(getActivity(), "Please enter a valid mobile number!", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            onlyImageRequired(context, visitor);
        }
    }

    /**
     * Fills the form from a stored "f" snapshot, wrapped under its own key. Walk-in visitors
     * arriving by calling type 1 or 2, and not from an appointment, go through setData; everything
     * else through setDataWithOutReneterCheck. The snapshot must contain nm/val, or toString()
     * throws.
     */
    private void setDataForCustomFields(DataSnapshot fields, Context context, Boolean isFromAppoint) {
        HashMap<String, Object> data = new HashMap<>();
        data.put(fields.getKey(), fields.getValue());
        if (isFromAppoint == false && visitor.getType().equalsIgnoreCase("visitor") && (visitor.getCalling() == 2 || visitor.getCalling() == 1)) {
            customFieldUI.setData(data);
        } else {
            customFieldUI.setDataWithOutReneterCheck(data);
        }

        visitor.setNm((fields.child("nm").child("val").getValue().toString()));

        if (fields.hasChild("img")) {
            setImageObject(fields);
        }

        // Host and purpose objects are taken from the snapshot only when the corresponding view
        // already holds text after the fill above; setHostObject and setPurposeObject then leave
        // the views as they are.
        if (fields.hasChild("host") && !ed_toMeet.getText().toString().trim().isEmpty()) {
            setHostObject(fields, true);
        }

        if (fields.hasChild("p") && ed_purpose.getText().toString().trim().isEmpty() == false) {
            setPurposeObject(null, fields, true);
        }
    }


    /**
     * Detaches every tracked listener that was actually attached; exceptions are swallowed so a
     * failure cannot stop onCreateView or onDestroy.
     */
    public void removeAllTheListners() {
        try {
            if (purposeListner != null && purposeRef != null) {
                purposeRef.removeEventListener(purposeListner);
            }
            if (fieldmeetListner != null && fieldmeetRef != null) {
                fieldmeetRef.removeEventListener(fieldmeetListner);
            }
            if (fieldWhoCameRefListner != null && fieldWhoCameRef != null) {
                fieldWhoCameRef.removeEventListener(fieldWhoCameRefListner);
            }
            if (toMeetListner != null && toMeetRef != null) {
                toMeetRef.removeEventListener(toMeetListner);
            }

            if (deviceSettingsRefListner != null && deviceSettingsRef != null) {
                deviceSettingsRef.removeEventListener(deviceSettingsRefListner);
            }
            if (userMobileGroupRefListner != null && userMobileGroupRef != null) {
                userMobileGroupRef.removeEventListener(userMobileGroupRefListner);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Records a captured image in the local store with its entry id, mobile, field key, storage
     * path and the database paths to update after upload, and then tags the file's EXIF data. For
     * the main photo the key is null, so the description reads "<type>|<mobile>|null".
     */
    private void saveImg(String id, String mobile, String key, String imgPath, String imgUrl, ArrayList<String> refPathList) {
        if (imgPath != null) {
            ExifInterface exifInterface = null;
            if (!imgPath.equals(null)) {
                imagesDataSource.open();
                versionx.entryPoint.gettersetter.Images selectedImg = new versionx.entryPoint.gettersetter.Images();
                selectedImg.setRef(id);
                selectedImg.setMob(mobile);
                selectedImg.setCustomKey(key);
                selectedImg.setStoragePath(imgUrl);
                selectedImg.setImgPath(imgPath);
                selectedImg.setPathRef(refPathList);
                imagesDataSource.addImage(selectedImg);
                imagesDataSource.close();
                try {
                    // EXIF tagging is best effort: an unreadable or unwritable file is only
                    // logged, and the image stays queued.
                    exifInterface = new ExifInterface(new File(imgPath).getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (exifInterface != null) {
                    exifInterface.setAttribute(ExifInterface.TAG_IMAGE_UNIQUE_ID, id);
                    exifInterface.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, visitor.getAccessType() + "|" + mobile + "|" + key);
                    try {
                        exifInterface.saveAttributes();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public void setOnBackPressed(int screenCount) {
    }

    @Override
    public void setOnScreenChange(int selectedScreen, int screenCounts) {
    }


    /**
     * Opens the camera when the photo is the only missing required field, unless the host is on
     * DND for today and the visitor is VI or PA. The result is false on every path, so callers act
     * on its side effects, not on its return value.
     */
    public boolean onlyImageRequired(Context context, Visitor visitor) {
        Fields fields = customFieldUI.getField("img");
        // The photo counts as missing only when none has been taken, the field is visible and the
        // field is required; every other field must already pass valdiateWithoutImgField.
        if (((!isPicSelected && !fields.isHide()) ? fields.isRequired() : false) && customFieldUI.valdiateWithoutImgField()) {
            if (visitor.getToMeet().isDNDm() && CommonMethods.getTodaysDate().getTimeInMillis() <= visitor.getToMeet().getvTd() && (visitor.getAccessType().equalsIgnoreCase("PA") || visitor.getAccessType().equalsIgnoreCase("VI"))) {
                onlyImgRequired = false;
            } else {
                onlyImgRequired = true;
                dispatchTakePictureIntent(100, fields, true);
            }
            return false;
        }
        onlyImgRequired = false;
        return false;
    }

    /**
     * Writes a notification-history entry for staff with notify set (when ST_IN_NOTIFY is on), for
     * non-staff, non-helper visitors (when VIZ_IN_NOTIFY is on), and for every helper. The name,
     * mobile and host are read from the views, which still hold them because submitData calls this
     * before clearData.
     */
    private void updateNotifyHis(Visitor visitor) {
        if ((loginsp.getBoolean(Global.ST_IN_NOTIFY, false) && visitor.isNotify() && visitor.getAccessType().equals("ST"))
                || (loginsp.getBoolean(Global.VIZ_IN_NOTIFY, false) && !visitor.getAccessType().equals("ST") && !visitor.getAccessType().equals("HLP"))
                || visitor.getAccessType().equals("HLP")) {
            DatabaseReference notifyHisRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("notifyHis").child(loginsp.getString(Global.BIZ_ID, "")).child(loginsp.getString(Global.GROUP_ID, ""));
            HashMap<String, Object> dataNtfy = new HashMap<>();
            dataNtfy.put("dt", System.currentTimeMillis());
            dataNtfy.put("mob", ed_visitorMobile.getText().toString());
            dataNtfy.put("nm", ed_visitorName.getText().toString());
            dataNtfy.put("toMeet", ed_toMeet.getText().toString());
            dataNtfy.put("typ", visitor.getAccessType());
            dataNtfy.put("hMob", visitor.getToMeet().getMob());
            dataNtfy.put("in", true);
            if (visitor.getAccessType().equalsIgnoreCase("HLP")) {
                dataNtfy.put("id", visitor.getAccessKey());
            }
            notifyHisRef.push().updateChildren(dataNtfy);
        }
    }

    /**
     * A relation chosen in the belongings dialog replaces the person being checked in; its name
     * and mobile are written into the fields without triggering the watcher, and the entry is
     * saved at once.
     */
    @Override
    public void onParentRelationSelection(Visitor visitor1) {
        visitor.setRelation(true);
        visitor.setPa(visitor1.getPa());
        visitor.setRel(visitor1.getRel());
        visitor.setRelIdProof(visitor1.getRelIdProof());
        ignoreMobUpdate = true;
        // A relation other than the parent is a different person, so the photo is reset and
        // replaced by the relation's image URL or by a locally stored image for its mobile.
        // isPicSelected is set only when one of them exists.
        if (!visitor.getRel().equals("PA")) {
            visitor.setAccessType("VI");
            isPicSelected = false;
            visitor.setImagePath(null);
            visitor.setImageUrl(null);
            iv_visitorpic.setImageResource(0);
            iv_visitorpic.setImageDrawable(null);
            iv_visitorpic.setImageResource(R.drawable.default_user_picture);
            Glide.clear(iv_visitorpic);
            Drawable placeholder = AppCompatResources.getDrawable(context, R.drawable.default_user_picture);
            if (visitor1.getImg() != null) {
                Glide.with(context.getApplicationContext())
                        .load(visitor1.getImg())
                        .override(200, 200)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(placeholder)
                        .into(iv_visitorpic);
                visitor.setImageUrl(visitor1.getImageUrl());
                isPicSelected = true;
            } else {
                imagesDataSource.open();
                String path = imagesDataSource.getcustomImg(null, null, visitor1.getMobile());
                imagesDataSource.close();
                if (path != null) {
                    visitor.setImagePath(path);
                    isPicSelected = true;
                    visitor.setImageUrl(null);
                }
                Glide.with(context.getApplicationContext())
                        .load(path)
                        .asBitmap()
                        .override(200, 200)
                        .centerCrop()
                        .placeholder(placeholder)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                iv_visitorpic.setImageBitmap(resource);
                            }
                        });
            }
        } else {
            visitor.setAccessType("PA");
        }
        visitor.setNm(visitor1.getNm());
        visitor.setMobile(visitor1.getMobile());
        ed_visitorName.setText(visitor1.getNm());
        ed_visitorMobile.setText(visitor1.getMobile());
        // The final type decided from the relation replaces the ones set above: "PA" for the
        // parent and "VI" for anyone else.
        visitor.setAccessType(visitor1.getRel().equals("PA") ? "PA" : "VI");
        saveData(btn_save.getText().toString(), context, visitor);
    }

    @Override
    public void onParentRelDialogClosed() {

    }

    @Override
    public void onSave(Belongings belongings) {

    }

    /**
     * OK ends without saving for residents (RE), blocked visitors, permission-only profiles and
     * DND hosts; everything else is saved.
     */
    @Override
    public void onOkOfAllowBlockDialog() {
        ignoreMobUpdate = false;
        if (visitor.getAccessType().equals("RE") || visitor.isBlock() || visitor.isOnlyPermission() || (visitor.getToMeet() != null && visitor.getToMeet().isDNDm())) {
            clearData();
        } else {
            saveData(btn_save.getText().toString(), context, visitor);
        }
    }


    /**
     * Closing resets the form for the same cases as OK, plus students (STU); for other visitors
     * the form stays filled so the entry can be changed.
     */
    @Override
    public void onCloseOfAllowBlockDialog() {
        ignoreMobUpdate = false;
        if (visitor.getAccessType().equals("RE") || visitor.getAccessType().equals("STU") || visitor.isBlock() || visitor.isOnlyPermission()) {
            clearData();
        }
    }

    /**
     * Evaluates one profile snapshot: an inactive profile ("act" false) is rejected as expired.
     * Otherwise repeat, permission-only and first-visit flags are set, the form is filled if the
     * pass is still valid, and either the duty permission dialog or the allow dialog is shown.
     */
    private void accessDetails(final Context context, DataSnapshot dataSnapshot, final DatabaseReference profileRef) {
        ed_visitorMobile.getText().toString().trim();

        if (!dataSnapshot.hasChild("act") || dataSnapshot.child("act").getValue(Boolean.class).equals(true)) {

            // A check-in at most 120000 ms old with last action "in" is treated as a repeat and
            // reuses its id, except for staff and helpers.
            if (dataSnapshot.hasChild("ref") &&
                    CommonMethods.isTimeExceeded(System.currentTimeMillis(), dataSnapshot.child("ref").child("dt").getValue(Long.class), 120000) == false &&
                    dataSnapshot.child("ref").child("a").getValue(String.class).equals("in") &&
                    !visitor.getAccessType().equals("ST") && !visitor.getAccessType().equals("HLP")) {
                visitor.setId(dataSnapshot.child("ref").child("id").getValue(String.class));
                visitor.setRepeated(true);
            } else {
                visitor.setRepeated(false);
            }
            if (dataSnapshot.hasChild("lbl") && dataSnapshot.child("lbl").hasChild("opm")) {
                visitor.setOnlyPermission(dataSnapshot.child("lbl").child("opm").getValue(Boolean.class));
            } else {
                visitor.setOnlyPermission(false);
            }

            if (dataSnapshot.hasChild("ref")) {
                visitor.setFirstTime(false);
            } else {
                visitor.setFirstTime(true);
            }
            visitor.setType("access");

            boolean isProgramedEnabled;

            // The pass is valid when vtd is missing or empty, or when its end is on or after
            // today's date value; an expired pass leaves the form empty but still reaches the
            // dialogs below.
            if (dataSnapshot.child("f").hasChild("vtd") && !dataSnapshot.child("f").child("vtd").child("val").getValue().toString().trim().isEmpty()) {
                isProgramedEnabled = false;
                Date todayDate = CommonMethods.getTodaysDate().getTime();
                long startEndDate = dataSnapshot.child("f").child("vtd").child("val").getValue(Long.class);
                Calendar aDate = Calendar.getInstance();
                aDate.setTimeInMillis(startEndDate);
                Date endDate = aDate.getTime();
                if (endDate.after(todayDate) || endDate.equals(todayDate)) {
                    isProgramedEnabled = true;
                }
            } else {
                isProgramedEnabled = true;
            }

            if (isProgramedEnabled) {
                setDataForCustomFields(dataSnapshot.child("f"), context, false);
                visitor.setAccessKey(dataSnapshot.getKey());
                if (dataSnapshot.hasChild("ntfy")) {
                    visitor.setNotify(true);
                } else {
                    visitor.setNotify(false);
                }
            }


            // The permission dialog appears when a duty entry exists for today's date value and
            // the profile is permission-only, has no ref, or is checked in within the checkout
            // window.
            if (dataSnapshot.hasChild("duty") && dataSnapshot.child("duty").hasChild(CommonMethods.getTodaysDate().getTimeInMillis() + "")
                    && (visitor.isOnlyPermission() || !dataSnapshot.hasChild("ref") || (dataSnapshot.hasChild("ref") && dataSnapshot.hasChild("ref")
                    && dataSnapshot.child("ref").child("a").getValue(String.class).equals("in")
                    && !CommonMethods.isTimeExceeded(Calendar.getInstance().getTimeInMillis(), Long.parseLong(dataSnapshot.child("ref").child("dt").getValue().toString()),
                    loginsp.getInt(Global.SETTINGS_CHECKOUT_TIME, 14) * 60 * 60 * 1000)))) {
                showPermissionDialog(context, dataSnapshot);
            } else if (visitor.getAccessType().equals("ST") && ((!dataSnapshot.hasChild("duty") || (dataSnapshot.hasChild("duty") && !dataSnapshot.child("duty").hasChild(CommonMethods.getTodaysDate().getTimeInMillis() + ""))) && visitor.isOnlyPermission())) {
                visitor.setType("Allow");
                showAlert(getActivity(), visitor, dataSnapshot);
            } else {
                visitor.setType("Allow");
                showAlert(getActivity(), visitor, dataSnapshot);
            }
        } else {
            CommonMethods.showInvalidDialog(getActivity(), "Pass Expired!");
            clearData();
        }
    }


    /**
     * Shows in/out/exit buttons for the first duty entry under today's date value and records each
     * choice in the profile's duty node and under permission/<biz>/<group>. The dialog is shown
     * even when no duty entry exists, and in that case it has no content or buttons.
     */
    private void showPermissionDialog(Context context, final DataSnapshot access) {
        final DatabaseReference permissionDb = PersistentDatabase
                .getDatabase(context, Global.PRIMARY_DB)
                .getReference("permission")
                .child(loginsp.getString(Global.BIZ_ID, ""))
                .child(loginsp.getString(Global.GROUP_ID, ""));

        if (permissionDialog != null && permissionDialog.isShowing())
            permissionDialog.dismiss();
        permissionDialog = new Dialog(context);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        Iterator<DataSnapshot> dutydateSnapShot = access.child("duty").child(CommonMethods.getTodaysDate().getTimeInMillis() + "").getChildren().iterator();
        if (dutydateSnapShot.hasNext()) {
            final DataSnapshot dutyData = dutydateSnapShot.next();
            permissionDialog.setContentView(R.layout.permission_dialog);
            permissionDialog.setCancelable(false);
            permissionDialog.setCanceledOnTouchOutside(false);
            Button gngout = (Button) permissionDialog.findViewById(R.id.gng_out_btn);
            Button cminBtn = (Button) permissionDialog.findViewById(R.id.cmg_in_btn);
            Button exitBtn = (Button) permissionDialog.findViewById(R.id.exit_btn);
            ImageView ivClose = (ImageView) permissionDialog.findViewById(R.id.iv_close_perm);


            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearData();
                    permissionDialog.dismiss();
                }
            });
            // "Going out" is disabled once that duty entry is already marked "o".
            if (dutyData.hasChild("ref") && dutyData.child("ref").child("a").getValue(String.class).equals("o")) {
                gngout.setEnabled(false);
            } else {
                gngout.setEnabled(true);
            }

            // Permission-only profiles cannot use the exit button, which saves a normal check-in
            // through showConfirmationDialog.
            if (visitor.isOnlyPermission()) {
                exitBtn.setVisibility(View.GONE);
            } else {
                exitBtn.setVisibility(View.VISIBLE);
            }

            exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmationDialog("exit", "Are you sure you?", permissionDialog);
                }
            });
            gngout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Going out marks the duty entry "o", records the out time under the month's
                    // first-day key, and opens an entry under "open" with a=false.
                    access.getRef().child("duty").child(CommonMethods.getTodaysDate().getTimeInMillis() + "").child(dutyData.getKey()).child("ref").child("a").setValue("o");
                    permissionDb.child(CommonMethods.getFirstDayOfMonth().getTimeInMillis() + "").child(dutyData.getKey()).child("out").setValue(System.currentTimeMillis());

                    HashMap<String, Object> outData = new HashMap<>();
                    outData.put("dt", System.currentTimeMillis());
                    outData.put("a", false);
                    permissionDb.child("open").child(dutyData.getKey()).setValue(outData);

                    permissionDialog.dismiss();
                    clearData();
                }
            });
            cminBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Coming in deletes today's duty entry, clears the "open" record if the person
                    // was out or creates one otherwise, and records the in time under the month
                    // key.
                    access.getRef().child("duty").child(CommonMethods.getTodaysDate().getTimeInMillis() + "").child(dutyData.getKey()).removeValue();
                    if (dutyData.hasChild("ref") && dutyData.child("ref").child("a").getValue(String.class).equals("o")) {
                        permissionDb.child("open").child(dutyData.getKey()).removeValue();
                    } else {
                        HashMap<String, Object> inData = new HashMap<>();
                        inData.put("dt", System.currentTimeMillis());
                        inData.put("a", false);
                        permissionDb.child("open").child(dutyData.getKey()).setValue(inData);
                    }
                    permissionDb.child(CommonMethods.getFirstDayOfMonth().getTimeInMillis() + "").child(dutyData.getKey()).child("in").setValue(System.currentTimeMillis());
                    permissionDialog.dismiss();
                    clearData();
                }
            });

        }

        permissionDialog.show();
    }


    /**
     * Moves the belongings pager to the requested page and releases the adapter's resources
     * without dismissing the dialog, unlike the release(true) done on dismissal.
     */
    @Override
    public void onSlide(int number) {
        if (myPager != null) {
            myPager.setCurrentItem(number);
            adapter.release(false);
        }
    }

    /**
     * Printing needs the print setting on and a direct save, not a confirmation request, plus one
     * of: a non-relation VI visitor; a PA entry from calling type 1 or 2 with PARENT_PRINT on; or
     * a VIA entry from calling type 1 or 2 with ALLOWED_PRINT on. Both of those settings default
     * to true.
     */
    private boolean isPrintingRequired(String btnType) {
        return loginsp.getBoolean(Global.SETTINGS_PRINT_REQUIRED, false) && !btnType.equalsIgnoreCase("confirm") && ((visitor.getAccessType().equals("VI") && !visitor.isRelation())
                || (loginsp.getBoolean(Global.PARENT_PRINT, true) && visitor.getAccessType().equals("PA") && (visitor.getCalling() == 1 || visitor.getCalling() == 2))
                || (loginsp.getBoolean(Global.ALLOWED_PRINT, true) && visitor.getAccessType().equals("VIA") && (visitor.getCalling() == 1 || visitor.getCalling() == 2)));
    }

    /**
     * Adds {hostId: hostName} under q/<biz>/<group>/<today>/his/<entryId>; updateChildren merges
     * it with any hosts already stored there.
     */
    private void updateQNode(String id, ToMeet toMeet) {
        HashMap<String, Object> toMeetHisNode = new HashMap<>();
        toMeetHisNode.put(toMeet.getId(), toMeet.getVal());
        PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("q")
                .child(loginsp.getString(Global.BIZ_ID, ""))
                .child(loginsp.getString(Global.GROUP_ID, ""))
                .child(CommonMethods.getTodaysDate().getTimeInMillis() + "")
                .child("his").child(id).updateChildren(toMeetHisNode);
    }

    /**
     * Writes a feedback request for this entry to the secondary database, adding the host id only
     * when one was selected.
     */
    private void updateFeedback(Context context, String id, String mobile, String nm, ToMeet toMeet) {
        HashMap<String, Object> profileData = new HashMap<>();
        profileData.put("dt", System.currentTimeMillis());
        profileData.put("mob", mobile);
        profileData.put("nm", nm);
        profileData.put("fId", "fb");

        if (toMeet != null && toMeet.getId() != null) {
            profileData.put("hId", toMeet.getId());
        }

        PersistentDatabase.getDatabase(context, Global.SECONDARY_DB).getReference("feedbackToVI")
                .child(loginsp.getString(Global.BIZ_ID, ""))
                .child(loginsp.getString(Global.GROUP_ID, ""))
                .child(id).updateChildren(profileData);
    }


    /**
     * Finds profiles of the visitor's access type whose f/mob/val equals the mobile. Each match
     * goes through accessDetails, so several matches open several dialogs one after another; no
     * match shows "Record not Found!".
     */
    private void getAccessData(String mob) {
        final DatabaseReference profileRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(CommonMethods.getProfileNode(visitor.getAccessType()) + "/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, ""));
        Query mobileQuery = profileRef.orderByChild("f/mob/val").equalTo(mob);
        try {
            mobileQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    vehNoList.clear();
                    if (dataSnapshot.exists() == true) {
                        for (DataSnapshot profileInfo : dataSnapshot.getChildren()) {
                            accessDetails(context, profileInfo, profileRef);
                        }
                        setSaveBtn();
                    } else {
                        CommonMethods.showToast(getActivity(), "Record not Found!", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Whole days from start to end, truncated toward zero; for example 3.5 days gives 3, and an
     * end before the start gives a negative count. The divisor of 86,400,000 ms fits in an int.
     */
    private int getDiffInDays(long startDate, long endDate) {
        int dayCount = (int) ((endDate - startDate) / (1000 * 60 * 60 * 24));
        return dayCount;
    }

    @Override
    public void fragmentBecameVisible() {

    }

    @Override
    public void onAppointmentAllowListner() {
        // Allowing an appointment goes through the normal save, using the current button label as
        // btnType.
        saveData(btn_save.getText().toString(), context, visitor);
    }


    @Override
    public void onAppointmentDontAllowListner() {
        // Refusing an appointment deletes it before the form is reset, so it cannot be selected
        // again today.
        removeAppointment();
        clearData();
    }


    /**
     * Rebuilds both the selection list and the visitor's key list from the ticked appointments;
     * unticked ones are removed from the existing key list before it is replaced.
     */
    @Override
    public void OnAppointmentSelected(ArrayList<Appointment> appointmentList) {
        selectedAppointment = new ArrayList<>();
        ArrayList<String> apptKeyList = new ArrayList<>();
        for (Appointment appointment : appointmentList) {
            if (appointment.isSelected()) {
                selectedAppointment.add(appointment);
                apptKeyList.add(appointment.getId());
            } else {
                if (visitor.getApptKey() != null) {
                    visitor.getApptKey().remove(appointment.getId());
                }
            }
        }
        visitor.setApptKey(apptKeyList);
    }

    /**
     * Deletes each stored appointment key from appt/<biz>/<group> and from the visitor's appt
     * entry for today's day key. The mobile is read from the field and needs at least four
     * characters for the shard path.
     */
    public void removeAppointment() {
        if (visitor.getType() != null && visitor.getType().equalsIgnoreCase("appointment")) {
            DatabaseReference visitorRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("visitor/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, "") + "/" + ed_visitorMobile.getText().toString().trim().substring(0, 4) + "/" + ed_visitorMobile.getText().toString().trim());
            DatabaseReference appointmentRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference("appt/" + loginsp.getString(Global.BIZ_ID, "") + "/" + loginsp.getString(Global.GROUP_ID, ""));
            if (visitor.getApptKey() != null && visitor.getApptKey().size() > 0) {
                for (int i = 0; i < visitor.getApptKey().size(); i++) {
                    appointmentRef.child(visitor.getApptKey().get(i)).removeValue();
                    visitorRef.child("appt").child(CommonMethods.getTodaysDay() + "").child(visitor.getApptKey().get(i)).removeValue();
                }
            }
        }
    }

    @Override
    public void onFieldsLoaded(List<Fields> fields) {

    }

    /**
     * Called once the custom fields exist. It binds the reserved views by field id (mob, host,
     * img, nm, p), attaches the host adapter, starts the host and purpose loads, installs the
     * mobile and host listeners, and applies the mobile length.
     */
    @Override
    public void onFieldsLoaded() {
        ed_visitorMobile = (EditText) customFieldUI.getField("mob").getFieldView();
        ed_toMeet = (AutoCompleteTextView) customFieldUI.getField("host").getFieldView();
        iv_visitorpic = (ImageView) customFieldUI.getField("img").getFieldView();
        ed_visitorName = (EditText) customFieldUI.getField("nm").getFieldView();
        ed_purpose = (AutoCompleteTextView) customFieldUI.getField("p").getFieldView();
        iv_visitorpic.setImageResource(0);
        iv_visitorpic.setImageDrawable(null);
        iv_visitorpic.setImageResource(R.drawable.default_user_picture);

        toMeetadapter = new ToMeetAdapter(context, android.R.layout.simple_dropdown_item_1line, toMeetList);
        ed_toMeet.setAdapter(toMeetadapter);

        getToMeetAccess(getActivity());
        getPurpose(context);


        ed_visitorMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // While ignoreMobUpdate is true, the watcher does nothing, including the reset in
                // its else branch, so edits are ignored until clearData or a dialog callback sets
                // the flag back to false.
                if (!ignoreMobUpdate) {
                    if (editable.toString().trim().length() == loginsp.getInt("mob_length", loginsp.getInt("mob_length", 10))) {
                        // The calling type and number are read before clearData, because clearData
                        // replaces the visitor; setting ignoreMobUpdate before setText keeps this
                        // watcher from reacting to its own write.
                        int calling = visitor.getCalling();
                        String mobile = ed_visitorMobile.getText().toString().trim();
                        clearData();
                        visitor.setMobile(mobile);
                        visitor.setCalling(calling);
                        ignoreMobUpdate = true;
                        ed_visitorMobile.setText(visitor.getMobile());
                        dialogs.closeDialogifOpen();
                        isMobileEntered = true;
                        isAppointmnetChecked = true;
                        setDataFromMobileNumber(getActivity(), visitor.getMobile());
                        callTime = System.currentTimeMillis();
                    } else {
                        // Any length other than the full one turns the entry back into a plain
                        // walk-in (type VI, type name "visitor") with no pending number.
                        visitor.setMobile("");
                        callTime = 0;
                        visitor.setAccessType("VI");
                        visitor.setType("visitor");
                        isMobileEntered = false;
                        ignoreMobUpdate = false;
                    }
                }
            }
        });

        ed_toMeet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The shown text is "aptNo - name" when the host has an apartment, "name -
                    // department" when it has a department, and just the name otherwise; the host
                    // object is taken from toMeetList at the clicked position.
                    if (toMeetList.get(i).getAptNo() != null) {
                        ed_toMeet.setText(toMeetList.get(i).getAptNo() + " - " + toMeetList.get(i).getVal());
                    } else if (toMeetList.get(i).getDepartment() != null) {
                        ed_toMeet.setText(toMeetList.get(i).getVal() + " - " + toMeetList.get(i).getDepartment());
                    } else {
                        ed_toMeet.setText(toMeetList.get(i).getVal());
                    }
                    ed_toMeet.dismissDropDown();
                    setToMeetObject(toMeetList.get(i), true);
                } catch (Exception e) {
                }
            }
        });


        ed_toMeet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (ed_toMeet.isPerformingCompletion()) {
                    // An item has been selected from the list. Ignore.
                    return;
                }
                // Typed text keeps the current host's id but takes the typed name, so free text
                // does not reuse another host's mobile unless an equal entry is found in
                // toMeetList.
                setToMeetObject(visitor.getToMeet(), false);
            }
        });

        getMobLength();
    }

    /**
     * Only the last child under host/val survives, and a missing "val" throws from toString().
     */
    private ToMeet getHostData(DataSnapshot dataSnapshot) {
        ToMeet toMeet = new ToMeet();
        for (DataSnapshot ds : dataSnapshot.child("host").child("val").getChildren()) {
            toMeet.setVal(ds.child("val").getValue().toString());
            toMeet.setId(ds.getKey());
            if (ds.hasChild("mob"))
                toMeet.setMob(ds.child("mob").getValue().toString());
        }
        return toMeet;
    }

    /**
     * Returns "" when there is no image and otherwise the last image value; the multi-appointment
     * save compares against "" to decide whether a photo is needed.
     */
    private String getImgData(DataSnapshot dataSnapshot) {
        String imageUrl = "";
        for (DataSnapshot ds : dataSnapshot.child("img").child("val").getChildren()) {
            imageUrl = ds.child("val").getValue().toString();
        }
        return imageUrl;
    }

    /**
     * Builds a new host object for the visitor. Its mobile and DND data are copied only when
     * toMeetList holds an entry equal to it by ToMeet.equals. A DND host stops VI and PA entries;
     * otherwise, on the last page, the host's cast node is read once to fetch push tokens and
     * decide between Save and Confirm.
     */
    private void setToMeetObject(ToMeet toMeetObject, boolean isForList) {
        ToMeet toMeet = new ToMeet();
        if (isForList == false) {
            toMeet.setVal(ed_toMeet.getText().toString().trim());
        } else {
            toMeet.setVal(toMeetObject.getVal());
        }
        toMeet.setId(toMeetObject.getId());
        if (toMeetObject.getMob() != null) {
            int index = toMeetList.indexOf(toMeet);
            if (index != -1) {
                toMeet.setMob(toMeetObject.getMob());
                toMeet.setDNDm(toMeetList.get(index).isDNDm());
                toMeet.setvTd(toMeetList.get(index).getvTd());
                toMeet.setDndRsn(toMeetList.get(index).getDndRsn());
            }
        }
        visitor.setToMeet(toMeet);
        if (visitor.getToMeet().isDNDm() && CommonMethods.getTodaysDate().getTimeInMillis() <= visitor.getToMeet().getvTd() && (visitor.getAccessType().equalsIgnoreCase("VI") || visitor.getAccessType().equalsIgnoreCase("PA"))) {
            visitor.setDnd(true);
            visitor.setType("DND");
            showAlert(getActivity(), visitor, null);
        } else {
            // The notify lookup needs host text, a host mobile and the last form page; in every
            // other case the button goes back to Save.
            if (ed_toMeet.getText().length() > 0 && visitor.getToMeet().getId() != "0" && visitor.getToMeet().getMob() != null && customFieldUI.getSelectedScreen() == customFieldUI.getScreenCount()) {
                ntfyRef = PersistentDatabase
                        .getDatabase(context, Global.PRIMARY_DB)
                        .getReference(Global.CAST_NODE + "/" + visitor.getToMeet().getMob().substring(0, 4) + "/" + visitor.getToMeet().getMob() + "/ntfy");
                ntfyRef.keepSynced(true);
                ntfyListner = ntfyRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The listener removes itself, so the tokens and flags are read once per
                        // host selection.
                        ntfyRef.removeEventListener(this);

                        if (dataSnapshot.exists() && (visitor.getToMeet() != null) && (visitor.getToMeet().getId() != null) && (visitor.getToMeet().getId().equals("0") == false) && (ed_toMeet.getText().toString().trim().isEmpty() == false)) {
                            if (dataSnapshot.exists() && !visitor.getAccessType().equals("ST") && !visitor.getAccessType().equals("STU") && !visitor.getAccessType().equals("HLP")) {
                                try {
                                    FCMTokens tokens = new FCMTokens(dataSnapshot, context);
                                    visitor.getToMeet().setToken(tokens.getTokenId());
                                    // Confirm replaces Save only when the host has a token, "viC"
                                    // and "vi" are both true, confirmation is enabled in settings,
                                    // and the entry is not an appointment, an allowed (Allow)
                                    // entry, a parent (PA) or a relation.
                                    if (visitor.getToMeet().getToken() != null && dataSnapshot.hasChild("viC") && dataSnapshot.child("viC").getValue(Boolean.class) && dataSnapshot.hasChild("vi") && dataSnapshot.child("vi").getValue(Boolean.class) && loginsp.getBoolean(Global.SETTINGS_CONFIRM_REQUIRED, false) && visitor.getType().equalsIgnoreCase("appointment") == false && visitor.getType().equals("Allow") == false && visitor.getAccessType().equals("PA") == false && visitor.isRelation() == false) {
                                        setConfirmBtn();
                                    } else {
                                        setSaveBtn();
                                    }
                                    visitor.getToMeet().setAllTokens(tokens.getAllTokens());

                                } catch (Exception e) {
                                    setSaveBtn();
                                }
                            } else {
                                setSaveBtn();
                            }
                            // mApp and viC are stored on the host only when confirmation is
                            // enabled in settings; "vi" becomes notiReq, which controls the push
                            // sent after a direct save.
                            if (dataSnapshot.hasChild("mApp") && loginsp.getBoolean(Global.SETTINGS_CONFIRM_REQUIRED, false)) {
                                visitor.getToMeet().setManualAllowed(dataSnapshot.child("mApp").getValue(Boolean.class));
                            }

                            if (dataSnapshot.hasChild("vi")) {
                                visitor.getToMeet().setNotiReq(dataSnapshot.child("vi").getValue(Boolean.class));
                            }
                            if (dataSnapshot.hasChild("viC") && loginsp.getBoolean(Global.SETTINGS_CONFIRM_REQUIRED, false)) {
                                visitor.getToMeet().setConfirmReq(dataSnapshot.child("viC").getValue(Boolean.class));
                            }

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            } else {
                visitor.setToMeet(toMeet);
                setSaveBtn();
            }
        }
    }

    /**
     * Copies the host id, name and optional mobile from "host/val" into the visitor's existing
     * host object; with several children the last one wins, and the host field text is updated
     * only for custom-field fills.
     */
    private void setHostObject(DataSnapshot snapshot, boolean isForCustomFields) {
        if (snapshot.hasChild("host")) {
            for (DataSnapshot ds : snapshot.child("host").child("val").getChildren()) {
                visitor.getToMeet().setId(ds.getKey());
                if (ds.hasChild("mob")) {
                    visitor.getToMeet().setMob(ds.child("mob").getValue(String.class));
                }
                visitor.getToMeet().setVal(ds.child("val").getValue(String.class));
                if (isForCustomFields) {
                    ed_toMeet.setText(ds.child("val").getValue(String.class));
                }
            }
        }
    }

    /**
     * The last "img/val" child that has a "val" sets the visitor's image URL; children without one
     * are skipped.
     */
    private void setImageObject(DataSnapshot dataSnapshot) {
        for (DataSnapshot ds : dataSnapshot.child("img").child("val").getChildren()) {
            if (ds.hasChild("val")) {
                visitor.setImageUrl(ds.child("val").getValue().toString());
            }
        }
    }


    /**
     * Resolves the purpose from a snapshot or from free text. A stored id found in purposeArray
     * takes that purpose's listed name; a stored id not found there changes nothing; no id, or
     * text without a snapshot, gives id "0" with the text as its value.
     */
    public void setPurposeObject(String purposeStr, DataSnapshot snapshot, boolean isForCustomFields) {
        String purposeId = null;

        if (snapshot != null) {
            if (snapshot.hasChild("p")) {
                // With several purpose children the last one's id and value win.
                for (DataSnapshot ds2 : snapshot.child("p").child("val").getChildren()) {
                    purposeStr = (ds2.child("val").getValue(String.class));
                    purposeId = ds2.getKey();
                }
            }
            if (purposeId != null && !purposeId.equals(null)) {
                for (Purpose purpose : purposeArray) {
                    if (purpose.getId().equals(purposeId)) {
                        visitor.getPurpose().setId(purposeId);
                        visitor.getPurpose().setVal(purpose.getNm());
                        if (isForCustomFields) {
                            ed_purpose.setText(purpose.getNm());
                        }
                        break;
                    }
                }
            } else {
                if (isForCustomFields) {
                    ed_purpose.setText(purposeStr);
                }
                visitor.getPurpose().setId("0");
                visitor.getPurpose().setVal(purposeStr);
            }
        } else if (snapshot == null && purposeStr != null) {
            visitor.getPurpose().setId("0");
            visitor.getPurpose().setVal(purposeStr);
        }
    }
}
