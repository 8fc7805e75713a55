/*
 * Names a received point from its stored track header, then, on the main thread, marks it and
 * draws a line to it from the previous point that the activity keeps.
 */
package su.selralia.trackmenow.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import su.selralia.trackmenow.TrackMeNowApp
import su.selralia.trackmenow.model.TrackedPoint

internal class ReceiveTrackedPointBlock(
    private val app: TrackMeNowApp,
    private val point: TrackedPoint,
    private val activity: MapActivity,
) {
    suspend operator fun invoke() {
        val header = app.repository.getTrackHeader(point.id)
        if (header != null) point.name = header.name
        withContext(Dispatchers.Main) {
            activity.trackedMarkers?.mark(point, point.id == activity.myTrackId)
            activity.latestTrackedPoint?.let { activity.drawLineFromPoint(it, point.getLatLng()) }
            // Stored after drawing so that the next point's line starts from here.
            activity.latestTrackedPoint = point.getLatLng()
        }
    }
}
