/*
 * Static helpers. Base64 encode and decode use the same flags, so one undoes the other, and the
 * MD5 digest of a string's UTF-8 bytes is rendered as hex.
 */
package universal.meeting.auth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodings of the login digest: Base64 (Android's DEFAULT form, with line breaks) and MD5 as
 * 32 lower-case hex digits.
 */
public class AuthUtility {

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static byte[] base64Decode(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    public static String md5Digest32(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // High nibble first, then low. Masking with 0xf drops the sign of negative bytes,
                // so byte -1 (0xFF) gives "ff" and 0x0A gives "0a", always two digits each.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
