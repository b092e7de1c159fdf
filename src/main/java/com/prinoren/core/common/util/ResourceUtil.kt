/*
 * Looks up app resources by name at run time through getIdentifier in the app's own package, and
 * each method maps a missing resource to its own fallback. Most methods use the context held by
 * ContextUtil, so setApplicationContext must run first.
 */
package com.prinoren.core.common.util

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import java.util.Locale

/**
 * 按名称查找应用资源；找不到时返回各方法注明的默认值
 */
object ResourceUtil {

    /**
     * 0 means there is no resource of that name and type.
     */
    private fun findId(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)

    private fun findId(name: String, type: String) = findId(ContextUtil.getApplicationContext(), name, type)

    /**
     * 找不到时返回 ""
     */
    fun findStringByName(name: String): String {
        val id = findId(name, "string")
        return if (id == 0) "" else ContextUtil.getApplicationContext().getString(id)
    }

    fun findStringArrayByName(name: String): Array<String>? {
        val id = findId(name, "array")
        // A missing array gives null, not an empty array.
        return if (id == 0) null else ContextUtil.getApplicationContext().resources.getStringArray(id)
    }

    /**
     * 找不到时返回 0
     */
    fun findIntegerByName(context: Context, name: String): Int {
        val id = findId(context, name, "integer")
        // Uses the given context, not the stored one. A missing resource reads as 0, the same as a
        // real 0.
        return if (id == 0) 0 else context.resources.getInteger(id)
    }

    fun findBoolByName(name: String, defValue: Boolean): Boolean {
        val id = findId(name, "bool")
        // defValue applies only when the resource is missing, not when its value is false.
        return if (id == 0) defValue else ContextUtil.getApplicationContext().resources.getBoolean(id)
    }

    /**
     * 找不到时返回 -1
     */
    fun findDrawableIdByName(name: String): Int {
        val id = findId(name, "drawable")
        return if (id == 0) -1 else id
    }

    fun findDrawableByName(name: String): Drawable? {
        val id = findId(name, "drawable")
        return if (id == 0) null else ContextUtil.getApplicationContext().getDrawable(id)
    }

    /**
     * 找不到时返回 0（透明）
     */
    fun findColorByName(name: String): Int {
        val id = findId(name, "color")
        return if (id == 0) 0 else ContextUtil.getApplicationContext().getColor(id)
    }

    /**
     * Returns getIdentifier's raw result, so a missing animation gives 0.
     */
    fun findAnimIdByName(name: String): Int = findId(name, "anim")

    /**
     * 把语言设置到 context 的资源配置上，locale 为空时用系统语言
     */
    fun changeLocale(context: Context, locale: Locale?): Context {
        val resources = context.resources
        val config = resources.configuration
        config.setLocale(locale ?: Locale.getDefault())
        // Changes the given context's own resources in place and returns that same context object.
        resources.updateConfiguration(config, resources.displayMetrics)
        return context
    }

    fun getApplicationMetaData(key: String): String? {
        val context = ContextUtil.getApplicationContext()
        return try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(key)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 读取 assets 文件的全部文本，读取失败时返回 defValue
     */
    fun getStringFromAssets(fileName: String, defValue: String): String {
        return try {
            // Reads the whole file as UTF-8 text. A missing file returns defValue.
            ContextUtil.getApplicationContext().assets.open(fileName).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            e.printStackTrace()
            defValue
        }
    }
}
