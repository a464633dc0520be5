/*
 * Forwards calls from Unity to the SYRiskControl singleton. init passes the current Unity activity
 * and a key, and dataAcquisition and unDataAcquisition turn data collection on and off.
 * setRoleInfo logs the role details and forwards them unchanged. The init result reaches the
 * caller through a GuardCb kept in a static field, so a later init replaces the callback that an
 * earlier pending result will reach.
 */
package com.taldalia.gameguard;

import android.util.Log;

import com.sy.check.plugin.SYRiskControl;
import com.sy.check.plugin.callback.SYCallback;
import com.unity3d.player.UnityPlayer;

public class GameGuard {
    private static String _Tag = "Unity GameGuard";
    private static GuardCb _Cb = null;

    /**
     * 开启游戏数据收集功能
     */
    public static void dataAcquisition(String key) {
        Log.d(_Tag, "dataAcquisition: " + key);
        SYRiskControl.getInstance().dataAcquisition(key);
    }

    /**
     * 关闭游戏数据收集功能
     */
    public static void unDataAcquisition() {
        Log.d(_Tag, "unDataAcquisition");
        SYRiskControl.getInstance().unDataAcquisition();
    }

    /**
     * 初始化获取用户接入平台的凭证信息
     */
    public static void init(String key, GuardCb cb) {
        Log.d(_Tag, "init: " + key);
        // The callback below reads the static field rather than cb, so it is set before init is
        // called.
        _Cb = cb;

        SYRiskControl.getInstance().init(UnityPlayer.currentActivity, key, new SYCallback() {
            @Override
            public void result(boolean successful) {
                Log.d(_Tag, "result: " + successful);
                // A null cb means the result is only logged.
                if (_Cb != null)
                    _Cb.onMsg(successful);
            }
        });
    }

    /**
     * 角色上报
     */
    public static void setRoleInfo(String accountId, String roleId, String roleName, String serverName, String serverId, String gameJson) {
        Log.d(_Tag, "setRoleInfo accountId : " + accountId);
        Log.d(_Tag, "setRoleInfo roleId : " + roleId);
        Log.d(_Tag, "setRoleInfo roleName : " + roleName);
        Log.d(_Tag, "setRoleInfo serverName : " + serverName);
        Log.d(_Tag, "setRoleInfo serverId : " + serverId);
        Log.d(_Tag, "setRoleInfo gameJson : " + gameJson);

        SYRiskControl.getInstance().setRoleInfo(accountId, roleId, roleName, serverName, serverId, gameJson);
    }
}
