package com.norvovia.utils

object ShareTokenLinkUtils {
    /**
     * 匹配：
     * 1. 单个特殊字符：Zero Width Space, ZWNJ, ZWJ, BOM, Tab, CR, LF
     * 2. 任意 Unicode 空白（包括普通空格、NBSP、全角空格等）
     */
    private val pattern = Regex("""([\u200B\u200C\u200D\uFEFF\t\r\n])|(\p{Zs})""")

    /**
     * 格式化数据
     */
    fun format(linkToken: String?) : String {
        return runCatching {
            val replaced = linkToken.orEmpty().replace(pattern) { matchResult ->
                if (matchResult.groups[1] != null) "" else " "
            }
            // A null or failed input yields "".
            replaced.trim()
        }.getOrNull() ?: ""
    }
}
