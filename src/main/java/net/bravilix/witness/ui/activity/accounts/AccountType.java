/*
 * Lists the kinds of account; PHONE is the only constant.
 */
package net.bravilix.witness.ui.activity.accounts;

/**
 * The kind of account the login form asks for.
 */
enum AccountType {
	PHONE
}
