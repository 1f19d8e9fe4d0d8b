/*
 * Exposes two composable lambdas that each render a padded, top-start-aligned QR code popup
 * through QrcodePopupDialog. They differ only in caption text and share one image URL. Callers
 * read a lambda and invoke it inside their own composition.
 */
package com.norvovia.components2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object BottomQrcodePopupSingletons {
    /**
     * The setter is private, so outside code can invoke either lambda but never replace it.
     */
    var bottomQrcodeLambda: @Composable () -> Unit = { BottomQrcodePopupContent() }
        private set

    var officialAccountLambda: @Composable () -> Unit = { officialAccountContent() }
        private set

    /**
     * The caption, image URL and an empty callback are passed positionally.
     */
    @Composable
    private fun BottomQrcodePopupContent() {
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            QrcodePopupDialog(
                "长按二维码识别，随时咨询",
                "https://i2.livecdn.example/live/1000000001/upload/image/png/20260622/739046c79dbb4f308a6accf7fb7fa17b.png",
                {}
            )
        }
    }

    @Composable
    private fun officialAccountContent() {
        Box(modifier = Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
            QrcodePopupDialog(
                "我的公众号",
                "https://i2.livecdn.example/live/1000000001/upload/image/png/20260622/739046c79dbb4f308a6accf7fb7fa17b.png",
                {}
            )
        }
    }
}
