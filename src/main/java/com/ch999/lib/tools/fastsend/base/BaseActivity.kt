/*
 * Base activity that starts a ServiceHelper when it is created and receives the helper's callbacks
 * through a UiThreadServiceListener, so each listener method below runs on the main thread. Every
 * callback is an empty default that subclasses override only for the events they need. The helper
 * is built lazily, and onCreate is what first builds and starts it.
 */
package com.ch999.lib.tools.fastsend.base

import android.content.res.Configuration
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.ch999.lib.tools.fastsend.R
import com.ch999.lib.tools.fastsend.bean.Device
import com.ch999.lib.tools.fastsend.bean.FileInfo
import com.ch999.lib.tools.fastsend.bean.FileInfoList
import com.ch999.lib.tools.fastsend.helper.ServiceHelper
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity : AppCompatActivity(), ServiceHelper.ServiceHelperListener {
    fun isDarkMode(): Boolean {
        if (resources == null) return false
        // The mask keeps only the night bits, so this is true only for UI_MODE_NIGHT_YES; an
        // undefined or "no" night mode gives false.
        return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Built once, on the first read of serviceHelper; the listener wraps this activity so
     * callbacks come back here on the UI thread.
     */
    protected val serviceHelper: ServiceHelper by lazy { ServiceHelper(this, UiThreadServiceListener(this)) }

    override fun onFileListChanged(device: Device?, file: FileInfoList) {
    }

    override fun onDisconnected() {
    }

    override fun onFileListResponse(device: Device, fileInfoList: FileInfoList, accept: Int) {
    }

    override fun onFileListReceived(device: Device, fileInfoList: FileInfoList) {
    }

    override fun onFileListResult(device: Device, fileInfoList: FileInfoList, accept: Boolean) {
    }

    override fun onDeviceAdded(item: Device) {
    }

    override fun onDeviceRemoved(item: Device) {
    }

    override fun onConnectionChanged(connected: Boolean) {
    }

    override fun onFileReceived(device: Device?, file: FileInfo) {
    }

    override fun onDeviceSelected(item: Device) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the helper starts once the activity exists, and subclasses
        // get callbacks from then on.
        serviceHelper.start()
    }

    /**
     * Defaults target the fakeStatusBar view and white; the inverted dark-mode flag is passed
     * along with them.
     */
    fun setStatusBar(viewId: Int = R.id.fakeStatusBar, color: Int = R.color.white) {
        ImmersionBar.with(this).statusBarView(viewId).statusBarColor(color).statusBarDarkFont(!isDarkMode()).init()
    }
}
