/*
 * Stand-in for the fast-send service and its peer devices, which can't be had here. start()
 * listens on the UDP port of the setting fastsend.port (any free port when unset) on a background
 * thread; each datagram's text is a peer device's name, reported as onDeviceAdded from that thread.
 */
package com.ch999.lib.tools.fastsend.helper

import android.app.Activity
import com.ch999.lib.tools.fastsend.bean.Device
import com.ch999.lib.tools.fastsend.bean.FileInfo
import com.ch999.lib.tools.fastsend.bean.FileInfoList
import java.net.DatagramPacket
import java.net.DatagramSocket
import kotlin.concurrent.thread

class ServiceHelper(private val activity: Activity, private val listener: ServiceHelperListener) {

    interface ServiceHelperListener {
        fun onFileListChanged(device: Device?, file: FileInfoList)
        fun onDisconnected()
        fun onFileListResponse(device: Device, fileInfoList: FileInfoList, accept: Int)
        fun onFileListReceived(device: Device, fileInfoList: FileInfoList)
        fun onFileListResult(device: Device, fileInfoList: FileInfoList, accept: Boolean)
        fun onDeviceAdded(item: Device)
        fun onDeviceRemoved(item: Device)
        fun onConnectionChanged(connected: Boolean)
        fun onFileReceived(device: Device?, file: FileInfo)
        fun onDeviceSelected(item: Device)
    }

    fun start() {
        val socket = DatagramSocket(Integer.getInteger("fastsend.port", 0))
        thread(isDaemon = true, name = "fastsend-${activity.localClassName}") {
            val buffer = ByteArray(1024)
            while (true) {
                val packet = DatagramPacket(buffer, buffer.size)
                socket.receive(packet)
                val name = String(packet.data, 0, packet.length, Charsets.UTF_8).trim()
                listener.onDeviceAdded(Device(name, packet.address.hostAddress ?: ""))
            }
        }
    }
}
