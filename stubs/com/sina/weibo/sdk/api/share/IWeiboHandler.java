/* Stand-in for the Weibo SDK's handler interfaces; plain, the SDK is not rebuilt. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
