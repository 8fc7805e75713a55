/*
 * Runs MapActivity under Robolectric as a single test and reports what it shows. launch builds the
 * start intent, drives the activity until it is visible and lets the main looper run pending work.
 * It then walks the view tree for texts and draws the decor view into a bitmap.
 */
package su.selralia.trackmenow

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import su.selralia.trackmenow.ui.MapActivity

/**
 * Starts the app as its host would: MapActivity under Robolectric, opened with the shared link given
 * in -Dlink, if any. Prints the texts on the screen and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {
    @Test
    fun launch() {
        val intent = Intent(Intent.ACTION_MAIN)
        // A missing or empty property keeps the plain main intent. A set one turns it into a view
        // intent with the link as data, which MapActivity reads as a shared link.
        System.getProperty("link")?.takeIf { it.isNotEmpty() }?.let {
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(it)
        }
        val activity = Robolectric.buildActivity(MapActivity::class.java, intent).setup().visible().get()
        // Idling runs the callbacks posted during setup before the screen is read.
        shadowOf(getMainLooper()).idle()
        val root = activity.window.decorView
        println("Screen of ${activity.javaClass.simpleName}:")
        printTexts(root)
        // The bitmap takes the decor view's laid-out size. The screen is 360dp wide at xhdpi, so
        // 720 pixels wide.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        // PNG is lossless, so the quality value of 100 does not matter.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A hidden or gone view is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        // Depth-first walk, so texts print in child order.
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
