/*
 * Runs as a background service that blinks the camera flash on an incoming call or SMS, but only
 * within the saved weekday, time-of-day, ringer-mode and battery limits. A call-state listener and
 * an SMS broadcast receiver decide whether to flash, then start one worker thread. That thread
 * sends alternating on and off messages to a main-thread Handler at the saved speed until its
 * count runs out or it is stopped. Answering, hanging up or, when enabled, shaking the phone hard
 * stops the thread and releases the camera. The worker, listeners and handlers share isrun, Times
 * and thread, and every path reads RingSettings.settings, which onCreate loads first.
 */
package com.mirivia.flashoncall;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class FlashOnCallService extends Service {
	/**
	 * Counts of flash steps, not blinks: InitialSetting doubles the saved counts because each
	 * blink is one on step and one off step.
	 */
	private int SMSFlashTimes = 0;
	private int CallFlashTimes = 0;
	private TelephonyManager telephonyManager;
	private AudioManager audioManager;
	/**
	 * Ringer mode last read by isModeEnable; OnCalling switches on this stored value.
	 */
	private int PhoneMode = 0;
	private SensorManager sensorManager;
	private SensorListener sensorListener;
	private SmsReceiver smsReceiver;
	private MyPhoneStateListener myPhoneStateListener;
	/**
	 * The single worker shared by call and SMS flashing; after StopFlash interrupts the old one, a
	 * new worker replaces this reference.
	 */
	private Thread thread;
	/**
	 * Loop flag read by the worker, both handlers and the shake listener; clearing it ends the
	 * loop and makes any queued on step do nothing.
	 */
	private boolean isrun = true;
	private Handler Callhandler, SMShandler;
	/**
	 * Step counter of the current blink; even steps turn the LED on and odd steps turn it off.
	 */
	private int Times = 0;
	private DateInfo dateInfo;
	private BatterytInfo batterytInfo;

	@Override
	public void onCreate() {
		// 取得設定
		if (RingSettings.settings == null)
			RingSettings.settings = getSharedPreferences("Preference", Context.MODE_PRIVATE);
		dateInfo = new DateInfo();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		InitialSetting();
		InitialSMSReceiver();
		InitialHandler();// 初始化Handler
		registerphonestateReceiver();
		RegisterBattery();
		super.onCreate();
	}

	private void InitialSetting() {
		// Example: the default 3 SMS blinks give 6 steps, and the default 20 call blinks give 40.
		SMSFlashTimes = RingSettings.settings.getInt(RingSettings.Setting_SMSTimes, 3) * 2;
		CallFlashTimes = RingSettings.settings.getInt(RingSettings.Setting_CallTimes, 20) * 2;
	}

	private void InitialHandler() {
		// Built in onCreate, so both handlers run on the main thread's looper and the worker
		// threads only post messages to them.
		Callhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// An on message that arrives after the blink was stopped is ignored, while an
					// off message is applied whatever isrun holds.
					if (isrun) {
						FlashRingCamera.turnLEDOn(1);
					}
					break;
				case 1:
					FlashRingCamera.turnLEDOff(1);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		SMShandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (isrun) {
						FlashRingCamera.turnLEDOn(2);
					}
					break;
				case 1:
					FlashRingCamera.turnLEDOff(2);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void RegistersensorManager() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// A listener left from an earlier ring or SMS is dropped before its reference is replaced.
		UnRegistersensorManager();
		sensorListener = new SensorListener();
		// SENSOR_DELAY_FASTEST delivers readings as often as the device allows, so a shake is
		// caught while the flash runs.
		sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_FASTEST);

	}

	private void UnRegistersensorManager() {
		// The catch also absorbs the NullPointerException raised when sensorManager was never set,
		// as when onDestroy runs without a shake listener ever having been registered.
		try {
			sensorManager.unregisterListener(sensorListener);
		} catch (Exception e) {
		}
	}

	private void GetMode() {
		PhoneMode = audioManager.getRingerMode();
	}

	private void registerphonestateReceiver() {
		myPhoneStateListener = new MyPhoneStateListener();
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void RegisterBattery() {
		BatteryController.RegisterBattery(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; the service works only as a started service.
		return null;
	}

	public class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			// On a ring this reads the ringer mode fresh and stores it in PhoneMode, which OnCalling
			// then reads. The mode and battery rules hold back only a ring: an answer or hang-up
			// always stops the flash.
			if (state != TelephonyManager.CALL_STATE_RINGING || isModeEnable()) {
				// A battery level below the saved percentage, 15 by default, holds back only a
				// ring: at 12 percent the ring is logged and ignored.
				if (state == TelephonyManager.CALL_STATE_RINGING && BatterytInfo.getBattery_Life() < RingSettings.settings
						.getInt(RingSettings.Setting_BatteryLife, 15)) {
					Log.i("FlashonCallService", "電量不足");
					return;
				}
				switch (state) {
				case TelephonyManager.CALL_STATE_RINGING:
					// 來電
					if (isTodayWork() && isOnWorkingTime()) {
						// A ring that comes while any blink thread, for a call or an SMS, is still
						// alive starts nothing new.
						if (thread == null || !thread.isAlive()) {
							if (RingSettings.settings.getBoolean(RingSettings.Setting_Shake, false))
								RegistersensorManager();
							OnCalling();
						}
					}
					break;

				case TelephonyManager.CALL_STATE_IDLE:
					// 結束
					ReleaseThread();
					FlashRingCamera.ReleaseCamera(1);
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK:
					ReleaseThread();
					FlashRingCamera.ReleaseCamera(1);
					break;
				default:
					break;
				}

			}
		}
	}

	private boolean isModeEnable() {

		boolean BResult;
		GetMode();

		switch (PhoneMode) {
		case AudioManager.RINGER_MODE_NORMAL:
			BResult = RingSettings.settings.getBoolean(RingSettings.Setting_Normal, true);
			break;
		case AudioManager.RINGER_MODE_SILENT:
			BResult = RingSettings.settings.getBoolean(RingSettings.Setting_Silent, true);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			BResult = RingSettings.settings.getBoolean(RingSettings.Setting_Vibrate, true);
			break;
		default:
			// Any other ringer mode value disables flashing.
			BResult = false;
			break;
		}
		return BResult;
	}

	/**
	 * Repeats the per-mode check on the PhoneMode stored by isModeEnable, so it depends on that
	 * refresh having just run.
	 */
	private void OnCalling() {
		switch (PhoneMode) {
		case AudioManager.RINGER_MODE_NORMAL:
			if (RingSettings.settings.getBoolean(RingSettings.Setting_Normal, true))
				StarFlash();
			break;
		case AudioManager.RINGER_MODE_SILENT:
			if (RingSettings.settings.getBoolean(RingSettings.Setting_Silent, true))
				StarFlash();
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			if (RingSettings.settings.getBoolean(RingSettings.Setting_Vibrate, true))
				StarFlash();
			break;
		default:

			break;
		}
	}

	private void StarFlash() {
		if (FlashRingCamera.RingMode == 0) {
			FlashRingCamera.RingMode = 3;
		}
		// Interrupting the old worker wakes it from its sleep, and its catch ends that loop.
		StopFlash();
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (isrun) {
						// The count limit applies only below 40 steps: with 20 or more saved
						// blinks, the call flash runs until an answer, a hang-up or a shake calls
						// ReleaseThread.
						if (Times >= CallFlashTimes && CallFlashTimes < 40) {
							isrun = false;
							ReleaseThread();
							break;
						}
						Message message = new Message();
						message.what = Times % 2;
						Callhandler.sendMessage(message);
						Times++;
						// The saved speed, 700 ms by default, is the delay between steps, so one
						// full blink takes twice that long.
						Thread.sleep(RingSettings.settings.getInt(RingSettings.Setting_Speed, 700));
					}
				} catch (Exception e) {
				}
			}
		});
		// Flag and counter are set before start so that the first step is 0, an on message.
		isrun = true;
		Times = 0;
		thread.start();
	}

	public void StarFlashSMS() {
		// A RingMode of 0 becomes 2; a value of 1 makes SMS flashing return without blinking; 2 or
		// more lets it restart the blink.
		if (FlashRingCamera.RingMode == 0)
			FlashRingCamera.RingMode = 2;
		else if (FlashRingCamera.RingMode < 2)
			return;

		StopFlash();
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (isrun) {
						// An SMS blink always ends by count, after 6 steps by default, and then
						// also releases the SMS camera.
						if (Times >= SMSFlashTimes) {
							isrun = false;
							ReleaseThread();
							FlashRingCamera.ReleaseCamera(2);
							break;
						}
						Message message = new Message();
						message.what = Times % 2;
						SMShandler.sendMessage(message);
						Times++;
						Thread.sleep(RingSettings.settings.getInt(RingSettings.Setting_Speed, 700));
					}
				} catch (Exception e) {
				}
			}
		});
		isrun = true;
		Times = 0;
		thread.start();
	}

	private void ReleaseThread() {
		// With no thread nothing is reset, but the shake listener is still removed when that
		// setting is on.
		if (thread != null) {
			thread.interrupt();
			isrun = false;
			Times = 0;
		}
		if (RingSettings.settings.getBoolean(RingSettings.Setting_Shake, false))
			try {
				UnRegistersensorManager();
			} catch (Exception e) {
			}
	}

	private void StopFlash() {
		if (thread != null) {
			thread.interrupt();
			isrun = false;
			Times = 0;
		}
	}

	private class SensorListener implements SensorEventListener {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (isrun) {
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { // 判斷是否為加速器
					float[] values = event.values;
					// Any axis above 18 m/s² counts as a shake; gravity alone gives about 9.8 on
					// one axis, so a phone lying still does not trip it.
					if (Math.abs(values[0]) > 18 || Math.abs(values[1]) > 18 || Math.abs(values[2]) > 18) { // 搖晃程度
						ReleaseThread();
						FlashRingCamera.ReleaseCamera(2);
						// Both cameras are released, because the listener cannot tell whether a
						// call or an SMS blink is running.
						FlashRingCamera.ReleaseCamera(1);
					}
				}
			}
		}
	}

	private void InitialSMSReceiver() {
		smsReceiver = new SmsReceiver();
		IntentFilter intentFIlter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		intentFIlter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);// 系統預設廣播優先權為0
		registerReceiver(smsReceiver, intentFIlter);
	}

	class SmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Below the saved battery percentage, 15 by default, no SMS flash starts, whatever the
			// day, time or SMS setting.
			if (BatterytInfo.getBattery_Life() < RingSettings.settings
					.getInt(RingSettings.Setting_BatteryLife, 15)) {
				Log.i("MyPhoneStateListener", "電量不足");
				return;
			}
			if (isTodayWork() && isOnWorkingTime() && RingSettings.settings.getBoolean(RingSettings.Setting_SMS, true)) {
				// The shake listener is registered before the blink starts, so a shake can stop it
				// from the first step.
				if (RingSettings.settings.getBoolean(RingSettings.Setting_Shake, false))
					try {
						RegistersensorManager();
					} catch (Exception e) {
					}
				StarFlashSMS();
			}
		}
	}

	private boolean isTodayWork() {
		boolean bresult = true;
		// GetWeek values 1 to 7 select the Monday to Sunday keys; any other value leaves the
		// result true.
		int day = dateInfo.GetWeek();
		switch (day) {
		case 1:
			bresult = RingSettings.settings.getBoolean(RingSettings.Setting_MON, true);
			break;
		case 2:
			bresult = RingSettings.settings.getBoolean(RingSettings.Setting_TUE, true);
			break;
		case 3:
			bresult = RingSettings.settings.getBoolean(RingSettings.Setting_WED, true);
			break;
		case 4:
			bresult = RingSettings.settings.getBoolean(RingSettings.Setting_THU, true);
			break;
		case 5:
			bresult = RingSettings.settings.getBoolean(RingSettings.Setting_FRI, true);
			break;
		case 6:
			bresult = RingSettings.settings.getBoolean(RingSettings.Setting_SAT, true);
			break;
		case 7:
			bresult = RingSettings.settings.getBoolean(RingSettings.Setting_SUN, true);
			break;
		}
		return bresult;
	}

	private boolean isOnWorkingTime() {
		// The current time and the saved start and end strings are each converted by
		// GetTotalMinFromString and compared by isBetween2Time; with no saved values the window
		// runs from "00:00" to "23:59".
		return dateInfo.isBetween2Time(dateInfo.GetTotalMinFromString(dateInfo.GetTime()),
				dateInfo.GetTotalMinFromString(RingSettings.settings.getString(RingSettings.Setting_STime, "00:00")),
				dateInfo.GetTotalMinFromString(RingSettings.settings.getString(RingSettings.Setting_ETime, "23:59")));
	}

	@Override
	public void onDestroy() {
		// Stops the blink first, then removes each registration made while running, dropping the
		// call-state listener with LISTEN_NONE.
		StopFlash();
		UnRegistersensorManager();
		unregisterReceiver(smsReceiver);
		telephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		BatteryController.UnRegisterBattery(getApplicationContext());
		super.onDestroy();
	}
}
