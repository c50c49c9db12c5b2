// Stand-in for AndroidX's NotificationCompat under the short names the code calls: e_2 is the
// builder and b_2 the big-picture style; both build a platform Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

public class h {

    public static class e_2 {
        private final Notification.Builder builder;

        public e_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** Small icon. */
        public e_2 y(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Auto cancel. */
        public e_2 f(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Sound. */
        public e_2 z(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Ongoing. */
        public e_2 v(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Show the time. */
        public e_2 i(boolean showWhen) {
            builder.setShowWhen(showWhen);
            return this;
        }

        /** Content intent. */
        public e_2 j(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Title. */
        public e_2 l(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public e_2 k(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Large icon. */
        public e_2 r(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Style. */
        public e_2 A(b_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        /** Custom content view. */
        public e_2 n(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        /** Custom big content view. */
        public e_2 m(RemoteViews views) {
            builder.setCustomBigContentView(views);
            return this;
        }

        /** Builds the notification. */
        public Notification b() {
            return builder.build();
        }
    }

    public static class b_2 {
        final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        /** Big picture. */
        public b_2 h(Bitmap picture) {
            style.bigPicture(picture);
            return this;
        }

        /** Large icon of the expanded view. */
        public b_2 g(Bitmap icon) {
            style.bigLargeIcon(icon);
            return this;
        }

        /** Expanded title. */
        public b_2 i(CharSequence title) {
            style.setBigContentTitle(title);
            return this;
        }

        /** Summary text. */
        public b_2 j(CharSequence text) {
            style.setSummaryText(text);
            return this;
        }
    }
}
