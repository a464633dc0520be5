/*
 * Shares a game's text or image to WeChat and QQ from a bottom popup, through one shared
 * FuseShareSDK instance. initSDK asks NetUtils for a remote config, and init registers the WeChat
 * API and creates the QQ Tencent instance. Only a config with status 1 is stored, and storing it
 * also builds the popup in initView. fuseShare parses the role JSON into static fields, checks
 * storage permission and the stored config, keeps the params and listener in static fields, shows
 * the popup and sends an intention report. Each button reports its own click code, then either
 * calls the SDK directly when the config's package name equals the app's own, or saves the image
 * to the gallery and opens the other app. QQ outcomes reach the stored listener through
 * uiListener, once the host forwards activity results to onTmActivityResult.
 */
package com.taldalia.fesushare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.taldalia.fesushare.base.ShareConfigData;
import com.taldalia.fesushare.base.ShareUploadData;
import com.taldalia.fesushare.listener.FuseSDKInitListener;
import com.taldalia.fesushare.listener.FuseShareListener;
import com.taldalia.fesushare.listener.NetWorkListener;
import com.taldalia.fesushare.utils.NetUtils;
import com.taldalia.fesushare.utils.ResourceUtil;
import com.taldalia.sdk.ShareParams;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FuseShareSDK {
    /**
     * Created on the first getInstance call and never cleared, so the config, popup and API
     * objects set up by initSDK are the ones fuseShare uses later.
     */
    private static FuseShareSDK instance = null;
    // 微信appid
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    // qq appid
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    // debug打印标记
    private static final String TAG = "FuseShareSDK";

    // 微信api
    private IWXAPI api;
    // 微信刷新广播的接收器
    private BroadcastReceiver wxRefreshReceiver;

    // qq api
    public static Tencent mTencent;

    // 分享参数对象
    static ShareParams fuseShareParams;
    // 分享结果回调对象
    static FuseShareListener fuseShareListener;
    // SDK初始化的配置信息对象
    private ShareConfigData fuseShareConfigData;
    // ==分享类型==
    // 发送到对话1
    private int mSessionScene = 0;
    // 发送到朋友圈2
    private int mTimelineScene = 1;
    // 添加到微信收藏
    private int mFavoriteScene = 2;
    // 分享弹窗根View
    private View contentView;
    // 弹窗实例
    private PopupWindow popupWindow;

    /**
     * Set by getExtensionData and sent in both upload reports; a parse failure leaves the previous
     * share's values in place.
     */
    private static String roleId = "";
    private static String gameScence = "";

    // 微信分享
    LinearLayout WXShareImg;
    // 朋友圈分享
    LinearLayout TLShareImg;
    // QQ分享
    LinearLayout QQShareImg;
    // QQ空间分享
    LinearLayout ZoneShareImg;
    // 图片下载
    LinearLayout DWShareImg;
    // 取消
    TextView cancelTV;
    // 以下是特定渠道的参数
    boolean wxStatus;
    boolean tlStatus;
    boolean qqStatus;
    boolean zoneStatus;

    /**
     * 分享SDK初始化方法 必须分享前调用一次
     *
     * @param wxAppid    微信开发者appid
     * @param qqAppid    qq开放平台appid
     */
    public void initSDK(Activity context, String wxAppid, String qqAppid, String packageName, FuseSDKInitListener initListener) {
        // 初始化配置
        NetUtils.initShareConfig(context, new NetWorkListener() {
            @Override
            public void onSuccess(int code, ShareConfigData shareConfigData) {
                // Only a non-null config with status 1 is kept; it is stored before initView runs
                // because initView reads it to hide the QQ buttons and its click handlers read its
                // package name.
                if (null != shareConfigData && shareConfigData.getStatus() == 1) {
                    Log.d(TAG, "fuseShare() ++++++++=========");
                    fuseShareConfigData = shareConfigData;
                    initListener.onSuccess(shareConfigData);
                    initView(context);

                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
        // 初始化微信分享
        init(context, wxAppid, qqAppid, packageName);

    }

    /**
     * Lazily creates the single instance on the first call; every later call returns that same
     * object.
     */
    public static FuseShareSDK getInstance() {
        if (null == instance) {
            instance = new FuseShareSDK();
        }
        return instance;
    }

    /**
     * 功能测试代码
     */
    public void test() {
        // Passes an empty ShareParams straight to TaldaLiaSDK, without the popup or any of the
        // checks in fuseShare.
        TaldaLiaSDK.getInstance().share(new ShareParams());
    }

    /**
     * @param wxAppId  微信appid
     */
    public void init(final Activity activity, final String wxAppId, String qqAppId, String packageName) {
        // The app is registered right away, and again inside the receiver below, so sendReq in the
        // WeChat senders has a registered app to work with.
        api = WXAPIFactory.createWXAPI(activity, wxAppId, false);
        api.registerApp(wxAppId);
        // Registers the app with WeChat again every time WeChat sends its refresh broadcast. The
        // receiver lives on the application context, and a repeated init replaces the earlier one.
        if (null != wxRefreshReceiver) {
            activity.getApplicationContext().unregisterReceiver(wxRefreshReceiver);
        }
        wxRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(wxAppId);
            }
        };
        activity.getApplicationContext().registerReceiver(wxRefreshReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        String pkgProvider = packageName + ".fileprovider";
        // The QQ SDK gets the FileProvider authority packageName plus ".fileprovider", e.g.
        // com.example.game gives com.example.game.fileprovider, so it has to match the authority
        // the host declares.
        mTencent = Tencent.createInstance(qqAppId, activity.getApplicationContext(), pkgProvider);
        // Passes true to the QQ SDK's permission-granted flag on every init, with no check made
        // here.
        mTencent.setIsPermissionGranted(true);
    }


    /**
     * 分享参数
     *
     * @param activity          运行上下文环境
     * @param shareParams       要分享内容实体
     * @param listener          分享结果回调函数
     */
    public void fuseShare(final Activity activity, ShareParams shareParams, FuseShareListener listener) {
        //0x1分享文本，0x2分享图片
        if (null == shareParams || 0 == shareParams.getShareType()) {
            // A null params object or share type 0 stops here with a toast, before any state
            // changes or any report is sent.
            Toast.makeText(activity, "传入了错误分享类型", Toast.LENGTH_SHORT).show();
            return;
        }
        // 获取分享角色信息
        getExtensionData(shareParams.getExtension());
        // 若无读取本地权限则弹出
        Log.d(TAG, "checkPermission(activity) is " + checkPermission(activity));
        // The permission request is not awaited; the flow continues at once whatever the user
        // answers, and putBitmapToMedia checks again when an image is saved.
        if (!checkPermission(activity)) {
            requestPermission(activity);
        }

        Log.d(TAG, "fuseShare() =========");
        // initSDK stores only configs with status 1, so null here means no successful config
        // response has been stored.
        if (null == fuseShareConfigData) {
            Toast.makeText(activity, "分享SDK未初始化成功", Toast.LENGTH_SHORT).show();
            return;
        }
        if (fuseShareConfigData.getStatus() != 1) {
            Toast.makeText(activity, "分享SDK未初始化成功", Toast.LENGTH_SHORT).show();
            return;
        }
        Log.d(TAG, "fuseShare() =========1111111111");
        // Listener and params go into static fields because the click handlers and uiListener read
        // them later; a second fuseShare call replaces both, so callbacks go to the latest
        // listener.
        fuseShareListener = listener;
        fuseShareParams = shareParams;
        // popupWindow is built by initView right after the config checked above is stored, so it
        // exists by the time it is shown here.
        showPopWindow(activity);
        // The intention report goes out each time the popup opens, before a channel is picked;
        // button clicks send their own report through uploadShareClick.
        uploadShareIntent(activity);

    }

    // 获取分享参数并打印
    public void getExtensionData(String roleData) {
        try {
            // A string that is not a JSON object makes the constructor throw; the catch logs it
            // and the role fields keep their earlier values.
            JSONObject json = new JSONObject(roleData);
            // A parsed object prints at least as "{}", which is two characters, so this test holds
            // for every parsed object; a missing key makes optString return "" and so clears the
            // earlier value.
            if (!TextUtils.isEmpty(json.toString())) {
                roleId = json.optString("roleID");
                gameScence = json.optString("Scene");
            }
            Log.d(TAG, "roleId = " + roleId);
            Log.d(TAG, "gameScence = " + gameScence);
        } catch (Exception e) {
            TaldaLiaLog.d("extEventFunc json error: " + e.getMessage());
        }
    }


    // 分享人数意图上传
    public void uploadShareIntent(Activity activity) {
        // 创建上传对象
        ShareUploadData shareUploadData = new ShareUploadData();
        // Both report builders read channel info and the user token from TaldaLiaSDK. The numeric
        // channel ids become strings by concatenating them with "".
        shareUploadData.setDevelopAppId(TaldaLiaSDK.getInstance().getChannelInfo().getString("EFFECT_PROJECT_ID"));
        shareUploadData.setChannelId(TaldaLiaSDK.getInstance().getCurrChannelId() + "");
        shareUploadData.setSubChannelId(TaldaLiaSDK.getInstance().getSubChannelId() + "");
        // gameScence and roleId come from the last successful getExtensionData call, which
        // fuseShare makes just before this report.
        shareUploadData.setGameSystem(gameScence);
        shareUploadData.setAccountId(TaldaLiaSDK.getInstance().getUToken().getSdkUserID());
        shareUploadData.setRoleId(roleId);
        // 需要上传的结果通知
        NetUtils.shareIntentionReport(activity, shareUploadData);
    }


    // 分享人数渠道点击上传
    public void uploadShareClick(Activity activity, String shareType) {
        // 创建上传对象
        ShareUploadData shareUploadData = new ShareUploadData();
        // Carries the same fields as uploadShareIntent plus the clicked button's code: "1" WeChat,
        // "2" timeline, "3" QQ, "4" QQ zone, "5" download. It goes through the same
        // shareIntentionReport call.
        shareUploadData.setShareSourceType(shareType);
        shareUploadData.setDevelopAppId(TaldaLiaSDK.getInstance().getChannelInfo().getString("EFFECT_PROJECT_ID"));
        shareUploadData.setChannelId(TaldaLiaSDK.getInstance().getCurrChannelId() + "");
        shareUploadData.setSubChannelId(TaldaLiaSDK.getInstance().getSubChannelId() + "");
        shareUploadData.setGameSystem(gameScence);
        shareUploadData.setAccountId(TaldaLiaSDK.getInstance().getUToken().getSdkUserID());
        shareUploadData.setRoleId(roleId);
        // 需要上传的结果通知
        NetUtils.shareIntentionReport(activity, shareUploadData);
    }

    /**
     * 初始化view
     */
    public void initView(Context context) {
        // A null root with attachToRoot false inflates the layout unattached; the PopupWindow then
        // gives it full width and its content's height. Each call replaces popupWindow and all the
        // button fields.
        contentView = LayoutInflater.from(context).inflate(R.layout.pop_layout, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 初始化view
        View view = popupWindow.getContentView();
        // A view missing from the layout makes findViewById return null, and the matching
        // setOnClickListener call below then throws.
        WXShareImg = view.findViewById(ResourceUtil.getId(context, "wx_share"));
        TLShareImg = view.findViewById(ResourceUtil.getId(context, "tl_share"));
        QQShareImg = view.findViewById(ResourceUtil.getId(context, "qq_share"));
        ZoneShareImg = view.findViewById(ResourceUtil.getId(context, "zone_share"));
        DWShareImg = view.findViewById(ResourceUtil.getId(context, "img_download"));
        cancelTV = view.findViewById(ResourceUtil.getId(context, "cancel_tv"));
        // 设置 PopupWindow 外部区域是否可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // 设置动画
        popupWindow.setAnimationStyle(R.style.MyPopWindowAnim);
        TextView dismiss = contentView.findViewById(R.id.dismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopWindow();
            }
        });
        // When the config turns QQ off, both QQ buttons are set to GONE so they take no space; the
        // other buttons stay as the layout has them.
        if (null != fuseShareConfigData && fuseShareConfigData.getStatus() == 1) {
            Log.d(TAG, "initView 0000000000000");
            if (!fuseShareConfigData.isQqStatus()) {
                QQShareImg.setVisibility(View.GONE);
                ZoneShareImg.setVisibility(View.GONE);
            }
            if (!fuseShareConfigData.isWxStatus()) {
            }
        }

        // 微信分享直接调用上下文对象
        //====================================微信分享====================================
        WXShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "WXShareImg click");
                dismissPopWindow();
                // The popup closes and click "1" is reported before the package check, so the
                // report is sent on both paths. context is cast to Activity here and in the other
                // handlers; initSDK passes an Activity, so the cast holds on that path.
                uploadShareClick((Activity) context, "1");

                String serverPackageName = fuseShareConfigData.getPackageName();
                String currPageName = context.getPackageName();
                Log.d(TAG, "WXShareImg serverPackageName=" + serverPackageName);
                Log.d(TAG, "WXShareImg currPageName=" + currPageName);
                Log.d(TAG, "WXShareImg flag=" + (!TextUtils.isEmpty(serverPackageName) && !TextUtils.isEmpty(currPageName) && serverPackageName.equals(currPageName)));
                // The SDK is called directly only when both names are non-empty and equal, e.g.
                // both "com.example.game"; otherwise the image is saved to the gallery and WeChat
                // is opened instead.
                if (!TextUtils.isEmpty(serverPackageName) && !TextUtils.isEmpty(currPageName) && serverPackageName.equals(currPageName)) {
                    // Type 1 sends text; every other type goes to the image path, which needs
                    // getImageUrl to be a local file that can be decoded.
                    if (fuseShareParams.getShareType() == 1) {
                        sendTextToWX(fuseShareParams, false);
                    } else {
                        sendImgToWX((Activity) context, fuseShareParams, false);
                    }
                } else {
                    // The current time in milliseconds becomes the gallery display name, e.g.
                    // 1700000000000, so repeated saves get distinct names unless two fall in the
                    // same millisecond.
                    putBitmapToMedia(context, System.currentTimeMillis() + "", fuseShareParams);
                    jumpWXApp(context);
                }
            }
        });

        // 朋友圈分享
        TLShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "TLShareImg click");
                String serverPackageName = fuseShareConfigData.getPackageName();
                String currPageName = context.getPackageName();
                // Both branches send the click report "2", as the other buttons do.
                if (!TextUtils.isEmpty(serverPackageName) && !TextUtils.isEmpty(currPageName) && serverPackageName.equals(currPageName)) {
                    dismissPopWindow();
                    uploadShareClick((Activity) context, "2");

                    // isTimeline true makes the senders use mTimelineScene (1) instead of
                    // mSessionScene (0).
                    if (fuseShareParams.getShareType() == 1) {
                        sendTextToWX(fuseShareParams, true);
                    } else {
                        sendImgToWX((Activity) context, fuseShareParams, true);
                    }
                } else {
                    dismissPopWindow();
                    uploadShareClick((Activity) context, "2");
                    putBitmapToMedia(context, System.currentTimeMillis() + "", fuseShareParams);
                    jumpWXApp(context);
                }
            }
        });

        // QQ分享直接调用上下文对象
        //====================================QQ分享====================================
        QQShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "QQShareImg click");
                dismissPopWindow();
                uploadShareClick((Activity) context, "3");

                String serverPackageName = fuseShareConfigData.getPackageName();
                String currPageName = context.getPackageName();
                Log.d(TAG, "WXShareImg serverPackageName=" + serverPackageName);
                Log.d(TAG, "WXShareImg currPageName=" + currPageName);
                Log.d(TAG, "WXShareImg flag=" + (!TextUtils.isEmpty(serverPackageName) && !TextUtils.isEmpty(currPageName) && serverPackageName.equals(currPageName)));
                if (!TextUtils.isEmpty(serverPackageName) && !TextUtils.isEmpty(currPageName) && serverPackageName.equals(currPageName)) {
                    // sendToQQ reads the share type itself, so unlike the WeChat handler this one
                    // does not branch on it.
                    sendToQQ((Activity) context, fuseShareParams);
                } else {
                    putBitmapToMedia(context, System.currentTimeMillis() + "", fuseShareParams);
                    jumpQQApp(context);
                }
            }
        });

        // QQ空间分享
        ZoneShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "ZoneShareImg click");
                dismissPopWindow();
                uploadShareClick((Activity) context, "4");

                String serverPackageName = fuseShareConfigData.getPackageName();
                String currPageName = context.getPackageName();
                Log.d(TAG, "WXShareImg serverPackageName=" + serverPackageName);
                Log.d(TAG, "WXShareImg currPageName=" + currPageName);
                Log.d(TAG, "WXShareImg flag=" + (!TextUtils.isEmpty(serverPackageName) && !TextUtils.isEmpty(currPageName) && serverPackageName.equals(currPageName)));
                if (!TextUtils.isEmpty(serverPackageName) && !TextUtils.isEmpty(currPageName) && serverPackageName.equals(currPageName)) {
                    // sendToQQZone sends nothing for share types other than 1 and 2.
                    sendToQQZone((Activity) context, fuseShareParams);
                } else {
                    putBitmapToMedia(context, System.currentTimeMillis() + "", fuseShareParams);
                    // The fallback opens the same QQ app as the QQ button does.
                    jumpQQApp(context);
                }
            }
        });


        // 图片下载
        DWShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "DWShareImg click");
                dismissPopWindow();
                uploadShareClick((Activity) context, "5");
                // Download only saves to the gallery; no share SDK is called and the listener gets
                // no callback.
                putBitmapToMedia(context, System.currentTimeMillis() + "", fuseShareParams);
            }
        });

        // 取消分享
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "cancelTV click");
                // Cancel and the dismiss view only close the popup; neither sends a click report
                // nor calls the share listener.
                dismissPopWindow();
            }
        });
    }

    /**
     * Every button handler calls this first; it works on the popupWindow built by initView.
     */
    private void dismissPopWindow() {
        if (popupWindow.isShowing()) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    // 在窗口底部显示弹窗
    private void showPopWindow(Activity context) {
        // Sets the layout-in-screen flag through reflection before showing, so the flag is in
        // place when the window is laid out.
        fitPopupWindowOverStatusBar(true);
        Log.d(TAG, "xxxxxxxxxxxxxx");
        // Anchored to the activity's decor view at the bottom with zero offsets; the width is
        // MATCH_PARENT from initView.
        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Reflection sets PopupWindow's declared mLayoutInScreen field on API 21 and above; if the
     * field cannot be found or set, the stack trace is printed and showing goes on unchanged.
     */
    public void fitPopupWindowOverStatusBar(boolean needFullScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field mLayoutInScreen = null;
            try {
                mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, needFullScreen);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    // ----------------------------------------微信分享相关--------------------------------------------------------

    private String buildTransaction(String shareType) {
        // Builds a WeChat transaction id from the type and the time, e.g. "text1700000000000"; a
        // null type gives the time digits alone.
        return shareType == null ? String.valueOf(System.currentTimeMillis()) : shareType + System.currentTimeMillis();
    }


    /**
     * 分享文本到微信
     */
    public void sendTextToWX(ShareParams shareObject, boolean isTimeline) {
        WXTextObject textObj = new WXTextObject();
        Log.d(TAG, "shareparams = " + shareObject.getContent() + " " + shareObject.getSummary() + " " + shareObject.getTitle());
        // The content is the message text, the summary its description and the title its
        // mediaTagName.
        textObj.text = shareObject.getContent();

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = shareObject.getSummary();
        msg.mediaTagName = shareObject.getTitle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        // scene picks the target: mTimelineScene (1) for the timeline button, otherwise
        // mSessionScene (0) for a chat.
        if (isTimeline) {
            req.scene = mTimelineScene;
        } else {
            req.scene = mSessionScene;
        }
        // sendReq passes the request to WeChat; nothing here reports the outcome to
        // fuseShareListener.
        api.sendReq(req);
    }


    /**
     * 分享本地图片到微信
     */
    public void sendImgToWX(Activity activity, ShareParams shareParams, boolean isTimeline) {
        // decodeFile reads from the file system, so getImageUrl must be a local path; a web
        // address or a missing file gives null and only a toast.
        Bitmap bitmap = BitmapFactory.decodeFile(shareParams.getImageUrl());
        if (bitmap == null) {
            Toast.makeText(activity, "微信分享的本地图片地址异常", Toast.LENGTH_SHORT).show();
        } else {
            // 初始化 WXImageObject 和 WXMediaMessage 对象
            WXImageObject imgObj = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // 设置缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            msg.thumbData = bmpToByteArray(thumbBmp, true);
            // By this point the thumbnail bytes are already copied into thumbData, since
            // bmpToByteArray returns a fresh array from the stream.
            bitmap.recycle();
            thumbBmp.recycle();
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            if (isTimeline) {
                req.scene = mTimelineScene;
            } else {
                req.scene = mSessionScene;
            }
            api.sendReq(req);
        }
    }


    /**
     * 分享结果回调接口
     */
    IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // Results from both QQ paths, sendToQQ and sendToQQZone, reach the listener stored by
            // fuseShare with the same code 6, so the code alone does not tell which QQ button was
            // used.
            Log.d(TAG, "QQShare onComplete " + response.toString());
            fuseShareListener.onComplete(6, response);
        }

        @Override
        public void onError(UiError uiError) {
            Log.d(TAG, "QQShare onError " + uiError.toString());
            // The error text is errorMessage with errorCode appended directly, e.g. message "fail"
            // and code -1 give "fail-1".
            fuseShareListener.onError(6, uiError.errorMessage + uiError.errorCode);
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "QQShare onCancel ");
            fuseShareListener.onCancel(6);
        }

        @Override
        public void onWarning(int code) {
            Log.d(TAG, "QQShare onWarning ");
            fuseShareListener.onWarning(6);
        }
    };


    /**
     * Edge length in pixels of the square WeChat thumbnails made in sendImgToWX and sendLinkToWX.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * bitmap转为byte数组
     *
     * @param needRecycle 是否需要回收bmp
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; the array holds the compressed
        // PNG bytes, not raw pixels.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling comes after compress, the last read of bmp; callers must not use bmp again
        // when they pass true.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect, so this catch exists only for the
            // declared IOException.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 分享私聊一个链接到微信聊天
     */
    public void sendLinkToWX(Activity activity, ShareParams shareObject) {
        // 初始化一个 WXWebpageObject 对象，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        // Only the URL, title and summary come from the params; the thumbnail is the drawable
        // named sygame_splash, looked up by name in the app's own package.
        webpage.webpageUrl = shareObject.getSourceUrl();
        // 用WXWebpageObject 对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareObject.getTitle();
        msg.description = shareObject.getSummary();
        // getIdentifier returns 0 when no such drawable exists, decodeResource then returns null,
        // and createScaledBitmap below throws.
        Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), activity.getResources().getIdentifier("sygame_splash", "drawable", activity.getPackageName()));
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Links always go to a chat through mSessionScene; this method has no timeline option.
        req.scene = mSessionScene;
        // 调用api接口，发送数据到微信
        api.sendReq(req);
    }


    // --------------------------------------------------------------Tencent SDK Start----------------------------------------------------------------
    // 目前仅支持对好友分享 支持链接和截图分享
    public void sendToQQ(Activity activity, ShareParams shareObject) {
        Log.d(TAG, "ToQQShare shareParams = " + shareObject.toString());
        final Bundle params = new Bundle();
        // The keys are QQ SDK bundle keys written as literal strings; title and targetUrl are
        // marked as required.
        params.putString("title", shareObject.getTitle());//必填
        params.putString("appName", shareObject.getAppName());//选填
        params.putString("summary", shareObject.getSummary());//选填
        params.putInt("cflag", 2);
        params.putString("targetUrl", shareObject.getSourceUrl());//必填
        params.putString("imageUrl", shareObject.getImageUrl());

        // Type 1 sets req_type 1 with the link fields; type 2 sets req_type 5 and also puts the
        // same path under imageLocalUrl; any other type sends the bundle with no req_type.
        if (shareObject.getShareType() == 1) {
            params.putInt("req_type", 1);
        } else if (shareObject.getShareType() == 2) {
            params.putInt("req_type", 5);
            params.putString("imageLocalUrl", shareObject.getImageUrl());
        }
        doShareToQQ(activity, params);
    }

    /**
     * QQ分享
     */
    private void doShareToQQ(Activity activity, final Bundle params) {
        // The QQ SDK reports the result to uiListener only after the host forwards its activity
        // result to onTmActivityResult.
        mTencent.shareToQQ(activity, params, uiListener);
    }

    /**
     * 分享到QQ空间 目前只支持链接和视频
     */
    public void sendToQQZone(Activity context, ShareParams shareObject) {
        // Type 1 calls shareToQzone with the link, title, summary and a one-item image list; type
        // 2 calls publishToQzone with the summary, that image list, the video path and an extMap
        // built from extension and callback.
        if (1 == shareObject.getShareType()) {
            final Bundle params = new Bundle();
            params.putString("req_type", String.valueOf(1));
            params.putString("title", shareObject.getTitle());//必填
            params.putString("summary", shareObject.getSummary());//选填
            params.putString("targetUrl", shareObject.getSourceUrl());//必填
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(shareObject.getImageUrl());
            params.putStringArrayList("imageUrl", imageUrls);
            mTencent.shareToQzone(context, params, uiListener);

        } else if (2 == shareObject.getShareType()) {
            final Bundle params = new Bundle();
            ArrayList<String> imageUrls = new ArrayList<String>();
            imageUrls.add(shareObject.getImageUrl());
            params.putInt("req_type", 3);
            params.putString("summary", shareObject.getSummary());//选填
            params.putStringArrayList("imageUrl", imageUrls);
            params.putString("videoPath", shareObject.getVideoPath());
            Bundle extMap = new Bundle();
            extMap.putString("hulian_extra_scene", shareObject.getExtension());
            extMap.putString("hulian_call_back", shareObject.getCallBack());
            params.putBundle("extMap", extMap);
            mTencent.publishToQzone(context, params, uiListener);
        }
    }

    /**
     * A path counts only if it is not a directory, exists and holds more than one byte, so 0- and
     * 1-byte files fail; any exception, such as the NullPointerException from new File(null),
     * gives false.
     */
    static boolean isFileExist(String fileName) {
        boolean status;
        try {
            File file = new File(fileName);
            if ((!file.isDirectory()) && file.exists() && (file.length() > 1)) {
                status = true;
            } else {
                status = false;
            }
        } catch (Exception e) {
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Lists only direct children as absolute paths, without recursion; listFiles returns null when
     * the path is not a directory or cannot be listed, and then null is returned, not an empty
     * list.
     */
    public static List<String> getFilesAllName(String path) {
        File file = new File(path);
        File[] files = file.listFiles();
        if (files == null) {
            Log.e("error", "空目录");
            return null;
        }
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < files.length; i++) {
            paths.add(files[i].getAbsolutePath());
        }
        return paths;
    }

    /**
     * The last path segment of url becomes the prefix of a new empty temp file in the files
     * directory. createTempFile throws IllegalArgumentException for a prefix under three
     * characters, and this catch does not cover that.
     */
    private File getTempFile(Context context, String url) {
        File file = null;
        try {
            String fileName = Uri.parse(url).getLastPathSegment();
            file = File.createTempFile(fileName, null, context.getFilesDir());
        } catch (IOException e) {
        }
        return file;
    }

    /**
     * MODE_APPEND adds content after whatever the file already holds instead of replacing it; the
     * bytes use the platform default charset of getBytes.
     */
    private void savePackageFile(Context context, String content) {
        String FILENAME = "xxx";
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(FILENAME, Context.MODE_APPEND);
            fos.write(content.getBytes());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the private file "hello" in 1024-byte chunks until read returns no more bytes, then
     * logs the collected text; any failure is printed and nothing is returned.
     */
    public void readSaveFile(Context context) {
        try {
            FileInputStream fis = context.openFileInput("hello");
            byte[] temp = new byte[1024];
            StringBuilder sb = new StringBuilder("");
            int len;
            while ((len = fis.read(temp)) > 0) {
                sb.append(new String(temp, 0, len));
            }
            Log.d("msg44444444444444", "readSaveFile: " + "\n" + sb.toString());
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the asset 1111.png into a private file of the same name, replacing any earlier copy,
     * and closes both streams in finally; the success toast shows only if no IOException occurred.
     */
    public void saveImgFromAssetsToPhone(Context context) {
        AssetManager assets = context.getAssets();
        FileOutputStream os = null;
        InputStream in = null;
        try {
            in = assets.open("1111.png");
            os = context.openFileOutput("1111.png", Context.MODE_PRIVATE);
            byte[] bytes = new byte[1024];
            int len;
            while ((len = in.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false only for a path that neither exists nor is a directory, so it is true for any
     * existing file or directory.
     */
    public boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists() && !f.isDirectory()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Request code 1 is used for both legacy storage permissions, and the answer goes to the host
     * activity's permission callback, not here. On Android 11 and above the all-files-access
     * settings screen also opens when that access is missing.
     */
    public void requestPermission(Context activity) {
        // 检查权限
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // 请求权限
        ActivityCompat.requestPermissions((Activity) activity, permissions, 1);
        // Android 11 特殊判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Intent intentpermission = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            activity.startActivity(intentpermission);
        }
    }

    /**
     * On Android 11 and above only all-files access counts; below that both the read and the write
     * permission must be granted.
     */
    private boolean checkPermission(Context activity) {
        boolean albumWritePic = false;
        // Android 11 特殊判断、
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            albumWritePic = Environment.isExternalStorageManager();
        } else {
            int readPermission = ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE");
            int writePermission = ContextCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            albumWritePic = readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
        }
        return albumWritePic;
    }

    /**
     * Requests the storage permissions on every call; on Android 11 and above without all-files
     * access it only opens settings and saves nothing, so the button has to be pressed again after
     * access is granted.
     */
    public void putBitmapToMedia(Context context, String fileName, ShareParams shareParams) {
        // 检查权限
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // 请求权限
        ActivityCompat.requestPermissions((Activity) context, permissions, 1);
        // Android 11 特殊判断、
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            Intent intentpermission = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            context.startActivity(intentpermission);
        } else {
            Log.d(TAG, "------------ " + isFileExist(shareParams.getImageUrl()));
            // The file must pass isFileExist's more-than-one-byte test and then decode as well;
            // both failures show the same toast.
            if (isFileExist(shareParams.getImageUrl())) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(shareParams.getImageUrl());
                    if (bitmap == null) {
                        Toast.makeText(context, "本地图片地址异常，无法保存到本地", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    // The row gets the millisecond display name with no extension and the
                    // image/jpeg type, which matches the JPEG written below.
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");

                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    OutputStream outputStream = context.getContentResolver().openOutputStream(uri);
                    if (outputStream == null || "".equals(outputStream.toString())){
                        Toast.makeText(context, "本地图片地址异常，无法保存到本地", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.flush();
                    // recycle frees the decoded pixels once the JPEG bytes are flushed; the stream
                    // is closed after that.
                    bitmap.recycle();
                    bitmap = null;
                    outputStream.close();
                    Log.d("msg44444444444444", "图片保存成功");
                } catch (IOException e) {
                    Log.d("msg44444444444444", "图片保存失败");
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(context, "本地图片地址异常，无法保存到本地", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Writes bm as PNG to floderPath/res/cache/fileName.png, making the folders first; e.g.
     * floderPath "/data/x" and fileName "a" give /data/x/res/cache/a.png. An IOException from
     * opening the file reaches the caller.
     */
    public void saveImg(Bitmap bm, String floderPath, String fileName) throws IOException {
        String src_ = "/res/cache";
        //通过Java文件对象的构造函数创建了一个包含目录信息的文件对象
        File file = new File(floderPath + src_);
        //判断文件目录是否存在，不存在则创建
        if (!file.exists()) {
            file.mkdirs();
        }
        //获取目录路径
        String path = file.getPath();
        //文件目录路径+文件名
        String savePath = path + File.separator + fileName + ".png";
        file = new File(savePath);

        //压缩写入
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
        Log.e("FileUtils", savePath + " 保存成功");

        //写入完毕刷新关闭
        bos.flush();
        bos.close();
    }

    /**
     * 从本地sdcard中获取图片
     *
     * @param pathString 本地图片的sdcard卡的路径
     * @return 返回一个Bitmap对象
     */

    public Bitmap getImgFromSDCard(String pathString) {
        // Returns null when the path does not exist or decodeFile cannot decode it.
        Bitmap bitmap = null;
        File mFile = new File(pathString);
        if (mFile.exists()) {
            bitmap = BitmapFactory.decodeFile(pathString);
        }
        return bitmap;
    }

    /**
     * Opening "hello" with MODE_PRIVATE and closing it at once leaves the file empty; getTempFile
     * then creates a new empty temp file in the same directory.
     */
    public void saveInSdcard(Context context, Bitmap mBitmap) {
        String targetPath = context.getFilesDir() + "";
        Log.d(TAG, "targetPath =" + targetPath);
        String filename = "hello";
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "targetPath =" + targetPath);
        }
        getTempFile(context, "23893289");
    }

    /**
     * Starts WeChat's launcher activity by explicit component in a new task, since the caller may
     * not be an Activity; only ActivityNotFoundException is caught and shown as the not-installed
     * toast.
     */
    public void jumpWXApp(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "检查到您手机还没有安装微信，请安装后使用该功能", Toast.LENGTH_SHORT).show();
        }
    }

    public void jumpQQApp(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage returns null when QQ has no launch activity; any exception
            // from starting it is caught and shown as the not-installed toast.
            Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mobileqq");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "检查到您手机还没有安装QQ，请安装后使用该功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The host calls this from its onActivityResult so the QQ SDK can deliver share results to
     * uiListener; mTencent is set in init, so init must have run first.
     */
    public void onTmActivityResult(int requestCode, int resultCode, Intent data) {
        mTencent.onActivityResultData(requestCode, resultCode, data, uiListener);
    }

}
