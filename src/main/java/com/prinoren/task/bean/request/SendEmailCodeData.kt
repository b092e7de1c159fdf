/*
 * An email-code request with a non-null email and an Int purpose type.
 */
package com.prinoren.task.bean.request

class SendEmailCodeData(var email: String, var type: Int) : BaseReqData()
