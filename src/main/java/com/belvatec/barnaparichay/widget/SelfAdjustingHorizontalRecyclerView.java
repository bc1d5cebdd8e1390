package com.belvatec.barnaparichay.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Horizontal list that is responsible for centralizing the clicked view
 * and that adjusts its own width to fit a whole number of items.
 */
public class SelfAdjustingHorizontalRecyclerView extends RecyclerView {

	private boolean isSelfAdjustmentDone;

	private int itemWidth;
	private int dividerWidth;

	private int idleStateItemCount;

	/**
	 * <constructor SelfAdjustingHorizontalRecyclerView>
	 *
	 * @param context application context
	 */
    public SelfAdjustingHorizontalRecyclerView(final Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
	
	public SelfAdjustingHorizontalRecyclerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
	}

	public SelfAdjustingHorizontalRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
	}
	
	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemWidth(final int itemWidth) {
		this.itemWidth = itemWidth;
	}

	public int getDividerWidth() {
		return dividerWidth;
	}

	public void setDividerWidth(final int dividerWidth) {
		this.dividerWidth = dividerWidth;
	}

	public int getIdleStateItemCount() {
		return idleStateItemCount;
	}

	/**
	 * To centralize the given <pre>position</pre>
	 *
	 * @param position
	 */
	public void centralizePosition(int position, View v) {
        LinearLayoutManager m = (LinearLayoutManager) getLayoutManager();
		int firstVisiblePosition = m.findFirstVisibleItemPosition();
		int lastVisiblePosition = m.findLastVisibleItemPosition();

		int mid = (lastVisiblePosition - firstVisiblePosition)/2;
		if ((lastVisiblePosition - firstVisiblePosition)%2 == 0)
			mid--;

		if (position - mid >= 0) {
			smoothScrollBy(v.getLeft() - (itemWidth + dividerWidth) * mid + dividerWidth, 0);
		}
	}

	@Override
	public void onScrollStateChanged(final int state) {
		if (state==SCROLL_STATE_IDLE) {
			View child1 = getChildAt(0);
			View child2 = getChildAt(1);
            LinearLayoutManager m = (LinearLayoutManager) getLayoutManager();
            int firstVisiblePosition = m.findFirstVisibleItemPosition();
            int left = child1.getLeft();
			if (left < 0) {
				if (firstVisiblePosition > 0)
					left += dividerWidth;
                // snap to the next item once most of the first one is scrolled out
                if (left + itemWidth*3/4 < 0) {
                    smoothScrollBy(child2.getLeft() + dividerWidth, 0);
                } else {
					if (firstVisiblePosition == 0)
						smoothScrollBy(child1.getLeft(), 0);
					else
						smoothScrollBy(child1.getLeft() + dividerWidth, 0);
				}
			}
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		super.onLayout(changed, l, t, r, b);

		if (!isSelfAdjustmentDone && itemWidth > 0) {
			//calculates the width of recyclerview
			int currWidth = getWidth();
			//calculates the itemCount fits in recyclerview
			int itemCount = currWidth / (itemWidth + dividerWidth);

			idleStateItemCount = itemCount;

			//its width = l(width of 1st item) + (l(width of each remaining item) -1 adjacent into the count)(includes width of item and divider)
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			layoutParams.width = (itemCount - 1 )*(itemWidth+ dividerWidth) + itemWidth;

            //if the list has space atleast for 1 more item, then we add that space to the list to fit the new item
            if (layoutParams.width + itemWidth + dividerWidth <= currWidth){
                layoutParams.width = layoutParams.width + itemWidth + dividerWidth;

                //If we got space for 1 more count, then increment the idleStateItemCount of the list
                idleStateItemCount += 1;
            }
			isSelfAdjustmentDone = true;
		}
	}

	@Override
	public void setAdapter(final Adapter adapter) {
		if (isSelfAdjustmentDone) {
			super.setAdapter(adapter);
		} else {
			super.post(new Runnable() {
				@Override
				public void run() {
					SelfAdjustingHorizontalRecyclerView.super.setAdapter(adapter);
				}
			});
		}
	}

	@Override
	public boolean post(final Runnable action) {
		if (isSelfAdjustmentDone) {
			return super.post(action);
		} else {
			return super.post(new Runnable() {

				@Override
				public void run() {
					SelfAdjustingHorizontalRecyclerView.super.post(action);
				}
			});
		}
	}
}
