/*
 * Mirrors the editable settings as LiveData for a settings screen and writes the user's edits back
 * through PreferencesTools. init loads each value once, then registers this object as a change
 * listener on the default preferences. The save methods only write preferences. The LiveData then
 * changes in onSharedPreferenceChanged, when the write is reported, not in the save call itself.
 * This round trip also picks up changes made elsewhere, for example by a preference screen writing
 * the same keys. The listener is removed in onCleared.
 */
package su.selralia.trackmenow.vm

import android.app.Application
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager.getDefaultSharedPreferences
import java.util.Locale
import su.selralia.trackmenow.R
import su.selralia.trackmenow.utils.PreferencesTools

class SettingsViewModel(app: Application) : AndroidViewModel(app),
        SharedPreferences.OnSharedPreferenceChangeListener {

    private val context: Application = app
    /**
     * Public, and used by getSecondsStr to build plural and formatted strings.
     */
    val resources: Resources = app.resources

    private val preferences: SharedPreferences

    /**
     * Nullable because the name and phone getters can return null.
     */
    private val _myName = MutableLiveData<String?>()
    val myName: LiveData<String?>
        get() = _myName

    private val _isVoiceOn = MutableLiveData<Boolean?>()
    val isVoiceOn: LiveData<Boolean?>
        get() = _isVoiceOn

    private val _isBeepsOn = MutableLiveData<Boolean?>()
    val isBeepsOn: LiveData<Boolean?>
        get() = _isBeepsOn

    private val _phoneNumber1 = MutableLiveData<String?>()
    val phoneNumber1: LiveData<String?>
        get() = _phoneNumber1

    private val _phoneNumber2 = MutableLiveData<String?>()
    val phoneNumber2: LiveData<String?>
        get() = _phoneNumber2

    private val _phoneNumber3 = MutableLiveData<String?>()
    val phoneNumber3: LiveData<String?>
        get() = _phoneNumber3

    /**
     * The start and finish messages hold the resolved text, so an empty stored value shows as the
     * resource default.
     */
    private val _startMessage = MutableLiveData<String?>()
    val startMessage: LiveData<String?>
        get() = _startMessage

    private val _finishMessage = MutableLiveData<String?>()
    val finishMessage: LiveData<String?>
        get() = _finishMessage


    init {
        _myName.value = PreferencesTools.getMyName(app)
        _isVoiceOn.value = PreferencesTools.isVoiceOn(app)
        _isBeepsOn.value = PreferencesTools.isBeepsOn(app)
        _phoneNumber1.value = PreferencesTools.getPhoneNumber(app, 1)
        _phoneNumber2.value = PreferencesTools.getPhoneNumber(app, 2)
        _phoneNumber3.value = PreferencesTools.getPhoneNumber(app, 3)
        _startMessage.value = PreferencesTools.getOnStartMessage(app)
        _finishMessage.value = PreferencesTools.getOnFinishMessage(app)

        // Registering after the initial loads means no notification can interleave with them.
        preferences = getDefaultSharedPreferences(app)
        // SharedPreferences keeps listeners only weakly, so registration works because this
        // ViewModel holds itself alive as the listener until it is cleared.
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Android delivers this on the main thread, which makes the direct value assignments below
     * valid.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A null key, sent when all preferences are cleared on newer Android versions, is ignored,
        // so the LiveData keep their old values.
        key?.let {
            when (it) {
                PreferencesTools.KEY_MY_NAME -> {
                    _myName.value = PreferencesTools.getMyName(context)
                }
                PreferencesTools.KEY_ENABLE_BEEPS -> {
                    _isBeepsOn.value = PreferencesTools.isBeepsOn(context)
                }
                PreferencesTools.KEY_ENABLE_VOICE -> {
                    _isVoiceOn.value = PreferencesTools.isVoiceOn(context)
                }
                PreferencesTools.KEY_ON_START_MESSAGE -> {
                    _startMessage.value = PreferencesTools.getOnStartMessage(context)
                }
                "${PreferencesTools.KEY_PHONE_NUMBERS}1" -> {
                    _phoneNumber1.value = PreferencesTools.getPhoneNumber(context, 1)
                }
                "${PreferencesTools.KEY_PHONE_NUMBERS}2" -> {
                    _phoneNumber2.value = PreferencesTools.getPhoneNumber(context, 2)
                }
                "${PreferencesTools.KEY_PHONE_NUMBERS}3" -> {
                    _phoneNumber3.value = PreferencesTools.getPhoneNumber(context, 3)
                }
                PreferencesTools.KEY_ON_FINISH_MESSAGE -> {
                    _finishMessage.value = PreferencesTools.getOnFinishMessage(context)
                }
                else -> {
                }
            }
        }
    }

    fun saveMyName(name: String) {
        PreferencesTools.setMyName(context, name)
    }

    fun saveOnStartMessage(msg: String) {
        PreferencesTools.setOnStartMessage(context, msg)
    }

    fun saveOnFinishMessage(msg: String) {
        PreferencesTools.setOnFinishMessage(context, msg)
    }

    fun savePhoneNumber(n: Int, phone: String) {
        PreferencesTools.setPhoneNumber(context, n, phone)
    }

    /**
     * A null state writes nothing.
     */
    fun setVoiceState(state: Boolean?) {
        state?.let {
            PreferencesTools.setVoiceState(context, it)
        }
    }

    fun setBeepsState(state: Boolean?) {
        state?.let {
            PreferencesTools.setBeepsState(context, it)
        }
    }

    override fun onCleared() {
        super.onCleared()
        preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Turns seconds into display text: under 60 uses the seconds plural (45 gives 45 seconds),
     * whole minutes use the minutes plural (120 gives 2 minutes), and anything else fills
     * min_and_sec with minutes and remaining seconds (125 gives 2 and 5).
     */
    private fun getSecondsStr(sec: Int): String {
        return if (sec < 60) {
            resources.getQuantityString(R.plurals.NumberOfSeconds, sec, sec)
        } else {
            // The remainder decides between the minutes-only plural and the combined format.
            val seconds = sec % 60
            if (seconds == 0) {
                val minutes = sec / 60
                resources.getQuantityString(R.plurals.NumberOfMinutes, minutes, minutes)
            } else {
                String.format(Locale.getDefault(), resources.getString(R.string.min_and_sec),
                        sec / 60, sec % 60)
            }
        }
    }
}
