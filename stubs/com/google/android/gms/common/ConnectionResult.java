// Stand-in for Google Play services' ConnectionResult: the argument of a failed-connection report, which the local client never makes.
package com.google.android.gms.common;

public class ConnectionResult {
}
