/*
 * Draws into an off-screen bitmap the size of the view and copies it to the screen on each draw. A
 * press stamps the brush once; each move stamps it at even spacing along the line from the last
 * stamp. The paint's colour, blur and transfer mode decide whether a stamp paints or clears. The
 * bitmap is created in onSizeChanged, and a brush must be set before the first touch.
 */
package com.belvatec.barnaparichay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger painting surface. A stroke stamps the brush's shape along the finger's path, in the
 * colour, or clears along it in eraser mode.
 */
public class PaintView extends View {

    private Bitmap bitmap;

    /**
     * Writes into bitmap; strokes go here rather than to the screen canvas, so they persist
     * between frames.
     */
    private Canvas bitmapCanvas;

    // Only the brush's alpha is kept, so it is drawn in the paint's colour
    private Bitmap brush;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private float lastX, lastY;

    public PaintView(final Context context) {
        super(context);
        paint.setColor(Color.BLACK);
    }

    public void setBrush(final Bitmap brush) {
        this.brush = brush.extractAlpha();
    }

    public void setColor(final int color) {
        paint.setColor(color);
    }

    public void setBlurRadius(final int radius) {
        // A radius of zero or less removes the blur, giving the brush hard edges.
        paint.setMaskFilter(radius > 0 ? new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL) : null);
    }

    public void setDrawingMode() {
        paint.setXfermode(null);
    }

    public void setEraserMode() {
        // CLEAR makes the pixels under the brush's shape transparent instead of coloured.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void clear() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new blank bitmap is made on each size change, so earlier drawing is discarded.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stamp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                final float startX = lastX, startY = lastY;
                final float distance = (float) Math.hypot(x - startX, y - startY);
                // Stamps every quarter of the brush width, at least one pixel apart. Example: a 40
                // px brush gives a spacing of 10, so a 35 px move stamps at 10, 20 and 30 px along
                // it; the last stamp becomes the new start, and the remaining 5 px carries into
                // the next move. A move shorter than the spacing stamps nothing and leaves the
                // start where it was.
                final float spacing = Math.max(1f, brush.getWidth() / 4f);
                for (float d = spacing; d <= distance; d += spacing) {
                    stamp(startX + (x - startX) * d / distance, startY + (y - startY) * d / distance);
                }
                break;
        }
        invalidate();
        return true;
    }

    private void stamp(final float x, final float y) {
        bitmapCanvas.drawBitmap(brush, x - brush.getWidth() / 2f, y - brush.getHeight() / 2f, paint);
        // Only stamps update the last point, which is what lets short moves add up.
        lastX = x;
        lastY = y;
    }
}
