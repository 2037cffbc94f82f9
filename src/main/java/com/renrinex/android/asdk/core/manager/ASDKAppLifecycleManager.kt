/*
 * Tracks whether the whole app is in the foreground and tells listeners about each change.
 * register hooks per-activity callbacks that count started activities and ask TDDiag to sync its
 * config. It also posts the registration of a process-wide observer, whose ON_START and ON_STOP
 * events set inforeground and notify listeners. Foreground listeners hear only ON_START, and
 * background listeners hear only ON_STOP. Until the first ON_START, inforeground is false, so
 * isBackground reads true.
 */
package com.renrinex.android.asdk.core.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.tencent.tddiag.TDDiag
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.thread.HandlerHolder

object ASDKAppLifecycleManager  {

    internal val logger = LoggerFactory.getLogger("ASDKAppLifecycleManagerLog")

    /**
     * Called only on ON_START, so every callback here receives isBackground = false.
     */
    private val foregroundListeners = ArrayList<BackgroundListener>()
    /**
     * Called only on ON_STOP, so every callback here receives isBackground = true;
     * addForegroundListener does not fill this list.
     */
    internal val backgroundListeners = ArrayList<BackgroundListener>()
    /**
     * Counts activities between onActivityStarted and onActivityStopped. Foreground state here
     * comes from ProcessLifecycleOwner, not from this count.
     */
    var numStarted = 0
    var inforeground: Boolean = false

    val isBackground get() = !inforeground

    fun register(application: Application) {
        logger.info("===register---ASDKAppLifecycleManager-======")
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        val mainHandler = HandlerHolder.getMainHandler()
        // Lifecycle's addObserver has to run on the main thread, and posting lets register be
        // called from any thread. The observer is attached only after register returns.
        mainHandler.post {
            registerProcessObserver()
        }
    }

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStopped(activity: Activity) {
                numStarted--
                logger.info("===onActivityStopped======${activity}, numStarted:${numStarted}")

        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            logger.info("===onActivitySaveInstanceState======${activity}")
        }

        override fun onActivityStarted(activity: Activity) {
          numStarted++
          logger.info("===onActivityStarted======${activity}, numStarted:${numStarted}")
        }

        override fun onActivityDestroyed(activity: Activity) {
            logger.info("===onActivityDestroyed======${activity}")
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            logger.info("===onActivityCreated======${activity}")
            // Every activity creation and pause calls syncConfig(false), as the background
            // transition does; only the foreground transition passes true.
            TDDiag.syncConfig(false)
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
            logger.info("===onActivityPaused======${activity}")
            TDDiag.syncConfig(false)
        }

    }

    private fun registerProcessObserver() {
        // LifecycleRegistry replays events up to the current state to a new observer. So if the
        // app is already started when this runs, onAppForegrounded fires at once.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onAppBackgrounded() {
                logger.info("AppState : App进入后台")
                inforeground = false
                logger.info("setAppOut, IsBackground: {}", isBackground)
                // inforeground flips even with no listeners, but syncConfig(false) runs only when
                // at least one background listener exists.
                if (backgroundListeners.isNotEmpty()) {
                    logger.info("enter background")
                    backgroundListeners.forEach {
                        it.onBackgroundChanged(isBackground)
                    }
                    TDDiag.syncConfig(false)
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onAppForegrounded() {
                logger.info("AppState : App回到前台")
                inforeground = true
                logger.info("setAppIn, IsBackground: {}", isBackground)
                // Likewise, syncConfig(true) runs only when at least one foreground listener is
                // registered.
                if (foregroundListeners.isNotEmpty()) {
                    logger.info("enter foreground")
                    foregroundListeners.forEach {
                        it.onBackgroundChanged(isBackground)
                    }
                    TDDiag.syncConfig(true)
                }
            }

        })
    }

    fun addForegroundListener(callBack: BackgroundListener) {
        logger.info("addInListener callback len: {}. addIsBackgroundListen {}",foregroundListeners.size,callBack)
        // A listener equal to one already in the list is ignored, so each is called at most once
        // per transition. The log above prints the size before the add.
        if(foregroundListeners.contains(callBack)) return
        foregroundListeners.add(callBack)
    }

    /**
     * The argument is the new value of isBackground after the transition.
     */
    interface BackgroundListener {
        fun onBackgroundChanged(isBackground: Boolean)
    }
}
