/*
 * Holds a begin and end time pair; clearTime resets both to zero.
 */
package com.fenlazo.util.bean

class TimeStatistics(var beginTime: Long = 0, var endTime: Long = 0) {
    fun clearTime() {
        beginTime = 0
        endTime = 0
    }
}
