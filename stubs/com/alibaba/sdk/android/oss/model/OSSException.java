/* Replacement for the old Alibaba OSS Android SDK: an upload that failed. */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

	public OSSException(Throwable cause) {
		super(cause);
	}
}
