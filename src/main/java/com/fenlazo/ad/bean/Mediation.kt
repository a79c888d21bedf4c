package com.fenlazo.ad.bean

import com.google.gson.annotations.SerializedName

/**
 * A mediation SDK named in the ad config; only "Admob" is started.
 */
data class Mediation(
    @SerializedName("channel") var channel: String = "",
)
