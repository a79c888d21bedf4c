/*
 * Measures elapsed milliseconds between a begin and a read under a string key, on the monotonic
 * elapsedRealtime clock.
 */
package com.fenlazo.util

import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap

object StatisticsTimeUtils {

    private val beginTimes = ConcurrentHashMap<String, Long>()

    fun beginTimeCalculate(key: String) {
        beginTimes[key] = SystemClock.elapsedRealtime()
    }

    /**
     * Milliseconds since beginTimeCalculate(key), or 0 when it was never called.
     */
    fun getTimeCalculate(key: String): Long {
        // remove lets each begin be read only once; a second read gives 0.
        val begin = beginTimes.remove(key) ?: return 0
        return SystemClock.elapsedRealtime() - begin
    }
}
