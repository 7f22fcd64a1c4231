// Stand-in for john's WaveView (com.john.waveview): two moving waves filling the view up to a progress level.
package com.john.waveview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.lorvivik.mwzs.R;

/**
 * The area under the wave line is filled; the line sits at progress percent of the height (0 empty,
 * 100 full). The front (above) and back (blow) waves drift in opposite directions while shown.
 */
public class WaveView extends View {
    private final Paint abovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint blowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int progress;
    private float waveHeight;
    private float waveLengthFactor;
    private float waveSpeed;
    private float phase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        abovePaint.setColor(a.getColor(R.styleable.WaveView_above_wave_color, 0xFF3F9BFF));
        blowPaint.setColor(a.getColor(R.styleable.WaveView_blow_wave_color, 0x803F9BFF));
        progress = clamp(a.getInt(R.styleable.WaveView_progress, 80));
        int height = a.getInt(R.styleable.WaveView_wave_height, 1);
        int length = a.getInt(R.styleable.WaveView_wave_length, 1);
        int hz = a.getInt(R.styleable.WaveView_wave_hz, 1);
        a.recycle();
        waveHeight = (height == 0 ? 16 : height == 1 ? 8 : 5) * density;
        waveLengthFactor = length == 0 ? 1f : length == 1 ? 1.5f : 2f;
        waveSpeed = hz == 0 ? 0.13f : hz == 1 ? 0.09f : 0.05f;
    }

    private static int clamp(int progress) {
        return Math.max(0, Math.min(100, progress));
    }

    public void setProgress(int progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (w == 0 || h == 0) return;
        float level = h * (100 - progress) / 100f;
        float k = (float) (2 * Math.PI / (w * waveLengthFactor));
        drawWave(canvas, blowPaint, level, k, -phase + (float) Math.PI / 2, w, h);
        drawWave(canvas, abovePaint, level, k, phase, w, h);
        if (progress > 0 && progress < 100) {
            phase += waveSpeed;
            if (phase > 2 * Math.PI) phase -= (float) (2 * Math.PI);
            postInvalidateOnAnimation();
        }
    }

    private void drawWave(Canvas canvas, Paint paint, float level, float k, float offset, int w, int h) {
        path.reset();
        path.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            float amplitude = progress == 0 || progress == 100 ? 0 : waveHeight;
            path.lineTo(x, level + amplitude * (float) Math.sin(k * x + offset));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
