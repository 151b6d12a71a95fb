// Stand-in for Facebook's old Session SDK (a sign-in service): who sees what the app publishes.
package com.facebook;

public enum SessionDefaultAudience {
    NONE, ONLY_ME, FRIENDS, EVERYONE
}
