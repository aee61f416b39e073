package com.quamevik.merchants.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quamevik.merchants.R;
import com.quamevik.merchants.comm.Constant;
import com.quamevik.merchants.util.AppInfoUtil;
import com.quamevik.merchants.util.SharedPreferencesUtil;
import com.quamevik.merchants.util.ZipUtils;

/**
 * 启动引导页
 */

public class SplashActivity extends Activity {

    public static final String TAG = "SplashActivity";
    private Context mContext;
    private ImageView startupImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // When the task already exists and is only being brought to the front, the splash closes
        // at once and the existing screen stays on top.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        } else {
            setContentView(R.layout.activity_splash);
            startupImg = findViewById(R.id.iv_splash);


            // 解压WWW
            final String localVersion = SharedPreferencesUtil.getString(this,
                    Constant.VERSION_CODE, "");
            // Read now and captured as final values, so the runnable works with the versions as
            // they were in onCreate.
            final String appVersion = AppInfoUtil
                    .getAppVersion(mContext);
            // The two-second delay keeps the splash visible; the handler is created on the main
            // thread, so extraction runs there.
            new Handler().postDelayed(new Runnable() {// 延迟加载

                @Override
                public void run() {
                    unzipWWW(localVersion, appVersion);
                }
            }, 2000);
        }
    }

    /**
     * 解压
     */
    private void unzipWWW(String localVersion, String appVersion) {
        String filePath = mContext.getFilesDir().getAbsolutePath();
        try {
            if (TextUtils.isEmpty(localVersion)) {
                ZipUtils.UnZipFolder(mContext
                        .getAssets().open("www.zip"), filePath);
                // The version is saved only after extraction succeeds, so a failed extraction is
                // retried on the next launch.
                SharedPreferencesUtil.setString(mContext,
                        Constant.VERSION_CODE, appVersion);
            } else if (!TextUtils.isEmpty(localVersion)
                    && !localVersion.equals(appVersion)) {
                // 解压www.zip
                ZipUtils.UnZipFolder(mContext
                        .getAssets().open("www.zip"), filePath);
                SharedPreferencesUtil.setString(mContext,
                        Constant.VERSION_CODE, appVersion);
            }
            // Finishing keeps the splash out of the back stack.
            MainActivity.start(this);
            finish();
        } catch (Exception e) {
            // Even on failure the app proceeds to MainActivity, which runs its own version check
            // and extraction.
            e.printStackTrace();
            MainActivity.start(this);
            finish();
        }
    }
}
