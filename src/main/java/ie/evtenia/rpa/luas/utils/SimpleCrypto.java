/*
 * Encrypts and decrypts strings with a javax.crypto Cipher whose transformation, algorithm name,
 * key text and key encoding are read from Android string resources on every call. The public
 * encrypt turns text into UTF-8 bytes, runs the cipher and Base64-encodes the result, and the
 * public decrypt reverses those steps. Both route through transformData and differ only in the
 * TransformMode they pass. Cipher failures are logged and give null bytes, which decrypt turns
 * into an empty string.
 */
package ie.evtenia.rpa.luas.utils;

import android.content.Context;
import android.util.Base64;

import ie.evtenia.rpa.luas.R;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings using parameters from string resources
 */
public class SimpleCrypto {

    private SimpleCrypto() {}

    /**
     * Length in bytes of the IV; transformData builds a fresh zero-filled array of this size in
     * both modes, so encrypt and decrypt always use matching IVs.
     */
    private static final int IV_SIZE = 16;

    /**
     * value must be non-null because getBytes is called on it; the result is null only when the
     * UTF-8 encoding is reported unsupported.
     */
    public static String encrypt(Context context, String value) {
        byte[] keyRaw = getRawKey(context);
        String encryptedResult = null;
        try {
            encryptedResult = Base64.encodeToString(encrypt(context, keyRaw, value.getBytes("UTF-8")), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encryptedResult;
    }

    /**
     * Expects Base64 text in the form encrypt produces; any cipher failure gives "" rather than
     * null.
     */
    public static String decrypt(Context context, String encrypted) {
        byte[] keyRaw = getRawKey(context);
        byte[] decodedBase64 = Base64.decode(encrypted, Base64.DEFAULT);
        byte[] decryptedBytes = decrypt(context, keyRaw, decodedBase64);
        return decryptedBytes != null ? new String(decryptedBytes) : "";
    }

    private static byte[] encrypt(Context context, byte[] keyRaw, byte[] cleartext) {
        return transformData(context, keyRaw, cleartext, TransformMode.ENCRYPT);
    }

    private static byte[] decrypt(Context context, byte[] keyRaw, byte[] encrypted) {
        return transformData(context, keyRaw, encrypted, TransformMode.DECRYPT);
    }

    /**
     * The input bytes are cleartext in ENCRYPT mode despite the parameter name; doFinal processes
     * the whole array in one step.
     */
    private static byte[] transformData(Context context, byte[] keyRaw, byte[] encrypted, TransformMode transformationMode) {
        String cryptoTransformation = context.getString(R.string.crypro_transformation);
        String cryptoAlgorythm = context.getString(R.string.crypro_algorythm);
        try {
            Cipher cipher = Cipher.getInstance(cryptoTransformation);
            SecretKeySpec key = new SecretKeySpec(keyRaw, cryptoAlgorythm);
            // The mode's value field supplies the matching Cipher constant.
            cipher.init(transformationMode.value, key, new IvParameterSpec(new byte[IV_SIZE]));
            return cipher.doFinal(encrypted);

        } catch (NoSuchAlgorithmException e) {
            Log.e("Can't " + "transform data in mode " + transformationMode + "; Error mesage: " + e.getMessage());
        } catch (NoSuchPaddingException e) {
            Log.e("Can't " + "transform data in mode " + transformationMode + "; Error mesage: " + e.getMessage());
        } catch (InvalidKeyException e) {
            Log.e("Can't " + "transform data in mode " + transformationMode + "; Error mesage: " + e.getMessage());
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("Can't " + "transform data in mode " + transformationMode + "; Error mesage: " + e.getMessage());
        } catch (IllegalBlockSizeException e) {
            Log.e("Can't " + "transform data in mode " + transformationMode + "; Error mesage: " + e.getMessage());
        } catch (BadPaddingException e) {
            Log.e("Can't " + "transform data in mode " + transformationMode + "; Error mesage: " + e.getMessage());
        }
        return null;
    }

    /**
     * The key bytes are the resource key string encoded with the resource encoding name, so their
     * length must suit the algorithm named in resources; null if that encoding is unsupported.
     */
    private static byte[] getRawKey(Context context) {
        String encoding = context.getString(R.string.crypro_enc_utf);
        String keyString = context.getString(R.string.crypro_pass);
        byte[] keyBytes = null;
        try {
            keyBytes = keyString.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            Log.e("Can't " + "get bytes from keyString with encoding:" + encoding + "; Error mesage: " + e.getMessage());
        }
        return keyBytes;
    }

    /**
     * Links each direction to the Cipher mode constant that cipher.init needs.
     */
    enum TransformMode {


        DECRYPT(Cipher.DECRYPT_MODE), ENCRYPT(Cipher.ENCRYPT_MODE);
        private int value;
        TransformMode(int value) {
            this.value = value;
        }
    }
}
