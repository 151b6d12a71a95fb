/*
 * Static helpers for Google Play Games leaderboards, achievements and game requests, built on the
 * game helper that OneBuildLoginService holds. Every public method except getGoogleGameHelper
 * first checks that the helper is signed in. If it is not, the method logs an error and returns
 * without action, or returns null in getRequests. Screen-opening methods ask the Games API for an
 * intent and start it from HSPCore's game activity with a fixed request code, logging when the
 * intent is null. Score and achievement updates use the library's immediate calls on the helper's
 * API client.
 */
package com.cynebex.hsp.google;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.request.GameRequest;
import com.google.example.games.basegameutils.GameHelper;
import com.hangame.hsp.HSPCore;
import com.hangame.hsp.util.Log;
import com.cynebex.hsp.auth.login.OneBuildLoginService;

import java.util.ArrayList;

public class HSPGoogle{

    private static final String TAG = "HSPGoogle";

    /**
     * Request code shared by the leaderboard and achievement screens.
     */
    private static final int RC_UNUSED = 9002;

    /**
     * Request codes for the requests inbox and the send screen; they are only passed to
     * startActivityForResult and not read elsewhere in this class.
     */
    private static final int SHOW_INBOX = 1;
    private static final int SEND_GIFT_CODE = 2;

    //requests type
    public static final int GAME_REQUESTS_TYPE_GIFT = 1;
    public static final int GAME_REQUESTS_TYPE_WISH = 2;

    //default expire request lifetime days
    public static final int REQUESTS_REQUEST_DEFAULT_LIFETIME_DAYS = -1;


    public static GameHelper getGoogleGameHelper() {
        return OneBuildLoginService.getGameHelper();
    }

    /**
     * Returns the helper's signed-in state, logging an error when it is false.
     */
    private static boolean checkGoogleLogin() {
        if (!getGoogleGameHelper().isSignedIn()) {
            Log.e(TAG, "google not login");
            return false;
        }
        return true;
    }

    private static GoogleApiClient getApiClient() {
        return getGoogleGameHelper().getApiClient();
    }

    /**
     * leader boards
     */
    public static void showAllLeaderBoards() {
        if(!(checkGoogleLogin())) {
            return;
        }

        // A null intent is logged, and no activity is started.
        Intent intent = Games.Leaderboards.getAllLeaderboardsIntent(getApiClient());

        if (intent != null) {
            Log.d(TAG, "show leaderboard intent");
            HSPCore.getInstance().getGameActivity().startActivityForResult(intent, RC_UNUSED);
        }else{
            Log.e(TAG, "show leaderboard intent is null");
        }
    }

    /**
     * leaderBoardId is passed to the Games API unchecked.
     */
    public static void showLeaderBoards(String leaderBoardId) {
        if(!(checkGoogleLogin())) {
            return;
        }

        Intent intent = Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderBoardId);

        if (intent != null) {
            Log.d(TAG, "show leaderboard intent");
            HSPCore.getInstance().getGameActivity().startActivityForResult(intent, RC_UNUSED);
        } else {
            Log.e(TAG, "show leaderboard intent is null");
        }
    }

    public static void submitScore(String leaderboardId, long score) {
        if(!(checkGoogleLogin())) {
            return;
        }
        // The PendingResult returned by the immediate call is not read, so callers get no success
        // or failure signal.
        Games.Leaderboards.submitScoreImmediate(getApiClient(), leaderboardId, score);
    }

    /**
     * achievements
     */
    public static void showAchievements() {
        if(!(checkGoogleLogin())) {
            return;
        }

        Intent intent = Games.Achievements.getAchievementsIntent(getApiClient());

        if (intent != null) {
            Log.d(TAG, "show achievements intent");
            HSPCore.getInstance().getGameActivity().startActivityForResult(intent, RC_UNUSED);
        }else {
            Log.e(TAG, "show achievements intent is null");
        }
    }

    public static void unlockAchievement(String achievementId) {
        if (! checkGoogleLogin()) {
            return;
        }
        Games.Achievements.unlockImmediate(getApiClient(), achievementId);
    }

    public static void incrementAchievement(String achievementId, int numSteps) {
        if (! checkGoogleLogin()) {
            return;
        }
        // numSteps is forwarded as given.
        Games.Achievements.incrementImmediate(getApiClient(), achievementId, numSteps);
    }

    /**
     * requests
     */
    public static void sendRequests(int type, byte[] payload, int requestLifetimeDays, Bitmap icon, String description) {
        if(!(checkGoogleLogin())) {
            return;
        }

        Intent intent = Games.Requests.getSendIntent(getApiClient(), type, payload, requestLifetimeDays,
                icon, description);

        if (intent != null) {
            Log.d(TAG, "send requests intent");
            HSPCore.getInstance().getGameActivity().startActivityForResult(intent, SEND_GIFT_CODE);
        }else {
            Log.e(TAG, "send requests intent is null");
        }
    }

    public static void receiveRequests(){
        if(!(checkGoogleLogin())) {
            return;
        }

        Intent intent = Games.Requests.getInboxIntent(getApiClient());

        if (intent != null) {
            Log.d(TAG, "receive requests intent");
            HSPCore.getInstance().getGameActivity().startActivityForResult(intent, SHOW_INBOX);
        }else {
            Log.e(TAG, "receive requests intent is null");
        }
    }

    /**
     * Callers must handle null, which is returned when no one is signed in; otherwise the list is
     * whatever the helper currently holds.
     */
    public static ArrayList<GameRequest> getRequests(){
        if(!(checkGoogleLogin())) {
            return null;
        }

        return getGoogleGameHelper().getRequests();
    }




}
