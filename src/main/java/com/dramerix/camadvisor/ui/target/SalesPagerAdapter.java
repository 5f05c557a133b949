/*
 * Supplies the pages of the daily sales pager, one per entry of the shared tab map, each page a
 * list of staff metrics with an empty-state tip. Page views are inflated on demand, added to the
 * container and returned as their own key object, then removed when the pager destroys them. Each
 * row shows a staff name and an HTML summary and opens that staff member's daily detail on tap.
 */
package com.dramerix.camadvisor.ui.target;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.model.StaffTargetDailyMetrics;

import java.util.List;
import java.util.Map;

public class SalesPagerAdapter extends PagerAdapter {
    private Map<Integer, List<StaffTargetDailyMetrics>> metricsByTab;
    private Activity activity;

    public SalesPagerAdapter(Activity activity, Map<Integer, List<StaffTargetDailyMetrics>> metricMap) {
        this.activity = activity;
        this.metricsByTab = metricMap;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Equal to the number of map entries, which is two as the sales screen builds the map.
        return metricsByTab.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(this.activity, R.layout.item_page_sales_daily, null);

        ListView listView = view.findViewById(R.id.sales_list_view);
        View noItemTip = view.findViewById(R.id.no_item_tip);
        // The position doubles as the map key, so pages rely on the keys running from 0 to count
        // minus 1.
        SalesListAdapter adapter = new SalesListAdapter(metricsByTab.get(position));
        listView.setAdapter(adapter);

        // The tip shows when the tab's list is empty or null, since getCount reports 0 for a null
        // list.
        noItemTip.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // An identity check is enough because instantiateItem returns the page view itself as the
        // key.
        return view == o;
    }

    private class SalesListAdapter extends BaseAdapter {

        private List<StaffTargetDailyMetrics> metrics;

        public SalesListAdapter(List<StaffTargetDailyMetrics> metrics) {
            this.metrics = metrics;
        }

        public int getCount() {
            return metrics == null ? 0 : metrics.size();
        }

        public Object getItem(int position) {
            return metrics.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SalesItemHolder holder;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_daily_sales, parent, false);
                holder = new SalesItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SalesItemHolder) convertView.getTag();
            }

            final StaffTargetDailyMetrics item = metrics.get(position);
            holder.nameView.setText(item.getStaffName());
            // The item's own HTML summary is rendered as styled text.
            holder.descView.setText(Html.fromHtml(item.toHtmlString()));

            // Set on the whole row at every bind, so a recycled row opens the detail of the item
            // now shown there.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityDailyDetail.start(activity, item.getStaffId(), item.getEndDate());
                }
            });

            return convertView;
        }

        private class SalesItemHolder {
            public TextView nameView;
            public TextView descView;

            public SalesItemHolder(View v) {
                nameView = v.findViewById(R.id.customer_name_tv);
                descView = v.findViewById(R.id.daily_general_desc);
            }
        }
    }
}
