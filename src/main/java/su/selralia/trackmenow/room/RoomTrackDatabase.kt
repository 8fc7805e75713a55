/*
 * Room database for track headers and tracked points at schema version 2, handed out as one shared
 * instance per process. getDatabase builds it on the application context and registers the
 * migration that upgrades version-1 files.
 */
package su.selralia.trackmenow.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import su.selralia.trackmenow.model.TrackHeader
import su.selralia.trackmenow.model.TrackedPoint

@Database(entities = [TrackHeader::class, TrackedPoint::class], version = 2)
abstract class RoomTrackDatabase : RoomDatabase() {
    abstract fun trackHeaderDao(): RoomTrackHeaderDao
    abstract fun trackedPointDao(): RoomTrackedPointDao

    companion object {
        @Volatile
        private var INSTANCE: RoomTrackDatabase? = null

        fun getDatabase(context: Context, scope: CoroutineScope): RoomTrackDatabase {
            return INSTANCE ?: synchronized(this) {
                // Re-checked under the lock so a thread that waited while another built the
                // database returns that instance instead of building a second one.
                INSTANCE?.let { return it }
                val instance = Room
                    .databaseBuilder(
                        context.applicationContext,
                        RoomTrackDatabase::class.java,
                        "tmn_database"
                    )
                    .addMigrations(MIGRATION_1_2)
                    .build()
                INSTANCE = instance
                instance
            }
        }

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get 0 in the new column; a NOT NULL column can only be added to a
                // table with rows if a default is given.
                database.execSQL("ALTER TABLE `track_header` ADD COLUMN `latest_time` INT NOT NULL default 0")
            }
        }
    }
}
