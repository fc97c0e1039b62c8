/* Stand-in for the cocos2d-x JavaScript bridge: there is no JS engine here, so the script is logged, not evaluated. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

	public static final String TAG = "Cocos2dxJavascriptJavaBridge";

	public static void evalString(String value) {
		Log.d(TAG, value);
	}
}
