/* Stand-in for the Weibo SDK's share response; plain, the SDK is not rebuilt. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
}
