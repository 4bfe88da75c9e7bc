/*
 * Stand-in for Twitter Kit's core: the session manager and the API client of the active session.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();
    private final TwitterApiClient apiClient = new TwitterApiClient(sessionManager);

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterApiClient getApiClient() {
        return apiClient;
    }
}
