/*
 * Reruns every FlashAccessibilityServiceTest case against FlashAccessibilityServiceLow by
 * overriding connect, which the parent's @Before calls. The override also checks that
 * onServiceConnected limited the service to notification state changes.
 */
package com.mirivia.flashoncall;

import static org.junit.Assert.assertEquals;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.view.accessibility.AccessibilityEvent;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The same notification flashes and rules, through FlashAccessibilityServiceLow, which sets its service info in code. */
public class FlashAccessibilityServiceLowTest extends FlashAccessibilityServiceTest {
	@Override
	protected void connect() {
		FlashAccessibilityServiceLow s = Robolectric.setupService(FlashAccessibilityServiceLow.class);
		s.onServiceConnected();
		// The service info set in code; the platform reads it back only through its connection.
		AccessibilityServiceInfo info = ReflectionHelpers.getField(s, "mInfo");
		assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes);
		// Stored in the parent's field so that flashesFor sends its events to this service.
		service = s;
	}
}
