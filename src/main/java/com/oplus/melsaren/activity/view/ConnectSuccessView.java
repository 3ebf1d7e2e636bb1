/*
 * Custom view that plays a success animation: a filled large circle, then a column of small
 * circles added one per frame about every 20 ms, then a downward arrow head below the column. The
 * constructor reads sizes and colors from resources and precomputes the content height. onDraw
 * counts frames in animStep and re-posts invalidation until all fifteen small circles are shown.
 * Once the arrow is drawn, animState becomes 1 and every later draw paints the finished picture
 * through drawFinalState, shifted by verticalOffset to centre the content vertically.
 */
package com.oplus.melsaren.activity.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.realme.backuprestore.R;

public class ConnectSuccessView extends View {
    public float centerX;
    public float centerY;
    public Context context;
    public Paint paint;
    public float radius;
    public float smallRadius;
    public float spacing;
    public float strokeWidth;
    /**
     * Distance from the view's top to the arrow tip plus half the stroke width, computed once in
     * the constructor and used to centre the drawing.
     */
    public float contentHeight;
    public float verticalOffset;
    /**
     * Number of small circles drawn in the current animated frame; it grows by one per frame and
     * reaches 16 when the arrow is drawn.
     */
    public int animStep = 0;
    public int[] circleColors;
    public int startColor;
    /**
     * 0 while animating and 1 once the arrow has been drawn; it is never set back to 0, so the
     * animation plays once per instance.
     */
    public int animState;

    /**
     * Paints the complete picture at unshifted coordinates, so the caller translates the canvas
     * first. Fill style and zero stroke width are set first because drawing the arrow leaves the
     * shared paint in stroke mode.
     */
    public final void drawFinalState(Canvas canvas) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(0.0f);
        this.paint.setColor(this.startColor);
        canvas.drawCircle(this.centerX, this.centerY, this.radius, this.paint);
        for (int i = 0; i < 15; i++) {
            if (i < this.circleColors.length) {
                this.paint.setColor(this.circleColors[i]);
            }
            // Small circle i has its centre at centerY + radius + spacing + smallRadius + i * (2 *
            // smallRadius + spacing); e.g. radius 20, spacing 4 and smallRadius 3 put circle 0 at
            // centerY + 27, each next one 10 px lower, and circle 14 at centerY + 167.
            canvas.drawCircle(this.centerX, this.centerY + this.radius + this.spacing + this.smallRadius + (i * ((this.smallRadius * 2.0f) + this.spacing)), this.smallRadius, this.paint);
        }
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        Path path = new Path();
        // With the same numbers the arrow tip is at startY = centerY + 20 + 16 * 10 = centerY +
        // 180, and the two wings end 8 px to each side and 8 px above it.
        float startY = this.centerY + this.radius + (16.0f * ((this.smallRadius * 2.0f) + this.spacing));
        path.moveTo(this.centerX - (this.spacing * 2.0f), startY - (this.spacing * 2.0f));
        path.lineTo(this.centerX, startY);
        path.lineTo(this.centerX + (this.spacing * 2.0f), startY - (this.spacing * 2.0f));
        canvas.drawPath(path, this.paint);
    }

    public final void initPaint() {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override // android.view.View
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw from the measured height; if the view is shorter than
        // contentHeight, the offset is negative and shifts the drawing up.
        this.verticalOffset = (getMeasuredHeight() - this.contentHeight) / 2.0f;
        if (this.animState == 1) {
            // The final state is shifted by verticalOffset, like the animated frames.
            canvas.save();
            canvas.translate(0.0f, this.verticalOffset);
            drawFinalState(canvas);
            canvas.restore();
            return;
        }
        this.paint.setColor(this.startColor);
        canvas.drawCircle(this.centerX, this.centerY + this.verticalOffset, this.radius, this.paint);
        // Draws the circles revealed by earlier frames; on the first frame animStep is 0, so only
        // the large circle appears.
        for (int i = 0; i < this.animStep; i++) {
            if (i < this.circleColors.length) {
                this.paint.setColor(this.circleColors[i]);
            }
            canvas.drawCircle(this.centerX, this.centerY + this.radius + this.spacing + this.smallRadius + (i * ((this.smallRadius * 2.0f) + this.spacing)) + this.verticalOffset, this.smallRadius, this.paint);
        }
        // One more small circle per frame; once all are shown, draw the arrow head
        int i2 = this.animStep + 1;
        this.animStep = i2;
        // After the increment, any value up to 15 schedules another frame in 20 ms. The frame that
        // draws all fifteen circles raises animStep to 16 and falls through to the arrow, so the
        // animation spans sixteen frames.
        if (i2 <= 15) {
            postInvalidateDelayed(20L);
            return;
        }
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(this.strokeWidth);
        Path path = new Path();
        float startY = this.centerY + this.radius + (16.0f * ((this.smallRadius * 2.0f) + this.spacing));
        path.moveTo(this.centerX - (this.spacing * 2.0f), (startY - (this.spacing * 2.0f)) + this.verticalOffset);
        path.lineTo(this.centerX, startY + this.verticalOffset);
        path.lineTo(this.centerX + (this.spacing * 2.0f), (startY - (this.spacing * 2.0f)) + this.verticalOffset);
        canvas.drawPath(path, this.paint);
        this.animState = 1;
    }

    public ConnectSuccessView(Context context) {
        this(context, null);
    }

    public ConnectSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.animState = 0;
        Resources resources = context.getResources();
        this.radius = resources.getDimension(R.dimen.connect_success_radius);
        this.centerX = resources.getDimension(R.dimen.connect_success_circle_x);
        this.centerY = resources.getDimension(R.dimen.connect_success_circle_y);
        this.spacing = resources.getDimension(R.dimen.connect_success_space);
        this.strokeWidth = resources.getDimension(R.dimen.connect_success_paint_width);
        this.smallRadius = resources.getDimension(R.dimen.connect_success_radius_small);
        // Same y as the arrow tip in the drawing code, plus half the stroke width so the rounded
        // stroke end at the tip stays inside the centred area.
        this.contentHeight = this.centerY + this.radius + (16.0f * ((this.smallRadius * 2.0f) + this.spacing)) + (this.strokeWidth / 2.0f);
        int animisticColor1 = ContextCompat.getColor(this.context, R.color.connect_success_color_start);
        int animisticColor2 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_1);
        int animisticColor3 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_2);
        int animisticColor4 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_3);
        int animisticColor5 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_4);
        int animisticColor6 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_5);
        int animisticColor7 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_6);
        int animisticColor8 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_7);
        int animisticColor9 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_8);
        int animisticColor10 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_9);
        int animisticColor11 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_10);
        int animisticColor12 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_11);
        int animisticColor13 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_12);
        int animisticColor14 = ContextCompat.getColor(this.context, R.color.connect_success_circle_color_13);
        int animisticColor15 = ContextCompat.getColor(this.context, R.color.connect_success_color_end);
        this.startColor = animisticColor1;
        // The first entry repeats the first circle color, so small circles 0 and 1 share a color;
        // the last circle uses the end color.
        this.circleColors = new int[]{animisticColor2, animisticColor2, animisticColor3, animisticColor4, animisticColor5, animisticColor6, animisticColor7, animisticColor8, animisticColor9, animisticColor10, animisticColor11, animisticColor12, animisticColor13, animisticColor14, animisticColor15};
        initPaint();
    }
}
