/*
 * Holds a signature that, once non-empty, keeps its value, and checks given strings against it.
 */
package com.prinoren.core.common.bean

import android.text.TextUtils
import android.util.Log
import java.io.Serializable

abstract class SignAble : Serializable {

    /**
     * 签名是否已校验通过
     */
    @Transient
    var isVerified: Boolean = false
        private set

    /**
     * 签名的时间戳
     */
    var timestamp: Long = 0
        protected set

    /**
     * 敏感数据签名；已有的非空签名不会被不同的值覆盖
     */
    var sign = ""
        set(sign) {
            // An equal value is accepted; a different one is logged and dropped.
            if (TextUtils.isEmpty(this.sign) || this.sign == sign) {
                field = sign
            } else {
                Log.e(
                    "MgLog",
                    "Object:" + this + " instanceof " + this.javaClass + " old sign:" + this.sign + " new sign:" + sign
                )
            }
        }

    /**
     * Empty input never verifies; isVerified is transient, so it reads false after
     * deserialization.
     */
    fun verify(signStr: String) {
        isVerified = !TextUtils.isEmpty(signStr) && signStr == sign
    }
}
