// Stand-in for Google Play services (sign-in and game services): the signed-in account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
    private Plus() {
    }

    public static final class AccountApi {
        private AccountApi() {
        }

        public static String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }
    }
}
