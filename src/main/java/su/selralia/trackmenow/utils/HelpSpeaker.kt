/*
 * Shows a message as a toast and, when the voice preference is on, also speaks it with a fresh
 * TextToSpeech engine. showAndSay releases any earlier engine and creates a new one. The engine's
 * init callback sets the language from a string resource and speaks only if that result is not
 * negative. Callers call release when done to stop and shut down the last engine.
 */
package su.selralia.trackmenow.utils

import android.content.Context
import android.os.Build
import android.speech.tts.TextToSpeech
import android.widget.Toast
import java.util.Locale
import java.util.UUID
import su.selralia.trackmenow.R

class HelpSpeaker(val context: Context)
{
    private var textToSpeech: TextToSpeech? = null

    fun showAndSay(msg: String) {
        val showOnly = !PreferencesTools.isVoiceOn(context)
//      show msg
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        if (showOnly) return
//      say msg, after the previous engine is released
        release()
        textToSpeech = TextToSpeech(context) { status ->
            if (setTextToSpeechLanguage() < 0) return@TextToSpeech
            speakOut(msg)
        }
    }

    private fun speakOut(speech: String)
    {
        if (textToSpeech==null) {
            ErrorTrap.showErrorMsg(this.context, context.getString(R.string.msg_test2speech_is_not_ready))
            return
        }

        val utteranceID = UUID.randomUUID().toString()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
         // QUEUE_FLUSH drops anything still queued, so only the newest message is spoken.
         textToSpeech?.speak(speech, TextToSpeech.QUEUE_FLUSH, null, utteranceID)
        else
         @Suppress("DEPRECATION")
         textToSpeech?.speak(speech, TextToSpeech.QUEUE_FLUSH, null)
    }

    private fun setTextToSpeechLanguage(): Int
    {
        val currentLocale = getSpeakLanguage()
        var result = textToSpeech?.setLanguage(currentLocale) ?: return -1

        if (result == TextToSpeech.LANG_MISSING_DATA) {
            ErrorTrap.showErrorMsg(context, context.getString(R.string.msg_missing_language_data))
        } else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
            ErrorTrap.showErrorMsg(context, context.getString(R.string.msg_text2speech_is_not_supported))
        }
        return result
    }


    private fun getSpeakLanguage(): Locale {
        // The locale comes from a string resource, so the spoken language follows the app's
        // resource configuration.
        return Locale(context.getString(R.string.text2speech_locale))
    }

    fun release() {
        textToSpeech?.let {
            if (it.isSpeaking) it.stop()
            it.shutdown()
        }
    }

}
