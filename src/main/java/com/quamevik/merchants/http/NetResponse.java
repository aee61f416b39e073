/*
 * Turns an HTTP response body into a NetResult for the callback. The body must be a JSON object
 * with a status object holding code and msg. Only code 0 deserializes data, into the type argument
 * of the concrete subclass; any other code leaves data null. Because that type argument is read by
 * reflection, each subclass must fix it, as the anonymous NetResponse<Object> classes in
 * PushService do.
 */
package com.quamevik.merchants.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zhy.http.okhttp.callback.Callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

/**
 * 网络回调处理类
 */
public abstract class NetResponse<T> extends Callback<NetResult<T>> {

    @Override
    public NetResult<T> parseNetworkResponse(Response response) throws Exception {
        JsonParser parser = new JsonParser();
        // A body that is not a JSON object, or that lacks status, code or msg, makes this method
        // throw.
        JsonObject resultObject = parser.parse(response.body().string()).getAsJsonObject();
        JsonObject status = resultObject.get("status").getAsJsonObject();
        int code = status.get("code").getAsInt();
        String msg = status.get("msg").getAsString();
        NetResult<T> result;
        // 请求成功
        if (code == 0) {
            // For a subclass new NetResponse<VersionBean>(){}, getGenericClass returns
            // VersionBean, so data is parsed into a VersionBean.
            T t = new Gson().fromJson(resultObject.get("data"), getGenericClass());
            result = new NetResult<>(code, msg, t);
        } else {
            result = new NetResult<>(code, msg, null);
        }
        return result;
    }

    /**
     * 获取泛型反射class
     */
    private Type getGenericClass() {
        // Reads the type argument from the direct superclass. A subclass that extends the raw
        // NetResponse type has no ParameterizedType here, so the cast throws.
        Type genType = getClass().getGenericSuperclass();
        return ((ParameterizedType) genType).getActualTypeArguments()[0];
    }
}
