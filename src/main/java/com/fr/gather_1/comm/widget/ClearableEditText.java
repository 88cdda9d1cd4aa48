/*
 * Adds a clear icon at the right edge of an EditText that resets the text to clearedText, which is
 * an empty string unless set. A text watcher recomputes after every change whether the icon is
 * shown, hiding it when the text already equals clearedText. onTouchEvent hit-tests each ACTION_UP
 * against the icon's area. On a hit it sets the text back and notifies the listener; any other
 * release is reported as a touch outside.
 */
package com.fr.gather_1.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fr.gather_1.R;

public class ClearableEditText extends EditText {
    /** 清除目标文本. */
    private String clearedText = "";

    /** 清空动作的图标. */
    private Drawable clearDrawable;

    /** 自定义清空动作的图标时使用. */
    private Context context;

    /** 自定义清空动作的图标时使用. */
    private AttributeSet attributeSet;
    
    /** 监听动作. */
    private OnClearListener clearListener;
    
    /** 清空及点击监听接口. */
    public interface OnClearListener {
        
        /**
         * 动作响应.
         */
        public void onClear();
        
        /**
         * 外部区域点击监听.
         */
        public void onTouchOutside();
        
    }

    /**
     * Java代码构造方法.
     * @param context  上下文
     */
    public ClearableEditText(Context context) {
        super(context);

        this.context = context;
        initView();
    }

    /**
     * XML构造方法.
     * @param context   上下文
     * @param attributeSet   属性集合
     */
    public ClearableEditText(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;
        this.attributeSet = attributeSet;

        initView();
    }

    /**
     * Style构造方法.
     * @param context   上下文
     * @param attributeSet   属性
     * @param defStyle  Style
     */
    public ClearableEditText(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);

        this.context = context;
        this.attributeSet = attributeSet;

        initView();
    }

    /**
     * 设置被清空到的文本（清空按钮要做的就是将文本变为clearedText）.
     * @param text  文本
     */
    public void setClearedText(String text) {
        // Null becomes an empty string so the equals check in updateClearDrawable never meets
        // null. This only stores the value; the icon is next recomputed when the text changes.
        this.clearedText = text == null ? "" : text;
    }

    /**.
     * 统一的初始化逻辑
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        int resourceId = R.drawable.icon_clear;

        // attributeSet is null for the one-argument constructor, so the default icon is used
        // there.
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ClearableEditText);

            if (typedArray != null) {
                resourceId = typedArray.getResourceId(R.styleable.ClearableEditText_drawableClear, R.drawable.icon_clear);
                typedArray.recycle();
            }
        }

        clearDrawable = context.getResources().getDrawable(resourceId);

        /** 文本改变脚本. */
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateClearDrawable();  // 更换当前图片
            }

        });

        // Sets the icon state for any text present before the watcher was added.
        updateClearDrawable();
    }

    private void updateClearDrawable() {
        // Replaces all four compound drawables, so a left, top or bottom drawable set elsewhere is
        // removed. Showing the icon also gives it its intrinsic bounds, which onTouchEvent reads.
        if (clearedText.equals(getText().toString())) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable != null) {

            if (event.getAction() == MotionEvent.ACTION_UP) {

                // While the icon is hidden getTotalPaddingRight equals getPaddingRight, so no x
                // passes the width test and every release counts as outside. When it is shown,
                // with width 400, right padding 10, a 40 px icon and no drawable padding, x must
                // lie strictly between 350 and 390.
                int x = (int) event.getX();

                /** 判断触摸点是否在水平范围内 */
                boolean isInnerWidth = (x > (getWidth() - getTotalPaddingRight()))
                        && (x < (getWidth() - getPaddingRight()));

                /** 获取删除图标的边界，返回一个Rect对象 */
                Rect rect = clearDrawable.getBounds();

                /** 获取删除图标的高度 */
                int height = rect.height();

                // The icon is taken as vertically centred: with a height of 100 and a 40 px icon,
                // distance is 30 and y must lie strictly between 30 and 70.
                int y = (int) event.getY();

                /** 计算图标底部到控件底部的距离 */
                int distance = (getHeight() - height) / 2;

                /** 判断触摸点是否在竖直范围内(可能会有点误差) */
                /** 触摸点的纵坐标在distance到（distance+图标自身的高度）之内，则视为点中删除图标 */
                boolean isInnerHeight = (y > distance) && (y < (distance + height));

                if (isInnerWidth && isInnerHeight) {
                    // setText fires the text watcher, which hides the icon because the text now
                    // equals clearedText.
                    setText(clearedText);
                    
                    if (clearListener != null) {
                        clearListener.onClear();
                    }
                } else if (clearListener != null) {
                    clearListener.onTouchOutside();
                }

            }
        }
        // The event always reaches EditText as well, so cursor placement and focus still happen
        // when the icon is tapped.
        return super.onTouchEvent(event);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
    
    /** 设置点击监听. */
    public void setOnClearListener(OnClearListener listener) {
        this.clearListener = listener;
    }

}
