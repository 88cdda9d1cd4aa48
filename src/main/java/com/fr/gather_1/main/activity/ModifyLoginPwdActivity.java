/*
 * Lets the signed-in user change their login password. The instance initializer takes the cached
 * user info, and onCreate binds the views and the button. Each click validates the three inputs,
 * checks the network, then runs the web service call on the thread pool. On success the password
 * returned by the server goes into the cached user info and the saved preferences, and the screen
 * closes.
 */
package com.fr.gather_1.main.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.comm.cache.bean.UserInfo;
import com.fr.gather_1.util.MessageHandler;
import com.fr.gather_1.util.NetworkUtils;
import com.fr.gather_1.util.NumberFormatUtils;
import com.fr.gather_1.webservice.config.ServiceConfig;
import com.fr.gather_1.webservice.inputBean.ModifyLoginPwdInputBean;
import com.fr.gather_1.webservice.outPutBean.ModifyLoginPwdOutputBean;
import com.fr.gather_1.webservice.service.ModifyLoginPwdService;
import com.fr.gather_1.webservice.task.WebserviceAsyncTask;

public class ModifyLoginPwdActivity extends BaseActivity {
	private TextView loginIdText, oldPwdInput, newPwdInput, newPwdConfirmInput;
	private Button modifyButton;
	/**
	 * Copies of the typed passwords that validateInput fills in; produce() later reads them to
	 * build the request.
	 */
	private String oldPassword, newPassword;

	// 用户信息
	private UserInfo userInfo;
	{
		// 获得全局应用对象
		MyApplication myApplication = MyApplication.getInstance();
		// An instance initializer runs before onCreate, so userInfo is already set when
		// initListeners reads its login id.
		userInfo = myApplication.getDataCache().getUserInfo();// 用户信息
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_login_pwd_activity);

		// 初始化
		initViews();

		// 初始化监听器
		initListeners();
	}

	private void initViews() {
		// 用户账号
		loginIdText = (TextView) findViewById(R.id.txtLoginId);

		// 旧密码
		oldPwdInput = (TextView) findViewById(R.id.edtOldPwd);

		// 新密码
		newPwdInput = (TextView) findViewById(R.id.edtNewPwd);

		// 确认新密码
		newPwdConfirmInput = (TextView) findViewById(R.id.edtNewPwdConfirm);

		// 确认按钮
		modifyButton = (Button) findViewById(R.id.btnModify);
	}

	private void initListeners() {
		// 用户账号
		loginIdText.setText(userInfo.getLoginId());

		// 提交修改
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 提交修改
				submitModify();
			}
		});
	}

	/**
	 * 提交修改
	 */
	private void submitModify() {
		// 验证输入
		if (!validateInput()) {
			// Invalid input stops here, before any network check or request, and the toast from
			// validateInput tells the user why.
			return;
		}

		// 网络检查
		NetworkUtils.checkNetwork(this, false, new NetworkUtils.NetworkCallback() {
			@Override
			public void onAllowed() {
				// webservice调用
				new WebserviceAsyncTask<ModifyLoginPwdOutputBean>(WebserviceAsyncTask.VERSION_CHECK.APP_VERSION_ONLY, ModifyLoginPwdActivity.this, new WebserviceAsyncTask.Callback<ModifyLoginPwdOutputBean>() {
					@Override
					public ModifyLoginPwdOutputBean produce() {
						// 组装输入
						ModifyLoginPwdInputBean input = new ModifyLoginPwdInputBean();
						input.setLoginId(userInfo.getLoginId());
						input.setPassword(oldPassword);
						input.setNewPassword(newPassword);

						// The login id comes from the cached user info, not from the screen, so
						// the user cannot change which account is updated.
						return new ModifyLoginPwdService().modifyLoginPwd(input);
					}

					@Override
					public void onResult(ModifyLoginPwdOutputBean output) {
						// 处理结果
						if (output != null) {
							if (output.isResult()) {
								// 更新密码
								String password = output.getNewPassword();
								userInfo.setPassword(password);
								MyApplication.getInstance().getUserPrefs().saveLoginPassword(password);

								// 提示，关闭窗口
								showToastRes(R.string.modify_login_pwd_msg_modify_success, Toast.LENGTH_SHORT);
								finishWithAnim();

							} else {
								// 处理业务失败的情况
								MessageHandler.handleServerMessage(ModifyLoginPwdActivity.this, output);
							}
						}
					}
				}, ModifyLoginPwdActivity.this.getString(R.string.modify_login_pwd_msg_modifying), ServiceConfig.TimeoutConfig.commonTimeout)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}

			// A rejected network check does nothing, so the user can simply press the button
			// again.
			@Override
			public void onRejected() {
			}
		});
	}

	/**
	 * 验证输入
	 *
	 * @return 输入是否有效
	 */
	private boolean validateInput() {
		// These fields are overwritten on every click, so each request carries the values from the
		// latest validation.
		oldPassword = oldPwdInput.getText().toString();
		newPassword = newPwdInput.getText().toString();

		// Checks run in order and only the first failure shows a toast. An empty confirmation with
		// a non-empty new password fails the mismatch check, for example "abc" against "".
		if (NumberFormatUtils.isEmpty(oldPassword)) {
			// 旧密码未输入
			showToast(getString(R.string.comm_msg_input_empty,
					getString(R.string.modify_login_pwd_txt_old_pwd)), Toast.LENGTH_SHORT);

		} else if (NumberFormatUtils.isEmpty(newPassword)) {
			// 新密码未输入
			showToast(getString(R.string.comm_msg_input_empty,
					getString(R.string.modify_login_pwd_txt_new_pwd)), Toast.LENGTH_SHORT);

		} else if (!TextUtils.equals(newPassword,
				newPwdConfirmInput.getText().toString())) {
			// 两个新密码不一致
			showToastRes(R.string.modify_login_pwd_msg_new_pwd_confirm_error, Toast.LENGTH_SHORT);

		} else {
			return true;
		}

		// Reached by every failing branch, because each one only shows its toast and falls
		// through.
		return false;
	}
}
