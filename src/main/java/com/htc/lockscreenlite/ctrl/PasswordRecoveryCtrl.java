/*
 * Manages a lock-screen recovery password through broadcasts and a hashed backup file. A
 * security-changed or request broadcast makes it generate a fresh eight-digit number and broadcast
 * it. A commit broadcast deletes the backup file and, if it carries a password, writes that
 * password's hash there. checkBackupPassword compares a candidate's hash with the stored bytes
 * and, on a match, saves the candidate as the lock password and sends out a new number. init must
 * run before onStartCtrl, otherwise mSysContext stays null and nothing is registered.
 */
package com.htc.lockscreenlite.ctrl;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.htc.lockscreenlite.debug.MyLog;
import com.htc.lockscreenlite.service.NotificationService;
import com.htc.lockscreenlite.util.LockUtils;
import com.htc.lockscreenlite.util.MyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Arrays;

public class PasswordRecoveryCtrl extends BaseCtrl {

	private final static String TAG = "PasswordRecoveryCtrl";
	private final static String ACTION_SECURITY_CHANGED = "com.htc.lockscreen.securityChanged";

	private final static String ACTION_RECOVERY_PASSWORD = "com.htc.lockscreen.eas.recoveryPasswordChanged";
	private final static String ACTION_COMMIT_PASSWORD = "com.htc.lockscreen.eas.commitRecoveryPassword";
	private final static String ACTION_REQUEST_PASSWORD = "com.htc.lockscreen.eas.requestRecoveryPassword";
	private final static String PERMISSION_HTC_LOCKSCREEN_PW_RECOVERY = "com.htc.lockscreen.permission.RECOVERY_PASSWORD_OPERATION";
	private final static String PERMISSION_HTC_PLATFORM = "com.htc.permission.APP_PLATFORM";

	private final static String KEY_PASSWORD = "password";

	private Context mSysContext;
	private Context mPluginContext;
	private BroadcastReceiver mChangeReceiver;
	/**
	 * Also a PasswordChangeReceiver, kept apart from mChangeReceiver because it is registered
	 * under a different sender permission.
	 */
	private BroadcastReceiver mRequestReceiver;
	private LockUtils mLockPatternUtils;

	@Override
	public void init(Context sysContext, Context pluginContext,
			LockUtils lockPatternUtils) {
		super.init(sysContext, pluginContext, lockPatternUtils);
		mSysContext = sysContext;
		mPluginContext = pluginContext;
		mLockPatternUtils = lockPatternUtils;
	}

	@Override
	public void onStartCtrl() {
		if (mSysContext != null && mChangeReceiver == null) {
			mChangeReceiver = new PasswordChangeReceiver();

			IntentFilter filter = new IntentFilter();

			filter.addAction(ACTION_SECURITY_CHANGED);

			// Security-changed broadcasts are accepted only from senders holding the platform
			// permission.
			mSysContext.registerReceiver(mChangeReceiver, filter,
					PERMISSION_HTC_PLATFORM, null);
		}

		if (mSysContext != null && mRequestReceiver == null) {
			mRequestReceiver = new PasswordChangeReceiver();

			IntentFilter filter = new IntentFilter();

			filter.addAction(ACTION_COMMIT_PASSWORD);
			filter.addAction(ACTION_REQUEST_PASSWORD);

			// Commit and request broadcasts require the recovery-password permission instead.
			mSysContext.registerReceiver(mRequestReceiver, filter,
					PERMISSION_HTC_LOCKSCREEN_PW_RECOVERY, null);
		}
	}

	@Override
	public void onStopCtrl() {

		if (mSysContext != null && mChangeReceiver != null) {
			mSysContext.unregisterReceiver(mChangeReceiver);
			mChangeReceiver = null;
		}

		if (mSysContext != null && mRequestReceiver != null) {
			mSysContext.unregisterReceiver(mRequestReceiver);
			mRequestReceiver = null;
		}
	}

	private class PasswordChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent != null ? intent.getAction() : null;

			// A security change and an explicit request both lead to a newly generated number;
			// earlier numbers are not kept anywhere in this class.
			if (ACTION_SECURITY_CHANGED.equals(action)
					|| ACTION_REQUEST_PASSWORD.equals(action)) {
				sendRecoveryPassword();
			} else if (ACTION_COMMIT_PASSWORD.endsWith(action)) {
				// The old backup is deleted before the extra is read, so a commit with an empty or
				// missing password leaves no backup file at all.
				clearBackupPassword();

				final String password = intent != null ? intent
						.getStringExtra(KEY_PASSWORD) : null;

				if (!TextUtils.isEmpty(password)) {
					saveBackupPassword(password);
				}
			}
		}
	}

	private String generatePassword() {
		// nextInt(100000000) yields 0 to 99,999,999, so the value has at most eight digits.
		final long l = new SecureRandom().nextInt(100000000);

		final String pwNumber = Long.toString(l);

		final StringBuffer pw = new StringBuffer(8);

		pw.append(pwNumber);

		final int length = pwNumber.length();
		// Example: 4521 has length 4, so four zeros are prepended to give 00004521; an eight-digit
		// value gets none.
		final int addCount = 8 - length;
		if (addCount > 0) {
			for (int i = 0; i < addCount; i++) {
				pw.insert(0, "0");
			}
		}

		return pw.toString();
	}

	private void sendRecoveryPassword() {

		if (mSysContext != null) {
			final String password = generatePassword();

			final Intent intent = new Intent(ACTION_RECOVERY_PASSWORD);
			intent.putExtra(KEY_PASSWORD, password);

			// Only receivers holding the recovery-password permission get the number.
			mSysContext.sendBroadcast(intent,
					PERMISSION_HTC_LOCKSCREEN_PW_RECOVERY);
		}
	}

	private void saveBackupPassword(String pw) {
		MyLog.si(TAG, "saveBackupPassword");
		// Only the hash produced by LockUtils is written, not the password text.
		writeFile(getLockPasswordFilename(), mLockPatternUtils.passwordToHash(pw));
	}

	private void clearBackupPassword() {
		try {
			final File file = new File(getLockPasswordFilename());
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception ex) {
			MyLog.e(TAG, "clearBackupPassword fail" + ex);
		}
	}

	public boolean checkBackupPassword(String password) {
		boolean matched = false;

		try {
			final RandomAccessFile raf = new RandomAccessFile(
					getLockPasswordFilename(), "r");
			final byte[] stored;
			final int got;
			try {
				// The whole file is read into one buffer sized by its length; an empty file gives
				// got 0 and a false result.
				stored = new byte[(int) raf.length()];
				got = raf.read(stored, 0, stored.length);
			} finally {
				raf.close();
			}
			if (got <= 0) {
				return false;
			}

			byte[] hash = mLockPatternUtils.passwordToHash(password);

			// The stored bytes and the candidate's hash must agree in length and in every byte.
			matched = Arrays.equals(stored, hash);

			if (matched) {
				// A match replaces the current lock with the recovery password.
				updatePassword(password);
			}
		} catch (FileNotFoundException fnfe) {
			MyLog.e(TAG, "Cannot read file " + fnfe);

		} catch (IOException ioe) {
			MyLog.e(TAG, "Cannot read file " + ioe);
		}

		// A missing or unreadable file is only logged, and the result stays false.
		return matched;
	}

	private void updatePassword(String password) {
		int quality = mLockPatternUtils.getKeyguardStoredPasswordQuality();

		// Any stored quality other than numeric is saved as alphabetic.
		quality = quality == DevicePolicyManager.PASSWORD_QUALITY_NUMERIC ? DevicePolicyManager.PASSWORD_QUALITY_NUMERIC : DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC;

		// The alternate unlock method and the old lock are cleared before the new password is
		// saved with the chosen quality.
		mLockPatternUtils.clearAltUnlockMethod();

		mLockPatternUtils.clearLock(false);

		mLockPatternUtils.saveLockPassword(password, quality);

		final Intent msgIntent = new Intent(
				"com.htc.lockscreen.notification");
		msgIntent.putExtra(NotificationService.KEY_ACTION, NotificationService.ACTION_BACKUP_PASSWORD);
		// Starts the notification service with the backup-password action.
		MyUtil.startService(mSysContext, msgIntent);

		// After the used number becomes the lock password, a new recovery number is broadcast.
		sendRecoveryPassword();
	}

	private void clearAltUnlockMethod(LockUtils lockPatternUtils) {
		try {
			Class c = Class
					.forName("com.android.internal.widget.LockPatternUtils");

			if (c != null && c.isInstance(lockPatternUtils)) {
				Method m = c.getMethod("clearAltUnlockMethod");

				m.invoke(lockPatternUtils);
			}
		} catch (ClassNotFoundException e) {
			MyLog.i(TAG, "clearAltUnlockMethod no support");
		} catch (Exception e) {
			MyLog.i(TAG, "clearAltUnlockMethod e:" + e);
		}
	}

	public final static String BAKPASSWORD_PATH = "/data/data/com.android.keyguard/files/";
	public final static String BAKPASSWORD_FILE_NAME = "bakpassword.key";

	private String getLockPasswordFilename() {
		File directory = new File(BAKPASSWORD_PATH);
		// mkdir creates only the last directory, so its parent must exist; the same path is
		// returned whether or not creation succeeds.
		if (!directory.exists()) {
			MyLog.si(TAG, "getLockPasswordFilename create folder ");
			directory.mkdir();
		}

		return "/data/data/com.android.keyguard/files/"
				+ BAKPASSWORD_FILE_NAME;
	}

	public boolean haveBackupPassword() {
		final File file = new File(getLockPasswordFilename());
		// File.length returns 0 for a missing file, so a missing file and an empty file both count
		// as no backup.
		return file.length() > 0;
	}

	private void writeFile(String name, byte[] hash) {
		try {
			// Write the hash to file
			RandomAccessFile raf = new RandomAccessFile(name, "rw");
			try {
				// Truncate the file if the hash is null or empty
				if (hash == null || hash.length == 0) {
					raf.setLength(0);
				} else {
					raf.write(hash, 0, hash.length);
				}
			} finally {
				raf.close();
			}
		} catch (IOException ioe) {
			// Write failures are only logged, and callers get no signal.
			MyLog.e(TAG, "Error writing to file " + ioe);
		}
	}
}
