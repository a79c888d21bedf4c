package com.fenlazo

import java.time.Instant
import java.time.ZoneId
import java.time.temporal.ChronoUnit

object DateUtils {

    /**
     * Calendar days from one moment to another in the device's time zone, so 23:59 to 00:01 is 1.
     */
    fun differentDays(from: Long, to: Long): Int {
        val zone = ZoneId.systemDefault()
        return ChronoUnit.DAYS.between(
            Instant.ofEpochMilli(from).atZone(zone).toLocalDate(),
            Instant.ofEpochMilli(to).atZone(zone).toLocalDate()
        ).toInt()
    }
}
