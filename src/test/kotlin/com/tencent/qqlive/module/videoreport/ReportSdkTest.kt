/*
 * Checks the report module started through DTReportComponent and VideoReportInner. start() builds
 * the component from a proxy provider, lets each test adjust the configuration builder, collects
 * every reported event through a listener, and starts VideoReportInner in INIT_ALL mode. The tests
 * then read the configuration, debug elements and events. The remaining tests call their helpers
 * without start: sampling, the scroll positions of lists and plain views, and the visual-debug
 * provider's bundle.
 */
package com.tencent.qqlive.module.videoreport

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tencent.qqlive.module.videoreport.common.ReportEvent
import com.tencent.qqlive.module.videoreport.common.u3007O8
import com.tencent.qqlive.module.videoreport.constants.ClickPolicy
import com.tencent.qqlive.module.videoreport.constants.EndExposePolicy
import com.tencent.qqlive.module.videoreport.constants.ExposePolicy
import com.tencent.qqlive.module.videoreport.constants.InitMode
import com.tencent.qqlive.module.videoreport.dtreport.DTReportComponent
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner
import com.tencent.qqlive.module.videoreport.page.PageScrollHelper
import com.tencent.qqlive.module.videoreport.utils.sampler.SamplingRate
import com.tencent.qqlive.module.videoreport.utils.sampler.SamplingUtils
import com.tencent.qqlive.module.videoreport.visual.debug.DebugInfo
import com.tencent.qqlive.module.videoreport.visual.debug.VisualDebugProvider
import com.tencent.qqlive.module.videoreport.visual.debug.data.DebugElementFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ReportSdkTest {
    private val events = mutableListOf<ReportEvent>()

    /**
     * The provider proxy answers null to every method. configure edits the component's own
     * configuration builder before the component is created.
     */
    private fun start(configure: Configuration.Builder.() -> Unit) {
        val provider = Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(com.tencent.qqlive.module.videoreport.dtreport.api.u3007O8::class.java)) { _, _, _ -> null }
        val builder = DTReportComponent.Builder(provider as com.tencent.qqlive.module.videoreport.dtreport.api.u3007O8)
        builder.configurationBuilder.configure()
        // Every event reported after start lands in events.
        builder.reportListeners.add(object : u3007O8 {
            override fun `O8〇oO8〇88`(event: ReportEvent) {
                events.add(event)
            }
        })
        VideoReportInner.getInstance().startWithComponent(RuntimeEnvironment.getApplication(), DTReportComponent(builder), InitMode.INIT_ALL)
    }

    @Test
    fun builderPoliciesReachConfigurationAndDebugElement() {
        start {
            elementClickPolicy = ClickPolicy.REPORT_NONE
            elementExposePolicy = ExposePolicy.REPORT_NONE
            elementEndExposePolicy = EndExposePolicy.REPORT_ALL
        }
        val configuration = VideoReportInner.getInstance().configuration
        assertEquals(ClickPolicy.REPORT_NONE, configuration.elementClickPolicy)
        assertEquals(ExposePolicy.REPORT_NONE, configuration.elementExposePolicy)
        // The builder's REPORT_ALL shows up in elementEndExposePolicy2, while
        // elementEndExposePolicy stays REPORT_NONE. endExposable below matches the second field.
        assertEquals(EndExposePolicy.REPORT_ALL, configuration.elementEndExposePolicy2)
        assertEquals(EndExposePolicy.REPORT_NONE, configuration.elementEndExposePolicy)

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The resource entry name of android.R.id.button1, button1, is expected as both the
        // elementId and the eid param.
        val button = Button(activity).apply { id = android.R.id.button1 }
        activity.setContentView(button)
        val element = DebugElementFactory.create(button)!!
        assertEquals("button1", element.elementId)
        assertSame(activity, element.page)
        assertEquals("button1", element.params["eid"])
        // Click and expose policies of REPORT_NONE make the element neither clickable nor
        // exposable.
        assertFalse(element.clickable)
        assertFalse(element.exposable)
        assertTrue(element.endExposable)
        // A plain View without an id is expected to give no element.
        assertNull(DebugElementFactory.create(View(activity)))
    }

    @Test
    fun customEventCarriesPublicParamsAndSession() {
        val sessions = mutableListOf<String>()
        // The listener is registered before start so that no session change is missed, and the
        // event must carry the latest session.
        ReportApi.registerSessionChangeListener { sessions.add(it) }
        start {}
        VideoReportInner.getInstance().setPublicParam("biz_id", "asdk")
        // The Int 2 is expected back as the string 2, with the public param biz_id merged in.
        ReportApi.reportCustomEvent("purchase_start", mapOf("product_id" to "gem_10", "count" to 2))

        val event = events.single()
        assertEquals("purchase_start", event.key)
        assertEquals("gem_10", event.params["product_id"])
        assertEquals("2", event.params["count"])
        assertEquals("asdk", event.params["biz_id"])
        assertEquals(sessions.last(), event.params["dt_session_id"])
    }

    @Test
    fun samplingAtZeroFullAndMiddleRates() {
        // A null rate is expected to sample. Over 1000 tries, a rate of 0 never samples, and 10000
        // with 1f always does.
        assertTrue(SamplingUtils.shouldSample(null))
        assertFalse((1..1000).any { SamplingUtils.shouldSample(SamplingRate(0, 0f)) })
        assertTrue((1..1000).all { SamplingUtils.shouldSample(SamplingRate(10000, 1f)) })
        // About a quarter of 4000 tries, 1000, should hit. The range 800..1200 leaves room for
        // random spread.
        val hits = (1..4000).count { SamplingUtils.shouldSample(SamplingRate(2500, 0.25f)) }
        assertTrue("hits $hits", hits in 800..1200)
    }

    @Test
    fun recyclerViewScrollPositionAndListener() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(parent.context).apply { layoutParams = ViewGroup.LayoutParams(-1, 100) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = 50
        }
        // Rows are 100 px high in a 450 px window, so rows 0 to 4 show before any scrolling.
        activity.setContentView(list, ViewGroup.LayoutParams(-1, 450))
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(450, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 300, 450)
        var scrolls = 0
        // The listener is attached before scrollBy, so the scroll must reach it at least once.
        PageScrollHelper.registerScrollListener(list) { scrolls++ }

        val provider = PageScrollHelper.getPositionProvider(list)
        // The provider is expected to report the last row in view. That is row 4 now, and row 14
        // after scrolling 1000 px shows 1000..1450.
        assertEquals(4, provider.getPosition(list))
        list.scrollBy(0, 1000)
        assertEquals(14, provider.getPosition(list))
        assertTrue(scrolls > 0)
        val plain = View(activity).apply { layout(0, 0, 10, 450); scrollY = 1000 }
        // For a plain view, the position is scrollY plus height: 1000 + 450 = 1450.
        assertEquals(1450, PageScrollHelper.getPositionProvider(plain).getPosition(plain))
    }

    @Test
    fun visualDebugInfoFromProvider() {
        val provider = VisualDebugProvider()
        // DebugInfo.Holder.INSTANCE is shared, so debugId is cleared first. With none set, the
        // bundle lacks dt_debugid, and null extras are accepted.
        DebugInfo.Holder.INSTANCE.debugId = null
        assertFalse(provider.call("key_arg_visual_debug_get_debug_info", null).containsKey("dt_debugid"))
        DebugInfo.Holder.INSTANCE.debugId = "dbg-1"
        DebugInfo.Holder.INSTANCE.appId = "app-9"
        // The holder's current debugId and appId come back under dt_debugid and dt_appid.
        val info = provider.call("key_arg_visual_debug_get_debug_info", Bundle())
        assertEquals("dbg-1", info.getString("dt_debugid"))
        assertEquals("app-9", info.getString("dt_appid"))
    }
}
