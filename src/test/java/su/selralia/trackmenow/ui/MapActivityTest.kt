/*
 * Starts MapActivity under Robolectric with tracks written straight into the repository, then
 * checks the track list, what is drawn on the GoogleMap that mapOf returns, the options menu,
 * swipe-to-delete with undo, and the toast on network loss. That map keeps its polylines, markers,
 * map type and last camera update, and the assertions read those. Loading and drawing happen
 * asynchronously, so each check first waits with waitFor until the state it needs has appeared.
 */
package su.selralia.trackmenow.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import su.selralia.trackmenow.R
import su.selralia.trackmenow.TestSupport.app
import su.selralia.trackmenow.TestSupport.mapOf
import su.selralia.trackmenow.TestSupport.resetAppSingletons
import su.selralia.trackmenow.TestSupport.waitFor
import su.selralia.trackmenow.model.TrackHeader
import su.selralia.trackmenow.model.TrackedPoint
import su.selralia.trackmenow.utils.PreferencesTools

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    /**
     * One hour before the real clock. Expected row texts are built from TrackHeader with the same
     * times rather than written out, so they follow the model's own formatting.
     */
    private val start = System.currentTimeMillis() - 3_600_000

    @Before
    fun setUp() = resetAppSingletons()

    /**
     * Track "a" (Anna) gets two points a minute apart; track "b" has an empty name, a header given
     * only its start, and one point.
     */
    private fun storeTwoTracks() = runBlocking {
        app.repository.insertTrackHeader(TrackHeader("a", "Anna", start, start + 60_000))
        app.repository.insertTrackedPoint(TrackedPoint("a", start, 55.0, 37.0, 5, "Anna"))
        app.repository.insertTrackedPoint(TrackedPoint("a", start + 60_000, 55.1, 37.2, 5, "Anna"))
        app.repository.insertTrackHeader(TrackHeader("b", "", start))
        app.repository.insertTrackedPoint(TrackedPoint("b", start, 50.0, 30.0, 5))
    }

    private fun startWithTracks(): Pair<MapActivity, RecyclerView> {
        storeTwoTracks()
        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        // findViewHolderForAdapterPosition gives null for a row that is not yet laid out, so the
        // wait covers both the item count and row 1 being bound.
        waitFor { list.adapter!!.itemCount == 2 && list.findViewHolderForAdapterPosition(1) != null }
        return activity to list
    }

    private fun rowTexts(list: RecyclerView, position: Int): List<String> {
        val item = list.findViewHolderForAdapterPosition(position)!!.itemView
        return listOf(R.id.tv_name, R.id.tv_start_time, R.id.tv_finish_time).map { item.findViewById<TextView>(it).text.toString() }
    }

    private fun showPickedAction(activity: MapActivity): Boolean {
        // A throwaway menu, run through the activity's create and prepare callbacks, shows the
        // visibility the activity would set right now.
        val menu = PopupMenu(activity, View(activity)).menu
        activity.onCreateOptionsMenu(menu)
        activity.onPrepareOptionsMenu(menu)
        return menu.findItem(R.id.action_show_picked_tracks).isVisible
    }

    @Test
    fun startOpensMapWithSavedTypeAndListsStoredTracks() {
        PreferencesTools.setMapType(app, 4)
        val (activity, list) = startWithTracks()
        val map = mapOf(activity)
        waitFor { activity.trackedMarkers != null }
        assertEquals(4, map.mapType)
        // Row 0 is track b, shown as "NO NAME". Its finish column matches a header whose latest
        // time is start, though b was stored without one.
        assertEquals(listOf("NO NAME", TrackHeader("b", "", start).startDateTimeString, TrackHeader("b", "", 0, start).latestTimeString), rowTexts(list, 0))
        assertEquals(listOf("Anna", TrackHeader("a", "", start).startDateTimeString, TrackHeader("a", "", 0, start + 60_000).latestTimeString), rowTexts(list, 1))
        assertFalse(showPickedAction(activity))
    }

    @Test
    fun tapDrawsTheTrackAndLongPressTogglesThePick() {
        val (activity, list) = startWithTracks()
        val map = mapOf(activity)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping row 1 (track a) draws one line through both points, puts a marker only on the
        // last point and frames both: southwest (55.0, 37.0), northeast (55.1, 37.2).
        waitFor { map.polylines.size == 1 && map.cameraUpdate != null }
        assertEquals(listOf(LatLng(55.0, 37.0), LatLng(55.1, 37.2)), map.polylines[0].points)
        assertEquals(listOf(LatLng(55.1, 37.2)), map.markers.map { it.position })
        assertEquals(LatLng(55.0, 37.0), map.cameraUpdate!!.bounds.southwest)
        assertEquals(LatLng(55.1, 37.2), map.cameraUpdate!!.bounds.northeast)
        assertFalse(activity.trackedMarkers!!.moreThen1)

        val other = list.findViewHolderForAdapterPosition(0)!!.itemView
        other.performLongClick()
        assertTrue(showPickedAction(activity))
        shadowOf(activity).clickMenuItem(R.id.action_show_picked_tracks)
        // Showing the picked tracks adds b's line and widens the bounds to take in b's point
        // (50.0, 30.0).
        waitFor { map.polylines.size == 2 && map.cameraUpdate!!.bounds.southwest == LatLng(50.0, 30.0) }
        assertTrue(activity.trackedMarkers!!.moreThen1)
        other.performLongClick()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        assertFalse(showPickedAction(activity))
    }

    @Test
    fun swipeRemovesTrackAndUndoRestoresIt() {
        val (activity, list) = startWithTracks()
        val touchHelper = list.getItemDecorationAt(0) as ItemTouchHelper
        // ItemTouchHelper keeps its callback in the private field mCallback; reading it by
        // reflection lets the test call onSwiped directly instead of faking a drag.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(touchHelper) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(1)!!, ItemTouchHelper.LEFT)
        waitFor { list.adapter!!.itemCount == 1 }
        assertTrue(runBlocking { app.repository.loadTrackedPoints("a") }.isEmpty())

        val undo = activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        assertNotNull(undo)
        undo.performClick()
        // The header comes back first, then its points one by one.
        waitFor { list.adapter!!.itemCount == 2 && runBlocking { app.repository.loadTrackedPoints("a") }.size == 2 }
    }

    @Test
    fun lostNetworkTellsTheUser() {
        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Each network callback that the activity registered is told that the current network was
        // lost.
        shadowOf(manager).networkCallbacks.forEach { it.onLost(manager.activeNetwork!!) }
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast())
    }
}
