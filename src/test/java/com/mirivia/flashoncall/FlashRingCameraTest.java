/*
 * Checks FlashRingCamera's holder rule directly. Releases by other modes leave the LED lit,
 * turnLEDOff dims it whatever the mode, and a later turnLEDOn takes the LED from an earlier
 * holder.
 */
package com.mirivia.flashoncall;

import static org.junit.Assert.*;

import org.junit.Test;

public class FlashRingCameraTest extends AppTest {
	@Test
	public void onlyTheHolderReleasesTheLed() {
		FlashRingCamera.turnLEDOn(2);
		FlashRingCamera.ReleaseCamera(4);
		FlashRingCamera.ReleaseCamera(1);
		assertTrue(lit());
		assertEquals(2, FlashRingCamera.RingMode);
		FlashRingCamera.turnLEDOff(2);
		assertFalse(lit());
		FlashRingCamera.turnLEDOn(2);
		assertTrue(lit());
		FlashRingCamera.ReleaseCamera(2);
		assertFalse(lit());
		assertEquals(0, FlashRingCamera.RingMode);
	}

	@Test
	public void aCallTakesTheLedFromAnSms() {
		FlashRingCamera.turnLEDOn(2);
		FlashRingCamera.turnLEDOn(1);
		FlashRingCamera.ReleaseCamera(2);
		assertTrue(lit());
		FlashRingCamera.ReleaseCamera(1);
		assertFalse(lit());
	}
}
