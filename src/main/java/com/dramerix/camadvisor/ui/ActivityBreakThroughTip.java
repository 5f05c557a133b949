/*
 * Shows a fading tip screen that names the item the user broke last week, taken from the "tip"
 * extra that start puts in the intent. Tapping the dimmed background only closes the screen.
 * Tapping the title, the content or the see button opens ActivityUserPerformance first and then
 * closes it.
 */
package com.dramerix.camadvisor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.dramerix.camadvisor.R;

public class ActivityBreakThroughTip extends BaseActivity implements View.OnClickListener {

	@Bind(R.id.bg)
	View bg;

	@Bind(R.id.title_ly)
	View title_ly;

	@Bind(R.id.content_ly)
	View content_ly;

	@Bind(R.id.content_tv)
	TextView content_tv;

	@Bind(R.id.goto_see)
	View goto_see;
	private String tipText;

	@Override
	public void finish() {
		super.finish();
		// The fade is set after super.finish so that it replaces the default close animation;
		// start uses the same pair when opening.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bound fields are read right after super.onCreate, so the layout has to be in place
		// before it and the fields must be filled by the time it returns.
		setContentView(R.layout.activity_tips);
		super.onCreate(savedInstanceState);
		bg.setOnClickListener(this);
		content_ly.setOnClickListener(this);
		title_ly.setOnClickListener(this);
		goto_see.setOnClickListener(this);

		tipText = getIntent().getStringExtra("tip");

		// The extra is placed as-is between two fixed-colour phrases, and the whole string is
		// parsed as HTML together.
		content_tv.setText(Html.fromHtml("<font color='#a07d42'>上周您打破了</font><font color='#3e3f3b'>"
				+ tipText + "</font><font color='#a07d42'>，干得不错，加油哈！</font>"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bg:
				finish();
				break;
			case R.id.content_ly:
			// Three targets share one branch, so any tap on the card itself leads to the
			// performance screen.
			case R.id.goto_see:
			case R.id.title_ly:
				ActivityUserPerformance.start(this);
				finish();
				break;
		}
	}

	public static void start(Activity context, String tip) {
		Intent intent = new Intent(context, ActivityBreakThroughTip.class);
		intent.putExtra("tip", tip);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
