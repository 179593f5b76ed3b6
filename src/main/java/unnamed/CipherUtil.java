/*
 * Encrypts bytes with AES in CBC mode with PKCS5 padding, building both key and IV from strings
 * through toBlock. deriveKey makes the key; encryptToStream uses it with an IV string, writes the
 * ciphertext to the stream and returns false on any failure.
 */
package unnamed;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 암호화. 키와 IV는 받은 문자열의 UTF-8 바이트를 16바이트로 맞춘 값이다.
 */
public class CipherUtil {

    private static byte[] toBlock(String value) {
        // copyOf cuts or zero-pads the UTF-8 bytes to 16: a 20-byte value keeps its first 16
        // bytes, and a 10-byte one gains 6 zeros.
        return Arrays.copyOf(value.getBytes(Charset.forName("UTF-8")), 16);
    }

    public static Key deriveKey(String seed) {
        return new SecretKeySpec(toBlock(seed), "AES");
    }

    /**
     * data를 암호화해 out에 쓴다. 실패하면 false.
     */
    public static boolean encryptToStream(Key key, String iv, byte[] data, OutputStream out) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(toBlock(iv)));
            // Padding is always added, so 20 input bytes give 32 output bytes, and 16 give 32 as
            // well; the stream is written but not flushed or closed.
            out.write(cipher.doFinal(data));
            return true;
        } catch (Exception e) {
            AppLog.logError("encrypt failed : " + e.getMessage());
            return false;
        }
    }
}
