/*
 * Serves a fixed list of fragments as pager pages: page i is fragments.get(i), and the page count
 * is the list size.
 */
package com.prinono.studio.editor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class AnimationPagerAdapter extends FragmentPagerAdapter {
    private List<String> titles;
    private List<Fragment> fragments;
    public AnimationPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        titles = titles;
        // Keeps the caller's list itself, so later changes to it change the pages.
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
