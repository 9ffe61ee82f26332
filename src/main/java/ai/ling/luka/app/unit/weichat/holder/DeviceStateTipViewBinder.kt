/*
 * Shows a device-state tip row in the chat list by inflating item_device_state and setting the tip
 * text from the model.
 */
package ai.ling.luka.app.unit.weichat.holder

import ai.ling.luka.app.R
import ai.ling.luka.app.unit.weichat.model.DeviceStateTipModel
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import me.drakeet.multitype.ItemViewBinder

class DeviceStateTipViewBinder : ItemViewBinder<DeviceStateTipModel, DeviceStateTipViewBinder.DeviceStateTipViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): DeviceStateTipViewHolder {
        val view = inflater.inflate(R.layout.item_device_state, parent, false)
        val holder = DeviceStateTipViewHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: DeviceStateTipViewHolder, item: DeviceStateTipModel) {
        // Only the text changes per item; the layout is inflated once for each holder.
        holder.textView.text = item.text
    }

    /**
     * Looks up the tip TextView once, when the holder is created, so each bind can reuse it.
     */
    class DeviceStateTipViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView = itemView.findViewById<View>(R.id.tip_text) as TextView
    }
}
