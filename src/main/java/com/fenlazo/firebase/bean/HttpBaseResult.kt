/*
 * Generic wrapper pairing a nullable payload with its ResultBaseStatus.
 */
package com.fenlazo.firebase.bean

data class HttpBaseResult<T>(val data: T?,
                             val status: ResultBaseStatus
)
