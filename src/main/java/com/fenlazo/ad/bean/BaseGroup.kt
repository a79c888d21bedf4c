/*
 * Gson-mapped base for ad group config. isLayer has no @SerializedName, so Gson uses its field
 * name.
 */
package com.fenlazo.ad.bean

import com.google.gson.annotations.SerializedName

open class BaseGroup(
    @SerializedName("fake") var fake: Int = 0,
    @SerializedName("type") var type: String = "",
    @SerializedName("units") var units: ArrayList<PlacementUnit>? = null,
    var isLayer: Boolean = false,
)
