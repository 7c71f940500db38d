/*
 * Supplies the three pages of a FragmentPagerAdapter: Diary, Attendance and Review, backed by
 * FirstFragment, SecondFragment and ThirdFragment, each created through newInstance with a 1-based
 * section number.
 */
package com.privotor.academia.lite.fragmant;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 2 return null; getCount keeps the pager within that range.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment= FirstFragment.newInstance(position+1);
                break;
            case 1:
                fragment= SecondFragment.newInstance(position+1);
                break;
            case 2:
                fragment= ThirdFragment.newInstance(position+1);
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position order as getItem; any other position gets a null title.
        switch (position) {
            case 0:
                return "Diary";
            case 1:
                return "Attendance";
            case 2:
                return "Review";
        }
        return null;
    }

}
