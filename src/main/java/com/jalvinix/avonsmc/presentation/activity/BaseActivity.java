/*
 * Base class for the app's screens. It keeps the application object, refreshes the toolbar title
 * from translations on each resume, and reports app activation to the Facebook events logger on
 * resume and pause. Its dialog helpers offer a retry prompt that reruns an action once the network
 * is back, and a two-button prompt that waits in pendingTwoButtonDialog until the activity is
 * resumed. goToPostLoadActivity picks the next screen from the stored market id and pubkey. When a
 * pubkey exists, it first syncs push settings, which may ask a new rep to opt in.
 */
package com.jalvinix.avonsmc.presentation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvinix.avonsmc.AvonSmcApplication;
import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.Constants;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.UrbanAirshipManager;
import com.jalvinix.avonsmc.pojo.MarketConfig;
import com.jalvinix.avonsmc.pojo.PushNotificationState;
import com.jalvinix.avonsmc.pojo.PushNotificationUserState;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    protected static final String CLASSTAG = BaseActivity.class.getSimpleName();

    /**
     * Cast from the application context in onCreate; the toolbar, market and push helpers read
     * translations and markets through it.
     */
    protected AvonSmcApplication mApplication;

    /**
     * Found lazily by updateToolbarTitle. It stays null on layouts without toolbar_title_text, and
     * the title is then left alone.
     */
    protected TextView toolbarTitle;

    /**
     * At most one prompt is kept. A new showTwoButtonDialog call dismisses the previous one, and
     * onDestroy dismisses whatever is left.
     */
    private AlertDialog twoButtonDialog;

    /**
     * Holds the most recent retry dialog so that onDestroy can dismiss it; each new prompt
     * overwrites it.
     */
    private AlertDialog checkConnectionDialog;

    /**
     * True only between onResume and onPause; showTwoButtonDialog holds its dialog back while it is
     * false.
     */
    private boolean isRunning;

    /**
     * A two-button dialog asked for while not running; onResume shows it.
     */
    private Runnable pendingTwoButtonDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This throws ClassCastException unless the manifest names AvonSmcApplication as the
        // application class.
        mApplication = (AvonSmcApplication) getApplicationContext();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the pending dialog is replayed below, so the replayed showTwoButtonDialog
        // call shows the dialog instead of deferring it again.
        isRunning = true;

        AppEventsLogger.activateApp(this);

        // Runs on every resume, so a translation that arrived while the screen was paused replaces
        // the layout title.
        updateToolbarTitle();

        if (pendingTwoButtonDialog != null) {
            // Cleared before running, so the replayed call starts from an empty slot.
            Runnable showDialog = pendingTwoButtonDialog;
            pendingTwoButtonDialog = null;
            showDialog.run();
        }
    }

    protected void updateToolbarTitle() {

        // The view is cached only once it exists, so later calls retry the lookup until the layout
        // has it.
        if (toolbarTitle == null) {
            View v = findViewById(R.id.toolbar_title_text);
            if (v != null) {
                toolbarTitle = (TextView) v;
            }

        }

        if (toolbarTitle != null) {
            String translation = mApplication.getTranslationsEntryValue(Constants.TR_ID_main_title);
            // A missing or blank translation keeps the layout's own text; for example, "  " trims
            // to length 0 and is skipped.
            if (translation != null && translation.trim().length () > 0) {
                toolbarTitle.setText(translation);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, showTwoButtonDialog stores its request instead of showing it.
        isRunning = false;
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public boolean onNavigateUp() {
        // Leaving by the up or back button drops the stored deep-link path so that it is not
        // replayed later.
        clearPendingDeepLink();
        return super.onNavigateUp();
    }

    @Override
    public void onBackPressed() {
        clearPendingDeepLink();
        super.onBackPressed();
    }

    private void clearPendingDeepLink() {
        AvonSmcSettings.clearPendingDeeplinkPath(getApplicationContext());
    }

    /**
     * Checks a network state if it is available or not, if it is available then execute the runnable,
     * if not prompt a dialog to try again.
     * */
    protected void checkForInternetOrRun(final Runnable action) {
        // The network is checked on the calling thread. When connected, the action runs on the UI
        // thread; otherwise the user gets a retry prompt that repeats this same check.
        boolean isConnected = AvonSmcSettings.IsNetworkAvailable(getApplicationContext());
        if(!isConnected) {
            promptCheckInternetConnection(action);
        }
        else
            runOnUiThread(action);
    }

    private void promptCheckInternetConnection(final Runnable action) {

        // No dialog is built for a finishing activity, and the action is then dropped.
        if(isFinishing())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SMCTransparentDialog);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_check_internet_connection,null);

        final Button b = (Button)mView.findViewById(R.id.checkconnection_retry_button_id);

        // Not cancelable, so the back button does not close it and the retry button is the way
        // out.
        final AlertDialog dialog = builder.setView(mView).setCancelable(false).create();
        checkConnectionDialog = dialog;

        if(b != null ) {
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled first so that a second tap cannot start a second check. If the
                    // network is still down, a fresh dialog is built before this one is dismissed.
                    b.setEnabled(false);
                    checkForInternetOrRun(action);
                    if(dialog != null && dialog.isShowing())
                        dialog.dismiss();
                }
            });
        }

        dialog.show();
    }

    protected void showRetryError(Runnable action)
    {
        // Uses the same prompt as the offline case, so the action runs only after a retry tap and
        // a passing network check.
        promptCheckInternetConnection(action);
    }

    protected void showTwoButtonDialog(final Runnable positiveAction, final Runnable negativeAction, final String title, final String prompt)
    {
        // Skipped while finishing; neither action runs then. In the background it waits for
        // onResume.
        if(this.isFinishing())
            return;
        if(!isRunning) {
            // Only one deferred request is kept; a later call made while paused replaces an
            // earlier one.
            pendingTwoButtonDialog = new Runnable() {
                @Override
                public void run() {
                    showTwoButtonDialog(positiveAction, negativeAction, title, prompt);
                }
            };
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SMCTransparentDialog);
        View mView = getLayoutInflater().inflate(R.layout.alert_dialog_prompt,null);

        // A null title or prompt leaves the layout's default text in place.
        if(title != null)
            ((TextView)mView.findViewById(R.id.alert_dialog_title_id)).setText(title);

        if(prompt != null)
            ((TextView)mView.findViewById(R.id.alert_dialog_prompt_id)).setText(prompt);

        final Button positiveButton = (Button)mView.findViewById(R.id.button_ok);
        final Button negativeButton = (Button)mView.findViewById(R.id.button_no_thanks);

        // Replaces any prompt still on screen, and that prompt's button actions then never run.
        if(twoButtonDialog != null)
            twoButtonDialog.dismiss();

        // Not cancelable, so the user must tap one of the visible buttons.
        twoButtonDialog = builder.setView(mView).setCancelable(false).create();

        twoButtonDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Both buttons get the larger of their two widths as a minimum; for example,
                // widths 180 and 240 give both a minimum of 240.
                int minWidth = Math.max(positiveButton.getWidth(), negativeButton.getWidth());
                positiveButton.setMinWidth(minWidth);
                negativeButton.setMinWidth(minWidth);
            }
        });

        if(positiveButton != null) {
            if(positiveAction != null) {
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Disabled so that a double tap cannot run the action twice. runOnUiThread
                        // runs the action at once on this UI thread, before the dismiss.
                        positiveButton.setEnabled(false);
                        runOnUiThread(positiveAction);
                        if(twoButtonDialog != null && twoButtonDialog.isShowing())
                            twoButtonDialog.dismiss();
                    }
                });
            }
            else
            {
                // A null action hides its button; showConfirmDialog relies on this to show only
                // the positive button.
                positiveButton.setVisibility(View.GONE);
            }
        }

        if(negativeButton != null)
        {
            if(negativeAction != null) {
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same guard as the positive button: disable, run the action, then
                        // dismiss.
                        negativeButton.setEnabled(false);
                        runOnUiThread(negativeAction);
                        if(twoButtonDialog != null && twoButtonDialog.isShowing())
                            twoButtonDialog.dismiss();
                    }
                });
            }
            else
            {
                negativeButton.setVisibility(View.GONE);
            }
        }

        twoButtonDialog.show();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissed here so the dialog windows do not outlive the activity.
        if(twoButtonDialog != null)
            twoButtonDialog.dismiss();
        if(checkConnectionDialog != null)
            checkConnectionDialog.dismiss();
    }

    protected void showConfirmDialog(Runnable confirmAction, String title, String prompt)
    {
        // A no-op replaces null because a null positive action would hide the only button, leaving
        // a non-cancelable dialog with no way out.
        if(confirmAction == null)
            confirmAction = new Runnable() {
                @Override
                public void run() {

                }
            };

        // Falls back to the generic error strings, which is how showConfirmErrorDialog gets its
        // stock message.
        String dialogTitle = title != null ? title : getString(R.string.str_error_title);
        String dialogPrompt = prompt != null ? prompt : getString(R.string.str_error_message);

        showTwoButtonDialog(confirmAction,null, dialogTitle, dialogPrompt );
    }

    protected void showConfirmErrorDialog(Runnable confirmAction)
    {
        showConfirmDialog(confirmAction, null, null);
    }

    /**
     * Determines which screen to go to after the data load, e.g. country pick, sign in, web view.
     * */
    @SuppressWarnings("unchecked")
    protected void goToPostLoadActivity() {
        // Screens are chosen in order: with no market, country selection; with a market id above
        // zero, sign-in; and a non-empty pubkey overrides both with the web view. For example,
        // marketId 0 with a pubkey still opens the web view.
        Class clazz = SelectCountryActivity.class;
        final int marketId = AvonSmcSettings.getMarketId();
        if (marketId > 0) {
            clazz = SignInActivity.class;
        }
        final String pubkey = AvonSmcSettings.getPubkey();

        if (pubkey != null && pubkey.length() > 0) {
            clazz = AvonRepWebViewActivity.class;
            final Class clazz2 = clazz;
            // Push settings are synced first, and the next screen starts only in onComplete; for a
            // new rep, that waits until a button in the opt-in dialog is tapped.
            updatePushSettingsFromStorePostLogin(new Runnable() {
                @Override
                public void run() {
                    startPostLoadActivity(clazz2, pubkey, marketId);
                }
            });
        } else {
            // Without a pubkey the screen starts at once, and the null or empty pubkey is passed
            // along as the extra.
            startPostLoadActivity(clazz, pubkey, marketId);
        }
    }


    /**
     * Starts the AvonRepWebViewActivity (restart).
     */
    protected void startWebViewActivity() {
        // Reads the market id and pubkey fresh from settings, then finishes this activity so that
        // it leaves the back stack.
        Intent myIntent = new Intent(this, AvonRepWebViewActivity.class);
        myIntent.putExtra(AvonRepWebViewActivity.EXTRA_MARKET_ID, AvonSmcSettings.getMarketId());
        myIntent.putExtra(AvonRepWebViewActivity.EXTRA_PUBKEY, AvonSmcSettings.getPubkey());
        startActivity(myIntent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
    /**
     * Start the activity that is to be loaded after data fetching.
     */
    @SuppressWarnings("unchecked")
    private void startPostLoadActivity(Class clazz, String pubkey, int marketId) {
        Intent i = new Intent(this, clazz);
        i.putExtra(AvonRepWebViewActivity.EXTRA_PUBKEY, pubkey);
        i.putExtra(AvonRepWebViewActivity.EXTRA_MARKET_ID, marketId);
        startActivity(i);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        System.gc();
        // Finishing removes this screen, so pressing back on the next one does not return here.
        finish();
    }

    protected void updatePushSettingsFromStorePostLogin(final Runnable onComplete) {
        // Stored state is keyed by rep ID, so entries for other reps on this device are kept when
        // this rep's entry is written.
        final PushNotificationUserState state = AvonSmcSettings.getPushNotificationSettingsByUser(this);
        final String repID = AvonSmcSettings.getRepresentative(this);

        //Always register the user, unique ID, with urban air ship
        UrbanAirshipManager.addNamedUser(repID);
        // No stored users at all means this rep is new, so the opt-in prompt is shown.
        if (state == null || state.users == null || state.users.size() <= 0) {
            addNewUserToPushNotifications(onComplete, state, repID);
        }
        else {
            if (state.users.containsKey(repID)) {
                PushNotificationState userState = state.users.get(repID);
                HashMap<String, Boolean> pushStates = userState.pushState;
                Set<String> keys = pushStates.keySet();
                for (String key : keys) {
                    boolean enabled = pushStates.get(key).booleanValue();
                    // The master flag switches push on or off globally, and every other key is
                    // applied as a tag with its stored value. For example,
                    // {push_notifications_enabled: false, new_content_enabled: true} disables push
                    // but still calls updateTag with true.
                    if(key.equals("push_notifications_enabled"))
                    {
                        if(enabled)
                            UrbanAirshipManager.enableGlobalPushNotifications();
                        else
                            UrbanAirshipManager.disableGlobalPushNotifications();
                    }
                    else
                    UrbanAirshipManager.updateTag(key, enabled);
                }
                UrbanAirshipManager.addMarketTag(AvonSmcSettings.getMarketId());
                // Posted through runOnUiThread so that the caller always continues on the UI
                // thread.
                runOnUiThread(onComplete);
            } else {
                // A rep missing from a non-empty map is treated like a first login.
                addNewUserToPushNotifications(onComplete, state, repID);
            }
        }

    }

    protected void addNewUserToPushNotifications(final Runnable onComplete, PushNotificationUserState state, final String repID)
    {
        // When state is null, the positive action and the code below build separate holders. Each
        // ends up holding only this rep, so either saved result is the same.
        final PushNotificationUserState finalState = state == null ? new PushNotificationUserState() : state;
        Runnable positiveAction = new Runnable() {
            @Override
            public void run() {
                PushNotificationState newState = new PushNotificationState();
                newState.pushState = new HashMap<>();
                newState.pushState.put("push_notifications_enabled", true);
                UrbanAirshipManager.enableGlobalPushNotifications();
                newState.pushState.put("new_content_enabled", true);
                UrbanAirshipManager.updateTag("new_content_enabled", true);
                newState.pushState.put("share_visited_enabled", true);
                UrbanAirshipManager.updateTag("share_visited_enabled", true);
                newState.pushState.put("share_activity_enabled", true);
                UrbanAirshipManager.updateTag("share_activity_enabled", true);
                newState.pushState.put("admin_message_enabled", true);
                UrbanAirshipManager.updateTag("admin_message_enabled", true);
                UrbanAirshipManager.addMarketTag(AvonSmcSettings.getMarketId());
                UrbanAirshipManager.addNamedUser(repID);
                // onComplete runs before the on flags are saved; on the UI thread it runs
                // immediately, so the next screen has already been started when the save happens.
                runOnUiThread(onComplete);
                if (finalState.users == null)
                    finalState.users = new HashMap<>();
                finalState.users.put(repID, newState);
                AvonSmcSettings.setPushNotificationSettingsByUser(BaseActivity.this, finalState);
            }
        };

        //add new user
        showTwoButtonDialog(positiveAction, onComplete, null, null);
        // The dialog does not block, so this runs first: every flag is stored and sent as off. "No
        // thanks" just continues with that state. In the background the dialog waits for onResume;
        // if it was skipped because the activity is finishing, onComplete never runs.
        PushNotificationState newState = new PushNotificationState();
        newState.pushState = new HashMap<>();
        newState.pushState.put("push_notifications_enabled", false);
        UrbanAirshipManager.disableGlobalPushNotifications();
        newState.pushState.put("new_content_enabled", false);
        UrbanAirshipManager.updateTag("new_content_enabled", false);
        newState.pushState.put("share_visited_enabled", false);
        UrbanAirshipManager.updateTag("share_visited_enabled", false);
        newState.pushState.put("share_activity_enabled", false);
        UrbanAirshipManager.updateTag("share_activity_enabled", false);
        newState.pushState.put("admin_message_enabled", false);
        UrbanAirshipManager.updateTag("admin_message_enabled", false);
        UrbanAirshipManager.addMarketTag(AvonSmcSettings.getMarketId());
        UrbanAirshipManager.addNamedUser(repID);
        // A fresh holder is made only when none was passed; otherwise the caller's state is
        // updated in place, keeping other reps' entries.
        if (state == null)
            state = new PushNotificationUserState();

        if (state.users == null)
            state.users = new HashMap<>();
        state.users.put(repID, newState);
        // Saved right away, so the all-off state persists even if the prompt is never answered.
        AvonSmcSettings.setPushNotificationSettingsByUser(this, state);
    }

    @SuppressWarnings("unchecked")
    protected Pair<Integer, String> [] getLiveMarketArray()
    {

        // Stays null, not empty, when no live markets are known, so callers must handle null.
        Pair<Integer, String> [] liveMarketArray = null;
        ArrayList<Integer> liveMarkets = mApplication.getLiveMarkets();
        if(liveMarkets != null && liveMarkets.size() > 0) {
            ArrayList<Pair<Integer, String> > array = new ArrayList<>();
            LinkedHashMap<Integer, String> availableMarkets = getAvailableMarkets();
            // Follows the order of the live list and drops ids that have no config; for example,
            // live ids [1, 5] with a config only for 1 yield a single pair.
            for(Integer key : liveMarkets) {
                String value = availableMarkets.get(key);
                if (value != null)
                    array.add(new Pair<>(key, value));
            }
            // A raw Pair array is filled into the generic type here, which is the unchecked
            // conversion the annotation silences.
            liveMarketArray = array.toArray(new Pair[array.size()]);
        }
        return liveMarketArray;
    }

    protected LinkedHashMap<Integer, String> getAvailableMarkets()
    {
        LinkedHashMap<Integer, String> markets = new LinkedHashMap<>();
        HashMap<String, MarketConfig> configs = mApplication.getMarketConfigs();
        // Each config key must parse as a decimal integer, or Integer.valueOf throws
        // NumberFormatException. A null config gets a label such as "Market 12".
        for(String mId : configs.keySet()) {
            MarketConfig config = configs.get(mId);
            markets.put(Integer.valueOf(mId), config != null ? config.display_name : "Market " + mId);
        }
        return markets;
    }

    /**
     * Wrap context for calligraphy library. Used to set our custom fonts.
     * */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity uses it, so the font library applies its
        // fonts to every view this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * These visibility setters tolerate null: a null view is ignored instead of throwing.
     */
    protected void makeVisible(View v)
    {
        if(v != null)
            v.setVisibility(View.VISIBLE);
    }

    protected void makeGone(View v)
    {
        if(v != null)
            v.setVisibility(View.GONE);
    }

    protected void makeInvisible(View v)
    {
        if(v != null)
            v.setVisibility(View.INVISIBLE);
    }
}
