/*
 * Holds three composable lambdas as fields of an object, so each lambda is created once and shared
 * by every caller. Two of them call PrivateDomainTrafficPopup.show with the same sample settings
 * bean and an onDismiss that does nothing. The third is a loading slot for a SubcomposeAsyncImage.
 */
package com.norvovia.components2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope
import com.norvovia.bean.PrivateDomainTrafficSettingBean

object PrivateDomainPopupSingletons {
    /**
     * Uses the sample bean with jumpType 0.
     */
    val popupPreview: @Composable () -> Unit = {
        PrivateDomainTrafficPopup.show(
            bean = PrivateDomainTrafficSettingBean(
                jumpType = 0,
                phone = "13000000000",
                imgUrl = "https://i2.media.example/live/1284407046/upload/image/png/20260622/739046c79dbb4f308a6accf7fb7fa17b.png",
                firstText = "您好，我是您的专属会员顾问",
                secondText = "添加我获取最新优惠资讯以及解答疑问",
                popupImgText = "请保存二维码到微信扫一扫",
                remarkPhone = "13000000000"
            ),
            onDismiss = {},
        )
    }

    /**
     * Differs from popupPreview only in jumpType, which is 1 here.
     */
    val taggedPopupPreview: @Composable () -> Unit = {
        PrivateDomainTrafficPopup.show(
            bean = PrivateDomainTrafficSettingBean(
                jumpType = 1,
                phone = "13000000000",
                imgUrl = "https://i2.media.example/live/1284407046/upload/image/png/20260622/739046c79dbb4f308a6accf7fb7fa17b.png",
                firstText = "您好，我是您的专属会员顾问",
                secondText = "添加我获取最新优惠资讯以及解答疑问",
                popupImgText = "请保存二维码到微信扫一扫",
                remarkPhone = "13000000000"
            ),
            onDismiss = {},
        )
    }

    /**
     * Matches the loading-slot signature of SubcomposeAsyncImage. It ignores the Loading state it
     * receives and fills all the space it is given with a light blue box.
     */
    val imageLoadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFFEBF2FF))
            )
        }
}
