/*
 * Binds a settings screen's views to a SettingsViewModel: text views for a name, start and finish
 * messages and three phone numbers, plus two switches for beeps and voice. All pending work lives
 * in one bit set, mDirtyFlags, guarded by the instance lock. setViewModel, invalidateAll and the
 * LiveData change callbacks routed through onFieldChange each set bits and ask for a rebind.
 * executeBindings later takes and clears those bits and refreshes only the views whose bits are
 * set. The constructor calls invalidateAll so that the first pass fills every view and registers
 * every observer.
 */
package su.selralia.trackmenow.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import su.selralia.trackmenow.R;

public class FragmentSettingsBindingImpl extends FragmentSettingsBinding  {

    /**
     * Null because no included layouts are mapped for this layout.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array; these four views have no binding
        // expressions and are found by id, filling slots 9 to 12 of the 13-slot array.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.numbersTextView, 9);
        sViewsWithIds.put(R.id.number1TextView, 10);
        sViewsWithIds.put(R.id.number2TextView, 11);
        sViewsWithIds.put(R.id.number3TextView, 12);
    }
    // views
    @NonNull
    private final android.widget.ScrollView scrollView;

    public FragmentSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and returns 13 views: slot 0 is the ScrollView
        // root, slots 1 to 8 are views that carry binding tags, and slots 9 to 12 come from
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the count of observed LiveData slots, matching local field ids 0 to 7 in
        // onFieldChange; each cast assumes its slot holds that widget type, so the indices must
        // line up with the parent constructor's parameter order.
        super(bindingComponent, root, 8
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[5]
            );
        // Clears the tags that were used to find these views during mapping, so they no longer
        // carry binding markers.
        this.beepsSwitch.setTag(null);
        this.scrollView = (android.widget.ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.myNameTextView.setTag(null);
        this.onFinishMessageTextView.setTag(null);
        this.onStartMessageTextView.setTag(null);
        this.phone1TextView.setTag(null);
        this.phone2TextView.setTag(null);
        this.phone3TextView.setTag(null);
        this.voiceSwitch.setTag(null);
        // setRootTag links the root view back to this binding; invalidateAll then sets bit 9 so
        // the first executeBindings pass refreshes every view and registers all eight LiveData
        // observers.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Assigns rather than ORs the flags: 0x200 alone is enough because every mask tested in
     * executeBindings includes bit 9.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    /**
     * True while any bit is set, meaning some view still shows stale data.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only id 1, the viewModel variable, is accepted; any other id returns false so the caller
     * knows the variable does not belong to this layout. An object that is not a SettingsViewModel
     * passed with id 1 throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((su.selralia.trackmenow.vm.SettingsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the model before setting bit 8 (0x100); every read mask in executeBindings includes
     * this bit, so swapping the model re-reads all eight LiveData fields and moves the observers
     * to the new model's instances. A null model leads to null text and unchecked switches.
     */
    @Override
    public void setViewModel(@Nullable su.selralia.trackmenow.vm.SettingsViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * Called when an observer registered under a local field id fires; the id picks which LiveData
     * changed, so these ids must match the first argument of each updateLiveDataRegistration call
     * in executeBindings. Unknown ids return false and trigger nothing.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMyName((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelIsBeepsOn((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelIsVoiceOn((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 3 :
                return onChangeViewModelFinishMessage((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewModelPhoneNumber3((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelPhoneNumber2((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelPhoneNumber1((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
            case 7 :
                return onChangeViewModelStartMessage((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    /**
     * Each onChange handler sets one dirty bit only when fieldId is 0, the id a LiveData observer
     * reports for a whole-value change; returning true lets the base class schedule a rebind.
     */
    private boolean onChangeViewModelMyName(androidx.lifecycle.LiveData<java.lang.String> ViewModelMyName, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsBeepsOn(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsBeepsOn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsVoiceOn(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsVoiceOn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelFinishMessage(androidx.lifecycle.LiveData<java.lang.String> ViewModelFinishMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPhoneNumber3(androidx.lifecycle.LiveData<java.lang.String> ViewModelPhoneNumber3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPhoneNumber2(androidx.lifecycle.LiveData<java.lang.String> ViewModelPhoneNumber2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPhoneNumber1(androidx.lifecycle.LiveData<java.lang.String> ViewModelPhoneNumber1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 7 (0x80) pairs with local field id 7 and the startMessage read block in executeBindings.
     */
    private boolean onChangeViewModelStartMessage(androidx.lifecycle.LiveData<java.lang.String> ViewModelStartMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the rebind pass. The flags are copied and zeroed under the lock first, so a change
     * arriving while views are being written sets fresh bits and schedules another pass instead of
     * being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Locals start as null or false; a view is written only when its property's read block
        // ran, because the writes below use the same masks as the reads.
        androidx.lifecycle.LiveData<java.lang.String> viewModelMyName = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelIsBeepsOn = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelPhoneNumber3 = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelPhoneNumber2 = null;
        java.lang.String viewModelMyNameValue = null;
        java.lang.String viewModelPhoneNumber1Value = null;
        boolean viewModelIsVoiceOnValue = false;
        java.lang.String viewModelPhoneNumber3Value = null;
        boolean viewModelIsBeepsOnValue = false;
        java.lang.String viewModelStartMessageValue = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelIsVoiceOn = null;
        su.selralia.trackmenow.vm.SettingsViewModel viewModel = mViewModel;
        androidx.lifecycle.LiveData<java.lang.String> viewModelFinishMessage = null;
        java.lang.String viewModelFinishMessageValue = null;
        java.lang.String viewModelPhoneNumber2Value = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelStartMessage = null;
        androidx.lifecycle.LiveData<java.lang.String> viewModelPhoneNumber1 = null;

        // 0x3ff covers all ten bits; each inner mask is one property bit plus bits 8 and 9, e.g.
        // 0x301 for myName, so a property is re-read when its own LiveData changed, the model was
        // replaced, or everything was invalidated.
        if ((dirtyFlags & 0x3ffL) != 0) {


            if ((dirtyFlags & 0x301L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.myName
                        viewModelMyName = viewModel.getMyName();
                    }
                    // Called even when viewModelMyName is null, so slot 0's observer follows the
                    // current LiveData and the one from a previous model is dropped.
                    updateLiveDataRegistration(0, viewModelMyName);


                    if (viewModelMyName != null) {
                        // read viewModel.myName.getValue()
                        viewModelMyNameValue = viewModelMyName.getValue();
                    }
            }
            if ((dirtyFlags & 0x302L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isBeepsOn
                        viewModelIsBeepsOn = viewModel.isBeepsOn();
                    }
                    updateLiveDataRegistration(1, viewModelIsBeepsOn);


                    // safeUnbox turns a null Boolean into false, so an unset LiveData leaves the
                    // switch unchecked rather than throwing on unboxing.
                    if (viewModelIsBeepsOn != null) {
                        // read viewModel.isBeepsOn.getValue()
                        java.lang.Boolean viewModelIsBeepsOnGetValue = viewModelIsBeepsOn.getValue();
                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isBeepsOn.getValue())
                        viewModelIsBeepsOnValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsBeepsOnGetValue);
                    }
            }
            if ((dirtyFlags & 0x304L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.isVoiceOn
                        viewModelIsVoiceOn = viewModel.isVoiceOn();
                    }
                    updateLiveDataRegistration(2, viewModelIsVoiceOn);


                    if (viewModelIsVoiceOn != null) {
                        // read viewModel.isVoiceOn.getValue()
                        java.lang.Boolean viewModelIsVoiceOnGetValue = viewModelIsVoiceOn.getValue();
                        // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.isVoiceOn.getValue())
                        viewModelIsVoiceOnValue = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsVoiceOnGetValue);
                    }
            }
            if ((dirtyFlags & 0x308L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.finishMessage
                        viewModelFinishMessage = viewModel.getFinishMessage();
                    }
                    updateLiveDataRegistration(3, viewModelFinishMessage);


                    if (viewModelFinishMessage != null) {
                        // read viewModel.finishMessage.getValue()
                        viewModelFinishMessageValue = viewModelFinishMessage.getValue();
                    }
            }
            if ((dirtyFlags & 0x310L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.phoneNumber3
                        viewModelPhoneNumber3 = viewModel.getPhoneNumber3();
                    }
                    updateLiveDataRegistration(4, viewModelPhoneNumber3);


                    if (viewModelPhoneNumber3 != null) {
                        // read viewModel.phoneNumber3.getValue()
                        viewModelPhoneNumber3Value = viewModelPhoneNumber3.getValue();
                    }
            }
            if ((dirtyFlags & 0x320L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.phoneNumber2
                        viewModelPhoneNumber2 = viewModel.getPhoneNumber2();
                    }
                    updateLiveDataRegistration(5, viewModelPhoneNumber2);


                    if (viewModelPhoneNumber2 != null) {
                        // read viewModel.phoneNumber2.getValue()
                        viewModelPhoneNumber2Value = viewModelPhoneNumber2.getValue();
                    }
            }
            if ((dirtyFlags & 0x340L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.phoneNumber1
                        viewModelPhoneNumber1 = viewModel.getPhoneNumber1();
                    }
                    updateLiveDataRegistration(6, viewModelPhoneNumber1);


                    if (viewModelPhoneNumber1 != null) {
                        // read viewModel.phoneNumber1.getValue()
                        viewModelPhoneNumber1Value = viewModelPhoneNumber1.getValue();
                    }
            }
            if ((dirtyFlags & 0x380L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.startMessage
                        viewModelStartMessage = viewModel.getStartMessage();
                    }
                    updateLiveDataRegistration(7, viewModelStartMessage);


                    if (viewModelStartMessage != null) {
                        // read viewModel.startMessage.getValue()
                        viewModelStartMessageValue = viewModelStartMessage.getValue();
                    }
            }
        }
        // Example: only phoneNumber2 changed, so dirtyFlags is 0x20; of all the masks only 0x320
        // matches, one getValue call is made and only phone2TextView is updated.
        if ((dirtyFlags & 0x302L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.beepsSwitch, viewModelIsBeepsOnValue);
        }
        if ((dirtyFlags & 0x301L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.myNameTextView, viewModelMyNameValue);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onFinishMessageTextView, viewModelFinishMessageValue);
        }
        if ((dirtyFlags & 0x380L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.onStartMessageTextView, viewModelStartMessageValue);
        }
        if ((dirtyFlags & 0x340L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phone1TextView, viewModelPhoneNumber1Value);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phone2TextView, viewModelPhoneNumber2Value);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phone3TextView, viewModelPhoneNumber3Value);
        }
        if ((dirtyFlags & 0x304L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.voiceSwitch, viewModelIsVoiceOnValue);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.myName
        flag 1 (0x2L): viewModel.isBeepsOn
        flag 2 (0x4L): viewModel.isVoiceOn
        flag 3 (0x8L): viewModel.finishMessage
        flag 4 (0x10L): viewModel.phoneNumber3
        flag 5 (0x20L): viewModel.phoneNumber2
        flag 6 (0x40L): viewModel.phoneNumber1
        flag 7 (0x80L): viewModel.startMessage
        flag 8 (0x100L): viewModel
        flag 9 (0x200L): null
    flag mapping end*/
}
