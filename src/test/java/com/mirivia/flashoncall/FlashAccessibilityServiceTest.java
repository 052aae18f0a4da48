/*
 * Runs the notification flash rules through the accessibility service. Each test picks
 * com.example.chat by storing true under its package name, sets a 100 ms notification speed,
 * connects the service and turns the screen off. flashesFor sends one notification event and
 * reports whether the LED lights with RingMode 3 within 400 ms. A false result therefore means
 * some rule held the event.
 */
package com.mirivia.flashoncall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class FlashAccessibilityServiceTest extends AppTest {
	/**
	 * Set by connect, which subclasses override to test another service class.
	 */
	protected AccessibilityService service;

	/** Creates and connects the service under test. */
	protected void connect() {
		FlashAccessibilityService s = Robolectric.setupService(FlashAccessibilityService.class);
		s.onServiceConnected();
		service = s;
	}

	@Before
	public void chooseChat() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		prefs().edit().putBoolean("com.example.chat", true).putInt(RingSettings.Setting_NotificationSpeed, 100).commit();
		connect();
		// Screen off, because a lit screen holds the flash unless Setting_OnlyScreenOff is false,
		// as the end of notificationRules shows.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
	}

	private boolean flashesFor(String packageName) throws InterruptedException {
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName(packageName);
		// Idles the looper once so that broadcasts sent before the event are delivered first.
		waitFor(() -> true, 0);
		service.onAccessibilityEvent(event);
		return waitFor(() -> lit() && FlashRingCamera.RingMode == 3, 400);
	}

	@Test
	public void chosenAppsNotificationFlashesItsCount() throws Exception {
		// Connecting the service stopped FlashOnCallService and then started it again.
		assertEquals(FlashOnCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(FlashOnCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		prefs().edit().putInt(RingSettings.Setting_NotificationTimes, 2).commit();
		assertTrue(flashesFor("com.example.chat"));
		// Two flashes at 100 ms: off, on again, then off with the LED released, and 400 ms with no
		// light shows there is no third flash.
		assertTrue(waitFor(() -> !lit(), 1000));
		assertTrue(waitFor(FlashAccessibilityServiceTest::lit, 1000));
		assertTrue(waitFor(() -> !lit() && FlashRingCamera.RingMode == 0, 1000));
		assertFalse(waitFor(FlashAccessibilityServiceTest::lit, 400));
	}

	@Test
	public void notificationRules() throws Exception {
		assertFalse(flashesFor("com.example.other"));

		// 14% holds the flash, while 15% lets it through.
		battery(14);
		assertFalse(flashesFor("com.example.chat"));
		battery(15);

		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
		assertFalse(flashesFor("com.example.chat"));
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE, "5550100");

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertFalse(flashesFor("com.example.chat"));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));

		prefs().edit().putBoolean(FlashOnCallServiceTest.todayKey(), false).commit();
		assertFalse(flashesFor("com.example.chat"));
		// An end time one minute before now puts the current minute outside the window.
		prefs().edit().putBoolean(FlashOnCallServiceTest.todayKey(), true).putString(RingSettings.Setting_ETime,
				FlashOnCallServiceTest.hhmm(FlashOnCallServiceTest.now() - 1)).commit();
		assertFalse(flashesFor("com.example.chat"));
		prefs().edit().remove(RingSettings.Setting_ETime).commit();

		// With both options off, a call and a lit screen no longer hold the flash.
		prefs().edit().putBoolean(RingSettings.Setting_CallOff, false).putBoolean(RingSettings.Setting_OnlyScreenOff, false).commit();
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550100");
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(flashesFor("com.example.chat"));
	}
}
