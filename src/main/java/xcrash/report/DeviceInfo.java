/*
 * Static helpers read facts about the running app and device for crash reports: process name, app
 * label and version, locale country, screen size, time zone, model, OS version, manifest metadata
 * and values from a properties file in the APK's assets. They keep no state, and each call reads
 * from the platform or the assets again. Most failures are caught and turned into "", 0 or null
 * instead of an exception.
 */
package xcrash.report;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class DeviceInfo {

    public static String getProcessName() {
        // Calls the hidden ActivityThread.currentActivityThread().getProcessName() by reflection.
        // Any failure in the lookup or the call leaves "".
        String processName = "";
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getDeclaredMethod("currentActivityThread").invoke(null);
            Object nameObject = activityThread.getDeclaredMethod("getProcessName").invoke(thread);
            if (nameObject != null) {
                processName = nameObject.toString();
            }
        } catch (Exception e) {
        }
        return processName;
    }


    public static String getAppName(Context context) {
        String sName = "";
        try {
            // getApplicationLabel returns a CharSequence. Any exception, including a failed cast
            // to String, leaves "".
            sName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sName;
    }

    /**
     * 获取渠道配置值
     *
     * @param context 上下文
     * @param key     key
     * @return value
     */
    public static String getChannelValue(Context context, String key) {
        // The asset file is read again on every call. A missing key and a null value both give "".
        String result = "";
        ChannelConfig channelConfig = loadChannelConfig(context);
        if (!channelConfig.containsKey(key)) {
            return "";
        }
        if (channelConfig.getValue(key) != null) {
            result = channelConfig.getValue(key);
        }
        return result;
    }


    public static String toLogLevelName(String level) {
        // Maps one-letter logcat levels to names and passes anything else through unchanged. A
        // null level throws NullPointerException, as any switch on a null String does.
        switch (level) {
            case "V":
                return "Verbose";
            case "D":
                return "Debug";
            case "I":
                return "Info";
            case "W":
                return "Warning";
            case "E":
                return "Error";
            default:
                return level;
        }
    }

    public static String[] concatArrays(String[] a, String[] b) {
        // Returns a new array with a's elements followed by b's; neither argument may be null.
        String[] c = new String[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * 返回时区名称
     */
    public static String getTimeZoneName() {
        // Gives the short, non-daylight-saving display name of the default zone, in the default
        // locale.
        TimeZone tz = TimeZone.getDefault();
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 获取国家码
     */
    public static String getCountryCode(Context context) {
        try {
            Locale locale = null;
            // From API 24 the first locale in the configuration's locale list is used; earlier
            // versions use the single configuration locale. A locale with no country gives "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = context.getResources().getConfiguration().getLocales().get(0);
            } else {
                locale = context.getResources().getConfiguration().locale;
            }
            if (locale == null) {
                return "";
            }
            if (locale.getCountry() == null) {
                return "";
            }
            return locale.getCountry();
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 加载 APK assets/ 中的 .properties 文件到 Map 中
     */
    public static Map<String, String> loadAssetProperties(Context context, String assetName) {
        try {
            Properties properties = new Properties();
            // The asset is read as UTF-8, and try-with-resources closes the reader even when
            // loading fails.
            try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(assetName), "UTF-8")) {
                properties.load(reader);
            }

            Map<String, String> messages = new HashMap<>();
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                // Keys and values are trimmed. The containsKey check matters only when two keys
                // become equal after trimming, and then the one met first in the hash-ordered
                // iteration is kept.
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                if (!messages.containsKey(key)) {
                    messages.put(key, value);
                }
            }
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null, not an empty map, signals an asset that is missing or cannot be read.
        return null;
    }


    public static int getMetaDataInt(Context context, String metaKey) {
        try {
            // Bundle.getInt gives 0 for an absent key or a non-int value, the same value returned
            // when the lookup throws.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                return applicationInfo.metaData.getInt(metaKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    public static String getDeviceId() {
        // Delegates to the DeviceIdProvider singleton.
        return DeviceIdProvider.getInstance().getDeviceId();
    }


    public static String getScreenResolution(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // Gives the width then the height of the default display in pixels, e.g. "1080X1920";
            // any failure gives "".
            return "" + width + "X" + height;
        } catch (Exception e) {
        }
        return "";
    }


    public static String getDeviceModel() {
        String deviceMode = Build.MODEL;
        // A null or empty Build.MODEL is turned into "".
        if (TextUtils.isEmpty(deviceMode)) {
            deviceMode = "";
        }
        return deviceMode;
    }


    public static String getAppIdentifier(Context context) {
        return PackageInfoProvider.getAppIdentifier(context);
    }


    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static ChannelConfig loadChannelConfig(Context context) {
        // The properties are loaded fresh on each call and wrapped in a ChannelConfig. A failed
        // load passes null to it.
        final Map<String, String> messages = loadAssetProperties(context, "taldalia_channel_config.properties");
        return new ChannelConfig(messages);
    }


    public static String getAppVersionName(Context context) {
        // 获取packagemanager的实例
        String version = "";
        // A null context or an unknown package gives "". Otherwise the manifest's versionName is
        // returned as is, which may be null.
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                version = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    public static String getEffectProjectId(Context context) {
        try {
            Properties properties = new Properties();
            // This reads the same asset file as loadChannelConfig, but directly. Below API 19
            // nothing is loaded and the result is "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("taldalia_channel_config.properties"),
                        StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
            }
            String result = "";
            String EFFECT_PROJECT_ID = properties.getProperty("EFFECT_PROJECT_ID");
            // A missing EFFECT_PROJECT_ID gives "", and so does any read failure.
            if (EFFECT_PROJECT_ID != null) {
                result = EFFECT_PROJECT_ID;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 判断当前应用程序处于前台还是后台
     */
    public static boolean isAppInForeground(Context context) {
        // The process's own importance: from API 21 getRunningTasks lists the caller's own tasks
        // even in the background, and may be empty.
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills in the calling process's importance. Only IMPORTANCE_FOREGROUND
        // counts, so visible or service levels return false.
        ActivityManager.getMyMemoryState(processInfo);
        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        }
        return false;
    }

}
