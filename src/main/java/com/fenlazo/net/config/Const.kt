/*
 * Holds the request base address and two key names as constants.
 */
package com.fenlazo.net.config

object Const {
    /**
     * 请求地址
     */
    const val BASE_URL ="https://backend.example/"

    const val USER_ID="uuid"

    const val USER_INSTALLED_TIME="user_installed_time"


}
