/*
 * Stand-in for Crashlytics, a crash-report service (not served by any registry here): it keeps
 * the user that crash reports would be tagged with, and reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {

    private static String userIdentifier;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void setUserName(String name) {
        userName = name;
    }
}
