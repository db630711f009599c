/*
 * Stand-in for IndicatorSeekBar (com.warkiz.widget, 2.x): a View with a float progress out of a
 * float max, drawn as a track and a thumb. Dragging it calls the listener (b.h.a.f_2) with
 * fromUser true; setProgress calls it with fromUser false. Its indicator's content view (.l) is a
 * TextView holding the indicator text format with ${PROGRESS} replaced by the progress; it is not
 * drawn.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import b.h.a.f_2;
import b.h.a.k;

public class IndicatorSeekBar extends View {

    public static class Indicator {
        /** The indicator's content view. */
        public final TextView l;

        Indicator(Context context) {
            l = new TextView(context);
            l.setVisibility(INVISIBLE);
        }
    }

    private final Indicator indicator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private f_2 listener;
    private float progress;
    private float max = 100;
    private String textFormat = "${PROGRESS}";
    private boolean thumbHidden;

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new Indicator(context);
        density = getResources().getDisplayMetrics().density;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setOnSeekChangeListener(f_2 listener) {
        this.listener = listener;
    }

    public void setMax(float max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        seek(progress, false);
    }

    public void setIndicatorTextFormat(String format) {
        textFormat = format;
        indicator.l.setText(textFormat.replace("${PROGRESS}", String.valueOf(Math.round(progress))));
    }

    /** Hides (true) or shows (false) the thumb. */
    public void a(boolean hide) {
        thumbHidden = hide;
        invalidate();
    }

    private void seek(float value, boolean fromUser) {
        value = Math.max(0, Math.min(value, max));
        if (value == progress) return;
        progress = value;
        setIndicatorTextFormat(textFormat);
        invalidate();
        if (listener != null) listener.a(new k(Math.round(progress), fromUser));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && listener != null) listener.a(this);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float width = getWidth() - getPaddingLeft() - getPaddingRight();
            if (width > 0) seek(max * (event.getX() - getPaddingLeft()) / width, true);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.b(this);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize((int) (24 * density), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft(), right = getWidth() - getPaddingRight(), y = getHeight() / 2f;
        float x = max > 0 ? left + (right - left) * progress / max : left;
        paint.setStrokeWidth(3 * density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(Color.WHITE);
        canvas.drawLine(left, y, x, y, paint);
        if (!thumbHidden) canvas.drawCircle(x, y, 7 * density, paint);
    }
}
