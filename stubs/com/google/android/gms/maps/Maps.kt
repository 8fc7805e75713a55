// Stand-in for Google Maps, whose map is drawn by the Google Play services app that these machines
// lack. It draws nothing: it keeps what it is given (markers, circles and lines on the map now, the
// map type and the last camera update), so that a run can read what the screen would show.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

class GoogleMap internal constructor() {
    var mapType = MAP_TYPE_NORMAL
    val markers = mutableListOf<Marker>()
    val circles = mutableListOf<Circle>()
    val polylines = mutableListOf<Polyline>()
    var cameraUpdate: CameraUpdate? = null
        private set

    fun addMarker(options: MarkerOptions): Marker? = Marker(markers, options).also { markers.add(it) }

    fun addCircle(options: CircleOptions): Circle = Circle(circles, options).also { circles.add(it) }

    fun addPolyline(options: PolylineOptions): Polyline = Polyline(polylines, options).also { polylines.add(it) }

    fun moveCamera(update: CameraUpdate) {
        cameraUpdate = update
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
    }
}

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class CameraUpdate internal constructor(val bounds: LatLngBounds, val padding: Int)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(bounds, padding)
}

/** The map screen: a plain grey area, and the map handed over once it is ready. */
class SupportMapFragment : Fragment() {
    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context).apply { setBackgroundColor(Color.LTGRAY) }

    fun getMapAsync(callback: OnMapReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onMapReady(map) }
    }
}
