/*
 * Two states; a new NotificationListener starts in LOGOUT.
 */
package net.bravilix.witness.data.manager;

public enum LoginState {
	LOGOUT, LOGIN
}
