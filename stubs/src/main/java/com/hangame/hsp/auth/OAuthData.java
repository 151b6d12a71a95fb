// Stand-in for the host SDK's OAuth data: the channel and the token that a login hands on.
package com.hangame.hsp.auth;

public final class OAuthData {
    private final String mChannelId;
    private final String mAccessToken;
    private final String mAccessTokenSecret;
    private final long mExpiresIn;

    private OAuthData(String channelId, String accessToken, String accessTokenSecret, long expiresIn) {
        mChannelId = channelId;
        mAccessToken = accessToken;
        mAccessTokenSecret = accessTokenSecret;
        mExpiresIn = expiresIn;
    }

    public static OAuthData createGlobalGameGSquareOAuthData(String channelId, String userId, String accessToken,
            String accessTokenSecret, long expiresIn, String refreshToken) {
        return new OAuthData(channelId, accessToken, accessTokenSecret, expiresIn);
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    @Override
    public String toString() {
        return "OAuthData(" + mChannelId + ", expiresIn=" + mExpiresIn + ", secret=" + (mAccessTokenSecret != null) + ")";
    }
}
