// Stand-in for Google Play games services (game services): the intents carry what their screens
// show; scores, unlocked achievements and steps are kept in memory for the signed-in account.
package com.google.android.gms.games;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Games {
    private static final Map<String, Long> STORE = new ConcurrentHashMap<String, Long>();

    private Games() {
    }

    private static String key(GoogleApiClient client, String kind, String id) {
        return client.getAccountName() + "/" + kind + "/" + id;
    }

    private static Intent show(GoogleApiClient client, String action) {
        return new Intent("com.google.android.gms.games." + action).putExtra("account", client.getAccountName());
    }

    public static final class Leaderboards {
        private Leaderboards() {
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return show(client, "SHOW_LEADERBOARDS");
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return show(client, "SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }

        /** Keeps the best score of the account on that leaderboard. */
        public static void submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
            // Keeps the larger score even on a smaller-is-better leaderboard, unlike Play games
            // services, which keeps the lower one there and returns a pending result.
            STORE.merge(key(client, "score", leaderboardId), score, Math::max);
        }

        public static Long getScore(GoogleApiClient client, String leaderboardId) {
            return STORE.get(key(client, "score", leaderboardId));
        }
    }

    public static final class Achievements {
        private Achievements() {
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return show(client, "SHOW_ACHIEVEMENTS");
        }

        public static void unlockImmediate(GoogleApiClient client, String achievementId) {
            STORE.put(key(client, "unlocked", achievementId), 1L);
        }

        public static void incrementImmediate(GoogleApiClient client, String achievementId, int numSteps) {
            // Steps only add up and never unlock, unlike Play games services, which unlocks an
            // incremental achievement when its steps reach the total.
            STORE.merge(key(client, "steps", achievementId), (long) numSteps, Long::sum);
        }

        public static boolean isUnlocked(GoogleApiClient client, String achievementId) {
            return STORE.containsKey(key(client, "unlocked", achievementId));
        }

        public static long getSteps(GoogleApiClient client, String achievementId) {
            return STORE.getOrDefault(key(client, "steps", achievementId), 0L);
        }
    }

    public static final class Requests {
        private Requests() {
        }

        public static Intent getSendIntent(GoogleApiClient client, int type, byte[] payload, int requestLifetimeDays,
                Bitmap icon, String description) {
            return show(client, "SEND_REQUEST").putExtra("type", type).putExtra("payload", payload)
                    .putExtra("lifetimeDays", requestLifetimeDays).putExtra("icon", icon)
                    .putExtra("description", description);
        }

        public static Intent getInboxIntent(GoogleApiClient client) {
            return show(client, "SHOW_REQUEST_INBOX");
        }
    }
}
