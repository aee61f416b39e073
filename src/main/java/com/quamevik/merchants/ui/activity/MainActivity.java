package com.quamevik.merchants.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quamevik.merchants.Manifest;
import com.quamevik.merchants.comm.Constant;
import com.quamevik.merchants.util.AppInfoUtil;
import com.quamevik.merchants.util.SharedPreferencesUtil;
import com.quamevik.merchants.util.ZipUtils;

import java.io.File;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    private static final String TAG = "MainActivity";

    /**
     * Static so the push path can read it without an instance; true only between onResume and
     * onPause.
     */
    public static boolean isForeground = false;

    /**
     * Substrings matched against the current web view URL in onBackPressed; a URL containing any
     * of them counts as a top-level page where back means exit.
     */
    public static final String WEB_LOGIN = "login";
    public static final String WEB_HOUSE = "house";
    public static final String WEB_INDEX = "home";
    public static final String WEB_MESSAGE = "message";
    public static final String WEB_WORKBENCH = "workbench";
    public static final String WEB_MY = "my";

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Milliseconds allowed between two back presses for them to count as a double press.
     */
    public static final int INTERVAL_TIME = 2000;

    private MessageReceiver mMessageReceiver;
    /**
     * Time of the last back press that showed the prompt; starting at 0 makes the first press
     * always show the prompt.
     */
    private long exitTime = 0;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs Cordova's setup first, because loadUrl and launchUrl depend on it.
        super.onCreate(savedInstanceState);

        // 注册广播
        registerMessageReceiver();
        // 解压H5
        unzipWWW();

        boolean isDebug = false;
        if (isDebug) {
            if (TextUtils.isEmpty(url)) {
                loadUrl(launchUrl);
            } else {
                loadUrl(url);
            }
        } else {
            // Checked after unzipWWW so a first run that has just extracted the archive loads the
            // local copy; if no www folder exists, launchUrl is used instead.
            final String wwwDirPath = getFilesDir().getAbsolutePath() + "/www";
            File file = new File(wwwDirPath);
            if (file.exists()) {
                String localUrl = "file:///" + getFilesDir().getAbsolutePath() + "/www/index.html";
                loadUrl(localUrl);
            } else {
                loadUrl(launchUrl);
            }
        }

        // Called after the page load has started; the JavaScript call inside is posted one second
        // later so the page has time to load first.
        loadMessageUrl(); //推送消息加载方式
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * 处理推送逻辑
     */
    private void loadMessageUrl() {
        // 推送相关
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // The extras string is spliced verbatim into a javascript: URL, so it must be a JSON
            // literal; for example {"id":5} with the app in the foreground gives
            // javascript:msgParseTo({"id":5},1).
            final String extras = bundle.getString("cn.jpush.android.EXTRA");
            // Captured when this method runs, not when the delayed runnable fires.
            final int foreground = MainActivity.isForeground ? 1 : 0;
            new Handler().postDelayed(new Runnable() {// 延迟加载
                @Override
                public void run() {
                    // 调用js提供的消息处理方法
                    if (!TextUtils.isEmpty(extras) && !"{}".equals(extras)) {
                        loadUrl("javascript:msgParseTo(" + extras + "," + foreground + ")");
                    }
                }
            }, 1000);
        }
    }

    // 双击退出
    @Override
    public void onBackPressed() {
        // On any other page, or before appView exists, nothing happens; super.onBackPressed is not
        // called, so there is no default back navigation.
        if (appView != null) {
            if (appView.getUrl().contains(WEB_INDEX)
                    || appView.getUrl().contains(WEB_HOUSE)
                    || appView.getUrl().contains(WEB_WORKBENCH)
                    || appView.getUrl().contains(WEB_MESSAGE)
                    || appView.getUrl().contains(WEB_MY)
                    || appView.getUrl().contains(WEB_LOGIN)) {
                // Example: the first press at t=10000 shows the prompt and sets exitTime to 10000;
                // a press at 11500 is 1500 ms later, within 2000, so the app exits; a press at
                // 12500 instead shows the prompt again.
                if ((System.currentTimeMillis() - exitTime) > INTERVAL_TIME) {
                    Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    // Ends the whole process after finishing the activity.
                    System.exit(0);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreate.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the app's own push action is handled; other actions are ignored.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + message + "\n");
                if (!TextUtils.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }
                Toast.makeText(MainActivity.this, showMsg.toString(), Toast.LENGTH_SHORT).show();

                Log.d(TAG, "推送内容: " + showMsg.toString());
                // Unlike loadMessageUrl, this path always passes 1 as the foreground argument and
                // does not apply the empty or "{}" check.
                loadUrl("javascript:msgParseTo(" + extras + "," + 1 + ")");
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // The permission argument means only senders holding Manifest.permission.JPUSH_MESSAGE can
        // deliver to this receiver.
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    /**
     * 解压
     */
    private void unzipWWW() {
        // Version of the web bundle last extracted; empty on the first run.
        String localVersion = SharedPreferencesUtil.getString(this, Constant.H5_VERSION_CODE, "");
        String appVersion = AppInfoUtil.getAppVersion(this);
        String filePath = getFilesDir().getAbsolutePath();
        try {
            // Extracts when no version is stored or it differs; stored "1.0" with app "1.1"
            // re-extracts and saves "1.1", while equal versions skip. The version is saved only
            // after extraction succeeds, so a failure leaves the old value and extraction is tried
            // again next launch.
            if (TextUtils.isEmpty(localVersion)) {
                ZipUtils.UnZipFolder(getAssets().open("www.zip"), filePath);
                SharedPreferencesUtil.setString(this, Constant.H5_VERSION_CODE, appVersion);
            } else if (!TextUtils.isEmpty(localVersion) && !localVersion.equals(appVersion)) {
                ZipUtils.UnZipFolder(getAssets().open("www.zip"), filePath);
                SharedPreferencesUtil.setString(this, Constant.H5_VERSION_CODE, appVersion);
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; onCreate then loads whatever www folder exists,
            // or launchUrl.
            e.printStackTrace();
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }
}
