// Stand-in for the in-app billing helper's Security (Google Play billing sample util package, not served by Maven Central).
package com.android.vending.billing.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/** Signs receipts (SHA1withRSA) and reads RSA private keys. */
public class Security {
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /** Signs the data with the key and returns the signature in Base64. */
    public static String sign(PrivateKey key, String data) {
        // The sample Security only verifies with a public key; it never signs.
        try {
            Signature signer = Signature.getInstance(SIGNATURE_ALGORITHM);
            signer.initSign(key);
            signer.update(data.getBytes());
            return Base64.encode(signer.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Signing failed", e);
        }
    }

    /** Reads an RSA private key in PKCS#8 DER form. */
    public static PrivateKey getPrivateKey(InputStream in) throws IOException, GeneralSecurityException {
        return KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(in.readAllBytes()));
    }
}
