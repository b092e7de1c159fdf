/*
 * A heartbeat request whose platformUId and authToken are both optional constructor parameters.
 */
package com.prinoren.task.bean.request

class HeartbeatData(var platformUId: String? = null, var authToken: String? = null) : BaseReqData()
