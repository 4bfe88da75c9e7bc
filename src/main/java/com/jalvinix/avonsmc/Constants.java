package com.jalvinix.avonsmc;

/**
 * Translation keys, as the translations endpoint returns them, the backend endpoint settings and
 * the build flavor.
 */
public final class Constants {

    public static final String TR_ID_main_title = "main_title";
    public static final String TR_ID_login_title = "login_title";
    public static final String TR_ID_login_description = "login_description";
    public static final String TR_ID_login_label_user = "login_label_user";
    public static final String TR_ID_login_label_password = "login_label_password";
    public static final String TR_ID_login_button_submit = "login_button_submit";
    public static final String TR_ID_login_password_forgot = "login_password_forgot";
    public static final String TR_ID_login_password_forgot_url = "login_password_forgot_url";
    public static final String TR_ID_login_privacy_statement = "login_privacy_statement";
    public static final String TR_ID_login_privacy_statement_url = "login_privacy_statement_url";
    public static final String TR_ID_login_password_error = "login_password_error";
    public static final String TR_ID_login_help_modal = "login_help_modal";
    public static final String TR_ID_login_create_new_title = "login_create_new_title";
    public static final String TR_ID_login_create_new_description = "login_create_new_description";
    public static final String TR_ID_login_create_first_name = "login_create_first_name";
    public static final String TR_ID_login_create_last_name = "login_create_last_name";

    /**
     * Endpoint settings: the system properties avonsmc.cms.endpoint (markets, translations, rep
     * creation) and avonsmc.login.endpoint (sign-in, rep lookup), read when a request is built.
     */
    public static String cmsEndpoint() {
        return System.getProperty("avonsmc.cms.endpoint", "https://cms.example/index.php/app_store_api");
    }

    public static String loginEndpoint() {
        return System.getProperty("avonsmc.login.endpoint", "https://cms-prod.backend.example/index.php/app_store_api");
    }

    /**
     * The build flavor, the system property avonsmc.flavor: flavorUnitedStates (the default) takes
     * market 165 without asking; any other flavor lets the user choose the country.
     */
    public static String flavor() {
        return System.getProperty("avonsmc.flavor", "flavorUnitedStates");
    }

    private Constants() {
    }
}
