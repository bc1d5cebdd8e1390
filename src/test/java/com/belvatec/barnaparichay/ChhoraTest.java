/*
 * Exercises the Chhora screens under Robolectric: the chooser's three modes, the ViewPager of
 * pages and their audio clips, the banner rules on pages, and the purchase dialog with its demo
 * pages. Every MediaPlayer the app creates is collected in players by the create listener set in
 * setUp. Each player's data source is named after the path of the file it opened, so clip(n) can
 * name an expected source and playing() can list the sources currently started. assertPage checks
 * both the playing clip and a pixel of the drawn screen against the page's image file.
 */
package com.belvatec.barnaparichay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvatec.barnaparichay.iab.IabPersistenceHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChhoraTest {

    private Application app;
    /**
     * Filled by the create listener and never cleared, so released players stay in the list with
     * their final state.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Set by the receiver registered in the purchase dialog test once DataHelper broadcasts that
     * its data arrived.
     */
    private boolean dataReceived;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
        // Names a player's source by the path of the stream the app opened.
        DataSource.setFileDescriptorTransform((fd, offset) -> path(fd));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Clips of 3 s: long enough to look at, short enough to end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void chooserOpensPagerInThreeModes() throws Exception {
        Activity chooser = Host.launch(new Intent(app, ChhoraChooserActivity.class));
        int[] buttons = {R.id.chhora_1, R.id.chhora_2, R.id.chhora_3};
        // Button index mode - 1 must send modes 1 to 3 to ChhoraActivity.
        for (int mode = 1; mode <= 3; mode++) {
            chooser.findViewById(buttons[mode - 1]).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(ChhoraActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(mode, next.getIntExtra("mode", 0));
        }
        Host.draw(chooser, "chhora_chooser");
    }

    @Test
    public void pagerShowsPagesWithTheirSoundsThumbsArrowsAndPanel() throws Exception {
        Host.unpack();
        Activity chooser = Host.launch(new Intent(app, ChhoraChooserActivity.class));
        chooser.findViewById(R.id.chhora_2).performClick();
        Activity pager = Host.follow();
        Host.settle(500);
        ViewPager pages = pager.findViewById(R.id.pager);
        View sound = pager.findViewById(R.id.sound);
        // Mode 2 has 40 pages, and page index k shows entry 12 + k: index 0 plays clip 12, and the
        // right arrow and thumb 3 below lead to 13 and 15.
        assertEquals(40, pages.getAdapter().getCount());
        assertPage(pages, 12);
        // Sound starts on. Turning it off must stop clip 12, and turning it back on must restart
        // it.
        assertTrue(sound.isActivated());
        assertEquals(View.INVISIBLE, pager.findViewById(R.id.chhora_left_arrow).getVisibility());

        sound.performClick();
        assertFalse(sound.isActivated());
        assertFalse(playing().contains(clip(12)));
        sound.performClick();
        assertTrue(sound.isActivated());
        assertTrue(playing().contains(clip(12)));

        pager.findViewById(R.id.chhora_right_arrow).performClick();
        Host.settle(1000);
        assertPage(pages, 13);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.chhora_left_arrow).getVisibility());
        pager.findViewById(R.id.chhora_left_arrow).performClick();
        Host.settle(1000);
        // Going left from entry 13 returns to index 0.
        assertEquals(0, pages.getCurrentItem());

        ViewGroup handle = pager.findViewById(R.id.slider_handle);
        // The handle toggles the thumbnail panel, whose open state shows as its first child being
        // activated.
        handle.performClick();
        Host.settle(500);
        assertTrue(handle.getChildAt(0).isActivated());
        RecyclerView thumbs = pager.findViewById(R.id.thumbs);
        thumbs.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.image).performClick();
        Host.settle(1000);
        assertPage(pages, 15);
        // The thumb of the page in view is coloured 0xFFFF8B26, and the others stay white.
        assertEquals(0xFFFF8B26, thumbColor(thumbs, 3));
        assertEquals(Color.WHITE, thumbColor(thumbs, 0));
        Host.draw(pager, "chhora");
        handle.performClick();
        Host.settle(500);
        assertFalse(handle.getChildAt(0).isActivated());

        // Started without a mode, the pager closes itself.
        assertTrue(Host.launch(new Intent(app, ChhoraActivity.class)).isFinishing());
    }

    @Test
    public void pagerRecreatedByAConfigurationChangeReleasesItsPlayers() throws Exception {
        Host.unpack();
        // The controller from buildActivity is kept because configurationChange needs it.
        ActivityController<ChhoraActivity> pager = Robolectric.buildActivity(ChhoraActivity.class,
                new Intent(app, ChhoraActivity.class).putExtra("mode", 1)).setup();
        Host.settle(500);
        List<ShadowMediaPlayer> pages = new ArrayList<>();
        // Collects the players whose source is one of mode 1's eleven clips; five of them exist
        // after setup.
        for (int n = 1; n <= 11; n++) {
            for (ShadowMediaPlayer p : players) {
                if (clip(n).equals(p.getDataSource())) pages.add(p);
            }
        }
        assertEquals(5, pages.size());
        // A larger font is a configuration change that recreates the screen.
        Configuration larger = new Configuration(app.getResources().getConfiguration());
        larger.fontScale = 1.3f;
        // Each collected player must be in END, the state a released player is in, once the
        // activity is recreated.
        pager.configurationChange(larger);
        for (ShadowMediaPlayer p : pages) {
            assertEquals(ShadowMediaPlayer.State.END, p.getState());
        }
    }

    @Test
    public void aPageTurnedToBeforeItsClipIsReadyPlaysItFromTheSoundButton() throws Exception {
        Host.unpack();
        Activity pager = pager(1);
        // Slow storage: the workers that prepare the next pages' clips wait behind this one.
        CountDownLatch storage = new CountDownLatch(1);
        // The serial executor runs one task at a time, so this blocking task holds back every task
        // queued after it until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                storage.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        try {
            // Five right-arrow clicks reach entry 6 in mode 1 while its clip is still held back,
            // so nothing may be playing.
            for (int i = 0; i < 5; i++) pager.findViewById(R.id.chhora_right_arrow).performClick();
            assertTrue(playing().isEmpty());
        } finally {
            // Released in finally so that a failed assertion does not leave the executor blocked.
            storage.countDown();
        }
        Host.settle(500);
        // Once the clip is ready, pressing sound must play clip 6 alone.
        pager.findViewById(R.id.sound).performClick();
        assertEquals(Collections.singletonList(clip(6)), playing());
    }

    @Test
    public void bannerHidesOnPages17_22_29OfModeThreeOnlyWhileAdsAreShown() throws Exception {
        Host.unpack();
        Activity third = pager(3);
        ViewPager pages = third.findViewById(R.id.pager);
        View banner = third.findViewById(R.id.ad_banner);
        View close = third.findViewById(R.id.ad_close);
        // Pairs of a page that hides the banner and the page after it that shows it: even indices
        // expect INVISIBLE and odd ones VISIBLE, for both the banner and its close button.
        int[] positions = {17, 18, 22, 23, 29, 30};
        for (int i = 0; i < positions.length; i++) {
            // With smooth scrolling off, the page changes at once.
            pages.setCurrentItem(positions[i], false);
            Host.settle(100);
            int shown = i % 2 == 0 ? View.INVISIBLE : View.VISIBLE;
            assertEquals("page " + positions[i], shown, banner.getVisibility());
            assertEquals("page " + positions[i], shown, close.getVisibility());
        }

        Host.draw(third, "chhora_rhymes");
        // The same page index in mode 2 keeps the banner, so the rule applies to mode 3 only.
        Activity second = pager(2);
        ((ViewPager) second.findViewById(R.id.pager)).setCurrentItem(17, false);
        Host.settle(100);
        assertEquals(View.VISIBLE, second.findViewById(R.id.ad_banner).getVisibility());

        // With the remove-ads SKU owned the banner stays hidden on every page.
        IabPersistenceHelper.addPurchase(app, "remove_ads");
        // Page 18 shows the banner when nothing is owned, so INVISIBLE here comes from the owned
        // SKU.
        Activity owned = pager(3);
        ((ViewPager) owned.findViewById(R.id.pager)).setCurrentItem(18, false);
        Host.settle(100);
        assertEquals(View.INVISIBLE, owned.findViewById(R.id.ad_banner).getVisibility());
    }

    @Test
    public void purchaseDialogPlaysDemoPagesShowsPriceAndOfferAndCallsListener() throws Exception {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dataReceived = true;
            }
        }, new IntentFilter(DataHelper.ACTION_DATA_RECEIVED));
        Host.unpack();
        // Waits up to 50 settles for the data broadcast, so that the offer values the dialog reads
        // are loaded.
        for (int i = 0; i < 50 && !dataReceived; i++) Host.settle(100);
        assertTrue(DataHelper.getOfferEndDate().after(new Date()));

        Activity chooser = Host.launch(new Intent(app, ChhoraChooserActivity.class));
        // The dialog is built on the chooser but not shown yet, so the price tag's visibility can
        // be checked before and after setPrice.
        ChhoraPurchaseDialog dialog = new ChhoraPurchaseDialog(chooser);
        // No price yet: the tag stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.price_tag).getVisibility());
        dialog.setPrice("\u20B9100");
        boolean[] bought = {false};
        dialog.setOnPurchaseButtonClickListener(v -> bought[0] = true);
        dialog.show();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.price_tag).getVisibility());
        assertEquals("\u20B9100", ((TextView) dialog.findViewById(R.id.price_text)).getText().toString());
        TextView offer = dialog.findViewById(R.id.offer_text);
        assertEquals(View.VISIBLE, offer.getVisibility());
        assertEquals("Invite 50 friends and get it free!", offer.getText().toString());

        ViewPager pages = dialog.findViewById(R.id.pager);
        // Demo clips expected on dialog pages 0, 1 and 2, in that order.
        int[] clips = {1, 12, 52};
        // Each clip plays on its page, then the dialog turns to the next page.
        for (int page = 0; page < 3; page++) {
            // Polls up to 50 times for the clip to start, since the dialog moves through its pages
            // by itself.
            for (int i = 0; i < 50 && !playing().contains(clip(clips[page])); i++) Host.settle(100);
            assertTrue(playing().contains(clip(clips[page])));
            assertEquals(page, pages.getCurrentItem());
        }
        dialog.findViewById(R.id.purchase_button).performClick();
        assertTrue(bought[0]);
    }

    private Activity pager(int mode) throws Exception {
        Activity pager = Host.launch(new Intent(app, ChhoraActivity.class).putExtra("mode", mode));
        Host.settle(300);
        return pager;
    }

    private DataSource clip(int n) {
        // Must match the path the app opens, so that equality with a player's DataSource holds.
        return DataSource.toDataSource(new File(app.getFilesDir(), "chhora_audio/" + n + ".m4a").getPath());
    }

    private List<DataSource> playing() {
        List<DataSource> sources = new ArrayList<>();
        for (ShadowMediaPlayer p : players) {
            // Only STARTED players count; paused, stopped or released ones are left out.
            if (p.getState() == ShadowMediaPlayer.State.STARTED) sources.add(p.getDataSource());
        }
        return sources;
    }

    /** The page in view plays chhora_audio/N.m4a alone and shows the colour of chhora/N.jpg. */
    private void assertPage(ViewPager pages, int n) throws Exception {
        assertEquals(Collections.singletonList(clip(n)), playing());
        Bitmap image = BitmapFactory.decodeFile(new File(app.getFilesDir(), "chhora/" + n + ".jpg").getPath());
        // Reference colour: the pixel three rows from the top, centred horizontally, in the page's
        // image.
        int b = image.getPixel(image.getWidth() / 2, 3);
        int[] at = new int[2];
        pages.getLocationInWindow(at);
        View root = pages.getRootView();
        // Retries up to 50 times, settling between draws, until the drawn pixel at the same spot
        // of the pager is close to the reference. The summed absolute red, green and blue
        // differences must be under 30: for example, 200,100,50 against 210,95,60 sums to 25 and
        // passes.
        for (int tries = 0; tries < 50; tries++, Host.settle(100)) {
            // Drawing runs the pager's scrolling, as the screen would.
            Bitmap shown = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shown));
            int a = shown.getPixel(at[0] + pages.getWidth() / 2, at[1] + 3);
            if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                    + Math.abs(Color.blue(a) - Color.blue(b)) < 30) return;
        }
        throw new AssertionError("page " + n + " not shown");
    }

    private static int thumbColor(RecyclerView thumbs, int position) {
        View image = thumbs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
        return ((ColorDrawable) image.getBackground()).getColor();
    }

    private static String path(FileDescriptor fd) {
        try {
            // The descriptor's private parent field holds the stream that opened it, and that
            // FileInputStream's private path field holds the file path, hence the two
            // setAccessible calls.
            Field parent = FileDescriptor.class.getDeclaredField("parent");
            parent.setAccessible(true);
            Field path = FileInputStream.class.getDeclaredField("path");
            path.setAccessible(true);
            return (String) path.get(parent.get(fd));
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access fails the test instead of yielding a source that
            // matches nothing.
            throw new IllegalStateException(e);
        }
    }
}
