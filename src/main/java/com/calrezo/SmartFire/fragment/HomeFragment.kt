/*
 * Loads the devicelist page from a remote address under the app's web host, paired with a bundled
 * asset path.
 */
package com.calrezo.SmartFire.fragment

import com.calrezo.SmartFire.MyApplication

/**
 * 首页
 */

class HomeFragment : BaseFragment() {

    override fun loadPage() {
        loadPage(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/devicelist.html",
                "file:///android_asset/map/devicelist.html")
    }

}
