/*
 * Holds a result, a code defaulting to -1 and two message fields; toString renders it as Gson
 * JSON.
 */
package com.fenlazo.net.utils

import com.google.gson.Gson

class Response<T> {
    var result: T? = null
    var code: Int = -1
    var msg: String = ""
    var message: String = ""

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
