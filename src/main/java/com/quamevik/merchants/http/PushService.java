/*
 * Registers or unregisters this device with the push server and reports the outcome to a Cordova
 * callback as 1 for success or 0 for failure. Both methods build the same map from the JPush
 * registration id, the telephony device id, the app version and the given user id. Registration
 * posts that map and unregistration puts it, each to a full URL through HttpService, so the stored
 * token and case headers go along too. Only a successful registration records a flag in
 * SharedPreferences.
 */
package com.quamevik.merchants.http;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.quamevik.merchants.comm.Constant;
import com.quamevik.merchants.util.AppInfoUtil;
import com.quamevik.merchants.util.SharedPreferencesUtil;
import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.Call;

import org.apache.cordova.CallbackContext;

public class PushService {
    /**
     * app 注册设备
     */
    public static void registerDevices(String userId, final Context context, final CallbackContext callbackContext) {
        String registerId = JPushInterface.getRegistrationID(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId requires the READ_PHONE_STATE permission, which Constant.sharePermArray
        // lists.
        String reDeviceId = tm.getDeviceId();
        String version = AppInfoUtil.getAppVersion(context);

        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "10002");
        params.put("registerDeviceId", reDeviceId);
        params.put("vendorRegisterId", registerId);
        params.put("appAccountUserId", userId);
        params.put("vendorId", "113");
        params.put("appVersion", version);
        // Network errors and non-zero codes both call success(0), so the JavaScript side always
        // gets a success callback carrying the outcome, never an error callback.
        HttpService.pushPost(HttpUrl.REGISTER_DEVICES, params, new NetResponse<Object>() {
            @Override
            public void onResponse(NetResult<Object> objectNetResult) {
                if (objectNetResult.getCode() == 0) {
                    // The flag is set only on code 0, and nothing in this class clears it,
                    // including unRegisterDevices.
                    SharedPreferencesUtil.setBoolean(context, Constant.KEY_REGISTER_SUCCESS, true);
                    callbackContext.success(1);
                } else {
                    callbackContext.success(0);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                callbackContext.success(0);
            }
        });
    }

    /**
     * app 反注册设备
     */
    public static void unRegisterDevices(String userId, Context context, final CallbackContext callbackContext) {
        String registerId = JPushInterface.getRegistrationID(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String reDeviceId = tm.getDeviceId();
        String version = AppInfoUtil.getAppVersion(context);

        HashMap<String, String> params = new HashMap<>();
        params.put("appId", "10002");
        params.put("registerDeviceId", reDeviceId);
        params.put("vendorRegisterId", registerId);
        params.put("appAccountUserId", userId);
        params.put("vendorId", "113");
        params.put("appVersion", version);

        // Serialized here because pushPut takes a string body, not a map.
        String content = new Gson().toJson(params);
        HttpService.pushPut(HttpUrl.UNREGISTER_DEVICES, content, new NetResponse<Object>() {
            @Override
            public void onResponse(NetResult<Object> objectNetResult) {
                callbackContext.success(objectNetResult.getCode() == 0 ? 1 : 0);
            }

            @Override
            public void onError(Call call, Exception e) {
                callbackContext.success(0);
            }
        });
    }
}
