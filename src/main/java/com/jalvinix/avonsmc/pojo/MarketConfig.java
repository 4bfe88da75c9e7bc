/*
 * Per-market display data; BaseActivity uses display_name as the label in market lists.
 */
package com.jalvinix.avonsmc.pojo;

public class MarketConfig {
    public String select_country_translation;
    public String english_name;
    public String display_name;
    public String country_code;
    public String language_code;
}
