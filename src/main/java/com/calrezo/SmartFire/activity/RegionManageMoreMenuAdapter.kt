/*
 * Binds each row of a region-management popup menu, showing the label at the same position in
 * strings and coloring it by which action label it matches.
 */
package com.calrezo.SmartFire.activity

import android.content.Context
import android.widget.TextView

import cn.iwgang.familiarrecyclerview.baservadapter.FamiliarEasyAdapter

import com.calrezo.SmartFire.MyApplication
import com.calrezo.SmartFire.R

class RegionManageMoreMenuAdapter(private var activity: RegionManageActivity, var strings: ArrayList<String>,
                                  context:Context,
                                  layoutId:Int,
                                  mData:MutableList<String>):FamiliarEasyAdapter<String>(context,layoutId,mData){

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions are checked against strings rather than the adapter's data list; a position
        // past the end of strings leaves the row unbound and only logs an error.
        if (position in 0 until strings.size){

            val txtTip: TextView = holder.findView(R.id.txt_launch_condition)
            var t = strings.get(position)

            MyApplication.logger.d(t)
            txtTip.setText(t)

            // Labels are compared with the localized resource strings, so matching follows the
            // current language; both add entries share one color, and a label matching none keeps
            // the layout's default color.
            if (t==activity.getString(R.string.add_same_level)){
                txtTip.setTextColor(activity.resources.getColor(R.color.color_1b1b1b))
            }
            else if (t==activity.getString(R.string.add_sub_level)){
                txtTip.setTextColor(activity.resources.getColor(R.color.color_1b1b1b))
            }
            else if (t== activity.getString(R.string.txt_share)){
                txtTip.setTextColor(activity.resources.getColor(R.color.color_1bd8a7))
            }
            else if (t== activity.getString(R.string.txt_reset)){
                txtTip.setTextColor(activity.resources.getColor(R.color.color_16d3a9))
            }
            else if (t== activity.getString(R.string.txt_delete)){
                txtTip.setTextColor(activity.resources.getColor(R.color.color_ff5252))
            }
        }else{
            MyApplication.logger.e("数组越界 position:"+position)
        }
    }
}
