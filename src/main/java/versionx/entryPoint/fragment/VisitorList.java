/*
 * Shows one day's visitor records from the Firebase realtime database in a searchable list, with a
 * popup that switches between today, today's checked-in visitors and yesterday. getVisitorData
 * removes the previous day's child listener, clears the list and attaches an ordered listener on
 * the sync node, business id, group id and day key. Each child event is wrapped in a LoadData
 * task, whose onPostExecute adds, replaces or removes a Visitor built by setVisitor and then
 * refreshes the adapter. visitorList is shared by the adapter, the search box and these tasks, and
 * visitorRef lets a task tell whether its event still belongs to the day on screen. The adapter
 * must exist before getVisitorData runs, which onCreateView ensures by creating it first.
 */
package versionx.entryPoint.fragment;

import android.app.ProgressDialog;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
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
import versionx.entryPoint.gettersetter.Visitor;
import versionx.entryPoint.interfaces.FragmentChangeInterFace;

public class VisitorList extends Fragment implements FragmentChangeInterFace {
    /**
     * Reference of the day currently shown; it is replaced on each getVisitorData call and
     * compared by LoadData to drop events from an earlier day.
     */
    DatabaseReference visitorRef = null;
    /**
     * Handle of the child listener on visitorRef's query, kept so it can be removed when the day
     * changes and in onDetach.
     */
    ChildEventListener vizChildListner = null;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView iv_filter;
    /**
     * Both end up false, because the initializer of filterExpand assigns searchExpand first.
     */
    Boolean searchExpand, filterExpand = searchExpand = false;
    String endDt;
    RecyclerView rvVisitors;

    int inChildCount = 0;

    ListAdapter adapter;
    /**
     * Rows backing the adapter; the same instance is passed to the adapter, so clearing or adding
     * here shows after a notify.
     */
    ArrayList<Visitor> visitorList;
    private String mParam1;
    private String mParam2;
    SearchView editSearch;
    /**
     * Number of records whose "o" value is "true", counted by addVisitors and lowered by
     * updateVisitor when a listed visitor gains an "out" time; reset to 0 for each day loaded.
     */
    int count = 0;
    String strDt;
    SharedPreferences loginsp;
    FloatingActionButton btnScan;
    EditText ed_barcode;
    int itemsCount = 100;
    ChildEventListener parentChildListner;
    DatabaseReference parentRef;
    ProgressDialog progressDialog;
    TextView viz_filter;
    /**
     * selectedFilter holds the loaded day's key (epoch millis as a string), which setVisitor
     * copies into each entry date.
     */
    String dateFilterSelected, selectedFilter;
    private OnFragmentInteractionListener mListener;
    DatabaseReference inRef;
    ValueEventListener inRefListner;

    public VisitorList() {
        // Required empty public constructor

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VisitorList.
     */
    public static VisitorList newInstance(String param1, String param2) {
        // Arguments go into a Bundle so they survive the system recreating the fragment; onCreate
        // reads them back.
        VisitorList fragment = new VisitorList();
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
        // initGUI must run first: it creates visitorList and finds rvVisitors, which the adapter
        // and the calls below use.
        initGUI(v);
        setListners();
        adapter = new ListAdapter(getActivity(), visitorList, "visitor");
        rvVisitors.setAdapter(adapter);
        rvVisitors.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        rvVisitors.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts on today's key with no filter; getVisitorData calls the adapter, so this must
        // follow the adapter's creation.
        getVisitorData(getActivity(), CommonMethods.getTodaysDate().getTimeInMillis() + "", "");

        return v;

    }

    private void initGUI(View v) {
        iv_filter = v.findViewById(R.id.iv_filter);
        editSearch = v.findViewById(R.id.edittext_search);
        rvVisitors = v.findViewById(R.id.listview);
        btnScan = v.findViewById(R.id.btn_visitorList_scan);
        visitorList = new ArrayList<Visitor>();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading...");
        // getVisitorData overwrites this with the key of the day it actually loads.
        selectedFilter = "" + CommonMethods.getFirstDayOfMonth().getTimeInMillis();
        // Start and end of today in millis; the yesterday option moves them and the today option
        // resets them.
        strDt = "" + CommonMethods.getTodaysDate().getTimeInMillis();
        endDt = "" + CommonMethods.getEndTimeToday().getTimeInMillis();
        loginsp = getActivity().getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);

        // The scan button shows unless the scan-out setting is stored as false; a missing setting
        // counts as enabled.
        if (loginsp.getBoolean(Global.SETTINGS_SCAN_OUT, true)) {
            btnScan.setVisibility(View.VISIBLE);
        } else {
            btnScan.setVisibility(View.GONE);
        }

    }

    private void showFilterPopup() {
        PopupMenu popup = new PopupMenu(getActivity(), iv_filter);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.popup_filter, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (menuItem.getItemId() == R.id.today) {
                    // Today resets the date range as well, since choosing yesterday earlier may
                    // have moved it.
                    strDt = "" + CommonMethods.getTodaysDate().getTimeInMillis();
                    endDt = "" + CommonMethods.getEndTimeToday().getTimeInMillis();
                    getVisitorData(getActivity(), CommonMethods.getTodaysDate().getTimeInMillis() + "", "");
                    iv_filter.setText("Today");

                } else if (menuItem.getItemId() == R.id.today_in) {
                    // Today's key with the "in" filter. The start and end dates stay unchanged.
                    getVisitorData(getActivity(), CommonMethods.getTodaysDate().getTimeInMillis() + "", "in");
                    iv_filter.setText("Today (IN)");

                } else {
                    // Any item other than the two today items is treated as yesterday.
                    strDt = "" + CommonMethods.getYesterDaysDate().getTimeInMillis();
                    endDt = "" + CommonMethods.getYesterDayEndDate().getTimeInMillis();
                    getVisitorData(getActivity(), CommonMethods.getYesterDaysDate().getTimeInMillis() + "", "");
                    iv_filter.setText("Yesterday");
                }
                return true;
            }
        });


    }


    public void setListners() {

        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });

        // Lets the search view widen to all available width instead of its default maximum.
        editSearch.setMaxWidth(Integer.MAX_VALUE);
        editSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                if (adapter != null) {
                    // Filters against visitorList, the day's full row list; returning false leaves
                    // the SearchView's default handling in place.
                    adapter.filter(s.toString().trim(), visitorList);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                if (adapter != null) {
                    // Runs on every keystroke, so the list narrows as the query is typed.
                    adapter.filter(newText.toString().trim(), visitorList);
                }
                return false;
            }
        });


        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The integrator is built from the activity, so the scan result is delivered to
                // the activity's onActivityResult rather than to this fragment.
                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                integrator.setPrompt("Scan a barcode");
                integrator.setCameraId(0);  // Use a specific camera of the device
                integrator.addExtra("hello", "sample");
                integrator.initiateScan();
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
        // Removing the day's child listener stops events from reaching a fragment that has no
        // activity, since getVisitorData and LoadData use getActivity and the adapter.
        if (vizChildListner != null) {
            visitorRef.removeEventListener(vizChildListner);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void getVisitorData(Context context, final String selectedFilter, String filter) {
        // Both fields take the day key; setVisitor reads selectedFilter as the entry date of every
        // record built afterwards.
        this.selectedFilter = selectedFilter;
        this.dateFilterSelected = selectedFilter;
        adapter.filter("", visitorList); // ends a search, so the next one copies the new day's rows
        // Emptying the shared list before the new listener attaches keeps rows from two days from
        // mixing.
        visitorList.clear();
        adapter.notifyDataSetChanged();

        SharedPreferences sp = getActivity().getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);

        if (inRef != null) {
            if (inRefListner != null) {
                inRef.removeEventListener(inRefListner);
            }
        }
        // Points at the same day node as visitorRef.
        inRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(CommonMethods.getSyncHistoryNode("VI"))
                .child(sp.getString(Global.BIZ_ID, ""))
                .child(sp.getString(Global.GROUP_ID, ""))
                .child(selectedFilter);

        // The previous day's listener must be removed before visitorRef is reassigned, because the
        // old reference is lost after that.
        if (vizChildListner != null) {
            visitorRef.removeEventListener(vizChildListner);
        }
        visitorRef = PersistentDatabase.getDatabase(context, Global.PRIMARY_DB).getReference(CommonMethods.getSyncHistoryNode("VI") + "/" +
                sp.getString(Global.BIZ_ID, "") + "/" +
                sp.getString(Global.GROUP_ID, "") + "/" +
                selectedFilter);
        // Ordering by "in" delivers the initial children in ascending check-in order; tasks
        // started with execute run one after another, and addVisitors prepends, so the latest
        // check-in ends up on top.
        Query query = visitorRef.orderByChild("in");
        // count restarts for the new day, because every child of the new day arrives again as an
        // add event.
        count = 0;
        try {
            // Each event is handed to a LoadData task together with this call's filter, so
            // switching filters needs a new getVisitorData call.
            vizChildListner = query.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    new LoadData(dataSnapshot, "add", filter).execute();
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    new LoadData(dataSnapshot, "change", filter).execute();
                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    new LoadData(dataSnapshot, "remove", filter).execute();
                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        } catch (Exception e) {

        }


    }


    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
    }

    @Override
    public void fragmentBecameVisible() {


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void addVisitors(DataSnapshot dataSnapshot, String filter) {
        try {

            // Counts every checked-in record, whether or not the filter lets it into the list.
            if (dataSnapshot.hasChild("o") && dataSnapshot.child("o").getValue().toString().equals("true")) {
                count++;
            }
            // A record needs an "f" form node to be listed. With filter "" every such record
            // passes; with any other filter, for example "in", only those whose "o" is "true"
            // pass.
            if (dataSnapshot.hasChild("f") && (filter.isEmpty() || (!filter.isEmpty() && dataSnapshot.hasChild("o") && dataSnapshot.child("o").getValue().toString().equals("true")))) {
                Visitor visitor = setVisitor(dataSnapshot);
                visitorList.add(0, visitor);
            }

        } catch (Exception e) {

        }
    }

    private void updateVisitor(DataSnapshot dataSnapshot, String filter) {
        try {
            // The filter is not checked here: only entries already listed are replaced, so a
            // record that newly matches is not added, and one that stops matching stays.
            if (dataSnapshot.hasChild("f")) {
                Visitor visitor = setVisitor(dataSnapshot);

                int i = 0;
                for (Visitor v : visitorList) {
                    if (v.getVisitorId().equals(dataSnapshot.getKey())) {
                        // Example: a listed visitor with an empty out time whose record now has
                        // "out" lowers count by one; a later change, with "out" already stored,
                        // does not lower it again.
                        if ((dataSnapshot.hasChild("out")) && (v.getOutTime() == null || v.getOutTime().trim().equals(""))) {
                            count--;
                        }
                        // set keeps the list's size, so replacing an element during the for-each
                        // loop does not disturb its iterator.
                        visitorList.set(i, visitor);


                    }
                    i++;
                }


            }

        } catch (Exception e) {

        }
    }

    private void removeVisitor(DataSnapshot dataSnapshot, String filter) {
        try {
            // Iterator.remove drops every entry with the removed key, duplicates included, without
            // breaking the loop.
            Iterator<Visitor> iterator = visitorList.iterator();
            while (iterator.hasNext()) {
                Visitor v = iterator.next();
                if (v.getVisitorId().equals(dataSnapshot.getKey())) {
                    iterator.remove();
                }
            }

        } catch (Exception e) {

        }
    }

    private Visitor setVisitor(DataSnapshot dataSnapshot) {
        Visitor visitor = new Visitor();

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        // Every child of "f" goes into the custom fields map unchanged, and the known fields are
        // then read out individually below.
        for (DataSnapshot ds : dataSnapshot.child("f").getChildren()) {
            hashMap.put(ds.getKey(), ds.getValue());
        }

        visitor.setCustomFields(hashMap);

        // Name, mobile and "in" must be present: a missing value makes getValue return null,
        // toString throws, the caller's catch swallows it and the record stays out of the list.
        visitor.setNm(dataSnapshot.child("f").child("nm").child("val").getValue().toString());
        visitor.setMobile(dataSnapshot.child("f").child("mob").child("val").getValue().toString());
        // When "p/val" holds several children, the last one iterated sets the purpose and id.
        for (DataSnapshot dSnapshot : dataSnapshot.child("f").child("p").child("val").getChildren()) {
            visitor.setPurpose(dSnapshot.child("val").getValue(String.class));
            visitor.setId(dSnapshot.getKey());
        }

        // Likewise the last host child wins; its mobile number is set only when present.
        for (DataSnapshot dSnapshot : dataSnapshot.child("f").child("host").child("val").getChildren()) {
            visitor.setToMeetNm(dSnapshot.child("val").getValue().toString());
            visitor.setMeetId(dSnapshot.getKey());
            if (dSnapshot.hasChild("mob")) {
                visitor.setMeetMob(dSnapshot.child("mob").getValue().toString());
            }
        }
        if (dataSnapshot.child("f").hasChild("img")) {
            for (DataSnapshot dSnapshot : dataSnapshot.child("f").child("img").child("val").getChildren()) {
                visitor.setPhotoUrl(dSnapshot.child("val").getValue(String.class));
            }
        }

        if (dataSnapshot.hasChild("a")) {
            visitor.setAct(dataSnapshot.child("a").getValue().toString());
        }
        // Manual approval defaults to true when "mApp" is absent.
        if (dataSnapshot.hasChild("mApp")) {
            visitor.setManualAllow(dataSnapshot.child("mApp").getValue(Boolean.class));
        } else {
            visitor.setManualAllow(true);
        }

        if (dataSnapshot.hasChild("pa")) {
            visitor.setPa(dataSnapshot.child("pa").getValue(String.class));
        }
        // Access type is "PA" when a "PA" node exists, else "VIA" when "allow" exists, else "VI";
        // "pa" above is a different key.
        if (dataSnapshot.hasChild("PA")) {
            visitor.setAccessType("PA");
        } else if (dataSnapshot.hasChild("allow")) {
            visitor.setAccessType("VIA");
        } else {
            visitor.setAccessType("VI");
        }
        if (dataSnapshot.hasChild("allow")) {
            visitor.setAllow(true);
        }
        if (dataSnapshot.hasChild("ntfy")) {
            visitor.setNotify(dataSnapshot.child("ntfy").getValue(Boolean.class));
        }
        if (dataSnapshot.child("f").hasChild("veh")) {
            for (DataSnapshot dSnapshot : dataSnapshot.child("f").child("veh").child("val").getChildren()) {
                visitor.setVehNo(dSnapshot.child("val").getValue(String.class));
            }
        }
        // The entry date is the loaded day's key, not a value taken from the record.
        visitor.setEntryDt(selectedFilter);
        // The record key serves as both barcode and visitor id; updateVisitor and removeVisitor
        // match entries on the visitor id.
        visitor.setBarCode(dataSnapshot.getKey());
        visitor.setInTime(dataSnapshot.child("in").getValue().toString());
        if (dataSnapshot.hasChild("out")) {
            visitor.setOutTime(dataSnapshot.child("out").getValue().toString());
        } else {
            // An empty out time marks a visitor as still inside, which updateVisitor's count check
            // relies on.
            visitor.setOutTime("");
        }
        // The alarm is true only when vio/alr/a holds true; every other case sets it to false.
        if (dataSnapshot.hasChild("vio") && dataSnapshot.child("vio").hasChild("alr") && dataSnapshot.child("vio").child("alr").child("a").getValue(Boolean.class)) {
            visitor.setAlarm(dataSnapshot.child("vio").child("alr").child("a").getValue(Boolean.class));
        } else {
            visitor.setAlarm(false);
        }
        visitor.setVisitorId(dataSnapshot.getKey());
        // Only the presence of "rsnd" matters, not its value.
        if (dataSnapshot.hasChild("rsnd")) {
            visitor.setRsnd(true);
        } else {
            visitor.setRsnd(false);
        }
        return visitor;
    }

    /**
     * The list is changed and the adapter refreshed in onPostExecute, on the main thread where the
     * adapter reads the list.
     */
    private class LoadData extends AsyncTask<Void, Void, Void> {
        DataSnapshot child;
        String type, filter;
        // The day's reference whose listener sent the event.
        DatabaseReference ref = visitorRef;

        LoadData(DataSnapshot dataSnapshot, String type, String filter) {
            this.child = dataSnapshot;
            this.type = type;
            this.filter = filter;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // There is no background work; the task only defers the list change to onPostExecute
            // on the main thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An event queued by the previous day's listener does not reach the new day's list.
            if (ref != visitorRef) {
                return;
            }
            // A type other than these three changes nothing, but the adapter is still refreshed.
            switch (type) {
                case "add":
                    addVisitors(child, filter);
                    break;
                case "change":
                    updateVisitor(child, filter);
                    break;
                case "remove":
                    removeVisitor(child, filter);
                    break;

            }
            // Refreshes the whole list after every event, because the positions that changed are
            // not tracked.
            adapter.notifyDataSetChanged();
        }
    }
}
