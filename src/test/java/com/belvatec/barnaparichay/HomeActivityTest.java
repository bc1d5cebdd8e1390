/*
 * Tests Home: its four buttons, the Facebook friends strip, the sliding panel and the Facebook
 * dialog. home launches HomeActivity through Host and settles 100 ms so its loading has run before
 * any check. Files written under the cache and files directories feed the friends data that Home
 * reads, and an AccessToken set in the Facebook SDK makes Home fetch instead of using only the
 * cache. Dialogs and started screens are read from Robolectric's shadows, and screens started for
 * a result are run with Host.follow, which hands their result back to Home.
 */
package com.belvatec.barnaparichay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belvatec.barnaparichay.widget.SlidingUpPanelLayout;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.install(app);
    }

    private Activity home() throws Exception {
        Activity home = Host.launch(new Intent(app, HomeActivity.class));
        Host.settle(100);
        return home;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The parent folders are created first, because Files.write fails when they are missing.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws Exception {
        Activity home = home();
        Host.draw(home, "home_screen");
        int[] buttons = {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4};
        Class<?>[] screens = {FingerPaintChooserActivity.class, AudioActivity.class,
                BlockGameChooserActivity.class, ChhoraChooserActivity.class};
        for (int i = 0; i < 4; i++) {
            home.findViewById(buttons[i]).performClick();
            // Only the intent is read; the screen it names is not started.
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void friendsStripShowsCacheFetchesWithTokenAndSlides() throws Exception {
        // With no cache and no token, the strip shows the not-logged-in message.
        assertEquals(app.getString(R.string.facebook_not_logged_in), text(home(), R.id.facebook_message));

        File cache = new File(app.getCacheDir(), "fbfriends.json");
        // A cached list of two names gives a badge of 2 and two rows in the friends list.
        write(cache, "[{\"name\":\"A\"},{\"name\":\"B\"}]");
        Activity home = home();
        assertEquals("2", text(home, R.id.facebook_badge));
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.friends)).getChildCount());
        Host.draw(home, "home_friends");
        SlidingUpPanelLayout panel = home.findViewById(R.id.sliding_panel);
        View handle = home.findViewById(R.id.slider_handle);
        // The first click collapses the panel and clears the handle's activated state; the second
        // click expands it and sets that state again.
        handle.performClick();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertTrue(!handle.isActivated());
        handle.performClick();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertTrue(handle.isActivated());

        // Signed in with user_friends, the next launch fetches: the Graph's empty list replaces the cache.
        write(new File(app.getFilesDir(), "facebook/friends.json"), "[]");
        // The token carries user_friends and stays valid for a minute, so the launch below
        // fetches.
        AccessToken.setCurrentAccessToken(new AccessToken(Collections.singleton("user_friends"), new Date(System.currentTimeMillis() + 60000)));
        // A new process starts with no token in memory; sdkInitialize reads the kept one.
        ReflectionHelpers.setStaticField(AccessToken.class, "currentAccessToken", null);
        FacebookSdk.sdkInitialize(app);
        home = home();
        // The empty list gives the no-friends message and is written back over the cache file.
        assertEquals(app.getString(R.string.facebook_no_friends_no_offer), text(home, R.id.facebook_message));
        assertEquals("[]", new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void panelStatesPlaceThePanelAndCallTheListener() throws Exception {
        SlidingUpPanelLayout layout = home().findViewById(R.id.sliding_panel);
        // Child 1 is the panel that slides; child 0 stays in place.
        View panel = layout.getChildAt(1);
        final StringBuilder calls = new StringBuilder();
        layout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            public void onPanelSlide(View p, float offset) { calls.append(offset); }
            public void onPanelCollapsed(View p) { calls.append("C "); }
            public void onPanelExpanded(View p) { calls.append("E "); }
            public void onPanelAnchored(View p) { calls.append("A "); }
            public void onPanelHidden(View p) { calls.append("H "); }
        });
        int h = layout.getHeight();
        // The collapsed top leaves 28 dp showing: at density 1.0 that is h - 28, at 2.0 h - 56.
        int collapsed = h - Math.round(28 * app.getResources().getDisplayMetrics().density);
        SlidingUpPanelLayout.PanelState[] states = SlidingUpPanelLayout.PanelState.values();
        // The tops follow the order of values(): the anchored top equals the expanded one, and
        // hidden places the panel at h, below the layout.
        int[] tops = {h - panel.getHeight(), collapsed, h - panel.getHeight(), h, collapsed};
        for (int i = 0; i < states.length; i++) {
            layout.setPanelState(states[i]);
            Host.settle(0);
            assertEquals(states[i].name(), tops[i], panel.getTop());
        }
        // Each state except the last reports its slide offset and then its callback; the last
        // reports only an offset of 0.0.
        assertEquals("1.0E 0.0C 1.0A 0.0H 0.0", calls.toString());
    }

    @Test
    public void facebookDialogInvitesLikesAndNeedsInternet() throws Exception {
        Activity home = home();
        // Lekhoni, opened once and left, registers its own sign-in callback too.
        home.findViewById(R.id.button_1).performClick();
        Host.follow().findViewById(R.id.swarabarna).performClick();
        Host.follow().findViewById(R.id.back).performClick();
        // One cached name is what the badge of 1 below counts.
        write(new File(app.getFilesDir(), "facebook/friends.json"), "[{\"name\":\"A\"}]");
        home.findViewById(R.id.facebook_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook_invite).performClick();
        // The sign-in screen finishes at once, and follow passes its result back to Home.
        assertTrue(Host.follow().isFinishing());
        Host.settle(100);
        // After the invite, the token holds user_friends and the alert's message contains the app
        // link.
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains(app.getString(R.string.url_facebook_app_link)));
        assertEquals("1", text(home, R.id.facebook_badge));

        home.findViewById(R.id.facebook_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook_like).performClick();
        Intent like = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        // Like opens the page's web address built from facebook_page_id.
        assertEquals("https://www.facebook.com/" + app.getString(R.string.facebook_page_id), like.getDataString());

        // With no active network, invite opens the no-internet dialog instead of signing in.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.facebook_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.facebook_invite).performClick();
        Dialog offline = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_dialog_no_internet),
                ((TextView) offline.findViewById(R.id.dialog_title)).getText().toString());
    }
}
