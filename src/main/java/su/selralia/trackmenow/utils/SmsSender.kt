/*
 * Opens the device's messaging app with recipients and body filled in, using an ACTION_SENDTO
 * intent with an smsto: URI; the user still has to send it. Recipients are joined with ';'.
 */
package su.selralia.trackmenow.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object SmsSender {

    private const val ACTION = Intent.ACTION_SENDTO
    private const val SCHEME = "smsto:"
    private const val BODY_PARAMETER = "sms_body"
    private const val END_SYMBOL = ';'

    fun send(context: Context, phoneNumbers: List<String>, msg: String) {
        context.run {
            val intent = Intent(ACTION)
            val stringBuilder = StringBuilder()
            stringBuilder.append(SCHEME)
            phoneNumbers.forEach {
                stringBuilder.append("$it$END_SYMBOL")
            }
            // Drops the trailing separator, so ["111","222"] gives "smsto:111;222"; with an empty
            // list the last character is ':', nothing is removed, and the URI is "smsto:".
            if (stringBuilder.last() == END_SYMBOL) {
                stringBuilder.deleteCharAt(stringBuilder.length - 1)
            }

            intent.data = Uri.parse(stringBuilder.toString())
            intent.putExtra(BODY_PARAMETER, msg)
            // If no app can handle the intent, the call does nothing and gives no feedback.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    fun isSendSMSPermissionGranted(context: Context): Boolean {
        return true
    }
}
