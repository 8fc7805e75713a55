/*
 * Wraps a Firebase query as LiveData whose value is the latest DataSnapshot. Listening starts when
 * the first observer becomes active and stops when none remain, through the lifecycle callbacks
 * below. A cancelled listen only writes an error log and leaves the previous value untouched.
 */
package su.selralia.trackmenow.fb

import androidx.lifecycle.LiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import timber.log.Timber

class FirebaseQueryLiveData : LiveData<DataSnapshot> {

    private val query: Query
    /**
     * This same instance is passed to both addValueEventListener and removeEventListener, which
     * lets removal find the listener.
     */
    private val listener: MyValueEventListener

    constructor(query: Query): super() {
        this.query = query
        this.listener = MyValueEventListener()
    }

    /**
     * Any DatabaseReference is a Query, so it can be watched directly.
     */
    constructor(ref : DatabaseReference) : this(ref as Query)

    override fun onActive() {
        Timber.d( "onActive")
        query.addValueEventListener(listener)
    }

    override fun onInactive() {
        Timber.d("onInactive")
        query.removeEventListener(listener)
    }

    private inner class MyValueEventListener : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            value = dataSnapshot
        }
        override fun onCancelled(databaseError: DatabaseError) {
            Timber.e("Can't listen to query " + query + ".\n " + databaseError.toException())
        }
    }
}
