/*
 * Runs location sharing end to end in MapActivity. The share menu item starts location updates,
 * and simulated GPS fixes become stored points of one track and the latest point
 * FirebaseRepository reports. An SMS compose intent then carries the start message and a link, and
 * a second click sends the finish message and stops updates. The other test turns the network off
 * and expects a toast instead of an SMS.
 */
package su.selralia.trackmenow.ui

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import androidx.lifecycle.Observer
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import su.selralia.trackmenow.TestSupport.resetAppSingletons
import su.selralia.trackmenow.TestSupport.waitFor
import su.selralia.trackmenow.fb.FirebaseRepository
import su.selralia.trackmenow.model.TrackedPoint
import su.selralia.trackmenow.utils.LocationUtils
import su.selralia.trackmenow.utils.PreferencesTools

@RunWith(RobolectricTestRunner::class)
class ShareLocationTest {
    private val time = System.currentTimeMillis()

    @Before
    fun setUp() {
        resetAppSingletons()
        PreferencesTools.setMyName(app, "Bob")
        PreferencesTools.setPhoneNumber(app, 1, "111")
        PreferencesTools.setPhoneNumber(app, 2, "222")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val smsApp = ComponentName("org.example.sms", "org.example.sms.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(smsApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(smsApp, IntentFilter(Intent.ACTION_SENDTO).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("smsto")
        })
    }

    /**
     * A GPS fix at the given epoch milliseconds. elapsedRealtimeNanos is the same instant in
     * nanoseconds, e.g. 2 ms gives 2,000,000 ns, and the accuracy of 5 reappears as the stored
     * point's 5.
     */
    private fun fix(latitude: Double, longitude: Double, at: Long) = Location(LocationManager.GPS_PROVIDER).apply {
        this.latitude = latitude
        this.longitude = longitude
        accuracy = 5f
        time = at
        elapsedRealtimeNanos = at * 1_000_000
    }

    /**
     * nextStartedActivity removes each intent it returns, so each call sees only the activities
     * started since the last one.
     */
    private fun smsIntents(): List<Intent> =
        generateSequence { shadowOf(app).nextStartedActivity }.filter { it.action == Intent.ACTION_SENDTO }.toList()

    @Test
    fun sharingWritesFixesOfOneTrackAndSendsStartAndFinishSms() {
        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        shadowOf(activity).clickMenuItem(R.id.action_share_location)
        assertTrue(LocationUtils.requestingLocationUpdates(app))
        val locationManager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locationManager.simulateLocation(fix(55.0, 37.0, time))
        locationManager.simulateLocation(fix(55.1, 37.1, time + 10_000))
        waitFor { activity.myTrackId.isNotEmpty() }
        val trackId = activity.myTrackId
        waitFor { runBlocking { app.repository.loadTrackedPoints(trackId) }.size == 2 }
        assertEquals("Bob", runBlocking { app.repository.getTrackHeader(trackId) }!!.name)

        var latest: TrackedPoint? = null
        // observeForever needs no lifecycle owner. The observed value equals the second fix with
        // the name Bob.
        FirebaseRepository.getLatestPoint(trackId) {}!!.observeForever(Observer { latest = it })
        waitFor { latest != null }
        assertEquals(TrackedPoint(trackId, time + 10_000, 55.1, 37.1, 5, "Bob"), latest)

        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val start = smsIntents().single()
        // Both numbers go in one smsto: address, joined by a semicolon.
        assertEquals("smsto:111;222", start.data.toString())
        val body = start.getStringExtra("sms_body")!!
        val prefix = app.getString(R.string.def_start_message) + " "
        assertTrue(body.startsWith(prefix))
        // The body is the start message, a space, then a dynamic link. Resolving the link yields
        // the track id, the first fix as "latitude,longitude" and that fix's time.
        val link = FirebaseDynamicLinks.getInstance()
            .getDynamicLink(Intent(Intent.ACTION_VIEW, Uri.parse(body.removePrefix(prefix)))).result.link!!
        assertEquals(trackId, link.getQueryParameter(TrackedPoint.PARAM_ID))
        assertEquals("55.0,37.0", link.getQueryParameter(TrackedPoint.PARAM_LOCATION))
        assertEquals(time.toString(), link.getQueryParameter(TrackedPoint.PARAM_TIME))

        // A second click on the same item ends sharing.
        shadowOf(activity).clickMenuItem(R.id.action_share_location)
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(smsIntents().single().getStringExtra("sms_body")!!.startsWith(app.getString(R.string.def_finish_message) + " "))
        assertFalse(LocationUtils.requestingLocationUpdates(app))
    }

    @Test
    fun withoutNetworkNoSmsIsOpenedAndTheUserIsTold() {
        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        // The network is marked inactive before sharing starts; after a fix, the user gets a toast
        // and no SMS intent is started.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)
        shadowOf(activity).clickMenuItem(R.id.action_share_location)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix(55.0, 37.0, time))
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.check_internet_connection) }
        assertTrue(smsIntents().isEmpty())
    }
}
