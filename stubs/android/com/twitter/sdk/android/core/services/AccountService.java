/*
 * Stand-in for Twitter Kit's account service: credentials are valid while the active session
 * holds an unexpired token.
 */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    private final SessionManager<TwitterSession> sessionManager;

    public AccountService(SessionManager<TwitterSession> sessionManager) {
        this.sessionManager = sessionManager;
    }

    /**
     * This stub answers at once from the in-memory session, where Twitter Kit asks the Twitter
     * API.
     */
    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> callback) {
        TwitterSession session = sessionManager.getActiveSession();
        if (session == null || session.getAuthToken() == null || session.getAuthToken().isExpired()) {
            callback.failure(new TwitterException("No valid session"));
        } else {
            callback.success(new Result<>(new User(session.getUserId(), session.getUserName())));
        }
    }
}
