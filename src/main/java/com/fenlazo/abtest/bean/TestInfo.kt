package com.fenlazo.abtest.bean

import com.google.gson.annotations.SerializedName

/**
 * An A/B answer: tags maps each group to the test names the user is in it for, data maps each test
 * name to its value.
 */
data class TestInfo(
    @SerializedName("tags") var tags: Map<String, List<String>>? = null,
    @SerializedName("data") var data: Map<String, Any>? = null,
)
