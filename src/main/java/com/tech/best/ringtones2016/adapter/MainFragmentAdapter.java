/*
 * Supplies the three pages of the main ViewPager: list at 0, search at 1 and detail at 2. Every
 * page uses the same indicator icon. Because getCount is 3, the default case that falls back to
 * the list page is reached only if a position outside 0 to 2 is asked for.
 */
package com.tech.best.ringtones2016.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tech.best.ringtones2016.MainActivity;
import com.tech.best.ringtones2016.R;
import com.tech.best.ringtones2016.fragment.BaseFragment;
import com.tech.best.ringtones2016.fragment.DetailFragment;
import com.tech.best.ringtones2016.fragment.ListFragment;
import com.tech.best.ringtones2016.fragment.SearchFragment;
import com.viewpagerindicator.IconPagerAdapter;

public class MainFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.perm_group_indicator;
    }

    @Override
    public Fragment getItem(int pos) {
        BaseFragment<MainActivity> fragment;
        switch (pos) {
            case 0:
                fragment = new ListFragment();
                break;
            case 1:
                fragment = new SearchFragment();
                break;
            case 2:
                fragment = new DetailFragment();
                break;
            default:
                fragment = new ListFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
