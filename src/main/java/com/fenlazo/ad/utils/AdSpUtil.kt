/*
 * Shares one lazily created instance, synchronized on first access, whose kv is the MMKV store
 * with ID "Ad".
 */
package com.fenlazo.ad.utils

import com.fenlazo.util.sp.BaseMMKVConfig
import com.tencent.mmkv.MMKV

class AdSpUtil : BaseMMKVConfig() {

    override val kv: MMKV get() {
        return MMKV.mmkvWithID("Ad")
    }

    companion object {
        val instance: AdSpUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AdSpUtil()
        }
    }

}
