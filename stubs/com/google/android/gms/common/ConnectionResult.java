// Stand-in for Google Play services' ConnectionResult (why a client could not connect).
package com.google.android.gms.common;

public class ConnectionResult {
}
