/*
 * Holds location helpers. It stores whether location updates are requested in the default shared
 * preferences, checks network connectivity, formats coordinates and times as text, and builds map
 * marker icons. getPersonMarkerIcon uses a tinted vector icon on API 23 and up, or a default hued
 * marker below that. vectorToBitmap renders that vector into a bitmap for the map.
 */
package su.selralia.trackmenow.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.net.ConnectivityManager
import android.os.Build
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.preference.PreferenceManager
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import su.selralia.trackmenow.R

object LocationUtils
{
    const val KEY_REQUESTING_LOCATION_UPDATES = "requesting_location_updates"

    // Defaults to false when the key has never been written.
    fun requestingLocationUpdates(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false)
    }

    // apply writes to disk asynchronously, but an immediate read through the same preferences
    // already sees the new value.
    fun setRequestingLocationUpdates(context: Context, requestingLocationUpdates: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
            .apply()
    }

    fun isNetworkConnected(context: Context): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only checks that a default network exists, not that it can reach the internet.
            return connMgr.activeNetwork != null
        } else {
            @Suppress("DEPRECATION")
            val networkInfo = connMgr.activeNetworkInfo
            return networkInfo?.isConnected == true
        }
    }

    fun getLocationText(location: Location?): String {
        // Example: latitude 55.7 and longitude 37.6 give "(55.7, 37.6)".
        return if (location == null) "Unknown location" else "(" + location.latitude + ", " + location.longitude + ")"
    }

    fun getHHmmss_ddMM(context: Context, locTime: Long?): String {
       // The pattern comes from a string resource, and a null time gives an empty string rather
       // than the current time.
       val sdf = SimpleDateFormat(context.getString(R.string.format_time), Locale.getDefault())
       return if(locTime!=null) sdf.format(Date(locTime)) else ""
    }


    private fun vectorToBitmap(context: Context, id: Int, color: Int): BitmapDescriptor? {
        val vectorDrawable = ResourcesCompat.getDrawable(context.resources, id, null)
        return if (vectorDrawable != null) {
            // The bitmap takes the drawable's intrinsic pixel size, and setBounds then stretches
            // the drawable to fill it.
            val bitmap: Bitmap = Bitmap.createBitmap(
                vectorDrawable.intrinsicWidth,
                vectorDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
            // Tinting before draw paints the whole vector in the one given colour.
            DrawableCompat.setTint(vectorDrawable, color)
            vectorDrawable.draw(canvas)
            BitmapDescriptorFactory.fromBitmap(bitmap)
        } else null
    }

    fun getPersonMarkerIcon(context: Context, hue: Float): BitmapDescriptor? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val clr =
                if (hue==BitmapDescriptorFactory.HUE_AZURE)
                 context.getColor(R.color.colorLightBlue )
                else
                 context.getColor(R.color.colorAccent)
            vectorToBitmap(context, R.drawable.ic_person_marker, clr)
        } else BitmapDescriptorFactory.defaultMarker( hue )
    }
    fun getMarkerTitle(name: String):String{
        return name
    }
}
