/*
 * Wraps an MMKV store supplied by subclasses through kv with typed put, get, has and remove calls,
 * all keyed by the caller's strings. Expiring strings pair each key with a companion key ending in
 * _endTs that holds the expiry moment in milliseconds; putString with validTime writes both and
 * getStringByValidTime reads and purges them.
 */
package com.fenlazo.util.sp

import com.blankj.utilcode.util.TimeUtils
import com.tencent.mmkv.MMKV

abstract class BaseMMKVConfig {
    abstract val kv: MMKV

    //region put
    fun putString(key: String?, value: String?) {
        this.kv.encode(key, value)
    }

    fun putString(key: String, value: String?, validTime: Long) {
        // Expiry is now plus validTime: saved at 1,000,000 ms with 60,000 it reads back until
        // 1,060,000.
        this.kv.encode("${key}_endTs", TimeUtils.getNowMills() + validTime)
        this.kv.encode(key, value)
    }

    fun putLong(key: String?, value: Long) {
        this.kv.encode(key, value)
    }

    fun putInt(key: String?, value: Int) {
        this.kv.encode(key, value)
    }

    fun putBytes(key: String?, value: ByteArray?) {
        this.kv.encode(key, value)
    }

    fun putBoolean(key: String?, value: Boolean) {
        this.kv.encode(key, value)
    }


    fun putFloat(key: String?, value: Float) {
        this.kv.encode(key, value)
    }

    fun putDouble(key: String?, value: Double) {
        this.kv.encode(key, value)
    }
    //endregion

    //region get
    @JvmOverloads
    fun getDouble(key: String?, defaultValue: Double = 0.0): Double {
        return this.kv.decodeDouble(key, defaultValue)
    }

    @JvmOverloads
    fun getString(key: String?, defaultValue: String? = ""): String {
        val str = this.kv.decodeString(key, defaultValue)
        // A missing key returns defaultValue, so a null default makes this throw for an absent
        // key.
        return str!!
    }

    fun getStringByValidTime(key: String): String {
        val endTs = "${key}_endTs"
        // A key written without expiry has no _endTs entry, reads 0 here, and is therefore deleted
        // as expired.
        val endTime = getLong(endTs)
        // Strictly greater, so the value is still returned at exactly its end time.
        return if (TimeUtils.getNowMills() > endTime) {
            remove(endTs)
            remove(key)
            ""
        } else {
            getString(key)
        }
    }

    @JvmOverloads
    fun getBoolean(key: String?, defaultValue: Boolean = false): Boolean {
        return this.kv.decodeBool(key, defaultValue)
    }

    fun getBytes(key: String?): ByteArray {
        // An empty array stands for both an absent key and a null result.
        return this.kv.decodeBytes(key, byteArrayOf()) ?: byteArrayOf()
    }

    @JvmOverloads
    fun getInt(key: String?, defaultValue: Int = 0): Int {
        return this.kv.decodeInt(key, defaultValue)
    }

    @JvmOverloads
    fun getLong(key: String?, defaultValue: Long = 0): Long {
        return this.kv.decodeLong(key, defaultValue)
    }

    @JvmOverloads
    fun getFloat(key: String?, defaultValue: Float = 0.0f): Float {
        return this.kv.decodeFloat(key, defaultValue)
    }
    //endregion

    //region has
    operator fun contains(key: String?): Boolean {
        return this.kv.containsKey(key)
    }

    fun has(key: String?): Boolean {
        return this.kv.containsKey(key)
    }
    //endregion

    //region remove
    fun remove(key: String?) {
        this.kv.removeValueForKey(key)
    }

    fun removeKeys(vararg keys: String) {
        this.kv.removeValuesForKeys(keys)
    }
    //endregion
}
