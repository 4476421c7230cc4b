/*
 * Stand-in for com.yy.android.udbopensdk.utils.StringsUtils of the YY UDB open SDK (no registry
 * serves it), written from OpenUdbSdk and AccountFactory.
 */
package com.yy.android.udbopensdk.utils;

public class StringsUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
