/*
 * Serializes and parses JSON through one shared Gson, adding a signature to SignAble objects on
 * output and checking it on input. Both directions build the signing source the same way in
 * signData: the sorted, non-empty fields other than sign and timestamp, then the timestamp, then a
 * key string, hashed with MD5Util.md5Hex. toJson fills a zero timestamp before signing, and
 * fromJson verifies only when the parsed timestamp is non-zero.
 */
package com.prinoren.core.common.util.http

import android.text.TextUtils
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.prinoren.core.common.bean.SignAble
import com.prinoren.core.common.util.MD5Util
import com.prinoren.core.common.util.ResourceUtil
import java.lang.reflect.Type
import java.util.TreeSet

/**
 * 用于自动加签和验签
 */
class GsonUtil private constructor() {

    val gson = GsonBuilder().let {
        it.disableHtmlEscaping()
        it.create()
    }

    /**
     * Key string looked up by resource name; signData appends it after the timestamp, so it must
     * match on both ends for signatures to agree.
     */
    private val gameKey = ResourceUtil.findStringByName("prinoRenKey")

    companion object {
        @JvmStatic
        val instance: GsonUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            GsonUtil()
        }
    }

    /*用于自动验签*/
    @Throws(JsonSyntaxException::class)
    fun <T> fromJson(json: String?, classOfT: Type): T {
        // Any failure, including a missing timestamp field, is rethrown as a JsonSyntaxException
        // that carries only the message.
        try {
           return gson.fromJson<T>(json, classOfT).also {
                if (it is SignAble) {
                    // The JSON is parsed a second time as a tree, so signData sees the fields
                    // exactly as received, including any that are not mapped onto T.
                    val jsonObject = gson.fromJson(json, JsonObject::class.java)
                    val timestamp = jsonObject["timestamp"].asLong
                    if (0L != timestamp) {
                        val sign = signData(jsonObject,timestamp)
                        it.verify(sign)
                    }

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw JsonSyntaxException(e.message)
        }

    }

    /*用于自动加签*/
    fun toJson(src: Any?): String {
        if (src is SignAble) {
            val jsonObject = gson.toJsonTree(src).asJsonObject

            var timestamp = jsonObject["timestamp"].asLong
            if (timestamp == 0L) {
                timestamp = System.currentTimeMillis()
                jsonObject.addProperty("timestamp",timestamp)
            }
            val sign = signData(jsonObject,timestamp)

            // The sign is set on src and also added to the output; any sign already in the tree
            // does not affect it because signData skips that field.
            src.sign = sign
            jsonObject.addProperty("sign",sign)

            return jsonObject.toString()
        }
        return gson.toJson(src)
    }

    /**
     * Values are JsonElement text, so strings keep their quotes: for
     * {"b":2,"a":"x","timestamp":100} the source is a="x"&b=2, followed by 100 and then the key.
     */
    private fun signData(jsonObject: JsonObject, timestamp: Long):String{
        var sign = ""
        val keySet = jsonObject.keySet()
        val result = StringBuilder()
        val sortedKeys = TreeSet<String>()
        sortedKeys.addAll(keySet)
        for (paramKey in sortedKeys) {
            if (jsonObject[paramKey] == null && "0" == jsonObject[paramKey].toString()) continue
            val value = jsonObject[paramKey].toString()
            if ("sign" == paramKey || "timestamp" == paramKey) {
                continue
            }
            if (TextUtils.isEmpty(value) || "\"\"" == value) continue
            result.append(paramKey).append("=").append(value).append("&")
        }

        // If no field qualifies, nothing is hashed and the sign is "".
        if (result.length > 1) {
            val paramResult = result.substring(0, result.length - 1)
            result.setLength(0) //清空
            val signSource = result.append(paramResult).append(timestamp).append(gameKey).toString()
            sign = MD5Util.md5Hex(signSource)
        }
        return sign
    }

}
