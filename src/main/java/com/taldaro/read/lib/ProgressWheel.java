/*
 * Custom view that draws a circular progress indicator. It has a rim, two contour rings, a primary
 * and a secondary bar arc, a filled inner circle and centered text. Sizes and colors come from XML
 * attributes read in the constructor. onSizeChanged then computes the drawing rectangles and
 * configures the paints, which onDraw uses. Progress inputs from 0 to 1000 are stored as degrees
 * of sweep.
 */
package com.taldaro.read.lib;


import com.taldaro.travalloon.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;


public class ProgressWheel extends View {

    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Horizontal midpoint used to derive circleRadius; both are recomputed in updateBounds.
     */
    private int circleX = 100;
    private int circleRadius = 80;
    /**
     * Arc length in degrees of each bar when spinning is true.
     */
    private int wheelBarLength = 60;

    private int barWidth = 20;
    private int rimWidth = 20;

    private int textSize = 20;
    /**
     * Stroke width of the contour rings; 0 by default.
     */
    private float contourSize = 0;

    /**
     * Insets of the square drawing area, padding plus centering offset; recalculated on each size
     * change.
     */
    private int circleTop = 5;
    private int circleBottom = 5;
    private int circleLeft = 5;
    private int circleRight = 5;

    /**
     * ARGB colors: the bars default to partly transparent black and the inner circle to fully
     * transparent.
     */
    private int barColor = 0xAA000000;
    private int secondaryBarColor = 0xAA000000;
    private int contourColor = 0xAA000000;

    private int circleColor = 0x00000000;
    private int rimColor = 0xAADDDDDD;
    private int textColor = 0xFF000000;


    private Paint barPaint = new Paint();
    private Paint secondaryBarPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint rimPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint contourPaint = new Paint();

    private RectF circleBounds = new RectF();
    private RectF barBounds = new RectF();
    private RectF outerContourBounds = new RectF();
    private RectF innerContourBounds = new RectF();

    private int spinSpeed = 2;

    /**
     * Sweep in degrees, 0 to 360 for inputs 0 to 1000.
     */
    private int progress = 0;
    private int secondaryProgress = 0;

    /**
     * Chooses the onDraw mode; when true each bar is a fixed wheelBarLength arc starting at its
     * progress angle.
     */
    private boolean spinning = false;
    /**
     * Every string is drawn centered on the view; empty by default, so no text appears.
     */
    private String[] textLines = new String[0];

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
        readAttributes(typedArray);
    }

    /**
     * Bounds come from the view's actual width and height, as given to onSizeChanged, so
     * any layout size works.
     */
    private void updateBounds() {
        // The shorter side sets the square and the longer side's surplus is split evenly: a
        // 300x200 view with no padding gets xOffset 100 and circleLeft = circleRight = 50.
        int minValue = Math.min(viewWidth, viewHeight);
        int xOffset = viewWidth - minValue;
        int yOffset = viewHeight - minValue;

        // Center the square drawing area inside the view
        circleTop = getPaddingTop() + (yOffset / 2);
        circleBottom = getPaddingBottom() + (yOffset / 2);
        circleLeft = getPaddingLeft() + (xOffset / 2);
        circleRight = getPaddingRight() + (xOffset / 2);

        circleBounds = new RectF(circleLeft, circleTop, (viewWidth - circleRight), viewHeight - circleBottom);
        // The bar rectangle sits barWidth inside the outer square, and strokes are centered on its
        // edge.
        barBounds = new RectF(circleLeft + barWidth, circleTop + barWidth, (viewWidth - circleRight) - barWidth, (viewHeight - circleBottom) - barWidth);
        // The contour rings sit half the rim width plus half the contour stroke inside and outside
        // the bar path, so they follow the rim's two edges.
        innerContourBounds = new RectF(barBounds.left + (rimWidth / 2.0f) + (contourSize / 2.0f), barBounds.top + (rimWidth / 2.0f) + (contourSize / 2.0f), barBounds.right - (rimWidth / 2.0f) - (contourSize / 2.0f), barBounds.bottom - (rimWidth / 2.0f) - (contourSize / 2.0f));
        outerContourBounds = new RectF(barBounds.left - (rimWidth / 2.0f) - (contourSize / 2.0f), barBounds.top - (rimWidth / 2.0f) - (contourSize / 2.0f), barBounds.right + (rimWidth / 2.0f) + (contourSize / 2.0f), barBounds.bottom + (rimWidth / 2.0f) + (contourSize / 2.0f));

        // For a 200x200 view with no padding and barWidth 20: circleX = (200 - 0 - 20) / 2 = 90
        // and circleRadius = 90 - 20 + 1 = 71.
        circleX = ((viewWidth - circleRight) - barWidth) / 2;
        circleRadius = (circleX - barWidth) + 1;
    }


    /**
     * Runs from onSizeChanged, after readAttributes has set colors and widths; bar, rim and
     * contour paints stroke outlines while circle and text paints fill.
     */
    private void initPaints() {
        barPaint.setColor(barColor);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);

        secondaryBarPaint.setColor(secondaryBarColor);
        secondaryBarPaint.setAntiAlias(true);
        secondaryBarPaint.setStyle(Paint.Style.STROKE);
        secondaryBarPaint.setStrokeWidth(barWidth);

        rimPaint.setColor(rimColor);
        rimPaint.setAntiAlias(true);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);

        circlePaint.setColor(circleColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        contourPaint.setColor(contourColor);
        contourPaint.setAntiAlias(true);
        contourPaint.setStyle(Paint.Style.STROKE);
        contourPaint.setStrokeWidth(contourSize);
    }

    /**
     * Get the progress of the wheel
     *
     * @return the current progress in degrees
     */
    public int getProgress() {
        return progress;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the rim
        canvas.drawArc(barBounds, 360, 360, false, rimPaint);

        // Draw the inner and outer contours
        canvas.drawArc(outerContourBounds, 360, 360, false, contourPaint);
        // A start of 360 with a sweep of 360 draws a full ring.
        canvas.drawArc(innerContourBounds, 360, 360, false, contourPaint);

        // Draw the bar

        if (spinning) {
            // Android measures angles clockwise from 3 o'clock, so subtracting 90 puts angle 0 at
            // 12 o'clock.
            canvas.drawArc(barBounds, progress - 90, wheelBarLength, false, barPaint);
            canvas.drawArc(barBounds, secondaryProgress - 90, wheelBarLength, false, secondaryBarPaint);
        } else {
            // Not spinning: both bars start at 12 o'clock and sweep clockwise by their progress,
            // so 180 degrees fills half the ring.
            canvas.drawArc(barBounds, -90, progress, false, barPaint);
            canvas.drawArc(barBounds, -90, secondaryProgress, false, secondaryBarPaint);
        }


        // Draw the inner circle
        canvas.drawCircle(barBounds.width() / 2.0f + rimWidth + circleLeft, barBounds.height() / 2.0f + rimWidth + circleTop, circleRadius, circlePaint);
        // Half the text height minus the descent places the baseline so a line is vertically
        // centered on the view's middle.
        float verticalTextOffset = (textPaint.descent() - textPaint.ascent()) / 2.0f - textPaint.descent();

        // Draw the text
        for (String line : textLines) {
            // Half the measured width shifts the line left so it is horizontally centered.
            float horizontalTextOffset = textPaint.measureText(line) / 2.0f;
            canvas.drawText(line, this.getWidth() / 2 - horizontalTextOffset, this.getHeight() / 2 + verticalTextOffset, textPaint);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.viewWidth = w;
        this.viewHeight = h;

        // onDraw uses only the stored rectangles and paints, so they are rebuilt here before
        // invalidate triggers a redraw.
        this.updateBounds();
        this.initPaints();
        this.invalidate();
    }

    /**
     * Set the progress to a specific value between 0 and 1000
     */
    public void setProgress(int value) {
        // The bar color is reapplied from barColor on each update.
        barPaint.setColor(barColor);

        // Integer math truncates: 250 gives 250 * 360 / 1000 = 90 degrees, 999 gives 359, and 1000
        // a full 360.
        progress = (value * 360) / 1000;

        invalidate();
    }

    public void setSecondaryProgress(int value) {
        secondaryBarPaint.setColor(secondaryBarColor);

        // Same mapping as setProgress, but no invalidate is requested, so the new arc appears on
        // the next redraw.
        secondaryProgress = (value * 360) / 1000;
    }


    /**
     * Reads the attributes from the XML file and inits all the values
     */
    private void readAttributes(TypedArray a) {
        // getDimension returns pixels as a float, truncated to int here; each attribute falls back
        // to the field's current value when absent.
        barWidth = (int) a.getDimension(R.styleable.ProgressWheel_barWidth, barWidth);
        rimWidth = (int) a.getDimension(R.styleable.ProgressWheel_rimWidth, rimWidth);
        spinSpeed = (int) a.getDimension(R.styleable.ProgressWheel_spinSpeed, spinSpeed);

        barColor = a.getColor(R.styleable.ProgressWheel_barColor, barColor);
        secondaryBarColor = a.getColor(R.styleable.ProgressWheel_secondaryBarColor, secondaryBarColor);

        wheelBarLength = (int) a.getDimension(R.styleable.ProgressWheel_wheelBarLength, wheelBarLength);
        textSize = (int) a.getDimension(R.styleable.ProgressWheel_textSize, textSize);
        textColor = a.getColor(R.styleable.ProgressWheel_textColor, textColor);
        rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, rimColor);

        circleColor = a.getColor(R.styleable.ProgressWheel_circleColor, circleColor);

        contourColor = a.getColor(R.styleable.ProgressWheel_contourColor, contourColor);
        contourSize = a.getDimension(R.styleable.ProgressWheel_contourSize, contourSize);

        // The TypedArray is released here and must not be read afterwards.
        a.recycle();
    }
}
