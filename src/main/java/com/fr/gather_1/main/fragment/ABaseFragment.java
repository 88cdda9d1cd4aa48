/*
 * Base fragment that keeps its root view across view recreation and runs initData once per
 * instance. Subclasses supply createView and initData. The launch helpers start an activity and
 * then apply the host's enter animation, so the host activity must be an ABaseFragmentActivity.
 */
package com.fr.gather_1.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fr.gather_1.comm.activity.ABaseFragmentActivity;

public abstract class ABaseFragment extends Fragment {

    protected abstract View createView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState);
    protected abstract void initData(Bundle savedInstanceState);

    private View rootView;
    private boolean dataLoaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root view may still be attached to its old container. Detaching it first avoids
        // the exception thrown when adding a view that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = createView(inflater, container, savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated can run again when the view is recreated. The flag keeps initData to
        // one call, so only the first savedInstanceState is ever passed to it.
        if (!dataLoaded) {
            initData(savedInstanceState);
            dataLoaded = true;
        }
    }

    /**
     * The cast throws ClassCastException if the host activity is not an ABaseFragmentActivity. The
     * animation is applied after the start call.
     */
    public void launchActivity(Intent intent) {
        super.startActivity(intent);
        ((ABaseFragmentActivity) getActivity()).applyEnterAnim();
    }

    public void launchActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        ((ABaseFragmentActivity) getActivity()).applyEnterAnim();
    }

}
