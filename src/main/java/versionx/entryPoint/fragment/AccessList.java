/*
 * Shows one day's access entries from the Firebase Realtime Database as a searchable list, and can
 * start a QR scan. onCreateView builds the views and adapter, then calls getAccessData for today.
 * getAccessData attaches a child listener to the day's node, ordered by in-time. Each add, change
 * or remove event is wrapped in a LoadData task, which edits the shared accessList on the main
 * thread and then refreshes the adapter. The filter popup switches between today and yesterday by
 * calling getAccessData again, which first detaches the previous listener.
 */
package versionx.entryPoint.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import versionx.entryPoint.CustomControls.SimpleDividerItemDecoration;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.adapter.ListAdapter;
import versionx.entryPoint.gettersetter.FieldInfo;
import versionx.entryPoint.gettersetter.Visitor;

public class AccessList extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView rvVisitors;
    ArrayList<Visitor> accessList;
    ListAdapter adapter;
    TextView iv_filter;
    EditText ed_barcode;
    SearchView editSearch;
    SharedPreferences loginsp;
    FloatingActionButton btnScan;
    private String mParam1;
    private String mParam2;
    private VisitorList.OnFragmentInteractionListener mListener;

    /**
     * Row ceiling; no code here reads it.
     */
    int itemsCount = 200;
    ArrayList<FieldInfo> fieldInfoList;

    /**
     * Reference to the day node being listened to. LoadData compares against it to drop stale
     * events, and onDestroy uses it to detach the listener.
     */
    DatabaseReference visitorRef = null;
    ChildEventListener vizChildListner = null;
    int inChildCount = 0;


    /**
     * The two strings travel in the fragment's arguments Bundle, which onCreate reads back into
     * mParam1 and mParam2.
     */
    public static AccessList newInstance(String param1, String param2) {
        AccessList fragment = new AccessList();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_visitor_list_recycle_view, container, false);

        // initGUI creates accessList, so it has to run before the ListAdapter is built from that
        // list. getAccessData calls adapter.filter, so it can only run once the adapter exists.
        initGUI(v);
        setListners();

        adapter = new ListAdapter(getActivity(), accessList, "access");

        rvVisitors.setAdapter(adapter); // set the Adapter to RecyclerView
        rvVisitors.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        rvVisitors.setLayoutManager(new LinearLayoutManager(getActivity()));
        getAccessData(getActivity(), CommonMethods.getTodaysDate().getTimeInMillis() + "");
        return v;
    }

    private void initGUI(View v) {
        iv_filter = v.findViewById(R.id.iv_filter);
        editSearch = v.findViewById(R.id.edittext_search);
        rvVisitors = v.findViewById(R.id.listview);
        btnScan = v.findViewById(R.id.btn_visitorList_scan);
        accessList = new ArrayList<Visitor>();
        loginsp = getActivity().getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        fieldInfoList = new ArrayList<FieldInfo>();
        // The scan button is shown unless the scan-out setting is stored as false; if the key is
        // missing, the default of true shows it.
        if (loginsp.getBoolean(Global.SETTINGS_SCAN_OUT, true)) {
            btnScan.show();
        } else {
            btnScan.hide();
        }
    }


    public void setListners() {
        // Without a maximum-width cap, the expanded search field can span the whole toolbar.
        editSearch.setMaxWidth(Integer.MAX_VALUE);
        editSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                if (adapter != null)
                    adapter.filter(query.toString().trim(), accessList);

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                if (adapter != null)
                    adapter.filter(query.toString().trim(), accessList);

                return false;
            }
        });

        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The integrator is built on the host activity, so the scan result goes to the
                // activity rather than to this fragment. Only QR formats are accepted, and camera
                // 0 is used.
                IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                intentIntegrator.setPrompt("Scan a barcode");
                intentIntegrator.setCameraId(0);
                intentIntegrator.addExtra("hello","jane");
                intentIntegrator.initiateScan();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Applies a child event of the access list on the main thread, where the adapter reads the
     * list, and refreshes the list afterwards
     */
    private class LoadData extends AsyncTask<Void, Void, Void> {

        /**
         * Snapshot of the child that changed, as passed by the listener callback.
         */
        DataSnapshot child;
        /**
         * Selects the list edit: "add", "change" or "remove". Any other value skips the edit but
         * still refreshes the adapter.
         */
        String type;
        String filter;
        // The day's reference whose listener sent the event.
        DatabaseReference ref = visitorRef;

        LoadData(DataSnapshot child, String type, String filter) {
            this.child = child;
            this.type = type;
            this.filter = filter;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An event queued by the previous day's listener does not reach the new day's list.
            if (ref != visitorRef) {
                return;
            }
            switch (this.type) {
                case "add":
                    addAccess(this.child, filter);
                    break;
                case "change":
                    updateAccess(this.child, filter);
                    break;
                case "remove":
                    removeAccess(this.child, filter);
                    break;
            }

            // The adapter is refreshed also when the last entry was removed.
            if (accessList != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching here stops further events from queuing LoadData tasks after the fragment is
        // destroyed.
        if (vizChildListner != null) {
            visitorRef.removeEventListener(vizChildListner);
        }
    }

    public void getAccessData(Context context, String date) {
        adapter.filter("", accessList); // ends a search, so the next one copies the new day's rows
        accessList.clear();
        adapter.notifyDataSetChanged();
        // The listener must leave the previous day's reference before visitorRef is replaced.
        // Otherwise that reference could no longer be reached to remove the listener.
        if (vizChildListner != null) {
            visitorRef.removeEventListener(vizChildListner);
        }
        // Resident businesses read the HLP history node and all others read ST. setAccess picks
        // the entry's access type by the same test. The path is history node / business id / group
        // id / date, where date is the day's timestamp in milliseconds as a string.
        if (!loginsp.getString(Global.BIZ_TYPE, "").equalsIgnoreCase("resident")) {
            visitorRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                    .getReference(CommonMethods.getSyncHistoryNode("ST") + "/" + loginsp.getString(Global.BIZ_ID, "")
                            + "/" + loginsp.getString(Global.GROUP_ID, "")).child(date + "");
        } else {
            visitorRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB)
                    .getReference(CommonMethods.getSyncHistoryNode("HLP") + "/" + loginsp.getString(Global.BIZ_ID, "")
                            + "/" + loginsp.getString(Global.GROUP_ID, "")).child(date + "");
        }

        // Ordering by "in" delivers the initial onChildAdded events in ascending in-time. Because
        // addAccess inserts at index 0, the list ends up newest first. For example, in-times 100,
        // 200, 300 arrive in that order and the list reads 300, 200, 100.
        Query query = visitorRef.orderByChild("in");

        try {
            vizChildListner = query.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Every event goes through a new LoadData task, so the edit to accessList and
                    // the refresh happen in onPostExecute on the main thread.
                    new LoadData(dataSnapshot, "add", "").execute();
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    new LoadData(dataSnapshot, "change", "").execute();
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    new LoadData(dataSnapshot, "remove", "").execute();
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }


    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void addAccess(final DataSnapshot d, String filter) {
        try {
            // A snapshot without an "f" child is skipped without being added. If setAccess throws
            // because a required value is missing, the entry is left out and the error is logged
            // with business id, group id and key.
            if (d.hasChild("f")) {
                Visitor item = setAccess(d);
                accessList.add(0, item);
            }
        } catch (Exception e) {
            Crashlytics.logException(new Exception(loginsp.getString(Global.BIZ_ID, "") + " " + loginsp.getString(Global.GROUP_ID, "") + " " + d.getKey() + "_" + e.toString()));
        }

    }

    /**
     * Builds a Visitor from one entry snapshot. f/nm/val, f/mob/val and "in" must all be present,
     * or toString on a null value throws. "in" must also parse as a long. The calling method
     * catches these errors.
     */
    private Visitor setAccess(DataSnapshot d) {

        Visitor item = new Visitor();
        HashMap<String, Object> customFields = new HashMap<>();
        // The listed keys are left out of customFields because they are read separately below.
        // Every other child of "f", including "veh" and "host", is stored with its raw value.
        for (DataSnapshot obj : d.child("f").getChildren()) {

            if (obj.getKey().equals("nm") || obj.getKey().equals("img")
                    || obj.getKey().equals("mob") || obj.getKey().equals("p")
                    || obj.getKey().equals("pId") || obj.getKey().equals("id")
                    || obj.getKey().equals("thr")
            ) {

            } else {
                customFields.put(obj.getKey(), obj.getValue());
            }
        }
        item.setCustomFields(customFields);
        if (d.hasChild("a")) {
            item.setAct(d.child("a").getValue().toString());
        }
        item.setNm(d.child("f").child("nm").child("val").getValue().toString());
        item.setMobile(d.child("f").child("mob").child("val").getValue().toString());
        item.setBarCode(d.getKey());
        item.setInTime(d.child("in").getValue().toString());

        if (d.hasChild("ntfy")) {
            item.setNotify(d.child("ntfy").getValue(Boolean.class));
        }

        if (!loginsp.getString(Global.BIZ_TYPE, "").equalsIgnoreCase("resident")) {
            item.setAccessType("ST");

        } else {
            item.setAccessType("HLP");
        }

        if (d.child("f").hasChild("veh")) {
            // When "veh" holds several children, each one overwrites the last, so the vehicle
            // number comes from the last child in snapshot order. The purpose, photo and host
            // loops below work the same way.
            for (DataSnapshot h : d.child("f").child("veh").child("val").getChildren()) {
                item.setVehNo(h.child("val").getValue(String.class));
            }
        }

        item.setEntryDt(CommonMethods.getOnlyMonth(Long.parseLong(d.child("in").getValue().toString())) + "");

        // An entry without an "out" child gets an empty out-time rather than null.
        if (d.hasChild("out")) {
            item.setOutTime(d.child("out").getValue().toString());
        } else {
            item.setOutTime("");
        }

        for (DataSnapshot h : d.child("f").child("p").child("val").getChildren()) {
            item.setPurpose(h.child("val").getValue(String.class));
            // The id is the key of the last purpose child, whereas visitorId and barcode are both
            // the entry's own key.
            item.setId(h.getKey());
        }

        if (d.child("f").hasChild("img")) {
            for (DataSnapshot h : d.child("f").child("img").child("val").getChildren()) {
                item.setPhotoUrl(h.child("val").getValue(String.class));
            }
        }

        for (DataSnapshot h : d.child("f").child("host").child("val").getChildren()) {
            item.setToMeetNm(h.child("val").getValue().toString());
        }
        item.setVisitorId(d.getKey());
        return item;
    }

    private void updateAccess(DataSnapshot d, String filter) {
        try {

            // Snapshots without an "f" child are ignored on change, so an entry already in the
            // list is not updated.
            if (d.hasChild("f")) {
                Visitor item = setAccess(d);
                int i = 0;
                // Every entry whose visitorId matches is replaced with the rebuilt item. set is
                // not a structural change, so it is allowed during the for-each loop. If no entry
                // matches, nothing is added.
                for (Visitor e : accessList) {
                    if (e.getVisitorId().equals(d.getKey())) {
                        accessList.set(i, item);
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Exception(loginsp.getString(Global.BIZ_ID, "") + " " + loginsp.getString(Global.GROUP_ID, "") + " " + d.getKey() + "_" + e.toString()));
        }
    }

    private void removeAccess(DataSnapshot d, String filter) {
        try {
            // Removing through the iterator allows deletion during traversal. All entries with a
            // matching key are removed, duplicates included.
            Iterator<Visitor> itEntries = accessList.iterator();
            while (itEntries.hasNext()) {
                if (itEntries.next().getVisitorId().equals(d.getKey())) {
                    itEntries.remove();
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(new Exception(loginsp.getString(Global.BIZ_ID, "") + " " + loginsp.getString(Global.GROUP_ID, "") + " " + d.getKey() + "_" + e.toString()));
        }
    }

    private void showFilterPopup() {
        PopupMenu popup = new PopupMenu(getActivity(), iv_filter);
        popup.getMenuInflater().inflate(R.menu.popup_filter, popup.getMenu());
        // The "today in" item is hidden, so in use only the today and other branches below run.
        popup.getMenu().findItem(R.id.today_in).setVisible(false);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //trigger event based on what u clicked
                if (item.getItemId() == R.id.today) {
                    // Today reloads the list from today's node. Any other item except the hidden
                    // one loads yesterday's node. In each branch the label is set after the reload
                    // starts.
                    getAccessData(getActivity(), CommonMethods.getTodaysDate().getTimeInMillis() + "");
                    iv_filter.setText("Today");
                } else if (item.getItemId() == R.id.today_in) {
                    iv_filter.setText("Today (IN)");
                } else {
                    getAccessData(getActivity(), CommonMethods.getYesterDaysDate().getTimeInMillis() + "");
                    iv_filter.setText("Yesterday");
                }
                return true;
            }
        });
    }


}
