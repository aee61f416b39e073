/*
 * Static helpers that send HTTP requests through OkHttpUtils. Most of them prefix a relative path
 * with HttpUrl.SERVER and pass the parsed result to a NetResponse or to a raw callback. Most calls
 * go through buildWithHeader, which reads the token and case id from SharedPreferences on each
 * call, so a newly stored token applies from the next request on. The push variants take full
 * URLs. The NoHeader variants skip the stored headers. The cancel helpers act on the shared OkHttp
 * client's dispatcher and request tags.
 */
package com.quamevik.merchants.http;

import com.quamevik.merchants.app.MyApplication;
import com.quamevik.merchants.comm.Constant;
import com.quamevik.merchants.util.AppInfoUtil;
import com.quamevik.merchants.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.OkHttpRequestBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpService {

    /**
     * Serializes the map as a JSON object body. A null map sends nothing, and netResponse is then
     * never called. The path is also the tag, so cancelRequest(url) can target this call.
     */
    public static void post(String url, HashMap<String, String> params, NetResponse netResponse) {
        if (params != null) {
            String content = new Gson().toJson(params);
            RequestCall requestCall = buildWithHeader(OkHttpUtils.postString()
                    .url(HttpUrl.SERVER + url).tag(url)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(content));
            requestCall.execute(netResponse);
        }
    }

    public static void cancelAllRequest() {
        // Cancels calls still waiting in the queue first, then those already running on the one
        // shared client.
        for (Call call : OkHttpUtils.getInstance().getOkHttpClient().dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    public static void cancelRequest(Object object) {
        OkHttpUtils.getInstance().cancelTag(object);
    }

    /**
     * Unlike the map overload, this sends content exactly as given and sets no tag, so
     * cancelRequest cannot target it by url.
     */
    public static void post(String url, String content, NetResponse netResponse) {
        RequestCall requestCall = buildWithHeader(OkHttpUtils.postString()
                .url(HttpUrl.SERVER + url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(content));
        requestCall.execute(netResponse);
    }

    public static void get(String url, NetResponse netResponse) {
        RequestCall requestCall = buildWithHeader(OkHttpUtils.get().url(HttpUrl.SERVER + url));
        requestCall.execute(netResponse);
    }

    public static void get(String url, Map<String, String> param, NetResponse netResponse) {
        RequestCall requestCall = buildWithHeader(OkHttpUtils.get().url(HttpUrl.SERVER + url).params(param));
        requestCall.execute(netResponse);
    }

    /**
     * Same request as the NetResponse overload, but the raw callback leaves parsing the body to
     * the caller.
     */
    public static void get(String url, Map<String, String> param, Callback<String> callback) {
        RequestCall requestCall = buildWithHeader(OkHttpUtils.get().url(HttpUrl.SERVER + url).params(param));
        requestCall.execute(callback);
    }

    public static <T> void put(String url, String content, NetResponse<T> netResponse) {
        // The body is built directly here because the PUT builder takes a RequestBody, not string
        // content.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        RequestCall requestCall = buildWithHeader(OkHttpUtils.put()
                .url(HttpUrl.SERVER + url)
                .requestBody(requestBody));
        requestCall.execute(netResponse);
    }

    //为httpHead 添加token,appos,version,caseId
    public static RequestCall buildWithHeader(OkHttpRequestBuilder requestBuilder) {
        // A missing token falls back to an empty string, which is still sent as X-Token. A missing
        // case id falls back to 0.
        String token = SharedPreferencesUtil.getString(MyApplication.getContext(), Constant.KEY_TOKEN, "");
        int caseId = SharedPreferencesUtil.getInt(MyApplication.getContext(), Constant.KEY_CASEID, 0);
        String appOs = "android";
        String version = AppInfoUtil.getAppVersion(MyApplication.getContext());

        // Case id 0 means none is stored, so X-CaseId is left out. A stored caseId of 42, for
        // example, adds the header X-CaseId: 42.
        return caseId == 0 ? requestBuilder
                .addHeader("X-Token", token)
                .addHeader("X-appOS", appOs)
                .addHeader("X-version", version)
                .build() : requestBuilder
                .addHeader("X-Token", token)
                .addHeader("X-appOS", appOs)
                .addHeader("X-version", version)
                .addHeader("X-CaseId", caseId + "")
                .build();
    }

    /**
     * Sends none of the X- headers that buildWithHeader adds.
     */
    public static void postNoHeader(String url, String content, NetResponse netResponse) {
        OkHttpUtils.postString()
                .url(HttpUrl.SERVER + url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(content)
                .build().execute(netResponse);
    }

    public static void delete(String url, NetResponse netResponse) {
        buildWithHeader(OkHttpUtils.delete().url(HttpUrl.SERVER + url)).execute(netResponse);
    }

    /**
     * The url is not prefixed with SERVER, so callers pass a full address.
     */
    public static void getNoHeader(String url, Map<String, String> param, Callback<String> callback) {
        OkHttpUtils.get().url(url).params(param).build().execute(callback);
    }

    /**
     * 推送设备注册时使用，url为完整地址
     */
    public static void pushPost(String url, HashMap<String, String> params, NetResponse netResponse) {
        // As in post, a null map sends nothing. Here the full url doubles as the tag, and the
        // stored headers are still added.
        if (params != null) {
            String content = new Gson().toJson(params);
            RequestCall requestCall = buildWithHeader(OkHttpUtils.postString()
                    .url(url).tag(url)
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(content));
            requestCall.execute(netResponse);
        }
    }

    /**
     * PUT counterpart of pushPost: the full url is used as given, with the stored headers and no
     * tag.
     */
    public static <T> void pushPut(String url, String content, NetResponse<T> netResponse) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        RequestCall requestCall = buildWithHeader(OkHttpUtils.put()
                .url(url)
                .requestBody(requestBody));
        requestCall.execute(netResponse);
    }
}
