/*
 * Tracks live activities in one process-wide list. Each activity must add itself and remove itself
 * on teardown, because the list keeps a reference to every entry until it is removed.
 */
package com.dramerix.camadvisor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that all but one can be finished at once, e.g. on logout.
 */
public class ActivityStack {

	private static ActivityStack instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized void finishAllExcept(Class<?> keep) {
		// Iterates over a copy because the loop removes from activities. finish() is asynchronous,
		// so a later removeActivity for the same activity then removes nothing.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// Classes must match exactly: a subclass of keep is finished too.
			if (activity.getClass() != keep) {
				activity.finish();
				activities.remove(activity);
			}
		}
	}
}
