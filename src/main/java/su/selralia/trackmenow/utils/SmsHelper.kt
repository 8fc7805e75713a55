/*
 * Builds an SMS from the user's start or finish message plus a link to a tracked point, then
 * passes it to SmsSender for every saved phone number. If the caller supplies a link, the message
 * is sent at once. Otherwise a short Firebase Dynamic Link is requested asynchronously, and the
 * SMS is composed only in the success callback, so sendLocationMessage returns before anything is
 * sent. If the request fails, the user is told to check the connection and no message goes out.
 */
package su.selralia.trackmenow.utils

import android.content.Context
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import su.selralia.trackmenow.R
import su.selralia.trackmenow.model.TrackedPoint

class SmsHelper(val context: Context) {

    companion object {
        private const val DOMAIN_URI_PREFIX = "https://links.example"
    }

    enum class MessageType {
        START, FINISH
    }

    private fun getListOfSmsReceivers(): List<String> {
        return PreferencesTools.getPhoneNumbers(context)
    }

    private fun getOnFinishMessage(): String {
        return PreferencesTools.getOnFinishMessage(context)
    }

    private fun getOnStartMessage(): String {
        return PreferencesTools.getOnStartMessage(context)
    }

    fun sendLocationMessage(point: TrackedPoint, msgType: MessageType, link: String? = null) {
        // Changes the caller's point: a blank name is replaced with the saved name, or "" if none
        // is stored.
        if (point.name.isEmpty()) {
            point.name = PreferencesTools.getMyName(context) ?: ""
        }

        val beginning = when (msgType) {
            MessageType.START -> getOnStartMessage()
            MessageType.FINISH -> getOnFinishMessage()
        }

        val smsText = StringBuilder()
        // The trailing space separates the message text from the link that follows.
        smsText.append("$beginning ")

        if (link != null) {
            smsText.append(link)
            val phoneList = getListOfSmsReceivers()
            sendSMS(phoneList, smsText.toString())
        } else {
            // The long link is the point encoded under the same domain prefix, which Firebase
            // shortens using a short suffix.
            FirebaseDynamicLinks
                    .getInstance()
                    .createDynamicLink()
                    .setLink(point.toUri(DOMAIN_URI_PREFIX))
                    .setDomainUriPrefix(DOMAIN_URI_PREFIX)
                    .setAndroidParameters(
                            DynamicLink.AndroidParameters.Builder()
                                    .build()
                    )
                    .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                    .addOnSuccessListener {
                        smsText.append(it.shortLink)
                        // Receivers are read when the callback runs, so numbers edited during the
                        // request are the ones used.
                        val phoneList = getListOfSmsReceivers()
                        sendSMS(phoneList, smsText.toString())
                    }
                    .addOnFailureListener {
                        // On failure nothing is sent; the user only sees and hears the connection
                        // hint.
                        HelpSpeaker(context)
                                .showAndSay(context
                                        .getString(R.string.check_internet_connection))
                    }
        }
    }

    private fun sendSMS(phoneNumbers: List<String>, msg: String) {
        SmsSender.send(context, phoneNumbers, msg)
    }
}
