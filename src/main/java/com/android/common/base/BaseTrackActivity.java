/*
 * Shared base activity whose only helper closes the soft keyboard.
 */
package com.android.common.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of every screen: an AppCompatActivity with the helpers its subclasses share.
 */
public abstract class BaseTrackActivity extends AppCompatActivity {

    /**
     * Hides the soft keyboard of this window, whichever view holds the focus.
     */
    protected void hideSoftInput() {
        // The service can come back null, hence the check; the decor view's token stands for the
        // whole window, so no focused view has to be found.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
