/*
 * Opens the settings screen through MapActivity's menu and checks that it shows stored
 * preferences, or defaults where none is stored. It then changes each kind of setting through the
 * screen and reads it back from PreferencesTools. Text settings are edited through dialogs by the
 * edit helper; switches are changed by a click.
 */
package su.selralia.trackmenow.ui

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import su.selralia.trackmenow.R
import su.selralia.trackmenow.TestSupport.app
import su.selralia.trackmenow.TestSupport.resetAppSingletons
import su.selralia.trackmenow.TestSupport.waitFor
import su.selralia.trackmenow.utils.PreferencesTools

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * Set once the fragment's view exists; text and edit read from it, so they work only after
     * that.
     */
    private lateinit var root: View

    @Before
    fun setUp() = resetAppSingletons()

    private fun text(id: Int) = root.findViewById<TextView>(id).text.toString()

    /** Opens the view's dialog, types the text and presses the button; gives the dialog's title. */
    private fun edit(id: Int, input: String, button: Int = DialogInterface.BUTTON_POSITIVE): String {
        root.findViewById<View>(id).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog holds one of two input fields. The general one is tried first, and the phone
        // one must be present otherwise.
        val field = dialog.findViewById<EditText>(R.id.anyTextView) ?: dialog.findViewById(R.id.phoneNumberTextView)!!
        field.setText(input)
        val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
        dialog.getButton(button).performClick()
        // Runs what the button click posted to the main thread, so callers can assert on saved
        // values and refreshed texts right away.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return title
    }

    @Test
    fun settingsShowStoredValuesAndSaveEachChange() {
        PreferencesTools.setMyName(app, "Eve")
        PreferencesTools.setOnStartMessage(app, "Off I go")
        PreferencesTools.setPhoneNumber(app, 1, "111")
        PreferencesTools.setVoiceState(app, false)
        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        waitFor { activity.supportFragmentManager.fragments.any { it is SettingsFragment } }
        root = activity.supportFragmentManager.fragments.filterIsInstance<SettingsFragment>().single().requireView()

        assertEquals("Eve", text(R.id.myNameTextView))
        assertEquals("Off I go", text(R.id.onStartMessageTextView))
        // The finish message was never stored, so its default text is shown. Likewise, the empty
        // phone slots 2 and 3 show blank text, and the beeps switch shows on.
        assertEquals(app.getString(R.string.def_finish_message), text(R.id.onFinishMessageTextView))
        assertEquals(listOf("111", "", ""), listOf(R.id.phone1TextView, R.id.phone2TextView, R.id.phone3TextView).map { text(it) })
        assertFalse(root.findViewById<SwitchMaterial>(R.id.voiceSwitch).isChecked)
        assertTrue(root.findViewById<SwitchMaterial>(R.id.beepsSwitch).isChecked)

        // The negative button discards the typed name.
        edit(R.id.myNameTextView, "Frank", DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Eve", PreferencesTools.getMyName(app))
        edit(R.id.myNameTextView, "Frank")
        assertEquals("Frank", PreferencesTools.getMyName(app))
        assertEquals("Frank", text(R.id.myNameTextView))

        // The title is input_phone_number formatted with slot 2, and getPhoneNumbers then lists
        // slots 1 and 2 in order.
        assertEquals(String.format(app.getString(R.string.input_phone_number), 2), edit(R.id.phone2TextView, "222"))
        assertEquals(listOf("111", "222"), PreferencesTools.getPhoneNumbers(app))
        assertEquals("222", text(R.id.phone2TextView))

        root.findViewById<SwitchMaterial>(R.id.voiceSwitch).performClick()
        root.findViewById<SwitchMaterial>(R.id.beepsSwitch).performClick()
        assertTrue(PreferencesTools.isVoiceOn(app))
        assertFalse(PreferencesTools.isBeepsOn(app))

        // An empty start message is not kept: both the stored value and the shown text fall back
        // to def_start_message.
        edit(R.id.onStartMessageTextView, "")
        assertEquals(app.getString(R.string.def_start_message), text(R.id.onStartMessageTextView))
        assertEquals(app.getString(R.string.def_start_message), PreferencesTools.getOnStartMessage(app))
    }
}
