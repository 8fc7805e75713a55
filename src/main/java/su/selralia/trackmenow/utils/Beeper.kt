/*
 * Plays short tones on the notification audio stream through one shared ToneGenerator at volume
 * 100.
 */
package su.selralia.trackmenow.utils

import android.media.AudioManager
import android.media.ToneGenerator

object Beeper {
    private val toneGenerator = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
    fun beep(tone: Int = ToneGenerator.TONE_PROP_BEEP) {
        toneGenerator.startTone(tone)
    }
}
