/*
 * Lets the user pick a market from a spinner of live markets and applies that market's config to
 * the application. It then starts the translations request, which LoadingActivity's callback
 * follows with goToPostLoadActivity. The US flavor skips the UI entirely and continues with a
 * fixed market id. Otherwise the list comes from getLiveMarketArray, or, when that returns null,
 * from fetchLiveMarkets, whose result reaches handleLiveMarkets and then
 * continueInitWithLiveMarkets. The continue arrow is hidden while the loading overlay shows and
 * comes back when it hides.
 */
package com.jalvinix.avonsmc.presentation.activity;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.jalvinix.avonsmc.AvonSmcSettings;
import com.jalvinix.avonsmc.Constants;
import com.jalvinix.avonsmc.R;
import com.jalvinix.avonsmc.pojo.MarketConfig;
import com.jalvinix.avonsmc.presentation.view.adapter.CountrySpinnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectCountryActivity extends LoadingActivity {
    private static final String CLASSTAG = SelectCountryActivity.class.getSimpleName();

    /**
     * Spinner items, each pairing a market id with its display name; null until the markets are
     * known.
     */
    private Pair<Integer, String>[] liveMarkets;

    private AppCompatSpinner countrySpinner;
    private ImageView continueButton;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("APP_LOG", " " + CLASSTAG + " onCreate - Enter");


        // The settings need their preferences before any read or save below.
        AvonSmcSettings.setSharedPreferencesFromAppContext(getApplicationContext());
        if ("flavorUnitedStates".equals(Constants.flavor())) {
            // No layout is loaded in this branch, so none of the views set up below exist for this
            // screen.
            continueAsUnitedStatesMarket();
        } else {
            setContentView(R.layout.activity_select_country);
            // Sets up the overlay views so showLoadingAnimation can reveal them; the overlay
            // starts hidden.
            loadLoadingImage();

            // Find the toolbar view inside the activity layout
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            // Sets the Toolbar to act as the ActionBar for this Activity window.
            setSupportActionBar(toolbar);
            ActionBar ab = getSupportActionBar();
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            continueButton = (ImageView) findViewById(R.id.circle_with_arrow_image_id);
            continueButton.setOnClickListener(mRightArrowListener);

            countrySpinner = (AppCompatSpinner) findViewById(R.id.spinner_country_id);
            liveMarkets = getLiveMarketArray();
            // Markets already available build the spinner at once. Otherwise the overlay shows
            // while they are fetched, and handleLiveMarkets finishes the setup.
            if (liveMarkets != null) {
                continueInitWithLiveMarkets();
            } else {
                showLoadingAnimation();
                fetchLiveMarkets();
            }
        }
    }

    @Override
    void handleLiveMarkets(ArrayList<String> strings) {
        // Hides the overlay shown in onCreate, then builds the spinner from getLiveMarketArray
        // rather than from the strings argument.
        hideLoadingAnimation();
        liveMarkets = getLiveMarketArray();
        continueInitWithLiveMarkets();
    }

    private void continueAsUnitedStatesMarket() {

        initAvonApiParams(165);

        // go straight to next activity
        continueSavingMarketSettingsAndTranslations();
    }

    @SuppressWarnings("NullableProblems")
    private void initAvonApiParams(final int marketID) {
        // Configs are keyed by the id as a string: market id 42 looks up "42". Nothing changes
        // when the map is null or empty or has no entry for the id. On a match, the display name,
        // id, country, language and the whole config go to the application.
        mApplication.requestMarketConfigs(new ValueCallback<HashMap<String, MarketConfig>>() {
            @Override
            public void onReceiveValue(HashMap<String, MarketConfig> configs) {
                if (configs != null && configs.size() > 0) {
                    // Look up the config for this market
                    String marketIDString = String.valueOf(marketID);
                    MarketConfig config = configs.get(marketIDString);
                    if (config != null) {
                        mApplication.setMarket(config.display_name);
                        mApplication.setHyfnId(marketID);
                        mApplication.setCountryCode(config.country_code);
                        mApplication.setLanguageCode(config.language_code);
                        mApplication.setConfig(config);
                    }
                }
            }
        });
    }

    private void continueSavingMarketSettingsAndTranslations() {

        // Stays 0 if getHyfnId throws NumberFormatException.
        int mID = 0;
        try {
            mID = mApplication.getHyfnId();
        } catch (NumberFormatException ignored) {
        }
        AvonSmcSettings.marketId = mID;
        // The market id is saved first, and the translations request below reads it back through
        // getMarketId.
        AvonSmcSettings.saveSettings();

        // Go on to fetch the translations for this market
        startTranslationsRequest(AvonSmcSettings.getMarketId());
    }

    private void continueInitWithLiveMarkets() {
        // Adapter over the liveMarkets pairs; the listener below only keeps the adapter's
        // highlighted position in step with the spinner.
        final CountrySpinnerAdapter adapter = CountrySpinnerAdapter.createFromResource(this,
                liveMarkets, android.R.layout.simple_spinner_item);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setPopupBackgroundDrawable(getResources().getDrawable(R.drawable.country_dropdown_bg));
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedItemPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Match the dropdown width to the spinner once it has been laid out
        countrySpinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // Removed before anything else so it runs once; the spinner's width is only
                    // known after layout. Any exception leaves the default dropdown width.
                    countrySpinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    countrySpinner.setDropDownWidth(countrySpinner.getWidth());
                } catch (Exception ignored) {
                }
            }
        });

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Reloads saved settings so the stored market id and display name restore the previous
        // choice.
        AvonSmcSettings.readSettings();
        initAvonApiParams(AvonSmcSettings.marketId);

        setSelectCountrySpinnerTitle();
        // Set selection by displayName
        countrySpinner.setSelection(adapter.getPosition(AvonSmcSettings.displayName));
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen size in pixels is recorded in AvonSmcSettings.
        AvonSmcSettings.screenWidth = dm.widthPixels;
        AvonSmcSettings.screenHeight = dm.heightPixels;

        // A spinner keeps one item-selected listener, so this replaces the one above; a selection
        // now also applies that market's config through initAvonApiParams.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Items are the Pair<Integer, String> entries from liveMarkets: first is the
                // market id, second the display name.
                Pair<Integer, String> pair = (Pair<Integer, String>) parent.getItemAtPosition(position);

                int marketId = pair.first;
                String displayNameStr = pair.second;

                Log.d("APP_LOG", " " + CLASSTAG + " selected Display Name = " + displayNameStr);
                adapter.setSelectedItemPosition(position);
                initAvonApiParams(marketId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Pair<Integer, String> pair = (Pair<Integer, String>) parent.getItemAtPosition(0);
                String displayNameStr = pair.second;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("APP_LOG", " " + CLASSTAG + " onResume - Enter");
    }

    @Override
    protected void onPause() {
        // Hiding before pausing resets both the overlay and the hidden arrow for when the screen
        // returns.
        hideLoadingAnimation();
        super.onPause();
        Log.d("APP_LOG", " " + CLASSTAG + " onPause - Enter");
    }

    @Override
    protected void showLoadingAnimation() {
        super.showLoadingAnimation();
        // The arrow is only touched while it is attached and the activity is not finishing.
        if (ViewCompat.isAttachedToWindow(continueButton) && !isFinishing()) {
            makeGone(continueButton);
        }
    }

    @Override
    protected void hideLoadingAnimation() {
        super.hideLoadingAnimation();
        // The arrow is restored unless the activity is finishing.
        if (!isFinishing()) {
            makeVisible(continueButton);
        }
    }

    View.OnClickListener mRightArrowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleContinueRequest();
        }
    };

    @SuppressWarnings("unchecked")
    private void handleContinueRequest() {
        // The overlay shows first and stays up while translations load; only the no-selection
        // branch takes it down again here.
        showLoadingAnimation();
        Pair<Integer, String> selectedPair = (Pair<Integer, String>) countrySpinner.getSelectedItem();
        String selectedItem = selectedPair != null ? selectedPair.second : null;
        if (selectedItem != null) {
            AvonSmcSettings.displayName = selectedItem;
            continueSavingMarketSettingsAndTranslations();
        } else {
            // show error
            hideLoadingAnimation();
            showConfirmErrorDialog(null);
        }
    }

    // Set spinner title from the market config, falling back to a default
    void setSelectCountrySpinnerTitle() {
        // The id is only logged; the prompt comes from the application's current config.
        int myMarketId = AvonSmcSettings.getMarketId();
        Log.d("APP_LOG", " " + CLASSTAG + " setSelectCountrySpinnerTitle - myMarketId = " + myMarketId);

        // Any exception, including the NullPointerException from a null config, falls back to the
        // fixed English prompt.
        try {
            countrySpinner.setPrompt(mApplication.getConfig().select_country_translation);
        } catch (Exception e) {
            countrySpinner.setPrompt("Select your country");
        }
    }
}
