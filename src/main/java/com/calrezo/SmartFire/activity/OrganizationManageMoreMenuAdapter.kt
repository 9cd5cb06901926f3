/*
 * Binds the menu rows. Each row's text comes from strings at the same position, not from the items
 * list given to the superclass. Its colour is picked by comparing the text with four string
 * resources.
 */
package com.calrezo.SmartFire.activity

import android.content.Context
import android.widget.TextView

import cn.iwgang.familiarrecyclerview.baservadapter.FamiliarEasyAdapter

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R

class OrganizationManageMoreMenuAdapter(private val activity: OrganizationManageActivity, private val strings: ArrayList<String>, context: Context, layoutId: Int, items: List<String>) : FamiliarEasyAdapter<String>(context, layoutId, items) {

    override fun onBindViewHolder(holder: FamiliarEasyAdapter.ViewHolder, position: Int) {
        // Bound only for 0 to strings.size-1; with an empty strings list every position is logged
        // as out of range.
        if (position in 0..(strings.size-1)) {
            val textView = holder.findView(R.id.txt_launch_condition) as TextView
            val content = strings[position]
            MyApplication.getLogger().d(content)
            textView.text = content
            // Matching is on exact text; a label equal to none of the four keeps the text colour
            // the view already had.
            if (content==(activity.getString(R.string.add_same_level))) {
                textView.setTextColor(activity.resources.getColor(R.color.color_1b1b1b))
            } else if (content==(activity.getString(R.string.add_sub_level))) {
                textView.setTextColor(activity.resources.getColor(R.color.color_1b1b1b))
            } else if (content==(activity.getString(R.string.txt_reset))) {
                textView.setTextColor(activity.resources.getColor(R.color.color_16d3a9))
            } else if (content==(activity.getString(R.string.txt_delete))) {
                textView.setTextColor(activity.resources.getColor(R.color.color_ff5252))
            }
        } else {
            MyApplication.getLogger().e("数组越界 position:" + position)
        }
    }
}
