/*
 * Asks a wrapper class, found by name at call time, for an assist Intent and returns it, or null
 * when the class, the method or the call fails.
 */
package com.htc.lockscreenlite.wrapper;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class SearchManagerReflection {

    private static final String TAG = "SearchManagerRef";

    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.SearchManagerWrapper";

    public static Intent getAssistIntent(SearchManager searchMng, Context context, boolean inclContext) {
        Intent returnIntent = null;
        try{
            Class<?> clazz = Class.forName(CLASS_NAME);
            // getMethod needs the exact parameter types, so the flag must be boolean.class; invoke
            // boxes inclContext and unwraps it for the call.
            Method m = clazz.getMethod("getAssistIntent", SearchManager.class, Context.class, boolean.class);
            returnIntent = (Intent) m.invoke(null, searchMng, context, inclContext);
        }catch(Exception e){
            MyLog.e(TAG, "getAssistIntent function Exception: ", e);
        }
        return returnIntent;
    }
}
