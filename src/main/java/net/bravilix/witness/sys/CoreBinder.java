/*
 * Binder that carries the CoreService which created it in onBind.
 */
package net.bravilix.witness.sys;

import android.os.Binder;

class CoreBinder extends Binder {

	final CoreService service;

	CoreBinder(CoreService service) {
		super();
		this.service = service;
	}

}
