package com.fenlazo.abtest.utils

import android.content.Context
import com.fenlazo.SpUtil
import com.fenlazo.abtest.ABTestConst.SP_CURR_TEST_KEY
import com.fenlazo.abtest.TestGroupUtil
import com.fenlazo.abtest.bean.TestConfigBean
import com.fenlazo.abtest.bean.TestInfo
import com.google.gson.Gson

object TestUtil {

    /**
     * Groups the user by the last hex digit of userId over each test's groups, in their order, and
     * stores the result as a first server answer is stored: as CURR when none is there yet.
     */
    fun getTestType(context: Context, userId: String, config: TestConfigBean.TestConfig) {
        val index = TestGroupUtil.getUserIdLastStr2Int(userId).coerceAtLeast(0)
        val groupTests = LinkedHashMap<String, MutableList<String>>()
        val data = LinkedHashMap<String, Any>()
        val tags = HashMap<String, String>()
        config.tests?.forEach { test ->
            val groups = test.groups?.entries?.toList()
            if (groups.isNullOrEmpty()) return@forEach
            val (group, value) = groups[index % groups.size]
            groupTests.getOrPut(group) { mutableListOf() }.add(test.name)
            data[test.name] = value
            tags[test.name] = group
        }
        if (SpUtil.intance.getString(SP_CURR_TEST_KEY, "").isEmpty()) {
            SpUtil.intance.putString(SP_CURR_TEST_KEY, Gson().toJson(TestInfo(groupTests, data)))
            TestSPUtil.setTagsMap2SP(tags)
        }
    }
}
