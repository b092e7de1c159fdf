/*
 * Login platforms with numeric ids and names, plus lookups by name or id that fall back to PT.
 */
package com.prinoren.core.common.constant

/**
 * 登录平台；platformName 是第三方登录 Presenter 的键，小写后组成 nickname_ 字符串名
 */
enum class PlatformDef(val platformId: Int, val platformName: String) {
    PT(1, "Platform"),
    GUEST(2, "Guest"),
    QUICK(3, "Quick"),
    GP(4, "Google"),
    FB(5, "Facebook"),
    HUAWEI(6, "Huawei"),
    OPPO(7, "Oppo"),
    QOO(8, "Qoo"),
    NAVER(9, "Naver"),
    LD(10, "LD"),
    NOWGG(11, "NowGG");

    companion object {
        /**
         * 本包所在的商店平台
         */
        val STOREPLATFORM = GP

        /**
         * 不认识的名称按 PT 处理
         */
        fun getPlatformDefByName(name: String): PlatformDef =
            values().firstOrNull { it.platformName.equals(name.trim(), true) } ?: PT

        /**
         * An unknown id also gives PT, for example 0 or 12.
         */
        fun getPlatformDefById(id: Int): PlatformDef = values().firstOrNull { it.platformId == id } ?: PT
    }
}
