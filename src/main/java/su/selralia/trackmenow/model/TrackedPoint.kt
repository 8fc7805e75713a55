/*
 * Room entity for one recorded location fix of a track, which can also be encoded as a
 * query-string Uri and passed through an Android Parcel. The Parcel writer and CREATOR must stay
 * in step field by field: writeToParcel emits a 0/1 presence flag before each nullable number, and
 * createFromParcel reads the same flags in the same order.
 */
package su.selralia.trackmenow.model

import android.location.Location
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import com.google.android.gms.maps.model.LatLng

/**
 * The composite key allows one point per track per millisecond; a second point with the same
 * track_id and locTime collides on insert.
 */
@Entity(tableName = "tracked_points", primaryKeys = ["track_id", "locTime"])
data class TrackedPoint(
        @ColumnInfo(name = "track_id") var id: String = "",
        var locTime: Long = System.currentTimeMillis(),
        var latitude: Double? = null,
        var longitude: Double? = null,
        var accuracy: Int? = null,
        var name: String = ""
) : Parcelable {

    /**
     * Accuracy in metres is truncated to Int, so 12.7 becomes 12.
     */
    @Ignore
    constructor(id: String, loc: Location, time: Long) : this(id, time, loc.latitude, loc.longitude, loc.accuracy.toInt())

    fun toUri(baseUrl: String): Uri {
        // A null coordinate or accuracy is written as the text null, since string templates and
        // toString() render null that way.
        return Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter(PARAM_LOCATION, "$latitude,$longitude")
                .appendQueryParameter(PARAM_TIME, locTime.toString())
                .appendQueryParameter(PARAM_ACCURACY, accuracy.toString())
                .appendQueryParameter(PARAM_ID, id)
                .appendQueryParameter(PARAM_NAME, name)
                .build()
    }

    fun getLatLng(): LatLng {
        // Requires both coordinates to be set; the !! checks throw otherwise.
        return LatLng(latitude!!, longitude!!)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeLong(locTime)

        if (latitude == null)
            // 0 marks a missing value and nothing else is written for it; 1 is followed by the
            // value.
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeDouble(latitude!!)
        }

        if (longitude == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeDouble(longitude!!)
        }

        if (accuracy == null)
            out.writeInt(0)
        else {
            out.writeInt(1)
            out.writeInt(accuracy!!)
        }

        out.writeString(name)
    }

    companion object {
        const val PARAM_LOCATION = "q"
        const val PARAM_TIME = "t"
        const val PARAM_ACCURACY = "s"
        const val PARAM_ID = "id"
        const val PARAM_NAME = "n"

        @JvmField
        val CREATOR: Parcelable.Creator<TrackedPoint> = object : Parcelable.Creator<TrackedPoint> {
            override fun createFromParcel(parcel: Parcel): TrackedPoint {
                return TrackedPoint(
                        parcel.readString()!!,
                        parcel.readLong(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        if (parcel.readInt() == 0) null else parcel.readDouble(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readString()!!
                )
            }
            override fun newArray(size: Int): Array<TrackedPoint?> {
                return arrayOfNulls(size)
            }
        }
    }

}
