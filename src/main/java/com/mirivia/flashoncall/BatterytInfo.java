/*
 * Stores the level from each battery-change broadcast in a static field, readable without the
 * receiver instance.
 */
package com.mirivia.flashoncall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

//取得目前電量
public class BatterytInfo extends BroadcastReceiver
{
	/**
	 * Stays 0 until the first broadcast arrives.
	 */
	private static int Battery_Life = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Battery_Life = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	}
	
	public static int getBattery_Life()
	{
		return Battery_Life;
	}
}
