/*
 * Hashes strings and declares native ARC4 encrypt and decrypt routines plus gc_crypt, whose bodies
 * are implemented outside Java. md5_string digests a string's bytes with MD5 and turns the 16-byte
 * result into 32 lowercase hex characters through hex_array.
 */
package com.drarotra;

import java.security.MessageDigest;

public class CryptoUtilities {
    /**
     * Lookup table from a 4-bit value (0-15) to its lowercase hex digit.
     */
    protected final static char[] hex_array = "0123456789abcdef".toCharArray();

    public static native String arc4_decrypt(String key, String data);
    public static native String arc4_encrypt(String key, String data);

    public static native String gc_crypt(String str, String[] args);

    public static String md5_string(String str)
    {
        // Stays "" if anything in the try throws, including a null str, so callers get an empty
        // string instead of an exception.
        String _str_hash = "";
        try
        {
            MessageDigest _md5 = MessageDigest.getInstance("MD5");
            _md5.update(str.getBytes());
            byte[] _byte_data = _md5.digest();

            char[] hex_chars = new char[_byte_data.length * 2];
            int i = 0;

            for ( int j = 0; j < _byte_data.length; j++ )
            {
                // Masking with 0xFF undoes sign extension. For example, byte -1 becomes 255, which
                // splits into high nibble 15 and low nibble 15 and is written as "ff".
                int v = _byte_data[j] & 0xFF;
                hex_chars[i++] = hex_array[v >>> 4];
                hex_chars[i++] = hex_array[v & 0x0F];
            }

            _str_hash = new String( hex_chars );
        }
        catch (Exception e)
        {
            NativeLogger.log(NativeLogger.LOG_LEVEL.DEBUG, "md5_string Exception thrown:" + e);
        }

        return _str_hash;
    }
}
