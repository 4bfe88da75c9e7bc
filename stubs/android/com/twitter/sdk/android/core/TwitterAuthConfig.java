/*
 * Stand-in for Twitter Kit's auth settings: the request code its sign-in is started with.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;
}
