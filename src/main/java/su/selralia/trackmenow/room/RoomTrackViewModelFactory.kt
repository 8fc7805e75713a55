/*
 * Gives ViewModelProvider a RoomTrackViewModel built on the repository passed in, and throws for
 * any class it cannot supply.
 */
package su.selralia.trackmenow.room

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class RoomTrackViewModelFactory(
    private val roomTrackRepository: RoomTrackRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // A supertype such as ViewModel itself also passes this check.
        if (modelClass.isAssignableFrom(RoomTrackViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return RoomTrackViewModel(roomTrackRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
