/*
 * Grid that, after startEditMode, handles touches itself. A press snapshots the touched tile into
 * a floating bitmap and hides the tile; each move drags the bitmap and reorders the adapter
 * whenever the finger crosses another tile; release or cancel drops the bitmap and shows every
 * tile again. layoutChildren keeps the hidden slot on whichever child now shows the lifted item,
 * and dispatchDraw paints the floating bitmap above the children. The drop listener hears only of
 * a release, not a cancel.
 */
package com.belvatec.barnaparichay.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * Grid whose tiles, in edit mode, are lifted by a touch and moved by dragging over other tiles.
 * The adapter must be a {@link BaseDynamicGridAdapter}.
 */
public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDropListener onDropListener;

    /**
     * Set only by startEditMode; while it is false, touches go to the normal GridView handling.
     */
    private boolean isEditMode;

    /**
     * Non-null while a tile is lifted; the move and release branches act only then.
     */
    private HoveringBitmapDrawable hoverCell;

    private final Rect hoverCellBounds = new Rect();

    /**
     * Adapter position of the lifted item, updated on each reorder; INVALID_POSITION when no item
     * is lifted.
     */
    private int mobilePosition = INVALID_POSITION;

    /**
     * Pointer position at the previous event, stored after every event so that a move shifts the
     * bitmap by the difference.
     */
    private int lastX, lastY;

    public DynamicGridView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void startEditMode() {
        isEditMode = true;
    }

    public void setOnDropListener(final OnDropListener listener) {
        onDropListener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEditMode) {
            return super.onTouchEvent(event);
        }
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside any tile lifts nothing, so later moves do nothing until the next
                // press.
                final int position = pointToPosition(x, y);
                if (position != INVALID_POSITION) {
                    // The child index is the position minus the first visible position, because
                    // the grid holds views only for visible items.
                    final View view = getChildAt(position - getFirstVisiblePosition());
                    // The snapshot is drawn at the tile's own size and placed at its current
                    // bounds, so the floating copy starts exactly over the tile.
                    final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    view.draw(new Canvas(bitmap));
                    hoverCell = new HoveringBitmapDrawable(getResources(), bitmap);
                    hoverCellBounds.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    hoverCell.setBounds(hoverCellBounds);
                    mobilePosition = position;
                    view.setVisibility(INVISIBLE);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (hoverCell != null) {
                    // Example: a move from (100, 200) to (130, 190) shifts the bitmap by (30,
                    // -10).
                    hoverCellBounds.offset(x - lastX, y - lastY);
                    hoverCell.setBounds(hoverCellBounds);
                    final int target = pointToPosition(x, y);
                    // Each time the finger enters another tile, the lifted item moves to that
                    // index and the items between shift by one; notifyDataSetChanged then lays the
                    // views out again.
                    if (target != INVALID_POSITION && target != mobilePosition) {
                        final BaseDynamicGridAdapter adapter = (BaseDynamicGridAdapter) getAdapter();
                        adapter.reorderItems(mobilePosition, target);
                        mobilePosition = target;
                        adapter.notifyDataSetChanged();
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (hoverCell != null) {
                    hoverCell = null;
                    mobilePosition = INVALID_POSITION;
                    // Every child is reset, because any of them may have been the hidden one after
                    // rebinding.
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setVisibility(VISIBLE);
                    }
                    invalidate();
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && onDropListener != null) {
                        onDropListener.onActionDrop();
                    }
                }
                break;
        }
        lastX = x;
        lastY = y;
        // Edit mode consumes every event, so the later moves of a press keep arriving here.
        return true;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Views are rebound after a reorder, so the hidden one follows the lifted item
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mobilePosition ? INVISIBLE : VISIBLE);
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // Drawn after the children so that the lifted tile floats above them.
        super.dispatchDraw(canvas);
        if (hoverCell != null) {
            hoverCell.draw(canvas);
        }
    }
}
