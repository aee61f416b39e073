/*
 * Serves three Cordova actions: downloading a zip of web content and unpacking it into the app's
 * files directory under www, starting a native app package download, and asking a server for the
 * latest version to decide whether to show an update dialog. Both download actions need external
 * storage write access on Android 6.0 and later. The URL is kept in a field, a permission request
 * is issued with code 1 or 2, and onRequestPermissionResult resumes the matching download. Every
 * reply, including those from network callbacks, goes through the callback context saved by the
 * latest execute call.
 */
package com.quamevik.merchants.plugins;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.quamevik.merchants.entity.VersionBean;
import com.quamevik.merchants.http.HttpService;
import com.quamevik.merchants.http.HttpUrl;
import com.quamevik.merchants.http.NetResponse;
import com.quamevik.merchants.http.NetResult;
import com.quamevik.merchants.ui.fragment.AppUpdateDialogFragment;
import com.quamevik.merchants.util.AppInfoUtil;
import com.quamevik.merchants.util.FileUtils;
import com.quamevik.merchants.util.ZipUtils;
import com.pgyersdk.update.UpdateManagerListener;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class Update extends CordovaPlugin {

    /**
     * These strings are the action names JavaScript must pass to execute.
     */
    public static final String DOWNLOAD_WEBCONTENT = "downloadWebContent";
    public static final String DOWNLOAD_APPCONTENT = "downloadAppContent";
    public static final String CHECK_VERSION = "checkVersion";
    private CallbackContext mCallBackContext;
    private ProgressDialog progressDialog;
    /**
     * URL of the pending web-content download, kept so the permission callback can resume it.
     */
    private String url;
    /**
     * URL of the pending app download, kept for the same reason.
     */
    private String downLoadUrl;
    /**
     * Kept after it is first created, so repeated version checks add at most one update dialog.
     */
    private AppUpdateDialogFragment appUpdateDialogFragment;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallBackContext = callbackContext;
        if (DOWNLOAD_WEBCONTENT.equals(action)) {
            url = args.getString(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downLoadWebContent(url);
                } else {
                    // The request code selects which stored URL is used afterwards: 1 for this
                    // download, 2 for the app download.
                    cordova.requestPermission(this, 1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else {
                downLoadWebContent(url);
            }
        } else if (DOWNLOAD_APPCONTENT.equals(action)) {
            downLoadUrl = args.getString(0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cordova.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    downLoadApp(downLoadUrl);
                } else {
                    cordova.requestPermission(this, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            } else {
                downLoadApp(downLoadUrl);

            }
        } else if (CHECK_VERSION.equals(action)) {
            checkVersion();
        } else {
            // Unknown action names return false, which Cordova reports to JavaScript as an invalid
            // action.
            return false;
        }
        // true only means the action was accepted; results arrive later, and the app download path
        // never replies through the callback.
        return true;
    }

    private void downLoadApp(String downLoadUrl) {
        // Skips an empty URL and the literal text "null", which is what getString returns when
        // JavaScript passes null.
        if (!TextUtils.isEmpty(downLoadUrl) && !"null".equals(downLoadUrl)) {
            // Hands the URL to the update SDK's download task; no reply is sent to JavaScript on
            // this path.
            UpdateManagerListener.startDownloadTask(cordova.getActivity(), downLoadUrl);
        }
    }

    private void downLoadWebContent(final String url) {
        // The spinner is created on the UI thread, while the download request below starts
        // immediately on the calling thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(cordova.getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("正在更新，请稍候！");
                progressDialog.show();
            }
        });
        final String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(getWebDirectoryPath(cordova.getActivity()), fileName) {

                    @Override
                    public void inProgress(float progress, long total) {
                        // Multiplies by 100 and truncates, so a value of 0.42 becomes 42.
                        progressDialog.setProgress((int) (100 * progress));
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        progressDialog.dismiss();
                        mCallBackContext.error(e.getMessage());
                    }


                    @Override
                    public void onResponse(File file) {
                        try {
                            // Unpacks the downloaded zip into files/www, then deletes the download
                            // directory that held the zip.
                            ZipUtils.UnZipFolder(getWebDirectoryPath(cordova.getActivity()) + File.separator + fileName, cordova.getActivity().getFilesDir().getAbsolutePath() + "/www");
                            FileUtils.deleteFile(new File(getWebDirectoryPath(cordova.getActivity())));
                            // Success is sent, and the dialog dismissed, one second after
                            // unpacking finishes; any exception from unzipping or deleting
                            // dismisses the dialog and sends the exception text as the error.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    mCallBackContext.success();
                                }
                            }, 1000);
                        } catch (Exception e) {
                            progressDialog.dismiss();
                            mCallBackContext.error(e.toString());
                        }

                    }
                });


    }

    /**
     * Uses Android/data/<package>/web when external storage is mounted and the internal cache
     * directory otherwise; the result of mkdirs is ignored, so the path is returned even if it
     * could not be created.
     */
    public static String getWebDirectoryPath(Context context) {
        File cache;
        boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (state) {
            cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/web/");
        } else {
            cache = context.getCacheDir();
        }
        cache.mkdirs();
        return cache.getAbsolutePath();
    }

    private void checkVersion() {

        // Sends fixed query parameters. Replies error(2) on a network failure or a non-zero result
        // code, success(0) when there is no data or the versions match, and success(1) when they
        // differ.
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "0");
        params.put("appType", "3");
        HttpService.get(HttpUrl.GET_VERSION, params, new NetResponse<VersionBean>() {
            @Override
            public void onError(Call call, Exception e) {
                mCallBackContext.error(2);
            }

            @Override
            public void onResponse(NetResult<VersionBean> result) {
                if (result.getCode() == 0) {
                    VersionBean version = result.getData();
                    int type = 1;
                    String localVersion = AppInfoUtil.getAppVersion(cordova.getActivity());
                    if (version != null) {
                        if (!localVersion.equals(version.getLastVersion())) {
                            // Versions are compared as plain strings, character by character, so
                            // "1.10.0" sorts before "1.9.0"; a local version that sorts after the
                            // server's still replies 1 but shows no dialog.
                            if (localVersion.compareTo(version.getLastVersion()) < 0) {
                                // type 0 means a forced update and 1 an optional one; the update
                                // is forced only when the local version also sorts before the last
                                // forced version, for example local 1.2 against forced 1.3.
                                if (!TextUtils.isEmpty(version.getLastForceVersion())) {
                                    if (localVersion.compareTo(version.getLastForceVersion()) < 0) {
                                        //强制更新
                                        type = 0;
                                    } else {
                                        //非强制更新
                                        type = 1;
                                    }
                                }
                                if (appUpdateDialogFragment == null) {
                                    appUpdateDialogFragment = AppUpdateDialogFragment.newInstance(version.getLastVersion(), version.getVersionDesc(), version.getDownloadUrl(), type);
                                    // commitAllowingStateLoss lets the dialog be added even after
                                    // the activity has saved its state, where commit would throw.
                                    cordova.getActivity().getFragmentManager().beginTransaction().add(appUpdateDialogFragment, "update").commitAllowingStateLoss();
                                }
                            }
                            mCallBackContext.success(1);
                        } else {
                            mCallBackContext.success(0);
                        }
                    } else {
                        mCallBackContext.success(0);
                    }
                } else {
                    mCallBackContext.error(2);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Codes 1 and 2 match the requests issued in execute.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   //允许权限
                    // Resumes with the URL that was stored before the permission request.
                    downLoadWebContent(url);
                } else {
                    Toast.makeText(cordova.getActivity(), "请打开手机权限允许访问", Toast.LENGTH_SHORT).show();
                    mCallBackContext.error("请打开手机权限允许访问");
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   //允许权限
                    downLoadApp(downLoadUrl);
                } else {
                    // A denial here shows the toast but sends no error to JavaScript, unlike code
                    // 1.
                    Toast.makeText(cordova.getActivity(), "请打开手机权限允许访问", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

}
