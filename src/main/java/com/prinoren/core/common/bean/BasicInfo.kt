/*
 * Gathers app, device and locale facts into one shared object, mostly read once in the constructor
 * from resources, Build, the package manager, assets and shared preferences. getInstance lazily
 * builds it with the application context, then on every call refreshes network type, language and
 * country and retries preference-backed fields that are still empty.
 */
package com.prinoren.core.common.bean

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.MD5Util
import com.prinoren.core.common.util.NetworkUtils
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.ScreenUtil
import com.prinoren.core.common.util.SharedPreferencesUtils
import java.util.Locale
import org.json.JSONObject

class BasicInfo private constructor(ctx: Context) {

    val terminal: Int = 1

    val gameId: Int

    val channelId: Int

    val channelIdSecond: Int

    var sdkVersion: String

    var osVersion: String

    var manufacturer: String

    var model: String

    var deviceId: String?

    var adjustAdId: String? = null
        private set

    var uniqueId: String

    var versionCode: Int = 0

    var versionName: String

    var packageName: String

    val screenWidth: Int

    val screenHeight: Int

    val densityDpi: Int

    var networkType: String
        private set

    /**
     * Set from the default locale; getInstance rewrites "in" to "id", but the constructor does
     * not.
     */
    var language: String
        private set

    var regions: String
        private set

    /**
     * 由 assets 中的 area 映射表按国家查得的大洲
     */
    var continent: String

    /**
     * Taken from the "abTestFlag" preference only while empty, so later preference changes are not
     * picked up.
     */
    var abTestFlag: String? = null

    /**
     * 读取已保存的唯一 ID，没有时由设备 ID 和 gameId 生成并保存
     */
    @Synchronized
    private fun readUniqueId(): String {
        var uniqueId = SharedPreferencesUtils.getString("sp_uuid")
        // An empty stored value counts as missing, so the id is rebuilt once deviceId becomes
        // available.
        if (TextUtils.isEmpty(uniqueId)) {
            if (!TextUtils.isEmpty(deviceId)) {
                // Hashes deviceId's text followed by gameId, e.g. deviceId "abc" and gameId 12
                // give the hash of "abc12".
                uniqueId = MD5Util.md5Hex(deviceId + gameId)
            } else uniqueId = ""
            // With no deviceId an empty string is saved, keeping uniqueId empty until a later call
            // finds one.
            SharedPreferencesUtils.setString("sp_uuid", uniqueId)
        }
        return uniqueId
    }

    private object BasicInfoHolder {
        val BASICINFO: BasicInfo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {

            BasicInfo(ContextUtil.getApplicationContext())
        }
    }

    /**
     * The getter is renamed on the JVM because a property named instance would otherwise compile
     * to getInstance and clash with the function below.
     */
    companion object {
        // Kotlin 调用方也用属性形式 BasicInfo.instance
        @get:JvmName("instanceProp")
        val instance: BasicInfo get() = getInstance()

        /**
         * 返回单例，并刷新运行中可能变化的字段
         */
        @JvmStatic
        fun getInstance(): BasicInfo {
            val info = BasicInfoHolder.BASICINFO
            info.networkType = NetworkUtils.getNetworkType(ContextUtil.getApplicationContext())
            info.language = Locale.getDefault().language
            if (info.language == "in") {
                // 旧的印尼语代码 "in" 统一为 "id"
                info.language = "id"
            }
            // Country is refreshed, but continent keeps the value looked up at construction.
            info.regions = Locale.getDefault().country

            if (TextUtils.isEmpty(info.abTestFlag)) {
                val flag = SharedPreferencesUtils.getString("abTestFlag")
                if (!TextUtils.isEmpty(flag)) {
                    info.abTestFlag = flag
                }
            }

            if (TextUtils.isEmpty(info.adjustAdId)) {
                info.adjustAdId = SharedPreferencesUtils.getString("MgAdjustId")
            }

            // Retried on each call while empty, so an id stored after construction is picked up.
            if (TextUtils.isEmpty(info.deviceId)) {
                info.deviceId = Base64Coder.decodeAndUnCompress(SharedPreferencesUtils.getString("adDeviceId"), true)
            }

            // Must follow the deviceId retry, since readUniqueId hashes the current deviceId.
            if (TextUtils.isEmpty(info.uniqueId)) {
                info.uniqueId = info.readUniqueId()
            }

            return info
        }
    }

    init {
        this.gameId = ResourceUtil.findIntegerByName(ctx, "prinoRenId")
        this.channelId = ResourceUtil.findIntegerByName(ctx, "mgChannelId")
        this.channelIdSecond = ResourceUtil.findIntegerByName(ctx, "mgChannelIdSecond")
        this.sdkVersion = "3.0.18"
        this.osVersion = Build.VERSION.RELEASE
        // Trimming drops leading and trailing characters at or below a space; a null or empty
        // value becomes "UNKNOWN".
        this.manufacturer = if (Build.MANUFACTURER != null) Build.MANUFACTURER.trim { it <= ' ' } else "UNKNOWN"
        this.model = if (!TextUtils.isEmpty(Build.MODEL)) Build.MODEL.trim { it <= ' ' } else "UNKNOWN"

        this.deviceId = Base64Coder.decodeAndUnCompress(SharedPreferencesUtils.getString("adDeviceId"), true)
        this.adjustAdId = SharedPreferencesUtils.getString("MgAdjustId")

        // Runs after deviceId and gameId are assigned because readUniqueId reads both.
        this.uniqueId = readUniqueId()
        val packageManager = ctx.packageManager
        try {
            val packageInfo = packageManager.getPackageInfo(ctx.packageName, 0)
            this.versionCode = packageInfo.versionCode
            this.versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            this.versionName = "0.0.0"
        }

        this.packageName = ctx.packageName
        this.screenWidth = ScreenUtil.getInstance(ctx).screenWidth
        this.screenHeight = ScreenUtil.getInstance(ctx).screenHeight
        this.densityDpi = ctx.resources.displayMetrics.densityDpi
        this.networkType = NetworkUtils.getNetworkType(ctx)
        this.language = Locale.getDefault().language
        this.regions = Locale.getDefault().country
        val continentJson = ResourceUtil.getStringFromAssets("area", "")
        val jsonObject = JSONObject(continentJson)
        // Uses the country code as a key into the area JSON, e.g. "FR" returns the value under
        // "FR"; missing keys give "UNKNOWN".
        this.continent = jsonObject.optString(this.regions, "UNKNOWN")

        val abTestFlagStr = SharedPreferencesUtils.getString("abTestFlag")
        if (!TextUtils.isEmpty(abTestFlagStr)) {
            this.abTestFlag = abTestFlagStr
        }
    }
}
