/*
 * Shows payment channels in a RecyclerView, each row an icon and a name, and tracks one selected
 * row. A row click stores the holder's position as selectedIndex and rebinds every row, so
 * onBindViewHolder gives the new row the selected background and the rest the unselected one.
 */
package com.renrinex.android.asdk.core

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.renrinex.android.asdk.core.net.entity.PayChannelInfo
import com.renrinex.android.asdk.core.utils.GlideImageLoader
import android.view.View

class ChannelAdapter(private val channels: MutableList<PayChannelInfo>) :
    RecyclerView.Adapter<ChannelItemViewHolder>() {
    /**
     * Index of the highlighted row. It starts at 0, so the first channel shows as selected before
     * any click.
     */
    internal var selectedIndex = 0

    companion object {
        internal fun onChannelClick(position: Int, adapter: ChannelAdapter, holder: ChannelItemViewHolder, view: View?) {
            ChannelSelectActivity.logger.debug("click position: $position")
            // Stores the holder's current position. notifyDataSetChanged then rebinds every row,
            // so the previous selection loses its highlight.
            adapter.selectedIndex = holder.position
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelItemViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_channel_select, parent, false)
        return ChannelItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChannelItemViewHolder, position: Int) {
        // A position past the end of the list leaves the holder unbound.
        if (position >= channels.size) {
            return
        }
        holder.itemView.setOnClickListener { view ->
            onChannelClick(position, this, holder, view)
        }
        val payChannelInfo = channels[position]
        val select = position == selectedIndex
        val context = holder.itemView.context
        val iconUrl = payChannelInfo.icon
        val ivIcon = holder.iconView
        // The same drawable is shown while the icon loads and when the load fails.
        val placeHolder = R.drawable.default_placeholder
        GlideImageLoader.load(
            context, iconUrl, ivIcon,
            RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeHolder)
                .error(placeHolder)
        )
        holder.nameView.text = payChannelInfo.name

        if (select) {
            holder.itemView.setBackgroundResource(R.drawable.bg_channel_select_item_select)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.bg_channel_select_item_unselect)
        }
    }

    override fun getItemCount(): Int {
        return channels.size
    }
}
