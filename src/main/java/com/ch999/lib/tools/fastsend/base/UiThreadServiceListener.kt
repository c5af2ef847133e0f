/*
 * Adapter that re-dispatches every ServiceHelper callback onto the given BaseActivity's UI thread,
 * from whatever thread ServiceHelper invokes it. Each method captures its arguments unchanged and
 * hands them to the same-named method on the activity inside runOnUiThread. This adapter is what
 * lets BaseActivity subclasses touch views directly in their overrides.
 */
package com.ch999.lib.tools.fastsend.base

import com.ch999.lib.tools.fastsend.bean.Device
import com.ch999.lib.tools.fastsend.bean.FileInfo
import com.ch999.lib.tools.fastsend.bean.FileInfoList
import com.ch999.lib.tools.fastsend.helper.ServiceHelper

/** Forwards service callbacks to the activity on the UI thread. */
class UiThreadServiceListener(private val activity: BaseActivity) :
    ServiceHelper.ServiceHelperListener {
    override fun onDisconnected() {
        // runOnUiThread runs the block at once if already on the main thread, otherwise queues it,
        // so callbacks are handled in the order they are posted.
        activity.runOnUiThread { activity.onDisconnected() }
    }

    override fun onFileListReceived(device: Device, fileInfoList: FileInfoList) {
        activity.runOnUiThread { activity.onFileListReceived(device, fileInfoList) }
    }

    override fun onFileListResult(device: Device, fileInfoList: FileInfoList, accept: Boolean) {
        activity.runOnUiThread { activity.onFileListResult(device, fileInfoList, accept) }
    }


    override fun onDeviceAdded(item: Device) {
        activity.runOnUiThread { activity.onDeviceAdded(item) }
    }

    override fun onDeviceRemoved(item: Device) {
        activity.runOnUiThread { activity.onDeviceRemoved(item) }
    }

    override fun onConnectionChanged(connected: Boolean) {
        activity.runOnUiThread { activity.onConnectionChanged(connected) }
    }


    /**
     * The nullable device is passed through as-is; the activity's override must handle null.
     */
    override fun onFileReceived(device: Device?, file: FileInfo) {
        activity.runOnUiThread { activity.onFileReceived(device, file) }
    }

    override fun onDeviceSelected(item: Device) {
        activity.runOnUiThread { activity.onDeviceSelected(item) }
    }

    override fun onFileListChanged(device: Device?, file: FileInfoList) {
        activity.runOnUiThread { activity.onFileListChanged(device, file) }
    }

    /**
     * Here accept is an Int, unlike the Boolean in onFileListResult, and it is forwarded without
     * conversion.
     */
    override fun onFileListResponse(device: Device, fileInfoList: FileInfoList, accept: Int) {
        activity.runOnUiThread { activity.onFileListResponse(device, fileInfoList, accept) }
    }

}
