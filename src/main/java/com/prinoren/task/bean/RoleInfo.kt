/*
 * Serializable game role record, built through Builder. MgSDKManager posts it to roleInfoLiveData,
 * and VipTaskPresenter reads serverId and roleId from there.
 */
package com.prinoren.task.bean

import java.io.Serializable

/**
 * 游戏角色信息
 */
class RoleInfo : Serializable {
    var serverId: String? = null
    var serverName: String? = null
    var platformUId: String? = null
    var roleId: String? = null
    var roleName: String? = null
    var roleLevel = 0
    var vipLevel = 0
    var battleStrength = 0L
    var roleCTime = 0L

    class Builder {
        /**
         * build returns this same instance instead of a copy.
         */
        private val info = RoleInfo()
        fun serverId(v: String?) = apply { info.serverId = v }
        fun serverName(v: String?) = apply { info.serverName = v }
        fun platformUId(v: String?) = apply { info.platformUId = v }
        fun roleId(v: String?) = apply { info.roleId = v }
        fun roleName(v: String?) = apply { info.roleName = v }
        fun roleLevel(v: Int) = apply { info.roleLevel = v }
        fun vipLevel(v: Int) = apply { info.vipLevel = v }
        fun battleStrength(v: Long) = apply { info.battleStrength = v }
        fun roleCTime(v: Long) = apply { info.roleCTime = v }
        fun build() = info
    }
}
