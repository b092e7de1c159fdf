/*
 * Joins host and path by plain concatenation, adding no separator; each host string resource is
 * read once, on first use, and then reused.
 */
package com.prinoren.task.constant

import com.prinoren.core.common.util.ResourceUtil

/**
 * 接口地址；两个服务器地址是随应用发布的设置（字符串资源 base_api_host、advanced_api_host）
 */
object TaskConfig {
    private val baseApiHost by lazy { ResourceUtil.findStringByName("base_api_host") }
    private val advancedApiHost by lazy { ResourceUtil.findStringByName("advanced_api_host") }

    fun buildBaseApiUrl(path: String) = baseApiHost + path

    fun buildAdvancedApiUrl(path: String) = advancedApiHost + path
}
