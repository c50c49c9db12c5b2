/*
 * Checks that the app starts as its manifest declares. The application is HYS2UNITY, the launched
 * MainActivity becomes UnityPlayer.currentActivity with its three helpers set in onCreate, and
 * billing setup has finished with response code 0, which is OK in the billing library, as logged
 * under BillingLifecycle.
 */
package com.dordania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dordania.Game;
import com.dordania.application.HYS2UNITY;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromItsManifest() {
        assertEquals(HYS2UNITY.class, RuntimeEnvironment.getApplication().getClass());
        MainActivity activity = Game.start();
        assertSame(activity, UnityPlayer.currentActivity);
        assertNotNull(activity.floatButtonHelper);
        assertNotNull(activity.screenshotObserver);
        assertNotNull(activity.googleManager);
        // Game.start idles the main looper, so the setup callback has already been logged by this
        // point.
        assertTrue(Game.logged("BillingLifecycle", "onBillingSetupFinished: 0"));
    }
}
