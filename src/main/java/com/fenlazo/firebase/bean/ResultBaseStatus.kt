package com.fenlazo.firebase.bean

/**
 * code 0 means the server accepted the request.
 */
data class ResultBaseStatus(val code: Int, val message: String?)
