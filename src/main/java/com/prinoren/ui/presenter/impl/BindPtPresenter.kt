/*
 * Runs a page that binds an email and password to the account held in
 * CommonDataDepot.loginResultLiveData. initView copies the fragment's arguments into
 * bindPtPageData, mirrors the three text fields into its LiveData and wires the back, send-code
 * and bind buttons. Sending a code checks the email, requests the code on a coroutine behind a
 * loading overlay, and on success starts a countdown in curCd that an observer draws on the
 * button. Binding checks all three fields and sends a request built from the stored login result.
 * On success it saves the email, then either refreshes the login result and goes back, or opens
 * the login page prefilled.
 */
package com.prinoren.ui.presenter.impl

import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import androidx.collection.ArrayMap
import androidx.lifecycle.MutableLiveData
import com.prinoren.core.common.constant.CommonStatusCode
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
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.task.bean.request.BindPtData
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.constant.EmailCodeType
import com.prinoren.ui.fragment.BindPtFragment
import com.prinoren.ui.model.BindPtPageData
import com.prinoren.ui.presenter.IBindPtPresenter
import java.lang.ref.WeakReference

class BindPtPresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val bindPtPageData: BindPtPageData
) : IBindPtPresenter {
    /**
     * Start value handed to CountDown.startCount after a code is sent; the send button stays
     * disabled while curCd is above zero.
     */
    private val maxCd = 60
    /**
     * Remaining cooldown; it starts at 0 so the send button is enabled at first. CountDown writes
     * it and the observer in initView reads it.
     */
    var curCd = MutableLiveData(0)
    /**
     * Set only in initView, so reading it earlier throws UninitializedPropertyAccessException; the
     * weak reference does not keep the fragment from being collected.
     */
    lateinit var weakFragment: WeakReference<BindPtFragment>

    /**
     * Each pattern is built from a string resource on first use, and SYNCHRONIZED makes concurrent
     * first reads share one instance; matches() then requires the whole input to fit the pattern.
     */
    private val emailRegex:Regex by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
        Regex(ResourceUtil.findStringByName("regex_email"))
    }
    private val pwdRegex:Regex by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
        Regex(ResourceUtil.findStringByName("regex_pwd"))
    }
    private val codeRegex:Regex by lazy (LazyThreadSafetyMode.SYNCHRONIZED){
        Regex(ResourceUtil.findStringByName("regex_code"))
    }

    override fun initView(bindPtFragment: BindPtFragment) {
        // Only keys that are present change the flags, and a value that is not a Boolean makes the
        // cast throw ClassCastException.
        bindPtFragment.arguments?.let { args ->
            (args.get("isFromUserCenter"))?.let { value ->
                bindPtPageData.isFromUserCenter = value as Boolean
            }
            (args.get("isFromPayment"))?.let { value ->
                bindPtPageData.isFromPayment = value as Boolean
            }
        }

        // Assigned before the observer is registered, since the observer reads it on every
        // emission.
        weakFragment = WeakReference(bindPtFragment)
        // Show the remaining cooldown on the send-code button while it counts down
        curCd.observe(bindPtFragment) {
            // The observer is bound to the fragment's lifecycle; for example a value of 42
            // disables the button and formats 42 into send_email_code_cd, and 0 re-enables it with
            // the plain label.
            weakFragment.get()?.let { fragment ->
                fragment.findViewById<PixelationButton>(R.id.send_email_code)?.let { btn ->
                    if (it > 0) {
                        btn.isEnabled = false
                        btn.text = Html.fromHtml(String.format(ResourceUtil.findStringByName("send_email_code_cd"), it))
                    } else {
                        btn.isEnabled = true
                        btn.text = ResourceUtil.findStringByName("send_email_code")
                    }
                }
            }
        }

        bindPtFragment.findView(R.id.back)?.setOnClickListener {
            sdkUiViewModel.onBackPressed()
        }
        bindPtFragment.findView(R.id.send_email_code)?.setOnClickListener {
            getBindPtCode()
        }
        bindPtFragment.findView(R.id.bind_btn)?.setOnClickListener {
            bind()
        }
        bindPtFragment.findViewById<PixelationEditText>(R.id.email)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke replaces the LiveData value with the field's full text, so the
                // validators always see the current input.
                bindPtPageData.email.value = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {


            }
        })
        bindPtFragment.findViewById<PixelationEditText>(R.id.pwd)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                bindPtPageData.pwd.value = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        bindPtFragment.findViewById<PixelationEditText>(R.id.code_edit)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                bindPtPageData.code.value = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

    }

    /**
     * Returns at the first failure and shows one toast; the empty check runs first, so null or ""
     * gets the empty tip rather than the mismatch tip.
     */
    private fun validateEmail(): Boolean {
        if (TextUtils.isEmpty(bindPtPageData.email.value)) {
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName("tips_email_empty")
            )
            return false
        }
        // The "!= true" test treats a null value as a mismatch.
        if (bindPtPageData.email.value?.matches(emailRegex) != true) {
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName("tips_email_mismatch")
            )
            return false
        }
        return true
    }

    override fun getBindPtCode() {
        // After this check the email is non-empty, which the "!!" in the request lambda depends
        // on.
        if (!validateEmail()) {
            return
        }
        // The three lambdas run in order: show the loading overlay, perform the request, then
        // handle its result; a null sdkUiActivity makes the first one throw.
        RunnableHandler.runWithCoroutine({
            MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
        }, {
            UserTaskPresenter.sendEmailCode(bindPtPageData.email.value!!,EmailCodeType.BINDPT.type)
        }, {
            MgXLoading.hideLoading()
            if (it.res.isSuccess) {
                // The countdown starts only on success, so after a failure the button stays
                // enabled for a retry.
                CountDown.startCount(maxCd, curCd)
                MgToast.showLongTimeToast(
                    ContextUtil.currentActivity,
                    ResourceUtil.findStringByName("tips_email_send"))
            } else {
                // The server message is shown only if it is non-blank and the code is neither
                // TIMEOUT nor FAIL_NORESPONE; a timeout with a message, for example, still gets
                // the generic tips_email_fail text.
                if (it.res.msg?.isNotBlank() == true && it.res.code != CommonStatusCode.TIMEOUT.code && it.res.code != CommonStatusCode.FAIL_NORESPONE.code) {
                    MgToast.showLongTimeToast(ContextUtil.currentActivity, it.res.msg!!)
                } else {
                    MgToast.showLongTimeToast(
                        ContextUtil.currentActivity,
                        ResourceUtil.findStringByName("tips_email_fail")
                    )
                }
            }
        })

    }

    /**
     * Checks run in a fixed order: email, password empty, password pattern, code empty, code
     * pattern; the first failure shows its toast and stops the rest.
     */
    private fun validateFormData(): Boolean {
        if (!validateEmail()) {
            return false
        }
        if (TextUtils.isEmpty(bindPtPageData.pwd.value)) {
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName("tips_pwd_empty")
            )
            return false
        }
        if (bindPtPageData.pwd.value?.matches(pwdRegex) != true) {
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName("tips_pwd_mismatch")
            )
            return false
        }
        if (TextUtils.isEmpty(bindPtPageData.code.value)) {
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName("tips_code_empty")
            )
            return false
        }
        if (bindPtPageData.code.value?.matches(codeRegex) != true) {
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName("tips_code_mismatch")
            )
            return false
        }
        return true
    }

    override fun bind() {
        if (!validateFormData()) {
            return
        }
        // Without a login result the bind stops here and shows no toast.
        if (CommonDataDepot.loginResultLiveData.value == null) {
            return
        }
        // This form also takes a weak reference to the view model and passes it to the result
        // lambda, which skips all success handling when that model has been collected.
        RunnableHandler.runWithCoroutine({
            MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
        }, {
            val data = BindPtData()
            // The account fields are read inside the request lambda, so they reflect the login
            // result when the request runs, not when the button was pressed.
            data.accountType = CommonDataDepot.loginResultLiveData.value!!.platformId
            data.email = bindPtPageData.email.value!!
            data.password = bindPtPageData.pwd.value!!
            data.verifyCode = bindPtPageData.code.value!!
            data.platformUId = CommonDataDepot.loginResultLiveData.value!!.platformUId
            data.thirdUId = CommonDataDepot.loginResultLiveData.value!!.thirdUId
            data.authToken = CommonDataDepot.loginResultLiveData.value!!.authToken
            UserTaskPresenter.bindPt(data)
        }, WeakReference(sdkUiViewModel), { result, model ->
            MgXLoading.hideLoading()
            if (result.res.isSuccess) {
                val activity = SdkUiActivity.sdkUiActivity
                activity?.let {
                    model?.let { vm ->
                        val map: MutableMap<String, Any?> = ArrayMap()
                        map[IThirdAuthPresenter.SP_KEY_LASTLOGINEMAIL] = bindPtPageData.email.value
                        map[IThirdAuthPresenter.SP_KEY_LASTLOGINPWDLENGHT] = null
                        map[IThirdAuthPresenter.SP_KEY_LASTLOGINPWD] = null
                        SharedPreferencesUtils.setMap(map)
                        // The flags come from the view model's own bindPtPresenter, not from this
                        // instance.
                        if (vm.bindPtPresenter.bindPtPageData.isFromUserCenter || vm.bindPtPresenter.bindPtPageData.isFromPayment) {
                            // Assumes the login result is still set; if it were cleared during the
                            // request the "!!" throws.
                            val loginResult = CommonDataDepot.loginResultLiveData.value!!
                            loginResult.email = result.email
                            loginResult.phone = result.phone
                            // postValue delivers the updated email and phone to observers later on
                            // the main thread.
                            CommonDataDepot.loginResultLiveData.postValue(loginResult)
                            MgToast.showLongTimeToast(
                                ContextUtil.currentActivity,
                                ResourceUtil.findStringByName("userCenter_tips_bindPt_success")
                            )
                            vm.onBackPressed()
                        } else {
                            MgToast.showLongTimeToast(
                                ContextUtil.currentActivity,
                                ResourceUtil.findStringByName("bindPt_tips_success")
                            )
                            // Otherwise the login page gets the bound email and an empty password
                            // before it is shown.
                            vm.ptLoginPresenter.ptLoginPageData.email.postValue(
                                bindPtPageData.email.value
                            )
                            vm.ptLoginPresenter.ptLoginPageData.pwd.postValue("")
                            vm.showFragment(it, "TAG_PAGE_LOGIN_PT")
                        }
                    }
                }
            } else {
                // The server message is suppressed for FAIL_NORESPONE, FAIL_SIGNATURE_ERROR or an
                // empty message; unlike the send-code path, TIMEOUT is not in this list.
                if (result.res.code != CommonStatusCode.FAIL_NORESPONE.code && result.res.code != CommonStatusCode.FAIL_SIGNATURE_ERROR.code && !TextUtils.isEmpty(result.res.msg)) {
                    MgToast.showLongTimeToast(
                        ContextUtil.currentActivity,
                        result.res.msg!!
                    )
                } else {
                    MgToast.showLongTimeToast(
                        ContextUtil.currentActivity,
                        ResourceUtil.findStringByName("bindPt_tips_fail")
                    )
                }
            }
        })
    }
}
