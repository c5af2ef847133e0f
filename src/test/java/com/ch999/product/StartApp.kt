/*
 * The host's part of a start: runs a named screen of the app in Robolectric, lets the main looper
 * run, and writes a PNG of the screen. Started by the README's command (exec:exec@start) with
 * "product <floor.json> [seconds]" or "fastsend [seconds]".
 */
package com.ch999.product

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.ch999.lib.tools.fastsend.FastSendActivity
import com.ch999.product.view.ProductDetailActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * A fixed 360 by 640 dp screen at xhdpi, with native graphics so drawing the view produces real
 * pixels.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // The arguments come through the start.args property because JUnitCore, which main uses,
        // cannot pass them to the test.
        val args = System.getProperty("start.args").split(" ").filter { it.isNotEmpty() }
        // A last argument that is not a number, such as a floor path, leaves the wait at one
        // second. For example, product a.json 3 waits three seconds.
        val seconds = args.last().toIntOrNull() ?: 1
        // Must run before the activity is built so the context provider exists.
        Host.start()
        val controller = when (args.first()) {
            "product" -> Robolectric.buildActivity(
                ProductDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity::class.java)
                    .putExtra(ProductDetailActivity.EXTRA_FLOOR, File(args[1]).readText())
            )
            "fastsend" -> Robolectric.buildActivity(FastSendActivity::class.java)
            else -> error("usage: product <floor.json> [seconds] | fastsend [seconds]")
        }
        val activity = controller.setup().get()
        // Each round sleeps 100 ms of real time so background threads can post their work, then
        // runs the main looper for 100 ms; 3 seconds gives 30 rounds.
        repeat(seconds * 10) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        val view = activity.window.decorView
        // The bitmap takes the decor view's laid-out size, so setup must have measured it first.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Named after the screen and placed under target, relative to the working directory.
        val file = File("target/screen-${args.first()}.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            System.setProperty("start.args", args.joinToString(" "))
            // Goes through JUnit so the Robolectric runner builds the environment. It prints every
            // failure's trace and exits with 1 if anything failed.
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
