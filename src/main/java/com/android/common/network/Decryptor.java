/*
 * Turns a server response string into plain text: decodes it to bytes with ByteDecoder, then
 * undoes a one-byte shift.
 */
package com.android.common.network;

public class Decryptor {

    public static String decrypt(String data) throws Exception
    {
        final byte data_src[] = ByteDecoder.decode(data);
        // the first byte holds the shift applied to the remaining bytes
        final byte flag = data_src[0];
        final byte data_dest[] = new byte[data_src.length - 1];
        for (int i = 1; i <= data_dest.length; ++i)
        {
            int src = data_src[i];
            if ((byte) (src + flag) <= 255 || src < 128)
            {
                src -= flag;
            }
            // Example: with flag 3, a stored byte of 0x48 becomes 0x45; the difference is narrowed
            // back to a byte, wrapping on underflow.
            data_dest[i-1] = (byte) src;
        }
        String s = new String(data_dest);

        return s;
    }

}
