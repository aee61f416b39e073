/*
 * Holds request codes for runtime permission requests, the groups of permissions to request, and
 * the SharedPreferences keys under which the user id, token, case id, version codes and the device
 * registration flag are stored.
 */
package com.quamevik.merchants.comm;

import android.Manifest;

public class Constant {
	//区域定位权限
	public static final int QUEST_CODE_LOCTION = 1;
	//短信权限
	public static final int QUEST_CODE_SEND_SMS = 2;
	//相机权限
	public static final int QUEST_CODE_CAMERA = 3;
	//请求拨号码权限
	public static final int QUEST_CODE_CALL_PHONE = 5;
	//需要申请的权限
	public static final String permArray[]={ Manifest.permission.ACCESS_COARSE_LOCATION,
											 Manifest.permission.SEND_SMS,
											 Manifest.permission.CAMERA,Manifest.permission.CALL_PHONE};
	//申请分享权限
	public static final String sharePermArray[]={ Manifest.permission.ACCESS_FINE_LOCATION,
			                                      Manifest.permission.READ_PHONE_STATE,
			                                      Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};

	/**
	 * HttpService reads KEY_TOKEN and KEY_CASEID on every request to build its headers.
	 */
	public static final String KEY_USERID="userId";
	public static final String KEY_TOKEN="token";
	public static final String KEY_CASEID="caseId";
	public static final String H5_VERSION_CODE="h5VersionCode";
	public static final String VERSION_CODE = "versionCode";
	//是否已经注册成功设备
	public static final String KEY_REGISTER_SUCCESS = "registerSuccess";
	public static final String DD_APP_ID="YOUR_DD_APP_ID";
	/**
	 * Request codes are 1, 2, 3, 5 and 4, so every code here stays distinct.
	 */
	public static final int QUEST_CODE_ALL = 4;
}
