package com.mirivia.flashoncall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Show a app list to user select which app need to send notification,
 * and the times and interval for ona notificarion on flash light.
 */
public class SelectNotification extends Activity {
	/* Use to store current activity's context */
	private Context context;
	
	LinearLayout adLayout;
	
	/* App's info */
	private List<ResolveInfo> appsList;
	/* A ArrayList of <View> to store view of apps, user can click the icon
	 * to change the setting*/
	private ArrayList<View> views;
	
	private LinearLayout Layout_AppView, layout_Speed, layout_NotifyTimes, layout_Battery;
	private Button Btn_TurnA;
	private CheckBox CheckBox_EnableScreenOff, CheckBox_CallOff;
	private TextView Text_NTimes, Text_NSpeed, Text_Battery;
	
	/* *************************************************************************
	 *                     Notification speed and times                        *
	 * *************************************************************************/
	
	/* Use to show the notification's speed and times to user,
	 * We need to let them know what the interval will cause notification 
	 * show on flash light*/
	private AlertDialog Alert_Speed, Alert_Notify, Alert_Battery;
	private AlertDialog.Builder Bulder_Speed, Bulder_Notify, Bulder_Battery;
	
	/* Use to let user easy select the interval of notification show on flash light*/
	private SeekBar SeekBar_NSpeed, SeekBar_NTimes, SeekBar_Battery;
	
	/* Setting name of shared preference*/
	private String Setting_NotificationTimes = "Setting_NotificationTimes";
	private String Setting_NotificationSpeed = "Setting_NotificationSpeed";
	private String Setting_OnlyScreenOff     = "Setting_OnlyScreenOff";
	private String Setting_CallOff           = "Setting_CallOff";
	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set content view
		setContentView(R.layout.select_notification);
		
		// Initial all widge
		Initial();
		
		// Must follow Initial, because the dialogs take the SeekBars as their views and read
		// RingSettings.settings for their titles.
		initialDialog();
		
		// The handler is created here on the main thread, so handleMessage runs on the UI thread.
		// It must exist before LoadApp starts, since the worker threads post to it.
		InitialHandler();
		
		// Resume Setting
		ResumeSetting();
		
		// Set Action
		SetAction();
				
		// Load apps
		LoadApp();
	}

	private void Initial() {
		context = this;
		
		// new a view array list to store apps myAppView 
		views = new ArrayList<View>();
		
		// Initial settings
		if (RingSettings.settings == null)
			RingSettings.settings = getSharedPreferences("Preference", Context.MODE_PRIVATE); 
		   
		Layout_AppView           = (LinearLayout) findViewById(R.id.Layout_AppView);
		layout_Speed             = (LinearLayout) findViewById(R.id.layout_Speed);
		layout_NotifyTimes       = (LinearLayout) findViewById(R.id.layout_NotifyTimes);
		layout_Battery           = (LinearLayout) findViewById(R.id.layout_Battery);
		Btn_TurnA                = (Button) findViewById(R.id.Btn_TurnA);
		CheckBox_EnableScreenOff = (CheckBox) findViewById(R.id.CheckBox_EnableScreenOff);
		CheckBox_CallOff         = (CheckBox) findViewById(R.id.CheckBox_CallOff);
		Text_NTimes              = (TextView) findViewById(R.id.Text_NotifyTimes);
		Text_NSpeed              = (TextView) findViewById(R.id.Text_Speed);
		Text_Battery             = (TextView) findViewById(R.id.Text_Battery);
		
		// These SeekBars are built in code rather than found in the layout because each one is the
		// whole content view of a dialog.
		SeekBar_NTimes           = new SeekBar(context);
		SeekBar_NSpeed           = new SeekBar(context);
		SeekBar_Battery          = new SeekBar(context);
		
		// The maxima set the ranges: times 1..20, speed 100..1600 ms, battery 2..100%.
		SeekBar_NTimes.setMax(19);
		SeekBar_NSpeed.setMax(15);
		SeekBar_Battery.setMax(98);
	}
	
	/**
	 * Initial a dialog to show user about interval of flash light show's on
	 * notification
	 */
	private void initialDialog() {	
		/* Prepare to show Notification interval's speed */
		// Initial AlertDialog
		Bulder_Speed = new AlertDialog.Builder(context);
		// Titles are built once from the stored values, and the SeekBar listeners replace them as
		// the user moves the bar.
		Bulder_Speed.setTitle(context.getString(R.string.Speed) + " : " + 
				RingSettings.settings.getInt(RingSettings.Setting_NotificationSpeed, 700) + " ms");
		Bulder_Speed.setView(SeekBar_NSpeed);
		Bulder_Speed.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Alert_Speed.dismiss();
			}
		});
		Alert_Speed = Bulder_Speed.create();
		
		
		/* Prepare to show Notification times info */		
		// Initial AlertDialog
		Bulder_Notify = new AlertDialog.Builder(context);
		Bulder_Notify.setTitle(context.getString(R.string.TimesOfFlashOnNotification) + 
				RingSettings.settings.getInt(RingSettings.Setting_NotificationTimes, 3) + " " + context.getString(R.string.Times));
		Bulder_Notify.setView(SeekBar_NTimes);
		Bulder_Notify.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Alert_Notify.dismiss();
			}
		});
		Alert_Notify = Bulder_Notify.create();
		
		
		/* Prepare to show Battery stop life */		
		// Initial AlertDialog
		Bulder_Battery = new AlertDialog.Builder(context);
		Bulder_Battery.setTitle(context.getString(R.string.BatteryStop1) + " " + 
				RingSettings.settings.getInt(RingSettings.Setting_BatteryLife2, 15) + "% " 
				+ context.getString(R.string.BatteryStop2));
		Bulder_Battery.setView(SeekBar_Battery);
		Bulder_Battery.setPositiveButton(context.getString(R.string.OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Alert_Battery.dismiss();
			}
		});
		Alert_Battery = Bulder_Battery.create();
	}
	
	/**
	 * init actions of the setting widgets
	 */
	private void SetAction() {
		
		/* Show Notification interval's speed */
		layout_Speed.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Alert_Speed.show();
			}			
		});
		
		/* Show Notification times info */		
		layout_NotifyTimes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Alert_Notify.show();
			}			
		});
		
		/* Show Battery stop life */		
		layout_Battery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Alert_Battery.show();
			}			
		});
		
		/* Turn Accessibility on|off */
		Btn_TurnA.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				// Opens the system accessibility settings with request code 0.
				startActivityForResult(i,0);
			}
		});
		
		/* Set Enable screen Off function */
		CheckBox_EnableScreenOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unset, this option reads as true in ResumeSetting.
				RingSettings.settings.edit().putBoolean(Setting_OnlyScreenOff, isChecked).commit();
			}	
		});
		
		/* Set call off option */
		CheckBox_CallOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				RingSettings.settings.edit().putBoolean(Setting_CallOff, isChecked).commit();
			}	
		});
		
		SeekBar_NTimes.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0..19 maps to 1..20 flashes. Every change, including mid-drag, is
				// committed at once.
				int Times = progress + 1;
				
				RingSettings.settings.edit().putInt(Setting_NotificationTimes, Times).commit();
				Text_NTimes.setText(Times+" "+getResources().getString(R.string.Times));
				
				Alert_Notify.setTitle(context.getString(R.string.TimesOfFlashOnNotification) + Times + " " + context.getString(R.string.Times));
			}			
		});
		
		SeekBar_NSpeed.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0..15 maps to 100..1600 ms in 100 ms steps, e.g. progress 6 gives 700
				// ms.
				int TimeInterval = (progress + 1) * 100;
				
				RingSettings.settings.edit().putInt(Setting_NotificationSpeed, TimeInterval).commit();
				Text_NSpeed.setText(TimeInterval + "ms");
				
				Alert_Speed.setTitle(context.getString(R.string.Speed) + " : " + TimeInterval + " ms");
			}			
		});
		
		SeekBar_Battery.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {			
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}			
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0..98 maps to 2..100%, e.g. progress 13 gives 15%.
				int Level = progress + 2;
				
				RingSettings.settings.edit().putInt(RingSettings.Setting_BatteryLife2, Level).commit();
				Text_Battery.setText(Level + "%");
				
				Alert_Battery.setTitle(context.getString(R.string.BatteryStop1) + 
						" " + Level + "% " + context.getString(R.string.BatteryStop2));
			}			
		});
	}
	
	/* *************************************************************************
	 *                         Multi-thread part                               *
	 ***************************************************************************/
	
	/* thread and handler use to check install apps and create view of app icon */
	private Thread AddViewThread, LoadAppThread;
	private Handler handler;
	
	
	private ProgressDialog PDialog;
	
	private void InitialHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message 1 comes from LoadAppThread, 2 from AddViewThread and 3 from
				// ShowAdPrepare.
				switch(msg.what) {
				/* app list loaded, create view of app icons */
				case 1: //LoadAppThread process complete
					CreateAppView();
					break;
				/* Show views */
				case 2:
					ShowView();
					break;
				// Message 3 currently has no effect.
				case 3: // Refresh advertise
					break;
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
		};	
	}
	
	/**
	 * Load all launcher apps,
	 * after this thread done, it send message to main handler to start
	 * AddViewThread and create view of all app icon.  	
	 */
	private void LoadApp() {
		PDialog = ProgressDialog.show(context, getResources().getString(R.string.PleaseWait), getResources().getString(R.string.Loading), true); 
		PDialog.setCancelable(true);
		PDialog.show();
		
		LoadAppThread = new Thread() {
			public void run() {
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
					
				}
				// add this two line to get all launcher apps
				Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);  
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
					
				// get all apps able to response with mainIntent
				appsList = getPackageManager().queryIntentActivities(mainIntent, 0); 
				
				// Dismissed before the hand-off, while PDialog is still this thread's dialog:
				// CreateAppView replaces it with its own.
				PDialog.dismiss();
				
				// app list loaded, ask handler to create the views
				Message message = new Message();
				message.what = 1;
				// Hands off to CreateAppView on the UI thread, which starts the second worker.
				handler.sendMessage(message);
			}			
		};
		LoadAppThread.start();
	}
	
	/**
	 * Create all view of app's icon
	 * 
	 * Use to show all apps as icons, two per row,
	 * and user can click one of icons to enable notification, or click again
	 * to disable notification.
	 */
	private void CreateAppView() {
		PDialog = ProgressDialog.show(context, getResources().getString(R.string.PleaseWait), getResources().getString(R.string.Loading), true); 
		PDialog.setCancelable(true);
		PDialog.show();

		AddViewThread = new Thread(){
			public void run() {
				// Each inflated row holds two apps, so the index steps by 2. With 5 apps the rows
				// start at 0, 2 and 4, and the last row's right part gets no icon, text or click
				// listener.
				for (int rows = 0; rows < appsList.size(); rows=rows+2) {
					View view = LayoutInflater.from(context).inflate( R.layout.app_item, null );
					
					/* Left Part */
					final LinearLayout Layout_LeftPart = (LinearLayout) view.findViewById(R.id.Layout_LeftPart);
					ImageView Image_LeftPart           = (ImageView) view.findViewById(R.id.Image_LeftPart);
					TextView Text_LeftPart             = (TextView) view.findViewById(R.id.Text_LeftPart);
					
					/* Right Part */
					final LinearLayout Layout_RightPart  = (LinearLayout) view.findViewById(R.id.Layout_RightPart);
					ImageView Image_RightPart            = (ImageView) view.findViewById(R.id.Image_RightPart);
					TextView Text_RightPart              = (TextView) view.findViewById(R.id.Text_RightPart);
					
					/* Left Part init */
					final String appName                 = appsList.get(rows).activityInfo.loadLabel(getPackageManager()).toString();
					Drawable appIcon                     = appsList.get(rows).activityInfo.loadIcon(getPackageManager());
					final String packageName             = appsList.get(rows).activityInfo.packageName;

					// The preference key is the package name itself, defaulting to false. Apps
					// with several launcher activities share one key, but a click recolors only
					// the tile that was tapped.
					if(RingSettings.settings.getBoolean(packageName, false)) {
						// 0x77ffffff is white at alpha 0x77 and marks a selected app; 0x1affffff
						// is a fainter white and marks an unselected one.
						Layout_LeftPart.setBackgroundColor(0x77ffffff);
					} else {
						Layout_LeftPart.setBackgroundColor(0x1affffff);
					}
					
				    Layout_LeftPart.setOnClickListener(new OnClickListener() {
				    	public void onClick(View v) {
				    		// For left
							RingSettings.settings.edit().putBoolean(packageName, !RingSettings.settings.getBoolean(packageName, false)).commit();
							
							// Re-reads the flag just committed, so the toast and color follow the
							// stored value.
							if(RingSettings.settings.getBoolean(packageName, false)) {
								Toast.makeText(context,appName+" "+getResources().getString(R.string.Added_Done),Toast.LENGTH_SHORT).show();
								Layout_LeftPart.setBackgroundColor(0x77ffffff);
							} else {
								Layout_LeftPart.setBackgroundColor(0x1affffff);
							}
				    	}
				    });
				    
				    Image_LeftPart.setImageDrawable(appIcon);
				    Text_LeftPart.setText(appName);
				    
				    /* Right Part init */
				    if((rows + 1) < appsList.size()) {
				    	final String appName2          = appsList.get(rows+1).activityInfo.loadLabel(getPackageManager()).toString();
				    	// appIcon is reused for the right-hand app after the left icon has been
				    	// set.
				    	appIcon                        = appsList.get(rows+1).activityInfo.loadIcon(getPackageManager());
				    	final String packageName2      = appsList.get(rows+1).activityInfo.packageName;
					    
				    	if(RingSettings.settings.getBoolean(packageName2, false)) {
							Layout_RightPart.setBackgroundColor(0x77ffffff);
						} else {
							Layout_RightPart.setBackgroundColor(0x1affffff);
						}
				    	
				    	Layout_RightPart.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// For right
								RingSettings.settings.edit().putBoolean(packageName2, !RingSettings.settings.getBoolean(packageName2, false)).commit();
								
								if(RingSettings.settings.getBoolean(packageName2, false)) {
									Toast.makeText(context,appName2+" "+getResources().getString(R.string.Added_Done),Toast.LENGTH_SHORT).show();
									Layout_RightPart.setBackgroundColor(0x77ffffff);
								} else {
									Layout_RightPart.setBackgroundColor(0x1affffff);
								}
							}
						});
					    
					    Image_RightPart.setImageDrawable(appIcon);
					    Text_RightPart.setText(appName2);
				    }
				    
					// views is filled only on this worker thread and is read by ShowView only
					// after message 2 arrives, so rows are added to the layout on the UI thread.
					views.add(view);
				}
				
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
				
				PDialog.dismiss();
			}
		};	
		AddViewThread.start();
	}
	
	private void ShowView() {
		for (int i = 0 ; i < views.size(); i ++) {
			Layout_AppView.addView(views.get(i));
		}
		
		ShowAdPrepare();
	}
	
	/**
	 * Add some Advertising for this app here.
	 */
	private void ShowAdPrepare() {
		Thread ADthread = new Thread( new Runnable() {
			public void run() {
				try {
					// After this delay, message 3 is posted to the handler.
					Thread.sleep(3000);
				} catch (Exception ex) {}
					
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);
			}
		});
		ADthread.start();
	}
	
	/**
	 * Destroy activity.
	 */
	@Override
	protected void onDestroy() {
		PDialog.dismiss();
		super.onDestroy();
	}	
	
	/**
	 * Refresh UI
	 */
	private void ResumeSetting() {
		// Runs before SetAction, so the setProgress and setChecked calls below fire no listeners
		// and write nothing back. The defaults 3, 700 and 15 must match those in initialDialog.
		Text_NTimes.setText(getResources().getString(R.string.TimesOfFlashOnNotification) + RingSettings.settings.getInt(Setting_NotificationTimes, 3)+
				" "+getResources().getString(R.string.Times));
		
		Text_NSpeed.setText(getResources().getString(R.string.Speed) + RingSettings.settings.getInt(Setting_NotificationSpeed, 700) + "ms");
		
		// Inverse of the speed listener: 700 ms gives 700 / 100 - 1 = 6. A value that is not a
		// multiple of 100 is truncated, so 750 also lands on 6.
		SeekBar_NSpeed.setProgress(RingSettings.settings.getInt(Setting_NotificationSpeed, 700) / 100 - 1);
		Text_NSpeed.setText(RingSettings.settings.getInt(Setting_NotificationSpeed, 700) + "ms");
		
		SeekBar_NTimes.setProgress(RingSettings.settings.getInt(Setting_NotificationTimes, 3) - 1);
		Text_NTimes.setText(RingSettings.settings.getInt(Setting_NotificationTimes, 3) + " " + context.getString(R.string.Times));
		
		CheckBox_EnableScreenOff.setChecked(RingSettings.settings.getBoolean(Setting_OnlyScreenOff, true));
		
		CheckBox_CallOff.setChecked(RingSettings.settings.getBoolean(Setting_CallOff, true));
		
		Text_Battery.setText(RingSettings.settings.getInt(RingSettings.Setting_BatteryLife2, 15) + "%");
		
		// Inverse of the battery listener: 15% gives progress 13.
		SeekBar_Battery.setProgress(RingSettings.settings.getInt(RingSettings.Setting_BatteryLife2, 15) - 2);
	}
}
