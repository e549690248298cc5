/*
 * A SurfaceView that draws two layered waves over a background color on its own thread. start
 * launches the thread. Each frame of run eases amplitude and offsetY toward the targets from
 * setWaveParams, draws the waves, then sleeps 25 ms. stop, surfaceDestroyed and
 * onDetachedFromWindow end the loop, and the thread then paints a flat static frame. setProgress
 * and surfaceChanged scroll the view so the fill top sits at (100 − progress)% of the height.
 */
package com.beldelin.dodo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.easy.battery.doctor.R;
import com.beldelin.log.Logger;

public class BillowView extends SurfaceView implements
        android.view.SurfaceHolder.Callback, Runnable {

    private volatile boolean running;
    private volatile Thread animThread;
    private int width;
    private int height;
    private float offsetY;

    /**
     * The target fields and steps are volatile because setWaveParams writes them from the caller's
     * thread while the animation thread reads them.
     */
    volatile private float targetOffsetY;

    volatile private float offsetYStep;

    private SurfaceHolder surfaceHolder;
    private DrawFilter drawFilter;

    volatile private int bgColor;

    private int waveCount;

    /**
     * These three arrays hold one entry per wave, in pixels. Width is one wavelength, height is
     * the base crest, and speed is the horizontal shift per frame.
     */
    private int[] waveWidths;

    private int[] waveHeights;

    private int[] waveSpeeds;

    private Paint paint;

    private Path[] wavePaths;

    private int[] waveOffsets;

    volatile private float targetAmplitude;

    private float amplitude;

    volatile private float amplitudeStep;

    volatile private int[] fgColors;

    /**
     * Starts at 0, which puts the fill top at the full height until setProgress is called.
     */
    private int progress;

    public BillowView(Context context, AttributeSet attr) {
        super(context, attr);
        surfaceHolder = getHolder();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
        setFocusable(false);
        setClickable(false);
        // Registering the callback makes the surface lifecycle methods below run for this view.
        surfaceHolder.addCallback(this);

        TypedArray ta = context.obtainStyledAttributes(attr,
                new int[] {
                    R.attr.bg_color
                });
        // When the attribute is absent, a fixed default color is used.
        bgColor = ta.getColor(0, 0xff42454a);
        ta.recycle();

        waveCount = 2;

        waveWidths = new int[] {
                700, 1000
        };

        waveHeights = new int[] {
                10, 15
        };

        waveSpeeds = new int[] {
                16, 20
        };

        paint = new Paint();

        paint.setAntiAlias(true);

        wavePaths = new Path[waveCount];

        waveOffsets = new int[waveCount];

        for (int i = 0; i < waveCount; i++) {
            wavePaths[i] = new Path();
            waveOffsets[i] = 0;
        }

        // The wave starts at amplitude 1 and eases toward 2 by 0.01 per frame. That takes about
        // 100 frames, roughly 2.5 seconds at the 25 ms sleep.
        targetAmplitude = 2;
        amplitude = 1;
        amplitudeStep = 0.01f;
        // Needs at least waveCount entries; drawStatic reads index 1.
        fgColors = getResources().getIntArray(R.array.billow_fg_colors);
    }

    private void drawWaves(Canvas canvas) {
        paint.setColor(bgColor);
        canvas.drawPaint(paint);
        // The baseline is offsetY below the fill top, and the fill top is the scroll position set
        // from progress.
        float offsetY = getScrollY() + this.offsetY;
        for (int i = 0; i < waveCount; ++i) {

            // The offset moves left by the speed each frame and wraps by the wavelength. Java's %
            // keeps the sign, so the offset stays in (−width, 0]. For example, wave 0 goes 0, −16,
            // …, −688, then −704 % 700 = −4.
            waveOffsets[i] = (waveOffsets[i] - waveSpeeds[i]) % waveWidths[i];

            wavePaths[i].reset();

            // Each path starts at the bottom-left corner and climbs to the baseline at the wrapped
            // offset.
            wavePaths[i].moveTo(0, height);

            wavePaths[i].lineTo(waveOffsets[i], offsetY);

            float waveHeightAmp = waveHeights[i] * amplitude;

            for (int w = 0;; ++w) {

                int left = waveOffsets[i] + waveWidths[i] * w;

                int mid = left + waveWidths[i] / 2;

                int right = left + waveWidths[i];

                // Each segment spans one wavelength. Both control points sit at its middle, one
                // above and one below the baseline by the scaled height, which gives a single
                // S-shaped crest and trough.
                wavePaths[i].cubicTo(
                        mid,
                        offsetY - waveHeightAmp,
                        mid,
                        offsetY + waveHeightAmp,
                        right,
                        offsetY);

                // The check comes after appending, so the last segment reaches past the right
                // edge. With a width of 1080, wavelength 700 and offset −4, segments start at −4,
                // 696 and 1396, then stop.
                if (left >= width)
                    break;

            }

            // The path closes down to the bottom-right corner, so the filled area is everything
            // under the wave line.
            wavePaths[i].lineTo(width, height);
            wavePaths[i].close();

            int state = canvas.save();

            canvas.clipPath(wavePaths[i]);

            paint.setColor(fgColors[i]);

            canvas.drawPath(wavePaths[i], paint);

            canvas.restoreToCount(state);
        }
    }

    private void updateAnimation() {
        // Each value moves by its step and is clamped once it passes the target, which also
        // absorbs float rounding. The sign of the step alone sets the direction, so the clamp
        // stops the value only when the step points toward the target.
        if (amplitude != targetAmplitude) {
            amplitude += amplitudeStep;
        }
        if ((amplitudeStep < 0 && amplitude < targetAmplitude)
                || (amplitudeStep > 0 && amplitude > targetAmplitude)) {
            amplitude = targetAmplitude;
        }
        if (offsetY != targetOffsetY) {
            offsetY += offsetYStep;
        }
        if ((offsetYStep < 0 && offsetY < targetOffsetY)
                || (offsetYStep > 0 && offsetY > targetOffsetY)) {
            offsetY = targetOffsetY;
        }
    }

    /**
     * Draws without waves: the background, then a flat rectangle in the second foreground color
     * from the fill top to the bottom. It needs at least two colors.
     */
    private void drawStatic() {
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas();
            if (null != canvas) {
                canvas.setDrawFilter(drawFilter);
                canvas.drawColor(bgColor);
                int state = canvas.save();
                Paint p = new Paint();
                p.setColor(fgColors[1]);
                canvas.drawRect(0, getScrollY(), this.width, this.height, p);
                canvas.restoreToCount(state);
            }
        } catch (Exception e) {
            Logger.errorWithTrace("BillowView", "drawStatic()", e);
        } finally {
            if (null != canvas) {
                // A canvas is posted only if one was locked, whether or not drawing threw.
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void start() {
        // A new thread is made only when none exists or the last one has ended. running is set
        // before starting so the loop does not exit at once.
        if (null == animThread || !animThread.isAlive()) {
            running = true;
            animThread = new Thread(this);
            animThread.start();
        }
    }

    public void setWaveParams(float amplitude,
            float amplitudeStep,
            float offsetY,
            float offsetYStep) {
        targetAmplitude = amplitude;
        this.amplitudeStep = amplitudeStep;
        targetOffsetY = offsetY;
        this.offsetYStep = offsetYStep;
    }

    public void stop() {
        try {
            running = false;
            if (animThread != null) {
                // The interrupt wakes the thread from sleep. The exception is printed, and the
                // next loop check sees running is false and exits.
                animThread.interrupt();
            }
            animThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        Logger.debug("BillowView", "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public void run() {
        drawStatic();
        // The pace is one frame per 25 ms sleep plus drawing time, so at most about 40 frames a
        // second.
        while (true) {
            // A stopped thread also ends when start has since made a new one.
            if (!running || animThread != Thread.currentThread()) {
                drawStatic();
                break;
            }

            updateAnimation();

            Canvas canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas();
                if (null != canvas) {
                    canvas.setDrawFilter(drawFilter);
                    drawWaves(canvas);
                }
            } catch (Exception e) {
                Logger.errorWithTrace("BillowView", "run()", e);
            } finally {
                if (null != canvas) {
                    try {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                    }
                }
            }
            try {
                Thread.sleep(25);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public void setFgColors(int[] colors) {
        fgColors = colors;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // With a height of 400 and progress 30, the scroll is 400 × 70 / 100 = 280. Before
        // surfaceChanged the height is 0, so this gives 0 until the size is known.
        scrollTo(0, (int) (height * (100 - this.progress) / 100.f));

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder,
            int format,
            int width,
            int height) {
        this.width = width;
        this.height = height;
        // Scroll position is recomputed for the new height, because setProgress may have run
        // before the size was known.
        scrollTo(0, (int) (this.height * (100 - this.progress) / 100.f));
        drawStatic();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        drawStatic();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stop();
    }
}
