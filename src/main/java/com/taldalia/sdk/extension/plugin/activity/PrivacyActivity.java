/*
 * Shows a full-screen consent dialog for the user agreement and privacy policy, and decides
 * whether it needs to appear at all. checkAndShowAgreement is the entry point: it returns early
 * when consent is already recorded or when onAppAttach turned the popup off, and otherwise calls
 * checkAgreement. checkAgreement loads the agreement JSON from MidData or the server, and
 * praseData compares its version with the one saved in SharedPreferences. That sets the static
 * showState and either reports consent or, after one second, starts this activity for result.
 * Static fields carry the parsed URLs, content, version and state from those static checks into
 * the activity instance, whose buttons save the accepted version or close the host activity.
 */
package com.taldalia.sdk.extension.plugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldalia.sdk.EventHandler;
import com.taldalia.sdk.TaldaLiaSDK;
import com.taldalia.sdk.extension.plugin.TaldaLiaExtraPlugin;
import com.taldalia.sdk.extension.plugin.data.MidData;
import com.taldalia.sdk.extension.plugin.listener.ResultListener;
import com.taldalia.sdk.extension.plugin.utils.MidUtils;
import com.taldalia.sdk.log.TaldaLiaLog;
import com.fendavel.tools.ApplicationInformationUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 隐私协议弹窗
 */
public class PrivacyActivity extends Activity {
    /**
     * Request code used by checkAndShowAgreement; the host receives RESULT_OK after an agreement
     * or RESULT_CANCELED after the final refusal.
     */
    public static final int CODE_REQUEST = 9976;
    /**
     * Asset read by onAppAttach; its PRIVACY_TYPE property decides whether the popup is switched
     * off.
     */
    static private final String CONFIG_FILE_NAME = "taldalia_channel_config.properties";
    private static final String DEFAULT_URL_USER_AGGREEMENT = "https://sdk-portal.example/agreement.html?is_head=2";
    private static final String DEFAULT_URL_PRIVACY_AGGREEMENT = "https://sdk-portal.example/privacy.html?is_head=2";
    /**
     * HTML body of the first-time dialog, rendered through Html.fromHtml; it stays in use whenever
     * the server JSON has no non-empty agreement_content.
     */
    private static final String DEFAULT_AGREENMENT_CONTENT = "感谢您下载本游戏。<br>我们非常重视您的隐私和个人信息保护。请您在使用我们（游戏）的服务前，认真阅读<a href='https://sdk-portal.example/agreement.html?is_head=2'>《用户服务协议》</a>和<a href='https://sdk-portal.example/privacy.html?is_head=2'>《隐私政策》</a>，以清楚知悉我们申请获取的必要的权限和信息。\n当您点击接受/同意并开始使用产品服务时，即表示您已认真阅读、理解并同意前述协议和政策的条款内容，如您点击拒绝/不同意，将无法进入游戏。";
    // My View
    private ImageView privacyHintIcon;
    private LinearLayout privacyTitleLayout;
    private RelativeLayout privacyContentLayout;
    private TextView privacyTitle;
    private TextView tvAgreementContent;
    private TextView btnAgree;
    private TextView btnDisagree;
    /**
     * Static so that showPrivacyDetail and MyURLSpan can pass it to PrivacyDetailActivity as
     * "markScreen"; onCreate only ever sets it to false, while initDataOnly sets it from the
     * current orientation.
     */
    private static Boolean isPortrait = true;//判断是否是竖屏,true竖屏，false横屏

    /**
     * Raw agreement JSON last read from MidData; here it is only stored and logged, because
     * praseData parses its own parameter instead.
     */
    private static String agreementData = "";
    /**
     * Both URLs start at the defaults and are overwritten only when server JSON is parsed, so a
     * failed fetch keeps whatever values were already set.
     */
    private static String urlUser = DEFAULT_URL_USER_AGGREEMENT;
    private static String urlPrivacy = DEFAULT_URL_PRIVACY_AGGREEMENT;
    private static String agreementContent = DEFAULT_AGREENMENT_CONTENT;
    /**
     * Version from the server JSON; it is "" until parsed or when the JSON has no "version", and
     * it is the value saved when the user agrees.
     */
    private static String agreementVersion = "";
    /**
     * Written by praseData before its listener fires; initData reads it, so a check must have run
     * before this activity is started.
     */
    private static int showState;
    /**
     * Set by onAppAttach for PRIVACY_TYPE "1" or "3"; when set, checkAndShowAgreement treats
     * consent as given without any check or dialog.
     */
    private static boolean shutdwonPopup = false;
    /**
     * Only ever set to true, once the user agrees or consent is assumed; afterwards
     * checkAndShowAgreement returns at once and isApproved reports true.
     */
    private static boolean approveCallbacked = false;
    public static final int SHOW_FIRST = 1;
    public static final int SHOW_UPDATE = 2;
    public static final int NOT_SHOW = 0;
    /**
     * Values for the type argument of showPrivacyDetail; any other value opens nothing.
     */
    public static final int PRIVACY_AGGREEMENT_DETAIL = 0;
    public static final int USER_AGGREEMENT_DETAIL = 1;

    /**
     * The ${urlUser} and ${urlPrivacy} placeholders are filled in by initData; as instance fields,
     * each new activity starts again from the placeholders.
     */
    private String confirmText = "不授权同意<a href='${urlUser}'>《用户服务协议》</a>和<a href='${urlPrivacy}'>《隐私政策》</a>，将无法进入游戏。请问您是否同意《用户服务协议》和《隐私政策》？";
    private String updateText = "为了更好地向您提供服务，我们更新了<a href='${urlUser}'>《用户服务协议》</a>和<a href='${urlPrivacy}'>《隐私政策》</a>，请您认真阅读，并确认是否接受我们的《用户服务协议》、《隐私政策》和服务。";

    private View.OnClickListener agreeListener;
    private View.OnClickListener disagreeListener;
    private View.OnClickListener confirmDisagreeListener;

    /**
     * Reads the channel config as UTF-8 properties. PRIVACY_TYPE "1" switches the popup off and
     * calls ignorePrivacy; "3" only switches the popup off; "2" and any other value leave it on.
     * Any exception, such as a missing asset, is printed and leaves the popup enabled.
     */
    public static void onAppAttach(Context context) {
        if (context != null) {
            try {
                Properties pro = new Properties();
                // try-with-resources closes the asset reader even if loading fails.
                try (InputStreamReader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE_NAME), StandardCharsets.UTF_8)) {
                    pro.load(reader);
                }
                String privacyType = pro.getProperty("PRIVACY_TYPE");
                switch (privacyType) {
                    case "1":
                        shutdwonPopup = true;
                        ApplicationInformationUtils.getInstance().ignorePrivacy();
                        break;
                    case "3":
                        shutdwonPopup = true;
                        break;
                    case "2":
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate and setContentView, because
        // requestWindowFeature has to be called before any content is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Sticky immersive mode hides the status and navigation bars, and they hide again
            // after a swipe.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams params = window.getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // From Android P on, content may extend into the short-edge display cutout.
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(params);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | window.getDecorView().getSystemUiVisibility());
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // Together with the empty onBackPressed, this leaves the two buttons as the only way out
        // of the dialog.
        setFinishOnTouchOutside(false);
        try {
            //获取屏幕方向
            int layoutID;
            // The layout is looked up by name in this package, so the host app supplies it;
            // getIdentifier returns 0 when no such name exists.
            if (MidUtils.getInstance().isScreenPortrait()) {//竖屏
                layoutID = getResources().getIdentifier("taldalia_privacy_portrait", "layout", getPackageName());
            } else {
                layoutID = getResources().getIdentifier("taldalia_privacy_landscape", "layout", getPackageName());
                isPortrait = false;
            }
            TaldaLiaLog.d("layoutID = " + layoutID);

            setContentView(layoutID);
            // initView must run before initData, because updateView uses the views that initView
            // finds.
            initView();
            initData();
        } catch (Exception e) {
            TaldaLiaLog.e("PrivacyHelper onCreate error: " + e.getMessage());
        }
    }

    /**
     * 初始化View及事件注册
     */
    private void initView() {
        TaldaLiaLog.d("initView");
        try {
            // Reports event 991007; a failure here is only printed and does not stop the view
            // lookup that follows.
            EventHandler.getInstance().onEvent(null, 991007, true, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            View decoView = getWindow().getDecorView();
            // 初始控件
            tvAgreementContent = decoView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("tv_agreement_content", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            btnAgree = decoView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("sy_btn_agree", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            btnDisagree = decoView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("sy_btn_disagree", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            privacyHintIcon = decoView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("privacy_hint_icon", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            privacyTitleLayout = decoView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("privacy_title_layout", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            privacyContentLayout = decoView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("privacy_content_layout", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));
            privacyTitle = decoView.findViewById(TaldaLiaSDK.getInstance().getContext().getResources().getIdentifier("privacy_title", "id", TaldaLiaSDK.getInstance().getContext().getPackageName()));

            // Agree: returns RESULT_OK, reports event 991004, marks consent, then saves
            // agreementVersion so that the next praseData finds a matching version and skips the
            // dialog. finish() only schedules closing, so the save after it still runs.
            agreeListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    //点击同意返回RESULT_OK
                    PrivacyActivity.this.setResult(RESULT_OK, intent);
                    // 上报灵动同意隐私协议
                    EventHandler.getInstance().onEvent(null, 991004, true, null, null);
                    approveCallbacked = true;
                    finish();

                    updateAcceptedVersion(agreementVersion);
                }
            };

            // The first refusal does not exit; it switches to the "confirm" view, which rebinds
            // this button to confirmDisagreeListener, so exiting from the first-time dialog takes
            // two refusals.
            disagreeListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updateView("confirm");
                }
            };

            // Final refusal: returns RESULT_CANCELED, reports event 991008 and finishes both this
            // activity and the SDK's host activity. No version is saved, so the dialog appears
            // again on the next check.
            confirmDisagreeListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    //点击不同意传递0
                    PrivacyActivity.this.setResult(RESULT_CANCELED, intent);
                    // 上报灵动拒绝同意隐私协议
                    EventHandler.getInstance().onEvent(null, 991008, true, null, null);
                    finish();
                    TaldaLiaSDK.getInstance().getContext().finish();
                }
            };

            // 设置控件功能监听
            btnDisagree.setOnClickListener(disagreeListener);
            btnAgree.setOnClickListener(agreeListener);

        } catch (Exception e) {
            TaldaLiaLog.e("initView error: " + e.getMessage());
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        TaldaLiaLog.d("initData");
        // Placeholders are filled here rather than in the field initializers, so the texts use the
        // URLs praseData set, or the defaults when it found none.
        confirmText = confirmText
                .replace("${urlUser}", urlUser)
                .replace("${urlPrivacy}", urlPrivacy);
        updateText = updateText
                .replace("${urlUser}", urlUser)
                .replace("${urlPrivacy}", urlPrivacy);

        //根据后台判断的状态显示不同弹窗内容
        if (showState == SHOW_FIRST) {
            updateView("full");
        } else if (showState == SHOW_UPDATE) {
            updateView("update");
        }
    }

    /**
     * 控制view的展示方法
     *
     * @param state 传递进来的值，控制不同view展示的开关{"full","confirm","update"}
     */
    private void updateView(String state) {
        // These params are changed in place by the "confirm" and "update" branches; the cast
        // requires privacyContentLayout to sit inside a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) privacyContentLayout.getLayoutParams();

        switch (state) {
            // First-time dialog: server or default content, with disagree leading to the confirm
            // step.
            case "full":
                TaldaLiaLog.d("updateView full");
                privacyTitle.setText("用户协议和隐私政策");
                tvAgreementContent.setText(Html.fromHtml(agreementContent), TextView.BufferType.SPANNABLE);
                setLinkClickIntercept(tvAgreementContent);
                btnDisagree.setOnClickListener(disagreeListener);
                btnDisagree.setText("不同意");
                btnAgree.setText("同 意");
                break;
            // Confirm step: the content box is centred with 60/80 px margins and a height of 200
            // dp, the hint icon is shown, and disagree becomes "exit game", bound to the
            // final-refusal listener.
            case "confirm":
                TaldaLiaLog.d("updateView confirm");
                privacyTitle.setText("温馨提示");
                privacyTitleLayout.setGravity(Gravity.LEFT);
                layoutParams.setMargins(60, 80, 60, 80);
                layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layoutParams.height = MidUtils.getInstance().dip2px(TaldaLiaSDK.getInstance().getContext(), 200);
                tvAgreementContent.setText(Html.fromHtml(confirmText), TextView.BufferType.SPANNABLE);
                setLinkClickIntercept(tvAgreementContent);
                privacyHintIcon.setVisibility(View.VISIBLE);
                btnDisagree.setOnClickListener(confirmDisagreeListener);
                btnDisagree.setText("退出游戏");
                btnAgree.setText("同 意");
                break;
            // Update dialog: 215 dp tall with the update text, and disagree exits at once without
            // a confirm step.
            case "update":
                TaldaLiaLog.d("updateView update");
                privacyTitle.setText("温馨提示");
                layoutParams.height = MidUtils.getInstance().dip2px(TaldaLiaSDK.getInstance().getContext(), 215);
                tvAgreementContent.setText(Html.fromHtml(updateText), TextView.BufferType.SPANNABLE);
                setLinkClickIntercept(tvAgreementContent);
                btnDisagree.setOnClickListener(confirmDisagreeListener);
                btnDisagree.setText("退出游戏");
                btnAgree.setText("同 意");
                break;
            // Unknown states only log and change nothing.
            default:
                TaldaLiaLog.d("What are you doin?");
                break;
        }
    }

    public static void checkAndShowAgreement() {
        if (approveCallbacked) {
            TaldaLiaLog.d("approveCallbacked! skip");
            return;
        }
        if (shutdwonPopup) {
            TaldaLiaLog.d("turn off checkAndShowAgreement");
            // With the popup switched off, consent is reported with the same event as a real
            // agreement, but no version is saved.
            EventHandler.getInstance().onEvent(null, 991004, true, null, null);
            approveCallbacked = true;
            return;
        }

        // Success means no dialog is needed; failure means the dialog must be shown, either
        // first-time or update.
        checkAgreement(new ResultListener() {
            @Override
            public void onSuccessResult(int status, String msg) {
                TaldaLiaLog.d("已同意且协议版本无更新，直接初始化");
                // 上报灵动同意隐私协议-不弹窗
                EventHandler.getInstance().onEvent(null, 991004, true, null, null);
                approveCallbacked = true;
            }

            @Override
            public void onFailResult(int status, String msg) {
                //延时1秒后打开协议弹窗
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(TaldaLiaSDK.getInstance().getContext(), PrivacyActivity.class);
                        TaldaLiaSDK.getInstance().getContext().startActivityForResult(intent, CODE_REQUEST);
                    }
                }, 1000L);
            }
        });
    }

    /**
     * Does nothing, and never calls the listener, when the SDK context is null. Cached MidData is
     * parsed at once; otherwise the listener fires only after getPackageInfo answers, so the log
     * below can still show an empty value.
     */
    public static void checkAgreement(final ResultListener listener){
        if (TaldaLiaSDK.getInstance().getContext() != null) {
        //1.获取本地协议数据
        agreementData = MidData.getPrivacyData();
            if (TextUtils.isEmpty(agreementData)) {
                //本地无数据，先从服务端获取
                TaldaLiaExtraPlugin.getPackageInfo(new ResultListener() {
                    @Override
                    public void onSuccessResult(int code, String msg) {
                        // Turns JSON-escaped slashes back into plain ones before caching, e.g.
                        // "a\/b" becomes "a/b", so that stored URLs are usable.
                        msg = msg.replace("\\/", "/");
                        MidData.setPrivacyData(msg);
                        praseData(MidData.getPrivacyData(),listener);
                    }

                    @Override
                    public void onFailResult(int code, String msg) {
                        MidData.setPrivacyData(msg.replace("\\/", "/"));
                        // praseData receives "" here, so the URLs and content keep their current
                        // values and agreementVersion keeps its previous value, initially "".
                        praseData("",listener);
                    }
                });
            } else {
                //本地已有数据，直接读取
                praseData(MidData.getPrivacyData(),listener);
            }
            TaldaLiaLog.d("checkAgreement agreementData: " + agreementData);
        }
    }

    private static void praseData(String agreementData,ResultListener listener) {
        TaldaLiaLog.d("PrivacyActivity praseData: " + agreementData);
        if (TextUtils.isEmpty(agreementData)) {
            TaldaLiaLog.d("后台无数据或接口异常，将使用默认配置");
        } else {
            try {
                //2.使用后台返回的数据解析对应的URL
                JSONObject json = new JSONObject(agreementData);
                // A missing URL key keeps the URL in use; a missing agreementContent falls back to its default.
                urlUser = json.optString("user_agreement", urlUser);
                urlPrivacy = json.optString("privacy_agreement", urlPrivacy);
                agreementContent = json.optString("agreement_content");
                if (TextUtils.isEmpty(agreementContent)) {
                    agreementContent = DEFAULT_AGREENMENT_CONTENT;
                }
                // optString returns "" when "version" is missing, which sends the comparison below
                // into its empty-version branches.
                agreementVersion = json.optString("version");
            } catch (Exception e) {
                TaldaLiaLog.d("praseData error: " + e.getMessage());
            }
        }

        //3.与本地存储的已同意版本对比，未设置时展示首次弹窗
        String acceptedVersions = TaldaLiaSDK.getInstance().getContext().getSharedPreferences("privacy_agreement", Context.MODE_PRIVATE).getString("acceptedVersions", "notSet");
        TaldaLiaLog.d("acceptedVersions:" + acceptedVersions + ", currVersion:" + agreementVersion);

        String msg;
        // Worked cases of stored against current version: "notSet" gives SHOW_FIRST; "" and ""
        // give NOT_SHOW; "" and "3" give SHOW_UPDATE; "2" and "2" give NOT_SHOW; "2" and ""
        // (failed fetch) give NOT_SHOW; "2" and "3" give SHOW_UPDATE. onFailResult is the signal
        // to show the dialog.
        if (acceptedVersions.equals("notSet")) {//从未同意过，首次展示
            msg = "需要展示首次政策弹窗";
            showState = SHOW_FIRST;
            listener.onFailResult(showState,msg);
        }else if (acceptedVersions.equals("")) {
            //上次同意时版本号为空
            if (agreementVersion.equals("")) {
                msg = "接口上次返回空且被同意，本次也返回空，跳过弹窗";
                showState = NOT_SHOW;
                listener.onSuccessResult(showState,msg);
            } else {
                msg = "接口上次返回空且被同意，但本次有返回版本号，识别为更新";
                showState = SHOW_UPDATE;
                listener.onFailResult(showState,msg);
            }
        }else if (acceptedVersions.equals(agreementVersion)) {
            msg = "上次同意版本跟本次接口返回版本一致，无需弹窗";
            showState = NOT_SHOW;
            listener.onSuccessResult(showState,msg);
        } else {
            if (agreementVersion.equals("")) {
                msg = "接口请求失败，但上次已同意过协议，无需弹窗";
                showState = NOT_SHOW;
                listener.onSuccessResult(showState,msg);
            } else {
                msg = "上次同意版本跟本次接口返回版本不一致，识别为更新";
                showState = SHOW_UPDATE;
                listener.onFailResult(showState,msg);
            }
        }
        TaldaLiaLog.d("checkCallback: " + msg);
    }

    /**
     * Writes to the same preferences file and key that praseData reads; apply() saves in the
     * background without blocking the click handler.
     */
    public static void updateAcceptedVersion(String agreementVersion) {
        //保存已同意的协议版本
        SharedPreferences sp = TaldaLiaSDK.getInstance().getContext().getSharedPreferences("privacy_agreement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("acceptedVersions",agreementVersion);
        editor.apply();
    }

    // 将协议中的http链接替换为在应用内打开的链接
    private void setLinkClickIntercept(TextView tv) {
        CharSequence text = tv.getText();
        TaldaLiaLog.d("text:" + text);
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = null;
            try {
                sp = (Spannable) tv.getText();
            } catch (Exception e) {
            }
            if (sp == null) {
                TaldaLiaLog.d("sp 为空");
                return;
            }
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            if (urls.length == 0) {
                return;
            }
            // The builder copies the text with the same offsets, so span positions read from sp
            // are valid in the copy.
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            MyURLSpan myURLSpan;
            for (URLSpan uri : urls) {
                String uriString = uri.getURL();
                if (uriString.indexOf("https://") == 0 || uriString.indexOf("http://") == 0) {
                    String title = tv.getText().toString().substring(sp.getSpanStart(uri), sp.getSpanEnd(uri)).replace("《", "").replace("》", "");
                    myURLSpan = new MyURLSpan(uriString, title);
                    spannable.setSpan(myURLSpan, sp.getSpanStart(uri), sp.getSpanEnd(uri), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannable.removeSpan(uri);
                }
            }
            // Replacing the text with the builder is what makes the new spans take effect.
            tv.setText(spannable);
            // Without LinkMovementMethod, ClickableSpan taps never reach onClick.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Reports true once the user has agreed or consent was assumed; no dialog or check is
     * triggered.
     */
    public static boolean isApproved() {
        return approveCallbacked;
    }

    /**
     * Left empty so the back key cannot dismiss the dialog without a choice.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Clickable link that opens its URL in PrivacyDetailActivity, passing the current orientation
     * flag.
     */
    private class MyURLSpan extends ClickableSpan {
        private final String mUrl;
        private final String mTitle;

        MyURLSpan(String url, String title) {
            mUrl = url;
            mTitle = title;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(PrivacyActivity.this, PrivacyDetailActivity.class);
            intent.putExtra("markScreen", isPortrait);
            intent.putExtra("url", mUrl);
            intent.putExtra("title", mTitle);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            //去掉下划线
            ds.setUnderlineText(false);
            // Opaque blue, with alpha ff in the top byte, replacing the default link colour now
            // that the underline is gone.
            ds.setColor(0xff4892ff);
        }
    }

    /**
     * 不需要展示协议时，仅需初始化数据
     */
    private static void initDataOnly() {
        isPortrait = MidUtils.getInstance().isScreenPortrait();
        agreementData = MidData.getPrivacyData();
        if (TextUtils.isEmpty(agreementData)) {
            //本地无数据，先从服务端获取
            TaldaLiaExtraPlugin.getPackageInfo(new ResultListener() {
                @Override
                public void onSuccessResult(int code, String msg) {
                    msg = msg.replace("\\/", "/");
                    MidData.setPrivacyData(msg);
                    agreementData = msg;
                    try {
                        //使用后台返回的数据解析对应的URL
                        JSONObject json = new JSONObject(agreementData);
                        urlUser = json.optString("user_agreement", urlUser);
                        urlPrivacy = json.optString("privacy_agreement", urlPrivacy);
                        agreementContent = json.optString("agreement_content");
                        if (TextUtils.isEmpty(agreementContent)) {
                            agreementContent = DEFAULT_AGREENMENT_CONTENT;
                        }
                        agreementVersion = json.optString("version");
                    } catch (Exception e) {
                        TaldaLiaLog.d("praseData error: " + e.getMessage());
                    }
                }

                @Override
                public void onFailResult(int code, String msg) {
                    MidData.setPrivacyData(msg.replace("\\/", "/"));
                }
            });
        }
    }

    /**
     * Opens a policy page: the caller's url is used only if it is non-empty and starts with
     * "http", otherwise the parsed or default URL is used, e.g. USER_AGGREEMENT_DETAIL with ""
     * opens urlUser. Unknown types return without starting anything, and any exception is
     * swallowed.
     */
    public static void showPrivacyDetail(Context context, int type, String url) {
        TaldaLiaLog.d("showPrivacyDetail agreementData: " + agreementData);
        TaldaLiaLog.d("showPrivacyDetail custom url: " + url);
        try {
            Intent intent = new Intent(context, PrivacyDetailActivity.class);
            intent.putExtra("markScreen", isPortrait);
            if (type == PRIVACY_AGGREEMENT_DETAIL) {
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    intent.putExtra("url", url);
                } else {
                    intent.putExtra("url", urlPrivacy);
                }
                intent.putExtra("title", "隐私协议");
            } else if (type == USER_AGGREEMENT_DETAIL) {
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    intent.putExtra("url", url);
                } else {
                    intent.putExtra("url", urlUser);
                }
                intent.putExtra("title", "游戏用户服务协议");
            } else {
                return;
            }
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

}
