package com.jalvinix.avonsmc;

import android.content.Context;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's push settings on the push SDK: the global switch, the tags (one per notification
 * subtype, and the market's) and the named user, which is the rep id.
 */
public class UrbanAirshipManager {

    private static final String[] SUBTYPE_TAGS = {
            "new_content_enabled", "share_visited_enabled", "share_activity_enabled", "admin_message_enabled"};

    private static PushManager pushManager() {
        return UAirship.shared().getPushManager();
    }

    public static void addNamedUser(String repId) {
        UAirship.shared().getNamedUser().setId(repId);
    }

    public static void enableGlobalPushNotifications() {
        pushManager().setUserNotificationsEnabled(true);
    }

    public static void disableGlobalPushNotifications() {
        pushManager().setUserNotificationsEnabled(false);
    }

    public static boolean isPushEnabled() {
        return pushManager().getUserNotificationsEnabled();
    }

    public static void updateTag(String tag, boolean enabled) {
        Set<String> tags = getTags();
        if (enabled) {
            tags.add(tag);
        } else {
            tags.remove(tag);
        }
        pushManager().setTags(tags);
    }

    public static HashSet<String> getTags() {
        return new HashSet<>(pushManager().getTags());
    }

    public static void addMarketTag(int marketId) {
        updateTag("market_" + marketId, true);
    }

    /**
     * Turns every subtype on, and stores that for the signed-in rep.
     */
    public static void enableAllSubtypeNotifications(Context context) {
        String repId = AvonSmcSettings.getRepresentative(context);
        for (String tag : SUBTYPE_TAGS) {
            updateTag(tag, true);
            AvonSmcSettings.updatePushNotificationSettingForUser(context, repId, tag, true);
        }
    }

    public static void disableAllSubtypeNotifications() {
        for (String tag : SUBTYPE_TAGS) {
            updateTag(tag, false);
        }
    }
}
