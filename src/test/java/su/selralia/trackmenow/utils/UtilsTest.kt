/*
 * Checks the app's helper code directly under Robolectric: HelpSpeaker's toast and speech,
 * MyCipher and the hex helpers, PreferencesTools defaults and phone slots, LocationUtils texts and
 * network check, SmsSender with no SMS app, and the generated RecyclerviewItemBinding. Speech is
 * driven by hand: a test creates the speaker, then startSpeechEngine finishes the init of the
 * newest engine, and spoken text appears only after that.
 */
package su.selralia.trackmenow.utils

import android.app.Activity
import android.content.Context
import android.location.Location
import android.net.ConnectivityManager
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.google.android.gms.maps.GoogleMap
import java.util.Locale
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowToast
import su.selralia.trackmenow.R
import su.selralia.trackmenow.TestSupport.app
import su.selralia.trackmenow.databinding.RecyclerviewItemBinding

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    /** The engine finishes starting, as Android's text-to-speech service would. */
    private fun startSpeechEngine(): TextToSpeech {
        // Takes the newest engine, so this must run right after the speaker has created it.
        val speech = ShadowTextToSpeech.getLastTextToSpeechInstance()
        shadowOf(speech).onInitListener.onInit(TextToSpeech.SUCCESS)
        return speech
    }

    @Test
    fun showAndSayShowsAlwaysAndSpeaksOnlyWhenVoiceIsOn() {
        PreferencesTools.setVoiceState(app, false)
        HelpSpeaker(app).showAndSay("quiet")
        assertEquals("quiet", ShadowToast.getTextOfLatestToast())
        // With voice off, a toast still appears but no engine is created.
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance())

        PreferencesTools.setVoiceState(app, true)
        HelpSpeaker(app).showAndSay("no language")
        assertEquals("no language", ShadowToast.getTextOfLatestToast())
        val unsupported = startSpeechEngine()
        // Without a supported language, the init ends in a second toast and nothing is spoken.
        assertEquals(app.getString(R.string.msg_text2speech_is_not_supported), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(unsupported).lastSpokenText)

        // Makes text2speech_locale available, so the next engine speaks.
        ShadowTextToSpeech.addLanguageAvailability(Locale(app.getString(R.string.text2speech_locale)))
        val speaker = HelpSpeaker(app)
        speaker.showAndSay("aloud")
        val first = startSpeechEngine()
        assertEquals("aloud", shadowOf(first).lastSpokenText)
        // The next message gets a new engine; the previous one is shut down, not left running.
        speaker.showAndSay("again")
        assertTrue(shadowOf(first).isShutdown)
        assertEquals("again", shadowOf(startSpeechEngine()).lastSpokenText)
    }

    @Test
    fun cipherGivesTheTextBackOnlyWithItsKey() {
        val key = MyCipher.newKeyHex()
        // 32 hex characters at two per byte, so the key is 16 bytes.
        assertEquals(32, key.length)
        val secret = MyCipher.encryptToBase64("meet at 5", key)!!
        assertNotEquals("meet at 5", secret)
        assertEquals("meet at 5", MyCipher.decryptFromBase64(secret, key))
        // A wrong key or null input gives null rather than an exception.
        assertNull(MyCipher.decryptFromBase64(secret, MyCipher.newKeyHex()))
        assertNull(MyCipher.decryptFromBase64(null, key))
        // A key that is too short or has non-hex characters makes encryption give null.
        assertNull(MyCipher.encryptToBase64("meet at 5", "abc"))
        assertNull(MyCipher.encryptToBase64("meet at 5", "zz" + key.drop(2)))

        val bytes = byteArrayOf(0, 15, -1, 127, -128)
        // Each byte becomes two lowercase digits, and negative bytes appear as their unsigned
        // value: -1 gives ff, -128 gives 80.
        assertEquals("000fff7f80", bytes.toHex())
        assertArrayEquals(bytes, "000fff7f80".decodeHex())
        // "abc" has an odd number of digits and fails with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { "abc".decodeHex() }
    }

    @Test
    fun preferencesKeepVersionMapTypeAndFilledPhoneSlots() {
        assertEquals(0, PreferencesTools.getAppVersionCode(app))
        PreferencesTools.setAppVersionCode(app)
        // setAppVersionCode stores the app's version code, 51 in this build; before that, the
        // stored value reads 0.
        assertEquals(51, PreferencesTools.getAppVersionCode(app))
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, PreferencesTools.getMapType(app))
        assertEquals(10, PreferencesTools.getLocationInterval(app))
        assertTrue(PreferencesTools.getPhoneNumbers(app).isEmpty())
        PreferencesTools.setPhoneNumber(app, 1, "")
        PreferencesTools.setPhoneNumber(app, 3, "333")
        // An empty slot counts as unset, so only slot 3's number is listed.
        assertEquals(listOf("333"), PreferencesTools.getPhoneNumbers(app))
    }

    @Test
    fun locationTextsAndNetworkState() {
        assertEquals("Unknown location", LocationUtils.getLocationText(null))
        val location = Location("gps").apply { latitude = 1.5; longitude = -2.25 }
        assertEquals("(1.5, -2.25)", LocationUtils.getLocationText(location))
        assertEquals("", LocationUtils.getHHmmss_ddMM(app, null))
        val time = java.util.GregorianCalendar(2024, 2, 7, 9, 8, 7).timeInMillis
        // GregorianCalendar months count from 0, so month 2 is March and the text ends in 07.03.
        assertEquals("09:08:07 07.03", LocationUtils.getHHmmss_ddMM(app, time))

        assertTrue(LocationUtils.isNetworkConnected(app))
        // Robolectric reports a network by default; marking it inactive makes isNetworkConnected
        // false.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)
        assertFalse(LocationUtils.isNetworkConnected(app))
    }

    @Test
    fun smsSenderWithoutAnSmsAppStartsNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SmsSender.send(activity, listOf("111"), "hello")
        // No activity handles the SMS intent here, and send starts nothing without throwing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun recyclerviewItemBindingFindsItsViewsOrNamesTheMissingOne() {
        val binding = RecyclerviewItemBinding.inflate(LayoutInflater.from(app))
        assertTrue(binding.root === binding.layoutItem)
        assertEquals(R.id.tv_name, binding.tvName.id)
        assertEquals(R.id.tv_finish_time, binding.tvFinishTime.id)
        assertEquals(binding.tvStartTime, RecyclerviewItemBinding.bind(binding.root).tvStartTime)

        val parent = LinearLayout(app)
        RecyclerviewItemBinding.inflate(LayoutInflater.from(app), parent, true)
        assertEquals(1, parent.childCount)

        binding.root.removeView(binding.tvName)
        val error = assertThrows(NullPointerException::class.java) { RecyclerviewItemBinding.bind(binding.root) }
        // Binding a layout that lacks a view throws a NullPointerException naming the missing id.
        assertTrue(error.message!!.endsWith("id/tv_name"))
    }
}
