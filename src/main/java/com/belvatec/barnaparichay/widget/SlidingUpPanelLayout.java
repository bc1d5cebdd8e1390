/*
 * Lays out two children: child 0 fills the height above the collapsed panel strip, and child 1
 * sits at the bottom with its top set by panelState. setPanelState stores the state, requests a
 * new layout and notifies the listener with an offset and a state callback. The panel moves to its
 * new place at the next layout, without animation.
 */
package com.belvatec.barnaparichay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belvatec.barnaparichay.R;

/**
 * Two children: the content, filling the space above the collapsed panel, and the panel at the
 * bottom, showing panelHeight of itself when collapsed and all of itself when expanded.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    /**
     * Visible height of the panel when collapsed, read from the panelHeight attribute; 0 when the
     * attribute is unset.
     */
    private final int panelHeight;

    /**
     * Starts collapsed; DRAGGING is placed like COLLAPSED, because the layout falls through to its
     * default case.
     */
    private PanelState panelState = PanelState.COLLAPSED;

    private PanelSlideListener panelSlideListener;

    public SlidingUpPanelLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout);
        panelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_panelHeight, 0);
        a.recycle();
    }

    public void setPanelSlideListener(final PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(final PanelState state) {
        panelState = state;
        requestLayout();
        if (panelSlideListener == null) {
            return;
        }
        final View panel = getChildAt(1);
        // The offset is 1 for EXPANDED and ANCHORED and 0 for every other state; DRAGGING gets
        // only onPanelSlide, because no case below matches it.
        panelSlideListener.onPanelSlide(panel, state == PanelState.EXPANDED || state == PanelState.ANCHORED ? 1f : 0f);
        switch (state) {
            case EXPANDED:
                panelSlideListener.onPanelExpanded(panel);
                break;
            case COLLAPSED:
                panelSlideListener.onPanelCollapsed(panel);
                break;
            case ANCHORED:
                panelSlideListener.onPanelAnchored(panel);
                break;
            case HIDDEN:
                panelSlideListener.onPanelHidden(panel);
                break;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        final int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        // The content is measured to the height above the strip, never below zero.
        getChildAt(0).measure(exactWidth, MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
        final View panel = getChildAt(1);
        // The panel's own layout height is resolved against the full height: MATCH_PARENT gives
        // the full height, WRAP_CONTENT at most that, and a fixed size exactly that size.
        panel.measure(exactWidth, getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, panel.getLayoutParams().height));
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int height = b - t;
        getChildAt(0).layout(0, 0, r - l, Math.max(0, height - panelHeight));
        final View panel = getChildAt(1);
        final int shown;
        switch (panelState) {
            case EXPANDED:
            case ANCHORED:
                // ANCHORED uses the same position as EXPANDED.
                shown = panel.getMeasuredHeight();
                break;
            case HIDDEN:
                shown = 0;
                break;
            default:
                shown = panelHeight;
                break;
        }
        // The top is the height minus the part shown. Example: with height 1000, panelHeight 120
        // and a panel 400 tall, the collapsed top is 880 with 280 px below the bottom edge, the
        // expanded top is 600, and the hidden top is 1000.
        panel.layout(0, height - shown, r - l, height - shown + panel.getMeasuredHeight());
    }
}
