/*
 * Passes calls through to CurrentPointDao. getLatestPoint returns null instead of LiveData when
 * the track id is null.
 */
package su.selralia.trackmenow.data

import androidx.lifecycle.LiveData
import su.selralia.trackmenow.model.TrackedPoint

object Repository {

    fun getLatestPoint(trackId: String?): LiveData<TrackedPoint?>? {
        return trackId?.let { CurrentPointDao.getLatestPoint(it) }
    }

    fun writeCurrentPoint(point: TrackedPoint) : String {
        return CurrentPointDao.writeCurrentPoint(point)
    }

    fun removeTrack(trackId: String) {
        CurrentPointDao.removeTrack(trackId)
    }
}
