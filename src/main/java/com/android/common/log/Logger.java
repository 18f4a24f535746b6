/*
 * Writes every message at error level under the fixed tag CUSTOM.
 */
package com.android.common.log;

import android.util.Log;

public final class Logger {

	public final static void log(String info){
		Log.e("CUSTOM", info);
	}
}
