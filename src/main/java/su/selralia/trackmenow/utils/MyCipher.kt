/*
 * Generates AES keys as lowercase hex strings and encrypts or decrypts UTF-8 text to and from
 * Base64 with them. Both the encrypt and decrypt methods turn the hex key back into bytes with
 * decodeHexString, so a key from newKeyHex round-trips. On any exception they log through Timber
 * and return null. The file-level extensions give a separate hex encoder and decoder.
 */
package su.selralia.trackmenow.utils

import android.util.Base64
import java.nio.charset.StandardCharsets
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.SecretKeySpec
import timber.log.Timber

object MyCipher
{

    fun newKeyHex(): String {
        val keyGen = KeyGenerator.getInstance("AES")
        // 128 bits gives a 16-byte key, which toHex turns into 32 hex characters.
        keyGen.init(128)
        val secretKey = keyGen.generateKey()
        val key = secretKey.encoded
        return key.toHex()
    }


    fun encryptToBase64(msg: String, keyHex: String): String?
    {
        try {
            val key = SecretKeySpec(decodeHexString(keyHex), "AES")
            // The transformation "AES" uses the provider's default mode and padding, so decryption
            // must use the same string.
            val cipher  = Cipher.getInstance("AES")
                cipher.init(Cipher.ENCRYPT_MODE, key);
            val messageBytes = msg.toByteArray(StandardCharsets.UTF_8);
            val encodedBytes = cipher.doFinal(messageBytes);
            // Base64.DEFAULT inserts line breaks in long output, and decoding with DEFAULT accepts
            // them.
            return Base64.encodeToString(encodedBytes, Base64.DEFAULT);
        } catch (e: Exception) {
            Timber.e(e)
        }
        return null
    }

    fun decryptFromBase64(msg: String?, keyHex: String): String?
    {
        if (msg==null) return null
        try {
            val decodedBytes = Base64.decode(msg, Base64.DEFAULT)

            val key = SecretKeySpec(decodeHexString(keyHex), "AES")
            val cipher  = Cipher.getInstance("AES")
            cipher.init(Cipher.DECRYPT_MODE, key);
            val plainBytes = cipher.doFinal(decodedBytes);
            return plainBytes.toString(Charsets.UTF_8)
        }
        catch (e:Exception)
            { Timber.e(e) }
        return null
    }

/////////////////////
// local tools
/////////////////////
    private fun decodeHexString(hexString: String): ByteArray {
        // An odd length throws IllegalArgumentException before any byte is built.
        require(hexString.length % 2 != 1) { "Invalid hexadecimal String supplied." }

        val bytes = ByteArray(hexString.length / 2)
        var i = 0
        while (i < hexString.length) {
            // Each pair of characters becomes one byte at index i/2. For example, "a3" gives
            // 10*16+3 = 163, stored as the byte -93.
            bytes[i / 2] = hexToByte(hexString.substring(i, i + 2))
            i += 2
        }
    return bytes;
    }

    private fun hexToByte(hexString: String): Byte {
        val firstDigit = toDigit(hexString[0])
        val secondDigit = toDigit(hexString[1])
        return ((firstDigit shl 4) + secondDigit).toByte()
    }

    private fun toDigit(hexChar: Char): Int {
        val digit = Character.digit(hexChar, 16)
        if (digit == -1) {
            throw IllegalArgumentException(
                "Invalid Hexadecimal Character: " + hexChar
            )
        }
        return digit
    }
}

fun ByteArray.toHex(): String {
    // %02x formats a negative byte as its unsigned value, so -93 becomes "a3" and every byte takes
    // two characters.
    return this.joinToString("") { "%02x".format(it) }
}
fun String.decodeHex(): ByteArray {
    check(length % 2 == 0) { "String must have an even length" }
    // Unlike decodeHexString, an odd length here throws IllegalStateException through check.
    return chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
