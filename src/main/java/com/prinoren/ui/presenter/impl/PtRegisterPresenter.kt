/*
 * Drives an email registration screen. initView wires the buttons and copies each edit of the
 * three text fields into the LiveData fields of ptRegisterPageData, which the validators and the
 * two network actions read later. getPtRegisterCode checks only the email, then requests a
 * register-type code. On success it starts a countdown in curCd, and the observer set up in
 * initView locks and relabels the send button while curCd is above zero. ptRegister validates all
 * three fields and submits them. On success it saves the login details to shared preferences, and
 * it passes every result to sdkUiViewModel.handleLoginResult.
 */
package com.prinoren.ui.presenter.impl

import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import androidx.collection.ArrayMap
import androidx.lifecycle.MutableLiveData
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.expand.toMd5Pwd
import com.prinoren.core.common.inf.IThirdAuthPresenter
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.CountDown
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.common.util.SharedPreferencesUtils
import com.prinoren.core.ui.widget.PixelationButton
import com.prinoren.core.ui.widget.PixelationEditText
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.request.RegisterData
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.constant.EmailCodeType
import com.prinoren.ui.fragment.PtRegisterFragment
import com.prinoren.ui.model.PtRegisterPageData
import com.prinoren.ui.presenter.IPtRegisterPresenter
import java.lang.ref.WeakReference

/**
 * Pt注册
 */
class PtRegisterPresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val ptRegisterPageData: PtRegisterPageData
) : IPtRegisterPresenter{
    /**
     * Set in initView. The countdown observer reaches the fragment only through this reference and
     * updates nothing once the fragment has been collected.
     */
    lateinit var weakFragment: WeakReference<PtRegisterFragment>
    /**
     * Remaining cooldown for the send-code button, written by CountDown. A value of 0 means the
     * button is enabled.
     */
    var curCd: MutableLiveData<Int> = MutableLiveData(0)
    /**
     * Starting value passed to CountDown.startCount after a code is sent.
     */
    private val maxCd = 60

    override fun initView(ptRegisterFragment: PtRegisterFragment) {
        weakFragment = WeakReference(ptRegisterFragment)
        ptRegisterFragment.findView(R.id.back)?.setOnClickListener {
            sdkUiViewModel.onBackPressed()
        }

        ptRegisterFragment.findView(R.id.send_email_code)?.setOnClickListener {
            getPtRegisterCode()
        }

        ptRegisterFragment.findView(R.id.regist_btn)?.setOnClickListener {
            ptRegister()
        }

        val emailText = ptRegisterFragment.findViewById<PixelationEditText>(R.id.email)
        // Each change writes the whole current text into the page data, so the validators always
        // see the latest input without reading the view.
        emailText?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                ptRegisterPageData.email.value = text.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        val pwdText = ptRegisterFragment.findViewById<PixelationEditText>(R.id.pwd)
        pwdText?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                ptRegisterPageData.pwd.value = text.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        val codeText = ptRegisterFragment.findViewById<PixelationEditText>(R.id.code_edit)
        codeText?.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                ptRegisterPageData.code.value = text.toString()
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // The observer is bound to the fragment's lifecycle. For example, a value of 42 disables
        // the button and sets a label built from send_email_code_cd with 42, parsed as HTML. A
        // value of 0 re-enables it with the plain send_email_code text.
        curCd.observe(ptRegisterFragment){
            weakFragment.get()
                ?.findViewById<PixelationButton>(R.id.send_email_code)?.run {
                    if (it > 0){
                        isEnabled = false
                        val msg = String.format(ResourceUtil.findStringByName("send_email_code_cd"), it)
                        text = Html.fromHtml(msg)
                    }else{
                        isEnabled = true
                        text = ResourceUtil.findStringByName("send_email_code")
                    }
            }
        }
    }

    /**
     * All three patterns come from string resources and are built once, on first use. Synchronized
     * lazy init means concurrent first calls still build a single Regex.
     */
    private val emailRegex by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ResourceUtil.findStringByName("regex_email").toRegex() }
    private val pwdRegex by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ResourceUtil.findStringByName("regex_pwd").toRegex() }
    private val codeRegex by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ResourceUtil.findStringByName("regex_code").toRegex() }

    /**
     * A null value and an empty string both count as empty. The `!= true` check turns a null match
     * result into a failure, so each failing path shows one toast and returns false.
     */
    private fun validateEmail(): Boolean {
        //判断是否为空
        if(TextUtils.isEmpty(ptRegisterPageData.email.value)){
            MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName("tips_email_empty"))
            return false
        }
        //判断格式
        if(ptRegisterPageData.email.value?.matches(emailRegex) != true) {
            MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName("tips_email_mismatch"))
            return false
        }
        return true
    }

    /**
     * Checks run in the order email, password, code and stop at the first failure, so the user
     * sees only one toast at a time.
     */
    private fun validateFormData(): Boolean{
        if(!validateEmail()){
            return false
        }
        //判断是否为空
        if(TextUtils.isEmpty(ptRegisterPageData.pwd.value)){
            MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName("tips_pwd_empty"))
            return false
        }
        //判断格式
        if(ptRegisterPageData.pwd.value?.matches(pwdRegex) != true) {
            MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName("tips_pwd_mismatch"))
            return false
        }
        //判断是否为空
        if(TextUtils.isEmpty(ptRegisterPageData.code.value)){
            MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName("tips_code_empty"))
            return false
        }
        //判断格式
        if(ptRegisterPageData.code.value?.matches(codeRegex) != true) {
            MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName("tips_code_mismatch"))
            return false
        }
        return true
    }

    /**
     * The three lambdas handle the setup before the request, the request itself and its result.
     * The `!!` reads below rely on validateFormData having rejected null and empty values.
     */
    override fun ptRegister() {
        if(!validateFormData()){
            return
        }
        RunnableHandler.runWithCoroutine({
            MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)

        }, {
            val registData = RegisterData()
            registData.email = ptRegisterPageData.email.value!!
            registData.password = ptRegisterPageData.pwd.value!!
            registData.verifyCode = ptRegisterPageData.code.value!!
            UserTaskPresenter.register(registData)
        }, {
            MgXLoading.hideLoading()
            if(it.res.isSuccess()){
                val curLoginEmail = ptRegisterPageData.email.value
                // The saved password is the toMd5Pwd form of the password. Its plain length is
                // stored separately under its own key.
                val curPwd = ptRegisterPageData.pwd.value!!.toMd5Pwd()
                SharedPreferencesUtils.setMap(
                    ArrayMap<String,Any?>().apply {
                        put(IThirdAuthPresenter.SP_KEY_LASTLOGINEMAIL, curLoginEmail)
                        put(IThirdAuthPresenter.SP_KEY_LASTLOGINPWDLENGHT, ptRegisterPageData.pwd.value!!.length)
                        put(IThirdAuthPresenter.SP_KEY_LASTLOGINPWD, curPwd)
                    }
                )
            }
            // Runs for both success and failure, so the view model decides what to show for a
            // failed registration.
            sdkUiViewModel.handleLoginResult(it)
        })
    }

    /**
     * Only the email is validated here, because the code field is not needed until registration.
     */
    override fun getPtRegisterCode() {
        if(!validateEmail()){
            return
        }
        RunnableHandler.runWithCoroutine({
            MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)

        }, {
            UserTaskPresenter.sendEmailCode(ptRegisterPageData.email.value!!, EmailCodeType.REGISTER.type)
        }, {
            MgXLoading.hideLoading()
            if(it.res.isSuccess()){
                // The countdown starts only after a successful send, so a failed request leaves
                // the button enabled for an immediate retry.
                CountDown.startCount(maxCd, curCd)
                MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName("tips_email_send"))
            }else {
                // The generic failure text is used when the server message is blank or the code is
                // a timeout or no-response. Otherwise the server's own message is shown, and the
                // `!!` holds because a null message would have taken the first branch.
                if(it.res.msg.isNullOrBlank() || it.res.code == CommonStatusCode.TIMEOUT.code || it.res.code == CommonStatusCode.FAIL_NORESPONE.code) {
                    MgToast.showLongTimeToast(ContextUtil.currentActivity, ResourceUtil.findStringByName("tips_email_fail"))
                }
                else {
                    MgToast.showLongTimeToast(ContextUtil.currentActivity, it.res.msg!!)
                }
            }
        })
    }

}
