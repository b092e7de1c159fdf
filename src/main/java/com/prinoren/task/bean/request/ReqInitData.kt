/*
 * An init request that adds no fields of its own to BaseReqData.
 */
package com.prinoren.task.bean.request

class ReqInitData : BaseReqData()
