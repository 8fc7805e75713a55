/*
 * Holds a set of track ids and one LiveData of latest points per id, each built through
 * FirebaseRepository with the shared onNewPoint callback. trackedIds is the caller's set and is
 * changed in place. Both collections change together. Removal and reset clear both and add the
 * remaining ids again, which creates new LiveData objects that observers must subscribe to again.
 */
package su.selralia.trackmenow.fb

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import su.selralia.trackmenow.model.TrackedPoint

class FirebaseTrackViewModel(
    val trackedIds: MutableSet<String>,
    private val onNewPoint: (TrackedPoint?) -> Unit
) : ViewModel() {

    val trackedPoints = mutableListOf<LiveData<TrackedPoint?>>()

    init {
        trackedIds.forEach { trackId ->
            FirebaseRepository.getLatestPoint(trackId, onNewPoint)?.let { trackedPoints.add(it) }
        }
    }

    fun addTrackedPoint(pointId: String) {
        // A duplicate id is ignored, so each id gets only one LiveData.
        if (trackedIds.contains(pointId)) return
        FirebaseRepository.getLatestPoint(pointId, onNewPoint)?.let { trackedPoints.add(it) }
        trackedIds.add(pointId)
    }

    fun removeTrackedPoint(pointId: String) {
        if (!trackedIds.contains(pointId)) return
        // A copy is needed because clearAll empties trackedIds. Re-adding from the cleared set
        // would leave nothing tracked.
        val list = mutableSetOf<String>()
        list.addAll(trackedIds)
        clearAll()
        list.filter { it != pointId }.forEach {
            addTrackedPoint(it)
        }

    }

    fun resetTrackedPoints(ids: MutableSet<String>) {
        // Passing trackedIds itself would let clearAll empty it before the loop, leaving no ids to
        // add.
        if (ids === trackedIds) return
        clearAll()
        ids.forEach { addTrackedPoint(it) }
    }

    private fun clearAll() {
        trackedPoints.clear()
        trackedIds.clear()
    }
}
