package com.prinoren.core.common.share

/**
 * 分享的内容
 */
class ShareObject
