// Stand-in for Firebase Cloud Messaging, which needs Google Play services and Google's push servers.
// The push service reaches the app as on a phone: an intent with the messaging-event action starts
// the app's FirebaseMessagingService, which hands the message's data, or a new token, to the app.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.UUID

class FirebaseMessaging private constructor() {
    /** This install's registration id, made once and kept while the app is installed. */
    val token: Task<String> get() = Tasks.forResult(registrationId)
    /**
     * Fixed at false here; Firebase defaults it to true unless the manifest turns it off.
     */
    var isAutoInitEnabled = false

    companion object {
        private val registrationId = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

class RemoteMessage(val data: Map<String, String>)

open class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras
        when (intent?.action) {
            ACTION_NEW_TOKEN -> onNewToken(intent.getStringExtra(EXTRA_TOKEN).toString())
            ACTION_MESSAGING_EVENT -> onMessageReceived(
                RemoteMessage(extras?.keySet()?.associateWith { extras.getString(it).toString() } ?: emptyMap()))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}

    companion object {
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
        const val EXTRA_TOKEN = "token"
    }
}
