/*
 * Posts objects as JSON with a shared OkHttp client and parses the reply into a given class. It
 * returns null on any failure or on a failed signature check.
 */
package com.prinoren.core.common.util.http

import com.prinoren.core.common.bean.SignAble
import com.prinoren.core.common.util.MgLog
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 以 JSON 提交请求：请求自动加签，回复自动验签
 */
class OkHttpUtil private constructor() {

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    companion object {
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OkHttpUtil() }

        @JvmStatic
        fun getInstance() = INSTANCE

        val instance: OkHttpUtil
            // @JvmName keeps this getter from clashing with getInstance(). Both return the same
            // lazy instance.
            @JvmName("instanceProp") get() = INSTANCE

        private val JSON = "application/json; charset=utf-8".toMediaType()
    }

    /**
     * 无回复、回复无法解析或验签不通过时返回 null
     */
    fun <T> postJsonData(url: String, data: Any?, clazz: Class<T>): T? {
        return try {
            val body = GsonUtil.instance.toJson(data)
            MgLog.d("post $url $body")
            val request = Request.Builder().url(url).post(body.toRequestBody(JSON)).build()
            // execute blocks until a reply arrives or a 15-second timeout expires, so call this
            // off the main thread. use closes the response on every path.
            client.newCall(request).execute().use { response ->
                val text = response.body?.string()
                MgLog.d("response $url ${response.code} $text")
                // Because use is inline, this return leaves postJsonData itself. A non-2xx status
                // or an empty body gives null.
                if (!response.isSuccessful || text.isNullOrEmpty()) return null
                val result = GsonUtil.instance.fromJson<T>(text, clazz)
                if (result is SignAble && !result.isVerified) {
                    MgLog.e("sign check failed: $url")
                    null
                } else result
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
