// Stand-in for the vivo union SDK (sign-in and billing; not to be had here): only what the game calls.
// Login answers with an account made from the device; the cashier answers unpaid (-1) unless a test
// calls setPayResult; a paid order stays unfinished (a missed order) until reportOrderComplete;
// real-name answers unverified unless a test calls setRealNameAge; exit asks in a plain dialog.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class VivoUnionSDK {
    private static Activity host;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;
    private static String openId;
    private static int payResult = -1;
    private static Integer realNameAge;
    private static int transCount;
    private static final List<OrderResultInfo> unfinished = new ArrayList<>();

    /** Tests only: what the cashier answers next (0 paid, -100 paid but unknown to the game). */
    public static void setPayResult(int code) {
        payResult = code;
    }

    /** Tests only: the account is real-name verified with this age. */
    public static void setRealNameAge(int age) {
        realNameAge = age;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void print(String line) {
        System.out.println("[vivo] " + line);
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        host = activity;
        accountCallback = callback;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderHandler = handler;
    }

    public static void onPrivacyAgreed(Context context) {
        print("privacy agreed");
    }

    public static void getChannelInfo(final ChannelInfoCallback callback) {
        // This package carries no vivo channel block.
        post(new Runnable() {
            @Override
            public void run() {
                callback.onReadResult("");
            }
        });
    }

    public static void login(Activity activity) {
        host = activity;
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(device)) {
            device = Build.FINGERPRINT;
        }
        final String id = UUID.nameUUIDFromBytes((device + activity.getPackageName()).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 16);
        final String name = "vivo_" + id.substring(0, 6);
        final String authToken = UUID.randomUUID().toString().replace("-", "");
        openId = id;
        print("login " + name + " openId=" + id);
        post(new Runnable() {
            @Override
            public void run() {
                if (accountCallback != null) {
                    accountCallback.onVivoAccountLogin(name, id, authToken);
                }
            }
        });
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        print("exit dialog");
        new AlertDialog.Builder(activity)
                .setTitle("退出游戏")
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }

    public static void payV2(Activity activity, VivoPayInfo info, final VivoPayCallback callback) {
        boolean signed = !TextUtils.isEmpty(info.appId) && !TextUtils.isEmpty(info.cpOrderNo) && !TextUtils.isEmpty(info.vivoSignature);
        final int code = signed ? payResult : 1;
        final OrderResultInfo order = new OrderResultInfo("VT" + System.currentTimeMillis() + (++transCount), info.cpOrderNo, openId);
        print("cashier " + info.productName + " amount=" + info.orderAmount + " cpOrderNo=" + info.cpOrderNo
                + " signed=" + signed + " -> " + code);
        if (code == 0 || code == -100) {
            synchronized (unfinished) {
                unfinished.add(order);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(code, order);
            }
        });
    }

    public static void queryMissOrderResult(String forOpenId) {
        final List<OrderResultInfo> missed = new ArrayList<>();
        synchronized (unfinished) {
            for (OrderResultInfo order : unfinished) {
                if (TextUtils.equals(order.openId, forOpenId)) {
                    missed.add(order);
                }
            }
        }
        print("missed orders of " + forOpenId + ": " + missed.size());
        post(new Runnable() {
            @Override
            public void run() {
                if (missOrderHandler != null) {
                    missOrderHandler.process(missed);
                }
            }
        });
    }

    public static void reportOrderComplete(List<String> transNos, boolean isReOrder) {
        synchronized (unfinished) {
            for (Iterator<OrderResultInfo> it = unfinished.iterator(); it.hasNext(); ) {
                if (transNos.contains(it.next().getTransNo())) {
                    it.remove();
                }
            }
        }
        print("orders complete " + transNos + " reOrder=" + isReOrder);
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        print("role " + roleInfo);
    }

    public static void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback callback) {
        final Integer age = realNameAge;
        post(new Runnable() {
            @Override
            public void run() {
                if (age != null) {
                    callback.onGetRealNameInfoSucc(true, age);
                } else {
                    callback.onGetRealNameInfoSucc(false, 0);
                }
            }
        });
    }

    public static void jumpTo(VivoConstants.JumpType type) {
        print("jumpTo " + type);
        if (host != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vivogame://" + type.name().toLowerCase() + "?pkg=" + host.getPackageName()));
            try {
                host.startActivity(intent);
            } catch (Exception e) {
                print("no vivo game centre: " + e);
            }
        }
    }
}
