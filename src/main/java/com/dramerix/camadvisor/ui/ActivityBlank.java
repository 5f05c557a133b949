/*
 * Activity that closes itself as soon as it is created.
 */
package com.dramerix.camadvisor.ui;

import android.os.Bundle;

public class ActivityBlank extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}

}
