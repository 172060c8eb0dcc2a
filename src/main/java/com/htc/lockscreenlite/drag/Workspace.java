/*
 * Surface that binds draggable views and passes gesture events to registered callbacks, each of
 * which may return a Bundle.
 */
package com.htc.lockscreenlite.drag;

import android.os.Bundle;

public interface Workspace {
    public void registerGestureCallBack(GestureCallBack gcb);

    public void unregisterGestureCallBack(GestureCallBack gcb);

    public void bindDragView(DraggableView dragview);

    public void unbindDragView(DraggableView dragview);

    interface GestureCallBack {
        Bundle onGestureChanged(DraggableView dragview, GestureEvent event, Bundle extra);
    }
}
