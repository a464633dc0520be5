package com.sy.check.plugin.device;

import android.content.Context;

import com.sy.check.plugin.broadcast.BatteryBroadcastReceiver;
import com.sy.check.plugin.model.AccountInfo;
import com.sy.check.plugin.model.AppInfo;
import com.sy.check.plugin.model.DetectionResult;
import com.taldalia.crash.utils.MD5Utils;

import java.util.HashMap;
import java.util.TimerTask;

/**
 * One periodic risk report: the role, the touches since the last report, battery, detection and
 * extra info, signed with the session secret (sign = SHA-256 hex of deviceId + ts + secret). It is
 * posted through the request queue.
 */
public class ReportTask extends TimerTask {
    static final String REPORT_URL = "https://developer-api.riskplugin.example/api/plugin/report";

    private final PluginState state;
    private final Context context;

    public ReportTask(PluginState state, Context context) {
        this.state = state;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            HashMap<String, String> params = new HashMap<>();
            String deviceId = DeviceInfo.deviceId(context);
            String ts = String.valueOf(System.currentTimeMillis());
            params.put("deviceId", deviceId);
            params.put("ts", ts);
            params.put("sign", MD5Utils.hex("SHA-256", (deviceId + ts + state.secret).getBytes("UTF-8")));
            AccountInfo account = AccountHolder.instance == null ? null : AccountHolder.instance.accountInfo;
            if (account != null) {
                params.put("openId", account.uid);
                params.put("nickName", account.username);
                params.put("avatar", account.sid);
                params.put("phone", account.serverName);
                params.put("email", account.level);
                params.put("token", account.ext);
            }
            params.put("touches", TouchMonitor.instance == null ? "[]" : TouchMonitor.instance.drain());
            params.put("battery", String.valueOf(BatteryBroadcastReceiver.level));
            params.put("charging", String.valueOf(BatteryBroadcastReceiver.charging));
            DetectionResult detection = DetectionTask.result;
            params.put("detect", detection == null ? "" : String.valueOf(detection.value));
            if (state.extraInfo != null) {
                params.put("extraInfo", state.extraInfo);
            }
            AppInfo app = InitRunnable.appInfo;
            if (app != null) {
                params.put("packageName", app.packageName);
                params.put("versionName", app.versionName);
            }
            RequestQueue.instance.tasks.put(new HttpPostTask(REPORT_URL, params, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
