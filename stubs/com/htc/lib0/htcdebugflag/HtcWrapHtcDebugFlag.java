/*
 * Stand-in for the maker's library class com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag, which no
 * registry serves. It answers as on a user (non-debug) build: debug logging is off.
 */
package com.htc.lib0.htcdebugflag;

public class HtcWrapHtcDebugFlag {

    public static final boolean Htc_DEBUG_flag = false;
}
