package com.calrezo.SmartFire.model

import java.io.Serializable

class Feedback : Serializable {
    var images: ArrayList<String> = arrayListOf()
    var userId: String? = null//userId
    var id: Int = 0//id
    var content: String? = null//反馈内容
    var image: String? = null//图片
    var labelId: Int = 0//标签id
    var lableName: String? = null//标签
    var createTime: String? = null//创建时间

    var reId: Int? = null//反馈id
    var recontent: String? = null//回复内容
    var reImage: String? = null//回复图片地址
    var reImages: Array<String>? = null//回复图片地址
    var recreateTime: String? = null//回复时间
}
