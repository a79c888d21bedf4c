/*
 * Passes incoming FCM events to the app: a new token is uploaded only when it differs from the
 * saved one, and a data message becomes a call to the abstract generateNotification. The
 * notification fields are read from the message's data map, not from its notification payload.
 * Subclasses must implement generateNotification to show anything.
 */
package com.fenlazo.firebase.service

import android.text.TextUtils
import com.fenlazo.SpUtil
import com.fenlazo.firebase.FirebaseManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

abstract class BDFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * 新token值返回
     *
     * @param token 新的FCM token
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The stored token is read under "FirebaseMessagingToken"; FirebaseManager.uploadFCMToken
        // writes it there once the backend has accepted it.
        val savedToken = SpUtil.intance.getString("FirebaseMessagingToken", "")
        // An empty token and a token equal to the saved value are both skipped, so a repeated
        // callback with the same token causes no second upload.
        if (token.isNotEmpty() && !TextUtils.equals(token, savedToken)) {
            FirebaseManager.getInstance().uploadFCMToken(token)
        }
    }


    /**
     * 消息推送
     * app处于前台/后台时如果要弹出通知栏需要自己实现
     *
     * @param remoteMessage
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // 消息id
        val id = remoteMessage.data["id"]
        // 通知图标url
        val largeIcon = remoteMessage.data["largeIcon"]
        // 大图大文本对应的大文本
        val bigText = remoteMessage.data["bigText"]
        // 大图的大图片url
        val bigImageUrl = remoteMessage.data["image"]
        // 标题
        val title = remoteMessage.data["title"]
        // 内容
        val content = remoteMessage.data["body"]
        // A message without a non-blank id or title is dropped. A missing body is passed as an
        // empty string, while the icon, image and big-text values may still be null.
        if (id.isNullOrBlank() || title.isNullOrBlank()) return
        generateNotification(id, bigImageUrl, title, content ?: "", largeIcon, bigText)
    }

    /**
     * 服务器删除待推送消息时触发
     */
    override fun onDeletedMessages() {
        super.onDeletedMessages()
    }


    /**
     * Called only from onMessageReceived, which passes every argument by position, so the default
     * values here apply only to other callers.
     */
    abstract fun generateNotification(
        id: String,
        bigImageUrl: String? = null,
        title: String,
        content: String = "",
        largeIcon: String? = null,
        bigText: String? = ""
    )
}
