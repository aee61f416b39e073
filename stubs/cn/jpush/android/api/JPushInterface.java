// Stand-in for JPush's JPushInterface: the push cloud can't be had here, so this device never gets a
// registration id and, like the SDK before registration, answers an empty string.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}
