/*
 * Plays one player through the VIP centre against the fake server. The account's paid amount and
 * the shared config are set first, then the page is opened and driven by view names through the
 * gift, service and contact tabs. The extension helpers read the formatted resource text, the
 * clipboard, visibility and browser intents, so the asserts compare against the app's own strings
 * rather than literal copies.
 */
package com.prinoren.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.ui.widget.PixelationCheckedTextView
import com.prinoren.task.CommonDataDepot
import com.prinoren.task.UserTaskPresenter
import com.prinoren.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** 在VIP中心看点数和等级、切换标签、领礼包码、找VIP客服和打开社区的玩家 */
class VipCenterTest : SdkUiTestBase() {
    /**
     * Fills a named string resource with String.format, e.g. tip("vipCenter_vip_level", "V0")
     * gives that template with V0 put in.
     */
    private fun tip(name: String, vararg args: Any) = String.format(ResourceUtil.findStringByName(name), *args)

    /**
     * Fails with a NullPointerException when nothing was copied, because primaryClip is null then.
     */
    private fun SdkUiActivity.clip() = (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    private fun SdkUiActivity.shown(name: String) = view(name).visibility == View.VISIBLE

    /**
     * Pops started intents until Robolectric's queue is empty and keeps the last ACTION_VIEW one,
     * so each call sees only links opened since the previous call; with none it throws.
     */
    private fun SdkUiActivity.browsed() = generateSequence { shadowOf(this).nextStartedActivity }
        .last { it.action == Intent.ACTION_VIEW }.dataString

    @Test
    fun vipCentreShowsThePointsSwitchesTabsCopiesTheCodesAndOpensTheLinks() {
        val login = register("v@example.com", "secret1")
        CommonDataDepot.loginResultLiveData.value = login
        // Set on the server account before the page opens; the page's figures arrive
        // asynchronously, which is why the points are awaited before the other asserts.
        server.accounts[login.platformUId]!!.paidCents = 5000
        CommonDataDepot.configLiveData.value!!.apply {
            // Only the part before the bar is shown and copied as the WhatsApp id, as the service
            // asserts below check.
            whatsAppId = "vip123|https://wa.me/vip123"
            giftDetails = "100 gems"
            communityAddress = "https://www.facebook.com/groups/game"
            communityDiscordAddress = "https://discord.gg/game"
        }
        val ui = open("TAG_PAGE_VIPCENTER")
        // 服务器上 50 点，介于 V0(0) 和 V1(100) 之间
        waitFor("the points") { ui.text("vip_level_exp_progress") == "50" }
        assertEquals(tip("vipCenter_vip_level", "V0"), ui.text("vip_account_level"))
        assertEquals(tip("vipCenter_vip_progress", "100"), ui.text("vip_level_exp_progress_next"))
        assertEquals("50%", ui.text("progress_seek"))
        assertEquals(listOf("V0", "V1"), listOf(ui.text("vip_level_cur"), ui.text("vip_level_next")))
        assertEquals(tip("vipCenter_vip_id", login.platformUId), ui.text("vip_account_id"))
        assertEquals("100 gems", ui.text("vip_gift_detail"))

        ui.tap("vip_btn_bind")
        val account = server.accounts[login.platformUId]!!
        // The code exists only after the server hands it out; until then the let gives null, and
        // == true keeps the wait polling.
        waitFor("the gift code") { account.giftCode?.let { toast() == tip("vipCenter_gift_copy", it) } == true }
        assertEquals(account.giftCode, ui.clip())

        ui.tap("vip_tab_service")
        assertTrue((ui.view("vip_tab_service") as PixelationCheckedTextView).isChecked)
        assertEquals(listOf(false, true), listOf(ui.shown("vip_view_gift"), ui.shown("vip_view_service")))
        ui.tap("vip_btn_whatsapp")
        assertTrue(ui.shown("vip_view_whatsapp") && !ui.shown("vip_view_service"))
        assertEquals(tip("vipCenter_vip_whatsapp", "vip123"), ui.text("vip_whatsapp_id"))
        assertEquals(300, ((ui.view("vip_whatsapp_qrcode") as ImageView).drawable as BitmapDrawable).bitmap.width)
        ui.tap("vip_whatsapp_copy")
        assertEquals("vip123", ui.clip())
        // 返回先回到VIP服务，再返回才关闭界面
        ui.tap("back")
        assertTrue(ui.shown("vip_view_service") && !ui.isFinishing)

        ui.tap("vip_tab_contactus")
        assertEquals(listOf(false, true), listOf(ui.shown("vip_view_service"), ui.shown("vip_view_contactus")))
        ui.tap("vipCenter_vip_discord")
        assertEquals("https://discord.gg/game", ui.browsed())
        ui.tap("vipCenter_vip_fb_community")
        assertEquals("https://www.facebook.com/groups/game", ui.browsed())
        ui.tap("back")
        // With no sub-view open, back now finishes the activity.
        assertTrue(ui.isFinishing)
    }
}
