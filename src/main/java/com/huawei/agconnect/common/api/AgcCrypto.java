/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using key bytes made by
 * b_2.a_8 from the string that getKey obtains from b.a_4.a() on each call. encrypt draws a fresh
 * 16-byte IV from SecureRandom, turns the IV and the ciphertext into strings with b_2.a_6, and
 * interleaves them into one output. decrypt undoes that interleaving at fixed offsets before
 * decrypting. The failures these methods check for or catch end in the empty string rather than an
 * exception. One shared object is exposed through the instance field and get().
 */
package com.huawei.agconnect.common.api;

import android.text.TextUtils;

import com.huawei.hms.utils.b_2;
import com.huawei.a.a.a.c.c;
import com.huawei.agconnect.common.a.b;
import com.huawei.agconnect.datastore.annotation.ICrypto;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AgcCrypto implements ICrypto {

    public static final AgcCrypto instance = new AgcCrypto();

    @Override // com.huawei.agconnect.datastore.annotation.ICrypto
    public String encrypt(String str) {
        String key = getKey();
        byte[] bytes = new byte[0];
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(key)) {
            c.a("AesCbc", "cbc encrypt param is not right");
            return "";
        }
        byte[] keyBytes = b_2.a_8(key);
        // Fewer than 16 key bytes cannot form an AES key, so the method stops here. Longer arrays
        // reach SecretKeySpec as they are; a length other than 16, 24 or 32 then fails at init and
        // ends in the empty result.
        if (keyBytes.length < 16) {
            c.a("AesCbc", "key length is not right");
            return "";
        }
        byte[] cbcIvbytes;
        try {
            SecureRandom random = new SecureRandom();
            cbcIvbytes = new byte[16];
            random.nextBytes(cbcIvbytes);
        } catch (Exception e) {
            c.a("EncryptUtil", "generate secure random error" + e.getMessage(), true);
            // An empty IV makes the length check below fail, so encryption is skipped and the
            // empty string is returned.
            cbcIvbytes = new byte[0];
        }
        if (!TextUtils.isEmpty(str) && keyBytes.length >= 16 && cbcIvbytes.length >= 16) {
            try {
                SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
                Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
                instance.init(1, secretKeySpec, new IvParameterSpec(cbcIvbytes));
                bytes = instance.doFinal(str.getBytes("UTF-8"));
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                c.a("AesCbc", " cbc encrypt data error" + e.getMessage());
            }
        } else {
            c.a("AesCbc", "cbc encrypt param is not right");
        }
        // bytes keeps its initial empty array when the cipher step is skipped or throws, so this
        // test covers both cases.
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        String ivHex = b_2.a_6(cbcIvbytes);
        String cipherHex = b_2.a_6(bytes);
        if (TextUtils.isEmpty(ivHex) || TextUtils.isEmpty(cipherHex)) {
            return "";
        }
        // When the IV string is 32 characters, the output is ciphertext characters 0-5, IV 0-5,
        // ciphertext 6-9, IV 6-15, ciphertext 10-15, IV 16-31, then the rest of the ciphertext.
        // decrypt depends on exactly these offsets. A ciphertext string shorter than 16 characters
        // makes substring throw, and the result is empty.
        try {
            // interleave the IV hex into the ciphertext hex
            return cipherHex.substring(0, 6) + ivHex.substring(0, 6) + cipherHex.substring(6, 10) + ivHex.substring(6, 16) + cipherHex.substring(10, 16) + ivHex.substring(16) + cipherHex.substring(16);
        } catch (Exception e) {
            c.a("AesCbc", "mix exception: " + e.getMessage());
            return "";
        }
    }

    @Override // com.huawei.agconnect.datastore.annotation.ICrypto
    public String decrypt(String str) {
        String key = getKey();
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(key)) {
            c.a("AesCbc", "content or key is null");
            return "";
        }
        byte[] keyBytes = b_2.a_8(key);
        if (keyBytes.length < 16) {
            c.a("AesCbc", "key length is not right");
            return "";
        }
        if (TextUtils.isEmpty(str) || keyBytes.length < 16) {
            return "";
        }
        // split the mixed hex back into IV and ciphertext
        String ivHex = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                // Takes characters 6-11, 16-25 and 32-47, the 6 + 10 + 16 = 32 IV characters that
                // encrypt placed there. An input shorter than 48 characters throws, which leaves
                // ivHex empty and ends the call below.
                ivHex = str.substring(6, 12) + str.substring(16, 26) + str.substring(32, 48);
            } catch (Exception e) {
                c.a("AesCbc", "getIv exception : " + e.getMessage());
            }
        }
        String encryptedWord = "";
        if (!TextUtils.isEmpty(str)) {
            try {
                // The remaining spans, 0-5, 12-15, 26-31 and 48 onward, rebuild the ciphertext
                // string in its original order.
                encryptedWord = str.substring(0, 6) + str.substring(12, 16) + str.substring(26, 32) + str.substring(48);
            } catch (Exception e) {
                c.a("AesCbc", "get encryptword exception : " + e.getMessage());
            }
        }
        if (TextUtils.isEmpty(ivHex) || TextUtils.isEmpty(encryptedWord)) {
            c.a("AesCbc", "ivParameter or encrypedWord is null");
            return "";
        }
        byte[] ivBytes = b_2.a_8(ivHex);
        // The IV must yield at least 16 bytes. A padding mismatch from a wrong key or altered text
        // can throw GeneralSecurityException, which is caught below.
        if (!TextUtils.isEmpty(encryptedWord) && keyBytes.length >= 16 && ivBytes.length >= 16) {
            try {
                SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
                Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
                instance.init(2, secretKeySpec, new IvParameterSpec(ivBytes));
                return new String(instance.doFinal(b_2.a_8(encryptedWord)), "UTF-8");
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                c.a("AesCbc", " cbc decrypt data error" + e.getMessage());
            }
        } else {
            c.a("AesCbc", "cbc decrypt param is not right");
        }
        return "";
    }

    public static ICrypto get() {
        return instance;
    }

    /**
     * The key is fetched anew on every encrypt and decrypt, so text encrypted before a key change
     * no longer decrypts after it.
     */
    public String getKey() {
        return b.a_4.a();
    }
}
