package su.selralia.trackmenow.model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class TrackHeader(
        var id: String = "",
        var name: String = "",
        var startTime: Long = System.currentTimeMillis(),
        var latestTime: Long = 0
) {
    /**
     * Formatted once at construction in the default locale. Changing startTime later leaves this
     * text unchanged.
     */
    val startDateTimeString: String = SimpleDateFormat("HH:mm   dd.MM.yy", Locale.getDefault()).format(Date(startTime))
    /**
     * A latestTime of 0 means not set and gives an empty string.
     */
    val latestTimeString: String = (if (latestTime == 0L) "" else SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(latestTime)))
}
