/*
 * Hosts a ViewPager of tabs whose number and titles depend on database settings. initGUI starts
 * with two fixed tabs, ENTRY and VISITORS, binds the pager and the tab strip, and then reads the
 * masterData "tab" node for this business, group and app once. The children st, hc and hlp each
 * append a tab in that order, and hc also sets HEADCOUNT_ENABLE, after which the adapter and strip
 * are rebuilt. The update methods and onActivityResult move the pager to page 0 and pass the call
 * on to the VisitorForm held there.
 */
package versionx.entryPoint.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import versionx.entryPoint.Activity.MainActivity;
import versionx.entryPoint.CustomControls.SlidingTabLayout;
import versionx.entryPoint.R;
import versionx.entryPoint.Util.CommonMethods;
import versionx.entryPoint.Util.Global;
import versionx.entryPoint.Util.PersistentDatabase;
import versionx.entryPoint.adapter.ViewPagerAdapter;

public class HomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private String mParam1,mParam2;
    ViewPagerAdapter viewPagerAdapter;
    ViewPager pager;

    SlidingTabLayout tabs;
    /**
     * The constructor receives this value, but initGUI sets the count to 2 before the pager is
     * bound, and the database answer replaces it again.
     */
    int Numboftabs =4;
    public HomeFragment() {


    }



    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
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

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initGUI(view);
        return view;
    }
    Context context;
    private void initGUI(View view) {
        context=getActivity();
        pager = (ViewPager) view.findViewById(R.id.pager);
        final ArrayList<String> titleStr=new ArrayList<>();
        // The adapter is kept when the view is created again, so this fragment's child pages are
        // not made twice.
        if(viewPagerAdapter==null) {
            viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), titleStr, Numboftabs);
        }
        final SharedPreferences loginSp = getActivity().getSharedPreferences(Global.LOGIN_SP, Context.MODE_PRIVATE);

        titleStr.clear();
        titleStr.add(0,"ENTRY  ");
        titleStr.add(1,"VISITORS  ");
        viewPagerAdapter.setNumbOfTabs(2);
        // At most five tabs exist (two fixed plus three optional), so a limit of four pages on
        // each side keeps every page alive while swiping.
        pager.setOffscreenPageLimit(4);

        tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        pager.setAdapter(viewPagerAdapter);

        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.app_tab_strip_color);
            }
        });
        tabs.setDistributeEvenly(true);
        // Setting the ViewPager For the SlidingTabsLayout
        tabs.setViewPager(pager);
        if(hcBizRef!=null) if(hcBizRefListner!=null) hcBizRef.removeEventListener(hcBizRefListner);
        hcBizRef = PersistentDatabase.getDatabase(getContext(),Global.PRIMARY_DB).getReference("masterData").child(loginSp.getString(Global.BIZ_ID,"")).child((loginSp.getString(Global.GROUP_ID,""))).child(Global.APP_NAME).child("tab");
        // keepSynced keeps a local copy of this node up to date, so the one read can be answered
        // from the cache when offline.
        hcBizRef.keepSynced(true);
        // Kept so that onDestroy, or a view made again, removes it while the read is pending; it
        // removes itself once answered, as a single read.
        hcBizRefListner = hcBizRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hcBizRef.removeEventListener(this);
                // The flag is cleared before it is checked, so it ends true only when this answer
                // has an "hc" child. If the node is missing, it stays false and only two tabs
                // remain.
                loginSp.edit().putBoolean(Global.HEADCOUNT_ENABLE,false).apply();
                if(dataSnapshot.exists()){
                // i counts tabs and starts after the two fixed ones. For example, with st and hlp
                // present and hc absent, the titles become ENTRY, VISITORS, STAFF, HELPER and i
                // ends at 4.
                int i=2;
                if(dataSnapshot.hasChild("st")) {
                    titleStr.add(i, "STAFF  "); i++;
                }
                if(dataSnapshot.hasChild("hc")){
                    titleStr.add(i, "LABORER ");
                    loginSp.edit().putBoolean(Global.HEADCOUNT_ENABLE,true).apply();
                    i++;
                }if(dataSnapshot.hasChild("hlp")){
                    titleStr.add(i, "HELPER "); i++;
                }
                ((Activity) context).invalidateOptionsMenu();
                // Before this step the activity is told to rebuild its options menu, since the
                // flag has just been rewritten. The count must be set before notifyDataSetChanged
                // so the pager asks for the right number of pages.
                if (viewPagerAdapter != null) {
                    viewPagerAdapter.setNumbOfTabs(i);
                    viewPagerAdapter.setTitles(titleStr);
                    viewPagerAdapter.notifyDataSetChanged();


                    tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                        @Override
                        public int getIndicatorColor(int position) {
                            return getResources().getColor(R.color.app_tab_strip_color);
                        }
                    });
                    // The strip is bound to the pager again so it builds tab views for the new
                    // titles.
                    tabs.setDistributeEvenly(true);
                    // Setting the ViewPager For the SlidingTabsLayout
                    tabs.setViewPager(pager);
                }



            }}
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets the action bar title when attaching. Any failure is ignored, such as a host that is
        // not MainActivity or has no action bar.
        try{
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("EntryPoint");

        }catch (Exception e){
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This hook and onHiddenChanged both restore the toolbar title, colour and drawer icon,
        // whether the fragment becomes visible through a pager or through show/hide.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            Toolbar toolbar= (Toolbar) getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle("EntryPoint");
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.ic_navigation_drawer);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            Toolbar toolbar= (Toolbar) getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle("EntryPoint");
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setNavigationIcon(R.drawable.ic_navigation_drawer);

        }
    }

    public void updateStaffDetails(String name, String mob, int flag,DataSnapshot dataSnapshot,String oRefName) {
        try {
            // Moves the pager to the first page, casts that page to VisitorForm and forwards the
            // scan details. Any failure, such as page 0 not being created or not being a
            // VisitorForm, only shows a short toast.
            SlidingTabLayout.mViewPager.setCurrentItem(0);
            ((VisitorForm) viewPagerAdapter.getFragment(0)).updateVendorScan(name, mob, flag,dataSnapshot,oRefName);

        } catch (Exception e) {
            CommonMethods.showToast(getActivity(),"Something went wrong! Try again",Toast.LENGTH_SHORT);
        }
    }

    public void updateMob(String number,int flag) {
        try {
            // Same pattern as updateStaffDetails, passing a call number and flag to the form on
            // page 0.
            SlidingTabLayout.mViewPager.setCurrentItem(0);
            ((VisitorForm)viewPagerAdapter.getFragment(0)).updateCallNumber(number,flag);

        } catch (Exception e) {
            CommonMethods.showToast(getActivity(),"Something went wrong! Try again",Toast.LENGTH_SHORT);
        }
    }
    public void updateAppointment(String number,int flag) {
        try {
            // Same pattern, passing an appointment mobile number and flag to the form on page 0.
            SlidingTabLayout.mViewPager.setCurrentItem(0);
            ((VisitorForm)viewPagerAdapter.getFragment(0)).updateAppointmentMob(number,flag);

        } catch (Exception e) {
            CommonMethods.showToast(getActivity(),"Something went wrong! Try again",Toast.LENGTH_SHORT);
        }
    }
    public void updateRestrictedFields() {
        // Unlike the other update methods, this one is not wrapped in try/catch.
        SlidingTabLayout.mViewPager.setCurrentItem(0);
        VisitorForm visitorForm=(VisitorForm)viewPagerAdapter.getFragment(0);
    }
    DatabaseReference hcBizRef;
    ValueEventListener hcBizRefListner;
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(hcBizRef!=null) if(hcBizRefListner!=null) hcBizRef.removeEventListener(hcBizRefListner);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Every activity result, whatever its request code, is handed to the VisitorForm on page 0.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((VisitorForm)viewPagerAdapter.getFragment(0)).onActivityResult(requestCode,resultCode,data);
    }
}
