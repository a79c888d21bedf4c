/*
 * Adds placement names to BaseGroup; equals and hashCode compare only placements.
 */
package com.fenlazo.ad.bean

import com.google.gson.annotations.SerializedName

data class Group(
    @SerializedName("placements") var placements: List<String>,
) : BaseGroup()
