/*
 * Stand-in for the Urban Airship push SDK's push manager: whether the user gets notifications,
 * and the device's tags.
 */
package com.urbanairship.push;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private boolean userNotificationsEnabled;
    private Set<String> tags = new HashSet<>();

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<>(tags);
    }

    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }
}
