/*
 * Draws a bar chart from an int array passed to setData, one bar per element spread evenly across
 * the view width. Bar heights are scaled so that a value of 255 reaches the top. Nonzero bars at
 * the two lowest and two highest indices are filled red instead of white. onSizeChanged supplies
 * the size the bars are scaled to, and nothing is drawn while the array is null.
 */
package com.mivador.hqcamerapro.pratinjau;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class HistogramView extends View {

    final static int WHITE_COLOR = 0xffffffff;
    final static int BLACK_COLOR = 0xff000000;
    final static int RED_COLOR = 0xffff6666;
    final static int GRAY_COLOR = 0xff666666;

    Paint paintWhiteFill;
    Paint paintRedFill;
    Paint currentPaint;

    DisplayMetrics metrics;
    float screenDensity;

    int[] mData = null;

    int width;
    int height;

    public HistogramView(Context context) {
        super(context);
        init();
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Keeps the array reference itself; invalidate schedules a redraw that uses it.
     */
    public void setData(int[] data) {
        mData = data;

        // repaint
        invalidate();
    }

    private float dp2px(float dp) {
        return screenDensity * dp;
    }

    private void init() {
        metrics = this.getResources().getDisplayMetrics();
        screenDensity = metrics.density;

        paintWhiteFill = new Paint();
        paintWhiteFill.setColor(WHITE_COLOR);
        paintWhiteFill.setStyle(Paint.Style.FILL);

        paintRedFill = new Paint();
        paintRedFill.setColor(RED_COLOR);
        paintRedFill.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mData != null) {
            drawHistogram(canvas);
        }
    }

    public void drawHistogram(Canvas canvas) {
        for (int i = 0; i < mData.length; i++) {

            // For 256 elements the red positions are 0, 1, 254 and 255; with four or fewer
            // elements every nonzero bar is red.
            if (mData[i] > 0 && (i <= 1 || i >= mData.length - 2)) {
                currentPaint = paintRedFill;
            } else {
                currentPaint = paintWhiteFill;
            }

            // The top edge sits one pixel above the scaled value, so a zero still shows as a 1 px
            // line; with height 255, a value of 100 gives a top of 154. Values above 255 rise past
            // the top of the view.
            canvas.drawRect(
                i * ((float) width / mData.length),
                height - height / 255.0f * mData[i] - 1,
                (i + 1) * ((float) width / mData.length),
                height,
                currentPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        width = w;
        height = h;
    }


}
