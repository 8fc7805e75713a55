/*
 * Keeps tracked points in the Firebase Realtime Database under "tracks", with one child per track
 * id. getLatestPoint turns that child into live updates by wrapping it in FirebaseQueryLiveData
 * and mapping each snapshot to a TrackedPoint. The write and remove calls act on the same node and
 * return without waiting for the server.
 */
package su.selralia.trackmenow.data

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import su.selralia.trackmenow.model.TrackedPoint

@SuppressLint("StaticFieldLeak")
object CurrentPointDao {

    private const val TRACKS = "tracks"

    private val database = FirebaseDatabase.getInstance().reference
    private var dbRef: DatabaseReference = database.child(TRACKS)


    fun getLatestPoint(trackId: String): LiveData<TrackedPoint?> {
        val dbTrack = dbRef.child(trackId)
        return Transformations.map(FirebaseQueryLiveData(dbTrack)) { dataSnapshot ->
            dataSnapshot?.getValue(TrackedPoint::class.java)
        }
    }

    fun startNewTrack() : String? {
        // push() only makes a reference with a newly generated key. Nothing is stored until a
        // point carrying that key is written.
        return dbRef.push().key
    }

    fun writeCurrentPoint(point: TrackedPoint) : String {
        // setValue replaces the whole child, so a track holds only the latest point written for
        // it.
        dbRef.child(point.id).setValue(point)
        return point.id
    }

    fun removeTrack(trackId: String) {
        dbRef.child(trackId).removeValue()
    }
}
