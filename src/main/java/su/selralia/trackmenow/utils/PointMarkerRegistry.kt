/*
 * Keeps the markers and accuracy circles it draws on a GoogleMap, each tagged with its
 * TrackedPoint id so a point has at most one of each. mark removes the point's old shapes, then
 * adds a new marker and, when accuracy is known, a circle. Both are coloured by whether the fix is
 * under three minutes old. remove deletes the shapes from the map and the lists, and getMarkedArea
 * builds bounds around the current markers.
 */
package su.selralia.trackmenow.utils

import android.content.Context
import android.os.Build
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import su.selralia.trackmenow.R
import su.selralia.trackmenow.model.TrackedPoint

class PointMarkerRegistry(val context: Context, private val map: GoogleMap)
{
    private val markers: MutableList<Marker> = mutableListOf()
    private val circles: MutableList<Circle> = mutableListOf()   // map circles
    /**
     * True when at least two markers are shown.
     */
    val moreThen1 get() = markers.size>1

    fun mark(point: TrackedPoint?, isMyLocation: Boolean = true)
    {
        if (point==null) return
        remove(point.id)
        // Latitude and longitude must be non-null, or !! throws.
        val pos = LatLng(point.latitude!!, point.longitude!!)
        // 3 * 60 * 1000 is 180000 ms, so a fix from 100 seconds ago counts as new and gets the
        // accent colour.
        val locationColor = if ((System.currentTimeMillis() - point.locTime) < 3 * 60 * 1000)         // new point?
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getColor(R.color.colorAccent)
           else context.resources.getColor(R.color.colorAccent)
        else
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) context.getColor(R.color.colorLightBlue)
         else context.resources.getColor(R.color.colorLightBlue)

        // The same three-minute test picks the hue, and getPersonMarkerIcon turns only HUE_AZURE
        // into light blue.
        val hue = if ((System.currentTimeMillis() - point.locTime) < 3 * 60 * 1000) BitmapDescriptorFactory.HUE_GREEN
                   else BitmapDescriptorFactory.HUE_AZURE
        val mo = MarkerOptions()
            .position(pos)
            .title(LocationUtils.getMarkerTitle(point.name))
            .snippet(LocationUtils.getHHmmss_ddMM(context, point.locTime))  //Time
            .icon(LocationUtils.getPersonMarkerIcon(context, hue))
            .alpha(.7F)
        map.addMarker(mo)?.let{
            it.tag = point.id ;
            markers.add(it);
            // Markers for other points open their info window at once.
            if (!isMyLocation) it.showInfoWindow();
        }

        // The mask keeps RGB and cuts alpha for the fill. For example, 0xFF112233 and 0x0dffffff
        // gives 0x0D112233.
        point.accuracy?.let {
            // Marks accuracy
            val co = CircleOptions()
                .center(pos)
                .radius(it.toDouble())          // In meters
                .strokeColor(locationColor)
                .fillColor(locationColor and 0x0dffffff)
                .strokeWidth(1F)
            map.addCircle(co)?.let {
                        it.tag = point.id;
                        circles.add(it) }
        }

    }

    fun remove(pointId: String?)
    {
        if (pointId==null) return
        // Removing each map object inside the predicate keeps the map and the list in step.
        markers.removeAll { m ->
            if (m.tag == pointId ) { m.remove(); true } else false
        }
        circles.removeAll { cir ->
            if (cir.tag == pointId ) { cir.remove(); true } else false
        }
    }

    fun getMarkedArea(): LatLngBounds {
        val builder = LatLngBounds.builder()
        markers.forEach{builder.include(it.position)}
        // build throws IllegalStateException when no markers exist, so at least one point must be
        // marked first.
        return builder.build()
    }

}
