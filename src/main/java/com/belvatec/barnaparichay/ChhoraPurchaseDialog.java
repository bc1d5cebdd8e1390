/*
 * Shows a transparent dialog with a three-page swipeable image carousel, a price tag, an optional
 * offer message and a purchase button, and plays one audio clip per page. The constructor inflates
 * the layout, and the overridden setContentView then runs initDialog to wire the views, size the
 * pager and window after layout, open three media players and install show and dismiss handlers.
 * Listeners set by callers are only stored and then forwarded from internal wrappers, so the
 * dialog's own behaviour always runs alongside them. Page changes drive audio only between show
 * and dismiss, and a finished clip advances the pager so the clips cycle 0→1→2→0. destroy()
 * dismisses the dialog and releases all three players.
 */
package com.belvatec.barnaparichay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

public final class ChhoraPurchaseDialog extends Dialog {

	private TextView priceTxt;
	private ImageView priceBg;
	/**
	 * Null hides the price tag and text. It is only set through setPrice.
	 */
	private CharSequence price;
	private View.OnClickListener purchaseButtonClickListener;
	private ViewPager viewPager;
	private View pageSelectedIndicatorOne;
	private View pageSelectedIndicatorTwo;
	private View pageSelectedIndicatorThree;
	/**
	 * Caller listeners stored here are called by the internal wrappers, never registered on the
	 * views or dialog directly.
	 */
	private ViewPager.SimpleOnPageChangeListener pageChangeListener;
	private DialogInterface.OnDismissListener onDismissListener;
	private DialogInterface.OnShowListener onShowListener;
	private TextView offerMessage;
	private View purchaseButton;
	/**
	 * Each player plays the clip for one page, in order: page 0, page 1 and page 2.
	 */
	private MediaPlayer mediaPlayer1 ;
	private MediaPlayer mediaPlayer2 ;
	private MediaPlayer mediaPlayer3 ;

	public ChhoraPurchaseDialog(Activity context) {
		super(context, R.style.TransparentDialog);

		View contentView = context.getLayoutInflater().inflate(R.layout.dialog_purchase_chhora, null);
		// Because setContentView is overridden, this call also runs initDialog. Any later
		// setContentView call would create a new set of players and listeners.
		setContentView(contentView);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initDialog(view);
	}

	private void initDialog(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		priceBg = (ImageView) view.findViewById(R.id.price_tag);
		priceTxt = (TextView) view.findViewById(R.id.price_text);
		pageSelectedIndicatorOne = view.findViewById(R.id.page_indicator_one);
		pageSelectedIndicatorTwo = view.findViewById(R.id.page_indicator_two);
		pageSelectedIndicatorThree = view.findViewById(R.id.page_indicator_three);
		offerMessage = (TextView) view.findViewById(R.id.offer_text);
		purchaseButton = view.findViewById(R.id.purchase_button);

		// 50 dp converted to pixels for the current screen density, e.g. 100 px at density 2.0.
		final int extraWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources()
				.getDisplayMetrics());

		// Posting defers the work until after layout, so getWidth returns the measured width
		// rather than 0. The height comes from the original width, e.g. width 600 gives height
		// (int)(600 / 1.31) = 458 and a new width of 600 + extraWidth.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams params = viewPager.getLayoutParams();
				params.width = viewPager.getWidth() + extraWidth;
				params.height = (int) (viewPager.getWidth() / 1.31f);
				viewPager.requestLayout();
			}
		});


		final View content = view.findViewById(R.id.content);
		// The window is widened by the same extra pixels as the pager, once the content has been
		// measured.
		content.post(new Runnable() {
			@Override
			public void run() {
				getWindow().setLayout(content.getWidth() + extraWidth, content.getHeight());
			}
		});

		// During construction price has not been set yet, so the tag starts hidden until setPrice
		// is called.
		if (price != null) {
			priceTxt.setText(price);
		} else {
			priceBg.setVisibility(View.GONE);
			priceTxt.setVisibility(View.GONE);
		}

		// The pager opens on page 0, so the first indicator starts lit.
		pageSelectedIndicatorOne.setActivated(true);

		initAudio();

		// The listener is not attached here. onShow adds it and onDismiss removes it, so swipes
		// change audio only while the dialog is visible.
		final ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageScrollStateChanged(state);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (pageChangeListener != null) {
					pageChangeListener.onPageSelected(position);
				}
				// Each case lights its own indicator and rewinds the other two players if they are
				// playing. It then starts its own clip. The adapter has three pages, so only
				// positions 0 to 2 arrive.
				switch (position) {
					case 0:
						pageSelectedIndicatorOne.setActivated(true);
						pageSelectedIndicatorTwo.setActivated(false);
						pageSelectedIndicatorThree.setActivated(false);
						if(mediaPlayer2.isPlaying()){
							mediaPlayer2.pause();
							mediaPlayer2.seekTo(0);
						}
						if(mediaPlayer3.isPlaying()){
							mediaPlayer3.pause();
							mediaPlayer3.seekTo(0);
						}
						mediaPlayer1.start();
						break;
					case 1:
						pageSelectedIndicatorOne.setActivated(false);
						pageSelectedIndicatorTwo.setActivated(true);
						pageSelectedIndicatorThree.setActivated(false);
						if(mediaPlayer1.isPlaying()){
							mediaPlayer1.pause();
							mediaPlayer1.seekTo(0);
						}
						if(mediaPlayer3.isPlaying()){
							mediaPlayer3.pause();
							mediaPlayer3.seekTo(0);
						}
						mediaPlayer2.start();
						break;
					case 2:
						pageSelectedIndicatorOne.setActivated(false);
						pageSelectedIndicatorTwo.setActivated(false);
						pageSelectedIndicatorThree.setActivated(true);
						if(mediaPlayer1.isPlaying()){
							mediaPlayer1.pause();
							mediaPlayer1.seekTo(0);
						}
						if(mediaPlayer2.isPlaying()){
							mediaPlayer2.pause();
							mediaPlayer2.seekTo(0);
						}
						mediaPlayer3.start();
						break;
				}

			}
		};
		viewPager.setAdapter(new PurchasePagerAdapter());
		// With no purchase listener set, clicks do nothing.
		purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (purchaseButtonClickListener != null) {
					purchaseButtonClickListener.onClick(v);
				}
			}
		});

		// Reads the static values that DataHelper last loaded or downloaded. A stored default end
		// date of epoch 0 lies in the past, so no offer is shown.
		if (DataHelper.getOfferEndDate().after(new Date())) {
			setOfferMessage(DataHelper.getOfferCount());
		}

		// super is used because this class overrides setOnDismissListener to only store the
		// caller's listener. The wrapper calls that listener first, then detaches the page
		// listener and pauses the current clip.
		super.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onDismissListener != null) {
					onDismissListener.onDismiss(dialog);
				}
				viewPager.removeOnPageChangeListener(listener);
				pauseAudio();
			}
		});

		// The animation is loaded once and reapplied to the price text on every show.
		final RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
		// On show, the caller's listener runs first. Then the page listener is attached, the price
		// text starts rotating and the current page's clip plays.
		super.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				if (onShowListener != null) {
					onShowListener.onShow(dialog);
				}
				viewPager.addOnPageChangeListener(listener);
				priceTxt.setAnimation(rotate);
				playAudio();
			}
		});

	}

	private void initAudio() {
		mediaPlayer1 = new MediaPlayer();
		mediaPlayer2 = new MediaPlayer();
		mediaPlayer3 = new MediaPlayer();

		//legacy audio stream type
		mediaPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// The stream type is set on every API level. Devices on API 21+ also get the attributes
		// below.
		mediaPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer3.setAudioStreamType(AudioManager.STREAM_MUSIC);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			//audio attributes for devices with API level 21+
			AudioAttributes streamAttributes = new AudioAttributes.Builder()
					.setLegacyStreamType(AudioManager.STREAM_MUSIC)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.setUsage(AudioAttributes.USAGE_GAME)
					.build();

			mediaPlayer1.setAudioAttributes(streamAttributes);
			mediaPlayer2.setAudioAttributes(streamAttributes);
			mediaPlayer3.setAudioAttributes(streamAttributes);
		}
		try {
			FileInputStream fd;
			Context context = getContext();
			// The clips are read from a chhora_audio folder inside the app's internal files
			// directory.
			File file = new File(context.getFilesDir().getAbsolutePath() + File.separator);
			fd = new FileInputStream(new File(file + "/chhora_audio/1.m4a"));
			mediaPlayer1.setDataSource(fd.getFD());
			fd.close();
			// The first clip is prepared synchronously so it is ready for the first show on page
			// 0. The other two are prepared asynchronously.
			mediaPlayer1.prepare();
			fd = new FileInputStream(new File(file + "/chhora_audio/12.m4a"));
			mediaPlayer2.setDataSource(fd.getFD());
			fd.close();
			mediaPlayer2.prepareAsync();
			fd = new FileInputStream(new File(file + "/chhora_audio/52.m4a"));
			mediaPlayer3.setDataSource(fd.getFD());
			fd.close();
			mediaPlayer3.prepareAsync();

			// when a clip finishes, move on to the next page
			MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					// For example, finishing on page 2 gives (2 + 1) % 3 = 0. setCurrentItem then
					// fires onPageSelected while the dialog is shown, which starts that page's
					// clip. The finished player is rewound here.
					viewPager.setCurrentItem((viewPager.getCurrentItem()+1)%3);
					mp.seekTo(0);
				}
			};
			mediaPlayer1.setOnCompletionListener(listener);
			mediaPlayer2.setOnCompletionListener(listener);
			mediaPlayer3.setOnCompletionListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setOnPurchaseButtonClickListener(View.OnClickListener listener) {
		purchaseButtonClickListener = listener;
	}

	public void setOnPageChangeListener(ViewPager.SimpleOnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	@Override
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	@Override
	public void setOnShowListener(DialogInterface.OnShowListener onShowListener) {
		this.onShowListener = onShowListener;
	}

	/**
	 * Works before or after the views exist only for a non-null price: the null branch assumes
	 * both views are already bound.
	 */
	public void setPrice(CharSequence price) {
		this.price = price;
		if (price != null) {
			if (priceBg != null && priceBg.getVisibility() != View.VISIBLE) {
				priceBg.setVisibility(View.VISIBLE);
			}

			if (priceTxt != null) {
				priceTxt.setText(price);
				priceTxt.setVisibility(View.VISIBLE);
			}
		} else {
			priceBg.setVisibility(View.GONE);
			priceTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the offer text formatted with offerCount, and moves the purchase button from
	 * horizontally centred to the parent's right edge.
	 */
	public void setOfferMessage(int offerCount) {
		offerMessage.setVisibility(View.VISIBLE);
		offerMessage.setText(getContext().getString(R.string.facebook_invite_offer, offerCount));

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) purchaseButton.getLayoutParams();
		// removeRule needs API 17. Older versions clear the rule by adding it with subject 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			params.removeRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		else {
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
		}
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
	}

	/**
	 * Three fixed pages. Each is a new ImageView that is added to the container and returned as
	 * its own key, which is why isViewFromObject compares by identity and destroyItem removes the
	 * same view.
	 */
	private final class PurchasePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			container.addView(imageView, params);
			switch (position) {
				case 0:
					imageView.setImageResource(R.drawable.chhora_demo_1);

					break;
				case 1:
					imageView.setImageResource(R.drawable.chhora_demo_2);

					break;
				case 2:
					imageView.setImageResource(R.drawable.chhora_demo_3);
					break;

			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Only the current page's player is paused and rewound. IllegalStateException from a player in
	 * a bad state is printed and ignored.
	 */
	public void pauseAudio(){

		try{
			switch (viewPager.getCurrentItem()){
				case 0:
					if(mediaPlayer1.isPlaying()){
						mediaPlayer1.pause();
						mediaPlayer1.seekTo(0);
					}
					break;
				case 1:
					if(mediaPlayer2.isPlaying()){
						mediaPlayer2.pause();
						mediaPlayer2.seekTo(0);
					}

					break;
				case 2:
					if(mediaPlayer3.isPlaying()){
						mediaPlayer3.pause();
						mediaPlayer3.seekTo(0);
					}
					break;
			}
		}catch (IllegalStateException e){
			e.printStackTrace();
		}
	}
	/**
	 * Starts the clip of whichever page is currently shown.
	 */
	public void playAudio(){

		switch (viewPager.getCurrentItem()){
			case 0:
				mediaPlayer1.start();
				break;
			case 1:
				mediaPlayer2.start();
				break;
			case 2:
				mediaPlayer3.start();
				break;
		}
	}

	/**
	 * Dismissing first lets the dismiss wrapper pause audio before the players are released. After
	 * this the dialog's audio cannot be played again.
	 */
	public void destroy() {
		dismiss();
		mediaPlayer1.release();
		mediaPlayer2.release();
		mediaPlayer3.release();
	}

}
