/*
 * Home screen that shows the user's Facebook friends as a horizontal strip inside a sliding panel
 * and sends four buttons to other screens. On create, the friends array is first read from a JSON
 * file in the cache directory so the strip can fill at once. If a current access token with the
 * user_friends permission exists, a Graph request then replaces the array, rewrites the file and
 * fills the strip again. The shared facebookFriends field drives every message choice: null shows
 * the not-logged-in text, an empty array shows the no-friends text, and anything else fills the
 * strip. Login results reach the FacebookCallback only because onActivityResult forwards them to
 * callbackManager.
 */
package com.belvatec.barnaparichay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.belvatec.barnaparichay.iab.IabActivity;
import com.belvatec.barnaparichay.widget.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeActivity extends IabActivity implements View.OnClickListener {

    private RecyclerView friendsListView;
    private TextView facebookMessage;
    private TextView facebookFriendsCount;
    /**
     * Stays null until the cache file is parsed or a Graph request succeeds; the adapter is handed
     * this same array reference.
     */
    private JSONArray facebookFriends;
    private CallbackManager callbackManager;
    private ProgressDialog progressDialog;
    private SlidingUpPanelLayout slidingPanel;
    private View sliderHandle;
    private View leftScrollArrow;
    private View rightScrollArrow;
    /**
     * Read from the item_skus string array and passed to queryInventory once billing setup
     * finishes.
     */
    private List<String> skus;

    private ChhoraPurchaseDialog chhoraPurchaseDialog;
    private Runnable chhoraPurchaseRunnable;

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts to data broadcasts
     * while this screen is in the foreground.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The offer text is refreshed only while the offer end date is still in the future;
            // after that the dialog keeps whatever message it had.
            if (chhoraPurchaseDialog != null && DataHelper.getOfferEndDate().after(new Date())) {
                chhoraPurchaseDialog.setOfferMessage(DataHelper.getOfferCount());
            }
            // A non-empty list is left alone here; only the empty or never-loaded states have
            // their message re-applied.
            if (facebookFriends != null) {
                if (facebookFriends.length() == 0) setNoFacebookFriendsMessage();
            } else {
                setNotLoggedIntoFacebookMessage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.facebook_login_progress));

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
        sliderHandle = findViewById(R.id.slider_handle);
        leftScrollArrow = findViewById(R.id.facebook_left);
        rightScrollArrow = findViewById(R.id.facebook_right);
        friendsListView = (RecyclerView) findViewById(R.id.friends);
        facebookMessage = (TextView) findViewById(R.id.facebook_message);
        facebookFriendsCount = (TextView) findViewById(R.id.facebook_badge);

        // Keeps the handle's activated state matched to the panel, so the handle can look
        // different when the panel is expanded or collapsed.
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // do nothing
            }

            @Override
            public void onPanelCollapsed(View panel) {
                sliderHandle.setActivated(false);
            }

            @Override
            public void onPanelExpanded(View panel) {
                sliderHandle.setActivated(true);
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
        sliderHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlidingUpPanelLayout.PanelState slideState = slidingPanel.getPanelState();
                // Anchored counts as open, so a tap from either expanded or anchored collapses the
                // panel, and a tap from any other state expands it.
                if (slideState == SlidingUpPanelLayout.PanelState.EXPANDED ||
                        slideState == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                } else {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            }
        });
        // The panel starts expanded, and the handle is set activated by hand to match that
        // starting state.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        sliderHandle.setActivated(true);

        friendsListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        callbackManager = CallbackManager.Factory.create();
        // On success the invite dialog opens and the friends list is fetched with the new token; a
        // cancelled login leaves the screen unchanged.
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        showInviteDialog();
                        getFriends(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Only the error path dismisses the progress dialog and then reports the
                        // failure.
                        progressDialog.dismiss();
                        new AlertDialog.Builder(HomeActivity.this)
                                .setTitle(R.string.facebook_dialog_title)
                                .setMessage(R.string.facebook_auth_failure)
                                .setPositiveButton("Ok", null)
                                .show();
                    }
                });
        skus = Arrays.asList(getResources().getStringArray(R.array.item_skus));

        // Check the facebook friends list
        readFacebookFriendsFromFile();
        // Fills the strip from the cached file before any network call, so a returning user sees
        // friends at once.
        if (facebookFriends != null) {
            if (facebookFriends.length() > 0) {
                populateFacebookFriends();
            } else {
                setNoFacebookFriendsMessage();
            }
        } else {
            setNotLoggedIntoFacebookMessage();
        }

        // Check if user has logged in
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // The token must exist, be unexpired and include user_friends; otherwise the not-logged-in
        // text is shown again, even if the cached list already filled the strip.
        if (accessToken != null && !accessToken.isExpired() &&
                accessToken.getPermissions().contains("user_friends")) {
            getFriends(accessToken);
        } else {
            setNotLoggedIntoFacebookMessage();
        }

        findViewById(R.id.button_1).setOnClickListener(this);
        findViewById(R.id.button_2).setOnClickListener(this);
        findViewById(R.id.button_3).setOnClickListener(this);
        findViewById(R.id.button_4).setOnClickListener(this);
        findViewById(R.id.facebook_button).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(broadcastReceiver, new IntentFilter(DataHelper.ACTION_DATA_RECEIVED));
        if (chhoraPurchaseDialog != null && chhoraPurchaseDialog.isShowing()) {
            chhoraPurchaseDialog.playAudio();
        }
        // A new scroll listener is added on each resume; onPause clears them so they do not pile
        // up.
        friendsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                View leftMostView = recyclerView.getChildAt(0);
                View rightMostView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                // Dims the left arrow to 0.3 when adapter position 0 is the first child and its
                // left edge sits at 0; otherwise dims the right arrow when the last adapter item
                // is the last child and its right edge meets the list width. For 10 friends that
                // last position is 9.
                if (recyclerView.getChildAdapterPosition(leftMostView) == 0 &&
                        leftMostView.getLeft() == 0) {
                    leftScrollArrow.setAlpha(0.3f);
                } else if (recyclerView.getChildAdapterPosition(rightMostView) == recyclerView.getAdapter().getItemCount() - 1 &&
                        rightMostView.getRight() == recyclerView.getWidth()) {
                    rightScrollArrow.setAlpha(0.3f);
                } else {
                    // Between the two ends both arrows return to full opacity, set only when they
                    // are not already at 1.
                    if (leftScrollArrow.getAlpha() != 1f)
                        leftScrollArrow.setAlpha(1f);
                    if (rightScrollArrow.getAlpha() != 1f)
                        rightScrollArrow.setAlpha(1f);
                }
            }

        });
    }

    @Override
    protected void onPause() {
        // Background music stops only when this screen is actually finishing, not when another
        // screen simply covers it.
        if (isFinishing())
            ((App) getApplication()).stopBackgroundMusic();
        friendsListView.clearOnScrollListeners();
        if (chhoraPurchaseDialog != null && chhoraPurchaseDialog.isShowing()) {
            chhoraPurchaseDialog.pauseAudio();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the LoginManager callback registered in onCreate would never
        // receive the login result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSetupFinished(int responseCode) {
        // Inventory is queried for the configured SKUs only when setup reports 1.
        if (responseCode == 1) queryInventory(skus);
    }

    /**
     * Reads the cached file in 100-character chunks until read returns -1, appending only positive
     * counts. If the file is missing nothing happens. Any read or JSON error is printed and leaves
     * facebookFriends as it was.
     */
    private void readFacebookFriendsFromFile() {
        try {
            File fbfriendsFile = new File(getCacheDir().getPath(), "fbfriends.json");
            if (fbfriendsFile.exists()) {
                StringBuilder builder = new StringBuilder();
                char[] data = new char[100];
                FileReader fr = new FileReader(fbfriendsFile);
                int read;
                do {
                    read = fr.read(data);
                    if (read > 0) builder.append(data, 0, read);
                } while (read != -1);
                fr.close();
                facebookFriends = new JSONArray(builder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the cache file with the current array; called after each successful fetch so the
     * next launch can show the list straight away.
     */
    private void writeFacebookFriendsToFile() {
        try {
            File fbfriendsFile = new File(getCacheDir().getPath(), "fbfriends.json");
            FileWriter fw = new FileWriter(fbfriendsFile);
            fw.write(facebookFriends.toString());
            fw.flush();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the message, attaches a new adapter and sets the badge to the friend count. The posted
     * runnable runs after layout, when child positions are known. The arrows are made visible only
     * if the last laid-out child reaches past the list width.
     */
    private void populateFacebookFriends() {
        facebookMessage.setText(null);
        facebookMessage.setVisibility(View.GONE);
        friendsListView.setAdapter(new FacebookFriendsAdapter(facebookFriends));
        friendsListView.post(new Runnable() {
            @Override
            public void run() {
                if (friendsListView.getChildCount() > 0) {
                    View rightMostChild = friendsListView.getChildAt(friendsListView.getChildCount() - 1);
                    if (friendsListView.getWidth() < rightMostChild.getRight()) {
                        leftScrollArrow.setVisibility(View.VISIBLE);
                        rightScrollArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        facebookFriendsCount.setText(String.valueOf(facebookFriends.length()));
    }

    private void setNotLoggedIntoFacebookMessage() {
        facebookMessage.setText(R.string.facebook_not_logged_in);
        facebookMessage.setVisibility(View.VISIBLE);
    }

    private void setNoFacebookFriendsMessage() {
        facebookMessage.setText(R.string.facebook_no_friends_no_offer);
        facebookMessage.setVisibility(View.VISIBLE);
    }

    /**
     * The start time lets the network analytics call report elapsed nanoseconds together with a
     * success flag. On an error response the array, the file and the UI are left unchanged.
     */
    private void getFriends(AccessToken accessToken) {
        final long startTime = System.nanoTime();
        GraphRequest friendsRequest = GraphRequest.newMyFriendsRequest(accessToken,
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray friends, GraphResponse response) {
                        Log.d("facebookFriends", "Received facebook friends");
                        if (response.getError() != null) {
                            sendNetworkAnalyticsData("GET_FACEBOOK_FRIENDS", false, System.nanoTime() - startTime);
                        } else {
                            sendNetworkAnalyticsData("GET_FACEBOOK_FRIENDS", true, System.nanoTime() - startTime);
                            // The order matters: the array is replaced first, then saved, and only
                            // then is the UI updated from it.
                            facebookFriends = friends;
                            writeFacebookFriendsToFile();
                            if (facebookFriends.length() > 0) {
                                populateFacebookFriends();
                            } else {
                                setNoFacebookFriendsMessage();
                            }
                        }
                    }
                });
        friendsRequest.executeAsync();
    }

    private void showInviteDialog() {
        // The invite points at the app link URL from resources.
        String appLinkUrl = getString(R.string.url_facebook_app_link);
        AppInviteContent content = new AppInviteContent.Builder().setApplinkUrl(appLinkUrl).build();
        AppInviteDialog.show(this, content);
    }

    @Override
    public void onClick(View v) {
        // Each of the four content buttons follows the same steps: log a click event, start its
        // screen, then show an interstitial ad.
        switch (v.getId()) {
            case R.id.button_1: {
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Lekhoni");
                Intent i = new Intent(this, FingerPaintChooserActivity.class);
                startActivity(i);
                showInterstitialAd();
                break;
            }
            case R.id.button_2: {
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Shrutipathon");
                Intent i = new Intent(this, AudioActivity.class);
                startActivity(i);
                showInterstitialAd();
                break;
            }
            case R.id.button_3: {
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Hajabarala");
                Intent i = new Intent(this, BlockGameChooserActivity.class);
                startActivity(i);
                showInterstitialAd();
                break;
            }
            case R.id.button_4: {
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Chhora");
                Intent i = new Intent(this, ChhoraChooserActivity.class);
                startActivity(i);
                showInterstitialAd();
                break;
            }
            case R.id.facebook_button: {
                sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Facebook button");
                // Opens a transparent dialog with two actions, invite and like; each action
                // dismisses the dialog when done.
                final Dialog dialog = new Dialog(this, R.style.TransparentDialog);
                dialog.setContentView(R.layout.dialog_facebook);
                dialog.findViewById(R.id.facebook_invite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Invite facebook friends");
                        // Checks the network first. A token with user_friends opens the invite
                        // dialog directly; otherwise a login is started, and its success callback
                        // opens the invite and fetches friends.
                        if (isNetworkAvailable()) {
                            AccessToken accessToken = AccessToken.getCurrentAccessToken();
                            if (accessToken != null && !accessToken.isExpired() &&
                                    accessToken.getPermissions().contains("user_friends")) {
                                showInviteDialog();
                            } else {
                                LoginManager.getInstance()
                                        .logInWithReadPermissions(HomeActivity.this, Collections.singletonList("user_friends"));
                            }
                        } else {
                            showInternetUnavailableDialog();
                        }
                        // Runs on every branch, including when no network is available.
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.facebook_like).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendEventAnalyticsData(FullScreenActivity.AnalyticsEventCategory.BUTTON_CLICK, "Facebook like");
                        String facebookPageId = getString(R.string.facebook_page_id);
                        Uri uri;
                        // getPackageInfo throws when the com.facebook.katana package is not
                        // installed, so the catch switches to the web page URL.
                        try {
                            getPackageManager().getPackageInfo("com.facebook.katana", 0);
                            uri = Uri.parse("fb://profile/" + facebookPageId);
                        } catch (Exception e) {
                            uri = Uri.parse("https://www.facebook.com/" + facebookPageId);
                        }
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        dialog.dismiss();
                    }
                });
                // Applies setSystemUiVisibility again once the dialog closes.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        setSystemUiVisibility();
                    }
                });
                dialog.show();
                break;
            }
        }
    }

    /**
     * Binds each entry of the JSON array to a thumbnail item, with the item count taken straight
     * from the array length.
     */
    private final class FacebookFriendsAdapter extends RecyclerView.Adapter<FacebookFriendHolder> {
        private JSONArray facebookFriends;

        public FacebookFriendsAdapter(JSONArray facebookFriends) {
            this.facebookFriends = facebookFriends;
        }

        @Override
        public FacebookFriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every new item starts with the default image until a friend is bound to it.
            View view = getLayoutInflater().inflate(R.layout.item_facebook_friend, parent, false);
            ((ImageView) view.findViewById(R.id.image))
                    .setImageResource(R.drawable.facebook_default);
            return new FacebookFriendHolder(view);
        }

        @Override
        public void onBindViewHolder(FacebookFriendHolder holder, int pos) {
            // The first item is 45dp wide with no padding. Every later item is 45dp plus 16dp,
            // with the 16dp used as left padding, so space appears only between items. At a
            // density of 2.0 that gives 90px for the first item and 122px for the others.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.parentView.getLayoutParams();
            int thumbnailWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
                    getResources().getDisplayMetrics());
            int leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                    getResources().getDisplayMetrics());
            if (pos > 0) {
                layoutParams.width = thumbnailWidth + leftMargin;
                holder.parentView.setPadding(leftMargin, 0, 0, 0);
            } else {
                layoutParams.width = thumbnailWidth;
                holder.parentView.setPadding(0, 0, 0, 0);
            }
            // If an entry cannot be read as an object, the error is printed and the holder keeps
            // whatever image it already shows.
            try {
                JSONObject facebookFriend = facebookFriends.getJSONObject(pos);
                holder.bindFriend(facebookFriend);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return facebookFriends.length();
        }
    }

    private final class FacebookFriendHolder extends RecyclerView.ViewHolder {
        private View parentView;
        private ImageView imageView;

        public FacebookFriendHolder(View itemView) {
            super(itemView);
            parentView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }

        /**
         * A non-empty "id" is turned into a Graph picture URL loaded by Glide, with the default
         * image as placeholder; a missing or empty id shows the default image.
         */
        public void bindFriend(JSONObject facebookFriend) {
            String userId = facebookFriend.optString("id");
            if (!TextUtils.isEmpty(userId)) {
                Glide.with(HomeActivity.this)
                        .load("http://graph.facebook.com/" + userId + "/picture?type=large")
                        .placeholder(R.drawable.facebook_default)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.drawable.facebook_default);
            }
        }
    }
}
