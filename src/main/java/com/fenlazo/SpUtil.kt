/*
 * Binds the shared MMKV config helper to the default MMKV store and exposes it as one lazily built
 * instance.
 */
package com.fenlazo

import com.fenlazo.util.sp.BaseMMKVConfig
import com.tencent.mmkv.MMKV

class SpUtil private constructor() : BaseMMKVConfig() {
    override val kv: MMKV get() {
        return MMKV.defaultMMKV()
    }

    companion object {
        val intance:SpUtil by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            SpUtil()
        }
    }
}
