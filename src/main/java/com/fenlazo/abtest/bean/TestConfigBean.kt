package com.fenlazo.abtest.bean

import com.google.gson.annotations.SerializedName

/**
 * The bundled config/test.json: each test lists its groups in order with the value each one gets.
 */
class TestConfigBean {

    data class TestConfig(
        @SerializedName("tests") var tests: List<Test>? = null,
    )

    data class Test(
        @SerializedName("name") var name: String = "",
        @SerializedName("groups") var groups: Map<String, Any>? = null,
    )
}
