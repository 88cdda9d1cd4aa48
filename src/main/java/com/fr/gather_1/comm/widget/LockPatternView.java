/*
 * Draws a 3×3 grid of dots and turns a finger drag across them into an ordered list of Cells.
 * onTouchEvent feeds each touch point, including batched historical points, into detectAndAddHit.
 * That method maps the coordinates to a row and column, fills in any skipped middle dot and
 * appends through addCell, which marks the patternDrawLookup grid and notifies the listener with a
 * copy. onDraw paints the path, the dots and a rotated arrow toward each next dot, all placed from
 * the squares computed in onSizeChanged.
 */
package com.fr.gather_1.comm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fr.gather_1.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势锁图案视图：3×3的点阵，用手指依次连接各点绘制图案
 */
public class LockPatternView extends View {

    // 图案最少需要连接的点数
    private static final int MIN_LOCK_PATTERN_SIZE = 4;

    // 手指距点中心在格子边长的此比例之内时选中该点
    private static final float HIT_FACTOR = 0.3f;

    /**
     * 点阵中的一个点，行、列相同即相等
     */
    public static class Cell {
        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Returns a new instance on each call, so two Cells can be compared only through equals
         * and hashCode, never through ==.
         */
        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Cell)) {
                return false;
            }
            Cell other = (Cell) o;
            return row == other.row && column == other.column;
        }

        @Override
        public int hashCode() {
            // Gives 0 to 8 across the grid's nine positions, consistent with equals; for example,
            // row 2 column 1 gives 7.
            return row * 3 + column;
        }
    }

    /**
     * 图案的显示方式
     */
    public enum DisplayMode {
        // 正常（正确）
        Correct,
        // 错误
        Wrong
    }

    /**
     * 图案绘制过程的监听
     */
    public interface OnPatternListener {
        // 开始绘制
        void onPatternStart();

        // 图案被清除
        void onPatternCleared();

        // 加入了一个点
        void onPatternCellAdded(List<Cell> pattern);

        // 绘制完成（手指抬起）
        void onPatternDetected(List<Cell> pattern);
    }

    private OnPatternListener onPatternListener;
    private List<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * Mirrors pattern by position, used for constant-time duplicate checks and to pick each dot's
     * drawable.
     */
    private boolean[][] patternDrawLookup = new boolean[3][3];
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean patternInProgress = false;
    /**
     * Last finger position, used for the trailing segment from the last dot to the finger while a
     * drag is in progress.
     */
    private float inProgressX = -1;
    private float inProgressY = -1;

    private float squareWidth;
    private float squareHeight;

    private Drawable circleNormal;
    private Drawable circleCorrect;
    private Drawable circleWrong;
    private Drawable arrowCorrect;
    private Drawable arrowWrong;
    private int pathColorCorrect;
    private int pathColorWrong;
    private Paint pathPaint = new Paint();
    private Path currentPath = new Path();

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);

        circleNormal = getResources().getDrawable(R.drawable.lock_pattern_circle_normal);
        circleCorrect = getResources().getDrawable(R.drawable.lock_pattern_circle_correct);
        circleWrong = getResources().getDrawable(R.drawable.lock_pattern_circle_wrong);
        arrowCorrect = getResources().getDrawable(R.drawable.lock_pattern_arrow_correct);
        arrowWrong = getResources().getDrawable(R.drawable.lock_pattern_arrow_wrong);
        pathColorCorrect = getResources().getColor(R.color.lock_pattern_path_correct);
        pathColorWrong = getResources().getColor(R.color.lock_pattern_path_wrong);

        pathPaint.setAntiAlias(true);
        pathPaint.setDither(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /**
     * 设置显示方式（如绘制错误时显示为红色）
     */
    public void setDisplayMode(DisplayMode displayMode) {
        // resetPattern sets this back to Correct, so a Wrong mode lasts only until the next
        // touch-down, cancel or clearPattern.
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * 清除图案
     */
    public void clearPattern() {
        // Does not call onPatternCleared; only a cancelled touch does.
        resetPattern();
    }

    public void disableInput() {
        // Touches are then not consumed, and the drawn pattern stays as it is until it is cleared
        // or input is enabled again.
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    public int getMinLockPatternSize() {
        // The minimum is not enforced by this view: onPatternDetected fires for any non-empty
        // pattern, so listeners must compare the size themselves.
        return MIN_LOCK_PATTERN_SIZE;
    }

    /**
     * 将图案转换为字符串：每个点为其序号（行×3+列）。相同的图案得到相同的字符串。
     */
    public static String patternToString(List<Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (Cell cell : pattern) {
            // Each index is a single digit, so the string has one character per cell; for example,
            // cells (0,0), (1,1), (2,2) become 048.
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    private void resetPattern() {
        pattern.clear();
        patternDrawLookup = new boolean[3][3];
        displayMode = DisplayMode.Correct;
        patternInProgress = false;
        invalidate();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        // getIntrinsicWidth returns -1 for drawables with no intrinsic size, so taking the max
        // with 0 keeps the minimum from going negative.
        return 3 * Math.max(circleNormal.getIntrinsicWidth(), 0);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return 3 * Math.max(circleNormal.getIntrinsicHeight(), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        width = height = Math.min(width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Each square is a third of the padded area. All hit testing and drawing derive from these
        // values, so they stay 0 until the first layout.
        squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * squareHeight + squareHeight / 2f;
    }

    /**
     * 取得坐标所在的行/列，不在任何点的范围内时返回-1
     */
    private int getIndexForPosition(float pos, float offset, float squareSize) {
        // Only points within 30 percent of a square from a dot's center count. For example, with
        // square 90 and offset 0, the middle dot at 135 is hit from 108 to 162, and points between
        // dots return -1.
        float hitSize = squareSize * HIT_FACTOR;
        for (int i = 0; i < 3; i++) {
            float center = offset + i * squareSize + squareSize / 2f;
            if (Math.abs(pos - center) <= hitSize) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 检测手指位置上的点，未连接过时将其加入图案（跳过的中间点一并加入）
     */
    private Cell detectAndAddHit(float x, float y) {
        int row = getIndexForPosition(y, getPaddingTop(), squareHeight);
        int column = getIndexForPosition(x, getPaddingLeft(), squareWidth);
        // Misses and dots already in the pattern are ignored, so each dot appears at most once.
        if (row < 0 || column < 0 || patternDrawLookup[row][column]) {
            return null;
        }

        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = row - last.getRow();
            int dColumn = column - last.getColumn();
            // 同一行、列或对角线上隔一个点时，中间的点也连上
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                int middleRow = last.getRow() + dRow / 2;
                int middleColumn = last.getColumn() + dColumn / 2;
                if (!patternDrawLookup[middleRow][middleColumn]) {
                    addCell(Cell.of(middleRow, middleColumn));
                }
            }
        }
        Cell cell = Cell.of(row, column);
        addCell(cell);
        return cell;
    }

    private void addCell(Cell cell) {
        patternDrawLookup[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        // Fires only when the first cell enters, so a touch-down on empty space starts no pattern
        // until the drag reaches a dot.
        if (pattern.size() == 1 && onPatternListener != null) {
            // 连上第一个点时开始绘制
            onPatternListener.onPatternStart();
        }
        if (onPatternListener != null) {
            // A copy is passed, so listeners cannot change the internal list, and later additions
            // do not alter the copy they hold.
            onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch discards the previous pattern and display mode before testing the
                // point under the finger.
                resetPattern();
                patternInProgress = true;
                detectAndAddHit(x, y);
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (patternInProgress) {
                    // Historical points batched into this event are checked in order, so fast
                    // swipes do not skip over dots.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        detectAndAddHit(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    detectAndAddHit(x, y);
                    inProgressX = x;
                    inProgressY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (patternInProgress) {
                    patternInProgress = false;
                    invalidate();
                    // An empty pattern, from a drag that never hit a dot, ends with no callback at
                    // all.
                    if (!pattern.isEmpty() && onPatternListener != null) {
                        onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Unlike touch-down, a cancel also tells the listener that the pattern was
                // cleared.
                resetPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = displayMode == DisplayMode.Wrong;
        float circleSize = Math.min(squareWidth, squareHeight);
        int intrinsic = circleNormal.getIntrinsicWidth();
        // Dots are drawn at their intrinsic width when that is smaller than a square; otherwise
        // they are shrunk to fit the square.
        if (intrinsic > 0 && intrinsic < circleSize) {
            circleSize = intrinsic;
        }

        // 连线
        if (!pattern.isEmpty()) {
            pathPaint.setColor(wrong ? pathColorWrong : pathColorCorrect);
            // Line thickness is a tenth of the dot size, for example 9 pixels for 90-pixel dots.
            pathPaint.setStrokeWidth(circleSize / 10f);
            currentPath.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float centerX = getCenterXForColumn(cell.getColumn());
                float centerY = getCenterYForRow(cell.getRow());
                if (i == 0) {
                    currentPath.moveTo(centerX, centerY);
                } else {
                    currentPath.lineTo(centerX, centerY);
                }
            }
            if (patternInProgress) {
                currentPath.lineTo(inProgressX, inProgressY);
            }
            canvas.drawPath(currentPath, pathPaint);
        }

        // 点
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                Drawable circle;
                if (!patternDrawLookup[row][column]) {
                    circle = circleNormal;
                } else if (wrong) {
                    circle = circleWrong;
                } else {
                    circle = circleCorrect;
                }
                drawCentered(canvas, circle, getCenterXForColumn(column), getCenterYForRow(row), circleSize, 0);
            }
        }

        // 指向下一个点的箭头
        Drawable arrow = wrong ? arrowWrong : arrowCorrect;
        // The last cell has no successor and gets no arrow; arrows are drawn after the dots, so
        // they sit on top of them.
        for (int i = 0; i < pattern.size() - 1; i++) {
            Cell cell = pattern.get(i);
            Cell next = pattern.get(i + 1);
            float centerX = getCenterXForColumn(cell.getColumn());
            float centerY = getCenterYForRow(cell.getRow());
            // atan2 gives the screen angle to the next dot and 90 is added. A next dot straight to
            // the right gives 90 degrees, and one straight below gives 180.
            float degrees = (float) Math.toDegrees(Math.atan2(
                    getCenterYForRow(next.getRow()) - centerY,
                    getCenterXForColumn(next.getColumn()) - centerX)) + 90f;
            drawCentered(canvas, arrow, centerX, centerY, circleSize, degrees);
        }
    }

    private void drawCentered(Canvas canvas, Drawable drawable, float centerX, float centerY, float size,
                              float degrees) {
        int half = (int) (size / 2);
        drawable.setBounds((int) centerX - half, (int) centerY - half, (int) centerX + half, (int) centerY + half);
        canvas.save();
        canvas.rotate(degrees, centerX, centerY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
