/*
 * Tests watching a shared track end to end under Robolectric, with the database and view-model
 * singletons reset before each test. The first test writes a point to Firebase and takes the link
 * SmsHelper would send. It then opens MapActivity with that link and checks the map, Room, the
 * track list and the service. The second drives WatchFirebaseService directly through saving,
 * posted notifications, beeps, its stop action and its destruction. The third checks the
 * foreground notification's icon at an older SDK level.
 */
package su.selralia.trackmenow

import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Handler
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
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
import org.robolectric.shadows.ShadowToneGenerator
import org.robolectric.util.ReflectionHelpers
import su.selralia.trackmenow.TestSupport.app
import su.selralia.trackmenow.TestSupport.mapOf
import su.selralia.trackmenow.TestSupport.resetAppSingletons
import su.selralia.trackmenow.TestSupport.waitFor
import su.selralia.trackmenow.fb.FirebaseRepository
import su.selralia.trackmenow.model.TrackedPoint
import su.selralia.trackmenow.ui.MapActivity
import su.selralia.trackmenow.utils.LocationUtils
import su.selralia.trackmenow.utils.PreferencesTools
import su.selralia.trackmenow.utils.SmsHelper

@RunWith(RobolectricTestRunner::class)
class WatchTrackTest {
    /**
     * One base time; later points add whole seconds to it, so their order and formatted titles are
     * known in advance.
     */
    private val time = System.currentTimeMillis()

    @Before
    fun setUp() = resetAppSingletons()

    /** The short link of a point as SmsHelper sends it, read from the SMS app's intent. */
    private fun sharedLink(point: TrackedPoint): String {
        // A phone number and an activity that handles smsto are set up, so SmsHelper finds a
        // target whose started intent can be read back.
        PreferencesTools.setPhoneNumber(app, 1, "111")
        val smsApp = ComponentName("org.example.sms", "org.example.sms.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(smsApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(smsApp, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("smsto")
        })
        // A plain activity serves only as SmsHelper's context.
        val phone = Robolectric.buildActivity(Activity::class.java).setup().get()
        SmsHelper(phone).sendLocationMessage(point, SmsHelper.MessageType.START)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // The link is the last space-separated word of the message body.
        return shadowOf(app).nextStartedActivity.getStringExtra("sms_body")!!.substringAfterLast(' ')
    }

    /** Robolectric's ActivityManager lists no services by itself: it is told that the service runs in the foreground. */
    private fun serviceRunsInForeground() {
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(
            ActivityManager.RunningServiceInfo().apply {
                service = ComponentName(app, WatchFirebaseService::class.java)
                foreground = true
            }))
    }

    @Test
    fun openedLinkFollowsTheTrackOnTheMapStoresItAndHandsItToTheService() {
        // An empty id makes writeCurrentPoint start a new track and return its id.
        val first = TrackedPoint("", time, 48.0, 2.0, 5, "Carol")
        val trackId = FirebaseRepository.writeCurrentPoint(first)
        val link = sharedLink(first)

        // Tones are cleared so that only beeps from this test are counted.
        ShadowToneGenerator.reset()
        // Robolectric creates and binds the real service, as Android would.
        System.setProperty("robolectric.bindRealServices", "true")
        try {
            // The view intent carries the link as data, as when a shared link is opened.
            val controller = Robolectric.buildActivity(MapActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
            val activity = controller.get()
            val map = mapOf(activity)
            // One marker means the linked track is watched and its first point is shown.
            waitFor { map.markers.size == 1 }
            // A second point on the same track should draw one line from the old point to the new
            // one and move the single marker onto it.
            FirebaseRepository.writeCurrentPoint(TrackedPoint(trackId, time + 5000, 48.1, 2.1, 5, "Carol"))
            waitFor { map.polylines.size == 1 }
            assertEquals(listOf(LatLng(48.0, 2.0), LatLng(48.1, 2.1)), map.polylines[0].points)
            assertEquals(listOf(LatLng(48.1, 2.1)), map.markers.map { it.position })

            val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
            // The list fills from Room asynchronously, so the test waits for the first row to be
            // laid out.
            waitFor { list.findViewHolderForAdapterPosition(0) != null }
            assertEquals("Carol", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_name).text)
            // Both points, the one read on opening and the later one, must reach Room.
            waitFor { runBlocking { app.repository.loadTrackedPoints(trackId) }.size == 2 }

            // The service, bound with the watched id and asked to run, watches the track too: it beeps.
            assertEquals(WatchFirebaseService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
            assertTrue(ShadowToneGenerator.getPlayedTones().isNotEmpty())
        } finally {
            // Cleared in finally, so later tests do not bind real services.
            System.clearProperty("robolectric.bindRealServices")
        }
    }

    @Test
    fun serviceInTheBackgroundSavesAndPostsWatchedPoints() {
        val watched = FirebaseRepository.writeCurrentPoint(TrackedPoint("", time, 48.0, 2.0, 5, "Dan"))
        val mine = FirebaseRepository.writeCurrentPoint(TrackedPoint("", time, 10.0, 10.0, 5, "Me"))
        val intent = Intent(app, WatchFirebaseService::class.java)
            .putStringArrayListExtra(WatchFirebaseService.EXTRA_TRACKED_IDS, arrayListOf(watched, mine))
            .putExtra(WatchFirebaseService.EXTRA_MY_TRACK_ID, mine)
        // The service watches two tracks, one of which is also given as the own track.
        val controller = Robolectric.buildService(WatchFirebaseService::class.java, intent).create().bind()
        val service = controller.get()
        // A saved point from the watched track shows that the service is receiving.
        waitFor { runBlocking { app.repository.loadTrackedPoints(watched) }.isNotEmpty() }
        // After unbinding, the service must have posted a foreground notification.
        controller.unbind()
        val foreground = shadowOf(service).lastForegroundNotification
        assertNotNull(foreground)
        serviceRunsInForeground()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        ShadowToneGenerator.reset()
        // The own track's point is written first and the watched track's point after it. One
        // notification and one tone later show that only the watched point is posted and beeps.
        FirebaseRepository.writeCurrentPoint(TrackedPoint(mine, time + 1000, 10.1, 10.1, 5, "Me"))
        FirebaseRepository.writeCurrentPoint(TrackedPoint(watched, time + 2000, 48.2, 2.2, 5, "Dan"))
        assertEquals(app.getString(R.string.watching_is_active), foreground!!.extras.getString(Notification.EXTRA_TITLE))
        // Waits until the single notification's title differs from the foreground title, that is,
        // until a point was posted.
        waitFor { notifications.allNotifications.single().extras.getString(Notification.EXTRA_TITLE) != foreground.extras.getString(Notification.EXTRA_TITLE) }
        waitFor { runBlocking { app.repository.loadTrackedPoints(watched) }.any { it.locTime == time + 2000 } }
        val posted = notifications.allNotifications.single()
        // The title joins the point's name and its formatted time, and the text gives latitude and
        // longitude in parentheses.
        assertEquals("Dan: " + LocationUtils.getHHmmss_ddMM(app, time + 2000), posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("(48.2, 2.2)", posted.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)

        // Beeps off: the next point is posted without a beep.
        PreferencesTools.setBeepsState(app, false)
        // With beeps off, the tone count should stay at the 1 from before.
        FirebaseRepository.writeCurrentPoint(TrackedPoint(watched, time + 3000, 48.3, 2.3, 5, "Dan"))
        waitFor { notifications.allNotifications.single().extras.getString(Notification.EXTRA_TEXT) == "(48.3, 2.3)" }
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)

        // The first action opens MapActivity, and the second stops watching.
        assertEquals(MapActivity::class.java.name, shadowOf(posted.actions[0].actionIntent).savedIntent.component!!.className)
        // "Stop watching" starts the service with the notification's intent: it forgets the ids and stops.
        val stop = shadowOf(posted.actions[1].actionIntent).savedIntent
        // Start flags 0 and start id 1.
        controller.withIntent(stop).startCommand(0, 1)
        assertTrue(shadowOf(service).isStoppedBySelf)
        FirebaseRepository.writeCurrentPoint(TrackedPoint(watched, time + 4000, 48.4, 2.4, 5, "Dan"))
        // Sleeping and then idling gives a late delivery the chance to arrive. The text must still
        // show the last point from before stopping.
        Thread.sleep(200)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("(48.3, 2.3)", notifications.allNotifications.single().extras.getString(Notification.EXTRA_TEXT))

        // Destroyed, the service ends its handler thread.
        val handler = WatchFirebaseService::class.java.getDeclaredField("serviceHandler").apply { isAccessible = true }
        // The handler's looper thread is captured before destroy so the test can wait for it to
        // end.
        val thread = (handler.get(service) as Handler).looper.thread
        controller.destroy()
        // Waits at most 2 seconds for the thread to finish.
        thread.join(2000)
        assertFalse(thread.isAlive)
    }

    @Test
    fun notificationHasASmallIconOnLollipopToo() {
        // Created and bound at the current SDK level, before the level is changed.
        val controller = Robolectric.buildService(WatchFirebaseService::class.java).create().bind()
        val sdk = Build.VERSION.SDK_INT
        // The level is lowered only around unbind and restored in finally, so later tests see the
        // real value.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP)
        try {
            controller.unbind()
            assertNotNull(shadowOf(controller.get()).lastForegroundNotification!!.smallIcon)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
