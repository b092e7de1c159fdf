/*
 * An ad-id update request that adds no fields to BaseReqData.
 */
package com.prinoren.task.bean.request

class UpdateAdjustAdIdData : BaseReqData()
