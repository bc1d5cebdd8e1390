/*
 * Draws a bitmap over a pre-rendered white rectangle that carries a grey drop shadow, so the image
 * appears raised. setBounds rebuilds the shadow bitmap whenever the width or height changes,
 * recycling the old one. draw paints that shadow bitmap at the bounds' top-left and then the image
 * itself, so setBounds must run before the first draw.
 */
package com.belvatec.barnaparichay.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;

public final class HoveringBitmapDrawable extends BitmapDrawable {

    private Paint shadowPaint;

    private Bitmap shadowBitmap;

    private int shadowOffset;

    @SuppressWarnings("deprecation")
    public HoveringBitmapDrawable(final Resources res, final Bitmap bitmap) {
        super(res, bitmap);
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.WHITE);
        // The shadow has a blur radius of 15 and is offset 15 right and 15 down, in pixels.
        shadowPaint.setShadowLayer(15f, 15f, 15f, 0xFF333333);
        // Converts 30 dp to pixels as extra room for the shadow; at density 2 this gives 60 px.
        shadowOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, res.getDisplayMetrics());
    }

    @Override
    public void draw(final Canvas canvas) {
        // A recycled shadow bitmap is skipped rather than drawn.
        if (!shadowBitmap.isRecycled()) {
            final Rect bounds = getBounds();
            canvas.drawBitmap(shadowBitmap, bounds.left, bounds.top, null);
        }
        super.draw(canvas);
    }

    @Override
    public void setBounds(final Rect bounds) {
        // Routing the Rect overload through the int overload means both overloads run the rebuild
        // check.
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setBounds(final int left, final int top, final int right, final int bottom) {
        final Rect prevBounds = getBounds();
        // Only a size change rebuilds the shadow; moving from 0,0,100,50 to 10,10,110,60 keeps the
        // existing bitmap.
        if (prevBounds==null || right - left!=prevBounds.width() || bottom - top!=prevBounds.height()) {
            if (shadowBitmap!=null) {
                shadowBitmap.recycle();
            }
            final int rectWidth = right - left;
            final int rectHeight = bottom - top;
            // With 100x50 bounds and a 60 px offset, the bitmap is 160x110, and the white
            // rectangle fills its top-left 100x50.
            shadowBitmap = Bitmap.createBitmap(rectWidth + shadowOffset, rectHeight + shadowOffset, Bitmap.Config.ARGB_8888);
            final Canvas shadowCanvas = new Canvas(shadowBitmap);
            shadowCanvas.drawRect(0, 0, rectWidth, rectHeight, shadowPaint);
        }
        super.setBounds(left, top, right, bottom);
    }
}
