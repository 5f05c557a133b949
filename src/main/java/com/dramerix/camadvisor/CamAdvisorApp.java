/*
 * Application entry that stores itself as a static instance for code without a Context, sets up
 * the image loader, and starts the keep-alive service at every process start. getInstance returns
 * null until onCreate has run, so static helpers that depend on it must not run earlier.
 */
package com.dramerix.camadvisor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.dramerix.camadvisor.service.CallLogService;
import com.dramerix.camadvisor.service.KeepAliveService;
import com.dramerix.camadvisor.util.ServiceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CamAdvisorApp extends Application {

	private static CamAdvisorApp instance;

	// 后台任务线程池
	public ExecutorService threadPool = Executors.newCachedThreadPool();

	public static CamAdvisorApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the loader and service setup, so code they trigger can already use
		// getInstance.
		instance = this;
		// Uses the default configuration; ImageLoader has to be initialized before any display
		// with the options built below.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		startService(new Intent(this, KeepAliveService.class));
	}

	/**
	 * Starts the call-log watcher only when READ_CALL_LOG is granted and it is not running yet.
	 */
	public void startCallLogServiceIfNeeded() {
		// The permission check keeps the service from starting when it could not read the call
		// log; the running check skips a repeated start command.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
				&& !ServiceUtils.isServiceRunning(this, CallLogService.class.getName())) {
			startService(new Intent(this, CallLogService.class));
		}
	}

	/**
	 * loadingRes is shown while loading; failRes when the load fails or the URL is empty.
	 */
	public DisplayImageOptions buildDisplayOptions(int loadingRes, int failRes) {
		// Memory and disk caching are both on, so repeated displays of the same URL can skip the
		// network.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageOnFail(failRes)
				.showImageForEmptyUri(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}
}
