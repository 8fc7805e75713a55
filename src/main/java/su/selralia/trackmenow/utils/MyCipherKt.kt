package su.selralia.trackmenow.utils

fun ByteArray.toHex(): String {
    return this.joinToString("") { "%02x".format(it) }
}
fun String.decodeHex(): ByteArray {
    check(length % 2 == 0) { "String must have an even length" }
    return chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
