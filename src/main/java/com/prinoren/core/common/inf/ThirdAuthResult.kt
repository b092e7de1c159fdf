/*
 * Holds one third-party auth outcome: ids and token, or failCode and failMsg.
 */
package com.prinoren.core.common.inf

data class ThirdAuthResult(
    val thirdUId: String? = null,
    val thirdToken: String? = null,
    val openIds: LinkedHashMap<String, String>? = null,
    val failCode: Int = 0,
    val failMsg: String? = null,
)
