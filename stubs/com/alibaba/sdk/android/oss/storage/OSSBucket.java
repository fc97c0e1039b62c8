/* Replacement for the old Alibaba OSS Android SDK: a bucket, one folder under the local store. */
package com.alibaba.sdk.android.oss.storage;

import java.io.File;

public class OSSBucket {

	/** Names the local store's folder; by default oss under java.io.tmpdir. */
	public static final String ROOT_PROPERTY = "oss.local.dir";

	private final String bucketName;

	public OSSBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	File folder() {
		String root = System.getProperty(ROOT_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "oss").getPath());
		return new File(root, bucketName);
	}
}
