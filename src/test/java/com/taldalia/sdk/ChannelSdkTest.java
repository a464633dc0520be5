/*
 * Drives GameMainActivity the way the game does and checks two outputs: the messages its Unity
 * callbacks print, which the Printed rule captures, and the requests StubServer records. Several
 * tests share JVM-wide statics such as PrivacyActivity.approveCallbacked, SharePluginSDK.mInstance
 * and LogUtils.state, and reset them by reflection before use. Tests that need an initialised SDK
 * call startGame first, which agrees to the consent popup if one is shown. Request lists on the
 * server only grow, so each test reads a baseline count and indexes the requests it triggers from
 * that count.
 */
package com.taldalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Printed.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.obmelor.cahx.GameMainActivity;
import com.taldalia.sdk.extension.plugin.activity.PrivacyActivity;
import com.taldalia.sdk.log.LogUtils;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import hcmix.cahx.obmelor.com.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import testsupport.Printed;

/** The channel jobs, driven through GameMainActivity as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSdkTest {
    /**
     * The JSON is left without its closing brace. Tests append ",\"vip\":0}" to make a complete
     * order, or just "}" to produce an order that lacks the vip key.
     */
    private static final String PAY = "{\"buyNum\":1,\"coinNum\":60,\"price\":6,\"productId\":\"p6\",\"productName\":\"60钻石\","
            + "\"productDesc\":\"60钻石\",\"roleID\":\"r1\",\"roleLevel\":3,\"roleName\":\"Ann\",\"serverID\":\"s1\","
            + "\"serverName\":\"S1\",\"PayNotifyUrl\":\"\",\"extension\":\"{}\",\"currency\":\"CNY\"";
    /**
     * The rule swaps System.out before each test, so unity() and text() see only what the current
     * test printed.
     */
    @Rule
    public final Printed printed = new Printed();
    /**
     * The controller is kept so that goingToBackgroundRaises991009 can drive the pause and stop
     * lifecycle steps itself.
     */
    private ActivityController<GameMainActivity> controller;
    private GameMainActivity game;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    private String unity(String method) {
        return printed.unity(method);
    }

    /**
     * Statics are set on the class with a null receiver, which lets tests undo state that earlier
     * tests in the same JVM left behind.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Peeking first covers an empty queue. Reading the intent takes it off the queue, so an intent
     * for any activity other than PrivacyActivity is dropped and later calls will not see it.
     */
    private Intent nextPopup() {
        Intent next = shadowOf(game).peekNextStartedActivityForResult() == null ? null
                : shadowOf(game).getNextStartedActivityForResult().intent;
        return next != null && PrivacyActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    /**
     * Drains the queue of started activities until one matches. Every non-matching intent it
     * passes over is discarded.
     */
    private Intent started(java.util.function.Predicate<Intent> wanted) {
        for (Intent i; (i = shadowOf(game).getNextStartedActivity()) != null; ) {
            if (wanted.test(i)) return i;
        }
        return null;
    }

    /**
     * Robolectric only records started activities and never launches them, so the popup is built
     * from the captured intent and taken through setup().
     */
    private Activity popup(Intent intent) {
        return Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
    }

    /** The game up and its init answered (consent given on the way, when asked). */
    private void startGame() throws Exception {
        // Consent may already be recorded from an earlier test, so the wait loop clicks agree only
        // when a popup actually appears and otherwise just waits for onInitResult.
        controller = Robolectric.buildActivity(GameMainActivity.class).setup();
        game = controller.get();
        assertTrue("no init result", waitFor(() -> {
            Intent ask = nextPopup();
            if (ask != null) popup(ask).findViewById(R.id.sy_btn_agree).performClick();
            return unity("onInitResult") != null;
        }));
    }

    @Test
    public void consentIsAskedAndInitGoesOnOnceGiven() throws Exception {
        // Resetting the flag makes the popup appear again even if an earlier test agreed to it.
        setStatic(PrivacyActivity.class, "approveCallbacked", false);
        // the reports of earlier inits have all arrived once none comes for half a second
        for (int n = -1; n != StubServer.received("/data/userEntry").size() + StubServer.received("/data/funnelEvent").size(); Thread.sleep(500))
            n = StubServer.received("/data/userEntry").size() + StubServer.received("/data/funnelEvent").size();
        // These counts are read after the earlier reports have settled, so the indexes used below
        // point at the requests this init sends.
        int actives = StubServer.received("/data/deviceActive").size();
        int entries = StubServer.received("/data/userEntry").size();
        int funnels = StubServer.received("/data/funnelEvent").size();
        game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        Intent[] ask = new Intent[1];
        assertTrue("no popup", waitFor(() -> (ask[0] = nextPopup()) != null));
        // No init result may be printed while consent is still pending.
        assertEquals(null, unity("onInitResult"));
        Activity popup = popup(ask[0]);
        popup.findViewById(R.id.sy_btn_agree).performClick();
        // Agreeing must finish the popup with RESULT_OK.
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        assertTrue(waitFor(() -> unity("onInitResult") != null));
        JSONObject result = new JSONObject(unity("onInitResult"));
        assertEquals("1", result.getString("code"));
        assertEquals("init success", result.getString("msg"));
        // the init result's reports reach the server: activation, both entry steps, both funnel events
        assertTrue(waitFor(() -> StubServer.received("/data/userEntry").size() >= entries + 2
                && StubServer.received("/data/funnelEvent").size() >= funnels + 2));
        // The first deviceActive request after the baseline must carry the game's package name.
        assertEquals(game.getPackageName(), StubServer.received("/data/deviceActive").get(actives).params.get("packageName"));
        String steps = "";
        // The two entry steps are concatenated in arrival order, so "12" means step 1 arrived
        // before step 2.
        for (StubServer.Request r : StubServer.received("/data/userEntry").subList(entries, entries + 2)) steps += r.params.get("step");
        assertEquals("12", steps);
        // each activity's init listener reports, each event on its own thread: both kinds come, in any order
        assertTrue(waitFor(() -> {
            String events = "";
            List<StubServer.Request> sent = StubServer.received("/data/funnelEvent");
            for (StubServer.Request r : sent.subList(funnels, sent.size())) events += r.params.get("event");
            return events.contains("showFlash") && events.contains("showAdvice");
        }));
    }

    @Test
    public void refusingTwiceClosesPopupAndGameWithoutInitOrShare() throws Exception {
        setStatic(PrivacyActivity.class, "approveCallbacked", false);
        // SharePluginSDK.mInstance and shareStarted are cleared so that a share start would show
        // up as a new /api/share/config request.
        setStatic(SharePluginSDK.class, "mInstance", null);
        ReflectionHelpers.setField(TaldaLiaSDK.getInstance(), "shareStarted", false);
        int shareConfigs = StubServer.received("/api/share/config").size();
        game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        Intent[] ask = new Intent[1];
        assertTrue(waitFor(() -> (ask[0] = nextPopup()) != null));
        Activity popup = popup(ask[0]);
        popup.findViewById(R.id.sy_btn_disagree).performClick();
        // A single refusal must keep the popup open.
        assertFalse("one refusal closed it", popup.isFinishing());
        popup.findViewById(R.id.sy_btn_disagree).performClick();
        assertTrue(popup.isFinishing());
        assertTrue(game.isFinishing());
        // Robolectric does not return the popup's result to the game by itself, so it is delivered
        // here. The looper is then run for 2 s so any work that result posts has time to execute.
        shadowOf(game).receiveResult(ask[0], shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(null, unity("onInitResult"));
        // The count must not move from the value taken before the game was built.
        assertEquals(shareConfigs, StubServer.received("/api/share/config").size());
    }

    @Test
    public void loginAnswersWithTheServersToken() throws Exception {
        startGame();
        // The baseline count lets the check below read the verifyAccount request this login sends.
        int before = StubServer.received("/user/verifyAccount").size();
        game.ShowLoginView();
        assertTrue(waitFor(() -> unity("onLoginResult") != null));
        JSONObject token = new JSONObject(unity("onLoginResult"));
        assertEquals("1", token.getString("suc"));
        StubServer.Request verify = StubServer.received("/user/verifyAccount").get(before);
        // The sdkUserID in the token must match the openid inside the extension JSON the SDK sent
        // to verifyAccount.
        assertEquals(new JSONObject(verify.params.get("extension")).getString("openid"), token.getString("sdkUserID"));
        assertFalse(token.getString("token").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refusedLoginAnswersFailure() throws Exception {
        startGame();
        // The real handler is read from the private ROUTES map so that the finally block can
        // restore it. Until then, every verifyAccount request is refused with 403.
        Field routes = StubServer.class.getDeclaredField("ROUTES");
        routes.setAccessible(true);
        StubServer.Handler real = ((Map<String, StubServer.Handler>) routes.get(null)).get("/user/verifyAccount");
        StubServer.route("/user/verifyAccount", r -> {
            throw new StubServer.Refusal(403, "{}");
        });
        try {
            game.ShowLoginView();
            assertTrue(waitFor(() -> unity("onLoginResult") != null));
            // After a refused verification, the login result must be exactly {"suc":"0"}.
            assertEquals("{\"suc\":\"0\"}", unity("onLoginResult"));
        } finally {
            StubServer.route("/user/verifyAccount", real);
        }
    }

    @Test
    public void switchAccountReopensLogin() throws Exception {
        startGame();
        int before = StubServer.received("/user/verifyAccount").size();
        // A switch must print an empty onSwitchAccount message, then a login result, and send
        // exactly one new verifyAccount request.
        game.SwitchAccount();
        assertTrue(waitFor(() -> unity("onLoginResult") != null));
        assertEquals("", unity("onSwitchAccount"));
        assertEquals(before + 1, StubServer.received("/user/verifyAccount").size());
    }

    @Test
    public void payGetsOrderAndSignThenVivoAnswersUnpaid() throws Exception {
        startGame();
        int orders = StubServer.received("/pay/getOrderID").size();
        int signs = StubServer.received("/pay/getSign").size();
        game.ShowChargeView(PAY + ",\"vip\":0}");
        // the cashier answers -1 only to a signed order (else "支付失败")
        assertTrue(waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast())));
        // The productID sent with the order request must be the productId from PAY.
        assertEquals("p6", StubServer.received("/pay/getOrderID").get(orders).params.get("productID"));
        String orderId = StubServer.received("/pay/getSign").get(signs).params.get("orderId");
        assertTrue(orderId.startsWith("1001"));
    }

    @Test
    public void paidOrderMissedByTheGameIsCompletedAtNextLogin() throws Exception {
        startGame();
        game.ShowLoginView();
        assertTrue(waitFor(() -> unity("onLoginResult") != null));
        // VivoUnionSDK is made to answer -100 for this charge. The finally block sets -1 back even
        // if the wait fails, so later pay tests do not get -100.
        VivoUnionSDK.setPayResult(-100);
        try {
            game.ShowChargeView(PAY + ",\"vip\":0}");
            assertTrue(waitFor(() -> "未知状态，请查询订单".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            VivoUnionSDK.setPayResult(-1);
        }
        game.ShowLoginView();
        // The next login is checked through the printed output alone, by the text reOrder=true.
        assertTrue(waitFor(() -> printed.text().contains("reOrder=true")));
    }

    @Test
    public void payJsonMissingAKeyStartsNoPayment() throws Exception {
        startGame();
        int orders = StubServer.received("/pay/getOrderID").size();
        // Closing PAY with just "}" leaves out the vip key.
        game.ShowChargeView(PAY + "}");
        // The boolean result is ignored. The call only spends the full waitFor window giving an
        // order request the chance to appear, and none should.
        waitFor(() -> StubServer.received("/pay/getOrderID").size() > orders);
        assertEquals(orders, StubServer.received("/pay/getOrderID").size());
        // No toast of any kind may be shown for the rejected order.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitShowsVivoDialogAndConfirmEndsTheGame() throws Exception {
        startGame();
        setStatic(LogUtils.class, "state", "closed"); // no log upload to offer first
        game.ExitGame();
        // The latest dialog must be the exit dialog, and clicking its positive button must finish
        // the game once the looper has run.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }

    @Test
    public void queryAgeAnswersTheRealNameAge() throws Exception {
        startGame();
        // The age set on VivoUnionSDK must come back unchanged as the onQueryAgeResult message.
        VivoUnionSDK.setRealNameAge(20);
        game.QueryAge(1);
        assertTrue(waitFor(() -> unity("onQueryAgeResult") != null));
        assertEquals("20", unity("onQueryAgeResult"));
    }

    @Test
    public void forumAndStoreJumps() throws Exception {
        startGame();
        // Code 6 must start an intent whose data URI uses the vivogame scheme.
        game.userExtraMethodEntrance(6);
        assertNotNull(started(i -> i.getData() != null && "vivogame".equals(i.getData().getScheme())));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.bbk.appstore";
        // The package is installed into the shadow PackageManager, so function 8 finds it, reports
        // "8#true#…" and starts an intent addressed to that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        game.ExtendedFunctionInterface(8, "");
        assertTrue(unity("onExtendedFunctionInterface").startsWith("8#true#"));
        assertNotNull(started(i -> "com.bbk.appstore".equals(i.getPackage())));
    }

    @Test
    public void channelIdsComeFromTheConfig() {
        // startGame is not needed here, because the ids are read without waiting for init.
        game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        // TALDALIA_CHANNEL_ID, TALDALIA_SUB_CHANNEL_ID of taldalia_channel_config.properties
        assertEquals("7", game.GetChanleId());
        assertEquals("7001", game.GetSubChanleId());
    }

    @Test
    public void goingToBackgroundRaises991009() throws Exception {
        startGame();
        // activityCount is set to 1 so that the stop below starts from a known count, whatever
        // earlier tests left in the static.
        setStatic(com.taldalia.sdk.TaldaLiaApplication.class, "activityCount", 1);
        boolean[] seen = new boolean[1];
        // The listener is registered after init, so only events raised from here on are counted,
        // and OR-ing keeps seen true once any 991009 arrives.
        EventHandler.getInstance().addListener((c, code, ok, msg, obj) -> seen[0] |= code == 991009);
        controller.pause().stop();
        // The flag is checked without idling the looper, so 991009 must be raised during the pause
        // and stop calls themselves.
        assertTrue(seen[0]);
        assertEquals("", unity("OnPause"));
    }
}
