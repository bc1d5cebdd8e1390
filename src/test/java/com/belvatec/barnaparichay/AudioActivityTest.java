/*
 * Robolectric test of AudioActivity's listening game, driven from outside the activity. It reads
 * the activity's private fields by reflection to learn which letter is playing, tells the shadowed
 * SoundPool that the letter's file has loaded, taps cells in the scrolling row, and reads the
 * score back from the digit pictures. setUp prepares and launches the activity through Host, and
 * the helpers then call Host.settle in bounded loops until the game reacts.
 */
package com.belvatec.barnaparichay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

    private Application app;
    private Activity game;
    private ShadowSoundPool pool;
    /**
     * Sound id seen by the last heard call; it starts at 0, so the first call waits until the
     * game's id differs from 0.
     */
    private int soundId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
        Host.unpack();
        // Home's Shrutipathon button sends this intent.
        game = Host.launch(new Intent(app, AudioActivity.class));
        Host.settle(100);
        // Kept so the test can mark files as loaded and check which paths were played.
        pool = shadowOf((SoundPool) ReflectionHelpers.getField(game, "soundPool"));
    }

    @Test
    public void shrutipathonPlaysALetterAndScoresTheRightOne() throws Exception {
        String sound = heard();
        assertTrue(pool.wasPathPlayed(sound));
        ViewGroup row = game.findViewById(R.id.scroller);
        assertTrue(row.getChildCount() > 1);
        // A wrong answer shows the wrong picture and scores nothing.
        tap(false);
        assertTrue(shows(R.id.success, BitmapFactory.decodeResource(game.getResources(), R.drawable.wrong)));
        assertEquals(0, score());
        Host.draw(game, "shrutipathon");

        // Cleared so that the sound button's replay is checked on its own.
        pool.clearPlayed();
        game.findViewById(R.id.sound).performClick();
        assertTrue(pool.wasPathPlayed(sound));

        // The row's first child is remembered to detect when the next round replaces the row.
        View old = row.getChildAt(0);
        tap(true);
        assertTrue(shows(R.id.success, BitmapFactory.decodeResource(game.getResources(), R.drawable.correct)));
        assertEquals(View.VISIBLE, game.findViewById(R.id.thumbs_up).getVisibility());
        nextRound(old);
        assertEquals(10, score());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.thumbs_up).getVisibility());
        assertTrue(game.findViewById(R.id.sound).isEnabled());
        assertTrue(row.getChildCount() > 1);
        // The next round must pick a different letter and play it.
        String next = heard();
        assertFalse(next.equals(sound));
        assertTrue(pool.wasPathPlayed(next));
    }

    @Test
    public void eachFullHundredAddsOneToARightAnswer() throws Exception {
        // Ten points per right answer, plus one for each full hundred already held: from 100, the
        // next right answer adds 10 + 1, giving 111.
        int[] expected = {10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 111};
        for (int points : expected) {
            // Each round checks the row before answering.
            rowReachesTheHeardLetterOnce();
            View old = ((ViewGroup) game.findViewById(R.id.scroller)).getChildAt(0);
            tap(true);
            nextRound(old);
            assertEquals(points, score());
        }
    }

    /** Once the game has loaded the letter's sound, the device reports it ready; returns its path. */
    private String heard() throws Exception {
        // Polls up to 100 times, with Host.settle(50) between checks, until the game's sound id
        // differs from the last one seen.
        for (int i = 0; i < 100 && (int) ReflectionHelpers.getField(game, "selectedItemSoundId") == soundId; i++) {
            Host.settle(50);
        }
        soundId = ReflectionHelpers.getField(game, "selectedItemSoundId");
        // The path is built from the selected index; marking it loaded with success lets the
        // assertions check that it was played.
        String path = game.getFilesDir() + "/pronunciation/" + ReflectionHelpers.getField(game, "selectedItemIndex") + ".m4a";
        pool.notifyPathLoaded(path, true);
        return path;
    }

    /** The heard letter is on exactly one cell, and the row scrolls until any cell shows whole. */
    private void rowReachesTheHeardLetterOnce() {
        ViewGroup row = game.findViewById(R.id.scroller);
        Object played = ReflectionHelpers.getField(game, "selectedItemIndex");
        int cells = 0;
        // Scrolls to each cell in turn and requires it to show at its full width.
        for (int c = 0; c < row.getChildCount(); c++) {
            View cell = row.getChildAt(c);
            cells += played.equals(cell.getTag()) ? 1 : 0;
            ((HorizontalScrollView) row.getParent()).scrollTo(cell.getLeft(), 0);
            Rect shown = new Rect();
            assertTrue(cell.getGlobalVisibleRect(shown));
            assertEquals(cell.getWidth(), shown.width());
        }
        // Exactly one cell carries the played index as its tag.
        assertEquals(1, cells);
    }

    /** Taps the letter being played, or another, again until the game takes it (not while loading). */
    private void tap(boolean right) throws Exception {
        ViewGroup row = game.findViewById(R.id.scroller);
        View sound = game.findViewById(R.id.sound);
        Object played = ReflectionHelpers.getField(game, "selectedItemIndex");
        for (int i = 0; i < 100; i++) {
            for (int c = 0; c < row.getChildCount(); c++) {
                // Clicks the first cell whose tag match equals right: the played letter when right
                // is true, any other letter when it is false.
                if (played.equals(row.getChildAt(c).getTag()) == right) {
                    row.getChildAt(c).performClick();
                    break;
                }
            }
            // Done once the game reacts: a right tap disables the sound button, and a wrong one
            // puts a picture in the letter view. Otherwise the game may still be loading, so the
            // test settles and retries, at most 100 times.
            if (right ? !sound.isEnabled() : shows(R.id.letter, null)) {
                return;
            }
            Host.settle(0);
        }
        fail("the game took no tap");
    }

    /** Lets the thumb come and go until the next round's row replaces the old one. */
    private void nextRound(View old) throws Exception {
        ViewGroup row = game.findViewById(R.id.scroller);
        // Waits at most 100 settles of 100, and returns early once the old cell has left the row.
        for (int i = 0; i < 100 && row.indexOfChild(old) >= 0; i++) {
            Host.settle(100);
        }
    }

    /** Whether a view shows the given picture, or any picture for null. */
    private boolean shows(int id, Bitmap bitmap) {
        Object drawable = ((ImageView) game.findViewById(id)).getDrawable();
        Bitmap shown = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        // False when the view has no bitmap picture, whatever picture was asked for.
        return shown != null && (bitmap == null || shown.sameAs(bitmap));
    }

    /** The score as its four digit pictures show it. */
    private int score() {
        // Each place has two image views; the first is read when its alpha is above zero,
        // otherwise the second.
        int[] places = {R.id.score_place_thousands_one, R.id.score_place_thousands_two, R.id.score_place_hundreds_one,
                R.id.score_place_hundreds_two, R.id.score_place_tens_one, R.id.score_place_tens_two,
                R.id.score_place_units_one, R.id.score_place_units_two};
        int score = 0;
        for (int p = 0; p < places.length; p += 2) {
            int id = game.findViewById(places[p]).getAlpha() > 0 ? places[p] : places[p + 1];
            int digit = 0;
            // Compares against digit pictures 0 to 8 and takes 9 when none match, so an unmatched
            // picture reads as 9.
            while (digit < 9 && !shows(id, BitmapFactory.decodeFile(game.getFilesDir() + "/score_images/" + digit + ".png"))) {
                digit++;
            }
            // Places run from thousands to units, so pictures showing 0, 1, 1, 1 give 0, 1, 11 and
            // then 111.
            score = score * 10 + digit;
        }
        return score;
    }
}
