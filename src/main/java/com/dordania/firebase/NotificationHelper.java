/*
 * Turns an incoming push message, already parsed into a NotifyBean, into a system notification.
 * handleMessage records the context and the message, then dispatches on msgType: "1" text, "2"
 * image only, "3" image plus text. The image paths download bitmaps with Glide and, in the success
 * or failure callbacks, either carry on to sendNotification or fall back to the text path.
 * sendNotification copies the message data into an intent, forwards it to Unity, builds a
 * standard, big-picture or custom-layout notification, ensures the channel exists and posts it
 * under a fresh id. Every method reads the shared context field, so handleMessage must run first.
 */
package com.dordania.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.notify.NotifyBean;
import app.util.AppHelper;
import app.util.DeviceInfo;
import app.util.UnityMessenger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.RemoteMessage;
import com.dordania.activity.MainActivity;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationHelper {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile NotificationHelper instance;
    /**
     * Set on every handleMessage call and read later by Glide callbacks, so a newer message
     * replaces the context that pending downloads will use.
     */
    private Context context;
    /**
     * Static, in-memory counter starting at 0, so the first id is 1 and numbering restarts with
     * the process.
     */
    private static final AtomicInteger notificationIdCounter = new AtomicInteger(0);

    /**
     * Atomic increment gives each sendNotification call a distinct id, even when download
     * callbacks finish together, so a new notification never replaces an earlier one.
     */
    private static int nextNotificationId() {
        return notificationIdCounter.incrementAndGet();
    }

    private NotificationHelper() {
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 处理远程消息的主要方法
     */
    public void handleMessage(Context context, NotifyBean notifyBean, RemoteMessage remoteMessage) {
        // sendNotification later reads remoteMessage from the bean to fill the intent, so it is
        // attached before any dispatch.
        notifyBean.remoteMessage = remoteMessage;
        this.context = context;
        // 获取消息类型（1:默认, 2:只图片, 3:图文）
        String msgType = notifyBean.msgType;
        AppHelper.log("日志-通知", "当前消息类型(1默认,2只图,3图文):" + msgType + ",参数:" + notifyBean.toString());
        // 根据消息类型分发处理逻辑
        switch (msgType) {
            case "1":
                showTextNotification(notifyBean, null, null);
                break;
            case "2":
                showBackgroundOnly(notifyBean);
                break;
            case "3":
                showRichNotification(notifyBean);
                break;
            // Any other value, such as "4", is treated as a plain text notification.
            default:
                // 默认：文字通知
                showTextNotification(notifyBean, null, null);
                break;
        }
    }

    /**
     * 发送默认文字通知
     */
    private void showTextNotification(NotifyBean bean, Bitmap largeIcon, Bitmap background) {
        // 设置消息类型为文字通知
        bean.setMsgType("1");
        // 检查是否需要下载默认图标
        if (!TextUtils.isEmpty(bean.getDefaultIcon())) {
            // msgType has just been set to "1", so even when this is reached as a fallback from
            // the image paths, the notification is built as text.
            showIconNotification(bean);
        } else {
            // Passes the caller's bitmaps straight through; every caller in this class passes null
            // for both.
            sendNotification(bean, largeIcon, background);
        }
    }

    /**
     * Only URLs starting with "http" are downloaded; any other non-empty value sends the text
     * notification without an icon.
     */
    private void showIconNotification(NotifyBean bean) {
        // 检查默认图标URL是否有效
        if (!TextUtils.isEmpty(bean.getDefaultIcon()) && bean.getDefaultIcon().startsWith("http")) {
            AppHelper.log("日志-通知", "执行下载icon图");
            // The memory cache is skipped, but DiskCacheStrategy.ALL keeps the download on disk,
            // so repeated pushes with the same URL can avoid refetching.
            RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
            builder.load(bean.getDefaultIcon());
            builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // 下载成功,发送通知 给到icon
                    AppHelper.log("日志-通知", "展示文字时,下载icon成功w:" + bitmap.getWidth() + ",h:" + bitmap.getHeight());
                    // The downloaded bitmap fills only the large-icon slot; no background is
                    // passed.
                    sendNotification(bean, bitmap, null);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    super.onLoadFailed(drawable);
                    AppHelper.log("日志-通知", "展示文字时,下载icon失败 仍然发送默认通知");
                    // On failure the notification is still sent without an icon, unless the bean's
                    // msgType field reads "2".
                    if (!bean.msgType.equals("2")) {
                        sendNotification(bean, null, null);
                    }
                }
            });
        } else {
            // 没有图标链接,直接发送通知
            AppHelper.log("日志-通知", "下载icon的链接为空,且backImg已下载成功,直接显示通知");
            // Reached when the icon value is non-empty but does not start with "http".
            sendNotification(bean, null, null);
        }
    }

    /**
     * 只显示图片（不显示文字）
     */
    private void showBackgroundOnly(NotifyBean bean) {
        // 检查背景图片URL是否有效
        if (!TextUtils.isEmpty(bean.getUrlBackground()) && bean.getUrlBackground().startsWith("http")) {
            // Type "2" needs a background URL starting with "http"; the downloaded image is the
            // whole notification.
            AppHelper.log("日志-通知", "只显示背景图: 开始下载图片");
            RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
            builder.load(bean.getUrlBackground());
            builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable drawable) {
                }

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // 下载完成后显示图片
                    AppHelper.log("日志-通知", "下载完成,只显示图片w:" + bitmap.getWidth() + ",h:" + bitmap.getHeight());
                    // The bitmap goes in the background slot; buildRemoteViews hides the title and
                    // content for this type.
                    sendNotification(bean, null, bitmap);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    // Unlike the text and rich paths, a failed download here shows nothing for the
                    // message.
                    super.onLoadFailed(drawable);
                    // 图片下载失败,不发送通知
                    AppHelper.log("日志-通知", "只显示背景图:下载失败 不发送通知");
                }
            });
        } else {
            // Without a usable image URL, a text notification is shown only if there is a title;
            // otherwise the message is dropped.
            if (!TextUtils.isEmpty(bean.getTitle())) {
                AppHelper.log("日志-通知", "justImg: 标题不为空,进行默认提示");
                showTextNotification(bean, null, null);

            } else {
                AppHelper.log("日志-通知", "justImg: title也为空,不提示");
            }
        }
    }

    /**
     * 显示图文通知（包含图片和文字）
     */
    private void showRichNotification(NotifyBean bean) {
        // 下载所有需要的图片后再发送通知
        if (!TextUtils.isEmpty(bean.getUrlBackground()) && bean.getUrlBackground().startsWith("http")) {
            // The rich path downloads the background first and the icon second, chaining the
            // second download inside the first callback.
            showPictureNotification(bean);
        } else {
            // With no background URL, the message degrades to the text path, which may still fetch
            // the icon.
            showTextNotification(bean, null, null);
        }
    }

    /**
     * Only called after showRichNotification has checked that the background URL starts with
     * "http".
     */
    private void showPictureNotification(NotifyBean bean) {
        AppHelper.log("日志-通知", "展示图文,执行下载第一个backImg");
        // 使用 Glide 下载图片
        RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
        builder.load(bean.getUrlBackground());
        builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable drawable) {
            }

            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // 下载成功回调
                AppHelper.log("日志-通知", "展示图文时,第一个backImg 宽高w:" + bitmap.getWidth() + ",h:" + bitmap.getHeight());
                // The icon download starts only after the background has arrived, and the bitmap
                // is handed on as a parameter because no field holds it.
                if (!TextUtils.isEmpty(bean.getDefaultIcon()) && bean.getDefaultIcon().startsWith("http")) {
                    // 需要下载第二个图标
                    showSecondIconNotification(bean, null, bitmap);
                } else {
                    // 不需要第二个图标,直接显示
                    sendNotification(bean, null, bitmap);
                }
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                super.onLoadFailed(drawable);
                // 图片下载失败回调
                AppHelper.log("日志-通知", "下载backImg失败 发送默认通知");
                // A failed background falls back to the text path rather than dropping the
                // message.
                showTextNotification(bean, null, null);
            }
        });
    }

    /**
     * The largeIcon argument is always null from the one caller; a successful download supplies
     * the icon instead.
     */
    private void showSecondIconNotification(NotifyBean bean, Bitmap largeIcon, Bitmap background) {
        // 检查第二个图标URL是否有效
        if (!TextUtils.isEmpty(bean.getDefaultIcon()) && bean.getDefaultIcon().startsWith("http")) {
            AppHelper.log("日志-通知", "执行下载第二个icon图");
            RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
            builder.load(bean.getDefaultIcon());
            builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomTarget<Bitmap>() {
                @Override
                public void onLoadCleared(Drawable drawable) {

                }

                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // 第二个图标下载成功
                    AppHelper.log("日志-通知", "展示图文时,下载第二个icon成功w:" + bitmap.getWidth() + ",h:" + bitmap.getHeight());
                    // Both bitmaps reach sendNotification together only on this path.
                    sendNotification(bean, bitmap, background);
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    super.onLoadFailed(drawable);
                    // A failed icon still shows the notification with the background that was
                    // already downloaded.
                    AppHelper.log("日志-通知", "展示图文时,下载第二个icon失败 仍然发送自定义通知");
                    // 下载失败,只显示第一个图片
                    sendNotification(bean, null, background);
                }
            });
        } else {
            AppHelper.log("日志-通知", "下载第二个icon的链接为空,且backImg已下载成功,直接显示通知");
            // Repeats the URL check from the caller, so a non-http icon value just sends the
            // background alone.
            sendNotification(bean, null, background);
        }
    }

    /**
     * 构建自定义远程视图
     */
    private RemoteViews buildRemoteViews(Context context, NotifyBean bean, Bitmap largeIcon, Bitmap background) {
        // The layout is looked up by name at runtime from brand, model and whether an icon is
        // present.
        int layoutResId;
        AppHelper.log("日志-通知", "当前机型:" + DeviceInfo.getBrand());
        // 有图标时使用带图标的布局
        if (largeIcon != null && !largeIcon.isRecycled()) {
            switch (DeviceInfo.getBrand()) {
                case "xiaomi":
                    if(DeviceInfo.getModel().contains("9")){
                        layoutResId = getResourceId("layout_sdk_notify_mi", "layout");
                    }else{
                        layoutResId = getResourceId("layout_sdk_notify", "layout");
                    }
                    break;
                case "honor":
                    layoutResId = getResourceId("layout_sdk_notify_hw", "layout");
                    break;
                default:
                    layoutResId = getResourceId("layout_sdk_notify", "layout");
                    break;
            }
        } else {
            // 没有图标,使用无图标布局
            switch (DeviceInfo.getBrand()) {
                case "xiaomi":
                    if(DeviceInfo.getModel().contains("9")){
                        layoutResId = getResourceId("layout_sdk_notify_mi_noicon", "layout");
                    }else{
                        layoutResId = getResourceId("layout_sdk_notify_noicon", "layout");
                    }
                    break;
                case "honor":
                    layoutResId = getResourceId("layout_sdk_notify_hw_noicon", "layout");
                    break;
                default:
                    layoutResId = getResourceId("layout_sdk_notify_noicon", "layout");
                    break;
            }
        }
        RemoteViews contentView = new RemoteViews(context.getPackageName(), layoutResId);
        // 特殊处理:消息类型为2（只显示背景大图）,隐藏文字
        if (TextUtils.equals(bean.getMsgType(), "2")) {
            if (background != null && !background.isRecycled()) {
                AppHelper.log("日志-通知", "背景图bitmap00 ok");
                contentView.setViewVisibility(getResourceId("notify_title", "id"), View.GONE);
                contentView.setViewVisibility(getResourceId("notify_content", "id"), View.GONE);
                contentView.setImageViewBitmap(getResourceId("notify_background", "id"), background);
            }
        } else {
            // 设置背景图片
            if (background != null && !background.isRecycled()) {
                AppHelper.log("日志-通知", "背景图bitmap ok");
                contentView.setImageViewBitmap(getResourceId("notify_background", "id"), background);
            }
            // 设置图标
            if (largeIcon != null && !largeIcon.isRecycled()) {
                AppHelper.log("日志-通知", "icon图标bitmap  ok");
                contentView.setImageViewBitmap(getResourceId("notify_icon", "id"), largeIcon);
            } else {
                // 没有图标则隐藏
                contentView.setViewVisibility(getResourceId("notify_icon", "id"), View.GONE);
            }
            // 设置标题
            if (!TextUtils.isEmpty(bean.getTitle())) {
                contentView.setTextViewText(getResourceId("notify_title", "id"), bean.getTitle());
            }
            // 设置内容
            if (!TextUtils.isEmpty(bean.getContent())) {
                contentView.setTextViewText(getResourceId("notify_content", "id"), bean.getContent());
            }
        }
        return contentView;
    }

    /**
     * 发送通知的核心方法
     */
    private void sendNotification(NotifyBean bean, Bitmap largeIcon, Bitmap background) {
        // 创建点击通知后跳转的 Intent
        Intent intent = new Intent(context, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared and it
        // receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 生成递增的通知ID，避免覆盖旧通知
        int notificationId = nextNotificationId();
        RemoteMessage remoteMessage = bean.remoteMessage;
        // 将远程消息的数据传递给 Intent
        if (remoteMessage != null) {
            Map<String, String> data = remoteMessage.getData();
            // Each data entry becomes a string extra; String.valueOf turns a null value into the
            // text "null".
            for (String key : remoteMessage.getData().keySet()) {
                String value = data.get(key);
                intent.putExtra(key, String.valueOf(value));
                AppHelper.log("日志-通知", "Key: " + key + " Value: " + value);
            }
            AppHelper.log("日志-通知", "send: 接收到推送后传递消息给到unity中");
            // Unity gets the intent when the notification is posted, not when the user taps it.
            UnityMessenger.sendIntentToUnity("OnFirebaseMsgReceived", intent);
        } else {
            AppHelper.log("日志-通知", "远程消息为空,不放任何数据进intent.");
        }

        // 创建 PendingIntent
        PendingIntent pendingIntent;
        // Android 12 and later require an explicit mutability flag; earlier versions use
        // FLAG_CANCEL_CURRENT, which replaces any PendingIntent with the same request code. The
        // unique id keeps each notification's intent separate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(
                    context,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE
            );
        } else {
            // Android 11及以下
            pendingIntent = PendingIntent.getActivity(
                    context,
                    notificationId,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT
            );
        }

        // 设置通知声音
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // 创建通知构建器
        NotificationCompat.Builder builder = null;
        // Reads the msgType field directly, so text fallbacks that set it to "1" take the default
        // branch.
        switch (bean.msgType) {
            case "2"://只图片
            case "3"://图文
                builder = new NotificationCompat.Builder(context, "fcm_default_channel");
                builder.setSmallIcon(getResourceId("notify_icon", "mipmap"));
                builder.setAutoCancel(true);
                builder.setSound(defaultSoundUri);
                builder.setOngoing(false);
                builder.setContentIntent(pendingIntent);
                // On Android 12 and later the system big-picture style is used, with the
                // background as both big picture and collapsed large icon; bigLargeIcon(null)
                // drops it from the expanded view, so the downloaded icon is not shown. Older
                // versions use the custom layout for both sizes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    String title = bean.getTitle();
                    String content = bean.getContent();
                    // 使用系统大图样式
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    style.bigPicture(background);
                    style.bigLargeIcon(null);

                    // getTitle and getContent must return non-null values here, since isEmpty is
                    // called on them directly.
                    if (!title.isEmpty()) {
                        style.setBigContentTitle(title);
                        builder.setContentTitle(title);
                    }
                    if (!content.isEmpty()) {
                        style.setSummaryText(content);
                        builder.setContentText(content);
                    }
                    builder.setStyle(style);
                    builder.setLargeIcon(background);
                } else {
                    RemoteViews remoteViews = buildRemoteViews(context, bean, largeIcon, background);
                    builder.setCustomContentView(remoteViews);
                    builder.setCustomBigContentView(remoteViews);
                }

                break;
            // Text notifications use the app's notify_icon mipmap as both the small icon and the
            // decoded large icon.
            default:
                builder = new NotificationCompat.Builder(context, "fcm_default_channel");
                builder.setSmallIcon(getResourceId("notify_icon", "mipmap"));
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getResourceId("notify_icon", "mipmap")));
                builder.setContentTitle(bean.getTitle());
                builder.setContentText(bean.getContent());
                builder.setShowWhen(true);
                builder.setAutoCancel(true);
                builder.setOngoing(false);
                builder.setSound(defaultSoundUri);
                builder.setContentIntent(pendingIntent);
                break;
        }
        // 获取系统通知管理器
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0及以上需要创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("fcm_default_channel",
                    context.getResources().getString(getResourceId("notify_name", "string")),
                    NotificationManager.IMPORTANCE_DEFAULT);
            // 配置通知渠道
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        // 构建通知
        Notification notification = builder.build();
        // 更新角标
        BadgeManager.getInstance().updateBadge(context, notification);
        // 发送通知
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Resolves a resource id by name and type in the app's own package at runtime. It returns 0
     * when getIdentifier finds no match, and -1 if the package lookup throws.
     */
    private int getResourceId(String name, String defType) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        int resId;
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            resId = resources.getIdentifier(name, defType, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resId = -1;
            e.printStackTrace();
        }

        return resId;
    }
}
