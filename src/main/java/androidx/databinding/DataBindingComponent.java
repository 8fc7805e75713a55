package androidx.databinding;

/** Written by the data-binding compiler in each app; this app's adapters are all static. */
public interface DataBindingComponent {
}
