/*
 * Lets the user pick one grade and one status for a customer and submits both. setCustomer seeds
 * the grade and status fields. onCreateView attaches a grid adapter and a list adapter of one
 * class and requests the option lists. The adapters read and write those shared fields when they
 * draw and when a row is tapped. submitChanges checks the picks, the network and the customer,
 * then calls modifyGradeAndStatus and finishes the host activity on success.
 */
package com.dramerix.camadvisor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.http.OptionsApi;
import com.dramerix.camadvisor.model.CustomerItemInfo;
import com.dramerix.camadvisor.model.CustomerTagOptions;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;

import java.util.List;

public class CustomerStatusEditFragment extends BounceRefreshFragment {

    private GridView gradeGrid;
    private ListView statusList;

    /**
     * Type 0 drives the grade grid and type 1 the status list; both are created together in
     * onCreateView and are null before it runs.
     */
    private TagOptionAdapter gradeAdapter, statusAdapter;

    private CustomerTagOptions tagOptions;
    private CustomerItemInfo customer;
    /**
     * Current picks, compared by equals with the option text in getView; "" means nothing is
     * picked and fails the submit checks.
     */
    private String grade;
    private String status;

    /**
     * On success the grade list goes to the grid and the customerStatus list to the status list,
     * and each setOptions call redraws. A null result leaves both adapters unchanged; a failure
     * only shows a toast.
     */
    private void loadTagOptions() {
        if(!AppUtils.isNetworkConnected()) {
            Toast.makeText(getBaseActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        OptionsApi.getInstance().loadCustomerTagOptions(new OnResultHandler(new TypeToken<CustomerTagOptions>() {
        }.getType()) {
            protected void onOptionsLoaded(CustomerTagOptions options) {
                if(options != null) {
                    tagOptions = options;
                    gradeAdapter.setOptions(tagOptions.getGrades());
                    statusAdapter.setOptions(tagOptions.getCustomerStatus());
                }
            }

            @Override
            protected void onFail(String errorCode, String errorMsg) {
                getBaseActivity().showToast("请求失败" + errorMsg);
            }

            @Override
            protected void onSuccess(Object obj) {
                onOptionsLoaded((CustomerTagOptions) obj);
            }
        });
    }

    /**
     * Null grade or status becomes "", which submitChanges rejects until the user picks one. The
     * customer must be non-null. Before onCreateView there are no adapters yet; the ones made
     * there read grade and status when they draw.
     */
    public void setCustomer(CustomerItemInfo customer) {
        this.customer = customer;
        this.status =  this.customer.getCustomerStatus() ==  null ? "" : this.customer.getCustomerStatus();
        this.grade = this.customer.getGrade() == null ? "" : this.customer.getGrade();
        // Both adapters are created together, so checking gradeAdapter is enough before
        // notifyAdapters touches both.
        if (gradeAdapter != null) {
            notifyAdapters();
        }
    }

    /**
     * Needs onCreateView to have run, since both adapters are used without a null check.
     */
    public void notifyAdapters() {
        gradeAdapter.notifyDataSetChanged();
        statusAdapter.notifyDataSetChanged();
    }

    /**
     * Checks run in the order grade, status, network, customer, and the first failing check shows
     * a toast and returns without a request.
     */
    public void submitChanges() {
        if(StringUtils.isBlank(grade)) {
            Toast.makeText(getActivity(), "请选择客户等级", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(status)) {
            Toast.makeText(getActivity(), "请选择客户状态", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!AppUtils.isNetworkConnected()) {
            Toast.makeText(getBaseActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        if (customer == null) {
            getBaseActivity().showToast("未发现客户");
            return;
        }

        // The reply is parsed as a String, but its value isn't read; success alone triggers the
        // toast and closes the host activity.
        CustomerApi.getInstance().modifyGradeAndStatus(customer.getCustomerId(), grade, status, new OnResultHandler(new TypeToken<String>() {
        }.getType()) {
            protected void onModified(String obj) {
                getBaseActivity().showToast("修改成功");
                getBaseActivity().finish();
            }

            @Override
            protected void onFail(String errorCode, String errorMsg) {
                getBaseActivity().showToast("请求失败" + errorMsg);
            }

            @Override
            protected void onSuccess(Object obj) {
                onModified((String) obj);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        if(overlayView == null) {
            rootView = inflater.inflate(R.layout.fragment_edit_customer_status, null, false);
        } else {
            rootView = overlayView;
        }

        // Each call makes new adapters with no options, so the lists stay empty until
        // loadTagOptions succeeds; the picks live in the fragment's fields and survive this.
        this.gradeGrid = rootView.findViewById(R.id.customer_grade_grid_view);
        this.statusList = rootView.findViewById(R.id.customer_status_list_view);
        gradeAdapter = new TagOptionAdapter(0);
        statusAdapter = new TagOptionAdapter(1);

        this.gradeGrid.setAdapter(gradeAdapter);
        this.statusList.setAdapter(statusAdapter);
        overlayView = rootView;
        loadTagOptions();
        return rootView;
    }

    class TagOptionAdapter extends BaseAdapter {

        private List<String> options;
        private int type; // 0 grade; 1 status

        public TagOptionAdapter(int type) {
            this.type = type;
        }

        /**
         * Replaces the list by reference and redraws; a null list shows no rows.
         */
        public void setOptions(List<String> options) {
            this.options = options;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reporting zero rows before the options load keeps getView from reading a null list.
            return options == null ? 0 : options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TagOptionViewHolder tagOptionViewHolder;
            // A recycled row keeps its holder in the view tag, so the text view is looked up only
            // when the row is first inflated.
            if(convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_selector, parent, false);
                tagOptionViewHolder = new TagOptionViewHolder(convertView);
                convertView.setTag(tagOptionViewHolder);
            } else {
                tagOptionViewHolder = (TagOptionViewHolder) convertView.getTag();
            }
            final String value = options.get(position);
            tagOptionViewHolder.valueText.setText(options.get(position));
            View.OnClickListener cl;
            // A row is marked selected when its text equals the shared field. Tapping writes the
            // field and redraws the same adapter, which moves the mark: with grades A and B and
            // grade A, tapping B sets grade to B, and only B is then selected.
            if(type == 0) {
                tagOptionViewHolder.valueText.setSelected(value.equals(grade));
                cl = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        grade = value;
                        gradeAdapter.notifyDataSetChanged();
                    }
                };
            } else {
                tagOptionViewHolder.valueText.setSelected(value.equals(status));
                cl = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        status = value;
                        statusAdapter.notifyDataSetChanged();
                    }
                };
            }
            // Set on every bind, since a recycled row would otherwise keep a listener holding
            // another row's value.
            convertView.setOnClickListener(cl);
            return convertView;
        }

        private class TagOptionViewHolder {
            public TextView valueText;

            public TagOptionViewHolder(View convertView) {
                valueText = convertView.findViewById(R.id.value_tv);
            }
        }
    }

}
