// Stand-in for Google Play games services (game services): a gift or wish request.
package com.google.android.gms.games.request;

public class GameRequest {
}
