// Stand-in for Firebase Remote Config (not served here): answers from the defaults it is given (a map
// or an XML resource) and from the values published on the console (serverValues), which
// fetchAndActivate brings in.
package com.google.firebase.remoteconfig

import android.content.res.XmlResourceParser
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.util.concurrent.ConcurrentHashMap

class FirebaseRemoteConfig private constructor() {
    private val defaults = LinkedHashMap<String, String>()
    private val active = LinkedHashMap<String, String>()
    var settings: FirebaseRemoteConfigSettings? = null
        private set

    val all: Map<String, FirebaseRemoteConfigValue>
        @Synchronized get() = (defaults + active).mapValues { FirebaseRemoteConfigValue(it.value) }

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        // Settings are only stored; fetchAndActivate here ignores minimumFetchIntervalInSeconds,
        // unlike Firebase, which serves cached values within that interval.
        this.settings = settings
        return Task.forResult(null)
    }

    @Synchronized
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        // Earlier defaults stay and are overwritten key by key, unlike Firebase, where this
        // replaces the whole default set.
        defaults.forEach { (k, v) -> this.defaults[k] = if (v is ByteArray) String(v) else v.toString() }
        return Task.forResult(null)
    }

    /** <defaultsMap><entry><key>k</key><value>v</value></entry>…</defaultsMap> */
    fun setDefaultsAsync(resourceId: Int): Task<Void?> {
        val map = LinkedHashMap<String, Any>()
        FirebaseApp.getInstance().context.resources.getXml(resourceId).use { p ->
            var tag: String? = null
            var key: String? = null
            while (p.next() != XmlResourceParser.END_DOCUMENT) {
                when (p.eventType) {
                    XmlResourceParser.START_TAG -> tag = p.name
                    XmlResourceParser.END_TAG -> tag = null
                    XmlResourceParser.TEXT -> if (tag == "key") key = p.text else if (tag == "value" && key != null) map[key] = p.text
                }
            }
        }
        return setDefaultsAsync(map)
    }

    /** 结果为真表示生效的值有变化 */
    @Synchronized
    fun fetchAndActivate(): Task<Boolean> {
        val changed = active != serverValues
        active.clear()
        active.putAll(serverValues)
        return Task.forResult(changed)
    }

    companion object {
        /** 控制台上发布的值 */
        @JvmField
        val serverValues = ConcurrentHashMap<String, String>()

        private val config by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = config.also { FirebaseApp.getInstance() }
    }
}
