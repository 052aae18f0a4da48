/*
 * Drives FlashOnCallService through shadow phone state, SMS broadcasts, ringer modes, battery
 * levels and accelerometer events, and checks the LED through lit and RingMode. Every test grants
 * phone-state access and stores a 100 ms flash speed, so a flash step takes about 100 ms and the
 * waits stay short. The static helpers turn DateInfo's clock into weekday keys and HH:mm strings,
 * so day and window rules can be set around the real current time.
 */
package com.mirivia.flashoncall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class FlashOnCallServiceTest extends AppTest {
	@Before
	public void fastFlashes() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		prefs().edit().putInt(RingSettings.Setting_Speed, 100).commit();
	}

	private void startService() {
		Robolectric.setupService(FlashOnCallService.class);
	}

	private void ring(int state) {
		// The shadow TelephonyManager reports the new state, with the given number, to its
		// registered listeners.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, "5550100");
	}

	private void sms() {
		// An SMS_RECEIVED broadcast with no message extras; the tests only check whether the LED
		// lights.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
	}

	/** Today's weekday key and a "HH:mm" minute, read through the app's own DateInfo. */
	static String todayKey() {
		// Ordered Monday first, so GetWeek 1 picks MON and GetWeek 7 picks SUN.
		String[] keys = { RingSettings.Setting_MON, RingSettings.Setting_TUE, RingSettings.Setting_WED, RingSettings.Setting_THU,
				RingSettings.Setting_FRI, RingSettings.Setting_SAT, RingSettings.Setting_SUN };
		return keys[new DateInfo().GetWeek() - 1];
	}

	static String hhmm(int minute) {
		// Wraps the value into one day first. For example, -1 gives 1439 and "23:59", and 1500
		// gives 60 and "01:00".
		minute = (minute + 1440) % 1440;
		return String.format("%02d:%02d", minute / 60, minute % 60);
	}

	static int now() {
		DateInfo d = new DateInfo();
		// Used as minutes since midnight, the form hhmm takes; the tests add or subtract minutes
		// from it.
		return d.GetTotalMinFromString(d.GetTime());
	}

	@Test
	public void incomingCallFlashesUntilAnswered() throws Exception {
		startService();
		ring(TelephonyManager.CALL_STATE_RINGING);
		// The call takes the LED as holder 1, and the next waits see one flash end and the next
		// one begin.
		assertTrue(waitFor(() -> lit() && FlashRingCamera.RingMode == 1, 2000));
		assertTrue(waitFor(() -> !lit(), 2000));
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 2000));
		// An SMS gives way while the call holds the LED.
		sms();
		// For 400 ms the holder stays 1 even though an SMS arrived.
		assertFalse(waitFor(() -> FlashRingCamera.RingMode != 1, 400));
		ring(TelephonyManager.CALL_STATE_OFFHOOK);
		// Zero wait: answering has already freed the LED once the looper idles.
		assertTrue(waitFor(() -> !lit() && FlashRingCamera.RingMode == 0, 0));
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 400));
	}

	@Test
	public void callCountIsReachedUnlessAlways() throws Exception {
		prefs().edit().putInt(RingSettings.Setting_CallTimes, 2).commit();
		startService();
		ring(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 2000));
		assertTrue(waitFor(() -> !lit(), 2000));
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 2000));
		assertTrue(waitFor(() -> !lit(), 2000));
		// With two flashes done, no third one lights within 500 ms, and the holder is freed when
		// the call ends.
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 500));
		ring(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(waitFor(() -> FlashRingCamera.RingMode == 0, 0));

		// 20 is "always": the flashing goes on past 20 flashes (40 steps of 100 ms).
		prefs().edit().putInt(RingSettings.Setting_CallTimes, 20).commit();
		startService();
		ring(TelephonyManager.CALL_STATE_RINGING);
		// About 4.3 s covers 20 flashes at 100 ms per step, so light after that shows no count
		// limit is applied.
		waitFor(() -> false, 4300);
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 500));
		assertTrue(waitFor(() -> !lit(), 500));
		ring(TelephonyManager.CALL_STATE_IDLE);
	}

	@Test
	public void callEndStopsTheFlashAfterBatteryOrModeChanges() throws Exception {
		prefs().edit().putBoolean(RingSettings.Setting_Vibrate, false).commit();
		AudioManager audio = app.getSystemService(AudioManager.class);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		startService();
		ring(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 2000));
		// Dropping under the battery floor mid-call must not leave the LED on once the call goes
		// idle.
		battery(14);
		ring(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(waitFor(() -> !lit() && FlashRingCamera.RingMode == 0, 0));
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 400));

		battery(50);
		ring(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 2000));
		// Switching to vibrate mid-call, with the vibrate switch off here, still lets answering
		// free the LED.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		ring(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(waitFor(() -> !lit() && FlashRingCamera.RingMode == 0, 0));
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 400));
	}

	@Test
	public void eachRingerModeFollowsItsOwnSwitch() throws Exception {
		// Normal and silent are off while vibrate keeps its default on, so only the vibrate ring
		// flashes.
		prefs().edit().putBoolean(RingSettings.Setting_Normal, false).putBoolean(RingSettings.Setting_Silent, false).commit();
		AudioManager audio = app.getSystemService(AudioManager.class);
		startService();
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		ring(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 400));
		ring(TelephonyManager.CALL_STATE_IDLE);
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		ring(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 400));
		ring(TelephonyManager.CALL_STATE_IDLE);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		ring(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 2000));
		ring(TelephonyManager.CALL_STATE_IDLE);
	}

	@Test
	public void batteryFloorHoldsCallsAndSms() throws Exception {
		startService();
		battery(14);
		ring(TelephonyManager.CALL_STATE_RINGING);
		sms();
		// At 14% both the call and the SMS are held.
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 400));
		ring(TelephonyManager.CALL_STATE_IDLE);
		// At the floor itself the flash is on.
		battery(15);
		ring(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 2000));
		ring(TelephonyManager.CALL_STATE_IDLE);
	}

	@Test
	public void shakeStopsTheFlashWhenSet() throws Exception {
		prefs().edit().putBoolean(RingSettings.Setting_Shake, true).commit();
		SensorManager sensors = app.getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		startService();
		ring(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 2000));
		// A reading of 5, 9, 3 leaves the flashing running, while 0, 19, 0 below stops it and
		// frees the LED.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 5, 9, 3 }).build());
		assertTrue(waitFor(() -> !lit(), 1000));
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 1000));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0, 19, 0 }).build());
		assertTrue(waitFor(() -> !lit() && FlashRingCamera.RingMode == 0, 0));
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 400));
	}

	@Test
	public void shakeListenerIsDroppedWhenTwoSmsFlashesEnd() throws Exception {
		// One flash per SMS and two SMS back to back; once both end, the shake listener must be
		// unregistered.
		prefs().edit().putBoolean(RingSettings.Setting_Shake, true).putInt(RingSettings.Setting_SMSTimes, 1).commit();
		SensorManager sensors = app.getSystemService(SensorManager.class);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		startService();
		sms();
		sms();
		assertTrue(waitFor(() -> FlashRingCamera.RingMode == 0, 2000));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void smsFlashesItsCountThenFreesTheLed() throws Exception {
		prefs().edit().putInt(RingSettings.Setting_SMSTimes, 2).commit();
		startService();
		sms();
		// The SMS holds the LED as mode 2, then flashes twice and releases it.
		assertTrue(waitFor(() -> lit() && FlashRingCamera.RingMode == 2, 2000));
		assertTrue(waitFor(() -> !lit(), 2000));
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 2000));
		assertTrue(waitFor(() -> !lit() && FlashRingCamera.RingMode == 0, 2000));
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 400));

		// With the SMS switch off, the broadcast is ignored.
		prefs().edit().putBoolean(RingSettings.Setting_SMS, false).commit();
		sms();
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 400));
	}

	@Test
	public void dayAndTimeWindowRuleCallsAndSms() throws Exception {
		startService();
		// Turning today off holds both the call and the SMS.
		prefs().edit().putBoolean(todayKey(), false).commit();
		ring(TelephonyManager.CALL_STATE_RINGING);
		sms();
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 400));
		ring(TelephonyManager.CALL_STATE_IDLE);

		// A window one to two hours ahead of now, so the current minute falls outside it.
		prefs().edit().putBoolean(todayKey(), true).putString(RingSettings.Setting_STime, hhmm(now() + 60))
				.putString(RingSettings.Setting_ETime, hhmm(now() + 120)).commit();
		ring(TelephonyManager.CALL_STATE_RINGING);
		sms();
		assertFalse(waitFor(FlashOnCallServiceTest::lit, 400));
		ring(TelephonyManager.CALL_STATE_IDLE);

		// A window that wraps past midnight and holds the current minute.
		boolean morning = now() < 720;
		prefs().edit().putString(RingSettings.Setting_STime, morning ? "23:00" : hhmm(now() - 30))
				.putString(RingSettings.Setting_ETime, morning ? hhmm(now() + 30) : "01:00").commit();
		sms();
		assertTrue(waitFor(FlashOnCallServiceTest::lit, 2000));
	}
}
