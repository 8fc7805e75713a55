package su.selralia.trackmenow

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import su.selralia.trackmenow.room.RoomTrackDatabase
import su.selralia.trackmenow.room.RoomTrackRepository
import timber.log.Timber

class TrackMeNowApp : Application() {
    /**
     * Work that must outlive a screen, such as saving a point, runs here, off the main thread.
     */
    val applicationScope = CoroutineScope(SupervisorJob())

    val repository by lazy {
        val database = RoomTrackDatabase.getDatabase(this, applicationScope)
        RoomTrackRepository(database.trackHeaderDao(), database.trackedPointDao())
    }

    override fun onCreate() {
        super.onCreate()
        Timber.plant(Timber.DebugTree())
    }
}
