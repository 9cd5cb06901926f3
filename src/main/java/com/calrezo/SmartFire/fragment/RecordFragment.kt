/*
 * Loads the allAlarmList page from the app's web host, paired with a bundled asset of the same
 * name.
 */
package com.calrezo.SmartFire.fragment

import com.calrezo.SmartFire.MyApplication

/**
 * 报警记录
 */

class RecordFragment : BaseFragment() {

    override fun loadPage() {
        loadPage(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/allAlarmList.html",
                "file:///android_asset/map/allAlarmList.html")
    }

}
