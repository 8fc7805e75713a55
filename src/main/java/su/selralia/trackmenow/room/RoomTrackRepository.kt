/*
 * Joins the header and point DAOs so callers work with whole tracks: the header list is exposed as
 * a Flow, and writes that touch both tables are done here in a fixed order. Each pair of DAO calls
 * runs as separate statements.
 */
package su.selralia.trackmenow.room

import kotlinx.coroutines.flow.Flow
import su.selralia.trackmenow.model.TrackHeader
import su.selralia.trackmenow.model.TrackedPoint

class RoomTrackRepository(
    private val roomTrackHeaderDao: RoomTrackHeaderDao,
    private val roomTrackedPointDao: RoomTrackedPointDao
) {

    val getTrackList: Flow<List<TrackHeader>> = roomTrackHeaderDao.flowAllTrackHeaders()

    suspend fun getTrackHeader(trackId: String): TrackHeader? {
        return roomTrackHeaderDao.getTrackHeader(trackId)
    }

    suspend fun loadTrackedPoints(trackId: String): List<TrackedPoint> {
        return roomTrackedPointDao.loadPointsOfTrack(trackId)
    }

    suspend fun insertTrackedPoint(trackedPoint: TrackedPoint) {
        // Before storing a point, the header whose id matches the point's id gets latestTime set
        // to the point's locTime. If no header matches, the point is still inserted.
        getTrackHeader(trackedPoint.id)?.let {
            it.latestTime = trackedPoint.locTime
            roomTrackHeaderDao.update(it)
        }
        roomTrackedPointDao.insert(trackedPoint)
    }

    suspend fun insertTrackHeader(trackHeader: TrackHeader) {
        roomTrackHeaderDao.insert(trackHeader)
    }

    suspend fun deleteTrack(trackHeader: TrackHeader) {
        roomTrackHeaderDao.delete(trackHeader)
        // Points are removed by the track id after the header row itself.
        roomTrackedPointDao.deleteAllPointsOfTrack(trackHeader.id)
    }

    suspend fun deleteTrackById(trackId: String) {
        roomTrackHeaderDao.deleteTrackById(trackId)
        roomTrackedPointDao.deleteAllPointsOfTrack(trackId)
    }

}
