/*
 * Settings screen for LED flashing: checkboxes, slider dialogs, a time window and weekday toggles
 * are bound to keys in the shared RingSettings preferences, and each change is written with commit
 * as soon as it happens. onCreate restarts FlashOnCallService, builds the reusable dialogs, loads
 * stored values into the widgets and only then attaches listeners, so loading never writes back.
 * Moving the speed slider runs a preview: a worker thread counts ticks in Times and posts what
 * codes to a main-thread Handler, which turns the LED on or off or releases it through
 * FlashRingCamera with id 4. onPause stops that thread and releases the camera, and onDestroy
 * hands off to ActivityStackControlUtil.
 */
package com.mirivia.flashoncall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

public class MainActivity extends Activity
{    
	LinearLayout adLayout;	

	/**
	 * Each checkbox mirrors one boolean preference key, and its listener commits the new state on
	 * every toggle.
	 */
	private CheckBox CheckBox_normal,CheckBox_vibrate,CheckBox_Silent,CheckBox_SMS,CheckBox_Shake;
	private TextView Text_Speed,Text_flashSMSTimes,Text_flashCallTimes,Text_Battery;
	/**
	 * These sliders are created in code, not found in the layout, because each one is the content
	 * view of its own dialog.
	 */
	private SeekBar SeekBar_Speed,SeekBar_SMSTimes,SeekBar_CallTimes,SeekBar_Battery;

	private LinearLayout layout_Speed,layout_flashSMSTimes,layout_flashCallTimes,layout_battery;
	private LinearLayout Layout_FlashOnNotification;
	Context context;
	private Handler handler;
	private Intent intent;

	private AlertDialog.Builder Bulder_Incoming,Bulder_SMS,Bulder_Speed,Bulder_Battery,Bulder_TimeDialog;
	/**
	 * Built once in initialAlertDialog and reused; the OK handlers and the slider listeners both
	 * reach them through these fields.
	 */
	private AlertDialog Alert_Incoming,Alert_SMS,Alert_Speed,Alert_Battery,Alert_TimeDialog;
	private TimePicker TimeSet;
	
	/**
	 * Start and end of the time window, shown as HH:mm text; a click on either opens the shared
	 * time dialog.
	 */
	private static TextView Text_TimeSetStart,Text_TimeSetEnd;	
	private TextView Text_Sun,Text_Mon,Text_Tue,Text_Wed,Text_Thu,Text_Fri,Text_Sat;
	private Thread thread;
	/**
	 * SetTimeMode 0 sends picker changes to the start time and 1 to the end time; FlashTimes is
	 * the number of preview ticks, so 8 ticks give 4 on/off cycles.
	 */
	private int SetTimeMode=0,FlashTimes=8;
	/**
	 * Loop condition of the preview thread; the Handler also checks it so a queued turn-on message
	 * that arrives after a stop does not light the LED.
	 */
	private boolean isrun=true;
	/**
	 * Tick counter shared by the UI thread and the preview thread; any value at or above
	 * FlashTimes, such as the 100 set at start, means the preview is idle.
	 */
	private int Times=0;
	
    /**
     * Order matters: initial builds the intent, settings and sliders that the later steps use, and
     * ResumeSetting runs before SetAction so its setChecked and setProgress calls find no
     * listeners and neither rewrite preferences nor start a preview.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityStackControlUtil.add(this);
        initial();
        
        // Stopping before starting makes a running service instance go through a fresh start; both
        // helpers swallow any exception.
        StopService();
        
        StarService();        
        
        initialAlertDialog();
        InitialHandler();
        ResumeSetting();
        SetAction();
    }
	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread even though
	 * the preview thread posts the messages; the null check keeps one handler per activity.
	 */
	private void InitialHandler()
	{
    	if(handler==null){
			handler = new Handler(){ 
				public void handleMessage(Message msg) {   
					switch(msg.what){
						case 0:
							if(isrun){
								FlashRingCamera.turnLEDOn(4);	
							}
							break;
						case 1:	
							FlashRingCamera.turnLEDOff(4);
							break;	
						case 2:	
							FlashRingCamera.ReleaseCamera(4);
							break;	
					}
					super.handleMessage(msg); 
				}
			}; 
		}	
	}
    /**
     * Any exception from startService is swallowed, so a failed start leaves no trace here.
     */
    private void StarService()
	{
		try{
			startService(intent);	
		}catch(Exception e){}
	}
	private void StopService()
	{
		try{
			stopService(intent);	
		}catch(Exception e){}
	}
    
    private void initial()
    {
    	context=this;
    	// RingSettings.settings is shared static state; only the first caller opens the private
    	// "Preference" file and later screens reuse it.
    	if(RingSettings.settings==null)
    		RingSettings.settings=getSharedPreferences("Preference", Context.MODE_PRIVATE);
    	intent=new Intent(context,FlashOnCallService.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	
    	CheckBox_normal   = (CheckBox)findViewById(R.id.CheckBox_normal);
    	CheckBox_vibrate  = (CheckBox)findViewById(R.id.CheckBox_vibrate);
    	CheckBox_Silent   = (CheckBox)findViewById(R.id.CheckBox_Silent);
    	CheckBox_SMS      = (CheckBox)findViewById(R.id.CheckBox_SMS);
    	CheckBox_Shake    = (CheckBox)findViewById(R.id.CheckBox_Shake);
    	
    	Text_Speed=(TextView)findViewById(R.id.Text_NSpeed);
    	Text_flashSMSTimes=(TextView)findViewById(R.id.Text_flashSMSTimes);
    	Text_flashCallTimes=(TextView)findViewById(R.id.Text_NTimes);
    	Text_Battery=(TextView)findViewById(R.id.Text_Battery);
    	Text_TimeSetStart=(TextView)findViewById(R.id.Text_TimeSetStart);
    	Text_TimeSetEnd=(TextView)findViewById(R.id.Text_TimeSetEnd);
    	layout_Speed=(LinearLayout)findViewById(R.id.layout_NSpeed);
    	layout_flashSMSTimes=(LinearLayout)findViewById(R.id.layout_flashSMSTimes);
    	layout_flashCallTimes=(LinearLayout)findViewById(R.id.layout_NTimes);
    	layout_battery=(LinearLayout)findViewById(R.id.layout_battery);
    	
    	Text_Sun=(TextView)findViewById(R.id.Text_Sun);
    	Text_Mon=(TextView)findViewById(R.id.Text_Mon);
    	Text_Tue=(TextView)findViewById(R.id.Text_Tue);
    	Text_Wed=(TextView)findViewById(R.id.Text_Wed);
    	Text_Thu=(TextView)findViewById(R.id.Text_Thu);
    	Text_Fri=(TextView)findViewById(R.id.Text_Fri);
    	Text_Sat=(TextView)findViewById(R.id.Text_Sat);
    	
    	SeekBar_Speed    = new SeekBar(context); 
    	SeekBar_SMSTimes = new SeekBar(context); 
    	SeekBar_CallTimes= new SeekBar(context);
    	SeekBar_Battery  = new SeekBar(context);
    	
    	Layout_FlashOnNotification=(LinearLayout)findViewById(R.id.Layout_FlashOnNotification);
    	
    	// Slider ranges map to stored values by offset: speed 0..15 becomes 100..1600 ms, SMS and
    	// call counts 0..19 become 1..20, battery 0..98 becomes 2..100 percent.
    	SeekBar_Speed.setMax(15);    	
    	SeekBar_SMSTimes.setMax(19);
    	SeekBar_CallTimes.setMax(19);
    	SeekBar_Battery.setMax(98);
    	// The picker is 24-hour and always starts at 06:20, whatever start and end times are
    	// stored.
    	TimeSet=new TimePicker(context);
    	TimeSet.setIs24HourView(true);  
    	TimeSet.setCurrentHour(6);
    	TimeSet.setCurrentMinute(20);
    	
    	adLayout=(LinearLayout)findViewById(R.id.AdLayout);
    }
    /**
     * Dialog titles are filled from stored values with the same defaults ResumeSetting uses (700
     * ms, 3, 20, 15 percent); the slider listeners later keep these titles current.
     */
    private void initialAlertDialog()
    {
    	Bulder_Speed = new AlertDialog.Builder(context);
    	Bulder_Speed.setTitle(context.getString(R.string.Speed)+" : "+RingSettings.settings.getInt(RingSettings.Setting_Speed, 700)+" ms");
    	Bulder_Speed.setView(SeekBar_Speed);
    	Bulder_Speed.setPositiveButton(context.getString(R.string.OK),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which){
    			// Alert_Speed is assigned just below, before the dialog can ever be shown, so the
    			// field is set when OK is clicked.
    			Alert_Speed.dismiss();
    		}
    	});
    	Alert_Speed=Bulder_Speed.create();
    	
    	Bulder_SMS = new AlertDialog.Builder(context);
    	Bulder_SMS.setTitle(context.getString(R.string.TimesOfFlashonSMS_A)+" : "+RingSettings.settings.getInt(RingSettings.Setting_SMSTimes, 3)+" "+context.getString(R.string.Times));	
    	Bulder_SMS.setView(SeekBar_SMSTimes);
    	Bulder_SMS.setPositiveButton(context.getString(R.string.OK),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which){
    			Alert_SMS.dismiss();
    		}
    	});
    	Alert_SMS=Bulder_SMS.create();
    	
    	Bulder_Incoming = new AlertDialog.Builder(context);
    	int calltimes=RingSettings.settings.getInt(RingSettings.Setting_CallTimes, 20);
    	// A stored call count of 20, the top of the slider, is shown as the Always string instead
    	// of a number.
    	if(calltimes<20)
    		Bulder_Incoming.setTitle(getResources().getString(R.string.TimesOfFlashonCall)+" : "+calltimes+" "+getResources().getString(R.string.Times));
    	else
    		Bulder_Incoming.setTitle(getResources().getString(R.string.TimesOfFlashonCall)+" : "+getResources().getString(R.string.Always));	
    	Bulder_Incoming.setView(SeekBar_CallTimes);
    	Bulder_Incoming.setPositiveButton(context.getString(R.string.OK),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which){
    			Alert_Incoming.dismiss();
    		}
    	});
    	Alert_Incoming=Bulder_Incoming.create();
    	
    	Bulder_TimeDialog=new AlertDialog.Builder(context);
    	Bulder_TimeDialog.setTitle(context.getString(R.string.TimePicker));
    	Bulder_TimeDialog.setView(TimeSet);
    	Bulder_TimeDialog.setPositiveButton(context.getString(R.string.OK),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which){
    			Alert_TimeDialog.dismiss();
    		}
    	});
    	Alert_TimeDialog=Bulder_TimeDialog.create();    	
    	
    	
    	Bulder_Battery = new AlertDialog.Builder(context);
    	Bulder_Battery.setTitle(context.getString(R.string.BatteryStop1)+" "+RingSettings.settings.getInt(RingSettings.Setting_BatteryLife, 15)+"% "+
    			context.getString(R.string.BatteryStop2));
    	Bulder_Battery.setView(SeekBar_Battery);
    	Bulder_Battery.setPositiveButton(context.getString(R.string.OK),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which){
    			Alert_Battery.dismiss();
    		}
    	});
    	Alert_Battery=Bulder_Battery.create();
    }
    /**
     * Attaches every listener; each one commits its own key at once, so there is no separate save
     * step.
     */
    private void SetAction()
    {
    	TimeSet.setOnTimeChangedListener(new OnTimeChangedListener(){

			// Hours and minutes are zero-padded to two digits, for example 7 and 5 become "07:05".
			// The listener fires only on a change, so confirming without moving the picker keeps
			// the stored time.
			public void onTimeChanged(TimePicker view, int hourOfDay,int minute) {
				String hour,min;

				if(hourOfDay<10)hour="0"+hourOfDay;
				else
				hour=hourOfDay+"";
				
				
				if(minute<10)min="0"+minute;
				else
				min=minute+"";
				switch(SetTimeMode)
				{
					case 0:
						Text_TimeSetStart.setText(hour+":"+min);
						RingSettings.settings.edit().putString(RingSettings.Setting_STime,hour+":"+min).commit();
						break;
					case 1:
						Text_TimeSetEnd.setText(hour+":"+min);
						RingSettings.settings.edit().putString(RingSettings.Setting_ETime,hour+":"+min).commit();
						break;
				}				
			}       	
        });
    	
    	// Each settings row opens its prebuilt dialog; the value changes through the slider inside
    	// it, not through the OK button.
    	layout_Speed.setOnClickListener(new OnClickListener()
    	{   
    		public void onClick(View v)
    		{
    			Alert_Speed.show();
    		}
    	});   
    	layout_flashSMSTimes.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			Alert_SMS.show();
    		}
    	});    	
    	layout_flashCallTimes.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			Alert_Incoming.show();
    		}
    	});
    	layout_battery.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			Alert_Battery.show();
    		}
    	});
    	
    	CheckBox_normal.setOnCheckedChangeListener(new OnCheckedChangeListener()
    	{
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_Normal, isChecked).commit();	
			}    		
    	});
    	
    	CheckBox_vibrate.setOnCheckedChangeListener(new OnCheckedChangeListener()
    	{
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_Vibrate, isChecked).commit();	
			}    		
    	});
    	
    	CheckBox_Silent.setOnCheckedChangeListener(new OnCheckedChangeListener()
    	{
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_Silent, isChecked).commit();	
			}    		
    	});
    	
    	CheckBox_SMS.setOnCheckedChangeListener(new OnCheckedChangeListener()
    	{
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_SMS, isChecked).commit();	
			}    		
    	});
    	
    	CheckBox_Shake.setOnCheckedChangeListener(new OnCheckedChangeListener()
    	{
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_Shake, isChecked).commit();	
			}    		
    	});
    	
    	// SetTimeMode has to be set before showing the dialog, because the one picker serves both
    	// the start and end fields.
    	Text_TimeSetStart.setOnClickListener(new OnClickListener()
    	{
			public void onClick(View v) {
				SetTimeMode=0;
				Alert_TimeDialog.show();
			}    		
    	});
    	
    	Text_TimeSetEnd.setOnClickListener(new OnClickListener()
    	{
			public void onClick(View v) {
				SetTimeMode=1;
				Alert_TimeDialog.show();	
			}    		
    	});
    	
    	Text_Sun.setOnClickListener(new OnClickListener()
    	{
			public void onClick(View v) {
				// Flips the stored day flag (missing means true), then reads it back to pick the
				// background: 0x44FFFFFF for an enabled day, 0x11FFFFFF for a disabled one, the
				// same pair ResumeSetting uses.
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_SUN, !RingSettings.settings.getBoolean(RingSettings.Setting_SUN, true)).commit();
				if(RingSettings.settings.getBoolean(RingSettings.Setting_SUN, true)==true)
    				Text_Sun.setBackgroundColor(0x44FFFFFF);
    			else
    				Text_Sun.setBackgroundColor(0x11FFFFFF);				
			}    		
    	});
    	Text_Mon.setOnClickListener(new OnClickListener()
    	{
			public void onClick(View v) {
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_MON, !RingSettings.settings.getBoolean(RingSettings.Setting_MON, true)).commit();	
				if(RingSettings.settings.getBoolean(RingSettings.Setting_MON, true)==true)
    				Text_Mon.setBackgroundColor(0x44FFFFFF);
    			else
    				Text_Mon.setBackgroundColor(0x11FFFFFF);
			}    		
    	});
    	Text_Tue.setOnClickListener(new OnClickListener()
    	{
			public void onClick(View v) {
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_TUE, !RingSettings.settings.getBoolean(RingSettings.Setting_TUE, true)).commit();	
				if(RingSettings.settings.getBoolean(RingSettings.Setting_TUE, true)==true)
    				Text_Tue.setBackgroundColor(0x44FFFFFF);
    			else
    				Text_Tue.setBackgroundColor(0x11FFFFFF);
			}    		
    	});
    	Text_Wed.setOnClickListener(new OnClickListener()
    	{
			public void onClick(View v) {
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_WED, !RingSettings.settings.getBoolean(RingSettings.Setting_WED, true)).commit();	
				if(RingSettings.settings.getBoolean(RingSettings.Setting_WED, true)==true)
    				Text_Wed.setBackgroundColor(0x44FFFFFF);
    			else
    				Text_Wed.setBackgroundColor(0x11FFFFFF);
			}    		
    	});
    	Text_Thu.setOnClickListener(new OnClickListener()
    	{
			public void onClick(View v) {
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_THU, !RingSettings.settings.getBoolean(RingSettings.Setting_THU, true)).commit();
				if(RingSettings.settings.getBoolean(RingSettings.Setting_THU, true)==true)
    				Text_Thu.setBackgroundColor(0x44FFFFFF);
    			else
    				Text_Thu.setBackgroundColor(0x11FFFFFF);				
			}    		
    	});
    	Text_Fri.setOnClickListener(new OnClickListener()
    	{
			public void onClick(View v) {
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_FRI, !RingSettings.settings.getBoolean(RingSettings.Setting_FRI, true)).commit();	
				if(RingSettings.settings.getBoolean(RingSettings.Setting_FRI, true)==true)
    				Text_Fri.setBackgroundColor(0x44FFFFFF);
    			else
    				Text_Fri.setBackgroundColor(0x11FFFFFF);
			}    		
    	});
    	Text_Sat.setOnClickListener(new OnClickListener()
    	{
			public void onClick(View v) {
				RingSettings.settings.edit().putBoolean(RingSettings.Setting_SAT, !RingSettings.settings.getBoolean(RingSettings.Setting_SAT, true)).commit();	
				if(RingSettings.settings.getBoolean(RingSettings.Setting_SAT, true)==true)
    				Text_Sat.setBackgroundColor(0x44FFFFFF);
    			else
    				Text_Sat.setBackgroundColor(0x11FFFFFF);
			}    		
    	});
    	
    	// Opens the SelectNotification activity; this screen does not wait for a result from it.
    	Layout_FlashOnNotification.setOnClickListener(new OnClickListener()
    	{
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context,SelectNotification.class);
				startActivity(intent);
			}    		
    	});
    	
    	
    	
    	SeekBar_Speed.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
    	{
    		public void onStopTrackingTouch(SeekBar seekBar){}
    		public void onStartTrackingTouch(SeekBar seekBar){}
    		// Progress maps to an interval of (progress + 1) * 100 ms, for example 4 gives 500 ms.
    		// The value is stored, shown in the row and in the dialog title, and a preview is run.
    		public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
    			int TimeInterval=(progress+1)*100;
    			RingSettings.settings.edit().putInt(RingSettings.Setting_Speed, TimeInterval).commit();
    			Text_Speed.setText(TimeInterval+" ms");
    			Alert_Speed.setTitle(context.getString(R.string.Speed)+" : "+TimeInterval+" ms");
    			// Resetting Times to 0 restarts the 8-tick count in a running thread; a new thread
    			// is started only when none is alive.
    			Times=0;
    			if(thread==null || thread.isAlive()==false)
    				StarFlashTEST();
    		}
    	});
    	SeekBar_SMSTimes.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
    	{
			public void onStopTrackingTouch(SeekBar seekBar){}
			public void onStartTrackingTouch(SeekBar seekBar){}
			// Stored count is progress + 1, so the range is 1..20.
			public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
				int times=progress+1;
				RingSettings.settings.edit().putInt(RingSettings.Setting_SMSTimes, times).commit();
				Text_flashSMSTimes.setText(times+" "+getResources().getString(R.string.Times));
				Alert_SMS.setTitle(context.getString(R.string.TimesOfFlashonSMS_A)+" : "+times+" "+getResources().getString(R.string.Times));
			}
    	});
    	SeekBar_CallTimes.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
    	{
    		public void onStopTrackingTouch(SeekBar seekBar){}
			public void onStartTrackingTouch(SeekBar seekBar){}
			public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
				int times=progress+1;
				RingSettings.settings.edit().putInt(RingSettings.Setting_CallTimes, times).commit();
				// 20 is the slider's top value and is shown as Always, matching initialAlertDialog
				// and ResumeSetting.
				if(times<20)
				{
					Text_flashCallTimes.setText(times+" "+getResources().getString(R.string.Times));
					Alert_Incoming.setTitle(getResources().getString(R.string.TimesOfFlashonCall)+" : "+times+" "+getResources().getString(R.string.Times));
				}
				else
				{
					Text_flashCallTimes.setText(getResources().getString(R.string.Always));
					Alert_Incoming.setTitle(getResources().getString(R.string.TimesOfFlashonCall)+" : "+getResources().getString(R.string.Always));
				}	
			}
    	});
    	
    	SeekBar_Battery.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
    	{
    		public void onStopTrackingTouch(SeekBar seekBar){}
			public void onStartTrackingTouch(SeekBar seekBar){}
			public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser) {
				// Stored percentage is progress + 2, so slider 13 stores the default 15.
				int value=progress+2;
				RingSettings.settings.edit().putInt(RingSettings.Setting_BatteryLife, value).commit();
				Text_Battery.setText(value+"%");
				Alert_Battery.setTitle(context.getString(R.string.BatteryStop1)+" "+value+"% "+context.getString(R.string.BatteryStop2));
			}
    	});
    }    
    
    /**
     * Runs only when FlashRingCamera.RingMode is 0 and claims it by setting 4, the id passed to
     * every FlashRingCamera call here. The new thread starts idle because Times is 100, and a
     * later speed change sets Times to 0 to run one preview.
     */
    public void StarFlashTEST()  
	{
		
		if(FlashRingCamera.RingMode==0)
		{
			FlashRingCamera.RingMode = 4;
			// StopFlash clears isrun, so isrun must be set back to true below, after this call and
			// before the thread starts.
			StopFlash();
			thread = new Thread(
					new Runnable()
					{
						public void run()   
			       		{	
		       				while(isrun)
		       				{
		       					// Once the count is used up, every tick posts a release message
		       					// until Times is reset again.
		       					if(Times>=FlashTimes)
		       					{
		       						Message message= new Message();  
			       					message.what=2;
			       					handler.sendMessage(message);	       						
		       					}
		       					else
		       					{
		       						Message message= new Message();  
			       					// Times 0, 2, 4, 6 post 0 (on) and 1, 3, 5, 7 post 1 (off):
			       					// four flashes, then release from tick 8.
			       					message.what=Times%2;
			       					handler.sendMessage(message);
			       					Times++;
		       					}
		       					// Speed is reread every tick, so a new slider value applies from
		       					// the next sleep; an interrupt during sleep throws and the break
		       					// ends the loop.
		       					try   
				                {  
				               	    Thread.sleep(RingSettings.settings.getInt(RingSettings.Setting_Speed, 700));
				                }   
				                catch(Exception e){break;}
		       				}				
						}			
					});			
			isrun=true;
			Times=100;
			thread.start();	
		}	
	}
	/**
	 * Stops the loop but keeps the thread reference, unlike StopFlash.
	 */
	private void ReleaseThread()
	{
		if(thread!=null)
		{			
			thread.interrupt();
			isrun=false;
			Times=0;
		}
	}
	/**
	 * Interrupts the thread and drops it, so the next StarFlashTEST builds a new one.
	 */
	private void StopFlash()
	{
		if(thread!=null)
		{
			thread.interrupt();
			thread=null;
			isrun=false;
			Times=0;
		}
	}
    /**
     * Pushes stored values into the widgets using the inverse of the slider mappings; defaults
     * here match the dialog titles.
     */
    private void ResumeSetting()
    {
    	CheckBox_normal.setChecked(RingSettings.settings.getBoolean(RingSettings.Setting_Normal, true));
    	CheckBox_vibrate.setChecked(RingSettings.settings.getBoolean(RingSettings.Setting_Vibrate, true));
    	CheckBox_Silent.setChecked(RingSettings.settings.getBoolean(RingSettings.Setting_Silent, true));
    	CheckBox_SMS.setChecked(RingSettings.settings.getBoolean(RingSettings.Setting_SMS, true));
    	CheckBox_Shake.setChecked(RingSettings.settings.getBoolean(RingSettings.Setting_Shake, false));
    	Text_TimeSetStart.setText(RingSettings.settings.getString(RingSettings.Setting_STime, "00:00"));
    	Text_TimeSetEnd.setText(RingSettings.settings.getString(RingSettings.Setting_ETime, "23:59"));
    	
    	if(RingSettings.settings.getBoolean(RingSettings.Setting_SUN, true))    			    				
			Text_Sun.setBackgroundColor(0x44FFFFFF);
		else			
			Text_Sun.setBackgroundColor(0x11FFFFFF);
    	if(RingSettings.settings.getBoolean(RingSettings.Setting_MON, true))
			Text_Mon.setBackgroundColor(0x44FFFFFF);	    				
		else    				
			Text_Mon.setBackgroundColor(0x11FFFFFF);
    	if(RingSettings.settings.getBoolean(RingSettings.Setting_TUE, true))
			Text_Tue.setBackgroundColor(0x44FFFFFF);	    				
		else	    				
			Text_Tue.setBackgroundColor(0x11FFFFFF);
    	if(RingSettings.settings.getBoolean(RingSettings.Setting_WED, true))
			Text_Wed.setBackgroundColor(0x44FFFFFF);	    				
		else	    				
			Text_Wed.setBackgroundColor(0x11FFFFFF);
    	if(RingSettings.settings.getBoolean(RingSettings.Setting_THU, true))
			Text_Thu.setBackgroundColor(0x44FFFFFF);	    				
		else	    				
			Text_Thu.setBackgroundColor(0x11FFFFFF);
    	if(RingSettings.settings.getBoolean(RingSettings.Setting_FRI, true))
			Text_Fri.setBackgroundColor(0x44FFFFFF);	    				
		else	    				
			Text_Fri.setBackgroundColor(0x11FFFFFF);
    	if(RingSettings.settings.getBoolean(RingSettings.Setting_SAT, true))
			Text_Sat.setBackgroundColor(0x44FFFFFF);	    				
		else	    				
			Text_Sat.setBackgroundColor(0x11FFFFFF);
    	
    	
    	Text_Speed.setText(RingSettings.settings.getInt(RingSettings.Setting_Speed, 700)+" ms");   	
    	// Integer division turns the stored interval back into progress: 700 / 100 - 1 = 6, which
    	// maps back to 700 ms.
    	SeekBar_Speed.setProgress(RingSettings.settings.getInt(RingSettings.Setting_Speed, 700)/100-1);
    	Text_flashSMSTimes.setText(RingSettings.settings.getInt(RingSettings.Setting_SMSTimes, 3)+" "+getResources().getString(R.string.Times));
    	SeekBar_SMSTimes.setProgress(RingSettings.settings.getInt(RingSettings.Setting_SMSTimes, 3)-1);
    	Text_Battery.setText(RingSettings.settings.getInt(RingSettings.Setting_BatteryLife, 15)+"%");
    	// Battery default 15 gives progress 15 - 2 = 13.
    	SeekBar_Battery.setProgress(RingSettings.settings.getInt(RingSettings.Setting_BatteryLife, 15)-2);   	
    	int calltimes=RingSettings.settings.getInt(RingSettings.Setting_CallTimes, 20);
    	if(calltimes<20)
    		Text_flashCallTimes.setText(calltimes+" "+getResources().getString(R.string.Times));
    	else
    		Text_flashCallTimes.setText(getResources().getString(R.string.Always));
    	// The default 20 gives progress 19, the slider's maximum, shown as Always.
    	SeekBar_CallTimes.setProgress(calltimes-1);	
    }
    
    /**
     * Adds one menu item with id Menu.FIRST, labelled from the HOLIESTAR string.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, Menu.FIRST+0, 0, getResources().getString(R.string.HOLIESTAR));
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{	
		 switch(item.getItemId()){	
		 // Opens a web page through ACTION_VIEW with a fade transition; the item is then passed on
		 // to super.
		 case Menu.FIRST+0:
			 	Uri uri = Uri.parse("https://maker.example/page");  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			 	this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
		        break;
		 }
		return super.onOptionsItemSelected(item);
	}
    /**
     * Starts the idle preview thread, so a later speed change only has to reset Times to 0.
     */
    protected void onResume() {
    	
    	StarFlashTEST();
    	
    	super.onResume();
    }
    protected void onPause()
    {
    	// ReleaseThread clears isrun and interrupts the loop. StopFlash then drops the reference,
    	// so the next StarFlashTEST builds a new thread. ReleaseCamera puts out and frees an LED
    	// that the preview left lit.
    	ReleaseThread();
    	StopFlash();
    	FlashRingCamera.ReleaseCamera(4);
    	// Nothing is written here; every listener has already committed its own change.
    	Toast.makeText(context, getResources().getString(R.string.Settings_saved), Toast.LENGTH_SHORT).show();
    	super.onPause();
    }
    /**
     * Removal errors are swallowed so finishProgram still runs.
     */
    protected void onDestroy()
    {
    	try{
        	ActivityStackControlUtil.remove(this);	
    	}catch(Exception e){}
    	
        ActivityStackControlUtil.finishProgram();
    	super.onDestroy();
    }
    /**
     * Returns true when startActivity succeeds and false when no activity can handle the intent.
     */
    final boolean MyStartActivity(Intent aIntent)
    {
    	boolean canAccessActivity=false;
    	
    	try
    	{
    		startActivity(aIntent);
    		canAccessActivity=true;
    	}
    	catch (ActivityNotFoundException e) 
    	{   
    		canAccessActivity=false;
    	}
    	return canAccessActivity;    	
    }
	/**
	 * super is not called, so Back alone does not leave; only the dialog's negative button
	 * finishes the activity.
	 */
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle(getResources().getString(R.string.Give_rate));
		builder.setNegativeButton(getResources().getString(R.string.Save_Exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.finish();
			}
		});
		
		builder.create().show();
	}
}
