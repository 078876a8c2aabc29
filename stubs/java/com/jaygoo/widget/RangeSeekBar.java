// Stand-in for the unserved rangeseekbar library: a track with two thumbs (one once setValue(float) is
// used) picking a range of values; a drag moves the nearest thumb and reports it to the listener.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * A View that holds two thumb values inside [minValue, maxValue] and draws them on a horizontal
 * track. onTouchEvent maps the touch x linearly onto that range and clamps it. ACTION_DOWN picks
 * the thumb to drag: always the left one in single mode, otherwise the nearer one, with a tie
 * going right unless the touch lies left of the left thumb. It then falls through to the move
 * step, so the thumb jumps to the touch. Drags keep the thumbs at least rangeInterval apart and
 * report isFromUser true, while setValue reports false. setValue(float) switches to single mode
 * for good.
 */
public class RangeSeekBar extends View {
    private final SeekBar leftSeekBar = new SeekBar(this);
    private final SeekBar rightSeekBar = new SeekBar(this);
    private float minValue = 0;
    private float maxValue = 100;
    private float rangeInterval;
    private boolean single;
    private DecimalFormat indicatorFormat = new DecimalFormat("0.#");
    private OnRangeChangedListener listener;
    private SeekBar dragged;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float textSize;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        leftSeekBar.value = minValue;
        rightSeekBar.value = maxValue;
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the bounds; the thumbs are moved inside them. */
    public void setRange(float min, float max) {
        if (max <= min) {
            throw new IllegalArgumentException("max must be greater than min");
        }
        minValue = min;
        maxValue = max;
        leftSeekBar.value = Math.max(min, Math.min(max, leftSeekBar.value));
        rightSeekBar.value = Math.max(leftSeekBar.value, Math.min(max, rightSeekBar.value));
        invalidate();
    }

    /** The smallest distance allowed between the two thumbs. */
    public void setRangeInterval(float rangeInterval) {
        this.rangeInterval = rangeInterval;
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        indicatorFormat = new DecimalFormat(pattern);
        invalidate();
    }

    /** Moves both thumbs and reports it (not from the user); values outside the range are rejected. */
    public void setValue(float left, float right) {
        if (left < minValue || right > maxValue || right - left < rangeInterval) {
            throw new IllegalArgumentException("values outside the range: " + left + ", " + right);
        }
        leftSeekBar.value = left;
        rightSeekBar.value = right;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, false);
        }
    }

    /** Makes this a one-thumb bar: sets the left thumb, the right one stays at the maximum, hidden. */
    public void setValue(float value) {
        single = true;
        setValue(value, maxValue);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (textSize * 1.5f + thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - thumbRadius * 2);
    }

    private float xOf(float value) {
        return trackStart() + (value - minValue) / (maxValue - minValue) * trackWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - thumbRadius;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(trackStart(), y, trackStart() + trackWidth(), y, paint);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        canvas.drawLine(single ? trackStart() : xOf(leftSeekBar.value), y, xOf(single ? leftSeekBar.value : rightSeekBar.value), y, paint);
        drawThumb(canvas, leftSeekBar, y);
        if (!single) {
            drawThumb(canvas, rightSeekBar, y);
        }
    }

    private void drawThumb(Canvas canvas, SeekBar thumb, float y) {
        float x = xOf(thumb.value);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        canvas.drawCircle(x, y, thumbRadius, paint);
        paint.setColor(Color.DKGRAY);
        String text = thumb.indicatorText != null ? thumb.indicatorText : indicatorFormat.format(thumb.value);
        canvas.drawText(text, x, y - thumbRadius - textSize / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = minValue + (event.getX() - trackStart()) / trackWidth() * (maxValue - minValue);
        value = Math.max(minValue, Math.min(maxValue, value));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                boolean nearerLeft = Math.abs(value - leftSeekBar.value) < Math.abs(value - rightSeekBar.value)
                        || value < leftSeekBar.value;
                dragged = single || nearerLeft ? leftSeekBar : rightSeekBar;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, dragged == leftSeekBar);
                }
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (dragged == leftSeekBar) {
                    leftSeekBar.value = single ? value : Math.min(value, rightSeekBar.value - rangeInterval);
                } else if (dragged == rightSeekBar) {
                    rightSeekBar.value = Math.max(value, leftSeekBar.value + rangeInterval);
                } else {
                    return false;
                }
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, leftSeekBar.value, rightSeekBar.value, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null && listener != null) {
                    listener.onStopTrackingTouch(this, dragged == leftSeekBar);
                }
                dragged = null;
                return true;
        }
        return false;
    }
}
