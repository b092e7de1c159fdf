/*
 * Moves work between threads: Runnables run on the main thread at once, after a delay, or through
 * the current Activity. runWithCoroutine runs a block on the IO dispatcher between setup and
 * result callbacks on the main dispatcher.
 */
package com.prinoren.core.common.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object RunnableHandler {
    private val mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * The HandlerThread is created and started only on first access; SYNCHRONIZED stops concurrent
     * first accesses from starting two threads.
     */
    private val mWorkThreadHandler: WorkThreadHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val handlerThread = HandlerThread("SdkWorkThread")
        handlerThread.start()
        WorkThreadHandler(handlerThread.looper)
    }

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) {
            // Off the main thread, the Runnable is queued through the current Activity; on it, the
            // Runnable runs synchronously right away.
            ContextUtil.getCurrentActivity().runOnUiThread(runnable)
        } else {
            runnable.run()
        }
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long): Handler {
        mHandler.postDelayed(runnable, delayMillis)
        return mHandler
    }

    @JvmStatic
    fun removeCallbacks(runnable: Runnable?) {
        runnable?.let { mHandler.removeCallbacks(it) }
    }

    fun <T> runWithCoroutine(
        preBlock: () -> Unit = {},
        suspendBlock: suspend () -> T,
        postBlock: (T) -> Unit = {},
        coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    ) {
        runWithCoroutine<T, Any>(preBlock, suspendBlock, null, { t, _ -> postBlock(t) }, coroutineScope)
    }

    fun <T, W> runWithCoroutine(
        preBlock: () -> Unit = {},
        suspendBlock: suspend () -> T,
        weakObject: WeakReference<W>?,
        postBlockWithWeakObject: (T, W?) -> Unit = { _, _ -> },
        coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    ) {

        // Launching with Dispatchers.Main overrides the scope's IO dispatcher, so preBlock and the
        // result callback run on the main thread and only suspendBlock moves to IO.
        coroutineScope.launch(Dispatchers.Main) {
            preBlock()
            val result = withContext(Dispatchers.IO) {
                suspendBlock()
            }
            // The weak reference is read only after the work finishes, so the callback gets null
            // if its target was collected in the meantime.
            postBlockWithWeakObject(result, weakObject?.get())
        }
    }

    internal class WorkThreadHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            // Messages without obj are ignored; any other obj is cast to Runnable and run.
            if (null != msg.obj) {
                (msg.obj as Runnable).run()
            }
        }
    }
}
