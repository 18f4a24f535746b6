/*
 * A NullPointerException carrying a message, thrown by SharedPrefs on null arguments.
 */
package com.android.common.storage;

public class NullArgumentException extends NullPointerException {

    public NullArgumentException(String s) {
        super(s);
    }
}
