/*
 * Requests or cancels syncs of the session account against the app's provider authority. The three
 * public request methods differ only in their upload and full flags.
 */
package com.evvivel.android.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import com.evvivel.android.global.EvviVelApplication;

public class SyncRequester {

	/**
	 * Does nothing when there is no account or no sync is active.
	 */
	public static void cancelSync() {
		Account account = EvviVelApplication.getInstance().getSession().getAccount();
		if (account != null
				&& ContentResolver.isSyncActive(account, "com.evvivel.android.provider.EvvivelProvider")) {
			ContentResolver.cancelSync(account, "com.evvivel.android.provider.EvvivelProvider");
		}
	}

	public static void requestFullSync() {
		requestSync(false, true);
	}

	public static void requestUploadSync() {
		requestSync(true, false);
	}

	public static void requestIncrementalSync() {
		requestSync(false, false);
	}

	/**
	 * Flag pairs are full (false, true), upload (true, false) and incremental (false, false). Each
	 * request is marked expedited and manual. Without an account it only logs at verbose level.
	 */
	private static void requestSync(boolean upload, boolean full) {
		Account mAccount = EvviVelApplication.getInstance().getSession().getAccount();
		if (mAccount != null) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("upload", upload);
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
			bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
			bundle.putBoolean("full", full);

			ContentResolver.requestSync(mAccount,
					"com.evvivel.android.provider.EvvivelProvider", bundle);
		} else {
			FreshLog.logVerbose("Cannot request sync without a valid account.");
		}
	}
}
