/*
 * Evaluates a JavaScript function call in the Cocos2d-x engine on its GL thread.
 */
package com.cyviren.utils;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class CallJSFunUtil {
    public static void callJSFun(final String funName, final String param) {
        AppActivity.instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // param is pasted in verbatim, so callers must quote strings themselves: "f" with
                // "'a'" evaluates f('a').
                String resultFunCall = funName + "(" + param + ")";
                Cocos2dxJavascriptJavaBridge.evalString(resultFunCall);
            }
        });
    }
}
