/*
 * Calls the wrapper class's static getUsers(UserManager, boolean) by reflection and returns its
 * raw List, or null after printing the stack trace if loading, lookup or the call throws.
 */
package com.htc.lockscreenlite.wrapper;

import android.os.UserManager;

import java.lang.reflect.Method;
import java.util.List;

public class UserManagerReflection {
    private static final String CLASS_NAME = "com.htc.lockscreen.framework.wrapper.UserManagerWrapper";

    public static List getUsers(UserManager userManager, boolean excludeDying) {
        List list = null;
        try {
            Class clazz = Class.forName(CLASS_NAME);
            Method m = clazz.getMethod("getUsers", new Class[] {UserManager.class, boolean.class});
            list = (List)m.invoke(null, new Object[] {userManager, excludeDying});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
