package su.selralia.trackmenow.utils

import android.media.AudioManager
import android.media.ToneGenerator

object Beeper {
    private val toneGen2 = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
    fun beep(tone: Int = ToneGenerator.TONE_PROP_BEEP) {
        toneGen2.startTone(tone)
    }
}
