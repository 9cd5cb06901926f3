/*
 * Loads the map page, with the remote variant chosen by the configured server.
 */
package com.calrezo.SmartFire.fragment

import com.calrezo.SmartFire.MyApplication

/**
 * 地图
 */

class MapFragment : BaseFragment() {

    override fun loadPage() {
        // Only an exact, case-sensitive match on europe picks the ep page, and both branches pass
        // the same bundled asset.
        if (MyApplication.myApplication.sever == "europe"){
            loadPage(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/index-ep.html","file:///android_asset/map/index.html")
        }else{
            loadPage(MyApplication.myApplication.webHostUrl + "/miscellaneous/SmartFire/index.html","file:///android_asset/map/index.html")
        }

    }

}
