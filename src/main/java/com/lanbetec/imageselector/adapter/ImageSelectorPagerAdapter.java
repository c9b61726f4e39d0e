/*
 * Supplies the pages of a fragment pager from two parallel lists: page i shows fragments[i] with
 * titles[i] as its title. The count comes from fragments, so titles needs at least as many
 * entries.
 */
package com.lanbetec.imageselector.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ImageSelectorPagerAdapter extends FragmentPagerAdapter {

    private List<String> names;
    private List<Fragment> fragments;
    private List<String> titles;

    public ImageSelectorPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.names = names;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
