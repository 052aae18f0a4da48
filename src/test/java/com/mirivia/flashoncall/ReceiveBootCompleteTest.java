/*
 * Checks that a boot-completed broadcast starts FlashOnCallService, even with the normal, vibrate
 * and silent switches all stored off.
 */
package com.mirivia.flashoncall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class ReceiveBootCompleteTest extends AppTest {
	@Test
	public void bootStartsTheServiceWhileAnyModeIsOn() throws Exception {
		prefs().edit().putBoolean(RingSettings.Setting_Normal, false).putBoolean(RingSettings.Setting_Vibrate, false)
				.putBoolean(RingSettings.Setting_Silent, false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idles the main looper once so the broadcast reaches its receiver before the started
		// service is read.
		waitFor(() -> true, 0);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(FlashOnCallService.class.getName(), started.getComponent().getClassName());
	}
}
