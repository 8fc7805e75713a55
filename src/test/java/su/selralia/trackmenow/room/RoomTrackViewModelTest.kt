/*
 * Drives RoomTrackViewModel against the app's repository and reads the stored header and points
 * back after each call. The view model writes asynchronously, so each step first waits before
 * asserting, either for the row count it expects or for the job the call returns to complete. The
 * steps share one track "t" and must run in this order, since each checks the store that the
 * previous step left.
 */
package su.selralia.trackmenow.room

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import su.selralia.trackmenow.TestSupport.app
import su.selralia.trackmenow.TestSupport.resetAppSingletons
import su.selralia.trackmenow.TestSupport.waitFor
import su.selralia.trackmenow.model.TrackedPoint

@RunWith(RobolectricTestRunner::class)
class RoomTrackViewModelTest {
    /**
     * Fixed epoch milliseconds, so the expected start time and its formatted string are exact; the
     * string is built in the default locale, as in the assertion below.
     */
    private val start = 1_600_000_000_000L

    @Before
    fun setUp() = resetAppSingletons()

    private fun header() = runBlocking { app.repository.getTrackHeader("t") }
    private fun points() = runBlocking { app.repository.loadTrackedPoints("t") }

    @Test
    fun pointsMakeAndMoveTheHeaderAndARemovedTrackCanBeRestored() {
        val viewModel = RoomTrackViewModel(app.repository)
        viewModel.insertTrackedPoint(TrackedPoint("t", start, 1.0, 2.0, 3, "Gus"))
        waitFor { points().size == 1 }
        assertEquals("Gus", header()!!.name)
        assertEquals(start, header()!!.startTime)
        assertEquals(SimpleDateFormat("HH:mm   dd.MM.yy", Locale.getDefault()).format(Date(start)), header()!!.startDateTimeString)

        viewModel.insertTrackedPoint(TrackedPoint("t", start + 60_000, 1.1, 2.1, 3, "Other"))
        waitFor { points().size == 2 }
        assertEquals(start + 60_000, header()!!.latestTime)
        // The second point's name "Other" does not reach the store: once the header exists, both
        // stored rows carry "Gus".
        assertEquals(listOf("Gus", "Gus"), points().map { it.name })

        // The same point again is ignored.
        val again = viewModel.insertTrackedPoint(TrackedPoint("t", start + 60_000, 9.0, 9.0, 3, "Gus"))
        waitFor { again.isCompleted }
        assertEquals(listOf(1.0, 1.1), points().map { it.latitude })

        val removal = viewModel.removeTrackWithBackup(header()!!)
        waitFor { removal.isCompleted }
        assertNull(header())
        assertEquals(0, points().size)
        val restore = viewModel.restoreTrackFromBackup()
        waitFor { restore.isCompleted }
        assertEquals("Gus", header()!!.name)
        assertEquals(2, points().size)

        val deletion = viewModel.removeTrack("t")
        waitFor { deletion.isCompleted }
        assertNull(header())
        assertEquals(0, points().size)
    }
}
