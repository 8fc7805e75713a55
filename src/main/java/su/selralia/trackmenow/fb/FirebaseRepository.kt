/*
 * Delegates every call to FirebaseTrackDao. A null track id gives null instead of LiveData.
 * onNewPoint is handed on unchanged and is called for each point that is read.
 */
package su.selralia.trackmenow.fb

import androidx.lifecycle.LiveData
import su.selralia.trackmenow.model.TrackedPoint

object FirebaseRepository {

    fun getLatestPoint(trackId: String?, onNewPoint: (TrackedPoint?) -> Unit): LiveData<TrackedPoint?>? {
        return trackId?.let { FirebaseTrackDao.getLatestPoint(it, onNewPoint) }
    }

    fun writeCurrentPoint(point: TrackedPoint) : String {
        return FirebaseTrackDao.writeCurrentPoint(point)
    }

    fun removeTrack(trackId: String) {
        FirebaseTrackDao.removeTrack(trackId)
    }

    fun removePointsOlderThen(locTime: Long) {
        FirebaseTrackDao.removeAllPointsOlderThen(locTime)
    }
}
