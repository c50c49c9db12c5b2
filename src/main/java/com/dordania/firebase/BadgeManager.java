/*
 * Keeps one shared, lazily created instance that counts incoming notifications and shows the
 * running count on the launcher icon badge. Each updateBadge call first zeroes the MIUI message
 * count on the notification stored by the previous call, then stores the new one, increments the
 * counter and dispatches by device brand. The brand selects one of four mechanisms: a Huawei
 * launcher content-provider call, a delayed reflection-or-broadcast path for Xiaomi, or a
 * BADGE_COUNT_UPDATE broadcast for Samsung and HTC. Each mechanism catches its own failures and
 * only logs or prints them.
 */
package com.dordania.firebase;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.util.AppHelper;
import app.util.DeviceInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xutils.x;

public class BadgeManager {


    private String logTag = "日志-角标";
    /**
     * Double-checked locking in getInstance depends on this field being volatile, so that other
     * threads see a fully constructed object.
     */
    private volatile static BadgeManager instance;
    /**
     * Running badge number. Only updateBadge changes it, and only by incrementing, so the first
     * call shows 1 and the second shows 2.
     */
    private int badgeCount = 0;
    /**
     * Notification from the previous updateBadge call, kept so its MIUI count can be zeroed when
     * the next one arrives.
     */
    private Notification lastNotification;


    /**
     * 私有构造函数，防止实例化
     */
    private BadgeManager() {
    }

    /**
     * 获取 BadgeManager 的单例对象
     *
     * @return BadgeManager 实例
     */
    public static BadgeManager getInstance() {
        // The unlocked first check avoids synchronizing once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating an object.
        if (instance == null) {
            synchronized (BadgeManager.class) {
                if (instance == null) {
                    instance = new BadgeManager();
                }
            }
        }
        return instance;
    }


    /**
     * 返回当前包启动页完整路径，找不到返回空串。
     * 用于系统Badge intent的 class_name 字段。
     */
    private static String launcherClassNameOrEmpty(Context context) {
        ComponentName cn = launcherComponent(context);
        // Returns an empty string rather than null, so callers can put the result straight into
        // intent extras or a Bundle.
        return (cn == null) ? "" : cn.getClassName();
    }

    /**
     * 解析当前包启动页，找不到返回null。
     */
    private static ComponentName launcherComponent(Context context) {
        // 走 LAUNCHER 分类（标准入口）
        Intent it = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // that null is passed through here.
        ComponentName cn = (it != null) ? it.getComponent() : null;
        return cn;
    }

    /**
     * 启动页完整路径，找不到返回空串。
     */
    static String launcherClassName(Context context) {
        return launcherClassNameOrEmpty(context);
    }

    /**
     * 更新角标数量（适配多厂商手机）
     *
     * @param context
     * @param notification
     */
    public void updateBadge(Context context, Notification notification) {
        // Zeroes the old notification's MIUI count first, so only the newest notification carries
        // the badge number. This runs for every brand and is skipped on the first call, when
        // nothing is stored yet.
        if (lastNotification != null) {
            // 清除角标显示
            clearMiuiBadge(lastNotification);
        }
        lastNotification = notification;
        badgeCount++;
        AppHelper.log(logTag, "showBdage: 当前num：" + badgeCount);
        dispatchBadge(badgeCount, context, notification);
    }


    /***
     * 设置角标数量
     * @param badgeNumber 角标数量
     * @param context 上下文
     * @param notification 通知
     */
    private void dispatchBadge(int badgeNumber, Context context, Notification notification) {
        // Brand strings are compared exactly, so only these lowercase values match. Any other
        // value keeps -1, falls to the default case and no badge is sent.
        int brandCode = -1;
        String brand = DeviceInfo.getBrand();
        switch (brand) {
            case "samsung":
                brandCode = 0;
                break;
            case "honor":
                brandCode = 1;
                break;
            case "huawei":
                brandCode = 2;
                break;
            case "xiaomi":
                brandCode = 3;
                break;
            case "htc":
                brandCode = 4;
                break;
            default:
                break;
        }


        switch (brandCode) {
            // 各大厂商使用的Badge方案不同，需要分开进行处理
            case 0: // Samsung
                sendSamsungBadge(badgeNumber, context, notification);
                break;
            // Honor and Huawei share the same launcher provider call.
            case 1: // Honor
            case 2: // Huawei
                sendHuaweiBadge(badgeNumber, context);
                break;
            case 3: // Xiaomi
                sendMiuiBadge(badgeNumber, context, notification);
                break;
            case 4: // HTC
                sendAospBadge(badgeNumber, context); // 适用于AOSP提供的Badge方案
                break;
            default:
                // 其他设备不设置角标
                break;
        }
    }


    /**
     * Huawei / Honor
     *
     * @param badgeCount
     * @param context
     */
    private void sendHuaweiBadge(int badgeCount, Context context) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", launcherClassNameOrEmpty(context));
            bundle.putInt("badgenumber", badgeCount);

            // Asks the Huawei launcher's content provider to run change_badge with the package,
            // launcher class and number. If the provider is missing or rejects the call, the
            // exception is caught and only logged.
            context.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge",
                    null,
                    bundle
            );
            AppHelper.log(logTag, "setBadgeNum: 支持角标");
        } catch (Exception e) {
            AppHelper.log(logTag, "setBadgeNum: 不支持角标");
        }
    }


    /**
     * Xiaomi
     *
     * @param badgeCount
     * @param context
     * @param notification
     */
    private void sendMiuiBadge(final int badgeCount, final Context context, final Notification notification) {
        try {
            // The work is posted to run 1000 ms later through x.task(). The parameters are final
            // because the anonymous Runnable captures them.
            x.task().postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean success = true;
                    try {
                        // First route: reflectively read the notification's extraNotification
                        // field and call its setMessageCount(int). A missing field or method, or a
                        // failed invoke, sets success to false.
                        Field messageCountField = notification.getClass().getDeclaredField("extraNotification");
                        Object extraNotification = messageCountField.get(notification);
                        Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                        method.invoke(extraNotification, badgeCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }

                    // The fallback runs only when reflection failed. It broadcasts
                    // APPLICATION_MESSAGE_UPDATE, naming the component as package/launcherClass.
                    if (!success) {
                        try {
                            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
                            localIntent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + launcherClassName(context));
                            // Zero becomes empty text and any other count becomes its decimal
                            // string; for example, 5 gives "5".
                            localIntent.putExtra("android.intent.extra.update_application_message_text", String.valueOf(badgeCount == 0 ? "" : badgeCount));
                            context.sendBroadcast(localIntent);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除miui角标
     */
    private void clearMiuiBadge(Notification notification) {
        try {
            // Uses the same reflection as sendMiuiBadge, but with 0, no delay and no broadcast
            // fallback. Errors are only printed, so updateBadge carries on for notifications that
            // lack this field.
            Field messageCountField = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = messageCountField.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Samsung
     *
     * @param badgeCount
     * @param context
     */
    private void sendSamsungBadge(int badgeCount, Context context, Notification notification) {
        AppHelper.log(logTag, "setSamsungBadge: " + badgeCount);
        try {
            String launcherClassName = launcherClassNameOrEmpty(context);
            AppHelper.log(logTag, "samsung: 启动页完整路径:" + launcherClassName);
            // Without a launcher class name, the Samsung broadcast is not sent at all.
            if (TextUtils.isEmpty(launcherClassName)) {
                return;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", launcherClassName);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 适用于AOSP提供的Badge方案
     *
     * @param badgeCount
     * @param context
     */
    private void sendAospBadge(int badgeCount, Context context) {
        try {
            // Sends the same broadcast as the Samsung path, but sends it even when the launcher
            // class name is empty. Any Throwable is caught without logging.
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount); // 要显示在角标上的数字值
            intent.putExtra("badge_count_package_name", context.getPackageName()); // 应用程序的包名
            intent.putExtra("badge_count_class_name", launcherClassNameOrEmpty(context)); // 应用程序的入口Activity的完整名称
            context.sendBroadcast(intent);
        } catch (Throwable e) {
        }
    }
}
