/*
 * Robolectric tests for Channel, with the test class itself acting as every aggregator callback.
 * Each callback call appends a text marker to events, or keeps its user or order object, so each
 * test asserts on the exact sequence Channel produced. Most tests first agree to the privacy
 * dialog through initAgreed. Calls into GameBegin are checked through its log lines under the tag
 * GameBegin. Dialog buttons are pressed through ShadowAlertDialog, and the main looper is idled so
 * that posted work runs.
 */
package channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;

import com.gamebegin.sdk.GameBegin;
import com.qike.quickey.callback.KExitCallback;
import com.qike.quickey.callback.KLoginCallback;
import com.qike.quickey.callback.KLogoutCallback;
import com.qike.quickey.callback.KPayCallback;
import com.qike.quickey.callback.KPlatformInitCallback;
import com.qike.quickey.platform.bean.KOrderInfo;
import com.qike.quickey.platform.bean.KPayInfo;
import com.qike.quickey.platform.bean.KRoleInfo;
import com.qike.quickey.platform.bean.KUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Plays the aggregator's callbacks and records what Channel reports. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest implements KPlatformInitCallback, KLoginCallback, KLogoutCallback, KPayCallback, KExitCallback {
    private Activity activity;
    private Channel channel;
    /**
     * Holds markers in call order. Login and pay success add no marker but keep their objects in
     * user and order, so the expected lists hold only init, logout, pay-failure and exit calls.
     */
    private final List<String> events = new ArrayList<>();
    private KUserInfo user;
    private KOrderInfo order;

    public void initSuccess() { events.add("initSuccess"); }
    public void initFailed(String msg) { events.add("initFailed " + msg); }
    public void onUserLogout() { events.add("onUserLogout"); }
    /**
     * This is the logout callback's onSuccess. It is recorded as logout so it can be told apart
     * from onUserLogout on the init callback.
     */
    public void onSuccess() { events.add("logout"); }
    public void onSuccess(KUserInfo userInfo, String extra, boolean isFirst) { user = userInfo; }
    public void onSuccess(KOrderInfo orderInfo) { order = orderInfo; }
    public void onFailed(String msg) { events.add("payFailed " + msg); }
    public void exit() { events.add("exit"); }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Channel is new for each test, but GameBegin keeps static state across tests, such as its
        // instance and a guest counter. That is why the login test checks only the guest prefix of
        // the uid.
        channel = new Channel();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Runs the work the click posted to the main looper, so its callbacks have happened before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void initAgreed() {
        channel.init(activity, this);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    private static String sdkLog() {
        // Each message ends in a newline, so a test can match consecutive calls as one string,
        // such as onCreation Hero r9 followed by onLevel 12.
        return ShadowLog.getLogsForTag("GameBegin").stream().map(item -> item.msg + "\n").collect(Collectors.joining());
    }

    @Test
    public void initAfterConsentReportsSuccessAndSetsUpExitDialog() {
        initAgreed();
        assertEquals(List.of("initSuccess"), events);
        channel.exitPage(this);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit game|Leave the game now?|Exit|Cancel", shadowOf(exit).getTitle() + "|" + shadowOf(exit).getMessage()
                + "|" + exit.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "|" + exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void declinedPrivacyIsAskedAgainOneSecondLater() {
        channel.init(activity, this);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(events.isEmpty());
        // 900 ms after declining, the same dialog is still the latest. After 100 ms more, one
        // second in all, a new privacy dialog has been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
    }

    private File mountedObb() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String pkg = activity.getPackageName();
        // For package p the path is Android/obb/p/main.1.p.obb under external storage.
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
        // Only the folder is made, not the file, so missingObbOrSdCardFailsInit gets a mounted
        // card with no OBB.
        obb.getParentFile().mkdirs();
        return obb;
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Polls up to 100 times at 50 ms each, 5 seconds in all, and idles the main looper each
        // round so that Handler messages are delivered. On timeout it returns quietly, and the
        // assertion that follows fails.
        for (int i = 0; i < 100 && events.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void obbIsUnpackedThenFoundCurrent() throws Exception {
        File obb = mountedObb();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry(".game.xml"));
            zip.write("<config><version>1.0</version></config>".getBytes());
            zip.putNextEntry(new ZipEntry("main.dat"));
            zip.write(new byte[4096]);
        }
        initAgreed();
        channel.todoinitobb(this, activity);
        // Expects two events: the first initSuccess comes from consent, and the second comes once
        // the OBB is unpacked.
        awaitEvents(2);
        // Entries land under game/ in external storage, and main.dat keeps its 4096 bytes.
        assertEquals(4096, new File(Environment.getExternalStorageDirectory(), "game/main.dat").length());
        assertEquals(List.of("initSuccess", "initSuccess"), events);

        // The unpacked copy is current: the second run inits at once and needs no OBB.
        assertTrue(obb.delete());
        channel.todoinitobb(this, activity);
        assertEquals(List.of("initSuccess", "initSuccess", "initSuccess"), events);
    }

    @Test
    public void invalidOrUnextractableObbFailsInit() throws Exception {
        File obb = mountedObb();
        Files.write(obb.toPath(), "not a zip".getBytes());
        initAgreed();
        channel.todoinitobb(this, activity);
        // A file that is not a zip fails at once, so events.get(1) is read without waiting.
        assertEquals("initFailed 初始化失败", events.get(1));

        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("main.dat"));
        }
        // A directory already at game/main.dat makes writing that entry as a file fail, and init
        // must then report failure as the third event.
        new File(Environment.getExternalStorageDirectory(), "game/main.dat/x").mkdirs();
        channel.todoinitobb(this, activity);
        awaitEvents(3);
        assertEquals("initFailed 初始化失败", events.get(2));
    }

    @Test
    public void missingObbOrSdCardFailsInit() {
        initAgreed();
        mountedObb();
        // The card is mounted and the folder exists but the OBB file does not, which fails init
        // and shows the toast checked below.
        channel.todoinitobb(this, activity);
        assertEquals(List.of("initSuccess", "initFailed 初始化失败"), events);
        assertEquals("没有找到obb文件", ShadowToast.getTextOfLatestToast());

        // With no card at all, init fails with a different toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        channel.todoinitobb(this, activity);
        assertEquals("initFailed 初始化失败", events.get(2));
        assertEquals("not found sd", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginReportsUserAndTurnsFloatMenuOnOnce() {
        initAgreed();
        assertFalse(channel.isLogin());
        channel.login(this);
        assertTrue(channel.isLogin());
        assertTrue(user.uid.startsWith("guest"));
        assertEquals(user.uid, user.userName);
        assertFalse(user.token.isEmpty());
        assertTrue(sdkLog().contains("onReady"));
        channel.login(this);
        // Splitting with limit -1 keeps trailing empty parts, so the part count minus one is the
        // number of occurrences. A second login must not call floatMenuOn again.
        assertEquals(1, sdkLog().split("floatMenuOn", -1).length - 1);
    }

    @Test
    public void logoutReachesInitCallbackAndHidesFloatMenu() {
        initAgreed();
        channel.login(this);
        channel.logout(this);
        assertFalse(channel.isLogin());
        // Logout reaches onUserLogout on the init callback before the logout callback's own
        // onSuccess.
        assertEquals(List.of("initSuccess", "onUserLogout", "logout"), events);
        assertFalse(GameBegin.getInstance().isFloatMenuOn());
    }

    @Test
    public void payWithStatusOneSucceeds() {
        initAgreed();
        // The next charge answers with status 1. GameBegin resets the result to unpaid after each
        // charge, so the setting does not carry into later charges.
        GameBegin.setChargeResult("{\"status\":1}");
        channel.pay("order-7", "http://notify", new KPayInfo("gem60", "extra"), this);
        // Both order IDs equal the inner order ID, custom_define comes from KPayInfo, and status
        // is the string 1.
        assertEquals("order-7 order-7 extra 1", order.innerOrderID + " " + order.channelOrderID + " " + order.custom_define + " " + order.status);
        assertTrue(sdkLog().contains("charge gem60 x1 order order-7"));
    }

    @Test
    public void payOtherStatusNullOrBadResultFails() {
        initAgreed();
        KPayInfo gem = new KPayInfo("gem60", "extra");
        // The charge result is still the default status 0 here. Then come null and a text that is
        // not JSON, and each of the three gives onFailed with an empty message.
        channel.pay("order-1", "", gem, this);
        GameBegin.setChargeResult(null);
        channel.pay("order-2", "", gem, this);
        GameBegin.setChargeResult("not json");
        channel.pay("order-3", "", gem, this);
        assertEquals(List.of("initSuccess", "payFailed ", "payFailed ", "payFailed "), events);
        assertNull(order);
    }

    @Test
    public void exitConfirmCallsExitCancelDoesNothingNoCallbackFinishes() {
        initAgreed();
        channel.exitPage(this);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("initSuccess"), events);
        channel.exitPage(this);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("initSuccess", "exit"), events);
        // Confirming with a callback calls exit and leaves the activity running. With a null
        // callback, confirming finishes the activity.
        assertFalse(activity.isFinishing());
        channel.exitPage(null);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roleReportsReachSdk() {
        initAgreed();
        KRoleInfo role = new KRoleInfo("s1", "r9", "Hero", 12);
        channel.createRole(role);
        channel.roleUpgrade(role);
        channel.enterGame(role);
        // onPlay prints a map whose entry order is not fixed, so each key=value pair is checked on
        // its own. Turning the closing brace into a comma makes the last entry end in a comma like
        // the others. gameCoin=, means an empty value.
        String log = sdkLog().replace('}', ',');
        for (String part : new String[]{"onCreation Hero r9\nonLevel 12\nonPlay {", "serverId=s1", "roleId=r9", "roleName=Hero",
                "roleLevel=12", "gameCoin=,", "topupMoney=,"}) {
            assertTrue(part, log.contains(part));
        }
    }

    @Test
    public void lifecycleAndResultsReachSdk() {
        channel.onStart(activity);
        channel.onResume(activity);
        channel.onPause(activity);
        channel.onStop(activity);
        channel.onDestory(activity);
        channel.onActivityResult(activity, 3, Activity.RESULT_OK, null);
        channel.onRequestPermissionsResult(4, new String[]{"p"}, new int[]{0});
        // onDestory is forwarded as onDestroy, and RESULT_OK is logged as -1.
        assertEquals("onStart\nonResume\nonPause\nonStop\nonDestroy\nonActivityResult 3 -1\n"
                + "onRequestPermissionsResult 4 [p] [0]\n", sdkLog());
    }
}
