/*
 * Base class for plain Activity screens, with the same behaviour as the fragment-based base. Each
 * screen is pushed onto the shared activity stack when created and removed when finishing or
 * destroyed, and the back button finishes it with an exit animation or exits the app when it is
 * the last one. setContentView wraps the screen's layout in the common base_activity frame with a
 * back button. Helpers cover the progress dialog, a reused toast, the soft keyboard and
 * transitions, and hideTopBar can hide the frame's back button and divider once content is set.
 */
package com.fr.gather_1.comm.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

/**
 * Base Activity - 基类
 *
 */
public abstract class BaseActivity extends Activity implements BaseActivityContract {

    protected LayoutInflater inflater;
    protected ActivityStack activityStack = MyApplication.getInstance().getActivityStack();
    protected ProgressDialog progressDialog;
    private Toast toast;

    @Override
    protected void onCreate(Bundle bundle) {
        // Must precede any setContentView, so it runs before super.onCreate gives subclasses a
        // chance to set content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // The matching removals in onPause and onDestroy keep only live, unfinished screens in the
        // stack.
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
            // Removing early, while finishing, lets the following screen see the reduced stack
            // size before this onDestroy happens.
            activityStack.remove(this);
        }
    }

    /**
     * 从堆栈中移除该Activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Handles destruction that did not start with finish().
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
        // placeHold is the parent for attribute parsing only; attachToRoot false leaves the view
        // free to be added to placeHold's parent.
        View content = inflater.inflate(layoutResID, placeHold, false);
        //placeHold用content替换并删除

        ViewGroup parent = (ViewGroup) placeHold.getParent();
        parent.removeView(placeHold);
        // The placeholder is removed and the content becomes the parent's first child at index 0.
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
        // The keyboard is hidden before finishing, while the window and focused view still exist.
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
        // When more than one screen is on the stack, this one is closed with the exit animation;
        // when it is the last one, exitApp is called.
        if (activityStack.getSize() > 1) {
            finishWithAnim();
        } else {
            MyApplication.getInstance().exitApp();
        }
    }

    public void applyEnterAnim() {
        // overridePendingTransition affects the transition just started, so it must follow
        // startActivity directly.
        overridePendingTransition(R.anim.activity_pop_in, R.anim.activity_pop_behind);
    }

    public void applyExitAnim() {
        overridePendingTransition(0, R.anim.activity_pop_out);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View curFocus = getCurrentFocus();
            // If nothing has focus, a fresh View is used only to provide a token for
            // hideSoftInputFromWindow.
            if (curFocus == null) {
                curFocus = new View(this);
            }
            imm.hideSoftInputFromWindow(curFocus.getWindowToken(), 0);
        }
    }

    @Override
    public void showProgress(String message) {
        // The dialog is built once and reused; later calls only change its message and show it
        // again.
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
        // Set only after the first show(), because the dialog's views, including the progress bar,
        // exist only once it has been shown.
        if (isAdd) {
            LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            progressParams.setMargins(0, 0, DensityUtil.dip2px(this, 6.0F), 0);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
            progressBar.setLayoutParams(progressParams);
        }
    }

    @Override
    public void dismissProgress() {
        try {
            // Skips the call when the dialog was never created or is already hidden; failures are
            // logged, not thrown.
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
        // Strips one trailing '。' when the text has at least two characters: "OK。" becomes "OK",
        // while a lone "。" stays.
        if (len > 1) {
            if (message.charAt(len - 1) == '。') {
                message = message.subSequence(0, --len);
            }
        }
        // The same Toast object is updated, so a quick second call replaces the message shown
        // instead of adding another toast.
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

    /**
     * Works only after setContentView, since it looks the views up in the wrapped frame; missing
     * ids are ignored.
     */
    public void hideTopBar() {
        View topBarBack = findViewById(R.id.topBarBack);
        if (topBarBack != null) {
            topBarBack.setVisibility(View.GONE);
        }
        View dividerBackTitle = findViewById(R.id.dividerBackTitle);
        if (dividerBackTitle != null) {
            dividerBackTitle.setVisibility(View.GONE);
        }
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
