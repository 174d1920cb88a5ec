// Stand-in for Play Services' ConnectionResult (Play Services can't be present here): only the
// two result codes the app reads, with the library's values.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
