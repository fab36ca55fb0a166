/*
 * Stand-in for Google Play services' ConnectionResult (play-services-base): the result codes that
 * GoogleApiAvailability answers with. Play services are a host that these machines lack.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
