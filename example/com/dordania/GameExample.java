/*
 * Drives the whole app in one Robolectric test, playing the game's side: it launches MainActivity
 * from the launcher intent and then works through the float buttons, a screenshot, push messages,
 * billing, sign-in and teardown in that order. After each stage, step() idles the main looper and
 * prints only the "Unity" log lines added since the previous step, so each printed block belongs
 * to the stage just performed. Later stages rely on state from earlier ones, such as the media
 * provider registered before launch and the activity fields set in onCreate.
 */
package com.dordania;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.dordania.activity.MainActivity;
import com.dordania.firebase.FirebaseMsg;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import device.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: Android (Robolectric) starts the app from its manifest, and this class plays the
 * game's part, calling the plug-in as the game's scripts do and printing what GameManager receives.
 * Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Index of the first "Unity" log entry not yet printed. It only grows, so each message is
     * printed once across all steps.
     */
    private int shown;

    // Prints the step and every message GameManager received since the last step.
    private void step(String name) {
        // Idling first runs any work posted to the main thread, so its messages are logged before
        // the list is read.
        Game.idle();
        System.out.println("== " + name);
        // GameManager messages show up as lines under the "Unity" tag, the same tag that
        // Game.received filters by method prefix.
        java.util.List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Unity");
        for (; shown < items.size(); shown++) {
            String message = items.get(shown).msg;
            // Messages longer than 160 characters are cut to 160 plus "...", which keeps long
            // payloads such as a Base64 screenshot to one short line.
            System.out.println("   game <- " + (message.length() > 160 ? message.substring(0, 160) + "..." : message));
        }
    }

    @Test
    public void play() throws Exception {
        // A null stream stops log lines from being echoed to standard output, so only the println
        // lines appear, while ShadowLog still keeps the entries for getLogsForTag.
        ShadowLog.stream = null;
        // The provider is registered under the "media" authority before launch, so the MediaStore
        // insert further down has a provider to land in.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // Game.launch clears the code's singletons, runs the activity through setup() and idles,
        // so the helpers created in onCreate are ready here.
        ActivityController<MainActivity> controller = Game.launch();
        MainActivity activity = controller.get();
        // The printed names show which application class the manifest chose and that
        // UnityPlayer.currentActivity is the launched activity.
        step("app " + RuntimeEnvironment.getApplication().getClass().getSimpleName() + " started "
                + UnityPlayer.currentActivity.getClass().getSimpleName());

        // Per FloatButtonHelperTest, layout 1 shows the overlay and buttons "1" and "2" show home
        // (id 10000) and shop (id 10001).
        activity.floatButtonHelper.updateLayout(1);
        activity.floatButtonHelper.setButtons(new String[]{"1", "2"});
        // The idle lets the layout changes apply before the buttons are looked up by id.
        Game.idle();
        // Shop sends its click to the game straight away, as {"result":2}, with no dialog.
        activity.findViewById(10001).performClick();
        step("float buttons shown; shop tapped");
        // Home first asks for confirmation; only the positive button sends {"result":1}, so the OK
        // click below is what produces the message.
        activity.findViewById(10000).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("   dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step("home tapped, OK");

        // The observer ignores media changes until this flag is cleared; an image added while it
        // is set sends nothing.
        activity.screenshotObserver.ignoreChanges = false;
        // The name must start with "Screenshot_", because the observer logs other names as not a
        // screenshot and sends nothing for them.
        File shot = new File(activity.getCacheDir(), "Screenshots/Screenshot_1.png");
        shot.getParentFile().mkdirs();
        Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // datetaken is in milliseconds and date_added in seconds; a row whose date_added lies 60
        // seconds back is rejected for its time.
        ContentValues row = new ContentValues();
        row.put("_data", shot.getPath());
        row.put("datetaken", System.currentTimeMillis());
        row.put("date_added", System.currentTimeMillis() / 1000);
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // The observer does its work on a looper thread named "Screenshot_Observer"; idling that
        // looper lets its queued work finish before step reads the log.
        for (android.os.Looper looper : ShadowLooper.getAllLoopers())
            if (looper.getThread().getName().equals("Screenshot_Observer"))
                shadowOf(looper).idle();
        step("screenshot taken");

        FirebaseMsg.fetchToken();
        FirebaseMsg.subscribeTopic("news");
        step("push token asked, topic news subscribed");
        // Extras are given as key, value pairs. This message carries only from, messageId and
        // notification.* keys, and none of the Title/Body data keys used in the next push.
        Game.push("from", "sender", "messageId", "m1", "notification.title", "Hello", "notification.body", "Welcome back");
        step("notification-only push received");
        // The server binds port 0, so the system picks a free port, and the URLs are built from
        // the port actually bound.
        HttpServer images = Game.serveImages();
        String base = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
        // The brand is set before the push because the badge path depends on it; for "samsung" it
        // is the BADGE_COUNT_UPDATE broadcast read below.
        ShadowBuild.setBrand("samsung");
        // bgImgUrl points at the 8x4 image and Icon at the 5x5 one. They are fetched off the main
        // thread, so await runs the main looper for up to 10 seconds until a notification is
        // posted.
        Game.push("Title", "Sale", "Body", "Half price", "bgImgUrl", base + "8.png", "Icon", base + "5.png");
        Game.await(() -> !shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getAllNotifications().isEmpty());
        // The server is stopped with no delay only after the notification exists, so both image
        // fetches have finished.
        images.stop(0);
        android.app.Notification notification = shadowOf(activity.getSystemService(android.app.NotificationManager.class)).getAllNotifications().get(0);
        System.out.println("   posted: " + notification.extras.getString(android.app.Notification.EXTRA_TEMPLATE) + " "
                + notification.extras.getString(android.app.Notification.EXTRA_TITLE_BIG));
        // The badge intent is read as the first broadcast the application recorded.
        Intent badge = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        System.out.println("   badge (samsung): " + badge.getAction() + " count " + badge.getIntExtra("badge_count", 0));
        step("data push shown as a picture notification with text");

        // The product ids are passed as a JSON array in one string.
        activity.googleManager.querySkuDetails("[\"gem_100\",\"gem_500\"]");
        step("products gem_100, gem_500 queried");
        // The first argument is a JSON payload and the second is the product id.
        activity.googleManager.requestPay("{\"uid\":7}", "gem_100");
        step("gem_100 bought (the stand-in store answers unpaid)");
        activity.googleManager.consumePurchase("gem_100");
        step("gem_100 consumed (nothing bought, nothing sent)");

        // 9001 is the request code. MainActivity passes every activity result to the sign-in
        // handler, whatever its code.
        activity.googleManager.startSignIn(9001);
        // The started sign-in intent is taken so that a result can be delivered back against it.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The account is built locally and returned under GoogleSignInAccount.EXTRA_ACCOUNT with
        // RESULT_OK.
        GoogleSignInAccount account = new GoogleSignInAccount("42", "Ann", "ann@example.com", "id-token", null);
        shadowOf(activity).receiveResult(signIn, android.app.Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInAccount.EXTRA_ACCOUNT, account));
        step("signed in");
        activity.googleManager.signOut();
        activity.googleManager.requestReview();
        step("signed out; review asked");

        // Destroying runs MainActivity.onDestroy, which closes billing and unregisters the
        // screenshot observers before the activity goes away.
        controller.destroy();
        step("activity destroyed: billing closed, screenshot observers unregistered");
    }
}
