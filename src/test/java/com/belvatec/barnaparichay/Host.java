package com.belvatec.barnaparichay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.PlayStoreStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a device gives the app, set up once for the start and the tests: the settings server on
 * this machine (url_data), the Play Store's billing service, and media that Robolectric's
 * MediaPlayer accepts. Screens are started from the intents the app sends, as a launcher would.
 */
final class Host {

    /** The settings document served at url_data; null fails the download. */
    static volatile String settings;
    static PlayStoreStandIn store;
    private static MockWebServer server;
    /** The screen that started the latest screen, as the device records it. */
    private static Activity asker;

    static void install(Application app) throws Exception {
        settings = new String(Files.readAllBytes(Paths.get("stubs/settings.json")), StandardCharsets.UTF_8);
        if (server == null) {
            MockWebServer settingsServer = new MockWebServer();
            settingsServer.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    String document = settings;
                    return document != null ? new MockResponse().setBody(document) : new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
                }
            });
            settingsServer.start(8765);
            server = settingsServer;
        }
        // Clips long enough that Robolectric's player never has to loop the background music.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Each test is a new launch: the interstitial that screens share starts unmade.
        ReflectionHelpers.setStaticField(FullScreenActivity.class, "mInterstitialAd", null);
        store = new PlayStoreStandIn();
        store.stock("remove_ads", "Remove ads", "Play without ads", "Rs. 100.00");
        // The Play Store's billing service, registered for the billing intent as on a device.
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, store);
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Context who, Intent intent, Bundle options) {
                asker = who instanceof Activity ? (Activity) who : null;
                return null;
            }
        });
    }

    /**
     * Starts the activity an intent resolves to through the manifest. As on a device, one that
     * finishes in onCreate is not started or resumed.
     */
    static Activity launch(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /**
     * Starts the screen the app asked for last, or returns null when it asked for none. As on a
     * device, a screen started for a result that finishes at once hands its result to the screen
     * that asked.
     */
    static Activity follow() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Activity from = asker;
        ShadowActivity.IntentForResult request = from == null ? null : shadowOf(from).getNextStartedActivityForResult();
        Activity started = launch(next);
        if (request != null && request.requestCode >= 0 && started.isFinishing()) {
            shadowOf(from).receiveResult(next, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        }
        return started;
    }

    /** Starts the app from the launcher intent and returns the screen the splash opens. */
    static Activity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            settle(100);
            next = follow();
        }
        settle(100);
        return next;
    }

    /** Launches the app, waits until the splash is done (a first launch unzips the pack) and drops the Home it asks for. */
    static void unpack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            settle(100);
        }
        shadowOf(app).getNextStartedActivity();
    }

    /** Lets background work finish and the main looper run for about the given time. */
    static void settle(long millis) throws InterruptedException {
        for (long t = 0; t <= millis; t += 50) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Draws a screen as it stands to target/screens/NAME.png. */
    static File draw(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
