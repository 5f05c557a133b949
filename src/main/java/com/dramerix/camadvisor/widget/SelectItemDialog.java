/*
 * Full-width dialog anchored at the bottom of the screen, offering up to five option buttons and
 * an optional title. setOptions fills the buttons in order and hides the rest. A tap reports the
 * tapped button's view id to the listener and then closes the dialog, while a touch outside
 * cancels it without any report.
 */
package com.dramerix.camadvisor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dramerix.camadvisor.R;

public class SelectItemDialog extends Dialog implements View.OnClickListener{
    private TextView titleView, option1, option2, option3, option4, option5;
    private OnItemSelectedListener listener;

    public SelectItemDialog(Context context) {
        super(context, R.style.myDialog);
        setContentView(R.layout.layout_select_item);

        // The window spans the full screen width, takes its height from the content, and is pinned
        // to the bottom edge.
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);

        titleView = findViewById(R.id.title);
        option1 = findViewById(R.id.btn_option1);
        option2 = findViewById(R.id.btn_option2);
        option3 = findViewById(R.id.btn_option3);
        option4 = findViewById(R.id.btn_option4);
        option5 = findViewById(R.id.btn_option5);

        option1.setOnClickListener(this);
        option2.setOnClickListener(this);
        option3.setOnClickListener(this);
        option4.setOnClickListener(this);
        option5.setOnClickListener(this);
    }

    /**
     * Any exception thrown by dismiss is caught and ignored.
     */
    private void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitleText(String title) {
        // Until this is called, the title keeps the visibility the layout gives it.
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * 设置选项内容
     *
     * @param options
     */
    public void setOptions(String[] options) {
        if (options == null || options.length == 0) {
            option1.setVisibility(View.GONE);
            option2.setVisibility(View.GONE);
            option3.setVisibility(View.GONE);
        }

        // len counts null as zero, so the lines below hide every button for null or empty input.
        // Example: {"A", "B"} shows option1 and option2 with those texts and hides option3 to
        // option5 with empty text. Entries after the fifth are ignored.
        int len = options == null ? 0 : options.length;
        option1.setVisibility(len >= 1 ? View.VISIBLE : View.GONE);
        option1.setText(len >= 1 ? options[0] : "");

        option2.setVisibility(len >= 2 ? View.VISIBLE : View.GONE);
        option2.setText(len >= 2 ? options[1] : "");

        option3.setVisibility(len >= 3 ? View.VISIBLE : View.GONE);
        option3.setText(len >= 3 ? options[2] : "");

        option4.setVisibility(len >= 4 ? View.VISIBLE : View.GONE);
        option4.setText(len >= 4 ? options[3] : "");

        option5.setVisibility(len >= 5 ? View.VISIBLE : View.GONE);
        option5.setText(len >= 5 ? options[4] : "");
    }

    @Override
    public void onClick(View view) {
        // With no listener set, taps neither report anything nor close the dialog.
        if (listener == null)
            return;
        // The listener gets the button's view id, such as R.id.btn_option2, not a position, so
        // callers compare against those ids.
        switch (view.getId()) {
            case R.id.btn_option1:
                listener.onItemSelected(R.id.btn_option1);
                dismissSafely();
                break;
            case R.id.btn_option2:
                listener.onItemSelected(R.id.btn_option2);
                dismissSafely();
                break;
            case R.id.btn_option3:
                listener.onItemSelected(R.id.btn_option3);
                dismissSafely();
                break;
            case R.id.btn_option4:
                listener.onItemSelected(R.id.btn_option4);
                dismissSafely();
                break;
            case R.id.btn_option5:
                listener.onItemSelected(R.id.btn_option5);
                dismissSafely();
                break;

            default:
                break;
        }
    }

    /**
     * resId is the view id of the tapped option button.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(int resId);
    }
}
