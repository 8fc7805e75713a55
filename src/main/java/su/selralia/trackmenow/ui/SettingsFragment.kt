/*
 * Shows and edits the user's settings. The data-bound layout displays the view model's values, the
 * two switches send their state straight to the view model, and tapping a text view opens an
 * AlertDialog filled with the current value. Each dialog saves through the view model only when OK
 * is pressed, and Cancel just closes it. The binding and view model are set in onCreateView, so
 * onViewCreated and every dialog depend on that having run first.
 */
package su.selralia.trackmenow.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import su.selralia.trackmenow.R
import su.selralia.trackmenow.databinding.FragmentSettingsBinding
import su.selralia.trackmenow.vm.SettingsViewModel

class SettingsFragment : Fragment() {
    private lateinit var binding: FragmentSettingsBinding
    private lateinit var viewModel: SettingsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_settings,
            container, false
        )
        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives
        // configuration changes but is not shared with the activity.
        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)
        binding.viewModel = viewModel
        // Bound LiveData expressions in the layout refresh only while the view's owner is active, so
        // the switches and text views follow the view model without manual observers.
        binding.setLifecycleOwner(viewLifecycleOwner)
        return binding.getRoot()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener also fires when data binding sets the switch from the view model, so the
        // setter may receive the value it already holds.
        binding.voiceSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel.setVoiceState(isChecked)
        }
        binding.beepsSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            viewModel.setBeepsState(isChecked)
        }

        binding.myNameTextView.setOnClickListener { showNameDialog() }

        binding.onStartMessageTextView.setOnClickListener { showStartMessageDialog() }
        binding.onFinishMessageTextView.setOnClickListener { showFinishMessageDialog() }
        binding.phone1TextView.setOnClickListener { showPhonesDialog(1) }
        binding.phone2TextView.setOnClickListener { showPhonesDialog(2) }
        binding.phone3TextView.setOnClickListener { showPhonesDialog(3) }
    }

    /**
     * The slot number idx picks the stored number, fills the title's format argument and is passed
     * to savePhoneNumber. For example, idx 2 reads phoneNumber2, shows the title with 2 and saves
     * to slot 2. The click handlers only ever pass 1 to 3.
     */
    private fun showPhonesDialog(idx: Int) {
        val adb = AlertDialog.Builder(requireContext())
        // A null parent is passed because the dialog supplies its own container once setView
        // attaches the view.
        val view = layoutInflater.inflate(R.layout.dialog_phone_number, null)
        adb.setView(view)
        val input = view.findViewById<EditText>(R.id.phoneNumberTextView)
        val value = when (idx) {
            1 -> viewModel.phoneNumber1.value ?: ""
            2 -> viewModel.phoneNumber2.value ?: ""
            3 -> viewModel.phoneNumber3.value ?: ""
            else -> ""
        }
        input.setText(value)
        val string = getString(R.string.input_phone_number)
        adb.setTitle(String.format(string, idx))
        // The lambda captures input, so the text is read when OK is clicked and any edits the user
        // made are kept.
        adb.setPositiveButton(android.R.string.ok) { d, w ->
            viewModel.savePhoneNumber(idx, input.text.toString())
        }
        adb.setNegativeButton(android.R.string.cancel) { d, w -> }
        adb.show()
    }

    private fun showNameDialog() {
        val adb = AlertDialog.Builder(requireContext())
        val view = layoutInflater.inflate(R.layout.dialog_text_input, null)
        adb.setView(view)
        val input = view.findViewById<EditText>(R.id.anyTextView)
        // The hint appears only when the field is empty, for example when myName is null and the
        // field is filled with "".
        input.hint = getString(R.string.input_your_name)
        val myName: String = viewModel.myName.value ?: ""
        input.setText(myName)
        adb.setTitle(getString(R.string.enter_your_name))
        adb.setPositiveButton(android.R.string.ok) { d, w ->
            viewModel.saveMyName(input.text.toString())
        }
        adb.setNegativeButton(android.R.string.cancel) { d, w -> }
        adb.show()
    }

    private fun showStartMessageDialog() {
        val adb = AlertDialog.Builder(requireContext())
        // Each call inflates a new view, so text typed in an earlier dialog never carries over,
        // even though the start and finish dialogs share this layout and field id.
        val view = layoutInflater.inflate(R.layout.dialog_text_input, null)
        adb.setView(view)
        val input = view.findViewById<EditText>(R.id.anyTextView)
        val value: String = viewModel.startMessage.value ?: ""
        input.setText(value)
        input.hint = getString(R.string.start_message)
        adb.setTitle(getString(R.string.start_message))
        adb.setPositiveButton(android.R.string.ok) { d, w ->
            viewModel.saveOnStartMessage(input.text.toString())
        }
        adb.setNegativeButton(android.R.string.cancel) { d, w -> }
        adb.show()
    }

    private fun showFinishMessageDialog() {
        val adb = AlertDialog.Builder(requireContext())
        val view = layoutInflater.inflate(R.layout.dialog_text_input, null)
        adb.setView(view)
        val input = view.findViewById<EditText>(R.id.anyTextView)
        // A null finishMessage falls back to "", so the field is empty and the hint shows.
        val value: String = viewModel.finishMessage.value ?: ""
        input.setText(value)
        input.hint = getString(R.string.finish_message)
        adb.setTitle(getString(R.string.finish_message))
        adb.setPositiveButton(android.R.string.ok) { d, w ->
            viewModel.saveOnFinishMessage(input.text.toString())
        }
        adb.setNegativeButton(android.R.string.cancel) { d, w -> }
        adb.show()
    }
}
