/*
 * Walks the user through setting a gesture lock. The first valid pattern is copied into
 * firstPattern, and the pad is cleared after a short pause for a confirming draw. A matching
 * second draw is saved through UserPrefs in LockPatternView's string form. LockPatternView drives
 * the flow through the OnPatternListener callbacks, while resetText throws away the first draw. On
 * success the screen either finishes back to a running MainActivity or starts one. When opened
 * with the fromForgetGestureLock extra it hides the top bar and ignores the back key unless
 * activityStack reports at most one activity.
 */
package com.fr.gather_1.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.UserPrefs;
import com.fr.gather_1.comm.activity.BaseActivity;
import com.fr.gather_1.comm.widget.LockPatternView;
import com.fr.gather_1.comm.widget.LockPatternView.Cell;
import com.fr.gather_1.comm.widget.LockPatternView.DisplayMode;
import com.fr.gather_1.comm.widget.LockPatternView.OnPatternListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势锁设置界面
 */
public class GestureLockSetActivity extends BaseActivity implements OnClickListener, OnPatternListener {

    private LockPatternView lockPatternView;
    private TextView msgText, resetText;
    private UserPrefs lockStore;
    private Handler handler = new Handler();
    /**
     * Comes from the intent extra that LoginActivity passes after a forgotten gesture; it controls
     * both the top bar and the back key handling.
     */
    private boolean fromForgetGestureLock;
    /**
     * Null until a first pattern of at least the minimum size is drawn; the reset link sets it
     * back to null, so the next draw counts as a first draw again.
     */
    private List<Cell> firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_lock_set_activity);
        lockStore = MyApplication.getInstance().getUserPrefs();
        fromForgetGestureLock = getIntent().getBooleanExtra("fromForgetGestureLock", false);

        initViews();
        lockPatternView.setOnPatternListener(this);
        resetText.setOnClickListener(this);

        if (activityStack.getSize() == 1 || fromForgetGestureLock) {
            hideTopBar();
        }

        showMessage(getString(R.string.gesture_lock_set_msg_draw_pattern));
    }

    /** 初始化视图 */
    private void initViews() {
        lockPatternView = (LockPatternView) findViewById(R.id.lockPatternView);
        msgText = (TextView) findViewById(R.id.txtMsg);
        resetText = (TextView) findViewById(R.id.txtReset);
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
        if (v == resetText) {
            showMessage(getString(R.string.gesture_lock_set_msg_draw_pattern));
            lockPatternView.clearPattern();
            resetText.setVisibility(View.INVISIBLE);
            firstPattern = null;
        }
    }

    @Override
    public void onPatternStart() {
        // The reset link is disabled while drawing, so the first pattern cannot be dropped in the
        // middle of the confirming draw; the two error branches enable it again.
        if (resetText.getVisibility() == View.VISIBLE) {
            resetText.setEnabled(false);
        }
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<Cell> pattern) {
        int minSize = lockPatternView.getMinLockPatternSize();

        // A pattern that is too short is rejected in either draw and leaves firstPattern
        // unchanged; e.g. with a minimum of 4, a three-cell draw shows the error and waits for
        // another try.
        if (pattern.size() < minSize) {
            showErrorMessage(getString(R.string.gesture_lock_set_msg_dot_not_enough, minSize));
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            resetText.setEnabled(true);
        } else if (firstPattern == null) {
            // 第一次绘制
            lockPatternView.disableInput();
            // Stored as a copy, so later changes to the list the view passed in cannot alter the
            // stored first pattern.
            firstPattern = new ArrayList<>(pattern);

            // Input stays disabled for 250 ms so the first pattern remains visible; the runnable
            // runs on this thread's Handler before the pad is cleared and input is re-enabled.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 准备第2次绘制
                    showMessage(getString(R.string.gesture_lock_set_msg_draw_pattern_again));
                    lockPatternView.clearPattern();
                    lockPatternView.enableInput();
                    resetText.setVisibility(View.VISIBLE);
                }
            }, 250);
        } else if (firstPattern.equals(pattern)) {
            lockPatternView.disableInput();
            lockStore.setGestureLockPwd(LockPatternView.patternToString(pattern));

            if (activityStack.findActivity(MainActivity.class) != null) {
                showToastRes(R.string.gesture_lock_set_msg_change_success, Toast.LENGTH_SHORT);
                finishWithAnim();
            } else {
                // MainActivity is not running, so start it
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.activity_in_from_right, R.anim.activity_out_to_left);
                finish();
            }
        } else {
            showErrorMessage(getString(R.string.gesture_lock_set_msg_pattern_not_equal));
            lockPatternView.setDisplayMode(DisplayMode.Wrong);
            resetText.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // In the forgotten-gesture flow, back is ignored while other activities exist, so the user
        // cannot leave without setting a new pattern.
        if (!fromForgetGestureLock || activityStack.getSize() <= 1) {
            super.onBackPressed();
        }
    }
}
