package com.fenlazo.abtest

object ABTestConst {

    /**
    * 这里定义ab test配置里的 testReversal对应的 值
    */
    const val TEST_REVERSAL = "testReversal"

    /**
    * ab test 实验分组
    * key 配置对应的实验新名称
    * value  实验分组 A B
    */
    const val AB_TEST_ANALYTICS_KEY = "abTestTag" //上传Analytics的key

    /**
     * LATEST holds the newest response. CURR takes the old LATEST on each successful fetch, so it
     * runs one fetch behind.
     */
    const val SP_LATEST_TEST_KEY = "sp_latest_ab_test_key"//最新的请求数据
    const val SP_CURR_TEST_KEY = "sp_curr_ab_test_key"//当前使用的数据

    const val SP_TEST_TAGS_KEY = "sp_test_tags_key"//测试实验数据的Map
    const val SP_OLD_TAGS_MAP_KEY = "sp_old_tags_map_key"//使用过的实验数据Map

    const val TEST_GROUP_A = "A"

}
