/*
 * Starts the launcher under different saved states and network conditions and checks the screen it
 * opens next and what it records. Without a saved user it stores the screen size and device id and
 * opens sign-in; with one it opens the form whether the version request succeeds, is refused,
 * fails or is never made.
 */
package com.evretor.dini.feedbackkiosk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.evretor.dini.feedbackkiosk.network.ScreenMetrics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.KioskHost;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends KioskTest {

    @Test
    @Config(qualifiers = "land")
    public void withoutSavedUserStoresScreenAndDeviceThenOpensSignIn() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "tablet-7");

        Activity launcher = KioskHost.launch();

        assertScreen(LoginActivity.class, shadowOf(launcher).getNextStartedActivity());
        // With the land qualifier the default 320 by 470 screen turns 470 wide, yet the longer
        // side is still stored as the height.
        assertEquals(470, ScreenMetrics.screenHeight);
        assertEquals(320, ScreenMetrics.screenWidth);
        assertEquals("tablet-7", prefs().getDeviceId());
    }

    @Test
    public void savedUserAsksDbVersionThenOpensForm() {
        saveUser();
        // The seeded server reports version 1, so going from 0 to 1 shows the answer was saved.
        prefs().setCurrentDbVersion(0);

        assertScreen(SubmitFeedbackActivity.class, KioskHost.nextScreen(KioskHost.launch()));
        assertEquals(1, server.calls("getDBVersionCode"));
        assertEquals(1, prefs().getCurrentDbVersion());
    }

    @Test
    public void savedUserOfflineGoesStraightToForm() {
        saveUser();
        offline();

        assertScreen(SubmitFeedbackActivity.class, KioskHost.nextScreen(KioskHost.launch()));
        assertEquals(0, server.calls("getDBVersionCode"));
    }

    @Test
    public void savedUserWithServerDownGoesStraightToForm() throws Exception {
        saveUser();
        serverDown();

        assertScreen(SubmitFeedbackActivity.class, KioskHost.nextScreen(KioskHost.launch()));
        // The request goes to a port where nothing listens, so the stub server counts no call.
        assertEquals(0, server.calls("getDBVersionCode"));
    }

    @Test
    public void savedUserGoesToFormWhenDbVersionIsRefusedOrFails() {
        saveUser();
        // The server refuses the changed password, and the launcher still opens the form.
        prefs().setPassword("changed on the server");
        assertScreen(SubmitFeedbackActivity.class, KioskHost.nextScreen(KioskHost.launch()));
        assertEquals(1, server.calls("getDBVersionCode"));

        // A path where the server has no service: the version request gets HTTP 404.
        System.setProperty("dini.server", System.getProperty("dini.server") + "/moved");
        assertScreen(SubmitFeedbackActivity.class, KioskHost.nextScreen(KioskHost.launch()));
    }
}
