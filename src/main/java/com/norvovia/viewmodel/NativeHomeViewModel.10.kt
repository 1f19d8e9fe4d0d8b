package com.norvovia.viewmodel

import app.live.ui.LiveInfoUiState
import app.liveroom.notify.Logger2
import com.vellevik.lib_base.base.mvi.BaseMviViewModel
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.TempJsonBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

class NativeHomeViewModel() : BaseMviViewModel<LiveInfoUiState, HomeEvent, ViewEvent>(
    LiveInfoUiState()
) {

    /**
     * 解析模板内容及页面背景，并更新到状态
     */
    fun applyPageBackground(bean: InuseTemplateBean) {
        // A null tempJson yields an empty list without parsing.
        val displayTemps = bean.tempJson?.let { parseTempJson(it) } ?: emptyList()
        val bgType = bean.pageBgType ?: 0
        // A blank string is treated like null, so an empty color never reaches the state.
        val bgColor = bean.pageBgColor?.takeIf { it.isNotBlank() } ?: "#f8f9fa"
        val bgImage = bean.pageBgImage ?: ""
        val bgShowType = bean.pageBgShowType ?: 0
        updateState { state ->
            applyTemplate(bean, displayTemps, this, bgType, bgColor, bgImage, bgShowType, state)
        }
    }

    /**
     * 并发读取缓存数据，然后一次性 updateState。
     * 所有读取均在 IO 线程执行。
     */
    suspend fun preloadCacheIfExists() {
        withContext(Dispatchers.IO) {
            val perfStart = System.currentTimeMillis()
            val zbId = forwardZbId(this@NativeHomeViewModel)
            // Every read is started before any await, so the seven reads run concurrently and step
            // 1 costs about as long as the slowest one, not their sum.
            val templateDeferred = async { LoadInuseTemplateCoroutine() }
            val siteInfoDeferred = async { ReadSiteInfoCoroutine() }
            val themeColorDeferred = async { LoadThemeColorCoroutine() }
            val versionNameDeferred = async { LoadVersionNameCoroutine() }
            val followInfoDeferred = async { ReadFollowInfoCoroutine() }
            val storeProtectedDeferred = async { ReadStoreProtectedCoroutine() }
            val nativeUserInfoDeferred = async { LoadNativeUserInfoCoroutine() }

            // Without a cached template the state is left untouched, so the skeleton screen stays.
            // withContext still waits for the other started reads to finish before returning.
            val templateBean = templateDeferred.await() ?: run {
                Logger2.log("========preloadCacheIfExists: 无缓存，骨架屏持续显示")
                return@withContext
            }
            val siteInfo = siteInfoDeferred.await()
            val themeColor = themeColorDeferred.await()
            val versionName = versionNameDeferred.await()
            val followInfo = followInfoDeferred.await()
            val isStoreProtected = storeProtectedDeferred.await()
            val nativeUserInfo = nativeUserInfoDeferred.await()
            val t1 = System.currentTimeMillis()
            Logger2.log("========preloadCacheIfExists 第1步(读取缓存)耗时: ${t1 - perfStart}ms")

            val tempJson = templateBean.tempJson
            val displayTemps: List<TempJsonBean> = tempJson?.let { forwardParseTempJson(this@NativeHomeViewModel, it) } ?: emptyList()
            val t2 = System.currentTimeMillis()
            Logger2.log("========preloadCacheIfExists 第2步(parseTempJson)耗时: ${t2 - t1}ms")

            // All cached values go into one state copy, so observers never see the page half
            // filled.
            forwardUpdate(this@NativeHomeViewModel) { state ->
                val title = templateBean.title ?: ""
                // Missing user info counts as not followed.
                val isFocus = nativeUserInfo?.isFocus ?: false
                val bgType = templateBean.pageBgType ?: 0
                // These fallbacks must match applyPageBackground. A null or blank color becomes
                // "#f8f9fa", and a null type or show type becomes 0.
                val bgColor = templateBean.pageBgColor?.takeIf { it.isNotBlank() } ?: "#f8f9fa"
                val bgImage = templateBean.pageBgImage ?: ""
                val bgShowType = templateBean.pageBgShowType ?: 0
                state.copy(
                    title = title,
                    isFollowed = isFocus,
                    isOfficial = true,
                    isVerified = true,
                    isContentReady = true,
                    inuseTemplateBean = templateBean,
                    tempJsonList = displayTemps,
                    siteInfo = siteInfo,
                    themeColor = themeColor,
                    versionName = versionName,
                    followInfo = followInfo,
                    isFocused = isStoreProtected,
                    zbId = zbId,
                    pageBgType = bgType,
                    pageBgColor = bgColor,
                    pageBgImage = bgImage,
                    pageBgShowType = bgShowType,
                    userInfo = nativeUserInfo
                )
            }
            Logger2.log("========preloadCacheIfExists 总耗时: ${System.currentTimeMillis() - perfStart}ms")
        }
    }

}
