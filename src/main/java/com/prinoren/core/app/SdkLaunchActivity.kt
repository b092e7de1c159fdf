/*
 * Launch screen: shows the splash view, and when the splash finishes it starts the game screen and
 * closes itself.
 */
package com.prinoren.core.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.widget.SplashView

/**
 * 启动页：显示闪屏，闪屏结束后打开游戏界面(meta-data com.prinoren.action.main 指定的界面，
 * 没有时为带 com.prinoren.action.main 的界面)
 */
class SdkLaunchActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplashView.showSplashView(this, object : SplashView.SplashFinishListener {
            override fun onFinish() {
                startGameActivity()
            }
        })
    }

    private fun startGameActivity() {
        val gameIntent = Intent("com.prinoren.action.main")
        val gameActivityName = ResourceUtil.getApplicationMetaData("com.prinoren.action.main")
        if (gameActivityName.isNullOrEmpty()) {
            // Without the meta-data, the action is resolved only among this app's own activities.
            gameIntent.setPackage(packageName)
        } else {
            // The meta-data names the class directly, and the action stays on the intent.
            gameIntent.setClassName(this, gameActivityName)
        }
        // 启动参数原样交给游戏界面
        intent.extras?.let { gameIntent.putExtras(it) }
        startActivity(gameIntent)
        overridePendingTransition(0, 0)
        // Zero transition animations hide the switch. finish removes the launch screen, so Back
        // does not return to it.
        finish()
    }
}
