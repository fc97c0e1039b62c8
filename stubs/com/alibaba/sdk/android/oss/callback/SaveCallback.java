/* Replacement for the old Alibaba OSS Android SDK: what an upload reports back. */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {

	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException ossException);

	void onSuccess(String objectKey);
}
