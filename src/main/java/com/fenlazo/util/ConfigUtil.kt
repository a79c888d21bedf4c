package com.fenlazo.util

import android.content.Context
import android.content.pm.PackageManager

object ConfigUtil {

    /**
     * The application's meta-data value for key, or "" when it is absent.
     */
    fun getManifestValue(context: Context, key: String): String {
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.get(key)?.toString() ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
