/*
 * Stores each track's latest TrackedPoint as a child of "tracks", keyed by the point's id, and
 * exposes it as LiveData. Reads wrap the child in FirebaseQueryLiveData and map every snapshot to
 * a point, calling onNewPoint inside that mapping, so the callback runs only while the LiveData is
 * observed. A write either assigns a new push key or overwrites the existing child. Cleanup orders
 * tracks by their locTime field and deletes each match through removeTrack.
 */
package su.selralia.trackmenow.fb

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import su.selralia.trackmenow.model.TrackedPoint

@SuppressLint("StaticFieldLeak")
object FirebaseTrackDao {

    private const val TRACKS = "tracks"

    private val database = FirebaseDatabase.getInstance().reference
    private var dbRef: DatabaseReference = database.child(TRACKS)


    fun getLatestPoint(trackId: String, onNewPoint: (TrackedPoint?) -> Unit): LiveData<TrackedPoint?> {
        val dbTrack = dbRef.child(trackId)
        return Transformations.map(FirebaseQueryLiveData(dbTrack)) { dataSnapshot ->
            val point = dataSnapshot?.getValue(TrackedPoint::class.java)
            // The callback is skipped when the track is missing or doesn't parse, but observers
            // still receive null, for example after a track is removed.
            point?.let { onNewPoint(it) }
            point
        }
    }

    fun writeCurrentPoint(point: TrackedPoint) : String {
        // A point without an id gets a freshly generated key
        if (point.id == "") {
            val pointRef = dbRef.push()
            // The id is set before the write so the stored point carries its own key, which
            // removeAllPointsOlderThen later reads back.
            point.id = pointRef.key ?: ""
            pointRef.setValue(point)
        } else {
            // Overwrites the whole stored point for this id.
            dbRef.child(point.id).setValue(point)
        }
        return point.id
    }

    fun removeTrack(trackId: String) {
        dbRef.child(trackId).removeValue()
    }

    fun removeAllPointsOlderThen(locTime: Long) {
        // endAt includes equal values: with locTime 1000, tracks with locTime 999 and 1000
        // match, 1001 does not.
        val query = dbRef.orderByChild("locTime").endAt(locTime.toDouble())
        // Every matching track is removed as soon as it is reported
        query.addChildEventListener(object : ChildEventListener {
            // The listener stays attached after this call returns, so a track that later enters
            // the range is also reported here and deleted.
            override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                // Deletion uses the id stored inside the point, not the snapshot key. A child that
                // doesn't parse is left in place.
                val tp = dataSnapshot.getValue(TrackedPoint::class.java)
                tp?.let { removeTrack(tp.id) }
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }

}
