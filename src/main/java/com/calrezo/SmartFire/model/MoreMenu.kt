/*
 * Describes one menu row with left and right text and a right-image flag, plus optional room
 * details set after construction.
 */
package com.calrezo.SmartFire.model

/**
 * 我的资料
 */
class MoreMenu(var leftText: String?, var rightText: String?, var isVRightImage: Boolean) {
    var roomID: String? = null//房间号
    var roomUrl: String? = null//默认摄像头的RTMP推流url
    var isVindicator: Boolean = false

}
