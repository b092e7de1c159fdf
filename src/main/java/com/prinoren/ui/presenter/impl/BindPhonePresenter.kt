/*
 * Drives the bind-phone screen. initView fills an area-code spinner from the cached area list in
 * CommonDataDepot, preselects the area matching the device region, and wires the phone and code
 * fields so each keystroke is copied into BindPhonePageData. That page data is the state shared
 * between the views and the actions: bindPhone reads it, checks it with validateFormData, then
 * sends the request behind a loading overlay. On success it rewrites the logged-in entity's phone
 * and closes the screen through the view model. initView must run first, since it attaches every
 * listener.
 */
package com.prinoren.ui.presenter.impl

import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckedTextView
import androidx.appcompat.widget.AppCompatSpinner
import com.prinoren.core.common.bean.BasicInfo
import com.prinoren.core.common.constant.CommonStatusCode
import com.prinoren.core.common.util.ContextUtil
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler
import com.prinoren.core.ui.widget.PixelationEditText
import com.prinoren.core.widget.MgToast
import com.prinoren.core.widget.MgXLoading
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.ui.R
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiViewModel
import com.prinoren.ui.fragment.BindPhoneFragment
import com.prinoren.ui.model.BindPhonePageData
import com.prinoren.ui.presenter.IBindPhonePresenter
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.Locale

internal class BindPhonePresenter(
    override val sdkUiViewModel: SdkUiViewModel,
    override val bindPhonePageData: BindPhonePageData
) : IBindPhonePresenter {

    /**
     * Also stored as the area code while nothing real is chosen, so validateFormData can reject it
     * like an empty code.
     */
    private val tipsItem = "tipsItem" //未选中的提示item
    /**
     * The pattern comes from a string resource and is only read on the first validation that
     * reaches the phone check.
     */
    private val phoneRegex by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
        Regex(ResourceUtil.findStringByName("regex_phone"))
    }
    /**
     * Set at the start of initView; reading it before initView runs throws. It is held weakly so
     * the presenter does not keep the fragment reachable.
     */
    lateinit var weakFragment: WeakReference<BindPhoneFragment>


    override fun initView(bindPhoneFragment: BindPhoneFragment) {
        weakFragment = WeakReference(bindPhoneFragment)
        // Without the cached area list there is nothing to choose from, so the page backs out
        // before any view is wired.
        if (CommonDataDepot.areaResult == null) {
            sdkUiViewModel.onBackPressed()
            return
        }
        //进行地区列表初始化
        val areaCodes = LinkedList<String>()
        val areaNames = LinkedList<String>()
        var defaultValue: String? = null
        // If several areas match the device region, the last match wins as the default.
        CommonDataDepot.areaResult!!.areaJson!!.forEach {
            if (it.areaFlag.uppercase(Locale.getDefault())
                == BasicInfo.getInstance().regions.uppercase(Locale.getDefault())
            ) {
                defaultValue = it.areaCode.toString()
            }
            // areaCodes and areaNames are filled in the same order, so a spinner position is also
            // an index into areaCodes.
            areaCodes.add(it.areaCode.toString())
            areaNames.add("${it.areaName}  +${it.areaCode}")
        }
        //添加首行提示
        areaCodes.add(0, tipsItem)
        areaNames.add(0, ResourceUtil.findStringByName("bindPhone_hint_areaCode"))
        val adapter = object : ArrayAdapter<String>(
            SdkUiActivity.sdkUiActivity!!,
            R.layout.item_select,
            areaNames
        ) {
            override fun getDropDownView(
                position: Int,
                convertView: View?,
                parent: ViewGroup
            ): View {
                val v = super.getDropDownView(position, convertView, parent)
                // The last row only gets the plain background color. Its text color and underline
                // are left as the layout gives them.
                if (position == count - 1) {
                    v.background = ColorDrawable(ResourceUtil.findColorByName("bgcolor_default"))
                } else {
                    if (isEnabled(position)) {
                        if (v is CheckedTextView) {
                            v.setTextColor(ResourceUtil.findColorByName("textcolor_default"))
                        }
                        v.background = ResourceUtil.findDrawableByName("view_underline")
                    } else {
                        if (v is CheckedTextView) {
                            v.setTextColor(ResourceUtil.findColorByName("textcolor_disable"))
                        }
                        v.background = ResourceUtil.findDrawableByName("view_underline_disable")
                    }
                }
                return v
            }

            // Position 0 is the hint row, so it shows as disabled and can't be picked from the
            // dropdown.
            override fun isEnabled(position: Int): Boolean {
                return if (position == 0) {
                    false
                } else {
                    true
                }
            }
        }
        adapter.setDropDownViewResource(R.layout.item_single_choice)
        val spinner = bindPhoneFragment.findViewById<AppCompatSpinner>(R.id.spinner)
        spinner?.adapter = adapter
        spinner?.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // This also runs for the spinner's initial selection. If that is position 0,
                    // it stores tipsItem.
                    bindPhonePageData.areaCode = areaCodes[position]
                }
            }
        adapter.notifyDataSetChanged()
        // A code already in the page data is kept; the region default only fills an empty one.
        if (!defaultValue.isNullOrEmpty() && bindPhonePageData.areaCode.isNullOrEmpty()) {
            bindPhonePageData.areaCode = defaultValue
        }
        //设置值
        if (TextUtils.isEmpty(bindPhonePageData.areaCode)) bindPhonePageData.areaCode = tipsItem
        if (bindPhonePageData.areaCode != tipsItem) {
            // With the example lists and a default of "1", indexOf returns 2 and the spinner opens
            // on that area.
            spinner?.setSelection(areaCodes.indexOf(bindPhonePageData.areaCode))
        }

        bindPhoneFragment.findView(R.id.back)?.setOnClickListener { sdkUiViewModel.onBackPressed() }
        bindPhoneFragment.findViewById<PixelationEditText>(R.id.phone)
            ?.addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                // The whole current text is copied on each change, so the page data always matches
                // what the field shows.
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    bindPhonePageData.phone.value = text.toString()
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        bindPhoneFragment.findViewById<PixelationEditText>(R.id.code)
            ?.addTextChangedListener(object :
                TextWatcher {
                override fun beforeTextChanged(
                    text: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                // Same copying as the phone field, but into the code value.
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    bindPhonePageData.code.value = text.toString()
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        bindPhoneFragment.findView(R.id.get_code)?.setOnClickListener {
            getBindPhoneCode()
        }
        bindPhoneFragment.findView(R.id.bind_btn)?.setOnClickListener {
            bindPhone()
        }

    }

    /**
     * 校验表单数据
     */
    private fun validateFormData(): Boolean {
        // Checks run in order: area, empty phone, then phone pattern. Only the first failure is
        // shown as a toast.
        if (TextUtils.isEmpty(bindPhonePageData.areaCode) || tipsItem == bindPhonePageData.areaCode) {
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName("bindPhone_hint_areaCode")
            )
            return false
        } else if (TextUtils.isEmpty(bindPhonePageData.phone.value)) {
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName("bindPhone_hint_phone")
            )
            return false
        } else if (bindPhonePageData.phone.value?.let { phoneRegex.matches(it) } != true) {
            MgToast.showLongTimeToast(
                ContextUtil.currentActivity,
                ResourceUtil.findStringByName("bindPhone_phone_mismatch")
            )
            return false
        } else {
            return true
        }

    }

    /**
     * 绑定手机
     */
    override fun bindPhone() {
        // Nothing is sent and no loading is shown when the form is invalid.
        if (!validateFormData()) {
            return
        }
        // preBlock shows the overlay, suspendBlock makes the request, and postBlock hides the
        // overlay before handling the result.
        RunnableHandler.runWithCoroutine(
            preBlock = {
                MgXLoading.showLoading(SdkUiActivity.sdkUiActivity!!)
            },
            suspendBlock = {
                UserTaskPresenter.bindPhone(
                    CommonDataDepot.loginResultLiveData.value!!.platformUId,
                    CommonDataDepot.loginResultLiveData.value!!.authToken,
                    bindPhonePageData.areaCode!!,
                    bindPhonePageData.phone.value!!
                )
            },
            postBlock = {
                MgXLoading.hideLoading()
                if (it.res.isSuccess) {
                    // The cached entity object is edited and then posted again, so observers are
                    // notified about the same instance.
                    val entity = CommonDataDepot.loginResultLiveData.value!!
                    // With area "86" and phone "12345", the stored text is "(+86) 12345".
                    entity.phone = "(+${bindPhonePageData.areaCode})"+" ${bindPhonePageData.phone.value}"
                    //注意，postValue是异步（非立即）更新
                    CommonDataDepot.loginResultLiveData.postValue(entity)
                    MgToast.showLongTimeToast(
                        ContextUtil.currentActivity,
                        ResourceUtil.findStringByName("bindPhone_tips_success")
                    )
                    // The screen is closed right after posting, so it may close before observers
                    // have seen the new phone.
                    sdkUiViewModel.onBackPressed()
                } else {
                    // When the server gives no message, a generic no-response text is shown
                    // instead.
                    if (TextUtils.isEmpty(it.res.msg)) {
                        MgToast.showLongTimeToast(
                            ContextUtil.currentActivity,
                            CommonStatusCode.FAIL_NORESPONE.des
                        )
                        // This label return leaves only the postBlock lambda, skipping the toast
                        // below.
                        return@runWithCoroutine
                    }
                    MgToast.showLongTimeToast(
                        ContextUtil.currentActivity,
                        it.res.msg!!
                    )
                }
            }
        )
    }

    /**
     * 获取验证码
     */
    override fun getBindPhoneCode() {

    }
}
