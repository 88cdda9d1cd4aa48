/*
 * Security settings screen with two entries: changing the login password and the gesture lock. The
 * password entry and its divider are hidden when the app's data cache holds no user info. Tapping
 * an entry opens the matching screen with the shared slide animation.
 */
package com.fr.gather_1.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.comm.activity.BaseActivity;

public class SafeManageActivity extends BaseActivity {
	private ViewGroup changePwdLayout;
	private ViewGroup gestureLockLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_manage_activity);
		
		initViews();
		initListeners();
	}
	
	private void initViews() {
		changePwdLayout = (ViewGroup) this.findViewById(R.id.layout_change_login_pwd);
		gestureLockLayout = (ViewGroup) this.findViewById(R.id.layout_change_gesture_lock);
		
		// 无登录用户时隐藏“修改登录密码”功能
		if (MyApplication.getInstance().getDataCache().getUserInfo() == null) {
			changePwdLayout.setVisibility(View.GONE);
			this.findViewById(R.id.dividerUnderChangeLoginPwd).setVisibility(View.GONE);
		}
	}
	
	private void initListeners() {
		changePwdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SafeManageActivity.this, ModifyLoginPwdActivity.class);
				startActivityWithAnim(intent);
			}
		});
		
		gestureLockLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SafeManageActivity.this, GestureLockVerifyActivity.class);
				// Opens verification with value 2, while the splash screen passes 1 for its
				// startup check.
				intent.putExtra("verifyIntent", 2);
				startActivityWithAnim(intent);
			}
		});
	}
}
