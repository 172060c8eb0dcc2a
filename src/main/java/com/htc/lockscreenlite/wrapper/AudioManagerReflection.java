/*
 * Forwards two audio queries by reflection to static methods of the wrapper class named in CLASS,
 * so nothing here links to that class at compile time. Each call looks up the class and method
 * afresh, and any failure is logged and replaced by a default.
 */
package com.htc.lockscreenlite.wrapper;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Method;

public class AudioManagerReflection {
    private static final String TAG = "AudioManRef";
    private static final String CLASS = "com.htc.lockscreen.framework.wrapper.AudioManagerWrapper";

    public static int getMasterStreamType(
            android.media.AudioManager audioMng) {
        // This value is returned unchanged when the lookup or call fails; a null result from the
        // wrapper also throws on unboxing and ends here.
        int type = 0;
        try {
            Class<?> clazz = Class.forName(CLASS);
            Method m = clazz.getMethod("getMasterStreamType",
                    android.media.AudioManager.class);
            if (m != null) {
                type = (Integer) m.invoke(null, audioMng);
            } else {
                MyLog.e(TAG, "getMasterStreamType not found");
            }
        } catch (Exception e) {
            MyLog.e(TAG, "getMasterStreamType Exception: ", e);
        }

        return type;
    }

    public static boolean isStreamMute(
                 android.media.AudioManager audioMng, int streamType) {
        // Any failure reports the stream as not muted.
        boolean isMute = false;
        try {
            Class<?> clazz = Class.forName(CLASS);
            Method m = clazz.getMethod("isStreamMute",
                    android.media.AudioManager.class, int.class);
            if (m != null) {
                isMute = (Boolean)m.invoke(null, audioMng, streamType);
            } else {
                MyLog.e(TAG, "isStreamMute not found");
            }
        } catch (Exception e) {
            MyLog.e(TAG, "isStreamMute Exception: ", e);
        }
        return isMute;
    }
}
