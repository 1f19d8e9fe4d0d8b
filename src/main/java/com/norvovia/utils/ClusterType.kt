/*
 * Maps the configuration strings "1" to "3" onto home-page cluster styles, looked up by exact
 * string match.
 */
package com.norvovia.utils

/**
 * 首页集群类型枚举
 */
enum class ClusterType(val value: String) {
    STYLE_1("1"),
    STYLE_2("2"),
    STYLE_3("3");

    companion object {
        /**
         * 根据配置值获取对应的枚举
         * @param value 配置值（"1", "2", "3"）
         * @return 对应的ClusterType枚举，如果值无效则返回null
         */
        fun fromValue(value: String?): ClusterType? {
            // The match is exact and case-sensitive, so " 1", "01" or null all yield null.
            return values().firstOrNull { it.value == value }
        }
    }
}
