/*
 * Gives a pager its pages from a fixed list of DSFragment. Both the count and each page come
 * straight from that list, so page order is list order.
 */
package se.priratia.digitalsignage.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import se.priratia.digitalsignage.fragments.DSFragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<DSFragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, ArrayList<DSFragment> fragments) {
        super(fm);
        // The list is kept by reference, not copied.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int pos) {
        // A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
        return fragments.get(pos);
    }

}
