/*
 * Checks start-up and routing under Robolectric. The splash screen fetches live markets and
 * translations, then opens country selection or sign-in depending on whether a market is saved.
 * goToPostLoadActivity routes by the saved market and pubkey. The default flavor's country
 * selection sets up the United States market by itself. Network failures are retried a bounded
 * number of times and end in a retry or error dialog. Each local test server is stopped in a
 * finally block so a failed assertion cannot leave it running, and the @After method restores the
 * backend endpoint.
 */
package com.jalvinix.avonsmc.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.jalvinix.avonsmc.AvonSmcApplication;
import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.Constants;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.TestBackend;
import com.jalvinix.avonsmc.pojo.PushNotificationState;
import com.jalvinix.avonsmc.pojo.PushNotificationUserState;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class StartAndRoutingTest extends TestBackend {

    @After
    public void pointBackAtBackend() {
        pointAtBackend();
    }

    /**
     * Gives the class name of the component an intent targets, for comparing routing results.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void launcherWithoutMarketKeepsLiveMarketsAndOpensCountrySelection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The launch intent from the package manager must resolve to the splash screen.
        assertEquals(SplashActivity.class.getName(), started(launch));

        assertEquals(SelectCountryActivity.class.getName(), started(waitForStartedActivity(splash)));
        // With no market saved, splash goes to country selection and keeps the fetched live ids as
        // integers, in the backend's order.
        assertEquals(Arrays.asList(165, 41), AvonSmcApplication.getInstance().getLiveMarkets());
    }

    @Test
    public void startWithSavedMarketFetchesItsTranslationsAndOpensSignIn() throws Exception {
        // With 165 saved, splash skips country selection and loads that market's translations
        // before opening sign-in.
        AvonSmcSettings.marketId = 165;
        AvonSmcSettings.saveSettings();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(SignInActivity.class.getName(), started(waitForStartedActivity(splash)));
        assertEquals("Avon Rep", AvonSmcApplication.getInstance().getTranslationsEntryValue(Constants.TR_ID_main_title));
    }

    @Test
    public void postLoadRoutingFollowsTheSavedMarketAndPubkey() throws Exception {
        // Three routing cases run in sequence. No market goes to country selection. A market
        // alone, set only in memory, goes to sign-in. A rep with a saved market, pubkey and stored
        // push state goes straight to the web app.
        SignInActivity noMarket = Robolectric.buildActivity(SignInActivity.class).setup().get();
        noMarket.goToPostLoadActivity();
        assertEquals(SelectCountryActivity.class.getName(), started(waitForStartedActivity(noMarket)));

        AvonSmcSettings.marketId = 165;
        SignInActivity market = Robolectric.buildActivity(SignInActivity.class).setup().get();
        market.goToPostLoadActivity();
        assertEquals(SignInActivity.class.getName(), started(waitForStartedActivity(market)));

        // a known rep: no push prompt on the way
        AvonSmcSettings.representative = "12345";
        AvonSmcSettings.pubkey = "pk-12345";
        AvonSmcSettings.saveSettings();
        // An entry for 12345, even with an empty push map, is enough to count the rep as known.
        PushNotificationUserState known = new PushNotificationUserState();
        known.users = new HashMap<>();
        known.users.put("12345", new PushNotificationState());
        known.users.get("12345").pushState = new HashMap<>();
        AvonSmcSettings.setPushNotificationSettingsByUser(RuntimeEnvironment.getApplication(), known);
        SignInActivity signedIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signedIn.goToPostLoadActivity();
        Intent web = waitForStartedActivity(signedIn);
        assertEquals(AvonRepWebViewActivity.class.getName(), started(web));
        assertEquals(165, web.getIntExtra(AvonRepWebViewActivity.EXTRA_MARKET_ID, 0));
        assertEquals("pk-12345", web.getStringExtra(AvonRepWebViewActivity.EXTRA_PUBKEY));
    }

    @Test
    public void marketSetUpSavesUnitedStatesAndOpensSignIn() throws Exception {
        // In the default flavor no input is needed. The id 165 lands in memory and in default
        // preferences, the US config and translations load, and then sign-in opens.
        SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();

        assertEquals(SignInActivity.class.getName(), started(waitForStartedActivity(select)));
        AvonSmcApplication application = AvonSmcApplication.getInstance();
        assertEquals(165, application.getHyfnId());
        assertEquals("US", application.getConfig().country_code);
        assertEquals(165, PreferenceManager.getDefaultSharedPreferences(application).getInt("market_id", 0));
        assertEquals("Avon Rep", application.getTranslationsEntryValue(Constants.TR_ID_main_title));
    }

    @Test
    public void offlineStartShowsTheRetryDialogWhichFetchesOnceTheNetworkIsBack() throws Exception {
        // The active network is kept before being cleared, so it can be restored before retrying.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // With no network, setup shows the retry dialog at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retry, now with the network back, runs the fetch, which reaches country selection.
        dialog.findViewById(R.id.checkconnection_retry_button_id).performClick();

        assertEquals(SelectCountryActivity.class.getName(), started(waitForStartedActivity(splash)));
    }

    @Test
    public void failedLiveMarketFetchIsRetried() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // As used here, the server fails the first request and then serves one live id. The latch
        // is already at zero, so it holds nothing back.
        HttpServer flaky = flakyServer(1, "[\"165\"]", requests, new CountDownLatch(0));
        try {
            pointAt(endpointOf(flaky));
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

            assertEquals(SelectCountryActivity.class.getName(), started(waitForStartedActivity(splash)));
            // Two requests: the failure and one successful retry.
            assertEquals(2, requests.get());
        } finally {
            flaky.stop(0);
        }
    }

    @Test
    public void liveMarketFetchFailingEveryTimeStopsAtTheRetryBoundWithTheRetryDialog() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // Every request fails. Three requests means one attempt and two retries before the retry
        // dialog.
        HttpServer failing = flakyServer(Integer.MAX_VALUE, "", requests, new CountDownLatch(0));
        try {
            pointAt(endpointOf(failing));
            Robolectric.buildActivity(SplashActivity.class).setup();

            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // Pausing after the dialog gives any further retry time to arrive, so 3 is shown to be
            // the bound rather than a snapshot.
            Thread.sleep(300);
            waitFor(() -> true);
            assertEquals(3, requests.get());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.checkconnection_retry_button_id).isShown());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void resultReachingAFinishingActivityIsDropped() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // The gate holds back the server's first reply until the splash is finishing. The failed
        // result therefore reaches an activity that is already finishing.
        CountDownLatch gate = new CountDownLatch(1);
        HttpServer flaky = flakyServer(1, "[\"165\"]", requests, gate);
        try {
            pointAt(endpointOf(flaky));
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            splash.finish();
            gate.countDown();
            waitFor(() -> requests.get() == 1);
            // Pausing gives a retry, if one were wrongly made, time to reach the server before the
            // count is checked.
            Thread.sleep(300);
            waitFor(() -> true);

            // the failure was not handled: no retry, nothing started
            assertEquals(1, requests.get());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            flaky.stop(0);
        }
    }

    @Test
    public void failedTranslationFetchShowsTheErrorDialog() throws Exception {
        // Every request fails, so the default flavor's market set-up cannot finish and must not
        // open sign-in.
        HttpServer failing = flakyServer(Integer.MAX_VALUE, "", new AtomicInteger(), new CountDownLatch(0));
        try {
            pointAt(endpointOf(failing));
            SelectCountryActivity select = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();

            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            TextView prompt = ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_prompt_id);
            // The prompt is the app's own error string resource, since no translations could be
            // fetched.
            assertEquals(select.getString(R.string.str_error_message), prompt.getText().toString());
            assertNull(shadowOf(select).getNextStartedActivity());
        } finally {
            failing.stop(0);
        }
    }
}
