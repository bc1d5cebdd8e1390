/*
 * Drives the tracing screens under Robolectric as a user would, then checks the started intents,
 * the painted pixels and the sound pool. tracing clicks a range button on the chooser, follows the
 * resulting intent through Host and lets the screen load. popup clicks a button and then reads the
 * latest popup window, so the click must come first; pick, pathMode and more build on it and
 * settle the main looper afterwards. Painted results are read back by rendering the paint view
 * into a fresh bitmap.
 */
package com.belvatec.barnaparichay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FingerPaintTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.install(app);
    }

    @Test
    public void lekhoniChooserOpensTracingRanges() throws Exception {
        Activity chooser = Host.launch(new Intent(app, FingerPaintChooserActivity.class));
        Host.draw(chooser, "fingerpaint_chooser");
        // Each row is a button id, the expected start_index and the expected end_index; the four
        // ranges cover 1 to 70 with no gaps.
        int[][] buttons = { { R.id.swarabarna, 1, 11 }, { R.id.byanjanbarna, 12, 50 }, { R.id.sankhya, 51, 60 }, { R.id.matra, 61, 70 } };
        for (int[] b : buttons) {
            chooser.findViewById(b[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is
            // checked before the next button is clicked.
            Intent i = shadowOf(app).getNextStartedActivity();
            assertEquals(FingerPaintActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(b[1], i.getIntExtra("start_index", 0));
            assertEquals(b[2], i.getIntExtra("end_index", 0));
        }
    }

    @Test
    public void letterTracing() throws Exception {
        // Runs the splash screen's unzip on an activity that is built but not created; guide and
        // played read images and sounds from the files directory.
        Robolectric.buildActivity(SplashActivity.class).get().unzip("assets.zip");
        // Started without range extras, the tracing screen finishes in onCreate, and Host.launch
        // then never starts or resumes it.
        assertTrue(Host.launch(new Intent(app, FingerPaintActivity.class)).isFinishing());
        Activity a = tracing(R.id.swarabarna);
        ImageView barna = a.findViewById(R.id.barna);
        assertTrue(guide(barna, "alphabets_with_strokes/1"));
        ViewGroup frame = a.findViewById(R.id.paint_frame);
        // The paint view is the last child of paint_frame, so it is drawn above the guide image.
        View paint = frame.getChildAt(frame.getChildCount() - 1);

        // The starting brush (24 px) leaves nothing 18 px beside a tap; the 48 px one does.
        stroke(paint, 300, 250, 300, 250);
        // A down, move and up at one point leaves a dot; nonzero alpha there shows that paint
        // landed.
        assertTrue(alpha(paint, 300, 250) > 0);
        // Before any colour is picked the stroke shows on the slate.
        int slate = ((ColorDrawable) frame.getBackground()).getColor();
        // The mask compares RGB only, so the default stroke colour must differ from the frame's
        // background whatever their alpha.
        assertNotEquals(slate & 0xFFFFFF, draw(paint).getPixel(300, 250) & 0xFFFFFF);
        assertEquals(0, alpha(paint, 318, 250));
        pick(a, R.id.brush, 7);
        stroke(paint, 300, 150, 300, 150);
        assertTrue(alpha(paint, 318, 150) > 0);

        pick(a, R.id.colour_palette, 1);
        // The stroke runs from x=60 to x=200 along y=60, and 130 is its middle; the full ARGB
        // value there must equal palette entry 1, so the paint is opaque.
        stroke(paint, 60, 60, 200, 60);
        assertEquals(app.getResources().getIntArray(R.array.color_palette)[1], draw(paint).getPixel(130, 60));
        Host.draw(a, "fingerpaint");
        a.findViewById(R.id.eraser).performClick();
        // Retracing the line with the eraser clears it, while the dot at (300, 150) off the line
        // stays until refresh.
        stroke(paint, 60, 60, 200, 60);
        assertEquals(0, alpha(paint, 130, 60));
        assertTrue(alpha(paint, 300, 150) > 0);
        a.findViewById(R.id.refresh).performClick();
        assertEquals(0, alpha(paint, 300, 150));

        pathMode(a, R.id.path_mode_invisible);
        assertEquals(View.INVISIBLE, barna.getVisibility());
        pathMode(a, R.id.path_mode_normal);
        assertEquals(View.VISIBLE, barna.getVisibility());
        assertTrue(guide(barna, "alphabets_normal/1"));
        pathMode(a, R.id.path_mode_with_direction);
        assertTrue(guide(barna, "alphabets_with_strokes/1"));

        // Clearing the recorded plays means only playback started after this point can satisfy the
        // check below.
        shadowOf((SoundPool) ReflectionHelpers.getField(a, "soundPool")).clearPlayed();
        a.findViewById(R.id.sound).performClick();
        assertTrue(played(a, 1));
    }

    @Test
    public void scrollButtonsDisabledAtRangeEnds() throws Exception {
        // The matra range opens at its first letter, 61, so scrolling left starts disabled.
        Activity a = tracing(R.id.matra);
        View left = a.findViewById(R.id.scroll_left), right = a.findViewById(R.id.scroll_right);
        assertFalse(left.isEnabled());
        // Nine clicks move from 61 to 70, and right must be enabled before each one.
        for (int i = 61; i < 70; i++) {
            assertTrue(right.isEnabled());
            right.performClick();
        }
        assertFalse(right.isEnabled());
        assertTrue(left.isEnabled());
        assertTrue(played(a, 70));
        left.performClick();
        assertTrue(right.isEnabled());
        assertTrue(played(a, 69));

        // Grid positions count from the range start: 0 is letter 61, 5 is 66 and 9 is 70, the
        // last.
        pick(a, R.id.grid, 0);
        assertFalse(left.isEnabled());
        assertTrue(right.isEnabled());
        pick(a, R.id.grid, 5);
        assertTrue(left.isEnabled() && right.isEnabled());
        assertTrue(played(a, 66));
        pick(a, R.id.grid, 9);
        assertFalse(right.isEnabled());
        assertTrue(left.isEnabled());
    }

    @Test
    public void shareTracingToFacebook() throws Exception {
        Activity a = tracing(R.id.swarabarna);
        // Backing out of the sign-in screen ends the share, so the next tap starts it again.
        more(a, R.id.facebook_share);
        // The sign-in screen the share started is answered as cancelled without being launched.
        shadowOf(a).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, sign-in fails and the share reports facebook_auth_failure in an
        // alert.
        shadowOf(cm).setActiveNetworkInfo(null);
        more(a, R.id.facebook_share);
        signIn();
        assertEquals(app.getString(R.string.facebook_auth_failure), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A file where the photo folder goes makes the post fail.
        shadowOf(cm).setActiveNetworkInfo(online);
        File photos = new File(app.getFilesDir(), "facebook");
        assertTrue(photos.createNewFile());
        more(a, R.id.facebook_share);
        signIn();
        // A failed post leaves the tracing screen open and reports the failure in a toast.
        assertFalse(a.isFinishing());
        assertEquals(app.getString(R.string.facebook_share_failure), ShadowToast.getTextOfLatestToast());

        assertTrue(photos.delete());
        // No signIn step follows here; with the path free, the post succeeds and leaves exactly
        // one PNG in files/facebook.
        more(a, R.id.facebook_share);
        assertEquals(app.getString(R.string.facebook_share_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, photos.listFiles((d, n) -> n.endsWith(".png")).length);
    }

    @Test
    public void tracingHelpOpensAndGoesBack() throws Exception {
        Activity a = tracing(R.id.swarabarna);
        more(a, R.id.help);
        Activity help = Host.follow();
        assertTrue(help instanceof FingerPaintHelpActivity);
        Host.draw(help, "fingerpaint_help");
        help.findViewById(R.id.back).performClick();
        assertTrue(help.isFinishing());
    }

    /**
     * The 1200 ms settle gives the tracing screen's background work and looper posts time to
     * finish before any check.
     */
    private Activity tracing(int button) throws Exception {
        Host.launch(new Intent(app, FingerPaintChooserActivity.class)).findViewById(button).performClick();
        Activity a = Host.follow();
        Host.settle(1200);
        return a;
    }

    /**
     * The click comes first because getLatestPopupWindow returns whichever popup was shown last.
     */
    private View popup(Activity a, int button) throws Exception {
        a.findViewById(button).performClick();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /**
     * The brush, colour and letter popups each hold their choices in a grid with id color_grid, so
     * one helper serves all three.
     */
    private void pick(Activity a, int button, int position) throws Exception {
        ((GridView) popup(a, button).findViewById(R.id.color_grid)).performItemClick(null, position, 0);
        Host.settle(200);
    }

    private void pathMode(Activity a, int mode) throws Exception {
        popup(a, R.id.paint_path_mode).findViewById(mode).performClick();
        Host.settle(200);
    }

    private void more(Activity a, int button) throws Exception {
        popup(a, R.id.more).findViewById(button).performClick();
        Host.settle(500);
    }

    /** Runs the sign-in screen that sharing opened; it answers the tracing screen. */
    private void signIn() throws Exception {
        // The sign-in screen finishes at once, so Host.follow hands its result to the tracing
        // screen that asked.
        assertTrue(Host.follow().isFinishing());
        Host.settle(100);
    }

    /**
     * Reads the private soundPool field and asks its shadow whether files/pronunciation/N.m4a was
     * played, by exact path.
     */
    private boolean played(Activity a, int letter) {
        SoundPool pool = ReflectionHelpers.getField(a, "soundPool");
        return shadowOf(pool).wasPathPlayed(new File(app.getFilesDir(), "pronunciation/" + letter + ".m4a").getPath());
    }

    /**
     * Bitmap.sameAs needs the same size, config and pixels as the PNG decoded from
     * files/alphabet_images.
     */
    private boolean guide(ImageView barna, String name) {
        Bitmap expected = BitmapFactory.decodeFile(new File(app.getFilesDir(), "alphabet_images/" + name + ".png").getPath());
        return ((BitmapDrawable) barna.getDrawable()).getBitmap().sameAs(expected);
    }

    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * The new bitmap starts transparent, so pixels the view does not paint read as 0.
     */
    private static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * The unsigned shift leaves only the alpha byte, 0 to 255.
     */
    private static int alpha(View v, int x, int y) {
        return draw(v).getPixel(x, y) >>> 24;
    }
}
