package com.belvatec.barnaparichay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the font named by its customTypeface attribute, or the default font for its
 * textStyle (see {@link TypefaceSetter}).
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(final Context context) {
        super(context);
        TypefaceSetter.setTypeface(this, (AttributeSet) null);
    }

    public TypefaceTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        TypefaceSetter.setTypeface(this, attrs);
    }

    public TypefaceTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        TypefaceSetter.setTypeface(this, attrs);
    }
}
