package com.google.android.gms.plus;

public final class R {

	public static final class string {
		public static final int common_open_on_phone = 2131230782;
		public static final int common_signin_button_text = 2131230783;
		public static final int common_signin_button_text_long = 2131230784;
		public static final int auth_google_play_services_client_google_display_name = 2131230893;
		public static final int auth_google_play_services_client_facebook_display_name = 2131230892;
		public static final int common_google_play_services_unknown_issue = 2131230773;
		public static final int common_google_play_services_notification_ticker = 2131230768;
		public static final int common_google_play_services_unsupported_title = 2131230775;
		public static final int common_google_play_services_unsupported_text = 2131230774;
		public static final int common_google_play_services_update_button = 2131230776;
		public static final int common_google_play_services_update_title = 2131230778;
		public static final int common_google_play_services_update_text = 2131230777;
		public static final int common_google_play_services_enable_button = 2131230757;
		public static final int common_google_play_services_enable_title = 2131230759;
		public static final int common_google_play_services_enable_text = 2131230758;
		public static final int common_google_play_services_invalid_account_title = 2131230765;
		public static final int common_google_play_services_invalid_account_text = 2131230764;
		public static final int common_google_play_services_network_error_title = 2131230767;
		public static final int common_google_play_services_network_error_text = 2131230766;
		public static final int common_google_play_services_updating_title = 2131230780;
		public static final int common_google_play_services_updating_text = 2131230779;
		public static final int common_google_play_services_wear_update_text = 2131230781;
		public static final int common_google_play_services_sign_in_failed_title = 2131230772;
		public static final int common_google_play_services_sign_in_failed_text = 2131230771;
		public static final int common_google_play_services_install_title = 2131230763;
		public static final int common_google_play_services_install_button = 2131230760;
		public static final int common_google_play_services_install_text_tablet = 2131230762;
		public static final int common_google_play_services_install_text_phone = 2131230761;
		public static final int common_google_play_services_restricted_profile_title = 2131230770;
		public static final int common_google_play_services_restricted_profile_text = 2131230769;
		public static final int common_google_play_services_api_unavailable_text = 2131230756;
		public static final int place_autocomplete_clear_button = 2131230786;
		public static final int place_autocomplete_search_hint = 2131230787;
	}

	public static final class id {
		public static final int normal = 2131755021;
		public static final int satellite = 2131755063;
		public static final int hybrid = 2131755062;
		public static final int terrain = 2131755064;
		public static final int adjust_width = 2131755061;
		public static final int adjust_height = 2131755060;
		public static final int standard = 2131755071;
		public static final int wide = 2131755072;
		public static final int icon_only = 2131755070;
		public static final int dark = 2131755074;
		public static final int light = 2131755075;
		public static final int auto = 2131755073;
		public static final int none = 2131755025;
		public static final int wrap_content = 2131755035;
		public static final int place_autocomplete_clear_button = 2131755243;
		public static final int place_autocomplete_powered_by_google = 2131755245;
		public static final int place_autocomplete_prediction_primary_text = 2131755247;
		public static final int place_autocomplete_prediction_secondary_text = 2131755248;
		public static final int place_autocomplete_progress = 2131755246;
		public static final int place_autocomplete_search_button = 2131755241;
		public static final int place_autocomplete_search_input = 2131755242;
		public static final int place_autocomplete_separator = 2131755244;
	}

	public static final class styleable {
		public static final int MapAttrs_mapType = 0;
		public static final int MapAttrs_cameraBearing = 1;
		public static final int MapAttrs_cameraTargetLat = 2;
		public static final int MapAttrs_cameraTargetLng = 3;
		public static final int MapAttrs_cameraTilt = 4;
		public static final int MapAttrs_cameraZoom = 5;
		public static final int MapAttrs_liteMode = 6;
		public static final int MapAttrs_uiZoomControls = 11;
		public static final int MapAttrs_uiCompass = 7;
		public static final int MapAttrs_useViewLifecycle = 13;
		public static final int MapAttrs_uiZoomGestures = 12;
		public static final int MapAttrs_uiMapToolbar = 15;
		public static final int MapAttrs_uiRotateGestures = 8;
		public static final int MapAttrs_uiScrollGestures = 9;
		public static final int MapAttrs_uiTiltGestures = 10;
		public static final int MapAttrs_zOrderOnTop = 14;
		public static final int MapAttrs_ambientEnabled = 16;
		public static final int[] MapAttrs = new int[] { 2130772207,
				2130772208, 2130772209, 2130772210, 2130772211, 2130772212,
				2130772213, 2130772214, 2130772215, 2130772216, 2130772217,
				2130772218, 2130772219, 2130772220, 2130772221, 2130772222,
				2130772223 };
		public static final int LoadingImageView_imageAspectRatio = 1;
		public static final int LoadingImageView_circleCrop = 2;
		public static final int LoadingImageView_imageAspectRatioAdjust = 0;
		public static final int[] LoadingImageView = new int[] {
				2130772204, 2130772205, 2130772206 };
		public static final int SignInButton_scopeUris = 2;
		public static final int SignInButton_buttonSize = 0;
		public static final int SignInButton_colorScheme = 1;
		public static final int[] SignInButton = new int[] { 2130772261,
				2130772262, 2130772263 };
	}

	public static final class dimen {
		public static final int place_autocomplete_progress_horizontal_margin = 2131493024;
		public static final int place_autocomplete_progress_size = 2131493025;
		public static final int place_autocomplete_powered_by_google_height = 2131493018;
		public static final int place_autocomplete_powered_by_google_start = 2131493019;
		public static final int place_autocomplete_prediction_height = 2131493020;
		public static final int place_autocomplete_prediction_horizontal_margin = 2131493021;
		public static final int place_autocomplete_prediction_primary_text = 2131493022;
		public static final int place_autocomplete_prediction_secondary_text = 2131493023;
		public static final int place_autocomplete_separator_start = 2131493026;
		public static final int place_autocomplete_button_padding = 2131493017;
	}

	public static final class integer {
		public static final int google_play_services_version = 2131623943;
	}

	public static final class color {
		public static final int place_autocomplete_prediction_primary_text = 2131689577;
		public static final int place_autocomplete_prediction_primary_text_highlight = 2131689578;
		public static final int place_autocomplete_prediction_secondary_text = 2131689579;
		public static final int place_autocomplete_search_text = 2131689581;
		public static final int place_autocomplete_search_hint = 2131689580;
		public static final int place_autocomplete_separator = 2131689582;
		public static final int common_plus_signin_btn_text_dark_default = 2131689531;
		public static final int common_action_bar_splitter = 2131689522;
		public static final int common_plus_signin_btn_text_dark_pressed = 2131689534;
		public static final int common_plus_signin_btn_text_dark = 2131689639;
		public static final int common_plus_signin_btn_text_light = 2131689640;
		public static final int common_google_signin_btn_text_light = 2131689638;
		public static final int common_plus_signin_btn_text_light_default = 2131689535;
		public static final int common_plus_signin_btn_text_light_focused = 2131689537;
		public static final int common_plus_signin_btn_text_light_disabled = 2131689536;
		public static final int common_google_signin_btn_text_dark_default = 2131689523;
		public static final int common_google_signin_btn_text_dark_focused = 2131689525;
		public static final int common_google_signin_btn_text_dark_pressed = 2131689526;
		public static final int common_plus_signin_btn_text_dark_focused = 2131689533;
		public static final int common_google_signin_btn_text_light_default = 2131689527;
		public static final int common_google_signin_btn_text_light_disabled = 2131689528;
		public static final int common_plus_signin_btn_text_light_pressed = 2131689538;
		public static final int common_plus_signin_btn_text_dark_disabled = 2131689532;
		public static final int common_google_signin_btn_text_dark_disabled = 2131689524;
		public static final int common_google_signin_btn_text_light_focused = 2131689529;
		public static final int common_google_signin_btn_text_light_pressed = 2131689530;
		public static final int common_google_signin_btn_text_dark = 2131689637;
	}

	public static final class layout {
		public static final int place_autocomplete_progress = 2130968653;
		public static final int place_autocomplete_item_powered_by_google = 2130968651;
		public static final int place_autocomplete_fragment = 2130968650;
		public static final int place_autocomplete_item_prediction = 2130968652;
	}

	public static final class drawable {
		public static final int places_ic_clear = 2130837707;
		public static final int common_ic_googleplayservices = 2130837636;
		public static final int places_ic_search = 2130837708;
		public static final int powered_by_google_light = 2130837710;
		public static final int common_google_signin_btn_icon_light_pressed = 2130837625;
		public static final int common_google_signin_btn_text_dark_focused = 2130837628;
		public static final int common_google_signin_btn_text_dark_disabled = 2130837627;
		public static final int common_google_signin_btn_text_dark = 2130837626;
		public static final int common_google_signin_btn_icon_dark_disabled = 2130837617;
		public static final int common_google_signin_btn_text_light_normal = 2130837634;
		public static final int common_plus_signin_btn_icon_light_disabled = 2130837643;
		public static final int common_google_signin_btn_icon_light_focused = 2130837623;
		public static final int common_google_signin_btn_icon_dark_focused = 2130837618;
		public static final int common_plus_signin_btn_text_light_normal = 2130837655;
		public static final int common_google_signin_btn_icon_light = 2130837621;
		public static final int common_plus_signin_btn_text_dark = 2130837647;
		public static final int powered_by_google_dark = 2130837709;
		public static final int common_full_open_on_phone = 2130837615;
		public static final int common_plus_signin_btn_text_dark_focused = 2130837649;
		public static final int common_google_signin_btn_icon_dark_normal = 2130837619;
		public static final int common_plus_signin_btn_icon_dark = 2130837637;
		public static final int ic_plusone_small_off_client = 2130837679;
		public static final int common_google_signin_btn_text_light = 2130837631;
		public static final int common_plus_signin_btn_text_light_pressed = 2130837656;
		public static final int common_google_signin_btn_text_light_focused = 2130837633;
		public static final int common_plus_signin_btn_icon_light_pressed = 2130837646;
		public static final int common_google_signin_btn_text_dark_pressed = 2130837630;
		public static final int common_google_signin_btn_icon_dark_pressed = 2130837620;
		public static final int common_google_signin_btn_icon_dark = 2130837616;
		public static final int ic_plusone_tall_off_client = 2130837681;
		public static final int ic_plusone_medium_off_client = 2130837678;
		public static final int common_plus_signin_btn_icon_light = 2130837642;
		public static final int common_plus_signin_btn_text_dark_disabled = 2130837648;
		public static final int common_plus_signin_btn_icon_dark_focused = 2130837639;
		public static final int common_google_signin_btn_icon_light_normal = 2130837624;
		public static final int ic_plusone_standard_off_client = 2130837680;
		public static final int common_plus_signin_btn_icon_dark_pressed = 2130837641;
		public static final int common_plus_signin_btn_text_light_focused = 2130837654;
		public static final int common_plus_signin_btn_text_light = 2130837652;
		public static final int common_plus_signin_btn_icon_light_normal = 2130837645;
		public static final int common_google_signin_btn_text_dark_normal = 2130837629;
		public static final int common_plus_signin_btn_text_dark_normal = 2130837650;
		public static final int common_google_signin_btn_icon_light_disabled = 2130837622;
		public static final int common_plus_signin_btn_text_light_disabled = 2130837653;
		public static final int common_google_signin_btn_text_light_disabled = 2130837632;
		public static final int common_plus_signin_btn_icon_light_focused = 2130837644;
		public static final int common_google_signin_btn_text_light_pressed = 2130837635;
		public static final int common_plus_signin_btn_icon_dark_disabled = 2130837638;
		public static final int common_plus_signin_btn_icon_dark_normal = 2130837640;
		public static final int common_plus_signin_btn_text_dark_pressed = 2130837651;
	}

	public static final class raw {
	}

	public static final class attr {
		public static final int useViewLifecycle = 2130772220;
		public static final int imageAspectRatioAdjust = 2130772204;
		public static final int zOrderOnTop = 2130772221;
		public static final int cameraZoom = 2130772212;
		public static final int circleCrop = 2130772206;
		public static final int cameraTargetLat = 2130772209;
		public static final int cameraTargetLng = 2130772210;
		public static final int uiMapToolbar = 2130772222;
		public static final int cameraBearing = 2130772208;
		public static final int liteMode = 2130772213;
		public static final int uiRotateGestures = 2130772215;
		public static final int ambientEnabled = 2130772223;
		public static final int uiZoomControls = 2130772218;
		public static final int imageAspectRatio = 2130772205;
		public static final int uiZoomGestures = 2130772219;
		public static final int cameraTilt = 2130772211;
		public static final int uiScrollGestures = 2130772216;
		public static final int uiTiltGestures = 2130772217;
		public static final int uiCompass = 2130772214;
		public static final int mapType = 2130772207;
		public static final int buttonSize = 2130772261;
		public static final int colorScheme = 2130772262;
		public static final int scopeUris = 2130772263;
	}

	public static final class style {
	}
}
