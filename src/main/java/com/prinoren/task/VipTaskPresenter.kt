/*
 * Posts two VIP requests, point total and gift, to the advanced API. Each request sends a VipData
 * built from the current login and role in CommonDataDepot. A null response is replaced by a
 * FAIL_NORESPONE result, so callers always get an object.
 */
package com.prinoren.task

import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.request.VipData
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.GiftResult
import com.prinoren.task.bean.response.VipPointResult
import com.prinoren.task.constant.TaskConfig

/**
 * VIP 点数和礼包码；请求带当前登录和角色
 */
object VipTaskPresenter {
    suspend fun getVipPoint(): VipPointResult {
        return OkHttpUtil.instance.postJsonData(TaskConfig.buildAdvancedApiUrl("/sdk/Vip/getVipPoint"), vipData(),
            VipPointResult::class.java)
            ?: VipPointResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))
    }

    suspend fun getGift(): GiftResult {
        return OkHttpUtil.instance.postJsonData(TaskConfig.buildAdvancedApiUrl("/sdk/Vip/getGift"), vipData(),
            GiftResult::class.java)
            ?: GiftResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))
    }

    /**
     * Each field is null when no login or role has been stored; the request is still sent.
     */
    private fun vipData() = VipData().apply {
        val login = CommonDataDepot.loginResultLiveData.value
        val role = CommonDataDepot.roleInfoLiveData.value
        platformUId = login?.platformUId
        authToken = login?.authToken
        serverId = role?.serverId
        roleId = role?.roleId
    }
}
