/*
 * Returned-business tab: reuses the shared wrapper list with return mode switched on, its own
 * layout and the returned tab index.
 */
package com.fr.gather_1.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fr.gather_1.R;
import com.fr.gather_1.main.activity.MainActivity;

public class FragmentReturnedBiz extends AFragmentSignCommonWrapper {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.returned_biz_fragment, null);
    }

    @Override
    protected boolean isReturnMode() {
        // Return mode on, as opposed to false in the normal-business tab.
        return true;
    }

    @Override
    public int getTabType() {
        return MainActivity.returnedTabIndex;
    }
}
