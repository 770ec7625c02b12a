/*
 * Draws an unfilled white rectangle just inside its own bounds, used to outline a face. init
 * prepares the stroke paints for every constructor, onSizeChanged records the current size, and
 * onDraw uses that size to place the frame.
 */
package com.mivador.hqcamerapro.pratinjau;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * View drawing a white frame used as a face indicator
 */
public class FaceIndicatorView extends View {

    static final int WHITE_COLOR = Color.WHITE;

    /**
     * {@link android.graphics.Paint} for painting our view
     */
    Paint paintWhite1, paintWhite2;

    /**
     * screen metrics
     */
    DisplayMetrics metrics;

    /**
     * device screen density (0.75 / 1.0 / 1.5)
     */
    float screenDensity;

    /**
     * Width/height of the view
     */
    int width, height;

    public FaceIndicatorView(Context context) {
        super(context);
        init();
    }

    public FaceIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FaceIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        metrics = this.getResources().getDisplayMetrics();
        screenDensity = metrics.density;
        paintWhite1 = new Paint();
        paintWhite1.setColor(WHITE_COLOR);
        paintWhite1.setStyle(Paint.Style.STROKE);
        paintWhite1.setStrokeWidth(1f);
        paintWhite1.setAntiAlias(false);

        // Copies the 1px, non-antialiased white stroke and only widens it to 2px; onDraw uses this
        // wider paint.
        paintWhite2 = new Paint(paintWhite1);
        paintWhite2.setStrokeWidth(2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A 2px stroke is centred on the rectangle edge, so the inset keeps it inside the view:
        // for a 100x80 view the rectangle runs from (1,1) to (98,78), and the stroke covers pixels
        // 0 to 2 on the left and 97 to 99 on the right.
        canvas.drawRect(1, 1, width-2, height-2, paintWhite2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept in fields because onDraw reads these rather than querying the view's size.
        width = w;
        height = h;
    }
}
