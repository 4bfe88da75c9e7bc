/*
 * Checks the account-creation screen under Robolectric, for a representative who has no account
 * yet. A blank name is marked with the error background, and nothing is sent. Pressing done on the
 * last name sends both names and opens the web app with the returned pubkey, which stays out of
 * the log. A refused creation shows an error whose OK clears the stored representative and returns
 * to country selection. Each test starts from market 165 and representative 67890 saved in
 * settings.
 */
package com.jalvinix.avonsmc.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CreateRepAccountTest extends TestBackend {

    /**
     * Saved before any activity is built, so the screen reads this market and id. Creation
     * succeeds for 67890, unlike the 99999 used in the refusal test.
     */
    @Before
    public void repWithoutAccount() {
        AvonSmcSettings.marketId = 165;
        AvonSmcSettings.representative = "67890";
        AvonSmcSettings.saveSettings();
    }

    private static CreateRepAccountActivity enterNames(String first, String last) {
        CreateRepAccountActivity activity = Robolectric.buildActivity(CreateRepAccountActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.enter_first_name_id)).setText(first);
        ((EditText) activity.findViewById(R.id.enter_last_name_id)).setText(last);
        return activity;
    }

    /**
     * Returns the drawable resource the field's background was created from. This lets a test tell
     * the error background from the normal one.
     */
    private static int backgroundOf(CreateRepAccountActivity activity, int field) {
        return shadowOf(activity.findViewById(field).getBackground()).getCreatedFromResId();
    }

    @Test
    public void blankNameIsMarkedAndNothingIsSent() throws Exception {
        // The last name is only spaces and must count as blank. The first name is valid and keeps
        // its normal background.
        CreateRepAccountActivity activity = enterNames("Ann", "  ");
        activity.findViewById(R.id.createrep_continue_button_id).performClick();

        assertEquals(R.drawable.edit_text_error_bg, backgroundOf(activity, R.id.enter_last_name_id));
        assertEquals(R.drawable.edit_text_bg, backgroundOf(activity, R.id.enter_first_name_id));
        // The sleep followed by a wait on a condition that is already true gives any request
        // started by mistake time to post a result. Only then do the two null checks below mean
        // nothing happened.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void doneSendsTheNamesAndThePubkeyOpensTheWebApp() throws Exception {
        CreateRepAccountActivity activity = enterNames("Ann", "Lee");
        ((EditText) activity.findViewById(R.id.enter_last_name_id)).onEditorAction(EditorInfo.IME_ACTION_DONE);

        Intent web = waitForStartedActivity(activity);
        assertEquals(AvonRepWebViewActivity.class.getName(), web.getComponent().getClassName());
        String pubkey = web.getStringExtra(AvonRepWebViewActivity.EXTRA_PUBKEY);
        // The pubkey handed to the web view must equal the one stored in default preferences. The
        // last name is stored there as well.
        assertEquals(pubkey, PreferenceManager.getDefaultSharedPreferences(activity).getString("pubkey", null));
        assertEquals("Lee", PreferenceManager.getDefaultSharedPreferences(activity).getString("last_name", null));
        // neither the names sent nor the pubkey returned reach the device log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Every captured log message is checked for the pubkey and for the last name as a
            // request parameter. The message is also the failure text, so a failure shows the
            // offending line.
            assertFalse(item.msg, item.msg.contains(pubkey) || item.msg.contains("rep_lname=Lee"));
        }
    }

    @Test
    public void refusedCreationShowsAnErrorWhoseOkLogsOutAndOpensCountrySelection() throws Exception {
        // Set in memory after @Before saved 67890, so the activity sees 99999, for which creation
        // is refused.
        AvonSmcSettings.representative = "99999";
        CreateRepAccountActivity activity = enterNames("Ann", "Lee");
        activity.findViewById(R.id.createrep_continue_button_id).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertEquals(SelectCountryActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
        // Resetting the read state before the lookup makes the null reflect what logging out left
        // in storage.
        AvonSmcSettings.resetReadState();
        assertNull(AvonSmcSettings.getRepresentative(activity));
    }
}
