/*
 * Stand-in for the host's com.htc.lockscreen.framework.wrapper.IWindowManagerWrapper, which the
 * plug-in's host program supplies at run time; called by wrapper/IWindowManagerReflection. It hands
 * the calls to the window manager service (android.view.IWindowManager).
 */
package com.htc.lockscreen.framework.wrapper;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

public class IWindowManagerWrapper {

    public static IWindowManager getService() {
        return WindowManagerGlobal.getWindowManagerService();
    }

    /** Locks the device now; options may ask the keyguard to show a widget. */
    public static void lockNow(IWindowManager windowManager, Bundle options) throws RemoteException {
        windowManager.lockNow(options);
    }
}
