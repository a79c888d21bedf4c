package com.fenlazo.ad.utils

import com.fenlazo.util.sp.BaseMMKVConfig
import com.tencent.mmkv.MMKV

class AdSpUtil : BaseMMKVConfig() {

    override fun getKV(): MMKV {
        return MMKV.mmkvWithID("Ad")
    }

    companion object {
        /**
         * One shared instance, backed by the MMKV store with ID "Ad".
         */
        val instance: AdSpUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            AdSpUtil()
        }
    }

}
