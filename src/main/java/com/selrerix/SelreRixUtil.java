package com.selrerix;

import android.content.Context;

import com.fenlevo.utils.FileLogger;

import net.bravilix.witness.data.manager.AppState;

import org.b.a.a.a.d_2;

public class SelreRixUtil {

	/**
	 * Acts only when logged in. The alias is the uid as a decimal string, e.g. uid 42 gives "42".
	 * Both callbacks only log, and a failure is not retried.
	 */
	public static void setAlias(Context context) {
		if (AppState.getInstance().isLoggedIn()) {
			io.selrerix.android.b.a_2.a(context);
			final String alias = "" + AppState.getInstance().getUid();
			FileLogger.logDebug("SelreRixUtil", "set alias " + alias);
			io.selrerix.android.b.a_2.a(context, alias,
					new org.b.a.a.a.a_2() {

						@Override
						public void a(d_2 createActionToken) {
							FileLogger.logDebug("SelreRixUtil", "set alias success");
						}

						@Override
						public void a(d_2 createActionToken,
								Throwable cause) {
							FileLogger.logThrowable("SelreRixUtil", "set alias fail", cause);
						}

					});
		}
	}
}
