/*
 * Serves web resources from bundled assets in place of the network, using a rule list read once
 * from web_cache_config.json when the single instance is built. A lookup first tries an exact URL
 * match, then the URL with its query string removed, then the first rule whose pattern is a prefix
 * of the URL. getCachedResource opens the matched asset, while hasCache only reports whether some
 * rule applies.
 */
package com.norvovia.utils

import android.content.Context
import app.liveroom.notify.Logger2
import java.io.IOException
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Web资源缓存管理器
 * 拦截Web资源请求，优先从本地assets返回，实现离线缓存
 *
 * 使用方法：
 * 在assets/web_cache_config.json配置需要缓存的资源
 */
class WebAssetsCacheManager private constructor(context: Context) {

    companion object {
        private const val TAG = "WebAssetsCache"
        private const val CONFIG_FILE = "web_cache_config.json"

        /**
         * Volatile lets the unsynchronized first check see a fully built instance, and the second
         * check inside synchronized stops two threads from each building one.
         */
        @Volatile
        private var instance: WebAssetsCacheManager? = null

        fun getInstance(context: Context): WebAssetsCacheManager {
            return instance ?: synchronized(this) {
                instance ?: WebAssetsCacheManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    private val rules: List<CacheRule> = loadConfig(context)
    /**
     * associateBy keeps the last rule for a repeated urlPattern, while the prefix scan over rules
     * picks the first, so duplicate patterns can resolve differently.
     */
    private val urlToRule: Map<String, CacheRule> = rules.associateBy { it.urlPattern }

    init {
        Logger2.d(TAG, "Loaded ${rules.size} cache rules")
    }

    /**
     * 从配置文件加载缓存规则
     */
    private fun loadConfig(context: Context): List<CacheRule> {
        return try {
            context.assets.open(CONFIG_FILE).use { inputStream ->
                val json = inputStream.bufferedReader().readText()
                val type = object : TypeToken<Map<String, Any>>() {}.type
                // The config is parsed as a generic map and its "rules" entry is serialized again,
                // so that a second parse can map it onto CacheRule objects.
                val configMap = Gson().fromJson<Map<String, Any>>(json, type)
                val rulesJson = Gson().toJson(configMap["rules"])
                Gson().fromJson(
                    rulesJson,
                    object : TypeToken<List<CacheRule>>() {}.type
                )
            }
        } catch (e: IOException) {
            // Only IOException is caught here; a missing config file, for example, leaves no
            // rules, so every lookup misses.
            Logger2.i(TAG, "Failed to load cache config: ${e.message}")
            emptyList()
        }
    }

    /**
     * 获取缓存的资源
     * @param url 请求的URL
     * @return 如果有缓存返回CacheResult，否则返回null
     */
    fun getCachedResource(context: Context, url: String): CacheResult? {
        val rule = urlToRule[url]
        if (rule != null) {
            return loadAsset(context, rule)
        }

        val urlWithoutQuery = url.substringBefore("?")
        if (urlWithoutQuery != url) {
            val ruleWithoutQuery = urlToRule[urlWithoutQuery]
            if (ruleWithoutQuery != null) {
                return loadAsset(context, ruleWithoutQuery)
            }
        }

        // The prefix scan follows config order, so a broad pattern listed before a narrower one
        // shadows it.
        val matchedRule = rules.firstOrNull { rule ->
            url.startsWith(rule.urlPattern)
        }
        if (matchedRule != null) {
            return loadAsset(context, matchedRule)
        }

        return null
    }

    /**
     * 从assets加载资源文件
     */
    private fun loadAsset(context: Context, rule: CacheRule): CacheResult? {
        return try {
            // The open stream goes to the caller inside CacheResult and is not closed here, so
            // whoever consumes the result must close it.
            val inputStream = context.assets.open(rule.localPath)
            Logger2.d(TAG, "Cache hit: ${rule.urlPattern} -> ${rule.localPath}")
            CacheResult(
                data = inputStream,
                mimeType = rule.mimeType,
                encoding = rule.encoding
            )
        } catch (e: IOException) {
            // A rule that points at a missing asset yields null; later matching rules are not
            // tried.
            Logger2.w(TAG, "Cache file not found: ${rule.localPath}")
            null
        }
    }

    /**
     * 检查URL是否有缓存
     * @param url 请求的URL
     * @return 是否有缓存
     */
    fun hasCache(url: String): Boolean {
        if (urlToRule.containsKey(url)) return true

        val urlWithoutQuery = url.substringBefore("?")
        if (urlWithoutQuery != url && urlToRule.containsKey(urlWithoutQuery)) return true

        // Only rules are checked, not whether the asset exists, so this can return true while
        // getCachedResource returns null for the same URL.
        return rules.any { rule -> url.startsWith(rule.urlPattern) }
    }
}
