/*
 * Activity that finishes as soon as it is created, and also finishes when a Weibo share response
 * arrives through the IWeiboHandler.Response callback.
 */
package com.cyviren.cube;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public final class WBShareActivity extends Activity implements IWeiboHandler.Response {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        finish();
	}


	@Override
	public void onResponse(BaseResponse baseResp) {
		Log.v("test","WBShareActivity onResponse has been invoked.");
		finish();
	}

	
}
