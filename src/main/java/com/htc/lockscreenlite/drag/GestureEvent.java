/*
 * Mutable holder for one gesture: x and y coordinates plus an action code that is compared against
 * the ACTION_ constants, numbered 1 through 8.
 */
package com.htc.lockscreenlite.drag;

/**
 * <pre>
 * The GestureEvent class defines all the possible events.
 * </pre>
 */
public class GestureEvent {

    public int x;
    public int y;
    public int action;

    public static final int ACTION_TOUCH_DOWN = 1;
    public static final int ACTION_DRAG_START = 2;
    public static final int ACTION_DRAG_MOVE = 3;
    public static final int ACTION_DRAG_END = 4;
    public static final int ACTION_DROP = 5;
    public static final int ACTION_BACK = 6;
    public static final int ACTION_CLICK = 7;
    public static final int ACTION_IDLE = 8;

}
