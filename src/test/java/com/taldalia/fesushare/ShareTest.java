/*
 * Exercises the share flow through GameMainActivity under Robolectric with a stub server.
 * shareImage shows the share popup and posts an intent report; a click on a target then posts a
 * second report with a shareSourceType and, for QQ, answers Unity. setUp first drives the app to a
 * logged-in state with the share config loaded, because the reports carry the account and the
 * popup is only built after that config arrives. shareJson writes a real PNG and builds the game's
 * share JSON around it, and shownPopup checks the popup and the first report that every share
 * makes.
 */
package com.taldalia.fesushare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Printed.waitFor;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.obmelor.cahx.GameMainActivity;
import com.taldalia.fesushare.base.ShareConfigData;
import com.taldalia.sdk.ShareParams;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import hcmix.cahx.obmelor.com.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import testsupport.Printed;

/** The share job: shareImage → popup → QQ stand-in / save → Unity and the share reports. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The intent report and the per-target report both go to this path; tests index its list from
     * a count taken before sharing.
     */
    private static final String REPORT = "/api/share/report";
    @Rule
    public final Printed printed = new Printed();
    private GameMainActivity game;
    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Gives the shadow environment an external storage directory for the image saves.
        ShadowEnvironment.addExternalDir("sdcard");
        game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        // consent (when asked), then a login: the share reports carry the account
        assertTrue("no login", waitFor(() -> {
            // Each poll handles at most one pending start-for-result: if it is the privacy screen,
            // that screen is built and its agree button clicked.
            Intent ask = shadowOf(game).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(game).getNextStartedActivityForResult().intent;
            if (ask != null && PrivacyActivity.class.getName().equals(ask.getComponent().getClassName())) {
                Robolectric.buildActivity(PrivacyActivity.class, ask).setup().get().findViewById(R.id.sy_btn_agree).performClick();
            }
            // loginAsked ensures ShowLoginView runs once, and only after onInitResult has reached
            // Unity and no login result has come yet.
            if (unity("onInitResult") != null && unity("onLoginResult") == null && !loginAsked) {
                loginAsked = true;
                game.ShowLoginView();
            }
            // the share config came (status 1) and the popup is built
            return unity("onLoginResult") != null && ReflectionHelpers.getField(FuseShareSDK.getInstance(), "popupWindow") != null;
        }));
        // Drops activities started during setup, so tests see only those that their own clicks
        // start.
        shadowOf(app).clearNextStartedActivities();
    }

    private boolean loginAsked;

    private String unity(String method) {
        return printed.unity(method);
    }

    /** An image file of our own, and the game's share JSON for it. */
    private String shareJson(int shareType) throws Exception {
        // Every call writes the same cache path, which lets a test overwrite the file after the
        // popup is up.
        File image = new File(app.getCacheDir(), "share.png");
        // A 32 x 32 solid blue bitmap saved as PNG gives a file that decodes as an image.
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream os = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        // shareType travels as a string; extension is nested JSON whose roleID and Scene reach the
        // report as roleId and gameSystem.
        return new JSONObject().put("shareType", "" + shareType).put("title", "Win").put("content", "I won")
                .put("sourceUrl", "https://game.example/s").put("imageUrl", image.getPath()).put("localUrl", "")
                .put("appName", "Game").put("videoPath", "").put("extension", "{\"roleID\":\"r1\",\"Scene\":\"s1\"}")
                .toString();
    }

    private PopupWindow shownPopup(int reportsBefore) throws Exception {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        assertTrue("no intent report", waitFor(() -> StubServer.received(REPORT).size() > reportsBefore));
        StubServer.Request intent = StubServer.received(REPORT).get(reportsBefore);
        // The first report of a share is the intent one and has no shareSourceType; only a click
        // on a target adds one.
        assertNull(intent.params.get("shareSourceType"));
        assertEquals("r1", intent.params.get("roleId"));
        assertEquals("s1", intent.params.get("gameSystem"));
        // accountId must equal the sdkUserID from the login result that Unity received.
        assertEquals(new JSONObject(unity("onLoginResult")).getString("sdkUserID"), intent.params.get("accountId"));
        return popup;
    }

    @Test
    public void qqShareAnswersUnityAndIsReported() throws Exception {
        int reports = StubServer.received(REPORT).size();
        game.shareImage(shareJson(2));
        PopupWindow popup = shownPopup(reports);
        popup.getContentView().findViewById(R.id.qq_share).performClick();
        assertFalse(popup.isShowing());
        assertTrue(waitFor(() -> unity("onExtendedFunctionInterface") != null));
        String answer = unity("onExtendedFunctionInterface");
        // The Unity answer has the form code#flag#json, here 8001#true# followed by an object
        // whose data field is itself a JSON string.
        assertTrue(answer, answer.startsWith("8001#true#"));
        JSONObject result = new JSONObject(answer.substring("8001#true#".length()));
        assertEquals("onComplete", result.getString("callback"));
        JSONObject qq = new JSONObject(result.getString("data"));
        assertEquals("5", qq.getString("req_type"));
        // The summary of the QQ request is taken from the share's content.
        assertEquals("I won", qq.getString("summary"));
        assertTrue(waitFor(() -> StubServer.received(REPORT).size() > reports + 1));
        // A QQ click is reported with shareSourceType 3; the save tests expect 5.
        assertEquals("3", StubServer.received(REPORT).get(reports + 1).params.get("shareSourceType"));
    }

    @Test
    public void saveAsksForAllFilesAccessThenStoresTheImage() throws Exception {
        ShadowAppOpsManager ops = shadowOf(app.getSystemService(AppOpsManager.class));
        int uid = app.getApplicationInfo().uid;
        // MODE_ERRORED denies all-files access, so the first save must open the settings screen
        // and store nothing.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        int reports = StubServer.received(REPORT).size();
        game.shareImage(shareJson(2));
        PopupWindow popup = shownPopup(reports);
        // the popup and its handlers belong to the activity the share SDK was set up with
        Activity owner = (Activity) popup.getContentView().getContext();
        // The owner's launches go through its mInstrumentation field, so its shadow records the
        // settings intent; clearing it first leaves only the launch the save click makes.
        ShadowInstrumentation started = Shadow.extract(ReflectionHelpers.getField(owner, "mInstrumentation"));
        ReflectionHelpers.callInstanceMethod(started, "clearNextStartedActivities");
        popup.getContentView().findViewById(R.id.img_download).performClick();
        Intent settings = ReflectionHelpers.callInstanceMethod(started, "getNextStartedActivity");
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertTrue(waitFor(() -> StubServer.received(REPORT).size() > reports + 1));
        // The save is reported with shareSourceType 5 even though access was missing and nothing
        // was stored.
        assertEquals("5", StubServer.received(REPORT).get(reports + 1).params.get("shareSourceType"));
        ContentResolver media = owner.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        assertFalse(media.query(images, null, null, null, null).moveToFirst());

        // With access allowed, the next save click stores the image.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        game.shareImage(shareJson(2));
        popup.getContentView().findViewById(R.id.img_download).performClick();
        try (Cursor saved = media.query(images, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            // moveToLast picks the newest row: the stored type is JPEG although the source is PNG,
            // and the data starts with the JPEG marker bytes FF D8.
            assertTrue(saved.moveToLast());
            assertEquals("image/jpeg", saved.getString(1));
            try (InputStream jpeg = media.openInputStream(ContentUris.withAppendedId(images, saved.getLong(0)))) {
                assertEquals(0xFF, jpeg.read());
                assertEquals(0xD8, jpeg.read());
            }
        }
    }

    @Test
    public void qqOffInTheConfigHidesQqAndQzone() {
        ShareConfigData config = new ShareConfigData();
        // Status 1 with WeChat on and the QQ status never set: initView must hide the QQ and Qzone
        // buttons and keep the WeChat button.
        config.setStatus(1);
        config.setWxStatus(true);
        FuseShareSDK share = new FuseShareSDK();
        // Set by reflection on a fresh instance, so initView reads this config rather than the one
        // fetched for the singleton.
        ReflectionHelpers.setField(share, "fuseShareConfigData", config);
        share.initView(game);
        assertEquals(View.GONE, share.QQShareImg.getVisibility());
        assertEquals(View.GONE, share.ZoneShareImg.getVisibility());
        assertEquals(View.VISIBLE, share.WXShareImg.getVisibility());
    }

    @Test
    public void saveOfAFileThatIsNoImageFailsAndStoresNothing() throws Exception {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        int reports = StubServer.received(REPORT).size();
        game.shareImage(shareJson(2));
        PopupWindow popup = shownPopup(reports);
        // Overwrites the image after the popup is up, so the save reads a file that does not
        // decode; the toast says the local image path is invalid and cannot be saved.
        Files.write(new File(app.getCacheDir(), "share.png").toPath(), "no image".getBytes());
        popup.getContentView().findViewById(R.id.img_download).performClick();
        assertEquals("本地图片地址异常，无法保存到本地", ShadowToast.getTextOfLatestToast());
        ContentResolver media = popup.getContentView().getContext().getContentResolver();
        assertFalse(media.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).moveToFirst());
    }

    @Test
    public void linkToWeChatCarriesAThumbnail() throws Exception {
        ShareParams link = new ShareParams();
        link.setTitle("Win");
        link.setSourceUrl("https://game.example/s");
        // sendLinkToWX starts the WeChat activity straight from the game; its extras carry the
        // page URL and a non-empty thumbnail.
        FuseShareSDK.getInstance().sendLinkToWX(game, link);
        Intent wx = shadowOf(game).getNextStartedActivity();
        assertEquals("https://game.example/s", wx.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertTrue(wx.getByteArrayExtra("_wxobject_thumbdata").length > 0);
    }

    @Test
    public void shareTypeZeroOnlyShowsTheErrorToast() throws Exception {
        int reports = StubServer.received(REPORT).size();
        game.shareImage(shareJson(0));
        // Share type 0 is refused at once: only the error toast, with no popup, no started
        // activity and, after half a second, no report.
        assertEquals("传入了错误分享类型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertNull(shadowOf(app).getNextStartedActivity());
        Thread.sleep(500);
        assertEquals(reports, StubServer.received(REPORT).size());
    }
}
