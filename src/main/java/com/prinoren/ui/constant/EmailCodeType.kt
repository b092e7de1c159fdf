/*
 * Each purpose carries a fixed Int type, with values 1 through 3.
 */
package com.prinoren.ui.constant

/**
 * 发送邮箱验证码的用途
 */
enum class EmailCodeType(val type: Int) {
    REGISTER(1),
    FINDPWD(2),
    BINDPT(3)
}
