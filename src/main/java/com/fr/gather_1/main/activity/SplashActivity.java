/*
 * Startup screen that shows a splash image, checks the app version online when the network is
 * allowed, then hands off after a one second delay. A background timer posts message 256 to
 * SplashHandler, which runs on the main thread. On the first run the handler reveals the welcome
 * pager, and the pager's WelcomeListener later starts the next screen. Otherwise it opens login or
 * gesture-lock verification directly. The skipped flag, set by Back, stops a pending handoff, and
 * a newer version shows the update dialog without scheduling any handoff.
 */
package com.fr.gather_1.main.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.fr.gather_1.CrashHandler;
import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.UserPrefs;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.main.adapter.WelcomePagerAdapter;
import com.fr.gather_1.util.NetworkUtils;
import com.fr.gather_1.webservice.config.ServiceConfig;
import com.fr.gather_1.webservice.outPutBean.AppVersionOutputBean;
import com.fr.gather_1.webservice.task.AppUpdateChecker;
import com.fr.gather_1.webservice.task.WebserviceAsyncTask;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
	private ImageView splashImage;
	/**
	 * With a single entry, setWeekdaySplash skips the weekday math and always uses index 0.
	 */
	private int[] splashImages = new int[] { R.drawable.main_splash1 };
	
	private boolean skipped;
	private UserPrefs prefs = MyApplication.getInstance().getUserPrefs();
	/**
	 * Built during construction on the main thread, so messages sent from the timer thread are
	 * handled on the UI thread.
	 */
	private Handler splashHandler = new SplashHandler(this);
	private WebserviceAsyncTask<AppVersionOutputBean> versionTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash_activity);
		
		splashImage = (ImageView) this.findViewById(R.id.imgSplash);
		setWeekdaySplash();
		
		// The pager is only set up while the welcome is still pending; SplashHandler makes its
		// layout visible later.
		if (prefs.isShowWelcome()) {
			final ViewPager welcomePager = (ViewPager) this.findViewById(R.id.welcomePager);
			final CirclePageIndicator welcomeIndicator = (CirclePageIndicator) this.findViewById(R.id.welcomeIndicator);
			welcomePager.setAdapter(new WelcomePagerAdapter(this, new WelcomeListener() {
				
				@Override
				public void onFinish() {
					startNextActivity();
				}
			}));
			
			welcomeIndicator.setViewPager(welcomePager);
		}
		
		NetworkUtils.checkNetworkAndNotify(this, false, new NetworkUtils.NetworkCallback() {
			@Override
			public void onAllowed() {
				// 联网检查App版本
				final AppUpdateChecker updateChecker = new AppUpdateChecker(SplashActivity.this);
				versionTask = new WebserviceAsyncTask<AppVersionOutputBean> (
						WebserviceAsyncTask.VERSION_CHECK.NONE, SplashActivity.this, new WebserviceAsyncTask.Callback<AppVersionOutputBean>() {

							@Override
							public AppVersionOutputBean produce() {
								return updateChecker.requestVersion();
							}

							@Override
							public void onResult(AppVersionOutputBean result) {
								if (result == null) {
									// 异常情况，直接进入下一页面
									scheduleHandoff();
								} else if (result.isResult()) {
									// Only this branch skips scheduleHandoff, so the splash stays
									// up behind the update dialog.
									if (updateChecker.isNewerVersion()) {
										// 新版本
										updateChecker.showUpdateDialog();
									} else {
										// 上传Crash错误的数据
										CrashHandler.getInstance().uploadReports();
										
										if (updateChecker.isConfigOutdated()) {
											// Set before scheduleHandoff, so startNextActivity
											// reads it and opens the login screen instead of
											// gesture verification.
											prefs.setForceLogin(true);
										}
										
										scheduleHandoff();
									}
								} else {
									// 检测失败，提示信息
									showToast(result.getRemark(), Toast.LENGTH_SHORT);
									scheduleHandoff();
								}
							}
						}, null, ServiceConfig.TimeoutConfig.splashCheckVersionTimeout);
				
				// 不提示异常
				versionTask.setShowError(false);

				// 在线程池中执行
				versionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			@Override
			public void onRejected() {
				// Without network access there is no version check, and the app moves straight to
				// the timed handoff.
				scheduleHandoff();
			}
		}, false);
	}
	
	/**
	 * 启动过渡等待
	 */
	private void scheduleHandoff() {
		// Checked both here and inside the task, so Back pressed during the one second wait still
		// stops the handoff.
		if (!skipped) {
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// 再次检测skip标识，确保能跳过启动页
					if (!skipped) {
						// 256 is the only code SplashHandler acts on.
						splashHandler.obtainMessage(256).sendToTarget();
					}
					// The timer runs once, so cancelling it after that run ends its thread.
					timer.cancel();
				}
			};

			timer.schedule(task, 1000);
		}
	}
	
	/**
	 * 按星期几显示启动图片
	 */
	private void setWeekdaySplash() {
		int index = 0;
		int count = splashImages.length;
		if (count > 1) {
			// 周一为1，周日为7
			Calendar calendar = Calendar.getInstance();
    		int day = calendar.get(Calendar.DAY_OF_WEEK);
    		day = (day == 1) ? 7 : day - 1;
			// For example, with three images Thursday gives DAY_OF_WEEK 5, mapped to 4, and index
			// (4 - 1) % 3 = 0.
			index = (day - 1) % count;
		}
		
		splashImage.setImageResource(splashImages[index]);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops onResult from running after the screen is gone.
		if (versionTask != null)
			versionTask.cancel(true);
		
		super.onDestroy();
	}
	
	/**
	 * 按返回键的时候，退出应用
	 */
	@Override
	public void onBackPressed() {
		// Set before exiting so a timer still waiting will not post a handoff message.
		skipped = true;
		MyApplication.getInstance().exitApp();
	}
	
	/**
	 * 开始下一个activity
	 */
	private void startNextActivity() {
		Intent intent = null;
		// A stored gesture password leads to gesture verification unless a login is forced;
		// without one, the user always logs in.
		if (prefs.getGestureLockPwd().length() > 0) {
			if (prefs.isForceLogin()) {
				intent = new Intent(SplashActivity.this, LoginActivity.class);
			} else {
				intent = new Intent(SplashActivity.this, GestureLockVerifyActivity.class);
				intent.putExtra("verifyIntent", 1);
			}
		} else {
			intent = new Intent(SplashActivity.this, LoginActivity.class);
		}
		
		startActivity(intent);
		overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
		
		finish();
	}
	
	/**
	 * Holds the activity weakly, so a pending message does not keep a destroyed screen in memory.
	 */
	private static class SplashHandler extends Handler {
		private final WeakReference<SplashActivity> activityRef;
		
		public SplashHandler(SplashActivity activity) {
			activityRef = new WeakReference<SplashActivity> (activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity activity = activityRef.get();
			if (activity != null) {
				if (msg.what == 256) {
					// The welcome flag is cleared once the pager is shown, so later launches go
					// straight to the next activity.
					if (activity.prefs.isShowWelcome()) {
						activity.findViewById(R.id.layoutWelcome).setVisibility(View.VISIBLE);
						activity.splashImage.setVisibility(View.GONE);
						activity.prefs.setShowWelcome(false);
					} else {
						activity.startNextActivity();
					}
				}
			}
		}
	}
	
	/**
	 * Passed to WelcomePagerAdapter; its onFinish starts the next activity after the welcome
	 * pages.
	 */
	public interface WelcomeListener {
		public void onFinish();
	}
}
