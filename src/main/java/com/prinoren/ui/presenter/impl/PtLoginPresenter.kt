/*
 * Drives the platform email and password login page. initView binds the fragment's inputs and
 * buttons to the LiveData fields of PtLoginPageData, and text watchers copy typed text into email
 * and pwd. A saved email, password value and password length are read from SharedPreferences. The
 * input shows a placeholder of the saved length instead of the saved password, and a pwd equal to
 * that placeholder means "reuse the saved value". ptLogin validates the form, sends the
 * credentials through UserTaskPresenter in RunnableHandler's coroutine helper, then updates or
 * clears the saved credentials before passing the result to SdkUiViewModel.
 */
package com.prinoren.ui.presenter.impl

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.collection.ArrayMap
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.expand.toMd5Pwd
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.ui.widget.PixelationEditText
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.PtLoginFragment
import com.prinoren.ui.model.PtLoginPageData
import com.prinoren.ui.presenter.IPtLoginPresenter
import java.lang.ref.WeakReference

/**
 * 平台登录相关PtLoginFragment的Presenter实现
 * 负责根据PtLoginPageData的进行view的渲染，
 * 处理PtLoginFragment的一系列事件处理
 */
class PtLoginPresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val ptLoginPageData: PtLoginPageData,
) : IPtLoginPresenter {
    /**
     * 弱持有PtLoginFragment引用，防止内存泄漏
     */
    private var weakFragment: WeakReference<PtLoginFragment>? = null
    /**
     * Built on first validation from the string resource named "regex_email". Synchronized lazy
     * init keeps concurrent first use from compiling it twice.
     */
    private val emailRegex by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
        Regex(ResourceUtil.findStringByName("regex_email"))
    }
    private val pwdRegex by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
        Regex(ResourceUtil.findStringByName("regex_pwd"))
    }

    /**
     * 根据PtLoginPageData的进行view的渲染, 根据传入的ptLoginFragment，加载并绑定对应的数据
     * @param ptLoginFragment PtLoginFragment
     */
    override fun initView(ptLoginFragment: PtLoginFragment) {
        // 获取邮箱输入框
        val emailEditText = ptLoginFragment.findViewById<PixelationEditText>(R.id.email)
        // 获取密码输入框
        val pwdEditText = ptLoginFragment.findViewById<PixelationEditText>(R.id.pwd)
        // Loaded before lastLoginPwd is assigned, so the observer below already has the saved
        // length when it builds the placeholder.
        ptLoginPageData.lastLoginPwdLength.value = SharedPreferencesUtils.getInt(IThirdAuthPresenter.SP_KEY_LASTLOGINPWDLENGHT)
        // Runs each time lastLoginPwd is delivered to this active fragment. It refills the email,
        // then replaces the password text with a placeholder of the saved length, so the stored
        // password value itself is never displayed.
        ptLoginPageData.lastLoginPwd.observe(ptLoginFragment){
            if(!TextUtils.isEmpty(ptLoginPageData.lastLoginEmail.value)){
                ptLoginPageData.email.value = ptLoginPageData.lastLoginEmail.value
                emailEditText!!.setText(ptLoginPageData.lastLoginEmail.value)
            }
            ptLoginPageData.lastLoginPwdPlaceholder = buildSavePwdPlaceholder()
            ptLoginPageData.pwd.value = ptLoginPageData.lastLoginPwdPlaceholder
            pwdEditText!!.setText(ptLoginPageData.lastLoginPwdPlaceholder)
        }
        weakFragment = WeakReference(ptLoginFragment)

        ptLoginFragment.findView<View>(R.id.back)?.setOnClickListener {
            sdkUiViewModel.onBackPressed()
        }
        //从缓存中取邮箱和密码并填充
        ptLoginPageData.lastLoginEmail.value = SharedPreferencesUtils.getString(IThirdAuthPresenter.SP_KEY_LASTLOGINEMAIL)
        // The watcher is attached after this setText, so this call does not write email.value. The
        // observer above copies lastLoginEmail into it instead.
        emailEditText!!.setText(ptLoginPageData.lastLoginEmail.value)
        emailEditText.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                ptLoginPageData.email.value = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Assigning the saved password notifies the observer above, which swaps the shown text for
        // the placeholder.
        ptLoginPageData.lastLoginPwd.value = SharedPreferencesUtils.getString(IThirdAuthPresenter.SP_KEY_LASTLOGINPWD)
        // Done before the watcher is attached, so pwd.value is set only by the observer or by
        // later typing.
        pwdEditText!!.setText(ptLoginPageData.lastLoginPwd.value)
        pwdEditText.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                ptLoginPageData.pwd.value = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // On focus, an untouched placeholder is cleared so the user types a fresh password. On
        // blur, the placeholder comes back only if the email still equals the saved one, the field
        // is empty, and a placeholder exists.
        pwdEditText.setOnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                if(ptLoginPageData.lastLoginPwdPlaceholder == ptLoginPageData.pwd.value){
                    ptLoginPageData.pwd.postValue("")
                }
            }else{
                if(ptLoginPageData.email.value == ptLoginPageData.lastLoginEmail.value && TextUtils.isEmpty(ptLoginPageData.pwd.value) && !TextUtils.isEmpty(ptLoginPageData.lastLoginPwdPlaceholder)){
                    ptLoginPageData.pwd.postValue(ptLoginPageData.lastLoginPwdPlaceholder)
                }
            }
        }

        ptLoginFragment.findView<View>(R.id.login_btn)?.setOnClickListener {
            ptLogin()
        }

        ptLoginFragment.findView<View>(R.id.to_regist)?.setOnClickListener {
           toPtRegisterPage()
        }

        ptLoginFragment.findView<View>(R.id.to_find_pwd)?.setOnClickListener {
            toFindPwdPage()
        }
    }

    /**
     * 按上次登录密码的长度生成占位文本，代替真实密码显示
     */
    private fun buildSavePwdPlaceholder(): String {
        // A saved length of 0 yields an empty placeholder. The blur check then never restores it,
        // and pwd can never equal it while validation passes.
        if(ptLoginPageData.lastLoginPwdLength.value == 0) return ""
        val sb = StringBuilder()
        // Cycles "l", "n", "*" by position. For a length of 5: i=1→l, 2→n, 3→*, 4→l, 5→n, giving
        // "ln*ln".
        for(i in 1..ptLoginPageData.lastLoginPwdLength.value!!){
            when(i % 3){
                1 -> sb.append("l")
                2 -> sb.append("n")
                0 -> sb.append("*")
            }
        }
        return sb.toString()
    }

    /**
     * Checks run in a fixed order: email empty, email format, password empty, password format. The
     * first failure shows its toast and returns false.
     */
    private fun validateFormData() : Boolean{
        if(TextUtils.isEmpty(ptLoginPageData.email.value)){
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName(
                    "tips_email_empty"
                )
            )
            return false
        }
        if(ptLoginPageData.email.value == null || !emailRegex.matches(ptLoginPageData.email.value!!)){
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName(
                    "tips_email_mismatch"
                )
            )
            return false
        }

        if(TextUtils.isEmpty(ptLoginPageData.pwd.value)){
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName(
                    "tips_pwd_empty"
                )
            )
            return false
        }
        // The placeholder is exempt from pwdRegex because it stands for the saved value rather
        // than typed input.
        if(ptLoginPageData.pwd.value != ptLoginPageData.lastLoginPwdPlaceholder && (ptLoginPageData.pwd.value == null || !pwdRegex.matches(ptLoginPageData.pwd.value!!))){
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName(
                    "tips_pwd_mismatch"
                )
            )
            return false
        }
        return true
    }

    override fun ptLogin() {
        if(!validateFormData()) return
        // Chosen before the coroutine starts, so postBlock compares the same value that was sent.
        // A placeholder sends the stored lastLoginPwd instead of the visible text.
        val rawPwd = if(ptLoginPageData.pwd.value == ptLoginPageData.lastLoginPwdPlaceholder){
            ptLoginPageData.lastLoginPwd.value!!
        }else{
            ptLoginPageData.pwd.value!!
        }
        // preBlock shows the loading view only when an SdkUiActivity exists. postBlock always
        // hides it before inspecting the result.
        RunnableHandler.runWithCoroutine(
            preBlock = {
                SdkUiActivity.sdkUiActivity?.let{
                    MgXLoading.showLoading(it)
                }
            },
            suspendBlock = {
                UserTaskPresenter.ptLogin(
                    ptLoginPageData.email.value ?: "",
                    rawPwd
                )
            } ,
            postBlock = {
                MgXLoading.hideLoading()
                //保存邮箱和密码到缓存文件
                if(it.res.isSuccess()){
                    //如果email 或 pwd 相对上一次登录有所变化，更新login缓存信息
                    if(ptLoginPageData.email.value != ptLoginPageData.lastLoginEmail.value || rawPwd != ptLoginPageData.lastLoginPwd.value){
                        ptLoginPageData.lastLoginEmail.value = ptLoginPageData.email.value
                        // Saves the length of the value actually sent and its toMd5Pwd form, so
                        // the next placeholder matches that length. All three keys are written in
                        // one setMap call.
                        ptLoginPageData.lastLoginPwdLength.value = rawPwd.length
                        ptLoginPageData.lastLoginPwd.value = rawPwd.toMd5Pwd()
                        ArrayMap<String,Any?>().apply {
                            put(IThirdAuthPresenter.SP_KEY_LASTLOGINEMAIL, ptLoginPageData.lastLoginEmail.value)
                            put(IThirdAuthPresenter.SP_KEY_LASTLOGINPWDLENGHT, ptLoginPageData.lastLoginPwdLength.value)
                            put(IThirdAuthPresenter.SP_KEY_LASTLOGINPWD, ptLoginPageData.lastLoginPwd.value)
                        }.run {
                            SharedPreferencesUtils.setMap(this)
                        }
                    }
                }else{
                    // These two status codes leave the cache untouched. Any other failure for the
                    // saved email clears only the stored password and its length, and keeps the
                    // email.
                    if(it.res.code == CommonStatusCode.FAIL_NORESPONE.code || it.res.code == CommonStatusCode.FAIL_SIGNATURE_ERROR.code){

                    } else if(ptLoginPageData.email.value == ptLoginPageData.lastLoginEmail.value){//登录信息无效，删除对应的缓存信息
                            ArrayMap<String, Any?>().apply {
                                put(IThirdAuthPresenter.SP_KEY_LASTLOGINPWDLENGHT, null)
                                put(IThirdAuthPresenter.SP_KEY_LASTLOGINPWD, null)
                            }.run {
                                SharedPreferencesUtils.setMap(this)
                            }
                            // 页面上的占位也作废，重试时不再发送被拒的密码
                            if(ptLoginPageData.pwd.value == ptLoginPageData.lastLoginPwdPlaceholder) ptLoginPageData.pwd.value = ""
                            // Emptying the placeholder stops later focus changes from restoring
                            // it, so a retry has to use a newly typed password.
                            ptLoginPageData.lastLoginPwdPlaceholder = ""
                    }
                }

                sdkUiViewModel.handleLoginResult(it)
            })
       }

    override fun toPtRegisterPage() {
       // Requires SdkUiActivity.sdkUiActivity to be set. The `!!` throws if it is null.
       sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_REGISTER")
    }

    override fun toFindPwdPage() {
        // Copies the typed email into the find-password page before showing it, using postValue. A
        // null email leaves that page's value unchanged.
        ptLoginPageData.email.value?.let {
            sdkUiViewModel.findPwdPresenter.findPwdPageData.email.postValue(
                it
            )
        }
        sdkUiViewModel.showFragment(SdkUiActivity.sdkUiActivity!!, "TAG_PAGE_FINDPWD")
    }
}
