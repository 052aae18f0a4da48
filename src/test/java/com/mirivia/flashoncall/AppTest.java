/*
 * Base for the app's Robolectric tests. Before each test it clears the cached settings, frees the
 * camera and sets the battery to 50; after each test it stops the app's background threads. The
 * helpers read shared preferences, views and the shadow camera. waitFor keeps the main looper
 * running while it polls, which the flash threads' timing relies on.
 */
package com.mirivia.flashoncall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Resets the app's static state before each test and waits on the flash threads' results. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void resetApp() {
		app = RuntimeEnvironment.getApplication();
		RingSettings.settings = null;
		// Passing the current holder always satisfies the holder check, so the camera is freed and
		// RingMode returns to 0 whatever the last test left.
		FlashRingCamera.ReleaseCamera(FlashRingCamera.RingMode);
		// 50 is above the 14% that the tests show holding flashes, so no test is blocked by the
		// battery unless it sets a lower level.
		battery(50);
	}

	/** Ends the flash threads a test left running, so they can't light the LED in the next one. */
	@After
	public void stopAppThreads() throws InterruptedException {
		RingSettings.settings = null;
		// A thread counts as the app's when any frame of its stack is in com.mirivia. Each such
		// thread is interrupted and joined for up to 2 seconds, then the inner loop stops for it.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.mirivia.")) {
					thread.getKey().interrupt();
					thread.getKey().join(2000);
					break;
				}
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("Preference", 0);
	}

	protected void battery(int level) {
		// Calls the receiver directly instead of broadcasting, so the level reaches it at once
		// without idling the looper.
		new BatterytInfo().onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static int shade(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/** Taps the row, then moves the seek bar inside the dialog it opens; returns the dialog's title. */
	protected static String seek(Activity a, int row, int progress) {
		a.findViewById(row).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((SeekBar) shadowOf(dialog).getView()).setProgress(progress);
		return shadowOf(dialog).getTitle().toString();
	}

	/** True while the camera's flash mode is the torch. */
	protected static boolean lit() {
		return Camera.Parameters.FLASH_MODE_TORCH.equals(Camera.open(0).getParameters().getFlashMode());
	}

	/** Runs the main looper until the condition holds or the time is up. */
	protected static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// Checks every 5 ms. With millis 0 it still idles the looper and tests the condition once,
		// which the tests use to deliver pending broadcasts.
		for (long waited = 0; waited <= millis; waited += 5) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(5);
		}
		return false;
	}
}
