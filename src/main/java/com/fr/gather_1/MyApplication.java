/*
 * Application subclass that publishes itself as a static singleton. On start it installs the crash
 * handler, creates the shared preferences, activity stack, database helper and session cache, and
 * configures the web-service client from diff.properties. exitApp finishes every tracked activity,
 * resets OSS and drops the session cache.
 */
package com.fr.gather_1;

import android.app.Application;

import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.util.PropertiesLoader;
import com.fr.gather_1.webservice.client.WebServiceClient;

import java.util.Properties;

/**
 * 应用类
 */
public class MyApplication extends Application {

	private UserPrefs userPrefs;
	private ActivityStack activityStack;
	private SessionCache dataCache;
	private DbHelper dbHelper;

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before CrashHandler.init, because a crash calls
		// MyApplication.getInstance().exitApp().
		instance = this;
		CrashHandler.getInstance().init(getApplicationContext());
		getActivityStack();
		getUserPrefs();
		getDbHelper();
		getDataCache();
		initWebService();
	}

	private void initWebService() {
		// The namespace and endpoint for WebServiceClient are read from diff.properties.
		Properties p = PropertiesLoader.loadProperties("diff.properties");
		WebServiceClient.init(p.getProperty("webservice.nameSpace.plat"),
				p.getProperty("webservice.endPoint.plat"));
	}

	/**
	 * 全局DB对象
	 */
	public synchronized DbHelper getDbHelper() {
		if (dbHelper == null)
			dbHelper = new DbHelper(this);
		return dbHelper;
	}

	/**
	 * 全局下SharedPreferences对象
	 */
	public UserPrefs getUserPrefs() {
		if (userPrefs == null) {
			userPrefs = new UserPrefs(this);
		}

		return userPrefs;
	}

	/**
	 * 已打开页面栈
	 */
	public ActivityStack getActivityStack() {
		if (activityStack == null) {
			activityStack = new ActivityStack(this);
		}
		return activityStack;
	}

	/**
	 * 本次登陆期间的数据缓存对象
	 */
	public SessionCache getDataCache() {
		if (dataCache == null) {
			dataCache = new SessionCache();
		}
		return dataCache;
	}

	/**
	 * 退出程序时，销毁各部件
	 */
	public void exitApp() {
		// activityStack is non-null here because onCreate created it.
		activityStack.finishAll();

		OssManager.reset();

		// The next getDataCache call creates a fresh, empty cache.
		dataCache = null;
	}
}
