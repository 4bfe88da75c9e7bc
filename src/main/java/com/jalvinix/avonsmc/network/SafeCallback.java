/*
 * Wraps a Retrofit callback so that results are dropped once the owning activity is gone or
 * finishing. Subclasses implement safeSuccess and safeFailure, and success or failure forwards to
 * them only while the weakly held activity is alive and not finishing.
 */
package com.jalvinix.avonsmc.network;

import android.app.Activity;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Prevents a crash in network response in the event activity is in a finishing state.
 * */
public abstract class SafeCallback<T> implements Callback<T> {
    /**
     * Held weakly so that a pending request does not keep a closed activity in memory.
     */
    WeakReference<Activity> wActivity;

    public SafeCallback(Activity activity)
    {
        wActivity = new WeakReference<>(activity);
    }

    public void success(T t, Response response) {
        if(wActivity.get() != null && !wActivity.get().isFinishing())
            safeSuccess(t,response);
    }

    public void failure(RetrofitError error) {
        if(wActivity.get() != null && !wActivity.get().isFinishing())
            safeFailure(error);
    }

    public abstract void safeSuccess(T t, Response response);
    public abstract void safeFailure(RetrofitError error);
}
