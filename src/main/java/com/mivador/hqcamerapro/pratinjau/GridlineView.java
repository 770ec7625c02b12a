/*
 * Draws composition guide lines over a view, picking the pattern from gridType. setGridType stores
 * the pattern and invalidates, and onDraw then switches to one drawing method; OFF draws nothing.
 * The grid methods place their lines by fractions of width and height, which onSizeChanged
 * records. Fixed-size marks such as the centre cross and the small squares go through dp2px, using
 * the display density that init reads once.
 */
package com.mivador.hqcamerapro.pratinjau;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class GridlineView extends View {

    /**
     * Colours are packed ARGB ints with full alpha, so every line is opaque.
     */
    static final int WHITE_COLOR = 0xffffffff;
    static final int BLACK_COLOR = 0xff000000;
    static final int GRAY_COLOR = 0xff666666;

    /**
     * Selects which pattern onDraw renders; OFF and any unmatched value fall to the empty default
     * branch.
     */
    public enum GridType {
        OFF, RULE_OF_THIRDS, GOLDEN_RATIO, DIAGONAL, COMPLEX
    }

    /**
     * Every stroke paint is copied from one template built in init: stroke style, anti-aliasing,
     * and a width of 1 or 3 in pixels, not dp.
     */
    Paint paintWhite1;
    Paint paintWhite3;
    Paint paintGray1;
    Paint paintBlack1;
    Paint paintBlack3;

    DisplayMetrics metrics;
    float screenDensity;

    /**
     * Set by onSizeChanged and read by the grid methods; both stay 0 until the first layout, so
     * any lines drawn before then collapse to the top-left corner.
     */
    int width;
    int height;

    /**
     * Starts OFF, so a new view draws nothing until setGridType is called.
     */
    GridType gridType = GridType.OFF;

    public GridlineView(Context context) {
        super(context);
        init();
    }

    public GridlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GridlineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Invalidating schedules a new onDraw; without it the new pattern would appear only at the
     * next unrelated redraw.
     */
    public void setGridType(GridType gridType) {
        this.gridType = gridType;

        // repaint
        invalidate();
    }

    /**
     * Converts density-independent units to pixels; with density 2.75, 12 dp becomes 33 px.
     */
    private float dp2px(float dp) {
        return screenDensity * dp;
    }

    /**
     * Every constructor calls this, so the paints and the density exist before any draw. Building
     * each Paint as a copy of paintWhite1 inherits its style, width and anti-aliasing, so only the
     * differing property is changed afterwards.
     */
    private void init() {
        metrics = this.getResources().getDisplayMetrics();
        screenDensity = metrics.density;

        paintWhite1 = new Paint();
        paintWhite1.setColor(WHITE_COLOR);
        paintWhite1.setStyle(Paint.Style.STROKE);
        paintWhite1.setStrokeWidth(1);
        paintWhite1.setAntiAlias(true);

        paintWhite3 = new Paint(paintWhite1);
        paintWhite3.setStrokeWidth(3);

        paintGray1 = new Paint(paintWhite1);
        paintGray1.setColor(GRAY_COLOR);

        paintBlack1 = new Paint(paintWhite1);
        paintBlack1.setColor(BLACK_COLOR);

        // Copied from paintBlack1, so it is already black and needs only the wider stroke.
        paintBlack3 = new Paint(paintBlack1);
        paintBlack3.setStrokeWidth(3);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (gridType) {
            case RULE_OF_THIRDS:
                drawNormalGrid(canvas);
                break;
            case GOLDEN_RATIO:
                drawGoldenRatioGrid(canvas);
                break;
            case DIAGONAL:
                drawDiagonalGrid(canvas);
                break;
            case COMPLEX:
                drawComplexGrid(canvas);
                break;
            // OFF draws nothing at all.
            case OFF:
            default:
        }
    }

    /**
     * For a 1080 by 1920 view, the rows land at 640 and 1280 and the columns at 360 and 720.
     * Multiplying by 1.0 forces double division before rounding.
     */
    public void drawNormalGrid(Canvas canvas) {
        // two horizontal line
        canvas.drawLine(0, Math.round(height*1.0/3), width, Math.round(height*1.0/3), paintWhite1);
        canvas.drawLine(0, Math.round(height*2.0/3), width, Math.round(height*2.0/3), paintWhite1);

        // two vertical line
        canvas.drawLine(Math.round(width*1.0/3), 0, Math.round(width*1.0/3), height, paintWhite1);
        canvas.drawLine(Math.round(width*2.0/3), 0, Math.round(width*2.0/3), height, paintWhite1);
    }

    /**
     * Quarter lines split the view into a 4 by 4 grid, then the two corner-to-corner lines cross
     * at the centre; a height of 1920 gives rows 480, 960 and 1440.
     */
    public void drawDiagonalGrid(Canvas canvas) {
        // three horizontal line
        canvas.drawLine(0, Math.round(height/4.0), width, Math.round(height/4.0), paintWhite1);
        canvas.drawLine(0, Math.round(height/2.0), width, Math.round(height/2.0), paintWhite1);
        canvas.drawLine(0, Math.round(height*3.0/4), width, Math.round(height*3.0/4), paintWhite1);

        // three vertical line
        canvas.drawLine(Math.round(width/4.0), 0, Math.round(width/4.0), height, paintWhite1);
        canvas.drawLine(Math.round(width/2.0), 0, Math.round(width/2.0), height, paintWhite1);
        canvas.drawLine(Math.round(width*3.0/4), 0, Math.round(width*3.0/4), height, paintWhite1);

        // two diagonal line
        canvas.drawLine(0, 0, width, height, paintWhite1);
        canvas.drawLine(0, height, width, 0, paintWhite1);
    }

    public void drawGoldenRatioGrid(Canvas canvas) {
        // The two fractions add up to one, so each pair of lines is mirror-symmetric about the
        // centre; a height of 1000 gives rows 382 and 618.
        final double goldX = 0.38197097020626436;
        final double goldY = 0.6180290297937358;
        // two horizontal line
        canvas.drawLine(0, Math.round(height*goldX), width, Math.round(height*goldX), paintWhite1);
        canvas.drawLine(0, Math.round(height*goldY), width, Math.round(height*goldY), paintWhite1);

        // two vertical line
        canvas.drawLine(Math.round(width*goldX), 0, Math.round(width*goldX), height, paintWhite1);
        canvas.drawLine(Math.round(width*goldY), 0, Math.round(width*goldY), height, paintWhite1);
    }

    /**
     * The circle's radius depends on height only, and the middle row and column stop where they
     * meet it, leaving a short 24 dp cross at the centre. For 1080 by 1920 the radius is 480, so
     * the middle-row segments are 0 to 60 and 1020 to 1080. The centre column stops at rows 480
     * and 1440, which are the circle's top and bottom.
     */
    public void drawCircleGrid(Canvas canvas) {
        final double radius = height/4.0;
        // horizontal lines
        canvas.drawLine(0, Math.round(height/4.0), width, Math.round(height/4.0), paintGray1);
        canvas.drawLine(0, Math.round(height/2.0), Math.round(width/2.0 - radius), Math.round(height/2.0), paintGray1);
        canvas.drawLine(Math.round(width/2.0 - dp2px(12)), Math.round(height/2.0), Math.round(width/2.0 + dp2px(12)), Math.round(height/2.0), paintGray1);
        canvas.drawLine(Math.round(width/2.0 + radius), Math.round(height/2.0), width, Math.round(height/2.0), paintGray1);
        canvas.drawLine(0, Math.round(height/4.0*3), width, Math.round(height/4.0*3), paintGray1);

        // vertical lines
        canvas.drawLine(Math.round(width/4.0), 0, Math.round(width/4.0), height, paintGray1);
        canvas.drawLine(Math.round(width/2.0), 0, Math.round(width/2.0), Math.round(height/4.0), paintGray1);
        canvas.drawLine(Math.round(width/2.0), Math.round(height/2.0 - dp2px(12)), Math.round(width/2.0), Math.round(height/2.0 + dp2px(12)), paintGray1);
        canvas.drawLine(Math.round(width/2.0), Math.round(height/4.0*3), Math.round(width/2.0), height, paintGray1);
        canvas.drawLine(Math.round(width/4.0*3), 0, Math.round(width/4.0*3), height, paintGray1);

        // circle
        canvas.drawCircle(Math.round(width/2.0), Math.round(height/2.0), Math.round(height/4.0), paintGray1);
    }

    /**
     * Lines on the quarter rows and columns are cut short around the centre. The outer ones stop
     * at 1.5/4 and resume at 2.5/4 of the other axis. The middle row stops at 0.7/4 and 3.3/4 of
     * the width, and the middle column at 0.9/4 and 3.1/4 of the height.
     */
    public void drawComplexGrid(Canvas canvas) {
        // horizontal lines
        canvas.drawLine(0, Math.round(height/4.0), Math.round(width*1.5/4), Math.round(height/4.0), paintWhite1);
        canvas.drawLine(Math.round(width*2.5/4), Math.round(height/4.0), width, Math.round(height/4.0), paintWhite1);
        canvas.drawLine(0, Math.round(height/2.0), Math.round(width*0.7/4), Math.round(height/2.0), paintWhite1);
        canvas.drawLine(Math.round(width*3.3/4), Math.round(height/2.0), width, Math.round(height/2.0), paintWhite1);
        canvas.drawLine(0, Math.round(height/4.0*3), Math.round(width*1.5/4), Math.round(height/4.0*3), paintWhite1);
        canvas.drawLine(Math.round(width*2.5/4), Math.round(height/4.0*3), width, Math.round(height/4.0*3), paintWhite1);

        // vertical lines
        canvas.drawLine(Math.round(width/4.0), 0, Math.round(width/4.0), Math.round(height*1.5/4), paintWhite1);
        canvas.drawLine(Math.round(width/4.0), Math.round(height*2.5/4), Math.round(width/4.0), height, paintWhite1);
        canvas.drawLine(Math.round(width/2.0), 0, Math.round(width/2.0), Math.round(height*0.9/4), paintWhite1);
        canvas.drawLine(Math.round(width/2.0), Math.round(height*3.1/4.0), Math.round(width/2.0), height, paintWhite1);
        canvas.drawLine(Math.round(width/4.0*3), 0, Math.round(width/4.0*3), Math.round(height*1.5/4.0), paintWhite1);
        canvas.drawLine(Math.round(width/4.0*3), Math.round(height*2.5/4.0), Math.round(width/4.0*3), height, paintWhite1);

        // small squares
        drawRectWithCenterAndRadius(canvas, Math.round(width/3.0), Math.round(height/3.0), Math.round(dp2px(4)), paintWhite1);
        drawRectWithCenterAndRadius(canvas, Math.round(width/3.0), Math.round(height*2.0/3), Math.round(dp2px(4)), paintWhite1);
        drawRectWithCenterAndRadius(canvas, Math.round(width*2.0/3), Math.round(height/3.0), Math.round(dp2px(4)), paintWhite1);
        drawRectWithCenterAndRadius(canvas, Math.round(width*2.0/3), Math.round(height*2.0/3), Math.round(dp2px(4)), paintWhite1);
        drawRectWithCenterAndRadius(canvas, Math.round(width/3.0), Math.round(height/2.0), Math.round(dp2px(4)), paintWhite1);
        drawRectWithCenterAndRadius(canvas, Math.round(width*2.0/3), Math.round(height/2.0), Math.round(dp2px(4)), paintWhite1);
        drawRectWithCenterAndRadius(canvas, Math.round(width/2.0), Math.round(height/3.0), Math.round(dp2px(4)), paintWhite1);
        drawRectWithCenterAndRadius(canvas, Math.round(width/2.0), Math.round(height*2.0/3), Math.round(dp2px(4)), paintWhite1);

        // These two sit on the centre row at 0.9/4 and 3.1/4 of the width, just beyond the ends of
        // its shortened segments at 0.7/4 and 3.3/4.
        drawRectWithCenterAndRadius(canvas, Math.round(width*0.9/4.0), Math.round(height/2.0), Math.round(dp2px(4)), paintWhite1);
        drawRectWithCenterAndRadius(canvas, Math.round(width*3.1/4.0), Math.round(height/2.0), Math.round(dp2px(4)), paintWhite1);

        // fan
        RectF oval = new RectF(Math.round(width/2.0 - height/4.0), Math.round(height/2.0 - height/4.0), Math.round(width/2.0 + height/4.0), Math.round(height/2.0 + height/4.0));
        canvas.drawArc(oval, 50, 20, false, paintWhite1);
        canvas.drawArc(oval, 110, 20, false, paintWhite1);
        canvas.drawArc(oval, 230, 20, false, paintWhite1);
        canvas.drawArc(oval, 290, 20, false, paintWhite1);

        // center
        canvas.drawLine(Math.round(width/2.0 - dp2px(12)), Math.round(height/2.0), Math.round(width/2.0 + dp2px(12)), Math.round(height/2.0), paintWhite1);
        canvas.drawLine(Math.round(width/2.0), Math.round(height/2.0 - dp2px(12)), Math.round(width/2.0), Math.round(height/2.0 + dp2px(12)), paintWhite1);
    }

    /**
     * radius is half the side, so a centre x of 360 with radius 11 spans 349 to 371.
     */
    public void drawRectWithCenterAndRadius(Canvas canvas, float centerX, float centerY, int radius, Paint paint) {
        canvas.drawRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Cached for onDraw; this runs when layout gives the view a new size, so the grid follows
        // rotations and resizes.
        width = w;
        height = h;

    }
}
