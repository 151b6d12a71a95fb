// Stand-in for the host SDK's IdP entry: id and client id of one identity provider.
package com.hangame.hsp.auth.lnc;

public final class LncIdpInfo {
    private final String mId;
    private final String mClientId;

    LncIdpInfo(String id, String clientId) {
        mId = id;
        mClientId = clientId;
    }

    public String getId() {
        return mId;
    }

    public String getClientId() {
        return mClientId;
    }
}
