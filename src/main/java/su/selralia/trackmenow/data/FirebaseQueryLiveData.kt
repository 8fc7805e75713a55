/*
 * Exposes a Firebase query as LiveData holding its newest DataSnapshot. The value listener is
 * attached in onActive and detached in onInactive, so the database is listened to only while there
 * are active observers. Each data change replaces the value. A cancelled listen is only logged,
 * and the last snapshot stays as the value.
 */
package su.selralia.trackmenow.data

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
     * A single listener instance is kept so that removeEventListener detaches exactly the one that
     * was added.
     */
    private val listener: MyValueEventListener

    constructor(query: Query): super() {
        this.query = query
        this.listener = MyValueEventListener()
    }

    /**
     * DatabaseReference extends Query, so this cast just forwards to the primary constructor.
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
