/*
 * Base class for fragment-based screens. Each instance is pushed onto the app-wide activity stack
 * in onCreate and removed once it is finishing or destroyed, and the back button uses that stack's
 * size to choose between finishing this screen and exiting the app. Every layout passed to
 * setContentView is wrapped in the shared base_activity frame, whose back button routes to
 * onBackPressed. It also supplies a reused progress dialog and toast, keyboard hiding, paired
 * enter and exit transitions, and reports onStart and onStop to CallState.
 */
package com.fr.gather_1.comm.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fr.gather_1.ActivityStack;
import com.fr.gather_1.MyApplication;
import com.fr.gather_1.R;
import com.fr.gather_1.util.CallState;
import com.fr.gather_1.util.DensityUtil;
import com.fr.gather_1.util.Logger;

public abstract class ABaseFragmentActivity extends FragmentActivity implements BaseActivityContract {

    protected LayoutInflater inflater;
    protected ActivityStack activityStack = MyApplication.getInstance().getActivityStack();
    protected ProgressDialog progressDialog;
    private Toast toast;

    @Override
    protected void onCreate(Bundle bundle) {
        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and any subclass setContentView call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // Paired with the removals in onPause and onDestroy, so the stack holds only screens that
        // are not yet finishing.
        activityStack.push(this);
    }

    /**
     * 重写该方法，以确保Activity可以从堆栈中移除。
     */
    @Override
    protected void onPause() {
        super.onPause();
        //Activity finish 之后移除堆栈
        if (isFinishing()) {
            // Removing as soon as the screen is finishing means the next screen's onBackPressed no
            // longer counts it, even before this onDestroy runs.
            activityStack.remove(this);
        }
    }

    /**
     * 从堆栈中移除该Activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also covers destruction that did not go through finish().
        activityStack.remove(this);
    }

    /**
     * 复写setContentView()，自动添加标题栏
     */
    @Override
    public void setContentView(int layoutResID) {
        inflater = LayoutInflater.from(this);
        ViewGroup baseLayout = (ViewGroup) inflater.inflate(R.layout.base_activity, null);
        // 加载目标内容
        ViewGroup placeHold = (ViewGroup) baseLayout.findViewById(R.id.viewPlaceHolder);
        // Inflating against placeHold lets the content's layout_ attributes be read, while false
        // keeps the view unattached so it can be moved into the parent.
        View content = inflater.inflate(layoutResID, placeHold, false);
        //placeHold用content替换并删除

        ViewGroup parent = (ViewGroup) placeHold.getParent();
        parent.removeView(placeHold);
        // The content is inserted as the parent's first child, at index 0, whatever position the
        // placeholder held.
        parent.addView(content, 0);
        super.setContentView(baseLayout);

        //返回按钮
        View topBarBack = findViewById(R.id.topBarBack);
        if (topBarBack != null) {
            topBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public void startActivityWithAnim(Intent intent) {
        startActivity(intent);
        applyEnterAnim();
    }

    /**
     * 完成Activity并隐藏虚拟键盘
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }


    /**
     * finish并使用删除时的动画
     */
    @Override
    public void finishWithAnim() {
        finish();
        applyExitAnim();
    }

    @Override
    public void onBackPressed() {
        // A size above 1 means another screen remains to return to; with only this screen left,
        // the whole app is exited instead.
        if (activityStack.getSize() > 1) {
            finishWithAnim();
        } else {
            MyApplication.getInstance().exitApp();
        }
    }

    public void applyEnterAnim() {
        overridePendingTransition(R.anim.activity_pop_in, R.anim.activity_pop_behind);
    }

    public void applyExitAnim() {
        // Passing 0 as the enter animation means the revealed screen appears without animation
        // while this one plays pop_out.
        overridePendingTransition(0, R.anim.activity_pop_out);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View curFocus = getCurrentFocus();
            // With no focused view, a new unattached View is used only to supply a window token so
            // the hide call still runs.
            if (curFocus == null) {
                curFocus = new View(this);
            }
            imm.hideSoftInputFromWindow(curFocus.getWindowToken(), 0);
        }
    }

    @Override
    public void showProgress(String message) {
        // isAdd is true only on the call that creates the dialog, so the progress bar margin is
        // set once.
        boolean isAdd = false;
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.Dialog_Progress);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            isAdd = true;
        }
        progressDialog.setMessage(message);
        progressDialog.show();
        // The margin is applied after show() because the dialog's views, including
        // android.R.id.progress, exist only once it has been shown.
        if (isAdd) {
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Sets a 6 dp right margin, converted to pixels by DensityUtil.dip2px, between the
            // spinner and the message.
            progressParams.setMargins(0, 0, DensityUtil.dip2px(this, 6.0F), 0);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            progressBar.setLayoutParams(progressParams);
        }
    }

    @Override
    public void dismissProgress() {
        // Any exception from dismissing is logged and swallowed, so callers need no check of their
        // own.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.error("Dialog.dismiss()", e);
        }

    }

    @Override
    public void showToast(CharSequence message, int duration) {
        if (message == null) {
            message = "";
        }
        int len = message.length();
        // A trailing '。' is removed only when the text is longer than one character: "OK。" shows
        // as "OK", while a lone "。" is kept.
        if (len > 1) {
            if (message.charAt(len - 1) == '。') {
                message = message.subSequence(0, --len);
            }
        }
        // A single Toast is reused, so a new message replaces the text and duration of the current
        // one instead of queuing behind it.
        if (toast == null) {
            toast = Toast.makeText(this, message, duration);
        } else {
            toast.setText(message);
            toast.setDuration(duration);
        }
        toast.show();
    }

    @Override
    public void showToastRes(int message, int duration) {
        showToast(getResources().getText(message), duration);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CallState.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CallState.onActivityStop(this);
    }

}
