/*
 * Handles a subscribe flag: true subscribes the topic through the view model, while false asks for
 * confirmation before turning off notification pushes for the current live room.
 */
package com.norvovia.ui.web

import app.dialog.DialogUtils
import app.liveroom.notify.LiveRoomNotificationUtils
import app.liveroom.notify.VzanSPUtils as SpUtils
import kotlinx.coroutines.flow.FlowCollector

/**
 * 订阅/取消订阅 FlowCollector
 */
class SubscribeCollector(
    private val fragment: BaseWebViewFragment<*, *>
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            fragment.webViewModel.subscribeTopic()
        } else {
            // Only the cancel button changes anything here; the confirm button leaves the
            // subscription untouched.
            DialogUtils.showConfirmDialog(
                fragment.requireActivity(),
                "提示",
                "是否要取消接收当前直播间的通知栏推送？",
                "订阅",
                "取消订阅",
                onConfirm = { },
                onCancel = {
                    val msgSetting = SpUtils.getMsgSetting()
                    val zbId = LiveRoomNotificationUtils.loadFirstZbid() ?: "0"
                    msgSetting?.liveSubscribe?.forEach { liveSubscribeBean ->
                        if (liveSubscribeBean.zbId == zbId) {
                            // Each saved entry whose zbId matches the first loaded zbId, or "0"
                            // when none loads, is flagged off, and the possibly null setting is
                            // then passed to saveMsgSetting.
                            liveSubscribeBean.subscribeFlag = "0"
                        }
                    }
                    fragment.webViewModel.saveMsgSetting(msgSetting)
                }
            )
        }
    }
}
