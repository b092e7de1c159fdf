/*
 * An area reply with a list of Area entries plus language and regions strings; Area fields default
 * to empty and 0.
 */
package com.prinoren.task.bean.response

class GetAreaResult(res: BaseResult = BaseResult()) : BaseResponse(res) {
    var areaJson: List<Area>? = null
    var language: String? = null
    var regions: String? = null
}

class Area(var areaFlag: String = "", var areaCode: Int = 0, var areaName: String = "")
