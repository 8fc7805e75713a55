/*
 * Room row for table track_header, holding the track id, display name, and start and latest times
 * in epoch milliseconds.
 */
package su.selralia.trackmenow.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Entity(tableName = "track_header")
data class TrackHeader(
        @PrimaryKey var id: String,
        var name: String = "",
        var startTime: Long = System.currentTimeMillis(),
        @ColumnInfo(name = "latest_time") var latestTime: Long = 0
) {
    /**
     * Both strings are computed once at construction and not stored; latestTimeString is empty
     * while latestTime is 0.
     */
    @Ignore
    val startDateTimeString: String = SimpleDateFormat("HH:mm   dd.MM.yy", Locale.getDefault()).format(Date(startTime))
    @Ignore
    val latestTimeString: String = (if (latestTime == 0L) "" else SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(latestTime)))
}
