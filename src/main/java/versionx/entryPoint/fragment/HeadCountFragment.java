/*
 * Shows a live, searchable list of HeadCount records for one day, read from the database under the
 * "VHC" sync-history node, then business id, group id and a day key. onCreateView finds the views,
 * wires the listeners, attaches the adapter to headCounts, and only then calls getVisitorData for
 * today, because getVisitorData uses the adapter. getVisitorData swaps the single child listener
 * to the chosen day, and its callbacks add, replace or remove rows in headCounts by database key,
 * notifying the adapter after each change. Search text is filtered by the adapter against
 * headCounts, the filter popup reloads for today or yesterday, and onDestroy detaches the
 * listener.
 */
package versionx.entryPoint.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Iterator;

import versionx.entryPoint.CustomControls.SimpleDividerItemDecoration;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.adapter.HeadCountAdapter;
import versionx.entryPoint.gettersetter.FieldInfo;
import versionx.entryPoint.gettersetter.HeadCount;

public class HeadCountFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private VisitorList.OnFragmentInteractionListener mListener;
    private String mParam1,mParam2;

    public HeadCountFragment() {

    }

    RecyclerView recyclerView;
    public static HeadCountFragment newInstance(String param1, String param2) {
        HeadCountFragment fragment = new HeadCountFragment();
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
    int itemsCount=200;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_head_count, container, false);
        // initGUI must run first: it creates headCounts, which the adapter receives below, and
        // finds the views that setListners and the adapter use.
        initGUI(view);
        setListners();
        adapter=new HeadCountAdapter(getActivity(),headCounts,"hc");
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Only the first argument selects the database node: it is the millisecond value of
        // CommonMethods.getTodaysDate(), used as the day key.
        getVisitorData(getActivity(),""+ CommonMethods.getTodaysDate().getTimeInMillis(), ""+CommonMethods.getTodaysDate().getTimeInMillis(),""+CommonMethods.getEndTimeToday().getTimeInMillis());

        return view;
    }
    HeadCountAdapter adapter;
    SearchView editSearch;
    TextView iv_filter;
    ArrayList<FieldInfo> fieldInfoList;
    ArrayList<HeadCount> headCounts;
    EditText ed_barcode;
    FloatingActionButton btnScan;
    RecyclerView rvVisitors;
    SharedPreferences loginsp;
    private void initGUI(View view) {
        iv_filter = (TextView)view. findViewById(R.id.iv_headCount_filter);
        editSearch=(SearchView)view.findViewById(R.id.edittext_search);
        headCounts = new ArrayList<>();
        btnScan=(FloatingActionButton) view.findViewById(R.id.btn_hederList_scan);
        recyclerView=(RecyclerView)view.findViewById(R.id.hc_listview);
        // With no stored value the scan button is shown, because the default for SETTINGS_SCAN_OUT
        // is true.
        loginsp=  getActivity().getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);
        boolean out_status=loginsp.getBoolean(Global.SETTINGS_SCAN_OUT,true);
        if(out_status){
            btnScan.setVisibility(View.VISIBLE);
        }else{
            btnScan.setVisibility(View.GONE);
        }
    }

    public void setListners() {
        // Removes the SearchView's width cap so the search field can take all the space it is
        // given.
        editSearch.setMaxWidth(Integer.MAX_VALUE);
        editSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering runs on both submit and every keystroke against the full headCounts
                // list; returning false keeps the SearchView's default handling.
                if (adapter != null) adapter.filter(query.toString().trim(),headCounts);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapter != null) adapter.filter(newText.toString().trim(),headCounts);
                return false;
            }

        });
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentIntegrator integrator = new IntentIntegrator(getActivity());
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
                integrator.setDesiredBarcodeFormats(
                        IntentIntegrator.QR_CODE_TYPES);
                integrator.setPrompt("Scan QR code");
                integrator.setCameraId(0);
                integrator.addExtra("hello","jane");
                // The integrator is built from the host activity, so the scan result goes to the
                // activity's onActivityResult, not to this fragment.
                integrator.initiateScan();


            }
        });
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // visitorRef and vizChildListner are assigned together in getVisitorData, so a non-null
        // listener means the reference is set too.
        if(vizChildListner!=null) {
            if (vizChildListner != null) visitorRef.removeEventListener(vizChildListner);
        }
    }
    DatabaseReference visitorRef=null;
    ChildEventListener vizChildListner=null;
    int inChildCount=0;
    public void getVisitorData(final Context context, final String DtTm, String from, String to) {

        adapter.filter("", headCounts); // ends a search, so the next one copies the new day's rows
        // Old rows are cleared and the view refreshed before the new listener attaches, so the
        // previous day's rows never mix with the new day's.
        headCounts.clear();
        adapter.notifyDataSetChanged();
        // Detaching the previous day's listener first keeps its events from adding rows to the
        // list that now belongs to another day.
        if(vizChildListner!=null)  visitorRef.removeEventListener(vizChildListner);

        visitorRef = PersistentDatabase.getDatabase(context,Global.PRIMARY_DB).getReference(CommonMethods.getSyncHistoryNode("VHC")).child(loginsp.getString(Global.BIZ_ID,"")).child(loginsp.getString(Global.GROUP_ID,"")).child(DtTm);

        try {
            // Firebase first replays each existing child through onChildAdded and then reports
            // live changes, so this one listener both loads the day and keeps it current.
            vizChildListner=visitorRef.addChildEventListener(new ChildEventListener() {

                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
                    addHeadCount(dataSnapshot,"",DtTm);


                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
                    updateHeadCount(dataSnapshot,"",DtTm);

                }

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {
                    removeHeadCount(dataSnapshot,"");

                }

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            // If registration throws, the failure is only logged and the list stays empty until
            // another day is chosen.
            Crashlytics.logException(e);
        }


    }



    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Each row is inserted at index 0, so the newest arrival is at the top. For example, children
     * a, b and c replayed in that order leave the list as c, b, a. The key becomes the row id,
     * which the update and remove handlers match against. A mapping failure is logged with the
     * business id, group id and key, and no row is added.
     */
    private void addHeadCount(DataSnapshot dataSnapshot, String s, String DtTm) {
        try {
            HeadCount vizit = dataSnapshot.getValue(HeadCount.class);
            vizit.setDtTm(DtTm);
            vizit.setId(dataSnapshot.getKey());
            headCounts.add(0, vizit);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Crashlytics.logException(new Exception(loginsp.getString(Global.BIZ_ID,"") + " " + loginsp.getString(Global.GROUP_ID,"") + " " + dataSnapshot.getKey()+"HEAD_COUNT_"+e.toString()));
        }
    }
    /**
     * Scans the whole list and replaces every row whose id equals the snapshot key. Calling set
     * inside the for-each is allowed because it does not change the list's size. A key with no
     * matching row is ignored.
     */
    private void updateHeadCount(DataSnapshot dataSnapshot, String s, String DtTm) {
        try {
            HeadCount vizit = dataSnapshot.getValue(HeadCount.class);
            vizit.setDtTm(DtTm);
            vizit.setId(dataSnapshot.getKey());
            int i=0;
            for(HeadCount p:headCounts){
                if(p.getId().equals(dataSnapshot.getKey())) {headCounts.set(i, vizit); adapter.notifyDataSetChanged();}
                i++;
            }
        } catch (Exception e) {
            Crashlytics.logException(new Exception(loginsp.getString(Global.BIZ_ID,"") + " " + loginsp.getString(Global.GROUP_ID,"") + " " + dataSnapshot.getKey()+"HEAD_COUNT_"+e.toString()));
        }
    }
    /**
     * Removal goes through Iterator.remove, because removing from the list inside a for-each would
     * throw ConcurrentModificationException. Every row with the key is removed.
     */
    private void removeHeadCount(DataSnapshot dataSnapshot, String s) {
        try {
            Iterator<HeadCount> itr = headCounts.iterator();
            while (itr.hasNext()) {
                if (itr.next().getId().equals(dataSnapshot.getKey())) {
                    itr.remove();
                    adapter.notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void showFilterPopup() {
        PopupMenu popup = new PopupMenu(getActivity(), iv_filter);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_filter,popup.getMenu());
        // The "today_in" entry is hidden, which leaves today and one other choice; any item other
        // than today loads yesterday.
        popup.getMenu().findItem(R.id.today_in).setVisible(false);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId()==R.id.today){
                    getVisitorData(getActivity(), "" + CommonMethods.getTodaysDate().getTimeInMillis(),"" + CommonMethods.getTodaysDate().getTimeInMillis(),""+CommonMethods.getEndTimeToday().getTimeInMillis());
                    // The label changes only after the reload has started, so it names the day
                    // whose listener is now attached.
                    iv_filter.setText("Today");
                }else{
                    getVisitorData(getActivity(), "" + CommonMethods.getYesterDaysDate().getTimeInMillis(),"" + CommonMethods.getYesterDaysDate().getTimeInMillis(),""+CommonMethods.getYesterDayEndDate().getTimeInMillis());
                    iv_filter.setText("Yesterday");
                }
                return true;
            }
        });
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

}
