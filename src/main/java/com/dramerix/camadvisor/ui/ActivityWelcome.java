/*
 * Shows a splash layout, starts a background version check that stores its result in the shared
 * BaseActivity.appVersion, then routes to MainActivity if a user session exists or to
 * ActivityLogin otherwise. onResume posts a delayed empty message, onPause removes it, and the
 * handler starts the chosen screen with a fade and finishes this one.
 */
package com.dramerix.camadvisor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CommonApi;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.util.Logger;

public class ActivityWelcome extends BaseActivity {
	/**
	 * Static, so only the first resume in the process waits 2500 ms; a later instance in the same
	 * process routes on the next loop pass with delay 0.
	 */
	private static boolean splashShown = false;
	private Handler delayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			launchNextScreen();

			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
	};

	private void fetchVersion() {
		CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
			@Override
			public void run() {
				ReqResult result = new ReqResult();
				// Writes the inherited static appVersion from a pool thread; the ReqResult holder
				// is not read afterwards.
				appVersion = CommonApi.getInstance().checkVersion(result);
			}
		});
	}

	private void launchNextScreen() {
		boolean isLogged = UserSession.isLoggedIn();

		Intent intent;
		if (isLogged) {
			Logger.logDebug("ActivityWelcome", "has already logged");
			intent = new Intent(this, MainActivity.class);
			// Copies the four routing extras unchanged; absent strings pass on as null and an
			// absent index as 0.
			String batchId = getIntent().getStringExtra("batchId");
			int index = getIntent().getIntExtra("index", 0);
			String nextActivity = getIntent().getStringExtra("toActivity");
			String activityArg = getIntent().getStringExtra("arg1");
			intent.putExtra("batchId", batchId);
			intent.putExtra("index", index);
			intent.putExtra("toActivity", nextActivity);
			intent.putExtra("arg1", activityArg);
		} else {
			Logger.logDebug("ActivityWelcome", "has already not logged");
			intent = new Intent(this, ActivityLogin.class);
		}
		startActivity(intent);

		// Finishing removes the splash, so back from the next screen does not return here.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_welcome);
		super.onCreate(savedInstanceState);

		fetchVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		long delay;
		if (!splashShown) {
			splashShown = true;
			delay = 2500;
		} else {
			delay = 0;
		}
		// Uses what=0, the same code that onPause removes.
		delayHandler.sendEmptyMessageDelayed(0, delay);
	}

	// A user who leaves or backs out during the splash is not routed; the next resume posts again.
	@Override
	protected void onPause() {
		super.onPause();
		delayHandler.removeMessages(0);
	}


}
