// Stand-in for Google Play services (sign-in and game services): the client, connected with the
// signed-in account.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private volatile String mAccountName;

    public boolean isConnected() {
        return mAccountName != null;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public void connect(String accountName) {
        mAccountName = accountName;
    }

    public void disconnect() {
        mAccountName = null;
    }
}
