/*
 * Initializes the SDK: it waits up to about five seconds for an ad id and a device id, makes up a
 * device id if none arrives, schedules an ad id upload when one is missing or still pending, and
 * then posts the init request. The upload polls on a shared Timer until the ad id appears, then
 * sends it in a coroutine and reschedules itself on failure. A stored "KEY_NEED_UPDATE_ADID" flag
 * stays set until an upload succeeds, so later sdkInit calls schedule the upload again.
 */
package com.prinoren.task

import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.Base64Coder
import com.prinoren.core.common.util.CountDown
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.request.ReqInitData
import com.prinoren.task.bean.request.UpdateAdjustAdIdData
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.ReqInitResult
import com.prinoren.task.bean.response.UpdateAdjustAdIdResult
import com.prinoren.task.constant.TaskConfig
import java.util.Timer
import java.util.UUID
import kotlinx.coroutines.yield

object InitTaskPresenter{
    suspend fun sdkInit(reqInitData: ReqInitData): ReqInitResult{

        // Thread.sleep blocks the calling thread, not just the coroutine. yield runs only if sleep
        // throws. waitTime is updated after the checks, so the loop can exit up to one 50 ms sleep
        // past 5000 ms.
        if(BasicInfo.instance.adjustAdId.isNullOrBlank() || BasicInfo.instance.deviceId.isNullOrBlank()) {
            val maxWaitTime = 1000L * 5;
            val startLong = System.currentTimeMillis()
            var waitTime = 0L
            //循环的方式等待adjustId 和 deviceId 最长等5秒
            while (true) {
                if (!BasicInfo.instance.adjustAdId.isNullOrBlank() && !BasicInfo.instance.deviceId.isNullOrBlank()) {
                    break;
                }
                if (waitTime >= maxWaitTime) {
                    break;
                }
                waitTime = System.currentTimeMillis() - startLong
                //休眠50毫秒，或者让步
                try {
                    Thread.sleep(50);
                } catch (e: Throwable) {
                    yield()
                }
            }
            MgLog.d("sdkInit 等待时间是" + waitTime + " ms");
        }

        if(BasicInfo.instance.deviceId.isNullOrBlank()){
            //设备号为空，生成一个
            val deviceId = UUID.randomUUID().toString()
            //去掉连字符
            val formattedDeviceId = deviceId.replace("-", "")
            //对生成的deviceId存进去
            SharedPreferencesUtils.setString("adDeviceId",
                Base64Coder.compressAndEncode(formattedDeviceId,true))
            BasicInfo.instance.deviceId = formattedDeviceId
        }

        if(BasicInfo.instance.adjustAdId.isNullOrBlank() ||
            (SharedPreferencesUtils.getBoolean("KEY_NEED_UPDATE_ADID",false) == true)){
            // The flag is set before scheduling, so an upload that never succeeds is scheduled
            // again on the next init.
            SharedPreferencesUtils.setBoolean("KEY_NEED_UPDATE_ADID",true)
            updateAdid()
        }

        //假如没请求成功,搞一个错误对象返回出去，给到请求方处理
        return OkHttpUtil.instance.postJsonData(TaskConfig.buildBaseApiUrl("/sdk/Operate/init"), reqInitData,
            ReqInitResult::class.java) ?:
        ReqInitResult(
            BaseResult(
            CommonStatusCode.FAIL_NORESPONE.code,
            CommonStatusCode.FAIL_NORESPONE.des
        )
        )
    }

    private var timer: Timer? = null
    private fun updateAdid(delay: Long = 1000, period: Long = 1000 * 3){
        // Cancelling any previous timer keeps at most one polling timer alive from this object.
        CountDown.cancel(timer)
        timer = Timer()
        // The first check runs after delay ms, then every period ms (1000 then every 3000 by
        // default).
        CountDown.startCount(timer!!, delay= delay, period = period){
            if(!BasicInfo.instance.adjustAdId.isNullOrBlank()){
                // Polling stops once the id is present, so each timer sends at most one upload.
                timer?.cancel()
                timer = null
                RunnableHandler.runWithCoroutine({},{
                updateAdid(UpdateAdjustAdIdData())
            },{
                if(!it.res.isSuccess){
                    // A failure starts a new timer whose first check is 15 s away; after that it
                    // polls every 3 s.
                    updateAdid(delay= 1000 * 15)
                }else {
                    SharedPreferencesUtils.remove("KEY_NEED_UPDATE_ADID")
                }
            })
            }
        }
    }

    /**
     * A null response becomes a FAIL_NORESPONE result, so the caller's it.res check always has a
     * result to read.
     */
    private suspend fun updateAdid(updateAdjustAdid: UpdateAdjustAdIdData): UpdateAdjustAdIdResult {
        return OkHttpUtil.instance.postJsonData(TaskConfig.buildAdvancedApiUrl("/sdk/User/updateAdId"), updateAdjustAdid,
            UpdateAdjustAdIdResult::class.java) ?:
        UpdateAdjustAdIdResult(
            BaseResult(
            CommonStatusCode.FAIL_NORESPONE.code,
            CommonStatusCode.FAIL_NORESPONE.des
        )
        )
    }

}
