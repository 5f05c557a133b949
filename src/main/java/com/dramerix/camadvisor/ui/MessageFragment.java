/*
 * A message list fetched whole from the server on every show, pull-to-refresh or load-more and
 * shown with date, title, note and an unread flag. Each row's icon and tap target depend on the
 * message kind. Batch and return-visit messages open the customer's detail and target messages
 * open the daily list. Before navigating, a tap sends markRead to the server. The fetched list is
 * cached in the fragment so a rebuilt view can show it before the next load.
 */
package com.dramerix.camadvisor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.MessageApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.model.CanmouMessage;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.ui.target.ActivityDailyList;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;
import com.dramerix.camadvisor.widget.ChildListView;
import com.dramerix.camadvisor.widget.SmartScrollView;

import java.util.List;

public class MessageFragment extends BounceRefreshFragment {

	private MessageAdapter adapter = new MessageAdapter();
	private ChildListView listView;
	private TextView titleView;
	private List<CanmouMessage> messages;
	private View blankTip;

	/**
	 * The reply is ignored either way. The local message status is not changed, so the unread flag
	 * stays until the list is fetched again.
	 */
	private void markRead(final int msgId) {
		if (!AppUtils.isNetworkConnected()) {
			Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
			return;
		}
		MessageApi.getInstance().markMessageRead(msgId, new OnResultHandler(new TypeToken<String>() {
		}.getType()) {
			protected void handleMarked(String result) {
			}

			@Override
			protected void onSuccess(Object data) {
				handleMarked((String) data);
			}

			@Override
			protected void onFail(String errorCode, String message) {
			}
		});
	}

	/**
	 * Offline it toasts and stops the refresh at once; of the answers, only a failure toasts.
	 */
	private void loadMessages() {
		if (!AppUtils.isNetworkConnected()) {
			Toast.makeText(getContext(), "网络异常", Toast.LENGTH_SHORT).show();
			finishRefresh();
			return;
		}
		// A successful reply replaces the whole list, so a null reply leaves the adapter with zero
		// rows and shows the blank tip.
		MessageApi.getInstance().getMessageList(new OnResultHandler(new TypeToken<List<CanmouMessage>>() {
		}.getType()) {

			protected void handleMessages(List<CanmouMessage> messages) {
				MessageFragment.this.messages = messages;
				adapter.setMessages(messages);
				// blankTip is null until onCreateView has run, as in the other list fragments.
				if (blankTip != null) {
					blankTip.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}
				finishRefresh();
			}

			@Override
			protected void onSuccess(Object data) {
				handleMessages((List<CanmouMessage>) data);
			}

			@Override
			protected void onFail(String errorCode, String message) {
				Toast.makeText(getContext(), "获取失败", Toast.LENGTH_SHORT).show();
				finishRefresh();
			}
		});
	}

	@Override
	public void onVisible() {
		super.onVisible();

		loadMessages();
	}

	@Override
	public void onLoadMore() {
		super.onLoadMore();
		// There is no offset, so load-more fetches the same full list again as a refresh does.
		loadMessages();
	}

	@Override
	public void onRefreshed() {
		super.onRefreshed();
		loadMessages();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (overlayView == null) {
			view = inflater.inflate(R.layout.fragment_message, null, false);
		} else {
			view = overlayView;
		}
		listView = view.findViewById(R.id.message_list_view);
		listView.setAdapter(adapter);
		// Gives the reused or new list view the cached messages at once, so rows show before the
		// new fetch answers.
		adapter.setMessages(messages);
		blankTip = view.findViewById(R.id.blank_tip);
		bindViews(view);

		titleView = view.findViewById(R.id.title_tv);
		titleView.setText(getResources().getString(R.string.message_title));

		SmartScrollView scrollView = view.findViewById(R.id.smart_scrollview);
		initRefresh(view, scrollView);
		overlayView = view;
		return view;
	}

	private class MessageAdapter extends BaseAdapter {

		private List<CanmouMessage> messages;

		public void setMessages(List<CanmouMessage> messages) {
			this.messages = messages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Returns 0 for a null list, so nothing is drawn before the first successful fetch.
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageViewHolder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_message, parent, false);
				holder = new MessageViewHolder();
				holder.imageView = convertView.findViewById(R.id.msg_img_view);
				holder.dateView = convertView.findViewById(R.id.msg_date_tv);
				holder.titleView = convertView.findViewById(R.id.msg_title_tv);
				holder.descView = convertView.findViewById(R.id.msg_desc_tv);
				holder.unreadFlag = convertView.findViewById(R.id.flag_unread);
				convertView.setTag(holder);
			} else {
				holder = (MessageViewHolder) convertView.getTag();
			}

			final CanmouMessage message = messages.get(position);

			// The message id tag lets the lookup below find this row's image view by id.
			holder.imageView.setTag(message.getId());

			holder.dateView.setText(message.getShowDate());
			holder.titleView.setText(message.getShowContent());
			holder.descView.setText(message.getShowNote());

			// Status 0 shows the unread dot; any other status hides it, which also clears it on
			// recycled rows.
			if (message.getStatus() == 0) {
				holder.unreadFlag.setVisibility(View.VISIBLE);
			} else {
				holder.unreadFlag.setVisibility(View.GONE);
			}

			// Looks up the view carrying this message's id tag in this row, falling back to this
			// row's own image view when none is found.
			ImageView logoView = convertView.findViewWithTag(message.getId());
			if (logoView == null) {
				logoView = holder.imageView;
			}

			View.OnClickListener clickListener = null;
			// Batch and return-visit messages show the logo from the URL when it is not blank.
			// Target messages always use a fixed drawable. Messages of any other kind get no icon
			// change and no new listener.
			if (message.isBatchMsg()) {
				if (!StringUtils.isBlank(message.getLogoImageUrl())) {
					ImageLoader.getInstance().displayImage(message.getLogoImageUrl(), logoView);
				} else {
					logoView.setImageResource(R.drawable.default_icon);
				}
				clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						markRead(message.getId());
						ActivityCustomerDetail.start(getBaseActivity(), message.getCustomerId());
					}
				};
			} else if (message.isTargetMsg()) {
				// Target messages have no customer to open, so the tap leads to the daily list
				// instead.
				logoView.setImageResource(R.drawable.target_msg);
				clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						markRead(message.getId());
						Intent intent = new Intent(getActivity(), ActivityDailyList.class);
						startActivity(intent);
					}
				};
			} else if (message.isReturnVisitMsg()) {
				if (!StringUtils.isBlank(message.getLogoImageUrl())) {
					ImageLoader.getInstance().displayImage(message.getLogoImageUrl(), logoView);
				} else {
					holder.imageView.setImageResource(R.drawable.default_user_avatar);
				}
				clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						markRead(message.getId());
						ActivityCustomerDetail.start(getBaseActivity(), message.getCustomerId());
					}
				};
			}

			if (clickListener != null) {
				convertView.setOnClickListener(clickListener);
			}

			return convertView;
		}

		private class MessageViewHolder {
			public ImageView imageView;
			public TextView dateView, titleView, descView;
			public View unreadFlag;
		}
	}
}
