/*
 * Verifies purchase data on the device: the key text is decoded and parsed, then a SHA1withRSA
 * check runs over the data's UTF-8 bytes. A key that can't be read surfaces as an exception and a
 * failed check as false, so callers can tell the two apart.
 */
package org.cocos2dx.javascript;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of purchase data against the app's public key.
 */
public class Security {
    /**
     * True only when signature is a SHA1withRSA signature of signedData by the base64, X.509
     * encoded public key. An empty key, data or signature is refused; a key that can't be read
     * throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // TextUtils.isEmpty is true for both null and "", so none of the three may be either.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // A key text that isn't valid base64 raises IllegalArgumentException, which is caught
            // together with a malformed key spec.
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (InvalidKeySpecException | IllegalArgumentException e) {
            throw new IOException("Invalid key specification: " + e);
        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider is rethrown unchecked instead of being reported as false.
            throw new RuntimeException(e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signer must have signed exactly these UTF-8 bytes, or verify returns false.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }
}
