package com.garlano.coreprovider.billing.security

import android.util.Base64
import android.util.Log

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Checks the store's signature of a purchase record against the app's public key.
 */
object CipherUtil {

    private const val TAG = "CipherUtil"
    private const val SIGN_ALGORITHM = "SHA256WithRSA"

    /**
     * @param content the purchase record as the store sent it
     * @param sign its signature, Base64
     * @param publicKey the app's RSA public key, Base64 X.509
     * @return true only when the signature verifies; an empty key, a malformed value or any
     * failure gives false
     */
    fun doCheck(content: String?, sign: String?, publicKey: String): Boolean {
        // Missing input fails before any key is built, so an unsigned record never verifies.
        if (content.isNullOrEmpty() || sign.isNullOrEmpty() || publicKey.isEmpty()) {
            return false
        }
        return try {
            // The key must be X.509 SubjectPublicKeyInfo bytes; any other encoding throws and
            // yields false below.
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)))
            Signature.getInstance(SIGN_ALGORITHM).run {
                initVerify(key)
                // These are the record's exact UTF-8 bytes as received; any re-serialisation would
                // change them and fail the check.
                update(content.toByteArray(Charsets.UTF_8))
                verify(Base64.decode(sign, Base64.DEFAULT))
            }
        } catch (e: Exception) {
            Log.e(TAG, "signature check failed", e)
            false
        }
    }
}
