/*
 * Plain holders for each page's state. Text the user edits lives in MutableLiveData, so
 * BaseFragment.showData can mirror it into fields. Plain vars, such as ResetPwdPageData's email
 * and resetPassToken, are bound to no field by the pages. LiveData fields start with no value,
 * except lastLoginPwdLength, which starts at 0.
 */
package com.prinoren.ui.model

import androidx.lifecycle.MutableLiveData

// 各页面的数据，页面切换后仍由 presenter 保留

class QuickLoginPageData {
    var platformUId: String? = null
    var platformToken: String? = null
}

class PtLoginPageData {
    val email = MutableLiveData<String>()
    val pwd = MutableLiveData<String>()
    val lastLoginEmail = MutableLiveData<String>()
    val lastLoginPwd = MutableLiveData<String>()
    val lastLoginPwdLength = MutableLiveData(0)
    var lastLoginPwdPlaceholder: String? = null
}

class PtRegisterPageData {
    val email = MutableLiveData<String>()
    val pwd = MutableLiveData<String>()
    val code = MutableLiveData<String>()
}

class BindPtPageData {
    var isFromUserCenter = false
    var isFromPayment = false
    val email = MutableLiveData<String>()
    val pwd = MutableLiveData<String>()
    val code = MutableLiveData<String>()
}

class FindPwdPageData {
    val email = MutableLiveData<String>()
    val code = MutableLiveData<String>()
}

class ResetPwdPageData {
    var email = ""
    var resetPassToken = ""
    val pwd = MutableLiveData<String>()
    val pwd1 = MutableLiveData<String>()
}

class ChangePwdPageData {
    val oldPwd = MutableLiveData<String>()
    val pwd = MutableLiveData<String>()
    val pwd1 = MutableLiveData<String>()
}

class BindPhonePageData {
    var areaCode: String? = null
    val phone = MutableLiveData<String>()
    val code = MutableLiveData<String>()
}

/**
 * These three classes hold no state and give the user, customer-service and VIP presenters a
 * page-data type.
 */
class UserCenterPageData

class CsCenterPageData

class VipCenterPageData
