/*
 * Stand-in for the Urban Airship push SDK (not served by any registry here): keeps the push
 * state that the app sets (push on or off, tags, named user) in memory, with no push service.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship shared;

    private final PushManager pushManager = new PushManager();
    private final NamedUser namedUser = new NamedUser();

    public static void takeOff(Application application) {
        shared = new UAirship();
    }

    /**
     * The instance started by takeOff; it throws before that.
     */
    public static UAirship shared() {
        if (shared == null) {
            throw new IllegalStateException("takeOff must be called first");
        }
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }
}
