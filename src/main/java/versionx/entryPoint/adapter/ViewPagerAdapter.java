/*
 * Supplies tab fragments: position 0 is a VisitorForm, 1 a VisitorList, and later positions an
 * AccessList or HeadCountFragment chosen by title. The last instance of each is kept in a field so
 * getFragment can return it, but getFragment maps 2 and 3 by position alone. getCount returns
 * NumbOfTabs, which starts at zero and is set only by setNumbOfTabs, so that call must come before
 * the pager asks for pages.
 */
package versionx.entryPoint.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import versionx.entryPoint.fragment.AccessList;
import versionx.entryPoint.fragment.HeadCountFragment;
import versionx.entryPoint.fragment.VisitorForm;
import versionx.entryPoint.fragment.VisitorList;
import versionx.entryPoint.interfaces.FragmentChangeInterFace;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {



    VisitorForm tab1;
    VisitorList tab2;
    AccessList tab3;
    HeadCountFragment tab4;
    /**
     * Page count reported by getCount; changed only through setNumbOfTabs.
     */
    int NumbOfTabs;
    ArrayList<String> Titles;


    public ViewPagerAdapter(FragmentManager fm, ArrayList<String> mTitles, int numbOfTabs) {
        super(fm);
        this.Titles = mTitles;

    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            tab1 = new VisitorForm();
            return tab1;
        } else if (position == 1) {
            tab2 =new VisitorList();
            return tab2;
        } else if (Titles.get(position).trim().equalsIgnoreCase("staff") || Titles.get(position).trim().equalsIgnoreCase("helper")) {
            tab3 = new AccessList();
            return tab3;
        }
        else if (Titles.get(position).trim().equalsIgnoreCase("laborer")) {
            tab4 = new HeadCountFragment();
            return tab4;
        }
        return null;
    }


    /**
     * Returns whatever getItem last stored, or null if that tab has not been created yet.
     */
    public Fragment getFragment(int position) {

        if (position == 0) {
            return tab1;
        } else if (position == 1) {
            return tab2;
        } else if (position == 2) {
            return tab3;
        }
        else if (position == 3) {
            return tab4;
        }
        return null;
    }

    // This method return the titles for the Tabs in the Tab Strip

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles needs at least as many entries as getCount reports.
        return Titles.get(position);
    }

    // This method return the Number of tabs for the tabs Strip

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    public void setNumbOfTabs(int numbOfTabs) {
        NumbOfTabs = numbOfTabs;
    }

    public void setTitles(ArrayList<String> titles) {
        Titles = titles;
    }

    @Override
    public int getItemPosition(Object object) {
        // The pager calls this for each live fragment after notifyDataSetChanged, and it is used
        // here to tell such fragments they became visible. The return value still comes from the
        // superclass.
        if (object instanceof FragmentChangeInterFace) {
            FragmentChangeInterFace f = (FragmentChangeInterFace) object;
            f.fragmentBecameVisible();
        }
        return super.getItemPosition(object);
    }
}
