/*
 * Supplies the sign pages of a pager from a map of position to PageInfo. Each page's fragment is
 * built by reflection from its class and given a "bizReturned" argument. The created or restored
 * fragment is recorded both on its PageInfo and in a positional array, so callers can reach the
 * live pages.
 */
package com.fr.gather_1.main.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fr.gather_1.main.fragment.AFragmentSignCommon;

import java.util.Map;

public class SignCommonPagerAdapter extends FragmentPagerAdapter {

    /**
     * Keys must run 0 to size - 1, since getCount is the map size and each position is looked up
     * as a key.
     */
    private Map<Integer, PageInfo> pageInfos;
    private AFragmentSignCommon[] fragments;

    /**
     * 构造.
     */
    public SignCommonPagerAdapter(FragmentManager fm, Map<Integer, PageInfo> pageInfos) {
        super(fm);
        this.pageInfos = pageInfos;
    }

    @Override
    public Fragment getItem(int position) {
        PageInfo pageInfo = pageInfos.get(position);
        Class<? extends AFragmentSignCommon> fragmentClz = pageInfo.getFragmentClass();
        try {
            // newInstance needs an accessible no-argument constructor; any reflective failure is
            // rethrown as a RuntimeException.
            AFragmentSignCommon fragment = fragmentClz.newInstance();
            Bundle bundle = new Bundle();
            bundle.putBoolean("bizReturned", pageInfo.isBizReturned());
            fragment.setArguments(bundle);
            pageInfo.setFragment(fragment);

            if (fragments == null) {
                // The array is sized from getCount when the first fragment is recorded, whether
                // through getItem or instantiateItem.
                fragments = new AFragmentSignCommon[getCount()];
            }
            fragments[position] = fragment;
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment that the fragment manager restored after a recreation never passes through
        // getItem, so each page's fragment is recorded here as well.
        AFragmentSignCommon fragment = (AFragmentSignCommon) super.instantiateItem(container, position);
        pageInfos.get(position).setFragment(fragment);
        if (fragments == null) {
            fragments = new AFragmentSignCommon[getCount()];
        }
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageInfos.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return pageInfos.size();
    }

    /**
     * Returns null when the position has no PageInfo, or when its fragment has not been created or
     * restored yet.
     */
    public AFragmentSignCommon getFragmentAt(int position) {
        PageInfo pageInfo = pageInfos.get(position);
        return pageInfo != null ? pageInfo.getFragment() : null;
    }

    public AFragmentSignCommon[] getFragments() {
        return fragments;
    }

    /**
     * Ties a page's title, fragment class and bizReturned flag to the fragment instance currently
     * serving that page.
     */
    public static class PageInfo {
        private String title;
        private boolean bizReturned;
        private AFragmentSignCommon fragment;
        private Class<? extends AFragmentSignCommon> fragmentClass;

        public PageInfo() {
        }

        public PageInfo(String title, Class<? extends AFragmentSignCommon> fragmentClass,
                        boolean bizReturned) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.bizReturned = bizReturned;
        }

        public String getTitle() {
            return title;
        }

        public AFragmentSignCommon getFragment() {
            return fragment;
        }

        public void setFragment(AFragmentSignCommon fragment) {
            this.fragment = fragment;
        }

        public Class<? extends AFragmentSignCommon> getFragmentClass() {
            return fragmentClass;
        }

        public boolean isBizReturned() {
            return bizReturned;
        }

    }
}
