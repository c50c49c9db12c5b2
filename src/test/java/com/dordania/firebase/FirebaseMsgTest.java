/*
 * Tests how push messaging reaches the game under Robolectric: token replies, topic log lines, and
 * how each incoming message becomes a game callback, a posted notification, or both. Before each
 * test a local HttpServer from Game.serveImages serves the icon and background images by URL, and
 * it is stopped afterwards. Posted notifications are read from the shadow NotificationManager, log
 * lines from ShadowLog by tag, and game replies from Game.received by callback name. Tests that
 * expect a posted notification poll a condition with Game.await instead of asserting at once,
 * because posting can still be pending when push returns.
 */
package com.dordania.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dordania.Game;
import com.dordania.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMsgTest {
    /**
     * One server per test; its port changes between tests, so the URL fields below are rebuilt in
     * each setup.
     */
    private HttpServer images;
    private String icon;
    private String background;
    private String missing;

    @Before
    public void startImageServer() throws Exception {
        images = Game.serveImages();
        // Uses the port the server actually bound, so no fixed port is assumed.
        String base = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
        icon = base + "5.png";
        background = base + "8.png";
        // The tests expect this path to fail to download, which drives the fallback cases.
        missing = base + "missing.png";
        Game.start();
    }

    @After
    public void stopImageServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        images.stop(0);
    }

    private static List<Notification> posted() {
        // Returns every notification the shadow manager holds, so sizes checked later in a test
        // include earlier posts.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * Returns only the message text of each entry logged under the tag, in logged order.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            lines.add(item.msg);
        return lines;
    }

    @Test
    public void tokenReachesTheGameAndStaysTheSame() throws Exception {
        // Fetching twice must give two replies with the same token of more than 20 characters, so
        // the token stays the same between calls.
        FirebaseMsg.fetchToken();
        FirebaseMsg.fetchToken();
        Game.idle();
        List<String> replies = Game.received("OnFirebaseTokenRsp");
        assertEquals(2, replies.size());
        assertTrue(new JSONObject(replies.get(0)).getString("token").length() > 20);
        assertEquals(replies.get(0), replies.get(1));
    }

    @Test
    public void topicsAreSubscribedAndBadNamesFail() {
        // Each call is followed by Game.idle, so the four log lines can be compared in call order;
        // the strings are compared exactly, spacing included.
        FirebaseMsg.subscribeTopic("news");
        Game.idle();
        FirebaseMsg.subscribeTopic("bad topic!");
        Game.idle();
        FirebaseMsg.unsubscribeTopic("news");
        Game.idle();
        FirebaseMsg.unsubscribeTopic("");
        Game.idle();
        assertEquals(List.of("Subscribed", "Subscribe failed", "unsubscribe", "unsubscribe  failed"), logs("日志-FirebaseMsg"));
    }

    @Test
    public void notificationOnlyMessageReachesTheGame() throws Exception {
        // Arguments are read as key then value pairs; a message with only notification keys must
        // reach the game as one JSON reply right away, with no notification posted.
        Game.push("from", "sender", "messageId", "m1", "notification.title", "Hi", "notification.body", "There");
        assertEquals(List.of("{\"messageId\":\"m1\",\"title\":\"Hi\",\"body\":\"There\"}"), Game.received("OnFirebaseMsgReceived"));
        assertEquals(0, posted().size());
    }

    @Test
    public void dataMessagePostsTextNotificationThatOpensTheGame() throws Exception {
        // A data message with Title, Body and Icon must post one notification on
        // fcm_default_channel and forward its data keys to the game unchanged.
        Game.push("from", "sender", "Title", "Gift", "Body", "Come back", "Icon", icon);
        Game.await(() -> posted().size() == 1);
        Notification notification = posted().get(0);
        assertEquals("fcm_default_channel", notification.getChannelId());
        assertEquals("Gift", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        // The logged w:5,h:5 shows the icon at 5.png was downloaded and decoded at 5 by 5 pixels.
        assertTrue(logs("日志-通知").contains("展示文字时,下载icon成功w:5,h:5"));
        // The saved intent is the one wrapped in the PendingIntent, so tapping must open
        // MainActivity with the Title extra.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Gift", opens.getStringExtra("Title"));
        JSONObject sent = new JSONObject(Game.received("OnFirebaseMsgReceived").get(0));
        assertEquals("Come back", sent.getString("Body"));
        assertEquals(icon, sent.getString("Icon"));
    }

    @Test
    public void messageWaitingForItsIconKeepsItsOwnData() throws Exception {
        // The held handler blocks until the latch opens and then answers 404, so the first
        // message's icon download is still pending when the second message arrives.
        CountDownLatch held = new CountDownLatch(1);
        images.createContext("/held.png", exchange -> {
            try {
                // An interrupt just ends the wait; the 404 is still sent.
                held.await();
            } catch (InterruptedException ignored) {
            }
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        Game.push("Title", "First", "Icon", icon.replace("5.png", "held.png"));
        Game.push("Title", "Second");
        // Released only after both pushes, so the second message is handled while the first is
        // still waiting.
        held.countDown();
        // Both must be posted, each with its own title, so the second message's data must not
        // replace the first's.
        Game.await(() -> posted().size() == 2);
        List<String> titles = new ArrayList<>();
        for (Notification notification : posted())
            titles.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("Title"));
        assertTrue(titles.containsAll(List.of("First", "Second")));
        List<String> sent = Game.received("OnFirebaseMsgReceived");
        // The second message's reply comes first, as the first's reply follows its failed icon
        // download.
        assertEquals("Second", new JSONObject(sent.get(0)).getString("Title"));
        assertEquals("First", new JSONObject(sent.get(1)).getString("Title"));
    }

    @Test
    public void pictureMessagesPostBigPictures() throws Exception {
        // A background with only a title, then one with body and icon; both must use
        // BigPictureStyle with the 8 pixel wide image and big title Sale.
        Game.push("Title", "Sale", "bgImgUrl", background);
        Game.await(() -> posted().size() == 1);
        Game.push("Title", "Sale", "Body", "Half price", "bgImgUrl", background, "Icon", icon);
        Game.await(() -> posted().size() == 2);
        for (Notification notification : posted()) {
            assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
            assertEquals(8, ((Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
            assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE_BIG));
        }
        List<String> summaries = new ArrayList<>();
        for (Notification notification : posted())
            summaries.add(notification.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        // Post order is not assumed, so the summaries are matched as a set: none for the
        // picture-only message, the body for the other.
        assertTrue(summaries.contains(null));
        assertTrue(summaries.contains("Half price"));
        assertEquals(2, Game.received("OnFirebaseMsgReceived").size());
    }

    @Test
    public void failedDownloadsFollowTheFallbacks() throws Exception {
        // With only a failed background nothing is posted, so the test waits on the log line
        // instead of a count.
        Game.push("Title", "Sale", "bgImgUrl", missing);
        Game.await(() -> logs("日志-通知").contains("只显示背景图:下载失败 不发送通知"));
        assertEquals(0, posted().size());

        // With a body, a failed background falls back to a plain text notification without a style
        // template.
        Game.push("Title", "Sale", "Body", "Half price", "bgImgUrl", missing);
        Game.await(() -> posted().size() == 1);
        assertNull(posted().get(0).extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Half price", posted().get(0).extras.getString(Notification.EXTRA_TEXT));

        // A failed icon download still posts, making the second notification.
        Game.push("Title", "Gift", "Icon", missing);
        Game.await(() -> posted().size() == 2);
    }
}
