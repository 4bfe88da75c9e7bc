/*
 * Stand-in for the Urban Airship push SDK's string helper; Android's TextUtils does the work.
 */
package com.urbanairship.util;

import android.text.TextUtils;

import java.util.List;

public class UAStringUtil {

    public static String join(List<String> strings, String delimiter) {
        return TextUtils.join(delimiter, strings);
    }
}
