/*
 * Exposes user-handle helpers and two constants from a wrapper class reached by reflection.
 * getUserHandle and getCallingUserId look up and invoke static methods on every call, returning
 * null or 0 if anything throws. ALL and USER_OWNER are filled during class initialization: the
 * first lookup calls loadClass, which caches the named public fields in sFieldMap, and each getter
 * then reads its field from that map. Static initializers run in textual order, so sClass, the
 * name array and sFieldMap must stay declared above ALL and USER_OWNER.
 */
package com.htc.lockscreenlite.wrapper;

import android.os.UserHandle;

import com.htc.lockscreenlite.debug.MyLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class UserHandleReflection {
    private static final String TAG = "UserHanReflection";

    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.UserHandleWrapper";

    /**
     * Returns null when the wrapper class or its getUserHandle(int) method is missing or the call
     * throws; the stack trace is printed rather than logged through MyLog.
     */
    public static UserHandle getUserHandle(int uid) {
        UserHandle userHandle = null;
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod("getUserHandle", int.class);
                if (m != null) {
                    userHandle = (UserHandle) m.invoke(null, uid);
                } else {
                    MyLog.w(TAG, "UserHandle function not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userHandle;
    }

    /**
     * Falls back to user id 0 on any failure.
     */
    public static final int getCallingUserId() {
        int userId = 0;
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz != null) {
                Method m = clazz.getMethod("getCallingUserId");
                if (m != null) {
                    userId = (Integer) m.invoke(null);
                } else {
                    MyLog.w(TAG, "stopUi function not found");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    private static final String FIELD_ALL = "ALL";
    private static final String FIELD_USER_OWNER = "USER_OWNER";
    private static Class sClass;
    private static String USER_HANDLE_FIELD_NAME[] = {FIELD_ALL, FIELD_USER_OWNER};
    private static HashMap<String, Field> sFieldMap = new HashMap<String, Field>();

    public static final UserHandle ALL = getUserHandleField(FIELD_ALL);
    public static final int USER_OWNER = getIntField(FIELD_USER_OWNER);

    /**
     * Loads through the class loader of IccCardConstants rather than Class.forName. If getField
     * throws for a name, the loop stops there, so later names stay out of sFieldMap while sClass
     * is already set and no reload is attempted.
     */
    private static void loadClass() {
        try {
            sClass = IccCardConstants.class.getClassLoader().loadClass(
                    "com.htc.lockscreen.framework.wrapper.UserHandleWrapper");
            if (sClass != null) {
                Field field;
                for (int i = 0; i < USER_HANDLE_FIELD_NAME.length; i++) {
                    field = sClass.getField(USER_HANDLE_FIELD_NAME[i]);
                    if (field != null) {
                        sFieldMap.put(USER_HANDLE_FIELD_NAME[i], field);
                    } else {
                        MyLog.w(TAG, "loadClass field can't find:" + USER_HANDLE_FIELD_NAME[i]);
                    }
                }
            } else {
                MyLog.w(TAG, "loadClass class can't find:" + CLASS_NAME);
            }
        } catch (Exception e) {
            MyLog.w(TAG, "loadClass fail", e);
        }
    }

    /**
     * If the field is static, Field.get ignores its argument, so passing the name string works; a
     * name absent from sFieldMap gives a null Field, whose get throws and leaves the result null.
     */
    private static UserHandle getUserHandleField(String fieldName) {
        if (sClass == null) {
            loadClass();
        }
        UserHandle userhandle = null;
        try {
            Field field = sFieldMap.get(fieldName);
            userhandle = (UserHandle) field.get(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.w(TAG, "getField doesn't have this field:" + fieldName);
        }
        return userhandle;
    }

    /**
     * Same lookup as getUserHandleField, unboxed to int; any failure, including an unmapped name,
     * returns 0.
     */
    private static int getIntField(String fieldName) {
        if (sClass == null) {
            loadClass();
        }
        int value = 0;
        try {
            Field field = sFieldMap.get(fieldName);
            value = (Integer) field.get(fieldName);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.w(TAG, "getField doesn't have this field:" + fieldName);
        }
        return value;
    }
}
