package com.fenlazo.abtest.utils

import com.fenlazo.SpUtil
import com.fenlazo.abtest.ABTestConst.SP_CURR_TEST_KEY
import com.fenlazo.abtest.ABTestConst.SP_OLD_TAGS_MAP_KEY
import com.fenlazo.abtest.ABTestConst.SP_TEST_TAGS_KEY
import com.fenlazo.abtest.bean.TestInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object TestSPUtil {

    /**
     * Saves the test name to group map, which ReportUtil reports as the abTestTag user property.
     */
    fun setTagsMap2SP(tags: Map<String, String>) {
        SpUtil.intance.putString(SP_TEST_TAGS_KEY, Gson().toJson(tags))
    }

    /**
     * The test data in use (CURR), or null when none is stored.
     */
    fun getTestInfo(): TestInfo? {
        val curr = SpUtil.intance.getString(SP_CURR_TEST_KEY, "")
        if (curr.isEmpty()) return null
        return Gson().fromJson(curr, TestInfo::class.java)
    }

    /**
     * Records the group of a test the app has read in the map of used tests.
     */
    fun saveAppTags2Sp(key: String, testInfo: TestInfo) {
        val group = testInfo.tags?.entries?.lastOrNull { key in it.value }?.key ?: return
        val type = object : TypeToken<HashMap<String, String>>() {}.type
        val used: HashMap<String, String> =
            Gson().fromJson(SpUtil.intance.getString(SP_OLD_TAGS_MAP_KEY, ""), type) ?: HashMap()
        used[key] = group
        SpUtil.intance.putString(SP_OLD_TAGS_MAP_KEY, Gson().toJson(used))
    }
}
