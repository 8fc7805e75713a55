/*
 * Loads a track's stored points in a child coroutine and draws them on the main thread, with the
 * last marker optional and the camera left where it is.
 */
package su.selralia.trackmenow.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import su.selralia.trackmenow.TrackMeNowApp

internal class ShowTrackFromDbBlock(
    private val app: TrackMeNowApp,
    private val trackId: String,
    private val activity: MapActivity,
    private val putLastMarker: Boolean,
) {
    suspend operator fun CoroutineScope.invoke() {
        val track = async { app.repository.loadTrackedPoints(trackId) }

        withContext(Dispatchers.Main) {
            // Suspends the main-thread block until the load finishes.
            val points = track.await()
            // The second parameter keeps its default value
            activity.drawStoredTrack(points, putLastMarker = putLastMarker, moveCamera = false)
        }
    }
}
