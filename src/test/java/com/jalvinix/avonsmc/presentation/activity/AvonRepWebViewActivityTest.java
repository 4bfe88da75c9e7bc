/*
 * Robolectric tests of AvonRepWebViewActivity, run against the local backend that TestBackend
 * starts for the class. Each test begins with a saved rep in market 165 with a pubkey. The tests
 * drive the activity the way the page would: through the WebView clients that the shadow exposes
 * and through the object the activity registers as the JavaScript interface "AndroidSMC". They
 * then check the intents the activity starts, the last URL loaded into the WebView and what ends
 * up in the preferences. Share intents wrapped in a chooser are unwrapped by chosen, and results
 * that arrive asynchronously are awaited with waitFor on the main looper.
 */
package com.jalvinix.avonsmc.presentation.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.TestBackend;
import com.jalvinix.avonsmc.UrbanAirshipManager;
import com.jalvinix.avonsmc.presentation.view.ProgressWebView;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AvonRepWebViewActivityTest extends TestBackend {

    private AvonRepWebViewActivity activity;
    private ProgressWebView webView;
    private AvonRepWebViewActivity.JavaScriptWebInterface bridge;

    @Before
    public void signedInRep() {
        // Saved before every test so the activity and the settings getters find a signed-in rep.
        // Market 165 matches the extra passed in launch and the URL the first test expects.
        AvonSmcSettings.marketId = 165;
        AvonSmcSettings.representative = "12345";
        AvonSmcSettings.pubkey = "pk-12345";
        AvonSmcSettings.saveSettings();
    }

    private void launch() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvonRepWebViewActivity.class)
                .putExtra(AvonRepWebViewActivity.EXTRA_MARKET_ID, 165)
                .putExtra(AvonRepWebViewActivity.EXTRA_PUBKEY, "pk-12345");
        // setup() runs the activity through create, start and resume, so the WebView, its clients
        // and the bridge exist once launch returns.
        activity = Robolectric.buildActivity(AvonRepWebViewActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webview_avon_rep_id);
        // The bridge is then called directly on the test thread, standing where the page's
        // JavaScript calls would be.
        bridge = (AvonRepWebViewActivity.JavaScriptWebInterface) shadowOf(webView).getJavascriptInterface("AndroidSMC");
    }

    private String lastLoaded() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * A real 40 by 30 PNG on disk, so the activity's decoding and re-encoding work on actual image
     * bytes.
     */
    private static File imageFile() throws Exception {
        File file = File.createTempFile("picked", ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFE4007C);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Intent chosen(Intent chooser) {
        // The activity wraps some intents in a chooser; the intent the user would pick from sits
        // in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void webAppLoadsWithMarketPubkeyAndDeepLinkThenHidesTheLoaderAndRefreshes() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the path is stored before the activity reads it at
        // launch.
        preferences.edit().putString("pending_deeplink_path", "/content/42").commit();
        launch();

        // The URL carries the market id and pubkey from the extras. The features value is not
        // fixed by this test, so only the start and the end are checked; the deep link is
        // URL-encoded, "/content/42" becoming "%2Fcontent%2F42".
        assertTrue(lastLoaded().startsWith("https://webapp.example/165?pubkey=pk-12345&suite=rep&mode=android&features="));
        assertTrue(lastLoaded().endsWith("&deeplink=%2Fcontent%2F42"));
        // The activity clears the path once used, so a later launch does not open the same link
        // again.
        assertNull(preferences.getString("pending_deeplink_path", null));

        View loader = activity.findViewById(R.id.loadingContainer);
        assertEquals(View.VISIBLE, loader.getVisibility());
        long loaded = System.currentTimeMillis();
        // Progress 100 through the ProgressWebView wrapper reports pageLoaded. The loader hiding
        // before ON_PAGE_FINISHED_FALLBACK_DELAY has passed shows the listener hid it rather than
        // the delayed fallback.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        waitFor(() -> loader.getVisibility() == View.GONE);
        assertTrue(System.currentTimeMillis() - loaded < AvonRepWebViewActivity.ON_PAGE_FINISHED_FALLBACK_DELAY);

        // SwipeRefreshLayout offers no getter for its refresh listener, so the private field
        // mListener is read by reflection; a different field name in the support library would
        // break this line.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.refreshLayout))).onRefresh();
        // One pull to refresh gives exactly one reload of the WebView.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void mailtoLinksOpenAnEmailChooserAndOtherLinksABrowser() {
        launch();
        // The mailto address becomes the EXTRA_EMAIL array, and the subject and body query
        // parameters become EXTRA_SUBJECT and EXTRA_TEXT of a send intent in a chooser.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:ann@example.com?subject=Hi&body=Hello");
        Intent email = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"ann@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", email.getStringExtra(Intent.EXTRA_TEXT));

        // An ordinary web link is handed to an ACTION_VIEW intent with the same URL instead of
        // loading in the WebView.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/item");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/item", browser.getDataString());

        // a link that no installed app opens leaves the page as it is
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "unknown-app://open"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Robolectric has no WebView provider: this parses the picker's result as the platform does. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // A successful result with data yields a one-element array of its Uri; a cancel or
            // missing data yields null.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChosenForThePageIsHandedBack() {
        launch();
        AtomicReference<Uri[]> handedBack = new AtomicReference<>();
        // createIntent returns this intent, so the activity starts it for result and the test can
        // answer that request.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, handedBack::set, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        });

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Delivering the result to the matching request hands the picked Uri to the page's
        // callback.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, handedBack.get());
    }

    @Test
    public void pushSettingsFollowThePageAndAreSentBack() {
        launch();
        // Each flag goes to the page as 1 or 0. With push off, all five start at 0.
        bridge.requestPushNotificationStates(true);
        assertEquals("javascript:setPushNotificationStates({push_notifications_enabled: 0, new_content_enabled: 0, "
                + "share_visited_enabled: 0, share_activity_enabled: 0, admin_message_enabled: 0});", lastLoaded());

        // Switching push on from the page turns on the SDK switch, and the page is told every
        // subtype is now on as well.
        bridge.updatePushNotificationState("{\"push_notifications_enabled\": true}");
        assertTrue(UrbanAirshipManager.isPushEnabled());
        assertEquals("javascript:setPushNotificationStates({push_notifications_enabled: 1, new_content_enabled: 1, "
                + "share_visited_enabled: 1, share_activity_enabled: 1, admin_message_enabled: 1});", lastLoaded());

        // Turning one subtype off changes only that flag; the others stay at 1 from the enable-all
        // step.
        bridge.updatePushNotificationState("{\"share_visited_enabled\": false}");
        assertEquals("javascript:setPushNotificationStates({push_notifications_enabled: 1, new_content_enabled: 1, "
                + "share_visited_enabled: 0, share_activity_enabled: 1, admin_message_enabled: 1});", lastLoaded());
        // Stored under rep "12345", the representative saved in the setup.
        assertEquals(Boolean.FALSE, AvonSmcSettings.getPushNotificationSettingsByUser(activity).users.get("12345").pushState.get("share_visited_enabled"));
        assertEquals(Boolean.TRUE, AvonSmcSettings.getPushNotificationSettingsByUser(activity).users.get("12345").pushState.get("admin_message_enabled"));
    }

    /**
     * Only the image link varies between shares; the text fields are fixed.
     */
    private void shareToSmsWithImage(String image) {
        bridge.shareToSms("{\"type\": \"image\", \"short_description\": \"New look\", \"destination_url_protocol\": \"https://\", "
                + "\"short_url\": \"s.example/a\", \"share_image\": \"" + image + "\"}");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void smsShareSavesTheImageOnceStorageIsGranted() throws Exception {
        launch();
        String image = Uri.fromFile(imageFile()).toString();
        shareToSmsWithImage(image);
        // Storage is not granted at first, so the share stops at a permission request; Robolectric
        // records that request as a started intent with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The permissions are granted and the result is delivered with the same request code,
        // which lets the activity carry on with the waiting share.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The image is saved off the main thread, so the chooser is waited for.
        Intent sms = chosen(waitForStartedActivity(activity));
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("New look https://s.example/a", sms.getStringExtra("sms_body"));
        assertEquals("image/png", sms.getType());
        Uri saved = sms.getParcelableExtra(Intent.EXTRA_STREAM);
        // EXTRA_STREAM points at the saved copy on disk, which must hold bytes.
        assertTrue(new File(saved.getPath()).length() > 0);

        // an image link that gives no image, such as an error page: the text goes alone
        File page = File.createTempFile("error", ".html");
        Files.write(page.toPath(), "<html>Not found</html>".getBytes());
        // Storage is already granted, so this share goes straight to the chooser with no new
        // request.
        shareToSmsWithImage(Uri.fromFile(page).toString());
        sms = chosen(waitForStartedActivity(activity));
        assertEquals("New look https://s.example/a", sms.getStringExtra("sms_body"));
        assertNull(sms.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void emailAndGooglePlusSharesCarryTheLink() {
        launch();
        // One model serves both shares; each takes only the fields it uses.
        String model = "{\"type\": \"image\", \"mail_to_subject\": \"Hi there\", \"mail_to_body\": \"Look\", "
                + "\"destination_url_protocol\": \"https://\", \"short_url\": \"s.example/a\"}";
        bridge.shareToEmail(model);
        Intent email = chosen(shadowOf(activity).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:?subject=Hi%20there&body=Look%20https%3A%2F%2Fs.example%2Fa", email.getDataString());

        bridge.shareToGooglePlus(model);
        // The Google+ share is started for result and sends the link alone as plain text.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://s.example/a", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookLoginChoosesReadOrPublishAndReportsAValidToken() throws Exception {
        launch();
        // With no current token, every login must go through the Facebook login activity.
        AccessToken.setCurrentAccessToken(null);
        // a read login given a publish permission, or the reverse, throws
        bridge.facebookLogin("[\"email\"]");
        // Both a read permission list and no list at all end in the login activity, so neither
        // call throws.
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        bridge.facebookLogin(null);
        assertEquals(FacebookActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A token valid for an hour with "email" granted and user id "10", the id the HTTPS
        // handler of TestBackend answers for the Graph "me" request.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", FacebookSdk.getApplicationId(), "10",
                Arrays.asList("email"), null, null, new Date(System.currentTimeMillis() + 3600000), null));
        bridge.facebookLogin("[\"email\"]");
        // With a valid token, the page is told logged_in with the token and no login activity
        // starts; the report arrives asynchronously, so it is waited for.
        waitFor(() -> "javascript:setFacebookLoginState(\"logged_in\", \"fb-token\");".equals(lastLoaded()));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void twitterLoginAuthorizesReportsTheResultThenUsesTheSession() {
        launch();
        bridge.twitterLogin();
        ShadowActivity.IntentForResult authorize = shadowOf(activity).getNextStartedActivityForResult();
        // The Twitter SDK's default request code, so the activity routes the result to the Twitter
        // auth client.
        assertEquals(TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE, authorize.requestCode);
        // A cancelled authorization is reported to the page as auth_denied.
        shadowOf(activity).receiveResult(authorize.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:setTwitterLoginState(\"auth_denied\");", lastLoaded());

        bridge.twitterLogin();
        authorize = shadowOf(activity).getNextStartedActivityForResult();
        // A successful result gives the page the user id and screen name as an object, followed by
        // the token and secret.
        shadowOf(activity).receiveResult(authorize.intent, Activity.RESULT_OK, new Intent()
                .putExtra(TwitterAuthClient.EXTRA_USER_ID, 7L).putExtra(TwitterAuthClient.EXTRA_SCREEN_NAME, "annlee")
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "tw-token").putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "tw-secret"));
        String loggedIn = "javascript:setTwitterLoginState(\"logged_in\", {user_id: 7, username: \"annlee\"}, \"tw-token\", \"tw-secret\");";
        assertEquals(loggedIn, lastLoaded());

        // Loading a blank page first proves the next logged_in report is sent again rather than
        // left over from the previous call.
        webView.loadUrl("about:blank");
        bridge.twitterLogin();
        // With a session now held, the login reports at once and no authorization activity starts.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(loggedIn, lastLoaded());
    }

    @Test
    public void logoutForgetsTheRepAndOpensCountrySelection() {
        launch();
        // The pubkey is removed from the preferences while market id 165 stays, as performLogout
        // keeps the market; the user is then sent to choose a country.
        bridge.logout(true);
        assertEquals(SelectCountryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("pubkey", null));
        assertEquals(165, PreferenceManager.getDefaultSharedPreferences(activity).getInt("market_id", 0));
    }

    @Test
    public void reportedSizesScrollTheWebView() {
        launch();
        // scrolltop 150 in CSS pixels at the default density of 1 stays 150. It is kept, since the
        // limit is 3000 minus the view height, which stays above 150 for any view shorter than
        // 2850 pixels.
        bridge.reportSizes("{\"route\": \"/home\", \"height\": 3000, \"scrolltop\": 150}");
        assertEquals(150, webView.getScrollY());
    }

    @Test
    public void uploadedImageIsSentToThePageAsJpegBase64() throws Exception {
        launch();
        // The upload starts a picker for result, which the test answers with the PNG written by
        // imageFile.
        bridge.initFileUpload(true);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imageFile())));

        String prefix = "javascript:submitFileUpload(\"data:image/jpeg;base64,";
        assertTrue(lastLoaded().startsWith(prefix));
        // The image is cut out of the JavaScript call by dropping the prefix and the three closing
        // characters, the quote, bracket and semicolon.
        byte[] jpeg = Base64.decode(lastLoaded().substring(prefix.length(), lastLoaded().length() - 3), Base64.DEFAULT);
        // 0xFF 0xD8 is the JPEG start-of-image marker, showing the PNG was re-encoded as JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertNotNull(jpeg);
    }
}
