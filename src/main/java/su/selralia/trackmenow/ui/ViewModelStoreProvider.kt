/*
 * Supplies the activity's ViewModelStore as a function value, read again on each call.
 */
package su.selralia.trackmenow.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(private val activity: ComponentActivity): () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
