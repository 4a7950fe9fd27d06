/*
 * Draws an analog clock face with hour, minute and optional second hands, centered in the view and
 * scaled down when the view is smaller than the face. onTimeChanged reads the current time, in a
 * chosen time zone if one is set, adds a minute offset from setTime, stores fractional hour and
 * minute, and swaps day or night drawables by the hour. onDraw rotates each hand about the center
 * by those values; the second hand moves only through updateSecondHand. needsRedraw, raised by
 * onSizeChanged and onTimeChanged, makes the next onDraw recompute drawable bounds. The annotation
 * allows use inside RemoteViews.
 */
package com.taldaro.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RemoteViews;

import com.taldaro.travalloon.R;

import java.util.TimeZone;

@RemoteViews.RemoteView
public class CustomAnalogClock extends View {

    private Time time;

    private String timeZoneId;

    private boolean needsRedraw;

    private Drawable faceDrawable;

    private Drawable hourHandDrawable;

    private Drawable minuteHandDrawable;

    private Drawable secondHandDrawable;

    private RectF faceBounds;

    private Paint paint;

    private int faceWidth;

    private int faceHeight;

    private float hour;

    private float minute;

    private float second;

    /**
     * Added to the minute value in onTimeChanged; for example 90 moves the minute value by 90 and
     * the hour by 1.5.
     */
    private int timeOffset = 0;

    public CustomAnalogClock(Context context) {
        this(context, null);
    }

    public CustomAnalogClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomAnalogClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources r = context.getResources();

        // Only the second hand comes from styled attributes; the face and the other hands start as
        // the fixed day drawables.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnalogClock, defStyle, 0);

        faceDrawable = r.getDrawable(R.drawable.dashboard_clock_day_bg);
        hourHandDrawable = r.getDrawable(R.drawable.dashboard_clock_hour_day);
        minuteHandDrawable = r.getDrawable(R.drawable.dashboard_clock_minute_day);
        // Null when the attribute is absent; onDraw checks this before drawing the second hand.
        secondHandDrawable = a.getDrawable(R.styleable.AnalogClock_hand_second);

        a.recycle();

        time = new Time();
        // The face's intrinsic size is the preferred size used by onMeasure.
        faceWidth = faceDrawable.getIntrinsicWidth();
        faceHeight = faceDrawable.getIntrinsicHeight();

        // Holds the radius dimension in pixels, despite the local's name.
        int second = (int) r.getDimension(R.dimen.dashboard_clock_radius);

        int center = faceWidth / 2;
        int centerY = faceHeight / 2;
        // Built in the face's own coordinates, not the view's; for a face 100 wide with radius 5
        // this spans 44 to 60 horizontally.
        faceBounds = new RectF(center - second - 1, centerY - second - 1, center + 2 * second, centerY + 2 * second);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.dashboard_clock_second_hand));
    }

    private boolean isDaytime(int playHour) {
        // Hours 6 through 17 count as day; the negative range covers negative hours, so -7 also
        // counts as day.
        return (6 <= playHour && playHour <= 17) || (-17 <= playHour && playHour <= -6);
    }

    private void setClockDrawables(int playHour) {
        // The hour can pass 24 because of the offset; for example, hour 25.5 truncates to 25, and
        // 25 % 24 = 1, which is night.
        if (isDaytime(playHour % 24)) {
            // New drawables have no bounds yet; onTimeChanged raises needsRedraw before calling
            // this, so the next onDraw sets them.
            faceDrawable = getResources().getDrawable(R.drawable.dashboard_clock_day_bg);
            hourHandDrawable = getResources().getDrawable(R.drawable.dashboard_clock_hour_day);
            minuteHandDrawable = getResources().getDrawable(R.drawable.dashboard_clock_minute_day);
        } else {
            faceDrawable = getResources().getDrawable(R.drawable.dashboard_clock_night_bg);
            hourHandDrawable = getResources().getDrawable(R.drawable.dashboard_clock_hour_night);
            minuteHandDrawable = getResources().getDrawable(R.drawable.dashboard_clock_minute_night);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts from the default zone; onTimeChanged replaces it when a time zone id is set.
        time = new Time();
        onTimeChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The flag is read once and cleared, so bounds are recomputed only on the first draw after
        // a change.
        boolean changed = needsRedraw;
        if (changed) {
            needsRedraw = false;
        }

        int width = getWidth();
        int height = getHeight();
        int px = width / 2;
        int py = height / 2;

        Drawable dial = faceDrawable;
        int w = dial.getIntrinsicWidth();
        int h = dial.getIntrinsicHeight();
        boolean scale = false;
        float scaleX = 1.0F;
        float scaleY = 1.0F;

        // Scaling only shrinks; for a 100x150 view and a 200x200 face, scaleX is 0.5 and scaleY is
        // 0.75, and the smaller value, 0.5, is applied evenly about the center.
        if (width < w || height < h) {
            scale = true;
            scaleX = width / (float) w;
            scaleY = height / (float) h;
        }

        float scaleSize = Math.min(scaleX, scaleY);

        if (scale) {
            // Paired with the restore at the end, so the scale covers the dial, the hands and the
            // oval.
            canvas.save();
            canvas.scale(scaleSize, scaleSize, (float) px, (float) py);
        }

        if (changed) {
            int w2 = w / 2;
            int h2 = h / 2;
            dial.setBounds(px - w2, py - h2, px + w2, py + h2);
        }

        dial.draw(canvas);

        canvas.save();
        // For example, hour 3.5 gives 105 degrees; values past 12 simply turn beyond a full
        // circle.
        canvas.rotate(hour / 12.0F * 360.0F, (float) px, (float) py);
        Drawable hourHand = hourHandDrawable;
        if (changed) {
            w = hourHand.getIntrinsicWidth();
            h = hourHand.getIntrinsicHeight();
            int w2 = w / 2;
            int h2 = h / 2;
            hourHand.setBounds(px - w2, py - h2, px + w2, py + h2);
        }

        hourHand.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.rotate(minute / 60.0F * 360.0F, (float) px, (float) py);

        Drawable minuteHand = minuteHandDrawable;
        if (changed) {
            w = minuteHand.getIntrinsicWidth();
            h = minuteHand.getIntrinsicHeight();
            int w2 = w / 2;
            int h2 = h / 2;
            minuteHand.setBounds(px - w2, py - h2, px + w2, py + h2);
        }
        minuteHand.draw(canvas);
        canvas.restore();

        canvas.save();
        // For example, second 15 gives 90 degrees.
        canvas.rotate(second / 60.0F * 360.0F, (float) px, (float) py);
        Drawable secondHand = secondHandDrawable;
        if (changed && secondHand != null) {
            w = secondHand.getIntrinsicWidth();
            h = secondHand.getIntrinsicHeight();
            int w2 = w / 2;
            int h2 = h / 2;
            secondHand.setBounds(px - w2, py - h2, px + w2, py + h2);
        }
        if (secondHand != null) {
            secondHand.draw(canvas);
        }
        canvas.restore();

        // Drawn last, so it sits on top of the hands, inside the scaled canvas.
        canvas.drawOval(faceBounds, paint);
        if (scale) {
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        float scaleX = 1.0F;
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

        float scaleY = 1.0F;

        // For a 200x200 face and a 150 width limit, with height unspecified, the scale is 0.75 and
        // the request is 150x150, which resolveSizeAndState then fits to the specs.
        if (widthMode != View.MeasureSpec.UNSPECIFIED && widthSize < faceWidth) {
            scaleX = widthSize / (float) faceWidth;
        }

        if (heightMode != View.MeasureSpec.UNSPECIFIED && heightSize < faceHeight) {
            scaleY = heightSize / (float) faceHeight;
        }

        float scale = Math.min(scaleX, scaleY);

        setMeasuredDimension(View.resolveSizeAndState((int) ((float) faceWidth * scale), widthMeasureSpec, 0),
                View.resolveSizeAndState((int) ((float) faceHeight * scale), heightMeasureSpec, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        needsRedraw = true;
    }

    public void onTimeChanged() {
        if (timeZoneId != null) {
            // java.util.TimeZone falls back to GMT for an unknown id.
            time = new Time(TimeZone.getTimeZone(timeZoneId).getID());
        }
        time.setToNow();
        // For example, 10:20:30 gives minute 20.5 and hour 10 + 20.5/60, about 10.34.
        minute = timeOffset + time.minute + time.second / 60.0F;
        hour = time.hour + minute / 60.0F;
        needsRedraw = true;

        // Truncates the fractional hour to pick day or night drawables.
        setClockDrawables((int) hour);
    }

    public void setTime(int second) {
        timeOffset = second;
        onTimeChanged();
        // Asks for a new onDraw with the updated hands.
        invalidate();
    }

    public void setTimeZone(String id) {
        timeZoneId = id;
        onTimeChanged();
        invalidate();
    }

    public void updateSecondHand(int sec) {
        second = sec;
        invalidate();
    }
}
