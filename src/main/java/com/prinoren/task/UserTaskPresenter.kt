/*
 * Wraps the SDK's account server calls as suspend functions on a stateless singleton: guest,
 * third-party, PT and quick login, registration, PT binding, password recovery, reset and change,
 * email codes, area codes and phone binding. Each function fills a request bean, posts it as JSON
 * through OkHttpUtil to a URL built by TaskConfig, and substitutes a result carrying the
 * FAIL_NORESPONE code and description when postJsonData returns null, so callers never receive
 * null. All four login entry points share the private login function, which sets platformId and
 * reports successful logins to AppEventsPresenter; register reports its own success the same way.
 * Login, register and binding use buildBaseApiUrl, while the rest use buildAdvancedApiUrl.
 */
package com.prinoren.task

import com.prinoren.appevents.AppEventsPresenter
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.constant.PlatformDef
import com.prinoren.core.common.util.http.OkHttpUtil
import com.prinoren.task.bean.request.BindPhoneData
import com.prinoren.task.bean.request.BindPtData
import com.prinoren.task.bean.request.ChangePwdData
import com.prinoren.task.bean.request.FindPwdData
import com.prinoren.task.bean.request.GetAreaData
import com.prinoren.task.bean.request.LoginData
import com.prinoren.task.bean.request.RegisterData
import com.prinoren.task.bean.request.ResetPwdData
import com.prinoren.task.bean.request.SendEmailCodeData
import com.prinoren.task.bean.response.BaseResult
import com.prinoren.task.bean.response.BindPtResult
import com.prinoren.task.bean.response.FindPwdResult
import com.prinoren.task.bean.response.GetAreaResult
import com.prinoren.task.bean.response.LoginResult
import com.prinoren.task.bean.response.OpResult
import com.prinoren.task.constant.TaskConfig


/**
 * Holds no fields, so concurrent calls share nothing here beyond the OkHttpUtil instance and the
 * AppEventsPresenter instance.
 */
object UserTaskPresenter {

    /**
     * 游客登录
     */
    suspend fun guestLogin(): LoginResult {
        return login(LoginData().apply {
            accountType = PlatformDef.GUEST.platformId
        })
    }


    /**
     * Shared path for every login type: the callers differ only in the accountType and the
     * credential fields they set on LoginData before it is posted here.
     */
    private suspend fun login(loginData: LoginData): LoginResult {
        val apiUrl = TaskConfig.buildBaseApiUrl("/sdk/UserLogin/login")
        return (OkHttpUtil.instance.postJsonData(apiUrl, loginData,
            LoginResult::class.java)
            ?: LoginResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))).apply {
            // Copies the result's own lastAccountType into platformId, also on the fallback
            // result, so the guest check below tests that value rather than the accountType that
            // was sent.
            platformId = lastAccountType

            // The analytics event fires only on success, and its second argument is true only for
            // a first join on the guest platform: a first guest login passes true, true, while a
            // first PT login passes false, true.
            if (res.isSuccess) {
                // 登录成功，触发一次登录成功的埋点事件
                AppEventsPresenter.instance.onLoginSucceeded(
                    platformUId, isFirstJoin && platformId == PlatformDef.GUEST.platformId, isFirstJoin, firstJoinDate, timestamp
                )
            }
        }
    }


    /**
     * 第三方登录
     */
    suspend fun thirdLogin(
        platformDef: PlatformDef,
        thirdUId: String?, thirdToken: String?,
        openIds: LinkedHashMap<String, String>? = null
    ): LoginResult {
        // openIds defaults to null and is forwarded unchanged, as are the nullable third-party uid
        // and token.
        return login(LoginData().apply {
            this.accountType = platformDef.platformId
            this.thirdUId = thirdUId
            this.thirdToken = thirdToken
            this.openIds = openIds
        })
    }


    /**
     * PT账号登录
     */
    suspend fun ptLogin(email: String, password: String): LoginResult {
        return login(LoginData().apply {
            accountType = PlatformDef.PT.platformId
            this.email = email
            this.password = password
        })
    }


    /**
     * 快捷登录
     */
    suspend fun quickLogin(platformToken: String?): LoginResult {
        return login(LoginData().apply {
            accountType = PlatformDef.QUICK.platformId
            this.platformToken = platformToken
        })
    }


    /**
     * 注册
     */
    suspend fun register(registerData: RegisterData?): LoginResult {
        val apiUrl = TaskConfig.buildBaseApiUrl("/sdk/UserLogin/register")
        return (OkHttpUtil.instance.postJsonData(apiUrl, registerData,
            LoginResult::class.java)
            ?: LoginResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))).apply {
            // Unlike login, platformId is fixed to PT here instead of being taken from the
            // response.
            platformId = PlatformDef.PT.platformId

            // The event always passes false for the guest flag and true for first join, whatever
            // isFirstJoin the response holds, and it reuses the login-success event rather than a
            // separate registration event.
            if (res.isSuccess) {
                // 注册成功，触发一次登录成功的埋点事件
                AppEventsPresenter.instance.onLoginSucceeded(
                    platformUId, false, true, firstJoinDate, timestamp
                )
            }
        }
    }


    /**
     * 绑定通行证
     */
    suspend fun bindPt(bindPtData: BindPtData?): BindPtResult {
        val apiUrl = TaskConfig.buildBaseApiUrl("/sdk/UserLogin/upgrade")
        // Unlike login and register, this neither sets platformId nor fires an analytics event;
        // the nullable request is posted as given.
        return OkHttpUtil.instance.postJsonData(apiUrl, bindPtData, BindPtResult::class.java)
            ?: BindPtResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))
    }


    /**
     * 找回密码
     */
    suspend fun findPwd(email: String, code: String): FindPwdResult {
        val data = FindPwdData().apply {
            this.email = email
            // The caller's code argument is sent in the verifyCode field.
            this.verifyCode = code
        }
        val apiUrl = TaskConfig.buildAdvancedApiUrl("/sdk/User/forgotPassword")
        return OkHttpUtil.instance.postJsonData(apiUrl, data, FindPwdResult::class.java)
            ?: FindPwdResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))
    }


    /**
     * 重置密码（找回密码）
     */
    suspend fun resetPwd(email: String, resetPassToken: String, pwd: String): OpResult {
        val reqData = ResetPwdData().apply {
            this.email = email
            // The caller's resetPassToken is sent in the updatePassToken field, together with the
            // email and the new password.
            this.updatePassToken = resetPassToken
            this.password = pwd
        }
        val apiUrl = TaskConfig.buildAdvancedApiUrl("/sdk/User/updatePassword")
        return OkHttpUtil.instance.postJsonData(apiUrl, reqData, OpResult::class.java)
            ?: OpResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))
    }


    /**
     * 修改密码
     */
    suspend fun changePwd(platformUId: String, authToken: String, oldPassword: String, newPassword: String): OpResult {
        val data = ChangePwdData().apply {
            this.platformUId = platformUId
            this.authToken = authToken
            this.oldPassword = oldPassword
            this.newPassword = newPassword
        }
        // Both the uid and the auth token travel in the body next to the old and new passwords,
        // not in headers.
        val apiUrl = TaskConfig.buildAdvancedApiUrl("/sdk/User/changePwd")
        return OkHttpUtil.instance.postJsonData(apiUrl, data, OpResult::class.java)
            ?: OpResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))
    }


    /**
     * 发送邮箱验证码
     */
    suspend fun sendEmailCode(email: String, type: Int): OpResult {
        // Built positionally, so the order of email and type must match the SendEmailCodeData
        // constructor; this code does not interpret or check type.
        val data = SendEmailCodeData(email, type)
        val apiUrl = TaskConfig.buildAdvancedApiUrl("/sdk/EmailCode/send")
        return OkHttpUtil.instance.postJsonData(apiUrl, data, OpResult::class.java)
            ?: OpResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))
    }


    /**
     * 获取区号
     */
    suspend fun getArea(authToken: String?): GetAreaResult {
        val data = GetAreaData().apply {
            // authToken may be null and is sent as given.
            this.authToken = authToken
        }
        val apiUrl = TaskConfig.buildAdvancedApiUrl("/sdk/Area/getAreaJson")
        return OkHttpUtil.instance.postJsonData(apiUrl, data, GetAreaResult::class.java)
            ?: GetAreaResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))
    }


    /**
     * 绑定手机号
     */
    suspend fun bindPhone(platformUId:String, authToken:String, areaCode:String, phone:String): OpResult {
        val data = BindPhoneData().apply {
            this.platformUId = platformUId
            this.authToken = authToken
            this.areaCode = areaCode
            this.phone = phone
        }
        // Posts the area code and phone number as separate fields; nothing here validates or
        // combines them.
        val apiUrl = TaskConfig.buildAdvancedApiUrl("/sdk/User/bindPhone")
        return OkHttpUtil.instance.postJsonData(apiUrl, data, OpResult::class.java)
            ?: OpResult(BaseResult(CommonStatusCode.FAIL_NORESPONE.code, CommonStatusCode.FAIL_NORESPONE.des))
    }
}
