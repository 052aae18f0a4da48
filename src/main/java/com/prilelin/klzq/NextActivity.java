/*
 * Activity whose creation runs only the base Activity setup and sets no content view.
 */
package com.prilelin.klzq;

import android.app.Activity;
import android.os.Bundle;

public class NextActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
