/*
 * Robolectric tests for the core SDK widgets: alert dialogs, loading overlays, toasts, HTML-link
 * text, the custom edit text and spinner, a fragment page stack and the web dialog. Each test
 * calls a widget on one FragmentActivity and then runs idle(), so that queued shows, dismissals
 * and fragment commits finish before the asserts. The asserts read results through Robolectric
 * shadows. In the page-stack test, a container with the pages id must be the content view before
 * open() adds pages into it.
 */
package com.prinoren.core.widget

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.prinoren.core.R
import com.prinoren.core.app.TestSdkApplication
import com.prinoren.core.ui.widget.PixelationEditText
import com.prinoren.core.ui.widget.PixelationSpinner
import com.prinoren.core.ui.widget.PixelationTextView
import com.prinoren.core.ui.widget.webview.WebDialog
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = TestSdkApplication::class)
class CoreWidgetTest {
    /**
     * View id for the page container. open() adds fragments into it, so a view with this id must
     * already be in the content view.
     */
    private val pages = View.generateViewId()
    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity, already
     * taken through create, start and resume by setup().
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * Runs every task that is due on the main looper. Without it, posted dialog shows, dismissals
     * and fragment commits would not have happened yet when the next assert runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun dialogsShowTheirMessageAndCallTheClickedButton() {
        val clicks = ArrayList<String>()
        // The arguments are the message, then the positive label and action, then the negative
        // label and action. The negative click below must record only "no".
        MgDialog.showDialog(activity, "Leave?", "Yes", { clicks += "yes" }, "No", { clicks += "no" })
        idle()
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Leave?", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Both the MgDialog flag and the dialog itself must report closed, so a stale flag would
        // fail the test.
        assertFalse(MgDialog.isShowing() || dialog.isShowing)

        // A null last argument leaves only the positive button.
        MgXDialog.showDialog(activity, "Bind now?", "OK", { clicks += "ok" }, null)
        idle()
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(MgXDialog.isShowing() && dialog.isShowing)
        assertEquals("Bind now?", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // "no" comes from the first dialog and "ok" from the second. Neither "yes" nor a duplicate
        // may appear.
        assertEquals(listOf("no", "ok"), clicks)
        assertFalse(MgXDialog.isShowing() || dialog.isShowing)
        // After both dialogs close, the support fragment manager must hold no fragments.
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun loadingShowsAndHides() {
        MgLoading.showLoading(activity, "Loading")
        idle()
        var dialog = ShadowDialog.getLatestDialog()
        assertTrue(MgLoading.isShowing() && dialog.isShowing)
        // Takes the message's container and that container's parent. The outer view must have a
        // plain colour background, and the inner one must have some other drawable.
        val box = dialog.findViewById<TextView>(R.id.message)!!.parent as View
        assertTrue((box.parent as View).background is ColorDrawable && box.background !is ColorDrawable)
        assertEquals("Loading", dialog.findViewById<TextView>(R.id.message)!!.text)
        MgLoading.hideLoading()
        idle()
        assertFalse(MgLoading.isShowing() || dialog.isShowing)
        // 刚显示就关掉
        MgLoading.showLoading(activity)
        MgLoading.hideLoading()
        MgXLoading.showLoading(activity)
        MgXLoading.hideLoading()
        idle()
        assertFalse(MgLoading.isShowing() || MgXLoading.isShowing())

        MgXLoading.showLoading(activity, "Paying")
        idle()
        dialog = ShadowDialog.getLatestDialog()
        assertTrue(MgXLoading.isShowing() && dialog.isShowing)
        assertEquals("Paying", dialog.findViewById<TextView>(R.id.message)!!.text)
        MgXLoading.hideLoading()
        idle()
        assertFalse(MgXLoading.isShowing() || dialog.isShowing)
    }

    @Test
    fun aDialogRestoredWithItsActivityCloses() {
        // Uses its own controller so that this activity can be recreated without touching the
        // shared one.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        MgDialog.showDialog(controller.get(), "Leave?", "Yes", {}, "No", {})
        idle()
        // Recreation destroys the activity and restores its saved fragment state into a new
        // instance.
        controller.recreate()
        // Moves the looper clock 400 ms forward, so delayed tasks posted during restore also run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(controller.get().fragmentManager.fragments.isEmpty())
    }

    @Test
    fun toastShowsItsText() {
        // The text contains HTML tags, but the shown text must be "Saved ok", so the toast renders
        // its text as HTML.
        MgToast.showShortTimeToast(activity, "Saved <b>ok</b>")
        idle()
        assertEquals("Saved ok", (ShadowToast.getLatestToast().view as TextView).text.toString())
    }

    @Test
    fun htmlLinkReportsFlagAndText() {
        val view = activity.layoutInflater.inflate(com.prinoren.core.ui.R.layout.login_agreement, null)
        val agreement = view.findViewById<PixelationTextView>(com.prinoren.core.ui.R.id.lb_agreement)!!
        var clicked = ""
        // The listener gets a flag and the link text, and the test joins them as "flag:text".
        agreement.onHtmlClickListener = object : PixelationTextView.OnHtmlClickListener {
            override fun onHtmlClick(flag: String, text: String) {
                clicked = "$flag:$text"
            }
        }
        activity.setContentView(view)
        idle()
        val layout = agreement.layout
        // The offset of 3 lands inside the link text rather than on its first character, so the
        // touch hits the link span.
        val offset = agreement.text.indexOf("Privacy Policy") + 3
        val line = layout.getLineForOffset(offset)
        // getPrimaryHorizontal and the line top and bottom are layout coordinates. Adding the
        // total padding turns them into view coordinates at the vertical middle of the line.
        val x = layout.getPrimaryHorizontal(offset) + agreement.totalPaddingLeft
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + agreement.totalPaddingTop
        // A down and an up at the same point make a tap, which the link handling turns into one
        // click.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val now = SystemClock.uptimeMillis()
            agreement.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
        }
        assertEquals("privacypolicy:Privacy Policy", clicked)
    }

    @Test
    fun pixelationWidgetsKeepWhatTheirXmlSets() {
        val page = activity.layoutInflater.inflate(com.prinoren.ui.R.layout.fragment_login_pt, null)
        // Builds an AttributeSet from attribute-id and value pairs, as if they had been read from
        // XML.
        fun attrs(vararg pairs: Pair<Int, String>) = Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()
        // A password field whose right icon comes from XML.
        val plainIconPwd = PixelationEditText(activity, attrs(android.R.attr.inputType to "textPassword", android.R.attr.drawableRight to "@drawable/icon_pwd"))
        // A field that is not a password field, with the actionNext keyboard action set in XML.
        val next = PixelationEditText(activity, attrs(android.R.attr.imeOptions to "actionNext", android.R.attr.drawableRight to "@drawable/icon_pwd_see_img"))
        activity.setContentView(LinearLayout(activity).apply { addView(page); addView(plainIconPwd); addView(next) })
        idle()
        // 非密码框的右侧图标一直显示，状态列表按 XML 的状态，XML 的键盘动作保留
        assertEquals(listOf(android.R.attr.state_selected), (next.compoundDrawables[2] as StateListDrawable).getStateSet(0).toList())
        // Masking keeps just the action bits, because imeOptions can also carry flags.
        assertEquals(EditorInfo.IME_ACTION_NEXT, next.imeOptions and EditorInfo.IME_MASK_ACTION)
        // 密码框聚焦后显示右侧的切换图标，点一下换成另一个状态的图标
        val pwd = page.findViewById<PixelationEditText>(com.prinoren.ui.R.id.pwd)!!
        pwd.requestFocus()
        // The right icon only has to exist once the field has focus. The instance captured here is
        // compared after the toggle.
        val masked = pwd.compoundDrawables[2]!!
        pwd.togglePwdType(false)
        // After togglePwdType(false), the right drawable must be a different object.
        assertNotSame(masked, pwd.compoundDrawables[2]!!)
        plainIconPwd.requestFocus()
        assertNotNull(plainIconPwd.compoundDrawables[2])
        // A spinner built with no attributes must still have a background.
        assertNotNull(PixelationSpinner(activity, attrs()).background)
    }

    /**
     * Bare fragment with an empty View, so that transactions have a page to show, hide and remove.
     */
    class Page : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            View(inflater.context)
    }

    /** Opens a page the way the SDK UI does: hide the shown one, add the new one, maybe with a back-stack entry. */
    private fun open(tag: String, entry: String? = null, stack: Boolean = true) {
        val fm = activity.supportFragmentManager
        val ft = fm.beginTransaction()
        // fragments are in the order they were added, so this picks the newest visible page, which
        // is the one being covered.
        fm.fragments.lastOrNull { !it.isHidden }?.let { ft.hide(it) }
        // With stack = false the transaction is not on the back stack and can never be popped. A
        // null entry gives an unnamed back-stack entry.
        if (stack) ft.addToBackStack(entry)
        val page = Page()
        ft.add(pages, page, tag).show(page).commitAllowingStateLoss()
        idle()
    }

    @Test
    fun pageStackPopsByNameAndKeepsHiddenPages() {
        activity.setContentView(FrameLayout(activity).apply { id = pages })
        val fm = activity.supportFragmentManager
        fun tags() = fm.fragments.map { it.tag }
        open("HOME", stack = false)
        open("PT", "PT")
        open("REGISTER")
        open("FINDPWD")
        assertEquals(listOf("HOME", "PT", "REGISTER", "FINDPWD"), tags())
        // Only the newest page is visible. The three covered pages stay hidden, not removed.
        assertEquals(listOf(true, true, true, false), fm.fragments.map { it.isHidden })
        assertTrue(fm.findFragmentByTag("FINDPWD")!!.isVisible)
        val register = fm.findFragmentByTag("REGISTER")!!
        // Hiding does not move a fragment out of RESUMED.
        assertEquals(Lifecycle.State.RESUMED, register.lifecycle.currentState)

        // With flags 0 the pop is not inclusive. It undoes the REGISTER and FINDPWD transactions,
        // including their hide of the page under them, and leaves the PT entry.
        fm.popBackStackImmediate("PT", 0)
        assertEquals(listOf("HOME", "PT"), tags())
        assertTrue(fm.findFragmentByTag("PT")!!.isVisible)
        assertEquals(Lifecycle.State.DESTROYED, register.lifecycle.currentState)
        // Only the HOME and PT views remain in the container. The popped pages' views are gone.
        assertEquals(2, activity.findViewById<ViewGroup>(pages)!!.childCount)

        // popBackStack is asynchronous, so the tags do not change until the looper runs.
        fm.popBackStack()
        assertEquals(listOf("HOME", "PT"), tags())
        idle()
        assertEquals(listOf("HOME"), tags())
        assertTrue(fm.findFragmentByTag("HOME")!!.isVisible)

        open("PT", "PT")
        open("ALERTBIND", "ALERTBIND")
        // Removes ALERTBIND outside the back stack, before popping every entry with
        // POP_BACK_STACK_INCLUSIVE.
        fm.beginTransaction().remove(fm.findFragmentByTag("ALERTBIND")!!).commitNowAllowingStateLoss()
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        assertEquals(listOf("HOME"), tags())
        assertTrue(fm.findFragmentByTag("HOME")!!.isVisible)
        // With the stack now empty, another pop has nothing to do and returns false.
        assertFalse(fm.popBackStackImmediate(null, 0))
    }

    @Test
    fun webDialogLoadsItsPage() {
        var dismissed = false
        val url = "http://127.0.0.1:8080/notice.html"
        val dialog = WebDialog(activity, url)
        dialog.onDismissListener = { dismissed = true }
        dialog.show()
        val webView = dialog.findViewById<WebView>(com.prinoren.core.ui.R.id.sdk_webView)!!
        // The shadow keeps the last URL loaded, which must be exactly the URL passed to the
        // constructor.
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(WebDialog.isShowing())
        // close() must dismiss the shown dialog and fire onDismissListener.
        WebDialog.close()
        assertTrue(dismissed && !WebDialog.isShowing())
    }
}
