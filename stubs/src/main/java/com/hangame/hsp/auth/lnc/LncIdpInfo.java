// Stand-in for the host SDK's IdP entry: id, secret and client id of one identity provider.
package com.hangame.hsp.auth.lnc;

public final class LncIdpInfo {
    private final String mId;
    private final String mSecret;
    private final String mClientId;

    LncIdpInfo(String id, String secret, String clientId) {
        mId = id;
        mSecret = secret;
        mClientId = clientId;
    }

    public String getId() {
        return mId;
    }

    public String getSecret() {
        return mSecret;
    }

    public String getClientId() {
        return mClientId;
    }
}
