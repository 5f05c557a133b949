/*
 * Turns a Version from the server into an upgrade prompt and, on confirmation, downloads the APK
 * and hands it to the system installer. checkUpdate builds and shows the dialog on the calling
 * thread, and its positive button calls download. download streams the file to app storage on the
 * app's shared thread pool, then posts back to the UI thread to start the install intent through
 * the FileProvider. The activity and version given to the constructor are used at every step: for
 * toasts, storage paths, the FileProvider authority and the final startActivity.
 */
package com.dramerix.camadvisor.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dramerix.camadvisor.CamAdvisorApp;
import com.dramerix.camadvisor.model.Version;
import com.dramerix.camadvisor.net.AppUtils;
import com.dramerix.camadvisor.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the upgrade dialog for the version the server returned and downloads and opens the APK.
 * upgradeWay 1 is a forced upgrade: the dialog cannot be cancelled.
 */
public class UpdateManager {

    private static final int UPGRADE_WAY_FORCE = 1;

    private BaseActivity activity;
    private Version version;

    public UpdateManager(BaseActivity activity, Version version) {
        this.activity = activity;
        this.version = version;
    }

    public void checkUpdate() {
        // Nothing is shown when there is no version, when the server says no upgrade is needed, or
        // when the activity is finishing, so no dialog window is attached to an activity that is
        // going away.
        if (version == null || !version.isNeedUpgrade() || activity.isFinishing()) {
            return;
        }
        // With upgradeWay 1 the dialog can't be cancelled and gets no negative button, so the
        // update button is the only way out.
        boolean force = version.getUpgradeWay() == UPGRADE_WAY_FORCE;
        AlertDialog.Builder builder = AppUtils.createAlertDialogBuilder(activity)
                .setTitle("发现新版本 " + version.getVersionName())
                .setMessage(version.getDescription())
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                });
        if (!force) {
            // A null listener means this button only dismisses the dialog.
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    private void download() {
        activity.showToast("正在下载新版本...");
        CamAdvisorApp.getInstance().threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Prefers the app-specific external files directory and falls back to the internal
                // cache directory when getExternalFilesDir returns null, as it does when external
                // storage isn't available.
                File dir = activity.getExternalFilesDir(null);
                if (dir == null) {
                    dir = activity.getCacheDir();
                }
                // A blank apk name falls back to update.apk. FileOutputStream overwrites any
                // earlier download of the same name.
                String name = StringUtils.isBlank(version.getApkName()) ? "update.apk" : version.getApkName();
                final File apk = new File(dir, name);
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(version.getUpgradeUrl()).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    int len;
                    // Copies 8 KB at a time until read returns -1 at the end of the stream.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.showToast("下载失败");
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The installer reads the file through the app's FileProvider (see file_paths.xml).
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        // NEW_TASK runs the installer in its own task, and the read-URI grant lets
                        // it open the content URI.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(intent);
                    }
                });
            }
        });
    }
}
