/*
 * Checks that NextActivity, from the com.prilelin.klzq package, resolves in the app's manifest and
 * opens without finishing and with an empty content view.
 */
package com.mirivia.flashoncall;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import com.prilelin.klzq.NextActivity;

import org.robolectric.Robolectric;

public class NextActivityTest extends AppTest {
	@Test
	public void opensBlank() {
		Intent intent = new Intent(app, NextActivity.class);
		assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
		Activity next = Robolectric.buildActivity(NextActivity.class, intent).setup().get();
		assertFalse(next.isFinishing());
		assertEquals(0, ((ViewGroup) next.findViewById(android.R.id.content)).getChildCount());
	}
}
