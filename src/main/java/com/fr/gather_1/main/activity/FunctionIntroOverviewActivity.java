/*
 * Lists the available function introductions by title and opens FunctionIntroActivity with the
 * chosen entry's text and image resource arrays. The entries are built once in onCreate. The
 * new-business intro is always added first, the upload and download intros are added only when the
 * cached authorities include their codes, and SceneIntroHelper then adds to the same list. Each
 * entry is a map whose keys must match the extra names that FunctionIntroActivity reads.
 */
package com.fr.gather_1.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.SceneIntroHelper;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.comm.cache.SessionCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能介绍概览, 即用户点击后能进入单项功能介绍的页面
 */
public class FunctionIntroOverviewActivity extends BaseActivity {
    /**
     * Taken from the application instance when the activity is constructed; buildItems reads its
     * authority cache.
     */
    private final SessionCache cacheManager = MyApplication.getInstance().getDataCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_intro_overview_activity);

        // Item列表
        final List<Map<String, Object>> items = buildItems();
        // Only the title key is bound to a view; the two arrays stay in the map for the click
        // handler.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, items, R.layout.function_intro_overview_list_item,
                new String[]{"title"}, new int[]{R.id.title});

        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(simpleAdapter);
        // 点击item进入单项功能介绍的界面
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows; with only APP30004
                // granted, position 1 is the download intro. Entries from SceneIntroHelper are
                // read the same way, so they need the same three keys or the next screen gets null
                // arrays.
                Map<String, Object> item = items.get(position);
                Intent intent = new Intent(FunctionIntroOverviewActivity.this, FunctionIntroActivity.class);
                intent.putExtra("title", (String) item.get("title"));
                intent.putExtra("textResIdArray", (int[]) item.get("textResIdArray"));
                intent.putExtra("imgResIdArray", (int[]) item.get("imgResIdArray"));
                startActivityWithAnim(intent);
            }
        });
    }

    private List<Map<String, Object>> buildItems() {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        // 新增业务, 默认都有
        {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("title", getString(R.string.function_intro_overview_new_biz_title));  // 标题
            // The next screen pairs these two arrays by index, so they must have the same length,
            // 4 and 4 here.
            item.put("textResIdArray", new int[]{R.string.function_intro_new_biz_1, R.string.function_intro_new_biz_2,
                    R.string.function_intro_new_biz_3,R.string.function_intro_new_biz_4 });
            item.put("imgResIdArray", new int[]{R.drawable.function_intro_new_biz_1, R.drawable.function_intro_new_biz_2,
                    R.drawable.function_intro_new_biz_3, R.drawable.function_intro_new_biz_4});

            result.add(item);
        }

        // 上传业务
        if ( cacheManager.getAuthorityCache ().hasAuthority ( "APP30001" ) ) {
            // Reached only when APP30001 is granted; without it every later entry moves up one
            // position.
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("title", getString(R.string.function_intro_overview_upload_biz_title));  // 标题
            item.put("textResIdArray", new int[]{R.string.function_intro_upload_biz_1,
                    R.string.function_intro_upload_biz_2});
            item.put("imgResIdArray", new int[]{R.drawable.function_intro_upload_biz_1,
                    R.drawable.function_intro_upload_biz_2});

            result.add(item);
        }
        // 下载业务
        if ( cacheManager.getAuthorityCache ().hasAuthority ( "APP30004" ) ) {
            // Needs APP30004. With both codes granted this entry sits at position 2, after new
            // business and upload.
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("title", getString(R.string.function_intro_overview_download_biz_title));
            item.put("textResIdArray", new int[]{R.string.function_intro_download_biz_1,
                    R.string.function_intro_download_biz_2,
                    R.string.function_intro_download_biz_3});
            item.put("imgResIdArray", new int[]{R.drawable.function_intro_download_biz_1,
                    R.drawable.function_intro_download_biz_2,
                    R.drawable.function_intro_download_biz_3});
            result.add(item);
        }

        // 场景介绍
        SceneIntroHelper.addSceneIntroPage(this, result);

        // The list now holds the built-in entries plus whatever SceneIntroHelper added, and it is
        // built only once per onCreate.
        return result;
    }
}
