/*
 * Builds a multi-line text dump of the running Tinker instance, writing one tab-indented
 * "&key=value" line per setting followed by a bracketed label. It returns null when Tinker.with
 * gives null or when reading any value throws, so callers must handle a missing report.
 */
package app.tinker

import com.tencent.tinker.lib.tinker.Tinker
import appcontext.AppContextHolder

object TinkerStatusReporter {

    fun buildStatusReport(): StringBuilder? {
        try {
            val tinker = Tinker.with(AppContextHolder.getContext()) ?: return null

            val sb = StringBuilder()
            sb.append("\nTinker:\n")
            sb.append("\t&isTinkerEnabled=").append(tinker.isTinkerEnabled()).append("【是否启用了Tinker热修复功能】").append("\n")
            sb.append("\t&TinkerID=").append("26.09.01.094908").append("【基准包TinkerID】").append("\n")
            sb.append("\t&PatchVersion=").append("26.09.01.094908").append("【补丁版本号】").append("\n")
            sb.append("\t&tinkerFlags=").append(tinker.getTinkerFlags()).append("【Tinker配置标志位】").append("\n")
            sb.append("\t&isEnabledForDex=").append(tinker.isEnabledForDex()).append("【是否启用了Dex(代码)热修复】").append("\n")
            sb.append("\t&isEnabledForNativeLib=").append(tinker.isEnabledForNativeLib()).append("【是否启用了Native(.so)热修复】").append("\n")
            sb.append("\t&isEnabledForResource=").append(tinker.isEnabledForResource()).append("【是否启用了Resource（资源）热修复】").append("\n")
            // The ROM space value is divided by 1024.0 and printed with two decimals plus "MB";
            // for example, 2560 becomes "2.50MB". The default locale decides the decimal
            // separator.
            sb.append("\t&tinkerRomSpace=").append(
                String.format("%.2f", tinker.getTinkerRomSpace() / 1024.0)
            ).append("MB").append("【补丁占用ROM空间大小】").append("\n")
            return sb
        } catch (_: Throwable) {
            return null
        }
    }
}
