/* Replacement for the old Alibaba OSS Android SDK: an object whose upload writes its bytes under its bucket's folder. */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OSSData {

	private final OSSBucket bucket;
	private final String objectKey;
	private byte[] data;

	public OSSData(OSSBucket bucket, String objectKey) {
		this.bucket = bucket;
		this.objectKey = objectKey;
	}

	/**
	 * contentType is dropped here; the SDK stores it with the object.
	 */
	public void setData(byte[] data, String contentType) {
		this.data = data;
	}

	/**
	 * Never calls onProgress, unlike the SDK, which reports upload progress.
	 */
	public void uploadInBackground(final SaveCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(bucket.folder(), objectKey);
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(data);
				} catch (IOException e) {
					callback.onFailure(objectKey, new OSSException(e));
					return;
				}
				callback.onSuccess(objectKey);
			}
		}).start();
	}
}
