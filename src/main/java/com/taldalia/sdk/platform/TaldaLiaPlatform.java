/*
 * Singleton facade the game calls for init, login, account switch, real name, exit, queries and
 * extension calls. Almost every method looks up the channel's user plugin through TaldaLiaSDK on
 * each call and forwards to it, and does nothing when no plugin is set. Funnel events go to the
 * server on a new thread. Permissions are asked of the activity directly.
 */
package com.taldalia.sdk.platform;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.taldalia.sdk.IUser;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.LogUtils;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.taldalia.sdk.verify.TaldaLiaProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * What the game calls: init, login, exit and the channel queries, handed to the channel's user
 * plugin.
 */
public class TaldaLiaPlatform {
    /**
     * Request code passed to requestPermissions; the activity's permission-result callback
     * receives it and can tell this request apart from others.
     */
    private static final int REQUEST_PERMISSIONS = 9977;
    private static TaldaLiaPlatform instance;

    /**
     * Created lazily on the first call; synchronized so that two threads cannot each make an
     * instance.
     */
    public static synchronized TaldaLiaPlatform getInstance() {
        if (instance == null) {
            instance = new TaldaLiaPlatform();
        }
        return instance;
    }

    /**
     * Looked up fresh on every call rather than cached, so a plugin the SDK sets later is still
     * seen; null means the forwarding calls below are skipped.
     */
    private IUser user() {
        return TaldaLiaSDK.getInstance().getUserPlugin();
    }

    public void init(Activity activity, TaldaLiaInitListener listener) {
        TaldaLiaSDK.getInstance().init(activity, listener);
    }

    public void login(Activity activity) {
        if (user() != null) {
            user().login();
        }
    }

    public void switchAccount() {
        if (user() != null) {
            user().switchLogin();
        }
    }

    public void realName(Activity activity) {
        if (user() != null) {
            user().realName();
        }
    }

    /** A pending log upload is offered first; a channel without its own exit leaves it to the game. */
    public void exitSDK(TaldaLiaExitListener listener) {
        // When the log utility takes over the exit it returns true, and neither the channel's exit
        // nor the game's runs.
        if (LogUtils.getInstance().exit(TaldaLiaSDK.getInstance().getContext())) {
            return;
        }
        // isSupportMethod("exit") chooses between the channel's own exit and the game's
        // onGameExit; with no channel exit and a null listener, nothing happens.
        if (user() != null && user().isSupportMethod("exit")) {
            user().exit();
        } else if (listener != null) {
            listener.onGameExit();
        }
    }

    public void extEventFunc(String anyString) {
        if (user() != null) {
            user().extEventFunc(anyString);
        }
    }

    public void extendedFunctionInterface(Activity activity, int code, String msg) {
        if (user() != null) {
            user().extendedFunctionInterface(activity, code, msg);
        }
    }

    /** Lifecycle funnel events from the game, e.g. {"eventType":"showFlash"}. */
    public void funnelEvent(final String anyString) {
        TaldaLiaLog.d("funnelEvent: " + anyString);
        // Runs off the calling thread because TaldaLiaProxy.funnelEvent blocks on the network; the
        // server's answer is dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaldaLiaProxy.funnelEvent(anyString);
            }
        }).start();
    }

    public String getCurrChannel(Activity activity) {
        // Without a user plugin, this falls back to the SDK's numeric channel id turned into text.
        return user() == null ? TaldaLiaSDK.getInstance().getCurrChannelId() + "" : user().getCurrChannel(activity);
    }

    public String getSubChannel(Activity activity) {
        return user() == null ? TaldaLiaSDK.getInstance().getSubChannelId() + "" : user().getSubChannel(activity);
    }

    public void queryAge(int type) {
        if (user() != null) {
            user().queryAge(type);
        }
    }

    public void queryBindPhone(int status) {
        if (user() != null) {
            user().queryBindPhone(status);
        }
    }

    public void userExtraMethodEntrance(int method) {
        if (user() != null) {
            user().userExtraMethodEntrance(method);
        }
    }

    /** Asks for the permissions not granted yet; the answer comes to the activity. */
    public void checkPermissions(Activity activity, String[] permissions) {
        List<String> lacking = new ArrayList<>();
        for (String permission : permissions) {
            // Below API 23 (M), permissions are granted at install, so the check is skipped and
            // nothing is counted as lacking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                lacking.add(permission);
            }
        }
        // Asks only when something is missing; when everything is granted, or the array is empty,
        // there is no dialog and no result callback.
        if (!lacking.isEmpty()) {
            activity.requestPermissions(lacking.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }
}
