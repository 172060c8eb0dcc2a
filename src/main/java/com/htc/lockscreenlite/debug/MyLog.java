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
     * Verbose and debug output follow the debug flag as read once when the class loads; later
     * changes to the flag have no effect here.
     */
    private static final boolean localLOGVD = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static final boolean localLOGI = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /**
     * Not final and set to true, so si and se log whenever called, whatever the debug flag says.
     */
    private static boolean localSecurity = true;
    /**
     * Read once at class load with 0 as the default; only a property value of exactly 1 turns on
     * profiling output.
     */
    private static final boolean localPerformance = SystemPropertiesReflection.getInt("profiler.performance", 0) == 1;
    public final static String PERFORMANCE_TAG = ("AutoTest");
    public final static String P_TASK_RING_ANIMATION = ("RING_ANIMATION");
    public final static String P_TASK_RING_PAN = ("RING_PAN");
    
    public static void si(String s)
    {
        if (localSecurity) {
            Log.i(TAG, s);
        }
    }
    
    public static void si(String s, String s1) {
        if (localSecurity) {
            Log.i(TAG, output(s, s1));
        }
    }
    
    public static void se(String s, String s1)
    {
        if (localSecurity) {
            Log.w(TAG, output(s, s1));
        }
    }
    
    public static void se(String s, String s1, Throwable throwable)
    {
        if (localSecurity) {
            Log.w(TAG, output(s, s1), throwable);
        }
    }
    
    public static void v(String s) {
        if (localLOGVD)         	
            Log.v(TAG, s);
        
    }
    
    public static void i(String s) {
        if (localLOGI)
            Log.i(TAG, s);
        
    }
    
    public static void d(String s) {
        if (localLOGVD)
        	Log.d(TAG, s);
    }
    
    /**
     * Warnings are written whatever the flags are set to.
     */
    public static void w(String s) {
        Log.w(TAG, s);
    }
    
    public static void e(String s) {
        Log.w(TAG, s);
    }
    
    public static void e(String s, Throwable throwable) {
        Log.w(TAG, s, throwable);
    }
    
    public static void v(String s, String s1) {
        if (localLOGVD) {
            Log.v(TAG, output(s, s1));
        }
    }
    
    public static void i(String s, String s1) {
        if (localLOGI) {
            Log.i(TAG, output(s, s1));
        }
    }
    
    public static void d(String s, String s1) {
        if (localLOGVD) {
            Log.d(TAG, output(s, s1));
        }
    }
    
    public static void w(String s, String s1) {
        Log.w(TAG, output(s, s1));
    }
    
    public static void w(String s, String s1, Exception exception) {
        Log.w(TAG, output(s, s1), exception);
    }
    
    public static void w(String s, String s1, Throwable throwable) {
        Log.w(TAG, output(s, s1), throwable);
    }
    
    public static void e(String s, String s1) {
        Log.w(TAG, output(s, s1));
    }
    
    public static void e(String s, String s1, Exception exception) {
        Log.w(TAG, output(s, s1), exception);
    }
    
    public static void e(String s, String s1, Throwable throwable) {
        Log.w(TAG, output(s, s1), throwable);
    }
    
    /**
     * Joins as "call: msg", so ("onDraw", "start") gives "onDraw: start"; a null argument prints
     * as "null".
     */
    private static String output(String call, String msg) {
        return (new StringBuilder()).append(call).append(": ").append(msg).toString();
    }
    
	/**
	 * Returns the info flag, which comes from the same debug flag that gates v and d.
	 */
	public static boolean IsDebugLog() {
		return localLOGI;
	}
	
	/**
	 * Profiling markers go out at verbose level under PERFORMANCE_TAG when either debug logging or
	 * the profiler property is on.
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
     * For task RING_PAN, a start gives "[AutoProf](2101) [OTHER][LOCKSCREEN][RING_PAN][START]"; a
     * finish puts in (2102) and [FINISH] instead.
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
