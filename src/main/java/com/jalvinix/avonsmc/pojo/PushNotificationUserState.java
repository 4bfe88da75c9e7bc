/*
 * Stored push settings, mapping each rep ID to that user's flags.
 */
package com.jalvinix.avonsmc.pojo;

import java.util.HashMap;

public class PushNotificationUserState {
    public HashMap<String, PushNotificationState> users;
}
