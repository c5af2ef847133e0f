/*
 * Runs FastSendActivity under Robolectric. One test sends UDP datagrams to the port the activity
 * is told to use and waits for the names to appear on screen. Another drives
 * UiThreadServiceListener from a worker thread into a recording BaseActivity. Two more check the
 * status bar in light and night mode. Host.waitUntil runs the main looper between polls, so posted
 * work gets done while a test waits.
 */
package com.ch999.lib.tools.fastsend

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ch999.lib.tools.fastsend.base.BaseActivity
import com.ch999.lib.tools.fastsend.base.UiThreadServiceListener
import com.ch999.lib.tools.fastsend.bean.Device
import com.ch999.lib.tools.fastsend.bean.FileInfo
import com.ch999.product.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FastSendTest {
    /** Records the callbacks it gets, and whether each came on the main thread. */
    class RecordingActivity : BaseActivity() {
        /**
         * Each entry ends with true or false for whether that call ran on the main looper.
         */
        val calls = mutableListOf<String>()
        private fun onMain() = Looper.myLooper() == Looper.getMainLooper()

        override fun onFileReceived(device: Device?, file: FileInfo) {
            calls += "received $device $file ${onMain()}"
        }

        override fun onDeviceAdded(item: Device) {
            calls += "added ${item.name} ${onMain()}"
        }
    }

    private fun start() = Robolectric.buildActivity(FastSendActivity::class.java).setup().get()

    @Test
    fun reportedDevicesReachTheScreen() {
        // Binds a socket only to get a free port, then closes it and passes the number to the
        // activity through the fastsend.port property.
        val port = DatagramSocket().use { it.localPort }
        System.setProperty("fastsend.port", "$port")
        val activity = start()
        // Cleared right after setup, so the activity has to read the property while it is being
        // set up.
        System.clearProperty("fastsend.port")
        DatagramSocket().use { socket ->
            listOf("Alice", "Bob").forEach {
                // The datagram's length is the string's length, which equals its byte count only
                // because these names are ASCII.
                socket.send(DatagramPacket(it.toByteArray(), it.length, InetAddress.getLoopbackAddress(), port))
            }
        }
        val devices = activity.findViewById<TextView>(R.id.tvDevices)
        // The names show one per line, in the order they were sent.
        assertTrue(Host.waitUntil { devices.text.toString() == "Alice\nBob" })
    }

    @Test
    fun callbacksComeOnTheMainThreadUnchanged() {
        val activity = Robolectric.buildActivity(RecordingActivity::class.java).setup().get()
        val listener = UiThreadServiceListener(activity)
        val file = FileInfo()
        // The calls come from another thread, which is joined before waiting, so the listener has
        // to post them to the main thread for the flags to read true.
        thread {
            listener.onFileReceived(null, file)
            listener.onDeviceAdded(Device("Carol", "127.0.0.1"))
        }.join()
        assertTrue(Host.waitUntil { activity.calls.size == 2 })
        // The arguments must arrive as they were passed, including the null device, and in call
        // order.
        assertEquals(listOf("received null $file true", "added Carol true"), activity.calls)
    }

    @Test
    fun statusBar() {
        val activity = start()
        val bar = activity.findViewById<View>(R.id.fakeStatusBar)
        // The expected height is the platform's own status_bar_height dimension.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        assertEquals(activity.resources.getDimensionPixelSize(id), bar.layoutParams.height)
        assertEquals(Color.WHITE, activity.window.statusBarColor)
        assertFalse(activity.isDarkMode())
        // In light mode the bar is white and the light-status-bar flag is set.
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
    }

    @Test
    @Config(qualifiers = "night")
    fun darkModeKeepsLightIcons() {
        val activity = start()
        assertTrue(activity.isDarkMode())
        // Under the night qualifier the light-status-bar flag must be clear.
        assertEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }
}
