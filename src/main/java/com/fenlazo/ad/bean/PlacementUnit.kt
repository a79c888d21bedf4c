/*
 * One ad unit entry parsed by Gson. The JSON key unit_id maps to unitId, and price is read as a
 * Float.
 */
package com.fenlazo.ad.bean

import com.google.gson.annotations.SerializedName

data class PlacementUnit(
    @SerializedName("channel") var channel: String,
    @SerializedName("unit_id") var unitId: String,
    @SerializedName("type") var type: String,
    @SerializedName("name") var name: String,
    @SerializedName("price") var price: Float,
)
