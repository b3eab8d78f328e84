/*
 * Feeds a view pager from a caller-supplied list of fragments and a parallel list of tab titles.
 * setFragments and setTitles must be called before the pager asks for pages, because getCount,
 * getItem and getPageTitle read those lists directly. Titles are matched to fragments by position.
 */
package com.mimevan.print.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

public class TitledFragmentAdapter extends FragmentPagerAdapter {


    private List<Fragment> fragments;

    public TitledFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        LayoutInflater.from(context);
    }

    private List<String> titles;
    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setTitles(List<String> titles)
    {
        this.titles=titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // fragments are intentionally kept instead of being destroyed
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any exception from the superclass lookup is caught, and in that case null is returned.
        Fragment fragment = null;
        try {
            fragment = (Fragment) super.instantiateItem(container, position);
        } catch (Exception e) {
        }
        return fragment;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        // The titles list needs at least as many entries as there are fragments, or this lookup
        // goes out of range.
        return titles.get(position);
    }

    public void setFragments(List<Fragment> fragments) { this.fragments=fragments; }
}
