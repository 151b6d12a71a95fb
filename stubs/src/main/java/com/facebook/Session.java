// Stand-in for Facebook's old Session SDK (a sign-in service). Opening a session asks the Facebook
// app for a login by starting an activity for result; the result that comes back opens the session
// with the access token it carries, or closes it with an exception, and tells the callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        private final Activity mActivity;
        private final List<String> mPermissions;
        private SessionDefaultAudience mAudience = SessionDefaultAudience.FRIENDS;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mActivity = activity;
            mPermissions = permissions;
        }

        public NewPermissionsRequest setDefaultAudience(SessionDefaultAudience audience) {
            mAudience = audience;
            return this;
        }
    }

    private static Session sActiveSession;

    private final String mApplicationId;
    private final StatusCallback mCallback;
    private final List<String> mPermissions = new ArrayList<String>();
    private final List<String> mPendingPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;
    private String mAccessToken;

    private Session(String applicationId, StatusCallback callback) {
        mApplicationId = applicationId;
        mCallback = callback;
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, String applicationId,
            StatusCallback callback) {
        // `allowLoginUI` is ignored and the Facebook app is always started; in the Facebook SDK,
        // false opens only from a cached token, without login UI.
        return open(activity, applicationId, new ArrayList<String>(), callback);
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        return open(activity, Settings.getApplicationId(), permissions, callback);
    }

    private static Session open(Activity activity, String applicationId, List<String> permissions,
            StatusCallback callback) {
        Session session = new Session(applicationId, callback);
        sActiveSession = session;
        session.authorize(activity, permissions, SessionDefaultAudience.FRIENDS, SessionState.OPENING);
        return session;
    }

    private void authorize(Activity activity, List<String> permissions, SessionDefaultAudience audience,
            SessionState state) {
        mPendingPermissions.clear();
        mPendingPermissions.addAll(permissions);
        if (state != null) {
            setState(state, null);
        }
        // Always targets the Facebook app's login activity, with no fallback to a web dialog as
        // the SDK has when the app is missing.
        Intent login = new Intent().setClassName("com.facebook.katana", "com.facebook.katana.ProxyAuth")
                .putExtra("client_id", mApplicationId)
                .putExtra("scope", String.join(",", permissions))
                .putExtra("default_audience", audience.name());
        activity.startActivityForResult(login, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        authorize(request.mActivity, request.mPermissions, request.mAudience, null);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        authorize(request.mActivity, request.mPermissions, request.mAudience, null);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            return false;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            SessionState opened = mState.isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED;
            mAccessToken = token;
            mPermissions.addAll(mPendingPermissions);
            setState(opened, null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Log in attempt aborted."));
        } else {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            setState(SessionState.CLOSED_LOGIN_FAILED, new Exception(error == null ? "Login failed" : error));
        }
        return true;
    }

    private void setState(SessionState state, Exception exception) {
        mState = state;
        if (mCallback != null) {
            mCallback.call(this, state, exception);
        }
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public void closeAndClearTokenInformation() {
        mAccessToken = null;
        close();
    }

    /**
     * Changes state without calling the status callback, unlike the SDK, whose `close` reports the
     * new state to callbacks.
     */
    public void close() {
        mState = mState == SessionState.CLOSED_LOGIN_FAILED ? mState : SessionState.CLOSED;
    }

    @Override
    public String toString() {
        return "Session(" + mState + ", " + mPermissions + ")";
    }
}
