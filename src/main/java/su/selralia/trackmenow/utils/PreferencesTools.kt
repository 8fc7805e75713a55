/*
 * A singleton that reads and writes the app's settings in the default SharedPreferences: the
 * user's name, up to three phone numbers, the start and finish message texts, the voice and beep
 * switches, the location interval, the map type and a stored version code. Each getter opens the
 * default preferences and returns the stored value or a fallback. Each setter writes one key with
 * apply(), which updates memory at once and saves to disk in the background. The public key
 * constants are shared with other code that matches change notifications against them, so renaming
 * one breaks that matching and orphans values already stored.
 */
package su.selralia.trackmenow.utils

import android.content.Context
import androidx.preference.PreferenceManager.getDefaultSharedPreferences
import com.google.android.gms.maps.GoogleMap
import su.selralia.trackmenow.R

object PreferencesTools {

    private const val DEFAULT_NAME = ""

    const val KEY_MY_NAME = "key_my_name"
    const val KEY_ON_START_MESSAGE = "key_on_start_message"
    const val KEY_ON_FINISH_MESSAGE = "key_on_finish_message"
    /**
     * Prefix only; the slot number is appended, so slot 2 is stored under "key_phone_numbers2".
     */
    const val KEY_PHONE_NUMBERS = "key_phone_numbers"
    const val KEY_ENABLE_VOICE = "key_enable_voice"
    const val KEY_ENABLE_BEEPS = "key_enable_beeps"
    const val KEY_LOCATION_INTERVAL = "key_location_interval"

    /**
     * Changing any key string makes previously saved values unreachable, because getters fall back
     * to their defaults.
     */
    private const val KEY_MAP_TYPE = "pref_key_map_type"
    private const val KEY_APP_VERSION = "key_app_version"

    fun getMyName(context: Context): String? {
        return getDefaultSharedPreferences(context).getString(KEY_MY_NAME, DEFAULT_NAME)
    }

    fun setMyName(context: Context, name: String) {
        getDefaultSharedPreferences(context).edit().putString(KEY_MY_NAME, name).apply()
    }

    fun getPhoneNumber(context: Context, n: Int): String? {
        // Returns null when the slot was never written.
        return getDefaultSharedPreferences(context).getString("$KEY_PHONE_NUMBERS$n", null)
    }

    /**
     * Checks only slots 1 to 3 and keeps their order, skipping null or empty entries; for example
     * slot 1 "", slot 2 "123" and slot 3 unset give ["123"].
     */
    fun getPhoneNumbers(context: Context): List<String> {
        val result = mutableListOf<String>()
        for (i in 1..3) {
            val phoneNumber = getPhoneNumber(context, i)
            if (!phoneNumber.isNullOrEmpty()) result.add(phoneNumber)
        }
        return result
    }

    fun setPhoneNumber(context: Context, n: Int, number: String) {
        getDefaultSharedPreferences(context).edit().putString("$KEY_PHONE_NUMBERS$n", number).apply()
    }

    fun getLocationInterval(context: Context): Int {
        // The resource default is used only when the key is missing; a value stored under this key
        // as another type makes getInt throw ClassCastException.
        val defVal = context.resources.getInteger(R.integer.default_location_interval)
        return getDefaultSharedPreferences(context).getInt(KEY_LOCATION_INTERVAL, defVal)
    }

    fun isVoiceOn(context: Context): Boolean {
        // Voice and beeps both default to on until the user changes them.
        return getDefaultSharedPreferences(context).getBoolean(KEY_ENABLE_VOICE, true)
    }

    fun setVoiceState(context: Context, state: Boolean) {
        getDefaultSharedPreferences(context).edit().putBoolean(KEY_ENABLE_VOICE, state).apply()
    }

    fun isBeepsOn(context: Context): Boolean {
        return getDefaultSharedPreferences(context).getBoolean(KEY_ENABLE_BEEPS, true)
    }

    fun setBeepsState(context: Context, state: Boolean) {
        getDefaultSharedPreferences(context).edit().putBoolean(KEY_ENABLE_BEEPS, state).apply()
    }

    fun getMapType(context: Context): Int {
        return getDefaultSharedPreferences(context).getInt(KEY_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL)
    }

    fun setMapType(context: Context, mapType: Int) {
        getDefaultSharedPreferences(context).edit().putInt(KEY_MAP_TYPE, mapType).apply()
    }

    fun getAppVersionCode(context: Context): Int {
        // Returns 0 when nothing has been stored yet.
        return getDefaultSharedPreferences(context).getInt(KEY_APP_VERSION, 0)
    }

    fun setAppVersionCode(context: Context) {
        // Stores the fixed number 51, whatever the context passed in.
        getDefaultSharedPreferences(context).edit().putInt(KEY_APP_VERSION, 51).apply()
    }

    fun getOnStartMessage(context: Context): String {
        val message = getDefaultSharedPreferences(context).getString(KEY_ON_START_MESSAGE, "")
        // A missing or emptied message falls back to the resource text, so clearing the setting
        // restores the default wording.
        return if (message.isNullOrEmpty()) context.getString(R.string.def_start_message) else message
    }

    fun getOnFinishMessage(context: Context): String {
        val message = getDefaultSharedPreferences(context).getString(KEY_ON_FINISH_MESSAGE, "")
        return if (message.isNullOrEmpty()) context.getString(R.string.def_finish_message) else message
    }

    fun setOnStartMessage(context: Context, msg: String) {
        getDefaultSharedPreferences(context).edit().putString(KEY_ON_START_MESSAGE, msg).apply()
    }

    fun setOnFinishMessage(context: Context, msg: String) {
        getDefaultSharedPreferences(context).edit().putString(KEY_ON_FINISH_MESSAGE, msg).apply()
    }
}
