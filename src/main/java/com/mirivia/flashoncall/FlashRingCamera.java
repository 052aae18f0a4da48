/*
 * Shares one static Camera between all callers: the first turnLEDOn opens it, and turnLEDOff keeps
 * it open so the LED can toggle without reopening. Every method is synchronized on the class.
 * turnLEDOn always makes its mode the holder, even over an earlier one. ReleaseCamera stops and
 * frees the camera only when called with that holder's mode.
 */
package com.mirivia.flashoncall;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.util.Log;

/**
 * Lights the camera LED as a torch and keeps track of who holds it. RingMode is the holder:
 * 0 free, 1 an incoming call, 2 an SMS, 3 a notification, 4 the settings screen's preview.
 */
public class FlashRingCamera {
	public static int RingMode = 0;
	private static Camera camera;

	//開啟閃光燈
	public static synchronized void turnLEDOn(int mode) {
		RingMode = mode;
		try {
			if (camera == null)
				camera = Camera.open();
			Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			camera.startPreview();
		} catch (Exception e) {
			// No camera, or the camera refused: the caller goes on without the LED.
			Log.i("FlashRingCamera", "無法開啟閃光燈");
		}
	}

	//關閉閃光燈, 保留相機
	public static synchronized void turnLEDOff(int mode) {
		try {
			if (camera != null) {
				Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			}
		} catch (Exception e) {
			Log.i("FlashRingCamera", "無法關閉閃光燈");
		}
	}

	//釋放相機, 只有持有者可以釋放
	public static synchronized void ReleaseCamera(int mode) {
		// A stale holder returns here. For example, after an SMS (2) and then a call (1) turn the
		// LED on, releasing mode 2 does nothing and the call keeps the LED.
		if (RingMode != mode)
			return;
		turnLEDOff(mode);
		try {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
			}
		} catch (Exception e) {
		}
		camera = null;
		RingMode = 0;
	}
}
