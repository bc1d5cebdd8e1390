package com.belvatec.barnaparichay;

import android.app.Activity;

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
        Activity front = Host.startApp();
        Host.settle(500);
        System.out.println("In front: " + front.getClass().getSimpleName()
                + ", drawn to " + Host.draw(front, "home"));
    }
}
