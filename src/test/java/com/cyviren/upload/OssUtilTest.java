/*
 * Exercises OssUtil against the local OSS stub: the bucket lands in a temporary folder, and
 * background uploads report back as scripts the bridge stub logs. Each test launches the app
 * first, then waits on the main looper for the expected script.
 */
package com.cyviren.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.alibaba.sdk.android.oss.storage.OSSBucket;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.cocos2dx.javascript.AppActivityTest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OssUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File bucket;
	private final byte[] samples = {1, 2, 3, 4, 5, 6};

	@Before
	public void startApp() throws Exception {
		// Points the stub's store at the temporary folder, so uploads land in bucket below.
		System.setProperty(OSSBucket.ROOT_PROPERTY, folder.getRoot().getPath());
		bucket = new File(folder.getRoot(), "cyviren-cube");
		// Launching runs the activity's onCreate, which prepares the upload helper with the same
		// bucket name.
		AppActivityTest.startApp();
	}

	/** Waits for the upload's thread to hand the script to the main thread. */
	private static void awaitScript(String script) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
		// posted callbacks run.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (AppActivityTest.scripts().contains(script)) {
				return;
			}
			Thread.sleep(10);
		}
		fail(script + " not evaluated; evaluated: " + AppActivityTest.scripts());
	}

	private File recording(String name) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), samples);
		return file;
	}

	@Test
	public void pcmUploadIsStoredAsWav() throws Exception {
		OssUtil.upFile(recording("rec1.pcm").getPath(), "voice/");
		awaitScript("g_onUpFileSuccess()");
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(bucket, "voice/rec1.wav").toPath()))
				.order(ByteOrder.LITTLE_ENDIAN);
		// 6 sample bytes plus the 44-byte header give 50; the RIFF size below is 6 + 36 = 42.
		assertEquals(44 + samples.length, wav.limit());
		assertEquals(0x46464952, wav.getInt(0)); // "RIFF"
		assertEquals(samples.length + 36, wav.getInt(4));
		assertEquals(0x45564157, wav.getInt(8)); // "WAVE"
		assertEquals(1, wav.getShort(20)); // PCM
		assertEquals(1, wav.getShort(22)); // mono
		assertEquals(16000, wav.getInt(24));
		// 16000 samples per second × 1 channel × 2 bytes = 32000 bytes per second; block size 2
		// follows from 16 bits mono.
		assertEquals(32000, wav.getInt(28));
		assertEquals(2, wav.getShort(32));
		assertEquals(16, wav.getShort(34));
		assertEquals(0x61746164, wav.getInt(36)); // "data"
		assertEquals(samples.length, wav.getInt(40));
		byte[] stored = new byte[samples.length];
		((ByteBuffer) wav.position(44)).get(stored);
		assertArrayEquals(samples, stored);
	}

	@Test
	public void upFileEvaluatesFailureForMissingFileAndFailedStore() throws Exception {
		OssUtil.upFile(new File(folder.getRoot(), "none.pcm").getPath(), "voice/");
		awaitScript("g_onUpFileFailure()");

		// The first failure script is still logged, so without clearing the log the next wait
		// would return at once.
		ShadowLog.clear();
		bucket.mkdirs();
		// A plain file named blocked means the folder for blocked/rec2.wav cannot be created, so
		// the stub's write fails.
		new File(bucket, "blocked").createNewFile();
		OssUtil.upFile(recording("rec2.pcm").getPath(), "blocked/");
		awaitScript("g_onUpFileFailure()");
	}

	@Test
	public void upFileCusCallBackStoresTheFileUnchangedAndNamesItsCallbacks() throws Exception {
		OssUtil.upFileCusCallBack(recording("icon.png").getPath(), "head/", "done", "failed");
		awaitScript("done()");
		assertArrayEquals(samples, Files.readAllBytes(new File(bucket, "head/icon.png").toPath()));

		// Each call names its own callbacks, so each wait sees only its own script without
		// clearing the log.
		OssUtil.upFileCusCallBack(new File(folder.getRoot(), "none.png").getPath(), "head/", "done", "missing");
		awaitScript("missing()");

		// The bucket folder already exists from the first upload; the blocked file again forces a
		// failed store.
		new File(bucket, "blocked").createNewFile();
		OssUtil.upFileCusCallBack(recording("icon2.png").getPath(), "blocked/", "done", "notStored");
		awaitScript("notStored()");
	}

	@Test
	public void recordingPathAndUploadRoots() {
		// Recordings are looked up under external storage's msc folder.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/a.pcm",
				OssUtil.getFilePathFromName("a.pcm"));
		OssUtil.setPcmOssPath("pcm/");
		OssUtil.setHeadIcon("head/");
		assertEquals("pcm/", OssUtil.pcmRoot);
		assertEquals("head/", OssUtil.headIconRoot);
	}
}
