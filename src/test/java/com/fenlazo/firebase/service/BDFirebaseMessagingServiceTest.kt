/*
 * Drives the app's Firebase messaging service directly. onNewToken must store the token under
 * "FirebaseMessagingToken" and upload it to the backend, which keeps one token per user id. A
 * token equal to the stored one must not be uploaded again. onMessageReceived must post a
 * notification for a data message that has an id and a non-blank title, and drop any other
 * message. Posted notifications are read from the shadow NotificationManager.
 */
package com.fenlazo.firebase.service

import android.app.Notification
import android.app.NotificationManager
import com.dravorio.`fun`.free.colorballsort.AppFirebaseMessagingService
import com.fenlazo.BaseApp
import com.fenlazo.SpUtil
import com.fenlazo.TestBackend
import com.fenlazo.firebase.net.ApiFactory
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BDFirebaseMessagingServiceTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() = TestBackend.start()
    }

    /** The app's concrete service, as the manifest declares it. */
    private val service = Robolectric.buildService(AppFirebaseMessagingService::class.java).create().get()
    private val notifications = shadowOf(service.getSystemService(NotificationManager::class.java))

    private fun stored() = SpUtil.intance.getString("FirebaseMessagingToken", "")
    private fun registered() = TestBackend.server.fcmTokens[BaseApp.mUserId]

    @Test
    fun newTokenIsUploadedAndStoredAndADataMessageIsPosted() {
        service.onNewToken("token-job")
        TestBackend.waitFor { stored() == "token-job" }
        assertEquals("token-job", registered())

        service.onMessageReceived(RemoteMessage(mapOf("id" to "42", "title" to "Daily gift", "body" to "Come back", "bigText" to "Your gift waits")))
        // The notification id is the hash code of the message's "id" value.
        val extras = notifications.getNotification("42".hashCode()).extras
        assertEquals(
            listOf("Daily gift", "Come back", "Your gift waits"),
            listOf(Notification.EXTRA_TITLE, Notification.EXTRA_TEXT, Notification.EXTRA_BIG_TEXT).map { extras.getCharSequence(it).toString() }
        )
    }

    @Test
    fun unchangedTokenIsNotSentAgainButANewOneIs() {
        service.onNewToken("token-a")
        TestBackend.waitFor { stored() == "token-a" }
        // Clears the backend's record, so a second upload of the same token would show up in
        // registered().
        TestBackend.server.fcmTokens.remove(BaseApp.mUserId)
        val http = ApiFactory.getInstance().okHttpClient.dispatcher
        // Waiting until the dispatcher has no running or queued calls then covers any request that
        // onNewToken started.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() } // an upload is queued before onNewToken returns
        try {
            service.onNewToken("token-a")
            TestBackend.waitFor { http.runningCallsCount() + http.queuedCallsCount() == 0 }
        } finally {
            // The scheduler hook is global, so it is reset even if the wait fails; otherwise later
            // tests would keep the trampoline.
            RxJavaPlugins.reset()
        }
        // The record stays empty, so the unchanged token was not sent again.
        assertNull(registered())

        service.onNewToken("token-b")
        TestBackend.waitFor { stored() == "token-b" }
        assertEquals("token-b", registered())
    }

    @Test
    fun dataMessageWithoutIdOrTitleIsDropped() {
        // The first message has no id and the second has a blank title, so neither may be posted.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "No id", "body" to "x")))
        service.onMessageReceived(RemoteMessage(mapOf("id" to "7", "title" to " ", "body" to "x")))
        assertEquals(0, notifications.size())
    }
}
