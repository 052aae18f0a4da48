package com.mirivia.flashoncall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Resets the app's static state before each test and waits on the flash threads' results. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;

	@Before
	public void resetApp() {
		app = RuntimeEnvironment.getApplication();
		RingSettings.settings = null;
		FlashRingCamera.ReleaseCamera(FlashRingCamera.RingMode);
		battery(50);
	}

	protected SharedPreferences prefs() {
		return app.getSharedPreferences("Preference", 0);
	}

	protected void battery(int level) {
		new BatterytInfo().onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level));
	}

	/** True while the camera's flash mode is the torch. */
	protected static boolean lit() {
		return Camera.Parameters.FLASH_MODE_TORCH.equals(Camera.open(0).getParameters().getFlashMode());
	}

	/** Runs the main looper until the condition holds or the time is up. */
	protected static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		for (long waited = 0; waited <= millis; waited += 5) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			Thread.sleep(5);
		}
		return false;
	}
}
