/*
 * Shows one function's introduction as rows that each pair a text resource with an image resource,
 * under a title passed in the starting intent. The intent must carry the extras title,
 * textResIdArray and imgResIdArray, and the two arrays are paired by index.
 */
package com.fr.gather_1.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.main.adapter.FunctionIntroAdapter;
import com.fr.gather_1.main.bean.IntPair;

/**
 * 功能介绍
 */
public class FunctionIntroActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_intro_activity);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        int[] textResIdArray = intent.getIntArrayExtra("textResIdArray");
        int[] imgResIdArray = intent.getIntArrayExtra("imgResIdArray");
        ((TextView)findViewById(R.id.txtTopBarTitle)).setText(title);

        // The row count follows the text array, so the image array must be at least as long: 4
        // texts and 4 images give 4 rows. A shorter image array throws, and so does a missing
        // array.
        IntPair[] data = new IntPair[textResIdArray.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = new IntPair(textResIdArray[i],imgResIdArray[i]);
        }
        FunctionIntroAdapter adapter = new FunctionIntroAdapter(this, data);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }
}
