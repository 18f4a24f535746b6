/*
 * Decodes Base64 text from the network layer into raw bytes.
 */
package com.android.common.network;

import android.util.Base64;

public class ByteDecoder {

    /**
     * Turns a response body (Base64 text) back into the bytes Decryptor un-shifts.
     */
    public static byte[] decode(String data) {
        // Base64.DEFAULT accepts line breaks in the input; text that isn't valid Base64 makes it
        // throw IllegalArgumentException.
        return Base64.decode(data, Base64.DEFAULT);
    }
}
