/*
 * Collects a representative's first and last name, checks that neither is blank, and registers the
 * representative through InternalApi.createRep, opening the web view when a pubkey comes back.
 * onCreate fills the titles, hints and privacy label from the application's translations. The
 * continue button and the Done key on the last-name field both lead to handleCreateRepRequest.
 * That method copies the names into the static AvonSmcSettings fields before isFormValid reads
 * them. Any request failure, or a response without a pubkey, shows an error dialog whose action
 * logs out and returns to SelectCountryActivity.
 */
package com.jalvinix.avonsmc.presentation.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.Constants;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.network.InternalApi;
import com.jalvinix.avonsmc.network.model.CreateRepResponseItems;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CreateRepAccountActivity extends LoadingActivity {
    private static final String CLASSTAG = CreateRepAccountActivity.class.getSimpleName();

    /**
     * Default shared preferences of the application, used to save the names once the form passes
     * validation.
     */
    private SharedPreferences mPreferences;

    private EditText mFirstNameValue;
    private EditText mLastNameValue;
    private Button continueButton;
    private TextView privacyButton;
    private TextView mWelcomeTitle;
    private TextView mWelcomePrompt;
    private TextView mFirstNamePrompt;
    private TextView mLastNamePrompt;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d("CreateRepAccountActiv", " ** ON CREATE ** ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_rep_account);

        // Find the toolbar view inside the activity layout
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        mPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplication().getApplicationContext());

        mWelcomeTitle = (TextView) findViewById(R.id.welcome_title_id);
        String welcomeTitleTranslationsText =
                mApplication.getTranslationsEntryValue(Constants.TR_ID_login_create_new_title);
        // Each translated string is applied only when non-null, so a missing entry leaves the text
        // or hint defined in the layout.
        if (welcomeTitleTranslationsText != null) {
            mWelcomeTitle.setText(welcomeTitleTranslationsText);
        }

        mWelcomePrompt = (TextView) findViewById(R.id.welcome_prompt_id);
        String welcomeDescriptionTranslationsText =
                mApplication.getTranslationsEntryValue(Constants.TR_ID_login_create_new_description);
        if (welcomeDescriptionTranslationsText != null) {
            mWelcomePrompt.setText(welcomeDescriptionTranslationsText);
        }

        mFirstNameValue = (EditText) findViewById(R.id.enter_first_name_id);
        mLastNameValue = (EditText) findViewById(R.id.enter_last_name_id);

        String firstNameText =
                mApplication.getTranslationsEntryValue(Constants.TR_ID_login_create_first_name);
        if (firstNameText != null) {
            mFirstNameValue.setHint(firstNameText);
        }

        String lastNameText =
                mApplication.getTranslationsEntryValue(Constants.TR_ID_login_create_last_name);
        if (lastNameText != null) {
            mLastNameValue.setHint(lastNameText);
        }

        // Any typing in the field restores the normal background, which clears the error
        // background that isFormValid sets on a blank field.
        mFirstNameValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mFirstNameValue.setBackgroundResource(R.drawable.edit_text_bg);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same reset for the last-name field, so each field's error mark clears independently.
        mLastNameValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mLastNameValue.setBackgroundResource(R.drawable.edit_text_bg);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // To handle the "Done" and non-virtual keyboard "Enter" key
        mLastNameValue
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // continueButton is assigned further down in onCreate; this listener only
                        // runs on a later key action, by which time the field is set. Only
                        // IME_ACTION_DONE submits; other actions are left alone.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            continueButton.callOnClick();
                        }
                        return false; // do not "consume" the event
                    }
                });

        continueButton = (Button) findViewById(R.id.createrep_continue_button_id);
        continueButton.setOnClickListener(mContinueButtonListener);

        privacyButton = (TextView) findViewById(R.id.privacy_statement_id);
        String privacyStatementPromptTranslationsText =
                mApplication.getTranslationsEntryValue(Constants.TR_ID_login_privacy_statement);
        if (privacyStatementPromptTranslationsText != null) {
            // The label is trimmed of surrounding whitespace; the URL lookup in the click handler
            // below is not.
            privacyButton.setText(privacyStatementPromptTranslationsText.trim());
        }

        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open browser with privacy statement url
                String urlLink = mApplication.getTranslationsEntryValue(
                        Constants.TR_ID_login_privacy_statement_url);
                // With no translated URL, a fixed default address is opened instead, so a click
                // always starts an activity.
                if (urlLink == null) {
                    urlLink = "http://www.company.example";
                }
                // ACTION_VIEW with the parsed URI lets the system pick the app that handles the
                // link, usually a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
                startActivity(intent);
            }
        });
    }

    /**
     * Required by LoadingActivity; this screen makes no live-market request, so there is nothing
     * to handle.
     */
    @Override
    void handleLiveMarkets(ArrayList<String> strings) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The overlay is hidden before pausing, so it is not still up when the activity comes back
        // to the front.
        hideLoadingAnimation();
        super.onPause();
    }

    /**
     * Reads the names from AvonSmcSettings rather than from the views, so the caller must store
     * them first. Whitespace-only counts as blank: "  " trims to "". The last name is checked
     * before the first, so when both are blank both fields get the error background and the
     * first-name field ends up with focus.
     */
    private boolean isFormValid() {
        boolean validationError = false;
        if (AvonSmcSettings.lastName.trim().equals("")) {
            mLastNameValue.setBackgroundResource(R.drawable.edit_text_error_bg);
            mLastNameValue.requestFocus();
            validationError = true;
        }
        if (AvonSmcSettings.firstName.trim().equals("")) {
            mFirstNameValue.setBackgroundResource(R.drawable.edit_text_error_bg);
            mFirstNameValue.requestFocus();
            validationError = true;
        }

        return !validationError;
    }

    /**
     * Attached to the continue button in onCreate; the Done key reaches it through callOnClick.
     */
    View.OnClickListener mContinueButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleCreateRepRequest();
        }
    };

    private void handleCreateRepRequest() {
        // The raw, untrimmed text is stored; trimming is only used for the blank check.
        AvonSmcSettings.firstName = mFirstNameValue.getText().toString();
        AvonSmcSettings.lastName = mLastNameValue.getText().toString();

        // When the form is invalid nothing is saved or sent, and the error backgrounds stay until
        // the user types.
        if (isFormValid()) {
            // Saved before the request is made, so the entered names persist even if createRep
            // later fails.
            AvonSmcSettings.saveSettings(mPreferences);
            // The request is wrapped in a Runnable and handed to checkForInternetOrRun below, so
            // nothing is sent until that method runs it.
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    showLoadingAnimation();
                    Log.d("APP_LOG",
                            " " + CLASSTAG + " handleCreateRepRequest - RestAdapter *****");
                    // A new adapter on the CMS endpoint is built for each request, separate from
                    // the one LoadingActivity holds.
                    RestAdapter adapter = new RestAdapter.Builder()
                            .setEndpoint(Constants.cmsEndpoint()).build();
                    // Nothing is logged, so the names sent and the pubkey returned stay out of
                    // the device log.
                    adapter.setLogLevel(RestAdapter.LogLevel.NONE);
                    InternalApi restInterface = adapter.create(InternalApi.class);
                    int marketId = AvonSmcSettings.getMarketId();
                    // createRep receives the market id, the literal "rep", the stored
                    // representative value and both names, and reports back through the callback.
                    restInterface.createRep(marketId, "rep", AvonSmcSettings.representative, AvonSmcSettings.firstName, AvonSmcSettings.lastName, new Callback<CreateRepResponseItems>() {

                        @Override
                        public void success(CreateRepResponseItems items,
                                            Response response) {
                            Log.d("APP_LOG", " " + CLASSTAG
                                    + " RestInterface createRep - SUCCESS *****");
                            String pubkey = null;
                            // If items or items.rep is null the dereference throws, and the catch
                            // sends that case down the no-pubkey path; an empty pubkey string is
                            // also treated as none.
                            try {
                                if (items.rep.pubkey != null && items.rep.pubkey.length() > 0) {
                                    pubkey = items.rep.pubkey;
                                }
                            } catch (NullPointerException npe) {
                                Log.e("APP_LOG",
                                        "Something was null in items.rep.pubkey, in response to createRep() ");
                                // Leave pubkey = null
                            }
                            if (pubkey != null) {
                                // The pubkey is saved through AvonSmcSettings' own preferences
                                // before the web view starts, so it is already stored when the
                                // next screen runs.
                                AvonSmcSettings.pubkey = items.rep.pubkey;
                                AvonSmcSettings.saveSettings(
                                        AvonSmcSettings.getSharedPreferences());
                                startWebViewActivity();
                                // Do not hideLoadingAnimation() -- we need Loading screen to stay up
                                // as long as we are here.
                            } else {
                                // A response without a usable pubkey gets the same recovery as a
                                // failed request: the dialog's action logs out, opens
                                // SelectCountryActivity and finishes this screen, while the
                                // overlay is hidden at once.
                                showConfirmErrorDialog(new Runnable() {
                                    @Override
                                    public void run() {
                                        AvonSmcSettings.performLogout(CreateRepAccountActivity.this);
                                        Intent i = new Intent(CreateRepAccountActivity.this, SelectCountryActivity.class);
                                        startActivity(i);
                                        CreateRepAccountActivity.this.finish();
                                    }
                                });
                                Log.d("APP_LOG", " " + CLASSTAG
                                        + " RestInterface loginUser - FAIL - no pubkey *****");
                                hideLoadingAnimation();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Go back to SelectCountryActivity
                            showConfirmErrorDialog(new Runnable() {
                                @Override
                                public void run() {
                                    AvonSmcSettings.performLogout(CreateRepAccountActivity.this);
                                    Intent i = new Intent(CreateRepAccountActivity.this, SelectCountryActivity.class);
                                    startActivity(i);
                                    CreateRepAccountActivity.this.finish();
                                }
                            });
                            Log.d("APP_LOG",
                                    " " + CLASSTAG + " RestInterface loginUser - FAIL *****");
                            hideLoadingAnimation();
                        }
                    });
                }
            };
            checkForInternetOrRun(action);
        }
    }

}
