/*
 * Starts FlashOnCallService when the device finishes booting, unless the normal, vibrate, silent
 * and SMS toggles are all off, in which case the process exits. A failed start is retried once,
 * and a second failure is logged.
 */
package com.mirivia.flashoncall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class ReceiveBootComplete extends BroadcastReceiver {
	/**
	 * These key strings match those in RingSettings, so both read the same saved toggles.
	 */
	private String Setting_Normal = "Setting_Normal";
	private String Setting_Vibrate = "Setting_Vibrate";
	private String Setting_Silent = "Setting_Silent";
	private String Setting_SMS = "Setting_SMS";

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean AutoFind = true;
		SharedPreferences settings = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		// Missing keys count as on, so with nothing saved yet the service still starts.
		if (!settings.getBoolean(Setting_Normal, true) && !settings.getBoolean(Setting_Vibrate, true)
				&& !settings.getBoolean(Setting_Silent, true) && !settings.getBoolean(Setting_SMS, true))
			AutoFind = false;
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			if (AutoFind) {
				try {
					Intent i = new Intent(context, FlashOnCallService.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startService(i);
				} catch (Exception e) {
					// 失敗時再試一次
					try {
						Intent i = new Intent(context, FlashOnCallService.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startService(i);
					} catch (Exception ex) {
						Log.e("ReceiveBootComplete", "FlashOnCallService did not start", ex);
					}
				}
			} else
				System.exit(0);
		}
	}
}
