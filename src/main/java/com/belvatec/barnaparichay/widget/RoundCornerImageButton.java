/*
 * Clips the button's image drawing to a rounded rectangle inside the padding, rebuilt on every
 * draw from the current size, padding and corner radius.
 */
package com.belvatec.barnaparichay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageButton;

/**
 * ImageButton whose image, inside the padding, is clipped to rounded corners.
 */
public class RoundCornerImageButton extends ImageButton {

    private int cornerRadius;

    private final Path clipPath = new Path();

    private final RectF clipRect = new RectF();

    public RoundCornerImageButton(final Context context) {
        super(context);
    }

    public void setCornerRadius(final int cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The background is drawn before onDraw, so only the image is clipped; a radius of 0
        // leaves square corners.
        clipRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
        // save and restore keep the clip from affecting anything drawn after the image.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
