/*
 * A ViewPager adapter over the fragment list given at construction, which it holds rather than
 * copies. FragmentStatePagerAdapter calls getItem by position, and restoreState logs any exception
 * thrown while restoring saved page state instead of letting it propagate.
 */
package se.priratia.adapters;

import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class BaseFragmentViewPagerAdapter <T extends Fragment> extends FragmentStatePagerAdapter {
    private List<T> items;

    public BaseFragmentViewPagerAdapter(FragmentManager fragmentManager, List<T> fragments) {
        super(fragmentManager);
        this.items = fragments;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {
            Log.e("BaseFragViewPagerAdptr", "Error Restore State of Fragment : " + e.getMessage(), e);
        }
    }



}
