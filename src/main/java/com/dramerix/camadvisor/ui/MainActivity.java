/*
 * Hosts the app's four-tab home screen and sends refresh requests to whichever tab is showing.
 * onCreate builds the tabs into a pager that cannot be swiped and applies the launching intent's
 * tab index and optional follow-up screen. It also asks for runtime permissions on Android 6.0 and
 * later and shows a debug mock button outside the online environment. The selected tab index,
 * stored in currentTab by onPageSelected, decides what refreshCurrentTab and onResume reload.
 * Permission results, results from the receive popup and mock server calls all lead back into
 * those tab refreshes.
 */
package com.dramerix.camadvisor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;

import com.google.gson.reflect.TypeToken;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.net.ServerConfig;
import com.dramerix.camadvisor.http.HomeApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.http.UserApi;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.BounceRefreshFragment;
import com.dramerix.camadvisor.widget.ControlScrollViewPager;
import com.dramerix.camadvisor.widget.IconTabPageIndicator;
import com.dramerix.camadvisor.widget.SelectItemDialog;
import com.dramerix.camadvisor.widget.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Injected by the generated view binder; updateMockVisibility uses it at the end of onCreate,
     * so binding has to happen before then.
     */
    @Bind(R.id.mock) View mock;

    private ControlScrollViewPager viewPager;
    private IconTabPageIndicator tabIndicator;
    private CustomerPoolFragment customerPoolTab;
    private CustomerListFragment customerTab;
    private MessageFragment messageTab;
    private MeFragment meTab;
    /**
     * Index of the tab on screen, in buildTabs order (0 pool, 1 customers, 2 messages, 3 me);
     * starts at 0 and changes only in onPageSelected.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate, so anything the base class does there
        // already sees the inflated layout, including the mock view.
        setContentView(R.layout.activity_main);

        super.onCreate(savedInstanceState);

        initTabs();

        scheduleVersionCheck();

        // Runtime permission requests exist only from Android 6.0 (API 23); older versions grant
        // manifest permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(this);
        }

        registerPushClient();

        // The optional index extra picks the starting tab; only 0 to 3 are accepted, so an index
        // of 4 or -1 leaves the pager on tab 0.
        int position = getIntent().getIntExtra("index", 0);
        if (position<4 && position >= 0) {
            viewPager.setCurrentItem(position);
        }

        // A toActivity of ActivityQuickTagCustomer opens that screen on top, passing the arg1
        // extra as the mobile argument together with the constant 1; arg1 may be null if absent.
        String toActivity = getIntent().getStringExtra("toActivity");
        String mobile = getIntent().getStringExtra("arg1");
        if ("ActivityQuickTagCustomer".equals(toActivity)) {
            ActivityQuickTagCustomer.startWithMobile(this, mobile, 1);
        }

        loadBreakThroughTip();

        updateMockVisibility();
    }

    /**
     * Requested together with code 321; onRequestPermissionsResult reads grant results by
     * position, so this order (storage, phone state, call log, location) must stay as it is.
     */
    private static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    /**
     * Names the missing permission and offers two ways out: cancel ends the process outright,
     * while settings opens this app's details page in system settings and then ends the process as
     * well.
     */
    private void showPermissionDenied(String permissionName) {
        String msg = "未授予必要权限: " + permissionName + "，请前往设置页面开启权限";

        new AlertDialog.Builder(this).setMessage(msg).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        }).setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                System.exit(0);
            }
        }).show();

    }

    /**
     * Shows the mock button only when ServerConfig.environment is non-zero; a tap opens
     * showMockMenu.
     */
    private void updateMockVisibility() {
        // 0 is the online environment
        if (ServerConfig.environment != 0) {
            mock.setVisibility(View.VISIBLE);

            mock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMockMenu();
                }
            });
        } else {
            mock.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for a break-through tip and opens ActivityBreakThroughTip with the text when
     * it is not blank; failures are ignored. onSuccess gets the parsed value as Object and casts
     * it to String, which matches the TypeToken<String> given to the handler.
     */
    private void loadBreakThroughTip() {
        UserApi.getInstance().loadBreakThroughTip(
                new OnResultHandler(new TypeToken<String>(){}.getType()) {
                    // Not an override, only a helper inside the anonymous handler that onSuccess
                    // forwards to.
                    protected void handleResult(String result) {
                        if (!StringUtils.isBlank(result)) {
                            ActivityBreakThroughTip.start(MainActivity.this, result);
                        }
                    }

                    @Override
                    protected void onFail(String code, String msg) {

                    }

                    @Override
                    protected void onSuccess(Object o) {
                        handleResult((String) o);
                    }
                });
    }

    /**
     * Connects the fragment list to the pager and sets this activity as the indicator's
     * page-change listener, so page changes reach onPageSelected and keep currentTab in step.
     */
    private void initTabs() {
        viewPager = findViewById(R.id.view_pager);
        tabIndicator = findViewById(R.id.indicator);

        List<BounceRefreshFragment> tabs = buildTabs();
        TabPagerAdapter pageAdapter = new TabPagerAdapter(tabs, this.getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
		/* 禁止ViewPager滑动 */
        viewPager.setNoScroll(true);
        // With four pages, an offscreen limit of 3 keeps every tab's page retained whichever one
        // is shown.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Creates the four tab fragments in a fixed order, and their positions are the indices used by
     * currentTab, refreshCurrentTab, onResume and onPageSelected. Each gets a title, an icon
     * selector and a reference back to this activity. Each is also kept in its own field for
     * direct refresh calls.
     */
    private List<BounceRefreshFragment> buildTabs() {
        List<BounceRefreshFragment> fragments = new ArrayList<BounceRefreshFragment>();

        customerPoolTab = new CustomerPoolFragment();
        customerPoolTab.setTitle(getString(R.string.customer_pool_title));
        customerPoolTab.setIconResId(R.drawable.tab_customer_pool_selector);
        customerPoolTab.setBaseActivity(this);
        fragments.add(0, customerPoolTab);

        customerTab = new CustomerListFragment();
        customerTab.setTitle(getString(R.string.customer_title));
        customerTab.setIconResId(R.drawable.tab_customer_selector);
        customerTab.setBaseActivity(this);
        fragments.add(1, customerTab);

        messageTab = new MessageFragment();
        messageTab.setTitle(getString(R.string.message_title));
        messageTab.setIconResId(R.drawable.tab_message_selector);
        messageTab.setBaseActivity(this);
        fragments.add(2, messageTab);

        meTab = new MeFragment();
        meTab.setTitle(getString(R.string.me_title));
        meTab.setIconResId(R.drawable.tab_me_selector);
        meTab.setBaseActivity(this);
        fragments.add(3, meTab);

        return fragments;
    }

    /**
     * If any of the four permissions is missing, requests all of them at once with code 321, which
     * onRequestPermissionsResult matches; when all are already granted nothing happens. Exceptions
     * from the checks are printed and swallowed so startup continues.
     */
    public void requestPermissions(Activity context) {
        try {
            //判断是否开启了存储权限和读取手机状态的权限
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                //请求开启存储权限和读取手机状态的权限
                ActivityCompat.requestPermissions(this, permissions, 321);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Reloads the tab at currentTab: tabs 0 to 2 through onRefreshed, the me tab through
     * refreshUserInfo; any other index does nothing.
     */
    public void refreshCurrentTab() {
        switch (currentTab) {
            case 0:
                customerPoolTab.onRefreshed();
                break;
            case 1:
                customerTab.onRefreshed();
                break;
            case 2:
                messageTab.onRefreshed();
                break;
            case 3:
                meTab.refreshUserInfo();
                break;
        }
    }

    /**
     * Created on first use in showMockMenu and reused afterwards; title, options and listener are
     * set again on every show.
     */
    private SelectItemDialog mockMenuDialog;

    /**
     * Debug menu that asks the server to simulate events. The title prefix comes from
     * ServerConfig.environment: codes 0 to 3 each map to a label, and any other value gives no
     * prefix.
     */
    public void showMockMenu() {

        if (null ==  mockMenuDialog) {
            mockMenuDialog = new SelectItemDialog(this);
        }
        String envStr = "";
        if (ServerConfig.environment == 0) {
            envStr += "线网-";
        } else if (ServerConfig.environment == 1) {
            envStr += "本地-";
        } else if (ServerConfig.environment == 2) {
            envStr += "测试-";
        } else if (ServerConfig.environment == 3) {
            envStr += "演示-";
        }

        mockMenuDialog.setTitleText(envStr + "模拟流程");

        mockMenuDialog.setOptions(new String[]{"模拟新客进店", "模拟我的客户进店", "模拟回访提醒", "模拟回访延迟提醒", "模拟试驾", "取消"});

        mockMenuDialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int resId) {
                // The first four option buttons each start a HomeApi call. On success the current
                // tab is refreshed so the simulated data appears, and on failure the server
                // message is toasted. Other buttons are not handled in this switch.
                switch (resId) {
                    case R.id.btn_option1:
                        HomeApi.getInstance().getNewCustomers(new OnResultHandler(new TypeToken<String>(){}.getType()) {
                            protected void handleResult(String result) {
                                refreshCurrentTab();
                            }

                            @Override
                            protected void onFail(String code, String msg) {
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void onSuccess(Object o) {
                                handleResult((String) o);
                            }
                        });
                        break;
                    case R.id.btn_option2:
                        HomeApi.getInstance().getMyCustomerList(new OnResultHandler(new TypeToken<String>(){}.getType()) {
                            protected void handleResult(String result) {
                                refreshCurrentTab();
                            }

                            @Override
                            protected void onFail(String code, String msg) {
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void onSuccess(Object o) {
                                handleResult((String) o);
                            }
                        });
                        break;
                    case R.id.btn_option3:
                        HomeApi.getInstance().getReturnVisitReminders(new OnResultHandler(new TypeToken<String>(){}.getType()) {
                            protected void handleResult(String result) {
                                refreshCurrentTab();
                            }

                            @Override
                            protected void onFail(String code, String msg) {
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void onSuccess(Object o) {
                                handleResult((String) o);
                            }
                        });
                        break;
                    case R.id.btn_option4:
                        HomeApi.getInstance().getDelayedReturnVisitReminders(new OnResultHandler(new TypeToken<String>(){}.getType()) {
                            protected void handleResult(String result) {
                                refreshCurrentTab();
                            }

                            @Override
                            protected void onFail(String code, String msg) {
                                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void onSuccess(Object o) {
                                handleResult((String) o);
                            }
                        });
                        break;
                }
            }
        });

        mockMenuDialog.show();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * Only a RESULT_OK reply can trigger a reload. Request 20001 is the code
     * PopActivityForReceive.start uses, and that popup returns receive_result 1 after a successful
     * receive or assign; request 30001 reports merge_result. Either flag set to 1 reloads the
     * customer pool tab, whichever tab is showing. Example: a receive succeeds and the popup
     * finishes with RESULT_OK and receive_result 1, so customerPoolTab.onRefreshed runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            boolean needRefresh = false;
            switch (requestCode) {
                case 20001:
                    // A missing extra reads as 0, which does not trigger a reload.
                    int result = data.getIntExtra("receive_result", 0);
                    if (result == 1) {
                        needRefresh = true;
                    }
                    break;
                case 30001:
                    int mergeResult = data.getIntExtra("merge_result", 0);
                    if (mergeResult == 1) {
                        needRefresh = true;
                    }
                    break;
            }

            if (needRefresh) {
                customerPoolTab.onRefreshed();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Reloads the visible tab when the activity returns to the foreground. Tab 0 is not reloaded
     * here, only on page selection, a permission grant or an activity result.
     */
    @Override
    protected void onResume() {
        super.onResume();

        switch (currentTab) {
            case 1:
                customerTab.onRefreshed();
                break;
            case 2:
                messageTab.onRefreshed();
                break;
            case 3:
                meTab.refreshUserInfo();
                break;
        }
    }

    /**
     * currentTab is stored before refreshing so later refreshCurrentTab and onResume calls target
     * the new page. Tabs 0 to 2 reload on selection; the me tab only records the index.
     */
    @Override
    public void onPageSelected(int page) {
        currentTab = page;
        switch (page) {
            case 0:
                customerPoolTab.onRefreshed();
                break;
            case 2:
                messageTab.onRefreshed();
                break;
            case 1:
                customerTab.onRefreshed();
                break;
        }
    }

    /**
     * Handles code 321 from requestPermissions, reading results by position in the order of the
     * permissions array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request gives empty results, which are left alone.
        if (requestCode == 321 && grantResults.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Storage, index 0: a denial without a rationale, as after the user chose not to
                // be asked again, opens the settings dialog. A denial that still allows a
                // rationale closes the activity. A grant reloads the visible tab.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        showPermissionDenied("存储权限不可用");
                    } else {
                        finish();
                    }

                } else {
                    refreshCurrentTab();
                }

                // When there is no second result, the else branch runs and registerPushClient is
                // called again.
                if (grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[1])) {
                        showPermissionDenied("读取手机状态权限不可用");
                    }
                } else {
                    registerPushClient();
                }

                // Call log, index 2: same pattern, and unless it was denied the application starts
                // its call log service if needed.
                if (grantResults.length > 2 && grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[2])) {
                        showPermissionDenied("读取通讯录权限不可用");
                    }
                } else {
                    CamAdvisorApp.getInstance().startCallLogServiceIfNeeded();
                }

                // Location, index 3: only a denial without a rationale reacts, by opening the
                // settings dialog; one result can stack several such dialogs.
                if (grantResults.length > 3) {
                    if (grantResults[3] != PackageManager.PERMISSION_GRANTED) {
                        if (!shouldShowRequestPermissionRationale(permissions[3])) {
                            showPermissionDenied("定位");
                        }
                    }
                }
            }

        }
    }
}
