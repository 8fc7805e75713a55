/*
 * Watches a changing set of track ids, each through LiveData from FirebaseRepository, saves every
 * incoming point to the app repository and, while running in the foreground, shows the newest
 * point in a notification and may beep. A client binds with an intent listing the ids and its own
 * track id; bind and rebind rebuild the watched set and leave the foreground. Unbind moves the
 * service to the foreground unless a configuration change is under way. The notification's stop
 * action restarts the service with a flag that clears all observers and stops it.
 */
package su.selralia.trackmenow

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.LiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import su.selralia.trackmenow.fb.FirebaseRepository
import su.selralia.trackmenow.model.TrackedPoint
import su.selralia.trackmenow.ui.MapActivity
import su.selralia.trackmenow.utils.Beeper
import su.selralia.trackmenow.utils.LocationUtils
import su.selralia.trackmenow.utils.PreferencesTools

import timber.log.Timber

class WatchFirebaseService : LifecycleService() {
    /**
     * Set by onConfigurationChanged and reset on each bind or rebind; while true, onUnbind does
     * not start the foreground notification.
     */
    private var changingConfiguration =false
    internal lateinit var notificationManager: NotificationManager
    private var serviceHandler:Handler? =null
    /**
     * The client's own track id: its points still get saved and can fill the notification, but
     * they do not trigger an update or beep from onNewData. Empty until a bind supplies one.
     */
    private var myTrackId=""
    private val binder: IBinder =LocalBinder()
    /**
     * Holds every added id, even one whose getLatestPoint result was null, so such an id is not
     * retried until clearAll empties the set.
     */
    private val trackedIds= mutableSetOf<String>()
    private val trackedPoints= mutableListOf<LiveData<TrackedPoint?>>()

    private fun addTrackedPoint(pointId: String){
        if(trackedIds.contains(pointId))return
        // The callback hands each non-null point to saveNewPoint for storage, separately from the
        // observer below, which drives the notification and beep.
        val liveData =FirebaseRepository.getLatestPoint(pointId) { it?.let(::saveNewPoint) }
        liveData?.let { tp ->
            trackedPoints.add(tp)
            // The service is the lifecycle owner, so these observers are dropped when the service
            // is destroyed.
            tp.observe(this, {
                onNewData(it)
            })
        }
        trackedIds.add(pointId)
    }

    private fun onNewData(trackedPoint: TrackedPoint?){
        trackedPoint?.apply {
            if(id != myTrackId) {
                Timber.d("New data was added")
                // The notification is only refreshed while foreground; when a client is bound the
                // notification was removed by stopForeground.
                if(serviceIsRunningInForeground(this@WatchFirebaseService)) {
                    (application as TrackMeNowApp).apply {
                        applicationScope.launch {
                            // The header lookup runs off the main thread in applicationScope; if
                            // it finds a header, its name replaces the point's name before the
                            // notification is built on Main.
                            val header = repository.getTrackHeader(trackedPoint.id)
                            header?.let { tp -> trackedPoint.name = tp.name }
                            withContext(Dispatchers.Main) {
                                notificationManager.notify(
                                    NOTIFICATION_ID,
                                    getNotification(trackedPoint)
                                )
                            }
                        }
                    }
                }
                if(PreferencesTools.isBeepsOn(applicationContext) && trackedPoint.id != myTrackId)Beeper.beep()
            }
        }
    }

    /**
     * Matches this class's name against the running services the ActivityManager reports and
     * checks that entry's foreground flag.
     */
    private fun serviceIsRunningInForeground(context: Context): Boolean {
        val manager = context.getSystemService(
            Context.ACTIVITY_SERVICE
        ) as ActivityManager
        for (service in manager.getRunningServices(
            Int.MAX_VALUE
        )) {
            if (javaClass.name == service.service.className) {
                if (service.foreground) {
                    return true
                }
            }
        }
        return false
    }


    private fun saveNewPoint(point: TrackedPoint){
        (application as TrackMeNowApp).apply {
            applicationScope.launch {
                repository.insertTrackedPoint(point)
            }
        }
    }

    /**
     * Rebuilds rather than removes in place: with ids {a, b, c} and pointId b, everything is
     * cleared and a and c are added again, each getting a fresh LiveData.
     */
    fun removeTrackedPoint(pointId: String){
        if(!trackedIds.contains(pointId))return
        val newIds= mutableSetOf<String>()
        newIds.addAll(trackedIds)
        clearAll()
        for(id in newIds){
            if(id!=pointId)addTrackedPoint(id)
        }
    }

    /**
     * myTrackId is updated even when the set is unchanged.
     */
    private fun resetTrackedPoints(ids: MutableSet<String>, myId: String){
        myTrackId=myId
        // The bind paths pass a fresh copy from toMutableSet, so they always take the rebuild path
        // below.
        if(ids===trackedIds)return
        clearAll()
        for(id in ids){
            addTrackedPoint(id)
        }
    }

    /**
     * Only observers owned by this service are removed, and both collections are emptied together
     * to keep them in step.
     */
    private fun clearAll(){
        for(liveData in trackedPoints){
            if(liveData.hasObservers())liveData.removeObservers(this)
        }
        trackedPoints.clear()
        trackedIds.clear()
    }

    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        Timber.i("in onBind()")
        val ids=intent.getStringArrayListExtra(EXTRA_TRACKED_IDS)
        val myId = intent.getStringExtra(EXTRA_MY_TRACK_ID)
        // A bind without the ids extra keeps the current set and myTrackId.
        if(ids!=null) resetTrackedPoints(ids.toMutableSet(), myId?:"")
        // Passing true also removes the foreground notification while a client is attached.
        stopForeground(true)
        changingConfiguration=false
        return binder
    }

    override fun onRebind(intent: Intent) {
        Timber.i("in onRebind()")
        val ids=intent.getStringArrayListExtra(EXTRA_TRACKED_IDS)
        val myId = intent.getStringExtra(EXTRA_MY_TRACK_ID)
        if(ids!=null) resetTrackedPoints(ids.toMutableSet(), myId?:"")
        stopForeground(true)
        changingConfiguration=false
        super.onRebind(intent)
    }

    fun requestFirebaseUpdates(){
        Timber.i("Requesting Firebase updates")
        startService(Intent(applicationContext, WatchFirebaseService::class.java))
    }

    fun removeFirebaseUpdates(){
        Timber.i("Removing Firebase updates")
        stopSelf()
    }

    /**
     * Returning true asks the system to call onRebind, not onBind, when a client binds again.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        Timber.i("Client unbound from service")
        if(!changingConfiguration){
            Timber.i("Starting foreground service")
            startForeground(NOTIFICATION_ID, getNotification())
        }
        return true
    }

    /**
     * Title cases: no point gives the generic watching text, the own track gives "my location:
     * time", any other track gives "name: time"; the text is "(lat, lon)" or empty.
     */
    internal fun getNotification(trackedPoint: TrackedPoint? = null): Notification {
        val intent = Intent(this, WatchFirebaseService::class.java)
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true)
        val title = if(trackedPoint==null)getString(R.string.watching_is_active)
            else if(trackedPoint.id==myTrackId)getString(R.string.my_location)+
                    ": "+LocationUtils.getHHmmss_ddMM(applicationContext, trackedPoint.locTime)
            else trackedPoint.name+": "+LocationUtils.getHHmmss_ddMM(applicationContext, trackedPoint.locTime)
        val text = if(trackedPoint!=null) "(" + trackedPoint.latitude + ", " + trackedPoint.longitude + ")"
            else  ""

        // This intent carries the started-from-notification flag, so the stop action reaches
        // onStartCommand and shuts watching down.
        val servicePendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val activityPendingIntent =
            PendingIntent.getActivity(this, 0, Intent(this, MapActivity::class.java), 0)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .addAction(R.drawable.ic_walk_white, getString(R.string.launch_activity), activityPendingIntent)
            .addAction(R.drawable.ic_pause_octagon_white, getString(R.string.stop_watching), servicePendingIntent)
            .setContentText(text)
            .setContentTitle(title)
            .setOngoing(true)
            .setPriority(Notification.PRIORITY_HIGH)
            .setTicker(text)
            .setWhen(System.currentTimeMillis())

        // The small launcher icon is always set; up to Lollipop it is also decoded into a large
        // icon.
        builder.setSmallIcon(R.mipmap.ic_launcher)
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) builder.setLargeIcon(
            BitmapFactory.decodeResource(
                this.resources,
                R.mipmap.ic_launcher
            )
        )

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) builder.setChannelId(CHANNEL_ID)

        return builder.build()
    }

    /**
     * The channel is created on Android O and later before any notification uses CHANNEL_ID.
     */
    override fun onCreate() {
        super.onCreate()
        val handlerThread = HandlerThread(TAG)
        handlerThread.start()
        serviceHandler= Handler(handlerThread.looper)
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        Timber.i("Service started")
        // A start without the flag, such as from requestFirebaseUpdates, only keeps the service
        // started.
        val startedFromNotification = intent!!.getBooleanExtra(EXTRA_STARTED_FROM_NOTIFICATION,
            false)
        if(startedFromNotification){
            clearAll()
            removeFirebaseUpdates()
        }
        // The system will not recreate the service after killing its process unless new start
        // intents are pending.
        return Service.START_NOT_STICKY
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The unbind that follows an activity's recreation then skips going foreground, and the
        // next bind clears the flag.
        changingConfiguration=true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any work still queued on the handler thread, then ends the thread.
        serviceHandler?.removeCallbacksAndMessages(null)
        serviceHandler?.looper?.quit()
    }

    /**
     * Gives in-process clients a direct reference to the service so they can call its public
     * methods.
     */
    inner class LocalBinder: Binder(){
        fun getService() =  this@WatchFirebaseService
    }

    companion object {
        private val TAG = WatchFirebaseService::class.java.simpleName
        private const val PACKAGE_NAME = "su.selralia.trackmenow.watchfirebaseforegroundservice"
        private const val CHANNEL_ID = "channel_02"
        private const val NOTIFICATION_ID = 148163264
        private const val EXTRA_STARTED_FROM_NOTIFICATION = "$PACKAGE_NAME.started_from_notification"

        /**
         * Intent extra keys read in onBind and onRebind: a string array list of track ids and the
         * client's own track id.
         */
        const val EXTRA_TRACKED_IDS = "extra_tracked_ids"
        const val EXTRA_MY_TRACK_ID = "extra_my_track_id"
    }
}
