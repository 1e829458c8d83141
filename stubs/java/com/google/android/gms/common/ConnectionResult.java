// Stand-in for Google Play services (com.google.android.gms.common), which no registry serves:
// the outcome of a failed GoogleApiClient connection.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
