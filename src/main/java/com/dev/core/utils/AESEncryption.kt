package com.dev.core.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Decrypts the server's FetchModel fields (the link_* lists, link_apk, apk_name). Scheme, which the
 * stand-in server must match: cipher "AES/CBC/PKCS5Padding" (AES in CBC mode, PKCS#5/PKCS#7
 * padding). The key is the UTF-8 bytes of the `aes.key` string of assets/config.properties, used
 * as is (no hashing, hex or Base64): 16, 24 or 32 characters give AES-128/192/256. The IV is the
 * UTF-8 bytes of `aes.iv`, exactly 16 characters, the same fixed IV for every field. The
 * ciphertext is standard Base64 (RFC 4648 alphabet with '=' padding; line breaks are ignored) of
 * the raw cipher bytes, with no IV or salt prefix. The plaintext is UTF-8: for the link_* lists a
 * JSON array of strings such as ["https://a.example/"], for link_apk and apk_name the bare text.
 */
class AESEncryption(private val key: String, private val iv: String) {
    fun decrypt(data: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.DECRYPT_MODE,
            SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"),
            IvParameterSpec(iv.toByteArray(Charsets.UTF_8))
        )
        return String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), Charsets.UTF_8)
    }
}
