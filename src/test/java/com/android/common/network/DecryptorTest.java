/*
 * Checks Decryptor.decrypt against encode, which builds a body the way this test expects the
 * server to. The first byte is the shift, then every UTF-8 byte of the text plus that shift, all
 * in Base64.
 */
package com.android.common.network;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** The music API's transport encoding: a shift byte, the shifted text, all in Base64. */
@RunWith(RobolectricTestRunner.class)
public class DecryptorTest {

    @Test
    public void decryptsABodyEncodedAsTheServerDoesForAnyShift() throws Exception {
        String json = "[{\"id\":\"4\",\"title\":\"Paper Moon ~ Dance\",\"url\":\"http://127.0.0.1:8090/m.wav\"}]";
        // 1 keeps every byte positive; 127 pushes '~' and most letters past 127, where they wrap
        for (int shift : new int[]{1, 64, 127}) {
            assertEquals(json, Decryptor.decrypt(encode(json, shift)));
        }
    }

    static String encode(String text, int shift) {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        byte[] shifted = new byte[plain.length + 1];
        shifted[0] = (byte) shift;
        for (int i = 0; i < plain.length; i++) {
            // The cast keeps the low 8 bits, so sums past 127 wrap: with shift 127, '~' (126)
            // becomes 253, stored as -3.
            shifted[i + 1] = (byte) (plain[i] + shift);
        }
        return Base64.encodeToString(shifted, Base64.DEFAULT);
    }
}
