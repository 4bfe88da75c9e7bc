/*
 * Stand-in for Twitter Kit, a sign-in service (not served by any registry here): it keeps the
 * session that its sign-in hands back, and talks to no server.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterCore;

public class Twitter {

    private static Twitter instance;

    public final TwitterCore core = new TwitterCore();

    public static synchronized Twitter getInstance() {
        if (instance == null) {
            instance = new Twitter();
        }
        return instance;
    }
}
