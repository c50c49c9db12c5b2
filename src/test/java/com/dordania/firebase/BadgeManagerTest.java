/*
 * Checks how each push updates the launcher badge depending on Build.BRAND. Samsung and HTC get a
 * broadcast carrying badge_count, Xiaomi gets a delayed message-update broadcast, Huawei gets a
 * call to its launcher's content provider, and "google" gets no broadcast. Within a test the count
 * rises by one with each push, whatever the brand, and each test starts from fresh singletons
 * through Game.start.
 */
package com.dordania.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dordania.Game;
import com.dordania.activity.MainActivity;

import device.MediaStoreProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {

    @Before
    public void start() {
        Game.start();
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void samsungBadgeCountsEachNotification() throws Exception {
        ShadowBuild.setBrand("samsung");
        Game.push("Title", "One");
        Game.push("Title", "Two");
        // Each push sends its own broadcast, and the count grows 1 then 2.
        assertEquals(2, broadcasts().size());
        for (int i = 0; i < 2; i++) {
            Intent badge = broadcasts().get(i);
            assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
            assertEquals(i + 1, badge.getIntExtra("badge_count", 0));
            assertEquals(MainActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
        }
    }

    @Test
    public void otherBrandsUseTheirOwnWays() throws Exception {
        ShadowBuild.setBrand("HTC");
        Game.push("Title", "One");
        assertEquals(1, broadcasts().get(0).getIntExtra("badge_count", 0));

        ShadowBuild.setBrand("Xiaomi");
        Game.push("Title", "Two");
        // The Xiaomi broadcast is not sent at once; only the HTC one is there right after the
        // push.
        assertEquals(1, broadcasts().size());
        // Advancing the main looper by one second releases the delayed broadcast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent miui = broadcasts().get(1);
        assertEquals("android.intent.action.APPLICATION_MESSAGE_UPDATE", miui.getAction());
        // The count is 2 because it carries on from the HTC push, and it is sent as text.
        assertEquals("2", miui.getStringExtra("android.intent.extra.update_application_message_text"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + "/" + MainActivity.class.getName(),
                miui.getStringExtra("android.intent.extra.update_application_component_name"));

        // The launcher's badge provider: any provider answers the call.
        List<Bundle> calls = new ArrayList<>();
        // The provider subclass only records the extras of each call() and returns null.
        ShadowContentResolver.registerProviderInternal("com.huawei.android.launcher.settings", new MediaStoreProvider() {
            @Override
            public Bundle call(String method, String arg, Bundle extras) {
                calls.add(extras);
                return null;
            }
        });
        ShadowBuild.setBrand("HUAWEI");
        Game.push("Title", "Three");
        // Third push in this test, so the badge number is 3.
        assertEquals(3, calls.get(0).getInt("badgenumber"));
        assertEquals(MainActivity.class.getName(), calls.get(0).getString("class"));

        ShadowBuild.setBrand("google");
        Game.push("Title", "Four");
        // For the "google" brand no broadcast is added to the two already recorded.
        assertEquals(2, broadcasts().size());
    }
}
