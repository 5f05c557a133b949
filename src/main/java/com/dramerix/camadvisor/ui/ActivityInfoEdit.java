/*
 * Lets the user edit one value, with the screen set up entirely from intent extras: input type,
 * starting text, length limit, tips and hint. Confirming returns the edited text along with the
 * original value and its key, which are passed back unchanged so the caller can tell which field
 * was edited. Leaving the screen hides the keyboard.
 */
package com.dramerix.camadvisor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.util.StringUtils;

public class ActivityInfoEdit extends BaseActivity {

	private View confirmButton;

	String beforeEditInfo;

	String beforeEditInfoKey;

	private EditText infoEdit;
	private TextView limitText;
	private TextView tipsText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_info_edit);
		super.onCreate(savedInstanceState);
		confirmButton = findViewById(R.id.btn_confirm);
		infoEdit = findViewById(R.id.info_et);
		limitText = findViewById(R.id.input_limit);
		tipsText = findViewById(R.id.tips);
		// Without an "input_type" extra the field takes plain text.
		int inputType = getIntent().getIntExtra("input_type", InputType.TYPE_CLASS_TEXT);
		infoEdit.setInputType(inputType);
		beforeEditInfo = getIntent().getStringExtra("before_edit_info");
		beforeEditInfoKey = getIntent().getStringExtra("before_edit_info_key");
		infoEdit.setText(beforeEditInfo);
		// Text wraps over several lines instead of scrolling sideways.
		infoEdit.setSingleLine(false);
		infoEdit.setHorizontallyScrolling(false);
		// Puts the cursor at the end; with no starting text the field is empty and the cursor is
		// at 0.
		infoEdit.setSelection(infoEdit.getText().toString().length());

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("edited_result", infoEdit.getText().toString());
				intent.putExtra("before_edit_info", beforeEditInfo);
				intent.putExtra("before_edit_info_key", beforeEditInfoKey);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// A missing or zero limit shows no counter and adds no length filter. Example: a limit of
		// 20 with "abc" shows "3/20".
		limit = getIntent().getIntExtra("input_limit", 0);
		if (limit > 0) {
			limitText.setVisibility(View.VISIBLE);
			limitText.setText(infoEdit.getText().toString().length() + "/" + limit);
			// setFilters replaces any filters already on the field with this one length filter.
			infoEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit) });
		}

		tips = getIntent().getStringExtra("tips");
		if (!StringUtils.isBlank(tips)) {
			tipsText.setVisibility(View.VISIBLE);
			tipsText.setText(tips);
		}

		hint = getIntent().getStringExtra("hint");
		if (!StringUtils.isBlank(hint)) {
			infoEdit.setHint(hint);
		}

		infoEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter is rewritten on every change, even when it is hidden.
				limitText.setText(s.toString().length() + "/" + limit);
			}
		});
	}

	private String tips;
	private String hint;
	private int limit;

	@Override
	protected void onPause() {
		// Hides the soft keyboard on pause so it does not stay open over the screen that comes
		// back.
		super.onPause();
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				infoEdit.getWindowToken(), 0);
	}
}
