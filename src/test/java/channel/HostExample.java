/*
 * Drives one Channel through init with consent, login, role reports, a payment, lifecycle calls,
 * the exit dialog and logout, printing each step instead of asserting. Every aggregator callback
 * prints a line, and press prints which button of which dialog it clicks. The GameBegin log also
 * goes to standard output, so the printout shows how Channel's calls and the SDK's calls
 * interleave.
 */
package channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.qike.quickey.callback.KExitCallback;
import com.qike.quickey.callback.KLoginCallback;
import com.qike.quickey.callback.KLogoutCallback;
import com.qike.quickey.callback.KPayCallback;
import com.qike.quickey.callback.KPlatformInitCallback;
import com.qike.quickey.platform.bean.KOrderInfo;
import com.qike.quickey.platform.bean.KPayInfo;
import com.qike.quickey.platform.bean.KRoleInfo;
import com.qike.quickey.platform.bean.KUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The start: plays the aggregator's part and drives Channel through its jobs. Run: mvn -q test -Dtest=HostExample */
@RunWith(RobolectricTestRunner.class)
public class HostExample implements KPlatformInitCallback, KLoginCallback, KLogoutCallback, KPayCallback, KExitCallback {
    public void initSuccess() { System.out.println("init: success"); }
    public void initFailed(String msg) { System.out.println("init: failed " + msg); }
    public void onUserLogout() { System.out.println("init callback: user logged out"); }
    public void onSuccess(KUserInfo user, String extra, boolean isFirst) {
        System.out.println("login: uid " + user.uid + ", account " + user.userName + ", token " + user.token);
    }
    public void onSuccess(KOrderInfo order) { System.out.println("pay: success " + order.innerOrderID); }
    /**
     * The message is quoted so that an empty failure text still shows.
     */
    public void onFailed(String msg) { System.out.println("pay: failed (unpaid) '" + msg + "'"); }
    public void exit() { System.out.println("exit: the game exits"); }
    public void onSuccess() { System.out.println("logout: done"); }

    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Uses the latest dialog, so a dialog must have been shown just before.
        System.out.println("pressing " + dialog.getButton(button).getText() + " in " + shadowOf(dialog).getTitle());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        // Set before any SDK call, so every GameBegin log line is printed too.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Channel channel = new Channel();
        System.out.println("platform " + channel.getPlatformID() + " version " + channel.getPlatformVersion()
                + ", init location " + channel.getInitLocation() + ", exit page " + channel.hasExitPage()
                + ", user centre " + channel.hasUserCenter() + ", BBS " + channel.hasBBS()
                + ", feedback " + channel.hasFeedBack());

        channel.init(activity, this);
        // Agreeing to the privacy dialog is what reports init success.
        press(AlertDialog.BUTTON_POSITIVE);

        channel.login(this);
        System.out.println("isLogin " + channel.isLogin());

        KRoleInfo role = new KRoleInfo("s1", "r1001", "Hero", 7);
        channel.createRole(role);
        channel.roleUpgrade(role);
        channel.enterGame(role);

        // Nothing sets a charge result here, so GameBegin answers with its default status 0. This
        // prints a payment failure with an empty message.
        channel.pay("order-1", "http://localhost/notify", new KPayInfo("gem60", "extra"), this);

        channel.onStart(activity);
        channel.onResume(activity);
        channel.onPause(activity);
        channel.onStop(activity);
        channel.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        channel.onRequestPermissionsResult(2, new String[]{"android.permission.CAMERA"}, new int[]{0});

        channel.exitPage(this);
        // Confirming calls exit on this callback, and as ChannelTest checks, the activity keeps
        // running.
        press(AlertDialog.BUTTON_POSITIVE);

        // Prints the user-logged-out line from the init callback before logout: done.
        channel.logout(this);
        System.out.println("isLogin " + channel.isLogin());
        channel.onDestory(activity);
    }
}
