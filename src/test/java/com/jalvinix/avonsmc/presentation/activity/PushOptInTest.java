/*
 * Checks the push-notification prompt after sign-in, for representative 12345 in market 165. A rep
 * with no stored push settings first gets five all-off settings stored, push disabled, the named
 * user set and only the market tag. Then a dialog appears, and its answer turns every setting on
 * or leaves all of them off before the completion callback runs. A rep routed while the activity
 * is paused is asked only on resume. A rep with stored settings has them replayed without any
 * dialog. The completed flag records whether the callback passed in has run.
 */
package com.jalvinix.avonsmc.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.TestBackend;
import com.jalvinix.avonsmc.UrbanAirshipManager;
import com.jalvinix.avonsmc.pojo.PushNotificationState;
import com.jalvinix.avonsmc.pojo.PushNotificationUserState;
import com.urbanairship.UAirship;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PushOptInTest extends TestBackend {

    /**
     * These are the per-type settings that become tags when the rep accepts. The stored map holds
     * five entries, one more than this list.
     */
    private static final List<String> SUBTYPES = Arrays.asList(
            "new_content_enabled", "share_visited_enabled", "share_activity_enabled", "admin_message_enabled");

    private SignInActivity activity;
    /**
     * Set true by the completion callback. JUnit builds a new test object for each method, so
     * every test starts with it false.
     */
    private final AtomicBoolean completed = new AtomicBoolean();

    /**
     * Saved before the activity is built, so settings read during setup belong to 12345 in market
     * 165.
     */
    @Before
    public void signedInRep() {
        AvonSmcSettings.marketId = 165;
        AvonSmcSettings.representative = "12345";
        AvonSmcSettings.saveSettings();
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    /**
     * Reads back the push-state map stored for 12345. If no entry exists for that rep, this throws
     * NullPointerException.
     */
    private HashMap<String, Boolean> stored() {
        return AvonSmcSettings.getPushNotificationSettingsByUser(activity).users.get("12345").pushState;
    }

    /**
     * Shared body of the two new-rep tests; button is the dialog button to press. The callback
     * must not have run before the answer, and must have run after the click and a main-looper
     * idle.
     */
    private void askNewRepAndAnswer(int button) {
        activity.updatePushSettingsFromStorePostLogin(() -> completed.set(true));

        // stored and sent as all off at once, before any answer
        assertEquals(5, stored().size());
        assertFalse(stored().containsValue(true));
        assertFalse(UrbanAirshipManager.isPushEnabled());
        assertEquals("12345", UAirship.shared().getNamedUser().getId());
        // Before any answer only the market tag is present. No per-type tags exist while
        // everything is off.
        assertEquals(new HashSet<>(Arrays.asList("market_165")), UrbanAirshipManager.getTags());
        assertFalse(completed.get());

        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Idling the main looper runs the work the click posted. Only after that can the
        // completion flag be expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed.get());
    }

    @Test
    public void newRepAcceptingTurnsEverySettingOn() {
        askNewRepAndAnswer(R.id.button_ok);

        assertTrue(UrbanAirshipManager.isPushEnabled());
        // Accepting adds every per-type tag and leaves no stored value false.
        assertTrue(UrbanAirshipManager.getTags().containsAll(SUBTYPES));
        assertFalse(stored().containsValue(false));
    }

    @Test
    public void newRepDecliningKeepsEverySettingOff() {
        askNewRepAndAnswer(R.id.button_no_thanks);

        assertFalse(UrbanAirshipManager.isPushEnabled());
        assertFalse(stored().containsValue(true));
    }

    @Test
    public void newRepRoutedWhilePausedIsAskedOnResumeThenOpensTheWebApp() throws Exception {
        AvonSmcSettings.pubkey = "pk-12345";
        AvonSmcSettings.saveSettings();
        // Paused right after setup, so the activity exists but is not in the foreground when
        // routing starts.
        ActivityController<SignInActivity> paused = Robolectric.buildActivity(SignInActivity.class).setup().pause();

        // Routing a new rep while paused must not show the dialog yet. After resume the dialog
        // appears, and accepting it continues to the web app, because a pubkey is saved.
        paused.get().goToPostLoadActivity();
        assertNull(ShadowDialog.getLatestDialog());
        paused.resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        Intent web = waitForStartedActivity(paused.get());
        assertEquals(AvonRepWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(UrbanAirshipManager.isPushEnabled());
    }

    @Test
    public void knownRepsStoredSettingsAreReplayedWithoutAsking() {
        // The stored state has push on, one type on, one type off and two types absent. Only the
        // type set true becomes a tag, next to market_165.
        PushNotificationState state = new PushNotificationState();
        state.pushState = new HashMap<>();
        state.pushState.put("push_notifications_enabled", true);
        state.pushState.put("new_content_enabled", true);
        state.pushState.put("share_visited_enabled", false);
        PushNotificationUserState users = new PushNotificationUserState();
        users.users = new HashMap<>();
        users.users.put("12345", state);
        AvonSmcSettings.setPushNotificationSettingsByUser(activity, users);

        activity.updatePushSettingsFromStorePostLogin(() -> completed.set(true));
        // No dialog is shown, but the callback still has to run once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(completed.get());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(UrbanAirshipManager.isPushEnabled());
        assertEquals(new HashSet<>(Arrays.asList("new_content_enabled", "market_165")), UrbanAirshipManager.getTags());
        assertEquals("12345", UAirship.shared().getNamedUser().getId());
    }
}
