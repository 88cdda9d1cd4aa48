/*
 * Stand-in for the viewfinder of the QR-capture kit com.mining.app.zxing (an obfuscated build
 * that isn't served): darkens the preview outside the scan frame, marks the frame's corners and
 * moves a scan line down the frame.
 */
package com.mining.app.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fr.gather_1.R;
import com.mining.app.zxing.a.c;

public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 50L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int cornerColor;
    private final float density;
    private int lineOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        cornerColor = resources.getColor(R.color.viewfinder_result_point);
        density = resources.getDisplayMetrics().density;
    }

    /** Redraws the viewfinder. */
    public void a() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        c manager = c.a();
        if (manager == null) {
            return;
        }
        Rect frame = manager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setColor(cornerColor);
        int length = Math.round(20 * density);
        int thick = Math.round(4 * density);
        canvas.drawRect(frame.left, frame.top, frame.left + length, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + length, paint);
        canvas.drawRect(frame.right - length, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + length, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + length, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - length, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - length, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - length, frame.right, frame.bottom, paint);

        // The scan line walks down the frame and starts over at the top.
        lineOffset = (lineOffset + Math.round(4 * density)) % Math.max(frame.height() - thick, 1);
        int lineTop = frame.top + lineOffset;
        canvas.drawRect(frame.left + thick, lineTop, frame.right - thick, lineTop + Math.max(thick / 2, 1), paint);

        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
