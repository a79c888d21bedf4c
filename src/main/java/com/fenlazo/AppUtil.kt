/*
 * Reads the app's version name and sorts the device into a memory class by its total RAM.
 */
package com.fenlazo

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager

object AppUtil {

    fun getAppVersionName(context: Context): String {
        return try {
            // A null versionName and an unknown package both give "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * The device's memory class for the "performance" header: high from 6 GB, middle from 3 GB.
     */
    fun checkMemoryLevel(context: Context): String {
        val memoryInfo = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memoryInfo)
        // Integer division rounds down: 5.8 GB of total RAM gives 5, which is "middle".
        val gb = memoryInfo.totalMem / (1024L * 1024 * 1024)
        return when {
            gb >= 6 -> "high"
            gb >= 3 -> "middle"
            else -> "low"
        }
    }
}
