package com.zenbeno.unitysdk.iab;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that a purchase was signed by the store with the game's key.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    /**
     * base64PublicKey is the game's X.509 RSA public key; signature is the Base64 SHA1withRSA
     * signature of signedData. Any missing or malformed input fails the check.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // isEmpty also catches null, so any missing input fails before decoding.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // signedData must be the exact string that was signed; one changed character fails
            // verify.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            // A mismatch returns false; a malformed signature may throw SignatureException, caught
            // below.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }
}
