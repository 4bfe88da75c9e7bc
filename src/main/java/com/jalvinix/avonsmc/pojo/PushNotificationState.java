/*
 * A user's push flags, keyed by flag name such as new_content_enabled.
 */
package com.jalvinix.avonsmc.pojo;

import java.util.HashMap;

public class PushNotificationState {
    public HashMap<String, Boolean> pushState;
}
