// Replacement for com.zhy.http.okhttp (okhttputils): POST of a string body.
package com.zhy.http.okhttp.builder;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private MediaType mediaType;
    private String content;

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    protected Request buildRequest() {
        // Without mediaType the body goes out with no Content-Type here, whereas okhttputils falls
        // back to plain text.
        return builder.url(url).post(RequestBody.create(mediaType, content)).build();
    }
}
