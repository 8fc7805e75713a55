/*
 * Room data-access interface for the track_header table, covering insert, update, delete and reads
 * of headers, either once or as a Flow that emits again when the table changes.
 */
package su.selralia.trackmenow.room

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import su.selralia.trackmenow.model.TrackHeader

@Dao
interface RoomTrackHeaderDao {
    /**
     * REPLACE makes an insert that conflicts with an existing row overwrite that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(trackHeader: TrackHeader)

    /**
     * Neither suspend nor a Flow, so the query blocks the calling thread.
     */
    @Query("SELECT * FROM track_header")
    fun getAllTrackHeaders(): List<TrackHeader>

    @Update
    suspend fun update(trackHeader: TrackHeader)

    @Query("DELETE FROM track_header where id = :trackId")
    suspend fun deleteTrackById(trackId: String)

    @Delete
    suspend fun delete(trackHeader: TrackHeader)

    @Query("SELECT * from track_header WHERE id = :trackId")
    suspend fun getTrackHeader(trackId: String): TrackHeader?

    @Query("SELECT * FROM track_header ORDER BY id DESC")
    fun flowAllTrackHeaders(): Flow<List<TrackHeader>>
}
