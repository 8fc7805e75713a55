/*
 * Room access to the tracked_points table, where every read and delete is keyed by track_id.
 */
package su.selralia.trackmenow.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import su.selralia.trackmenow.model.TrackedPoint

@Dao
interface RoomTrackedPointDao {

    /**
     * The Flow emits again whenever Room sees tracked_points change.
     */
    @Query("SELECT * FROM tracked_points where track_id = :id")
    fun flowPointsOfTrack(id: String): Flow<List<TrackedPoint>>

    @Query("SELECT * FROM tracked_points where track_id = :id")
    suspend fun loadPointsOfTrack(id: String): List<TrackedPoint>

    /**
     * A point that conflicts with an existing row is dropped without error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(point: TrackedPoint)

    @Query("DELETE FROM tracked_points where track_id = :id")
    suspend fun deleteAllPointsOfTrack(id: String)
}
