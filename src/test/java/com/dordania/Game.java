package com.dordania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.dordania.activity.MainActivity;
import com.dordania.firebase.BadgeManager;
import com.dordania.firebase.NotificationHelper;
import com.dordania.google.BillingClientLifecycle;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The game's side in tests: starts the app as Android does and reads what the game receives. */
public final class Game {

    /** Starts MainActivity from the launcher intent, with the code's singletons new. */
    public static ActivityController<MainActivity> launch() {
        for (Class<?> single : new Class<?>[]{BillingClientLifecycle.class, NotificationHelper.class, BadgeManager.class})
            ReflectionHelpers.setStaticField(single, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static MainActivity start() {
        return launch().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            idle();
            Thread.sleep(10);
        }
    }

    /** Serves a 5x5 image as /5.png and an 8x4 one as /8.png on this machine; anything else is not found. */
    public static HttpServer serveImages() throws IOException {
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (int[] size : new int[][]{{5, 5}, {8, 4}}) {
            Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.GREEN);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            images.createContext("/" + size[0] + ".png", exchange -> {
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            });
        }
        images.start();
        return images;
    }

    /** Delivers a push message, extras given as key, value, ..., to the service that the manifest declares for it. */
    @SuppressWarnings("unchecked")
    public static void push(String... extras) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        String service = app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name;
        Robolectric.buildService((Class<Service>) Class.forName(service), intent).create().startCommand(0, 1);
        idle();
    }

    /** The messages GameManager received through the given method, oldest first. */
    public static List<String> received(String method) {
        List<String> messages = new ArrayList<>();
        String prefix = "GameManager." + method + " ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.startsWith(prefix))
                messages.add(item.msg.substring(prefix.length()));
        return messages;
    }

    /** Whether the tag logged a line that holds the text. */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text))
                return true;
        return false;
    }
}
