/*
 * Holds the views of the settings screen and the SettingsViewModel bound to them. The constructor
 * sets each view once as a final field, and a subclass passes the views in parameter order.
 * setViewModel is left to the subclass. getViewModel only reads mViewModel, so it gives null until
 * a subclass assigns that field.
 */
package su.selralia.trackmenow.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.switchmaterial.SwitchMaterial;

import su.selralia.trackmenow.vm.SettingsViewModel;

/**
 * Binding of fragment_settings, in the form the data-binding compiler gives it; the views are passed
 * in by FragmentSettingsBindingImpl in the alphabetical order of their ids.
 */
public abstract class FragmentSettingsBinding extends ViewDataBinding {
  @NonNull
  public final SwitchMaterial beepsSwitch;

  @NonNull
  public final TextView myNameTextView;

  @NonNull
  public final TextView number1TextView;

  @NonNull
  public final TextView number2TextView;

  @NonNull
  public final TextView number3TextView;

  @NonNull
  public final TextView numbersTextView;

  @NonNull
  public final TextView onFinishMessageTextView;

  @NonNull
  public final TextView onStartMessageTextView;

  @NonNull
  public final TextView phone1TextView;

  @NonNull
  public final TextView phone2TextView;

  @NonNull
  public final TextView phone3TextView;

  @NonNull
  public final SwitchMaterial voiceSwitch;

  @Bindable
  protected SettingsViewModel mViewModel;

  protected FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchMaterial beepsSwitch, TextView myNameTextView, TextView number1TextView,
      TextView number2TextView, TextView number3TextView, TextView numbersTextView,
      TextView onFinishMessageTextView, TextView onStartMessageTextView, TextView phone1TextView,
      TextView phone2TextView, TextView phone3TextView, SwitchMaterial voiceSwitch) {
    // The superclass keeps the binding component and root view, and _localFieldCount is handed
    // straight on to it.
    super(_bindingComponent, _root, _localFieldCount);
    this.beepsSwitch = beepsSwitch;
    this.myNameTextView = myNameTextView;
    this.number1TextView = number1TextView;
    this.number2TextView = number2TextView;
    this.number3TextView = number3TextView;
    this.numbersTextView = numbersTextView;
    this.onFinishMessageTextView = onFinishMessageTextView;
    this.onStartMessageTextView = onStartMessageTextView;
    this.phone1TextView = phone1TextView;
    this.phone2TextView = phone2TextView;
    this.phone3TextView = phone3TextView;
    this.voiceSwitch = voiceSwitch;
  }

  public abstract void setViewModel(@Nullable SettingsViewModel viewModel);

  @Nullable
  public SettingsViewModel getViewModel() {
    return mViewModel;
  }
}
