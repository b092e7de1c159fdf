/*
 * Wraps Firebase Remote Config behind a single lazily created instance, reached through the
 * companion's instance property. init must run first: it picks a minimum fetch interval, loads
 * defaults from an XML resource, then fetches and activates. When the fetch succeeds, it saves
 * every key starting with "abkey_" to shared preferences under "abTestFlag" as one sorted
 * key=value string joined by "&". setDefaults and getConfig check the inited flag and only log an
 * error when init has not run, while getAllConfigs reads the lateinit field directly and so needs
 * init first.
 */
package com.prinoren.firebase

import android.content.Context
import android.preference.PreferenceManager
import androidx.annotation.StringDef
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.prinoren.core.common.util.DebugUtils
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.SharedPreferencesUtils
import java.util.Locale
import java.util.TreeSet

/**
 * Firebase Remote Config Helper
 */
class FirebaseRemoteConfigHelper private constructor() {

    /**
     * Strict enum for config types
     */
    @StringDef(
        STRING,
        LONG,
        DOUBLE,
        BYTEARRAY,
        BOOLEAN,
    )
    @Retention(AnnotationRetention.SOURCE)
    private annotation class ValueTypes

    /**
     * Set before the fetch starts, so a second init call made while the first fetch is still
     * running returns early.
     */
    private var inited = false
    private lateinit var mFirebaseRemoteConfig : FirebaseRemoteConfig

    private object FirebaseRemoteConfigHelperHolder {
        // 在没有加载FirebaseRemoteConfigHelperHolder类时，instance变量是没有被创建的，
        // 只有当调用getInstance()方法时，才会加载FirebaseRemoteConfigHelperHolder类，
        // 这时候instance才会被创建（延迟加载）。
        private val instance : FirebaseRemoteConfigHelper = FirebaseRemoteConfigHelper()

        fun getInstance(): FirebaseRemoteConfigHelper {
            return instance
        }
    }

    fun init(context: Context) {
        // Only the first call configures and fetches; later calls are ignored
        if (inited) {
            return
        }
        inited = true
        mFirebaseRemoteConfig = Firebase.remoteConfig
        var cacheExpiration: Long = 1800 // 0.5 hour in seconds.
        // Debug mode, or a true "CONFIG_STALE" default preference, drops the interval to 0 so
        // every fetch goes to the server instead of reusing a cached config.
        if (DebugUtils.getInstance().isDebugMode || PreferenceManager.getDefaultSharedPreferences(context).getBoolean("CONFIG_STALE", false)) {
            cacheExpiration = 0
        }
        val configSettings = remoteConfigSettings {
            minimumFetchIntervalInSeconds = cacheExpiration
        }
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // The listener runs asynchronously after init has returned, so abTestFlag is updated some
        // time later and is left unchanged when the fetch fails.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener {
            MgLog.d("fetch remote config:${it.isSuccessful}")
            if (it.isSuccessful) {
                val stringBuilder = StringBuilder()
                val keys = mFirebaseRemoteConfig.all.keys
                // Sorting the keys by natural string order keeps the flag stable between runs,
                // e.g. abkey_b=1 and abkey_a=2 give "abkey_a=2&abkey_b=1".
                val treeSet: TreeSet<String> = TreeSet { o1, o2 -> o1.compareTo(o2) }
                treeSet.addAll(keys)
                val iterator = treeSet.iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    if (key.startsWith("abkey_")) {
                        stringBuilder.append(key)
                        stringBuilder.append("=")
                        stringBuilder.append(mFirebaseRemoteConfig.all[key]!!.asString())
                        stringBuilder.append("&")
                    }
                }
                // Any matched key appends at least "=" and "&", so a length above 1 means at least
                // one entry; the substring drops the trailing "&", and with no match the old flag
                // is removed.
                if (stringBuilder.length > 1) {
                    val abTestFlag = stringBuilder.substring(0, stringBuilder.length - 1)
                    stringBuilder.setLength(0)
                    SharedPreferencesUtils.setString("abTestFlag", abTestFlag)
                } else {
                    SharedPreferencesUtils.remove("abTestFlag")
                }
            }
        }
    }

    /**
     * set default config values
     * @param defaultsValues hashMap<key, value>
     */
    fun setDefaults(defaultsValues: Map<String, Any>?) {
        if (hasNotInit()) return
        // The map must not be null, because the !! throws on a null argument.
        mFirebaseRemoteConfig.setDefaultsAsync(defaultsValues!!)
    }

    private fun hasNotInit(): Boolean {
        if (inited) return false
        MgLog.e("请先调用 init 方法！")
        return true
    }

    /**
     * get all config values
     * @return map<key, config value>
     */
    fun getAllConfigs(): Map<String, FirebaseRemoteConfigValue> {
        return mFirebaseRemoteConfig.all
    }

    /**
     * get one remote config value
     * @param key
     * @param valueType STRING, LONG, DOUBLE, BYTEARRAY, BOOLEAN
     */
    fun getConfig(
        key: String?,
        @ValueTypes valueType: String,
        defaultVal: Any?
    ) :Any? {
        // defaultVal is returned both before init and when the key is absent from all.
        if (hasNotInit()) return defaultVal
        return if (getAllConfigs()[key] == null) {
            defaultVal
        } else when (valueType.uppercase(Locale.getDefault())) {
            BOOLEAN -> getAllConfigs()[key]!!.asBoolean()
            STRING -> getAllConfigs()[key]!!.asString()
            LONG -> getAllConfigs()[key]!!.asLong()
            DOUBLE -> getAllConfigs()[key]!!.asDouble()
            BYTEARRAY -> getAllConfigs()[key]!!.asByteArray()
            else -> getAllConfigs()[key]!!.asString()
        }
    }


    companion object {
        /**
         * These constants are the accepted valueType strings for getConfig.
         */
        const val STRING = "STRING"
        const val LONG = "LONG"
        const val DOUBLE = "DOUBLE"
        const val BYTEARRAY = "BYTEARRAY"
        const val BOOLEAN = "BOOLEAN"

        //声明一个lazy代理属性
        @JvmStatic
        val instance: FirebaseRemoteConfigHelper by lazy { FirebaseRemoteConfigHelperHolder.getInstance() }
    }
}
