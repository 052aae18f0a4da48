/*
 * Keeps every activity passed to add in one static list; finishProgram calls finish on each listed
 * activity and then empties the list, while remove drops a single entry.
 */
package com.mirivia.flashoncall;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's open activities, so the program can finish all of them at once.
 */
public class ActivityStackControlUtil {
	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activityList.add(activity);
	}

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}

	//結束所有Activity
	public static void finishProgram() {
		for (Activity activity : activityList)
			activity.finish();
		activityList.clear();
	}
}
