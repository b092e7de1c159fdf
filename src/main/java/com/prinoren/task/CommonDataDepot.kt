/*
 * Holds the SDK's shared runtime data in one singleton. The init config, SDK config, login result
 * and role info each sit in a MutableLiveData made by SaveAbleLiveData.createInstance when first
 * read. The area result is a plain nullable field. Other code, such as the heartbeat, reads
 * current values from here.
 */
package com.prinoren.task

import androidx.lifecycle.MutableLiveData

import com.prinoren.task.bean.RoleInfo
import com.prinoren.task.bean.response.GetAreaResult
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.bean.response.ReqInitResult
import com.prinoren.task.bean.response.SdkConfig

/**
 * 存放SDK运行时的共用数据
 */
object CommonDataDepot {
    /**
     * 存放SDK初始化的配置
     */
    val configLiveData: MutableLiveData<ReqInitResult> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SaveAbleLiveData.createInstance(ReqInitResult::class.java)
    }

    /**
     * A synchronized lazy means concurrent first reads build only one instance.
     */
    val sdkConfigLiveData: MutableLiveData<SdkConfig> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SaveAbleLiveData.createInstance(SdkConfig::class.java)
    }

    val loginResultLiveData: MutableLiveData<LoginResult> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SaveAbleLiveData.createInstance(LoginResult::class.java)
    }

    val roleInfoLiveData: MutableLiveData<RoleInfo> by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        SaveAbleLiveData.createInstance(RoleInfo::class.java)
    }


    /**
     * It is not wrapped in LiveData, so nothing can observe it, and it stays null until assigned.
     */
    var areaResult: GetAreaResult? = null
}
