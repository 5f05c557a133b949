/*
 * Settings screen that shows the session user's phone and avatar and offers rows to change the
 * avatar, edit the phone, change the password or log out. For the avatar, showAvatarOptions offers
 * the gallery or the camera, and the camera goes through a permission check first. PictureSelector
 * returns a 1:1 cropped image under CHOOSE_REQUEST; onActivityResult uploads its cut path, and the
 * returned URL is written onto the session user and sent through updateUser. Phone edits go
 * through ActivityInfoEdit with request 20001 and also end in updateUser. On success, updateUser
 * calls postRefreshTimeout(0), and onRefreshTimeout redraws the phone and avatar from UserSession.
 */
package com.dramerix.camadvisor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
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
import com.dramerix.camadvisor.http.OnResultHandler;
import com.dramerix.camadvisor.http.UserApi;
import com.dramerix.camadvisor.model.ReqResult;
import com.dramerix.camadvisor.model.ResultCode;
import com.dramerix.camadvisor.model.User;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.user.UserSession;
import com.dramerix.camadvisor.util.GlideImageEngine;
import com.dramerix.camadvisor.util.StringUtils;
import com.dramerix.camadvisor.widget.SelectItemDialog;

import java.io.File;
import java.util.List;

/**
 * 用户的设置界面
 */
public class ActivitySetting extends BaseActivity implements View.OnClickListener {

    private TextView phoneText;
    private SelectItemDialog avatarDialog;
    /**
     * Requested with code 321, the same code that onRequestPermissionsResult checks.
     */
    private static String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};
    private AlertDialog permissionDialog;

    /**
     * The caller has already changed the session User before this runs. A failed save only shows a
     * toast, and the session keeps the change.
     */
    private void updateUser(final User user) {
        if (!AppUtils.isNetworkConnected()) {
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
            return;
        }
        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                ReqResult result = UserApi.getInstance().updateProfile(user);
                if (ResultCode.SUCCESS.getCode().equals(result.code)) {
                    postRefreshTimeout(0);
                } else {
                    showToast("修改失败：" + result.message);
                }
            }
        });
    }

    private void uploadAvatar(String avatarFile) {
        // A blank path returns before the loader is shown.
        if (StringUtils.isBlank(avatarFile)) {
            return;
        }
        // The loader stays up until onFail or onUploaded hides it.
        showLoadingDialog(true, "", false);
        File uploadFile = new File(avatarFile);
        UserApi.getInstance().uploadAvatar(uploadFile, new OnResultHandler(new TypeToken<String>() {
        }.getType()) {
            @Override
            protected void onSuccess(Object data) {
                onUploaded((String) data);
            }

            @Override
            protected void onFail(String code, String message) {
                showLoadingDialog(false, "", false);
                ActivitySetting.this.showToast(message);
            }

            protected void onUploaded(String headImageUrl) {
                // The URL is stored on the session user first so that updateUser sends it. The
                // loader is hidden right after updateUser starts, not after the profile save
                // finishes.
                UserSession.getUser().setHeadImageUrl(headImageUrl);
                updateUser(UserSession.getUser());
                showLoadingDialog(false, "", false);
            }
        });
    }

    /**
     * 检查相机权限
     */
    private void checkCameraPermission() {
        try {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // If permission is already granted the camera opens directly; otherwise the result
                // comes back to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, CAMERA_PERMISSION, 321);
            } else {
                openCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 显示权限被拒绝的提示框
     */
    private void showPermissionDeniedDialog() {
        // Back and outside taps cannot dismiss this dialog. Cancel finishes the whole settings
        // screen. The positive button opens this app's system details page with request code 123,
        // which onActivityResult does not handle.
        permissionDialog = AppUtils.createAlertDialogBuilder(this).setTitle("相机权限不可用").setMessage("请在-应用设置-权限-中，允许应用使用相机权限来拍照")
                .setPositiveButton("立即开启", (dialog, which) -> {
                    //跳转到应用设置界面
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 123);
                }).setNegativeButton("取消", (dialog, which) -> finish()).setCancelable(false)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array is ignored.
        if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { //同意提示框
                openCamera();
            } else {
                // A false rationale after a denial sends the user to the settings dialog. A true
                // rationale ends here without a prompt.
                boolean showRequest = shouldShowRequestPermissionRationale(permissions[0]);
                if (!showRequest) { //勾选禁止提示框
                    showPermissionDeniedDialog();
                }
            }
        }
    }

    /**
     * 打开相册选择图片
     */
    private void openGallery() {
        // Single image, 1:1 crop, no compression. onActivityResult uploads the path of the cropped
        // file.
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
                .enableCrop(true)
                .rotateEnabled(false)
                .minimumCompressSize(100)
                .isSingleDirectReturn(true)
                .withAspectRatio(1, 1)//裁剪比例
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * 拍照并裁剪
     */
    private void openCamera() {

        // Uses the same crop settings and request code as openGallery, so both paths end in the
        // same upload branch.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .minSelectNum(1)
                .compress(false)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(false)
                .glideOverride(120, 120)
                .imageSpanCount(5)
                .maxSelectNum(1)
                .loadImageEngine(GlideImageEngine.getInstance())
                .isZoomAnim(true)
                .synOrAsy(true)
                .enableCrop(true)
                .rotateEnabled(false)
                .isSingleDirectReturn(true)//单选并且返回
                .withAspectRatio(1, 1)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void onRefreshTimeout() {
        super.onRefreshTimeout();
        // Reads the session user after a successful save. The avatar is redrawn only when a URL is
        // set; otherwise the current image stays.
        User user = UserSession.getUser();
        phoneText.setText(user.getPhone());
        if (!StringUtils.isBlank(user.getHeadImageUrl())) {
            ImageLoader.getInstance().displayImage(user.getHeadImageUrl(), header_img, CamAdvisorApp.getInstance().buildDisplayOptions(R.drawable.default_user_avatar, R.drawable.default_user_avatar));
        }
    }

    /**
     * 显示设置客户头像界面
     */
    public void showAvatarOptions() {
        // The dialog is created once and reused; its title, options and listener are set again on
        // each call.
        if (avatarDialog == null) {
            avatarDialog = new SelectItemDialog(this);
        }
        String[] options = new String[]{"从相册中选择", "拍照"
                , "取消"};
        avatarDialog.setTitleText("选择图片");
        avatarDialog.setOptions(options);
        avatarDialog.setOnItemSelectedListener(new SelectItemDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int id) {
                // Only the first two option ids are handled. Any other id, such as the cancel
                // option, does nothing here.
                switch (id) {
                    case R.id.btn_option1: //从相册中选取
                        openGallery();
                        break;
                    case R.id.btn_option2: //拍照
                        checkCameraPermission();
                        break;
                }
            }
        });
        avatarDialog.show();
    }

    @Bind(R.id.header_img)
    ImageView header_img;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 20001 is the phone edit request from onClick. The phone is saved only when the
            // edited text differs from the text that was passed in.
            if (requestCode == 20001) {

                String content = data.getStringExtra("edited_result");
                String oldContent = data.getStringExtra("before_edit_info");
                if (!StringUtils.isSameText(content, oldContent)) {
                    User user = UserSession.getUser();
                    user.setPhone(content);
                    updateUser(user);
                }
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调，上传裁剪后的图片
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    // getCutPath is the cropped image, which matches enableCrop(true) in both
                    // pickers. Only the first entry is used.
                    uploadAvatar(selectList.get(0).getCutPath());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.setting_header_img_ly:
                showAvatarOptions();
                break;
            case R.id.setting_phone_ly:
                intent = new Intent(this, ActivityInfoEdit.class);
                // The current phone text is sent as before_edit_info and comes back for the change
                // check. input_limit 50 and input_type 3 are passed to ActivityInfoEdit as they
                // are.
                intent.putExtra("before_edit_info", phoneText.getText().toString());
                intent.putExtra("input_limit", 50);
                intent.putExtra("input_type", 3);
                startActivityForResult(intent, 20001);
                break;
            case R.id.setting_pwd_ly:
                startActivity(new Intent(this, ActivitySettingPwd.class));
                break;
            case R.id.logout:
                showLogoutDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_setting);
        super.onCreate(savedInstanceState);
        // This method passes header_img to ImageLoader below, so that field must already be bound
        // by then.
        User user = UserSession.getUser();
        phoneText = findViewById(R.id.phone_tv);
        phoneText.setText(user.getPhone());
        // Without a URL, the layout's own image for header_img is left in place.
        if (!StringUtils.isBlank(user.getHeadImageUrl())) {
            ImageLoader.getInstance().displayImage(user.getHeadImageUrl(), header_img, CamAdvisorApp.getInstance().buildDisplayOptions(R.drawable.default_user_avatar, R.drawable.default_user_avatar));
        }
        findViewById(R.id.setting_header_img_ly).setOnClickListener(this);
        findViewById(R.id.setting_phone_ly).setOnClickListener(this);
        findViewById(R.id.setting_pwd_ly).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

}
