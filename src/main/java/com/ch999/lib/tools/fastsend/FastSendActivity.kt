/*
 * The fast-send screen: the fake status bar and the names of the devices the service reports.
 */
package com.ch999.lib.tools.fastsend

import android.os.Bundle
import android.widget.TextView
import com.ch999.lib.tools.fastsend.base.BaseActivity
import com.ch999.lib.tools.fastsend.bean.Device

class FastSendActivity : BaseActivity() {
    private lateinit var tvDevices: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fast_send)
        tvDevices = findViewById(R.id.tvDevices)
        setStatusBar()
    }

    override fun onDeviceAdded(item: Device) {
        tvDevices.append(if (tvDevices.text.isEmpty()) item.name else "\n${item.name}")
    }
}
