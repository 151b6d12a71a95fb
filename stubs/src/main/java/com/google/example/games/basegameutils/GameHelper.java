// Stand-in for the GameHelper of Google Play games services (sign-in and game services). A sign-in
// asked for by the user connects on start: onStart starts an account chooser for result and the
// helper is connecting until its result comes back; an account name signs in, a cancel or another
// code fails the sign-in. Already signed in, a sign-in asked for succeeds at once.
package com.google.example.games.basegameutils;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.request.GameRequest;

import java.util.ArrayList;

public class GameHelper {
    public static final int RC_RESOLVE = 9001;

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private final GoogleApiClient mClient = new GoogleApiClient();
    private GameHelperListener mListener;
    private boolean mConnectOnStart = true;
    private boolean mUserInitiatedSignIn;
    private boolean mConnecting;
    private boolean mSignInCancelled;
    private ConnectionResult mConnectionResult;

    /** This stand-in has no other clients, debug log, auto sign-in or error dialogs to set. */
    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void enableDebugLog(boolean enabled) {
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public void setMaxAutoSignInAttempts(int max) {
    }

    public void setShowErrorDialogs(boolean show) {
    }

    public void beginUserInitiatedSignIn() {
        if (mClient.isConnected()) {
            mListener.onSignInSucceeded();
            return;
        }
        mSignInCancelled = false;
        mConnectOnStart = true;
        mUserInitiatedSignIn = true;
    }

    public void onStart(Activity activity) {
        if (!mConnectOnStart || mClient.isConnected()) {
            return;
        }
        mConnecting = true;
        Intent chooser = new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT")
                .putExtra("allowableAccountTypes", new String[] { "com.google" });
        activity.startActivityForResult(chooser, RC_RESOLVE);
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        if (requestCode != RC_RESOLVE) {
            return;
        }
        mConnecting = false;
        String account = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (responseCode == Activity.RESULT_OK && account != null) {
            mClient.connect(account);
            mConnectionResult = null;
            mListener.onSignInSucceeded();
        } else {
            if (responseCode == Activity.RESULT_CANCELED) {
                mSignInCancelled = true;
                mConnectOnStart = false;
            } else {
                mConnectionResult = new ConnectionResult(responseCode);
            }
            mUserInitiatedSignIn = false;
            mListener.onSignInFailed();
        }
    }

    public void onStop() {
        mConnecting = false;
    }

    public void signOut() {
        mClient.disconnect();
        mConnectOnStart = false;
        mUserInitiatedSignIn = false;
    }

    public boolean isSignedIn() {
        return mClient.isConnected();
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean isConnectOnStart() {
        return mConnectOnStart;
    }

    public void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    public boolean isUserInitiatedSignIn() {
        return mUserInitiatedSignIn;
    }

    public boolean isSignInCancelled() {
        return mSignInCancelled;
    }

    public void setSignInCancelled(boolean cancelled) {
        mSignInCancelled = cancelled;
    }

    public ConnectionResult getConnectionResult() {
        return mConnectionResult;
    }

    public void setConnectionResult(ConnectionResult result) {
        mConnectionResult = result;
    }

    /** The requests that came with the connection; none arrive through this stand-in. */
    public ArrayList<GameRequest> getRequests() {
        return new ArrayList<GameRequest>();
    }
}
