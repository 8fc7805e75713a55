/*
 * Lets ViewModelProvider build a FirebaseTrackViewModel with arguments it can't supply itself: the
 * tracked id set and the callback given here.
 */
package su.selralia.trackmenow.fb

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import su.selralia.trackmenow.model.TrackedPoint

class FirebaseTrackViewModelFactory(
    private val trackedIds: MutableSet<String>,
    private val onNewPoint:(TrackedPoint?) -> Unit
) : ViewModelProvider.Factory{
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel. Any other
        // class falls through to the exception.
        if (modelClass.isAssignableFrom(FirebaseTrackViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return FirebaseTrackViewModel(trackedIds, onNewPoint) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
