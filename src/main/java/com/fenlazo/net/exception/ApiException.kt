package com.fenlazo.net.exception

/**
 * An error mapped by ExceptionFactory to one of its codes, keeping the original throwable.
 */
class ApiException(throwable: Throwable, val code: Int, val msg: String) : Exception(msg, throwable) {

    override fun toString(): String = "ApiException(code=$code, msg=$msg)"
}
