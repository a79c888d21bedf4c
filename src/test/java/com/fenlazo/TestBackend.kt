package com.fenlazo

import org.greenrobot.eventbus.EventBus
import java.net.InetAddress
import java.net.ServerSocket
import org.robolectric.shadows.ShadowLooper
import sdkbackend.SdkBackendServer

/**
 * One backend stand-in for the test JVM; start() points the SDK at it before the app is created.
 */
object TestBackend {
    val server: SdkBackendServer by lazy {
        SdkBackendServer.start().also { System.setProperty("fenlazo.backend.url", it.baseUrl()) }
    }

    fun start() {
        server
    }

    /** Runs the main looper until condition holds, for work that finishes on io threads. */
    fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Runs block with the SDK pointed at a closed loopback port, so every backend call fails. */
    fun withBackendDown(block: () -> Unit) {
        val loopback = InetAddress.getLoopbackAddress()
        val port = ServerSocket(0, 1, loopback).use { it.localPort }
        val url = System.getProperty("fenlazo.backend.url")
        System.setProperty("fenlazo.backend.url", "http://${loopback.hostAddress}:$port/")
        try {
            block()
        } finally {
            System.setProperty("fenlazo.backend.url", url)
        }
    }

    fun <T> waitForSticky(type: Class<T>): T {
        waitFor { EventBus.getDefault().getStickyEvent(type) != null }
        return EventBus.getDefault().getStickyEvent(type)
    }
}
