/*
 * Drop-down list of up to five text entries taken from the items array in order, all sharing one
 * click listener and a transparent background. Entry n+1 is shown together with the divider above
 * it, so dividers appear only between shown entries. Entries past the array's length keep the
 * visibility the layout gives them. setSelectedIndex gives one entry the larger size and the
 * content color, and styles the rest as secondary text.
 */
package com.dramerix.camadvisor.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramerix.camadvisor.R;

public class EntryDateFilterPopup extends PopupWindow {
    private Activity activity;
    private View contentView;
    private TextView item1, item2, item3, item4, item5;
    private View divider1, divider2, divider3, divider4;

    public EntryDateFilterPopup(Activity activity, View.OnClickListener listener, String[] items, int width, int height) {
        super(activity);
        this.activity = activity;
        contentView = LayoutInflater.from(activity).inflate(R.layout.popmenu_entrydate_filter, null);
        item1 = contentView.findViewById(R.id.item_1);
        item2 = contentView.findViewById(R.id.item_2);
        item3 = contentView.findViewById(R.id.item_3);
        item4 = contentView.findViewById(R.id.item_4);
        item5 = contentView.findViewById(R.id.item_5);

        divider1 = contentView.findViewById(R.id.divider_1);
        divider2 = contentView.findViewById(R.id.divider_2);
        divider3 = contentView.findViewById(R.id.divider_3);
        divider4 = contentView.findViewById(R.id.divider_4);

        // Example: an items array of length 3 shows item1 to item3 with divider1 and divider2. A
        // sixth or later element is ignored.
        if (items.length >= 1) {
            item1.setVisibility(View.VISIBLE);
            item1.setText(items[0]);
        }
        if (items.length >= 2) {
            item2.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            item2.setText(items[1]);

        }
        if (items.length >= 3) {
            item3.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            item3.setText(items[2]);
        }
        if (items.length >= 4) {
            item4.setVisibility(View.VISIBLE);
            divider3.setVisibility(View.VISIBLE);
            item4.setText(items[3]);
        }
        if (items.length >= 5) {
            item5.setVisibility(View.VISIBLE);
            divider4.setVisibility(View.VISIBLE);
            item5.setText(items[4]);
        }


        // The listener is set on all five views even when fewer are shown, so it must tell them
        // apart by view id.
        if (listener != null) {
            item1.setOnClickListener(listener);
            item2.setOnClickListener(listener);
            item3.setOnClickListener(listener);
            item4.setOnClickListener(listener);
            item5.setOnClickListener(listener);
        }

        setContentView(contentView);
        setAnimationStyle(R.style.AnimTools);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setWidth(width);
        // A height of zero or less leaves the height the PopupWindow already had.
        if (height > 0)
            setHeight(height);
    }

    /**
     * When big is true the text is 16 dip in contentTextColor; otherwise it is 12 dip in
     * valueTextColor.
     */
    private void styleItem(boolean big, TextView tv) {
        float textSize = big ? 16f : 12f;
        int color = big ? activity.getResources().getColor(R.color.contentTextColor) : activity.getResources().getColor(R.color.valueTextColor);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * Example: index 2 styles item3 as selected and the other four as unselected. An index outside
     * 0 to 4 leaves all five unselected.
     */
    public void setSelectedIndex(int index) {
        styleItem(index == 0, item1);
        styleItem(index == 1, item2);
        styleItem(index == 2, item3);
        styleItem(index == 3, item4);
        styleItem(index == 4, item5);
    }
}
