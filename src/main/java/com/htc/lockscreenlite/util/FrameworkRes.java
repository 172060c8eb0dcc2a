/*
 * Resolves a fixed set of Android framework resource IDs once and exposes them as public int
 * fields on a lazily created single instance. The constructor finds an integer array named
 * zzzhtc_phone_res_array in the system resources and copies the resource ID at each hard-coded
 * index into a matching field. If the array is not found, only a warning is logged and every field
 * keeps its default of 0. Callers read the fields directly after calling getInstance.
 */
package com.htc.lockscreenlite.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public final class FrameworkRes {

	private static final String LOG_TAG = "FrameworkRes";

	/**
	 * Read once when the class initialises, and it gates only the completion log. The constructor
	 * log above it is written unconditionally.
	 */
	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

	/**
	 * The constructor runs on the first call only, and the same object is returned afterwards. If
	 * the array was missing on that first call, the fields stay 0 for as long as this instance is
	 * kept.
	 */
	public static FrameworkRes getInstance() {

		if (mInstance == null)
			mInstance = new FrameworkRes();

		return mInstance;
	}

	private FrameworkRes() {

		Log.d(LOG_TAG, "FrameworkRes constructor");

		Resources system = Resources.getSystem();
		// getIdentifier returns 0 when no array of that name exists in the android package, which
		// is the case the branch below handles.
		final int arrayID = system.getIdentifier("zzzhtc_phone_res_array", "array", "android");
		if (arrayID == 0)
			Log.w(LOG_TAG, "zzzhtc_phone_res_array not ready");
		else {
			// getResourceId(index, 0) gives 0 for an entry that does not hold a resource
			// reference. So a 0 field means either the array was absent or that slot is empty.
			final TypedArray ta = system.obtainTypedArray(arrayID);
			// indices into the framework resource array; gaps are entries not used here
			string_lockscreen_emergency_call = ta.getResourceId(0, 0);
			string_PinMmi = ta.getResourceId(1, 0);
			string_hour = ta.getResourceId(2, 0);
			string_hours = ta.getResourceId(3, 0);
			string_yesterday = ta.getResourceId(5, 0);
			string_tomorrow = ta.getResourceId(6, 0);
			string_today = ta.getResourceId(7, 0);
			string_lockscreen_missing_sim_message_short = ta.getResourceId(8, 0);
			string_global_actions = ta.getResourceId(9, 0);
			string_date_time_set = ta.getResourceId(10, 0);
			string_ime_action_done = ta.getResourceId(12, 0);
			string_low_internal_storage_view_text = ta.getResourceId(13, 0);
			string_minute = ta.getResourceId(14, 0);
			string_minutes = ta.getResourceId(15, 0);
			string_second = ta.getResourceId(16, 0);
			string_seconds = ta.getResourceId(17, 0);
			plurals_num_days_ago = ta.getResourceId(19, 0);
			plurals_in_num_days = ta.getResourceId(20, 0);
			id_alwaysUse = ta.getResourceId(24, 0);
			id_clearDefaultHint = ta.getResourceId(25, 0);
			id_alertTitle = ta.getResourceId(28, 0);
			id_text = ta.getResourceId(32, 0);
			id_time = ta.getResourceId(33, 0);
			drawable_btn_star_big_on_selected = ta.getResourceId(39, 0);
			drawable_picture_emergency = ta.getResourceId(40, 0);
			drawable_ic_menu_moreoverflow = ta.getResourceId(42, 0);
			// These two fields and dimen_toast_y_offset hold resource IDs, not the boolean or
			// dimension values. Callers resolve them through Resources, for example getBoolean or
			// getDimensionPixelOffset.
			bool_config_built_in_sip_phone = ta.getResourceId(53, 0);
			bool_config_voice_capable = ta.getResourceId(54, 0);
			layout_always_use_checkbox = ta.getResourceId(59, 0);
			layout_transient_notification = ta.getResourceId(60, 0);
			layout_status_bar_latest_event_content = ta.getResourceId(61, 0);
			dimen_toast_y_offset = ta.getResourceId(72, 0);
			style_Theme_IconMenu = ta.getResourceId(79, 0);

			// Returns the TypedArray to its pool, so ta must not be read after this line. Every
			// getResourceId call has to come before it.
			ta.recycle();

			if (DEBUG)
				Log.d(LOG_TAG, "FrameworkRes constructor done");
		}
	}

	/**
	 * Shared by all callers of getInstance and assigned only inside it.
	 */
	private static FrameworkRes mInstance = null;

	// /////////////////////////////////////
	// resources from framework
	//
	// views

	public int layout_always_use_checkbox;
	/**
	 * Layout IDs from the framework package. Inflating one with a 0 value would fail, so a 0 here
	 * means the lookup did not succeed.
	 */
	public int layout_transient_notification;
	public int layout_status_bar_latest_event_content;

	public int id_alwaysUse;
	public int id_clearDefaultHint;

	public int id_alertTitle;

	public int id_text;

	public int id_time;

	// /////////////////////////////////////
	// strings

	public int string_ime_action_done;
	public int string_global_actions;
	public int string_lockscreen_emergency_call;
	public int string_lockscreen_missing_sim_message_short;
	public int string_date_time_set;
	public int string_PinMmi;
	public int string_today;
	public int string_tomorrow;
	public int string_yesterday;
	public int string_hour;
	public int string_hours;
	public int string_minute;
	public int string_minutes;
	public int string_second;
	public int string_seconds;
	public int string_low_internal_storage_view_text;

	// /////////////////////////////////////
	// plurals

	public int plurals_num_days_ago;
	public int plurals_in_num_days;

	// /////////////////////////////////////
	// styles

	public int style_Theme_IconMenu;

	// /////////////////////////////////////
	// drawables

	public int drawable_btn_star_big_on_selected;
	public int drawable_picture_emergency;
	public int drawable_ic_menu_moreoverflow;

	// /////////////////////////////////////
	// dimensions

	public int dimen_toast_y_offset;

	// /////////////////////////////////////
	// bools

	public int bool_config_built_in_sip_phone;
	public int bool_config_voice_capable;

}
