package com.fenlazo.abtest

import com.fenlazo.util.log.LogUtil

/**
 * ABTest 帮助类
 *
 */
object TestGroupUtil {

    /**
     * abtest 分组
     * mod 人群分布的比例
     */
    @JvmStatic
    fun getTestGroup(userId: String,mod : Int):Int{
        // Takes the last two characters as a hex number, as the user id is hex. For example, "…3b"
        // (59) with mod 4 gives 3. Non-hex endings throw NumberFormatException, and mod 0 throws
        // ArithmeticException.
        if(userId.isEmpty() || userId.length<2) return -1
        val lastStr = userId.substring(userId.length - 2)
        return lastStr.toInt(16)%mod
    }

    /**
     * 使用userId 最后一位用来分配不同人群的分配
     * 16进制表示的字符串的最后一位的16进制 转10进制的数值
     */
    @JvmStatic
    fun getUserIdLastStr2Int(userId: String):Int{
        // Last hex digit, so "…b" gives 11. A non-hex last character throws NumberFormatException.
        if(userId.isEmpty()) return -1
        val lastStr = userId.substring(userId.length - 1)
        return lastStr.toInt(16)
    }

    @JvmStatic
    fun getTestGroup1In2(userId: String):Boolean{
        val lastInt = getUserIdLastStr2Int(userId)
        if(lastInt==-1) return false
        LogUtil.d("TestGroup","hex2int = ${lastInt}")
        // Even digits 0,2,…,e: 8 of 16 values.
        return lastInt%2==0
    }

    @JvmStatic
    fun getTestGroup1In4(userId: String):Boolean{
        val lastInt = getUserIdLastStr2Int(userId)
        if(lastInt==-1) return false
        LogUtil.d("TestGroup","hex2int = ${lastInt}")
        // Only 9, b, d and f match: 4 of 16 values.
        return lastInt%2!=0 && lastInt > 8
    }

    @JvmStatic
    fun getTestGroup1In2_3(userId: String):Boolean{
        val lastInt = getUserIdLastStr2Int(userId)
        if(lastInt==-1) return false
        LogUtil.d("TestGroup","hex2int = ${lastInt}")
        // Digits 0–3 and c–f match: 8 of 16 values.
        return lastInt<=3 || lastInt>=12
    }

    @JvmStatic
    fun abtestReversal() :Boolean{
        // False when the value is missing, "" or not a Boolean.
        return ABTestManager.getInstance().getAppTestValue(ABTestConst.TEST_REVERSAL) as? Boolean ?: false
    }

    @JvmStatic
    fun colorGuideTest(userId: String):Boolean{
        return false
    }

}
