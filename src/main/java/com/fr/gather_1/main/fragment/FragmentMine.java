/*
 * Builds the "mine" page. It shows the login state, offers logout, links to the intro, security
 * and about screens, runs a manual version check, dials the hotline and exits the app. onCreate
 * caches the hosting MainActivity and the session cache. initData first looks up the widgets from
 * the created view, then fills them and wires every click. refreshUserInfo is public so the
 * activity can re-sync the two login layouts with the cached user. The running version-check task
 * is kept in a field so onDestroy can cancel it.
 */
package com.fr.gather_1.main.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.OssManager;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.cache.SessionCache;
import com.fr.gather_1.comm.cache.bean.UserInfo;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.main.activity.AboutUsActivity;
import com.fr.gather_1.main.activity.FunctionIntroOverviewActivity;
import com.fr.gather_1.main.activity.LoginActivity;
import com.fr.gather_1.main.activity.MainActivity;
import com.fr.gather_1.main.activity.SafeManageActivity;
import com.fr.gather_1.util.CallState;
import com.fr.gather_1.util.NetworkUtils;
import com.fr.gather_1.util.ScreenUtils;
import com.fr.gather_1.webservice.config.ServiceConfig;
import com.fr.gather_1.webservice.outPutBean.AppVersionOutputBean;
import com.fr.gather_1.webservice.task.AppUpdateChecker;
import com.fr.gather_1.webservice.task.WebserviceAsyncTask;

/**
 * 我的
 */
public class FragmentMine extends ABaseFragment {

	/**
	 * Assigned by a cast in onCreate, so this fragment works only inside MainActivity; any other
	 * host throws ClassCastException.
	 */
	private MainActivity activity;
	private SessionCache userCache;

	private ViewGroup layoutNotLogined;
	private ViewGroup layoutLogined;
	private TextView branchText;
	private TextView userText;
	private Button logoutButton;

	private ViewGroup layoutFunctionIntro;
	private ViewGroup layoutSafeManage;

	private ViewGroup layoutCheckUpdate;
	private TextView checkNewText;
	/**
	 * Holds the most recent manual version-check task. Each click replaces it, so onDestroy
	 * cancels only the latest one.
	 */
	private WebserviceAsyncTask<AppVersionOutputBean> versionCheckTask;

	private ViewGroup layoutAboutUs;
	private ViewGroup layoutHotline;
	private Button exitAppButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainActivity) getActivity();
		userCache = MyApplication.getInstance().getDataCache();
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means the root element's layout parameters are not resolved
		// against a container.
		return inflater.inflate(R.layout.mine_fragment, null);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		initViews();

		refreshUserInfo();
		// Shows the installed version name until a check result replaces the message with a toast.
		checkNewText.setText(getString(R.string.mine_txt_current_version, ScreenUtils.getVersionName()));

		layoutNotLogined.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, LoginActivity.class);
				launchActivity(intent);
			}
		});
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pending upload count is read when logout is tapped and captured as final.
				// Both the dialog text and the confirm action use this snapshot, not the count at
				// confirmation time.
				final int cnt = OssManager.getPendingCount();
				String message = (cnt > 0) ? getString(R.string.mine_confirm_logout_and_cancel_upload) : getString(R.string.mine_confirm_logout);
				ConfirmDialog dialog = new ConfirmDialog(activity, message);
				dialog.setPositiveAction(new CustomDialog.PositiveAction() {
					@Override
					public void perform(View view) {
						// Pending uploads are cancelled before the reset, and the user is cleared
						// after it. The business lists are refreshed last so they see the
						// logged-out state.
						if (cnt > 0) {
							OssManager.cancelAllUploads();
						}
						OssManager.reset();
						userCache.clearUserInfo();
						activity.refreshBiz();
					}
				});
				dialog.show();
			}
		});
		layoutFunctionIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, FunctionIntroOverviewActivity.class);
				launchActivity(intent);
			}
		});
		layoutSafeManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SafeManageActivity.class);
				launchActivity(intent);
			}
		});
		layoutCheckUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check runs only if the network test allows it; a rejection does nothing
				// here.
				NetworkUtils.checkNetworkAndNotify(activity, false, new NetworkUtils.NetworkCallback() {
					@Override
					public void onAllowed() {
						final AppUpdateChecker checker = new AppUpdateChecker(activity);
						versionCheckTask = new WebserviceAsyncTask<AppVersionOutputBean>(WebserviceAsyncTask.VERSION_CHECK.NONE, activity,
								new WebserviceAsyncTask.Callback<AppVersionOutputBean>() {
									@Override
									public AppVersionOutputBean produce() {
										return checker.requestVersion();
									}
									@Override
									public void onResult(AppVersionOutputBean result) {
										handleVersion(result);
									}
									// 处理版本检查结果
									private void handleVersion(AppVersionOutputBean data) {
										// A null result is dropped with no message.
										if (data == null) {
											return;
										}
										// Unlike the upload paths, this has no
										// outdated-configuration branch: when there is no newer
										// version, the user is simply told the app is up to date.
										if (data.isResult()) {
											if (checker.isNewerVersion()) {
												checker.showUpdateDialog();
											} else {
												activity.showToastRes(R.string.comm_msg_lastest_version, Toast.LENGTH_SHORT);
											}
										} else {
											activity.showToast(data.getRemark(), Toast.LENGTH_SHORT);
										}
									}
								}, activity.getString(R.string.comm_msg_checking_version), ServiceConfig.TimeoutConfig.commonTimeout);
						versionCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					@Override
					public void onRejected() {
					}
				}, true);
			}
		});
		layoutAboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, AboutUsActivity.class);
				launchActivity(intent);
			}
		});
		layoutHotline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the hotline number prefilled rather than
				// placing the call. The static CallState.dialing flag is set before the dialer
				// starts.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.comm_txt_hotline_value)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				CallState.dialing = true;
				launchActivity(intent);
			}
		});
		exitAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The app name is inserted into the exit prompt, and exitApp runs only on
				// confirmation.
				ConfirmDialog dialog = new ConfirmDialog(activity, getString(R.string.mine_confirm_exit_app, getString(R.string.app_name)));
				dialog.setPositiveAction(new CustomDialog.PositiveAction() {
					@Override
					public void perform(View view) {
						MyApplication.getInstance().exitApp();
					}
				});
				dialog.show();
			}
		});
	}

	// 初始化控件
	private void initViews() {
		// getView() must already return the created view, so this runs from initData and not
		// before createView.
		View view = getView();
		layoutNotLogined = (ViewGroup) view.findViewById(R.id.layout_not_logined);
		layoutLogined = (ViewGroup) view.findViewById(R.id.layout_logined);
		branchText = (TextView) view.findViewById(R.id.mine_branch_txt);
		userText = (TextView) view.findViewById(R.id.mine_user_txt);
		logoutButton = (Button) view.findViewById(R.id.mine_logout_btn);

		layoutFunctionIntro = (ViewGroup) view.findViewById(R.id.layout_function_intro);
		layoutSafeManage = (ViewGroup) view.findViewById(R.id.layout_safe_manage);

		layoutCheckUpdate = (ViewGroup) view.findViewById(R.id.layout_check_update);
		checkNewText = (TextView) view.findViewById(R.id.mine_checknew_txt);

		layoutAboutUs = (ViewGroup) view.findViewById(R.id.layout_about_us);
		layoutHotline = (ViewGroup) view.findViewById(R.id.layout_hotline);
		exitAppButton = (Button) view.findViewById(R.id.btn_exit_app);
	}

	// 更新当前登入用户信息（供外界调用）
	public void refreshUserInfo() {
		// When no user is cached, both text fields are cleared as well, so a previous user's
		// branch and name do not linger in the hidden layout.
		UserInfo user = userCache.getUserInfo();
		if (user != null) {
			branchText.setText(user.getBranchName());
			userText.setText(user.getName());
			layoutNotLogined.setVisibility(View.GONE);
			layoutLogined.setVisibility(View.VISIBLE);
		} else {
			layoutLogined.setVisibility(View.GONE);
			layoutNotLogined.setVisibility(View.VISIBLE);
			branchText.setText("");
			userText.setText("");
		}
	}

	@Override
	public void onDestroy() {
		// cancel(true) may interrupt the running worker; it is called before super.onDestroy so
		// the callback does not deliver its result into a destroyed page.
		if (versionCheckTask != null) {
			versionCheckTask.cancel(true);
		}
		super.onDestroy();
	}
}
