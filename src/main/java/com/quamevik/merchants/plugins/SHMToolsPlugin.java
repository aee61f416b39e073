/*
 * Exposes native helpers to a Cordova web page: the action name sent from JavaScript is mapped to
 * an enum constant and dispatched to clipboard copying, a map-app chooser, an app version lookup,
 * or push device registration and unregistration. Registration may need the phone-state permission
 * on Android 6.0 and later, so the pending action and user id are kept in fields and resumed in
 * the permission callback. Replies go back through the callback context saved by the most recent
 * execute call, which every call replaces.
 */
package com.quamevik.merchants.plugins;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.quamevik.merchants.comm.Constant;
import com.quamevik.merchants.http.PushService;
import com.quamevik.merchants.util.AppInfoUtil;
import com.quamevik.merchants.util.SharedPreferencesUtil;
import com.quamevik.merchants.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SHMToolsPlugin extends CordovaPlugin {

    /**
     * Constant names must match the JavaScript action strings exactly, because execute resolves
     * them with valueOf.
     */
    private enum Action {
        closeFinance,
        scanCode,
        copyToPasteboard,
        skipToMap,
        registerDevices,
        unRegisterDevices,
        getAppVersion
    }

    /**
     * Context of the latest execute call; asynchronous paths such as the permission callback reply
     * through it, so a newer call changes where any pending reply goes.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String actionStr, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before parsing so the permission callback, which gets no callback parameter, can
        // still answer this call.
        mCallbackContext = callbackContext;
        Action action;
        try {
            // valueOf is case-sensitive and throws for any name not in Action; returning false
            // makes Cordova report the action as invalid to JavaScript.
            action = Action.valueOf(actionStr);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            // A JSONException from a missing or mistyped argument, such as getDouble on
            // non-numeric text, becomes false instead of propagating.
            return executeAction(action, args, callbackContext);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Reads arguments by position: index 0 is the text, latitude or user id, and index 1 is the
     * longitude. Returns true for every resolved action, even when the reply is sent later by
     * another path.
     */
    private boolean executeAction(Action action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        switch (action) {
            case closeFinance:
                callbackContext.success();
                break;
            case copyToPasteboard:
                String content = args.getString(0);
                // copy trims the text before storing it, so "  abc \n" reaches the clipboard as
                // "abc".
                copy(content, cordova.getActivity());
                mCallbackContext.success();
                break;
            case skipToMap:
                // Declared final so the anonymous listeners below can capture them.
                final double latitude = args.getDouble(0);
                final double longitude = args.getDouble(1);
                // The dialog must be built on the UI thread, while Cordova runs execute on a
                // different thread.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new ActionSheetDialog(cordova.getActivity())
                                .builder()
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .setTitle("请选择地图")
                                .addSheetItem("用百度地图导航",
                                        ActionSheetDialog.SheetItemColor.Blue,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // Each item checks that its map app is installed
                                                // before launching; if it is not, a short toast asks
                                                // the user to install it.
                                                if (!isAvilible(cordova.getActivity(), "com.baidu.BaiduMap")) {
                                                    Toast.makeText(cordova.getActivity(), "请安装百度地图", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Builds a URI such as geo:39.9,116.4?q= and
                                                    // restricts the VIEW intent to one package, so only
                                                    // the chosen app handles it.
                                                    Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=");
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    intent.setPackage("com.baidu.BaiduMap");
                                                    cordova.getActivity().startActivity(intent);
                                                }
                                            }
                                        }).addSheetItem("用高德地图导航",
                                ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        if (!isAvilible(cordova.getActivity(), "com.autonavi.minimap")) {
                                            Toast.makeText(cordova.getActivity(), "请安装高德地图", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=");
                                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                            intent.setPackage("com.autonavi.minimap");
                                            cordova.getActivity().startActivity(intent);
                                        }
                                    }
                                }).show();
                    }
                });
                // Success is sent right after the dialog is posted, before the user picks
                // anything, so the reply does not say whether any app opened.
                mCallbackContext.success();
                break;
            case registerDevices:
                // Stored in the field rather than a local so onRequestPermissionResult can reuse
                // it after a permission prompt.
                userId = args.getString(0);
                // action.name() yields "registerDevices" or "unRegisterDevices", the strings
                // dealRegisterDevices compares against.
                dealRegisterDevices(userId, action.name());
                break;
            case unRegisterDevices:
                userId = args.getString(0);
                dealRegisterDevices(userId, action.name());
                break;
            case getAppVersion:
                String versionName = AppInfoUtil.getAppVersion(cordova.getActivity());
                mCallbackContext.success(versionName);
                break;
        }
        return true;
    }

    /**
     * Static so it can be called without a plugin instance; trim() means a null content throws
     * NullPointerException.
     */
    public static void copy(String content, Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(content.trim());
    }


    /**
     * Scans the whole installed-package list for an exact package name match; a null list yields
     * false.
     */
    private boolean isAvilible(Context context, String packageName) {

        final PackageManager packageManager = context.getPackageManager();

        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);

        List<String> packageNames = new ArrayList<String>();

        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }

        return packageNames.contains(packageName);
    }

    private String userId;

    /**
     * A null or empty user id skips registration and replies success(0). Otherwise the id is saved
     * in shared preferences and, from API 23 on, the phone-state permission is checked; if it is
     * missing, a request is started and the work resumes in onRequestPermissionResult.
     */
    private void dealRegisterDevices(String userId, String action) {
        // remembered for the permission callback
        this.mAction = action;
        if (!TextUtils.isEmpty(userId)) {
            SharedPreferencesUtil.setString(cordova.getActivity(), Constant.KEY_USERID, userId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (cordova.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                    // Any action other than "registerDevices" is treated as unregistration.
                    if ("registerDevices".equals(action)) {
                        PushService.registerDevices(userId, cordova.getActivity(), mCallbackContext);
                    } else {
                        PushService.unRegisterDevices(userId, cordova.getActivity(), mCallbackContext);
                    }
                } else {
                    // Returns without replying; the reply comes later from the permission callback
                    // or from PushService.
                    cordova.requestPermission(this, READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE);
                }
            } else {
                // Below API 23 the permission is granted at install time, so the call proceeds
                // directly.
                if ("registerDevices".equals(action)) {
                    PushService.registerDevices(userId, cordova.getActivity(), mCallbackContext);
                } else {
                    PushService.unRegisterDevices(userId, cordova.getActivity(), mCallbackContext);
                }
            }
        } else {
            mCallbackContext.success(0);
        }
    }


    /**
     * Request code passed to requestPermission and matched in onRequestPermissionResult.
     */
    public static int READ_PHONE_STATE = 1;
    private String mAction;

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // An empty result array, which Android delivers when the request is interrupted, ends here
        // with no reply.
        if (grantResults.length == 0) {
            return;
        }
        // On grant, repeats the waiting call using the action and user id saved by
        // dealRegisterDevices; on denial, replies success(0), the same value as the empty-id case.
        if (requestCode == READ_PHONE_STATE &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if ("registerDevices".equals(mAction)) {
                PushService.registerDevices(userId, cordova.getActivity(), mCallbackContext);
            } else {
                PushService.unRegisterDevices(userId, cordova.getActivity(), mCallbackContext);
            }
        } else if (requestCode == READ_PHONE_STATE) {
            mCallbackContext.success(0);
        }
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

}
