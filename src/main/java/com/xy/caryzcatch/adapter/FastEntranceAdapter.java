package com.xy.caryzcatch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the fast-entrance grid, one fragment each. A reload builds a new adapter with new
 * fragments; a state adapter removes the old ones instead of re-attaching them by position.
 */
public class FastEntranceAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Fragment> fragments;

    public FastEntranceAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
