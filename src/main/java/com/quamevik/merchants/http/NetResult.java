/*
 * Wraps a network reply as a status code, a message and a payload of type T, all fixed at
 * construction.
 */
package com.quamevik.merchants.http;

/**
 * 网络请求结果
 */
public class NetResult<T> {

    private int code;
    private String msg;
    private T data;

    public NetResult(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
