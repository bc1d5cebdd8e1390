// Stand-in for Google's ad SDK (Mobile Ads): the banner view. A load is reported on the main
// thread, and a loaded banner draws a plain box with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AdListener adListener;
	private boolean loaded;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		// Reported to the listener set by the time the message runs.
		mainHandler.post(() -> {
			loaded = true;
			invalidate();
			if (adListener != null) {
				adListener.onAdLoaded();
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	// Nothing refreshes or plays in the stand-in, so pausing and resuming change nothing.
	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		adListener = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (loaded) {
			paint.setColor(Color.LTGRAY);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
			paint.setColor(Color.DKGRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(getHeight() / 2f);
			canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.7f, paint);
		}
	}
}
