/*
 * Holds the shared preferences handle and the key names under which the flash settings are stored,
 * all as static fields that the service and other classes read directly.
 */
package com.mirivia.flashoncall;

import android.content.SharedPreferences;

public class RingSettings {

	/**
	 * Null until a caller loads the "Preference" file; FlashOnCallService.onCreate does so when it
	 * is still null, and readers use it without checking.
	 */
	public static SharedPreferences settings;//設定檔
	public static String Setting_NotificationTimes = "Setting_NotificationTimes";
	public static String Setting_NotificationSpeed = "Setting_NotificationSpeed";
	public static String Setting_OnlyScreenOff = "Setting_OnlyScreenOff";
	public static String Setting_STime  = "Setting_STime";
	public static String Setting_ETime = "Setting_ETime";
	public static String Setting_SUN = "Setting_SUN";
	public static String Setting_MON = "Setting_MON";
	public static String Setting_TUE = "Setting_TUE";
	public static String Setting_WED = "Setting_WED";
	public static String Setting_THU = "Setting_THU";
	public static String Setting_FRI = "Setting_FRI";
	public static String Setting_SAT = "Setting_SAT";
	public static String Setting_CallOff = "Setting_CallOff";
	public static String Setting_Normal = "Setting_Normal";//一般
	public static String Setting_Vibrate = "Setting_Vibrate";//震動
	public static String Setting_Silent = "Setting_Silent";//靜音
	public static String Setting_SMS = "Setting_SMS";//簡訊
	public static String Setting_Speed = "Setting_Speed";//速度
	public static String Setting_Shake = "Setting_Shake";//停止搖晃
	/**
	 * Stored as blink counts; FlashOnCallService doubles them into on and off steps, defaulting to
	 * 3 for SMS and 20 for calls.
	 */
	public static String Setting_SMSTimes = "Setting_SMSTimes";//簡訊提示次數
	public static String Setting_CallTimes = "Setting_CallTimes";//來電提示次數
	public static String Setting_BatteryLife = "Setting_BatteryLife";//電力不足時停止鎂燈提示(來電、簡訊)
	public static String Setting_BatteryLife2 = "Setting_BatteryLife2";//電力不足時停止鎂燈提示(指定來電)
}
