/*
 * Stand-in for a project-specific ViewPagerIndicator widget that is not in the served library
 * (ViewPagerIndicator 2.4.1): a row of tabs for a ViewPager, one per page, each with its page
 * title and a count badge. Written from its callers (AFragmentSignCommonWrapper).
 * Each tab is a layout holding a title (R.id.tabTitle) and a badge (R.id.tabBadge), styled by the
 * theme attributes vpiBadgedTabPageIndicator{Layout,Title,Badge}Style, falling back to the
 * BadgedTabPageIndicator{Layout,Title,Badge} styles.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fr.gather_1.R;

public class BadgedTabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;

    public BadgedTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** One tab per page of the pager's adapter; a click on a tab shows its page. */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);

        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(createTab(i, adapter.getPageTitle(i)),
                    new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setSelectedTab(pager.getCurrentItem());
    }

    /** Shows count in the badge of the tab at tabIndex; a count of 0 or less hides the badge. */
    public void updateBadgeCount(int tabIndex, int count) {
        View tab = getChildAt(tabIndex);
        if (tab == null) {
            return;
        }
        TextView badge = (TextView) tab.findViewById(R.id.tabBadge);
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    private View createTab(final int index, CharSequence title) {
        Context context = getContext();
        LinearLayout tab = new LinearLayout(context, null, R.attr.vpiBadgedTabPageIndicatorLayoutStyle,
                R.style.BadgedTabPageIndicatorLayout);
        tab.setOrientation(HORIZONTAL);
        tab.setGravity(Gravity.CENTER);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(index);
            }
        });

        TextView titleView = new TextView(context, null, R.attr.vpiBadgedTabPageIndicatorTitleStyle,
                R.style.BadgedTabPageIndicatorTitle);
        titleView.setId(R.id.tabTitle);
        titleView.setText(title);
        tab.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView badgeView = new TextView(context, null, R.attr.vpiBadgedTabPageIndicatorBadgeStyle,
                R.style.BadgedTabPageIndicatorBadge);
        badgeView.setId(R.id.tabBadge);
        badgeView.setVisibility(View.GONE);
        tab.addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tab;
    }

    private void setSelectedTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelectedTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
