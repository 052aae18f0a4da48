/*
 * Registers and unregisters one shared BatterytInfo receiver for battery-change broadcasts, so
 * other code can read the last level through BatterytInfo.getBattery_Life(). Failures in either
 * step are only logged.
 */
package com.mirivia.flashoncall;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/*
 * 建置電池實例
 * 
 * @see BatterytInfo
 * 
 * eg:Battery_Life = BatterytInfo.getBattery_Life();
 */
public class BatteryController {
	private static BatterytInfo batterytInfo;
	//註冊電池事件
	public static void RegisterBattery(Context context)
	{
		try {
			// Each call replaces the stored receiver, so unregistering later targets only the most
			// recent one.
			batterytInfo = new BatterytInfo();
			context.registerReceiver(batterytInfo,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {
			Log.i("BatteryController","註冊失敗");
		}
	}
	//解除註冊電池事件
	public static void UnRegisterBattery(Context context)
	{
		try {
			context.unregisterReceiver(batterytInfo);
		} catch (Exception e) {
			Log.i("BatteryController","解除註冊失敗");
		}
	}
}
