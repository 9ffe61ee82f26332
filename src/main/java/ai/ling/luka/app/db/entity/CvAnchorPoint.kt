package ai.ling.luka.app.db.entity

import io.realm.RealmObject

/**
 * 图像锚点坐标
 */
open class CvAnchorPoint constructor(
    var x: Int = 0,
    var y: Int = 0
) : RealmObject()
