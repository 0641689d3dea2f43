/*
 * Checks the splash screen: it inflates its layout, starts ServiceOnStart and, about three seconds
 * later, opens the instructions and finishes.
 */
package com.rz.livetv.Activitys;

import android.content.Intent;

import com.rz.livetv.LiveTvTestCase;
import com.rz.livetv.R;
import com.rz.livetv.Services.ServiceOnStart;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActSplashTest extends LiveTvTestCase {

    @Test
    public void opensWithItsLayoutStartsServiceOnStartAndOpensInstructionsAfterThreeSeconds() {
        ActSplash splash = Robolectric.buildActivity(ActSplash.class).setup().get();

        assertNotNull(splash.findViewById(R.id.sysViewSnackBarRoot));
        assertNotNull(startedService(ServiceOnStart.class));

        // 2.9 s in 100 ms steps must not yet open the next screen, and another 0.2 s must, which
        // pins the delay between 2.9 and 3.1 seconds.
        runMainLooper(Duration.ofMillis(2900), Duration.ofMillis(100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        runMainLooper(Duration.ofMillis(200), Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActInstructions.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
