package channel;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.gamebegin.sdk.GBListener;
import com.gamebegin.sdk.GameBegin;
import com.gamebegin.sdk.ui.ExitDialogListener;
import com.gamebegin.sdk.webdialog.ChargeDialogListener;
import com.qike.quickey.callback.KExitCallback;
import com.qike.quickey.callback.KLoginCallback;
import com.qike.quickey.callback.KLogoutCallback;
import com.qike.quickey.callback.KPayCallback;
import com.qike.quickey.callback.KPlatformInitCallback;
import com.qike.quickey.platform.AbsPlatform;
import com.qike.quickey.platform.bean.KOrderInfo;
import com.qike.quickey.platform.bean.KPayInfo;
import com.qike.quickey.platform.bean.KRoleInfo;
import com.qike.quickey.platform.bean.KUserInfo;
import com.qike.quickey.utils.KUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends AbsPlatform {
    /**
     * Activity given to init; every later SDK call and dialog uses it.
     */
    private Activity mActivity;

    private GameBegin gameBegin;

    /**
     * Set by exitPage; the exit dialog's confirm button calls its exit() when set and otherwise
     * finishes mActivity.
     */
    private KExitCallback mExitCallback;
    /**
     * Tracks whether the float menu is on, so login turns it on only once and afterLogout turns it
     * off only when it is shown.
     */
    private boolean isFloating;

    /**
     * Kept from init so the handler, the consent retry and the logout listener can report to the
     * platform.
     */
    private KPlatformInitCallback kPlatformInitCallback;
    private ProgressDialog mProgressDialog;

    private KLogoutCallback mKlogoutCallback;

    private boolean isObb = false;// 改为false 可以不走obb 封装

    /**
     * flag for isLogin
     **/

    private boolean mIsLogin = false;

    //obb解压进度消息：10000显示，10001更新进度，10002完成后初始化，10003失败关闭
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so these dialog changes run on the UI thread whichever thread
        // posts the messages.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10000:
                    mProgressDialog.show();
                    break;
                case 10001:
                    // Percent is read from the message data under "PERCENT" and fits the dialog's
                    // maximum of 100.
                    mProgressDialog.setProgress(msg.getData().getInt("PERCENT"));
                    break;
                case 10002:
                    mProgressDialog.dismiss();
                    // Extraction finished, so init continues exactly as in the non-OBB path.
                    todoinit();
                    break;
                case 10003:
                    mProgressDialog.dismiss();
                    kPlatformInitCallback.initFailed("初始化失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取渠道SDK版本
     *
     * @return 版本名称
     */
    @Override
    public String getPlatformVersion() {
        return "2.9.1";
    }

    /**
     * 获取渠道SDK ID
     *
     * @return 渠道ID
     */
    @Override
    public String getPlatformID() {
        return "gbbeimeiandroid";
    }

    /**
     * 登录完成后获取登录状态
     *
     * @return 登录状态 true：已经登录，false：未登录
     */
    @Override
    public boolean isLogin() {
        return mIsLogin;
    }

    /**
     * 设置初始化信息
     *
     * @param landscape     true为横屏，false为竖屏
     */
    @Override
    public void setParam(JSONObject jsonObject, boolean landscape, boolean needGameDebug) {

    }

    @Override
    public int getInitLocation() {
        return 1;
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
        // Lifecycle hooks are static GameBegin calls, so they work even before the gameBegin
        // instance exists.
        GameBegin.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        GameBegin.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        GameBegin.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        GameBegin.onStop(activity);
    }

    @Override
    public void onDestory(Activity activity) {
        GameBegin.onDestroy(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the request code, result code and intent are forwarded; the activity argument is
        // not used.
        GameBegin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void init(Application application, KPlatformInitCallback callback) {

    }

    @Override
    public void init(final Activity activity, final KPlatformInitCallback callback) {
        mActivity = activity;
        kPlatformInitCallback = callback;
        // Shown on every init call; initSuccess can only come from inside the agreed branch.
        GameBegin.privacyPolicy(mActivity, new GBListener() {  //初始化方法触发隐私政策如用户隐私政策协议服务条款，用户不同意则不得进入游戏，结果返回在message中
            @Override
            public void message(boolean agreed) {
                super.message(agreed);
                if (agreed) {
                    //做游戏的操作
                    if (!isObb) {
                        //此处为正常游戏不走obb文件得代码
                        todoinit();
                    } else { //走obb文件

                        Log.i("message = ", agreed + "");

                        // The callback and activity passed here are the same ones stored in the
                        // fields above.
                        todoinitobb(callback, activity);
                    }
                } else {
                    Log.i("message = ", "点击取消");
                    //用户拒绝时1秒后重新弹出隐私政策
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            init(mActivity, kPlatformInitCallback);
                        }
                    }, 1000);

                }
            }
        });
    }

    //配置文件初始化

    public void todoinitobb(final KPlatformInitCallback callback, final Activity activity) {
        //使用非臃肿的进度条
        mProgressDialog = new ProgressDialog(mActivity);
        // Horizontal bar from 0 to 100, not cancelable, so the user cannot dismiss it while
        // extraction runs.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setTitle("loading");
        mProgressDialog.setMessage("Resource load does not consume traffic");

        String sdPath = "";
        // Extraction needs mounted external storage; otherwise a toast is shown and initFailed is
        // reported.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            try {
                // Assets config.properties supplies projectPath, the folder under the storage
                // root, and mainFileName, the file whose presence shows a finished extraction.
                InputStream is = activity.getAssets().open("config.properties");
                Properties properties = new Properties();
                properties.load(is);
                is.close();
                String projectPath = properties.getProperty("projectPath");
                String mainFileName = properties.getProperty("mainFileName");

                File resDir = new File(sdPath, projectPath);
                if (!resDir.exists()) {
                    resDir.mkdirs();
                }
                //从Android/obb目录读取obb，然后解压到sd卡

                String packageName = activity.getPackageName();
                //version
                String mainVersion = String.valueOf(activity.getPackageManager().getPackageInfo(packageName, 0).versionCode);
                String mainVersionName = String.valueOf(activity.getPackageManager().getPackageInfo(packageName, 0).versionName);
                // Version marker is a hidden file in resDir named after the folder, e.g.
                // projectPath "game" gives "game/.game.xml".
                File versionFile = new File(resDir, "." + projectPath + ".xml");
                File mainFile = new File(resDir, mainFileName);
                // Extraction is skipped only when the marker exists, its "version" value equals
                // versionName ignoring case, and the main file exists; an app update that changes
                // versionName forces a fresh extraction.
                boolean fileExists = versionFile.exists()
                        && mainVersionName.equalsIgnoreCase(ObbUtil.getXml(versionFile, "version"))
                        && mainFile.exists();

                if (!fileExists) {
                    // OBB lookup uses versionCode, not versionName, e.g. versionCode 12 gives
                    // Android/obb/<package>/main.12.<package>.obb.
                    File expPath = new File(sdPath + "/Android/obb/" + packageName); //obb文件所在目录
                    //判断主要版本的OBB文件是否存在
                    File mainFilePath = new File(expPath, "main." + mainVersion + "." + packageName + ".obb");
                    Log.i("ggfs", "init: " + "main." + mainVersion + "." + packageName + ".obb");
                    if (mainFilePath.exists()) {
                        ObbUtil.unZipFileWithProgress(mainFilePath, resDir.getAbsolutePath(), mHandler, false);
                    } else {
                        Toast.makeText(mActivity, "没有找到obb文件", Toast.LENGTH_LONG).show();
                        callback.initFailed("初始化失败");
                        return;
                    }

                } else {
                    // Resources are already current, so init goes on with no dialog.
                    todoinit();
                }

            } catch (IOException e) {
                // Config, package-lookup and zip failures all report the same initFailed message.
                e.printStackTrace();
                callback.initFailed("初始化失败");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                callback.initFailed("初始化失败");
            } catch (ZipException e) {
                e.printStackTrace();
                callback.initFailed("初始化失败");
            }


        } else {
            Toast.makeText(mActivity, "not found sd", Toast.LENGTH_LONG).show();
            callback.initFailed("初始化失败");
            return;
        }
    }

    public void todoinit() {

        String gameId = "YOUR_GAME_ID";
        String sdkSecret = "YOUR_SDK_SECRET";
        // The ID and secret go to getInstance along with the other fixed arguments.
        gameBegin = GameBegin.getInstance(mActivity, gameId, sdkSecret, 0, "en", false, false);

        //登出回調
        gameBegin.setLogoutListener(new GBListener() {     //监听登出的回调
            @Override
            public void afterLogout() {
                mIsLogin = false;
                kPlatformInitCallback.onUserLogout();
                if (mKlogoutCallback != null) {
                    mKlogoutCallback.onSuccess();
                }
                if (isFloating) {
                    hideFloatView();
                }
            }

        });

        // Reported after the logout listener is registered but before the exit dialog is
        // configured.
        kPlatformInitCallback.initSuccess();


        //初始化退出界面
         GameBegin.initExitDialog(mActivity.getResources().getString(KUtils.getIdByName(mActivity, "string", "mirage_exit_title")),
                 mActivity.getResources().getString(KUtils.getIdByName(mActivity,"string","mirage_exit_msg")),
                 mActivity.getResources().getString(KUtils.getIdByName(mActivity,"string","mirage_exit_true")),
                 new ExitDialogListener() {
             @Override
             public void onClick() {
                 if (mExitCallback == null) {
                     mActivity.finish();
                 } else {
                     mExitCallback.exit();
                 }
             }
         }, mActivity.getResources().getString(KUtils.getIdByName(mActivity, "string", "mirage_exit_false")),
                 new ExitDialogListener() {
                     @Override
                     public void onClick() {

                     }
                 });
    }

    /**
     * 响应游戏登录动作
     *
     * @param callback 登录回调
     */
    @Override
    public void login(final KLoginCallback callback) {
        // afterLogin ignores code, sets the login flag, calls onReady and passes accountId as both
        // of the first two KUserInfo fields with accessToken fourth.
        gameBegin.login(mActivity, new GBListener() {     //getInstance后调用登录，登录成功返回用户信息
            @Override
            public void afterLogin(int code, String accountId, String accessToken) {
                //游戏内登入后逻辑...
                mIsLogin = true;
                gameBegin.onReady(mActivity);

                //登入結果回調
                callback.onSuccess(new KUserInfo(accountId, accountId, "", accessToken, "", ""), null, true);
                // The isFloating check keeps repeated logins from turning the float menu on again.
                if (!isFloating) {
                    showFloatView();
                }

            }
        });
    }

    /**
     * 响應註銷/切換賬號事件
     *
     * @param callback 登出回调
     */
    @Override
    public void logout(KLogoutCallback callback) {
        // The flag is cleared right away; the stored callback lets afterLogout report success once
        // the SDK finishes.
        mIsLogin = false;
        mKlogoutCallback = callback;
        gameBegin.logout(mActivity);//登出調用
    }

    @Override
    public void pay(final String innerOrderID, String notifyUrl, final KPayInfo payInfo, final KPayCallback callback) {
        // The product ID comes from payInfo and innerOrderID is passed as the order reference;
        // afterClose gets the result as a JSON string.
        gameBegin.charge(payInfo.getProduct_ID(), 1, innerOrderID, new ChargeDialogListener() { //支付接口
            @Override
            public void afterClose(String result) {
                if(result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        // Only status equal to 1 counts as success, and innerOrderID fills both
                        // order-ID fields; a null result, bad JSON or any other status gives
                        // onFailed with an empty message.
                        if (status == 1) {
                            callback.onSuccess(new KOrderInfo(innerOrderID, innerOrderID, payInfo.getCustom_define(), "1"));
                        } else {
                            callback.onFailed("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailed("");
                    }

                } else {
                    callback.onFailed("");
                }
            }
        });
    }

    @Override
    public boolean hasExitPage() {
        // Returning true lets exitPage show the GameBegin exit dialog.
        return true;
    }

    @Override
    public void exitPage(KExitCallback callback) {
        // Stored before the dialog opens so its confirm button calls this callback.
        mExitCallback = callback;
        //调用退出界面
        GameBegin.showExitDialog();

    }

    @Override
    public boolean hasUserCenter() {
        return false;
    }

    @Override
    public void userCenter() {

    }

    @Override
    public void antiAddiction() {

    }

    @Override
    public void realNameSignIn() {

    }

    @Override
    public void showPausePage() {
    }

    @Override
    public boolean hasBBS() {
        return false;
    }

    @Override
    public void enterBBS() {

    }

    @Override
    public boolean hasFeedBack() {
        return false;
    }

    @Override
    public void userFeedBack() {
    }

    @Override
    public void createRole(KRoleInfo kRoleInfo) {
        // Role creation sends the role's name and ID.
        gameBegin.onCreation(kRoleInfo.getRole_name(), kRoleInfo.getRole_ID());//创角接口
    }

    @Override
    public void roleUpgrade(KRoleInfo kRoleInfo) {
        // Level change sends only the role's rank.
        gameBegin.onLevel(kRoleInfo.getRole_rank());//发送游戏内用户等级变化接口
    }

    @Override
    public void enterGame(KRoleInfo kRoleInfo) {

        // The data report sends server, role ID, name and rank as text; gameCoin and topupMoney go
        // as empty strings.
        HashMap<String, String> map = new HashMap<>();
        map.put("serverId", kRoleInfo.getServer_ID());
        map.put("roleId", kRoleInfo.getRole_ID());
        map.put("roleName", kRoleInfo.getRole_name());
        map.put("roleLevel", String.valueOf(kRoleInfo.getRole_rank()));
        map.put("gameCoin", "");
        map.put("topupMoney", "");
        gameBegin.onPlay(mActivity, map);//数据上报接口
    }

    @Override
    public void submitExtendData(KRoleInfo kRoleInfo) {

        //可以為空
    }

    @Override
    public void showBalance() {

    }


    @Override
    public String PakgeName() {
        // No package name is supplied; the method returns null.
        return null;
    }

    @Override
    public String Pcustom() {
        return null;
    }

    @Override
    public String ProductVersion() {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go straight to GameBegin's static handler.
        GameBegin.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showFloatView() {
        // The flag is set first, then the float menu is turned on at offsets 20, 20.
        isFloating = true;
        gameBegin.floatMenuOn(20, 20);
    }

    private void hideFloatView() {
        // The flag is cleared when the menu is turned off, so a later login turns it on again.
        isFloating = false;
        gameBegin.floatMenuOff();
    }
}
