/*
 * Initializes the Facebook SDK and a shared Google Analytics tracker when the process starts, and
 * runs a looping background-music player driven by messages to a single Handler. The public play,
 * pause and stop methods only post messages. The handler callback alone touches the MediaPlayer:
 * it builds it on demand from backgroundmusic.m4a in the app's files directory, pauses it, or
 * releases it. Play and pause are delayed by 100 ms and each cancels the other's pending message,
 * so quick toggling ends in whichever was asked last. Music is requested once at creation.
 */
package com.belvatec.barnaparichay;

import android.app.Application;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;

public final class App extends Application {

    /**
     * Message codes for the music handler; play has no case of its own and is handled by the
     * switch's default branch.
     */
    private static final int WHAT_PLAY_MUSIC = 1;
    private static final int WHAT_PAUSE_MUSIC = 2;
    private static final int WHAT_STOP_MUSIC = 3;

    /**
     * Shared tracker, assigned in onCreate and null until the application has been created.
     */
    public static Tracker tracker;

    /**
     * Built in onCreate without a Looper argument, so it is bound to the thread running onCreate,
     * and every player operation happens there.
     */
    private Handler musicHandler;
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // The period is in seconds, so stored hits are sent in batches every 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker(R.xml.ga_tracker);
        musicHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Play request, also taken by any unknown code: nothing happens if the file is
                    // absent, and an existing player is reused, so a paused track resumes where it
                    // stopped.
                    default:
                        File f = new File(getFilesDir(), "backgroundmusic.m4a");
                        if (f.exists()) {
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                                mediaPlayer.setLooping(true);
                                // The stream type covers releases before API 21; from API 21 the
                                // attributes below describe the same music stream.
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                                            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                            .setUsage(AudioAttributes.USAGE_GAME).build());
                                }
                                try {
                                    FileInputStream fis = new FileInputStream(f);
                                    try {
                                        mediaPlayer.setDataSource(fis.getFD());
                                    } finally {
                                        // The descriptor is only needed during setDataSource, so
                                        // the stream is closed before prepare, even on a failure.
                                        fis.close();
                                    }
                                    // Prepared synchronously on the handler's thread before the
                                    // first start.
                                    mediaPlayer.prepare();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A file that can't be played leaves no player to start, and
                                    // the next play request tries it again.
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                    break;
                                }
                            }
                            // Starting only when idle means repeated play requests neither restart
                            // nor double the track.
                            if (!mediaPlayer.isPlaying())
                                mediaPlayer.start();
                        }
                        break;
                    case WHAT_PAUSE_MUSIC:
                        if (mediaPlayer != null && mediaPlayer.isPlaying())
                            mediaPlayer.pause();
                        break;
                    case WHAT_STOP_MUSIC:
                        // Stop releases the player entirely, so the next play request rebuilds it
                        // from the file.
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying())
                                mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        break;
                }
                return true;
            }
        });
        playBackgroundMusic();
    }

    public void playBackgroundMusic() {
        // A pending pause is dropped so play wins: pause at 0 ms then play at 50 ms removes the
        // pause, and play runs at 150 ms.
        musicHandler.removeMessages(WHAT_PAUSE_MUSIC);
        musicHandler.sendEmptyMessageDelayed(WHAT_PLAY_MUSIC, 100L);
    }

    public void pauseBackgroundMusic() {
        musicHandler.removeMessages(WHAT_PLAY_MUSIC);
        musicHandler.sendEmptyMessageDelayed(WHAT_PAUSE_MUSIC, 100L);
    }

    public void stopBackgroundMusic() {
        // Stop is sent at once and clears both delayed kinds, so no queued play can restart music
        // after it.
        musicHandler.removeMessages(WHAT_PLAY_MUSIC);
        musicHandler.removeMessages(WHAT_PAUSE_MUSIC);
        musicHandler.sendEmptyMessage(WHAT_STOP_MUSIC);
    }
}
