/*
 * Bound service that gives each binding a new CoreBinder pointing at itself. It writes its
 * creation and destruction to the file logger.
 */
package net.bravilix.witness.sys;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenlevo.utils.FileLogger;

public class CoreService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new CoreBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		FileLogger.logDebug("CoreService", "onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		FileLogger.logDebug("CoreService", "onDestroy");
	}

}
