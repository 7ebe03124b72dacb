// Stand-in for the publisher's SDK.
package com.gamebegin.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.gamebegin.sdk.ui.ExitDialogListener;
import com.gamebegin.sdk.webdialog.ChargeDialogListener;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

public class GameBegin {
    private static final String TAG = "GameBegin";
    private static final String UNPAID = "{\"status\":0}";
    private static GameBegin instance;
    private static AlertDialog.Builder exitDialog;
    private static String chargeResult = UNPAID;
    private static int guests;

    private final Activity activity;
    private GBListener logoutListener;
    private boolean floatMenu;

    private GameBegin(Activity activity) {
        this.activity = activity;
    }

    public static GameBegin getInstance(Activity activity, String gameId, String sdkSecret, int mode,
                                        String language, boolean debug, boolean landscape) {
        instance = new GameBegin(activity);
        return instance;
    }

    public static GameBegin getInstance() {
        return instance;
    }

    public static void privacyPolicy(Activity activity, final GBListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy policy")
                .setMessage("Agree to the privacy policy to play.")
                .setCancelable(false)
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.message(true);
                    }
                })
                .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.message(false);
                    }
                })
                .show();
    }

    public static void initExitDialog(String title, String message, String confirm, final ExitDialogListener onConfirm,
                                      String cancel, final ExitDialogListener onCancel) {
        exitDialog = new AlertDialog.Builder(instance.activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConfirm.onClick();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel.onClick();
                    }
                });
    }

    public static void showExitDialog() {
        exitDialog.show();
    }

    /** Sets the result that the next charge answers with; only a test's own call may use it. */
    public static void setChargeResult(String result) {
        chargeResult = result;
    }

    public void setLogoutListener(GBListener listener) {
        logoutListener = listener;
    }

    public void login(Activity activity, GBListener listener) {
        int code = ++guests;
        listener.afterLogin(code, "guest" + code, UUID.randomUUID().toString());
    }

    public void logout(Activity activity) {
        Log.i(TAG, "logout");
        logoutListener.afterLogout();
    }

    public void charge(String productId, int quantity, String orderId, ChargeDialogListener listener) {
        String result = chargeResult;
        chargeResult = UNPAID;
        Log.i(TAG, "charge " + productId + " x" + quantity + " order " + orderId + ": " + result);
        listener.afterClose(result);
    }

    public void onReady(Activity activity) {
        Log.i(TAG, "onReady");
    }

    public void onCreation(String roleName, String roleId) {
        Log.i(TAG, "onCreation " + roleName + " " + roleId);
    }

    public void onLevel(int level) {
        Log.i(TAG, "onLevel " + level);
    }

    public void onPlay(Activity activity, Map<String, String> data) {
        Log.i(TAG, "onPlay " + data);
    }

    public void floatMenuOn(int x, int y) {
        floatMenu = true;
        Log.i(TAG, "floatMenuOn " + x + "," + y);
    }

    public void floatMenuOff() {
        floatMenu = false;
        Log.i(TAG, "floatMenuOff");
    }

    public boolean isFloatMenuOn() {
        return floatMenu;
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
