/*
 * Sends lock screen log messages to Android's Log under one shared tag. Verbose, debug and info
 * output depends on the build debug flag, while w and e write at warning level unconditionally.
 * The two-argument variants prefix each message with the caller name through output. Performance
 * markers use a separate tag and are written when the debug flag is on or the profiler.performance
 * property equals 1.
 */
package com.htc.lockscreenlite.debug;

import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lockscreenlite.wrapper.SystemPropertiesReflection;

/**
 * <pre>
 * Patterns of mylogIng
 * [V] : Check circumstance happen.
 * [D] : Debug message for Put variable or value.
 * [I] : Check Event happen.
 * [W] : Waring messge can be ignore.
 * [E] : Error message which may cause circumstance noexpect.
 * [P.Start]  :  Start some task
 * [P.Finish]  : Finish some task.
 * </pre>
 */
public class MyLog {
    public final static String TAG = ("HtcLockScreen");
    /**
     * Both flags are read once at class load from the same debug flag, so v, d and i always switch
     * on or off together.
     */
    private static final boolean localLOGVD = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static final boolean localLOGI = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /**
     * Gates only si and se, independently of the debug flag; unlike the other switches it is not
     * final.
     */
    private static boolean localSecurity = true;
    /**
     * The property is read once at class initialization; any value other than 1 leaves performance
     * markers to depend on the debug flag alone.
     */
    private static final boolean localPerformance = SystemPropertiesReflection.getInt("profiler.performance", 0) == 1;
    public final static String PERFORMANCE_TAG = ("AutoTest");
    public final static String P_TASK_RING_ANIMATION = ("RING_ANIMATION");
    public final static String P_TASK_RING_PAN = ("RING_PAN");
    
    public static void si(String msg)
    {
        if (localSecurity) {
            Log.i(TAG, msg);
        }
    }
    
    /**
     * The si overloads log at info level, while the se overloads below log at warning level.
     */
    public static void si(String call, String msg) {
        if (localSecurity) {
            Log.i(TAG, output(call, msg));
        }
    }
    
    public static void se(String call, String msg)
    {
        if (localSecurity) {
            Log.w(TAG, output(call, msg));
        }
    }
    
    public static void se(String call, String msg, Throwable throwable)
    {
        if (localSecurity) {
            Log.w(TAG, output(call, msg), throwable);
        }
    }
    
    public static void v(String msg) {
        if (localLOGVD)         	
            Log.v(TAG, msg);
        
    }
    
    public static void i(String msg) {
        if (localLOGI)
            Log.i(TAG, msg);
        
    }
    
    public static void d(String msg) {
        if (localLOGVD)
        	Log.d(TAG, msg);
    }
    
    public static void w(String msg) {
        Log.w(TAG, msg);
    }
    
    public static void e(String msg) {
        Log.w(TAG, msg);
    }
    
    public static void e(String msg, Throwable throwable) {
        Log.w(TAG, msg, throwable);
    }
    
    public static void v(String call, String msg) {
        if (localLOGVD) {
            Log.v(TAG, output(call, msg));
        }
    }
    
    public static void i(String call, String msg) {
        if (localLOGI) {
            Log.i(TAG, output(call, msg));
        }
    }
    
    public static void d(String call, String msg) {
        if (localLOGVD) {
            Log.d(TAG, output(call, msg));
        }
    }
    
    public static void w(String call, String msg) {
        Log.w(TAG, output(call, msg));
    }
    
    public static void w(String call, String msg, Exception exception) {
        Log.w(TAG, output(call, msg), exception);
    }
    
    public static void w(String call, String msg, Throwable throwable) {
        Log.w(TAG, output(call, msg), throwable);
    }
    
    public static void e(String call, String msg) {
        Log.w(TAG, output(call, msg));
    }
    
    public static void e(String call, String msg, Exception exception) {
        Log.w(TAG, output(call, msg), exception);
    }
    
    public static void e(String call, String msg, Throwable throwable) {
        Log.w(TAG, output(call, msg), throwable);
    }
    
    /**
     * Joins the caller and message with a colon and space; for example, call "onResume" and msg
     * "shown" give "onResume: shown", and a null argument is appended as "null".
     */
    private static String output(String call, String msg) {
        return (new StringBuilder()).append(call).append(": ").append(msg).toString();
    }
    
	/**
	 * Reports the info flag, which has the same value as the verbose and debug flag.
	 */
	public static boolean IsDebugLog() {
		return localLOGI;
	}
	
	/**
	 * Pairs with p_finish for the same task name, so start and finish lines can be matched under
	 * the performance tag.
	 */
	public static void p_start(String task) {
        if (localLOGI || localPerformance) {
            Log.v(PERFORMANCE_TAG, getLogPattern(task, true).toString());
        }
    }
	
	public static void p_finish(String task) {
        if (localLOGI || localPerformance) {
            Log.v(PERFORMANCE_TAG, getLogPattern(task, false).toString());
        }
    }

	public static void p_phone_start() {
        if (localLOGI || localPerformance) {
            Log.v(PERFORMANCE_TAG, "[AutoProf](301) [OTHER][LockScreen][SUSPEND ANSWER CALL SW] [Start]");
        }
    }

    /**
     * For example, task RING_PAN with isStart true builds "[AutoProf](2101)
     * [OTHER][LOCKSCREEN][RING_PAN][START]"; with isStart false, the code and suffix become 2102
     * and FINISH.
     */
    private static StringBuffer getLogPattern(String task, boolean isStart) {
        final StringBuffer log = new StringBuffer();
        log.append("[AutoProf]");
        if (isStart) {
            log.append("(2101)");
        } else {
            log.append("(2102)");
        }
        
        log.append(" [OTHER][LOCKSCREEN][").append(task).append("]");
        if (isStart) {
            log.append("[START]");
        } else {
            log.append("[FINISH]");
        }
        return log;
    }
}
