/*
 * Pairs a track's stored header with its recorded points and computes map bounds for one or
 * several point lists. Both companion methods keep a running min/max latitude and longitude, feed
 * the box corners to a LatLngBounds.Builder and return the built bounds, or null when nothing was
 * included.
 */
package su.selralia.trackmenow.model

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

data class Track(
        val trackHeader: TrackHeader,
        val trackedPoints: List<TrackedPoint>
) {
    /**
     * These are read once at construction, so later edits to the header's var fields do not show
     * up here.
     */
    val id = trackHeader.id
    val name = trackHeader.name
    val started = trackHeader.startTime

    companion object {

        /**
         * A null or empty outer list gives null; each point in a non-empty inner list needs
         * non-null coordinates, or the !! checks throw.
         */
        fun getTracksBounds(tracks: List<List<TrackedPoint>>?): LatLngBounds? {
            if (tracks == null || tracks.isEmpty()) return null

            var minLat: Double
            var maxLat: Double
            var minLon: Double
            var maxLon: Double

            val builder: LatLngBounds.Builder = LatLngBounds.Builder()

            for (track in tracks) {
                // Skipping empty lists keeps track[0] in range; the box restarts at each list's
                // first point and the builder unions all of the boxes.
                if (track.isEmpty()) continue

                minLat = track[0].latitude!!
                maxLat = track[0].latitude!!
                minLon = track[0].longitude!!
                maxLon = track[0].longitude!!

                for (point in track) {
                    if (minLat > point.latitude!!) minLat = point.latitude!!
                    if (maxLat < point.latitude!!) maxLat = point.latitude!!
                    if (minLon > point.longitude!!) minLon = point.longitude!!
                    if (maxLon < point.longitude!!) maxLon = point.longitude!!
                    // Example: points (10,20) then (12,18) grow the box to lat 10..12 and lon
                    // 18..20, and its four corners are added.
                    builder.include(LatLng(minLat, minLon))
                    builder.include(LatLng(minLat, maxLon))
                    builder.include(LatLng(maxLat, minLon))
                    builder.include(LatLng(maxLat, maxLon))
                }
            }

            // build() throws IllegalStateException when nothing was included, for example when all
            // inner lists are empty, and that case becomes null.
            return try {
                builder.build()
            } catch (e: IllegalStateException) {
                null
            }
        }

        /**
         * Single-list form of getTracksBounds; the same coordinate rules apply.
         */
        fun getTrackBounds(track: List<TrackedPoint>): LatLngBounds? {
            if (track.isEmpty()) return null

            var minLat: Double
            var maxLat: Double
            var minLon: Double
            var maxLon: Double

            val builder: LatLngBounds.Builder = LatLngBounds.Builder()

            minLat = track[0].latitude!!
            maxLat = track[0].latitude!!
            minLon = track[0].longitude!!
            maxLon = track[0].longitude!!

            for (point in track) {
                if (minLat > point.latitude!!) minLat = point.latitude!!
                if (maxLat < point.latitude!!) maxLat = point.latitude!!
                if (minLon > point.longitude!!) minLon = point.longitude!!
                if (maxLon < point.longitude!!) maxLon = point.longitude!!
                builder.include(LatLng(minLat, minLon))
                builder.include(LatLng(minLat, maxLon))
                builder.include(LatLng(maxLat, minLon))
                builder.include(LatLng(maxLat, maxLon))
            }

            return try {
                builder.build()
            } catch (e: IllegalStateException) {
                null
            }
        }

    }
}
