/*
 * Holds server addresses. SERVER is a reassignable base that HttpService prefixes to relative
 * paths. The device register and unregister endpoints are full URLs used by the push helpers.
 */
package com.quamevik.merchants.http;

public class HttpUrl {
    public static String SERVER = "https://203.0.113.10:8080/tfin/";
    public static final String GET_VERSION = "/v1/app/version";

    //激光推送
    //注册设备
    public static final String REGISTER_DEVICES="https://push.example:8443/cloudPark/message/v1/appAccountDevices/register";

    //反注册设备
    public static final String UNREGISTER_DEVICES="https://push.example:8443/cloudPark/message/v1/appAccountDevices/unregister";

}
