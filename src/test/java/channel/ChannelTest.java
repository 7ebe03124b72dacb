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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private Activity activity;
    private Channel channel;
    private final Recorder recorder = new Recorder();

    /** Plays the aggregator's callbacks and records what Channel reports. */
    static class Recorder implements KPlatformInitCallback, KLoginCallback, KLogoutCallback, KPayCallback, KExitCallback {
        final List<String> events = new ArrayList<>();
        KUserInfo user;
        KOrderInfo order;

        public void initSuccess() { events.add("initSuccess"); }
        public void initFailed(String msg) { events.add("initFailed " + msg); }
        public void onUserLogout() { events.add("onUserLogout"); }
        public void onSuccess(KUserInfo userInfo, String extra, boolean isFirst) { user = userInfo; }
        public void onSuccess(KOrderInfo orderInfo) { order = orderInfo; }
        public void onFailed(String msg) { events.add("payFailed " + msg); }
        public void exit() { events.add("exit"); }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new Channel();
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void initAgreed() {
        channel.init(activity, recorder);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    private static String sdkLog() {
        return ShadowLog.getLogsForTag("GameBegin").stream().map(item -> item.msg + "\n").collect(Collectors.joining());
    }

    @Test
    public void initAfterConsentReportsSuccessAndSetsUpExitDialog() {
        initAgreed();
        assertEquals(List.of("initSuccess"), recorder.events);
        channel.exitPage(recorder);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit game|Leave the game now?|Exit|Cancel", shadowOf(exit).getTitle() + "|" + shadowOf(exit).getMessage()
                + "|" + exit.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "|" + exit.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void declinedPrivacyIsAskedAgainOneSecondLater() {
        channel.init(activity, recorder);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(recorder.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(first, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("initSuccess"), recorder.events);
    }

    @Test
    public void obbIsUnpackedThenFoundCurrent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        String pkg = activity.getPackageName();
        File obb = new File(sd, "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry(".game.xml"));
            zip.write("<config><version>1.0</version></config>".getBytes());
            zip.putNextEntry(new ZipEntry("main.dat"));
            zip.write(new byte[4096]);
        }
        initAgreed();
        channel.todoinitobb(recorder, activity);
        for (int i = 0; i < 100 && recorder.events.size() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4096, new File(sd, "game/main.dat").length());
        assertEquals(List.of("initSuccess", "initSuccess"), recorder.events);

        // The unpacked copy is current: the second run inits at once and needs no OBB.
        assertTrue(obb.delete());
        channel.todoinitobb(recorder, activity);
        assertEquals(List.of("initSuccess", "initSuccess", "initSuccess"), recorder.events);
    }

    @Test
    public void missingObbFailsInitAndNoSdCardStops() {
        initAgreed();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        channel.todoinitobb(recorder, activity);
        assertEquals(List.of("initSuccess", "initFailed 初始化失败"), recorder.events);
        assertEquals("没有找到obb文件", ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        channel.todoinitobb(recorder, activity);
        assertEquals(2, recorder.events.size());
        assertEquals("not found sd", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginReportsUserAndTurnsFloatMenuOnOnce() {
        initAgreed();
        assertFalse(channel.isLogin());
        channel.login(recorder);
        assertTrue(channel.isLogin());
        assertEquals("guest" + recorder.user.uid, recorder.user.userName);
        assertFalse(recorder.user.token.isEmpty());
        assertTrue(sdkLog().contains("onReady"));
        channel.login(recorder);
        assertTrue(GameBegin.getInstance().isFloatMenuOn());
        assertEquals(1, sdkLog().split("floatMenuOn", -1).length - 1);
    }

    @Test
    public void logoutReachesInitCallbackAndHidesFloatMenu() {
        initAgreed();
        channel.login(recorder);
        channel.logout(recorder);
        assertFalse(channel.isLogin());
        assertEquals(List.of("initSuccess", "onUserLogout"), recorder.events);
        assertFalse(GameBegin.getInstance().isFloatMenuOn());
    }

    @Test
    public void payWithStatusOneSucceeds() {
        initAgreed();
        GameBegin.setChargeResult("{\"status\":1}");
        channel.pay("order-7", "http://notify", new KPayInfo("gem60", "extra"), recorder);
        KOrderInfo order = recorder.order;
        assertEquals("order-7 order-7 extra 1", order.innerOrderID + " " + order.channelOrderID + " " + order.custom_define + " " + order.status);
        assertTrue(sdkLog().contains("charge gem60 x1 order order-7"));
    }

    @Test
    public void payOtherStatusFailsAndNullOrBadResultReportsNothing() {
        initAgreed();
        KPayInfo gem = new KPayInfo("gem60", "extra");
        channel.pay("order-1", "", gem, recorder);
        GameBegin.setChargeResult(null);
        channel.pay("order-2", "", gem, recorder);
        GameBegin.setChargeResult("not json");
        channel.pay("order-3", "", gem, recorder);
        assertEquals(List.of("initSuccess", "payFailed "), recorder.events);
        assertNull(recorder.order);
    }

    @Test
    public void exitConfirmCallsExitCancelDoesNothingNoCallbackFinishes() {
        initAgreed();
        channel.exitPage(recorder);
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("initSuccess"), recorder.events);
        channel.exitPage(recorder);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("initSuccess", "exit"), recorder.events);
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
        assertEquals("onStart\nonResume\nonPause\nonStop\nonDestroy\nonActivityResult 3 -1\n"
                + "onRequestPermissionsResult 4 [p] [0]\n", sdkLog());
    }
}
