/*
 * Robolectric tests of the launch screen: each test starts the app through its launcher intent and
 * runs the main looper in steps with Host.settle until the app asks for a next screen or finishes.
 * The create listener set in setUp records every MediaPlayer the app makes. The tests read that
 * list to see which player plays, pauses or ends, and how many were made. They cover a first start
 * that unpacks the image pack and opens Home, a second start, a pack that cannot be unpacked, and
 * music across Home's pause, resume, a move to another screen and Home's finish.
 */
package com.belvatec.barnaparichay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled in creation order, so index 0 is the first player made and the size counts how many
	 * were created.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		Host.install(app);
		// The create listener is static, so each setUp replaces the previous test's listener
		// before any launch.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private Activity splash() throws Exception {
		// Uses the intent a home screen would fire, so the screen under test is whichever the
		// manifest marks as launcher.
		return Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Settles until the app asks for a screen (at most 10 s) and returns its intent. */
	private Intent next() throws Exception {
		Intent next = null;
		// 100 rounds of 100 ms give the 10 s cap; a null result then makes callers fail on
		// getComponent().
		for (int i = 0; i < 100 && next == null; i++) {
			Host.settle(100);
			next = shadowOf(app).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void startUnzipsPackOnceAndOpensHome() throws Exception {
		Activity splash = splash();
		Host.draw(splash, "splash");
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// One file deep in the pack shows the extraction ran, and the preferences flag marks it
		// done.
		assertTrue(new File(app.getFilesDir(), "alphabet_images/alphabets_coloured/470x470/46.png").exists());
		assertTrue(app.getSharedPreferences("unzip", 0).getBoolean("isExtracted_17", false));
		// Music starts later, so the looper runs another 200 ms before get(0); with no player yet,
		// get(0) would throw.
		Host.settle(200);
		assertTrue(players.get(0).isPlaying());

		// Second launch with the flag already set: nothing is started in the first 800 ms, and
		// next() then waits up to 10 s for Home.
		splash();
		Host.settle(800);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void brokenPackWipesFilesAndOpensNothing() throws Exception {
		// A file where the pack needs a folder makes the unzip fail after the earlier folders.
		assertTrue(new File(app.getFilesDir(), "chhora_audio").createNewFile());
		Activity splash = splash();
		// A failed start opens no screen, so this waits up to 10 s for the splash to finish rather
		// than for a started screen.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
			Host.settle(100);
		}
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
		// The earlier extracted folders and the blocking file itself must all be gone.
		assertArrayEquals(new String[0], app.getFilesDir().list());
		assertFalse(app.getSharedPreferences("unzip", 0).getBoolean("isExtracted_17", false));
		Host.settle(200);
		assertTrue(players.isEmpty());
	}

	@Test
	public void musicPlaysInFrontPausesOnLeavingStopsWithHome() throws Exception {
		Instrumentation screens = InstrumentationRegistry.getInstrumentation();
		splash();
		Activity home = Host.launch(next());
		Host.settle(200);
		MediaPlayer music = players.get(0);
		assertTrue(music.isPlaying());

		// Pausing Home pauses the player without ending it, and resuming restarts the same player.
		screens.callActivityOnPause(home);
		Host.settle(200);
		assertEquals(State.PAUSED, shadowOf(music).getState());
		screens.callActivityOnResume(home);
		Host.settle(200);
		assertTrue(music.isPlaying());

		// Moving on to the next screen: its play comes within 100 ms of Home's pause.
		home.findViewById(R.id.button_1).performClick();
		screens.callActivityOnPause(home);
		// 50 ms plus 60 ms puts the check 110 ms past Home's pause, beyond the 100 ms window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Activity chooser = Host.follow();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		assertTrue(music.isPlaying());

		// After returning to Home and finishing it, the player reaches END, and the size check
		// shows that one player served every screen.
		chooser.findViewById(R.id.home).performClick();
		screens.callActivityOnPause(chooser);
		screens.callActivityOnResume(home);
		home.finish();
		screens.callActivityOnPause(home);
		Host.settle(200);
		assertEquals(State.END, shadowOf(music).getState());
		assertEquals(1, players.size());
	}
}
