/*
 * Describes one tab: its title, its icon resource and the fragment class to show. The fragment
 * instance and the tab's TextView start as null and are attached later through the setters, so
 * callers must handle null before they are set.
 */
package com.fr.gather_1.main.bean;

import android.widget.TextView;

import com.fr.gather_1.main.fragment.ABaseFragment;

public class TabInfo {

    private String title;
    private int iconRes;
    private Class<? extends ABaseFragment> fragmentClass;
    private ABaseFragment fragment;
    private TextView tabView;

    public TabInfo() {
    }

    public TabInfo(String title, int iconRes, Class<? extends ABaseFragment> fragmentClass) {
        this.title = title;
        this.iconRes = iconRes;
        this.fragmentClass = fragmentClass;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public ABaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(ABaseFragment fragment) {
        this.fragment = fragment;
    }

    public Class<? extends ABaseFragment> getFragmentClass() {
        return fragmentClass;
    }

    public TextView getTabView() {
        return tabView;
    }

    public void setTabView(TextView tabView) {
        this.tabView = tabView;
    }

}
