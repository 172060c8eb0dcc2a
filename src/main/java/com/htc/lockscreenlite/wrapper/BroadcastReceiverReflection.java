/*
 * Reads the sending user id of the broadcast a receiver is handling, through a static wrapper
 * method found by reflection; failures are logged and give -1.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class BroadcastReceiverReflection {
    private static final String TAG = "BroadcastRevierReflection";
    private static final String mCLASS = "com.htc.lockscreen.framework.wrapper.BroadcastReceiverWrapper";
    public static int getSendingUserId(
            android.content.BroadcastReceiver receiver) {
        // -1 is returned whenever the lookup or call throws, including a null result that fails
        // unboxing; this catch logs no stack trace.
        int id = -1;
        MyLog.i(TAG, "getSendingUserId receiver: " + receiver);
        try {
            Class<?> c = Class.forName(mCLASS);
            if (c != null) {
                Method m = c.getMethod("getSendingUserId",
                        android.content.BroadcastReceiver.class);
                if (m != null) {
                    id = (Integer) m.invoke(null, receiver);
                } else {
                    MyLog.e(TAG, "getSendingUserIdfunction not found: getSendingUserId" + ", receiver:" + receiver);
                }
            }
        } catch (Exception e) {
            MyLog.e(TAG, "getSendingUserId Exception:" + "getSendingUserId");
        }
        return id;
    }

}
