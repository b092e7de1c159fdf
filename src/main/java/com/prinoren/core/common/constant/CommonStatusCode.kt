/*
 * Shared result codes with message text. Success is 0, and each failure is a negative value from
 * -1001 to -1005.
 */
package com.prinoren.core.common.constant

/**
 * SDK 的通用状态码；SUCCESS 与服务器和支付的成功码一致
 */
enum class CommonStatusCode(val code: Int, val des: String) {
    SUCCESS(0, "Success"),
    FAIL_NORESPONE(-1001, "Network error, please try again later"),
    FAIL_SIGNATURE_ERROR(-1002, "Signature check failed"),
    FAIL_NOTLOGGED(-1003, "Please log in first"),
    TIMEOUT(-1004, "Request timed out"),
    CANCEL(-1005, "Cancelled")
}
