/*
 * Reports errors to the user as long toasts, and the Throwable variant also logs the full stack
 * trace through Timber.
 */
package su.selralia.trackmenow.utils

import android.content.Context
import android.util.Log
import android.widget.Toast
import timber.log.Timber

object ErrorTrap{
    @JvmOverloads
    fun showErrorMsg(context: Context?, e: Throwable, msg: String? = null){
        Timber.e(Log.getStackTraceString(e))
        // A null or empty msg falls back to the exception's localized message.
        if (msg.isNullOrEmpty()) Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
         else Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }

    fun showErrorMsg(context: Context?, msg: String){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
