/*
 * Caches a channel-select list row's icon and name views; each findViewById lookup runs lazily on
 * first access and is then reused while the holder is recycled.
 */
package com.renrinex.android.asdk.core

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ChannelItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val iconView: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.channel_select_item_channel_icon)
    }

    val nameView: TextView by lazy {
        itemView.findViewById<TextView>(R.id.channel_select_item_channel_name)
    }
}
