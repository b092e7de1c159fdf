// Stand-in for Firebase Cloud Messaging (not served here): hands out this install's registration token.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * A new token in each process; the real token lasts across restarts.
     */
    private val registrationToken = UUID.randomUUID().toString()

    val token: Task<String>
        get() = Task.forResult(registrationToken)

    companion object {
        private val messaging by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = messaging.also { FirebaseApp.getInstance() }
    }
}
