/*
 * Exposes whether the device has a connected network as LiveData. The first value is read
 * synchronously in init. On API 24 and later, a default-network callback then posts changes. On
 * older versions, a CountDownTimer polls every 10 seconds and restarts itself each time its
 * 100-second run ends. onCleared undoes whichever mechanism init set up, so observers get updates
 * only while the ViewModel lives.
 */
package su.selralia.trackmenow.vm

import android.app.Application
import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class NetworkStateViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        private const val ONE_SECOND = 1000L
    }

    private val manager: ConnectivityManager = app.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

    private val _isNetworkAvailable = MutableLiveData<Boolean>()
    val isNetworkAvailable: LiveData<Boolean>
        get() = _isNetworkAvailable

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    private val timer: CountDownTimer?

    init {
        // setValue needs the main thread, so this ViewModel must be created there; observers get a
        // value before any callback fires.
        _isNetworkAvailable.value = isNetworkConnected()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // postValue is needed because network callbacks arrive on a
                    // ConnectivityManager thread, not the main thread.
                    _isNetworkAvailable.postValue(true)
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    _isNetworkAvailable.postValue(false)
                }
            }
            networkCallback?.let {
                manager.registerDefaultNetworkCallback(it)
            }
            // timer is a val, so it must be assigned in both branches, even where it is not used.
            timer = null
        } else {
            // Ticks every 10 s for 100 s; onFinish calls start() again, so polling continues until
            // cancel() in onCleared.
            timer = object : CountDownTimer(100 * ONE_SECOND, 10 * ONE_SECOND) {
                override fun onTick(millisUntilFinished: Long) {
                    // Updates only on a change, so observers are not notified with the same value
                    // every tick.
                    if (_isNetworkAvailable.value != isNetworkConnected()) {
                        _isNetworkAvailable.value = isNetworkConnected()
                    }
                }

                override fun onFinish() {
                    start()
                }
            }.apply {
                start()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkCallback?.let {
                manager.unregisterNetworkCallback(it)
            }
        } else {
            timer?.cancel()
        }
    }

    private fun isNetworkConnected(): Boolean {
        val activeNetworkInfo = manager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }
}
