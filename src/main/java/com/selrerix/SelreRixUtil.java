/*
 * Registers the logged-in user's uid as the push alias. setAlias does nothing when no one is
 * logged in; otherwise it starts SelreRixManager and sets the alias to the uid as a decimal
 * string. The listener only logs success or the failure cause, so a failed alias is not retried
 * here.
 */
package com.selrerix;

import android.content.Context;

import com.fenlevo.utils.FileLogger;

import net.bravilix.witness.data.manager.AppState;

import io.selrerix.android.manager.SelreRixManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

public class SelreRixUtil {

	public static void setAlias(Context context) {
		if (AppState.getInstance().isLoggedIn()) {
			SelreRixManager.start(context);
			final String alias = "" + AppState.getInstance().getUid();
			FileLogger.logDebug("SelreRixUtil", "set alias " + alias);
			SelreRixManager.setAlias(context, alias,
					new IMqttActionListener() {

						@Override
						public void onSuccess(IMqttToken createActionToken) {
							FileLogger.logDebug("SelreRixUtil", "set alias success");
						}

						@Override
						public void onFailure(IMqttToken createActionToken,
								Throwable cause) {
							FileLogger.logThrowable("SelreRixUtil", "set alias fail", cause);
						}

					});
		}
	}
}
