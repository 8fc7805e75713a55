package su.selralia.trackmenow

import android.os.Looper.getMainLooper
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import su.selralia.trackmenow.room.RoomTrackDatabase
import su.selralia.trackmenow.ui.MapActivity

/** Helpers shared by the tests. */
object TestSupport {
    val app get() = RuntimeEnvironment.getApplication() as TrackMeNowApp

    /** Runs the main looper until the condition holds; Room and the app scope work on other threads. */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "the condition was not met in time" }
            Thread.sleep(10)
        }
    }

    /** The database is a process-wide singleton; each test starts with a new one for its own app. */
    fun resetDatabase() {
        val field = RoomTrackDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as RoomTrackDatabase?)?.close()
        field.set(null, null)
    }

    fun mapOf(activity: MapActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitFor { map != null }
        return map!!
    }
}
