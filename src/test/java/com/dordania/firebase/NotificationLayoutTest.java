/*
 * Builds the custom notification layouts by calling NotificationHelper's private buildRemoteViews
 * through reflection, then inflates the result and checks the title, content and icon views by
 * resource id name. The show helper sets the device brand and model through ShadowBuild, puts the
 * application context into the singleton helper's private context field, and builds a NotifyBean
 * with a fixed title, text and message type. Each brand and model pair is tried with and without
 * an icon, and a picture-only message type is checked for hidden text.
 */
package com.dordania.firebase;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.notify.NotifyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The custom layouts that devices before Android 12 show; reached directly, as this host runs Android 15. */
@RunWith(RobolectricTestRunner.class)
public class NotificationLayoutTest {

    private static View show(String brand, String model, String type, Bitmap icon) {
        // ShadowBuild sets Build.BRAND and Build.MODEL, so each call in the loop presents a
        // different device.
        ShadowBuild.setBrand(brand);
        ShadowBuild.setModel(model);
        Context context = RuntimeEnvironment.getApplication();
        NotificationHelper helper = NotificationHelper.getInstance();
        ReflectionHelpers.setField(helper, "context", context);
        NotifyBean bean = new NotifyBean();
        bean.setTitle("Sale");
        bean.setContent("Half price");
        bean.setMsgType(type);
        // The background is always an 8 by 4 bitmap; only the icon varies between calls.
        Bitmap background = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        // ClassParameter keeps each declared type even when the icon value is null, so the
        // four-argument private method is still found.
        RemoteViews views = ReflectionHelpers.callInstanceMethod(helper, "buildRemoteViews",
                ClassParameter.from(Context.class, context), ClassParameter.from(NotifyBean.class, bean),
                ClassParameter.from(Bitmap.class, icon), ClassParameter.from(Bitmap.class, background));
        // Inflating under a throwaway FrameLayout gives a real view tree, so findViewById can
        // check what the layout bound.
        return views.apply(context, new FrameLayout(context));
    }

    private static int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 when the app has no id of that name.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    @Test
    public void everyBrandsLayoutBindsTitleTextAndIcon() {
        Bitmap icon = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);
        // Four brand and model pairs, each with and without an icon, give eight layouts of message
        // type 3.
        String[][] devices = {{"google", "Pixel"}, {"xiaomi", "MI 9"}, {"xiaomi", "Redmi"}, {"honor", "X"}};
        for (String[] device : devices)
            for (Bitmap withIcon : new Bitmap[]{icon, null}) {
                View view = show(device[0], device[1], "3", withIcon);
                assertEquals("Sale", ((TextView) view.findViewById(id("notify_title"))).getText().toString());
                assertEquals("Half price", ((TextView) view.findViewById(id("notify_content"))).getText().toString());
                assertEquals(withIcon == null ? View.GONE : View.VISIBLE, view.findViewById(id("notify_icon")).getVisibility());
            }
        // Message type 2 must hide both the title and the content.
        View pictureOnly = show("google", "Pixel", "2", icon);
        assertEquals(View.GONE, pictureOnly.findViewById(id("notify_title")).getVisibility());
        assertEquals(View.GONE, pictureOnly.findViewById(id("notify_content")).getVisibility());
    }
}
