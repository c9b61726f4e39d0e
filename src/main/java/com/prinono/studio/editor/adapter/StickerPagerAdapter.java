/*
 * Supplies pager pages directly from the fragment list given to the constructor: position n shows
 * fragments.get(n), and the page count equals the list size.
 */
package com.prinono.studio.editor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class StickerPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public StickerPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        titles = titles;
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
