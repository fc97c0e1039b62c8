/*
 * Main activity: on creation it publishes itself in a static field, prepares the upload helper
 * with its bucket name and passes every finished-download broadcast to the update downloader. The
 * static downNewVersion lets callers start an update download from any thread by hopping to the UI
 * thread.
 */
package org.cocos2dx.javascript;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.cyviren.cube.DownloadNewVersion;
import com.cyviren.upload.OssUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

	public static AppActivity instance;

	private static final String OSS_BUCKET = "cyviren-cube";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		new OssUtil().init(OSS_BUCKET);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				DownloadNewVersion.openFile(intent, context, AppActivity.this);
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/**
	 * Needs onCreate to have run first, else instance is null and this throws.
	 */
	public static void downNewVersion(final String appDownAddress) {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DownloadNewVersion.downNewVersion(instance, appDownAddress);
			}
		});
	}
}
