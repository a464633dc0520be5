/*
 * Drives the game activity through the public methods the game calls, against a stub server. It
 * checks the visible effects: views, window attributes, dialogs, started intents, files written,
 * preferences and the "[unity]" lines the Printed rule captures. setUp builds a fresh activity for
 * every test and idles the main looper. Most tests idle it again after each call so work posted to
 * the main thread runs before the checks. The photo tests share helpers that answer the gallery
 * pick and play the cropper.
 */
package com.obmelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.obmelor.cahx.GameMainActivity;
import com.obmelor.cahx.VideoSplashView;
import com.obmelor.cahx.WebcamActivity;
import com.fendavel.tools.ApplicationInformationUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import testsupport.Printed;

/** The game shell, driven through GameMainActivity's public methods as the game calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = host.ShadowMediaImages.class)
public class GameShellTest {
    /**
     * Its text holds the output lines the tests search, such as the "[unity]" callback lines.
     */
    @Rule
    public final Printed printed = new Printed();
    private GameMainActivity game;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // setup() runs the activity through create, start and resume, so its views exist before
        // each test.
        game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        // Runs main-thread work queued during startup, so every test begins from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String printed() {
        return printed.text();
    }

    /**
     * Counts only direct children of group that are instances of type; nested views are not
     * searched.
     */
    private static <T> int count(ViewGroup group, Class<T> type) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) if (type.isInstance(group.getChildAt(i))) n++;
        return n;
    }

    @Test
    public void startShowsUnityViewUnderSplashUntilHidden() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The content view's first child is the UnityPlayer that holds the splash views.
        UnityPlayer player = (UnityPlayer) content.getChildAt(0);
        assertEquals(1, count(player, ImageView.class));
        assertEquals(1, count(player, VideoSplashView.class));
        // The splash view is the last child, so it draws above everything else in the player.
        assertTrue(player.getChildAt(player.getChildCount() - 1) instanceof VideoSplashView);

        game.HideWellcomeDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count(player, ImageView.class));
        assertEquals(0, count(player, VideoSplashView.class));
        game.ShowWellcomeDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(player, ImageView.class));
    }

    @Test
    public void setLightThenResetFollowsSystem() {
        game.SetLight(120);
        shadowOf(Looper.getMainLooper()).idle();
        // 120 of 255 is about 0.4706, compared within 0.001.
        assertEquals(120 / 255f, game.getWindow().getAttributes().screenBrightness, 0.001f);
        game.ResetLight("x");
        shadowOf(Looper.getMainLooper()).idle();
        // BRIGHTNESS_OVERRIDE_NONE (-1) makes the window follow the system brightness again.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                game.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void inputBoxSendReachesUnityAndCloses() {
        // The 7 comes back as fromId in the callback checked below.
        game.ShowInputDialog(7, "hello", 0, 0, 300, 100, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The EditText is the first child of the first child of the dialog's content view.
        EditText text = (EditText) ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        text.setText("hi there");
        // Pressing Send must both deliver the text to Unity and dismiss the dialog.
        text.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printed(), printed().contains(
                "[unity] SdkGameObject.OnInputDialogCallback(actionType=Send,fromId=7,text=hi there)"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void subpackDownloadsToPathAndIgnoresSecondCall() throws Exception {
        File first = new File(game.getFilesDir(), "sub/a.pkg");
        File second = new File(game.getFilesDir(), "sub/b.pkg");
        String base = "http://localhost:" + StubServer.HTTP_PORT + "/download/subpack?name=";
        // Two downloads start back to back. Only the first may run, so the second file must never
        // appear and the server sees exactly one request.
        game.DownloadSubpack(base + "pkgA", first.getPath(), "k", 0);
        game.DownloadSubpack(base + "pkgB", second.getPath(), "k", 0);
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 s in 50 ms steps for the Done callback, since the download finishes
        // asynchronously.
        while (!printed().contains("OnDownloadSubpackCallback(status=Done") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(printed(), printed().contains("[unity] SdkGameObject.OnDownloadSubpackCallback(status=Done,savePath="
                + first.getPath() + ")"));
        String body = new String(Files.readAllBytes(first.toPath()), StandardCharsets.UTF_8);
        assertTrue(body.startsWith("pkgA:0\npkgA:1\n"));
        // split drops the trailing empty string after the final newline, so 1004 means 1004
        // written lines.
        assertEquals(1004, body.split("\n").length);
        assertFalse(second.exists());
        assertEquals(1, StubServer.received("/download/subpack").size());
        game.OnDownloadSubpackFinish();
    }

    @Test
    public void deviceQueriesAnswer() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4294967296 bytes, which getTotalMemory reports as 4096, i.e. in MiB.
        info.totalMem = 4L << 30;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(4096, game.getTotalMemory());
        assertEquals(ApplicationInformationUtils.getInstance().getDevStr(game), game.GetDevicdId());
        assertEquals(game.getFilesDir().getAbsolutePath(), game.GetFilesDir());
        assertEquals("cahx", game.GetGameName());
        // The -1 limit keeps trailing empty fields, so the string must contain exactly six
        // underscores even when some parts are empty.
        assertEquals(7, game.getBuildBasic().split("_", -1).length);
        assertTrue(game.GetOS().contains(android.os.Build.VERSION.RELEASE));
        // No notch is reported for "vivo" in the test environment.
        assertFalse(game.HasNotchInScreen("vivo"));
    }

    @Test
    public void emulatorProbesNameWhatIsThere() {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.emu";
        shadowOf(game.getPackageManager()).installPackage(pkg);
        // The argument lists candidates joined by '_'. Only the installed one is returned, and "0"
        // when none is installed.
        assertEquals("com.example.emu", game.getInstalledSimulatorPackages("com.none.emu_com.example.emu"));
        assertEquals("0", game.getInstalledSimulatorPackages("com.none.emu"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "emu").mkdirs());
        // Paths work the same way against the external storage directory; "/emu" is returned
        // because only that directory was made.
        assertEquals("/emu", game.getInstalledSimulatorFiles("/none/x_/emu"));
    }

    @Test
    public void permissionIsAskedThenHeld() {
        assertTrue(game.LacksPermission(Manifest.permission.CAMERA));
        // Without the permission, CheckPermission returns false and asks for it with request code
        // 9.
        assertFalse(game.CheckPermission(Manifest.permission.CAMERA, 9));
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(9, request.requestCode);
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once granted, the same call returns true.
        assertTrue(game.CheckPermission(Manifest.permission.CAMERA, 9));
    }

    @Test
    public void apkInstallAndClipboard() {
        game.RunDownloadApk("/sdcard/game.apk");
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The path is exposed through the app's FileProvider authority under a root path, with
        // read access granted so the installer can open it.
        assertEquals("content://hcmix.cahx.obmelor.com.FileProvider/root/sdcard/game.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("application/vnd.android.package-archive", install.getType());
        game.copyTextToClipboard("code 42");
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void buglyTagsAndServerTypePref() {
        // CrashReport is initialised first, so the values set through the game can be read back.
        CrashReport.initCrashReport(game.getBaseContext());
        game.BuglyPutUserData("role", "r1");
        game.setBuglyAppChannel("vivo");
        assertEquals("r1", CrashReport.getUserData(game, "role"));
        assertEquals("vivo", CrashReport.getAppChannel());
        // setPrefs stores only the BuglyServerType key; "Other" reads back as null.
        game.setPrefs("BuglyServerType", "2");
        game.setPrefs("Other", "3");
        assertEquals("2", com.obmelor.util.SYUtil.getStringPrefsValue(game, "BuglyServerType"));
        assertEquals(null, com.obmelor.util.SYUtil.getStringPrefsValue(game, "Other"));
    }

    /**
     * Writes a blank PNG of the given size to the same cache file on every call.
     */
    private File picture(int width, int height) throws Exception {
        File picked = new File(game.getCacheDir(), "picked.png");
        try (FileOutputStream png = new FileOutputStream(picked)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        return picked;
    }

    /** The game asks for a gallery photo, and the gallery answers with the picture. */
    private WebcamActivity pickFromGallery(File picked, String dir, String name, boolean noCrop) {
        // With noCrop true the picked picture is saved directly; with false the cropper runs
        // first, as the tests below expect.
        game.startWebcamService("OpenPhotoGallery", dir, name, 256, 256, noCrop);
        shadowOf(Looper.getMainLooper()).idle();
        // The WebcamActivity is built from the intent the game started, then answers the pick with
        // a file Uri of the picture.
        WebcamActivity webcam = Robolectric.buildActivity(WebcamActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(webcam).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(webcam).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return webcam;
    }

    /** The cropper the activity started writes the picture to the media store entry it was given, and answers OK. */
    private static void cropTo(WebcamActivity webcam, File picture) throws Exception {
        ShadowActivity.IntentForResult crop;
        // Skips other started activities until the CROP request.
        do {
            crop = shadowOf(webcam).getNextStartedActivityForResult();
        } while (!"com.android.camera.action.CROP".equals(crop.intent.getAction()));
        try (OutputStream out = webcam.getContentResolver().openOutputStream(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(picture.toPath(), out);
        }
        // RESULT_OK comes with no data, so the activity must read the picture back from the output
        // Uri.
        shadowOf(webcam).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void galleryPhotoSavedAsJpeg() throws Exception {
        String dir = game.getFilesDir() + "/photos/";
        WebcamActivity webcam = pickFromGallery(picture(1024, 768), dir, "head.jpg", true);
        assertTrue(printed().contains("[unity] PluginManager.MessageArrive(success)"));
        assertTrue(webcam.isFinishing());
        byte[] saved = Files.readAllBytes(new File(dir, "head.jpg").toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG was re-encoded.
        assertEquals((byte) 0xFF, saved[0]);
        assertEquals((byte) 0xD8, saved[1]);
        // wider than 512: halved to 512 wide
        assertEquals(512, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
        // 768 halved is 384, keeping the 4:3 shape.
        assertEquals(384, BitmapFactory.decodeByteArray(saved, 0, saved.length).getHeight());
    }

    @Test
    public void galleryPhotoCroppedThroughTheMediaStore() throws Exception {
        File picked = picture(600, 1500);
        String dir = game.getFilesDir() + "/photos/";
        WebcamActivity webcam = pickFromGallery(picked, dir, "crop.jpg", false);
        cropTo(webcam, picked);
        assertTrue(printed().contains("[unity] PluginManager.MessageArrive(success)"));
        assertTrue(webcam.isFinishing());
        // more than twice as high as wide: scaled to 1024 high
        Bitmap saved = BitmapFactory.decodeFile(dir + "crop.jpg");
        // 600 × 1024 / 1500 is 409.6, rounded to 410.
        assertEquals(410, saved.getWidth());
        assertEquals(1024, saved.getHeight());
    }

    @Test
    public void galleryPhotoThatCannotBeSavedIsReported() throws Exception {
        File picked = picture(300, 300);
        // The target directory lies under an existing regular file, so it cannot be created and
        // saving fails.
        pickFromGallery(picked, picked.getPath() + "/", "head.jpg", true);
        assertTrue(printed(), printed().contains("[unity] PluginManager.MessageArrive(保存照片失败"));
    }

    @Test
    public void croppedPhotoThatCannotBeSavedIsReported() throws Exception {
        File picked = picture(300, 300);
        // The same unwritable directory, reached after the cropper answers.
        WebcamActivity webcam = pickFromGallery(picked, picked.getPath() + "/", "crop.jpg", false);
        cropTo(webcam, picked);
        assertTrue(printed(), printed().contains("[unity] PluginManager.MessageArrive(保存照片失败"));
    }

    @Test
    public void takenPhotoGoesToTheCropperGrantedAtTheGivenAspect() {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // Registers a camera activity for ACTION_IMAGE_CAPTURE so the capture intent resolves.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // The 400 by 300 must come back as the cropper's aspectX and aspectY.
        game.startWebcamService("TakePhoto", game.getFilesDir() + "/photos/", "shot.jpg", 400, 300, false);
        shadowOf(Looper.getMainLooper()).idle();
        WebcamActivity webcam = Robolectric.buildActivity(WebcamActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult started;
        // Skips started activities until the capture request.
        do {
            started = shadowOf(webcam).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        // The camera answers OK with no data, which must lead on to the cropper.
        shadowOf(webcam).receiveResult(started.intent, Activity.RESULT_OK, null);
        Intent crop = shadowOf(webcam).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(400, crop.getIntExtra("aspectX", 0));
        assertEquals(300, crop.getIntExtra("aspectY", 0));
        // The cropper is granted read access to the taken photo's Uri.
        assertTrue((crop.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void javaCallBridgeAndVerifyToken() throws Exception {
        // javaCallInt calls a method by name and returns its result as text: "true" here, and null
        // for an unknown name.
        assertEquals("true", game.javaCallInt("LacksPermission", Manifest.permission.CAMERA));
        assertEquals(null, game.javaCallInt("NoSuchMethod", "x"));
        game.javaCallVoid("HideWellcomeDialog");
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer player = (UnityPlayer) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, count(player, ImageView.class));

        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "dev9");
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // VerifyAgain takes a timestamp and a base64 public key and logs a code 1005 message whose
        // JSON holds device_token.
        game.VerifyAgain("1700", Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT));
        String token = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            int at = item.msg.indexOf("code=1005 msg=");
            // 14 is the length of "code=1005 msg=", so the JSON starts right after it. A later
            // matching log line replaces an earlier one.
            if (at >= 0) token = new org.json.JSONObject(item.msg.substring(at + 14)).getString("device_token");
        }
        String plain = new String(Base64.decode(token, Base64.DEFAULT), StandardCharsets.UTF_8);
        assertTrue(plain, plain.startsWith("deviceid=dev9&ts=1700&sign="));
        // Adding 6 skips "&sign="; the value is base64 twice over, then RSA ciphertext.
        byte[] sign = Base64.decode(Base64.decode(plain.substring(plain.indexOf("&sign=") + 6), Base64.DEFAULT), Base64.DEFAULT);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // Decrypting with the private key gives the device id followed by the timestamp: "dev9" +
        // "1700".
        assertEquals("dev91700", new String(rsa.doFinal(sign), StandardCharsets.UTF_8));
    }
}
