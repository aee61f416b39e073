// Replacement for com.zhy.http.okhttp (okhttputils): the request builders' common part.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {

    protected String url;
    protected Request.Builder builder = new Request.Builder();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        builder.tag(tag);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addHeader(String key, String value) {
        builder.addHeader(key, value);
        return (T) this;
    }

    public RequestCall build() {
        return new RequestCall(buildRequest());
    }

    protected abstract Request buildRequest();
}
