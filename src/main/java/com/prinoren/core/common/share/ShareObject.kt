package com.prinoren.core.common.share

/**
 * 分享的内容：链接和附带的一句话
 */
class ShareObject(var link: String? = null, var quote: String? = null)
