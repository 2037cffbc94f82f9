/*
 * Covers ASDKManager.init against the backend with channel 1 only. Setup installs the provider and
 * the package signature that init needs. The first test checks that init builds a single
 * WebChannel with id 1. The second removes the package's providers and expects init to throw, then
 * joins the init job before the next test.
 */
package com.renrinex.android.asdk.core

import android.content.pm.Signature
import backend.Backend
import com.renrinex.android.asdk.channel.StoreTest
import com.renrinex.android.asdk.channel.web.WebChannel
import com.renrinex.android.asdk.core.login.LogContentProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: init against the backend stand-in, and the provider it needs. */
@RunWith(RobolectricTestRunner::class)
class InitTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // These three steps give a normal init what it needs: one channel, the provider in place,
        // and the app's signing certificate.
        Backend.shared().useChannels(1)
        Robolectric.setupContentProvider(LogContentProvider::class.java)
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(Signature("a1b2c3d4"))
    }

    @Test
    fun initCreatesTheWebChannelFromThePayList() {
        // ASDKManager is an object whose flag can survive from earlier tests. Without this reset
        // the wait below could pass at once.
        ASDKManager.initContextSucceeded = false
        ASDKManager.init(app, SDKInitConfig("demo_app"))
        StoreTest.until("init", 30_000) { ASDKManager.initContextSucceeded }
        assertEquals(listOf(1L), ASDKManager.channelManager.channels.map { it.id })
        assertTrue(ASDKManager.channelManager.getChannel(1L) is WebChannel)
    }

    @Test
    fun initWithoutLogContentProviderThrows() {
        // Clearing the package's providers makes init's provider check fail.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).providers = null
        val e = assertThrows(RuntimeException::class.java) { ASDKManager.init(app, SDKInitConfig("demo_app")) }
        assertEquals("ASDK LogContentProvider not found", e.message)
        // the check comes after the background init has started: let it end before the next test
        runBlocking { ASDKManager.initJob?.join() }
    }
}
