package plan

import java.io.Serializable

/**
 * Serializable shopping-plan record with mutable fields; every property has a default, so it can
 * be built with no arguments, and createTime is set at construction.
 */
data class ShoppingPlanBean(
    var id: String = "",
    var name: String = "",
    var quantity: Int = 1,
    var remark: String = "",
    var priority: Int = 0,
    var category: String = "日常",
    var status: Int = 0,
    var expectTime: Long = 0L,
    var createTime: Long = System.currentTimeMillis(),
    var imagePath: String = "",
    var platform: Int = 0
) : Serializable
