/*
 * Checks FirebaseRepository and the data-layer Repository and CurrentPointDao under Robolectric.
 * Writes and removals are observed through the latest-point LiveData. values collects every value
 * it delivers in order, so each test waits for a count and then checks what arrived.
 */
package su.selralia.trackmenow.fb

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import su.selralia.trackmenow.TestSupport.waitFor
import su.selralia.trackmenow.data.CurrentPointDao
import su.selralia.trackmenow.data.Repository
import su.selralia.trackmenow.model.TrackedPoint

@RunWith(RobolectricTestRunner::class)
class FirebaseRepositoryTest {
    private val now = System.currentTimeMillis()

    /** Observes the LiveData and gives each value it delivers. */
    private fun <T> LiveData<T>.values() = mutableListOf<T>().also { values -> observeForever(Observer { values.add(it) }) }

    @Test
    fun pointWithoutIdGetsANewTrackThatLaterPointsReplace() {
        val point = TrackedPoint("", now, 55.0, 37.0, 4, "Ivy")
        // An empty id makes the write create a track, and the returned id is also set on the point
        // itself.
        val id = FirebaseRepository.writeCurrentPoint(point)
        assertTrue(id.isNotEmpty())
        assertEquals(id, point.id)

        val called = mutableListOf<TrackedPoint?>()
        // The callback gets points but not the null sent on removal, so it is called twice while
        // the LiveData delivers three values.
        val values = FirebaseRepository.getLatestPoint(id) { called.add(it) }!!.values()
        waitFor { values.size == 1 }
        assertEquals(point, values[0])
        assertEquals(listOf(point), called)

        val next = TrackedPoint(id, now + 1000, 55.1, 37.1, 4, "Ivy")
        assertEquals(id, FirebaseRepository.writeCurrentPoint(next))
        waitFor { values.size == 2 }
        assertEquals(next, values[1])

        // Removing the track makes the LiveData deliver null.
        FirebaseRepository.removeTrack(id)
        waitFor { values.size == 3 }
        assertNull(values[2])
        assertEquals(2, called.size)
        // A null id gives no LiveData at all.
        assertNull(FirebaseRepository.getLatestPoint(null) {})
    }

    @Test
    fun removePointsOlderThenRemovesTracksUpToThatTime() {
        // Three tracks at times 1000, 2000 and 3000. Removing up to 2000 nulls the first two and
        // keeps the third, so the bound is inclusive.
        val ids = listOf(1000L, 2000L, 3000L).map { FirebaseRepository.writeCurrentPoint(TrackedPoint("", it, 1.0, 1.0)) }
        val latest = ids.map { FirebaseRepository.getLatestPoint(it) {}!!.values() }
        waitFor { latest.all { it.isNotEmpty() } }
        FirebaseRepository.removePointsOlderThen(2000)
        // Waiting on the 2000 track's null first shows that the removal has been delivered.
        waitFor { latest[1].last() == null }
        assertNull(latest[0].last())
        assertEquals(3000L, latest[2].last()!!.locTime)
    }

    @Test
    fun dataRepositoryStartsWritesReadsAndRemovesATrack() {
        // Two new tracks in a row get ids that compare greater each time.
        val first = CurrentPointDao.startNewTrack()!!
        val id = CurrentPointDao.startNewTrack()!!
        assertTrue(id > first)
        val point = TrackedPoint(id, now, 40.0, 20.0, 2, "Jo")
        assertEquals(id, Repository.writeCurrentPoint(point))
        val values = Repository.getLatestPoint(id)!!.values()
        waitFor { values.size == 1 }
        assertEquals(point, values[0])
        Repository.removeTrack(id)
        waitFor { values.size == 2 }
        assertNull(values[1])
        // Repository also gives no LiveData for a null id.
        assertNull(Repository.getLatestPoint(null))
    }
}
