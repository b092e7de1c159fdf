// Stand-in for Firebase Analytics (not served here): records the events and user properties it is
// sent, so a run can read them.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseAnalytics private constructor() {
    val events = CopyOnWriteArrayList<Pair<String, Bundle?>>()
    val userProperties: MutableMap<String, String?> = java.util.Collections.synchronizedMap(LinkedHashMap())

    fun setUserProperty(name: String, value: String?) {
        userProperties[name] = value
    }

    fun logEvent(name: String, params: Bundle?) {
        events.add(name to params)
    }

    companion object {
        private val analytics by lazy { FirebaseAnalytics() }

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = analytics
    }
}
