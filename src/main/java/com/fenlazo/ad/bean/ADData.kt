package com.fenlazo.ad.bean

import com.google.gson.annotations.SerializedName

/**
 * The ad config: the placement groups, the mediation SDKs to start, and the tag reported as a
 * user property. Absent keys keep these defaults.
 */
data class ADData(
    @SerializedName("groups") var groups: List<Group> = listOf(),
    @SerializedName("mediations") var mediations: List<Mediation> = listOf(),
    @SerializedName("tag") var tag: String = "",
)
