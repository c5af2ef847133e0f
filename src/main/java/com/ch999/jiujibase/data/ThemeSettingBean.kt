/*
 * Holds one theme setting: its integer type, which stays zero until set.
 */
package com.ch999.jiujibase.data

class ThemeSettingBean {
    var type: Int = 0
}
