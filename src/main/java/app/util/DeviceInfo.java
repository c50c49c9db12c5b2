package app.util;

import android.os.Build;

import java.util.Locale;

public class DeviceInfo {

    // Lower-cased, so callers can switch on "samsung", "xiaomi", "huawei", ...
    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }
}
