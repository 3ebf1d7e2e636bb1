/*
 * Draws one horizontal divider line centred in the view, and its length grows with a scroll
 * offset. setRecyclerViewScrolled maps the offset to a length and x position, and onDraw paints
 * the line. onMeasure must run with an exact width first, because it sets the full width and the
 * starting length.
 */
package com.oplus.foundation.activity.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.realme.backuprestore.R;

public class DividerView extends View {
    private static final int STATE_INIT = 1;
    private static final int STATE_ALPHA_RANGE = 2;
    private static final int STATE_WIDTH_RANGE = 3;
    private static final int STATE_FULL_WIDTH = 4;

    public int fullLineWidth;
    /**
     * Stays at STATE_INIT until the first setRecyclerViewScrolled call.
     */
    public int scrollState = STATE_INIT;
    public int minLineX;
    public int widthChangeOffset;
    public int alphaChangeOffset;

    public int lineHeight;
    public int lineLength;
    public PointF linePoint;
    public Paint linePaint;

    public DividerView(Context context) {
        this(context, null);
    }

    public DividerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DividerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Resources res = context.getResources();
        linePaint = new Paint();
        linePoint = new PointF();
        linePaint.setColor(res.getColor(R.color.divide_color));
        lineHeight = res.getDimensionPixelSize(R.dimen.divide_height);
        // The stroke is as thick as lineHeight; the line is drawn at half that height so the
        // stroke starts at the top edge.
        linePaint.setStrokeWidth(lineHeight);
        alphaChangeOffset = res.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset);
        widthChangeOffset = res.getDimensionPixelOffset(R.dimen.divider_width_change_offset);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the colour again so a theme or night-mode change shows without recreating the
        // view.
        linePaint.setColor(getResources().getColor(R.color.divide_color));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(linePoint.x, linePoint.y, linePoint.x + lineLength, linePoint.y, linePaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            fullLineWidth = widthSize;
            // Evaluates to 0 for any width, so the line starts at zero length.
            minLineX = (int) (0.0f * widthSize);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    public void setRecyclerViewScrolled(int scrollY) {
        // Negative offsets from over-scroll also fall here. If widthChangeOffset is 0, the middle
        // branch can never be reached, so no division by zero happens.
        if (scrollY < alphaChangeOffset) {
            lineLength = minLineX;
            scrollState = STATE_ALPHA_RANGE;
        } else {
            if (scrollY < alphaChangeOffset + widthChangeOffset) {
                // Linear growth: with alphaChangeOffset 20, widthChangeOffset 40, width 300 and
                // scrollY 40, the length is 0 + 300 * (20 / 40) = 150.
                lineLength = (int) (minLineX + (getMeasuredWidth() - minLineX) * ((float) (scrollY - alphaChangeOffset) / widthChangeOffset));
                scrollState = STATE_WIDTH_RANGE;
            } else {
                lineLength = fullLineWidth;
                // Repeated offsets past the range return here without moving the line or
                // redrawing.
                if (scrollState == STATE_FULL_WIDTH) {
                    return;
                }
                scrollState = STATE_FULL_WIDTH;
            }
        }
        // Centres the line: a length of 150 in a width of 300 starts at x = 75 and ends at 225.
        linePoint.set((fullLineWidth - lineLength) * 0.5f, lineHeight * 0.5f);
        invalidate();
    }
}
