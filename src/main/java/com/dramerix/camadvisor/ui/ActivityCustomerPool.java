package com.dramerix.camadvisor.ui;

import android.os.Bundle;

import com.dramerix.camadvisor.R;

public class ActivityCustomerPool extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, as in the other screens.
		setContentView(R.layout.activity_customer_pool);
		super.onCreate(savedInstanceState);
	}

}
