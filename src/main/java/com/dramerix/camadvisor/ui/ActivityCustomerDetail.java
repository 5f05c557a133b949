/*
 * Shows one customer's detail screen: a card or an editable grid of the customer and its companion
 * customers, a list of preference rows and a list of trails, in either an info mode or an edit
 * mode. loadCustomer fetches the basic record by customerId and then starts four independent
 * requests (companions, preferences, trails and permission). Their results reach the views through
 * handler messages or adapter setters. The fields customer, accompanyCustomers, preferenceDto,
 * configs and permission are shared by these callbacks, pool-thread runnables and the adapters,
 * which read them each time they draw. Each edit is sent as soon as it is made. Receiving,
 * assigning and marking the main customer close the screen on success.
 */
package com.dramerix.camadvisor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.http.OptionsApi;
import com.dramerix.camadvisor.http.UserApi;
import com.dramerix.camadvisor.model.CustomerInfoConfigDto;
import com.dramerix.camadvisor.model.CustomerItemInfo;
import com.dramerix.camadvisor.model.CustomerPreferenceDto;
import com.dramerix.camadvisor.model.CustomerServiceLog;
import com.dramerix.camadvisor.model.CustomerTrail;
import com.dramerix.camadvisor.model.CustomerType;
import com.dramerix.camadvisor.model.Preference;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.model.UserPermission;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.util.JsonUtils;
import com.dramerix.camadvisor.util.Logger;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.AudioController;
import com.dramerix.camadvisor.widget.BottomPopupMenu;
import com.dramerix.camadvisor.widget.ChildGridView;
import com.dramerix.camadvisor.widget.ChildListView;
import com.dramerix.camadvisor.widget.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Clicks on the views registered in onCreate all arrive at the one onClick below, which branches
 * on the view id. The adapters and menus set their own listeners.
 */
public class ActivityCustomerDetail extends BaseActivity implements
        View.OnClickListener {
    private ChildListView preferenceListView;
    private ChildListView arrivalListView;
    private ChildGridView customerGridView;
    /**
     * The main customer whose details are shown. It stays null until loadCustomer's request
     * succeeds, and selectCustomer later swaps in a companion as the new main customer. Methods
     * such as loadAccompanyCustomers and receiveCustomer read its id without a null check, so they
     * need it set.
     */
    private CustomerItemInfo customer;
    /**
     * Created in initAudioPlayer and handed to audioController to play call recordings. onDestroy
     * releases it.
     */
    private MediaPlayer mediaPlayer;
    private View salesmanLayout;

    @Bind(R.id.info_tv)
    TextView info_tv;
    @Bind(R.id.travel_tv)
    TextView travel_tv;
    @Bind(R.id.receive_btn)
    View receive_btn;
    @Bind(R.id.info_ly)
    View info_ly;
    @Bind(R.id.audio_controller)
    AudioController audioController;
    // card
    @Bind(R.id.card_customer)
    View card_customer;
    @Bind(R.id.card_customer_img)
    ImageView card_customer_img;
    @Bind(R.id.card_accompany_customer_list_view)
    GridView card_accompany_customer_list_view;
    @Bind(R.id.card_customer_channel_tv)
    TextView card_customer_channel_tv;
    @Bind(R.id.card_customer_name_tv)
    TextView card_customer_name_tv;
    @Bind(R.id.card_customer_desc_tv)
    TextView card_customer_desc_tv;
    @Bind(R.id.card_customer_phone_tv)
    TextView card_customer_phone_tv;
    @Bind(R.id.card_customer_wechat_tv)
    TextView card_customer_wechat_tv;

    private TextView salesmanNameTv;
    private View salesmanRightArrow;

    /**
     * Both rows show only in edit mode, and assignLayout only when canAssign allows it.
     */
    private View receiveLayout;
    private View assignLayout;

    /**
     * Each adapter is made once with the activity and kept. Their lists change through setters
     * that call notifyDataSetChanged.
     */
    private TrailAdapter trailAdapter = new TrailAdapter();
    private CustomerGridAdapter customerAdapter = new CustomerGridAdapter();
    private PreferenceAdapter preferenceAdapter = new PreferenceAdapter();
    private CardImageAdapter cardAdapter = new CardImageAdapter();
    /**
     * Request codes passed to startActivityForResult. onActivityResult tells the returned results
     * apart by these values.
     */
    public static final int REQUEST_CODE_CHOOSE_CUSTOMER = 20001;

    public static final int REQUEST_CODE_EDIT_PREFERENCE_ONE = 20002;
    public static final int REQUEST_CODE_CHOOSE_SALES = 20003;
    public static final int REQUEST_CODE_EDIT_TEST_DRIVE = 20004;

    /**
     * The customer id from the starting intent, or 0 when it is absent, in which case onCreate
     * closes the screen. loadCustomer and selectCustomer overwrite it with the id of the customer
     * they load.
     */
    private int customerId;
    /**
     * loadPermission writes this on a pool thread and canAssign reads it on the main thread. It is
     * null until that request returns.
     */
    private UserPermission permission;
    /**
     * The companions of the main customer, plus the main customer itself once
     * MSG_ADD_ACCOMPANY_CUSTOMER has inserted it. The edit grid shows the list as it is, and the
     * card shows it without the main customer. It is null until loadAccompanyCustomers or
     * addAccompanyCustomers first sets it.
     */
    private List<CustomerItemInfo> accompanyCustomers;

    /**
     * These what codes only need to differ from one another within this handler.
     */
    private static final int MSG_ADD_ACCOMPANY_CUSTOMER = 10001;
    private static final int MSG_LOAD_PREFERENCE = 10002;
    private static final int MSG_CHANGE_MODE = 10003;
    private static final int MSG_LOAD_PERMISSION = 10004;

    /**
     * mode holds MODE_INFO or MODE_EDIT. The adapters read it each time they draw a row, so any
     * change has to be followed by notifyDataSetChanged, which setMode does.
     */
    private static final int MODE_INFO = 1;
    private static final int MODE_EDIT = 2;
    private int mode = MODE_INFO;

    /**
     * There are two shared pop-up menus: accompanyMenu with five actions for companions and
     * mainMenu with three for the main customer. A grid cell gives their items fresh listeners
     * each time it opens one, so the items act on the cell tapped last.
     */
    private BottomPopupMenu accompanyMenu;
    private MenuItem validItem;
    private MenuItem removeItem;
    private MenuItem unconcernedItem;
    private MenuItem invalidItem;
    private MenuItem staffItem;

    private BottomPopupMenu mainMenu;
    private MenuItem mainUnconcernedItem;
    private MenuItem mainInvalidItem;
    private MenuItem mainStaffItem;

    /**
     * fillEditPreferenceList and fillPreferenceList both refill this one list in place.
     * preferenceAdapter holds the same reference, so a clear empties the visible rows until the
     * adapter is notified.
     */
    private List<Preference> preferences = new ArrayList<>();
    /**
     * Option lists for the choice dialog, which editPreference looks up by name. loadConfigs
     * assigns it once from a pool thread. It stays null until then, or when that request returns
     * no list.
     */
    private List<CustomerInfoConfigDto> configs;
    /**
     * The main customer's preferences. Its JSON object is the working copy that the rows read and
     * that savePreference writes into before sending. It is null until loadPreferences succeeds.
     */
    private CustomerPreferenceDto preferenceDto;

    /**
     * Choice indexes of the dialog open in editPreference. Each new dialog resets both to -1,
     * meaning nothing is chosen, and the positive button compares them to decide whether to save.
     */
    private int initialChoice;
    private int selectedChoice;
    /**
     * The latest choice dialog, kept so that its own button listeners can dismiss it.
     */
    private AlertDialog dialog;
    private Button confirmButton;

    /**
     * The handler is made on the main thread along with the activity, so its messages run on the
     * main looper. Pool-thread code and network callbacks send messages here to update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Makes sure the main customer is in the list and at its head. contains goes by
                // CustomerItemInfo.equals, and a missing main customer is inserted at index 0, the
                // position the grid treats as main. Example: companions [B, C] with main customer
                // A become [A, B, C], and the card then shows B and C.
                case MSG_ADD_ACCOMPANY_CUSTOMER:
                    if (accompanyCustomers == null) {
                        accompanyCustomers = new ArrayList<>();
                    }
                    if (!accompanyCustomers.contains(customer)) {
                        accompanyCustomers.add(0, customer);
                    }
                    customerAdapter.setCustomers(accompanyCustomers);
                    refreshCustomerCard();
                    break;
                // Rebinds the preference rows against the new preferenceDto, shows the salesman
                // name it carries and redraws the card text.
                case MSG_LOAD_PREFERENCE:
                    preferenceAdapter.notifyDataSetChanged();
                    if (preferenceDto != null) {
                        salesmanNameTv.setText(preferenceDto.getSalesName());
                    }
                    refreshCustomerCard();
                    break;
                // The new mode comes in arg1.
                case MSG_CHANGE_MODE:
                    setMode(msg.arg1);
                    break;
                // Reapplies the current mode so that assignLayout is shown or hidden again, now
                // that canAssign can see the loaded permission.
                case MSG_LOAD_PERMISSION:
                    setMode(mode);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * putSerializable boxes the id to an Integer, and onCreate reads it back with getIntExtra
     * under the same key.
     */
    public static void start(Context context, int customerId) {
        Intent intent = new Intent(context, ActivityCustomerDetail.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("customerId", customerId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Lays out the screen for one mode. In info mode the customer card replaces the grid, the
     * salesman row is read-only, and the preference rows sit in a card with 10dp side margins and
     * a 5dp bottom margin. In edit mode the grid, the receive row and an active salesman row show,
     * only the 5dp bottom margin is kept, and the lists get 1px dividers. Any value other than the
     * two modes only sets the field.
     */
    private void setMode(int newMode) {
        this.mode = newMode;
        int padding = DateUtils.dpToPx(10.0F);
        int paddingBottom = DateUtils.dpToPx(5.0F);
        if (this.mode == MODE_INFO) {
            card_customer.setVisibility(View.VISIBLE);
            customerGridView.setVisibility(View.GONE);
            receiveLayout.setVisibility(View.GONE);
            assignLayout.setVisibility(View.GONE);

            salesmanLayout.setVisibility(View.VISIBLE);
            salesmanRightArrow.setVisibility(View.GONE);
            salesmanLayout.setEnabled(false);

            // The same title button toggles the mode (see onClick). In info mode it is plain text
            // in the edit colour with no background; in edit mode it is a confirm button with its
            // own background.
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(getResources().getString(R.string.modify2));
            confirmButton
                    .setTextColor(getResources().getColor(R.color.edit_txt_color));
            confirmButton.setBackgroundResource(0);
            // Grid cells and their click behaviour depend on mode, so the grid is redrawn.
            customerAdapter.notifyDataSetChanged();

            // Info mode lists fifteen rows, from intended model down to home address. Name, phone,
            // WeChat, sex, grade and channel are left out here because the card shows them.
            fillEditPreferenceList();
            preferenceAdapter.setPreferences(preferences);

            AppUtils.setViewMargins(preferenceListView, padding, 0, padding,
                    paddingBottom);
            AppUtils.setViewMargins(salesmanLayout, padding, 0, padding,
                    paddingBottom);

            preferenceListView
                    .setBackgroundResource(R.drawable.shape_card_bg);
            preferenceListView.setDividerHeight(0);
            arrivalListView.setDividerHeight(0);
            salesmanLayout.setBackgroundResource(R.drawable.shape_card_bg);
        } else if (this.mode == MODE_EDIT) {
            card_customer.setVisibility(View.GONE);
            customerGridView.setVisibility(View.VISIBLE);
            receiveLayout.setVisibility(View.VISIBLE);
            // Assigning is offered to the customer's own salesman or to users with assign
            // permission. The permission may arrive later, and MSG_LOAD_PERMISSION then runs this
            // again.
            if (canAssign()) {
                assignLayout.setVisibility(View.VISIBLE);
            } else {
                assignLayout.setVisibility(View.GONE);
            }

            salesmanLayout.setVisibility(View.VISIBLE);
            salesmanRightArrow.setVisibility(View.VISIBLE);
            salesmanLayout.setEnabled(true);

            confirmButton.setVisibility(View.VISIBLE);
            confirmButton
                    .setText(getResources().getString(R.string.confirm));
            confirmButton.setTextColor(getResources().getColor(
                    R.color.whiteColor));
            confirmButton.setBackgroundResource(R.drawable.btn_title_confirm_selector);
            customerAdapter.notifyDataSetChanged();

            // Edit mode lists all twenty-one rows, with the six card fields first so they can be
            // changed.
            fillPreferenceList();
            preferenceAdapter.setPreferences(preferences);

            // In edit mode the rows lie flush to the sides and keep only the 5dp bottom gap.
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = paddingBottom;
            AppUtils.setViewMargins(preferenceListView, left, top, right,
                    bottom);

            AppUtils.setViewMargins(salesmanLayout, left, top, right,
                    bottom);

            preferenceListView
                    .setBackgroundResource(R.drawable.option_selector);
            salesmanLayout.setBackgroundResource(R.drawable.option_selector);
            preferenceListView.setDividerHeight(1);
            arrivalListView.setDividerHeight(1);
        }
    }

    /**
     * The card is filled from two sources that load independently, so each half runs only when its
     * source is present. The text needs preferenceDto, and the photo and companion images need
     * customer. The method is called again as each source arrives.
     */
    private void refreshCustomerCard() {
        if (this.preferenceDto != null) {
            // A blank channel or name falls back to the unknown label rather than leaving the
            // field empty.
            String channel = "客户渠道：";
            channel += StringUtils
                    .isBlank(preferenceDto.getChannel()) ? "未知"
                    : preferenceDto.getChannel();
            card_customer_channel_tv.setText(channel);
            card_customer_name_tv
                    .setText(StringUtils.isBlank(preferenceDto.getName())
                            ? "未知" : preferenceDto.getName());
            // Grade, sex and age level are joined with two-space gaps, skipping any that are
            // blank. Example: grade A and age level L with a blank sex give "A级  L". If all three
            // are blank the line is empty.
            String desc = "";
            if (!StringUtils.isBlank(preferenceDto.getGrade())) {
                desc += preferenceDto.getGrade() + "级  ";
            }

            if (!StringUtils.isBlank(preferenceDto.getSex())) {
                desc += preferenceDto.getSex() + "  ";
            }

            if (!StringUtils.isBlank(preferenceDto.getAgeLevel())) {
                desc += preferenceDto.getAgeLevel();
            }

            card_customer_desc_tv.setText(desc);
            // The number is wrapped in <u> and parsed by Html.fromHtml, so it shows underlined
            // without the tags. onClick passes this text to showCallDialog, which therefore gets
            // just the number.
            card_customer_phone_tv
                    .setText(Html.fromHtml(StringUtils
                            .isBlank(preferenceDto.getMobilePhone())
                            ? ""
                            : "<u>"
                            + preferenceDto.getMobilePhone()
                            + "</u>"));
            card_customer_wechat_tv
                    .setText(StringUtils
                            .isBlank(preferenceDto.getWechat())
                            ? ""
                            : preferenceDto.getWechat());

        }

        // With a URL the photo comes from ImageLoader, and without one the default icon is used.
        // The icon also replaces any photo left over from an earlier customer.
        if (customer != null) {
            if (!StringUtils.isBlank(customer.getCustomerImgUrl())) {
                ImageLoader.getInstance().displayImage(
                        customer.getCustomerImgUrl(), card_customer_img);
            } else {
                card_customer_img
                        .setImageResource(R.drawable.default_icon);
            }

            // Companions are the list minus every entry with the main customer's id. Example: ids
            // [5, 8, 9] with main customer 5 give [8, 9], and a null list gives none. The card
            // adapter then shows at most four of them.
            int size = accompanyCustomers == null ? 0 : accompanyCustomers
                    .size();

            List<CustomerItemInfo> companions = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                if (accompanyCustomers.get(i).getCustomerId() != customer
                        .getCustomerId()) {
                    companions.add(accompanyCustomers.get(i));
                }
            }

            cardAdapter.setCustomers(companions);

        }
    }

    /**
     * Makes item the main customer. The server is told through getMainCustomer, and only on
     * success does the screen take item as its customer and reload everything with loadCustomer. A
     * failure leaves the old main customer shown.
     */
    private void selectCustomer(final CustomerItemInfo item) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoadingDialog(true, "标记中...", true);
        CustomerApi.getInstance().getMainCustomer(item.getCustomerId(),
                new OnResultHandler(
                        new TypeToken<String>() {
                        }.getType()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResult((String) data);
                    }

                    protected void handleResult(String data) {
                        // customer is set before loadCustomer, which then replaces it with the
                        // fetched record for the same id.
                        customer = item;
                        showLoadingDialog(false, "", false);
                        customerId = customer.getCustomerId();
                        loadCustomer();
                    }

                    @Override
                    protected void onFail(String code, String message) {
                        showToast(message);
                        showLoadingDialog(false, "", false);
                    }
                });
    }

    /**
     * Marks a customer with a CustomerType status on a pool thread. markResult blocks and fills
     * the ReqResult in place instead of taking a callback.
     */
    private void setCustomerStatus(final CustomerItemInfo item,
                                   final int status) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingDialog(true, "标记中...", true);
        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReqResult result = new ReqResult();
                CustomerApi.getInstance().markResult(item.getCustomerId(),
                        status, result);
                // Success is decided by comparing the code string in result with the success code.
                if (ResultCode.SUCCESS.getCode().equals(result.code)) {
                    // Marking the main customer closes the screen. Marking a companion only takes
                    // it out of the list.
                    if (item.getCustomerId() == customer.getCustomerId()) {
                        finish();
                    } else {
                        // This runs on the pool thread, so the companion is dropped on the main
                        // thread, where the grid and card draw the same list, and they are
                        // refreshed by a message to the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                accompanyCustomers.remove(item);
                                handler.sendEmptyMessage(MSG_ADD_ACCOMPANY_CUSTOMER);
                            }
                        });
                    }
                } else {
                    showToast(result.message);
                }
                showLoadingDialog(false, "", false);
            }
        });
    }

    /**
     * Asks for confirmation before an action on item. The positive button dispatches on
     * actionType, so these numbers must match the ones ActionClickListener and the grid menus pass
     * in: 1 makes item the main customer, 2 removes it from the companions, and 3 to 5 set the
     * unconcerned, invalid and staff statuses.
     */
    private void showConfirmDialog(final CustomerItemInfo item, String title,
                                   String msg, final int actionType) {
        // This local dialog shadows the field of the same name, which only editPreference uses.
        AlertDialog dialog = AppUtils.createAlertDialogBuilder(this)
                .setTitle(title).setMessage(msg)
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (actionType) {
                                    case 1:
                                        selectCustomer(item);
                                        break;
                                    case 2:
                                        removeAccompanyCustomer(item);
                                        break;
                                    case 3:
                                        setCustomerStatus(item, CustomerType.TYPE_UNCONCERNED);
                                        break;
                                    case 4:
                                        setCustomerStatus(item, CustomerType.TYPE_INVALID);
                                        break;
                                    case 5:
                                        setCustomerStatus(item, CustomerType.TYPE_STAFF);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
        // Any exception from show is caught and dropped. If the window cannot show the dialog, the
        // action is simply not offered.
        try {
            dialog.show();
        } catch (Exception e) {
        }

    }

    // Saves one preference value; the old value is put back if the request fails.
    private void savePreference(final String key, final String oldValue,
                                String value) {
        // As in the other network methods, a missing connection gives a toast and returns before
        // anything is changed.
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoadingDialog(true, "", true);
        try {
            // The new value goes into the working JSON before the request, so modifyPreference
            // sends it. This needs preferenceDto loaded, which holds for every row editor that
            // leads here.
            preferenceDto.getJsonObject().put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CustomerApi.getInstance().modifyPreference(
                preferenceDto,
                new OnResultHandler(
                        new TypeToken<String>() {
                        }.getType()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResult((String) data);
                    }

                    protected void handleResult(String data) {
                        // preferenceDto is replaced by the object refreshFromJSONObject builds
                        // from the edited JSON, so its getters match what was sent.
                        // MSG_LOAD_PREFERENCE then redraws the rows and the card.
                        preferenceDto = preferenceDto.refreshFromJSONObject();
                        handler.sendEmptyMessage(MSG_LOAD_PREFERENCE);
                        showLoadingDialog(false, "", false);
                    }

                    @Override
                    protected void onFail(String code, String message) {
                        showToast(message);
                        try {
                            preferenceDto.getJsonObject().put(key, oldValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showLoadingDialog(false, "", false);
                    }
                });
    }

    /**
     * Links the chosen service logs to the main customer as companions. The request carries the
     * main customer's id, so customer must already be loaded.
     */
    private void addAccompanyCustomers(final List<CustomerServiceLog> logs) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingDialog(true, "添加中...", true);
        CustomerApi.getInstance().addAccompanyCustomers(customer.getCustomerId(),
                logs, new OnResultHandler(
                        new TypeToken<String>() {
                        }.getType()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResult((String) data);
                    }

                    protected void handleResult(String data) {
                        if (accompanyCustomers == null) {
                            accompanyCustomers = new ArrayList<>();
                        }
                        // The response body is not read. Each log becomes a minimal
                        // CustomerItemInfo holding only the main customer's batch id, the log's
                        // customer id and its photo, appended after the current entries.
                        for (CustomerServiceLog log : logs) {
                            CustomerItemInfo item = new CustomerItemInfo();
                            item.setLastBatchId(customer.getLastBatchId());
                            item.setCustomerId(log.getCustomerId());
                            item.setCustomerImgUrl(log.getCustomerPhoto());
                            accompanyCustomers.add(item);
                        }

                        // The message redraws the grid and the card. If the list was only just
                        // created here, it also inserts the main customer at the head.
                        handler.sendEmptyMessage(MSG_ADD_ACCOMPANY_CUSTOMER);
                        showLoadingDialog(false, "", false);
                    }

                    @Override
                    protected void onFail(String code, String message) {
                        showToast(message);
                        showLoadingDialog(false, "", false);
                    }
                });
    }

    /**
     * Switches between the info tab (index 0) and the trail list (any other index). The active
     * title gets 16sp and the content colour and the other gets 12sp, because setTextSize with one
     * argument takes sp.
     */
    private void switchInfoTab(int index) {
        if (index == 0) {
            info_ly.setVisibility(View.VISIBLE);
            arrivalListView.setVisibility(View.GONE);
            info_tv.setTextSize(16);
            info_tv.setTextColor(getResources().getColor(R.color.contentTextColor));
            travel_tv.setTextSize(12);
            travel_tv.setTextColor(getResources().getColor(R.color.performance_text_color));
        } else {
            info_ly.setVisibility(View.GONE);
            arrivalListView.setVisibility(View.VISIBLE);
            info_tv.setTextSize(12);
            info_tv.setTextColor(getResources().getColor(R.color.performance_text_color));
            travel_tv.setTextSize(16);
            travel_tv.setTextColor(getResources().getColor(R.color.contentTextColor));
        }
    }

    /**
     * Unlinks item from the main customer on the server. On success it is removed locally by
     * CustomerItemInfo.equals, and the handler redraws the grid and card.
     */
    private void removeAccompanyCustomer(final CustomerItemInfo item) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        showLoadingDialog(true, "标记中...", true);

        CustomerApi.getInstance().removeAccompanyCustomer(customer.getCustomerId(),
                item.getCustomerId(), new OnResultHandler(
                        new TypeToken<String>() {
                        }.getType()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResult((String) data);
                    }

                    protected void handleResult(String data) {
                        accompanyCustomers.remove(item);
                        handler.sendEmptyMessage(MSG_ADD_ACCOMPANY_CUSTOMER);
                        showLoadingDialog(false, "", false);
                    }

                    @Override
                    protected void onFail(String code, String message) {
                        showToast(message);
                        showLoadingDialog(false, "", false);
                    }
                });
    }

    /**
     * Hands the customer to the salesman with this id. The screen closes on success, so nothing
     * here is refreshed.
     */
    private void assignToSales(int salesId) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingDialog(true, "", false);
        CustomerApi.getInstance().assignSales(customer.getCustomerId(), salesId,
                new OnResultHandler(
                        new TypeToken<String>() {
                        }.getType()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResult((String) data);
                    }

                    protected void handleResult(String data) {
                        showToast("成功分配");
                        showLoadingDialog(false, "", false);
                        finish();
                    }

                    @Override
                    protected void onFail(String code, String message) {
                        showToast(message);
                        showLoadingDialog(false, "", false);
                    }
                });
    }

    /**
     * Fetches the main customer by customerId and, once it arrives, starts the four dependent
     * loads. It runs when the screen opens, after selectCustomer picks a new main customer and
     * after the test drive list returns. Each run replaces the companions, preferences, trails and
     * permission.
     */
    private void loadCustomer() {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingDialog(true, "", false);
        CustomerApi.getInstance().getBasicInfo(customerId,
                new OnResultHandler(
                        new TypeToken<CustomerItemInfo>() {
                        }.getType()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResult((CustomerItemInfo) data);
                    }

                    protected void handleResult(CustomerItemInfo data) {
                        // A successful call with no record is treated like a failure, and the
                        // screen closes because it has nothing to show.
                        customer = data;
                        if (customer == null) {
                            finish();
                            Toast.makeText(ActivityCustomerDetail.this, "获取客户失败", Toast.LENGTH_SHORT).show();
                        } else {
                            customerId = customer.getCustomerId();
                            // The receive button shows only while no salesman is set, that is
                            // while getSalesId is 0 or less. Example: salesId 12 hides it and 0
                            // shows it.
                            receive_btn.setVisibility(customer.getSalesId() > 0 ? View.GONE : View.VISIBLE);
                            // The four requests run side by side and may return in any order. Each
                            // result updates its own part through the handler or an adapter, and
                            // the card is refreshed again as each source arrives.
                            loadAccompanyCustomers();
                            loadPreferences();
                            loadTrails();
                            loadPermission();
                            refreshCustomerCard();
                        }
                        // The loading dialog closes once the basic record is in, without waiting
                        // for these four requests.
                        showLoadingDialog(false, "", false);
                    }

                    @Override
                    protected void onFail(String code, String message) {
                        Toast.makeText(ActivityCustomerDetail.this, "获取客户失败", Toast.LENGTH_SHORT).show();
                        showLoadingDialog(false, "", false);
                    }
                });
    }

    /**
     * audioController plays the trail list's call recordings through this one player, which
     * onDestroy releases.
     */
    private void initAudioPlayer() {
        mediaPlayer = new MediaPlayer();
        audioController.setMediaPlayer(mediaPlayer);
    }

    /**
     * True when the current user is the customer's salesman or holds assign permission. Example:
     * salesId 7 with user id 7 gives true even before the permission loads, while user 9 needs a
     * loaded permission that allows assigning.
     */
    private boolean canAssign() {
        return (customer != null && customer.getSalesId() == UserSession.getUser().getId())
                || (permission != null && permission.isHasAssignPermission());
    }

    /**
     * Runs on a pool thread with no loading dialog, because getPermission blocks and fills result
     * in place.
     */
    private void loadPermission() {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReqResult result = new ReqResult();
                // permission takes whatever getPermission returns, whether or not the code is
                // success. Only the message sent and the toast depend on the code.
                permission = UserApi.getInstance().getPermission(result);
                if (ResultCode.SUCCESS.getCode().equals(result.code)) {
                    handler.sendEmptyMessage(MSG_LOAD_PERMISSION);
                } else {
                    showToast("获取用户权限失败");
                }
            }
        });
    }

    /**
     * Fills the shorter row set used in info mode. engName is the key each row reads and writes in
     * the preference JSON. name is the row's label and also the config name that editPreference
     * looks up. Rows with keepAwayFromLastOne show their divider view in edit mode.
     */
    private void fillEditPreferenceList() {
        preferences.clear();

        preferences.add(new Preference().setEngName("type").setName("意向车型").setKeepAwayFromLastOne(true).setInputDirectly(false));
        // The configuration row has no option list of its own. editPreference uses the value
        // stored under type as the config name, so a model must be chosen first.
        preferences.add(new Preference()
                .setEngName("carConfig")
                .setName("配置")
                .setParentEngName("type", "意向车型"));
        preferences.add(new Preference()
                .setEngName("carDisplacement")
                .setName("排量")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference().setEngName("color").setName("颜色").setKeepAwayFromLastOne(false).setInputDirectly(false));

        preferences.add(new Preference()
                .setEngName("expectedBuyTime")
                .setName("预期购买时间")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("testDrive")
                .setName("试乘试驾")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("payConcerns")
                .setName("购车关注点")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("customerStatus")
                .setName("客户状态")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));

        preferences.add(new Preference()
                .setEngName("buyMode")
                .setName("购买方式")
                .setKeepAwayFromLastOne(true)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("payMode")
                .setName("付款方式").setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("licenseTag")
                .setName("牌照")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));

        preferences.add(new Preference().setEngName("preference").setName("饮品偏好").setKeepAwayFromLastOne(true).setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("buyPurpose")
                .setName("购车用途")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("character")
                .setName("客户性格")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));

        preferences.add(new Preference()
                .setEngName("homeAddress")
                .setName("家庭位置")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
    }

    /**
     * Fills the full row set used in edit mode: the six card fields, three of which are typed in
     * directly through ActivityInfoEdit, followed by the same fifteen rows as
     * fillEditPreferenceList.
     */
    private void fillPreferenceList() {
        preferences.clear();
        preferences.add(new Preference().setEngName("name").setName("名称").setKeepAwayFromLastOne(false).setInputDirectly(true));
        preferences.add(new Preference()
                .setEngName("mobilePhone")
                .setName("手机")
                .setKeepAwayFromLastOne(true)
                .setInputDirectly(true));
        preferences.add(new Preference()
                .setEngName("wechat")
                .setName("微信号")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(true));
        preferences.add(new Preference()
                .setEngName("sex")
                .setName("性别")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));

        preferences.add(new Preference().setEngName("grade").setName("级别").setKeepAwayFromLastOne(false).setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("channel")
                .setName("渠道来源")
                .setKeepAwayFromLastOne(true)
                .setInputDirectly(false));
        preferences.add(new Preference().setEngName("type").setName("意向车型").setKeepAwayFromLastOne(true).setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("carConfig")
                .setName("配置")
                .setParentEngName("type", "意向车型"));

        preferences.add(new Preference()
                .setEngName("carDisplacement")
                .setName("排量")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference().setEngName("color").setName("颜色").setKeepAwayFromLastOne(false).setInputDirectly(false));

        preferences.add(new Preference()
                .setEngName("expectedBuyTime")
                .setName("预期购买时间")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("testDrive")
                .setName("试乘试驾")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("payConcerns")
                .setName("购车关注点")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("customerStatus")
                .setName("客户状态")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));

        preferences.add(new Preference()
                .setEngName("buyMode")
                .setName("购买方式")
                .setKeepAwayFromLastOne(true)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("payMode")
                .setName("付款方式")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("licenseTag")
                .setName("牌照")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));

        preferences.add(new Preference()
                .setEngName("preference")
                .setName("饮品偏好")
                .setKeepAwayFromLastOne(true)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("buyPurpose")
                .setName("购车用途")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
        preferences.add(new Preference()
                .setEngName("character")
                .setName("客户性格")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));

        preferences.add(new Preference()
                .setEngName("homeAddress")
                .setName("家庭位置")
                .setKeepAwayFromLastOne(false)
                .setInputDirectly(false));
    }

    /**
     * Builds the two menus once. Their items get no listeners here; the grid sets them each time
     * it opens a menu.
     */
    private void initMenus() {
        validItem = new MenuItem(this);
        validItem.setText(getResources().getString(R.string.set_valid));

        removeItem = new MenuItem(this);
        removeItem.setText(getResources().getString(
                R.string.remove_from_batch));

        unconcernedItem = new MenuItem(this);
        unconcernedItem.setText(getResources().getString(
                R.string.set_unconcerned));

        invalidItem = new MenuItem(this);
        invalidItem.setText(getResources().getString(R.string.set_invalid));

        staffItem = new MenuItem(this);
        staffItem.setText(getResources().getString(R.string.set_staff));

        MenuItem[] accompanyItems = {validItem, removeItem, unconcernedItem,
                invalidItem, staffItem};
        accompanyMenu = new BottomPopupMenu(this, accompanyItems);

        mainUnconcernedItem = new MenuItem(this);
        mainUnconcernedItem.setText(getResources().getString(
                R.string.set_unconcerned));

        mainInvalidItem = new MenuItem(this);
        mainInvalidItem.setText(getResources().getString(R.string.set_invalid));

        mainStaffItem = new MenuItem(this);
        mainStaffItem.setText(getResources().getString(R.string.set_staff));

        MenuItem[] mainItems = {mainUnconcernedItem, mainInvalidItem,
                mainStaffItem};
        mainMenu = new BottomPopupMenu(this, mainItems);
    }

    /**
     * Loads the option lists for the choice dialogs on a pool thread, with no loading dialog.
     * editPreference can therefore run before they arrive, and it then reports the list as
     * missing.
     */
    private void loadConfigs() {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        // Two local entries are appended to each fetched list, so a size of two or less means the
        // server sent none, and another call would fetch again. Example: an empty server list
        // leaves configs at size two.
        if (configs == null || configs.size() <= 2) {
            CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    ReqResult result = new ReqResult();
                    // Built in full before configs is set, since the main thread reads configs.
                    List<CustomerInfoConfigDto> list = OptionsApi.getInstance().getCustomerInfoConfigs(result);
                    if (list != null) {
                        List<String> testDriveValues = new ArrayList<>();
                        testDriveValues.add("是");
                        testDriveValues.add("否");
                        // The yes/no options for test drive and the male/female options for sex
                        // are built here rather than fetched. The sex row's name matches the sex
                        // entry's name, so editPreference finds it.
                        CustomerInfoConfigDto testDriveConfig = new CustomerInfoConfigDto("试驾", testDriveValues);

                        List<String> sexValues = new ArrayList<>();
                        sexValues.add("男");
                        sexValues.add("女");
                        CustomerInfoConfigDto sexConfig = new CustomerInfoConfigDto("性别", sexValues);

                        list.add(testDriveConfig);
                        list.add(sexConfig);
                    }
                    configs = list;
                }
            });
        }
    }

    /**
     * Replaces accompanyCustomers with the server list, and the handler then puts the main
     * customer at its head. A failure only shows a toast and leaves the old list in place.
     */
    private void loadAccompanyCustomers() {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        CustomerApi.getInstance().getAccompanyCustomers(customer.getCustomerId(),
                new OnResultHandler(new TypeToken<List<CustomerItemInfo>>() {
                }.getType()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResult((List<CustomerItemInfo>) data);
                    }

                    protected void handleResult(List<CustomerItemInfo> data) {
                        // A null result is allowed: the handler then starts a new list holding
                        // only the main customer.
                        accompanyCustomers = data;
                        handler.sendEmptyMessage(MSG_ADD_ACCOMPANY_CUSTOMER);
                    }

                    @Override
                    protected void onFail(String code, String message) {
                        showToast(message);
                    }
                });
    }

    /**
     * Registers the current user as receiving this customer. The screen closes on success.
     */
    private void receiveCustomer() {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoadingDialog(true, "", false);
        CustomerApi.getInstance().receiveCustomer(customer.getCustomerId(),
                new OnResultHandler(
                        new TypeToken<String>() {
                        }.getType()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResult((String) data);
                    }

                    protected void handleResult(String data) {
                        showToast("成功接待");
                        showLoadingDialog(false, "", false);
                        finish();
                    }

                    @Override
                    protected void onFail(String code, String message) {
                        showToast(message);
                        showLoadingDialog(false, "", false);
                    }
                });
    }

    private void loadPreferences() {
        CustomerApi.getInstance().getPreferences(customer.getCustomerId(),
                new OnResultHandler(
                        new TypeToken<CustomerPreferenceDto>() {
                        }.getType()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResult((CustomerPreferenceDto) data);
                    }

                    protected void handleResult(CustomerPreferenceDto data) {
                        if (data != null) {
                            preferenceDto = data;
                            // initJSONObject builds the JSON working copy from the loaded fields.
                            // The rows, editPreference and savePreference all read that copy, so
                            // it must exist before the message that redraws them.
                            preferenceDto.initJSONObject();
                            handler.sendEmptyMessage(MSG_LOAD_PREFERENCE);
                            refreshCustomerCard();
                        } else {
                            // A successful call with no body keeps the previous preferences, and
                            // it is logged and shown as a failure.
                            Logger.logError("getCustomerPreferences", "获取客户偏好结果为空 ");
                            showToast("请求失败：结果为空");
                        }
                    }

                    @Override
                    protected void onFail(String code, String message) {
                        Logger.logError("getCustomerPreferences", "获取客户偏好失败：" + message);
                        showToast("请求失败：" + message);
                    }
                });
    }

    /**
     * A failure here is only logged, and the trail list keeps what it showed before.
     */
    private void loadTrails() {
        CustomerApi.getInstance().getTrail(customer.getCustomerId(),
                new OnResultHandler(
                        new TypeToken<List<CustomerTrail>>() {
                        }.getType()) {
                    @Override
                    protected void onSuccess(Object data) {
                        handleResult((List<CustomerTrail>) data);
                    }

                    protected void handleResult(List<CustomerTrail> data) {
                        // setTrails sorts the list in place and works out the date headers.
                        trailAdapter.setTrails(data);
                    }

                    @Override
                    protected void onFail(String code, String message) {
                        Logger.logError("ActivityCustomerDatail", "获取客户轨迹失败：" + message);
                    }
                });
    }

    /**
     * Only RESULT_OK results are handled, each by its request code, so a cancelled screen changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_CUSTOMER) {
                // The chosen logs are read from a static field of ActivityChooseCustomer rather
                // than from data. A null or empty choice adds nothing.
                List<CustomerServiceLog> chosenLogs = ActivityChooseCustomer.selectedCustomers;
                if (chosenLogs != null && chosenLogs.size() > 0) {
                    addAccompanyCustomers(chosenLogs);
                }
            } else if (requestCode == REQUEST_CODE_EDIT_PREFERENCE_ONE) {
                // The key and the old value are the extras that PreferenceAdapter put into the
                // ActivityInfoEdit intent, returned along with the edited text.
                String editedResult = data.getStringExtra("edited_result");
                String before = data.getStringExtra("before_edit_info");
                String beforeKey = data.getStringExtra("before_edit_info_key");
                // Text that isSameText judges unchanged sends no request.
                if (!StringUtils.isSameText(editedResult, before)) {
                    savePreference(beforeKey, before, editedResult);
                }
            } else if (requestCode == REQUEST_CODE_CHOOSE_SALES) {
                // A missing sales_id reads as 0 and is ignored.
                int salesId = data.getIntExtra("sales_id", 0);
                if (salesId > 0) {
                    assignToSales(salesId);
                }
            } else if (requestCode == REQUEST_CODE_EDIT_TEST_DRIVE) {
                // The test drive records may have changed, so the whole customer is reloaded. That
                // also refetches the preferences behind getTestDriveRecordListString.
                loadCustomer();
            }
        }
    }

    /**
     * Listener for the status actions on a menu item or a layout button. It closes both menus,
     * picks the title and message for actionType, and opens showConfirmDialog for the chosen
     * customer.
     */
    private class ActionClickListener implements View.OnClickListener {
        private CustomerItemInfo customer;
        private int actionType;

        /**
         * True for the main-customer buttons in the layout, which act on whatever the main
         * customer is at click time. False for grid menu items bound to one customer.
         */
        boolean isMainCustomer;

        public ActionClickListener(int actionType) {
            this.actionType = actionType;
            isMainCustomer = true;
        }

        public ActionClickListener(CustomerItemInfo customer, int actionType) {
            this.customer = customer;
            this.actionType = actionType;
            isMainCustomer = false;
        }

        @Override
        public void onClick(View v) {
            // Both menus are dismissed, whichever one the item came from.
            accompanyMenu.dismiss();
            mainMenu.dismiss();
            String title = "";
            String msg = "";
            switch (actionType) {
                // These action numbers are the ones showConfirmDialog dispatches on.
                case 1: // VALID_ACTION
                    title = getString(R.string.set_valid);
                    msg = getString(R.string.set_valid_confirm);
                    break;
                case 2: // REMOVE_ACTION
                    title = getString(R.string.remove_accompany_relation);
                    msg = getString(R.string.remove_accompany_relation_confirm);
                    break;
                case 3: // UNCONCERNED_ACTION
                    // The main-customer warning applies to the layout buttons and to any grid item
                    // whose customer has the main customer's id. Every other customer gets the
                    // single-customer tip.
                    if (isMainCustomer ||
                            customer.getCustomerId() == ActivityCustomerDetail.this.customer
                                    .getCustomerId()) {
                        title = getString(R.string.set_unconcerned);
                        msg = "您操作的是主客户，如果执行此操作将会把其陪同客户也变成无关客户，是否继续执行？";
                    } else {
                        title = getString(R.string.set_unconcerned);
                        msg = getString(R.string.set_one_unconcerned_tip);
                    }

                    break;
                case 4: // INVALID_ACTION
                    if (isMainCustomer ||
                            customer.getCustomerId() == ActivityCustomerDetail.this.customer
                                    .getCustomerId()) {
                        title = getString(R.string.set_invalid);
                        msg = "您操作的是主客户，如果执行此操作将会把其陪同客户也变成无效客户，是否继续执行？";
                    } else {
                        title = getString(R.string.set_invalid);
                        msg = getString(R.string.set_one_invalid_tip);
                    }
                    break;
                case 5: // STAFF_ACTION
                    if (isMainCustomer ||
                            customer.getCustomerId() == ActivityCustomerDetail.this.customer
                                    .getCustomerId()) {
                        title = getString(R.string.set_staff);
                        msg = "您操作的是主客户，如果执行此操作将会把其陪同客户也变成内部员工，是否继续执行？";
                    } else {
                        title = getString(R.string.set_staff);
                        msg = getString(R.string.set_one_staff_tip);
                    }
                    break;
            }
            // The layout buttons look up the main customer only now, so a main customer swapped in
            // by selectCustomer is the one acted on.
            if (isMainCustomer) {
                showConfirmDialog(ActivityCustomerDetail.this.customer, title, msg, actionType);
            } else {
                showConfirmDialog(this.customer, title, msg, actionType);
            }
        }
    }

    /**
     * Opens a single-choice dialog for one preference row and saves the value picked. The options
     * come from the configs entry named like the row, or, for a row with a parent, the entry named
     * like the parent's current value. The current value is preselected when it is among the
     * options.
     */
    public void editPreference(final Preference preference) {
        // Missing or empty configs only give a toast. loadConfigs runs just once, in onCreate, so
        // the options stay missing until the screen is opened again.
        if (configs != null && configs.size() != 0) {
            String parentValue = null;
            String configName = preference.name;
            if (!StringUtils.isBlank(preference.parentEngName)) {
                try {
                    parentValue = JsonUtils.getStringOr(
                            preferenceDto.getJsonObject(),
                            preference.parentEngName);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // A blank parent value stops the edit with a prompt naming the parent row.
                if (StringUtils.isBlank(parentValue)) {
                    Toast.makeText(this, "请先选择" + preference.parentName + "配置项",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // Example: if type holds the model name M, the configuration row offers the entry
                // named M.
                configName = parentValue;
            }

            CustomerInfoConfigDto dto = null;
            // The loop runs to the end, so if several entries share the name, the last one is
            // used.
            for (CustomerInfoConfigDto c : configs) {
                if (c.getName().equals(configName)) {
                    dto = c;
                }
            }

            if (dto == null || dto.getValues() == null
                    || dto.getValues().size() == 0) {
                Toast.makeText(this, "未获取到此选项的配置", Toast.LENGTH_SHORT).show();
                return;
            }
            int index = 0;
            String currentValue = "";
            try {
                currentValue = JsonUtils.getStringOr(
                        preferenceDto.getJsonObject(), preference.engName);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // items copies the options in order. initialChoice becomes the index of the option
            // equal to the current value and stays -1 if none matches.
            final String[] items = new String[dto.getValues().size()];
            initialChoice = -1;
            selectedChoice = -1;
            for (String s : dto.getValues()) {
                items[index++] = s;
                if (s.equals(currentValue)) {
                    initialChoice = index - 1;
                    selectedChoice = initialChoice;
                }
            }
            AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(this);
            builder.setTitle(configName);
            // A checked index of -1 opens the list with nothing checked. Each tap only records its
            // index; saving waits for the positive button.
            builder.setSingleChoiceItems(items, initialChoice,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            selectedChoice = which;
                        }
                    });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dialog.dismiss();
                    // The old value is read again here so that savePreference can restore it on
                    // failure.
                    String oldValue = "";
                    try {
                        oldValue = JsonUtils.getStringOr(
                                preferenceDto.getJsonObject(),
                                preference.engName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Nothing is sent if the choice did not change. Example: with the current
                    // value at index 2, tapping 2 again leaves both indexes at 2, and opening with
                    // nothing checked and tapping nothing leaves both at -1.
                    if (initialChoice != selectedChoice) {
                        savePreference(preference.engName, oldValue,
                                items[selectedChoice]);
                    }

                }
            });

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(this, "未获取到配置项列表", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.receive_btn:
                receiveCustomer();
                break;
            // The assign button and the salesman row both open the sales list. Its result reaches
            // assignToSales through onActivityResult.
            case R.id.assign_btn:
                intent = new Intent(this, ActivitySalesList.class);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_SALES);
                break;
            case R.id.salesman_ly:
                intent = new Intent(this, ActivitySalesList.class);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_SALES);
                break;
            // Leaving edit mode sends nothing, since each row is saved as soon as its editor
            // returns.
            case R.id.btn_confirm:
                if (mode == MODE_INFO) {
                    setMode(MODE_EDIT);
                } else if (mode == MODE_EDIT) {
                    setMode(MODE_INFO);
                }
                break;
            case R.id.card_customer_phone_tv:
                // The underlined phone text holds just the number, so that is what the call dialog
                // receives.
                showCallDialog("联系客户", card_customer_phone_tv.getText().toString());
                break;
            case R.id.info_tv:
                switchInfoTab(0);
                break;
            case R.id.travel_tv:
                switchInfoTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the preference rows from the shared preferences list, reading each value from
     * preferenceDto by the row's engName. In edit mode a tapped row opens the editor that fits it;
     * in info mode the rows do nothing.
     */
    private class PreferenceAdapter extends BaseAdapter {

        private List<Preference> preferences;

        /**
         * The list is kept by reference, so refilling the activity's preferences list changes the
         * rows, and this call tells the view.
         */
        public void setPreferences(List<Preference> preferences) {
            this.preferences = preferences;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return preferences == null ? 0 : preferences.size();
        }

        @Override
        public Object getItem(int position) {
            return preferences.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PreferenceHolder preferenceHolder;
            // Rows are recycled through the holder stored as the view's tag, so every part of a
            // row is set again on each bind.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_preference, parent, false);
                preferenceHolder = new PreferenceHolder();
                preferenceHolder.labelName = convertView
                        .findViewById(R.id.label_name);
                preferenceHolder.valueTv = convertView
                        .findViewById(R.id.value_tv);
                preferenceHolder.rightArrow = convertView
                        .findViewById(R.id.right);
                preferenceHolder.divider = convertView
                        .findViewById(R.id.divider);
                convertView.setTag(preferenceHolder);
            } else {
                preferenceHolder = (PreferenceHolder) convertView.getTag();
            }

            final Preference preference = preferences.get(position);

            preferenceHolder.labelName.setText(preference.name);

            String value = "";
            // The test drive row shows the records text from preferenceDto instead of a JSON
            // value.
            final boolean isTestDrive = "testDrive".equals(preference.engName);
            if (preferenceDto != null && preferenceDto.getJsonObject() != null) {
                if (!isTestDrive) {
                    try {
                        value = JsonUtils.getStringOr(preferenceDto.getJsonObject(), preference.engName);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    value = preferenceDto.getTestDriveRecordListString();
                }
            }
            preferenceHolder.valueTv.setText(value);

            // Until the preferences have loaded, only the test drive row can be edited: the others
            // read and save their values in preferenceDto. MSG_LOAD_PREFERENCE binds the rows again.
            if (mode == MODE_EDIT && (preferenceDto != null || isTestDrive)) {
                preferenceHolder.rightArrow.setVisibility(View.VISIBLE);
                convertView.setEnabled(true);
                // Rows flagged keepAwayFromLastOne show their divider view in edit mode. Info mode
                // hides every divider.
                if (preference.keepAwayFromLastOne) {
                    preferenceHolder.divider.setVisibility(View.VISIBLE);
                } else {
                    preferenceHolder.divider.setVisibility(View.GONE);
                }
                convertView.setBackgroundResource(R.drawable.option_selector);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The editor is chosen in this order: text rows go to ActivityInfoEdit,
                        // the test drive row goes to the test drive list, and every other row goes
                        // to the choice dialog.
                        if (preference.inputDirectly) {
                            Intent intent = new Intent(ActivityCustomerDetail.this,
                                    ActivityInfoEdit.class);
                            intent.putExtra("before_edit_info_key", preference.engName);
                            // The text entry gets a limit of 255, and its result returns under
                            // REQUEST_CODE_EDIT_PREFERENCE_ONE.
                            intent.putExtra("input_limit", 255);
                            try {
                                intent.putExtra("before_edit_info",
                                        JsonUtils.getStringOr(
                                                preferenceDto.getJsonObject(),
                                                preference.engName));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            startActivityForResult(intent, REQUEST_CODE_EDIT_PREFERENCE_ONE);
                        } else if (isTestDrive) {
                            if (customer != null) {
                                ActivityTestDriveList.startForResult(ActivityCustomerDetail.this, customer.getCustomerId(), REQUEST_CODE_EDIT_TEST_DRIVE);
                            }
                        } else {
                            editPreference(preference);
                        }
                    }
                });
            } else {
                // A disabled view does not fire its click listener, so a listener left over from
                // an edit-mode bind stays inert.
                preferenceHolder.rightArrow.setVisibility(View.GONE);
                convertView.setEnabled(false);
                preferenceHolder.divider.setVisibility(View.GONE);
                convertView.setBackgroundResource(android.R.color.transparent);
            }
            return convertView;
        }

        /**
         * The views of one row, found once when the row is inflated.
         */
        private class PreferenceHolder {
            public TextView labelName;
            public TextView valueTv;
            public View rightArrow;
            public View divider;
        }

    }

    /**
     * Draws the trail list in CustomerTrail's own sort order and shows a date header only on the
     * first trail of each date.
     */
    private class TrailAdapter extends BaseAdapter {
        private List<CustomerTrail> trails;

        // Positions of the first trail of each date, which show the date header.
        private List<Integer> dateHeaderPositions;

        /**
         * Walks the trails in sorted order and records the index of each trail whose time string
         * appears for the first time. Example: times [d1, d1, d2, d1] give [0, 2], because the
         * HashSet also skips a later repeat that is not next to the first one.
         */
        private void computeDateHeaders() {
            dateHeaderPositions = new ArrayList<>();
            Set<String> seenTimes = new HashSet<>();
            int count = getCount();
            for (int i = 0; i < count; i++) {
                CustomerTrail trail = trails.get(i);
                if (!seenTimes.contains(trail.getTrailTime())) {
                    dateHeaderPositions.add(i);
                    seenTimes.add(trail.getTrailTime());
                }
            }
        }

        public void setTrails(List<CustomerTrail> trails) {
            this.trails = trails;
            // The caller's list is sorted in place and kept, so the headers are computed on the
            // sorted order.
            Collections.sort(trails);
            computeDateHeaders();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return trails == null ? 0 : trails.size();
        }

        @Override
        public Object getItem(int position) {
            return trails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrailHolder holder;
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.item_travel, parent, false);
                holder = new TrailHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TrailHolder) convertView.getTag();
            }

            final CustomerTrail trail = trails.get(position);

            // contains on a List is a linear scan, so each bind searches the header positions.
            if (dateHeaderPositions.contains(position)) {
                holder.positionView.setVisibility(View.VISIBLE);
                holder.dateTv.setVisibility(View.VISIBLE);
            } else {
                holder.positionView.setVisibility(View.GONE);
                holder.dateTv.setVisibility(View.GONE);
            }

            // The date text is set on every row, shown or not, so a recycled row never keeps
            // another trail's date.
            holder.dateTv.setText(trail.getTrailTime());
            // Only a call with a recording and a WeChat trail are tapped; a reused row drops the
            // listener of the trail it showed before.
            holder.clickArea.setOnClickListener(null);

            // A trail type of 0 is a store visit, 1 is a phone call and 2 is WeChat. Other types
            // leave the row's other views as they were last bound.
            if (trail.getTrailType() == CustomerTrail.TRAIL_TYPE_ACCESS) {
                holder.actionNameTv.setText("进店");
                // Durations under 300 seconds read as under five minutes, and longer ones as whole
                // minutes, rounded down, with a plus sign. Example: 299 gives "< 5分", and 754
                // gives 754 / 60 = 12, so "12分+".
                String duration = trail.getTrailDuration() < 300
                        ? "< 5分" : (trail.getTrailDuration() / 60) + "分+";
                holder.actionDescTv.setText("停留时长：" + duration);
                holder.actionImg.setImageResource(R.drawable.access);
                holder.playCallRecordImg.setVisibility(View.GONE);
                holder.wechatDetailTv.setVisibility(View.GONE);
            } else if (trail.getTrailType() == CustomerTrail.TRAIL_TYPE_CALL) {
                holder.actionNameTv.setText("拨打电话");
                holder.actionDescTv.setText("通话时长：" + DateUtils.formatDurationCn(trail.getTrailDuration()));
                holder.actionImg.setImageResource(R.drawable.call_phone);
                holder.wechatDetailTv.setVisibility(View.GONE);
                if (StringUtils.isBlank(trail.getTrailAudioUrl())) {
                    holder.playCallRecordImg.setVisibility(View.GONE);
                } else {
                    holder.playCallRecordImg.setVisibility(View.VISIBLE);
                    // Tapping the row shows the shared audio controller and plays the recording
                    // through the activity's one MediaPlayer.
                    holder.clickArea.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            audioController.setVisibility(View.VISIBLE);
                            audioController.play(trail.getTrailAudioUrl());
                        }
                    });
                }
            } else if (trail.getTrailType() == CustomerTrail.TRAIL_TYPE_WECHAT) {
                holder.actionNameTv.setText("微信");
                holder.actionDescTv.setText("");
                holder.actionImg.setImageResource(R.drawable.wechat_2);
                holder.playCallRecordImg.setVisibility(View.GONE);
                holder.wechatDetailTv.setVisibility(View.VISIBLE);
                // A WeChat row opens ActivityWechatDetail with the trail time and the trail's
                // WeChat field.
                holder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityWechatDetail.start(ActivityCustomerDetail.this, trail.getTrailTime(), trail.getWechat());
                    }
                });
            }

            return convertView;
        }

        private class TrailHolder {
            public TextView dateTv;
            public View positionView;

            public ImageView actionImg;
            public TextView actionNameTv;
            public TextView actionDescTv;
            public ImageView playCallRecordImg;
            public TextView wechatDetailTv;

            public View clickArea;

            public TrailHolder(View root) {
                dateTv = root.findViewById(R.id.date_tv);
                positionView = root.findViewById(R.id.img_position);
                actionImg = root.findViewById(R.id.action_img);
                actionNameTv = root.findViewById(R.id.action_name_tv);
                actionDescTv = root.findViewById(R.id.action_desc_tv);
                playCallRecordImg = root.findViewById(R.id.play_call_record_img);
                wechatDetailTv = root.findViewById(R.id.show_wechat_detail_tv);

                clickArea = root.findViewById(R.id.click_area);
            }
        }
    }

    /**
     * Draws the customer grid shown in edit mode, with the main customer first and an add cell
     * last. Each customer cell's edit button opens the main or the companion menu.
     */
    private class CustomerGridAdapter extends BaseAdapter {
        private List<CustomerItemInfo> customers;

        public void setCustomers(List<CustomerItemInfo> customers) {
            this.customers = customers;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // In edit mode one extra cell holds the "add customers" button.
            if (mode == MODE_EDIT) {
                // Example: three customers give four cells in edit mode and three otherwise. With
                // no list, edit mode shows just the add cell.
                return customers != null ? 1 + customers.size() : 1;
            } else {
                return customers == null ? 0 : customers.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return customers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CustomerHolder customerHolder;
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_customer_img, parent, false);
                customerHolder = new CustomerHolder();
                customerHolder.photoImg = convertView
                        .findViewById(R.id.customer_photo);
                customerHolder.editView = convertView.findViewById(R.id.edit);
                customerHolder.addCustomersView = convertView
                        .findViewById(R.id.add_customers);
                customerHolder.mainCustomerFlag = convertView.findViewById(R.id.main_customer_flag);
                convertView.setTag(customerHolder);
            } else {
                customerHolder = (CustomerHolder) convertView.getTag();
            }

            int count = getCount();
            // The last position is drawn as the add cell; in edit mode that is the extra cell
            // getCount appends.
            if (position == count - 1) {
                customerHolder.addCustomersView.setVisibility(View.VISIBLE);
                customerHolder.photoImg.setVisibility(View.GONE);
                customerHolder.editView.setVisibility(View.GONE);
                customerHolder.mainCustomerFlag.setVisibility(View.GONE);
                customerHolder.addCustomersView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Integer> customerIds = new ArrayList<>();
                        // Ids already in the batch are passed to the chooser, presumably so they
                        // are not offered again. Before the companions have loaded there are none.
                        if (accompanyCustomers != null) {
                            for (CustomerItemInfo item : accompanyCustomers) {
                                customerIds.add(item.getCustomerId());
                            }
                        }

                        // The chooser gets the main customer's batch id and the ids already
                        // linked. Its pick comes back under REQUEST_CODE_CHOOSE_CUSTOMER.
                        ActivityChooseCustomer.start(ActivityCustomerDetail.this, customer.getLastBatchId(), customerIds, REQUEST_CODE_CHOOSE_CUSTOMER);
                    }
                });
            } else {
                // This local customer is the cell's own customer and shadows the activity's main
                // customer.
                final CustomerItemInfo customer = customers.get(position);

                customerHolder.addCustomersView.setVisibility(View.GONE);
                customerHolder.photoImg.setVisibility(View.VISIBLE);
                customerHolder.editView.setVisibility(View.VISIBLE);

                if (!StringUtils.isBlank(customer.getCustomerImgUrl())) {
                    ImageLoader.getInstance().displayImage(customer.getCustomerImgUrl(), customerHolder.photoImg);
                } else {
                    customerHolder.photoImg.setImageResource(R.drawable.default_icon);
                }

                // isEditable is captured when the cell is bound, and the listener reads that copy.
                // The grid is redrawn on every mode change, so the copy stays current.
                final boolean isEditable = mode == MODE_EDIT;
                if (isEditable) {
                    customerHolder.editView.setVisibility(View.VISIBLE);
                    customerHolder.mainCustomerFlag.setVisibility(View.GONE);
                } else {
                    customerHolder.editView.setVisibility(View.GONE);
                    // Position 0 is taken to be the main customer, the place where
                    // MSG_ADD_ACCOMPANY_CUSTOMER inserts it.
                    if (position == 0) {
                        customerHolder.mainCustomerFlag.setVisibility(View.VISIBLE);
                    }
                }

                // The listener is set again on each bind so it uses this cell's customer and
                // position.
                customerHolder.editView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isEditable) {
                            BottomPopupMenu menu = null;
                            // The menus are shared, so their items are rebound here to this cell's
                            // customer before the menu shows. The main customer gets three status
                            // actions; a companion gets five, including making it main (1) and
                            // removing it (2).
                            if (position == 0) {
                                mainUnconcernedItem
                                        .setOnClickListener(new ActionClickListener(
                                                customer,
                                                3));
                                mainInvalidItem.setOnClickListener(new ActionClickListener(
                                        customer, 4));
                                mainStaffItem
                                        .setOnClickListener(new ActionClickListener(
                                                customer,
                                                5));
                                menu = mainMenu;
                            } else {
                                validItem
                                        .setOnClickListener(new ActionClickListener(
                                                customer,
                                                1));
                                removeItem.setOnClickListener(new ActionClickListener(
                                        customer, 2));
                                unconcernedItem
                                        .setOnClickListener(new ActionClickListener(
                                                customer,
                                                3));
                                invalidItem.setOnClickListener(new ActionClickListener(
                                        customer, 4));
                                staffItem.setOnClickListener(new ActionClickListener(
                                        customer, 5));
                                menu = accompanyMenu;
                            }
                            menu.showAtCenter(v);
                        }
                    }
                });
            }
            return convertView;
        }

        private class CustomerHolder {
            public ImageView photoImg;
            public View editView;
            public View addCustomersView;
            public View mainCustomerFlag;
        }
    }

    /**
     * Feeds the small companion images on the info card.
     */
    private class CardImageAdapter extends BaseAdapter {
        private List<CustomerItemInfo> customers;

        public void setCustomers(List<CustomerItemInfo> customers) {
            this.customers = customers;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int size = customers == null ? 0 : customers.size();
            // Example: six companions show four, the first four in list order.
            return size > 4 ? 4 : size;
        }

        @Override
        public Object getItem(int position) {
            return customers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardImageHolder holder;
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_cart_customer_img, parent, false);
                holder = new CardImageHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CardImageHolder) convertView.getTag();
            }

            // A blank URL shows the default icon; otherwise ImageLoader loads the photo into the
            // recycled view.
            CustomerItemInfo item = customers.get(position);
            if (StringUtils.isBlank(item.getCustomerImgUrl())) {
                holder.imageView.setImageResource(R.drawable.default_icon);
            } else {
                ImageLoader.getInstance().displayImage(item.getCustomerImgUrl(), holder.imageView);
            }
            return convertView;
        }

        private class CardImageHolder {
            public ImageView imageView;

            public CardImageHolder(View root) {
                imageView = root.findViewById(R.id.card_customer_img1);
            }
        }
    }

    /**
     * Sets up the views and listeners, then loads data for the customer id from the intent. The
     * steps before the id check run even when the screen closes at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The @Bind fields used below, such as
        // receive_btn and card_accompany_customer_list_view, are not assigned in this class, so
        // they have to be filled by the time super.onCreate returns.
        setContentView(R.layout.activity_customer_detail);
        super.onCreate(savedInstanceState);

        // confirmButton and the views found below must exist before setMode, which uses them all.
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        preferenceListView = findViewById(R.id.preference_list_view);
        preferenceListView.setAdapter(preferenceAdapter);

        arrivalListView = findViewById(R.id.arrival_list_view);
        arrivalListView.setAdapter(trailAdapter);

        salesmanLayout = findViewById(R.id.salesman_ly);
        salesmanRightArrow = findViewById(R.id.salesman_right);
        salesmanNameTv = findViewById(R.id.salesman_name_value_tv);
        customerGridView = findViewById(R.id.customer_grid_view);
        customerGridView.setAdapter(customerAdapter);

        receiveLayout = findViewById(R.id.receive_ly);
        assignLayout = findViewById(R.id.assign_ly);

        card_accompany_customer_list_view.setAdapter(cardAdapter);

        // menu actions
        findViewById(R.id.set_unconcerned).setOnClickListener(
                new ActionClickListener(3));
        // The three status buttons in the layout, set_unconcerned just above and these two, use
        // the one-argument ActionClickListener, so they act on the main customer.
        findViewById(R.id.set_invalid).setOnClickListener(
                new ActionClickListener(4));
        findViewById(R.id.set_staff).setOnClickListener(
                new ActionClickListener(5));

        receive_btn.setOnClickListener(this);
        findViewById(R.id.assign_btn).setOnClickListener(this);
        salesmanLayout.setOnClickListener(this);
        info_tv.setOnClickListener(this);
        travel_tv.setOnClickListener(this);
        card_customer_phone_tv.setOnClickListener(this);

        initMenus();

        // The info-mode rows are filled at once so the list has its rows before any customer
        // loads.
        fillEditPreferenceList();
        preferenceAdapter.setPreferences(preferences);

        // getIntExtra reads back the Integer that start put in. A missing id gives 0 and closes
        // the screen.
        customerId = getIntent().getIntExtra("customerId", 0);
        if (customerId == 0) {
            finish();
            return;
        }
        switchInfoTab(0);

        initAudioPlayer();

        // The screen opens in info mode, so the receive and assign rows stay hidden until edit
        // mode.
        setMode(MODE_INFO);

        // The configs load in the background alongside the customer, and neither waits for the
        // other.
        loadConfigs();
        loadCustomer();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // The player is made in onCreate unless the screen closed for want of a customer id.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // release frees the player that initAudioPlayer gave to audioController.
            mediaPlayer.release();
        }
    }

}
