/*
 * Shows the splash layout, initializes the Facebook SDK and logs any deferred app link, then
 * starts loading markets. startLoad hides the animation when a market is already stored and calls
 * fetchLiveMarkets. The result reaches handleLiveMarkets, which requests translations for a stored
 * market id or moves on to the post-load activity when none is set.
 */
package com.jalvinix.avonsmc.presentation.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.R;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;

import java.util.ArrayList;

public class SplashActivity extends LoadingActivity {
    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
    	Log.d("SplashActivity", " ** ON CREATE ** ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        FacebookSdk.sdkInitialize(getApplicationContext());
        // The deferred app link is only logged. Its data does not affect navigation.
        AppLinkData.fetchDeferredAppLinkData(getApplicationContext(),
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        if (appLinkData != null) {
                            Log.i("facebook", appLinkData.getArgumentBundle().toString());
                        } else {
                            Log.i("facebook", "AppLinkData is Null");
                        }
                    }
                });

        startLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation is shown on each resume and hidden on pause.
        showLoadingAnimation();
    }

    @Override
    protected void onPause() {
        hideLoadingAnimation();
        super.onPause();
    }

    private void startLoad() {
        // A market id above zero means a market was stored earlier.
        if (AvonSmcSettings.getMarketId() > 0) {
            hideLoadingAnimation();
        }
        fetchLiveMarkets();
      
    }

    @Override
    void handleLiveMarkets(ArrayList<String> sitesFromBackend) {

        final int mID = AvonSmcSettings.getMarketId();

        // The backend site list is not used here. Only the stored market id decides the next step.
        if (mID > 0) {
            startTranslationsRequest(mID);
        } else {
            goToPostLoadActivity();
        }

    }

}
