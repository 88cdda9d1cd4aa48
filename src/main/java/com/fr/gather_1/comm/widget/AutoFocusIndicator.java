/*
 * Shows a focus marker over a camera preview and then hides it. showAt resets any earlier cycle,
 * places the view through its top-left margins, shows the normal drawable and starts the show
 * animation. The margins come from a camera area point scaled to the surface size given through
 * the two setters. showSuccess or showFail then swaps in the result drawable. While that animation
 * is still running, the result is instead queued in pendingResult for the animation listener to
 * apply when it ends. Each shown result posts dismissRunnable on the handler, which after
 * dismissDelay hides the view, clears the image and calls the dismiss listener.
 */
package com.fr.gather_1.comm.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fr.gather_1.R;

/**
 * 自动对焦指示器的自定义控件.
 */
public class AutoFocusIndicator extends FrameLayout {

    /**
     * Called from dismissRunnable each time it runs, after the view has been hidden and its image
     * cleared.
     */
    public interface OnDismissListener {

        void onDismiss();
    }

    private Context context;

    private ImageView indicatorView;

    private Drawable normalDrawable;

    private Drawable successDrawable;

    private Drawable failDrawable;

    /**
     * Created on the constructing thread, so it posts to that thread's Looper and the delayed
     * dismiss runs where the view was built.
     */
    private Handler handler = new Handler();

    private Animation showAnimation;

    private int surfaceWidth;

    private int surfaceHeight;

    private OnDismissListener dismissListener;

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            indicatorView.setImageDrawable(null);

            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
    };

    /**
     * Result queued while the show animation runs: true for success, false for fail, null when
     * nothing is waiting. onAnimationEnd consumes it and reset clears it.
     */
    private Boolean pendingResult;

    /**
     * Delay in milliseconds between showing a result drawable and running dismissRunnable.
     */
    private int dismissDelay = 500;

    /**
     * 提供传递Context的Java代码构造.
     * 
     * @param context Context
     */
    public AutoFocusIndicator(Context context) {
        super(context);

        // Stored before initView because initView builds its child and loads resources through
        // this field.
        this.context = context;

        initView();
    }

    /**
     * 提供在Xml中使用的构造函数.
     * 
     * @param context Context
     * @param attrs 属性集
     */
    public AutoFocusIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initView();
    }

    /**
     * 提供在Xml中使用的构造函数.
     * 
     * @param context Context
     * @param attrs 属性集
     * @param defStyle Style
     */
    public AutoFocusIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        initView();
    }

    private void initView() {
        indicatorView = new ImageView(context);
        // The child fills the frame, and FIT_XY stretches each drawable to the indicator's own
        // size without keeping its aspect ratio.
        indicatorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(indicatorView);

        Resources resources = context.getResources();
        normalDrawable = resources.getDrawable(R.drawable.autofocus_normal);
        successDrawable = resources.getDrawable(R.drawable.autofocus_success);
        failDrawable = resources.getDrawable(R.drawable.autofocus_fail);

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.af_indicator_show);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Applies a result that arrived mid-animation, then clears it so a later end
                // callback does not show it again.
                if (pendingResult != null) {
                    if (pendingResult) {
                        displaySuccess();
                    } else {
                        displayFail();
                    }

                    pendingResult = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * x and y are camera area coordinates, -1000..1000 with (0, 0) at the frame centre, mapped to
     * the surface size. With surfaceWidth 1080 and x 0 the left margin is 540. The point sets the
     * top-left corner, not the centre. The surface size must be set first; while it is 0 the margins
     * are 0. The layout params must be MarginLayoutParams, or the cast throws.
     */
    public void showAt(float x, float y) {
        // Cancels a dismiss still queued from an earlier result, so it cannot hide this new
        // marker, and drops any result queued for the previous animation.
        reset();

        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        // 坐标范围-1000~1000（0为中心），按预览的宽高换算为边距
        layoutParams.setMargins(Math.round(surfaceWidth * (x + 1000f) / 2000f), Math.round(surfaceHeight * (y + 1000f) / 2000f), 0, 0);
        // Needed so the changed margins take effect; editing the params object alone does not
        // trigger a new layout.
        requestLayout();

        indicatorView.setImageDrawable(normalDrawable);
        setVisibility(VISIBLE);
        startAnimation(showAnimation);
    }

    /**
     * 显示对焦成功的图标.
     */
    public void showSuccess() {
        // Until the show animation has run to its end the result is only queued, and the success
        // drawable appears when onAnimationEnd fires.
        if (!showAnimation.hasEnded()) {
            pendingResult = true;
        } else {
            displaySuccess();
        }
    }

    private void displaySuccess() {
        indicatorView.setImageDrawable(successDrawable);
        // Each call posts one more dismiss; reset removes every queued instance at once.
        handler.postDelayed(dismissRunnable, dismissDelay);

    }

    /**
     * 显示对焦失败的图标.
     */
    public void showFail() {
        if (!showAnimation.hasEnded()) {
            pendingResult = false;
        } else {
            displayFail();
        }
    }

    private void displayFail() {
        indicatorView.setImageDrawable(failDrawable);
        handler.postDelayed(dismissRunnable, dismissDelay);
    }

    /**
     * 重置状态.
     */
    public void reset() {
        handler.removeCallbacks(dismissRunnable);

        setVisibility(GONE);
        // Cleared before clearAnimation so that, if clearing fires an end callback for the stopped
        // animation, no result is applied.
        pendingResult = null;

        clearAnimation();
    }

    /**
     * 设置Surface的宽度.
     * 
     * @param surfaceWidth Surface的宽度
     */
    public void setSurfaceWidth(int surfaceWidth) {
        // Read only when showAt computes margins, so a new size affects the next showAt, not a
        // marker already on screen.
        this.surfaceWidth = surfaceWidth;
    }

    /**
     * 设置Surface的高度.
     * 
     * @param surfaceHeight Surface的高度
     */
    public void setSurfaceHeight(int surfaceHeight) {
        this.surfaceHeight = surfaceHeight;
    }

    /**
     * 设置消失监听.
     * 
     * @param dismissListener 监听对象
     */
    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
