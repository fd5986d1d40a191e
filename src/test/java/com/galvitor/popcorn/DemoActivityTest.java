/*
 * Checks the first-run flow. The main screen opens DemoActivity while no device token is stored,
 * and the begin button saves the device id and finishes. After that, a new main screen no longer
 * opens the introduction.
 */
package com.galvitor.popcorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    @Test
    public void introductionShowsUntilItsButtonStoresTheDeviceToken() {
        // Robolectric's device has no id of its own.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f2a9c0d3b4e67");
        // The introduction is the first activity a fresh main screen starts.
        Intent demo = shadowOf(MainActivityTest.openMain()).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), demo.getComponent().getClassName());

        DemoActivity screen = Robolectric.buildActivity(DemoActivity.class, demo).setup().get();
        screen.findViewById(R.id.demo_begin).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("5e1f2a9c0d3b4e67", screen.getSharedPreferences("POPCORN_APP", 0).getString("device_token", ""));

        // This second main screen reads the token the click stored, so it starts nothing.
        assertNull(shadowOf(MainActivityTest.openMain()).getNextStartedActivity());
    }
}
