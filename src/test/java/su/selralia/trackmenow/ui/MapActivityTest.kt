package su.selralia.trackmenow.ui

import android.os.Looper.getMainLooper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import su.selralia.trackmenow.R

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    @Test
    fun startsWithMapAndTrackList() {
        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        shadowOf(getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        assertEquals(0, list.adapter!!.itemCount)
    }
}
