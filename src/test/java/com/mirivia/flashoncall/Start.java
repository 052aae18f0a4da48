/*
 * Launches the app's launcher activity under Robolectric and prints its view tree, one line per
 * view, indented by depth. launch starts the activity, then hands the content root to print, which
 * recurses through the children.
 */
package com.mirivia.flashoncall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): launches the manifest's launcher activity in Robolectric, the app's host,
 * and prints what the screen shows. Run alone with mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The manifest's launch intent resolves to the activity's class name, which is loaded by
		// reflection, so the test names no activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
		// setup() drives the activity through create, start and resume, so its layout exists
		// before printing.
		Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
				.setup().get();
		System.out.println("Started " + info.activityInfo.name + " from " + launch);
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content), "");
	}

	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		// Only ids whose top byte is 0x7f, the app's own resource package, get a name; framework
		// and generated ids are left unnamed.
		if (view.getId() != View.NO_ID && (view.getId() >>> 24) == 0x7f)
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		if (view instanceof TextView)
			line += " \"" + ((TextView) view).getText() + "\"";
		if (view instanceof Checkable)
			line += ((Checkable) view).isChecked() ? " [x]" : " [ ]";
		System.out.println(line);
		// Each level of children prints two spaces deeper, so nesting shows as indentation.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
