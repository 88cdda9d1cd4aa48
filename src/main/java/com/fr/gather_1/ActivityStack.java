/*
 * Keeps an ordered list of open activities that callers must push and remove themselves. The app
 * can then finish them all at once, look one up by its exact class, or read how many are open.
 */
package com.fr.gather_1;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 方便管理多个打开的Activity
 */
public class ActivityStack {
	
	private Context context;
	private List<Activity> activities = new ArrayList<Activity>();

	public ActivityStack(Context context) {
		this.context = context;
	}
	
	/**
	 * 入栈，将Activity放入堆栈
	 */
	public void push(Activity activity) {
		activities.add(activity);
	}
	
	/**
	 * 移除，将Activity从堆栈移除
	 */
	public void remove(Activity activity) {
		activities.remove(activity);
	}
	
	/**
	 * 关闭程序时,结束所有Activity
	 */
	public void finishAll() {
		// Walks from the newest entry back to the oldest and only calls finish() on each one. The
		// list itself is not cleared by this loop.
		for (int i = activities.size() -1 ; i >= 0; i--) {
			activities.get(i).finish();
		}
	}
	
	/**
	 * 查找指定类型的Activity
	 */
	public Activity findActivity(Class<? extends Activity> clazz){
		for (Activity activity : activities) {
			// Matches the exact runtime class, so a subclass of clazz does not match. When several
			// instances match, the earliest pushed one is returned.
			if(activity.getClass() == clazz)
				return activity;
		}
		return null;
	}

	/**
	 * @return 页面栈深度
	 */
	public int getSize() {
		return activities.size();
	}
}
