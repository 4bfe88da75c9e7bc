/*
 * Base for screens with a full-screen loading overlay, a looping twelve-frame AnimatedImageView in
 * a container that showLoadingAnimation and hideLoadingAnimation swap against the app bar. It also
 * issues two CMS requests through one shared RestAdapter. The translations callback stores the map
 * and calls goToPostLoadActivity. The live-markets callback stores the list and passes it to the
 * subclass's handleLiveMarkets. Both callbacks are static classes that reach the activity through
 * a WeakReference, and a live-market failure re-enters fetchLiveMarkets(int) with a growing
 * failure count until the retry dialog takes over.
 */
package com.jalvinix.avonsmc.presentation.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvinix.avonsmc.AvonSmcApplication;
import com.jalvinix.avonsmc.Constants;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.network.InternalApi;
import com.jalvinix.avonsmc.network.SafeCallback;
import com.jalvinix.avonsmc.presentation.view.AnimatedImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activities that show loading screen, should extend this class, rather
 * than BaseActivity.
 */
public abstract class LoadingActivity extends BaseActivity {
    /**
     * Failure count at which automatic live-market retries stop and the retry dialog is shown
     * instead.
     */
    private static final int RETRY_ATTEMPTS = 3;
    /**
     * Live-market requests that failed so far.
     */
    private int liveMarketsFailures;
    protected RelativeLayout loadingContainer;
    protected AnimatedImageView imageLoader;
    /**
     * May stay null; the show and hide methods check it before every use.
     */
    @Nullable
    protected AppBarLayout mAppBarLayout;
    // Need the RestAdapter in FetchLiveMarkets & FetchTranslationRequest
    RestAdapter adapter = new RestAdapter.Builder().setEndpoint(Constants.cmsEndpoint()).build();
    /**
     * Created once per activity instance while the field initializers run, before onCreate.
     */
    InternalApi restInterface = adapter.create(InternalApi.class);

    /**
     * Frame rate passed to AnimatedImageView.startAnimation.
     */
    private static final float LOADER_FPS = 15;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void loadLoadingImageAndStart() {
        loadLoadingImage();
        showLoadingAnimation();
    }

    /**
     * Must run after setContentView, since it looks the views up by id. The frames loop rather
     * than playing once, and the container starts hidden, so the overlay appears only when
     * showLoadingAnimation is called.
     */
    protected void loadLoadingImage() {
        loadingContainer = (RelativeLayout) findViewById(R.id.loadingContainer);
        imageLoader = (AnimatedImageView) findViewById(R.id.loadingImageView);
        imageLoader.setDrawables(new int[]{
                R.drawable.loader_01, R.drawable.loader_02, R.drawable.loader_03, R.drawable.loader_04, R.drawable.loader_05, R.drawable.loader_06,
                R.drawable.loader_07, R.drawable.loader_08, R.drawable.loader_09, R.drawable.loader_10, R.drawable.loader_11, R.drawable.loader_12
        });
        imageLoader.setOneShot(false);
        imageLoader.setOnCompleteListener(new AnimatedImageView.IAnimationListener() {
            @Override
            public void onComplete() {
            }
        });
        loadingContainer.setVisibility(View.GONE);
    }

    private void pauseLoaderAnimation() {
        if (imageLoader != null) {
            imageLoader.stopAnimation();
        }
    }

    private void startLoaderAnimation() {
        if (imageLoader != null) {
            imageLoader.startAnimation(LOADER_FPS);
        }
    }

    /**
     * Each view is null-checked, so this is harmless before loadLoadingImage has run or when
     * called twice, for example from onPause after a failure has already hidden it.
     */
    protected void hideLoadingAnimation() {
        pauseLoaderAnimation();
        if (imageLoader != null) {
            imageLoader.setVisibility(View.GONE);
        }
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
        if (mAppBarLayout != null) {
            mAppBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until loadLoadingImage has set loadingContainer. The app bar is hidden while
     * the overlay shows and is made visible again by hideLoadingAnimation.
     */
    protected void showLoadingAnimation() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.VISIBLE);
            if (imageLoader != null) {
                imageLoader.setVisibility(View.VISIBLE);
            }
            if (mAppBarLayout != null) {
                mAppBarLayout.setVisibility(View.GONE);
            }
            startLoaderAnimation();
        }
    }

    //region Net Requests
    protected void startTranslationsRequest(final int marketId) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                Log.d("APP_LOG", " " + CLASSTAG + " handleContinueRequest - RestAdapter *****");
                // The callback holds the activity only weakly, so a pending request does not keep
                // it alive.
                restInterface.getTranslations(marketId, new TranslationReqCallback(LoadingActivity.this));
            }
        };
        checkForInternetOrRun(action);
    }

    protected void fetchLiveMarkets(int tryNum) {
        // Only tryNum values 0, 1 and 2 start a request. At 3 or more the retry dialog shows, and
        // its retry starts one more request.
        if (tryNum < RETRY_ATTEMPTS) {
            fetchLiveMarkets();
        } else {
            showRetryError(new Runnable() {
                @Override
                public void run() {
                    fetchLiveMarkets();
                }
            });
        }
    }

    protected void fetchLiveMarkets() {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                restInterface.getLiveMarkets(new FetchLiveMarketsCallback(LoadingActivity.this));
            }
        };
        checkForInternetOrRun(action);
    }

    /**
     * Static, so it holds no implicit reference to the enclosing activity; the activity is reached
     * only through wActivity.
     */
    private static class TranslationReqCallback extends SafeCallback<HashMap<String, String>> {
        WeakReference<LoadingActivity> wActivity;

        public TranslationReqCallback(LoadingActivity activity) {
            // Link them to the calling activity
            super(activity);
            wActivity = new WeakReference<>(activity);
        }

        @Override
        public void safeSuccess(HashMap<String, String> items, Response response) {
            Log.d("APP_LOG", " " + CLASSTAG + " RestInterface getTranslations - success *****");
            // A null or empty map leaves the current translations in place, but navigation still
            // goes ahead.
            if (items != null && items.size() > 0) {
                AvonSmcApplication.getInstance().setTranslationsMap(items);
            }

            wActivity.get().goToPostLoadActivity();
        }

        @Override
        public void safeFailure(RetrofitError error) {
            // Show modal error dialog
            wActivity.get().showConfirmErrorDialog(null);
        }
    }

    private static class FetchLiveMarketsCallback extends SafeCallback<ArrayList<String>> {

        WeakReference<LoadingActivity> wActivity;

        public FetchLiveMarketsCallback(LoadingActivity activity) {
            // Link them to the calling activity
            super(activity);
            wActivity = new WeakReference<>(activity);
        }

        @Override
        public void safeSuccess(ArrayList<String> strings, Response response) {
            // Only a non-empty list replaces the stored markets, but handleLiveMarkets still
            // receives the list even when it is null or empty.
            if (strings != null && strings.size() > 0) {
                AvonSmcApplication.getInstance().setLiveMarkets(strings);
            }
            wActivity.get().handleLiveMarkets(strings);
        }

        @Override
        public void safeFailure(RetrofitError error) {
            // A failure immediately issues another request, up to the retry bound.
            LoadingActivity activity = wActivity.get();
            // Trace: the first request from fetchLiveMarkets() fails, the count becomes 1 and
            // another request starts. A second failure gives 2 and one more request. A third gives
            // 3, equal to RETRY_ATTEMPTS, so the retry dialog shows. Nothing here resets the
            // count, so each later failure goes straight to the dialog.
            activity.fetchLiveMarkets(++activity.liveMarketsFailures);
        }
    }

    /**
     * Called from the live-markets success callback with the fetched list; each subclass decides
     * what the screen does next.
     */
    abstract void handleLiveMarkets(ArrayList<String> strings);
//endregion Net Requests
}
