/*
 * Tests the screen that picks which apps' notifications flash. A @Before step installs two
 * launcher apps, Chat and Mail, and open builds the screen and waits for its app rows, which fill
 * in after a progress dialog. The tests check the two-per-row layout and that tapping an app
 * toggles a boolean stored under its package name. They also check that the notification speed,
 * count, battery and checkbox settings save and show.
 */
package com.mirivia.flashoncall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class SelectNotificationTest extends AppTest {
	@Before
	public void installApps() {
		// Each app gets an activity with a MAIN/LAUNCHER filter, so the screen's launcher query
		// finds it alongside this app's own entry.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		for (String name : new String[] { "Chat", "Mail" }) {
			ActivityInfo info = new ActivityInfo();
			info.packageName = "com.example." + name.toLowerCase();
			info.name = info.packageName + ".Main";
			info.nonLocalizedLabel = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = info.packageName;
			pm.addOrUpdateActivity(info);
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(new ComponentName(info.packageName, info.name), launcher);
		}
	}

	/** The screen once its app rows are shown. */
	private SelectNotification open() throws Exception {
		SelectNotification s = Robolectric.buildActivity(SelectNotification.class).setup().get();
		LinearLayout apps = s.findViewById(R.id.Layout_AppView);
		// The rows appear later, so the wait runs the looper for up to 5 seconds.
		assertTrue(waitFor(() -> apps.getChildCount() > 0, 5000));
		return s;
	}

	@Test
	public void listsLauncherAppsTwoToARow() throws Exception {
		SelectNotification s = Robolectric.buildActivity(SelectNotification.class).setup().get();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog);
		assertEquals("Please wait", shadowOf(wait).getTitle().toString());
		LinearLayout apps = s.findViewById(R.id.Layout_AppView);
		// Three launcher apps give two rows, and the progress dialog is gone once they are shown.
		assertTrue(waitFor(() -> apps.getChildCount() == 2 && !ShadowDialog.getLatestDialog().isShowing(), 5000));
		View first = apps.getChildAt(0);
		assertEquals("Chat", text(first, R.id.Text_LeftPart));
		assertEquals("Mail", text(first, R.id.Text_RightPart));
		assertNotNull(((ImageView) first.findViewById(R.id.Image_RightPart)).getDrawable());
		View second = apps.getChildAt(1);
		assertEquals("Flash on Call", text(second, R.id.Text_LeftPart));
		assertNotNull(((ImageView) second.findViewById(R.id.Image_LeftPart)).getDrawable());
		// The odd third app fills the left half and leaves the right text empty.
		assertEquals("", text(second, R.id.Text_RightPart));
	}

	@Test
	public void tappingAnAppFlipsItsSetting() throws Exception {
		View mail = open().findViewById(R.id.Layout_AppView).findViewById(R.id.Layout_RightPart);
		assertEquals("Mail", text(mail, R.id.Text_RightPart));
		// 0x1affffff marks an app that is off, and 0x77ffffff one that is on.
		assertEquals(0x1affffff, shade(mail));
		mail.performClick();
		// Stored under the package name, the same kind of key FlashAccessibilityServiceTest sets
		// for com.example.chat.
		assertTrue(prefs().getBoolean("com.example.mail", false));
		assertEquals("Mail added", ShadowToast.getTextOfLatestToast());
		assertEquals(0x77ffffff, shade(mail));
		mail.performClick();
		assertFalse(prefs().getBoolean("com.example.mail", true));
		assertEquals(0x1affffff, shade(mail));
	}

	@Test
	public void notificationSettingsSaveAndShow() throws Exception {
		SelectNotification s = open();
		// The default speed is shown as 700ms with no space, unlike the main screen's 700 ms.
		assertEquals("700ms", text(s, R.id.Text_Speed));
		// Progress 2 gives 300 ms, progress 4 gives 5 times, and progress 8 gives 10%.
		assertEquals("Flash speed : 300 ms", seek(s, R.id.layout_Speed, 2));
		assertEquals(300, prefs().getInt(RingSettings.Setting_NotificationSpeed, 0));
		assertEquals("300ms", text(s, R.id.Text_Speed));
		assertEquals("Flashes per notification: 5 times", seek(s, R.id.layout_NotifyTimes, 4));
		assertEquals(5, prefs().getInt(RingSettings.Setting_NotificationTimes, 0));
		assertEquals("5 times", text(s, R.id.Text_NotifyTimes));
		assertEquals("Stop flashing when the battery is under 10% charge", seek(s, R.id.layout_Battery, 8));
		assertEquals(10, prefs().getInt(RingSettings.Setting_BatteryLife2, 0));
		assertEquals("10%", text(s, R.id.Text_Battery));

		// Both boxes start checked, so one tap stores false.
		s.findViewById(R.id.CheckBox_EnableScreenOff).performClick();
		assertFalse(prefs().getBoolean(RingSettings.Setting_OnlyScreenOff, true));
		s.findViewById(R.id.CheckBox_CallOff).performClick();
		assertFalse(prefs().getBoolean(RingSettings.Setting_CallOff, true));
		s.findViewById(R.id.Btn_TurnA).performClick();
		// The button opens the system accessibility settings.
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());
	}
}
