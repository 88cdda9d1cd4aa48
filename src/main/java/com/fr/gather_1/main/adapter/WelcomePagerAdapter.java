/*
 * Shows the welcome pages, one per image resource in IconResIds.icons. Each page is inflated once
 * and kept in viewCache, so a revisited page reuses its view. Only the last page shows an enter
 * button, which calls the listener's onFinish.
 */
package com.fr.gather_1.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fr.gather_1.IconResIds;
import com.fr.gather_1.R;
import com.fr.gather_1.main.activity.SplashActivity;

import java.util.HashMap;
import java.util.Map;

public class WelcomePagerAdapter extends PagerAdapter {
    private SplashActivity activity;

    private int[] imageIds = IconResIds.icons;

    private LayoutInflater inflater;

    /**
     * Views are kept for every visited position for the adapter's whole life; destroyItem only
     * detaches them from the container.
     */
    private Map<Integer, View> viewCache = new HashMap<>();

    private SplashActivity.WelcomeListener enterListener;

    public WelcomePagerAdapter(SplashActivity activity, SplashActivity.WelcomeListener enterListener) {
        this.activity = activity;
        this.enterListener = enterListener;
        inflater = this.activity.getLayoutInflater();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View pageView = viewCache.get(position);
        // A cached view was detached in destroyItem, so it has no parent and can be added again.
        if (pageView != null) {
            container.addView(pageView);
        } else {
            pageView = inflater.inflate(R.layout.splash_welcome, null);
            ImageView pageImg = (ImageView) pageView.findViewById(R.id.imageView);
            pageImg.setImageDrawable(activity.getResources().getDrawable(imageIds[position]));

            // The button is made visible only on the last page; the other pages keep the layout's
            // own setting.
            if (position == getCount() - 1) {
                Button button = (Button) pageView.findViewById(R.id.btnEnter);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterListener.onFinish();
                    }
                });
            }

            viewCache.put(position, pageView);
            container.addView(pageView);
        }

        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = viewCache.get(position);
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }
}
