/*
 * Wraps a ListView with a loading overlay and an empty-result overlay, all inflated from one
 * layout. loadAdapter shows the loading overlay and builds the adapter on a background thread
 * through AdapterSource. On completion it sets the adapter on the list, hides the loading overlay,
 * shows the empty overlay when the list has no rows and then calls onAdapterLoaded. reload runs
 * the same overlay update synchronously around a refresh supplied by the caller.
 */
package com.fr.gather_1.comm.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fr.gather_1.R;

/**
 * 加载列表显示的列表组件.<br>
 * 
 * 此组件用于显示需要通过AsyncTask异步加载数据并用ListView显示的数据信息，此组件#loadAdapter()需要在主线程中操作，要求实现
 * {@link AdapterSource}方法，用于异步加载ListView需要的数据，
 * 此组件展示效果如下：<br>
 * <ul>
 * <li>1.正在异步加载适配器数据时，显示“加载中界面”。</li>
 * <li>2.加载完毕且ListView中没有任何数据时，显示“无结果界面”。</li>
 * <li>3.加载完毕且ListView中包含有数据时，隐藏“无结果界面”。</li>
 * </ul>
 */
public class LoadingListView extends FrameLayout {

    /** 显示ListView的组件. */
    private ListView listView;

    /** “加载中”界面. */
    private ViewGroup loadingView;

    /** “无结果”界面. */
    private ViewGroup emptyView;

    /** listView加载Adapter资源. */
    public interface AdapterSource {

        /** 创建Adapter时运行（在后台线程中），请不要在此方法中引入任何界面操作. */
        public BaseAdapter createAdapter();

        /** Adapter加载完毕时调用. */
        public void onAdapterLoaded();
    }

    /** 重新加载监听器. */
    public interface OnReloadListener {

        public void onReload();
    }

    /**
     * 执行加载Adapter的逻辑.
     * 
     * 在后台创建Adapter，完成后设置到ListView并更新界面显示.
     */
    public void loadAdapter(final AdapterSource source) {
        // Runs on the shared thread pool, so overlapping loads run in parallel and the one that
        // finishes last sets the final adapter.
        new AsyncTask<Void, Void, BaseAdapter>() {
            @Override
            protected void onPreExecute() {
                // Runs on the thread that calls loadAdapter, which must be the main thread since
                // it changes a view.
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected BaseAdapter doInBackground(Void... params) {
                return createAdapter(params);
            }

            @Override
            protected void onPostExecute(BaseAdapter adapter) {
                showAdapter(adapter);
            }

            protected BaseAdapter createAdapter(Void... params) {
                return source.createAdapter();
            }

            protected void showAdapter(BaseAdapter adapter) {
                listView.setAdapter(adapter);
                updateVisibility();

                // Called after the adapter is in place and the overlays are updated, so the
                // callback sees the final state.
                source.onAdapterLoaded();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 支持用户手动重加载效果的加载方法.
     * 
     * @param listener 监听
     */
    public void reload(final OnReloadListener listener) {
        // All three steps run in one call on the caller's thread, and the list's row count after
        // onReload decides which overlay stays visible.
        loadingView.setVisibility(View.VISIBLE);
        listener.onReload();
        updateVisibility();
    }

    private void updateVisibility() {
        loadingView.setVisibility(View.GONE);

        // Visibility is only set when it changes. For example, with 0 rows and the empty view gone
        // it becomes visible; with 5 rows it is hidden.
        if (listView.getCount() > 0 && emptyView.getVisibility() != View.GONE) {
            emptyView.setVisibility(View.GONE);
        } else if (listView.getCount() == 0 && emptyView.getVisibility() != View.VISIBLE) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public LoadingListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.loading_list_view, this);

        // The three ids must exist in the inflated layout; a missing one leaves a null field that
        // fails at first use.
        listView = (ListView) this.findViewById(R.id.need_load_list);
        loadingView = (ViewGroup) this.findViewById(R.id.need_load_bg);
        emptyView = (ViewGroup) this.findViewById(R.id.need_no_result_bg);
    }

    public LoadingListView(Context context) {
        this(context, null);
    }

    /**
     * 获取列表组件.
     * 
     * @return {@link #listView}
     */
    public ListView getListView() {
        return listView;
    }
}
