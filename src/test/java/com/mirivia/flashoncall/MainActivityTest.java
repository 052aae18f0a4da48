/*
 * Exercises the settings screen. It covers the stored defaults and values shown on launch, and
 * each checkbox, seek-bar dialog and time picker writing its key to the Preference file. It also
 * covers the speed preview holding the LED as mode 4, weekday shading, the menu link, and the back
 * dialog that finishes this screen and, on destroy, the other open instance.
 */
package com.mirivia.flashoncall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	/**
	 * Sunday first, unlike todayKey's Monday-first list, so the keys arrays in this class must
	 * follow the same order.
	 */
	private static final int[] DAYS = { R.id.Text_Sun, R.id.Text_Mon, R.id.Text_Tue, R.id.Text_Wed, R.id.Text_Thu,
			R.id.Text_Fri, R.id.Text_Sat };

	@Test
	public void launcherOpensStoredSettingsAndRestartsService() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// With an empty preference file, the mode and SMS boxes start checked and shake starts
		// unchecked.
		for (int id : new int[] { R.id.CheckBox_normal, R.id.CheckBox_vibrate, R.id.CheckBox_Silent, R.id.CheckBox_SMS })
			assertTrue(((CheckBox) a.findViewById(id)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.CheckBox_Shake)).isChecked());
		assertEquals("700 ms", text(a, R.id.Text_NSpeed));
		assertEquals("3 times", text(a, R.id.Text_flashSMSTimes));
		assertEquals("Always", text(a, R.id.Text_NTimes));
		assertEquals("15%", text(a, R.id.Text_Battery));
		assertEquals("00:00", text(a, R.id.Text_TimeSetStart));
		assertEquals("23:59", text(a, R.id.Text_TimeSetEnd));
		// 0x44FFFFFF is the shade of a day that is on; weekdayTapFlipsDayAndShade shows 0x11FFFFFF
		// for a day that is off.
		for (int id : DAYS)
			assertEquals(0x44FFFFFF, shade(a.findViewById(id)));
		// Opening the screen stops the flash service and starts it again.
		assertEquals(FlashOnCallService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(FlashOnCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void storedValuesAreShown() {
		prefs().edit().putBoolean(RingSettings.Setting_Silent, false).putInt(RingSettings.Setting_CallTimes, 5)
				.putString(RingSettings.Setting_ETime, "18:30").putBoolean(RingSettings.Setting_WED, false).commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(((CheckBox) a.findViewById(R.id.CheckBox_Silent)).isChecked());
		assertEquals("5 times", text(a, R.id.Text_NTimes));
		assertEquals("18:30", text(a, R.id.Text_TimeSetEnd));
		assertEquals(0x11FFFFFF, shade(a.findViewById(R.id.Text_Wed)));
	}

	@Test
	public void checkboxesSaveTheirSettings() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] boxes = { R.id.CheckBox_normal, R.id.CheckBox_vibrate, R.id.CheckBox_Silent, R.id.CheckBox_SMS, R.id.CheckBox_Shake };
		String[] keys = { RingSettings.Setting_Normal, RingSettings.Setting_Vibrate, RingSettings.Setting_Silent,
				RingSettings.Setting_SMS, RingSettings.Setting_Shake };
		for (int i = 0; i < boxes.length; i++) {
			// Defaults to true for the first four keys and false for shake, as the boxes start
			// out.
			boolean before = prefs().getBoolean(keys[i], i < 4);
			a.findViewById(boxes[i]).performClick();
			// Reading with the old value as the default makes the check fail if the click wrote
			// nothing.
			assertEquals(keys[i], !before, prefs().getBoolean(keys[i], before));
		}
	}

	@Test
	public void speedDialogSavesAndPreviewsOnTheLed() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Progress 0 stores 100 ms; SelectNotificationTest shows progress 2 storing 300 ms.
		assertEquals("Flash speed : 100 ms", seek(a, R.id.layout_NSpeed, 0));
		assertEquals(100, prefs().getInt(RingSettings.Setting_Speed, 0));
		assertEquals("100 ms", text(a, R.id.Text_NSpeed));
		// Saving the speed previews it: the LED lights as mode 4 and is then released back to 0.
		assertTrue(waitFor(() -> lit() && FlashRingCamera.RingMode == 4, 3000));
		assertTrue(waitFor(() -> !lit() && FlashRingCamera.RingMode == 0, 3000));
	}

	@Test
	public void leavingMidPreviewPutsTheLedOut() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		seek(screen.get(), R.id.layout_NSpeed, 0);
		assertTrue(waitFor(() -> lit() && FlashRingCamera.RingMode == 4, 3000));
		// Pausing mid-preview must free the LED at once.
		screen.pause();
		assertTrue(waitFor(() -> !lit() && FlashRingCamera.RingMode == 0, 0));
	}

	@Test
	public void countAndBatteryDialogsSaveAndShow() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Counts store progress plus one: 4 gives 5, 6 gives 7, and 19 gives 20, which is shown as
		// Always.
		assertEquals("Flashes per SMS : 5 times", seek(a, R.id.layout_flashSMSTimes, 4));
		assertEquals(5, prefs().getInt(RingSettings.Setting_SMSTimes, 0));
		assertEquals("5 times", text(a, R.id.Text_flashSMSTimes));

		assertEquals("Flashes per call : 7 times", seek(a, R.id.layout_NTimes, 6));
		assertEquals("7 times", text(a, R.id.Text_NTimes));
		assertEquals("Flashes per call : Always", seek(a, R.id.layout_NTimes, 19));
		assertEquals(20, prefs().getInt(RingSettings.Setting_CallTimes, 0));
		assertEquals("Always", text(a, R.id.Text_NTimes));

		// The battery floor stores progress plus two, so 38 gives 40%.
		assertEquals("Stop flashing when the battery is under 40% charge", seek(a, R.id.layout_battery, 38));
		assertEquals(40, prefs().getInt(RingSettings.Setting_BatteryLife, 0));
		assertEquals("40%", text(a, R.id.Text_Battery));
	}

	@Test
	public void timePickerSavesTheWorkingWindow() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.Text_TimeSetStart).performClick();
		// Each change on the picker is saved and shown without confirming the dialog.
		TimePicker picker = (TimePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		picker.setHour(7);
		picker.setMinute(5);
		assertEquals("07:05", prefs().getString(RingSettings.Setting_STime, null));
		assertEquals("07:05", text(a, R.id.Text_TimeSetStart));
		a.findViewById(R.id.Text_TimeSetEnd).performClick();
		picker.setHour(21);
		assertEquals("21:05", prefs().getString(RingSettings.Setting_ETime, null));
		assertEquals("21:05", text(a, R.id.Text_TimeSetEnd));
		// Setting the end time leaves the start time as it was.
		assertEquals("07:05", text(a, R.id.Text_TimeSetStart));
	}

	@Test
	public void weekdayTapFlipsDayAndShade() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] keys = { RingSettings.Setting_SUN, RingSettings.Setting_MON, RingSettings.Setting_TUE, RingSettings.Setting_WED,
				RingSettings.Setting_THU, RingSettings.Setting_FRI, RingSettings.Setting_SAT };
		for (int i = 0; i < DAYS.length; i++) {
			View day = a.findViewById(DAYS[i]);
			// One tap turns the day off and dims it; a second tap restores both.
			day.performClick();
			assertFalse(keys[i], prefs().getBoolean(keys[i], true));
			assertEquals(0x11FFFFFF, shade(day));
			day.performClick();
			assertTrue(prefs().getBoolean(keys[i], false));
			assertEquals(0x44FFFFFF, shade(day));
		}
	}

	@Test
	public void menuOpensTheMakersPage() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The Menu.FIRST item starts an ACTION_VIEW intent, and only its https scheme is checked.
		shadowOf(a).clickMenuItem(Menu.FIRST);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https", view.getData().getScheme());
	}

	@Test
	public void backSaveAndExitLeavingAndDestroying() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		// A second instance, kept open to show that destroying the first one finishes it too.
		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity a = first.get();
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save and exit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertFalse(a.isFinishing());
		// The negative button is Save and exit, and until it is clicked the activity keeps
		// running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(waitFor(a::isFinishing, 0));

		first.pause();
		// The save toast appears on pause, not on the click.
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		assertFalse(other.isFinishing());
		first.stop().destroy();
		assertTrue(other.isFinishing());
	}

	@Test
	public void flashOnNotificationOpensSelectNotification() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.findViewById(R.id.Layout_FlashOnNotification).performClick();
		assertEquals(SelectNotification.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
