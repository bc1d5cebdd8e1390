/*
 * Runs a finger-tracing screen for a run of letter images, stepping through indices startIndex to
 * endIndex taken from the launching intent. A PaintView sits in paint_frame and a half-transparent
 * guide image is shown as well. Toolbar taps arrive in onClick, which moves currentIndex, opens
 * popups for colours, brushes, letters or path modes, and switches between chalk and eraser. A
 * worker thread loads pronunciations into a SoundPool, and toggleSound plays them; a Handler
 * message then resumes background music. Each new guide image schedules a screenshot into
 * viewBitmap, which uploadPhoto later posts to Facebook, after a login if needed, while
 * shareButtonClicked blocks repeat shares.
 */
package com.belvatec.barnaparichay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belvatec.barnaparichay.iab.IabActivity;
import com.belvatec.barnaparichay.iab.IabPersistenceHelper;
import com.belvatec.barnaparichay.iab.Purchase;
import com.belvatec.barnaparichay.widget.PaintView;

import java.lang.reflect.Field;
import java.util.Collections;

public final class FingerPaintActivity extends IabActivity implements View.OnClickListener {

	/**
	 * Intent extra keys for the first and last letter index. onCreate finishes the activity unless
	 * start is at least 1 and end is greater than start.
	 */
	static final String KEY_START_INDEX = "start_index", KEY_END_INDEX = "end_index";

	/**
	 * Receives the Facebook login flow's results. onActivityResult forwards every activity result
	 * to it.
	 */
	private CallbackManager callbackManager;
	/**
	 * One dialog is shared by the login and upload steps. Its dismiss listener re-applies the
	 * system UI visibility.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Holds the most recently opened popup. Each popup-opening case replaces it, and the
	 * path-mode, item-click and dismiss handlers act on whichever popup it holds.
	 */
	private PopupWindow popupWindow;
	/**
	 * Handles message 0, which arrives one second after a pronunciation starts. It releases the
	 * sound button and resumes background music.
	 */
	private Handler handler;

	private ImageView barnaImageView;
	private View rootView, soundButton;
	private ImageButton scrollLeft, scrollRight;
	private PaintView paintView;
	/**
	 * Looked up only on tablets, so it stays null on phones. The lifecycle methods check for null
	 * before using it.
	 */
	private AdView mAdView;
	/**
	 * One sample id per letter, at slot index - startIndex. The loader thread writes these slots
	 * and the UI thread reads them; a slot still at 0 is treated as not loaded.
	 */
	private int[] soundIds;
	private SoundPool soundPool;

	/**
	 * An inclusive range. currentIndex stays inside it because each scroll button is disabled at
	 * its end of the range.
	 */
	private int startIndex, endIndex, currentIndex;
	/**
	 * A downscaled copy of the screen, shared by the screenshot task and uploadPhoto; both
	 * synchronize on it. Its size is set by the first capture and never changes.
	 */
	private Bitmap viewBitmap;
	/**
	 * shareButtonClicked blocks new shares until endShare runs. playSound becomes true after the
	 * first post on rootView runs. isPopupFocusable is passed to every PopupWindow.
	 */
	private boolean shareButtonClicked, playSound = false, isPopupFocusable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fingerpaint);

		// Facebook login and picture upload handler
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

			@Override
			public void onSuccess(LoginResult loginResult) {
				// Login succeeded, so the upload continues with the token from the login result.
				uploadPhoto(loginResult.getAccessToken());
			}

			@Override
			public void onCancel() {
				// A cancelled login closes the progress dialog and lets the share button work
				// again.
				progressDialog.dismiss();
				endShare();
			}

			@Override
			public void onError(FacebookException e) {
				progressDialog.dismiss();
				new AlertDialog.Builder(FingerPaintActivity.this).setTitle(R.string.facebook_dialog_title)
						.setMessage(R.string.facebook_auth_failure).setPositiveButton("Ok", null).show();
				endShare();
			}
		});

		// Popups take focus only below KitKat. On newer versions a showing popup does not take key
		// focus, and onBackPressed dismisses it itself.
		isPopupFocusable = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;

		// Restore the system UI visibility whenever the progress dialog is dismissed
		progressDialog = new ProgressDialog(this);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				setSystemUiVisibility();
			}
		});

		// Determine which set of images we have to draw
		Intent i = getIntent();
		// A missing extra gives -1, which fails the range check below.
		startIndex = i.getIntExtra(KEY_START_INDEX, -1);
		endIndex = i.getIntExtra(KEY_END_INDEX, -1);
		currentIndex = startIndex;
		// At least two letters are required. For example, start 1 with end 2 passes, while start 3
		// with end 3 fails.
		if (startIndex < 1 || endIndex <= startIndex) {
			finish();
			Log.wtf("index error", "Indices are missing or invalid");
		}

		if (isTablet()) {
			mAdView = (AdView) findViewById(R.id.ad_banner);
			// The banner is hidden when the first SKU in item_skus is recorded as purchased.
			// Otherwise an ad is requested and tagged for child-directed treatment.
			if (IabPersistenceHelper.isPurchased(this, getResources().getStringArray(R.array.item_skus)[0])) {
				mAdView.setVisibility(View.GONE);
			} else {
				// Load ads
				mAdView.loadAd(new AdRequest.Builder().tagForChildDirectedTreatment(true).build());
				mAdView.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						// The close button appears only after an ad has loaded. Tapping it goes to
						// showAdRemovalDialog through onClick.
						findViewById(R.id.ad_close).setVisibility(View.VISIBLE);
					}
				});
			}
		}

		// The window's root view. Screenshots draw this view, and tablet popups measure their
		// bottom offset from its height.
		rootView = findViewById(R.id.root).getRootView();
		barnaImageView = (ImageView) findViewById(R.id.barna);
		soundButton = findViewById(R.id.sound);
		scrollLeft = (ImageButton) findViewById(R.id.scroll_left);
		scrollRight = (ImageButton) findViewById(R.id.scroll_right);
		paintView = new PaintView(this);
		final ViewGroup paintFrame = (ViewGroup) findViewById(R.id.paint_frame);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		paintFrame.addView(paintView, params);
		paintView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		paintView.setBrush(BitmapFactory.decodeResource(getResources(), R.drawable.brush5));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The guide image is drawn at alpha 127 of 255, so it shows at about half opacity.
			barnaImageView.setImageAlpha(127);
		} else {
			barnaImageView.setAlpha(127);
		}

		View moreView = findViewById(R.id.more), fbSharebtn = findViewById(R.id.facebook_share), helpView = findViewById(R.id.help), chalkView = findViewById(R.id.chalk);
		// Chalk starts out as the active tool. Later, every letter change sets chalk active and
		// eraser inactive again.
		chalkView.setActivated(true);
		if (isTablet()) {
			// Make the margins of the scroll buttons relative to the width of paintFrame
			paintFrame.post(new Runnable() {

				@Override
				public void run() {
					// Margins scale with the frame width by 125/2048. For example, a width of 1536
					// gives (int)(1536 × 125 / 2048) = 93 px.
					int width = paintFrame.getWidth(), widthPercent = (int) (width * 125f / 2048);
					RelativeLayout.LayoutParams scrollLeftParams = (RelativeLayout.LayoutParams) scrollLeft.getLayoutParams(), scrollRightParams = (RelativeLayout.LayoutParams) scrollRight.getLayoutParams();
					// From 2048 px wide, the scroll-button margins become 62.5 dp scaled by
					// density. At density 2.0 that is 125 px.
					if (width >= 2048) {
						scrollLeftParams.leftMargin = scrollRightParams.rightMargin = (int) (125 / 2f * getResources().getDisplayMetrics().density);
					} else {
						scrollRightParams.rightMargin = scrollLeftParams.leftMargin = widthPercent;
					}

					View buttonsView = findViewById(R.id.buttons);
					RelativeLayout.LayoutParams buttonsViewParams = (RelativeLayout.LayoutParams) buttonsView.getLayoutParams();
					// The buttons bar always takes the width-based margin, including at 2048 px
					// and wider.
					buttonsViewParams.leftMargin = widthPercent;
					buttonsViewParams.rightMargin = widthPercent;
				}
			});
		}

		// Set click listeners
		disableScrollButton(scrollLeft);
		scrollLeft.setOnClickListener(this);
		scrollRight.setOnClickListener(this);
		soundButton.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.refresh).setOnClickListener(this);
		findViewById(R.id.paint_path_mode).setOnClickListener(this);
		findViewById(R.id.colour_palette).setOnClickListener(this);
		findViewById(R.id.grid).setOnClickListener(this);
		findViewById(R.id.brush).setOnClickListener(this);
		findViewById(R.id.eraser).setOnClickListener(this);
		chalkView.setOnClickListener(this);
		if (isTablet()) {
			findViewById(R.id.ad_close).setOnClickListener(this);
		}
		if (moreView != null) {
			moreView.setOnClickListener(this);
		}
		if (fbSharebtn != null) {
			fbSharebtn.setOnClickListener(this);
		}
		if (helpView != null) {
			helpView.setOnClickListener(this);
		}

		// Play letter pronunciation
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SoundPool.Builder builder = new SoundPool.Builder();
			builder.setMaxStreams(1);
			builder.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_GAME).build());
			soundPool = builder.build();
		} else {
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}
		// Indices 3 to 7, for example, give five slots.
		soundIds = new int[endIndex - startIndex + 1];
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// The listener fires for every sample, but it acts only on the first slot's sample
				// once the screen has been shown (playSound).
				if (playSound && sampleId == soundIds[0]) {
					// The screen is already shown but the first pronunciation wasn't available then, so play it now
					toggleSound();
				}
			}
		});

		// Load all the audio files in a background thread
		Thread soundLoaderThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Loads are requested in index order, so slot 0 is requested first. An exception
				// leaves that letter's slot at 0, and toggleSound then plays nothing for it.
				for (int i = startIndex; i <= endIndex; i++) {
					try {
						int soundId = soundPool.load(getAbsolutePath("pronunciation/" + i + ".m4a"), 1);
						soundIds[i - startIndex] = soundId;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		soundLoaderThread.start();

		// Runs through rootView's message queue. Either this check or the load-complete listener
		// plays the first pronunciation, depending on which happens first.
		rootView.post(new Runnable() {

			@Override
			public void run() {
				if (soundIds[0] != 0) {
					// The first pronunciation is already loaded, so play it right away
					toggleSound();
				}
				// The flag is set only after the check, so if slot 0 is still empty here, the
				// load-complete listener plays the sound instead.
				playSound = true;
			}
		});

		// We need a handler to signal the end of the sound played for restarting the background music
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				boolean isHandled = false;
				// toggleSound sends message 0, and it also removes pending ones when a letter
				// change restarts the sound.
				if (msg.what == 0) {
					// The button is released after one second, whatever the length of the clip.
					soundButton.setActivated(false);
					playBackgroundMusic();
					isHandled = true;
				}
				return isHandled;
			}
		});

		setBarnaImage(startIndex, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
	}

	@Override
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		}
		if (isFinishing()) {
			// The pool is released here when the activity is finishing, and in onDestroy when it
			// is destroyed without finishing, as on a configuration change.
			soundPool.release();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mAdView != null) {
			mAdView.destroy();
		}
		soundPool.release();
		super.onDestroy();
	}

	@Override
	protected void onPurchaseFinished(int resultCode, Purchase purchase) {
		// A result code of 1 hides the ad banner and its close button.
		if (resultCode == 1) {
			mAdView.setVisibility(View.GONE);
			findViewById(R.id.ad_close).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 with RESULT_OK closes this screen. Every result, including that one, is
		// still passed to the Facebook callback manager so a login can complete.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// When a popup is showing, the back press only closes it, and a second press leaves the
		// screen.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public void onClick(final View view) {
		// Each case first logs an analytics event. Cases that open a popup disable paintView while
		// it shows, and their dismiss listeners re-enable it 100 ms later.
		switch (view.getId()) {
			case R.id.sound:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Sound");
				toggleSound();
				break;

			case R.id.refresh:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Refresh");
				paintView.clear();
				break;

			case R.id.back:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Back");
				finish();
				break;

			case R.id.scroll_left:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Previous barna");
				// Pre-decrement moves to the previous letter before loading it. At startIndex this
				// button is disabled, and the right button is re-enabled in case the screen was on
				// endIndex.
				setBarnaImage(--currentIndex, true);
				if (currentIndex == startIndex) {
					disableScrollButton((ImageButton) view);
				}
				if (!scrollRight.isEnabled()) {
					enableScrollButton(scrollRight);
				}

				// A letter change clears the canvas and shows the guide again. It then restarts
				// the pronunciation with mustRestart, returns to chalk mode and calls
				// showInterstitialAd.
				paintView.clear();
				barnaImageView.setVisibility(View.VISIBLE);
				toggleSound(true);
				findViewById(R.id.chalk).setActivated(true);
				findViewById(R.id.eraser).setActivated(false);
				paintView.setDrawingMode();
				showInterstitialAd();
				break;

			case R.id.scroll_right:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Next barna");
				// Mirrors scroll_left: pre-increment, disable this button at endIndex, then
				// re-enable the left button.
				setBarnaImage(++currentIndex, true);
				if (currentIndex == endIndex) {
					disableScrollButton((ImageButton) view);
				}
				if (!scrollLeft.isEnabled()) {
					enableScrollButton(scrollLeft);
				}

				paintView.clear();
				barnaImageView.setVisibility(View.VISIBLE);
				toggleSound(true);
				findViewById(R.id.chalk).setActivated(true);
				findViewById(R.id.eraser).setActivated(false);
				paintView.setDrawingMode();
				showInterstitialAd();
				break;

			case R.id.colour_palette:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Colour palette");
				View popup = getLayoutInflater().inflate(R.layout.popup_selection, null);
				RelativeLayout.LayoutParams tooltipViewParams = (RelativeLayout.LayoutParams) popup.findViewById(R.id.tooltip_arrow).getLayoutParams();
				// The popup is as wide as the paint view is tall. On phones the tooltip arrow's
				// width is added, since there the popup opens beside the toolbar.
				int width = paintView.getHeight(), xOffset = 0, yOffset;
				if (!isTablet()) {
					width += tooltipViewParams.width;
				}
				GridView grid = (GridView) popup.findViewById(R.id.color_grid);
				// Six columns. The adapter supplies the colours from R.array.color_palette.
				grid.setNumColumns(6);
				grid.setAdapter(new ColorPaletteAdapter());

				popupWindow = new PopupWindow(popup, width, ViewGroup.LayoutParams.WRAP_CONTENT, isPopupFocusable);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.setOutsideTouchable(true);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Re-enable painting after a short delay
						Handler h = new Handler();
						h.postDelayed(new Runnable() {

							@Override
							public void run() {
								paintView.setEnabled(true);
							}
						}, 100);
					}
				});
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						sendEventAnalyticsData(AnalyticsEventCategory.ITEM_CLICK, "Colour '" + position + "'");
						// Each item is a colour int from the adapter. Picking one also switches
						// from eraser back to chalk.
						paintView.setColor((Integer) parent.getItemAtPosition(position));
						popupWindow.dismiss();
						findViewById(R.id.chalk).setActivated(true);
						findViewById(R.id.eraser).setActivated(false);
						paintView.setDrawingMode();
					}
				});
				if (isTablet()) {
					// On tablets the popup is centred over the button's grandparent. x =
					// great-grandparent left + grandparent left + (grandparent width - popup
					// width) / 2; for example, 0 + 100 + (800 - 600) / 2 = 200. With BOTTOM
					// gravity, the y value puts the popup's bottom edge at the great-grandparent's
					// top.
					View parent = (View) view.getParent().getParent();
					xOffset = ((View) parent.getParent()).getLeft() + parent.getLeft() + (parent.getWidth() - width) / 2;
					yOffset = rootView.getHeight() - ((View) parent.getParent()).getTop();
					popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, xOffset, yOffset);
					paintView.setEnabled(false);
				} else {
					// On phones the popup opens to the left of the toolbar, its own width away,
					// and 10 dp down. The arrow's topMargin centres it on the button, less that
					// same 10 dp offset.
					yOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
					xOffset = ((View) view.getParent()).getLeft() - width;
					tooltipViewParams.topMargin = view.getTop() + view.getHeight() / 2 - tooltipViewParams.height / 2 - yOffset;
					popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, xOffset, yOffset);
					paintView.setEnabled(false);
				}
				break;

			case R.id.grid:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Barna selection");
				popup = getLayoutInflater().inflate(R.layout.popup_selection, null);
				tooltipViewParams = (RelativeLayout.LayoutParams) popup.findViewById(R.id.tooltip_arrow).getLayoutParams();
				grid = (GridView) popup.findViewById(R.id.color_grid);
				// The letter grid uses three columns and is 180 by 240 dp plus the grid's padding.
				// Phones widen it by the arrow's width and tablets make it taller by the arrow's
				// height.
				grid.setNumColumns(3);
				grid.setAdapter(new BarnaMenuAdapter(startIndex, endIndex));
				width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics()) + grid.getPaddingLeft()
						+ grid.getPaddingRight();
				int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, getResources().getDisplayMetrics()) + grid.getPaddingTop()
						+ grid.getPaddingBottom();
				if (!isTablet()) {
					width += tooltipViewParams.width;
				} else {
					height += tooltipViewParams.height;
				}

				popupWindow = new PopupWindow(popup, width, height, isPopupFocusable);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.setOutsideTouchable(true);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Re-enable painting after a short delay
						Handler h = new Handler();
						h.postDelayed(new Runnable() {

							@Override
							public void run() {
								paintView.setEnabled(true);
							}
						}, 100);
					}
				});
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						sendEventAnalyticsData(AnalyticsEventCategory.ITEM_CLICK, "Barna '" + position + "'");
						// A grid position maps to a letter index counted from startIndex; for
						// example, position 2 with startIndex 5 gives 7. The branches then set
						// both scroll buttons for that index: the first letter disables left, the
						// last disables right, and any other enables both.
						currentIndex = startIndex + position;
						setBarnaImage(currentIndex, true);
						if (currentIndex == startIndex) {
							disableScrollButton(scrollLeft);
							if (!scrollRight.isEnabled()) {
								enableScrollButton(scrollRight);
							}
						} else if (currentIndex == endIndex) {
							disableScrollButton(scrollRight);
							if (!scrollLeft.isEnabled()) {
								enableScrollButton(scrollLeft);
							}
						} else {
							if (!scrollLeft.isEnabled()) {
								enableScrollButton(scrollLeft);
							}
							if (!scrollRight.isEnabled()) {
								enableScrollButton(scrollRight);
							}
						}

						paintView.clear();
						barnaImageView.setVisibility(View.VISIBLE);
						popupWindow.dismiss();
						toggleSound(true);
						findViewById(R.id.chalk).setActivated(true);
						findViewById(R.id.eraser).setActivated(false);
						paintView.setDrawingMode();
						showInterstitialAd();
					}
				});
				if (isTablet()) {
					View parent = (View) view.getParent().getParent();
					xOffset = ((View) parent.getParent()).getLeft() + parent.getLeft() + (parent.getWidth() - width) / 2;
					yOffset = rootView.getHeight() - ((View) parent.getParent()).getTop();
					popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, xOffset, yOffset);
					paintView.setEnabled(false);
				} else {
					// On phones the popup's top sits half a button height above the button's top.
					// The arrow margin subtracts that offset so the arrow stays on the button's
					// centre.
					yOffset = view.getTop() - view.getHeight() / 2;
					xOffset = ((View) view.getParent()).getLeft() - width;
					tooltipViewParams.topMargin = view.getTop() + view.getHeight() / 2 - tooltipViewParams.height / 2 - yOffset;
					popupWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, xOffset, yOffset);
					paintView.setEnabled(false);
				}
				break;

			case R.id.paint_path_mode:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Paint path mode");
				popup = getLayoutInflater().inflate(R.layout.popup_paint_path_mode, null);
				// The three mode buttons route back to onClick's path_mode cases, which close this
				// popup through popupWindow.
				popup.findViewById(R.id.path_mode_normal).setOnClickListener(this);
				popup.findViewById(R.id.path_mode_with_direction).setOnClickListener(this);
				popup.findViewById(R.id.path_mode_invisible).setOnClickListener(this);

				popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, isPopupFocusable);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.setOutsideTouchable(true);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Re-enable painting after a short delay
						Handler h = new Handler();
						h.postDelayed(new Runnable() {

							@Override
							public void run() {
								paintView.setEnabled(true);
							}
						}, 100);
					}
				});

				if (isTablet()) {
					View parent = (View) view.getParent().getParent();
					// Centred like the other tablet popups. This one wraps its content, so the
					// declared width of its buttons layout stands in for the popup width.
					xOffset = ((View) parent.getParent()).getLeft() + parent.getLeft() + (parent.getWidth() - popup.findViewById(R.id.buttons).getLayoutParams().width)
							/ 2;
					yOffset = rootView.getHeight() - ((View) parent.getParent()).getTop();
					popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, xOffset, yOffset);
					paintView.setEnabled(false);
				} else {
					// On phones it opens at the button's right edge, centred vertically.
					xOffset = view.getRight();
					popupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL | Gravity.LEFT, xOffset, 0);
					paintView.setEnabled(false);
				}
				break;

			case R.id.eraser:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Eraser");
				// Only a tap on the inactive tool changes the mode, and chalk and eraser are never
				// both active.
				if (!view.isActivated()) {
					view.setActivated(true);
					findViewById(R.id.chalk).setActivated(false);
					paintView.setEraserMode();
				}
				break;

			case R.id.chalk:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Chalk");
				if (!view.isActivated()) {
					view.setActivated(true);
					findViewById(R.id.eraser).setActivated(false);
					paintView.setDrawingMode();
				}
				break;

			case R.id.more:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "More");
				popup = getLayoutInflater().inflate(R.layout.popup_more, null);
				// The More popup has its own share and help buttons, wired to this same onClick.
				// While a share is in progress, its share button shows dimmed.
				View facebookShareButton = popup.findViewById(R.id.facebook_share);
				popup.findViewById(R.id.more_dismiss).setOnClickListener(this);
				facebookShareButton.setOnClickListener(this);
				popup.findViewById(R.id.help).setOnClickListener(this);
				if (shareButtonClicked) {
					facebookShareButton.setAlpha(0.46f);
				}
				// The button's left offset becomes the padding on every side. The value stored in
				// width (padding × 2 + button height, for example 8 × 2 + 48 = 64) is passed as
				// the popup's height. The value in height is used as the y offset from the bottom.
				int padding = view.getLeft();
				popup.setPadding(padding, padding, padding, padding);
				width = padding * 2 + view.getHeight();
				height = ((View) view.getParent()).getHeight() - view.getBottom() - padding;

				popupWindow = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, width, isPopupFocusable);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.setOutsideTouchable(true);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Re-enable painting after a short delay
						Handler h = new Handler();
						h.postDelayed(new Runnable() {

							@Override
							public void run() {
								paintView.setEnabled(true);
							}
						}, 100);
					}
				});
				popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, height);
				paintView.setEnabled(false);
				break;

			case R.id.ad_close:
				showAdRemovalDialog();
				break;

			case R.id.more_dismiss:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Dismiss more");
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;

			case R.id.help:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Help");
				// Opens the help activity and closes the More popup if it is showing.
				startActivity(new Intent(this, FingerPaintHelpActivity.class));
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				break;

			case R.id.facebook_share:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Share to facebook");
				// While a share is in progress, further taps are ignored. The flag and the 0.46
				// alpha are reset by onCancel, onError and the upload callback.
				if (!shareButtonClicked) {
					shareButtonClicked = true;
					AccessToken accessToken = AccessToken.getCurrentAccessToken();
					// A missing or expired token, or one without publish_actions, goes through
					// login first; the login callback then calls uploadPhoto. Otherwise the upload
					// starts straight away.
					if (accessToken == null || accessToken.isExpired() || !accessToken.getPermissions().contains("publish_actions")) {
						progressDialog.setMessage(getString(R.string.facebook_login_progress));
						progressDialog.show();
						LoginManager.getInstance().logInWithPublishPermissions(this, Collections.singletonList("publish_actions"));
					} else {
						uploadPhoto(accessToken);
					}
					view.setAlpha(0.46f);
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				break;

			case R.id.path_mode_normal:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Paint path mode 'Normal'");
				// Normal mode shows the plain letter and With direction shows the version with
				// strokes; neither changes currentIndex.
				setBarnaImage(currentIndex, false);
				barnaImageView.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
				break;

			case R.id.path_mode_with_direction:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Paint path mode 'With direction'");
				setBarnaImage(currentIndex, true);
				barnaImageView.setVisibility(View.VISIBLE);
				popupWindow.dismiss();
				break;

			case R.id.path_mode_invisible:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Paint path mode 'Invisible'");
				barnaImageView.setVisibility(View.INVISIBLE);
				popupWindow.dismiss();
				break;

			case R.id.brush:
				sendEventAnalyticsData(AnalyticsEventCategory.BUTTON_CLICK, "Brush selection");
				popup = getLayoutInflater().inflate(R.layout.popup_selection, null);
				tooltipViewParams = (RelativeLayout.LayoutParams) popup.findViewById(R.id.tooltip_arrow).getLayoutParams();
				// The arrow is centred vertically beside this popup.
				tooltipViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
				grid = (GridView) popup.findViewById(R.id.color_grid);
				grid.setNumColumns(4);
				grid.setAdapter(new BrushAdapter());
				View parentView = (View) view.getParent();
				// Sized like the colour popup: the paint view's height, plus the arrow's width on
				// phones.
				width = paintView.getHeight();
				if (!isTablet()) {
					width += tooltipViewParams.width;
				}

				popupWindow = new PopupWindow(popup, width, ViewGroup.LayoutParams.WRAP_CONTENT, isPopupFocusable);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				popupWindow.setOutsideTouchable(true);
				popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// Re-enable painting after a short delay
						Handler h = new Handler();
						h.postDelayed(new Runnable() {

							@Override
							public void run() {
								paintView.setEnabled(true);
							}
						}, 100);
					}
				});
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						sendEventAnalyticsData(AnalyticsEventCategory.ITEM_CLICK, "Brush '" + position + "'");
						Bitmap brush = BitmapFactory.decodeResource(getResources(), (Integer) parent.getItemAtPosition(position));
						if (brush != null) {
							paintView.setBrush(brush);
							// Blur depends on the grid position: 0–7 get none, 8–11 get radius 3
							// and 12–15 get radius 1. For example, position 10 gives 3. If
							// decoding returns null, the brush and blur stay as they were.
							if (position > 7) {
								paintView.setBlurRadius(position < 12 ? 3 : 1);
							} else {
								paintView.setBlurRadius(0);
							}
						}
						popupWindow.dismiss();
					}
				});
				if (isTablet()) {
					View parent = (View) view.getParent().getParent();
					xOffset = ((View) parent.getParent()).getLeft() + parent.getLeft() + (parent.getWidth() - width) / 2;
					yOffset = rootView.getHeight() - ((View) parent.getParent()).getTop();
					popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, xOffset, yOffset);
					paintView.setEnabled(false);
				} else {
					// On phones the popup is anchored to the right, offset by the toolbar's width.
					xOffset = parentView.getRight() - parentView.getLeft();
					popupWindow.showAtLocation(view, Gravity.CENTER_VERTICAL | Gravity.RIGHT, xOffset, 0);
					paintView.setEnabled(false);
				}
				break;

			default:
				break;
		}
	}

	private void uploadPhoto(AccessToken accessToken) {
		// On the login path the dialog is already showing, so only its message changes.
		progressDialog.setMessage(getString(R.string.facebook_share_progress));
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}

		// Nothing is posted until the screenshot task has filled viewBitmap at least once.
		if (viewBitmap != null) {
			// Holding the lock keeps the screenshot task from drawing into viewBitmap while the
			// request parameters are built.
			synchronized (viewBitmap) {
				Bundle parameters = new Bundle(1);
				parameters.putParcelable("picture", viewBitmap);
				// The message text includes the Play Store URL built from this package name.
				parameters.putString("message", getString(R.string.facebook_share_text, getString(R.string.url_play_store, getPackageName())));
				// POSTs the picture to the Graph API's me/photos edge. The callback closes the
				// progress dialog, shows a toast with the result, logs any error message, then
				// calls endShare.
				GraphRequest request = new GraphRequest(accessToken, "me/photos", parameters, HttpMethod.POST, new GraphRequest.Callback() {

					@Override
					public void onCompleted(GraphResponse graphResponse) {
						progressDialog.dismiss();
						FacebookRequestError error = graphResponse.getError();
						if (error == null) {
							Toast.makeText(FingerPaintActivity.this, R.string.facebook_share_success, Toast.LENGTH_SHORT).show();
						} else {
							Log.e("facebook error", error.getErrorMessage());
							Toast.makeText(FingerPaintActivity.this, R.string.facebook_share_failure, Toast.LENGTH_SHORT).show();
						}

						endShare();
					}
				});
				request.executeAsync();
			}
		}
	}

	/**
	 * Lets the share button take taps again and restores its alpha. The button lives either in
	 * the activity layout or inside the More popup, so both places are searched.
	 */
	private void endShare() {
		shareButtonClicked = false;
		View shareButton = findViewById(R.id.facebook_share);
		if (shareButton == null && popupWindow != null && popupWindow.isShowing()) {
			shareButton = popupWindow.getContentView().findViewById(R.id.facebook_share);
		}
		if (shareButton != null) {
			shareButton.setAlpha(1.0f);
		}
	}

	private void toggleSound() {
		toggleSound(false);
	}

	/**
	 * With mustRestart false this is a toggle: a playing clip is stopped and the method returns,
	 * otherwise the current letter plays. With mustRestart true the button always ends up
	 * activated: any clip is stopped, the pending music message is dropped and the clip plays
	 * again from the start.
	 */
	private void toggleSound(boolean mustRestart) {
		// If the sound is already playing, stop it
		boolean isActivated = soundButton.isActivated();
		soundButton.setActivated(mustRestart || !isActivated);
		if (isActivated) {
			// No stream id is stored if nothing has been played yet
			Object streamId = soundButton.getTag();
			if (streamId != null) {
				soundPool.stop((Integer) streamId);
			}
			if (mustRestart) {
				// If a playback request has been signaled to the handler, we need to remove it, otherwise the
				// background sound will be played, which is not what we want, since the user just changed the
				// barna image and needs to listen to the pronunciation
				handler.removeMessages(0);
			} else {
				return;
			}
		}

		// If this letter's sample is not loaded, the button stays activated but nothing plays and
		// no message is sent.
		int soundId = soundIds[currentIndex - startIndex];
		if (soundId != 0) {
			pauseBackgroundMusic();
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Plays at the music stream's current level as a fraction of its maximum. For example,
			// level 9 of 15 gives 0.6 on both channels.
			float volume = actualVolume / maxVolume;

			// Sound plays at normal priority and is not looping. Normal rate is used and the sound is played right away
			soundButton.setTag(soundPool.play(soundId, volume, volume, 1, 0, 1f));
			// Storing the stream id in the button's tag lets the next toggle stop this clip.
			// Message 0 follows 1000 ms later.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	/**
	 * Disables the button and draws its icon at alpha 127. enableScrollButton sets alpha back to
	 * 255.
	 */
	private void disableScrollButton(ImageButton scrollButton) {
		scrollButton.setEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			scrollButton.setImageAlpha(127);
		} else {
			scrollButton.setAlpha(127);
		}
	}

	private void enableScrollButton(ImageButton scrollButton) {
		scrollButton.setEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			scrollButton.setImageAlpha(255);
		} else {
			scrollButton.setAlpha(255);
		}
	}

	/**
	 * guided picks the folder with strokes; for example, index 5 gives
	 * alphabet_images/alphabets_with_strokes/5.png. The old bitmap is recycled on a worker thread
	 * only after the view holds the new one, and then a screenshot is scheduled. Any exception,
	 * such as a missing file, is printed and leaves the old image and viewBitmap as they were.
	 */
	private void setBarnaImage(int index, boolean guided) {
		try {
			StringBuilder pathBuilder = new StringBuilder();
			if (guided) {
				pathBuilder.append("alphabet_images/alphabets_with_strokes/");
			} else {
				pathBuilder.append("alphabet_images/alphabets_normal/");
			}
			pathBuilder.append(index);
			pathBuilder.append(".png");
			BitmapDrawable drawable = (BitmapDrawable) barnaImageView.getDrawable();
			Bitmap oldBitmap = drawable != null ? drawable.getBitmap() : null;
			barnaImageView.setImageBitmap(openBitmap(pathBuilder.toString()));
			if (oldBitmap != null) {
				// Use a different thread to recycle the old bitmap
				final Bitmap bitmap = oldBitmap;
				Thread bitmapRecyclerThread = new Thread(new Runnable() {

					@Override
					public void run() {
						bitmap.recycle();
					}
				});
				bitmapRecyclerThread.start();
			}
			takeScreenshot(); // Take the screenshot of the root view
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onPreExecute runs on the UI thread: it records the root size and, from Lollipop on, captures
	 * the screen there. Before Lollipop, doInBackground captures on the worker thread. Either way
	 * the capture is then scaled into viewBitmap under its lock. A zero width or height skips the
	 * capture entirely.
	 */
	private void takeScreenshot() {
		AsyncTask<Void, Void, Void> screenshotTask = new AsyncTask<Void, Void, Void>() {

			private int rootWidth, rootHeight;
			private Bitmap capturedScreen;

			@Override
			protected void onPreExecute() {
				rootWidth = rootView.getWidth();
				rootHeight = rootView.getHeight();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && rootWidth > 0 && rootHeight > 0) {
					// From Lollipop on, capture the screen on the UI thread
					capturedScreen = captureScreen();
				}
			}

			@Override
			protected Void doInBackground(Void... params) {
				if (rootWidth > 0 && rootHeight > 0) {
					if (viewBitmap == null) {
						// The first capture sets viewBitmap's size. Roots 800 px wide or more are
						// scaled to 800 px wide; for example, 1280 × 800 has aspect 1.6 and gives
						// 800 × 500. Narrower roots keep their full size.
						if (rootWidth >= 800) {
							float aspectRatio = (float) rootWidth / rootHeight;
							viewBitmap = Bitmap.createBitmap(800, (int) (800 / aspectRatio), Bitmap.Config.ARGB_8888);
						} else {
							viewBitmap = Bitmap.createBitmap(rootWidth, rootHeight, Bitmap.Config.ARGB_8888);
						}
					}

					synchronized (viewBitmap) {
						if (capturedScreen == null) {
							capturedScreen = captureScreen();
						}
						Rect src = new Rect(0, 0, capturedScreen.getWidth(), capturedScreen.getHeight()), dst = new Rect(0, 0, viewBitmap.getWidth(),
								viewBitmap.getHeight());
						Canvas c = new Canvas(viewBitmap);
						c.drawBitmap(capturedScreen, src, dst, null);
						// The captured screen is no longer needed once scaled into viewBitmap
						capturedScreen.recycle();
					}
				}
				return null;
			}

			private Bitmap captureScreen() {
				Bitmap bitmap = Bitmap.createBitmap(rootWidth, rootHeight, Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(bitmap);
				try {
					rootView.draw(c);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return bitmap;
			}
		};
		// execute is called on the UI thread through a post on barnaImageView.
		barnaImageView.post(new Runnable() {

			@Override
			public void run() {
				screenshotTask.execute();
			}
		});
	}

	/**
	 * Shows each palette colour as a square swatch.
	 */
	private final class ColorPaletteAdapter extends ArrayAdapter<Integer> {

		private int columnWidth, colorViewPadding;

		private ColorPaletteAdapter() {
			super(FingerPaintActivity.this, 0);
			Resources res = getResources();
			for (int color : res.getIntArray(R.array.color_palette)) {
				add(color);
			}

			DisplayMetrics dm = res.getDisplayMetrics();
			colorViewPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ColorDrawable drawable;
			if (convertView == null) {
				// The column width is read once, when the first new cell is made, and then reused
				// for every later cell.
				if (columnWidth == 0) {
					GridView grid = (GridView) parent;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						columnWidth = grid.getColumnWidth();
					} else {
						/* GridView.getColumnWidth() is only available from Jelly Bean on, so read GridView's
						 * private mColumnWidth field instead */
						try {
							Field field = GridView.class.getDeclaredField("mColumnWidth");
							field.setAccessible(true);
							columnWidth = (Integer) field.get(grid);
							field.setAccessible(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				ImageView imageView = new ImageView(FingerPaintActivity.this);
				// Leaves a 1 dp gap on the left and bottom of each swatch.
				imageView.setPadding(colorViewPadding, 0, 0, colorViewPadding);
				imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
				drawable = new ColorDrawable();
				imageView.setImageDrawable(drawable);
				convertView = imageView;
			} else {
				ImageView imageView = (ImageView) convertView;
				// A recycled cell keeps its ColorDrawable, and only the colour changes.
				drawable = (ColorDrawable) imageView.getDrawable();
			}

			drawable.setColor(getItem(position));
			return convertView;
		}
	}

	private final class BrushAdapter extends ArrayAdapter<Integer> {

		/**
		 * Sixteen brush resource ids in four columns. A grid position indexes this order, and the
		 * blur rule in onClick depends on it.
		 */
		private final Integer[] brushes = new Integer[] { R.drawable.brush1, R.drawable.brush2, R.drawable.brush3, R.drawable.brush4, R.drawable.brush5,
				R.drawable.brush6, R.drawable.brush7, R.drawable.brush8, R.drawable.brush9, R.drawable.brush10, R.drawable.brush11, R.drawable.brush12,
				R.drawable.brush13, R.drawable.brush14, R.drawable.brush15, R.drawable.brush16 };
		private int columnWidth;

		private BrushAdapter() {
			super(FingerPaintActivity.this, 0);
			addAll(brushes);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				if (columnWidth == 0) {
					GridView grid = (GridView) parent;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						columnWidth = grid.getColumnWidth();
					} else {
						/* See the explanation in ColorPaletteAdapter class */
						try {
							Field field = GridView.class.getDeclaredField("mColumnWidth");
							field.setAccessible(true);
							columnWidth = (Integer) field.get(grid);
							field.setAccessible(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				imageView = new ImageView(FingerPaintActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnWidth));
				convertView = imageView;
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageResource(getItem(position));
			return convertView;
		}
	}

	/**
	 * Holds thumbnails for each index from startIndex to endIndex, read from the Lekhoni block
	 * directory. An image that fails to open is skipped.
	 */
	private final class BarnaMenuAdapter extends ArrayAdapter<Bitmap> {

		private int barnaViewPadding;

		private BarnaMenuAdapter(int startIndex, int endIndex) {
			super(FingerPaintActivity.this, 0);
			DisplayMetrics dm = getResources().getDisplayMetrics();
			String parentPath = getBlockDirectory("Lekhoni") + "/";
			for (int i = startIndex; i <= endIndex; i++) {
				try {
					add(openBitmap(parentPath + i + ".png"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			barnaViewPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f, dm);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(FingerPaintActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setAdjustViewBounds(true);
				// 2.5 dp padding on each side; at density 2.0 that is 5 px.
				imageView.setPadding(barnaViewPadding, barnaViewPadding, barnaViewPadding, barnaViewPadding);
				convertView = imageView;
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageBitmap(getItem(position));
			return convertView;
		}
	}

}
