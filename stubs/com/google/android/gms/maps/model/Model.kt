// Stand-in for Google Maps' model classes (see com.google.android.gms.maps.GoogleMap in stubs/):
// plain holders of what the app gives the map; nothing is drawn.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

/**
 * Keeps values as given, whereas the library's LatLng clamps latitude to ±90 and wraps longitude
 * into -180 to 180.
 */
data class LatLng(val latitude: Double, val longitude: Double)

data class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng): Builder = apply { points.add(point) }

        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no included points" }
            // Plain minimum and maximum, whereas the library's builder may return bounds crossing
            // the 180th meridian when that span is smaller.
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
            )
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class BitmapDescriptor internal constructor(val bitmap: Bitmap?, val hue: Float?)

object BitmapDescriptorFactory {
    const val HUE_GREEN = 120.0f
    const val HUE_AZURE = 210.0f

    @JvmStatic
    fun fromBitmap(image: Bitmap) = BitmapDescriptor(image, null)

    @JvmStatic
    fun defaultMarker(hue: Float) = BitmapDescriptor(null, hue)
}

class MarkerOptions {
    var position: LatLng? = null; private set
    var title: String? = null; private set
    var snippet: String? = null; private set
    var icon: BitmapDescriptor? = null; private set
    var alpha = 1f; private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(title: String?) = apply { this.title = title }
    fun snippet(snippet: String?) = apply { this.snippet = snippet }
    fun icon(icon: BitmapDescriptor?) = apply { this.icon = icon }
    fun alpha(alpha: Float) = apply { this.alpha = alpha }
}

class Marker internal constructor(private val owner: MutableList<Marker>, val options: MarkerOptions) {
    var tag: Any? = null
    val position: LatLng get() = options.position!!
    var isInfoWindowShown = false; private set

    fun showInfoWindow() {
        isInfoWindowShown = true
    }

    fun remove() {
        owner.remove(this)
    }
}

class CircleOptions {
    var center: LatLng? = null; private set
    var radius = 0.0; private set
    /**
     * Zero here, whereas the library's circles default to a black stroke 10 pixels wide.
     */
    var strokeColor = 0; private set
    var fillColor = 0; private set
    var strokeWidth = 0f; private set

    fun center(center: LatLng) = apply { this.center = center }
    fun radius(radius: Double) = apply { this.radius = radius }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun fillColor(color: Int) = apply { fillColor = color }
    fun strokeWidth(width: Float) = apply { strokeWidth = width }
}

class Circle internal constructor(private val owner: MutableList<Circle>, val options: CircleOptions) {
    var tag: Any? = null

    fun remove() {
        owner.remove(this)
    }
}

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var color = 0xff000000.toInt(); private set

    fun add(vararg points: LatLng) = apply { this.points.addAll(points) }
    fun addAll(points: Iterable<LatLng>) = apply { this.points.addAll(points) }
    fun color(color: Int) = apply { this.color = color }
}

class Polyline internal constructor(private val owner: MutableList<Polyline>, val options: PolylineOptions) {
    val points: List<LatLng> get() = options.points

    fun remove() {
        owner.remove(this)
    }
}
