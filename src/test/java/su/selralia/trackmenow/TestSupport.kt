package su.selralia.trackmenow

import android.os.Looper.getMainLooper
import androidx.lifecycle.ViewModelProvider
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

    /**
     * The database and the view-model factory are process-wide singletons that keep the first
     * application; Robolectric makes a new one for each test, so each test starts them anew.
     */
    fun resetAppSingletons() {
        val database = RoomTrackDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (database.get(null) as RoomTrackDatabase?)?.close()
        database.set(null, null)
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    fun mapOf(activity: MapActivity): GoogleMap {
        var map: GoogleMap? = null
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitFor { map != null }
        return map!!
    }
}
