package com.fenlazo

import android.app.Application
import android.content.Context
import com.rousetime.android_startup.AndroidStartup
import com.tencent.mmkv.MMKV

/**
 * 初始化工具包: the base library context and MMKV, which every later startup reads through.
 */
class BaseStartup : AndroidStartup<String>() {

    override fun create(context: Context): String? {
        BaseManager.init(context.applicationContext as Application)
        return MMKV.initialize(context)
    }

    override fun callCreateOnMainThread(): Boolean = true

    override fun waitOnMainThread(): Boolean = false
}
