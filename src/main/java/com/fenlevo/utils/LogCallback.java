/*
 * FileLogger calls onResult with the log path before a buffered write, then with null and the
 * outcome.
 */
package com.fenlevo.utils;

public interface LogCallback {
	public void onResult(String path, boolean success);

}
