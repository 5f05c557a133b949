/*
 * Builds and pauses the settings screen to end its page session, then reads the analytics
 * library's shared preferences until an end time no earlier than the start time and a session id
 * are recorded.
 */
package com.dramerix.camadvisor.ui;

import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;

import com.dramerix.camadvisor.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** S7: the analytics library records a screen's page session with the manifest's app key (run in a JVM of its own, see pom.xml). */
public class AnalyticsTest extends AppTestCase {

	@Test
	public void analyticsRecordThePageSessionOfAScreen() {
		login(ADVISOR, PASSWORD);
		Robolectric.buildActivity(ActivitySetting.class).setup().pause();
		SharedPreferences recorded = RuntimeEnvironment.getApplication().getSharedPreferences("umeng_general_config", 0);
		// The Long.MAX_VALUE default keeps the wait going until a start time has been written.
		waitFor(() -> recorded.getLong("session_end_time", 0) >= recorded.getLong("session_start_time", Long.MAX_VALUE));
		assertNotNull(recorded.getString("session_id", null));
	}
}
