/*
 * Hosts the main screen as tabs kept in step with a view pager: a TabHost supplies the indicators,
 * while each page's fragment comes from the tabs map. Which tabs exist depends on the authorities
 * in the session cache. The static index fields are recomputed so that later tabs close up the gap
 * left by a missing one. A shared guard stops tab changes and page changes from triggering each
 * other in a loop. refreshBiz, refreshSubmitted, setBadgeCount and hasPendingSign address tabs
 * through those indexes, and the back key needs two presses within two seconds to exit the app.
 */
package com.fr.gather_1.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.ABaseFragmentActivity;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.cache.lookup.AuthorityCache;
import com.fr.gather_1.comm.widget.NoScrollViewPager;
import com.fr.gather_1.main.bean.TabInfo;
import com.fr.gather_1.main.fragment.ABaseFragment;
import com.fr.gather_1.main.fragment.AFragmentSignCommonWrapper;
import com.fr.gather_1.main.fragment.FragmentMine;
import com.fr.gather_1.main.fragment.FragmentNormalBiz;
import com.fr.gather_1.main.fragment.FragmentReturnedBiz;
import com.fr.gather_1.main.fragment.FragmentSubmitted;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ABaseFragmentActivity {

    /** 回退键计数, 用户控制连续2次回退键退出app */
    private volatile int backPressCount = 0;

    /**
     * Static, so tabs can be addressed by index from outside; reset by initTabIndexes on each
     * onCreate, then set to -1 for a tab that is not shown, for which getFragment returns null.
     */
    public static int normalTabIndex;
    public static int returnedTabIndex;
    public static int submittedTabIndex;
    public static int mineTabIndex;

    private SessionCache cacheManager;
    private TabHost tabHost;
    private NoScrollViewPager viewPager;
    /**
     * Read by onTabChanged as the animate flag for the pager and cleared after each tab-driven
     * page change.
     */
    private boolean smoothScroll;

    /**
     * Keys are tab indexes, contiguous from 0, so key order matches both the TabWidget child order
     * and the pager positions.
     */
    private Map<Integer, TabInfo> tabs = new HashMap<Integer, TabInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Must run before addTabs, which lowers these values depending on the authorities.
        initTabIndexes();

        cacheManager = MyApplication.getInstance().getDataCache();

        findViews();
        setupTabs();
    }

    private void initTabIndexes() {
        normalTabIndex = 0;
        returnedTabIndex = 1;
        submittedTabIndex = 2;
        mineTabIndex = 3;
    }

    private void findViews() {
        viewPager = (NoScrollViewPager) findViewById(R.id.viewPager);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
    }

    private void setupTabs() {
        addTabs();

        // 防止Tab切换与ViewPager翻页互相回调
        final Boolean[] guard = new Boolean[] { null };
        tabHost.setup();
        // Tabs are added by key from 0 upwards, which works because addTabs leaves no gaps in the
        // keys.
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tabInfo = tabs.get(i);
            TabHost.TabSpec spec = tabHost.newTabSpec(tabInfo.getTitle()).setIndicator(
                    createTabIndicator(tabInfo))
                    .setContent(new EmptyTabContentFactory());
            tabHost.addTab(spec);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                // The guard is null when idle, true while a tab change drives the pager and false
                // while a page change drives the tabs. Each listener acts only when the guard is
                // idle or already in its own state, so the other side's callback, arriving while
                // the flag is set, is ignored.
                if (guard[0] == null || guard[0] == true) {
                    guard[0] = true;
                    int position = tabHost.getCurrentTab();
                    viewPager.setCurrentItem(position, smoothScroll);
                    smoothScroll = false;
                    guard[0] = null;
                }
            }
        });

        AuthorityCache authCache = cacheManager.getAuthorityCache();
        // Swiping between pages is enabled only when the cache reports neither APP10003 nor
        // APP10004; otherwise the pager keeps its own setting.
        if (!authCache.hasAuthority("APP10003")
                && !authCache.hasAuthority("APP10004")) {
            viewPager.setCanScroll(true);
        }

        // Keeps every page alive: with four tabs the limit is 3, and a single tab still gets the
        // minimum of 1.
        viewPager.setOffscreenPageLimit(Math.max(tabs.size() - 1, 1));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (guard[0] == null || guard[0] == false) {
                    guard[0] = false;
                    TabWidget tabWidget = tabHost.getTabWidget();
                    int focusability = tabWidget.getDescendantFocusability();
                    // Blocking descendant focus while selecting the tab stops a tab indicator from
                    // taking focus as part of the switch; the earlier focusability is restored
                    // afterwards.
                    tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    tabHost.setCurrentTab(position);
                    tabWidget.setDescendantFocusability(focusability);
                    guard[0] = null;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager()));
    }

    private void addTabs() {
        AuthorityCache authCache = cacheManager.getAuthorityCache();
        // 正常业务一直显示
        tabs.put(normalTabIndex, new TabInfo("正常业务", R.drawable.tab_item_signing,
                FragmentNormalBiz.class));
        // Without APP10001 the returned tab is dropped and the later indexes shift down. E.g.
        // without both authorities, normal stays 0, mine goes from 3 to 2 to 1, and returned and
        // submitted become -1.
        if (authCache.hasAuthority("APP10001")) {
            // 有权限， 显示退回业务tab
            tabs.put(returnedTabIndex, new TabInfo("退回业务", R.drawable.tab_item_returned,
                    FragmentReturnedBiz.class));
        } else {
            returnedTabIndex = -1;
            submittedTabIndex--;
            mineTabIndex--;
        }
        
        if (authCache.hasAuthority("APP10002")) {
            // 有权限， 显示已提交
            tabs.put(submittedTabIndex, new TabInfo(getString(R.string.submitted_title),
                    R.drawable.tab_item_submitted, FragmentSubmitted.class));
        } else {
            submittedTabIndex = -1;
            mineTabIndex--;
        }

        tabs.put(mineTabIndex, new TabInfo(getString(R.string.mine_title), R.drawable.tab_item_mine,
                FragmentMine.class));
    }

    /** 创建TabItem视图 */
    private View createTabIndicator(TabInfo tabInfo) {
        View view = inflater.inflate(R.layout.main_tab_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setImageResource(tabInfo.getIconRes());
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(tabInfo.getTitle());
        return view;
    }

    @Override
    public void onBackPressed() {
        backPressCount++;
        // The first press shows a hint and starts a timer that resets the count after 2000 ms on
        // the timer's own thread, which is why the field is volatile; a second press before then
        // exits the app.
        if (backPressCount == 1) {
            showToastRes(R.string.main_msg_one_more_back_to_exit_app, Toast.LENGTH_SHORT);
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    backPressCount = 0;
                    timer.cancel();
                }
            }, 2000);
        } else if (backPressCount == 2) {
            MyApplication.getInstance().exitApp();
        }
    }

    /**
     * Returns the fragment last recorded for a tab, or null for an index without a tab or a page
     * not yet created.
     */
    public ABaseFragment getFragment(int position) {
        TabInfo tabInfo = tabs.get(position);
        return tabInfo != null ? tabInfo.getFragment() : null;
    }

    public void setBadgeCount(int position, int count) {
        TabInfo tabInfo = tabs.get(position);
        if (tabInfo != null) {
            TextView badgeView = tabInfo.getTabView();
            // The badge view is looked up once, from the tab indicator at the same position, and
            // cached in TabInfo.
            if (badgeView == null) {
                View tabView = tabHost.getTabWidget().getChildAt(position);
                badgeView = (TextView) tabView.findViewById(R.id.tabBadge);
                tabInfo.setTabView(badgeView);
            }

            // A count of zero or less hides the badge; e.g. a count of 5 shows the text "5".
            if (count > 0) {
                badgeView.setText(String.valueOf(count));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
        }
    }

    public void refreshBiz() {
        FragmentNormalBiz normalBizFragment = (FragmentNormalBiz) getFragment(normalTabIndex);
        if (normalBizFragment != null) {
            normalBizFragment.refreshAll();
        }

        // When returnedTabIndex is -1 there is no map entry, so getFragment gives null and this
        // refresh is skipped.
        FragmentReturnedBiz returnedBizFragment = (FragmentReturnedBiz) getFragment(returnedTabIndex);
        if (returnedBizFragment != null) {
            returnedBizFragment.refreshAll();
        }

        refreshSubmitted();

        FragmentMine mineFragment = (FragmentMine) getFragment(mineTabIndex);
        if (mineFragment != null) {
            mineFragment.refreshUserInfo();
        }
    }

    /** 重新读取已提交列表 */
    public void refreshSubmitted() {
        FragmentSubmitted submittedFragment = (FragmentSubmitted) getFragment(submittedTabIndex);
        if (submittedFragment != null) {
            submittedFragment.refresh();
        }
    }

    public boolean hasPendingSign() {
        // Only the normal and returned tabs are checked; a missing returned tab at index -1 gives
        // null and is skipped.
        int[] tabIndexes = { normalTabIndex, returnedTabIndex };

        boolean hasPending = false;
        for (int index : tabIndexes) {
            AFragmentSignCommonWrapper fragment = (AFragmentSignCommonWrapper) getFragment(index);
            if (fragment != null && fragment.hasPendingBusiness()) {
                hasPending = true;
                break;
            }
        }
        return hasPending;
    }

    private class FragmentTabAdapter extends FragmentPagerAdapter {

        public FragmentTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo tabInfo = tabs.get(position);
            // Fragments are created by reflection, so each fragment class needs an accessible
            // no-argument constructor; any failure is rethrown as an unchecked exception.
            Class<? extends ABaseFragment> fragmentClass = tabInfo.getFragmentClass();
            try {
                ABaseFragment fragment = fragmentClass.newInstance();
                tabInfo.setFragment(fragment);
                return fragment;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fragment that the fragment manager restored after a recreation never passes
            // through getItem, so each page's fragment is recorded here as well.
            ABaseFragment fragment = (ABaseFragment) super.instantiateItem(container, position);
            tabs.get(position).setFragment(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }

    /** Tab内容为空视图, 实际内容由ViewPager显示 */
    private class EmptyTabContentFactory implements TabHost.TabContentFactory {
        @Override
        public View createTabContent(String tag) {
            // TabHost needs content for each tab, so a zero-size placeholder view is supplied.
            View view = new View(MainActivity.this);
            view.setMinimumHeight(0);
            view.setMinimumWidth(0);
            return view;
        }
    }
}
