/*
 * Ties together the map, the list of stored tracks and two sources of points: tracks watched
 * through Firebase, and the phone's own GPS fixes while sharing is on. Watched points reach
 * onNewPoint through FirebaseTrackViewModel's callback, are stored through RoomTrackViewModel and
 * are handed to ReceiveTrackedPointBlock. Own fixes go to onNewLocation, which writes them to
 * Firebase and Room and marks them. Map drawing does nothing until onMapReady.
 * WatchFirebaseService is bound between onStart and onStop and rebound when a new id is watched.
 */
package su.selralia.trackmenow.ui

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import su.selralia.trackmenow.R
import su.selralia.trackmenow.TrackMeNowApp
import su.selralia.trackmenow.WatchFirebaseService
import su.selralia.trackmenow.fb.FirebaseRepository
import su.selralia.trackmenow.fb.FirebaseTrackViewModel
import su.selralia.trackmenow.fb.FirebaseTrackViewModelFactory
import su.selralia.trackmenow.model.Track
import su.selralia.trackmenow.model.TrackedPoint
import su.selralia.trackmenow.room.RoomTrackViewModel
import su.selralia.trackmenow.room.RoomTrackViewModelFactory
import su.selralia.trackmenow.utils.HelpSpeaker
import su.selralia.trackmenow.utils.LocationUtils
import su.selralia.trackmenow.utils.PointMarkerRegistry
import su.selralia.trackmenow.utils.PreferencesTools
import su.selralia.trackmenow.utils.SmsHelper
import su.selralia.trackmenow.vm.NetworkStateViewModel

/**
 * The map screen: watched people and my own location on the map, the stored tracks below it.
 */
class MapActivity : AppCompatActivity(), OnMapReadyCallback {
    /**
     * Stays null until onMapReady, so the ?. calls that mark points through it are skipped before
     * the map is ready.
     */
    var trackedMarkers: PointMarkerRegistry? = null
    /**
     * An empty value means no shared track yet. onNewLocation replaces it with the id that
     * writeCurrentPoint returns, and startSharing clears it so each sharing session starts a new
     * track.
     */
    var myTrackId = ""
    var latestTrackedPoint: LatLng? = null

    private var map: GoogleMap? = null
    private val app get() = application as TrackMeNowApp
    private lateinit var roomTrackViewModel: RoomTrackViewModel
    private lateinit var firebaseTrackViewModel: FirebaseTrackViewModel
    private lateinit var trackListAdapter: TrackListAdapter
    /**
     * Created on first access, which happens in onCreate, where its network state is observed.
     */
    private val networkStateViewModel by ViewModelLazy(
        NetworkStateViewModel::class, ViewModelStoreProvider(this), ViewModelFactoryProvider(this)
    )

    /**
     * The adapter is handed this same list, and the show-picked-tracks menu item passes it to
     * showTracks.
     */
    private val pickedIds = ArrayList<String>()
    /**
     * Drawn stored tracks and their lines are kept so showTracks can remove the old lines and fit
     * the camera to all tracks at once.
     */
    private val storedTracks = mutableListOf<List<TrackedPoint>>()
    private val storedLines = mutableListOf<Polyline>()

    /**
     * Kept in one field so that removeUpdates in stopSharing gets the same listener that
     * requestLocationUpdates registered.
     */
    private val locationListener = LocationListener { onNewLocation(it) }
    /**
     * The latest own point, from which stopSharing sends the finish message. It is null when no
     * fix has come since sharing started.
     */
    private var lastMyPoint: TrackedPoint? = null

    private val helpSpeaker = HelpSpeaker(this)
    /**
     * Records whether bindService succeeded, so unbindService is called only for a live binding;
     * Android throws when unbinding a connection that is not bound.
     */
    private var serviceBound = false
    private val serviceConnection = object : ServiceConnection {
        // Once bound, the service is asked to start its Firebase updates. A binder of any other
        // type is ignored by the safe cast.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            (service as? WatchFirebaseService.LocalBinder)?.getService()?.requestFirebaseUpdates()
        }

        override fun onServiceDisconnected(name: ComponentName?) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)

        // Both view models are created before observeTrackedPoints and the adapter use them. The
        // Firebase one starts with an empty set and gets onNewPoint as its callback.
        roomTrackViewModel = ViewModelProvider(this, RoomTrackViewModelFactory(app.repository))
            .get(RoomTrackViewModel::class.java)
        firebaseTrackViewModel = ViewModelProvider(this, FirebaseTrackViewModelFactory(mutableSetOf(), ::onNewPoint))
            .get(FirebaseTrackViewModel::class.java)
        observeTrackedPoints()

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)

        // The adapter shares pickedIds and calls back into showTracks.
        trackListAdapter = TrackListAdapter(this, roomTrackViewModel, pickedIds, ::showTracks)
        val trackList = findViewById<RecyclerView>(R.id.recyclerview)
        trackList.layoutManager = LinearLayoutManager(this)
        trackList.adapter = trackListAdapter
        // Drag flags are 0 and onMove returns false, so rows can only be swiped, and a swipe
        // either way removes the row through the adapter.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                trackListAdapter.removeItem(viewHolder)
            }
        }).attachToRecyclerView(trackList)
        roomTrackViewModel.trackList.observe(this) { trackListAdapter.submitList(it) }
        // Redrawing the menu on each change lets onPrepareOptionsMenu show or hide the
        // show-picked-tracks item.
        trackListAdapter.isPickedListEmpty.observe(this) { invalidateOptionsMenu() }

        // Only a loss of network is announced; getting the network back says nothing.
        networkStateViewModel.isNetworkAvailable.observe(this) { available ->
            if (!available) helpSpeaker.showAndSay(getString(R.string.check_internet_connection))
        }

        // A shared link: watch the track whose id it carries.
        if (intent.action == Intent.ACTION_VIEW) {
            // Tying the listener to this activity drops it once the activity stops. A missing
            // link, or a link without the id parameter, does nothing.
            FirebaseDynamicLinks.getInstance().getDynamicLink(intent).addOnSuccessListener(this) { data ->
                data?.link?.getQueryParameter(TrackedPoint.PARAM_ID)?.let { watch(it) }
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // The map type comes from preferences, so it is applied each time the map is created.
        googleMap.mapType = PreferencesTools.getMapType(this)
        trackedMarkers = PointMarkerRegistry(this, googleMap)
    }

    override fun onStart() {
        super.onStart()
        bindWatchService()
    }

    override fun onStop() {
        // Pairs with onStart, so the service stays bound only while the activity is visible.
        unbindWatchService()
        super.onStop()
    }

    override fun onDestroy() {
        // The speaker is released here, at the end of the activity's life, not in onStop.
        helpSpeaker.release()
        super.onDestroy()
    }

    /**
     * The service is handed the watched ids when it is bound, so it is bound again when they change.
     */
    private fun bindWatchService() {
        // Any earlier binding is dropped first, so at most one connection is held and serviceBound
        // describes that one.
        unbindWatchService()
        // The ids are copied into an ArrayList because the extra requires that type. myTrackId may
        // still be empty when nothing is being shared.
        val intent = Intent(this, WatchFirebaseService::class.java)
            .putStringArrayListExtra(WatchFirebaseService.EXTRA_TRACKED_IDS, ArrayList(firebaseTrackViewModel.trackedIds))
            .putExtra(WatchFirebaseService.EXTRA_MY_TRACK_ID, myTrackId)
        // bindService gives false when the service cannot be bound, and unbindWatchService then
        // skips unbinding.
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun unbindWatchService() {
        if (serviceBound) unbindService(serviceConnection)
        serviceBound = false
    }

    private fun watch(trackId: String) {
        firebaseTrackViewModel.addTrackedPoint(trackId)
        // A new id adds a LiveData that must be observed before its points flow.
        observeTrackedPoints()
        // Rebinds only when already bound, that is, after onStart. Before that, onStart binds with
        // the new ids anyway.
        if (serviceBound) bindWatchService()
    }

    /**
     * The view model's callback runs only while its LiveData is observed.
     */
    private fun observeTrackedPoints() {
        // Each LiveData gets one empty observer just to keep it active. Calling this again skips
        // those already observed, so none is observed twice.
        firebaseTrackViewModel.trackedPoints.filterNot { it.hasObservers() }.forEach { it.observe(this) {} }
    }

    private fun onNewPoint(point: TrackedPoint?) {
        // A null point is ignored.
        point ?: return
        roomTrackViewModel.insertTrackedPoint(point)
        // The block gets this activity along with the point, and the application scope keeps the
        // coroutine running apart from this screen's lifecycle.
        app.applicationScope.launch { ReceiveTrackedPointBlock(app, point, this@MapActivity)() }
    }

    fun drawLineFromPoint(from: LatLng, to: LatLng) {
        // Does nothing before onMapReady. The line is not added to storedLines, so showTracks does
        // not remove it.
        map?.addPolyline(PolylineOptions().add(from, to).color(ContextCompat.getColor(this, R.color.colorAccent)))
    }

    fun drawStoredTrack(
        points: List<TrackedPoint>,
        color: Int = ContextCompat.getColor(this, R.color.colorPrimary),
        putLastMarker: Boolean = true,
        moveCamera: Boolean = true
    ) {
        // Before the map is ready, nothing is drawn and the track is not recorded in storedTracks
        // either.
        val map = map ?: return
        storedLines.add(map.addPolyline(PolylineOptions().addAll(points.map { it.getLatLng() }).color(color)))
        // The marker goes on the last point. An empty list passes null to mark.
        if (putLastMarker) trackedMarkers?.mark(points.lastOrNull(), false)
        storedTracks.add(points)
        // With moveCamera false, a caller can draw several tracks and fit the camera once
        // afterwards.
        if (moveCamera) moveCameraTo(Track.getTrackBounds(points))
    }

    private fun showTracks(trackIds: ArrayList<String>) {
        // Old stored lines are removed first, so only the tracks shown now stay on the map.
        storedLines.forEach { it.remove() }
        storedLines.clear()
        storedTracks.clear()
        // The ids are copied before the coroutine starts, because the list passed in is pickedIds,
        // which can change while the tracks load.
        val ids = trackIds.toList()
        app.applicationScope.launch {
            // Each track loads in its own child coroutine. joinAll waits for every one of them, so
            // the camera moves only once, to the bounds of storedTracks.
            ids.map { id ->
                launch { with(ShowTrackFromDbBlock(app, id, this@MapActivity, true)) { invoke() } }
            }.joinAll()
            // Switches to the main thread because the map may only be touched there.
            withContext(Dispatchers.Main) { moveCameraTo(Track.getTracksBounds(storedTracks)) }
        }
    }

    private fun moveCameraTo(bounds: LatLngBounds?) {
        // Null bounds leave the camera where it is. The padding is in pixels.
        bounds?.let { map?.moveCamera(CameraUpdateFactory.newLatLngBounds(it, CAMERA_PADDING)) }
    }

    private fun startSharing() {
        // Without fine location permission, this asks for it and returns.
        // onRequestPermissionsResult calls back here once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
            return
        }
        // Clearing the id and the last point makes the next fix start a new track and send the
        // start message.
        myTrackId = ""
        lastMyPoint = null
        // This flag drives the share item's title in onPrepareOptionsMenu and the toggle in
        // onOptionsItemSelected.
        LocationUtils.setRequestingLocationUpdates(this, true)
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).requestLocationUpdates(
            LocationManager.GPS_PROVIDER, PreferencesTools.getLocationInterval(this) * 1000L, 0f, locationListener
        )
        invalidateOptionsMenu()
    }

    private fun stopSharing() {
        // The finish message is sent only if a fix came during this session.
        lastMyPoint?.let { SmsHelper(this).sendLocationMessage(it, SmsHelper.MessageType.FINISH) }
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(locationListener)
        LocationUtils.setRequestingLocationUpdates(this, false)
        invalidateOptionsMenu()
    }

    /**
     * The first fix is written with an empty id, so Firebase gives the new track its id.
     */
    private fun onNewLocation(location: Location) {
        // The point carries the current track id, which is empty for the first fix, and the fix's
        // own time rather than the time it is received.
        val point = TrackedPoint(myTrackId, location, location.time)
        // A missing name is stored as an empty string.
        point.name = PreferencesTools.getMyName(this) ?: ""
        // Checked before the write, because the write replaces the empty id.
        val first = myTrackId.isEmpty()
        myTrackId = FirebaseRepository.writeCurrentPoint(point)
        roomTrackViewModel.insertTrackedPoint(point)
        trackedMarkers?.mark(point)
        // The start message goes out once per track, with its first point.
        if (first) SmsHelper(this).sendLocationMessage(point, SmsHelper.MessageType.START)
        lastMyPoint = point
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant of the first requested permission restarts sharing. An empty result, as
        // from a cancelled request, is ignored.
        if (requestCode == REQUEST_LOCATION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) startSharing()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_map, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.action_share_location).setTitle(
            if (LocationUtils.requestingLocationUpdates(this)) R.string.stop_sharing else R.string.share_my_location
        )
        // Comparing with false keeps the item hidden while the LiveData still has no value, as
        // well as when the picked list is empty.
        menu.findItem(R.id.action_show_picked_tracks).isVisible = trackListAdapter.isPickedListEmpty.value == false
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_share_location ->
                if (LocationUtils.requestingLocationUpdates(this)) stopSharing() else startSharing()
            R.id.action_show_picked_tracks -> showTracks(pickedIds)
            // The settings fragment is laid over the whole content view and is put on the back
            // stack, so Back removes it.
            R.id.action_settings -> supportFragmentManager.beginTransaction()
                .add(android.R.id.content, SettingsFragment())
                .addToBackStack(null)
                .commit()
            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled item returns true; only unknown items go to the superclass.
        return true
    }

    companion object {
        private const val REQUEST_LOCATION = 1
        /**
         * Padding around track bounds, in pixels.
         */
        private const val CAMERA_PADDING = 50
    }
}
