/*
 * Builds readable diagnostic text about memory and WebView. JVM and native heap figures come from
 * Runtime, Debug and ActivityManager. VmRSS and VmSize are read from /proc for running processes
 * whose names contain ":webview_" or ":sandboxed_process". The system WebView and X5 versions are
 * added as well. getFullMemoryReport joins three of these sections, while getH5MemoryInfoScript
 * supplies JavaScript whose JSON result can be formatted by getWebViewMemoryUsage. Most read
 * failures are caught and written into the text rather than thrown.
 */
package com.norvovia.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Debug
import android.webkit.WebView
import java.io.BufferedReader
import java.io.FileReader

/**
 * 应用内存监控工具类
 */
object MemoryUtils {

    /**
     * 获取应用内存信息
     */
    fun getAppMemoryInfo(context: Context): String {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)

        val runtime = Runtime.getRuntime()
        // Dividing by 1024 twice turns bytes into whole megabytes, truncating: 268435456 bytes
        // gives 256, and 1572863 bytes gives 1.
        val maxMemory = runtime.maxMemory() / 1024 / 1024
        val totalMemory = runtime.totalMemory() / 1024 / 1024
        val freeMemory = runtime.freeMemory() / 1024 / 1024
        // Used memory is taken from the already truncated figures, so it can be one above the
        // exact value: total 10.5 MB becomes 10, free 0.6 MB becomes 0, and 10 is shown where 9.9
        // is exact.
        val usedMemory = totalMemory - freeMemory

        val nativeHeapSize = Debug.getNativeHeapSize() / 1024 / 1024
        val nativeHeapAlloc = Debug.getNativeHeapAllocatedSize() / 1024 / 1024
        val nativeHeapFree = Debug.getNativeHeapFreeSize() / 1024 / 1024
        // availMem is system-wide and comes from the MemoryInfo that getMemoryInfo filled above,
        // not from this process.
        val availableMemory = memoryInfo.availMem / 1024 / 1024

        // trimMargin strips each line up to and including its leading '|'. The '|' before the
        // closing rule sits mid-line, so the output reads "低内存状态：否|==================" on one
        // line.
        return """
            |===应用内存信息===
            |JVM最大内存：${maxMemory}-MB
            |JVM已分配内存：${totalMemory}-MB
            |JVM空闲内存：${freeMemory}-MB
            |JVM已使用内存：${usedMemory}-MB
            |Native堆大小：${nativeHeapSize}-MB
            |Native堆已分配：${nativeHeapAlloc}-MB
            |Native堆空闲：${nativeHeapFree}-MB
            |系统可用内存：${availableMemory}-MB
            |低内存状态：${if (memoryInfo.lowMemory) "是" else "否"}|==================
        """.trimMargin()
    }

    /**
     * 获取 WebView 进程内存信息（所有 :webview_ 和 :sandboxed_process 进程）
     */
    fun getWebViewProcessMemory(context: Context): String {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // This list can be null, so the filter uses a safe call, and a null list falls into the
        // not-found branch.
        val runningProcesses = activityManager.runningAppProcesses

        // 过滤出所有 WebView 相关进程
        val webViewProcesses = runningProcesses?.filter { process ->
            process.processName.contains(":webview_") ||
            process.processName.contains(":sandboxed_process")
        }

        // Covers both a null list and no matching names, returning one message line.
        if (webViewProcesses.isNullOrEmpty()) {
            return "未找到 WebView 进程"
        }

        return buildString {
            append("===WebView 进程内存===\n")

            webViewProcesses.forEach { process ->
                val pid = process.pid
                val processName = process.processName

                try {
                    // readProcessStatus catches its own errors and returns them as text, so such a
                    // failure still appears under the process header.
                    val statusContent = readProcessStatus(pid)
                    append("进程: $processName (PID: $pid)\n")
                    append(statusContent)
                    append("\n")
                } catch (e: Exception) {
                    append("进程: $processName (PID: $pid) - 读取失败: ${e.message}\n")
                }
            }
        }
    }

    /**
     * 读取进程状态信息
     */
    private fun readProcessStatus(pid: Int): String {
        return try {
            // Reads the kernel status file for this pid and loads every line before the two fields
            // are picked out.
            val reader = BufferedReader(FileReader("/proc/$pid/status"))
            val lines = reader.readLines()
            reader.close()

            // find keeps the whole line, such as "VmRSS:   123456 kB", so the padding and units
            // come from the kernel. A missing field becomes an N/A line.
            val vmRss = lines.find { it.startsWith("VmRSS:") } ?: "VmRSS: N/A"
            val vmSize = lines.find { it.startsWith("VmSize:") } ?: "VmSize: N/A"

            "$vmRss\n$vmSize"
        } catch (e: Exception) {
            "读取失败: ${e.message}"
        }
    }

    /**
     * 获取 X5 和系统 WebView 版本信息
     */
    fun getWebViewVersionInfo(): String {
        val appInfo = StringBuilder()
        appInfo.append("===WebView 版本信息===\n")

        // 系统 WebView 版本信息
        try {
            // getCurrentWebViewPackage needs API 26 (O), so older devices get a fixed message. A
            // null package prints as "null".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val webViewPackage = WebView.getCurrentWebViewPackage()
                appInfo.append("系统 WebView:\n")
                appInfo.append("  包名: ${webViewPackage?.packageName}\n")
                appInfo.append("  版本: ${webViewPackage?.versionName}\n")
            } else {
                appInfo.append("系统 WebView: Android 8.0 以下无法获取版本\n")
            }
        } catch (e: Exception) {
            appInfo.append("系统 WebView: 获取失败 - ${e.message}\n")
        }

        // X5 内核版本信息
        try {
            val isX5Core = com.tencent.smtt.sdk.QbSdk.isX5Core()
            // Any exception from these QbSdk calls becomes a failure line, so the system WebView
            // section above is still returned.
            val tbsVersion = com.tencent.smtt.sdk.QbSdk.getTbsVersion(null)

            appInfo.append("X5 内核:\n")
            appInfo.append("  是否使用 X5: $isX5Core\n")
            appInfo.append("  版本号: $tbsVersion\n")
        } catch (e: Exception) {
            appInfo.append("X5 内核: 获取失败 - ${e.message}\n")
        }

        return appInfo.toString()
    }

    /**
     * 获取 H5 内存信息的 JavaScript 代码
     * 适用于 Chrome/Edge 等支持 performance.memory 的浏览器环境
     */
    fun getH5MemoryInfoScript(): String {
        // An immediately invoked function returns a JSON string. Fields become 'N/A' where
        // performance.memory or performance.timing is absent, heap sizes are shown in MB with two
        // decimals, and the user agent is cut to 100 characters plus '...'.
        return """(function() {
    var memory = performance.memory;
    var timing = performance.timing;
    var navigation = performance.navigation;
    
    var result = {
        // 内存信息（Chrome/Edge 支持）
        usedJSHeapSize: memory ? (memory.usedJSHeapSize / 1024 / 1024).toFixed(2) + ' MB' : 'N/A',
        totalJSHeapSize: memory ? (memory.totalJSHeapSize / 1024 / 1024).toFixed(2) + ' MB' : 'N/A',
        jsHeapSizeLimit: memory ? (memory.jsHeapSizeLimit / 1024 / 1024).toFixed(2) + ' MB' : 'N/A',
        
        // 页面加载时间
        pageLoadTime: timing ? (timing.loadEventEnd - timing.navigationStart) + ' ms' : 'N/A',
        domReadyTime: timing ? (timing.domContentLoadedEventEnd - timing.navigationStart) + ' ms' : 'N/A',
        
        // 资源数量
        resourceCount: performance.getEntriesByType('resource').length,
        
        // 页面信息
        url: window.location.href,
        title: document.title,
        userAgent: navigator.userAgent.substring(0, 100) + '...'
    };
    
    return JSON.stringify(result);
})();"""
    }

    /**
     * 格式化 WebView JS 内存信息为可读字符串
     */
    fun getWebViewMemoryUsage(webViewInfo: String): String {
        val runtime = Runtime.getRuntime()
        // This is the app's own JVM usage, not the page's. webViewInfo is inserted verbatim, so
        // the closing rule follows its last character on the same line.
        val usedMemory = runtime.totalMemory() - runtime.freeMemory()

        return """
            |===WebView内存使用===
            |当前内存使用：${usedMemory / 1024 / 1024}-MB
            |$webViewInfo|======================
        """.trimMargin()
    }

    /**
     * 生成完整的内存报告
     */
    fun getFullMemoryReport(context: Context): String {
        // The three sections are placed in order with blank lines between them, and trimIndent
        // drops the template's blank first and last lines.
        return """
            ${getAppMemoryInfo(context)}
            
            ${getWebViewProcessMemory(context)}
            
            ${getWebViewVersionInfo()}
        """.trimIndent()
    }
}
