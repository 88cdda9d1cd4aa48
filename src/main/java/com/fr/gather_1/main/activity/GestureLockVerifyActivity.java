/*
 * Checks a drawn gesture against the pattern string stored in UserPrefs, then routes according to
 * the verifyIntent extra: 1 opens MainActivity, 2 hands over to GestureLockSetActivity to choose a
 * new pattern, and 3 returns to a running MainActivity or starts one. The saved pattern is read
 * once in onCreate, and each detected pattern is converted with LockPatternView.patternToString
 * before the comparison. A wrong pattern shows an error and re-enables the forget link. That link
 * leads, after a confirmation, to LoginActivity with the fromForgetGestureLock flag. For type 3
 * the top bar is hidden and the back key is ignored unless this is the only activity.
 */
package com.fr.gather_1.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.UserPrefs;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.comm.widget.ConfirmDialog;
import com.fr.gather_1.comm.widget.CustomDialog;
import com.fr.gather_1.comm.widget.LockPatternView;
import com.fr.gather_1.comm.widget.LockPatternView.Cell;
import com.fr.gather_1.comm.widget.LockPatternView.DisplayMode;
import com.fr.gather_1.comm.widget.LockPatternView.OnPatternListener;

import java.util.List;

/**
 * 手势锁校验界面
 */
public class GestureLockVerifyActivity extends BaseActivity implements OnClickListener, OnPatternListener {

    private LockPatternView lockPatternView;
    private TextView msgText, forgetText;
    private UserPrefs lockStore;
    /**
     * Read once when the screen is created, so this instance does not see a pattern saved
     * afterwards.
     */
    private String savedPattern;
    /**
     * Defaults to 1 when the extra is missing; for a value outside 1 to 3 no prompt is shown, and
     * a correct pattern only disables input.
     */
    private int verifyType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_lock_verify_activity);
        lockStore = MyApplication.getInstance().getUserPrefs();
        savedPattern = lockStore.getGestureLockPwd();

        // 1: 启动时校验, 2: 修改手势锁前校验, 3: 退出时校验
        verifyType = getIntent().getIntExtra("verifyIntent", 1);

        initViews();
        lockPatternView.setOnPatternListener(this);
        forgetText.setOnClickListener(this);

        if (activityStack.getSize() == 1 || verifyType == 3) {
            hideTopBar();
        }

        if (verifyType == 1 || verifyType == 3) {
            showMessage(getString(R.string.gesture_lock_verify_msg_verify_password));
        } else if (verifyType == 2) {
            showMessage(getString(R.string.gesture_lock_verify_msg_verify_password_to_change));
        }
    }

    /** 初始化视图 */
    private void initViews() {
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        msgText = (TextView) findViewById(R.id.txtMsg);
        forgetText = (TextView) findViewById(R.id.txtForget);
    }

    private void showMessage(String msg) {
        msgText.setText(msg);
        msgText.setTextColor(getResources().getColor(R.color.white));
    }

    private void showErrorMessage(String msg) {
        msgText.setText(msg);
        msgText.setTextColor(getResources().getColor(R.color.float_text_error));
    }

    @Override
    public void onClick(View v) {
        if (v == forgetText) {
            ConfirmDialog dialog = new ConfirmDialog(this, R.string.gesture_lock_verify_confirm_move_to_login);
            dialog.setPositiveAction(new CustomDialog.PositiveAction() {
                @Override
                public void perform(View triggeredView) {
                    // When LoginActivity sees this flag after a successful login, it finishes this
                    // screen itself.
                    Intent intent = new Intent(GestureLockVerifyActivity.this, LoginActivity.class);
                    intent.putExtra("fromForgetGestureLock", true);
                    startActivityWithAnim(intent);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onPatternStart() {
        // The forget link is blocked while drawing and enabled again only by a wrong pattern or by
        // resetVerify.
        forgetText.setEnabled(false);
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<Cell> pattern) {
        String currentPattern = LockPatternView.patternToString(pattern);

        if (currentPattern.equals(savedPattern)) {
            lockPatternView.disableInput();

            if (verifyType == 1) {
                // verified and starts main activity
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
                finish();
            } else if (verifyType == 2) {
                // This screen is finished, so pressing back on the set screen does not return to
                // verification.
                startActivity(new Intent(this, GestureLockSetActivity.class));
                finish();
            } else if (verifyType == 3) {
                if (activityStack.findActivity(MainActivity.class) == null) {
                    // MainActivity is not running, so start it
                    startActivity(new Intent(this, MainActivity.class));
                    overridePendingTransition(R.anim.activity_in_from_right,
                            R.anim.activity_out_to_left);
                    finish();
                } else {
                    finishWithAnim();
                }
            }
        } else {
            showErrorMessage(getString(R.string.gesture_lock_verify_msg_incorrect_password));
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            forgetText.setEnabled(true);
        }
    }

    /**
     * Restores the start-up prompt whatever the verifyType is, clears the drawn pattern and
     * enables the forget link again.
     */
    public void resetVerify() {
        showMessage(getString(R.string.gesture_lock_verify_msg_verify_password));
        lockPatternView.clearPattern();
        forgetText.setEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Exit-time verification cannot be backed out of while other activities exist; with at
        // most one activity left, the default back behaviour applies.
        if (verifyType != 3 || activityStack.getSize() <= 1) {
            super.onBackPressed();
        }
    }
}
