/*
 * Runs the screen for one customer's test drives: two tappable photos (driving licence and
 * test-drive protocol), a QR code for the user's store, and a list of past drive records. Tapping
 * a photo records which picture is being changed in pictureType and opens a chooser. Gallery and
 * camera both return through onActivityResult; the camera path first goes through the permission
 * check and onRequestPermissionsResult. The picked file is uploaded, and its returned URL is
 * written into the shared driveInfo. The whole driveInfo is then saved, and the photos are redrawn
 * once the save succeeds. The confirm button opens ActivityTrack, and the record list is reloaded
 * in onResumeRefresh.
 */
package com.dramerix.camadvisor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.Bind;

import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.R;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.net.ServerConfig;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.util.DateUtils;
import com.dramerix.camadvisor.util.GlideImageEngine;
import com.dramerix.camadvisor.util.QrCodeUtils;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.http.CommonApi;
import com.dramerix.camadvisor.http.CustomerApi;
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.model.CustomerDriveInfo;
import com.dramerix.camadvisor.model.Distance;
import com.dramerix.camadvisor.model.TestDriveRecord;
import com.dramerix.camadvisor.widget.ChildListView;
import com.dramerix.camadvisor.widget.SelectItemDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

public class ActivityTestDriveList extends BaseActivity implements View.OnClickListener {

    /**
     * Puts the customer id under the "customerId" extra, which onCreate reads back with a default
     * of 0.
     */
    public static void start(Activity activity, int customerId) {
        Intent intent = new Intent(activity, ActivityTestDriveList.class);
        intent.putExtra("customerId", customerId);
        activity.startActivity(intent);
    }

    /**
     * Same launch, but the caller gets a result: onBackPressed sets RESULT_OK with an empty Intent
     * before the screen closes.
     */
    public static void startForResult(Activity activity, int customerId, int requestCode) {
        Intent intent = new Intent(activity, ActivityTestDriveList.class);
        intent.putExtra("customerId", customerId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Bind(R.id.modify_drive_license)
    ImageView modify_drive_license;
    @Bind(R.id.modify_test_drive_protocol)
    ImageView modify_test_drive_protocol;
    @Bind(R.id.test_drive_list_view)
    ChildListView test_drive_list_view;
    @Bind(R.id.qr_code)
    ImageView qr_code;
    @Bind(R.id.btn_confirm)
    View btn_confirm;

    /**
     * Taken from the launching intent; 0 when the extra is missing. Every server call on this
     * screen is keyed by it.
     */
    private int customerId;
    /**
     * Built on first use and kept; its listener and options are set again on every
     * showPictureChooser call.
     */
    private SelectItemDialog actionSheet;
    // 0: driving licence picture, 1: test drive protocol picture
    private int pictureType;
    /**
     * Seeded in onCreate with only the customer id. Replaced by the server copy when loadDriveInfo
     * gets a non-null result. Each upload writes one URL into it and then sends the whole object.
     */
    private CustomerDriveInfo driveInfo;
    private TestDriveAdapter adapter;
    /**
     * Last list returned by the server; the same list is handed to the adapter.
     */
    private List<TestDriveRecord> testDriveRecords;

    /**
     * A blank path returns without any message. With a path, the file is uploaded, and the
     * returned string is treated as the image URL. pictureType is read when the upload finishes,
     * not when it starts.
     */
    private void uploadDrivePicture(final String imagePath) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!StringUtils.isBlank(imagePath)) {

            // Shown before the upload; both callbacks hide it, so the dialog never stays open
            // after a reply.
            showLoadingDialog(true, "", false);

            File file = new File(imagePath);

            CommonApi.getInstance().uploadImage(file, new OnResultHandler<String>(new TypeToken<String>() {
            }.getType()) {
                @Override
                protected void onSuccess(String result) {
                    // If driveInfo is null, a fresh one with this customer's id is created so the
                    // new URL has an object to go into.
                    if (driveInfo == null) {
                        driveInfo = new CustomerDriveInfo();
                        driveInfo.setCustomerId(customerId);
                    }
                    // A pictureType other than 0 or 1 changes nothing, but the unchanged driveInfo
                    // is still saved.
                    if (pictureType == 0) {
                        driveInfo.setDriveLicense(result);
                    } else if (pictureType == 1) {
                        driveInfo.setTestDriveProtocol(result);
                    }
                    // The save is only started here. The loading dialog closes right after it,
                    // before the save's own reply arrives.
                    saveDriveInfo();
                    showLoadingDialog(false, "", false);
                }

                @Override
                protected void onFail(String code, String message) {
                    showLoadingDialog(false, "", false);
                    showToast(message);
                }
            });
        }
    }

    /**
     * Only non-blank URLs are loaded, so a missing picture leaves its ImageView as it is. The
     * display options pass add_item as both drawables.
     */
    private void loadDriveImages() {
        if (driveInfo != null) {
            if (!StringUtils.isBlank(driveInfo.getDriveLicense())) {
                ImageLoader.getInstance().displayImage(driveInfo.getDriveLicense(), modify_drive_license,
                           CamAdvisorApp.getInstance().buildDisplayOptions(R.drawable.add_item, R.drawable.add_item));
            }
            if (!StringUtils.isBlank(driveInfo.getTestDriveProtocol())) {
                ImageLoader.getInstance().displayImage(driveInfo.getTestDriveProtocol(), modify_test_drive_protocol,
                           CamAdvisorApp.getInstance().buildDisplayOptions(R.drawable.add_item, R.drawable.add_item));
            }
        }
    }

    /**
     * Called once from onCreate. A null result keeps the locally seeded driveInfo, so a later
     * upload still carries the customer id.
     */
    private void loadDriveInfo() {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }

        CustomerApi.getInstance().getDriveInfo(customerId,
                                               new OnResultHandler<CustomerDriveInfo>(new TypeToken<CustomerDriveInfo>() {
                                               }.getType()) {
                                                   @Override
                                                   protected void onSuccess(CustomerDriveInfo result) {
                                                       if (result != null) {
                                                           driveInfo = result;
                                                           loadDriveImages();
                                                       }
                                                   }

                                                   @Override
                                                   protected void onFail(String code, String message) {
                                                       Toast.makeText(ActivityTestDriveList.this,
                                                                      "获取试驾列表失败：" + message,
                                                                      Toast.LENGTH_SHORT).show();
                                                   }
                                               });
    }

    /**
     * Sends the whole driveInfo, so both picture URLs go out together. On success the images are
     * redrawn from the local driveInfo, not from the reply. On failure only a toast appears, and
     * the new URL stays in driveInfo.
     */
    private void saveDriveInfo() {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        CustomerApi.getInstance().updateDriveInfo(driveInfo,
                                                  new OnResultHandler<String>(new TypeToken<String>() {
                                                  }.getType()) {
                                                      @Override
                                                      protected void onSuccess(String result) {
                                                          loadDriveImages();
                                                      }

                                                      @Override
                                                      protected void onFail(String code, String message) {
                                                          Toast.makeText(ActivityTestDriveList.this,
                                                                         "更新客户驾驶信息失败：" + message,
                                                                         Toast.LENGTH_SHORT).show();
                                                      }
                                                  });
    }

    /**
     * A successful reply replaces the adapter's list wholesale. A null list shows no rows, because
     * getCount returns 0 for null.
     */
    private void loadRecords() {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        CustomerApi.getInstance().getTestDriveRecords(customerId,
                                                      new OnResultHandler<List<TestDriveRecord>>(new TypeToken<List<TestDriveRecord>>() {
                                                      }.getType()) {
                                                          @Override
                                                          protected void onSuccess(List<TestDriveRecord> result) {
                                                              testDriveRecords = result;
                                                              adapter.setRecords(testDriveRecords);
                                                          }

                                                          @Override
                                                          protected void onFail(String code, String message) {
                                                              Toast.makeText(ActivityTestDriveList.this,
                                                                             "获取试驾列表失败：" + message,
                                                                             Toast.LENGTH_SHORT).show();
                                                          }
                                                      });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the @Bind fields are used just below, so
        // they must be filled by the time super returns.
        setContentView(R.layout.activity_test_drive_list);
        super.onCreate(savedInstanceState);
        customerId = getIntent().getIntExtra("customerId", 0);

        adapter = new TestDriveAdapter();
        test_drive_list_view.setAdapter(adapter);

        // Seeded so that an upload finishing before loadDriveInfo replies still saves with the
        // right customer id.
        driveInfo = new CustomerDriveInfo();
        driveInfo.setCustomerId(customerId);

        modify_drive_license.setOnClickListener(this);
        modify_test_drive_protocol.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        // The QR code encodes the store URL with the logged-in user's store id appended, drawn at
        // 800 by 800.
        String url = ServerConfig.storeUrl + UserSession.getUser().getStoreId();
        qr_code.setImageBitmap(QrCodeUtils.createQrCode(url, 800, 800, "UTF-8",
                                                        "H", "1", Color.BLACK, Color.WHITE));

        // Records are not fetched here; onResumeRefresh loads them.
        loadDriveInfo();
    }

    // Runs on every onResume, so the list shows a drive made on ActivityTrack when the user is back.
    @Override
    public void onResumeRefresh() {
        loadRecords();
    }

    private AlertDialog permissionDialog;
    /**
     * Asked for with request code 321, which onRequestPermissionsResult matches.
     */
    private static String[] permissions = {Manifest.permission.CAMERA};

    /**
     * If the permission is already granted, the camera opens at once. Otherwise the system prompt
     * is shown and the answer arrives in onRequestPermissionsResult. Any exception is printed and
     * swallowed, so the camera just does not open.
     */
    private void checkCameraPermission() {
        try {
            if (ActivityCompat.checkSelfPermission(ActivityTestDriveList.this,
                                                   Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // permission not granted
                ActivityCompat.requestPermissions(ActivityTestDriveList.this, permissions, 321);
            } else {
                openCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled. "Open now" starts the app's system details page under code
     * 123, which matches no branch in onActivityResult, so the user must tap the photo again
     * afterwards. "Cancel" finishes the whole screen, not just the dialog.
     */
    private void showPermissionDeniedDialog() {
        permissionDialog = AppUtils.createAlertDialogBuilder(this)
                                   .setTitle("相机权限不可用")
                                   .setMessage("请在-应用设置-权限-中，允许应用使用相机权限来拍照")
                                   .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialogInterface, int which) {
                                           Intent intent = new Intent();
                                           intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                           Uri uri = Uri.fromParts("package", getPackageName(), null);
                                           intent.setData(uri);
                                           startActivityForResult(intent, 123);
                                       }
                                   })
                                   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialogInterface, int which) {
                                           finish();
                                       }
                                   })
                                   .setCancelable(false)
                                   .show();
    }

    /**
     * isCamera(false) keeps the camera out of the gallery grid, so photos are only taken through
     * openCamera after the permission check.
     */
    private void openGallery() {
        // Picks exactly one image without cropping or compression. The result arrives as
        // CHOOSE_REQUEST in onActivityResult.
        PictureSelector.create(this)
                       .openGallery(PictureMimeType.ofImage())
                       .maxSelectNum(1)
                       .minSelectNum(1)
                       .selectionMode(PictureConfig.SINGLE)
                       .isCamera(false)
                       .imageSpanCount(4)
                       .compress(false)
                       .loadImageEngine(GlideImageEngine.getInstance())
                       .maxSelectNum(1)
                       .isZoomAnim(true)
                       .synOrAsy(true)
                       .glideOverride(120, 120)
                       .enableCrop(false)
                       .rotateEnabled(false)
                       .minimumCompressSize(100)
                       .isSingleDirectReturn(true)
                       .withAspectRatio(1, 1)
                       .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void openCamera() {
        // Takes one photo with the same settings as the gallery. It returns under the same code,
        // CHOOSE_REQUEST.
        PictureSelector.create(this)
                       .openCamera(PictureMimeType.ofImage())
                       .minSelectNum(1)
                       .compress(false)
                       .selectionMode(PictureConfig.SINGLE)
                       .isCamera(false)
                       .glideOverride(120, 120)
                       .imageSpanCount(5)
                       .isZoomAnim(true)
                       .synOrAsy(true)
                       .enableCrop(false)
                       .maxSelectNum(1)
                       .loadImageEngine(GlideImageEngine.getInstance())
                       .rotateEnabled(false)
                       .isSingleDirectReturn(true)
                       .withAspectRatio(1, 1)
                       .minimumCompressSize(100)
                       .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * The first option maps to btn_option1 and opens the gallery. The second maps to btn_option2
     * and goes through the camera permission check. Any other id, such as the third "cancel"
     * entry, falls through the switch and does nothing.
     */
    public void showPictureChooser() {
        if (actionSheet == null) {
            actionSheet = new SelectItemDialog(this);
        }

        String[] options = {"从相册中选择", "拍照", "取消"};
        actionSheet.setTitleText("选择图片");
        actionSheet.setOptions(options);
        actionSheet.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int which) {
                switch (which) {
                    case R.id.btn_option1:
                        openGallery();
                        break;
                    case R.id.btn_option2:
                        checkCameraPermission();
                        break;
                }
            }
        });
        actionSheet.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick is ignored, and pictureType keeps its value until the next photo tap.
        if (resultCode == Activity.RESULT_OK) {
            // Gallery and camera both return under CHOOSE_REQUEST, so both are handled the same way.
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> files = PictureSelector.obtainMultipleResult(data);
                // Only the first item is used; both pickers are limited to one image.
                if (files != null && files.size() > 0) {
                    LocalMedia media = files.get(0);
                    // The real path is preferred. When it is blank, getPath is used instead, and a
                    // blank result from that makes uploadDrivePicture return silently.
                    uploadDrivePicture(StringUtils.isBlank(media.getRealPath())
                                       ? media.getPath() : media.getRealPath());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Confirm opens ActivityTrack for this customer. On return, onResumeRefresh reloads the
        // records, so the new drive appears.
        switch (view.getId()) {
            case R.id.modify_drive_license:
                pictureType = 0;
                showPictureChooser();
                break;
            case R.id.modify_test_drive_protocol:
                pictureType = 1;
                showPictureChooser();
                break;
            case R.id.btn_confirm:
                ActivityTrack.launch(this, customerId);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        setResult(Activity.RESULT_OK, new Intent());
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321 && grantResults.length > 0) {
            // Only the first result is read, since the request asks for the camera permission
            // alone. An interrupted request gives none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A plain denial, where the rationale may still be shown, does nothing; the next
                // camera tap asks again.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // denied with "never ask again": point the user to the app settings
                    if (!shouldShowRequestPermissionRationale(permissions[0])) {
                        showPermissionDeniedDialog();
                    }
                } else {
                    openCamera();
                }
            }
        }
    }

    /**
     * Shows one row per TestDriveRecord, reusing rows through a ViewHolder kept in each row's tag.
     */
    private class TestDriveAdapter extends BaseAdapter {

        /**
         * Caches the row's TextViews so a recycled row skips the findViewById lookups.
         */
        private class ViewHolder {
            public TextView dateText;
            public TextView receiveCodeText;
            public TextView receiveCodeLabel;
            public TextView distanceText;
            public TextView distanceUnitText;
            public TextView durationText;
            public TextView avgSpeedText;
            public TextView maxSpeedText;

            public ViewHolder(View view) {
                dateText = view.findViewById(R.id.date_tv);
                receiveCodeText = view.findViewById(R.id.receive_code_tv);
                receiveCodeLabel = view.findViewById(R.id.label_receive_code_tv);
                distanceText = view.findViewById(R.id.distance_tv);
                distanceUnitText = view.findViewById(R.id.label_distance_tv);
                durationText = view.findViewById(R.id.duration_tv);
                avgSpeedText = view.findViewById(R.id.avg_speed_tv);
                maxSpeedText = view.findViewById(R.id.max_speed_tv);
            }
        }

        private List<TestDriveRecord> records;

        public void setRecords(List<TestDriveRecord> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first load, records is null, so the list is empty.
            return records == null ? 0 : records.size();
        }

        @Override
        public Object getItem(int i) {
            return records.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, since the records have no id used here.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is none to reuse; a recycled row brings its
            // holder back through getTag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_test_drive, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TestDriveRecord record = records.get(position);
            // The created timestamp goes from full date-time with seconds to month, day, hour and
            // minute.
            holder.dateText.setText(DateUtils.reformatDateWithPattern(record.getCreatedDt(),
                                                                      "yyyy-MM-dd HH:mm:ss",
                                                                      "MM月dd日 HH:mm"));

            // Visibility is set in both branches because a recycled row may still carry the state
            // of another record.
            if (StringUtils.isBlank(record.getReceiveCode())) {
                holder.receiveCodeText.setVisibility(View.GONE);
                holder.receiveCodeLabel.setVisibility(View.GONE);
            } else {
                holder.receiveCodeText.setVisibility(View.VISIBLE);
                holder.receiveCodeLabel.setVisibility(View.VISIBLE);
                holder.receiveCodeText.setText(record.getReceiveCode());
            }

            // Distance turns the raw distance into a display value and unit, which fill two
            // separate TextViews.
            Distance distance = new Distance(record.getAmapDistance());
            holder.distanceText.setText(distance.value + "");
            holder.distanceUnitText.setText(distance.unit);
            holder.durationText.setText(DateUtils.formatDuration(record.getAmapTime()));
            // Rounded half-up to one decimal, so an average speed of 36.25 shows as 36.3km/h; the
            // max speed below follows the same rule.
            holder.avgSpeedText.setText(new BigDecimal(record.getAmapAvgSpeed()).setScale(1, BigDecimal.ROUND_HALF_UP)
                                        + "km/h");
            holder.maxSpeedText.setText(new BigDecimal(record.getAmapMaxSpeed()).setScale(1, BigDecimal.ROUND_HALF_UP)
                                        + "km/h");

            // The detail link is the server's detail URL with the record's unique code appended.
            // The share text names the user's store. When the record has no honorary title, the
            // text ends with an invitation to come and watch; otherwise it states the title that
            // was won.
            final String numUniqueCode = record.getNumUniqueCode();
            final String detailLink = ServerConfig.detailUrl + numUniqueCode;
            final String shareText = "我在参与"
                                     + UserSession.getUser().getStoreName()
                                     + "试驾，"
                                     + (StringUtils.isBlank(record.getHonoraryTitle())
                                        ? "快来围观吧！"
                                        : "获得了"
                                          + record.getHonoraryTitle()
                                          + "称号！");
            // A new listener is set on every call, so a recycled row always opens the record now
            // shown in it.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySimpleWebview.openWithShare(ActivityTestDriveList.this,
                                                        detailLink,
                                                        "我的试驾轨迹",
                                                        shareText);
                }
            });

            return convertView;
        }
    }
}
