/*
 * Drives the app in Robolectric: startApp launches whatever activity the manifest names for the
 * launcher, and scripts reads the bridge stub's log to see which scripts the Java side sent to
 * JavaScript. The tests cover the activity's static instance, script calls, the share activities
 * and the update download: the DownloadManager request, progress reported through a content
 * observer, and the install intent opened on completion.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.cyviren.cube.DownloadNewVersion;
import com.cyviren.cube.WBShareActivity;
import com.cyviren.cube.editorpage.ShareActivity;
import com.cyviren.utils.CallJSFunUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/** Starts the app as the launcher does: the package's launch intent names the activity. */
	public static AppActivity startApp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass rejects a class that is not an activity, and the cast on return fails if the
		// launcher activity is not AppActivity.
		Class<? extends Activity> started = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return (AppActivity) Robolectric.buildActivity(started, launch).setup().get();
	}

	/** The scripts the bridge was given, in order. */
	public static List<String> scripts() {
		// Works because the bridge stub logs each script under its TAG instead of running it.
		return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
				.map(log -> log.msg).collect(Collectors.toList());
	}

	@Test
	public void launchIntentStartsAppActivity() throws Exception {
		AppActivity activity = startApp();
		// onCreate must have stored the new activity in the static field that downNewVersion
		// relies on.
		assertSame(activity, AppActivity.instance);
	}

	@Test
	public void callJSFunEvaluatesNameWithParam() throws Exception {
		startApp();
		CallJSFunUtil.callJSFun("f", "'ok'");
		// Idling the main looper runs the evaluation if it was posted rather than run at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("f('ok')", scripts().get(0));
	}

	@Test
	public void weiboShareActivityClosesOnOpenAndOnResponse() {
		// A set-up share activity finishes straight away; onResponse finishes one that was never
		// created.
		assertTrue(Robolectric.buildActivity(WBShareActivity.class).setup().get().isFinishing());
		WBShareActivity notCreated = Robolectric.buildActivity(WBShareActivity.class).get();
		notCreated.onResponse(new BaseResponse());
		assertTrue(notCreated.isFinishing());
	}

	@Test
	public void editorShareActivityOpens() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, ShareActivity.class);
		// Non-null only if the manifest declares ShareActivity.
		assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
		assertTrue(!Robolectric.buildActivity(ShareActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void downNewVersionEnqueuesTheUrlIntoDownloadsAfterDeletingAnOldCopy() throws Exception {
		AppActivity activity = startApp();
		File old = new File(Environment.getExternalStorageDirectory(), "Download/nd-english.apk");
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile());
		// No idle is needed: the test runs on the main thread, where runOnUiThread runs the task
		// at once.
		AppActivity.downNewVersion("http://host.test/new.apk");
		assertTrue(!old.exists());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads(activity).getRequest(0));
		// The http address given comes back as https in the enqueued request.
		assertEquals(Uri.parse("https://host.test/new.apk"), request.getUri());
		// The destination is the same file the old copy was deleted from.
		assertTrue(request.getDestination().getPath().endsWith("/Download/nd-english.apk"));
		assertEquals("application/vnd.android.package-archive", request.getMimeType());
	}

	@Test
	public void emptyAddressDownloadsTheBuiltInUrl() throws Exception {
		AppActivity activity = startApp();
		// An empty address falls back to a fixed built-in URL.
		AppActivity.downNewVersion("");
		assertEquals(Uri.parse("https://downloads.example/nd-english.apk"),
				shadowOf(downloads(activity).getRequest(0)).getUri());
	}

	@Test
	public void progressReachesTheScriptAndSuccessUnregistersTheObserver() throws Exception {
		AppActivity activity = startApp();
		AppActivity.downNewVersion("http://host.test/new.apk");
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads(activity).getRequest(0));
		// ID 0 is the first request the shadow DownloadManager hands out, as getRequest(0) shows.
		Uri changed = Uri.parse("content://downloads/my_downloads/0");
		request.setTotalSize(200);
		// 100 of 200 bytes gives the 50 that the script and getDownProgress must report.
		request.setBytesSoFar(100);
		activity.getContentResolver().notifyChange(changed, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("appDownloadProgress(50)", scripts().get(0));
		assertEquals(50, DownloadNewVersion.getDownProgress());

		Uri downloadsUri = Uri.parse("content://downloads/");
		// Exactly one observer is watching downloads while the transfer runs.
		assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(downloadsUri).size());
		request.setBytesSoFar(200);
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		activity.getContentResolver().notifyChange(changed, null);
		// idleFor also runs tasks posted with up to 100 ms delay before the observers are counted
		// again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(downloadsUri).isEmpty());
	}

	@Test
	public void noticesWithoutASizeOrAfterRemovalLeaveProgressAlone() throws Exception {
		AppActivity activity = startApp();
		AppActivity.downNewVersion("http://host.test/new.apk");
		Uri changed = Uri.parse("content://downloads/my_downloads/0");
		// No total size is set yet, so this notice must leave progress at 0.
		activity.getContentResolver().notifyChange(changed, null);
		shadowOf(Looper.getMainLooper()).idle();
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).remove(0);
		activity.getContentResolver().notifyChange(changed, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, DownloadNewVersion.getDownProgress());
	}

	@Test
	public void completeBroadcastOfTheDownloadOffersTheApkForInstall() throws Exception {
		AppActivity activity = startApp();
		AppActivity.downNewVersion("http://host.test/new.apk");
		// ID 7 is not the enqueued download, so nothing may be opened.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 7L));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(Looper.getMainLooper()).idle();
		// ID 0 matches, so an ACTION_VIEW for the downloaded APK is started.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/Download/nd-english.apk")),
				install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/**
	 * The shadow of the activity's DownloadManager, from which the tests read enqueued requests.
	 */
	private static ShadowDownloadManager downloads(Activity activity) {
		return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
	}
}
