/*
 * Decrypts Base64 text with DES.
 */
package com.base.common.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SecretUtils {

    public static String decrypt(String encryptedPwd) {
        String decryptPwd = "";
        try {
            SecretKey key;
            DESKeySpec dks = new DESKeySpec("YOUR_DES_KEY".getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(dks);
            byte[] encryptedWithoutB64 = Base64.decode(encryptedPwd, Base64.DEFAULT);
            // Plain "DES" leaves mode and padding to the provider defaults, which the encrypting
            // side must match.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainTextPwdBytes = cipher.doFinal(encryptedWithoutB64);
            // The plaintext bytes are decoded with the platform default charset.
            decryptPwd = new String(plainTextPwdBytes);
        } catch (Exception e) {
            // Bad Base64, a wrong key or bad padding all return the input unchanged, so a failure
            // looks like an unencrypted value.
            return encryptedPwd;

        }
        return decryptPwd;
    }
}
