/*
 * Implements the reporting callback interface u3007O8 with nearly every hook left as an empty
 * body, so event names and parameter maps passed to them are dropped. Only the two
 * String-returning overrides do any work, and both answer with the client channel.
 */
package com.renrinex.android.asdk.core.report.datong

import com.tencent.qqlive.module.videoreport.dtreport.api.u3007O8
import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.log.LogUtil

class DatongReporter: u3007O8 {
    override fun `O8〇oO8〇88`(eventName: String, params: MutableMap<String, Any>) {

    }

    override fun `O8〇oO8〇88`(params: MutableMap<String, Any>) {

    }

    /**
     * Both channel getters read ClientUtils.getChannel() and turn any Throwable into a logged
     * warning plus an empty string. The result is therefore always a non-null String, even when
     * reading the channel fails.
     */
    override fun `O8〇oO8〇88`(): String {
        return try {
            ClientUtils.getChannel()
        } catch (e: Throwable) {
            LogUtil.logger.warn(e.message, e)
            ""
        }
    }

    override fun `o0o8〇`(): String {
        return try {
            ClientUtils.getChannel()
        } catch (e: Throwable) {
            LogUtil.logger.warn(e.message, e)
            ""
        }
    }

    override fun `OO〇8`() {
    }

    override fun Oo() {
    }

    override fun Oo0() {
    }

    override fun `O〇80Oo0O`() {
    }

    override fun `O〇o8ooOo〇`() {
    }

    override fun `O〇〇〇o`() {
    }

    override fun getGuid() {
    }

    override fun `oo0〇OO〇O8`() {
    }

    override fun `〇00oOOo`() {
    }

    override fun `〇8〇0`() {
    }

    override fun `〇O`() {
    }

    override fun `〇O8`() {
    }

    override fun `〇O8O00oo〇`() {
    }

    override fun `〇Ooo`() {
    }

    override fun `〇Ooo`(params: MutableMap<String, Any>) {
    }

    override fun `〇o0〇o0`() {
    }

    override fun `〇oO`() {
    }

    override fun `〇o〇0O〇0O`() {
    }

    override fun `〇〇`() {
    }
}
