/*
 * Overlays a full-window splash on the activity's decor view. It closes once the game is ready and
 * a minimum time has passed, or when a time cap is hit. show derives both times from the frame
 * count of the launch_screens drawable, tick polls every 25 ms and advances frames, and
 * closeSplash fades the view out and notifies the listener. All state lives in the companion, so
 * onGameReady may come before or during the splash.
 */
package com.prinoren.core.widget

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.LayerDrawable
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.prinoren.core.common.util.MgLog
import com.prinoren.core.common.util.ResourceUtil
import com.prinoren.core.common.util.RunnableHandler

class SplashView(context: Context) : AppCompatImageView(context) {
    init {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.isFilterBitmap = true
        // The hardware layer uses an antialiasing, bitmap-filtering paint to smooth the scaled
        // background; FIT_XY stretches the image to fill the view.
        setLayerType(LAYER_TYPE_HARDWARE, paint)
        scaleType = ImageView.ScaleType.FIT_XY
    }

    private fun removeFromParent() {
        splashView!!.setImageDrawable(null)
        (parent as ViewGroup?)?.removeView(this)
    }

    companion object {
        private var gameReady = false
        private var splashFinishListener: SplashFinishListener? = null
        private var splashView: SplashView? = null

        /**
         * 标记游戏已加载完成, 之后闪屏可在最短时长后关闭
         */
        fun onGameReady() {
            gameReady = true
            MgLog.d("游戏加载完成")
        }

        /**
         * 显示闪屏
         */
        @JvmStatic
        fun showSplashView(
            activity: Activity,
            splashFinishListener: SplashFinishListener?,
        ) {
            Companion.splashFinishListener = splashFinishListener
            show(activity.window.decorView as ViewGroup, activity)
        }

        /**
         * 分2种，
         * 一种是用启动图
         * 一种是逐帧动画
         */
        private fun show(viewGroup: ViewGroup, context: Context) {
            curTime = 0

            // If the game is already ready, no view is added and closeSplash runs at once with
            // zero times. With no splashView present, it just calls the listener.
            if (gameReady) {
                miniTime = 0
                timeLimit = 0
                closeSplash()
                return
            }

            splashView = SplashView(context)
            splashView?.setBackgroundResource(ResourceUtil.findDrawableIdByName("launch_screens"))
            viewGroup.addView(splashView)

            var totalEachDuration = 1600
            var totalDuration = 10000

            var animationCount = 1
            try {
                // A DrawableContainer background supplies one frame per child. Any other drawable
                // makes the cast throw, and the catch leaves one frame.
                val containerState =
                    splashView?.background?.constantState as DrawableContainer.DrawableContainerState?
                animationCount = containerState?.childCount ?: 1
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            // Each frame gets 1600 ms. With 3 frames, miniTime is 4800 and the cap stays at the
            // current timeLimit (10000 at start) because it is larger; with 8 frames, both become
            // 12800. A single frame gives 1600 and 10000.
            if (animationCount > 1) {
                totalEachDuration = animationCount * totalEachDuration
                totalDuration =
                    if (totalEachDuration > timeLimit) totalEachDuration else timeLimit
            }
            miniTime = totalEachDuration
            timeLimit = totalDuration
            tick(animationCount)
        }

        private fun tick(animationCount: Int) {
            RunnableHandler.postDelayed({
                curTime += 25
                val num = splashView?.tag ?: 0

                // The splash closes after miniTime only once onGameReady has run, but always by
                // timeLimit. For example, with one frame and the game ready at 800 ms, it closes
                // on the tick reaching 1600.
                if ((curTime >= miniTime && gameReady) || curTime >= timeLimit) {
                    closeSplash()
                    return@postDelayed
                }

                // Frames are equal slices of miniTime, starting at 1. With 3 frames, curTime 25
                // gives 1, 1600 gives 2 and 3200 gives 3. From 4800 on, the result exceeds the
                // count, so the last frame stays.
                val curFrame = curTime / (miniTime / animationCount) + 1

                // The tag holds the last frame applied, so the level change and the
                // AnimatedVectorDrawable starts happen once per frame, not every 25 ms.
                if ((num !is Int || curFrame != num) && curFrame <= animationCount) {
                    splashView?.tag = curFrame
                    splashView?.background?.setLevel(curFrame)
                    when (val curDrawable = splashView?.background?.current) {
                        is LayerDrawable -> for (i in 0 until curDrawable.numberOfLayers) {
                            when (val d = curDrawable.getDrawable(i)) {
                                is AnimatedVectorDrawable -> d.start()
                            }
                        }
                    }
                }
                tick(animationCount)
            }, 25L)
        }

        private fun closeSplash() {
            MgLog.d("闪屏关闭了, miniTime:$miniTime timeLimit:$timeLimit curTime:$curTime gameReady:$gameReady")
            if (splashView != null) {
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.interpolator = LinearInterpolator()
                animator.duration = 200
                animator.addUpdateListener { animation ->
                    val progress = animation.animatedValue as Float
                    // The fade stops if the view was already removed; otherwise alpha falls
                    // linearly from 1 to 0 over 200 ms.
                    if (splashView == null) {
                        animation.cancel()
                    } else if (progress < 1) {
                        splashView!!.alpha = 1 - progress
                    } else {
                        animation.cancel()
                        splashView!!.alpha = 0f
                        // 50 ms after alpha reaches zero, the view is removed and the listener is
                        // called. Both are then cleared, so each runs at most once per show.
                        RunnableHandler.postDelayed({
                            if (splashView != null) {
                                splashView!!.removeFromParent()
                                splashView = null
                            }
                            if (splashFinishListener != null) {
                                splashFinishListener!!.onFinish()
                                splashFinishListener = null
                            }
                        }, 50)
                    }
                }
                animator.start()
            } else {
                if (splashFinishListener != null) {
                    splashFinishListener!!.onFinish()
                    splashFinishListener = null
                }
            }
        }

        //time milliseconds
        private var miniTime = 0
        private var timeLimit = 10000
        private var curTime = 0
    }

    interface SplashFinishListener {
        fun onFinish()
    }
}
