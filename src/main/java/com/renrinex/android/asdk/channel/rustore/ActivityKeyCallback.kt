/*
 * Wraps an Activity as a Window.Callback that forwards each window event straight to that
 * activity, adding behaviour only for the Back key. When a Back key event with ACTION_UP arrives,
 * dispatchKeyEvent sets RESULT_OK with an empty Intent, finishes the activity and then runs the
 * supplied callback. It still forwards the event to the activity afterwards. Every other override
 * delegates one-for-one with no extra logic, so if this object is set as a window's callback, only
 * Back handling changes.
 */
package com.renrinex.android.asdk.channel.rustore

import android.app.Activity
import android.content.Intent
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

/**
 * The activity receives each forwarded event and is the one finished on Back; callback runs once
 * for each Back key release, after finish() has been requested.
 */
class ActivityKeyCallback (
    private val activity: Activity,
    private val callback:() -> Unit
): Window.Callback {
    override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
        return activity.dispatchGenericMotionEvent(event)
    }

    /**
     * Only ACTION_UP of KEYCODE_BACK triggers finishing, so a single press finishes once rather
     * than on both the down and up events; a null event skips the check and is forwarded as is.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event != null) {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                when (event.action) {
                    KeyEvent.ACTION_UP -> {
                        val intent = Intent()
                        // setResult is called before finish so that the result is delivered to the
                        // caller; the Intent carries no extras.
                        activity.setResult(Activity.RESULT_OK, intent)
                        activity.finish()
                        // The callback runs after finish() has only been requested, so the
                        // activity has not been destroyed yet when it executes.
                        callback();
                    }
                }
            }
        }
        // The Back event is still forwarded after finishing, so the activity's own Back handling
        // also runs, and its return value is what the window gets.
        return activity.dispatchKeyEvent(event)
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        return activity.dispatchKeyShortcutEvent(event)
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
        return activity.dispatchPopulateAccessibilityEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return activity.dispatchTouchEvent(event)
    }

    override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
        return activity.dispatchTrackballEvent(event)
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        activity.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        activity.onActionModeStarted(mode)
    }

    override fun onAttachedToWindow() {
        activity.onAttachedToWindow()
    }

    override fun onContentChanged() {
        activity.onContentChanged()
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return activity.onCreatePanelMenu(featureId, menu)
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return activity.onCreatePanelView(featureId)
    }

    override fun onDetachedFromWindow() {
        activity.onDetachedFromWindow()
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return activity.onMenuItemSelected(featureId, item)
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return activity.onMenuOpened(featureId, menu)
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        activity.onPanelClosed(featureId, menu)
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        return activity.onPreparePanel(featureId, view, menu)
    }

    override fun onSearchRequested(): Boolean {
        return activity.onSearchRequested()
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
        activity.onWindowAttributesChanged(attrs)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        activity.onWindowFocusChanged(hasFocus)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
        return activity.onWindowStartingActionMode(callback)
    }

    override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
        return activity.onSearchRequested(searchEvent)
    }

    override fun onWindowStartingActionMode(
        callback: ActionMode.Callback?,
        type: Int,
    ): ActionMode? {
        // The type argument is passed through unchanged, matching the one-argument overload's
        // plain delegation.
        return activity.onWindowStartingActionMode(callback,type)
    }
}
