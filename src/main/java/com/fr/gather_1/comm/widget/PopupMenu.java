/*
 * Shows a 180 dp wide drop-down list below an anchor view and records the position of the tapped
 * row before closing. toggle opens the menu, shifted 13 dp up onto the anchor, or closes it if it
 * is already open. getSelectedIndex reports the last tap, or -1 if there has been none.
 */
package com.fr.gather_1.comm.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fr.gather_1.R;
import com.fr.gather_1.main.adapter.PopupMenuAdapter;
import com.fr.gather_1.util.DensityUtil;

public class PopupMenu extends PopupWindow {
	private int selectedIndex;

    private Context context;

    {
        // -1 means no row has been tapped. The value is never reset, so after a later close
        // without a tap the previous index is still returned.
        selectedIndex = -1;
    }

    public PopupMenu(Context context, PopupMenuAdapter adapter) {
    	this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View included = inflater.inflate(R.layout.popup_menu, null);

        setContentView(included);
        setWidth(DensityUtil.dip2px(context, 180));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        // A background drawable must be set for outside touches to close a PopupWindow on older
        // platform versions; a transparent one leaves the layout's own look unchanged.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        update();
        setAnimationStyle(R.style.PopupAnimation);

        // Returning false never consumes a touch, so every event goes on to the window's normal
        // handling.
        setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        ListView list = (ListView) included.findViewById(R.id.itemList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before dismiss so a dismiss listener can read the index.
				selectedIndex = position;
				dismiss();
			}
		});
    }

    /**
     * 获取选中项的索引
     */
    public int getSelectedIndex() {
    	return selectedIndex;
    }

    /**
     * 弹出式菜单的开关
     */
    public void toggle(View anchor) {
        if (!isShowing()) {
            // The negative y offset, converted from dp by DensityUtil, pulls the menu up over the
            // anchor's lower edge.
            showAsDropDown(anchor, 0, DensityUtil.dip2px(context, -13));
        } else {
            dismiss();
        }
    }
}
