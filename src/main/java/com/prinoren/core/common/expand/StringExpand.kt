package com.prinoren.core.common.expand

import com.prinoren.core.common.util.MD5Util

/**
 * 保存密码用的 MD5
 */
fun String.toMd5Pwd(): String = MD5Util.md5Hex(this)
