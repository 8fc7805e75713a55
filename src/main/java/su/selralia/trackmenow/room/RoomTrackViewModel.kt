/*
 * Connects the UI to RoomTrackRepository: stored track headers are exposed as LiveData, and each
 * write runs in a viewModelScope coroutine whose Job is returned at once. Removing with backup
 * copies a track's header and points into fields that a later restore writes back.
 */
package su.selralia.trackmenow.room

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import su.selralia.trackmenow.model.TrackHeader
import su.selralia.trackmenow.model.TrackedPoint

class RoomTrackViewModel(private val roomTrackRepository: RoomTrackRepository) : ViewModel() {

    /**
     * Observers receive each header list the repository emits.
     */
    val trackList: LiveData<List<TrackHeader>> = roomTrackRepository.getTrackList.asLiveData()

    private val _tracksToDraw: MutableLiveData<ArrayList<List<TrackedPoint>>> = MutableLiveData()
    val tracksToDraw: LiveData<ArrayList<List<TrackedPoint>>>
        get() = _tracksToDraw

    /**
     * Only the latest removal is kept; each removeTrackWithBackup call overwrites both fields.
     */
    private var removedTrackHeader: TrackHeader? = null
    private var removedTrackPoints: List<TrackedPoint>? = null

    fun insertTrackedPoint(trackedPoint: TrackedPoint) = viewModelScope.launch {
        val trackHeader = roomTrackRepository.getTrackHeader(trackedPoint.id)
        // An unknown track id starts a new header from the point's name and locTime; otherwise the
        // point takes the stored header's name.
        if (trackHeader == null) {
            roomTrackRepository.insertTrackHeader(TrackHeader(trackedPoint.id, trackedPoint.name, trackedPoint.locTime))
        }
        else {
            trackedPoint.name = trackHeader.name
        }

        roomTrackRepository.insertTrackedPoint(trackedPoint)
    }

    fun insertTrackHeader(trackHeader: TrackHeader) = viewModelScope.launch {
        roomTrackRepository.insertTrackHeader(trackHeader)
    }

    fun removeTrackWithBackup(trackHeader: TrackHeader) = viewModelScope.launch {
        // Back up the header and the points in parallel before deleting the track
        val headerBackup = launch {
            removedTrackHeader = roomTrackRepository.getTrackHeader(trackHeader.id)
        }
        val pointsBackup = launch {
            removedTrackPoints = roomTrackRepository.loadTrackedPoints(trackHeader.id)
        }
        // Both reads must finish before the delete, or the backup could miss rows already removed.
        headerBackup.join()
        pointsBackup.join()
        roomTrackRepository.deleteTrack(trackHeader)
    }

    fun restoreTrackFromBackup() = viewModelScope.launch {
        // The header goes in before its points; a null field, as before any removal, skips that
        // part.
        removedTrackHeader?.let { roomTrackRepository.insertTrackHeader(it) }
        removedTrackPoints?.let { trackedPoints ->
            for (trackedPoint in trackedPoints)
                roomTrackRepository.insertTrackedPoint(trackedPoint)
        }
    }

    fun removeTrack(trackId: String) = viewModelScope.launch {
        roomTrackRepository.deleteTrackById(trackId)
    }

}
