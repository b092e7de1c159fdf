/*
 * Base for every SDK page. It inflates the layout given to its constructor, then calls initView
 * from onViewCreated, so subclasses bind views only once they exist. sdkUiViewModel is looked up
 * from the host on each access, so it works only while the page is attached to a SdkUiActivity.
 * The find helpers resolve views by id or by resource name and return null when there is no view
 * or no match. newInstance needs an accessible no-argument constructor.
 */
package com.prinoren.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.prinoren.ui.SdkUiActivity
import com.prinoren.ui.SdkUiViewModel

/**
 * SDK界面的页面：加载 layoutId 的布局，视图建好后交给页面的 presenter 绑定
 */
abstract class BaseFragment(private val layoutId: Int) : Fragment() {
    val sdkUiViewModel: SdkUiViewModel
        get() = (requireActivity() as SdkUiActivity).sdkUiViewModel

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    abstract fun initView()

    /**
     * 输入框显示 presenter 放进页面数据的值：只在与输入框的文字不同时写入，
     * 输入框的 TextWatcher 再写回同一个值，不会循环
     */
    fun showData(vararg fields: Pair<Int, LiveData<String>>) = fields.forEach { (id, data) ->
        data.observe(this) { value -> findViewById<TextView>(id)?.run { if (text.toString() != value.orEmpty()) setText(value) } }
    }

    // 找不到视图时都返回 null
    fun findView(id: Int): View? = view?.findViewById(id)

    @JvmName("findViewTyped")
    fun <T : View?> findView(id: Int): T? = findViewById(id)

    fun findView(name: String): View? = findView(idOf(name))

    @JvmName("findViewTypedByName")
    fun <T : View?> findView(name: String): T? = findViewById(idOf(name))

    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewById(id: Int): T? = view?.findViewById<View>(id) as T?

    fun <T : View?> findViewById(name: String): T? = findViewById(idOf(name))

    private fun idOf(name: String) = requireContext().resources.getIdentifier(name, "id", requireContext().packageName)

    companion object {
        @JvmStatic
        fun <T : BaseFragment> newInstance(clazz: Class<T>): T = clazz.getDeclaredConstructor().newInstance()
    }
}
