package com.belvatec.barnaparichay;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device launcher does: `mvn -B test -Dtest=Start`. Prints the screen in front
 * and draws it to target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.install(RuntimeEnvironment.getApplication());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity front = Host.launch(launcher);
        for (int i = 0; i < 100 && !(front instanceof HomeActivity); i++) {
            Host.settle(100);
            Activity next = Host.follow();
            if (next != null) front = next;
        }
        Host.settle(500);
        System.out.println("In front: " + front.getClass().getSimpleName()
                + ", drawn to " + Host.draw(front, "home"));
    }
}
