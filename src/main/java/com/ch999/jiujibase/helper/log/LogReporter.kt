/*
 * A single action that uploads logs, with how it is done left to implementations.
 */
package com.ch999.jiujibase.helper.log

interface LogReporter {
    fun uploadLogs()
}
