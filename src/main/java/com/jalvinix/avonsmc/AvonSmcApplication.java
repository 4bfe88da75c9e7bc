/*
 * Created once per process, the application first registers itself as the static instance. It then
 * points the settings at the default preferences and reads them, and only then starts the push
 * SDK, so the stored settings are loaded before any screen asks for them. Screens then keep the
 * translations, the live market ids and the selected market's details on it. The market configs
 * are parsed from a bundled JSON asset on the first request and cached for the rest of the
 * process.
 */
package com.jalvinix.avonsmc;

import android.app.Application;
import android.webkit.ValueCallback;

import com.jalvinix.avonsmc.pojo.MarketConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.urbanairship.UAirship;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds what the screens share while the app runs: the translations, the live markets, the market
 * configs that ship with the app, and the selected market.
 */
public class AvonSmcApplication extends Application {

    private static final String MARKET_CONFIGS_ASSET = "market_configs.json";

    /**
     * Set in onCreate and never cleared, so getInstance returns null only when called before the
     * application has been created.
     */
    private static AvonSmcApplication instance;

    /**
     * Starts as an empty map, so lookups made before setTranslationsMap return null instead of
     * throwing.
     */
    private HashMap<String, String> translationsMap = new HashMap<>();
    private ArrayList<Integer> liveMarkets;
    private HashMap<String, MarketConfig> marketConfigs;

    private String market;
    private int hyfnId;
    private String countryCode;
    private String languageCode;
    private MarketConfig config;

    public static AvonSmcApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AvonSmcSettings.setSharedPreferencesFromAppContext(this);
        AvonSmcSettings.readSettings();
        UAirship.takeOff(this);
    }

    public void setTranslationsMap(HashMap<String, String> translations) {
        translationsMap = translations;
    }

    /**
     * Null when the translations hold no such key.
     */
    public String getTranslationsEntryValue(String key) {
        return translationsMap.get(key);
    }

    public void setLiveMarkets(ArrayList<String> marketIds) {
        // Each call replaces the whole list, e.g. ["165", "3"] becomes [165, 3]; Integer.valueOf
        // throws NumberFormatException on a non-numeric id. Until the first call, getLiveMarkets
        // returns null.
        liveMarkets = new ArrayList<>();
        for (String id : marketIds) {
            liveMarkets.add(Integer.valueOf(id));
        }
    }

    public ArrayList<Integer> getLiveMarkets() {
        return liveMarkets;
    }

    /**
     * The market configs of the app's asset, keyed by the market id's decimal string.
     */
    public HashMap<String, MarketConfig> getMarketConfigs() {
        // Parsed only on the first call and cached; later calls, including requestMarketConfigs,
        // get the same map object, so changes made to it by one caller are seen by all.
        if (marketConfigs == null) {
            try (Reader reader = new InputStreamReader(getAssets().open(MARKET_CONFIGS_ASSET), "UTF-8")) {
                marketConfigs = new Gson().fromJson(reader, new TypeToken<HashMap<String, MarketConfig>>() {}.getType());
            } catch (IOException e) {
                // A missing or unreadable asset is not recoverable here, so it surfaces as an
                // unchecked exception to the caller.
                throw new IllegalStateException("Cannot read " + MARKET_CONFIGS_ASSET, e);
            }
        }
        return marketConfigs;
    }

    /**
     * Hands the configs to the callback before it returns.
     */
    public void requestMarketConfigs(ValueCallback<HashMap<String, MarketConfig>> callback) {
        callback.onReceiveValue(getMarketConfigs());
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public void setHyfnId(int hyfnId) {
        this.hyfnId = hyfnId;
    }

    public int getHyfnId() {
        return hyfnId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setConfig(MarketConfig config) {
        this.config = config;
    }

    public MarketConfig getConfig() {
        return config;
    }
}
