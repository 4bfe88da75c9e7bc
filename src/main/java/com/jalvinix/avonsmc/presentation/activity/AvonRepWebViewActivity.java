/*
 * Hosts a remote web app in a WebView and connects it to native features: Facebook and Twitter
 * login, image picking and upload, push notification settings, and sharing by SMS, email and
 * Google+. onCreate builds the page URL from the market id and public key extras, a list of device
 * features and any pending deeplink, then loads it. The page calls native code through the object
 * exposed as "AndroidSMC", and native code answers by loading "javascript:" URLs that call page
 * functions such as setFacebookLoginState. Picker and login results come back through
 * onActivityResult, which routes them by request code. Fields such as the required Facebook
 * permissions and the pending SMS text carry state from a bridge call to its later callback.
 */
package com.jalvinix.avonsmc.presentation.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.UrbanAirshipManager;
import com.jalvinix.avonsmc.pojo.PushNotificationState;
import com.jalvinix.avonsmc.pojo.ReportSizeModel;
import com.jalvinix.avonsmc.pojo.SharePinModel;
import com.jalvinix.avonsmc.presentation.view.ProgressWebView;
import com.jalvinix.avonsmc.utils.BitmapUtils;
import com.jalvinix.avonsmc.utils.FilePickUtils;
import com.baoyz.widget.PullRefreshLayout;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.plus.PlusShare;
import com.google.gson.Gson;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.urbanairship.util.UAStringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class AvonRepWebViewActivity extends LoadingActivity {

    /**
     * Intent extra keys read in onCreate. A missing market id becomes 0, and a missing public key
     * is concatenated into the URL as the text "null".
     */
    public final static String EXTRA_MARKET_ID = "EXTRA_MARKET_ID";
    public final static String EXTRA_PUBKEY = "EXTRA_PUBKEY";

    private ProgressWebView webView;
     /**
      * Created in initFacebook and fed every activity result at the end of onActivityResult, so
      * Facebook login results reach the callback registered there.
      */
     CallbackManager callbackManager;
     /**
      * Created in initTwitter; starts Twitter authorization in twitterLogin and receives its
      * activity result in onActivityResult.
      */
     TwitterAuthClient twitterClient;
    /**
     * Written by checkForLoggedInTWUser just before it runs its action, and read by that action in
     * twitterLogin.
     */
    private boolean haveValidTwitterUser;

    /**
     * Each request code must differ from the others so onActivityResult can tell the legacy
     * chooser, the Lollipop chooser and the KitKat picker apart.
     */
    private final static int FILECHOOSER_RESULTCODE = 2629;
    private final static int FILECHOOSER_RESULTCODE_LOLLIPOP = 1730;
    private final static String TAG = AvonRepWebViewActivity.class.getSimpleName();
    /**
     * The WebView file callback that is waiting for a picker result. It is answered once in
     * onActivityResult and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageLollipop;
    private PullRefreshLayout pullRefreshLayout;

    /**
     * Delay after ProgressWebView reports a loaded page before the loading animation is hidden.
     */
    public static final int ON_PAGE_FINISHED_DELAY = 2000; // 2 seconds (in milliseconds)
    /**
     * Fallback delay after onPageFinished. It hides the animation even if pageLoaded is never
     * reported.
     */
    public final static int ON_PAGE_FINISHED_FALLBACK_DELAY = 7000;

    /**
     * Request code of the document picker that initFileUpload starts; its result is encoded and
     * sent back to the page.
     */
    private final static int PICK_IMAGE_4_4_REQUEST = 1722;

    @Override
    void handleLiveMarkets(ArrayList<String> markets) {
        // Not needed
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, " ** ON CREATE ** ");
        super.onCreate(savedInstanceState);

        // The layout must be set before initPullToRefresh and the findViewById call below, because
        // both look up views in it.
        setContentView(R.layout.webview_avon_rep);

        loadLoadingImageAndStart();

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and up, this flag lets the window paint the status bar background, which
            // setStatusBarColor below depends on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Clearing the translucent flag keeps the page from drawing under the status bar and lets
        // the black color show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(Color.BLACK);
        } else {
            // Before API 21 there is no setStatusBarColor, so the tint library paints a black view
            // behind the status bar instead.
            final SystemBarTintManager mTintManager = new SystemBarTintManager(this);
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setTintColor(Color.BLACK);
        }

        initPullToRefresh();
        // The Facebook and Twitter clients are created before the page loads, because the page can
        // call facebookLogin or twitterLogin as soon as it runs.
        initFacebook();
        initTwitter();

        Intent i = getIntent();
        int marketId = i.getIntExtra(EXTRA_MARKET_ID, 0);
        String pubKey = i.getStringExtra(EXTRA_PUBKEY);

        // One Timer serves both listeners below. Its tasks run on the Timer's own thread, so each
        // task posts hideLoadingAnimation back to the UI thread.
        final Timer pageLoadTimer = new Timer();
        webView = (ProgressWebView) findViewById(R.id.webview_avon_rep_id);

        webView.setProgressWebViewListener(new ProgressWebView.ProgressWebViewListener() {
            @Override
            public void pageLoaded() {
                // Each reported load schedules a new task, so hideLoadingAnimation can run more
                // than once per page: here after 2000 ms and again from the 7000 ms fallback.
                pageLoadTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AvonRepWebViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingAnimation();
                            }
                        });
                    }
                }, ON_PAGE_FINISHED_DELAY);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i;

                if (url != null && url.startsWith("mailto:")) {

                    MailTo mt;
                    Intent intent;
                    try {
                        mt = MailTo.parse(url);
                        intent = new Intent(android.content.Intent.ACTION_SEND);
                        String to = mt.getTo();
                        String subject = mt.getSubject();
                        String body = mt.getBody();
                        if (to == null || to.length() == 0) {
                            // With no recipient, the throw is caught below and the link falls
                            // through to the generic ACTION_VIEW handling.
                            throw new Exception("Missing to email address");
                        } else {
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                        }
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        if (body != null && body.length() > 0) {
                            intent.putExtra(Intent.EXTRA_TEXT, body);
                        }
                        // The "message/rfc822" type limits the chooser to apps that handle email
                        // messages.
                        intent.setType("message/rfc822");
                        startActivity(Intent.createChooser(intent, "Email:"));
                        return true;

                    } catch (ParseException e) {
                    } catch (Exception e) {

                    }
                }

                i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The BROWSABLE category plus a cleared component and selector limit resolution to
                // apps that declare they open browsable links.
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setComponent(null);
                i.setSelector(null);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No installed app opens this link, so the page stays as it is.
                }
                // True is returned even when no app could open the link, so the page stays where
                // it is.
                return true;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                // This fallback covers pages whose load ProgressWebView never reports. Without it,
                // the loading animation would stay up.
                TimerTask fallbackHideAnimationTask = new TimerTask() {
                    @Override
                    public void run() {
                        AvonRepWebViewActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoadingAnimation();
                            }
                        });
                    }
                };

                pageLoadTimer.schedule(fallbackHideAnimationTask, ON_PAGE_FINISHED_FALLBACK_DELAY);

                super.onPageFinished(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // Hidden file chooser callbacks of older WebView versions
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                // The callback is kept until onActivityResult receives FILECHOOSER_RESULTCODE and
                // passes it the picked Uri, or null.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);

            }

            // The accept type is ignored and any file type is offered, while the other two
            // variants limit the picker to images.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            // The accept type and capture hint are ignored; only images are offered.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), AvonRepWebViewActivity.FILECHOOSER_RESULTCODE);

            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                // A callback still waiting from an earlier request is answered with null,
                // cancelling that request, before the new one is stored.
                if (mUploadMessageLollipop != null) {
                    mUploadMessageLollipop.onReceiveValue(null);
                    mUploadMessageLollipop = null;
                }
                mUploadMessageLollipop = filePathCallback;

                // The intent comes from the page's own file input settings, such as its accepted
                // types.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE_LOLLIPOP);
                } catch (ActivityNotFoundException e) {
                    // No app can pick files, so the callback is dropped and false is returned,
                    // meaning this callback will not be invoked.
                    mUploadMessageLollipop = null;
                    Toast.makeText(AvonRepWebViewActivity.this, "Cannot open file chooser", Toast.LENGTH_LONG).show();
                    return false;
                }

                // Returning true commits to invoking the callback, which onActivityResult does
                // under FILECHOOSER_RESULTCODE_LOLLIPOP.
                return true;
            }

        });


        // JavaScript must be on for the page to run, to call the AndroidSMC bridge, and to receive
        // the "javascript:" URLs sent back.
        webView.getSettings().setJavaScriptEnabled(true);

        // Remote debugging of page contents is turned on only for debuggable builds, and only from
        // KitKat, where the API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // DOM storage lets the page use localStorage and sessionStorage.
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some insecure subresources, such as
            // images, that strict mode would block.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Bridge methods are called on a WebView background thread, not the UI thread. That is why
        // the methods that touch the WebView post their work with runOnUiThread.
        webView.addJavascriptInterface(new JavaScriptWebInterface(this), "AndroidSMC");

        // With market id 12, public key "k" and a phone on API 19, the query becomes
        // "/12?pubkey=k&suite=rep&mode=android&features=sms,upload".
        String url = "https://webapp.example/" + marketId + "?pubkey=" + pubKey;
        url += "&suite=rep&mode=android";
        String features =  detectAndReturnFeatureList();
        url += "&" + features;

        AvonSmcSettings.resetReadState();

        String deeplinkPath = AvonSmcSettings.getPendingDeeplinkPath(this);
        // A pending deeplink is added once, encoded so "/a b" becomes "%2Fa%20b", then cleared so
        // a later start of this activity does not open it again.
        if (deeplinkPath != null && deeplinkPath.length() > 0) {
            url += "&deeplink=" + Uri.encode(deeplinkPath);
            AvonSmcSettings.clearPendingDeeplinkPath(this);
            AvonSmcSettings.resetReadState();
        }

        Log.d("AVON_SMC", " " + CLASSTAG + " url = " + url);
        webView.loadUrl(url);
    }

    /**
     * Tells the page which native paths it can use: "sms" when the device has telephony, and
     * "upload" on API 19 and 20, where uploads use initFileUpload.
     */
    private String detectAndReturnFeatureList() {
        ArrayList<String> features = new ArrayList<String>();

        PackageManager pm = getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            features.add("sms");
        }

        // From API 21 the page's own file input works through onShowFileChooser, so the native
        // upload path is not advertised.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // KitKat only: uploads go through the native picker (initFileUpload)
            features.add("upload");
        }
        return "features=" + UAStringUtil.join(features, ",");
    }

    private void initPullToRefresh() {
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.refreshLayout);
        pullRefreshLayout.setBackgroundColor(Color.BLACK);
        // All four scheme colors are the same pink, so the spinner shows a single color.
        pullRefreshLayout.setRefreshStyle(3);
        int pink = getResources().getColor(R.color.colorAvonPink);
        pullRefreshLayout.setColorSchemeColors(pink, pink, pink, pink);

        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the page. The spinner is stopped when the page-load timers call
                // hideLoadingAnimation.
                webView.reload();
            }
        });

        pullRefreshLayout.setRefreshing(false);
    }

    /**
     * Also stops the pull-to-refresh spinner, so a pulled reload ends when the loading animation
     * is hidden. The null check covers a call made before initPullToRefresh has set the field.
     */
    @Override
    protected void hideLoadingAnimation() {
        super.hideLoadingAnimation();

        if (pullRefreshLayout != null) {
            pullRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Result of checkForValidLoggedInFBUser. Exactly one of the two methods is called per check,
     * possibly later from the Graph request's callback.
     */
    public static interface FacebookValidUserCallback {
        public void onValidToken();
        public void onInvalidToken();
    }

    private void initTwitter() {
        twitterClient = new TwitterAuthClient();
        haveValidTwitterUser = false;
    }

    /**
     * A successful login is checked again with checkForValidLoggedInFBUser, so the granted
     * permissions are compared with currentRequiredFacebookPermissions. The outcomes reach the
     * page as "logged_in", "missing_scopes" or "auth_denied".
     */
    private void initFacebook() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        checkForValidLoggedInFBUser(new FacebookValidUserCallback() {
                            @Override
                            public void onValidToken() {
                                sendFacebookLoginState("logged_in", loginResult.getAccessToken().getToken());
                            }

                            @Override
                            public void onInvalidToken() {
                                 sendFacebookLoginState("missing_scopes", null);
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        sendFacebookLoginState("auth_denied", null);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        sendFacebookLoginState("auth_denied", null);
                    }
                });
    }

    /**
     * Sets haveValidTwitterUser, then runs action on the UI thread exactly once on every path. A
     * stored, unexpired token is not enough: the credentials are also verified over the network,
     * and a failure there counts as invalid.
     */
    private void checkForLoggedInTWUser(final Runnable action) {
        TwitterCore core = Twitter.getInstance().core;
        SessionManager<TwitterSession> session = core.getSessionManager();

        boolean isInvalidUser = true;

        if (session != null) {
            TwitterSession activeUser = session.getActiveSession();
            if (activeUser != null) {
                TwitterAuthToken token = activeUser.getAuthToken();
                if (token != null && !token.isExpired()) {
                    isInvalidUser = false;
                }
            }
        }

        if (isInvalidUser) {
            haveValidTwitterUser = false;
            runOnUiThread(action);
        } else {
            // This call answers asynchronously, so the flag is written inside the callbacks, just
            // before the action runs.
            core.getApiClient().getAccountService().verifyCredentials(false, false, new Callback<User>() {
                @Override
                public void success(Result<User> result) {
                    haveValidTwitterUser = true;
                    runOnUiThread(action);
                }

                @Override
                public void failure(TwitterException exception) {
                    haveValidTwitterUser = false;
                    runOnUiThread(action);
                }
            });
        }
    }

    /**
     * A token is valid only if it passes three stages: it exists, is unexpired and has a
     * permission set; it holds every required permission; and a Graph "me" request succeeds. A
     * failure at any stage clears the current token, so the next login starts fresh. Example: if
     * {"publish_actions", "manage_pages"} is required and only "publish_actions" is granted, the
     * loop reaches "manage_pages" and reports invalid.
     */
    private void checkForValidLoggedInFBUser(final FacebookValidUserCallback callback) {
        AccessToken token = AccessToken.getCurrentAccessToken();

        boolean isInvalidUser = true;
        Set<String> fbPerms = null;

        if (token != null) {
            if (!token.isExpired()) {
                fbPerms =  token.getPermissions();
                if (fbPerms != null) {
                    isInvalidUser = false;
                }
            }
        }

        if (!isInvalidUser && fbPerms != null) {
            // A null or empty list of required permissions skips this check, so any unexpired
            // token moves on to the Graph request.
            if (currentRequiredFacebookPermissions != null && currentRequiredFacebookPermissions.length > 0) {
                for (int i = 0; i < currentRequiredFacebookPermissions.length; i++) {
                    if (!fbPerms.contains(currentRequiredFacebookPermissions[i])) {
                        // user is missing some required permissions, so call them invalid
                        AccessToken.setCurrentAccessToken(null);
                        callback.onInvalidToken();
                        return;
                    }
                }
            }
        }

        if (!isInvalidUser) {
            GraphRequest request = GraphRequest.newMeRequest(
                    token,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            if (response.getError() != null) {
                                AccessToken.setCurrentAccessToken(null);
                                callback.onInvalidToken();
                            } else {
                                callback.onValidToken();
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            // Only the id field is asked for, because the request only has to prove that the token
            // still works.
            parameters.putString("fields", "id");
            request.setParameters(parameters);
            request.executeAsync();
        } else {
            AccessToken.setCurrentAccessToken(null);
            callback.onInvalidToken();
        }
    }

    /**
     * Builds a call to the page's setTwitterLoginState. Without a session only the state is
     * passed, for example javascript:setTwitterLoginState("auth_denied");. With a session, the
     * user id, name, token and secret follow.
     */
    private void sendTwitterLoginState(String state, TwitterSession result) {
        String js;
        if (result != null) {
            js = String.format("javascript:setTwitterLoginState(\"%s\", {user_id: %d, username: \"%s\"}, \"%s\", \"%s\");",
                    state, result.getUserId(), result.getUserName(), result.getAuthToken().token, result.getAuthToken().secret);
        } else {
            js = String.format("javascript:setTwitterLoginState(\"%s\");", state);
        }
        final String javascript = js;
        // Callers may run on network or bridge threads, and WebView calls must happen on the UI
        // thread, so the load is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(javascript);
            }
        });
    }

    /**
     * Passes the base64 data URL built in onActivityResult to the page's submitFileUpload
     * function.
     */
    private void submitFileUpload(String base64EncodedImage) {
        final String javascript = String.format("javascript:submitFileUpload(\"%s\");", base64EncodedImage);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(javascript);
            }
        });
    }

    /**
     * With a token, for example, this builds javascript:setFacebookLoginState("logged_in",
     * "<token>"); otherwise only the state is passed.
     */
    private void sendFacebookLoginState(String state, String accessToken) {
        Log.d("AVON_SMC", " " + CLASSTAG + " sendFacebookLoginState, state = " + state);
        String js;
        if (accessToken != null) {
            js = String.format("javascript:setFacebookLoginState(\"%s\", \"%s\");",
                    state, accessToken);
        } else {
            js = String.format("javascript:setFacebookLoginState(\"%s\");", state);
        }
        final String javascript = js;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(javascript);
            }
        });
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Twitter authorization results go to the Twitter client. Each branch below handles one of
        // this activity's own request codes.
        if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE && twitterClient != null) {
            twitterClient.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == PICK_IMAGE_4_4_REQUEST && resultCode == RESULT_OK && intent != null && intent.getData() != null) {
            final Uri uri = intent.getData();
            int takeFlags = intent.getFlags();
            // Only the read bit of the returned grant flags is kept, because
            // takePersistableUriPermission accepts only read and write bits. The read access is
            // then kept so the image stays readable.
            takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION;
            getContentResolver().takePersistableUriPermission(uri, takeFlags);

            String filePath = FilePickUtils.getSmartFilePath(AvonRepWebViewActivity.this, uri);

            final Bitmap bm = BitmapUtils.decodeSampledBitmapFromPath(filePath, 500, 500);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The picked image is compressed to JPEG at quality 90 and encoded with NO_WRAP, so
            // the data URL has no line breaks inside the JavaScript string literal. The bitmap is
            // recycled once its bytes have been copied.
            bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] b = baos.toByteArray();
            String encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(b, Base64.NO_WRAP);
            bm.recycle();

            submitFileUpload(encodedImage);
        } else if (requestCode==FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;

            // A cancelled pick, or no result intent, hands null to the callback so the page's file
            // input is released.
            Uri result = intent == null || resultCode != AvonRepWebViewActivity.RESULT_OK
                    ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_LOLLIPOP) {
            if (null == mUploadMessageLollipop)
                return;

            // parseResult gives null on cancel, or the picked Uris. The callback is then cleared
            // so a later chooser starts clean.
            mUploadMessageLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mUploadMessageLollipop = null;
        }

        // Facebook login results use their own request code, which matches none of the branches
        // above and arrives here. Only the two file-chooser branches return early and skip this.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private static final String FB_LOGIN_PUBLISH = "fb_login_publish";
    private static final String FB_LOGIN_READ = "fb_login_read";
    /**
     * Used when the page passes no list or an empty one. The first entry decides between a read
     * and a publish login.
     */
    private static final String[] DEFAULT_REQUIRED_FACEBOOK_PERMISSIONS = {"publish_actions", "manage_pages"};
    /**
     * If the first required permission is in this list, the login asks for publish permissions;
     * otherwise it asks for read permissions.
     */
    private static final List<String> knownFacebookPublishPermissions =  Arrays.asList("manage_pages", "publish_pages", "publish_actions", "rsvp_event", "pages_show_list", "pages_manage_cta", "ads_management");

    /**
     * Set by facebookLogin and read by checkForValidLoggedInFBUser, which can run later from the
     * login callback registered in initFacebook.
     */
    private String[] currentRequiredFacebookPermissions;

    class JavaScriptWebInterface {
        Context mContext;

        JavaScriptWebInterface(Context c) {
            mContext = c;
        }

        // You can add other methods here to bind to JavaScript

        @JavascriptInterface
        public void twitterLogin() {
            // An active, verified session is reported at once. Otherwise authorize opens the
            // Twitter login, whose result comes back through onActivityResult to twitterClient and
            // ends in one of the callbacks below.
            checkForLoggedInTWUser(new Runnable() {
                @Override
                public void run() {
                    if (haveValidTwitterUser) {
                        sendTwitterLoginState("logged_in", Twitter.getInstance().core.getSessionManager().getActiveSession());
                    } else {
                        twitterClient.authorize(AvonRepWebViewActivity.this, new Callback<TwitterSession>() {
                            @Override
                            public void success(Result<TwitterSession> result) {
                                sendTwitterLoginState("logged_in", (result != null ? result.data : null));
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                sendTwitterLoginState("auth_denied", null);
                            }
                        });
                    }
                }
            });
        }

        @JavascriptInterface
        public void facebookLogin(String requiredPermissionsJSON) {
            // The list is reset on every call, so a list from an earlier call does not carry over.
            // For example, "[\"email\"]" gives ["email"], while "[]" leaves the defaults.
            currentRequiredFacebookPermissions = DEFAULT_REQUIRED_FACEBOOK_PERMISSIONS;
            if (requiredPermissionsJSON != null && requiredPermissionsJSON.length() > 0) {
                Gson gson = new Gson();
                String[] fbPermissions = gson.fromJson(requiredPermissionsJSON, String[].class);
                if (fbPermissions != null && fbPermissions.length > 0) {
                    currentRequiredFacebookPermissions = fbPermissions;
                }
            }

            // Decided before the check, because a read login and a publish login cannot be mixed
            // in one request.
            final String currentFBLoginType = checkPermissionsForPublishOrRead();

            checkForValidLoggedInFBUser(new FacebookValidUserCallback() {
                @Override
                public void onValidToken() {
                    sendFacebookLoginState("logged_in", AccessToken.getCurrentAccessToken().getToken());
                }

                @Override
                public void onInvalidToken() {
                    switch (currentFBLoginType) {
                        case FB_LOGIN_READ:
                            // The login result arrives through callbackManager in onActivityResult
                            // and is reported by the callback registered in initFacebook.
                            LoginManager.getInstance().logInWithReadPermissions(AvonRepWebViewActivity.this, Arrays.asList(currentRequiredFacebookPermissions));
                            break;
                        case FB_LOGIN_PUBLISH:
                            LoginManager.getInstance().logInWithPublishPermissions(AvonRepWebViewActivity.this, Arrays.asList(currentRequiredFacebookPermissions));
                            break;
                    }
                }
            });
        }

        /**
         * Only the first permission is looked at: ["email","manage_pages"] gives a read login, and
         * ["manage_pages","email"] gives a publish login.
         */
        private String checkPermissionsForPublishOrRead() {
            String currentFacebookLoginType = FB_LOGIN_READ;

            if (currentRequiredFacebookPermissions != null && currentRequiredFacebookPermissions.length > 0) {
                if (knownFacebookPublishPermissions.contains(currentRequiredFacebookPermissions[0])) {
                    currentFacebookLoginType = FB_LOGIN_PUBLISH;
                }
            }

            return currentFacebookLoginType;
        }

        @JavascriptInterface
        public void logout(boolean status) {
            // A false status does nothing. On true, the activity starts the country selection
            // screen and finishes, so Back does not return to this page.
            if (status) {
                AvonSmcSettings.performLogout(AvonRepWebViewActivity.this);

                Intent i = new Intent(AvonRepWebViewActivity.this, SelectCountryActivity.class);
                startActivity(i);
                finish();
            }
        }

        @JavascriptInterface
        public void requestPushNotificationStates(boolean status) {
            // The flag is ignored; the current states are always sent.
            sendPushNotificationStates();
        }

        @JavascriptInterface
        public void updatePushNotificationState(String rawData) {
            Gson gson = new Gson();

            Context context = AvonRepWebViewActivity.this;

            // The page sends a bare object of key-to-flag pairs. Wrapping it as {"pushState": ...}
            // lets Gson fill the map field, for example
            // {"push_notifications_enabled":true,"new_content_enabled":false}.
            PushNotificationState notificationState = gson.fromJson("{\"pushState\":" + rawData + "}", PushNotificationState.class);

            if (notificationState != null) {
                if (notificationState.pushState != null && notificationState.pushState.size() > 0) {
                    Set<String> keys = notificationState.pushState.keySet();
                    for (String key : keys) {
                        boolean isEnabled = notificationState.pushState.get(key);
                        // The master key switches global push and every subtype together. Any
                        // other key sets its own tag, and enabling one also adds the market tag.
                        if (key.equals("push_notifications_enabled")) {
                            if (isEnabled) {
                                UrbanAirshipManager.enableGlobalPushNotifications();
                                UrbanAirshipManager.enableAllSubtypeNotifications(AvonRepWebViewActivity.this);
                            } else {
                                UrbanAirshipManager.disableGlobalPushNotifications();
                                UrbanAirshipManager.disableAllSubtypeNotifications();
                            }
                        } else {
                            UrbanAirshipManager.updateTag(key, isEnabled);
                            if (isEnabled) {
                                UrbanAirshipManager.addMarketTag(AvonSmcSettings.getMarketId());
                            }
                        }
                        // Each key is also saved for the current representative, whichever branch
                        // handled it.
                        AvonSmcSettings.updatePushNotificationSettingForUser(
                                context,
                                AvonSmcSettings.getRepresentative(context),
                                key,
                                isEnabled);
                    }
                }
            }

            // Replies with the states read back from the push manager, so the page shows the
            // actual result.
            sendPushNotificationStates();
        }

        /**
         * While push is disabled, every subtype is reported as 0 whatever tags are set. With push
         * on and only "admin_message_enabled" tagged, the page gets push_notifications_enabled 1,
         * admin_message_enabled 1, and 0 for the rest.
         */
        private void sendPushNotificationStates() {
            boolean isEnabled = UrbanAirshipManager.isPushEnabled();

            boolean newContentEnabled = false;
            boolean shareVisitedAtLinkEnabled = false;
            boolean shareActivityEnabled = false;
            boolean adminMessageEnabled = false;

            if (isEnabled) {
                HashSet<String> tags = UrbanAirshipManager.getTags();
                if (tags != null && tags.size() > 0) {
                    if (tags.contains("new_content_enabled")) {
                        newContentEnabled = true;
                    }

                    if (tags.contains("share_visited_enabled")) {
                        shareVisitedAtLinkEnabled = true;
                    }

                    if (tags.contains("share_activity_enabled")) {
                        shareActivityEnabled = true;
                    }

                    if (tags.contains("admin_message_enabled")) {
                        adminMessageEnabled = true;
                    }
                }
            }
            String js = String.format("javascript:setPushNotificationStates({push_notifications_enabled: %d, new_content_enabled: %d, share_visited_enabled: %d, share_activity_enabled: %d, admin_message_enabled: %d});",
                    (isEnabled ? 1 : 0), (newContentEnabled ? 1 : 0), (shareVisitedAtLinkEnabled ? 1 : 0), (shareActivityEnabled ? 1 : 0), (adminMessageEnabled ? 1 : 0));

            final String javascript = js;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(javascript);
                    } else {
                        Log.e(TAG, "Error: sendPushNotificationStates was called when webView was null");
                    }
                }
            });
        }

        @JavascriptInterface
        public void shareToSms(String rawData) {
            Gson gson = new Gson();
            SharePinModel model = gson.fromJson(rawData, SharePinModel.class);

            if (model != null && model.type != null) {
                // The text is the short description, a space, then protocol plus short URL. Videos
                // also get a space and the video short URL.
                String smsBody = model.short_description + " " + model.destination_url_protocol + model.short_url;

                if (model.type.equals("video")) {
                    smsBody += " " + model.video_short_url;
                }

                String imageUrl = model.share_image;

                if (imageUrl != null) {

                    int readPermissionCheck = ContextCompat.checkSelfPermission(AvonRepWebViewActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);

                    int writePermissionCheck = ContextCompat.checkSelfPermission(AvonRepWebViewActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    // The share image is downloaded and written to public Downloads, so both
                    // storage permissions are needed. Without them, the text and image URL are
                    // stored and the decision moves to onRequestPermissionsResult.
                    if (readPermissionCheck == PackageManager.PERMISSION_GRANTED && writePermissionCheck == PackageManager.PERMISSION_GRANTED) {
                        sendSMS(smsBody, imageUrl);
                    } else {
                        // We will need to know what to do after permissions are granted, so store that info
                        pendingSmsBody = smsBody;
                        pendingSmsImageUrl = imageUrl;
                        ActivityCompat.requestPermissions(AvonRepWebViewActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                EXTERNAL_STORAGE_FOR_SMS_REQUEST);
                    }
                } else {
                    sendSMS(smsBody, null);
                }
            }
        }

        @JavascriptInterface
        public void shareToEmail(String rawData) {
            Gson gson = new Gson();
            SharePinModel model = gson.fromJson(rawData, SharePinModel.class);

            if (model != null && model.type != null) {
                StringBuilder email = new StringBuilder("mailto:");
                String subj = model.mail_to_subject;
                // The body is never null after this line, so whenever there is a subject both
                // subject and body are added. With subject "Hi" and body "Look x", the result is
                // mailto:?subject=Hi&body=Look%20x.
                String body = model.mail_to_body != null ? model.mail_to_body + " " : "";

                switch (model.type) {
                    case "video":
                        body += model.video_short_url;
                        break;
                    default:
                       body += model.destination_url_protocol + model.short_url;
                }

                if (subj != null) {
                    email.append("?subject=" + Uri.encode(subj));
                    if (body != null) {
                        email.append("&body=" + Uri.encode(body));
                    }
                }

                String uri = email.toString();
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
                startActivity(Intent.createChooser(mailIntent, "Send"));
            }
        }

        @JavascriptInterface
        public void shareToGooglePlus(String rawData) {
            Gson gson = new Gson();
            SharePinModel model = gson.fromJson(rawData, SharePinModel.class);

            if (model != null && model.type != null) {
                if (model.type.equals("video")) {
                    // Videos share share_url with a WATCH call to action that points to the same
                    // URL with "&type=video" added. Other types share short_url as plain text.
                    String url = model.destination_url_protocol + model.share_url;

                    PlusShare.Builder shareIntentBuilder = new PlusShare.Builder(AvonRepWebViewActivity.this);
                    shareIntentBuilder
                            .addCallToAction("WATCH",
                                    Uri.parse(url + "&type=video"),
                                    "/pages/create");
                    shareIntentBuilder.setContentUrl(Uri.parse(url));
                    shareIntentBuilder.setText("");
                    // Request code 0 matches none of the routed codes in onActivityResult, so its
                    // result reaches only callbackManager.
                    startActivityForResult(shareIntentBuilder.getIntent(), 0);
                } else {
                    String url = model.destination_url_protocol + model.short_url;

                    Intent intent = new PlusShare.Builder(AvonRepWebViewActivity.this)
                            .setType("text/plain")
                            .setText("")
                            .setContentUrl(Uri.parse(url))
                            .getIntent();

                    startActivityForResult(intent, 0);
                }
            }
        }

        @JavascriptInterface
        public void reportSizes(String rawData) {
            Gson gson = new Gson();
            ReportSizeModel model = gson.fromJson(rawData, ReportSizeModel.class);

            if (model != null) {
                if (model.route != null) {
                       // The page's scroll position and height are passed to ProgressWebView only
                       // when a route is named and the height is positive.
                       if (model.height > 0) {
                           webView.setScroll(model.scrolltop, model.height);
                       }
                 }
            }
        }


        @JavascriptInterface
        public void initFileUpload(boolean fromAnyVersion) {
            Toast.makeText(AvonRepWebViewActivity.this, "File Upload button clicked on 4.4.x", Toast.LENGTH_SHORT).show();
            Intent pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            pickIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            pickIntent.setType("image/*");
            pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Use FLAG_GRANT_WRITE_URI_PERMISSION flags here if readwrite is required

            Intent chooserIntent = Intent.createChooser(pickIntent, "");


            // The result comes back under PICK_IMAGE_4_4_REQUEST, where it is turned into a JPEG
            // data URL and passed to submitFileUpload.
            startActivityForResult(chooserIntent, PICK_IMAGE_4_4_REQUEST);
        }

    }

    /**
     * Request code used by shareToSms when it asks for both storage permissions.
     */
    private static final int EXTERNAL_STORAGE_FOR_SMS_REQUEST = 148;

    /**
     * Saved by shareToSms before it asks for permissions and read here once the user answers.
     */
    private String pendingSmsBody;
    private String pendingSmsImageUrl;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE_FOR_SMS_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Results follow the request order, [READ, WRITE]. With both granted the image
                    // is sent; with read only, or with a denial, the text is sent alone.
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        if (pendingSmsBody != null && pendingSmsImageUrl != null) {
                            sendSMS(pendingSmsBody, pendingSmsImageUrl);
                        }
                    } else {
                        if (pendingSmsBody != null) {
                            sendSMS(pendingSmsBody, null); // Since we don't have permission to write to external storage
                        }
                    }

                } else {
                    if (pendingSmsBody != null) {
                        sendSMS(pendingSmsBody, null); // Since we don't have permission to read or write external storage
                    }
                }
            }
        }
    }

    /**
     * The subscriber is attached before onNext, because a PublishSubject only delivers to
     * subscribers already present when it emits. The download runs on the io scheduler and the
     * chooser starts on the main thread. The extras below are set before the emission, so they are
     * in the intent before the chooser can start.
     */
    private void sendSMS(String smsBody, String imageUrl) {
        final Intent smsIntent = new Intent(android.content.Intent.ACTION_SEND);
        final PublishSubject<String> imageUrlSubject = PublishSubject.create();

        Observable<String> observable = imageUrlSubject.asObservable();

        observable.flatMap(new Func1<String, Observable<Uri>>() {
                    @Override
                    public Observable<Uri> call(final String imgUrl) {
                        return Observable.defer(new Func0<Observable<Uri>>() {
                                    @Override
                                    public Observable<Uri> call() {
                                        return Observable.just(saveURLtoLocalUri(imgUrl));
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                })
                .subscribe(new Action1<Uri>() {
                    @Override
                    public void call(Uri imageUri) {
                        if (imageUri != null) {
                            smsIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            // The type matches the PNG that saveURLtoLocalUri writes. Without an
                            // image the intent carries only the text extras.
                            smsIntent.setType("image/png");
                        }

                        startActivity(Intent.createChooser(smsIntent, "Send"));
                    }
                });

        // The body goes in both "sms_body" and EXTRA_TEXT, so messaging apps that read either key
        // get the text.
        smsIntent.putExtra("sms_body", smsBody);
        smsIntent.putExtra(Intent.EXTRA_TEXT, smsBody);

        imageUrlSubject.onNext(imageUrl);
        imageUrlSubject.onCompleted();
     }

    /**
     * Runs on the io scheduler because it downloads over the network. It returns a file Uri for a
     * PNG copy in public Downloads, or null for a null or malformed URL, an I/O failure, or data
     * that is not an image.
     */
    private Uri saveURLtoLocalUri(String modifiedImageUrl) {
        Uri bmpUri = null;

        try {
            if (modifiedImageUrl != null) {
                URL imageUrl = new URL(modifiedImageUrl);
                InputStream in = imageUrl.openConnection().getInputStream();
                Bitmap bm;
                try {
                    bm = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

                // Content that is no image, such as an error page, decodes to null: the text is
                // sent alone.
                if (bm != null) {
                    // The current time in the name gives each share its own file, so earlier
                    // images are not overwritten.
                    File file = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), "mms_image_" + System.currentTimeMillis() + ".png");
                    // The Downloads directory may not exist yet, so it is created before the
                    // stream opens.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // PNG is lossless, so the quality value 90 has no effect here.
                        bm.compress(Bitmap.CompressFormat.PNG, 90, out);
                    } finally {
                        out.close();
                    }
                    bmpUri = Uri.fromFile(file);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmpUri;
    }
}
