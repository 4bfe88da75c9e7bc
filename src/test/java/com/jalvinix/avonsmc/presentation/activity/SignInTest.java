/*
 * Checks the sign-in screen under Robolectric for market 165. Screen texts come from the
 * application's translations map, and continue is enabled only for a well-formed rep id and
 * password. A successful sign-in either passes the push prompt and opens the web app with the
 * saved pubkey, or opens account creation. Failures show the translated error or the raw key as a
 * fallback. The help, forgot-password and privacy links open their targets. Tests that redirect
 * the app with pointAt are undone by the @After method.
 */
package com.jalvinix.avonsmc.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvinix.avonsmc.AvonSmcApplication;
import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.Constants;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends TestBackend {

    /**
     * Market 165 is saved before any activity is built, so every sign-in here is against that
     * market.
     */
    @Before
    public void selectUnitedStates() {
        AvonSmcSettings.marketId = 165;
        AvonSmcSettings.saveSettings();
    }

    /**
     * Runs after every test, so an endpoint that cannot answer is never left in place for the next
     * test.
     */
    @After
    public void pointBackAtBackend() {
        pointAtBackend();
    }

    /**
     * Builds a new map from alternating key and value arguments and installs it as the
     * translations. For example, translate(a, "x", b, "y") maps a to x and b to y, while
     * translate() installs an empty map. Arguments must come in pairs; an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static void translate(String... keysAndValues) {
        HashMap<String, String> translations = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            translations.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        AvonSmcApplication.getInstance().setTranslationsMap(translations);
    }

    /**
     * Builds a fresh sign-in screen and fills it. The overload below fills an existing screen, so
     * many inputs can be tried on one activity.
     */
    private static SignInActivity fill(String rep, String password) {
        return fill(Robolectric.buildActivity(SignInActivity.class).setup().get(), rep, password);
    }

    private static SignInActivity fill(SignInActivity activity, String rep, String password) {
        ((EditText) activity.findViewById(R.id.enter_representative_id)).setText(rep);
        ((EditText) activity.findViewById(R.id.enter_password_id)).setText(password);
        return activity;
    }

    /**
     * Refills both fields and reports whether continue is now enabled. Each call judges one rep id
     * and password pair on its own.
     */
    private static boolean canContinue(SignInActivity activity, String rep, String password) {
        return fill(activity, rep, password).findViewById(R.id.signin_continue_button_id).isEnabled();
    }

    /**
     * Signs in on a new screen, waits for a dialog and returns its prompt text.
     */
    private static String errorShownAfterSignIn(String rep, String password) throws InterruptedException {
        fill(rep, password).findViewById(R.id.signin_continue_button_id).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_prompt_id)).getText().toString();
    }

    @Test
    public void formShowsTranslationsAndEnablesContinueForValidCredentials() {
        // Translations are installed before the activity is built, so the title, prompt, hint and
        // button read them during setup.
        translate(Constants.TR_ID_login_title, "Welcome", Constants.TR_ID_login_description, "Sign in here",
                Constants.TR_ID_login_label_user, "Account number", Constants.TR_ID_login_button_submit, "Go");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        assertEquals("Welcome", ((TextView) activity.findViewById(R.id.sign_in_title_id)).getText().toString());
        assertEquals("Sign in here", ((TextView) activity.findViewById(R.id.sign_in_prompt_id)).getText().toString());
        assertEquals("Account number", ((TextInputLayout) activity.findViewById(R.id.input_layout_rep_id)).getHint().toString());
        Button continueButton = activity.findViewById(R.id.signin_continue_button_id);
        assertEquals("Go", continueButton.getText().toString());
        // Continue starts disabled while the fields are empty. It turns on for 00012345, which has
        // eight characters, with secret12.
        assertFalse(continueButton.isEnabled());
        assertTrue(canContinue(activity, "00012345", "secret12"));
    }

    @Test
    public void continueNeedsARepIdOfOneToEightAndAPasswordOfSixToSixteenAllowedCharacters() {
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Boundaries traced through the cases below: a rep id of 1 or 8 characters passes, while 0
        // or 9 fail. A password of 6 or 16 characters passes, while 5 or 17 fail. A space, a
        // percent sign or an accented letter fails, while hyphen, underscore and the symbols in
        // this first case are accepted.
        assertTrue(canContinue(activity, "1", "ab-_!~[]{}|\\/?"));
        assertFalse(canContinue(activity, "", "secret12"));
        assertFalse(canContinue(activity, "123456789", "secret12"));
        assertTrue(canContinue(activity, "12345678", "123456"));
        assertFalse(canContinue(activity, "12345678", "12345"));
        assertTrue(canContinue(activity, "12345678", "1234567890123456"));
        assertFalse(canContinue(activity, "12345678", "12345678901234567"));
        assertFalse(canContinue(activity, "12345678", "secret 12"));
        assertFalse(canContinue(activity, "12345678", "secret%12"));
        assertFalse(canContinue(activity, "12345678", "sécret12"));
    }

    @Test
    public void signInWithAnAccountSavesPubkeyAndOpensTheWebAppAfterThePushPrompt() throws Exception {
        SignInActivity activity = fill("00012345", "secret12");
        activity.findViewById(R.id.signin_continue_button_id).performClick();

        // The push prompt comes up for this rep before routing, and accepting it lets the web app
        // start.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        Intent web = waitForStartedActivity(activity);
        assertEquals(AvonRepWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The pubkey extra is the one the backend returned for this account. The market id extra
        // is the saved 165.
        assertEquals("pk-12345-seed", web.getStringExtra(AvonRepWebViewActivity.EXTRA_PUBKEY));
        assertEquals(165, web.getIntExtra(AvonRepWebViewActivity.EXTRA_MARKET_ID, 0));
        // the account number replaces the rep id, and both are saved
        AvonSmcSettings.resetReadState();
        // The typed 00012345 comes back stored as 12345.
        assertEquals("12345", AvonSmcSettings.getRepresentative(activity));
        assertEquals("pk-12345-seed", AvonSmcSettings.getPubkey());
    }

    @Test
    public void signInWithoutAnAccountOpensAccountCreation() throws Exception {
        // For this id the backend reports no account, so routing goes to account creation and no
        // push prompt appears.
        SignInActivity activity = fill("00067890", "secret34");
        activity.findViewById(R.id.signin_continue_button_id).performClick();

        assertEquals(CreateRepAccountActivity.class.getName(), waitForStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void wrongCredentialsOrAFailedCallShowTheTranslatedOrFallbackError() throws Exception {
        // First case: the backend rejects this password, and the dialog shows the installed
        // translation.
        translate(Constants.TR_ID_login_password_error, "Wrong account number or password");
        assertEquals("Wrong account number or password", errorShownAfterSignIn("00012345", "wrong123"));

        // Second case: with no translations and an endpoint that cannot answer, the dialog shows
        // the translation key itself. That is why the expected text is the constant.
        translate();
        pointAt("http://127.0.0.1:1");
        assertEquals(Constants.TR_ID_login_password_error, errorShownAfterSignIn("00012345", "secret12"));
    }

    @Test
    public void helpShowsTranslatedTextWithPhoneLinksAndLinksOpenTheTranslatedOrFallbackUrl() {
        translate(Constants.TR_ID_login_help_modal, "Call 1-800-555-0199 for help",
                Constants.TR_ID_login_password_forgot_url, "https://help.example/password");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();

        activity.findViewById(R.id.forgot_rep_id_button).performClick();
        // The help dialog shows the translated text, with the phone number in it turned into a
        // tel: link.
        Dialog help = ShadowDialog.getLatestDialog();
        TextView text = help.findViewById(R.id.forgot_rep_retry_prompt_id);
        assertEquals("Call 1-800-555-0199 for help", text.getText().toString());
        assertTrue(text.getUrls()[0].getURL().startsWith("tel:"));

        activity.findViewById(R.id.forget_password_id).performClick();
        // Forgot password opens a view intent for the translated URL. The privacy statement has no
        // translation installed, so it falls back to a fixed URL.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example/password", browser.getDataString());

        activity.findViewById(R.id.privacy_statement_id).performClick();
        assertEquals("http://www.cosmetics-brand.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
