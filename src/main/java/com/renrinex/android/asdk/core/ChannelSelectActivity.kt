/*
 * Shows one product with a grid of payment channels and reports the user's choice through the
 * shared resultCallback in the companion. onCreate decodes the product and channel list from JSON
 * intent extras, fills the adapter, then calls updateLayout. updateLayout sizes the card and
 * button for the current orientation, binds the product views and installs the click handlers, and
 * it runs again on every configuration change. The close button reports -1, pay-now reports the
 * selected channel index, and unusable data reports 0. Companion flags let outside code find the
 * live page or stop a new one from opening.
 */
package com.renrinex.android.asdk.core

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import com.renrinex.android.asdk.core.net.entity.Product
import com.renrinex.android.asdk.core.utils.GlideImageLoader
import com.renrinex.android.asdk.core.utils.JsonMapParser
import com.renrinex.android.asdk.core.utils.WindowUtils

class ChannelSelectActivity : Activity() {

    private val rootView: View by lazy {
        findViewById<View>(R.id.channel_select_root)
    }

    private val closeView: View by lazy {
        findViewById<View>(R.id.channel_select_close)
    }

    private val productIcon: ImageView by lazy {
        findViewById<ImageView>(R.id.channel_select_product_icon)
    }
    private val productName: TextView by lazy {
        findViewById<TextView>(R.id.channel_select_product_name)
    }
    private val productPrice: TextView by lazy {
        findViewById<TextView>(R.id.channel_select_product_price)
    }

    private val recyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.channel_select_product_recycler_view)
    }

    private val payNowView: TextView by lazy {
        findViewById<TextView>(R.id.channel_select_play)
    }

    private val payChannels = ArrayList<PayChannelInfo>()
    private var product: Product? = null
    private var isLandscape = true

    private fun bindClickListeners() {

        closeView.setOnClickListener { view ->
            onCloseClick(view)

        }

        payNowView.setOnClickListener { view ->
            onPayNowClick(view)
        }
    }

    /**
     * Back presses are only logged and super is not called, so back never closes this page; the
     * user must pick close or pay.
     */
    override fun onBackPressed() {
        logger.debug("onBackPressed")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        logger.debug("onConfigurationChanged")

        updateLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger.debug("onCreate")
        // Checked before instance is set, so a page opened while shouldFinish is true closes at
        // once and never becomes the registered instance.
        if (ChannelSelectActivity.shouldFinish) {
            finish()
            return
        }
        instance = this
        setContentView(R.layout.channel_select_portrait_activity)
        updateOrientation()
        val productStr = intent.getStringExtra("key_product") ?: ""
        val payChannelInfosStr = intent.getStringExtra("key_channels") ?: ""
        logger.debug("productStr: $productStr, payChannelInfosStr: $payChannelInfosStr")

        // Missing extras fall back to "", which is passed to the decoder as is.
        product = JsonMapParser.json.decodeFromString<Product?>(productStr)
        val ps = JsonMapParser.json.decodeFromString<ArrayList<PayChannelInfo>>(payChannelInfosStr)
        logger.debug("product: ${product?.id}, payChannelInfos: ${ps?.size}")

        // Proceeds only with a decoded product and at least one channel; payChannels is cleared
        // first so repeated creation never duplicates entries.
        if (product != null && ps != null && !ps.isNullOrEmpty()) {
            payChannels.clear()
            payChannels.addAll(ps)
            recyclerView.adapter = ChannelAdapter(payChannels)
        } else {
            logger.info("select activity data is error, ${product == null}, ${(ps == null || ps.isNullOrEmpty())}")
            resultCallback?.invoke(0)
            // Nothing to show: the callback has answered and closes this page.
            return
        }

        updateLayout()

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        WindowUtils.fitWindow(this)
    }

    /**
     * Clears instance only if it still points here, so a newer page that has already registered
     * itself is left alone.
     */
    override fun onDestroy() {
        super.onDestroy()
        logger.debug("onDestroy")
        if (instance === this) instance = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logger.debug("onNewIntent")
    }

    override fun onPause() {
        super.onPause()
        logger.debug("onPause")
    }

    override fun onResume() {
        super.onResume()
        logger.debug("onResume")
    }

    /**
     * Relies on product being non-null at the product!! step below; onCreate calls this only after
     * that check. Calling bindClickListeners again at the end is harmless because
     * setOnClickListener replaces the previous listener.
     */
    private fun updateLayout() {
        updateOrientation()
        val frameLayout = rootView.layoutParams as FrameLayout.LayoutParams
        frameLayout.height = ViewGroup.LayoutParams.WRAP_CONTENT
        frameLayout.width = ViewGroup.LayoutParams.MATCH_PARENT
        if (isLandscape) {
            // 左右边距 45dp 转 px
            frameLayout.setMargins(
                (resources.displayMetrics.density * 45f + 0.5f).toInt(),
                (windowManager.defaultDisplay.height * 0.15).toInt(), // 上边距
                (resources.displayMetrics.density * 45f + 0.5f).toInt(),
                0
            )

            val payNowLayoutParams = payNowView.layoutParams
            // At density 3.0, 328dp gives 984.5, which becomes 984 px; in portrait the button
            // spans the full width instead.
            payNowLayoutParams.width = (resources.displayMetrics.density * 328f + 0.5f).toInt()
            payNowView.layoutParams = payNowLayoutParams
        } else {
            frameLayout.setMargins(
                0,
                (windowManager.defaultDisplay.height * 0.15).toInt(), // 上边距
                0,
                0
            )

            val payNowLayoutParams = payNowView.layoutParams
            payNowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            payNowView.layoutParams = payNowLayoutParams
        }

        rootView.layoutParams = frameLayout

        // RecyclerView
        val spanCount = if (isLandscape) {
            3 // 横版每行 3 个
        } else {
            1 // 竖版每行 1 个
        }
        recyclerView.layoutManager = GridLayoutManager(
            this, spanCount
        )

        // set content
        val product = product!!
        logger.info("ProductInfo: ${product.name}, ${product.symbol}, ${product.price}, logo:${product.logo}")
        val url = product.logo
        GlideImageLoader.load(
            this, url, productIcon,
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.default_placeholder).error(R.drawable.default_placeholder)
        )

        productName.text = product.name

        productPrice.text = "${product.symbol}${product.price}"

        bindClickListeners()
    }

    private fun updateOrientation() {
        val display = windowManager.defaultDisplay
        val width = display.width
        val height = display.height
        logger.debug("width: $width, height: $height")
        // A square display (width equal to height) counts as portrait.
        isLandscape = width > height
    }

    private fun onCloseClick(view: View) {
        logger.debug("click close channel dialog.")
        resultCallback?.invoke(-1)
    }

    private fun onPayNowClick(view: View) {
        // 获取当前选中的位置
        val index = (recyclerView.adapter as? ChannelAdapter)?.selectedIndex ?: 0
        logger.debug("点击pay now, 选中的位置是: $index")
        resultCallback?.invoke(index)
    }

    companion object ChannelSelectCompanion {
        var instance: ChannelSelectActivity? = null

        /**
         * Receives -1 on close, 0 when the extras cannot be used, or the chosen channel index on
         * pay-now.
         */
        var resultCallback: ((Int) -> Unit)? = null

        var shouldFinish: Boolean = false

        internal val logger = LoggerFactory.getLogger("ChannelSelectActivityLog")
    }
}
