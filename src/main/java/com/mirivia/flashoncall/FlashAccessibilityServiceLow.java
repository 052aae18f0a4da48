/*
 * Accessibility service that sets its own event filter at connection and flashes the camera LED
 * for notification events once every gate passes. The gates run in order: battery level, call
 * state, screen state, weekday and time window, with the per-package preference checked last. A
 * background thread posts alternating on and off messages to a Handler that drives the LED through
 * FlashRingCamera in mode 3. It shares RingSettings.settings and FlashRingCamera.RingMode with
 * other code. Here an interrupted sleep is swallowed, so a sequence ends only when isrun turns
 * false or its count is reached.
 */
package com.mirivia.flashoncall;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class FlashAccessibilityServiceLow extends AccessibilityService {	

	static final String TAG = "AccessibilityService";
	/**
	 * True at start, so with Setting_OnlyScreenOff on, the first flash waits for a screen-off
	 * broadcast.
	 */
	private boolean isScreenOn = true;
	private boolean isrun = true;
	private Handler handler;
	private Thread thread;
	/**
	 * Count of on/off messages sent so far; its parity picks the message, 0 for on and 1 for off.
	 */
	private int Times = 0;
	private Intent intent;
	//螢幕開關事件註冊
	private BroadcastReceiver ScreenReceiver;
	private IntentFilter Screenfilter;
	//日期時間
	private DateInfo dateInfo;
	//電話狀態事件註冊
	private int Call_State=TelephonyManager.CALL_STATE_IDLE;
	private SPhoneStateListener myPhoneStateListener;
	private TelephonyManager telephonyManager;
	//通知閃爍次數
	private int NotificationFlashTimes = 0;
	
	private void registerphonestateReceiver() {
		myPhoneStateListener = new SPhoneStateListener();
		telephonyManager = (TelephonyManager)this.getSystemService( 
				Context.TELEPHONY_SERVICE); 
		telephonyManager.listen(myPhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE); 
	}

	private String getEventType(AccessibilityEvent event) {
		switch (event.getEventType()) {
		case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
			return "TYPE_NOTIFICATION_STATE_CHANGED";
		case AccessibilityEvent.TYPE_VIEW_CLICKED:    
			return "TYPE_VIEW_CLICKED";    
		case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:   
			return "TYPE_VIEW_LONG_CLICKED";   
		case AccessibilityEvent.TYPE_VIEW_SELECTED:    
			return "TYPE_VIEW_SELECTED";   
		case AccessibilityEvent.TYPE_VIEW_FOCUSED:    
			return "TYPE_VIEW_FOCUSED";   
		case AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED:  
			return "TYPE_VIEW_TEXT_CHANGED";   
		case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:   
			return "TYPE_WINDOW_STATE_CHANGED";   
		}  
		return "default";   
	}

	private String getEventText(AccessibilityEvent event) { 
		StringBuilder sb = new StringBuilder();   
		for (CharSequence s : event.getText()) {    
			sb.append(s);   
		}   
		return sb.toString(); 
	}

	/**
	 * Gates return early one by one. Battery is compared with Setting_BatteryLife2 (default 15),
	 * and the package check, keyed by package name and off by default, comes last.
	 */
	@Override 
	public void onAccessibilityEvent(final AccessibilityEvent event){
		//電量不足
		if(BatterytInfo.getBattery_Life() < RingSettings.settings.getInt(RingSettings.Setting_BatteryLife2, 15))
		{
			Log.i("FlashAccessibilityService", "電量不足");
			return ; 
		}
		//通話中
		if((RingSettings.settings.getBoolean(RingSettings.Setting_CallOff, true) == true) && (Call_State !=TelephonyManager.CALL_STATE_IDLE))
			return ;
		//螢幕開啟
		if((RingSettings.settings.getBoolean(RingSettings.Setting_OnlyScreenOff, true) == true) && (isScreenOn == true))
			return ;
		//星期沒勾選
		if(!isTodayWork())
			return ;
		//不在工作時段內
		if(!isOnWorkingTime())
			return ;
		//套件未設定
		if(RingSettings.settings.getBoolean((String) event.getPackageName(), false) == false)
			return ;
		
		Log.d(TAG, String.format("onAccessibilityEvent: [type] %s [class] %s [package] %s [time] %s [text] %s",
				getEventType(event), event.getClassName(), event.getPackageName(),  
				event.getEventTime(), getEventText(event)));
		
		// While a sequence is running, resetting the count makes it start over; otherwise a new
		// thread starts.
		if(thread != null)
		{
			if(thread.isAlive())
				Times = 0;
			else
			{
				StarFlashNotification();
			}
		}
		else
		{
			StarFlashNotification();
		}
	}

	@Override
	public void onInterrupt() {
	}
	/**
	 * Start and stop both swallow any exception, so a failure to reach FlashOnCallService goes
	 * unnoticed here.
	 */
	private void StarService()
	{
		try {
			startService(intent);
		} catch (Exception e) {
		}
	}
	private void StopService()
	{
		try {
			stopService(intent);
		} catch (Exception e) {
		}
	}
	@Override 
	protected void onServiceConnected() { 
		// Replaces the service configuration in code. Only notification-state events arrive, at
		// most one per 100 ms for each event type, and with no package list set, events from all
		// packages arrive.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();    
		info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;    
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_HAPTIC;    
		info.notificationTimeout = 100;    
		setServiceInfo(info); 
		// Settings are read before the receivers and listener start. The FlashOnCallService intent
		// is built only at the end, then that service is stopped and started again.
		InitialSetting();
		InitialHandler();	
		//註冊螢幕事件
		RegistrScreenReciver();
		//註冊電話事件
		registerphonestateReceiver();
		//註冊電量改變
		BatteryController.RegisterBattery(this.getApplicationContext());
		//日期物件
		dateInfo = new DateInfo();
		intent = new Intent(this.getApplicationContext(),FlashOnCallService.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		StopService();
		StarService();
	}

	/**
	 * Undoes the screen, phone and battery registrations made in onServiceConnected.
	 */
	public void onDestroy() {
		//解除螢幕事件註冊
		UnRegistrScreenReciver();
		//解除電話事件
		telephonyManager.listen(myPhoneStateListener,PhoneStateListener.LISTEN_NONE);
		//解除電量事件
		BatteryController.UnRegisterBattery(this.getApplicationContext());
		super.onDestroy();   
	}
	
	/*Function:InitialSetting
	 * 進行舊有資料讀取
	 * */
	private void InitialSetting()
	{
		if(RingSettings.settings == null)
			RingSettings.settings = this.getSharedPreferences("Preference", Context.MODE_PRIVATE);
		
		// StarFlashNotification overwrites this with double the value before each sequence.
		NotificationFlashTimes = RingSettings.settings.getInt(RingSettings.Setting_NotificationTimes,3);
	}
	
	/*Function:InitialHandler
	 * 初始Handler
	 * */
	private void InitialHandler()
	{
		// Built during onServiceConnected on the main thread, so the LED is switched there, not on
		// the flash thread.
		handler =new Handler()
		{
			public void handleMessage(Message msg) 
			{
				//比對鈴聲模式進行切換
				if(!(isPass()))
				{
					// A RingMode other than 0 or 3 stops the sequence as soon as a message is
					// handled.
					StopFlash();
					return;
				}
				switch(msg.what)
				{
				case 0:
					// After isrun is cleared, on messages are ignored so a queued one cannot
					// relight the LED; off messages still run.
					if(isrun)
						FlashRingCamera.turnLEDOn(3);

					break;
				case 1:
						FlashRingCamera.turnLEDOff(3);
					
					break;
				}
				super.handleMessage(msg);
			}	
		};
	}

	/*function:isPass
	 * 事先比對 鈴聲模式
	 * */
	private boolean isPass()
	{
		//比對鈴聲模式進行切換
		if(FlashRingCamera.RingMode == 3 || FlashRingCamera.RingMode == 0)
		{

			// Claiming mode 0 as 3 keeps this service in control for the following messages.
			FlashRingCamera.RingMode = 3;
			
			return true;
		}
		else
		{
			
			return false;
		}
	}
	
	/* Function:StarFlashNotification
	 * 需建立一個Thread進行閃光和休眠
	 * */
	public void StarFlashNotification()
	{
		// Example: Setting_NotificationTimes 3 becomes 6 messages (on, off, three times), spaced
		// by Setting_NotificationSpeed, 700 ms by default.
		if(RingSettings.settings != null)
			NotificationFlashTimes = (RingSettings.settings.getInt(RingSettings.Setting_NotificationTimes,3))*2;

		//比對鈴聲模式進行切換
		if(FlashRingCamera.RingMode == 0)
			FlashRingCamera.RingMode = 3;
		else if(FlashRingCamera.RingMode < 3)
			return;
		
		// Reached only with mode 0 (now 3) or mode 3 and above; the old thread is interrupted
		// before being replaced.
		StopFlash();
		
		thread =new Thread(new Runnable(){

			@Override
			public void run() {
				while(isrun)
				{
					if(Times < NotificationFlashTimes)
					{
							Message message = new Message();
							message.what=(Times%2);
							handler.sendMessage(message);
							Times++;
							try {   
								// An interrupt is caught and ignored here, so the loop continues
								// until isrun is false or the count is reached.
								Thread.sleep(RingSettings.settings.getInt(RingSettings.Setting_NotificationSpeed,700));   
							} catch (Exception e) { }
					}
					else
					{
						// When the count is reached, the thread releases the camera for mode 3 and
						// clears its own state.
						isrun = false;
						FlashRingCamera.ReleaseCamera(3);
						StopFlash();
						break;
					}
				}

			}		
		});
		// Set after StopFlash cleared them; without this the new loop would see isrun false and
		// exit immediately.
		isrun = true;
		Times = 0;
		thread.start();
	}
	
	/*function:StopFlash
	 * 關閉Thread閃爍
	 * */
	private void StopFlash()
	{
		if(thread != null)
		{
			thread.interrupt();
			isrun =false;
			Times = 0;
		}
	}
	
	private boolean isTodayWork()
	{
		boolean Result = true;
		// Each weekday key defaults to enabled, so an unset day lets events through.
		switch(dateInfo.GetWeek())
		{
		case 1:
			Result = RingSettings.settings.getBoolean(RingSettings.Setting_MON, true);
			break;
		case 2:
			Result = RingSettings.settings.getBoolean(RingSettings.Setting_TUE, true);
			break;
		case 3:
			Result = RingSettings.settings.getBoolean(RingSettings.Setting_WED, true);
			break;
		case 4:
			Result = RingSettings.settings.getBoolean(RingSettings.Setting_THU, true);
			break;
		case 5:
			Result = RingSettings.settings.getBoolean(RingSettings.Setting_FRI, true);
			break;
		case 6:
			Result = RingSettings.settings.getBoolean(RingSettings.Setting_SAT, true);
			break;
		case 7:
			Result = RingSettings.settings.getBoolean(RingSettings.Setting_SUN, true);
			break;
		}
		return Result;
	}
	
	private boolean isOnWorkingTime()
	{
		// With defaults 00:00 and 23:59, the window spans 0 to 1439 minutes, the whole day.
		return dateInfo.isBetween2Time(dateInfo.GetTotalMinFromString(dateInfo.GetTime()),
				dateInfo.GetTotalMinFromString(RingSettings.settings.getString(RingSettings.Setting_STime, "00:00")), 
				dateInfo.GetTotalMinFromString(RingSettings.settings.getString(RingSettings.Setting_ETime, "23:59")));
	}

	/*Function:RegistrScreenReiver
	  螢幕事件註冊*/
	private void RegistrScreenReciver()
	{
		
		Screenfilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		Screenfilter.addAction(Intent.ACTION_SCREEN_OFF);
		ScreenReceiver = new receiverScreen();
		registerReceiver(ScreenReceiver, Screenfilter);

	}
	/*Function:UnRegistrScreenReciver
	  螢幕事件註銷*/	
	private void UnRegistrScreenReciver()
	{
		unregisterReceiver(ScreenReceiver);
	}
	
	public class receiverScreen extends BroadcastReceiver {   
		@Override   
		public void onReceive(Context context, Intent intent) { 
			// Only screen-on and screen-off are registered, so any other action here means the
			// screen is off.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) 
			{   
        		isScreenOn = true;
			} 
			else 
			{      
				isScreenOn = false;
			}
		}   

	} 	
	
	//監聽事件
	public class SPhoneStateListener extends PhoneStateListener
	{
		@Override 
		public void onCallStateChanged(int state, String incomingNumber) {
		  // Any state but idle blocks flashes while
		  // Setting_CallOff is true.
		  switch (state) { 
		    case TelephonyManager.CALL_STATE_IDLE://靜置 
		    	Call_State = TelephonyManager.CALL_STATE_IDLE;
		      break; 
		    case TelephonyManager.CALL_STATE_RINGING://響鈴 
		    	Call_State = TelephonyManager.CALL_STATE_RINGING;
		      break; 
		    case TelephonyManager.CALL_STATE_OFFHOOK://接通 
		    	Call_State = TelephonyManager.CALL_STATE_OFFHOOK;
		      break; 
		    // Unknown states keep the previous Call_State.
		    default: 
		      break; 
		    }
		}
	}
}
