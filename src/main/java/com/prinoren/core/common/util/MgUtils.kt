/*
 * Groups stateless helpers used across the app: reading manifest meta-data, trimming strings,
 * opening the Play Store or a mail app, checking Google Play services, fingerprinting the app's
 * signing certificate, and testing country codes against a fixed list. The only shared state is
 * three atomic counters that hand out increasing request codes, so codes from the same counter
 * never repeat within a process. Failures are mostly caught and turned into fallback values ("",
 * -1, true or false) instead of exceptions, so callers must treat those values as "unknown".
 */
package com.prinoren.core.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.prinoren.core.widget.MgToast
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

object MgUtils {
    /**
     * activityResult的请求码
     */
    private val activityRequestCode = AtomicInteger(15000)

    /**
     * activityResult的请求码
     */
    private val activityBindCode = AtomicInteger(16000)

    /**
     * 准备请求的权限的请求码
     */
    private val permissionRequestCode = AtomicInteger(15000)
    /**
     * 获取自定义参数
     */
    fun getBooleanMeTaData(ctx: Context, key: String?): Boolean {
        // Defaults to true, so a blank key, a missing key or any lookup failure (including a null
        // metaData bundle, caught below) all read as true.
        var flag = true
        if (key == null || "" == key) {
            return flag
        }
        try {
            val appInfo = ctx.packageManager
                .getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            flag = appInfo.metaData.getBoolean(key, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return flag
    }

    /**
     * Returns -1 for a blank key, a lookup failure, or a stored value of 0, because Bundle.getInt
     * yields 0 for a missing key and the two cases are treated the same.
     */
    fun getIntNoXMeTaData(ctx: Context, key: String?): Int {
        if (key == null || "" == key) {
            return -1
        }
        try {
            val appInfo = ctx.packageManager
                .getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
            val value = appInfo.metaData.getInt(key)
            MgLog.p("MeTaData", value.toString())
            return if (value != 0) value else -1
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return -1
    }
    /**
     * 去字符串的空格、回车、换行符、制表符
     * @param target
     * @return
     */
    fun gTrim(target: String): String {
        return if (!TextUtils.isEmpty(target)) {
            // "\s*" matches every run of whitespace, so all spaces, tabs and line breaks are
            // removed, not just the ends: " a b\n" becomes "ab".
            target.replace(Regex("\\s*"), "")
        } else {
            ""
        }
    }

    /**
     * Strips at most one trailing comma: "a,b," becomes "a,b" but "a,b,," becomes "a,b,".
     */
    fun cutLastComma(target: String): String {
        return if (TextUtils.isEmpty(target)) {
            ""
        } else if ("," == target.substring(target.length - 1)) {
            target.substring(0, target.length - 1)
        } else {
            target
        }
    }


    /**
     * 打开Google play详情页面
     *
     * @param activity
     */
    @JvmStatic
    fun openMarketDetailPage(activity: Activity) {
        // A "play_packagename" string resource overrides the listing id; otherwise the running
        // app's own package is used.
        var packageName: String? = ResourceUtil.findStringByName("play_packagename")
        if (TextUtils.isEmpty(packageName)) {
            packageName = activity.packageName
        }
        val url = "market://details?id=$packageName"
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // Pins the intent to the Play Store app; if it is absent, startActivity throws and the
            // catch falls back to the web listing, which is not itself guarded.
            intent.setPackage(PACKAGENAME_GOOGLE_PLAY)
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        } catch (e: Exception) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    fun isClazzExist(clazzName: String?): Boolean {
        var result = false
        try {
            // Only ClassNotFoundException is caught, so other errors from loading or initializing
            // the class propagate to the caller.
            Class.forName(clazzName)
            result = true
        } catch (e: ClassNotFoundException) {
            // 类不存在时返回false
        }
        return result
    }

    /**
     * 检测是否安装了GMS
     *
     * @param context
     * @return
     */
    @JvmStatic
    fun isSupportGoogleServices(context: Context): Boolean {
        try {
            val status =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            return status == ConnectionResult.SUCCESS
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached only when the availability check throws, in which case services are assumed
        // present.
        return true
    }

    @JvmStatic
    fun getActivityRequestCodeByIncrement(): Int {
        // Returns the current value and then advances it atomically, so the first call yields
        // 15000 and concurrent callers never receive the same code from this counter.
        return activityRequestCode.getAndIncrement()
    }

    fun getActivityThirdbindCodeByIncrement(): Int {
        return activityBindCode.getAndIncrement()
    }

    /**
     * 获取准备测试的权限请求码
     *
     * @return
     */
    fun getPermissionRequestCodeByIncrement(): Int {
        return permissionRequestCode.getAndIncrement()
    }
    /**
     * 获取SHA1
     * @param context
     * @return
     */
    fun getSHA1(context: Context): String {
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            // Only the first signing certificate is fingerprinted.
            val cert = packageInfo.signatures[0].toByteArray()
            val md = MessageDigest.getInstance("SHA1")
            val digest = md.digest(cert)
            val hexString = StringBuffer()
            for (i in digest.indices) {
                // Masking with 0xFF stops sign extension: byte -1 would otherwise print as
                // "FFFFFFFF" rather than "FF".
                val appendString = Integer.toHexString(0xFF and digest[i].toInt())
                    .uppercase(Locale.ENGLISH)
                // Pads single-digit bytes so each takes two characters; bytes 0x0A and 0xFF
                // produce "0A:FF:" before the trailing colon is cut.
                if (appendString.length == 1) hexString.append("0")
                hexString.append(appendString)
                hexString.append(":")
            }
            val result = hexString.toString()
            return result.substring(0, result.length - 1)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Returned when the package or the digest algorithm cannot be found.
        return ""
    }

    /**
     * 获取SHA256
     * @param context
     * @return
     */
    fun getSHA256(context: Context): String {
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            // Same steps as getSHA1 with a different algorithm name: first certificate only,
            // uppercase two-digit hex joined by colons.
            val cert = packageInfo.signatures[0].toByteArray()
            val md = MessageDigest.getInstance("SHA256")
            val digest = md.digest(cert)
            val hexString = StringBuffer()
            for (i in digest.indices) {
                val appendString = Integer.toHexString(0xFF and digest[i].toInt())
                    .uppercase(Locale.ENGLISH)
                if (appendString.length == 1) hexString.append("0")
                hexString.append(appendString)
                hexString.append(":")
            }
            val result = hexString.toString()
            return result.substring(0, result.length - 1)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取Facebook平台使用的 KeyHash
     * @param context
     * @return
     */
    fun getKeyHash(context: Context): String {
        try {
            val info = context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            val sb = StringBuilder()
            // Hashes each signature separately; Base64.DEFAULT ends every encoding with a newline,
            // so several signatures come back as newline-separated values.
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                sb.append(Base64.encodeToString(md.digest(), Base64.DEFAULT))
            }
            return sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 检测欧盟国家地区，后续添加
     */
    private val GDPRZONE = arrayOf(
        "AT", "BE", "BG", "HR",  // 奥地利 比利时 保加利亚 克罗地亚
        "CY", "CZ", "DK", "EE",  // 塞浦路斯 捷克 丹麦 爱沙尼亚
        "FI", "FR", "DE", "GR",  // 芬兰 法国 德国 希腊
        "HU", "IE", "IT", "LV",  // 匈牙利 爱尔兰 意大利 拉脱维亚
        "LT", "LU", "MT", "NL",  // 立陶宛 卢森堡 马耳他 荷兰
        "PL", "PT", "RO", "SK",  // 波兰 葡萄牙 罗马尼亚 斯洛伐克
        "SI", "ES", "SE", "GB",  // 斯洛文尼亚 西班牙 瑞典 英国
        "GF", "GP", "MQ", "ME",  // 法属圭亚那 瓜德罗普 马提尼克 黑山
        "YT", "RE", "MF", "GI",  // 马约特岛 留尼汪 圣马丁岛 直布罗陀
        "AX", "PM", "GL", "BL",  // 奥兰群岛 圣彼埃尔岛与密克隆岛 格陵兰 圣巴特勒米岛
        "SX", "AW", "CW", "WF",  // 圣马丁岛 阿鲁巴岛 库拉索岛 瓦利斯和富图纳群岛
        "PF", "NC", "TF", "AI",  // 法属波利尼西亚 新喀里多尼亚 法属南部领地和南极洲领地 安圭拉

        "BM", "IO", "VG", "KY",  // 百慕大群岛 英属印度洋领土 英属维尔京群岛 开曼群岛
        "FK", "MS", "PN", "SH",  // 福克兰群岛 蒙特色拉特岛 皮特凯恩群岛 圣赫勒拿与附属群岛
        "GS", "TC", "AD", "LI",  // 南乔治亚与南桑威奇群岛 特克斯和凯克特斯群岛 安道尔 列支敦士登
        "MC", "SM", "VA", "JE",  // 摩纳哥 圣马力诺 梵蒂冈 泽西岛
        "GG", "GI", "CH"
    )

    /**
     * 检测是否是欧盟国家
     */
    fun isGDPRZONE(zone: String): Boolean {
        // An empty or null-like blank code is treated as outside the zone.
        if (TextUtils.isEmpty(zone)) {
            return false
        }
        // Uppercased in the root locale, so "ie" matches "IE" under any default locale.
        return ArrayUtils.contains(GDPRZONE, zone.uppercase(Locale.ROOT))
    }

    /**
     * 发送邮件
     * @param mailAddress
     * @param subject
     * @param content
     */
    @JvmStatic
    fun mailto(activity: Activity, mailAddress: String, subject: String?, content: String?) {
        if (TextUtils.isEmpty(mailAddress)) {
            MgLog.e("收件邮箱地址不能为空")
            return
        }

        // 使用隐式意图打开第三方邮箱
        try {
            val uri = Uri.parse("mailto:$mailAddress")
            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email
            // addresses.
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.data = uri
            // Subject and body are attached only when non-empty, leaving those fields blank in the
            // mail app otherwise.
            if (!TextUtils.isEmpty(subject)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject)//邮件主题
            }
            if (!TextUtils.isEmpty(content)) {
                intent.putExtra(Intent.EXTRA_TEXT, content)//邮件内容
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // Shown when no app can handle the intent or anything else in the send path throws.
            MgToast.showShortTimeToast(
                activity, "The Email application could not be found!"
            )
        }
    }

    /**
     * 获取Android ID
     * @return 设备的安卓id
     */
    fun getAndroidID(context: Context): String? {
        // Starts as "" so a failed lookup returns an empty string.
        var deviceID: String? = ""
        try {
            deviceID = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceID
    }

    /**
     * Used by openMarketDetailPage to target the Play Store app directly.
     */
    private const val PACKAGENAME_GOOGLE_PLAY = "com.android.vending"
    private const val PACKAGENAME_ANDROID_GMS = "com.google.android.gms"
}
